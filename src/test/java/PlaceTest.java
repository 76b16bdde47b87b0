/*
 * Walks from the first place's way out into the place select and tries three places: one refused
 * for a task not accepted, one refused for the era, and one that loads. placeSelect uses LEFT to
 * wrap the cursor onto the way out.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** The place select (GameScene mode 9), opened by the way out of the first place. */
public class PlaceTest extends GameTest {

	static WorldScreen placeSelect() throws Exception {
		WorldScreen world = newGame();
		press(LEFT);
		press(FIRE);
		return world;
	}

	@Test
	public void aPlaceWhoseTaskIsNotAcceptedIsRefused() throws Exception {
		WorldScreen world = placeSelect();
		press(FIRE);
		frames(1);
		dismiss();
		assertSame(world, game.currentState);
		assertEquals(1, world.mode);
		assertTrue(world.sceneOpen);
	}

	@Test
	public void aPlaceOutsideTheEraIsRefused() throws Exception {
		WorldScreen world = placeSelect();
		LevelTable.tasks[3].status = 4;
		// The place two rows down, its task set to status 4, is still refused at era 0.
		press(DOWN, 2);
		press(FIRE);
		frames(1);
		dismiss();
		assertEquals(1, world.mode);
		assertEquals(0, world.place);
	}

	@Test
	public void anOpenPlaceOfTheEraLoadsTheWorldThere() throws Exception {
		WorldScreen world = placeSelect();
		// Task 2 at status 3 opens the next place, scene 8.
		LevelTable.tasks[2].status = 3;
		press(DOWN);
		press(FIRE);
		loaded();
		assertEquals(1, world.place);
		assertEquals(8, GameState.selectedSceneId);
		assertEquals("来到了冰川山谷", world.message);
		assertFalse(world.sceneOpen);
		// Finishing the letter to the merchant here opens the next era.
		world.cursor = 0;
		press(FIRE);
		press(DOWN);
		press(FIRE);
		press(FIRE);
		press(FIRE);
		frames(2);
		// The era advances, storage group 2 is emptied, a 163 is in the bag and the title icon
		// switches to btitle1.
		assertEquals(1, GameState.era);
		assertNull(world.scene.storage.groups[2].items[0]);
		assertEquals(1, world.scene.inventory.countOf(163));
		assertEquals(pixel(GameState.loadSprite("btitle1.png")), pixel(world.scene.titleIcon));
	}
}
