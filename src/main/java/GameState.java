import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * The game's globals: loading, sound, texts and drawing helpers, the hero and the play state that
 * the screens share and the save keeps.
 */
public final class GameState {

	// Loading: loadState 0 starts the loader, 1 fills the bar, 2 hands over to the screen.
	public static int loadState = 0;
	public static int loadMax = 0;
	public static int loadProgress = 0;
	public static int tick = 0;

	public static MidiPlayer music = null;
	public static boolean musicOn = false;
	public static int volumeLevel = 5;
	public static final int maxVolume = 10;
	public static boolean waitingForKey = false;

	public static int scrollY = 0;
	public static int page = 0;
	public static int delay = 0;
	public static byte selection = 0;
	public static String saveKey = "save";
	public static byte saveSlot = 0;
	public static byte saveChar = 0;
	public static byte phase = 0;
	/** Its `selected` is the last key a screen answered to. */
	public static final Inventory inventory = new Inventory(0);
	public static Dialogs dialogs = null;
	public static int[] keyTimers = new int[3];
	public static final String[][] menuItems = { { "新游戏", "继续游戏", "声音设置", "帮助", "关于", "退出", "更多游戏" } };

	/** The contents of the random records 187, 188 and 189: rows of {item id, chance in 10000}. */
	public static final int[][][] lootTables = {
			{ { 175, 6000 }, { 177, 5000 }, { 181, 4000 }, { 185, 7000 }, { 182, 2500 } },
			{ { 176, 6000 }, { 178, 5000 }, { 181, 5000 }, { 183, 2500 } },
			{ { 190, 6000 }, { 194, 5000 }, { 181, 6000 }, { 184, 2500 } } };
	/** Smithing by enhanceLevel: {points, 原石, destroy %, fail %}. */
	public static final int[][] enhanceTable = { { 50, 1, 0, 10 }, { 100, 2, 0, 20 }, { 200, 3, 5, 25 }, { 400, 4, 10, 30 }, { 800, 5, 15, 35 } };

	// Play state, kept by the save.
	public static PlayerStats hero = null;
	public static Codex codex = new Codex();
	public static LevelTable.Npc currentNpc = null;
	public static byte era = 0;
	public static byte selectedSceneId = 0;
	public static byte nextState = 0;
	public static boolean pendingDialog = false;
	public static String dialogName = null;
	public static byte autoUseThreshold = 30;
	public static byte altAutoUseThreshold = 50;
	public static boolean[] flags = new boolean[32];

	private static final Random rand = new Random();
	private static Hashtable texts = null;

	/** A whole number from min to max, both included. */
	public static int random(int min, int max) {
		return min + (rand.nextInt() >>> 1) % (max - min + 1);
	}

	public static void reset() {
		hero = new PlayerStats();
		PlayerStats.level = 1;
		PlayerStats.exp = 0;
		PlayerStats.maxExp = 100;
		PlayerStats.evolutionPoints = 300;
		hero.gold = 100;
		era = 0;
		selectedSceneId = LevelTable.levels[0].sceneId;
		nextState = 0;
		pendingDialog = false;
		autoUseThreshold = 30;
		altAutoUseThreshold = 50;
		flags = new boolean[32];
		codex = new Codex();
	}

	public static void setFlag(byte flag) {
		flags[flag] = true;
	}

	/** Leaving the place select costs up to amount gold, never more than the hero has. */
	public static int penalty(int amount) {
		return hero.gold < amount ? hero.gold : amount;
	}

	/** The evolution choices changed: the hero's stats follow. */
	public static void sync() {
		PlayerStats.updateStats(hero);
	}

	/** One smithing level: the item's stats rise by a fifth, at least 1 each. */
	public static void enhanceItem(SaveRecord item) {
		Persistable p = item.extra;
		p.enhanceLevel++;
		p.power += p.power / 5 + 1;
		p.defence += p.defence / 5 + 1;
		p.spirit += p.spirit / 5 + 1;
		p.agility += p.agility / 5 + 1;
		PlayerStats.updateStats(hero);
	}

	/** Uses one item of type id from the bag: 醒 (0) heals value hp, 精 (1) gives value exp. */
	public static void applyItemEffect(int id, int value, int which) {
		if (GameCanvas.instance.worldState.scene.inventory.removeItems(id, 1) == 0) {
			return;
		}
		codex.log.record(id, -1, false);
		if (which == 0) {
			hero.hp = Math.min(hero.maxHp, hero.hp + value);
		} else {
			PlayerStats.gainExp(value);
		}
	}

	public static String getText(int n) {
		return readTexts("/res/text.txt", String.valueOf(n));
	}

	/** Entries of a text file: a "[key]" line, then the text's lines up to the next key. */
	public static synchronized String readTexts(String path, String key) {
		if (texts == null) {
			texts = new Hashtable();
		}
		if (!texts.containsKey(path)) {
			Hashtable table = new Hashtable();
			String name = null;
			StringBuffer sb = new StringBuffer();
			String[] lines = split(SaveRegistry.readAll(path), '\n');
			for (int i = 0; i <= lines.length; i++) {
				String line = i < lines.length ? lines[i].trim() : "[]";
				if (line.startsWith("[") && line.endsWith("]")) {
					if (name != null) {
						table.put(name, sb.toString().trim());
					}
					name = line.substring(1, line.length() - 1);
					sb.setLength(0);
				} else if (name != null && !line.startsWith("#")) {
					sb.append(line).append('\n');
				}
			}
			texts.put(path, table);
		}
		String s = (String) ((Hashtable) texts.get(path)).get(key);
		return s == null ? "" : s;
	}

