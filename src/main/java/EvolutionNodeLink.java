/**
 * A node of the evolution tree: where it stands, what buying it gives, and its neighbours for
 * UP, DOWN, LEFT and RIGHT.
 */
public final class EvolutionNodeLink {

	public int x;
	public int y;
	/** The icon column in the tree's icons; -1 for a form node, drawn large. */
	public int index;
	/** 0 locked, 1 can be bought, 2 owned. */
	public int status = 0;
	public int cost;
	/** 0..2 the three choices, 3 the form, 4 the mutation. */
	public int category;
	public byte value;
	public EvolutionNodeLink[] neighbors = new EvolutionNodeLink[4];

	public EvolutionNodeLink(int x, int y, int index, int cost, int category, int value) {
		this.x = x;
		this.y = y;
		this.index = index;
		this.cost = cost;
		this.category = category;
		this.value = (byte) value;
	}
}
