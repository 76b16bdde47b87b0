/*
 * Runs the in-game menu screens: equipment and bag, shop, smithing, the two task lists, the
 * evolution tree, the NPC menu and era selection. Each screen reads its own keys inside its render
 * method. Each render call first runs any finished pending action, then finds the cursor's grid,
 * group and item, draws the page for mode, and then draws the popup for subState. Multi-step
 * actions build up in actionState: the menu writes the action code to step 0, and the effect menu,
 * confirm dialog and count picker fill steps 1, 2 and 3 until that code's requiredSteps row is
 * satisfied. loadImages must run before the first render.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;

/**
 * One instance owns the bag, storage and shop inventories, the evolution tree and the cursor
 * state; pages raise exitFlag when they want to close, and enterMode lowers it again.
 */
public final class GameScene
{

	/**
	 * 任务数据
	 */
	public LevelTable taskData = null;
	/**
	 * 背景
	 */
	private Sprite panelBack = null;
	/**
	 * 小背景
	 */
	private Sprite panelBackSmall = null;
	/**
	 * 大背景
	 */
	private Sprite panelBackLarge = null;
	/**
	 * 页签标签
	 */
	private Sprite[] labelImages = null;
	/**
	 * 金币图标
	 */
	private Sprite moneyIcon = null;
	/**
	 * 数字
	 */
	public Sprite[] moneyDigits = null;
	/**
	 * 矩形
	 */
	private Sprite rectImage = null;
	/**
	 * 矩形2
	 */
	private Sprite rectImageAlt = null;
	/**
	 * 选择
	 */
	private Sprite selectImage = null;
	/**
	 * 选择2
	 */
	private Sprite selectImageAlt = null;
	/**
	 *  箭头
	 */
	private Sprite rollArrow = null;
	/**
	 * 滚动条
	 */
	private Sprite rollBar0 = null;
	/**
	 * 滚动条2
	 */
	private Sprite rollBar1 = null;
	/**
	 * 是否背景
	 */
	public Sprite yesNoBack = null;
	/**
	 * 是
	 */
	private Sprite wordShi = null;
	/**
	 * 否
	 */
	private Sprite wordFou = null;
	/**
	 * 背景
	 */
	private Sprite countBack = null;
	/**
	 *  箭头
	 */
	private Sprite countArrow = null;
	/**
	 * 数字
	 */
	
	private Sprite[] countDigits = null;
	/**
	 * 背景
	 */
	private Sprite menuBack = null;
	/**
	 * 文字
	 */
	private Sprite[] menuWords = null;
	/**
	 * 箭头
	 */
	private Sprite menuArrow = null;
	/**
	 * 菜单文字
	 */
	private Sprite menuWordXing = null;
	/**
	 * 菜单文字
	 */
	private Sprite menuWordJing = null;
	
	/**
	 * 金币数字2
	 */
    public Sprite[] petMoneyDigits = null;
	/**
	 * 背景
	 */
	private Sprite infoBack = null;
	/**
	 * 血量数字
	 */
	private Sprite[] infoLifeNums = null;
	
	/**
	 * 属性数字
	 */
	private Sprite[] infoPropNums = null;
	/**
	 * 等级数字
	 */
	private Sprite[] infoLvNums = null;
	/**
	 * 血量条
	 */
	private Sprite infoLifeBar = null;
	/**
	 * 经验条
	 */
	private Sprite infoExpBar = null;
	/**
	 * 信息页图像
	 */
	public Sprite titleIcon = null;
	
	/**
	 * 背景
	 */
	private Sprite bagBack0 = null;
	/**
	 * 背景
	 */
	private Sprite bagBack1 = null;
	/**
	 *  数字
	 */
	private Sprite[] bagGreenNums = null;
	/**
	 * 数字
	 */
	private Sprite[] bagRedNums = null;
	/**
	 *  文本条
	 */
	private Sprite questRowBar = null;
	/**
	 * 菜单
	 */
	private Sprite[] systemWords = null;
	/**
	 * 声音
	 */
	private Sprite systemSound = null;
	/**
	 * 声音背景
	 */
	private Sprite systemSoundBack = null;
	/**
	 * 音量
	 */
	private Sprite systemWordVolume = null;
	/**
	 * 大
	 */
	private Sprite systemWordDa = null;
	/**
	 * 小
	 */
	private Sprite systemWordXiao = null;
	
	/**
	 * Stays null until loadImages builds it from text 17; renderHelpText passes it to drawList, so
	 * the help page can only open after loading.
	 */
	private TextLine[] textLines = null;
	/**
	 * NPC背景
	 */
	private Sprite npcMenuBack = null;
	/**
	 * NPC文字
	 */
	private Sprite[] npcWords = null;
	/**
	 * 商店背景 
	 */
	private Sprite shopBack = null;
	/**
	 * 铁匠铺背景 
	 */
	private Sprite smithingBack = null;
	/**
	 * 进化标签
	 */
	private Sprite[] jinhuaLabels = null;
	/**
	 * 进化矩形
	 */
	private Sprite jinhuaRect = null;
	/**
	 * 进化图标
	 */
	public Sprite treeIcon = null;
	/**
	 * 进化图标f
	 */
	private Sprite jinhuaIconF = null;
	/**
	 * 进化箭头
	 */
	private Sprite jinhuaArrow = null;
	/**
	 * 地点选择背景
	 */
	private Sprite placeSelectBack = null;

	/**
	 * 每种动作执行前必须已填写的 actionState 下标
	 */
	private static final byte[][] requiredSteps = {
			{ 0 },
			{ 0, 1 },
			{ 0, 3, 2 },
			{ 0, 3, 2 },
			{ 0, 2 },
			{ 0, 3 },
			{ 0, 2 },
			{ 0, 1, 3 },
			{ 0 },
			{ 0, 1 },
			{ 0, 2 },
			{ 0, 2 },
			{ 0, 2 },
	};
	/**
	 * 输入处理逻辑
	 */
	public InputHandler inputHandler = null;
	/**
	 * 背包
	 */
	public Inventory inventory = null;
	/**
	 * 装备栏
	 */
	public Inventory storage = null;
	/**
	 * 商店货物
	 */
	public Inventory shopGrid = null;
	/**
	 * 物品格集合
	 */
	private Inventory[] gridArray = null;
	/**
	 * 当前格
	 */
	public Inventory currentGrid = null;
	/**
	 * 当前格切片
	 */
	public ItemGroup currentSlots = null;
	/**
	 * 当前物品
	 */
	public SaveRecord currentItem = null;
	/**
	 * 上次物品
	 */
	public SaveRecord lastItem = null;
	/**
	 * 光标X
	 */
	private int itemX = 0;
	/**
	 * 光标Y
	 */
	private int itemY = 0;
	/**
	 * 确认框文字
	 */
	private String confirmText = null;
	/**
	 * 侧边提示文字
	 */
	private String sideText = null;
	/**
	 * 通知文字
	 */
	private String noticeText = null;
	/**
	 * 描述字符串数组
	 */
	private String[] descLines = null;
	
	/**
	 * 动作
	 */
	private short[] actionState = {
		-1, -1, -1, -1
	};
	/**
	 * 移动物品的来源组
	 */
	private ItemGroup selectedGroup = null;
	/**
	 * 选择索引
	 */
	private short selectedIndex = 0;
	/**
	 * 等待时间
	 */
	private short waitTimer = 0;
	/**
	 * 光标动画帧
	 */
	public byte[] pressCounters = {
		0, 0
	};
	/**
	 * 行
	 */
	private short rowIndex = 0;
	/**
	 * 列
	 */
	private byte columnIndex = 0;
	
	
	/**
	 * 物品格集合索引
	 */
	private byte gridIndex = 0;
	/**
	 * 格索引
	 */
	public byte slotIndex = 0;
	/**
	 * 物品索引
	 */
	public short itemIndex = 0;
	/**
	 * 菜单
	 */
	private byte menuCursor = 0;
	/**
	 * 选项卡
	 */
	private byte tabCursor = 0;
	/**
	 * 选择
	 */
	private byte choiceCursor = 0;
	/**
	 * 计数
	 */
	private int countValue = 1;
	/**
	 * 光标2
	 */
	private byte effectCursor = 0;
	/**
	 * NPC菜单光标
	 */
	private byte rowCursor = 0;
	/**
	 * 任务光标
	 */
	private byte taskCursor = 0;
	/**
	 * 任务索引
	 */
	private byte taskIndex = 0;
	/**
	 * 最大计数
	 */
	private int maxCount = 0;
	/**
	 * 在面板
	 */
	private boolean inPanel = false;
	/**
	 * 退出标识
	 */
	public boolean exitFlag = false;
	/**
	 * 滚动偏移
	 */
	private int scrollOffset = 0;
	/**
	 * 游戏状态机模式
	 */
	private byte mode = 0;
	/**
	 * 子状态机模式
	 */
	private byte subState = 0;
	/**
	 * 系统菜单光标
	 */
	private int systemCursor = 0;
	/**
	 * 子面板
	 */
	private boolean subPanel = false;
	/**
	 * 详情开
	 */
	private boolean detailOpen = false;
	/**
	 * 时代选择光标
	 */
	private byte placeCursor = 0;

	/**
	 * 进化树
	 */
	public EvolutionTree evolutionTree = null;
	/**
	 * 当前节点
	 */ 
	public EvolutionNodeLink currentNode = null;
	/**
	 * Y轴 滚动
	 */
	private int scrollY = 0;
	/**
	 * 装备格位置
	 */
	private static final short[][] equipPositions = {
		{ 70, 61 }, { 95, 61 }, { 34, 103 }, { 34, 82 }
	};
	/**
	 * 屏幕状态
	 */
	private int screenState = 0;
	/**
	 * 时代节点
	 */
	private static final short[][] eraNodes = {
		{ 3, 0, 1, 10 }, { 8, 2, 11, 20 }, { 13, 3, 21, 30 },
		{ 18, 5, 31, 40 }, { 23, 6, 41, 50 }, { 28, 7, 51, 60 }
	};
	/**
	 * 地点光标坐标
	 */
	private final short[][] placeArrows = {
		{ 252, 58 }, { 207, 100 }, { 184, 163 }, { 143, 127 }, { 100, 176 }, { 89, 79 }
	};
	/**
	 * 时代基础
	 */
	private byte eraBase = 0;

	/**
	* 创建背包、装备栏与商店格
	 * @param inputHandler 输入处理逻辑
	* */
	public GameScene(InputHandler inputHandler)
	{
		// Built first because enterMode(4) puts the tree cursor on its nodes[0], and applyAction
		// cases 11 and 12 rebuild it and read its nodes again.
		this.evolutionTree = new EvolutionTree();
		this.taskData = new LevelTable("/res/script.qsc", 1, 156);
		// Every use of the handler's game object casts it to GameScreen, so the handler passed in
		// must be a GameScreen or those casts throw ClassCastException.
		this.inputHandler = inputHandler;
		// The bag; only its group 0 is used here, and the equipment, shop and smithing pages all
		// draw it at y 140 through renderItemPanel.
		this.inventory = new Inventory(1);
		this.inventory.setLayout(3, 6);
		// Storage holds the equipment: groups 0 to 3 are the four slots drawn on the equipment
		// page, while newGame also seeds groups 4, 5 and 6, which this class does not draw.
		this.storage = new Inventory(7);
		this.storage.setLayout(1, 1);
		// The shop grid gets the same layout call as the bag; renderShop draws its group 0 above
		// the bag at y 67.
		this.shopGrid = new Inventory(1);
		this.shopGrid.setLayout(3, 6);
		// Indices 0, 1 and 2 are the bag, storage and shop grids. They are the gridIndex values
		// used by changeSlot and the neighbour pairs.
		this.gridArray = new Inventory[6];
		this.gridArray[0] = this.inventory;
		this.gridArray[1] = this.storage;
		this.gridArray[2] = this.shopGrid;
		// Storage items offer only unequip (8) and shop items only buy (2). renderItemMenu
		// rebuilds lists for the bag alone.
		this.storage.actionOptions = new byte[]
		{
			8
		};
		this.shopGrid.actionOptions = new byte[]
		{
			2
		};
	}

	/**
	* 按当前时代刷新装备栏
	* */
	public final void applyEraProgress()
	{
		// Groups 3, 2, 0 and 1 are cleared and then linked again for the current era. Each setSlot
		// pair has the {gridIndex, slotIndex} shape that changeSlot reads from neighbors, and the
		// second argument matches the direction indices handleInput uses: 0 Up, 1 Down, 2 Left, 3
		// Right.
		this.storage.groups[3].clear();
		this.storage.groups[2].clear();
		this.storage.groups[0].clear();
		this.storage.groups[1].clear();
		switch (GameState.era)
		{
			// Era 0: group 3 gets no links and no group links to it, so the cursor cannot reach
			// it. Left/Right run group 2, group 0, group 1; Up from group 2 also reaches group 0;
			// Down from each goes back to bag group 0.
			case 0:
				this.storage.groups[2].setSlot(new int[]
						{
								1, 0
						}, 0);
				this.storage.groups[2].setSlot(new int[]
						{
								1, 0
						}, 3);
				this.storage.groups[2].setSlot(new int[]
						{
								0, 0
						}, 1);
				this.storage.groups[0].setSlot(new int[]
						{
								1, 2
						}, 2);
				this.storage.groups[0].setSlot(new int[]
						{
								1, 1
						}, 3);
				this.storage.groups[0].setSlot(new int[]
						{
								0, 0
						}, 1);
				this.storage.groups[1].setSlot(new int[]
						{
								1, 0
						}, 2);
				this.storage.groups[1].setSlot(new int[]
						{
								0, 0
						}, 1);
				// An item left in group 3 is moved to the bag and taken off the slot, then the
				// hero's stats are recomputed.
				if (this.storage.groups[3].items[0] != null)
				{
					this.inventory.add(this.storage.groups[3].items[0]);
					this.storage.groups[3].removeHead();
					PlayerStats.updateStats(GameState.hero);
				}

				break;

			// Era 1 mirrors era 0 with groups 2 and 3 exchanged: group 3 is linked and reachable,
			// group 2 gets no links, and Left from group 0 now goes to group 3.
			case 1:
				this.storage.groups[3].setSlot(new int[]
						{
								0, 0
						}, 1);
				this.storage.groups[3].setSlot(new int[]
						{
								1, 0
						}, 3);
				this.storage.groups[3].setSlot(new int[]
						{
								1, 0
						}, 0);
				this.storage.groups[0].setSlot(new int[]
						{
								1, 3
						}, 2);
				this.storage.groups[0].setSlot(new int[]
						{
								1, 1
						}, 3);
				this.storage.groups[0].setSlot(new int[]
						{
								0, 0
						}, 1);
				this.storage.groups[1].setSlot(new int[]
						{
								1, 0
						}, 2);
				this.storage.groups[1].setSlot(new int[]
						{
								0, 0
						}, 1);
				// Any item still in group 2 goes back to the bag. This matches the era-1 rule in
				// applyAction that refuses kind 2 equipment.
				if (this.storage.groups[2].items[0] != null)
				{
					this.inventory.add(this.storage.groups[2].items[0]);
					this.storage.groups[2].removeHead();
					PlayerStats.updateStats(GameState.hero);
				}

				break;

			// Era 2 links Up from group 3 to group 2, which gets no links of its own, and still
			// moves any item in group 2 to the bag as era 1 does. There is no default case, so any
			// other era leaves the four groups as clear() left them.
			case 2:
				this.storage.groups[3].setSlot(new int[]
						{
								1, 2
						}, 1);
				this.storage.groups[3].setSlot(new int[]
						{
								1, 0
						}, 3);
				this.storage.groups[3].setSlot(new int[]
						{
								1, 0
						}, 0);
				this.storage.groups[0].setSlot(new int[]
						{
								1, 3
						}, 2);
				this.storage.groups[0].setSlot(new int[]
						{
								1, 1
						}, 3);
				this.storage.groups[0].setSlot(new int[]
						{
								0, 0
						}, 1);
				this.storage.groups[1].setSlot(new int[]
						{
								1, 0
						}, 2);
				this.storage.groups[1].setSlot(new int[]
						{
								0, 0
						}, 1);
				if (this.storage.groups[2].items[0] != null)
				{
					this.inventory.add(this.storage.groups[2].items[0]);
					this.storage.groups[2].removeHead();
					PlayerStats.updateStats(GameState.hero);
				}

		}
		
	}