	public static String[] split(String s, char c) {
		Vector parts = new Vector();
		int from = 0;
		for (int at; (at = s.indexOf(c, from)) >= 0; from = at + 1) {
			parts.addElement(s.substring(from, at));
		}
		parts.addElement(s.substring(from));
		String[] out = new String[parts.size()];
		parts.copyInto(out);
		return out;
	}

	public static Sprite loadSprite(String name) {
		try {
			return new Sprite(Image.createImage("/res/" + name));
		} catch (Exception ex) {
			throw new RuntimeException("/res/" + name);
		}
	}

	/** Lines no wider than width; with breaks, "\n" also ends a line. */
	public static String[] wrapText(String text, int width, Font font, boolean breaks) {
		Vector lines = new Vector();
		StringBuffer line = new StringBuffer();
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c == '\n') {
				if (breaks) {
					lines.addElement(line.toString());
					line.setLength(0);
					continue;
				}
				c = ' ';
			}
			if (line.length() > 0 && font.stringWidth(line.toString()) + font.charWidth(c) > width) {
				lines.addElement(line.toString());
				line.setLength(0);
			}
			line.append(c);
		}
		if (line.length() > 0) {
			lines.addElement(line.toString());
		}
		String[] out = new String[lines.size()];
		lines.copyInto(out);
		return out;
	}

	/** Text with a one-pixel outline around it. */
	public static void drawText(Graphics g, String s, int x, int y, int anchor, int color, int outline) {
		g.setFont(GameCanvas.font);
		g.setColor(outline);
		g.drawString(s, x - 1, y, anchor);
		g.drawString(s, x + 1, y, anchor);
		g.drawString(s, x, y - 1, anchor);
		g.drawString(s, x, y + 1, anchor);
		g.setColor(color);
		g.drawString(s, x, y, anchor);
	}

	/** Text wrapped to width, gap pixels between lines. */
	public static void drawTextBox(Graphics g, String text, int x, int y, int width, int gap, Font font, int color) {
		String[] lines = wrapText(text, width, font, true);
		g.setFont(font);
		g.setColor(color);
		for (int i = 0; i < lines.length; i++) {
			g.drawString(lines[i], x, y + i * (font.getHeight() + gap), 20);
		}
	}

	public static void drawNumber(Graphics g, Sprite[] digits, int value, int x, int y, boolean fromLeft) {
		drawNumberSpaced(g, digits, value, x, y, fromLeft, 0);
	}

	/** Digit sprites gap pixels apart, starting at x (fromLeft) or ending at x. */
	public static void drawNumberSpaced(Graphics g, Sprite[] digits, int value, int x, int y, boolean fromLeft, int gap) {
		String s = String.valueOf(value);
		int w = digits[0].width + gap;
		if (!fromLeft) {
			x -= s.length() * w;
		}
		for (int i = 0; i < s.length(); i++) {
			digits[s.charAt(i) - '0'].draw(g, x + i * w, y, 20);
		}
	}

	/** A negative difference is drawn by its size, after the minus glyph. */
	public static int negIndex(int n) {
		return -n;
	}

	/** The item as the bag shows it: a tile with its first letter and, above one, its count. */
	public static void drawItemPreview(Graphics g, int x, int y, SaveRecord item, int count, int frame) {
		int glow = item.extra != null && item.extra.enhanceLevel > 0 ? frame * 40 : 0;
		g.setColor(item.kind < 7 ? 0x3060A0 + glow : item.kind < 10 ? 0x30A060 + glow : 0x806040 + glow);
		g.fillRect(x - 8, y - 8, 16, 16);
		g.setFont(GameCanvas.font);
		g.setColor(16777215);
		g.drawString(item.title.substring(0, 1), x, y - GameCanvas.fontHeight / 2, 17);
		if (count > 1) {
			g.drawString(String.valueOf(count), x + 10, y + 10, 40);
		}
	}

	/** Record 1 of the named record store, or def when there is none. */
	public static byte[] readSave(boolean create, byte[] def, String name) {
		try {
			RecordStore rs = RecordStore.openRecordStore(name, create);
			byte[] data = rs.getNumRecords() > 0 ? rs.getRecord(1) : def;
			rs.closeRecordStore();
			return data;
		} catch (Exception ex) {
			return def;
		}
	}

	/** Writes data, or with null the whole game, as record 1 of the named store. */
	public static void saveData(boolean create, byte[] data, String name) {
		try {
			if (data == null) {
				data = SaveRegistry.store();
			}
			RecordStore rs = RecordStore.openRecordStore(name, create);
			if (rs.getNumRecords() > 0) {
				rs.setRecord(1, data, 0, data.length);
			} else {
				rs.addRecord(data, 0, data.length);
			}
			rs.closeRecordStore();
		} catch (Exception ex) {
			throw new RuntimeException(ex.toString());
		}
	}
}
