/*
 * Wraps one MIDI player made from a resource stream and realized at once; when making or realizing
 * fails the player stays null, and play and stop then do nothing. Every call swallows its
 * exceptions, so sound never stops the game.
 */
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * A MIDI tune from /res/. Where no player can be made or started the game stays silent.
 */
public final class MidiPlayer {

	private Player player = null;

	public MidiPlayer(String path) {
		try {
			player = Manager.createPlayer(getClass().getResourceAsStream(path), "audio/midi");
			player.realize();
		} catch (Throwable ex) {
			player = null;
		}
	}

	public void play(boolean loop) {
		try {
			if (player != null) {
				// A loop count of -1 repeats endlessly, 1 plays once.
				player.setLoopCount(loop ? -1 : 1);
				// The stored volume step is scaled by ten, e.g. 5 sets level 50.
				setVolume(GameState.volumeLevel * 10);
				player.start();
			}
		} catch (Throwable ex) {
		}
	}

	public void stop() {
		try {
			if (player != null) {
				player.stop();
			}
		} catch (Throwable ex) {
		}
	}

	public void setVolume(int level) {
		try {
			((VolumeControl) player.getControl("VolumeControl")).setLevel(level);
		} catch (Throwable ex) {
		}
	}
}
