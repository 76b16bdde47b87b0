/*
 * Drives the elder's menu to buy evolution nodes and to mutate, then checks the points, the chosen
 * options and the hero's stats. elder starts a new game, walks three spots right to the elder,
 * opens its menu and picks a row. yes confirms a prompt by moving to its left button. The tests
 * expect the points to begin at 300.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** The elder's evolution tree (NPC menu row 1, GameScene mode 4) and mutation (row 2). */
public class EvolutionTest extends GameTest {

	static EvolutionTree elder(int row) throws Exception {
		WorldScreen world = newGame();
		press(RIGHT, 3);
		press(FIRE);
		press(DOWN, row);
		press(FIRE);
		return world.scene.evolutionTree;
	}

	static void yes() {
		press(LEFT);
		press(FIRE);
		frames(1);
	}

	@Test
	public void buyingANodeRaisesItsChoiceThenShowsTheForm() throws Exception {
		EvolutionTree tree = elder(1);
		int attack = GameState.hero.attack;
		press(DOWN);
		press(FIRE);
		yes();
		assertEquals(1, tree.firstChoice);
		// The node costs 40, so 300 drops to 260. The refusal test holds 39, one point short.
		assertEquals(260, PlayerStats.evolutionPoints);
		assertEquals(attack + tree.optionsA[1], GameState.hero.attack);
		// After the purchase the world is expected in mode 18 with the scene closed, and FIRE
		// returns it to mode 1.
		assertEquals(18, game.worldState.mode);
		assertFalse(game.worldState.sceneOpen);
		press(FIRE);
		assertEquals(1, game.worldState.mode);
	}

	@Test
	public void aNodeIsRefusedWithoutThePoints() throws Exception {
		EvolutionTree tree = elder(1);
		PlayerStats.evolutionPoints = 39;
		press(DOWN);
		press(FIRE);
		frames(1);
		dismiss();
		assertEquals(0, tree.firstChoice);
		assertEquals(39, PlayerStats.evolutionPoints);
	}

	@Test
	public void theFormNodeTogglesTheFormUntilATopTierIsOwned() throws Exception {
		EvolutionTree tree = elder(1);
		tree.secondChoice = 2;
		tree.applyChoices();
		PlayerStats.updateStats(GameState.hero);
		int attack = GameState.hero.attack, defense = GameState.hero.defense;
		press(DOWN, 5);
		press(RIGHT);
		press(FIRE);
		yes();
		assertEquals(1, tree.form);
		assertNotSame(tree.mainNodes, tree.nodes);
		assertEquals(attack + tree.optionsB[2], GameState.hero.attack);
		assertEquals(defense - tree.optionsB[2], GameState.hero.defense);
		tree.form = 0;
		tree.thirdChoice = 4;
		tree.rebuild(0);
		tree.applyChoices();
		// With thirdChoice 4 owned, the rebuilt main tree's last node reads status 0.
		assertEquals(0, tree.mainNodes[tree.mainNodes.length - 1].status);
	}

	@Test
	public void mutationRerollsTheChoicesForItsPoints() throws Exception {
		EvolutionTree tree = elder(2);
		tree.mutationFlag = 1;
		yes();
		// Mutation costs 188 of the 300, leaving 112, and the refused second attempt must leave
		// that untouched.
		assertEquals(300 - 188, PlayerStats.evolutionPoints);
		assertEquals(0, tree.mutationFlag);
		assertTrue(tree.secondChoice < 4);
		assertEquals(18, game.worldState.mode);
		press(FIRE);
		// A second one costs more than is left.
		game.worldState.cursor = 3;
		press(FIRE);
		press(DOWN, 2);
		press(FIRE);
		frames(1);
		dismiss();
		assertEquals(112, PlayerStats.evolutionPoints);
	}
}