	/**
	* 进入界面模式并重置状态
	 * @param newMode 新模式
	* */
	public final void enterMode(int newMode)
	{
		// Keys are cleared first so the press that switched modes does not also act on the new
		// page.
		this.inputHandler.clearKeys();
		this.inPanel = false;
		this.exitFlag = false;
		this.subState = 0;
		this.slotIndex = 0;
		this.gridIndex = 0;
		this.itemIndex = 0;
		this.tabCursor = 0;
		this.rowCursor = 0;
		this.placeCursor = 0;
		this.waitTimer = 0;
		// Both cursor animations restart and all four action steps go back to -1, so a half-built
		// action cannot carry into the new mode.
		int i;
		for (i = 0; i < this.pressCounters.length; ++i)
		{
			this.pressCounters[i] = 0;
		}

		for (i = 0; i < this.actionState.length; ++i)
		{
			this.actionState[i] = -1;
		}

		GameState.keyTimers[0] = GameState.keyTimers[1] = GameState.keyTimers[2] = 0;
		((GameScreen)this.inputHandler).game.rowIndex = 0;
		this.mode = (byte)newMode;
		switch (newMode)
		{
			// Mode 0 (tab pages): the bag's Up leads to equipment group 2 in era 0 and to group 3
			// otherwise, the same links renderMain sets when the equipment tab is entered. The
			// task tab also restarts at its first entry, unscrolled.
			case 0:
				this.taskIndex = 0;
				this.scrollOffset = 0;
				if (GameState.era == 0)
				{
					this.inventory.groups[0].setSlot(new int[]
							{
									1, 2
							}, 0);
				}
				else
				{
					this.inventory.groups[0].setSlot(new int[]
							{
									1, 3
							}, 0);
				}

				this.detailOpen = false;
				break;

			// Mode 1 (shop): the bag's Up goes to shop grid group 0, so one cursor walks from the
			// bag into the shop stock.
			case 1:
				this.inventory.groups[0].setSlot(new int[]
						{
								2, 0
						}, 0);
				break;

			// Mode 2 (smithing): the -1 pair makes changeSlot ignore Up from the bag.
			case 2:
				this.inventory.groups[0].setSlot(new int[]
						{
								-1, -1
						}, 0);
				break;

			// Mode 3 (the list renderTaskList shows) starts on its first task with the detail
			// closed.
			case 3:
				this.detailOpen = false;
				this.taskCursor = 0;
				break;

			// Mode 4: the tree cursor starts at nodes[0], unscrolled. Modes 5 and 9 use only the
			// common reset above.
			case 4:
				this.currentNode = this.evolutionTree.nodes[0];
				this.scrollY = 0;
		}

	}

	/**
	* 设置子状态
	 * @param state 状态
	* */
	private void setSubState(int state)
	{
		// render reads these sub-state codes: 1 item menu, 3 confirm dialog, 5 notice, 6 count
		// picker, 7 effect menu, 8 side text; 0 means no popup. Keys are cleared because render
		// draws the popup right after the page that opened it, in the same call.
		this.subState = (byte)state;
		this.inputHandler.clearKeys();
		switch (state)
		{
			// Each popup resets only its own cursor or timer. The count picker (6) is not listed,
			// so countValue keeps the value setCounter preset.
			case 1:
				this.menuCursor = 0;
				break;

			case 3:
				this.choiceCursor = 0;
				GameState.keyTimers[1] = 0;
				break;

			case 5:
				GameState.keyTimers[2] = 0;
				break;
			case 8:
				GameState.keyTimers[1] = 0;
		}

	}
	/**
	 * 渲染主界面
	 * @param graphics 图形对象
	 */
	public final void render(Graphics graphics)
	{
		// Pending actions run before anything is drawn. A step filled by a popup in the previous
		// frame completes its action here, and any notice it raises shows in this frame.
		applyAction();
		// changeSlot only updates gridIndex and slotIndex, so a move to another group takes effect
		// here on the next frame.
		currentGrid = gridArray[gridIndex];
		currentSlots = currentGrid.groups[slotIndex];
		//处理边界情况
		if ((itemIndex > currentSlots.size) )
		{
			itemIndex = 0;
		}

		currentItem = currentSlots.items[itemIndex];
		// Comparing references resets game.rowIndex whenever a different item, or null, becomes
		// selected.
		if (lastItem != currentItem)
		{
			lastItem = currentItem;
			((GameScreen)inputHandler).game.rowIndex = 0;
		}
		//只有下面7种模式
		switch (this.mode)
		{
		case 0:
			renderMain(graphics);
			break;
			case 1:
				renderShop(graphics);
				break;

			case 2:
				renderSmithing(graphics);
				break;

			case 3:
				renderTaskList(graphics);
				break;

			case 4:
				renderEvolutionTree(graphics);
				break;
			case 5:
				renderNpcMenu(graphics);
				break;
			case 9:
				this.renderEraSelect(graphics);
				break;

		}
		
		switch (this.subState)
		{
			case 1:
				renderItemMenu(graphics);
				break;

			case 3:
				renderDialog(graphics);
				break;

			case 5:
				renderNotice(graphics);
				break;

			case 6:
				renderCountPicker(graphics);
				break;

			case 7:
				renderEffectMenu(graphics);
				break;
			case 8:
				renderSideInfo(graphics);
		}
		
	}
	
	/**
	 * 渲染主菜单页签
	 * @param graphics 图形类
	 */
	private void renderMain(Graphics graphics)
	{
		// Frames 4 to 7 are the four idle tab labels, 42 px apart. The active tab's frame (0 to 3)
		// is then drawn over its slot, 2 px left and 1 px higher.
		for (int i = 0; i < 4; i ++)
		{
			labelImages[i+4].draw(graphics, 76 + (42 * i) , 20, 20);
		}

		labelImages[this.tabCursor].draw(graphics, 74 + (42 * this.tabCursor) , 19, 20);
		// Tab keys are read only while no panel is entered. Once inPanel is set, the tab's own
		// page reads the keys instead.
		if (!this.inPanel)
		{
			if (this.inputHandler.isPressed(GameCanvas.keyFire))
			{
				this.inputHandler.clearKeys();
				// Fire enters the panel. Tab 0 has no case and stays on the tab row, tab 2 needs
				// at least one entry in LevelTable list 1, and tab 3 resets the system cursor and
				// closes any sub panel.
				switch (this.tabCursor)
				{
					case 1:
						if (GameState.era == 0)
						{
							this.inventory.groups[0].setSlot(new int[] { 1, 2 }, 0);
						}
						else
						{
							this.inventory.groups[0].setSlot(new int[] { 1, 3 }, 0);
						}

						this.inPanel = true;
						GameState.keyTimers[0] = 0;
						break;

					case 2:
						if (LevelTable.count(1) != 0)
						{
							this.detailOpen = false;
							this.inPanel = true;
							GameState.keyTimers[0] = 0;
						}

						break;

					case 3:
						this.inPanel = true;
						this.systemCursor = 0;
						GameState.keyTimers[0] = 0;
						this.subPanel = false;
				}	

			}

			else if (this.inputHandler.isPressed(GameCanvas.keyBack))
			{
				// Back on the tab row only raises exitFlag; this class sets the flag and never
				// acts on it itself.
				this.exitFlag = true;
			}
			else if (this.inputHandler.isPressed(GameCanvas.keyLeft))
			{
				// Left and Right wrap across the four tabs: 0 goes to 3 and 3 goes to 0.
				if (--this.tabCursor < 0)
				{
					this.tabCursor = 3;
				}
			}
			else if (this.inputHandler.isPressed(GameCanvas.keyRight))
			{
				if (++this.tabCursor > 3)
				{
					this.tabCursor = 0;
				}

			}
		}
		// The page is drawn every frame whether or not it is entered; only an entered page handles
		// keys.
		switch (this.tabCursor)
		{
		case 0:
			renderInfo(graphics);
			break;
		case 1:
			renderEquipment(graphics);
			break;
		case 2:
			renderTasks(graphics);
			break;
		case 3:
			renderSystemTab(graphics);
			break;
		}

	}
	/**
	 * 渲染玩家信息
	 * @param graphics 图形类
	 */
	private void renderInfo(Graphics graphics)
	{
		this.infoBack.draw(graphics, 73, 51, 20);
		GameState.drawNumber(graphics, this.infoLvNums, PlayerStats.level, 146, 89, false);
		switch (GameState.era)
		{
		case 0:
			this.titleIcon.draw(graphics, 161, 77, 20);
			break;
		case 1:
			this.titleIcon.draw(graphics, 156, 74, 20);
			break;
		case 2:
			this.titleIcon.draw(graphics, 143, 79, 20);
			break;
		}
		// The bar is ten 9 px tiles clipped to 93 * hp / maxHp pixels; e.g. 40 of 80 hp gives a 46
		// px strip. A maxHp of 0 would make the integer division throw ArithmeticException.
		graphics.setClip(133, 146, 93 * GameState.hero.hp / GameState.hero.maxHp, 11);
		for (int i = 0; i < 10; i ++)
		{
			infoLifeBar.draw(graphics, 133 + (9 * i), 146, 20);
		}
		
		// Experience uses the same clip scheme. Integer division truncates, so 1 of 100 exp gives
		// a 0 px strip.
		graphics.setClip(133, 164, 93 * PlayerStats.exp / PlayerStats.maxExp, 11);
		for (int i = 0; i < 10; i ++)
		{
			infoExpBar.draw(graphics, 133 + (9 * i), 164, 20);
		}
		
		// The clip must go back to the full 320 by 240 screen before the numbers, or they would be
		// cut to the bar strip.
		graphics.setClip(0, 0, 320, 240);
		// infoLifeNums has 11 frames. Frame 10 is drawn at x 177 between the current and maximum
		// values, for both HP and experience.
		GameState.drawNumberSpaced(graphics, this.infoLifeNums, GameState.hero.hp, 175, 157, false, 1);
		this.infoLifeNums[10].draw(graphics, 177, 157, 20);
		GameState.drawNumberSpaced(graphics, this.infoLifeNums, GameState.hero.maxHp, 184, 157, true, 1);

		GameState.drawNumberSpaced(graphics, this.infoLifeNums, PlayerStats.exp, 175, 176, false, 1);
		this.infoLifeNums[10].draw(graphics, 177, 176, 20);
		GameState.drawNumberSpaced(graphics, this.infoLifeNums, PlayerStats.maxExp, 184, 176, true, 1);

		GameState.drawNumber(graphics, this.infoPropNums, GameState.hero.attack, 163, 186, false);
		GameState.drawNumber(graphics, this.infoPropNums, GameState.hero.defense, 227, 186, false);
	}

	/**
	 * 渲染装备与背包页
	 * @param graphics 图形类
	 */
	private void renderEquipment(Graphics graphics)
	{
		this.panelBack.draw(graphics, 73, 51, 20);
		this.bagBack0.draw(graphics, 123, 92, 20);
		this.bagBack1.draw(graphics, 189, 77, 20);
		
		int i;
		// Each equipment frame is centred (anchor 3) at equipPositions plus (72, 18). The group
		// icons below are placed at the same point, 1 px further left.
		for (i = 0; i < this.equipPositions.length; ++i)
		{
			this.rectImage.draw(graphics, 72 + this.equipPositions[i][0], 18 + this.equipPositions[i][1], 3);
		}

		// The slot disabled in this era is drawn again with rectImageAlt: position 3 in era 0 and
		// position 2 in era 1. These are the slots applyEraProgress leaves unlinked and
		// applyAction refuses to equip.
		switch (GameState.era)
		{
			case 0:
				this.rectImageAlt.draw(graphics, 72 + this.equipPositions[3][0], 18 + this.equipPositions[3][1], 3);
				break;

			case 1:
				this.rectImageAlt.draw(graphics, 72 + this.equipPositions[2][0], 18 + this.equipPositions[2][1], 3);
				break;
			default:
				break;

		}

		for (i = 0; i < 4; ++i)
		{
			this.storage.groups[i].setPosition(72 + this.equipPositions[i][0] - 1, 18 + this.equipPositions[i][1]);
			this.storage.groups[i].draw(graphics, null, ((GameScreen)this.inputHandler).game.cursorFrame);
		}

		this.renderItemPanel(graphics, 72, 140, this.inventory.groups[0]);
		this.moneyIcon.draw(graphics, 183, 127, 20);
		// evolutionPoints is the currency shown here; buying, selling, enhancing and evolving all
		// change it in applyAction.
		GameState.drawNumber(graphics, this.moneyDigits, PlayerStats.evolutionPoints, 197, 131, true);

		int num;
		if (this.inPanel)
		{
			int y;
			int height;
			// The description box sits at y 143, moved up to 240 - height if it would pass the
			// screen bottom; e.g. a 110 px box goes to y 130. It opens on the side away from the
			// cursor: a cursor x below 160 puts it at x 165. itemX here still holds last frame's
			// value, updated further down.
			if (this.subState == 0 && this.currentItem != null)
			{
				y = 143;
				height = this.panelBackSmall.height;
				if (143 + height > 240)
				{
					y = 240 - height;
				}

				if (this.itemX < 160)
				{
					this.panelBackSmall.drawRegion(graphics, 165, y, 0, 0, 80, 94, 2);
					((GameScreen)this.inputHandler).game.drawWrapped(graphics, this.currentItem.wrappedLines, 178, y + 20, 60);
				}
				else
				{
					this.panelBackSmall.draw(graphics, 75, y, 20);
					((GameScreen)this.inputHandler).game.drawWrapped(graphics, this.currentItem.wrappedLines, 88, y + 20, 60);
				}
			}

			// For kinds 0 to 3, the selected item is compared with the item in the storage group
			// of the same number, and an empty slot counts as zeros. The three deltas reuse num, y
			// and height: power, defence, and spirit (agility for kind 3).
			if (this.currentItem != null)
			{
				boolean flag = false;
				num = 0;
				y = 0;
				height = 0;
				switch (this.currentItem.kind)
				{
					case 0:
						flag = true;
						int powVal = 0;
						int outVal = 0;
						int spiVal = 0;
						if (this.storage.groups[0].items[0] != null)
						{
							powVal =  this.storage.groups[0].items[0].extra.power;
							outVal =  this.storage.groups[0].items[0].extra.defence;
							spiVal =  this.storage.groups[0].items[0].extra.spirit;
						}
						num = (this.currentItem.extra.power - powVal);
						y = (this.currentItem.extra.defence - outVal);
						height = (this.currentItem.extra.spirit - spiVal);
						break;
					case 1:
						flag = true;
						int powVal1 = 0;
						int outVal1 = 0;
						int spiVal1 = 0;
						if (this.storage.groups[1].items[0] != null)
						{
							powVal1 =  this.storage.groups[1].items[0].extra.power;
							outVal1 =  this.storage.groups[1].items[0].extra.defence;
							spiVal1 =  this.storage.groups[1].items[0].extra.spirit;
						}
						num = (this.currentItem.extra.power - powVal1);
						y = (this.currentItem.extra.defence - outVal1);
						height = (this.currentItem.extra.spirit - spiVal1);
						break;
					case 2:
						flag = true;
						int powVal2 = 0;
						int outVal2 = 0;
						int spiVal2 = 0;
						if (this.storage.groups[2].items[0] != null)
						{
							powVal2 =  this.storage.groups[2].items[0].extra.power;
							outVal2 =  this.storage.groups[2].items[0].extra.defence;
							spiVal2 =  this.storage.groups[2].items[0].extra.spirit;
						}
						num = (this.currentItem.extra.power - powVal2);
						y = (this.currentItem.extra.defence - outVal2);
						height = (this.currentItem.extra.spirit - spiVal2);
						break;
					case 3:
						{
						flag = true;
						int powVal3 = 0;
						int outVal3 = 0;
						int spiVal3 = 0;
						if (this.storage.groups[3].items[0] != null)
						{
							powVal3 =  this.storage.groups[3].items[0].extra.power;
							outVal3 =  this.storage.groups[3].items[0].extra.defence;
							spiVal3 =  this.storage.groups[3].items[0].extra.agility;
						}
						num = (this.currentItem.extra.power - powVal3);
						y = (this.currentItem.extra.defence - outVal3);
						height = (this.currentItem.extra.agility - spiVal3);
						}
						break;	
				}
				// Each delta gets its own row at y 82, 97 or 112. Negative values use the red
				// digits through GameState.negIndex, positive ones use the green digits, and zero
				// draws nothing. Frame 10 of each set is drawn at x 208 in front of the number;
				// e.g. candidate power 12 against equipped 9 draws a green 3 on the first row.
				if(flag)
				{
				if (num < 0)
				{
					GameState.drawNumberSpaced(graphics, this.bagRedNums, GameState.negIndex(num), 214, 82, true, 1);
					this.bagRedNums[10].draw(graphics, 208, 85, 20);
				}
				else
				{
					if (num > 0)
					{
						GameState.drawNumberSpaced(graphics, this.bagGreenNums, num, 214, 82, true, 1);
						this.bagGreenNums[10].draw(graphics, 208, 83, 20);
					}

				}

				if (y < 0)
				{
					GameState.drawNumberSpaced(graphics, this.bagRedNums, GameState.negIndex(y), 214, 97, true, 1);
					this.bagRedNums[10].draw(graphics, 208, 100, 20);
				}
				else
				{
					if (y > 0)
					{
						GameState.drawNumberSpaced(graphics, this.bagGreenNums, y, 214, 97, true, 1);
						this.bagGreenNums[10].draw(graphics, 208, 98, 20);
					}

				}

				if (height < 0)
				{
					GameState.drawNumberSpaced(graphics, this.bagRedNums, GameState.negIndex(height), 214, 112, true, 1);
					this.bagRedNums[10].draw(graphics, 208, 115, 20);
				}
				else
				{
					if (height > 0)
					{
						GameState.drawNumberSpaced(graphics, this.bagGreenNums, height, 214, 112, true, 1);
						this.bagGreenNums[10].draw(graphics, 208, 113, 20);
					}

				}

				}

			}

			// The cursor cell comes from itemIndex: row = itemIndex / perRow and column =
			// itemIndex % perRow, with 21 px cells and rows offset by scrollStart. Example: perRow
			// 6, itemIndex 8, scrollStart 0 gives row 1, column 2, so x + 42 and y + 21.
			this.rowIndex = (short)(this.itemIndex / this.currentSlots.perRow);
			this.columnIndex = (byte)(this.itemIndex % this.currentSlots.perRow);
			this.itemX = this.currentSlots.x + this.columnIndex * 21;
			this.itemY = this.currentSlots.y + (this.rowIndex - this.currentSlots.scrollStart) * 21;
			// Only visible rows 0 to 2 are allowed. A row outside them sends the cursor back to
			// item 0 with the scroll reset, and the cell is worked out again.
			if (this.rowIndex - this.currentSlots.scrollStart < 0 || this.rowIndex - this.currentSlots.scrollStart > 2)
			{
				this.itemIndex = 0;
				this.currentSlots.scrollStart = 0;
				this.rowIndex = (short)(this.itemIndex / this.currentSlots.perRow);
				this.columnIndex = (byte)(this.itemIndex % this.currentSlots.perRow);
				this.itemX = this.currentSlots.x + this.columnIndex * 21;
				this.itemY = this.currentSlots.y + (this.rowIndex - this.currentSlots.scrollStart) * 21;
			}

			// The cursor is drawn before input is read, so a move made by handleInput shows on the
			// next frame.
			this.renderCursor(graphics, this.itemX, this.itemY, 0);
			this.handleInput();
		}

	}

