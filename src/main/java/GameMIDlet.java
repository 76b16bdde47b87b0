/*
 * Builds the canvas once, loads the shared assets, applies any saved settings, shows the canvas
 * and runs its frame loop on a new thread; a later start pauses the current screen, and destroying
 * the app ends the loop and the music.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet: shows the game's canvas full screen and runs its frame loop.
 */
public final class GameMIDlet extends MIDlet {

	private GameCanvas canvas = null;

	protected void startApp() {
		if (canvas == null) {
			canvas = new GameCanvas(this);
			canvas.begin();
			// The settings are the bytes {volume, 1 when music is on} that saveSettings writes;
			// with no record, the defaults stay.
			byte[] settings = GameState.readSave(true, null, "set");
			if (settings != null) {
				GameState.volumeLevel = settings[0];
				GameState.musicOn = settings[1] == 1;
			}
			Display.getDisplay(this).setCurrent(canvas);
			new Thread(canvas).start();
		} else {
			canvas.currentState.pause();
		}
	}

	protected void pauseApp() {
		canvas.currentState.pause();
	}

	protected void destroyApp(boolean unconditional) {
		canvas.stop();
		GameCanvas.stopAll();
	}

	/** Ends the game. */
	public void exit() {
		destroyApp(true);
		notifyDestroyed();
	}
}
