import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

/**
 * The task script: tasks, NPCs and places (levels), read from a plain text file.
 * Task status: 0 not yet open, 1 open at its giver, 3 accepted, 4 finished.
 * List 0 is the tasks of the NPC being talked to (GameState.currentNpc): those it gives, once open,
 * and those it receives, once accepted. List 1 is the player's accepted tasks.
 */
public final class LevelTable {

	public static Task[] tasks = new Task[0];
	public static Level[] levels = new Level[0];
	public static Npc[] npcs = new Npc[0];
	private static int openAtStart;

	public static final class Step {
		/** 8: bring args[1] items of type args[0]; 1: win args[1] fights at place args[0]. */
		public byte type;
		public int[] args;
		public int done = 0;
	}

	public static final class Task {
		public String name;
		public String type;
		public String description;
		public byte status = 0;
		/** Giver, receiver. */
		public short[] npcIds;
		/** The dialogs after accepting and after finishing, -1 for none. */
		public short[] dialogIds;
		public Step[] steps;
		/** Each {what, amount, item}: what is p points, e exp, g gold, i items, t the era. */
		public String[][] rewards;
		public int[] unlocks;
	}

	public static final class Level {
		public byte sceneId;
		public String name;
		public int[] npcIds;
		public String monster;
		/** hp, attack, defence, exp, points, gold, chance in 100 of a random-content record. */
		public int[] stats;
		public int clearWins;
		public int wins = 0;
		public byte rank = 0;
	}

	public static final class Npc {
		public int id;
		public String name;
		/** The NPC menu's options: 0 talk, 1 tasks, 2 shop, 3 smithing, 4 evolution, 5 mutation, 6 save. */
		public byte[] options;
		public int dialogId;
		/** The shop's stock: {item id, count}. */
		public int[][] stock;
	}

	/**
	 * Reads the script at path. Tasks below openAtStart (here 1: task 0) are open on a new game;
	 * the script holds at most maxTasks tasks (here 156).
	 */
	public LevelTable(String path, int openAtStart, int maxTasks) {
		LevelTable.openAtStart = openAtStart;
		Vector t = new Vector(), l = new Vector(), n = new Vector();
		String[] lines = GameState.split(SaveRegistry.readAll(path), '\n');
		for (int i = 0; i < lines.length; i++) {
			String[] f = GameState.split(lines[i].trim(), '|');
			if (f[0].equals("npc")) {
				Npc npc = new Npc();
				npc.id = Integer.parseInt(f[1]);
				npc.name = f[2];
				int[] options = numbers(f[3]);
				npc.options = new byte[options.length];
				for (int j = 0; j < options.length; j++) {
					npc.options[j] = (byte) options[j];
				}
				npc.dialogId = Integer.parseInt(f[4]);
				String[] stock = f[5].equals("-") ? new String[0] : GameState.split(f[5], ',');
				npc.stock = new int[stock.length][];
				for (int j = 0; j < stock.length; j++) {
					npc.stock[j] = numbers(GameState.split(stock[j], ':'));
				}
				n.addElement(npc);
			} else if (f[0].equals("level")) {
				Level level = new Level();
				level.sceneId = Byte.parseByte(f[1]);
				level.name = f[2];
				level.npcIds = numbers(f[3]);
				level.monster = f[4];
				level.stats = numbers(f[5]);
				level.clearWins = Integer.parseInt(f[6]);
				l.addElement(level);
			} else if (f[0].equals("task") && t.size() < maxTasks) {
				Task task = new Task();
				task.name = f[1];
				task.type = f[2];
				task.description = f[3];
				task.npcIds = new short[] { Short.parseShort(f[4]), Short.parseShort(f[5]) };
				String[] steps = f[6].equals("-") ? new String[0] : GameState.split(f[6], ',');
				task.steps = new Step[steps.length];
				for (int j = 0; j < steps.length; j++) {
					int[] s = numbers(GameState.split(steps[j], ':'));
					task.steps[j] = new Step();
					task.steps[j].type = (byte) s[0];
					task.steps[j].args = new int[] { s[1], s[2] };
				}
				String[] rewards = f[7].equals("-") ? new String[0] : GameState.split(f[7], ',');
				task.rewards = new String[rewards.length][];
				for (int j = 0; j < rewards.length; j++) {
					task.rewards[j] = GameState.split(rewards[j], ':');
				}
				task.dialogIds = new short[] { Short.parseShort(f[8]), Short.parseShort(f[9]) };
				task.unlocks = f[10].equals("-") ? new int[0] : numbers(f[10]);
				t.addElement(task);
			}
		}
		tasks = new Task[t.size()];
		t.copyInto(tasks);
		levels = new Level[l.size()];
		l.copyInto(levels);
		npcs = new Npc[n.size()];
		n.copyInto(npcs);
		reset();
	}

