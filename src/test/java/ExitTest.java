import static org.junit.Assert.*;

import org.junit.Test;

/** Ends the MIDlet, so it has an emulator of its own. */
public class ExitTest extends GameTest {

	@Test
	public void exitPromptFireReturnsBackEndsTheMidlet() throws Exception {
		MenuScreen menu = MenuTest.toMenu();
		press(UP, 2);
		press(FIRE);
		assertEquals(6, menu.mode);
		assertEquals(1, menu.exitConfirm);
		press(FIRE);
		assertEquals(1, menu.mode);
		press(FIRE);
		press(BACK);
		assertNotSame(game.exitHandler, org.microemu.MIDletBridge.getCurrentMIDlet());
	}
}
