/*
 * Holds the four stats, enhance level and required level of a wearable item, and writes and reads
 * them as a fixed-size binary record.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;

/**
 * The stats of a wearable item (kinds 0..3). Smithing changes them, so the save keeps them.
 */
public final class Persistable {

	public int power;
	public int defence;
	public int spirit;
	public int agility;
	public byte enhanceLevel = 0;
	public byte requiredLevel;

	/**
	 * Must read in the exact order and widths writeTo writes: four ints then two bytes, 18 bytes
	 * in all.
	 */
	public final void readFrom(DataInputStream stream) throws Exception {
		power = stream.readInt();
		defence = stream.readInt();
		spirit = stream.readInt();
		agility = stream.readInt();
		enhanceLevel = stream.readByte();
		requiredLevel = stream.readByte();
	}

	public final void writeTo(DataOutputStream stream) throws Exception {
		stream.writeInt(power);
		stream.writeInt(defence);
		stream.writeInt(spirit);
		stream.writeInt(agility);
		stream.writeByte(enhanceLevel);
		stream.writeByte(requiredLevel);
	}
}
