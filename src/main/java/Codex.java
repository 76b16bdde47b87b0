import java.io.DataInputStream;
import java.io.DataOutputStream;

/**
 * The codex: its log tallies, for each item type, how many the player gained (bought, found) less
 * those sold, used or lost.
 */
public final class Codex {

	public final Log log = new Log();

	public static final class Log {

		public final short[] totals = new short[256];
		public final boolean[] seen = new boolean[256];

		/** n items of type id gained (or lost when negative); flag marks the type as seen. */
		public void record(int id, int n, boolean flag) {
			totals[id] += n;
			seen[id] |= flag || n > 0;
		}

		public void save(DataOutputStream out) throws Exception {
			for (int i = 0; i < totals.length; i++) {
				out.writeShort(totals[i]);
				out.writeBoolean(seen[i]);
			}
		}

		public void load(DataInputStream in) throws Exception {
			for (int i = 0; i < totals.length; i++) {
				totals[i] = in.readShort();
				seen[i] = in.readBoolean();
			}
		}
	}
}
