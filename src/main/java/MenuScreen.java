/*
 * This is the menu front end: it draws the main list, the volume, help and about text pages, the
 * exit prompt and the more-games page, and reads keys inside those draw calls. `loadAssets`, on
 * the loader thread, fetches the menu sprites, menu music, the save record and the wrapped help
 * and about text; `releaseAssets` drops them when another screen takes over. On the list page,
 * `handleInput` moves the cursor or opens an overlay. `activateItem` then either switches page
 * through `setState` or leaves the menu through `game.changeState` with a new or restored game.
 * `pause` makes `paint` show a press-any-key prompt until a key is held.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

/**
 * Menu screen: `mode` picks the page (1 list, 3 volume, 4 help, 5 about, 6 exit prompt, 8
 * more-games page), and `subState` picks the overlay on the list page.
 */
public final class MenuScreen extends GameScreen {

	public byte selectedItem = 0;
	public byte subState = 0; // STATE_MENU
	public byte dialogChoice = 0;
	public byte dialogFrame = 0;
	public byte[] saveData = null;
	public int exitConfirm = 0;
	public byte next = 0; // the page the end screens send the player back to: 1, the list
	public final String[] urls = { "http://portal.example/go/page", "http://portal.example/go/page" };

	public MenuScreen(GameCanvas canvas) {
		super(canvas);
	}

	public final void setState(byte mode) {
		this.mode = mode;
		// Clearing keys here stops the key that chose this page from also acting on it.
		clearKeys();
		switch (mode) {
		case 4: // MODE_HELP
		case 5: // MODE_ABOUT
			game.animFrame = 0;
			break;
		}
	}

	public final void paint(Graphics g) {
		g.setColor(0);
		g.fillRect(0, 320, 320, 40);
		if (GameState.waitingForKey) {
			GameCanvas.drawBackdrop(g, 7089411, null);
			g.setColor(16777215);
			GameState.drawText(g, "\u6309\u4efb\u610f\u952e\u7ee7\u7eed", 160, 120, 17, 16777215, 144872);
			// Any held key dismisses the prompt, and music resumes only if it is switched on.
			if (game.heldKeys != 0) {
				GameState.waitingForKey = false;
				if (GameState.musicOn) {
					GameState.music.play(true);
				}
			}
			return;
		}
		switch (mode) {
		case 1:
			drawMenu(g);
			return;
		case 3:
			drawVolume(g);
			return;
		case 4:
		case 5:
			drawTextPage(g);
			return;
		case 6:
			drawExitDialog(g);
			return;
		case 8:
			drawMoreGames(g);
			break;
		}
	}

	/**
	 * This runs on the loader thread started by `GameScreen.drawLoading`. Only mode 1 loads
	 * anything.
	 */
	public final void loadAssets(byte mode) {
		switch (mode) {
		case 1:
			game.resetLoadState();
			GameState.music = new MidiPlayer("/res/backmenu.mid");
			game.menuBg = GameState.loadSprite("menu.png");
			game.menuWords = new Sprite[7];
			for (int i = 0; i < game.menuWords.length; i++) {
				game.menuWords[i] = GameState.loadSprite("menuword" + i + ".png");
			}
			game.last = GameState.loadSprite("last.png");
			game.noSaves = GameState.loadSprite("bnosave.png");
			game.arrow = GameState.loadSprite("menuarrow.png");
			game.wordShi = GameState.loadSprite("bwordshi.png");
			game.wordFou = GameState.loadSprite("bwordfou.png");
			game.selectFrame = GameState.loadSprite("bselect.png");
			game.backWord = GameState.loadSprite("bback.png");
			game.soundWord = GameState.loadSprite("bsystemsound.png");
			game.soundBack = GameState.loadSprite("bsystemsoundback.png");
			game.wordDa = GameState.loadSprite("bsystemwordda.png");
			game.wordXiao = GameState.loadSprite("bsystemwordxiao.png");
			game.wordYinliang = GameState.loadSprite("bsystemwordyinliang.png");
			saveData = GameState.readSave(true, null, "save");
			// When a save exists the cursor opens on item 1, otherwise on item 0.
			if (saveData == null) {
				selectedItem = 0;
			} else {
				selectedItem = 1;
			}
			// The overlay and the dialog choice are reset on every load, so the list always opens
			// without a dialog.
			subState = 0;
			dialogChoice = 0;
			MenuBuilder builder = new MenuBuilder();
			// `releaseAssets` nulls `helpLines` but not `aboutLines`, so `aboutLines` is wrapped
			// only on the first load.
			if (game.helpLines == null) {
				game.helpLines = builder.buildLines(GameState.getText(17), 131);
			}
			if (game.aboutLines == null) {
				game.aboutLines = GameState.wrapText(GameState.getText(29), 131, game.font, true);
			}
			return;
		default:
			return;
		}
	}