	private static int[] numbers(String list) {
		return numbers(GameState.split(list, ','));
	}

	private static int[] numbers(String[] parts) {
		int[] out = new int[parts.length];
		for (int i = 0; i < parts.length; i++) {
			out[i] = Integer.parseInt(parts[i]);
		}
		return out;
	}

	private static boolean inList(Task task, int list) {
		if (list == 1) {
			return task.status == 3;
		}
		int npc = GameState.currentNpc == null ? -1 : GameState.currentNpc.id;
		return task.status >= 1 && task.npcIds[0] == npc || task.status >= 3 && task.npcIds[1] == npc;
	}

	public static int count(int list) {
		int n = 0;
		for (int i = 0; i < tasks.length; i++) {
			if (inList(tasks[i], list)) {
				n++;
			}
		}
		return n;
	}

	/** The table index of entry i of the list. */
	public static int indexOf(int i, int list) {
		for (int j = 0; j < tasks.length; j++) {
			if (inList(tasks[j], list) && i-- == 0) {
				return j;
			}
		}
		return -1;
	}

	/** which 0: the task's name; 1: its type. */
	public static String getName(int i, int list, int which) {
		Task task = tasks[indexOf(i, list)];
		return which == 0 ? task.name : task.type;
	}

	/** 1 when every fight the task asks for is won, else 0. */
	public static int getState(int i, int list) {
		Task task = tasks[indexOf(i, list)];
		for (int j = 0; j < task.steps.length; j++) {
			if (task.steps[j].type == 1 && task.steps[j].done < task.steps[j].args[1]) {
				return 0;
			}
		}
		return 1;
	}

	public static String getDescription(int i, int list) {
		return tasks[indexOf(i, list)].description;
	}

	/** One line a step; none for a task that is only a talk with its receiver. */
	public static String[] getGoals(int i, int list) {
		Step[] steps = tasks[indexOf(i, list)].steps;
		String[] goals = new String[steps.length];
		for (int j = 0; j < steps.length; j++) {
			if (steps[j].type == 8) {
				goals[j] = "收集" + new SaveRecord(steps[j].args[0]).title + " x" + steps[j].args[1];
			} else {
				goals[j] = "在" + levels[steps[j].args[0]].name + "战胜" + levels[steps[j].args[0]].monster + " " + steps[j].done + "/" + steps[j].args[1];
			}
		}
		return goals;
	}

	public static String[] getRewards(int i, int list) {
		String[][] rewards = tasks[indexOf(i, list)].rewards;
		String[] out = new String[rewards.length];
		for (int j = 0; j < rewards.length; j++) {
			String what = rewards[j][0];
			out[j] = what.equals("p") ? "进化值 " + rewards[j][1] : what.equals("e") ? "经验 " + rewards[j][1]
					: what.equals("g") ? "金币 " + rewards[j][1] : what.equals("t") ? "进入新的时代"
					: new SaveRecord(Integer.parseInt(rewards[j][2])).title + " x" + rewards[j][1];
		}
		return out;
	}

	public static String getNpcName(int id) {
		for (int i = 0; i < npcs.length; i++) {
			if (npcs[i].id == id) {
				return npcs[i].name;
			}
		}
		return "";
	}