	/**
	 * 渲染已接任务列表
	 * @param graphics 图形类
	 */
	private void renderTasks(Graphics graphics)
	{
		this.panelBack.draw(graphics, 73, 51, 20);
		int rows;
		graphics.setColor(16777215);
		// Tab 2 shows LevelTable list 1; renderTaskList shows list 0.
		if (LevelTable.count(1) == 0)
		{
			graphics.drawString("无任务", 160, 120, 17);
		}
		else
		{
			
			this.questRowBar.draw(graphics, 160, 81, 3);
			// The highlight bar sits on the visible row taskIndex - scrollOffset, with rows 21 px
			// apart starting at y 113.
			this.selectImageAlt.draw(graphics, 88, 109 + (this.taskIndex - this.scrollOffset) * 21 + 4, 20);
			if (LevelTable.count(1) > 5)
			{
				// 滚动条位置按最大滚动偏移(总数-5)换算
				rows = 77 * this.scrollOffset / (LevelTable.count(1) - 5) + 110 + 3;
				// Example: 8 tasks with scrollOffset 3, the largest offset (8 - 5), put the thumb
				// at 77 * 3 / 3 + 113 = 190; offset 0 puts it at 113.
				this.rollBar1.draw(graphics, 230, 110, 20);
				this.rollArrow.draw(graphics, 233, rows, 3);
			}
			// The number of visible rows is min(5, total - scrollOffset); e.g. 7 tasks at offset 2
			// show tasks 2 to 6.
			if((rows = LevelTable.count(1) - this.scrollOffset) > 5)
			{
				rows = 5;
			}

			for (int i = 0; i < rows; ++i)
			{
				int y = 85 + i * 21 + 24;
				// The selected name is tinted only while the panel is entered; otherwise all rows
				// stay white.
				if (i == this.taskIndex - this.scrollOffset && this.inPanel)
				{
					graphics.setColor(10520145);
				}
				else
				{
					graphics.setColor(16777215);
				}

				graphics.drawString(LevelTable.getName(i + this.scrollOffset, 1, 0), 92, y - GameCanvas.fontHeight / 2, 20);

				// State 1 adds 完成 and state -1 adds 失败 in the right column; any other state shows
				// no mark.
				if (LevelTable.getState(i + this.scrollOffset, 1) == 1)
				{
					graphics.drawString("完成", 212, y - GameCanvas.fontHeight / 2, 17);
				}
				else if (LevelTable.getState(i + this.scrollOffset, 1) == -1)
				{
					graphics.drawString("失败", 212, y - GameCanvas.fontHeight / 2, 17);
				}
				
				
			}
		}	

		if (this.inPanel)
		{
			String detail;
			int i;
			if (!this.detailOpen)
			{
				// While a popup is open the page stops here, so its keys go only to the popup.
				if (this.subState != 0)
				{
					return;
				}

				// Scrolling keeps the selection off the window edges. Up scrolls back when the new
				// index lands on the top visible row and is not task 0. Down scrolls forward when
				// it lands on visible row 4 and is not the last task; e.g. with 8 tasks at offset
				// 0, moving from 3 to 4 makes the offset 1.
				if (this.inputHandler.isPressed(GameCanvas.keyUp))
				{
					this.pressCounters[0] = 0;
					if (this.taskIndex > 0)
					{
						GameState.keyTimers[0] = 0;
						--this.taskIndex;
						if (this.taskIndex - this.scrollOffset == 0 && this.taskIndex > 0)
						{
							--this.scrollOffset;
						}
					}
				}
				else if (this.inputHandler.isPressed(GameCanvas.keyDown))
				{
					this.pressCounters[0] = 0;
					if (this.taskIndex < LevelTable.count(1) - 1)
					{
						GameState.keyTimers[0] = 0;
						++this.taskIndex;
						if (this.taskIndex - this.scrollOffset == 4 && this.taskIndex < LevelTable.count(1) - 1)
						{
							++this.scrollOffset;
						}
						
					}

				}
				else if (this.inputHandler.isPressed(GameCanvas.keyFire))
				{
					// Fire builds the detail text: name, type (name field 1), description, then
					// goals and rewards if their arrays are non-null. An empty goals array becomes
					// a line naming the task's npcIds[1], and an empty rewards array becomes 无.
					// The result is wrapped to width 100 into descLines for drawList.
					this.pressCounters[0] = 0;
					this.detailOpen = true;
					((GameScreen)this.inputHandler).game.rowIndex = 0;
					detail = new StringBuffer().append("").append("任务名:  ").append(LevelTable.getName(this.taskIndex, 1, 0)).append("\n").toString();
					detail = new StringBuffer().append(detail).append("任务类型:  ").append(LevelTable.getName(this.taskIndex, 1, 1)).append("\n").toString();
					detail = new StringBuffer().append(detail).append("任务描述:  \n").toString();
					detail = new StringBuffer().append(detail).append(LevelTable.getDescription(this.taskIndex, 1)).append("\n").toString();
					String[] goals;
					if ((goals = LevelTable.getGoals(this.taskIndex, 1)) != null)
					{
						detail = new StringBuffer().append(detail).append("任务目标:  \n").toString();

						for (i = 0; i < goals.length; ++i)
						{
							detail = new StringBuffer().append(detail).append(goals[i]).append("\n").toString();
						}

						if (goals.length == 0)
						{
							detail = new StringBuffer().append(detail).append("和").append(LevelTable.getNpcName(LevelTable.tasks[LevelTable.indexOf(this.taskIndex, 1)].npcIds[1])).append("对话  \n").toString();
						}
					}

					String[] rewards;
					if ((rewards = LevelTable.getRewards(this.taskIndex, 1)) != null)
					{
						detail = new StringBuffer().append(detail).append("任务奖励:  \n").toString();

						for (i = 0; i < rewards.length; ++i)
						{
							detail = new StringBuffer().append(detail).append(rewards[i]).append("\n").toString();
						}

						if (rewards.length == 0)
						{
							detail = new StringBuffer().append(detail).append("无  \n").toString();
						}
					}

					this.descLines = GameState.wrapText(detail, 100, GameCanvas.font, true);
				}
				else if (this.inputHandler.isPressed(GameCanvas.keyBack))
				{
					// Back leaves the panel and returns the list to its first task, unscrolled.
					this.inPanel = false;
					this.taskIndex = 0;
					this.pressCounters[0] = 0;
					this.scrollOffset = 0;
					GameState.keyTimers[0] = 0;
				}

			}
			else
			{
				// With the detail open, 放弃 is drawn bottom-left (anchor 36) and 返回 bottom-right
				// (anchor 40), below the text.
				this.panelBackLarge.draw(graphics, 98, 57, 20);
				graphics.setColor(0);
				 graphics.drawString("放弃", 108, 174, 36);
				graphics.drawString("返回", 212, 174, 40);
				((GameScreen)this.inputHandler).game.drawList(graphics, this.descLines, 108, 67, 80, 0);
				if (this.subState != 0)
				{
					return;
				}

				// Fire asks for confirmation and marks action 10. requiredSteps[10] is {0, 2}, so
				// applyAction abandons the task once the dialog writes step 2, and only if the
				// answer was 1.
				if (this.inputHandler.isPressed(GameCanvas.keyFire))
				{
					showMessage("真的放弃任务吗?");
					this.actionState[0] = 10;
				}
				else if (this.inputHandler.isPressed(GameCanvas.keyBack))
				{
					this.detailOpen = false;
				}
				
			}
			
		}

	}
	
	/**
	 * 渲染系统页
	 * @param graphics 图形类
	 */
	private void renderSystemTab(Graphics graphics)
	{
			
		this.panelBack.draw(graphics, 73, 51, 20);
		int i;
		for (i = 1; i < this.systemWords.length; ++i)
		{
			this.systemWords[i].draw(graphics, 160, 55 + i * 40, 3);
		}

		// Screen state 1 paints the whole screen black with the return question, and texts 12 and
		// 13 in the bottom corners.
		switch (this.screenState)
		{
		case 1:
			graphics.setColor(0);
			graphics.fillRect(0, 0, 320, 240);
			GameState.drawText(graphics, "是否退出游戏，返回主菜单.", 160, 120, 17, 16777215, 144872);
			GameState.drawText(graphics, GameState.getText(12), 2, 235, 36, 16777215, 825635);
			GameState.drawText(graphics, GameState.getText(13), 318, 235, 40, 16777215, 825635);
			break;
		}
		switch (this.screenState)
		{
		// In state 0 the page acts only while entered. systemCursor 0 opens volume, 1 opens the
		// help text, and 2 switches to state 1.
		case 0:
			if (this.inPanel)
			{
				// The arrow y is 48 + (systemCursor + 1) * 40, which lines up with systemWords
				// entry systemCursor + 1 drawn at 55 + i * 40. Entry 0 is not drawn.
				this.menuArrow.drawRegion(graphics, 92, 48 + (this.systemCursor + 1) * 40, 0, 0, 21, 13, 2);
				if (this.subPanel)
				{
					// With a sub panel open, the list keys in the else branch are skipped and the
					// sub panel's renderer reads the keys instead.
					switch (systemCursor)
					{
						case 0:
							this.renderVolume(graphics);
							return;
							
						case 1:
							this.renderHelpText(graphics);
							break;
					}
					
				}
				else
				{
					// Up and Down wrap over the three entries, and each move resets
					// pressCounters[0].
					if (this.inputHandler.isPressed(GameCanvas.keyUp))
					{
						if (--this.systemCursor < 0)
						{
							this.systemCursor = 2;
						}

						this.pressCounters[0] = 0;
					}
					else if (this.inputHandler.isPressed(GameCanvas.keyDown))
					{
						if (++this.systemCursor > 2)
						{
							this.systemCursor = 0;
						}

						this.pressCounters[0] = 0;
					}
					else if (this.inputHandler.isPressed(GameCanvas.keyFire))
					{
						switch (this.systemCursor)
						{
							case 0:
								this.subPanel = true;
								break;

							case 1:
								// Opening help resets game.rowIndex, as the other text views do.
								this.subPanel = true;
								((GameScreen)this.inputHandler).game.rowIndex = 0;
								break;

							case 2:
								this.screenState = 1;
						}

						this.pressCounters[0] = 0;
					}
					else if (this.inputHandler.isPressed(GameCanvas.keyBack))
					{
						this.inPanel = false;
						this.systemCursor = 0;
						this.pressCounters[0] = 0;
					}
		
				}
				
			}
			break;
		// State 1: Back returns to the system list. Fire switches the game to its introState
		// through changeState with arguments 1 and -1, and screenState goes back to 0 so the page
		// opens normally next time.
		case 1:
			if (this.inputHandler.isPressed(GameCanvas.keyBack))
				{
					this.screenState = 0;
				}
				else if (this.inputHandler.isPressed(GameCanvas.keyFire))
				{
					((GameScreen)this.inputHandler).game.changeState(((GameScreen)this.inputHandler).game.introState, (byte)1, (byte) - 1);
					this.screenState = 0;
				}
				
			break;
		}
		
		
	}

	/**
	 * 渲染音量设置
	 * @param graphics 图形类
	 */
	private void renderVolume(Graphics graphics)
	{
		this.panelBackLarge.draw(graphics, 160, 120, 3);
		this.systemWordVolume.draw(graphics, 160, 85, 3);
		this.systemSoundBack.draw(graphics, 160, 130, 3);
		// The bar shows 6 px per volume step; e.g. level 5 shows 30 px of systemSound. The music
		// volume is level * 10.
		graphics.setClip(130, 111, 6 * GameState.volumeLevel, 34);
		this.systemSound.draw(graphics, 130, 111, 20);
		graphics.setClip(0, 0, 320, 240);
		this.systemWordDa.draw(graphics, 205, 135, 3);
		this.systemWordXiao.draw(graphics, 115, 135, 3);
		// Fire or Back closes the panel, but the volume keys below are still read in the same
		// frame.
		if (this.inputHandler.isPressed(GameCanvas.keyBack) || this.inputHandler.isPressed(GameCanvas.keyFire))
		{
			this.subPanel = false;
		}

		// This uses isHeld, not isPressed, so a held key changes the level once per frame. Left at
		// level 1 sets volume 0, and a further frame at level 0 stops the music. Right from 0
		// raises the level, and restarts play only when musicOn is false.
		if (this.inputHandler.isHeld(GameCanvas.keyLeft))
		{
			if (GameState.volumeLevel > 0)
			{
				--GameState.volumeLevel;
				GameState.music.setVolume(GameState.volumeLevel * 10);
			}
			else if (GameState.volumeLevel == 0)
			{
				GameState.music.stop();
				GameState.musicOn = false;
			}

		}
		else if (this.inputHandler.isHeld(GameCanvas.keyRight))
		{
			if (GameState.volumeLevel < GameState.maxVolume)
			{
				++GameState.volumeLevel;
				GameState.music.setVolume(GameState.volumeLevel * 10);
			}

			if (GameState.volumeLevel > 0 && !GameState.musicOn)
			{
				GameState.music.play(true);
				GameState.musicOn = true;
			}

		}

	}

