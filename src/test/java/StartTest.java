/*
 * Checks the first screen's sound question and the loading screen that follows a new game. Name
 * order makes the fire test run first, while the question is still showing.
 */
import static org.junit.Assert.*;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The sound question is asked once a start, so it comes first. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StartTest extends GameTest {

	@Test
	public void fireTurnsMusicOnAndLoadsTheMenu() throws Exception {
		assertSame(game.introState, game.currentState);
		assertEquals(0, game.introState.mode);
		frames(2);
		// The question waits for a key, so two frames leave the mode at 0.
		assertEquals(0, game.introState.mode);
		press(FIRE);
		assertTrue(GameState.musicOn);
		frames(1);
		assertSame(game.menuState, game.currentState);
		assertEquals(-2, game.menuState.mode);
		loaded();
		assertEquals(1, game.menuState.mode);
	}

	@Test
	public void loadingReleasesThePreviousScreenShowsAHintAndFillsTheBar() throws Exception {
		game.changeState(game.menuState, (byte) 1, (byte) -1);
		loaded();
		GameState.musicOn = true;
		// New game: the menu is released (-1) while the story loads.
		press(FIRE);
		press(UP);
		press(FIRE);
		frames(1);
		// The menu background is released while the story loads.
		assertNull(game.menuBg);
		assertNotNull(game.hintLines);
		assertTrue(game.hintLines.length > 0);
		assertSame(game.menuState, game.previousScreen);
		int last = -1;
		// Progress must never fall while loading, must end at 100, and the story then shows in
		// intro mode 2.
		while (game.currentState.mode == -2) {
			assertTrue(GameState.loadProgress >= last);
			last = GameState.loadProgress;
			game.step();
			Thread.sleep(2);
		}
		assertEquals(100, last);
		assertEquals(2, game.introState.mode);
	}
}
