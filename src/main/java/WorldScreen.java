import javax.microedition.lcdui.Graphics;

/**
 * The world: the current place and what stands there (its NPCs, its wild spot, the way out),
 * chosen with LEFT/RIGHT and FIRE; BACK opens the own menu. It hosts GameScene, whose menus
 * are drawn over the place. Mode 1 is the place, mode 18 the new form after an evolution.
 */
public final class WorldScreen extends GameScreen implements InputHandler {

	public GameScene scene;
	/** The index of the current place in LevelTable.levels. */
	public int place = 0;
	public int cursor = 0;
	public boolean sceneOpen = false;
	/** The last fight's outcome or the arrival, shown over the place. */
	public String message = null;
	private int shownEra = -1;
	private boolean imagesLoaded = false;
	private Sprite backdrop = null;

	public WorldScreen(GameCanvas canvas) {
		super(canvas);
		scene = new GameScene(this);
	}

	public boolean isPressed(byte key) {
		return consumeKey(key);
	}

	public boolean isHeld(byte key) {
		return pressKey(key);
	}

	public void openScreen(byte mode, byte releaseId) {
		game.changeState(this, mode, releaseId);
	}

	/** Any mode closes the own menu. */
	public void setState(byte mode) {
		this.mode = mode;
		sceneOpen = false;
		clearKeys();
	}

	public void pause() {
		if (game.currentState == this) {
			GameState.waitingForKey = true;
			GameCanvas.stopAll();
		}
	}

	public void releaseAssets(byte id) {
		backdrop = null;
		GameCanvas.stopAll();
	}

	/** Mode 1: the place whose scene id is GameState.selectedSceneId; after the place select, its name. */
	public void loadAssets(byte mode) {
		if (!imagesLoaded) {
			scene.loadImages();
			imagesLoaded = true;
		}
		for (int i = 0; i < LevelTable.levels.length; i++) {
			if (LevelTable.levels[i].sceneId == GameState.selectedSceneId) {
				place = i;
			}
		}
		message = GameState.nextState == 2 ? "来到了" + LevelTable.levels[place].name : null;
		GameState.nextState = 0;
		cursor = 0;
		shownEra = -1;
		backdrop = GameState.loadSprite("scene" + GameState.selectedSceneId + ".png");
		scene.treeIcon = GameState.loadSprite("bjinhuaicon.png");
		GameState.music = new MidiPlayer("/res/backtown.mid");
	}

	/** The spots of the place: its NPCs, then the wild spot, then the way out. */
	private int spots() {
		return LevelTable.levels[place].npcIds.length + 2;
	}

	private String spotName(int i) {
		int[] npcs = LevelTable.levels[place].npcIds;
		return i < npcs.length ? LevelTable.getNpcName(npcs[i]) : i == npcs.length ? "野外" : "离开";
	}

	public void paint(Graphics g) {
		if (GameState.waitingForKey) {
			GameCanvas.drawBackdrop(g, 7089411, null);
			GameState.drawText(g, "按任意键继续", 160, 120, 17, 16777215, 144872);
			if (game.heldKeys != 0) {
				GameState.waitingForKey = false;
				if (GameState.musicOn) {
					GameState.music.play(true);
				}
			}
			return;
		}
		// After the credits the world hands over to the end prompt.
		if (game.previousScreen == game.introState && game.previousScreenId == 7) {
			game.changeState(game.introState, (byte) 3, (byte) 1);
			return;
		}
		if (shownEra != GameState.era) {
			shownEra = GameState.era;
			scene.applyEraProgress();
			scene.titleIcon = GameState.loadSprite("btitle" + GameState.era + ".png");
			PlayerStats.updateStats(GameState.hero);
		}
		drawPlace(g);
		if (mode == 18) {
			drawForm(g);
		} else if (GameState.pendingDialog) {
			GameState.dialogs.frame.draw(g, 160, 120, 3);
			GameState.drawTextBox(g, GameState.dialogs.get(GameState.dialogName), 90, 85, 140, 2, GameCanvas.font, 16777215);
			if (isPressed(GameCanvas.keyFire) || isPressed(GameCanvas.keyBack)) {
				GameState.pendingDialog = false;
			}
		} else if (sceneOpen) {
			scene.render(g);
			if (scene.exitFlag) {
				sceneOpen = false;
				clearKeys();
			}
		} else if (isPressed(GameCanvas.keyLeft)) {
			cursor = (cursor + spots() - 1) % spots();
		} else if (isPressed(GameCanvas.keyRight)) {
			cursor = (cursor + 1) % spots();
		} else if (isPressed(GameCanvas.keyBack)) {
			openScene(0);
		} else if (isPressed(GameCanvas.keyFire)) {
			act();
		}
	}

	private void openScene(int mode) {
		scene.enterMode(mode);
		sceneOpen = true;
	}