	/**
	 * Only mode -1 frees sprites, but `System.gc` runs for every mode. `GameScreen.drawLoading`
	 * calls this on the previous screen with that screen's id.
	 */
	public final void releaseAssets(byte mode) {
		switch (mode) {
		case -1:
			game.menuBg = null;
			game.menuWords = null;
			game.arrow = null;
			game.noSaves = null;
			game.wordShi = null;
			game.wordFou = null;
			game.selectFrame = null;
			game.backWord = null;
			game.soundWord = null;
			game.soundBack = null;
			game.wordDa = null;
			game.wordXiao = null;
			game.wordYinliang = null;
			game.helpLines = null;
			break;
		}
		System.gc();
	}

	public final void pause() {
		// This acts only while the menu is the current state. `paint` then shows the prompt and
		// keeps the music stopped until a key is held.
		if (game.currentState == game.menuState) {
			GameState.waitingForKey = true;
			GameState.music.stop();
		}
	}

	private void drawMenuItems(Graphics g) {
		game.menuBg.draw(g, 0, 0, 20);
		game.menuWords[selectedItem].draw(g, 160, 200, 3);
		int i;
		// `tick % 7` runs from 0 to 6, and values above 3 fold back, giving offsets 0,1,2,3,2,1,0.
		// The left arrow at 90+i and the right one at 215-i therefore slide toward each other and
		// apart.
		if ((i = GameState.tick % 7) > 3) {
			i = 6 - i;
		}
		game.arrow.drawRegion(g, 90 + i, 190, 0, 0, 15, 23, 2);
		game.arrow.draw(g, 215 - i, 190, 20);
		if (subState == 1) {
			game.wordShi = GameState.loadSprite("bwordshi.png");
			game.wordFou = GameState.loadSprite("bwordfou.png");
			game.selectFrame = GameState.loadSprite("bselect.png");
			GameState.dialogs.frame.draw(g, 160, 120, 3);
			g.setColor(10520145);
			g.drawString("\u6e05\u7a7a\u5b58\u6863\uff1f", 160, 95, 17);
			int frameX;
			// Choice 0 frames the right-hand word at x 198, and choice 1 frames the left-hand word
			// at x 123. In `handleInput`, Up picks 1 and Down picks 0.
			if (dialogChoice == 0) {
				frameX = 198;
			} else {
				frameX = 123;
			}
			game.wordShi.draw(g, 123, 130, 3);
			game.wordFou.draw(g, 198, 130, 3);
			// `dialogFrame` steps through 0, 1 and 2 on successive frames, taking the 25-pixel
			// cell at x 0, 25 or 50 of the frame sprite, and then stays at 2.
			game.selectFrame.drawRegion(g, frameX - 12, 119, 25 * dialogFrame, 0, 25, 24, 0);
			if (dialogFrame < 2) {
				dialogFrame++;
				return;
			}
		} else if (subState == 2) {
			game.noSaves.draw(g, 160, 120, 3);
			g.setColor(10520145);
			g.drawString("\u65e0\u5b58\u6863", 160, 105, 17);
		}
	}

	private void drawExitDialog(Graphics g) {
		g.setColor(0);
		g.fillRect(0, 0, 320, 240);
		game.last.draw(g, 160, 0, 17);
		// `exitConfirm` is 1 when item 5 opened this prompt, which gives the two-line text, and 0
		// when item 6 opened it.
		if (exitConfirm == 0) {
			GameState.drawText(g, "\u786e\u8ba4\u9000\u51fa", 160, 120, 17, 16777215, 144872);
		} else {
			GameState.drawText(g, "\u662f\u5426\u9000\u51fa\u6e38\u620f", 160, 110, 17, 16777215, 144872);
			GameState.drawText(g, "\u5e76\u6fc0\u6d3b\u8054\u7f51?", 160, 130, 17, 16777215, 144872);
		}
		GameState.drawText(g, GameState.getText(13), 2, 235, 36, 16777215, 825635);
		GameState.drawText(g, GameState.getText(12), 318, 235, 40, 16777215, 16711680);
		// Fire returns to the list page.
		if (consumeKey(GameCanvas.keyFire)) {
			setState((byte) 1);
			return;
		}
		// BACK from item 6 opens the more-games page. From item 5 it requests `urls[1]` and then
		// exits through `exitHandler`.
		if (consumeKey(GameCanvas.keyBack)) {
			if (selectedItem == 6) {
				setState((byte) 8);
				return;
			}
			openUrl(urls[1]);
			game.exitHandler.exit();
		}
	}

