/**
 * The hero. The level, experience and evolution points are the player's own; hp, attack and
 * defence follow from the level, the worn items and the evolution tree.
 */
public final class PlayerStats {

	public static int level = 1;
	public static int exp = 0;
	public static int maxExp = 100;
	public static int evolutionPoints = 0;

	public int hp = 100;
	public int maxHp = 100;
	public int attack = 10;
	public int defense = 5;
	public int gold = 0;

	/**
	 * Worn items of kinds 0..3 add power to attack, defence to defence and spirit and agility to
	 * the most hp; those of kinds 4, 5 and 6 add their value to attack, defence and most hp.
	 */
	public static void updateStats(PlayerStats hero) {
		GameScene scene = GameCanvas.instance.worldState.scene;
		hero.attack = 8 + level * 2 + scene.evolutionTree.bonusAttack;
		hero.defense = 4 + level + scene.evolutionTree.bonusDefense;
		hero.maxHp = 80 + level * 20 + scene.evolutionTree.bonusHp;
		for (int i = 0; i < scene.storage.size(); i++) {
			SaveRecord item = scene.storage.groups[i] == null ? null : scene.storage.groups[i].items[0];
			if (item == null) {
				continue;
			}
			if (item.extra != null) {
				hero.attack += item.extra.power;
				hero.defense += item.extra.defence;
				hero.maxHp += item.extra.spirit + item.extra.agility;
			} else if (item.kind == 4) {
				hero.attack += item.score;
			} else if (item.kind == 5) {
				hero.defense += item.score;
			} else if (item.kind == 6) {
				hero.maxHp += item.score;
			}
		}
		if (hero.hp > hero.maxHp) {
			hero.hp = hero.maxHp;
		}
	}

	/** Experience; at maxExp the level rises, the next level needs 100 more, and hp refills. */
	public static void gainExp(int n) {
		exp += n;
		while (exp >= maxExp) {
			exp -= maxExp;
			level++;
			maxExp = level * 100;
			updateStats(GameState.hero);
			GameState.hero.hp = GameState.hero.maxHp;
		}
	}
}
