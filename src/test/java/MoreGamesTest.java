import static org.junit.Assert.*;

import org.junit.Test;

/** Ends the MIDlet, so it has an emulator of its own. */
public class MoreGamesTest extends GameTest {

	@Test
	public void moreGamesPageStoresTheSettings() throws Exception {
		MenuScreen menu = MenuTest.toMenu();
		GameState.volumeLevel = 7;
		press(UP);
		press(FIRE);
		assertEquals(0, menu.exitConfirm);
		press(BACK);
		assertEquals(8, menu.mode);
		press(BACK);
		assertNotSame(game.exitHandler, org.microemu.MIDletBridge.getCurrentMIDlet());
		assertEquals(7, GameState.readSave(false, null, "set")[0]);
	}
}
