/*
 * Walks from the menu into a new game and around the world: the story scroll, an NPC's dialog, the
 * own menu, the place select, the info tab's title icon, and the system tab's volume and quit.
 * Each test after the first starts with newGame and drives the game one key press at a time.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class WorldTest extends GameTest {

	@Test
	public void newGameAsksThenTellsTheStoryThenEntersTheWorld() throws Exception {
		game.changeState(game.menuState, (byte) 1, (byte) -1);
		loaded();
		press(FIRE);
		// The first FIRE raises a prompt (subState 1), and the second clears it while staying on
		// the menu.
		assertEquals(1, game.menuState.subState);
		press(FIRE);
		assertEquals(0, game.menuState.subState);
		assertSame(game.menuState, game.currentState);
		press(FIRE);
		press(UP);
		press(FIRE);
		loaded();
		assertEquals(2, game.introState.mode);
		int y = GameState.scrollY;
		game.keyPressed(FIRE);
		frames(3);
		game.keyReleased(FIRE);
		// Holding FIRE for three frames scrolls the story up 15 pixels.
		assertEquals(y - 15, GameState.scrollY);
		// The text is seen as it scrolls up the middle of the screen, left of the picture.
		frames(60);
		int[] strip = new int[20 * 150];
		// A 20 by 150 strip at (40, 30) must hold at least one pixel that is not opaque black.
		screen().getRGB(strip, 0, 20, 40, 30, 20, 150);
		boolean seen = false;
		for (int i = 0; i < strip.length; i++) {
			seen |= strip[i] != 0xff000000;
		}
		assertTrue(seen);
		press(BACK);
		loaded();
		assertSame(game.worldState, game.currentState);
		assertEquals(1, game.worldState.mode);
		assertEquals(0, game.worldState.place);
		assertEquals(1, PlayerStats.level);
		assertEquals(GameState.hero.maxHp, GameState.hero.hp);
		// Six starting items are worn across groups 0, 1, 2, 4, 5 and 6.
		assertEquals(6, game.worldState.scene.storage.groups[0].count + game.worldState.scene.storage.groups[1].count
				+ game.worldState.scene.storage.groups[2].count + game.worldState.scene.storage.groups[4].count
				+ game.worldState.scene.storage.groups[5].count + game.worldState.scene.storage.groups[6].count);
	}

	@Test
	public void talkingToAnNpcOpensItsMenuAndItsDialog() throws Exception {
		WorldScreen world = newGame();
		press(FIRE);
		assertTrue(world.sceneOpen);
		assertEquals(1, GameState.currentNpc.id);
		press(FIRE);
		frames(1);
		assertFalse(world.sceneOpen);
		assertTrue(GameState.pendingDialog);
		// The chief's dialog 101 is pending once the menu closes, and the next FIRE clears it.
		assertEquals("101", GameState.dialogName);
		assertTrue(GameState.dialogs.get(GameState.dialogName).startsWith("村长"));
		press(FIRE);
		assertFalse(GameState.pendingDialog);
	}

	@Test
	public void backOpensTheOwnMenuAndTheWayOutThePlaceSelect() throws Exception {
		WorldScreen world = newGame();
		press(BACK);
		assertTrue(world.sceneOpen);
		frames(2);
		press(BACK);
		frames(1);
		assertFalse(world.sceneOpen);
		press(LEFT);
		// LEFT from the first spot wraps to the way out at cursor 5.
		assertEquals(5, world.cursor);
		press(FIRE);
		assertTrue(world.sceneOpen);
		// In the place select, BACK returns to the place at the penalty.
		press(BACK);
		assertFalse(world.sceneOpen);
		// Leaving the select this way costs gold, leaving 40.
		assertEquals(40, GameState.hero.gold);
	}

	@Test
	public void infoTabShowsTheEraTitleIcon() throws Exception {
		WorldScreen world = newGame();
		press(BACK);
		frames(2);
		assertNotNull(world.scene.titleIcon);
		GameState.era = 1;
		frames(2);
		assertEquals(1, GameState.era);
		// The icon follows the era within two frames.
		assertEquals(pixel(GameState.loadSprite("btitle1.png")), pixel(world.scene.titleIcon));
		assertNotEquals(pixel(GameState.loadSprite("btitle0.png")), pixel(world.scene.titleIcon));
	}

	@Test
	public void systemTabSetsTheVolumeAndQuitsToTheTitleAndTheMenu() throws Exception {
		WorldScreen world = newGame();
		press(BACK);
		press(LEFT);
		press(FIRE);
		press(FIRE);
		int volume = GameState.volumeLevel;
		press(LEFT);
		// In the system tab LEFT lowers the volume by one and RIGHT restores it.
		assertEquals(volume - 1, GameState.volumeLevel);
		press(RIGHT);
		assertEquals(volume, GameState.volumeLevel);
		press(BACK);
		press(DOWN, 2);
		press(FIRE);
		press(BACK);
		assertSame(world, game.currentState);
		press(FIRE);
		press(FIRE);
		loaded();
		// Quitting goes through the title in intro mode 1, and FIRE then loads the menu.
		assertSame(game.introState, game.currentState);
		assertEquals(1, game.introState.mode);
		press(FIRE);
		loaded();
		assertSame(game.menuState, game.currentState);
		assertEquals(1, game.menuState.mode);
	}
}
