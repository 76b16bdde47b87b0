import static org.junit.Assert.*;

import org.junit.Test;

/** The equipment and bag tab (GameScene mode 0, tab 1), its cursor on the bag's first slot. */
public class BagTest extends GameTest {

	static ItemGroup bag;
	static ItemGroup[] worn;

	static WorldScreen openBag(int... ids) throws Exception {
		WorldScreen world = newGame();
		bag = world.scene.inventory.groups[0];
		worn = world.scene.storage.groups;
		for (int i = 0; i < ids.length; i++) {
			bag.add(new SaveRecord(ids[i]));
		}
		press(BACK);
		press(RIGHT);
		press(FIRE);
		return world;
	}

	@Test
	public void usingAPotionHealsAndItsMenuSetsTheThresholdAndTheEffect() throws Exception {
		openBag(177, 177, 177);
		GameState.hero.hp = 10;
		press(FIRE);
		press(FIRE);
		frames(1);
		assertEquals(70, GameState.hero.hp);
		assertEquals(2, bag.counts[0]);
		// Threshold: the picker starts at the current value.
		press(FIRE);
		press(DOWN);
		press(FIRE);
		press(UP, 5);
		press(FIRE);
		frames(1);
		assertEquals(35, GameState.autoUseThreshold);
		// 醒/精: 精 gives the potion's value as exp and takes one potion.
		press(FIRE);
		press(DOWN, 2);
		press(FIRE);
		press(DOWN);
		press(FIRE);
		frames(1);
		assertEquals(60, PlayerStats.exp);
		assertEquals(1, bag.counts[0]);
	}

	@Test
	public void equippingFollowsTheEraAndTheLevel() throws Exception {
		openBag(195, 142);
		press(FIRE);
		press(FIRE);
		frames(1);
		assertEquals(195, bag.items[0].typeCode);
		assertNull(worn[3].items[0]);
		dismiss();
		GameState.era = 1;
		frames(1);
		press(FIRE);
		press(FIRE);
		frames(1);
		assertEquals(195, bag.items[0].typeCode);
		dismiss();
		PlayerStats.level = 4;
		PlayerStats.updateStats(GameState.hero);
		int attack = GameState.hero.attack;
		press(FIRE);
		press(FIRE);
		frames(1);
		assertEquals(195, worn[3].items[0].typeCode);
		assertNull(bag.items[0]);
		assertEquals(attack + 10, GameState.hero.attack);
		// A worn item of the same kind changes places with the new one.
		press(RIGHT);
		press(FIRE);
		press(FIRE);
		frames(1);
		assertEquals(142, worn[0].items[0].typeCode);
		assertEquals(141, bag.items[1].typeCode);
	}

	@Test
	public void aWingIsComparedWithTheWornWingStatByStat() throws Exception {
		openBag(195);
		worn[3].add(new SaveRecord(196));
		// 骨翼 against the worn 龙翼: the third difference, agility, is a loss and has the red sign.
		assertEquals(pixel(GameState.loadSprite("bbaginforednum10.png")), pixel(screen(), 210, 118));
	}

	@Test
	public void movingSplitsMergesAndSwapsStacks() throws Exception {
		openBag();
		bag.mergeAt(0, new SaveRecord(181), 10);
		bag.mergeAt(1, new SaveRecord(177), 1);
		// Split 4 of the 10 stones onto the empty third slot.
		press(FIRE);
		press(FIRE);
		press(RIGHT, 2);
		press(FIRE);
		press(UP, 3);
		press(FIRE);
		frames(1);
		assertEquals(6, bag.counts[0]);
		assertEquals(4, bag.counts[2]);
		// Back onto the first: the stacks merge.
		press(FIRE);
		press(FIRE);
		press(LEFT, 2);
		press(FIRE);
		frames(1);
		assertEquals(10, bag.counts[0]);
		assertNull(bag.items[2]);
		// Onto another item: the two change places.
		press(FIRE);
		press(FIRE);
		press(RIGHT);
		press(FIRE);
		frames(1);
		assertEquals(177, bag.items[0].typeCode);
		assertEquals(181, bag.items[1].typeCode);
		assertEquals(10, bag.counts[1]);
	}

	@Test
	public void droppingWaitsForYes() throws Exception {
		openBag(185);
		press(FIRE);
		press(DOWN);
		press(FIRE);
		press(FIRE);
		frames(1);
		assertNotNull(bag.items[0]);
		press(FIRE);
		press(DOWN);
		press(FIRE);
		press(LEFT);
		press(FIRE);
		frames(1);
		assertNull(bag.items[0]);
	}

	@Test
	public void unequippingIsRefusedForTheLimbsAndWithAFullBag() throws Exception {
		openBag();
		press(UP);
		press(FIRE);
		press(FIRE);
		frames(1);
		assertEquals(163, worn[2].items[0].typeCode);
		dismiss();
		press(UP);
		for (int i = 0; i < 72; i++) {
			bag.add(new SaveRecord(187));
		}
		press(FIRE);
		press(FIRE);
		frames(1);
		assertEquals(141, worn[0].items[0].typeCode);
		dismiss();
		bag.removeAt(5);
		int defense = GameState.hero.defense;
		press(FIRE);
		press(FIRE);
		frames(1);
		assertNull(worn[0].items[0]);
		assertEquals(141, bag.items[5].typeCode);
		assertEquals(defense - 3, GameState.hero.defense);
	}
}
