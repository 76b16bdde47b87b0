/*
 * Fights the wolf at the first place's wild spot and checks what winning, losing, potions, levels
 * and drops do to the game state. wild starts a new game and moves four spots right. A single FIRE
 * there runs the whole fight before the next assertion. The last test forces the final place's
 * fight so that the credits appear.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** The wild spot of the first place: 野狼, 60 hp, attack 24, defence 4. */
public class FightTest extends GameTest {

	static WorldScreen wild() throws Exception {
		WorldScreen world = newGame();
		press(RIGHT, 4);
		return world;
	}

	@Test
	public void aWonFightGivesExpPointsAndGold() throws Exception {
		WorldScreen world = wild();
		int hp = GameState.hero.hp;
		press(FIRE);
		// The hero takes four blows, each 24 less its own defence.
		assertEquals(hp - 4 * (24 - GameState.hero.defense), GameState.hero.hp);
		assertEquals(40, PlayerStats.exp);
		// 330 is 30 points above the starting 300.
		assertEquals(330, PlayerStats.evolutionPoints);
		assertEquals(110, GameState.hero.gold);
		assertEquals(1, LevelTable.levels[0].wins);
		assertTrue(world.message.startsWith("战胜野狼"));
	}

	@Test
	public void potionsAreUsedUnderTheirThresholds() throws Exception {
		WorldScreen world = wild();
		ItemGroup bag = world.scene.inventory.groups[0];
		bag.mergeAt(0, new SaveRecord(177), 2);
		bag.mergeAt(1, new SaveRecord(175), 2);
		// 175 goes by the other threshold, here the higher one: it is used first, once.
		GameState.altAutoUseThreshold = 40;
		GameState.hero.hp = 60;
		press(FIRE);
		// At 60 hp the 175 is used once under its threshold of 40 and no 177 is touched. Once that
		// threshold is 0, 30 hp uses one 177.
		assertEquals(1, bag.counts[1]);
		assertEquals(2, bag.counts[0]);
		GameState.altAutoUseThreshold = 0;
		GameState.hero.hp = 30;
		press(FIRE);
		assertEquals(1, bag.counts[0]);
	}

	@Test
	public void enoughExpRaisesTheLevel() throws Exception {
		wild();
		PlayerStats.exp = 90;
		int maxHp = GameState.hero.maxHp;
		press(FIRE);
		assertEquals(2, PlayerStats.level);
		// 90 plus the 40 won is 130. Level 2 takes 100 of it, leaving 30, and the next level needs
		// 200.
		assertEquals(30, PlayerStats.exp);
		assertEquals(200, PlayerStats.maxExp);
		assertEquals(maxHp + 20, GameState.hero.maxHp);
		assertEquals(GameState.hero.maxHp, GameState.hero.hp);
	}

	@Test
	public void aLostFightEndsInYouLostWhichSavesAndLeadsToTheMenu() throws Exception {
		wild();
		GameState.hero.hp = 5;
		press(FIRE);
		loaded();
		assertSame(game.introState, game.currentState);
		assertEquals(4, game.introState.mode);
		frames(4);
		assertNotNull(GameState.readSave(false, null, "save"));
		press(FIRE);
		loaded();
		assertSame(game.menuState, game.currentState);
		assertEquals(1, game.menuState.mode);
	}

	@Test
	public void aRandomContentRecordIsWonAndOpened() throws Exception {
		WorldScreen world = wild();
		Inventory bag = world.scene.inventory;
		// Drops are random, so up to 100 full-health fights are fought until a 187 box appears.
		for (int i = 0; i < 100 && bag.countOf(187) == 0; i++) {
			GameState.hero.hp = GameState.hero.maxHp;
			press(FIRE);
		}
		SaveRecord box = bag.groups[0].items[0];
		assertEquals(187, box.typeCode);
		int[] ids = box.ids;
		// BACK, RIGHT and FIRE open the bag tab. Three FIREs then open the box in the first slot,
		// which must yield every id it listed.
		press(BACK);
		press(RIGHT);
		press(FIRE);
		press(FIRE);
		press(FIRE);
		frames(1);
		assertEquals(0, bag.countOf(187));
		for (int i = 0; i < ids.length; i++) {
			assertTrue(bag.countOf(ids[i]) > 0);
		}
	}

	@Test
	public void clearingTheLastPlaceShowsTheCreditsThenTheEndPrompt() throws Exception {
		WorldScreen world = wild();
		GameState.selectedSceneId = 28;
		GameState.hero.attack = 1000;
		GameState.hero.defense = 1000;
		world.place = 5;
		world.cursor = 2;
		LevelTable.levels[5].wins = 2;
		press(FIRE);
		// A third win at place 5 gives rank 3 and loads the credits, intro mode 7, showing text 37
		// wrapped to 240 pixels.
		assertEquals(3, LevelTable.levels[5].rank);
		loaded();
		assertEquals(7, game.introState.mode);
		assertEquals(GameState.wrapText(GameState.getText(37), 240, GameCanvas.font, true)[0], game.introState.storyLines[0]);
		press(BACK);
		loaded();
		loaded();
		assertSame(game.introState, game.currentState);
		assertEquals(3, game.introState.mode);
		frames(4);
		press(FIRE);
		loaded();
		assertSame(game.menuState, game.currentState);
	}
}
