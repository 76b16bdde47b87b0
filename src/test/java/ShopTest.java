/*
 * Buys, sells and enhances items at two NPCs and checks the points, the stock and the bag.
 * npcOption starts a new game, walks to the NPC, opens its menu and picks a row, keeping the bag's
 * first group in bag. The points start at 300. enhance sets one table row and runs one enhancement
 * through to its notice.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** The hunter's shop (GameScene mode 1) and the smith (mode 2). */
public class ShopTest extends GameTest {

	static ItemGroup bag;

	/** Opens option row `row` of the NPC `spot` places right of the first. */
	static WorldScreen npcOption(int spot, int row) throws Exception {
		WorldScreen world = newGame();
		bag = world.scene.inventory.groups[0];
		press(RIGHT, spot);
		press(FIRE);
		press(DOWN, row);
		press(FIRE);
		return world;
	}

	@Test
	public void buyingPicksACountAndAsksTheCost() throws Exception {
		WorldScreen world = npcOption(1, 2);
		ItemGroup stock = world.scene.shopGrid.groups[0];
		assertEquals(177, stock.items[0].typeCode);
		press(UP);
		press(FIRE);
		press(FIRE);
		press(UP, 2);
		press(FIRE);
		press(LEFT);
		press(FIRE);
		frames(1);
		assertEquals(3, world.scene.inventory.countOf(177));
		// Three potions at 20 points each: 300 less 60. The stock of 20 falls to 17.
		assertEquals(240, PlayerStats.evolutionPoints);
		assertEquals(17, stock.counts[0]);
		assertEquals(3, GameState.codex.log.totals[177]);
		// One more: the log counts what is bought.
		press(FIRE);
		press(FIRE);
		press(FIRE);
		press(LEFT);
		press(FIRE);
		frames(1);
		assertEquals(4, world.scene.inventory.countOf(177));
		assertEquals(4, GameState.codex.log.totals[177]);
		// Without the points for one: refused.
		PlayerStats.evolutionPoints = 10;
		press(FIRE);
		press(FIRE);
		frames(1);
		dismiss();
		assertEquals(4, world.scene.inventory.countOf(177));
		// Without room in the bag: refused.
		PlayerStats.evolutionPoints = 300;
		for (int i = 0; i < 72; i++) {
			bag.add(new SaveRecord(187));
		}
		// With 72 boxes added the bag has no room. RIGHT 6 picks 195, whose purchase is refused
		// with the points unchanged.
		press(RIGHT, 6);
		press(FIRE);
		press(FIRE);
		press(LEFT);
		press(FIRE);
		frames(1);
		assertEquals(0, world.scene.inventory.countOf(195));
		assertEquals(300, PlayerStats.evolutionPoints);
	}

	@Test
	public void sellingPaysATenthOfTheCost() throws Exception {
		WorldScreen world = npcOption(1, 2);
		bag.mergeAt(0, new SaveRecord(178), 5);
		press(FIRE);
		press(FIRE);
		press(UP, 2);
		press(FIRE);
		press(LEFT);
		press(FIRE);
		frames(1);
		assertEquals(2, bag.counts[0]);
		// Three of the five 178s are sold at a tenth of their cost of 60: 18 points, giving 318.
		assertEquals(300 + 3 * 60 / 10, PlayerStats.evolutionPoints);
	}

	/** Enhances the bag's first item with the row of enhanceTable set to {50, 1, destroy, fail}. */
	static void enhance(int destroy, int fail) {
		GameState.enhanceTable[0][2] = destroy;
		GameState.enhanceTable[0][3] = fail;
		press(FIRE);
		press(FIRE);
		press(LEFT);
		press(FIRE);
		frames(1);
		dismiss();
	}

	@Test
	public void smithingTakesPointsAndStonesThenRolls() throws Exception {
		WorldScreen world = npcOption(2, 1);
		bag.add(new SaveRecord(142));
		bag.mergeAt(1, new SaveRecord(181), 3);
		// A certain failure still takes the 50 points and one stone, leaving 250 points and 2
		// stones.
		enhance(0, 100);
		assertEquals(0, bag.items[0].extra.enhanceLevel);
		assertEquals(250, PlayerStats.evolutionPoints);
		assertEquals(2, bag.counts[1]);
		enhance(0, 0);
		assertEquals(1, bag.items[0].extra.enhanceLevel);
		// Success raises the level to 1, sets defence to 10 and saves the game.
		assertEquals(10, bag.items[0].extra.defence);
		assertNotNull(GameState.readSave(false, null, "save"));
		// Level 2 now needs 9 stones against the 1 left, so it is refused and the points stay at
		// 200.
		GameState.enhanceTable[1][1] = 9;
		enhance(0, 0);
		assertEquals(1, bag.items[0].extra.enhanceLevel);
		assertEquals(200, PlayerStats.evolutionPoints);
		bag.items[0].extra.enhanceLevel = 0;
		// A certain destruction removes the item and spends the last stone.
		enhance(100, 0);
		assertNull(bag.items[0]);
		assertEquals(0, world.scene.inventory.countOf(181));
	}

	@Test
	public void smithingRefusesAtLevelFiveAndWithoutPoints() throws Exception {
		npcOption(2, 1);
		bag.add(new SaveRecord(142));
		bag.mergeAt(1, new SaveRecord(181), 3);
		bag.items[0].extra.enhanceLevel = 5;
		enhance(0, 0);
		assertEquals(300, PlayerStats.evolutionPoints);
		bag.items[0].extra.enhanceLevel = 0;
		// One point below the cost of 50: the enhancement is refused and no stone is taken.
		PlayerStats.evolutionPoints = 49;
		enhance(0, 0);
		assertEquals(0, bag.items[0].extra.enhanceLevel);
		assertEquals(3, bag.counts[1]);
	}
}
