/*
 * Tests the main menu: its wrapping list, the volume page, the help and about pages, and the
 * notice shown when there is nothing to continue. toMenu switches to the menu and steps until it
 * has loaded, and other test classes reuse it.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class MenuTest extends GameTest {

	/** The main menu, loaded. */
	static MenuScreen toMenu() throws Exception {
		game.changeState(game.menuState, (byte) 1, (byte) -1);
		loaded();
		return game.menuState;
	}

	@Test
	public void listWrapsAndStartsOnContinueWithASave() throws Exception {
		GameState.saveData(true, new byte[] { 1 }, "save");
		MenuScreen menu = toMenu();
		assertEquals(1, menu.selectedItem);
		press(UP);
		press(UP);
		// From item 1, two UPs go to 0 and then wrap to 6, and DOWN wraps back to 0, so the list
		// has seven items.
		assertEquals(6, menu.selectedItem);
		press(DOWN);
		assertEquals(0, menu.selectedItem);
		// An interruption: the prompt holds the menu until a key.
		game.hideNotify();
		assertTrue(GameState.waitingForKey);
		frames(3);
		assertEquals(0, menu.selectedItem);
		press(DOWN);
		assertFalse(GameState.waitingForKey);
	}

	@Test
	public void volumePageStepsAndStopsTheMusicAtZero() throws Exception {
		MenuScreen menu = toMenu();
		GameState.musicOn = true;
		press(DOWN, 2);
		press(FIRE);
		assertEquals(3, menu.mode);
		int start = GameState.volumeLevel;
		press(UP);
		assertEquals(start - 1, GameState.volumeLevel);
		// start+1 more presses would go past zero, so the level must stop at zero and the music
		// turn off.
		press(UP, start + 1);
		assertEquals(0, GameState.volumeLevel);
		assertFalse(GameState.musicOn);
		press(DOWN);
		assertEquals(1, GameState.volumeLevel);
		assertTrue(GameState.musicOn);
		press(BACK);
		assertEquals(1, menu.mode);
	}

	@Test
	public void helpAndAboutPagesShowTheirTextsAndBackReturns() throws Exception {
		MenuScreen menu = toMenu();
		press(DOWN, 3);
		press(FIRE);
		assertEquals(4, menu.mode);
		assertTrue(game.helpLines.length > 4);
		assertTrue(game.helpLines[0].title);
		// The first help line is a title whose text begins with the second to fifth characters of
		// text 17.
		assertEquals(GameState.getText(17).substring(1, 5), game.helpLines[0].text.substring(0, 4));
		frames(30);
		press(BACK);
		assertEquals(1, menu.mode);
		press(DOWN);
		press(FIRE);
		assertEquals(5, menu.mode);
		// The about text is wrapped to 131 pixels.
		assertEquals(GameState.wrapText(GameState.getText(29), 131, GameCanvas.font, true)[0], game.aboutLines[0]);
		press(BACK);
		assertEquals(1, menu.mode);
	}

	@Test
	public void noSaveNoticeIsDismissedByAnyKey() throws Exception {
		MenuScreen menu = toMenu();
		press(DOWN);
		press(FIRE);
		assertEquals(2, menu.subState);
		press(LEFT);
		assertEquals(0, menu.subState);
		assertSame(game.menuState, game.currentState);
	}
}