	/**
	 * 渲染说明文本
	 * @param graphics 图形类
	 */
	private void renderHelpText(Graphics graphics)
	{
		this.panelBackLarge.draw(graphics, 98, 57, 20);
		((GameScreen)this.inputHandler).game.drawList(graphics, this.textLines, 108, 67, 106, 16777215);
		graphics.setClip(0, 0, 320, 240);
		if (this.inputHandler.isPressed(GameCanvas.keyFire) || this.inputHandler.isPressed(GameCanvas.keyBack))
		{
			this.subPanel = false;
		}

	}

	/**
	 * 渲染商店 
	 * @param graphics 图形类
	 */
	private void renderShop(Graphics graphics)
	{
		this.panelBack.draw(graphics, 73, 51, 20);
		this.shopBack.draw(graphics, 104, 72, 20);
		// Shop stock is drawn above the bag, and enterMode(1) links the bag's Up to it, so one
		// cursor walks both panels. renderItemMenu then offers buy (code 2) on the shop grid, and
		// sell, move or discard on the bag.
		this.renderItemPanel(graphics, 72, 67, this.shopGrid.groups[0]);
		this.renderItemPanel(graphics, 72, 140, this.inventory.groups[0]);
		this.moneyIcon.draw(graphics, 183, 127, 20);
		GameState.drawNumber(graphics, this.moneyDigits, PlayerStats.evolutionPoints, 197, 131, true);
		if (this.subState == 0 && this.currentItem != null)
		{
			int y = 143;
			int height = this.panelBackSmall.height;
			if (143 + height > 240)
			{
				y = 240 - height;
			}

			if (this.itemX < 160)
			{
				this.panelBackSmall.drawRegion(graphics, 165, y, 0, 0, 80, 94, 2);
				((GameScreen)this.inputHandler).game.drawWrapped(graphics, this.currentItem.wrappedLines, 178, y + 20, 60);
			}
			else
			{
				this.panelBackSmall.draw(graphics, 75, y, 20);
				((GameScreen)this.inputHandler).game.drawWrapped(graphics, this.currentItem.wrappedLines, 88, y + 20, 60);
			}

		}

		// Unlike the equipment page, nothing snaps the cursor back when its row leaves the visible
		// window.
		this.rowIndex = (short)(this.itemIndex / this.currentSlots.perRow);
		this.columnIndex = (byte)(this.itemIndex % this.currentSlots.perRow);
		this.itemX = this.currentSlots.x + this.columnIndex * 21;
		this.itemY = this.currentSlots.y + (this.rowIndex - this.currentSlots.scrollStart) * 21;
		this.renderCursor(graphics, this.itemX, this.itemY, 0);
		this.handleInput();
	}

	/**
	 * 渲染铁匠铺
	 * @param graphics 图形类
	 */
	private void renderSmithing(Graphics graphics)
	{
		this.panelBack.draw(graphics, 73, 51, 20);
		this.smithingBack.draw(graphics, 100, 71, 20);
		this.rectImage.draw(graphics, 147, 86, 20);
		// While action 6 (enhance) is pending, the chosen item is drawn in the frame at (147, 86)
		// with its stack count.
		if (this.actionState[0] == 6)
		{
			GameState.drawItemPreview(graphics, 157, 95, this.currentItem, this.currentSlots.counts[this.itemIndex], ((GameScreen)this.inputHandler).game.cursorFrame);
		}

		// Smithing shows only the bag; enterMode(2) removed the bag's Up link.
		this.renderItemPanel(graphics, 72, 140, this.inventory.groups[0]);
		this.moneyIcon.draw(graphics, 183, 127, 20);
		GameState.drawNumber(graphics, this.moneyDigits, PlayerStats.evolutionPoints, 197, 131, true);
		if (this.subState == 0 && this.currentItem != null)
		{
			int y = 143;
			int height = this.panelBackSmall.height;
			if (143 + height > 240)
			{
				y = 240 - height;
			}

			if (this.itemX < 160)
			{
				this.panelBackSmall.drawRegion(graphics, 165, y, 0, 0, 80, 94, 2);
				((GameScreen)this.inputHandler).game.drawWrapped(graphics, this.currentItem.wrappedLines, 178, y + 20, 60);
			}
			else
			{
				this.panelBackSmall.draw(graphics, 75, y, 20);
				((GameScreen)this.inputHandler).game.drawWrapped(graphics, this.currentItem.wrappedLines, 88, y + 20, 60);
			}

		}

		this.rowIndex = (short)(this.itemIndex / this.currentSlots.perRow);
		this.columnIndex = (byte)(this.itemIndex % this.currentSlots.perRow);
		this.itemX = this.currentSlots.x + this.columnIndex * 21;
		this.itemY = this.currentSlots.y + (this.rowIndex - this.currentSlots.scrollStart) * 21;
		this.renderCursor(graphics, this.itemX, this.itemY, 0);
		this.handleInput();
	}

	/**
	 * 渲染NPC任务列表
	 * @param graphics 图形类
	 */
	private void renderTaskList(Graphics graphics)
	{
		this.panelBack.draw(graphics, 73, 51, 20);
		
		this.questRowBar.draw(graphics, 160, 81, 3);
		this.selectImageAlt.draw(graphics, 88, 109 + (this.taskCursor - this.scrollOffset) * 21 + 4, 20);
		int rows;
		if (LevelTable.count(0) > 5)
		{
			// 滚动条位置按最大滚动偏移(总数-5)换算
			rows = 77 * this.scrollOffset / (LevelTable.count(0) - 5) + 110 + 3;
			this.rollBar1.draw(graphics, 230, 110, 20);
			this.rollArrow.draw(graphics, 233, rows, 3);
		}
		if((rows = LevelTable.count(0) - this.scrollOffset) > 5)
		{
			rows = 5;
		}

		for (int i = 0; i < rows; ++i)
		{
			int y = 85 + i * 21 + 24;
			if (i == this.taskCursor - this.scrollOffset)
			{
				graphics.setColor(10520145);
			}
			else
			{
				graphics.setColor(16777215);
			}

			graphics.drawString(LevelTable.getName(i + this.scrollOffset, 0, 0), 92, y - GameCanvas.fontHeight / 2, 20);

			// A row is marked 完成 only when the table entry's status is 3 and its list state is 1.
			// indexOf maps the list position to the index into tasks[].
			if (LevelTable.tasks[LevelTable.indexOf(i + this.scrollOffset, 0)].status == 3
					&& LevelTable.getState(i + this.scrollOffset, 0) == 1)
			{
				graphics.drawString("完成", 212, y - GameCanvas.fontHeight / 2, 17);
			}

		}

		// Navigation matches renderTasks but uses taskCursor and list 0, and has no inPanel gate,
		// so the page takes keys as soon as it is shown.
		if (!this.detailOpen)
		{
			if (this.subState != 0)
			{
				return;
			}

			if (this.inputHandler.isPressed(GameCanvas.keyUp))
			{
				this.pressCounters[0] = 0;
				if (this.taskCursor > 0)
				{
					GameState.keyTimers[0] = 0;
					--this.taskCursor;
					if (this.taskCursor - this.scrollOffset == 0 && this.taskCursor > 0)
					{
						--this.scrollOffset;
					}

				}
			}
			else if (this.inputHandler.isPressed(GameCanvas.keyDown))
			{
				this.pressCounters[0] = 0;
				if (this.taskCursor < LevelTable.count(0) - 1)
				{
					GameState.keyTimers[0] = 0;
					++this.taskCursor;
					if (this.taskCursor - this.scrollOffset == 4 && this.taskCursor < LevelTable.count(0) - 1)
					{
						++this.scrollOffset;
					}

				}
			}
			else
			{
				// Fire opens the detail only for a non-empty list; the text is built the same way
				// as in renderTasks, from list 0.
				if (this.inputHandler.isPressed(GameCanvas.keyFire) && LevelTable.count(0) != 0)
				{
					this.pressCounters[0] = 0;
					this.detailOpen = true;
					((GameScreen)this.inputHandler).game.rowIndex = 0;
					String detail = "";
					detail = new StringBuffer().append(detail).append("任务名:  ").append(LevelTable.getName(this.taskCursor, 0, 0)).append("\n").toString();
					detail = new StringBuffer().append(detail).append("任务类型:  ").append(LevelTable.getName(this.taskCursor, 0, 1)).append("\n").toString();
					detail = new StringBuffer().append(detail).append("任务描述:  \n").toString();
					detail = new StringBuffer().append(detail).append(LevelTable.getDescription(this.taskCursor, 0)).append("\n").toString();
					String[] goals;
					if ((goals = LevelTable.getGoals(this.taskCursor, 0)) != null)
					{
						detail = new StringBuffer().append(detail).append("任务目标:  \n").toString();

						for (int j = 0; j < goals.length; ++j)
						{
							detail = new StringBuffer().append(detail).append(goals[j]).append("\n").toString();
						}

						if (goals.length == 0)
						{
							detail = new StringBuffer().append(detail).append("和").append(LevelTable.getNpcName(LevelTable.tasks[LevelTable.indexOf(this.taskCursor, 0)].npcIds[1])).append("对话  \n").toString();
						}

					}

					String[] rewards;
					if ((rewards = LevelTable.getRewards(this.taskCursor, 0)) != null)
					{
						detail = new StringBuffer().append(detail).append("任务奖励:  \n").toString();

						for (int j = 0; j < rewards.length; ++j)
						{
							detail = new StringBuffer().append(detail).append(rewards[j]).append("\n").toString();
						}

						if (rewards.length == 0)
						{
							detail = new StringBuffer().append(detail).append("无  \n").toString();
						}

					}

					this.descLines = GameState.wrapText(detail, 100, GameCanvas.font, true);
					return;
				}
				else
				{
					// Back raises exitFlag and resets the cursor and scroll for the next visit.
					if (this.inputHandler.isPressed(GameCanvas.keyBack))
					{
						this.pressCounters[0] = 0;
						this.exitFlag = true;
						this.taskCursor = 0;
						this.scrollOffset = 0;
						GameState.keyTimers[0] = 0;
					}

					return;
				}
			}

		}
		else
		{
			this.panelBackLarge.draw(graphics, 98, 57, 20);
			graphics.setColor(0);
			// The left button depends on the task. Complete tasks show 完成, in black only when the
			// state is 1. Claimable tasks show 领取 in black. Otherwise 领取 is drawn in the other
			// colour. Only the black cases act on Fire below.
			if (LevelTable.isComplete(this.taskCursor))
			{
				if (LevelTable.getState(this.taskCursor, 0) == 1)
				{
					graphics.drawString("完成", 108, 174, 36);
				}
				else
				{
					graphics.setColor(16711680);
					graphics.drawString("完成", 108, 174, 36);
				}
			}
			else if (LevelTable.canClaim(this.taskCursor))
			{
				graphics.drawString("领取", 108, 174, 36);
			}
			else
			{
				graphics.setColor(16711680);
				graphics.drawString("领取", 108, 174, 36);
			}

			graphics.setColor(0);
			graphics.drawString("返回", 212, 174, 40);
			((GameScreen)this.inputHandler).game.drawList(graphics, this.descLines, 108, 67, 80, 0);
			if (this.subState != 0)
			{
				return;
			}

			if (this.inputHandler.isPressed(GameCanvas.keyFire))
			{
				// Fire on a complete task with state 1 finishes it if hasRequiredItems passes, and
				// otherwise shows 背包空间不足. Fire on a claimable task claims the reward. Both
				// successes may queue a dialog and raise exitFlag; any other case does nothing.
				if (LevelTable.isComplete(this.taskCursor))
				{
					if (LevelTable.getState(this.taskCursor, 0) == 1)
					{
						if (this.hasRequiredItems(this.taskCursor))
						{
							this.taskData.finishTask(this.taskCursor);
							// Flag 14 is set once, at the first finish after table entry 0 has
							// reached status 4.
							if (!GameState.flags[14] && LevelTable.tasks[0].status == 4)
							{
								GameState.setFlag((byte) 14);
							}

							// dialogIds[1] names the dialog after finishing, and dialogIds[0]
							// (used below) the dialog after claiming. -1 means no dialog.
							short finishDialog = LevelTable.tasks[LevelTable.indexOf(this.taskCursor, 0)].dialogIds[1];
							if (finishDialog != -1)
							{
								GameState.pendingDialog = true;
								GameState.dialogName = new StringBuffer().append("dialog").append(finishDialog).toString();
							}

							this.exitFlag = true;
						}
						else
						{
							showNotice("背包空间不足");
						}

						return;
					}
				}
				else if (LevelTable.canClaim(this.taskCursor))
				{
					this.taskData.claimReward(this.taskCursor);
					short claimDialog = LevelTable.tasks[LevelTable.indexOf(this.taskCursor, 0)].dialogIds[0];
					if (claimDialog != -1)
					{
						GameState.pendingDialog = true;
						GameState.dialogName = new StringBuffer().append("dialog").append(claimDialog).toString();
					}

					this.exitFlag = true;
					return;
				}

				return;
			}
			if (this.inputHandler.isPressed(GameCanvas.keyBack))
			{
				this.detailOpen = false;
			}

		}

	}

	/**
	* 看任务中的所需物品栏是否都在物品栏中
	 * @param index 任务索引
	 * @return true 有 false 无
	* */
	private boolean hasRequiredItems(byte index)
	{
		// indexOf turns the list position into the index into tasks[].
		int tableIndex = LevelTable.indexOf(index, 0);
		int[] needed = new int[100];
		int needCount = 0;
		boolean hasAll = true;

		// Each step of type 8 adds args[1] copies of item id args[0]; e.g. a step with args {181,
		// 3} adds 181 three times. The scratch array holds 100 ids, so a larger total throws
		// ArrayIndexOutOfBoundsException.
		for (int i = 0; i < LevelTable.tasks[tableIndex].steps.length; ++i)
		{
			if (LevelTable.tasks[tableIndex].steps[i].type == 8)
			{
				for (int j = 0; j < LevelTable.tasks[tableIndex].steps[i].args[1]; ++j)
				{
					needed[needCount] = LevelTable.tasks[tableIndex].steps[i].args[0];
					++needCount;
				}
			}
		}

		// The ids are copied into an array of exact length for inventory.hasAll. With no type-8
		// steps, the inventory is not asked and the result is true.
		int[] neededArr = new int[needCount];

		for (int i = 0; i < neededArr.length; ++i)
		{
			neededArr[i] = needed[i];
		}
		
		if (needCount > 0 && !this.inventory.hasAll(neededArr))
		{
			hasAll = false;
		}

		return hasAll;
	}

