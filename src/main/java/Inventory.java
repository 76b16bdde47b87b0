/**
 * A grid of item groups laid out visibleRows by perRow: the bag (one group of 72), the worn
 * items (seven groups of one) or a shop's stock.
 */
public final class Inventory {

	public ItemGroup[] groups;
	public int visibleRows = 1;
	public int perRow = 1;
	/** The action codes the item menu offers in this grid. */
	public byte[] actionOptions = null;
	/** The last key a screen answered to. */
	public byte selected = -1;

	public Inventory(int groupCount) {
		groups = new ItemGroup[groupCount];
	}

	public void setLayout(int visibleRows, int perRow) {
		this.visibleRows = visibleRows;
		this.perRow = perRow;
	}

	public void initGroup(int slots, int index) {
		groups[index] = new ItemGroup(slots, perRow, visibleRows);
	}

	/** Each group's view back at its top. */
	public void refresh() {
		for (int i = 0; i < groups.length; i++) {
			if (groups[i] != null) {
				groups[i].scrollStart = 0;
			}
		}
	}

	public int size() {
		return groups.length;
	}

	public boolean add(SaveRecord item) {
		for (int i = 0; i < groups.length; i++) {
			if (groups[i].add(item)) {
				return true;
			}
		}
		return false;
	}

	/** n items of item's type, each stack its own record. */
	public void addAmount(SaveRecord item, int n) {
		for (int i = 0; i < n; i++) {
			if (!add(new SaveRecord(item.typeCode))) {
				return;
			}
		}
	}

	/** True when the bag holds every id of the list, an id listed twice counting twice. */
	public boolean hasAll(int[] ids) {
		for (int i = 0; i < ids.length; i++) {
			int need = 0;
			for (int j = 0; j < ids.length; j++) {
				if (ids[j] == ids[i]) {
					need++;
				}
			}
			if (countOf(ids[i]) < need) {
				return false;
			}
		}
		return true;
	}

	public boolean hasEmptySlot() {
		for (int i = 0; i < groups.length; i++) {
			if (groups[i].count < groups[i].size) {
				return true;
			}
		}
		return false;
	}

	/** The room left on the stacks of type id. */
	public int spaceFor(int id) {
		int room = 0;
		for (int i = 0; i < groups.length; i++) {
			for (int j = 0; j < groups[i].size; j++) {
				if (groups[i].items[j] != null && groups[i].items[j].typeCode == id) {
					room += groups[i].items[j].maxStack - groups[i].counts[j];
				}
			}
		}
		return room;
	}

	public int countOf(int id) {
		int n = 0;
		for (int i = 0; i < groups.length; i++) {
			for (int j = 0; j < groups[i].size; j++) {
				if (groups[i].items[j] != null && groups[i].items[j].typeCode == id) {
					n += groups[i].counts[j];
				}
			}
		}
		return n;
	}

	/** Takes up to n items of type id; gives back how many it took. */
	public int removeItems(int id, int n) {
		int taken = 0;
		for (int i = 0; i < groups.length; i++) {
			for (int j = 0; j < groups[i].size && taken < n; j++) {
				if (groups[i].items[j] != null && groups[i].items[j].typeCode == id) {
					int k = Math.min(n - taken, groups[i].counts[j]);
					groups[i].removeAmount(j, k);
					taken += k;
				}
			}
		}
		return taken;
	}
}
