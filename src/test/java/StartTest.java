import static org.junit.Assert.*;

import org.junit.Test;

public class StartTest extends GameTest {

	@Test
	public void soundQuestionThenLoadingThenMenu() throws Exception {
		assertSame(game.introState, game.currentState);
		assertEquals(0, game.introState.mode);
		frames(2);
		press(FIRE);
		assertTrue(GameState.musicOn);
		frames(1);
		assertSame(game.menuState, game.currentState);
		assertEquals(-2, game.menuState.mode);
		loaded();
		assertEquals(1, game.menuState.mode);
	}
}
