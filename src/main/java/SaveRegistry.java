/*
 * Fills items from a table in /res/items.txt, loaded lazily on the first register call and then
 * kept, and writes and reads the whole game as one binary record. store and restore must agree
 * field by field, since the record has no tags or lengths.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.util.Hashtable;

/**
 * The item table of /res/items.txt, which fills an item from its type code, and the save of the
 * whole game.
 */
public final class SaveRegistry {

	/**
	 * Stays null until the first register call, then holds one field array per item id.
	 */
	private static Hashtable table = null;

	/**
	 * One line an item: id|title|kind|locked|cost|stack|value|power,defence,spirit,agility,level|detail|note.
	 * Kinds 0..3 are worn in the storage group of their kind and carry their stats in `extra`.
	 */
	public static void register(SaveRecord item) {
		if (table == null) {
			table = new Hashtable();
			String[] lines = GameState.split(readAll("/res/items.txt"), '\n');
			for (int i = 0; i < lines.length; i++) {
				if (lines[i].trim().length() > 0 && !lines[i].startsWith("#")) {
					String[] f = GameState.split(lines[i].trim(), '|');
					// Keyed by the id in the first field; a repeated id replaces the earlier line.
					table.put(new Integer(Integer.parseInt(f[0])), f);
				}
			}
		}
		// A type code missing from the table gives a null row, so the next line throws.
		String[] f = (String[]) table.get(new Integer(item.typeCode));
		item.title = f[1];
		item.kind = Byte.parseByte(f[2]);
		item.locked = f[3].equals("1");
		item.cost = Short.parseShort(f[4]);
		item.maxStack = Short.parseShort(f[5]);
		item.score = Integer.parseInt(f[6]);
		// Only kinds 0..3 get stats, parsed from the comma list
		// power,defence,spirit,agility,level.
		if (item.kind <= 3) {
			String[] s = GameState.split(f[7], ',');
			item.extra = new Persistable();
			item.extra.power = Integer.parseInt(s[0]);
			item.extra.defence = Integer.parseInt(s[1]);
			item.extra.spirit = Integer.parseInt(s[2]);
			item.extra.agility = Integer.parseInt(s[3]);
			item.extra.requiredLevel = Byte.parseByte(s[4]);
		}
		item.detail = f[8];
		item.note = f[9];
	}

	public static String readAll(String path) {
		try {
			InputStream in = SaveRegistry.class.getResourceAsStream(path);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			for (int c; (c = in.read()) >= 0;) {
				out.write(c);
			}
			in.close();
			// Decoded as UTF-8 so the multi-byte titles in the text files survive.
			return new String(out.toByteArray(), "UTF-8");
		} catch (Exception ex) {
			// Any failure, including a missing resource whose stream is null, becomes an unchecked
			// error naming the path.
			throw new RuntimeException(path);
		}
	}

	/** The whole game in the order restore reads it. */
	public static byte[] store() throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		PlayerStats hero = GameState.hero;
		out.writeByte(GameState.era);
		out.writeByte(GameState.selectedSceneId);
		// No count is written, so restore relies on the flags array having the same length.
		for (int i = 0; i < GameState.flags.length; i++) {
			out.writeBoolean(GameState.flags[i]);
		}
		out.writeByte(GameState.autoUseThreshold);
		out.writeByte(GameState.altAutoUseThreshold);
		out.writeByte(GameState.volumeLevel);
		out.writeBoolean(GameState.musicOn);
		out.writeInt(PlayerStats.level);
		out.writeInt(PlayerStats.exp);
		out.writeInt(PlayerStats.maxExp);
		out.writeInt(PlayerStats.evolutionPoints);
		out.writeInt(hero.hp);
		out.writeInt(hero.gold);
		GameState.codex.log.save(out);
		GameCanvas.instance.worldState.scene.saveState(out);
		return bytes.toByteArray();
	}

	/** Loads the game saved under saveKey; the stats are worked out again from what is worn. */
	public static void restore(String saveKey) {
		try {
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(GameState.readSave(false, null, saveKey)));
			GameState.era = in.readByte();
			GameState.selectedSceneId = in.readByte();
			for (int i = 0; i < GameState.flags.length; i++) {
				GameState.flags[i] = in.readBoolean();
			}
			GameState.autoUseThreshold = in.readByte();
			GameState.altAutoUseThreshold = in.readByte();
			GameState.volumeLevel = in.readByte();
			GameState.musicOn = in.readBoolean();
			PlayerStats.level = in.readInt();
			PlayerStats.exp = in.readInt();
			PlayerStats.maxExp = in.readInt();
			PlayerStats.evolutionPoints = in.readInt();
			// Held aside and set only after updateStats has rebuilt maxHp from the loaded level,
			// tree and worn items, so the saved hp is the one kept.
			int hp = in.readInt();
			GameState.hero.gold = in.readInt();
			GameState.codex.log.load(in);
			GameCanvas.instance.worldState.scene.loadState(in);
			// Attack, defence and most hp are never saved; they need loadState to have restored
			// what is worn first.
			PlayerStats.updateStats(GameState.hero);
			GameState.hero.hp = hp;
		} catch (Exception ex) {
			// Any read failure, such as a short record, is rethrown unchecked with its
			// description.
			throw new RuntimeException(ex.toString());
		}
	}
}
