import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * The canvas and its frame loop. Keys become bits in pendingKeys (pressed since the screen last
 * looked) and heldKeys (still down); each frame the current screen renders itself off-screen.
 */
public final class GameCanvas extends javax.microedition.lcdui.game.GameCanvas implements Runnable {

	// Key bits: FIRE is the centre key and the left soft key, BACK the right soft key.
	public static final byte keyUp = 0;
	public static final byte keyDown = 1;
	public static final byte keyLeft = 2;
	public static final byte keyRight = 3;
	public static final byte keyFire = 4;
	public static final byte keyBack = 5;

	public static Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
	public static int fontHeight = font.getHeight();
	public static int loadPercent = 0;
	public static GameCanvas instance = null;

	public GameMIDlet exitHandler;
	public GameScreen currentState = null;
	public GameScreen previousScreen = null;
	public byte previousScreenId = -1;
	public byte nextState = 0;
	public IntroScreen introState;
	public MenuScreen menuState;
	public WorldScreen worldState;

	public int pendingKeys = 0;
	public int heldKeys = 0;
	public int animFrame = 0;
	public int rowIndex = 0;
	public int cursorFrame = 0;
	public Object pendingInput = null;

	public String[] loadingHints = null;
	public String[] hintLines = null;
	public Sprite[] loadingFrames = null;
	public Sprite[] buttons = null;

	// The main menu's pictures and pages, loaded by MenuScreen.
	public Sprite menuBg, last, arrow, wordShi, wordFou, selectFrame, backWord, soundWord, soundBack, wordDa, wordXiao, wordYinliang, noSaves;
	public Sprite[] menuWords;
	public TextLine[] helpLines;
	public String[] aboutLines;

	private final Graphics screen;
	private boolean running = true;

	public GameCanvas(GameMIDlet midlet) {
		super(false);
		setFullScreenMode(true);
		instance = this;
		exitHandler = midlet;
		screen = getGraphics();
		introState = new IntroScreen(this);
		menuState = new MenuScreen(this);
		worldState = new WorldScreen(this);
		currentState = introState;
	}

	/** The assets that every screen shares. */
	public void begin() {
		loadingHints = new String[] { GameState.getText(14), GameState.getText(15), GameState.getText(16) };
		buttons = new Sprite[] { GameState.loadSprite("bbutton0.png"), GameState.loadSprite("bbutton1.png") };
		GameState.dialogs = new Dialogs();
		if (GameState.music == null) {
			GameState.music = new MidiPlayer("/res/backmenu.mid");
		}
	}

	/** The loading bar of the menu starts from empty. */
	public void resetLoadState() {
		loadPercent = 0;
	}

	/** Stores the settings, read back by begin on the next start. */
	public void saveSettings() {
		GameState.saveData(true, new byte[] { (byte) GameState.volumeLevel, (byte) (GameState.musicOn ? 1 : 0) }, "set");
	}

	/** A fresh game: new hero, first place, the scene's starting items. */
	public void reset() {
		GameState.reset();
		worldState.scene.newGame();
		PlayerStats.updateStats(GameState.hero);
		GameState.hero.hp = GameState.hero.maxHp;
	}

	public static void stopAll() {
		if (GameState.music != null) {
			GameState.music.stop();
		}
	}

	public static void saveGame() {
		GameState.saveData(true, null, "save");
	}

	/** The current screen becomes previousScreen and releases releaseId while the new one loads mode. */
	public void changeState(GameScreen screen, byte mode, byte releaseId) {
		previousScreen = currentState;
		previousScreenId = releaseId;
		currentState = screen;
		screen.start(mode);
	}

	public static void drawBackdrop(Graphics g, int color, Sprite picture) {
		g.setColor(color);
		g.fillRect(0, 0, 320, 240);
		if (picture != null) {
			picture.draw(g, 160, 120, 3);
		}
	}

	/** Rows of text in a box of height h; a list longer than the box scrolls by rowIndex. */
	public void drawList(Graphics g, String[] lines, int x, int y, int h, int color) {
		int rows = h / (fontHeight + 2);
		int first = firstRow(lines == null ? 0 : lines.length, rows);
		g.setColor(color);
		g.setFont(font);
		for (int i = 0; i < rows && first + i < lines.length; i++) {
			g.drawString(lines[first + i], x, y + i * (fontHeight + 2), 20);
		}
		g.setClip(0, 0, 320, 240);
	}

	public void drawList(Graphics g, TextLine[] lines, int x, int y, int h, int color) {
		int rows = h / (fontHeight + 2);
		int first = firstRow(lines == null ? 0 : lines.length, rows);
		g.setFont(font);
		for (int i = 0; i < rows && first + i < lines.length; i++) {
			g.setColor(lines[first + i].title ? 16776960 : color);
			g.drawString(lines[first + i].text, x + lines[first + i].indent, y + i * (fontHeight + 2), 20);
		}
		g.setClip(0, 0, 320, 240);
	}

	public void drawWrapped(Graphics g, String[] lines, int x, int y, int h) {
		drawList(g, lines, x, y, h, 16777215);
	}

	/** Every 12 frames the view moves one row on; two frames' rows past the end it starts again. */
	private int firstRow(int count, int rows) {
		if (count <= rows) {
			return 0;
		}
		if (GameState.tick % 12 == 0 && ++rowIndex > count - rows + 2) {
			rowIndex = 0;
		}
		return Math.min(rowIndex, count - rows);
	}

	public void run() {
		while (running) {
			step();
			flushGraphics();
			try {
				Thread.sleep(50);
			} catch (InterruptedException ex) {
			}
		}
	}

	/** One frame: the current screen draws off-screen and reads its keys. */
	public synchronized void step() {
		GameState.tick++;
		cursorFrame = GameState.tick / 4 % 3;
		currentState.render(screen);
		if (currentState.mode == -2 && hintLines != null) {
			drawList(screen, hintLines, 40, 90, 100, 16777215);
		}

	}

	public void stop() {
		running = false;
	}

	private int bitOf(int keyCode) {
		switch (keyCode) {
		case -6:
			return keyFire;
		case -7:
			return keyBack;
		}
		switch (getGameAction(keyCode)) {
		case UP:
			return keyUp;
		case DOWN:
			return keyDown;
		case LEFT:
			return keyLeft;
		case RIGHT:
			return keyRight;
		case FIRE:
			return keyFire;
		}
		return -1;
	}

	public void keyPressed(int keyCode) {
		int bit = bitOf(keyCode);
		if (bit >= 0) {
			pendingKeys |= 1 << bit;
			heldKeys |= 1 << bit;
		}
	}

	public void keyReleased(int keyCode) {
		int bit = bitOf(keyCode);
		if (bit >= 0) {
			heldKeys &= ~(1 << bit);
		}
	}

	/** Leaving the screen (a call, another application) pauses the current screen. */
	protected void hideNotify() {
		if (currentState != null) {
			currentState.pause();
		}
	}
}
