/*
 * Holds one saved item record, which registers itself with `SaveRegistry` when it is created.
 * Codes 187 to 189 roll a list of ids from a loot table. `writeTo` and `readFrom` handle `extra`
 * first and then that id list, so both must keep the same field order.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;

public final class SaveRecord {

	public String hint;
	public String note;
	public String detail;
	public byte kind;
	public boolean locked;
	public byte level;
	public short cost;
	public String title;
	public int score;
	public int count = 0;
	public boolean loaded = false;
	public String[] wrappedLines = null;
	public int[] ids;
	public short typeCode;
	public short maxStack = 1;
	public Persistable extra = null;

	public SaveRecord(int typeCode) {
		this.typeCode = (short) typeCode;
		SaveRegistry.register(this);
		// Codes 187, 188 and 189 select `lootTables` 0, 1 and 2.
		int index = 0;
		switch (this.typeCode) {
		case 187:
			index = 0;
			break;
		case 188:
			index = 1;
			break;
		case 189:
			index = 2;
			break;
		}
		switch (this.typeCode) {
		case 187:
		case 188:
		case 189:
			int[] buffer = new int[100];
			for (int i = 0; i < GameState.lootTables[index].length; i++) {
				// Each row holds an id and a chance. The row's id is kept when `random(0, 9999)`
				// comes out below the row's second value, and up to 100 hits fit in the buffer.
				if (GameState.random(0, 9999) < GameState.lootTables[index][i][1]) {
					buffer[count] = GameState.lootTables[index][i][0];
					count++;
				}
			}
			// The hits are copied into an exactly sized array, so `count` equals `ids.length`.
			ids = new int[count];
			for (int i = 0; i < ids.length; i++) {
				ids[i] = buffer[i];
			}
			break;
		}
		String text = new StringBuffer().append(title).append("\n").toString();
		// The title, detail and note are joined with line breaks and wrapped at width 60.
		wrappedLines = GameState.wrapText(new StringBuffer().append(text).append(detail).append("\n").append(note).toString(), 60, GameCanvas.font, true);
	}

	public final void readFrom(DataInputStream stream) throws Exception {
		if (extra != null) {
			extra.readFrom(stream);
		}
		switch (typeCode) {
		case 187:
		case 188:
		case 189:
			byte readByte = stream.readByte();
			count = readByte;
			ids = new int[readByte];
			for (int i = 0; i < ids.length; i++) {
				ids[i] = stream.readInt();
			}
			break;
		}
	}

	public final void writeTo(DataOutputStream stream) throws Exception {
		if (extra != null) {
			extra.writeTo(stream);
		}
		switch (typeCode) {
		case 187:
		case 188:
		case 189:
			// The count is written as one byte before the ids, matching the order in which
			// `readFrom` reads them back.
			stream.writeByte(ids.length);
			for (int i = 0; i < ids.length; i++) {
				stream.writeInt(ids[i]);
			}
			break;
		}
	}
}