	/**
	 * 渲染进化树
	 * @param graphics 图形类
	 */
	private void renderEvolutionTree(Graphics graphics)
	{
		this.panelBack.draw(graphics, 73, 51, 20);
		// Nodes are drawn at originY + node.y, so scrollY shifts the tree up. Navigation below
		// sets scrollY to node.y - 50 when node.y is over 50; e.g. node y 120 gives scrollY 70 and
		// originY 23, so the node is drawn at 143.
		int originY = 93 - this.scrollY;

		for (int i = 0; i < this.jinhuaLabels.length; ++i)
		{
			this.jinhuaLabels[i].draw(graphics, 108 + i * this.evolutionTree.spacingX, 78, 3);
		}

		// The clip limits lines and nodes to a 137 by 116 window starting at y 122, with x taken
		// from nodes[0].
		graphics.setClip(100 + this.evolutionTree.nodes[0].x - 10, 122, 137, 116);
		// Each column line is drawn twice, at x 109 and 110 plus the column offset, in two
		// colours. Its length is spacingY times (depth - 1), using that column's depth.
		graphics.setColor(8551520);
		graphics.drawLine(109, originY, 109, originY + this.evolutionTree.spacingY * (this.evolutionTree.depthA - 1));
		graphics.drawLine(109 + this.evolutionTree.spacingX, originY, 109 + this.evolutionTree.spacingX, originY + this.evolutionTree.spacingY * (this.evolutionTree.depthB - 1));
		graphics.drawLine(109 + this.evolutionTree.spacingX * 2, originY, 109 + this.evolutionTree.spacingX * 2, originY + this.evolutionTree.spacingY * (this.evolutionTree.depthC - 1));
		graphics.setColor(15980717);
		graphics.drawLine(110, originY, 110, originY + this.evolutionTree.spacingY * (this.evolutionTree.depthA - 1));
		graphics.drawLine(110 + this.evolutionTree.spacingX, originY, 110 + this.evolutionTree.spacingX, originY + this.evolutionTree.spacingY * (this.evolutionTree.depthB - 1));
		graphics.drawLine(110 + this.evolutionTree.spacingX * 2, originY, 110 + this.evolutionTree.spacingX * 2, originY + this.evolutionTree.spacingY * (this.evolutionTree.depthC - 1));
		// For the mainNodes layout, extra lines extend columns 0 and 2 down 5 rows and then 22 px
		// diagonally toward the middle, and extend the middle column down 6 rows.
		if (this.evolutionTree.nodes == this.evolutionTree.mainNodes)
		{
			graphics.setColor(8551520);
			graphics.drawLine(109, originY, 109, originY + this.evolutionTree.spacingY * 5);
			graphics.drawLine(109, originY + this.evolutionTree.spacingY * 5, 109 + 22, originY + this.evolutionTree.spacingY * 5 + 22);
			graphics.drawLine(109 + this.evolutionTree.spacingX, originY, 109 + this.evolutionTree.spacingX, originY + this.evolutionTree.spacingY * 6);
			graphics.drawLine(109 + this.evolutionTree.spacingX * 2, originY, 109 + this.evolutionTree.spacingX * 2, originY + this.evolutionTree.spacingY * 5);
			graphics.drawLine(109 + this.evolutionTree.spacingX * 2, originY + this.evolutionTree.spacingY * 5, 109 + this.evolutionTree.spacingX * 2 - 22, originY + this.evolutionTree.spacingY * 5 + 22);
			graphics.setColor(15980717);
			graphics.drawLine(110, originY, 110, originY + this.evolutionTree.spacingY * 5);
			graphics.drawLine(110, originY + this.evolutionTree.spacingY * 5, 110 + 22, originY + this.evolutionTree.spacingY * 5 + 22);
			graphics.drawLine(110 + this.evolutionTree.spacingX, originY, 110 + this.evolutionTree.spacingX, originY + this.evolutionTree.spacingY * 6);
			graphics.drawLine(110 + this.evolutionTree.spacingX * 2, originY, 110 + this.evolutionTree.spacingX * 2, originY + this.evolutionTree.spacingY * 5);
			graphics.drawLine(110 + this.evolutionTree.spacingX * 2, originY + this.evolutionTree.spacingY * 5, 110 + this.evolutionTree.spacingX * 2 - 22, originY + this.evolutionTree.spacingY * 5 + 22);

		}

		// Nodes with index -1 use the larger jinhuaRect frame and a 35 by 44 cell of jinhuaIconF
		// chosen by status. Other nodes use a 19 px treeIcon cell at column index and row status;
		// e.g. index 2, status 1 reads the cell at (38, 19).
		for (int i = 0; i < this.evolutionTree.nodes.length; ++i)
		{
			if (this.evolutionTree.nodes[i].index == -1)
			{
				this.jinhuaRect.draw(graphics, 100 + this.evolutionTree.nodes[i].x - 10, originY + this.evolutionTree.nodes[i].y - 10, 20);
				this.jinhuaIconF.drawRegion(graphics, 100 + this.evolutionTree.nodes[i].x + 3 - 10, originY + this.evolutionTree.nodes[i].y + 3 - 10, 0, this.evolutionTree.nodes[i].status * 44, 35, 44, 0);
			}
			else
			{
				this.rectImage.draw(graphics, 100 + this.evolutionTree.nodes[i].x, originY + this.evolutionTree.nodes[i].y, 20);
				this.treeIcon.drawRegion(graphics, 100 + this.evolutionTree.nodes[i].x, originY + this.evolutionTree.nodes[i].y, this.evolutionTree.nodes[i].index * 19, this.evolutionTree.nodes[i].status * 19, 19, 19, 0);
			}

		}

		// The clip is reset before the cursor so the cursor is not cut at the tree window edge.
		graphics.setClip(0, 0, 320, 240);
		if (GameState.era == 2)
		{
			this.jinhuaArrow.draw(graphics, 215, originY + 35, 20);
		}

		// The cursor is centred 10 px into the node cell, with the same originY offset.
		this.renderCursor(graphics, this.currentNode.x + 100 + 10, this.currentNode.y + originY + 10, 0);
		if (this.subState != 0)
		{
			return;
		}

		// Each direction moves only when that neighbour exists, then works out scrollY again with
		// the 50 px rule.
		if (this.inputHandler.isPressed(GameCanvas.keyLeft))
		{
			this.pressCounters[0] = 0;
			// neighbors[0..3] are the neighbours for Up, Down, Left and Right.
			if (this.currentNode.neighbors[2] != null)
			{
				this.currentNode = this.currentNode.neighbors[2];
				if (this.currentNode.y > 50)
				{
					this.scrollY = this.currentNode.y - 50;
				}
				else
				{
					this.scrollY = 0;
				}

			}
		}
		else if (this.inputHandler.isPressed(GameCanvas.keyRight))
		{
			this.pressCounters[0] = 0;
			if (this.currentNode.neighbors[3] != null)
			{
				this.currentNode = this.currentNode.neighbors[3];
				if (this.currentNode.y > 50)
				{
					this.scrollY = this.currentNode.y - 50;
				}
				else
				{
					this.scrollY = 0;
				}

			}
		}
		else if (this.inputHandler.isPressed(GameCanvas.keyUp))
		{
			this.pressCounters[0] = 0;
			if (this.currentNode.neighbors[0] != null)
			{
				this.currentNode = this.currentNode.neighbors[0];
				if (this.currentNode.y > 50)
				{
					this.scrollY = this.currentNode.y - 50;
				}
				else
				{
					this.scrollY = 0;
				}

			}
		}
		else if (this.inputHandler.isPressed(GameCanvas.keyDown))
		{
			this.pressCounters[0] = 0;
			if (this.currentNode.neighbors[1] != null)
			{
				this.currentNode = this.currentNode.neighbors[1];
				if (this.currentNode.y > 50)
				{
					this.scrollY = this.currentNode.y - 50;
				}
				else
				{
					this.scrollY = 0;
				}

			}
		}
		else
		{
			if (this.inputHandler.isPressed(GameCanvas.keyFire))
			{
				// Fire acts only on a node with status 1. With enough points it asks to confirm
				// action 11, and requiredSteps[11] = {0, 2} completes once the dialog answers. The
				// three noSwap nodes only change the question text.
				if (this.currentNode.status == 1)
				{
					if (PlayerStats.evolutionPoints >= this.currentNode.cost)
					{
						if (this.currentNode != this.evolutionTree.noSwapNode1 && this.currentNode != this.evolutionTree.noSwapNode2 && this.currentNode != this.evolutionTree.noSwapNode3)
						{
							showMessage(new StringBuffer().append("需要").append(this.currentNode.cost).append("进化值,进化吗？").toString());
							this.actionState[0] = 11;
						}
						else
						{
							showMessage(new StringBuffer().append("选择此进化将无法进行脖子转换，需要").append(this.currentNode.cost).append("进化值,进化吗？").toString());
							this.actionState[0] = 11;
						}

					}
					else
					{
						showNotice("进化值不够。");
					}
				}
			}
			else if (this.inputHandler.isPressed(GameCanvas.keyBack))
			{
				// Back closes the tree and resets the bag cursor fields, as Back in handleInput
				// does.
				this.exitFlag = true;
				this.inPanel = false;
				this.gridIndex = 0;
				this.slotIndex = 0;
				this.itemIndex = 0;
				this.pressCounters[0] = 0;
				GameState.keyTimers[0] = 0;
				this.currentSlots.scrollStart = 0;
			}

		}

	}
	/**
	 * 渲染时代地点选择
	 * @param graphics 图形类
	 */
	private void renderEraSelect(Graphics graphics)
	{
		this.placeSelectBack.draw(graphics, 160, 120, 3);
		int rollY;
		// tick % 7 is folded into a 0,1,2,3,2,1,0 bob; e.g. tick 12 gives 5, and 6 - 5 = 1 px.
		if ((rollY = GameState.tick % 7) > 3)
		{
			rollY = 6 - rollY;
		}

		this.menuArrow.draw(graphics, this.placeArrows[this.placeCursor][0] + rollY, this.placeArrows[this.placeCursor][1], 3);
		if (this.subState != 0)
		{
			return;
		}

		// Up and Right step back, Down and Left step forward, each wrapping over the six places.
		if (this.inputHandler.isPressed(GameCanvas.keyUp))
		{
			this.pressCounters[0] = 0;
			if (--this.placeCursor < 0)
			{
				this.placeCursor = 5;
			}

		}
		else if (this.inputHandler.isPressed(GameCanvas.keyDown))
		{
			this.pressCounters[0] = 0;
			if (++this.placeCursor > 5)
			{
				this.placeCursor = 0;
			}

		}
		else if (this.inputHandler.isPressed(GameCanvas.keyLeft))
		{
			this.pressCounters[0] = 0;
			if (++this.placeCursor > 5)
			{
				this.placeCursor = 0;
			}

		}
		else if (this.inputHandler.isPressed(GameCanvas.keyRight))
		{
			this.pressCounters[0] = 0;
			if (--this.placeCursor < 0)
			{
				this.placeCursor = 5;
			}

		}
		else
		{
			if (this.inputHandler.isPressed(GameCanvas.keyFire))
			{
				// The row is placeCursor + eraBase. Column 1 of eraNodes is a task table index,
				// and that task must have status 3 or 4 before the place opens.
				if (LevelTable.tasks[this.eraNodes[this.placeCursor + this.eraBase][1]].status != 4 && LevelTable.tasks[this.eraNodes[this.placeCursor + this.eraBase][1]].status != 3)
				{
					showNotice("需任务开启");
					return;
				}

				// Each era allows exactly two rows: rows 0 and 1 in era 0, rows 2 and 3 in era 1,
				// rows 4 and 5 in era 2. A permitted row stores its column 0 as selectedSceneId
				// and opens screen 1 with nextState 2; e.g. era 1 at row 3 selects scene 18 if
				// task 5 is open.
				switch (GameState.era)
				{
					case 0:
						if (this.placeCursor + this.eraBase != 0 && this.placeCursor + this.eraBase != 1)
						{
							showNotice("不可进入的时代");
							return;
						}

						GameState.selectedSceneId = (byte)this.eraNodes[this.placeCursor + this.eraBase][0];
						GameState.nextState = 2;
						this.inputHandler.openScreen((byte)1, (byte) 0);
						return;

					case 1:
						if (this.placeCursor + this.eraBase != 2 && this.placeCursor + this.eraBase != 3)
						{
							showNotice("不可进入的时代");
							return;
						}

						GameState.selectedSceneId = (byte)this.eraNodes[this.placeCursor + this.eraBase][0];
						GameState.nextState = 2;
						this.inputHandler.openScreen((byte)1, (byte) 0);
						return;

					case 2:
						if (this.placeCursor + this.eraBase != 4 && this.placeCursor + this.eraBase != 5)
						{
							showNotice("不可进入的时代");
							return;
						}

						GameState.selectedSceneId = (byte)this.eraNodes[this.placeCursor + this.eraBase][0];
						GameState.nextState = 2;
						this.inputHandler.openScreen((byte)1, (byte) 0);
						return;
				}

			}
			else if (this.inputHandler.isPressed(GameCanvas.keyBack))
			{
				// Back sets state 1 and takes penalty(60) from the hero's gold.
				this.inputHandler.setState((byte)1);
				GameState.hero.gold -= GameState.penalty(60);
			}

		}

	}

	/**
	 * 渲染NPC菜单
	 * @param graphics 图形类
	 */
	private void renderNpcMenu(Graphics graphics)
	{
		// The menu is centred on the 320 by 240 screen. Each 21 px row shows npcWords[option], so
		// the option code picks both the label and the action below.
		int x = 160 - this.npcMenuBack.width / 2;
		int y = 120 - this.npcMenuBack.height / 2;
		this.npcMenuBack.draw(graphics, x, y, 20);

		for (int i = 0; i < GameState.currentNpc.options.length; ++i)
		{
			this.npcWords[GameState.currentNpc.options[i]].draw(graphics, x + 12, y + 10 + i * 21, 20);
		}

		this.menuArrow.draw(graphics, x + 42, y + 12 + this.rowCursor * 21, 20);
		if (this.subState != 0)
		{
			return;
		}

		// Up and Down wrap over options.length rows.
		if (this.inputHandler.isPressed(GameCanvas.keyUp))
		{
			this.pressCounters[0] = 0;
			if (--this.rowCursor < 0)
			{
				this.rowCursor = (byte)(GameState.currentNpc.options.length - 1);
			}

		}
		else if (this.inputHandler.isPressed(GameCanvas.keyDown))
		{
			this.pressCounters[0] = 0;
			if (++this.rowCursor > GameState.currentNpc.options.length - 1)
			{
				this.rowCursor = 0;
			}

		}
		else
		{
			if (this.inputHandler.isPressed(GameCanvas.keyFire))
			{
				this.pressCounters[0] = 0;
				// Option 0 queues the NPC's dialog by its dialogId alone, while task dialogs add a
				// "dialog" prefix. Options 1 to 4 switch this scene to modes 3, 1, 2 and 4 through
				// enterMode, which resets cursors and actions.
				switch (GameState.currentNpc.options[this.rowCursor])
				{
					case 0:
						this.exitFlag = true;
						GameState.pendingDialog = true;
						GameState.dialogName = new StringBuffer().append(GameState.currentNpc.dialogId).append("").toString();
						return;

					case 1:
						enterMode(3);
						return;

					case 2:
						enterMode(1);
						return;

					case 3:
						enterMode(2);
						return;

					case 4:
						enterMode(4);
						return;

					case 5:
						{
						// Option 5 costs 188 points, or 651 in era 1 and 854 in era 2. With enough
						// points it asks to confirm action 12, and requiredSteps[12] = {0, 2}
						// completes once the dialog answers.
						int need = 188;
						switch (GameState.era)
						{
							case 1:
								need = 651;
								break;
							case 2:
								need = 854;
								break;
						}

						if (PlayerStats.evolutionPoints >= need)
						{
							showMessage(new StringBuffer().append("需要").append(need).append("进化值，变异吗？").toString());
							this.actionState[0] = 12;
						}
						else
						{
							showNotice("进化值不够");
						}

						return;
						}	

					case 6:
						// Option 6 saves at once and shows a notice; it uses no action steps.
						GameCanvas.saveGame();
						showNotice("保存完毕");
						return;
						
				}

			}
			else if (this.inputHandler.isPressed(GameCanvas.keyBack))
			{
				this.exitFlag = true;
				this.rowCursor = 0;
				this.pressCounters[0] = 0;
			}

		}

	}
	/**
	 * 渲染物品版面
	 * @param graphics 图形类
	 * @param x X轴
	 * @param y Y轴
	 * @param group 当前图片组
	 */
	private void renderItemPanel(Graphics graphics, int x, int y, ItemGroup group)
	{
		// The group is drawn 32 px right of and 9 px below the panel origin, with rectImage as its
		// cell frame. The scroll bar sits at x + 149, and its thumb moves between y + 6 and y + 56
		// of the original y; e.g. panel y 140 gives 146 to 196.
		group.setPosition(x + 32, y + 9);
		group.draw(graphics, this.rectImage, ((GameScreen)this.inputHandler).game.cursorFrame);
		x += 149;
		y += 1;
		int barY = this.scaledPosition(y + 5, y + 55, group);
		this.rollBar0.draw(graphics, x, y, 20);
		this.rollArrow.draw(graphics, x + 4, barY, 3);
	}

