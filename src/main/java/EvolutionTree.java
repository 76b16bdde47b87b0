import java.io.DataInputStream;
import java.io.DataOutputStream;

/**
 * The evolution tree: three columns of tiers, one for each choice (attack, defence, hp), the
 * mutation node and the two form nodes. Form 0 shows the main tree; form 1 the columns and the
 * form nodes alone, and swaps the attack and defence bonuses.
 */
public final class EvolutionTree {

	public final int spacingX = 55;
	public final int spacingY = 22;
	public final byte[] optionsA = { 0, 4, 8, 13, 20 };
	public final byte[] optionsB = { 0, 3, 6, 9, 13, 18 };
	public final byte[] optionsC = { 0, 20, 45, 75, 110 };
	public final int depthA = optionsA.length;
	public final int depthB = optionsB.length;
	public final int depthC = optionsC.length;

	public byte firstChoice = 0;
	public byte secondChoice = 0;
	public byte thirdChoice = 0;
	public byte form = 0;
	public int mutationFlag = 0;
	public int bonusAttack = 0;
	public int bonusDefense = 0;
	public int bonusHp = 0;

	public EvolutionNodeLink[] nodes;
	public EvolutionNodeLink[] mainNodes;
	private EvolutionNodeLink[] altNodes;
	private EvolutionNodeLink[][] columns = new EvolutionNodeLink[3][];
	private EvolutionNodeLink mutationNode;
	/** The top tier of each column: owning one ends the form toggle. */
	public EvolutionNodeLink noSwapNode1, noSwapNode2, noSwapNode3;

	public EvolutionTree() {
		int[] depths = { depthA, depthB, depthC };
		int count = depthA + depthB + depthC;
		mainNodes = new EvolutionNodeLink[count + 3];
		altNodes = new EvolutionNodeLink[count + 2];
		int n = 0;
		for (int c = 0; c < 3; c++) {
			columns[c] = new EvolutionNodeLink[depths[c]];
			for (int t = 0; t < depths[c]; t++) {
				columns[c][t] = new EvolutionNodeLink(c * spacingX, 30 + t * spacingY, c, 40 * t * t, c, t);
				mainNodes[n] = altNodes[n] = columns[c][t];
				n++;
			}
		}
		noSwapNode1 = columns[0][depthA - 1];
		noSwapNode2 = columns[1][depthB - 1];
		noSwapNode3 = columns[2][depthC - 1];
		mutationNode = new EvolutionNodeLink(spacingX, 30 + depthB * spacingY, 3, 150, 4, 0);
		mainNodes[n] = mutationNode;
		mainNodes[n + 1] = altNodes[n] = new EvolutionNodeLink(20, 50 + depthB * spacingY, -1, 100, 3, 0);
		mainNodes[n + 2] = altNodes[n + 1] = new EvolutionNodeLink(90, 50 + depthB * spacingY, -1, 100, 3, 1);
		reset();
	}

	/** Shows the form's node list and links each node to its nearest neighbour on each side. */
	public void rebuild(int form) {
		nodes = form == 0 ? mainNodes : altNodes;
		for (int i = 0; i < nodes.length; i++) {
			EvolutionNodeLink a = nodes[i];
			int[] best = { 9999, 9999, 9999, 9999 };
			a.neighbors = new EvolutionNodeLink[4];
			for (int j = 0; j < nodes.length; j++) {
				int dx = nodes[j].x - a.x, dy = nodes[j].y - a.y;
				// Side 0 up, 1 down, 2 left, 3 right; the distance across counts double.
				int[] along = { -dy, dy, -dx, dx };
				int[] across = { Math.abs(dx), Math.abs(dx), Math.abs(dy), Math.abs(dy) };
				for (int s = 0; s < 4; s++) {
					if (along[s] > 0 && along[s] + 2 * across[s] < best[s]) {
						best[s] = along[s] + 2 * across[s];
						a.neighbors[s] = nodes[j];
					}
				}
			}
		}
	}

	/** The bonuses of the chosen tiers, and each node's status. */
	public void applyChoices() {
		byte[] choices = { firstChoice, secondChoice, thirdChoice };
		bonusAttack = optionsA[firstChoice];
		bonusDefense = optionsB[secondChoice];
		bonusHp = optionsC[thirdChoice] + (mutationFlag == 1 ? 30 : 0);
		if (form == 1) {
			int a = bonusAttack;
			bonusAttack = bonusDefense;
			bonusDefense = a;
		}
		for (int c = 0; c < 3; c++) {
			for (int t = 0; t < columns[c].length; t++) {
				columns[c][t].status = t <= choices[c] ? 2 : t == choices[c] + 1 ? 1 : 0;
			}
		}
		mutationNode.status = mutationFlag == 1 ? 2 : 1;
		boolean locked = noSwapNode1.status == 2 || noSwapNode2.status == 2 || noSwapNode3.status == 2;
		for (int f = 0; f < 2; f++) {
			mainNodes[mainNodes.length - 2 + f].status = form == f ? 2 : locked ? 0 : 1;
		}
	}

	public void reset() {
		firstChoice = secondChoice = thirdChoice = form = 0;
		mutationFlag = 0;
		rebuild(0);
		applyChoices();
	}

	public void save(DataOutputStream out) throws Exception {
		out.writeByte(firstChoice);
		out.writeByte(secondChoice);
		out.writeByte(thirdChoice);
		out.writeByte(form);
		out.writeByte(mutationFlag);
	}

	public void load(DataInputStream in) throws Exception {
		firstChoice = in.readByte();
		secondChoice = in.readByte();
		thirdChoice = in.readByte();
		form = in.readByte();
		mutationFlag = in.readByte();
		rebuild(form);
		applyChoices();
	}
}
