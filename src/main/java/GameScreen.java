/*
 * Shows a loading bar while a background thread loads a screen's assets, then hands control to the
 * loaded state. `start` sets the loading mode (-2) and resets the shared counters in `GameState`.
 * From then on, each `render` call goes to `drawLoading`, which frees the previous screen's
 * assets, starts this object as the loader thread, animates the bar and finally calls `setState`.
 * Outside the loading mode, `render` hands drawing to the subclass `paint`. The key helpers test
 * bits of the canvas's `pendingKeys` and `heldKeys` masks and record the matched key in the
 * inventory.
 */
import javax.microedition.lcdui.Graphics;

public abstract class GameScreen implements Runnable {

	public GameCanvas game = null;
	public Thread loadThread = null;
	public byte mode;

	public GameScreen(GameCanvas canvas) {
		this.game = canvas;
	}

	/**
	 * This runs on the loader thread. `loadMax` stays 0 while `loadAssets` works, so the bar
	 * cannot advance. Once `loadMax` is raised to 100, the render thread adds 5 per frame, and
	 * this loop waits about 20 frames until progress reaches 100. It then sets `loadState` to 2 so
	 * that the next `drawLoading` call finishes the switch.
	 */
	public void run() {
		switch (this.mode) {
		case -2:
			GameCanvas.loadPercent = 10;
			loadAssets(game.nextState);
			GameState.loadMax = 100;
			synchronized (this) {
				try {
					while (GameState.loadProgress < 100) {
						wait(10L);
					}
				} catch (InterruptedException ex) {
				}
			}
			GameCanvas.loadPercent = 50;
			loadThread = null;
			GameState.loadState = 2;
			return;
		}
	}

	public final void render(Graphics g) {
		switch (mode) {
		case -2:
			drawLoading(g);
			return;
		default:
			paint(g);
			return;
		}
	}

	public abstract void paint(Graphics g);

	public abstract void pause();

	public abstract void releaseAssets(byte assetType);

	public abstract void setState(byte newState);

	public abstract void loadAssets(byte assetType);

	public final void start(byte screen) {
		mode = -2;
		GameState.loadState = 0;
		game.nextState = screen;
		GameState.loadMax = 0;
		GameState.loadProgress = 0;
	}

	public final void drawLoading(Graphics g) {
		g.setColor(0);
		g.fillRect(0, 320, 320, 40);
		switch (GameState.loadState) {
		case 0:
			if (game.previousScreenId != -2 && game.previousScreen != null) {
				game.previousScreen.releaseAssets(game.previousScreenId);
				game.animFrame = 0;
				game.hintLines = GameState.wrapText(game.loadingHints[GameState.random(0, game.loadingHints.length - 1)], 240, game.font, true);
				game.loadingFrames = new Sprite[3];
				for (int i = 0; i < game.loadingFrames.length; i++) {
					game.loadingFrames[i] = GameState.loadSprite(("loading" + i + ".png"));
				}
			}
			// Case 0 has no return, so it falls through to case 1 and the bar is drawn in the same
			// frame that the thread starts.
			loadThread = new Thread(this);
			loadThread.start();
			GameState.loadState = 1;
		case 1:
			// Progress is clamped to `loadMax`, which stays 0 until `loadAssets` returns on the
			// loader thread.
			if ((GameState.loadProgress += 5) > GameState.loadMax) {
				GameState.loadProgress = GameState.loadMax;
			}
			g.setColor(0);
			g.fillRect(0, 0, 320, 240);
			// For example, progress 50 gives a 160-pixel bar, and the clip below shows that much
			// of the first sprite.
			int barWidth = GameState.loadProgress * 320 / 100;
			g.setColor(9275788);
			g.fillRect(0, 205, 320, 3);
			// `frame` cycles through 0 to 3, changing every two ticks, and that many dots of the
			// third sprite are drawn 13 pixels apart.
			int frame = GameState.tick / 2 % 4;
			g.setClip(0, 205, barWidth, 3);
			game.loadingFrames[0].draw(g, 320, 205, 24);
			g.setClip(0, 0, 320, 240);
			game.loadingFrames[1].draw(g, 270, 215, 24);
			for (int j = 0; j < frame; j++) {
				game.loadingFrames[2].draw(g, 280 + j * 13, 225, 24);
			}
			return;
		case 2:
			game.loadingFrames = null;
			if (GameState.musicOn && GameState.music != null && (this != game.introState || game.nextState == 2)) {
				GameState.music.play(true);
			}
			setState(game.nextState);
			return;
		}
	}

	/**
	 * A new press or a held key both count. A new press clears only its own pending bit, so other
	 * pending keys stay readable later in the same pass.
	 */
	public final boolean pressKey(byte key) {
		if ((game.pendingKeys >>> key & 1) == 1) {
			game.pendingKeys &= ~(1 << key);
			GameState.inventory.selected = key;
			return true;
		}
		if ((game.heldKeys >>> key & 1) == 1) {
			GameState.inventory.selected = key;
			return true;
		}
		return false;
	}

	/**
	 * Only a new press counts, and a match clears every pending bit, so later checks in the same
	 * pass see no pending keys.
	 */
	public final boolean consumeKey(byte key) {
		if ((game.pendingKeys >>> key & 1) == 1) {
			game.pendingKeys = 0;
			GameState.inventory.selected = key;
			return true;
		}
		return false;
	}

	/**
	 * Keys are tried in array order, and the first one that is newly pressed or held wins.
	 */
	public final boolean pressAnyKey(byte[] keys) {
		for (int i = 0; i < keys.length; i++) {
			if ((game.pendingKeys >>> keys[i] & 1) == 1) {
				game.pendingKeys &= ~(1 << keys[i]);
				GameState.inventory.selected = keys[i];
				return true;
			}
			if ((game.heldKeys >>> keys[i] & 1) == 1) {
				GameState.inventory.selected = keys[i];
				return true;
			}
		}
		return false;
	}

	/**
	 * This is the same as `consumeKey` over a list: the first newly pressed key in array order
	 * clears all pending bits.
	 */
	public final boolean consumeAnyKey(byte[] keys) {
		if (game.pendingKeys == 0) {
			return false;
		}
		for (int i = 0; i < keys.length; i++) {
			if ((game.pendingKeys >>> keys[i] & 1) == 1) {
				game.pendingKeys = 0;
				GameState.inventory.selected = keys[i];
				return true;
			}
		}
		return false;
	}

	public final void clearKeys() {
		game.pendingKeys = 0;
		game.heldKeys = 0;
	}
}