	/**
	 * 渲染光标
	 * @param graphics 图形类
	 * @param x X轴
	 * @param y Y轴
	 * @param index 索引
	 */
	private void renderCursor(Graphics graphics, int x, int y, int index)
	{
		// The cursor frame starts pressCounters[index] * 25 px into selectImage. The counter
		// climbs 0, 1, 2 and stays at 2, so setting it to 0 replays the animation. Index 0 is used
		// for the grid and tree cursor, index 1 for the confirm dialog.
		this.selectImage.drawRegion(graphics, x - 12, y - 14, this.pressCounters[index] * 25, 0, 25, 24, 0);
		if (this.pressCounters[index] < 2)
		{
			this.pressCounters[index]++;
		}

		// During a move (action 7), the source cell is also marked with frame 2 (x 50), but only
		// while its row is one of the three visible rows.
		if (this.actionState[0] == 7)
		{
			x = this.selectedGroup.x + this.selectedIndex % this.selectedGroup.perRow * 21;
			int row = this.selectedIndex / this.selectedGroup.perRow - this.selectedGroup.scrollStart;
			y = this.selectedGroup.y + row * 21;
			if (row >= 0 && row < 3)
			{
				this.selectImage.drawRegion(graphics, x - 12, y - 14, 50, 0, 25, 24, 0);
			}

		}

	}
	
	/**
	 * 渲染物品操作菜单
	 * @param graphics 图形类
	 */
	private  void renderItemMenu(Graphics graphics)
	{
		// Option lists are rebuilt each frame, for the bag only; storage and shop keep the fixed
		// lists set in the constructor. Codes index menuWords and the switch below: 0 use, 1
		// equip, 2 buy, 3 sell, 4 discard, 5 threshold, 6 enhance, 7 move, 8 unequip, 9 effect.
		if (this.currentGrid == this.inventory)
		{
			switch (this.mode)
			{
				case 0:
					// On tab 1 the list depends on kind. Below 7 gets equip, move and discard. 7
					// to 9 gets use, move and discard, plus threshold and effect when locked. 10
					// and up gets only move and discard. Other tabs keep the previous list.
					if (this.tabCursor == 1)
					{
						if (this.currentItem.kind < 7)
						{
							this.currentGrid.actionOptions = new byte[]
							{
									1, 7, 4
							};
						}
						else if (this.currentItem.kind < 10)
						{
							if (this.currentItem.locked)
							{
								this.currentGrid.actionOptions = new byte[]
								{
										0, 5, 9, 7, 4
								};
							}
							else
							{
								this.currentGrid.actionOptions = new byte[]
								{
										0, 7, 4
								};
							}

						}
						else
						{
							this.currentGrid.actionOptions = new byte[]
							{
									7, 4
							};
						}

					}

					break;

				case 1:
					this.inventory.actionOptions = new byte[]
					{
							3, 7, 4
					};
					break;

				// In smithing, kinds 0 to 3 get enhance before move and discard.
				case 2:
					if (this.currentItem.kind <= 3)
					{
						this.currentGrid.actionOptions = new byte[]
						{
								6, 7, 4
						};
					}
					else
					{
						this.currentGrid.actionOptions = new byte[]
						{
								7, 4
						};
					}

			}

		}
		// The menu opens 3 px up and left of the cursor cell and is pushed back inside the screen;
		// e.g. itemX 300 with a 60 px wide back gives x 297, clamped to 260.
		int x = this.itemX - 3;
		int y = this.itemY - 3;
		int width = this.menuBack.width;
		int height = this.menuBack.height;
		if (x + width > 320)
		{
			x = 320 - width;
		}

		if (y + height > 240)
		{
			y = 240 - height;
		}
		this.menuBack.draw(graphics, x, y, 20);
		this.menuArrow.draw(graphics, x + width / 2 + 25, y + 18 + this.menuCursor * 17, 3);

		// Entries are 17 px apart starting at y + 18, and the arrow follows menuCursor with the
		// same spacing.
		for (int i = 0; i < this.currentGrid.actionOptions.length; ++i)
		{
			this.menuWords[this.currentGrid.actionOptions[i]].draw(graphics, x + width / 2, y + 18 + i * 17, 3);
		}

		// Up and Down wrap over the option list. menuCursor goes back to 0 each time the menu
		// opens through setSubState(1).
		if (this.inputHandler.isPressed(GameCanvas.keyUp))
		{
			if (--this.menuCursor < 0)
			{
				this.menuCursor = (byte)(this.currentGrid.actionOptions.length - 1);
			}

		}
		else if (this.inputHandler.isPressed(GameCanvas.keyDown))
		{
			if (++this.menuCursor > this.currentGrid.actionOptions.length - 1)
				{
					this.menuCursor = 0;
				}

		}
		else
		{
			if (this.inputHandler.isPressed(GameCanvas.keyFire))
			{
				// Fire stores the chosen code as step 0. Then it either fills the remaining steps
				// here or opens the popup that will fill them.
				this.actionState[0] = this.currentGrid.actionOptions[this.menuCursor];
				switch (this.actionState[0])
				{
					// Use needs only step 0, so closing the menu lets applyAction run it on the
					// next frame.
					case 0:
						this.setSubState(0);
						return;

					case 1:
						// Step 1 names the storage group to equip into; kinds 0 to 3 map to groups
						// 0 to 3. Any other kind leaves step 1 at -1, and requiredSteps[1] = {0,
						// 1} keeps applyAction from running it.
						switch (this.currentItem.kind)
						{
							case 0:
								this.actionState[1] = 0;
								break;

							case 1:
								this.actionState[1] = 1;
								break;

							case 2:
								this.actionState[1] = 2;
								break;

							case 3:
								this.actionState[1] = 3;
								break;

							default:
								break;
						}

						break;

					case 2:
						{
							// The count affordable is points / cost, capped at the stock count.
							// Example: 500 points, cost 120 and 10 in stock give 4 and open the
							// picker with maximum 4. A count of exactly 1 skips the picker and
							// asks to confirm the price.
							int count;
							if ((count = PlayerStats.evolutionPoints / this.currentItem.cost) > this.currentSlots.counts[this.itemIndex])
							{
								count = this.currentSlots.counts[this.itemIndex];
							}

							if (count > 0)
							{
								if (count == 1)
								{
									this.actionState[3] = 1;
									showMessage(new StringBuffer().append("需要").append(this.actionState[3] * this.currentItem.cost).append("进化值").toString());
									return;
								}

								this.setMaxCount(count);
								return;
							}

							showNotice("您的进化值不够");
							return;
						}

					case 3:
						// A single item skips the picker. The price is count * cost / 10 with
						// integer division; e.g. 3 items of cost 55 sell for 16.
						if (this.currentSlots.counts[this.itemIndex] == 1)
						{
							this.actionState[3] = 1;
							showMessage(new StringBuffer().append("出售价格").append(this.actionState[3] * this.currentItem.cost / 10).append("进化值").toString());
							return;
						}

						this.setMaxCount(this.currentSlots.counts[this.itemIndex]);
						return;

					case 4:
						// Discard waits for the dialog; requiredSteps[4] = {0, 2}, and applyAction
						// discards only on yes.
						showMessage(new StringBuffer().append("真的丢弃").append(this.currentItem.title).append("吗?").toString());
						return;

					case 5:
						// Four type codes use the other threshold. The picker starts at the
						// current value with maximum 99, and its result (step 3) is all that
						// requiredSteps[5] = {0, 3} still needs.
						if (this.currentItem.typeCode != 176 && this.currentItem.typeCode != 175 && this.currentItem.typeCode != 190 && this.currentItem.typeCode != 194)
						{
							this.setCounter(99, GameState.autoUseThreshold);
							return;
						}

						this.setCounter(99, GameState.altAutoUseThreshold);
						return;

					case 6:
						{
							// Enhance checks, in order: the level is below 5, the points cover
							// enhanceTable[level][0], and the bag holds at least
							// enhanceTable[level][1] of item 181. Only then does the confirm open.
							// Each failure shows a notice, which clears the action when closed.
							int owned = this.inventory.countOf(181);
							if (this.currentItem.extra.enhanceLevel >= 5)
							{
								showNotice("已达到最高强化等级");
								return;
							}

							if (PlayerStats.evolutionPoints < GameState.enhanceTable[this.currentItem.extra.enhanceLevel][0])
							{
								showNotice(new StringBuffer().append("您的进化值不够,需要").append(GameState.enhanceTable[this.currentItem.extra.enhanceLevel][0]).append("进化值").toString());
								return;
							}

							if (owned < GameState.enhanceTable[this.currentItem.extra.enhanceLevel][1])
							{
								showNotice(new StringBuffer().append("您的原石不够,需要").append(GameState.enhanceTable[this.currentItem.extra.enhanceLevel][1]).append("个").append("原石").toString());
								return;
							}

							showMessage(new StringBuffer().append("需要").append(GameState.enhanceTable[this.currentItem.extra.enhanceLevel][0]).append("进化值,").append(GameState.enhanceTable[this.currentItem.extra.enhanceLevel][1]).append("个").append("原石").toString());
							return;
						}

					case 7:
						// Move remembers the source cell and closes the menu; prepareMove fills
						// steps 1 and 3 when Fire is pressed on the destination.
						this.selectedGroup = this.currentSlots;
						this.selectedIndex = this.itemIndex;
						break;

					case 8:
						// Group 2 cannot be unequipped; applyAction case 8 checks this again.
						if (this.slotIndex == 2)
						{
							showNotice("不能卸下四肢");
							return;
						}

						this.setSubState(0);
						return;

					case 9:
						this.setSubState(7);
						return;

					default:

						return;
				}

				// Only equip and move reach this point. Equip already has its steps and runs on
				// the next frame; move waits for prepareMove.
				this.setSubState(0);
				return;
			}
			// Back closes the menu; no step was stored, so nothing is pending.
			if (this.inputHandler.isPressed(GameCanvas.keyBack))
			{
				this.setSubState(0);
			}
		}

	}
	/**
	 * 渲染确认对话框
	 * @param graphics 图形类
	 */
	private void renderDialog(Graphics graphics)
	{
		this.yesNoBack.draw(graphics, 160, 150, 3);
		GameState.drawTextBox(graphics, this.confirmText, 110, 128, 100, 1, GameCanvas.font, 10520145);
		int nextY;
		// choiceCursor 1 is 是 on the left and 0 is 否 on the right. 0 is the default each time the
		// dialog opens.
		if (this.choiceCursor == 0)
		{
			nextY = 198;
		}
		else
		{
			nextY = 123;
		}

		this.wordShi.draw(graphics, 123, 160, 3);
		this.wordFou.draw(graphics, 198, 160, 3);
		this.renderCursor(graphics, nextY, 160, 1);
		// Left picks 是 (1) and Right picks 否 (0). Fire writes the choice as step 2 for both yes
		// and no, so the action runs next frame and its case tests step 2 for 1. Back instead
		// clears the whole action.
		if (this.inputHandler.isPressed(GameCanvas.keyLeft))
		{
			this.choiceCursor = 1;
			this.pressCounters[1] = 0;
		}
		else if (this.inputHandler.isPressed(GameCanvas.keyRight))
		{
			this.choiceCursor = 0;
			this.pressCounters[1] = 0;
		}
		else if (this.inputHandler.isPressed(GameCanvas.keyFire))
		{
			this.actionState[2] = this.choiceCursor;
			this.choiceCursor = 0;
			this.pressCounters[1] = 0;
			GameState.keyTimers[1] = 0;
			this.setSubState(0);
		}
		else if (this.inputHandler.isPressed(GameCanvas.keyBack))
		{
			this.choiceCursor = 0;
			this.setSubState(0);
			this.clearActions();
			this.pressCounters[1] = 0;
			GameState.keyTimers[1] = 0;
		}

	}

	/**
	 * 渲染侧边提示
	 * @param graphics 图形类
	 */
	private void renderSideInfo(Graphics graphics)
	{
		// The side box reads no keys; it stays until something else changes the sub-state.
		this.panelBackSmall.drawRegion(graphics, 320 - this.panelBackSmall.width, 0, 0, 0, 80, 94, 2);
		GameState.drawTextBox(graphics, this.sideText, 320 - this.panelBackSmall.width + 9, 20, 50, 1, GameCanvas.font, 10520145);
	}

	/**
	 * 渲染通知
	 * @param graphics 图形类
	 */
	private void renderNotice(Graphics graphics)
	{
		this.yesNoBack.draw(graphics, 160, 150, 3);
		GameState.drawTextBox(graphics, this.noticeText, 110, 133, 100, 2, GameCanvas.font, 16777215);
		// The notice ignores keys for its first 7 frames, then any held key closes it, so the
		// press that caused it cannot close it at once. Closing also clears the action steps, so
		// an action that raised the notice is dropped.
		++this.waitTimer;
		if (this.waitTimer > 7 && ((GameScreen)this.inputHandler).game.heldKeys != 0)
		{
			GameState.keyTimers[2] = 0;
			this.setSubState(0);
			this.waitTimer = 0;
			this.clearActions();
		}

	}

	/**
	 * 渲染数量选择
	 * @param graphics 图形类
	 */
	private void renderCountPicker(Graphics graphics)
	{
		// The picker sits 90 px right of and 30 px below the current group's origin. Its arrows
		// bob with the same tick % 7 fold as renderEraSelect.
		int x = this.currentSlots.x + 90;
		int y = this.currentSlots.y + 30;
		int dy;
		if ((dy = GameState.tick % 7) > 3)
		{
			dy = 6 - dy;
		}

		this.countBack.draw(graphics, x, y, 3);
		this.countArrow.draw(graphics, x - 6, y - 15 - dy, 20);
		this.countArrow.drawRegion(graphics, x - 6, y - 14 + 25 + dy, 0, 0, 11, 6, 3);
		GameState.drawNumber(graphics, this.countDigits, this.countValue, x + 8, y - 6, false);
		// For action 5 a prompt box is drawn over the picker.
		if (this.actionState[0] == 5)
		{
			this.yesNoBack.draw(graphics, 160, 120, 3);
			GameState.drawTextBox(graphics, "请设置自动使用药品的最低血量百分比", 110, 103, 100, 1, GameCanvas.font, 9863251);
		}

		// Down and Up wrap between 1 and maxCount; e.g. with maximum 4, Up from 4 gives 1 and Down
		// from 1 gives 4.
		if (this.inputHandler.isPressed(GameCanvas.keyDown))
		{
			if (--this.countValue < 1)
			{
				this.countValue = this.maxCount;
			}

		}
		else if (this.inputHandler.isPressed(GameCanvas.keyUp))
		{
			if (++this.countValue > this.maxCount)
			{
				this.countValue = 1;
			}

		}
		else
		{
			if (this.inputHandler.isPressed(GameCanvas.keyFire))
			{
				// Fire stores the count as step 3 and resets countValue to 1. Sell and buy then
				// ask to confirm the total (count * cost / 10 or count * cost). Threshold and move
				// are already complete, so the picker just closes.
				this.actionState[3] = (short)this.countValue;
				this.countValue = 1;
				if (this.actionState[0] == 3)
				{
					showMessage(new StringBuffer().append("出售价格").append(this.actionState[3] * this.currentItem.cost / 10).append("进化值").toString());
				}
				else if (this.actionState[0] == 2)
				{
					showMessage(new StringBuffer().append("共需要").append(this.actionState[3] * this.currentItem.cost).append("进化值").toString());
				}
				else
				{
					this.setSubState(0);
				}

				return;
			}

			// Back resets the value and drops the whole action.
			if (this.inputHandler.isPressed(GameCanvas.keyBack))
			{
				this.countValue = 1;
				this.setSubState(0);
				this.clearActions();
			}

		}

	}

