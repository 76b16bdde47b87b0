import static org.junit.Assert.*;

import org.junit.Test;

/** Task 0 (talk: the chief sends you to the hunter) and task 1 (bring the hunter three 狼牙). */
public class TaskTest extends GameTest {

	/** The task list (NPC menu row 1) of the NPC `spot` places right of the first. */
	static void taskList(int spot) {
		game.worldState.cursor = 0;
		press(RIGHT, spot);
		press(FIRE);
		press(DOWN);
		press(FIRE);
	}

	@Test
	public void aTalkTaskIsAcceptedAtItsGiverAndFinishedAtItsReceiver() throws Exception {
		WorldScreen world = newGame();
		taskList(0);
		assertEquals(1, LevelTable.count(0));
		press(FIRE);
		press(FIRE);
		frames(1);
		assertEquals(3, LevelTable.tasks[0].status);
		assertEquals("dialog201", GameState.dialogName);
		press(FIRE);
		assertEquals(1, LevelTable.count(1));
		taskList(1);
		press(FIRE);
		press(FIRE);
		frames(1);
		assertEquals(4, LevelTable.tasks[0].status);
		assertTrue(GameState.flags[14]);
		assertEquals("dialog202", GameState.dialogName);
		assertEquals(400, PlayerStats.evolutionPoints);
		assertEquals(50, PlayerStats.exp);
		assertEquals(1, world.scene.inventory.countOf(177));
		assertEquals(1, LevelTable.tasks[1].status);
		assertEquals(1, LevelTable.tasks[2].status);
	}

	@Test
	public void anItemTaskIsRefusedUntilTheBagHoldsItsItems() throws Exception {
		WorldScreen world = newGame();
		// Before the task is given the hunter's list is empty: FIRE opens nothing, BACK leaves.
		taskList(1);
		assertEquals(0, LevelTable.count(0));
		press(FIRE);
		press(BACK);
		frames(1);
		assertFalse(world.sceneOpen);
		LevelTable.tasks[1].status = 1;
		taskList(1);
		press(FIRE);
		press(FIRE);
		frames(1);
		assertEquals(3, LevelTable.tasks[1].status);
		press(FIRE);
		taskList(1);
		press(FIRE);
		press(FIRE);
		frames(1);
		assertEquals(3, LevelTable.tasks[1].status);
		dismiss();
		world.scene.inventory.groups[0].mergeAt(0, new SaveRecord(185), 4);
		press(FIRE);
		frames(1);
		assertEquals(4, LevelTable.tasks[1].status);
		assertEquals(1, world.scene.inventory.countOf(185));
		assertEquals(2, world.scene.inventory.countOf(181));
	}

	@Test
	public void theTaskTabShowsDetailsAndAbandons() throws Exception {
		WorldScreen world = newGame();
		LevelTable.tasks[0].status = 3;
		LevelTable.tasks[3].status = 3;
		press(BACK);
		press(RIGHT, 2);
		press(FIRE);
		press(DOWN);
		press(FIRE);
		assertTrue(world.sceneOpen);
		// The detail of task 3 names its fights.
		press(FIRE);
		press(LEFT);
		press(FIRE);
		frames(1);
		assertEquals(1, LevelTable.tasks[3].status);
		assertEquals(3, LevelTable.tasks[0].status);
		assertEquals(1, LevelTable.count(1));
		// The task list is open again: the other task is abandoned the same way.
		press(FIRE, 2);
		press(LEFT);
		press(FIRE);
		frames(1);
		assertEquals(0, LevelTable.count(1));
	}

	@Test
	public void theSaveOptionWritesTheGame() throws Exception {
		newGame();
		press(FIRE);
		press(DOWN, 2);
		press(FIRE);
		frames(1);
		assertNotNull(GameState.readSave(false, null, "save"));
	}
}
