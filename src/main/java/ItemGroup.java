import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;

/**
 * A group of item slots, perRow to a row; each slot holds one item and its stack count. The
 * neighbours name the group (grid, group) that the cursor goes to past each edge: up, down, left,
 * right; -1 is none.
 */
public final class ItemGroup {

	public SaveRecord[] items;
	public short[] counts;
	/** Slots in use. */
	public int count = 0;
	public int size;
	public byte perRow;
	public int rows;
	public byte lastRowCount;
	public int scrollStart = 0;
	public short maxScroll;
	public int x;
	public int y;
	public byte[][] neighbors = new byte[4][2];

	public ItemGroup(int size, int perRow, int visibleRows) {
		this.size = size;
		this.perRow = (byte) perRow;
		items = new SaveRecord[size];
		counts = new short[size];
		rows = (size + perRow - 1) / perRow;
		lastRowCount = (byte) (size - (rows - 1) * perRow);
		maxScroll = (short) Math.max(0, rows - visibleRows);
		clear();
	}

	public void setSlot(int[] target, int side) {
		neighbors[side][0] = (byte) target[0];
		neighbors[side][1] = (byte) target[1];
	}

	/** No neighbours. */
	public void clear() {
		for (int i = 0; i < 4; i++) {
			neighbors[i][0] = neighbors[i][1] = -1;
		}
	}

	public void setPosition(int x, int y) {
		this.x = x;
		this.y = y;
	}

	/** The three rows from scrollStart, each slot centred 21 px from the last. */
	public void draw(Graphics g, Sprite rect, int frame) {
		for (int r = scrollStart; r < rows && r < scrollStart + 3; r++) {
			for (int c = 0; c < perRow && r * perRow + c < size; c++) {
				int i = r * perRow + c;
				int cx = x + c * 21;
				int cy = y + (r - scrollStart) * 21 - 2;
				if (rect != null) {
					rect.draw(g, cx, cy, 3);
				}
				if (items[i] != null) {
					GameState.drawItemPreview(g, cx, cy, items[i], counts[i], frame);
				}
			}
		}
	}

	/** Onto a stack of the same type with room, else into the first empty slot. */
	public boolean add(SaveRecord item) {
		for (int i = 0; i < size; i++) {
			if (items[i] != null && items[i].typeCode == item.typeCode && counts[i] < items[i].maxStack) {
				counts[i]++;
				return true;
			}
		}
		for (int i = 0; i < size; i++) {
			if (items[i] == null) {
				items[i] = item;
				counts[i] = 1;
				count++;
				return true;
			}
		}
		return false;
	}

	public void removeHead() {
		removeAt(0);
	}

	/** A random-content record gives its items to the bag; any other usable item takes effect. */
	public void useItem(int index) {
		SaveRecord item = items[index];
		if (item.ids != null) {
			Inventory bag = GameCanvas.instance.worldState.scene.inventory;
			removeAmount(index, 1);
			GameState.codex.log.record(item.typeCode, -1, false);
			for (int i = 0; i < item.ids.length; i++) {
				if (bag.add(new SaveRecord(item.ids[i]))) {
					GameState.codex.log.record(item.ids[i], 1, true);
				}
			}
			return;
		}
		GameState.applyItemEffect(item.typeCode, item.score, item.kind == 8 ? 1 : 0);
	}

	public void removeAmount(int index, int n) {
		counts[index] -= n;
		if (counts[index] <= 0) {
			removeAt(index);
		}
	}

	/** Drops the whole stack. */
	public void discard(int index) {
		GameState.codex.log.record(items[index].typeCode, -counts[index], false);
		removeAt(index);
	}

	public void removeAt(int index) {
		if (items[index] != null) {
			count--;
		}
		items[index] = null;
		counts[index] = 0;
	}

	/** n items of item's type onto the slot, which is empty or holds the same type. */
	public void mergeAt(int index, SaveRecord item, int n) {
		if (items[index] == null) {
			items[index] = item;
			count++;
		}
		counts[index] += n;
	}

	/** Each slot: type code (-1 when empty), count, then the item's own data. */
	public void save(DataOutputStream out) throws Exception {
		for (int i = 0; i < size; i++) {
			out.writeShort(items[i] == null ? -1 : items[i].typeCode);
			if (items[i] != null) {
				out.writeShort(counts[i]);
				items[i].writeTo(out);
			}
		}
	}

	public void load(DataInputStream in) throws Exception {
		for (int i = 0; i < size; i++) {
			short type = in.readShort();
			removeAt(i);
			if (type >= 0) {
				items[i] = new SaveRecord(type);
				counts[i] = in.readShort();
				items[i].readFrom(in);
				count++;
			}
		}
	}
}