	/**
	 * 渲染两项选择菜单
	 * @param graphics 图形类
	 */
	private void renderEffectMenu(Graphics graphics)
	{
		// Placed and clamped like the item menu. Its two entries are fixed, and its arrow sits 4
		// px lower (y + 22).
		int x = this.itemX - 3;
		int y = this.itemY - 3;
		int width = this.menuBack.width;
		int height = this.menuBack.height;
		if (x + width > 320)
		{
			x = 320 - width;
		}

		if (y + height > 240)
		{
			y = 240 - height;
		}

		this.menuBack.draw(graphics, x, y, 20);
		this.menuWordXing.draw(graphics, x + 22, y + 18, 3);
		this.menuWordJing.draw(graphics, x + 22, y + 18 + 17, 3);
		this.menuArrow.draw(graphics, x + width / 2 + 25, y + 22 + this.effectCursor * 17, 3);
		if (this.inputHandler.isPressed(GameCanvas.keyUp))
		{
			if (--this.effectCursor < 0)
			{
				this.effectCursor = 1;
			}

		}
		else if (this.inputHandler.isPressed(GameCanvas.keyDown))
		{
			if (++this.effectCursor > 1)
			{
				this.effectCursor = 0;
			}

		}
		else
		{
			// Fire stores 0 or 1 as step 1, which completes action 9 ({0, 1}) and is passed to
			// applyItemEffect.
			if (this.inputHandler.isPressed(GameCanvas.keyFire))
			{
				this.setSubState(0);
				this.actionState[1] = this.effectCursor;
				this.effectCursor = 0;
			}
			else if (this.inputHandler.isPressed(GameCanvas.keyBack))
			{
				this.setSubState(0);
				this.effectCursor = 0;
				this.clearActions();
			}

		}

	}

	/**
	 * 若正在移动物品则计算移动数量
	 * @return true 正在移动物品
	 */
	private boolean prepareMove()
	{
		// Called on Fire while action 7 is pending, with the cursor on the destination. Same type:
		// step 1 = 0 (merge) and step 3 = the room left in the stack, capped at the source count;
		// e.g. maxStack 20, destination 15, source 8 gives 5. Different type: step 1 = 1 (swap)
		// and step 3 = 0.
		if (this.actionState[0] == 7)
		{
			if (this.currentItem != null)
			{
				if (this.currentItem.typeCode == this.selectedGroup.items[this.selectedIndex].typeCode)
				{
					this.actionState[3] = (short)(this.currentItem.maxStack - this.currentSlots.counts[this.itemIndex]);
					if (this.selectedGroup.counts[this.selectedIndex] <= this.actionState[3])
					{
						this.actionState[3] = this.selectedGroup.counts[this.selectedIndex];
					}

					this.actionState[1] = 0;
				}
				else
				{
					this.actionState[1] = 1;
					this.actionState[3] = 0;
				}

			}
			else
			{
				// Empty destination: a single source item moves whole, while a stack opens the
				// picker up to its size (at most 99), which fills step 3 later.
				if (this.selectedGroup.counts[this.selectedIndex] == 1)
				{
					this.actionState[3] = 1;
				}
				else
				{
					this.setMaxCount(this.selectedGroup.counts[this.selectedIndex]);
				}

				this.actionState[1] = 0;
			}

			// Returning true stops handleInput from opening the item menu on the destination.
			return true;
		}

		return false;
	}

	/**
	 * 物品格输入处理
	 */
	private void handleInput()
	{
		// Grid keys are ignored while a popup is open.
		if (this.subState != 0)
		{
			return;
		}

		// Fire either completes a pending move or opens the item menu on an occupied cell; on an
		// empty cell with no move it does nothing.
		if (this.inputHandler.isPressed(GameCanvas.keyFire))
		{
			if (this.prepareMove())
			{
				return;
			}

			if (this.currentItem != null)
			{
				this.setSubState(1);
				return;
			}
		}
		else
		{
			if (this.inputHandler.isPressed(GameCanvas.keyBack))
			{
				// Back first cancels a pending move. Otherwise it leaves the grid, raising
				// exitFlag outside mode 0, and resets the cursor fields and the current group's
				// scroll.
				if (this.actionState[0] == 7)
				{
					this.clearActions();
					return;
				}

				if (this.mode != 0)
				{
					this.exitFlag = true;
				}

				this.inPanel = false;
				this.gridIndex = 0;
				this.slotIndex = 0;
				this.itemIndex = 0;
				this.pressCounters[0] = 0;
				GameState.keyTimers[0] = 0;
				this.currentSlots.scrollStart = 0;
				return;
			}

			if (this.inputHandler.isPressed(GameCanvas.keyUp))
			{
				this.pressCounters[0] = 0;
				GameState.keyTimers[0] = 0;
				// rowIndex is the row worked out this frame, before the key moved anything. From
				// row 0, Up goes to neighbors[0]. Otherwise itemIndex moves one row up, and if
				// that row was the top visible one the group scrolls back; e.g. perRow 6,
				// scrollStart 2, itemIndex 13 (row 2) becomes 7 and scrollStart becomes 1.
				if (this.rowIndex <= 0)
				{
					this.changeSlot(this.currentSlots.neighbors[0]);
					return;
				}

				this.itemIndex -= this.currentSlots.perRow;
				if (this.rowIndex - this.currentSlots.scrollStart == 0 && this.currentSlots.scrollStart > 0)
				{
					--this.currentSlots.scrollStart;
					return;
				}

				return;
			}

			if (this.inputHandler.isPressed(GameCanvas.keyDown))
			{
				this.pressCounters[0] = 0;
				GameState.keyTimers[0] = 0;
				// From the last row, Down goes to neighbors[1]. Otherwise itemIndex moves one row
				// down, clamped to size - 1, and the group scrolls forward when the old row was
				// the last visible one and scrollStart is below maxScroll; e.g. visibleRows 3,
				// scrollStart 0, row 2 moves to row 3 and scrollStart becomes 1.
				if (this.rowIndex >= this.currentSlots.rows - 1)
				{
					this.changeSlot(this.currentSlots.neighbors[1]);
					return;
				}

				this.itemIndex += this.currentSlots.perRow;
				if (this.itemIndex > this.currentSlots.size - 1)
				{
					this.itemIndex = (short)(this.currentSlots.size - 1);
				}

				if (this.rowIndex - this.currentSlots.scrollStart != this.currentGrid.visibleRows - 1 || this.currentSlots.scrollStart >= this.currentSlots.maxScroll)
				{
					return;
				}

				++this.currentSlots.scrollStart;
				return;
			}

			if (this.inputHandler.isPressed(GameCanvas.keyLeft))
			{
				this.pressCounters[0] = 0;
				GameState.keyTimers[0] = 0;
				// Left steps within the row and leaves the group only from column 0.
				if (this.columnIndex > 0)
				{
					--this.itemIndex;
					return;
				}

				this.changeSlot(this.currentSlots.neighbors[2]);
				return;
			}

			if (this.inputHandler.isPressed(GameCanvas.keyRight))
			{
				this.pressCounters[0] = 0;
				GameState.keyTimers[0] = 0;
				// The limit for Right is lastRowCount on the last row and perRow elsewhere; e.g.
				// with lastRowCount 2, column 1 of the last row is the end, so Right goes to
				// neighbors[3].
				byte limit = this.rowIndex == this.currentSlots.rows - 1 ? this.currentSlots.lastRowCount : this.currentSlots.perRow;
				if (this.columnIndex < limit - 1)
				{
					++this.itemIndex;
					return;
				}

				this.changeSlot(this.currentSlots.neighbors[3]);
				return;
			}
		}

	}

	/**
	 * 按选项数随机生成档位
	 * @param tier 选项数
	 * @return 随机档位
	 */
	public static int rollTier(int tier)
	{
		// Each tier maps roll ranges to results. Tier 3 gives 0 for rolls 0 to 49, 1 for 50 to 82,
		// and 2 for 83 and up. Tier 4 splits at 40, 70 and 90, and tier 5 at 33, 60, 80 and 93.
		// Any other tier returns 0.
		int roll = GameState.random(0, 99);
		int result = 0;
		switch (tier)
		{
			case 3:
				if (roll < 50)
				{
					result = 0;
				}
				else if (roll < 83)
				{
					result = 1;
				}
				else
				{
					result = 2;
				}
				break;
			case 4:
				if (roll < 40)
				{
					result = 0;
				}
				else if (roll < 70)
				{
					result = 1;
				}
				else if (roll < 90)
				{
					result = 2;
				}
				else
				{
					result = 3;
				}
				break;
			case 5:
				if (roll < 33)
				{
					result = 0;
				}
				else if (roll < 60)
				{
					result = 1;
				}
				else if (roll < 80)
				{
					result = 2;
				}				
				else if (roll < 93)
				{
					result = 3;
				}				
				else
				{
					result = 4;
				}
				break;
			default:
				break;
		}
		
		return result;
	}
	
	/**
	 * 执行动作
	 */
	private void applyAction()
	{
		// An action runs only once all steps in its requiredSteps row are filled; otherwise the
		// partial steps are kept for a later frame.
		if (!this.isActionReady(this.actionState[0]))
		{
			return;
		}

		switch (this.actionState[0])
		{
			case 0:
				this.currentSlots.useItem(this.itemIndex);
				break;

			case 1:
				// Era rules: kind 3 cannot be equipped in era 0 and kind 2 cannot in era 1. These
				// are the slots drawn with rectImageAlt on the equipment page.
				int blocked = 0;
				switch (GameState.era)
				{
					case 0:
						if (this.currentItem.kind == 3)
						{
							blocked = 1;
						}
						break;
					case 1:
						if (this.currentItem.kind == 2)
						{
							blocked = 1;
						}
						break;
					default:
						break;
				}
				if (blocked != 0)
				{
					showNotice("此时代无法装备此物品");
				}
				else
				{
					// Equipping swaps the bag cell with slot 0 of the storage group named in step
					// 1, so the old equipment, if any, lands in the bag cell. Stats are then
					// recomputed.
					if (PlayerStats.level >= this.currentItem.extra.requiredLevel)
					{
						swapItems(this.currentSlots, this.itemIndex, this.storage.groups[this.actionState[1]], 0);
						PlayerStats.updateStats(GameState.hero);
					}
					else
					{
						showNotice(new StringBuffer().append("需要").append(this.currentItem.extra.requiredLevel).append("级才能装备").toString());
					}
				}
				break;

			case 2:
				if (this.actionState[2] == 1)
				{
					// Buying is refused only when the bag has no empty slot and its stacks cannot
					// take the count. The type code is read before removeAmount runs on the shop
					// cell; the cost is still read from currentItem, which keeps the reference
					// taken at the start of render.
					if (!this.inventory.hasEmptySlot() && this.inventory.spaceFor(this.currentItem.typeCode) < this.actionState[3])
					{
						showNotice("背包栏位不足");
						break;
					}

					this.inventory.addAmount(this.currentItem, this.actionState[3]);
					short itemId = this.currentItem.typeCode;
					this.shopGrid.groups[0].removeAmount(this.itemIndex, this.actionState[3]);
					// Example: buying 4 at cost 120 takes 480 points, and the codex log records
					// +4.
					PlayerStats.evolutionPoints -= this.actionState[3] * this.currentItem.cost;
					GameState.codex.log.record(itemId, this.actionState[3], false);
				}
				break;

			case 3:
				if (this.actionState[2] == 1)
				{
					short itemId = this.currentItem.typeCode;
					this.currentSlots.removeAmount(this.itemIndex, this.actionState[3]);
					// Selling returns count * cost / 10 with integer division and logs the count
					// as negative.
					PlayerStats.evolutionPoints += this.actionState[3] * this.currentItem.cost / 10;
					GameState.codex.log.record(itemId, -this.actionState[3], false);
				}

				break;

			case 4:
				if (this.actionState[2] == 1)
				{
					this.currentSlots.discard(this.itemIndex);
				}

				break;

			case 5:
				// This id list must match the one in renderItemMenu case 5.
				if (this.currentItem.typeCode != 176 && this.currentItem.typeCode != 175 && this.currentItem.typeCode != 190 && this.currentItem.typeCode != 194)
				{
					GameState.autoUseThreshold = (byte)this.actionState[3];
				}
				else
				{
					GameState.altAutoUseThreshold = (byte)this.actionState[3];
				}
				break;
			case 6:
				if (this.actionState[2] == 1)
				{
					// Points and stones are paid before the roll, whatever the outcome. Rolls
					// below enhanceTable[level][2] destroy the item, rolls below [2] + [3] fail,
					// and the rest succeed; e.g. with 10 and 30 there, rolls 0 to 9 break, 10 to
					// 39 fail, and 40 and up succeed. The game is saved after each outcome.
					PlayerStats.evolutionPoints -= GameState.enhanceTable[this.currentItem.extra.enhanceLevel][0];
					this.currentGrid.removeItems(181, GameState.enhanceTable[this.currentItem.extra.enhanceLevel][1]);
					GameState.codex.log.record(181, -GameState.enhanceTable[this.currentItem.extra.enhanceLevel][1], false);
					int num;
					if ((num = GameState.random(0, 99)) < GameState.enhanceTable[this.currentItem.extra.enhanceLevel][2])
					{
						short itemId = this.currentItem.typeCode;
						this.currentSlots.removeAt(this.itemIndex);
						GameState.codex.log.record(itemId, -1, false);
						showNotice("物品损坏");
					}
					else if (num < GameState.enhanceTable[this.currentItem.extra.enhanceLevel][2] + GameState.enhanceTable[this.currentItem.extra.enhanceLevel][3])
					{				
						showNotice("强化失败");
					}
					else
					{
						GameState.enhanceItem(this.currentItem);
						showNotice("强化成功");
					}
					
					GameCanvas.saveGame();
				}
				break;
			case 7:
				// Step 1 = 0 merges step 3 items from the source into the destination and removes
				// them from the source. Step 1 = 1 swaps the two cells. changeSlot keeps a move
				// inside one grid.
				if (this.actionState[1] == 0)
				{
					this.currentSlots.mergeAt(this.itemIndex, this.selectedGroup.items[this.selectedIndex], this.actionState[3]);
					this.selectedGroup.removeAmount(this.selectedIndex, this.actionState[3]);
					break;
				}

				swapItems(this.currentSlots, this.itemIndex, this.selectedGroup, this.selectedIndex);
				break;
			case 8:
				// Unequip refuses group 2 again. When the bag is full the item stays in its slot
				// and a notice is shown.
				if (this.slotIndex != 2)
				{
					if (this.inventory.add(this.currentItem))
					{
						this.currentSlots.removeAt(this.itemIndex);
						PlayerStats.updateStats(GameState.hero);
						break;
					}

					showNotice("背包栏位不足");
				}
				break;
			case 9:
				// Step 1 from the effect menu is passed as the third argument of applyItemEffect.
				GameState.applyItemEffect(this.currentItem.typeCode, this.currentItem.score, this.actionState[1]);
				break;

			case 10:
				if (this.actionState[2] == 1)
				{
					this.taskData.abandonTask(this.taskIndex);
					// enterMode(0) resets taskIndex to 0, closes the panel and selects tab 0, so
					// the panel and tab 2 are set again here. With taskIndex now 0, the test below
					// holds only when list 1 is empty; then a second enterMode(0) leaves the panel
					// closed on tab 2.
					this.enterMode(0);
					this.inPanel = true;
					this.tabCursor = 2;
					if (this.taskIndex >= LevelTable.count(1))
					{
						if (LevelTable.count(1) != 0)
						{
							this.taskIndex = (byte)(LevelTable.count(1) - 1);
						}
						else
						{
							this.enterMode(0);
							this.tabCursor = 2;
						}

					}

				}

				break;

			case 11:
				if (this.actionState[2] == 1)
				{
					// Categories 0 to 2 store the node's value as the first, second or third
					// choice. Category 3 flips form between 0 and 1 with abs(form - 1), rebuilds
					// the tree, and moves the cursor to nodes[length - 2 + form], one of the last
					// two nodes. Category 4 sets mutationFlag. Then the choices are applied, state
					// is synced, and the handler goes to state 18.
					PlayerStats.evolutionPoints -= this.currentNode.cost;
					switch (this.currentNode.category)
					{
						case 0:
							this.evolutionTree.firstChoice = this.currentNode.value;
							break;

						case 1:
							this.evolutionTree.secondChoice = this.currentNode.value;
							break;

						case 2:
							this.evolutionTree.thirdChoice = this.currentNode.value;
							break;

						case 3:
							this.evolutionTree.form = (byte)Math.abs(this.evolutionTree.form - 1);
							this.evolutionTree.rebuild(this.evolutionTree.form);
							this.currentNode = this.evolutionTree.nodes[this.evolutionTree.nodes.length - 2 + this.evolutionTree.form];
							break;

						case 4:
							this.evolutionTree.mutationFlag = 1;
					}

					this.evolutionTree.applyChoices();
					GameState.sync();
					this.inputHandler.setState((byte)18);
				}

			break;
			case 12:
				if (this.actionState[2] == 1)
				{
					// This table repeats the one in renderNpcMenu option 5. Keep the two identical.
					int need = 188;
					switch (GameState.era)
					{
						case 1:
							need = 651;
							break;
						case 2:
							need = 854;
							break;
						default:
							break;
					}
					PlayerStats.evolutionPoints -= need;
					// Mutation rolls all three choices again with rollTier. When optionsB has 6
					// entries only tier 4 is used, so its results stay within 0 to 3. form comes
					// from random(0, 1), the tree is rebuilt, and mutationFlag is cleared.
					this.evolutionTree.firstChoice = (byte)rollTier(this.evolutionTree.optionsA.length);
					if (this.evolutionTree.optionsB.length == 6)
					{
						this.evolutionTree.secondChoice = (byte)rollTier(4);
					}
					else
					{
						this.evolutionTree.secondChoice = (byte)rollTier(this.evolutionTree.optionsB.length);
					}
					this.evolutionTree.thirdChoice = (byte)rollTier(this.evolutionTree.optionsC.length);
					this.evolutionTree.form = (byte)GameState.random(0, 1);
					this.evolutionTree.rebuild(this.evolutionTree.form);
					this.currentNode = this.evolutionTree.nodes[this.evolutionTree.nodes.length - 2 + this.evolutionTree.form];
					this.evolutionTree.mutationFlag = 0;
					this.evolutionTree.applyChoices();
					GameState.sync();
					this.inputHandler.setState((byte)18);
				}
				break;
			default:
				break;

		}

		// Steps are cleared after each executed action, refused ones included, so each action runs
		// at most once.
		this.clearActions();
	}