	private boolean openUrl(String url) {
		try {
			// The result is whatever `platformRequest` returns, and any exception gives false.
			if (!((MIDlet) game.exitHandler).platformRequest(url)) {
				return false;
			}
			return true;
		} catch (Exception ex) {
			return false;
		}
	}

	private void drawMoreGames(Graphics g) {
		// Keys are read before drawing, so either exit path returns without drawing the page. Fire
		// exits and requests `urls[1]`, while Back saves settings first and then exits.
		if (consumeKey(GameCanvas.keyFire)) {
			game.exitHandler.exit();
			openUrl(urls[1]);
			return;
		}
		if (consumeKey(GameCanvas.keyBack)) {
			game.saveSettings();
			game.exitHandler.exit();
			return;
		}
		g.setColor(0);
		g.fillRect(0, 0, 320, 240);
		game.last.draw(g, 160, 0, 17);
		GameState.drawText(g, "\u66f4\u591a\u7cbe\u5f69\u6e38\u620f", 160, 100, 17, 16777215, 144872);
		GameState.drawText(g, "\u5c3d\u5728\u6e38\u620f\u9891\u9053", 160, 120, 17, 16777215, 144872);
		GameState.drawText(g, "wap.games.example", 160, 140, 17, 16777215, 144872);
		GameState.drawText(g, "\u786e\u8ba4", 2, 235, 36, 16777215, 16711680);
		GameState.drawText(g, "\u9000\u51fa", 318, 235, 40, 16777215, 825635);
	}

	private void drawTextPage(Graphics g) {
		game.menuBg.draw(g, 0, 0, 20);
		game.backWord.draw(g, 160, 120, 3);
		game.menuWords[selectedItem].draw(g, 160 - game.backWord.width / 2 + 20, 120 - game.backWord.height / 2, 36);
		// Mode 5 lists the wrapped `aboutLines`. Mode 4 lists the `helpLines` rows.
		if (mode == 5) {
			game.drawList(g, game.aboutLines, 95, 52, 133, 16777215);
		} else {
			game.drawList(g, game.helpLines, 95, 52, 133, 16777215);
		}
		Sprite.setClip(g, 0, 0, 320, 240);
		game.buttons[1].draw(g, 314, 238, 40);
		// Back returns to the list. `pressKey` also accepts a held Back key.
		if (pressKey(GameCanvas.keyBack)) {
			setState((byte) 1);
		}
	}

	private void drawVolume(Graphics g) {
		game.menuBg.draw(g, 0, 0, 20);
		game.backWord.draw(g, 160, 120, 3);
		game.menuWords[selectedItem].draw(g, 160 - game.backWord.width / 2 + 20, 120 - game.backWord.height / 2, 36);
		game.wordYinliang.draw(g, 160, 80, 3);
		game.soundBack.draw(g, 160, 130, 3);
		// The clip shows 6 pixels of the level bar per volume step; for example, level 4 shows 24
		// pixels starting at x 130.
		g.setClip(130, 111, 6 * GameState.volumeLevel, 34);
		game.soundWord.draw(g, 130, 111, 20);
		g.setClip(0, 0, 320, 240);
		game.wordDa.draw(g, 210, 135, 3);
		game.wordXiao.draw(g, 110, 135, 3);
		game.buttons[1].draw(g, 314, 238, 40);
		if (pressKey(GameCanvas.keyBack)) {
			setState((byte) 1);
			return;
		}
		// Up lowers the volume by one step and sets the player to 10 per step. At level 0, a
		// further Up stops the music and turns it off.
		if (pressKey(GameCanvas.keyUp)) {
			if (GameState.volumeLevel > 0) {
				GameState.volumeLevel--;
				GameState.music.setVolume(GameState.volumeLevel * 10);
			} else if (GameState.volumeLevel == 0) {
				GameState.music.stop();
				GameState.musicOn = false;
			}
		} else if (pressKey(GameCanvas.keyDown)) {
			// Down raises the volume up to `maxVolume`, and it restarts the music if the music was
			// off and the level is now above 0.
			if (GameState.volumeLevel < GameState.maxVolume) {
				GameState.volumeLevel++;
				GameState.music.setVolume(GameState.volumeLevel * 10);
			}
			if (GameState.volumeLevel > 0 && !GameState.musicOn) {
				GameState.music.play(true);
				GameState.musicOn = true;
			}
		}
		// Each pass acts on at most one of Back, Up or Down and then clears both key masks.
		clearKeys();
	}