	/** Entry i of list 0 is accepted and this NPC receives it. */
	public static boolean isComplete(int i) {
		Task task = tasks[indexOf(i, 0)];
		return task.status == 3 && task.npcIds[1] == GameState.currentNpc.id;
	}

	/** Entry i of list 0 is open at this NPC. */
	public static boolean canClaim(int i) {
		return tasks[indexOf(i, 0)].status == 1;
	}

	/** A fight won at place: counted by the accepted tasks that ask for it. */
	public static void recordWin(int place) {
		for (int i = 0; i < tasks.length; i++) {
			for (int j = 0; j < tasks[i].steps.length; j++) {
				Step step = tasks[i].steps[j];
				if (tasks[i].status == 3 && step.type == 1 && step.args[0] == place && step.done < step.args[1]) {
					step.done++;
				}
			}
		}
	}

	/** Entry i of list 0: the items it asks for are taken, its rewards given, the next tasks opened. */
	public void finishTask(int i) {
		Task task = tasks[indexOf(i, 0)];
		Inventory bag = GameCanvas.instance.worldState.scene.inventory;
		for (int j = 0; j < task.steps.length; j++) {
			if (task.steps[j].type == 8) {
				bag.removeItems(task.steps[j].args[0], task.steps[j].args[1]);
				GameState.codex.log.record(task.steps[j].args[0], -task.steps[j].args[1], false);
			}
		}
		task.status = 4;
		for (int j = 0; j < task.rewards.length; j++) {
			String what = task.rewards[j][0];
			int n = Integer.parseInt(task.rewards[j][1]);
			if (what.equals("p")) {
				PlayerStats.evolutionPoints += n;
			} else if (what.equals("e")) {
				PlayerStats.gainExp(n);
			} else if (what.equals("g")) {
				GameState.hero.gold += n;
			} else if (what.equals("t")) {
				GameState.era = (byte) n;
			} else {
				int id = Integer.parseInt(task.rewards[j][2]);
				bag.addAmount(new SaveRecord(id), n);
				GameState.codex.log.record(id, n, true);
			}
		}
		for (int j = 0; j < task.unlocks.length; j++) {
			if (tasks[task.unlocks[j]].status == 0) {
				tasks[task.unlocks[j]].status = 1;
			}
		}
	}

	/** Accepts entry i of list 0. */
	public void claimReward(int i) {
		Task task = tasks[indexOf(i, 0)];
		task.status = 3;
		for (int j = 0; j < task.steps.length; j++) {
			task.steps[j].done = 0;
		}
	}

	/** Gives up entry i of list 1: it is open at its giver again. */
	public void abandonTask(int i) {
		tasks[indexOf(i, 1)].status = 1;
	}

	public void reset() {
		for (int i = 0; i < tasks.length; i++) {
			tasks[i].status = (byte) (i < openAtStart ? 1 : 0);
			for (int j = 0; j < tasks[i].steps.length; j++) {
				tasks[i].steps[j].done = 0;
			}
		}
		for (int i = 0; i < levels.length; i++) {
			levels[i].wins = 0;
			levels[i].rank = 0;
		}
	}

	public static void save(DataOutputStream out) throws Exception {
		for (int i = 0; i < tasks.length; i++) {
			out.writeByte(tasks[i].status);
			for (int j = 0; j < tasks[i].steps.length; j++) {
				out.writeShort(tasks[i].steps[j].done);
			}
		}
		for (int i = 0; i < levels.length; i++) {
			out.writeShort(levels[i].wins);
			out.writeByte(levels[i].rank);
		}
	}

	public void load(DataInputStream in) throws Exception {
		for (int i = 0; i < tasks.length; i++) {
			tasks[i].status = in.readByte();
			for (int j = 0; j < tasks[i].steps.length; j++) {
				tasks[i].steps[j].done = in.readShort();
			}
		}
		for (int i = 0; i < levels.length; i++) {
			levels[i].wins = in.readShort();
			levels[i].rank = in.readByte();
		}
	}
}