	/**
	 * 动作是否齐全
	 * @param action 动作类型
	 * @return true 齐全 false 不齐全
	 */
	private boolean isActionReady(short action)
	{
		// -1 means no action is pending. requiredSteps is indexed by action code, so codes 0 to 12
		// each need a row there; e.g. action 2 needs steps 0, 3 and 2.
		if (action == -1)
		{
			return false;
		}	

		for (int i = 0; i < requiredSteps[action].length; ++i)
		{
			if (this.actionState[requiredSteps[action][i]] == -1)
			{
				return false;
			}
				
			
		}
		

		return true;
	}

	/**
	 * 重置动作状态
	 */
	private void clearActions()
	{
		for (int i = 0; i < this.actionState.length; ++i)
		{
			this.actionState[i] = -1;
		}

	}
	/**
	 * 按滚动进度换算滚动条位置
	 * @param start 滚动条起始Y轴
	 * @param end Y轴结束
	 * @param group 图片组切片
	 * @return 返回Y轴
	 */
	private int scaledPosition(int start, int end, ItemGroup group)
	{
		short scale;
		// The divisor comes from the group under the cursor, while the progress comes from the
		// group argument. A zero maxScroll returns start, which avoids dividing by zero. Example:
		// maxScroll 9, scrollStart 3, start 146, end 196 gives 50 * 3 / 9 + 146 = 162.
		if ((scale = this.gridArray[this.gridIndex].groups[this.slotIndex].maxScroll) == 0)
		{
			return start;
		}

		return (end - start) * group.scrollStart / scale + start;
	}
	
	/**
	 * 切换切片
	 * @param target 坐标
	 */
	private void changeSlot(byte[] target)
	{
		// A -1 grid means no neighbour. During a move the target must be in the same grid, so this
		// path cannot carry items between bag, storage and shop. The old group's scroll is reset,
		// and render picks up the new group on the next frame.
		if (target[0] != -1 && (this.actionState[0] != 7 || this.actionState[0] == 7 && this.gridIndex == target[0]))
		{
			this.gridIndex = target[0];
			this.slotIndex = target[1];
			this.itemIndex = 0;
			this.pressCounters[0] = 0;
			this.currentSlots.scrollStart = 0;
		}

	}

	/**
	 * 获取指定装备格中的物品
	 * @param index 要获取的格子索引
	 * @return 对应格子
	 */
	public final SaveRecord getSlotItem(int index)
	{
		// Returns null when the slot is empty; the equipment groups are read at index 0 throughout
		// this class.
		return storage.groups[index].items[0];
	}

	/**
	 * 物品交换
	 * @param groupA 物品1
	 * @param indexA 物品1索引
	 * @param groupB 物品2
	 * @param indexB 物品2索引
	 */
	public static void swapItems(ItemGroup groupA, int indexA, ItemGroup groupB, int indexB)
	{
		// delta is occupied(A) - occupied(B). Moving an item from a full A to an empty B gives
		// delta 1, so A.count drops by 1 and B.count rises by 1; two occupied cells give 0. The
		// stack counts swap along with the items.
		int delta = (groupA.items[indexA] != null ? 1 : 0) - (groupB.items[indexB] != null ? 1 : 0);
		SaveRecord temp = groupA.items[indexA];
		short tempCount = groupA.counts[indexA];
		groupA.items[indexA] = groupB.items[indexB];
		groupA.counts[indexA] = groupB.counts[indexB];
		groupA.count -= delta;
		groupB.items[indexB] = temp;
		groupB.counts[indexB] = tempCount;
		groupB.count += delta;
	}

	/**
	 * 打开确认框
	 * @param text 提示文本
	 */
	private void showMessage(String text)
	{
		// Callers set actionState[0] next to this call; the dialog later fills step 2.
		this.confirmText = text;
		this.setSubState(3);
	}

	/**
	 * 显示通知
	 * @param str 通知文本
	 */
	public final void showNotice(String str)
	{
		this.noticeText = str;
		this.setSubState(5);
	}
		
	/**
	 * 设置最大值并打开数量选择
	 * @param max 最大值
	 */
	private void setMaxCount(int max)
	{
		// The picker is capped at 99; e.g. a stack of 150 can be moved at most 99 at a time.
		this.maxCount = max;
		if (this.maxCount > 99)
		{
			this.maxCount = 99;
		}
		this.setSubState(6);
	}

	/**
	 * 设置初始值并打开数量选择
	 * @param max 最大值
	 * @param count 初始值
	 */
	private void setCounter(int max, int count)
	{
		// The start value is set before setMaxCount opens the picker, and it is not clamped to the
		// maximum.
		this.countValue = count;
		this.setMaxCount(max);
	}
	
	
	/**
	 * 图片加载方法
	 */
	public final void loadImages()
	{
		this.panelBack = GameState.loadSprite("bback.png");
		this.panelBackSmall = GameState.loadSprite("bback1.png");
		this.panelBackLarge = GameState.loadSprite("bback2.png");
		int i;

		this.petMoneyDigits = new Sprite[13];
		for (i = 0; i < petMoneyDigits.length; ++i)
		{
			this.petMoneyDigits[i] = GameState.loadSprite(new StringBuffer().append("pnumbermoney").append(i).append(".png").toString());
		}

		// Label frames 0 to 3 are the active tabs and 4 to 7 the idle ones, as renderMain draws
		// them.
		this.labelImages = new Sprite[8];

		for (i = 0; i < labelImages.length; ++i)
		{
			this.labelImages[i] = GameState.loadSprite(new StringBuffer().append("blable").append(i).append(".png").toString());
		}

		this.moneyIcon = GameState.loadSprite("bmoney.png");
		this.moneyDigits = new Sprite[10];

		for (i = 0; i < moneyDigits.length; ++i)
		{
			this.moneyDigits[i] = GameState.loadSprite(new StringBuffer().append("bmoneynum").append(i).append(".png").toString());
		}

		this.rectImage = GameState.loadSprite("brect.png");
		this.rectImageAlt = GameState.loadSprite("brect2.png");
		this.selectImage = GameState.loadSprite("bselect.png");
		this.selectImageAlt = GameState.loadSprite("bselect1.png");
		this.rollArrow = GameState.loadSprite("brollarrow.png");
		this.rollBar0 = GameState.loadSprite("brollbar0.png");
		this.rollBar1 = GameState.loadSprite("brollbar1.png");
		this.yesNoBack = GameState.loadSprite("byesnoback.png");
		this.wordShi = GameState.loadSprite("bwordshi.png");
		this.wordFou = GameState.loadSprite("bwordfou.png");
		this.countBack = GameState.loadSprite("bcountback.png");
		this.countArrow = GameState.loadSprite("bcountarrow.png");
		this.countDigits = new Sprite[10];

		for (i = 0; i < countDigits.length; ++i)
		{
			this.countDigits[i] = GameState.loadSprite(new StringBuffer().append("bcountnum").append(i).append(".png").toString());
		}

		this.menuBack = GameState.loadSprite("bmenuback.png");
		// Ten menu words, indexed by the action codes 0 to 9 held in actionOptions.
		this.menuWords = new Sprite[10];

		for (i = 0; i < menuWords.length; ++i)
		{
			this.menuWords[i] = GameState.loadSprite(new StringBuffer().append("bmenuword").append(i).append(".png").toString());
		}

		this.menuArrow = GameState.loadSprite("bmenuarrow.png");
		this.menuWordXing = GameState.loadSprite("bmenuwordxing.png");
		this.menuWordJing = GameState.loadSprite("bmenuwordjing.png");
		this.infoBack = GameState.loadSprite("binfoback.png");
		// Eleven frames, because renderInfo also draws frame 10 between two numbers.
		this.infoLifeNums = new Sprite[11];

		for (i = 0; i < infoLifeNums.length; ++i)
		{
			this.infoLifeNums[i] = GameState.loadSprite(new StringBuffer().append("binfolifenum").append(i).append(".png").toString());
		}

		this.infoPropNums = new Sprite[10];

		for (i = 0; i < infoPropNums.length; ++i)
		{
			this.infoPropNums[i] = GameState.loadSprite(new StringBuffer().append("binfopropnum").append(i).append(".png").toString());
		}

		this.infoLvNums = new Sprite[10];

		for (i = 0; i < infoLvNums.length; ++i)
		{
			this.infoLvNums[i] = GameState.loadSprite(new StringBuffer().append("binfolvnum").append(i).append(".png").toString());
		}

		this.infoLifeBar = GameState.loadSprite("binfolifebar.png");
		this.infoExpBar = GameState.loadSprite("binfoexpbar.png");
		this.bagBack0 = GameState.loadSprite("bbagback0.png");
		this.bagBack1 = GameState.loadSprite("bbagback1.png");
		// Both bag digit sets have 11 frames; frame 10 is drawn in front of each stat delta.
		this.bagGreenNums = new Sprite[11];

		for (i = 0; i < bagGreenNums.length; ++i)
		{
			this.bagGreenNums[i] = GameState.loadSprite(new StringBuffer().append("bbaginfogreennum").append(i).append(".png").toString());
		}

		this.bagRedNums = new Sprite[11];

		for (i = 0; i < bagRedNums.length; ++i)
		{
			this.bagRedNums[i] = GameState.loadSprite(new StringBuffer().append("bbaginforednum").append(i).append(".png").toString());
		}

		this.questRowBar = GameState.loadSprite("bquestwordrwlb.png");
		// Four system words, of which renderSystemTab draws 1 to 3.
		this.systemWords = new Sprite[4];

		for (i = 0; i < systemWords.length; ++i)
		{
			this.systemWords[i] = GameState.loadSprite(new StringBuffer().append("bsystemword").append(i).append(".png").toString());
		}

		GameState.loadSprite("bsystemwordwanchengdu.png");
		this.systemSound = GameState.loadSprite("bsystemsound.png");
		this.systemSoundBack = GameState.loadSprite("bsystemsoundback.png");
		this.systemWordVolume = GameState.loadSprite("bsystemwordyinliang.png");
		this.systemWordDa = GameState.loadSprite("bsystemwordda.png");
		this.systemWordXiao = GameState.loadSprite("bsystemwordxiao.png");
		// The text page is wrapped once here to width 104 and reused by renderHelpText.
		this.textLines = new MenuBuilder().buildLines(GameState.getText(17), 104);
		this.npcMenuBack = GameState.loadSprite("bnpcmenuback.png");
		// Seven NPC words, indexed by the option codes 0 to 6 of GameState.currentNpc.
		this.npcWords = new Sprite[7];

		for (i = 0; i < npcWords.length; ++i)
		{
			this.npcWords[i] = GameState.loadSprite(new StringBuffer().append("bnpcword").append(i).append(".png").toString());
		}

		this.shopBack = GameState.loadSprite("bshopback.png");
		this.smithingBack = GameState.loadSprite("bsmithingback.png");
		this.jinhuaLabels = new Sprite[3];

		for (i = 0; i < jinhuaLabels.length; ++i)
		{
			this.jinhuaLabels[i] = GameState.loadSprite(new StringBuffer().append("bjinhualabel").append(i).append(".png").toString());
		}

		this.jinhuaRect = GameState.loadSprite("bjinhuarect.png");
		this.jinhuaIconF = GameState.loadSprite("bjinhuaiconf.png");
		this.jinhuaArrow = GameState.loadSprite("bjinhuaarrow.png");
		this.placeSelectBack = GameState.loadSprite("bplaceselectback.png");
	}

	/**
	 * 新遊戲方法
	 */
	public final void newGame()
	{
		// Bag group 0 is set up with 72 and each storage group with 1, then refreshed before the
		// starting items are added.
		this.inventory.initGroup(72, 0);
		this.inventory.refresh();

		for (int i = 0; i < this.storage.size(); ++i)
		{
			this.storage.initGroup(1, i);
		}

		this.storage.refresh();
		// Starting items go into storage groups 0, 1, 2, 4, 5 and 6; group 3 starts empty.
		this.storage.groups[1].add(new SaveRecord(152));
		this.storage.groups[5].add(new SaveRecord(113));
		this.storage.groups[2].add(new SaveRecord(163));
		this.storage.groups[6].add(new SaveRecord(126));
		this.storage.groups[4].add(new SaveRecord(100));
		this.storage.groups[0].add(new SaveRecord(141));
		// Tasks and the evolution tree are reset last.
		this.taskData.reset();
		this.evolutionTree.reset();
	}

	/**
	* 游戏加载方法
	 * @param stream 数据流
	* */
	public final void loadState(DataInputStream stream) throws Exception
	{
		// The groups are rebuilt as in newGame, then filled from the stream in the order saveState
		// wrote them: bag group 0, each storage group, task data, evolution tree. Changing the
		// order in one method without the other breaks loading of saved games.
		this.inventory.initGroup(72, 0);
		this.inventory.refresh();
		this.inventory.groups[0].load(stream);
		for (int i = 0; i < this.storage.size(); ++i)
		{
			this.storage.initGroup(1, i);
		}

		this.storage.refresh();

		for (int i = 0; i < this.storage.size(); ++i)
		{
			this.storage.groups[i].load(stream);
		}

		this.taskData.load(stream);
		this.evolutionTree.load(stream);
	}

	/**
	* 保存游戏
	 * @param stream 数据流
	* */
	public final void saveState(DataOutputStream stream) throws Exception
	{
		// Writes the same four sections in the order loadState reads them; the task data goes
		// through the static LevelTable.save.
		this.inventory.groups[0].save(stream);

		for (int i = 0; i < storage.size(); ++i)
		{
			this.storage.groups[i].save(stream);
		}

		LevelTable.save(stream);
		this.evolutionTree.save(stream);
	}
}