	private void activateItem() {
		switch (selectedItem) {
		case 0:
			// Starting a new game resets the canvas and moves to `introState` with state 2.
			game.reset();
			game.animFrame = 0;
			GameState.saveChar = 0;
			GameState.phase = 2;
			game.changeState(game.introState, (byte) 2, (byte) -1);
			return;
		case 1:
			// Continue runs only when a save was loaded: it restores through `SaveRegistry` and
			// enters `worldState` with state 1. Without a save, `handleInput` shows the no-saves
			// overlay instead of calling here.
			if (saveData != null) {
				game.reset();
				GameCanvas.stopAll();
				SaveRegistry.restore(GameState.saveKey);
				// For example, slot 2 gives 99.
				GameState.saveChar = (byte) (97 + GameState.saveSlot);
				GameState.phase = 2;
				clearKeys();
				game.changeState(game.worldState, (byte) 1, (byte) -1);
				return;
			}
			break;
		case 2:
			setState((byte) 3);
			return;
		case 3:
			setState((byte) 4);
			return;
		case 4:
			setState((byte) 5);
			return;
		case 5:
			exitConfirm = 1;
			setState((byte) 6);
			return;
		case 6:
			exitConfirm = 0;
			setState((byte) 6);
			break;
		}
	}

	/**
	 * This always returns false, so `drawMenu` draws after every input pass.
	 */
	private boolean handleInput() {
		// Nothing happens without a new press, so held keys alone never move the cursor.
		if (game.pendingKeys == 0) {
			return false;
		}
		switch (subState) {
		case 0: // STATE_MENU
			// Item 0 asks for confirmation first, and item 1 without a save opens the no-saves
			// overlay. Every other item acts at once through `activateItem`.
			if (pressKey(GameCanvas.keyFire)) {
				if (selectedItem == 0) {
					dialogFrame = 0;
					subState = 1;
					break;
				}
				if (selectedItem == 1) {
					if (saveData == null) {
						subState = 2;
						break;
					}
					activateItem();
					break;
				}
				activateItem();
				break;
			}
			if (pressKey(GameCanvas.keyUp)) {
				// The cursor wraps over `menuItems[0].length` items. That length must not exceed
				// `menuWords.length` (7), since `selectedItem` indexes `menuWords`.
				selectedItem--;
				if (selectedItem < 0) {
					selectedItem = (byte) (GameState.menuItems[0].length - 1);
				}
				break;
			}
			if (pressKey(GameCanvas.keyDown)) {
				// Down wraps from the last item back to 0.
				selectedItem++;
				if (selectedItem > GameState.menuItems[0].length - 1) {
					selectedItem = 0;
				}
			}
			break;
		case 1: // STATE_DIALOG
			// Consumed keys clear all pending bits, so one press in the dialog does one thing.
			if (consumeKey(GameCanvas.keyUp)) {
				dialogFrame = 0;
				dialogChoice = 1;
				break;
			}
			if (consumeKey(GameCanvas.keyDown)) {
				dialogFrame = 0;
				dialogChoice = 0;
				break;
			}
			if (consumeKey(GameCanvas.keyFire)) {
				dialogFrame = 0;
				// Choice 0 closes the dialog. Choice 1 confirms, and since the dialog opens only
				// from item 0, `activateItem` starts a new game.
				if (dialogChoice == 0) {
					subState = 0;
					break;
				}
				activateItem();
				break;
			}
			if (consumeKey(GameCanvas.keyBack)) {
				dialogChoice = 0;
				dialogFrame = 0;
				subState = 0;
			}
			break;
		case 2: // STATE_NO_SAVES
			// Any new key press closes the no-saves overlay.
			if (game.pendingKeys != 0) {
				subState = 0;
			}
			break;
		}
		// All keys are cleared after every pass, so each press is handled once.
		clearKeys();
		return false;
	}

	private void drawMenu(Graphics g) {
		if (!handleInput()) {
			drawMenuItems(g);
		}
	}
}
