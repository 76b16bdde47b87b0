import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;

/**
 * Starts the MIDlet once in MicroEmulator's headless device and drives it by keys, a frame at a
 * time: the frame loop is stopped and each test steps the canvas itself.
 */
public abstract class GameTest {

	static GameCanvas game;
	static final int FIRE = -6, BACK = -7;

	@BeforeClass
	public static void startEmulator() throws Exception {
		if (game == null) {
			org.microemu.app.Headless.main(new String[] { "--resizableDevice", "320", "240", "--appclassloader", "system", "GameMIDlet" });
			// GameCanvas is first touched once the device exists.
			for (int i = 0; i < 500 && (game = GameCanvas.instance) == null; i++) {
				Thread.sleep(10);
			}
			game = GameCanvas.instance;
			game.stop();
			Thread.sleep(200);
		}
		game = GameCanvas.instance;
	}

	static int key(int action) {
		return game.getKeyCode(action);
	}

	static final int UP = Canvas.UP, DOWN = Canvas.DOWN, LEFT = Canvas.LEFT, RIGHT = Canvas.RIGHT;

	/** One press of a key code (FIRE, BACK) or game action (UP..RIGHT), then two frames. */
	static void press(int code) {
		if (code > 0) {
			code = key(code);
		}
		game.keyPressed(code);
		game.step();
		game.keyReleased(code);
		game.step();
	}

	static void press(int code, int times) {
		for (int i = 0; i < times; i++) {
			press(code);
		}
	}

	static void frames(int n) {
		for (int i = 0; i < n; i++) {
			game.step();
		}
	}

	/** Steps until the screen has finished loading. */
	static void loaded() throws InterruptedException {
		for (int i = 0; i < 2000 && (game.currentState.mode == -2 || GameState.loadState != 0 && GameState.loadState != 2); i++) {
			game.step();
			Thread.sleep(2);
		}
		game.step();
	}

	static int pixel(Sprite sprite) {
		return pixel(sprite.image, 0, 0);
	}

	static int pixel(Image image, int x, int y) {
		int[] rgb = new int[1];
		image.getRGB(rgb, 0, 1, x, y, 1, 1);
		return rgb[0];
	}

	/** The next frame, drawn into a picture of the screen. */
	static Image screen() {
		Image image = Image.createImage(320, 240);
		game.currentState.render(image.getGraphics());
		return image;
	}

	/** A notice takes keys after its first seven frames. */
	static void dismiss() {
		frames(8);
		press(BACK);
	}

	/** From wherever the game is, a new game in the world at the first place. */
	static WorldScreen newGame() throws InterruptedException {
		game.reset();
		game.changeState(game.worldState, (byte) 1, (byte) -1);
		loaded();
		return game.worldState;
	}
}
