/*
 * Checks that a saved game comes back whole through the menu's Continue, and that boxes draw their
 * contents from their loot tables. The first test sets state across the bag, storage, tasks,
 * evolution, era, flags and stats. It then saves, resets, and asserts each value again after
 * loading.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class SaveTest extends GameTest {

	@Test
	public void continueBringsBackTheSavedGameWhole() throws Exception {
		WorldScreen world = newGame();
		GameScene scene = world.scene;
		ItemGroup bag = scene.inventory.groups[0];
		SaveRecord sword = new SaveRecord(142);
		// An enhanced sword checks that an item's extra data survives the round trip.
		GameState.enhanceItem(sword);
		bag.add(sword);
		bag.mergeAt(1, new SaveRecord(181), 7);
		bag.add(new SaveRecord(188));
		int[] ids = bag.items[2].ids;
		scene.storage.groups[3].add(new SaveRecord(195));
		LevelTable.tasks[0].status = 4;
		LevelTable.tasks[3].status = 3;
		LevelTable.tasks[3].steps[0].done = 2;
		scene.evolutionTree.firstChoice = 2;
		scene.evolutionTree.form = 1;
		GameState.era = 1;
		// Scene 13 is expected to bring the world back at place 2.
		GameState.selectedSceneId = 13;
		GameState.flags[14] = true;
		GameState.autoUseThreshold = 44;
		PlayerStats.level = 6;
		PlayerStats.evolutionPoints = 777;
		GameState.hero.gold = 55;
		GameState.hero.hp = 99;
		GameCanvas.saveGame();

		game.reset();
		game.changeState(game.menuState, (byte) 1, (byte) -1);
		loaded();
		// With a save present the menu starts on item 1, so FIRE continues the game.
		assertEquals(1, game.menuState.selectedItem);
		press(FIRE);
		loaded();
		assertSame(world, game.currentState);
		assertEquals(2, world.place);
		assertEquals(1, GameState.era);
		assertTrue(GameState.flags[14]);
		assertEquals(44, GameState.autoUseThreshold);
		assertEquals(6, PlayerStats.level);
		assertEquals(777, PlayerStats.evolutionPoints);
		assertEquals(55, GameState.hero.gold);
		assertEquals(99, GameState.hero.hp);
		assertEquals(1, bag.items[0].extra.enhanceLevel);
		assertEquals(sword.extra.defence, bag.items[0].extra.defence);
		assertEquals(7, bag.counts[1]);
		assertArrayEquals(ids, bag.items[2].ids);
		assertEquals(195, scene.storage.groups[3].items[0].typeCode);
		assertEquals(4, LevelTable.tasks[0].status);
		assertEquals(2, LevelTable.tasks[3].steps[0].done);
		assertEquals(2, scene.evolutionTree.firstChoice);
		assertEquals(1, scene.evolutionTree.form);
		// The defence bonus is expected to be recomputed from firstChoice 2 on load.
		assertEquals(scene.evolutionTree.optionsA[2], scene.evolutionTree.bonusDefense);
	}

	@Test
	public void aRandomContentRecordDrawsItsIdsFromItsTable() throws Exception {
		newGame();
		for (int code = 187; code <= 189; code++) {
			SaveRecord box = new SaveRecord(code);
			for (int i = 0; i < box.ids.length; i++) {
				boolean listed = false;
				// Codes 187 to 189 map to tables 0 to 2. Column 0 of each row holds an id, and
				// every drawn id must appear there.
				for (int j = 0; j < GameState.lootTables[code - 187].length; j++) {
					listed |= GameState.lootTables[code - 187][j][0] == box.ids[i];
				}
				assertTrue(listed);
			}
		}
	}
}