	private void act() {
		LevelTable.Level level = LevelTable.levels[place];
		if (cursor == level.npcIds.length) {
			fight(level);
		} else if (cursor > level.npcIds.length) {
			openScene(9);
		} else {
			for (int i = 0; i < LevelTable.npcs.length; i++) {
				if (LevelTable.npcs[i].id == level.npcIds[cursor]) {
					GameState.currentNpc = LevelTable.npcs[i];
				}
			}
			// The shop's stock, new each time the NPC is spoken to; DOWN from it leads to the bag.
			scene.shopGrid.initGroup(18, 0);
			for (int i = 0; i < GameState.currentNpc.stock.length; i++) {
				scene.shopGrid.groups[0].mergeAt(i, new SaveRecord(GameState.currentNpc.stock[i][0]), GameState.currentNpc.stock[i][1]);
			}
			scene.shopGrid.groups[0].setSlot(new int[] { 0, 0 }, 1);
			openScene(5);
		}
	}

	/**
	 * One fight, resolved at once: blows are traded until one side falls. A potion is used when hp
	 * falls under its threshold. A won fight gives exp, points and gold, at times a random-content
	 * record of the era, and counts for the tasks and for clearing the place.
	 */
	public void fight(LevelTable.Level level) {
		PlayerStats hero = GameState.hero;
		int[] m = level.stats;
		int hp = m[0];
		int used = 0;
		while (hero.hp > 0) {
			hp -= Math.max(1, hero.attack - m[2]);
			if (hp <= 0) {
				break;
			}
			hero.hp -= Math.max(1, m[1] - hero.defense);
			used += autoUse(hero);
		}
		if (hero.hp <= 0) {
			// The hero comes round where he fell; the end screen saves the game.
			hero.hp = hero.maxHp;
			game.changeState(game.introState, (byte) 4, (byte) 1);
			return;
		}
		PlayerStats.evolutionPoints += m[4];
		hero.gold += m[5];
		int oldLevel = PlayerStats.level;
		PlayerStats.gainExp(m[3]);
		LevelTable.recordWin(place);
		message = "战胜" + level.monster + " 经验+" + m[3] + " 进化值+" + m[4] + (used > 0 ? " 用药" + used : "")
				+ (PlayerStats.level > oldLevel ? " 升级!" : "");
		if (GameState.random(0, 99) < m[6]) {
			SaveRecord box = new SaveRecord(187 + GameState.era);
			if (scene.inventory.add(box)) {
				GameState.codex.log.record(box.typeCode, 1, true);
				message += " 获得" + box.title;
			}
		}
		if (++level.wins == level.clearWins) {
			level.rank = (byte) (hero.hp * 3 >= hero.maxHp * 2 ? 3 : hero.hp * 3 >= hero.maxHp ? 2 : 1);
			message = level.name + "已清除";
			if (place == LevelTable.levels.length - 1) {
				game.changeState(game.introState, (byte) 7, (byte) 1);
			}
		}
	}

	/** The first potion whose threshold the hp has fallen under is used; 175, 176, 190 and 194 go by the other threshold. */
	private int autoUse(PlayerStats hero) {
		ItemGroup bag = scene.inventory.groups[0];
		for (int i = 0; i < bag.size; i++) {
			SaveRecord item = bag.items[i];
			if (item != null && item.kind == 7 && item.locked) {
				int id = item.typeCode;
				int threshold = id == 175 || id == 176 || id == 190 || id == 194 ? GameState.altAutoUseThreshold : GameState.autoUseThreshold;
				if (hero.hp * 100 < threshold * hero.maxHp) {
					bag.useItem(i);
					return 1;
				}
			}
		}
		return 0;
	}

	private void drawPlace(Graphics g) {
		GameCanvas.drawBackdrop(g, 0x203018, backdrop);
		PlayerStats hero = GameState.hero;
		GameState.drawText(g, LevelTable.levels[place].name, 160, 4, 17, 16777215, 144872);
		g.setColor(16777215);
		g.drawString("Lv" + PlayerStats.level + " HP " + hero.hp + "/" + hero.maxHp + " 进化值 " + PlayerStats.evolutionPoints + " 金币 " + hero.gold, 160, 26, 17);
		int w = 320 / spots();
		for (int i = 0; i < spots(); i++) {
			g.setColor(i == cursor ? 0xC08030 : 0x404850);
			g.fillRect(i * w + 4, 180, w - 8, 24);
			g.setColor(16777215);
			g.drawString(spotName(i), i * w + w / 2, 184, 17);
		}
		if (message != null) {
			GameState.drawTextBox(g, message, 20, 60, 280, 2, GameCanvas.font, 16776960);
		}
		GameState.drawText(g, GameState.getText(12), 2, 235, 36, 16777215, 825635);
		GameState.drawText(g, "菜单", 318, 235, 40, 16777215, 825635);
	}

	/** Mode 18: the form and the stats it gives, until a key. */
	private void drawForm(Graphics g) {
		GameState.dialogs.frame.draw(g, 160, 120, 3);
		EvolutionTree tree = scene.evolutionTree;
		GameState.drawTextBox(g, "进化完成\n形态" + (tree.form + 1) + "\n攻击 " + GameState.hero.attack + "  防御 " + GameState.hero.defense
				+ "\n生命 " + GameState.hero.maxHp, 100, 85, 120, 2, GameCanvas.font, 16777215);
		if (game.pendingKeys != 0) {
			setState((byte) 1);
		}
	}
}
