// Part of the stand-in for the game's server (not the real server): the quest and activity requests
// (the NPC 村长's quests: detail, accept, hand in with reward, abandon, teleport; available quests;
// ring quests; hot activities; the lucky wheel and the NPC task rows). The player's quests are kept
// in memory per character: accepting one puts it in the log, abandoning or handing it in takes it out.
package standin;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public final class QuestModule implements StandInServer.Module {

    /** The NPC's quests: kill five wolves (in progress once accepted), report to the elder (done at once), a level 10 trial. */
    public static final int WOLF_QUEST = 7101, LETTER_QUEST = 7102, TRIAL_QUEST = 7103;
    public static final String WOLF_NAME = "清剿野狼", LETTER_NAME = "新手报到", TRIAL_NAME = "试炼之地的考验";
    public static final int WOLF_GOAL = 5, TRIAL_LEVEL = 10;
    /** The scene-quest category (normal queue on the client). */
    static final byte CATEGORY = 1;
    /** The ring quest row of the NPC (opens at level 40). */
    public static final int RING_QUEST = 7201, RING_LEVEL = 40;
    public static final String RING_NAME = "勇者之环";
    /** Quest rows and ring rows this module adds to the NPC's talk reply (WorldModule.talk). */
    public static final int NPC_QUESTS = 3, RING_ROWS = 1, NPC_ROWS = NPC_QUESTS + RING_ROWS;
    /** Hand-in reward of the report quest. */
    public static final int REWARD_EXP = 100, REWARD_SILVER = 50;
    public static final String REWARD_ITEM = "小还丹";

    /** Hot activities per list (-1 ongoing, 0 daily, 1 hourly, 2 weekly): id, title, status 0 not started / 1 running / 2 ended, target type. */
    public static final int HUNT = 8001, FEAST = 8002, SIGN_IN = 8003, CHEST_HOUR = 8004, GUILD_WAR = 8005;
    static final Object[][] ACTIVITIES = {
        {-1, HUNT, "野狼猎杀", 1, (int) WorldModule.MONSTER_TYPE},
        {-1, FEAST, "村长的宴会", 0, (int) WorldModule.NPC_TYPE},
        {0, SIGN_IN, "每日签到", 1, 0},
        {1, CHEST_HOUR, "整点宝箱", 1, (int) WorldModule.CHEST_TYPE},
        {2, GUILD_WAR, "公会战", 2, 0},
    };

    /** Lucky wheel: kinds, coins each character starts with, cost of a spin, the prize. */
    public static final String WHEEL = "幸运轮盘", WHEEL_BLOOD = "血耀轮盘", WHEEL_GOLD = "金币轮盘";
    public static final int WHEEL_COINS = 10, SPIN_COST = 10;
    public static final String PRIZE = "小还丹", OTHER_CELL = "铁矿石";
    static final int WHEEL_CELLS = 20;
    /** NPC task rows: reputation reward (type 4), donation (type 5), blessing (code 100). */
    public static final String REPUTATION = "声望奖励", DONATE = "捐献银币", BLESSING = "神恩祈福";
    public static final int DONATION = 100, REPUTATION_EXP = 200;

    static {
        WorldModule.NPC_MENU.add(WorldModule.function(37, WHEEL));
        WorldModule.NPC_MENU.add(WorldModule.function(100, BLESSING));
        WorldModule.NPC_MENU.add(WorldModule.task(1, REPUTATION));
        WorldModule.NPC_MENU.add(WorldModule.amount(1, DONATE, DONATION));
    }

    /**
     * Per character: the quests in its log, its wheel coins, whether it took the reputation reward,
     * the experience its donations earned (a point a silver) that 领取奖励 has not paid yet.
     */
    private static final Map<Integer, Set<Integer>> logs = new HashMap<Integer, Set<Integer>>();
    private static final Map<Integer, Integer> coins = new HashMap<Integer, Integer>();
    private static final Set<Integer> rewarded = new HashSet<Integer>();
    private static final Map<Integer, Integer> earned = new HashMap<Integer, Integer>();

    /** The quests in the character's log (accepted, not yet handed in or abandoned). */
    public static synchronized Set<Integer> log(StandInServer.Character c) {
        Set<Integer> s = logs.get(c.id);
        if (s == null) {
            s = new HashSet<Integer>();
            logs.put(c.id, s);
        }
        return s;
    }

    private static synchronized boolean accepted(StandInServer.Character c, int quest) {
        return c != null && log(c).contains(quest);
    }

    private static String name(int quest) {
        return quest == WOLF_QUEST ? WOLF_NAME : quest == LETTER_QUEST ? LETTER_NAME : quest == TRIAL_QUEST ? TRIAL_NAME : null;
    }

    private static int requiredLevel(int quest) {
        return quest == TRIAL_QUEST ? TRIAL_LEVEL : 1;
    }

    /** 1 can accept, 2 in progress, 3 can hand in. */
    private static byte state(StandInServer.Character c, int quest) {
        if (!accepted(c, quest)) {
            return 1;
        }
        return (byte) (quest == LETTER_QUEST ? 3 : 2);
    }

    /** Called by WorldModule.talk: the NPC_QUESTS quest rows (StreamReader.readRecords layout). */
    static void writeQuests(DataOutputStream o, StandInServer.Character c) throws IOException {
        int[] quests = {WOLF_QUEST, LETTER_QUEST, TRIAL_QUEST};
        for (int i = 0; i < quests.length; i++) {
            questRow(o, quests[i], state(c, quests[i]));
        }
    }

    private static void questRow(DataOutputStream o, int quest, byte displayType) throws IOException {
        o.writeInt(quest);
        o.writeUTF(name(quest));
        o.writeByte(displayType);
        o.writeByte(CATEGORY);
        o.writeShort(requiredLevel(quest)); // quest level
        o.writeShort(requiredLevel(quest));
        o.writeByte(-1); // no guild level
        o.writeByte(-1);
        o.writeByte(0); // no reputation
        o.writeByte(0); // done times
        o.writeByte(0); // repeatable
        o.writeByte(-1); // no marriage condition
        o.writeBoolean(false);
        o.writeBoolean(false); // no team
        o.writeByte(0);
        o.writeByte(-1);
    }

    /** Called by WorldModule.talk: the loop (ring) quest rows. */
    static void writeRingQuests(DataOutputStream o) throws IOException {
        o.writeByte(RING_ROWS);
        o.writeInt(RING_QUEST);
        o.writeUTF(RING_NAME);
        o.writeByte(0);
        o.writeByte(0);
        o.writeInt(0);
        o.writeShort(RING_LEVEL);
    }

    @Override
    public boolean answer(StandInServer server, StandInServer.Session session, int opcode, int characterId, DataInputStream in)
            throws IOException {
        StandInServer.Character c = session.character;
        switch (opcode) {
            case 8200: { // a quest's text (0 offered by an NPC, 1 in the log)
                int quest = in.readInt();
                long npc = in.readLong();
                byte type = in.readByte();
                detail(session, c, quest, npc, type, in.readBoolean());
                return true;
            }
            case 8201: // accept
                accept(session, c, in.readInt(), in.readLong());
                return true;
            case 0x2012: { // hand in: the hand-in page
                long npc = in.readLong();
                handIn(session, c, npc, in.readInt());
                return true;
            }
            case 8232: { // hand in: claim the reward
                long npc = in.readLong();
                int quest = in.readInt();
                in.readInt(); // the chosen item (none to choose)
                claim(session, c, npc, quest);
                return true;
            }
            case 8212: // abandon
                abandon(session, c, in.readInt());
                return true;
            case 8345: { // take the ring quest
                long npc = in.readLong();
                ring(session, c, npc, in.readInt());
                return true;
            }
            case 8552: // available quests
                available(session, c);
                return true;
            case 8482: // hot activities of one list
                activities(session, in.readByte());
                return true;
            case 8483: // one activity's detail
                activityDetail(session, in.readInt());
                return true;
            case 8595: // the lucky wheel's kinds
                wheelKinds(session);
                return true;
            case 8582: // open a wheel
                wheel(session, c, in.readByte());
                return true;
            case 8583: { // spin
                byte kind = in.readByte();
                in.readInt();
                spin(session, c, kind);
                return true;
            }
            case 8516: { // NPC task row: the reputation reward
                in.readByte();
                reputation(session, in.readByte());
                return true;
            }
            case 8517: // claim it
                claimReputation(session, c, in.readByte());
                return true;
            case 8592: { // NPC amount row: donate
                in.readLong();
                donate(session, c, in.readInt());
                return true;
            }
            case 8594: // NPC code 100: blessing
                message(session, 0x219201, true, "神恩祈福成功，获得神恩+10");
                return true;
            case 8481: // 领取奖励 at the NPC
                in.readLong();
                claimEarned(session, c);
                return true;
            default:
                return false;
        }
    }

    private static void message(StandInServer.Session session, int reply, boolean ok, String text) throws IOException {
        StandInServer.Packet p = new StandInServer.Packet();
        p.out.writeByte(ok ? 1 : 2);
        p.out.writeUTF(text);
        session.send(reply, p);
    }

    /** 0x200801: the quest's text, goal, rewards and objectives. */
    private static void detail(StandInServer.Session session, StandInServer.Character c, int quest, long npc, byte type, boolean flag)
            throws IOException {
        StandInServer.Packet p = new StandInServer.Packet();
        DataOutputStream o = p.out;
        if (name(quest) == null || (type == 1 && !accepted(c, quest))) {
            o.writeByte(2);
            session.send(0x200801, p);
            return;
        }
        o.writeByte(1);
        o.writeBoolean(flag);
        o.writeInt(quest);
        o.writeByte(CATEGORY);
        o.writeLong(npc);
        o.writeByte(type == 0 ? 0 : 1); // 0: the NPC's offer (ACCEPT), else the log's copy
        if (quest == WOLF_QUEST) {
            o.writeUTF("村外的野狼越来越多，请你去清剿它们。");
            o.writeUTF("击败" + WOLF_GOAL + "只" + WorldModule.MONSTER_NAME + "，然后回来找" + WorldModule.NPC_NAME + "。");
        } else if (quest == LETTER_QUEST) {
            o.writeUTF("欢迎来到新手村，先来村长这里报到吧。");
            o.writeUTF("与" + WorldModule.NPC_NAME + "对话。");
        } else {
            o.writeUTF("试炼之地只接受有经验的勇士。");
            o.writeUTF("达到" + TRIAL_LEVEL + "级后前往试炼之地。");
        }
        rewards(o);
        objectives(o, c, quest);
        session.send(0x200801, p);
    }

    /** The reward arrays (StreamReader.readRecordArrays): exp and silver, one item. */
    private static void rewards(DataOutputStream o) throws IOException {
        o.writeByte(2);
        o.writeByte(44); // 经验
        o.writeInt(REWARD_EXP);
        o.writeByte(45); // 银币
        o.writeInt(REWARD_SILVER);
        o.writeByte(0); // no reputation
        o.writeByte(1);
        o.writeInt(9001);
        o.writeByte(1);
        o.writeInt(9001);
        o.writeUTF(REWARD_ITEM);
        o.writeShort(2);
        o.writeByte(1);
        o.writeByte(0); // nothing to choose
        o.writeByte(0);
        o.writeByte(0);
    }

    /** The objectives (StreamReader.readRecordDetails): hand back to the elder; wolves or a talk. */
    private static void objectives(DataOutputStream o, StandInServer.Character c, int quest) throws IOException {
        o.writeBoolean(quest != LETTER_QUEST); // find path allowed
        o.writeShort(WorldModule.NPC_TYPE); // hand in at the elder
        o.writeUTF(WorldModule.NPC_NAME);
        if (quest == WOLF_QUEST) {
            o.writeByte(1);
            o.writeShort(WorldModule.MONSTER_TYPE);
            o.writeUTF(WorldModule.MONSTER_NAME);
            o.writeShort(0);
            o.writeShort(WOLF_GOAL);
        } else {
            o.writeByte(0);
        }
        o.writeByte(0); // no items to gather
        if (quest == LETTER_QUEST) {
            o.writeByte(1);
            o.writeShort(WorldModule.NPC_TYPE);
            o.writeUTF(WorldModule.NPC_NAME);
            o.writeBoolean(accepted(c, quest));
        } else {
            o.writeByte(0);
        }
    }

    /** 0x200901: the quest joins the log (refused below its level or when already taken). */
    private static void accept(StandInServer.Session session, StandInServer.Character c, int quest, long npc) throws IOException {
        StandInServer.Packet p = new StandInServer.Packet();
        DataOutputStream o = p.out;
        String refusal = null;
        if (c == null || name(quest) == null) {
            refusal = "没有这个任务";
        } else if (accepted(c, quest)) {
            refusal = "您已经接受了这个任务";
        } else if (c.level < requiredLevel(quest)) {
            refusal = "您的等级不足" + requiredLevel(quest) + "级，不能接受此任务";
        }
        if (refusal != null) {
            o.writeByte(2);
            o.writeUTF(refusal);
            o.writeInt(quest);
            o.writeByte(CATEGORY);
            o.writeLong(npc);
            session.send(0x200901, p);
            return;
        }
        synchronized (QuestModule.class) {
            log(c).add(quest);
        }
        o.writeByte(1);
        o.writeUTF("");
        o.writeInt(quest);
        o.writeByte(CATEGORY);
        o.writeLong(npc); // given by
        o.writeLong(npc); // handed in at the same NPC: it stays in its menu
        o.writeByte(state(c, quest));
        o.writeBoolean(quest == WOLF_QUEST); // offer to find the way
        if (quest == WOLF_QUEST) {
            o.writeInt(WorldModule.EXIT_MAP); // 立刻传送 goes to the wolves' map
            o.writeUTF(WorldModule.MAP_NAMES[WorldModule.EXIT_MAP]);
        } else {
            o.writeInt(0);
        }
        o.writeLong(0); // no escort
        o.writeByte(0); // no item counts
        session.send(0x200901, p);
    }

    /** 0x201201: the hand-in page of a finished quest (type 0: nothing to hand in). */
    private static void handIn(StandInServer.Session session, StandInServer.Character c, long npc, int quest) throws IOException {
        StandInServer.Packet p = new StandInServer.Packet();
        DataOutputStream o = p.out;
        boolean ok = state(c, quest) == 3;
        o.writeByte(ok ? 1 : 0);
        o.writeLong(npc);
        o.writeInt(quest);
        if (ok) {
            o.writeUTF("你来了，很好！这是你的奖励：经验+" + REWARD_EXP + "，银币+" + REWARD_SILVER + "，" + REWARD_ITEM + "×2。");
            objectives(o, c, quest);
        }
        session.send(0x201201, p);
    }

    /** 0x202801: the quest leaves the log, the reward is given, the NPC offers it again. */
    private static void claim(StandInServer.Session session, StandInServer.Character c, long npc, int quest) throws IOException {
        StandInServer.Packet p = new StandInServer.Packet();
        DataOutputStream o = p.out;
        boolean ok = state(c, quest) == 3;
        if (ok) {
            synchronized (QuestModule.class) {
                log(c).remove(quest);
                c.gold += REWARD_SILVER;
            }
        }
        o.writeByte(ok ? 1 : 2);
        o.writeUTF(ok ? "获得经验+" + REWARD_EXP + "，银币+" + REWARD_SILVER + "，" + REWARD_ITEM + "×2" : "任务尚未完成");
        o.writeLong(npc);
        o.writeInt(quest);
        o.writeByte(CATEGORY);
        if (ok) {
            o.writeByte(1);
            questRow(o, quest, (byte) 1);
        }
        session.send(0x202801, p);
    }

    /** 0x201401: the quest leaves the log. */
    private static void abandon(StandInServer.Session session, StandInServer.Character c, int quest) throws IOException {
        StandInServer.Packet p = new StandInServer.Packet();
        DataOutputStream o = p.out;
        boolean ok;
        synchronized (QuestModule.class) {
            ok = c != null && log(c).remove(quest);
        }
        o.writeByte(ok ? 1 : 2);
        o.writeUTF(ok ? "" : "您没有接受这个任务");
        o.writeBoolean(false); // not kept: abandoned
        o.writeByte(ok ? 1 : 0);
        if (ok) {
            o.writeInt(quest);
            o.writeByte(CATEGORY);
        }
        session.send(0x201401, p);
    }

    /** 0x209901: the ring quest opens at level RING_LEVEL. */
    private static void ring(StandInServer.Session session, StandInServer.Character c, long npc, int quest) throws IOException {
        StandInServer.Packet p = new StandInServer.Packet();
        DataOutputStream o = p.out;
        boolean ok = c != null && quest == RING_QUEST && c.level >= RING_LEVEL;
        o.writeByte(ok ? 1 : 2);
        o.writeUTF(ok ? "" : "您的等级不足" + RING_LEVEL + "级，不能领取" + RING_NAME);
        o.writeLong(npc);
        o.writeInt(quest);
        session.send(0x209901, p);
    }

    /** 0x216801: the quests the character can take now (1) or later (0), with the NPC that gives them. */
    private static void available(StandInServer.Session session, StandInServer.Character c) throws IOException {
        int[] quests = {WOLF_QUEST, LETTER_QUEST, TRIAL_QUEST};
        StandInServer.Packet p = new StandInServer.Packet();
        DataOutputStream o = p.out;
        int n = 0;
        for (int i = 0; i < quests.length; i++) {
            if (!accepted(c, quests[i])) {
                n++;
            }
        }
        o.writeByte(1);
        o.writeShort(n);
        for (int i = 0; i < quests.length; i++) {
            if (!accepted(c, quests[i])) {
                o.writeInt(quests[i]);
                o.writeByte(c != null && c.level >= requiredLevel(quests[i]) ? 1 : 0);
                o.writeUTF(name(quests[i]));
                o.writeByte(requiredLevel(quests[i]));
                o.writeShort(WorldModule.NPC_TYPE); // find path: the NPC that gives it
                o.writeUTF(WorldModule.NPC_NAME);
            }
        }
        session.send(0x216801, p);
    }

    /** 0x212201: one list of hot activities (no icon: '*' stays off). */
    private static void activities(StandInServer.Session session, byte list) throws IOException {
        StandInServer.Packet p = new StandInServer.Packet();
        DataOutputStream o = p.out;
        o.writeByte(1);
        o.writeUTF("");
        o.writeByte(list);
        o.writeInt(0); // no icon
        o.writeInt(0);
        o.writeBoolean(false);
        int n = 0;
        for (int i = 0; i < ACTIVITIES.length; i++) {
            if ((Integer) ACTIVITIES[i][0] == list) {
                n++;
            }
        }
        o.writeShort(n);
        for (int i = 0; i < ACTIVITIES.length; i++) {
            Object[] a = ACTIVITIES[i];
            if ((Integer) a[0] == list) {
                o.writeInt((Integer) a[1]);
                o.writeUTF("");
                o.writeUTF("19:00");
                o.writeUTF("21:00");
                o.writeUTF((String) a[2]);
                o.writeByte(1); // once
                o.writeByte(0);
                o.writeByte((Integer) a[3]);
                o.writeShort((Integer) a[4]);
            }
        }
        session.send(0x212201, p);
    }

    /** 0x212301: an activity's rewards and text. */
    private static void activityDetail(StandInServer.Session session, int id) throws IOException {
        StandInServer.Packet p = new StandInServer.Packet();
        DataOutputStream o = p.out;
        String title = null;
        for (int i = 0; i < ACTIVITIES.length; i++) {
            if ((Integer) ACTIVITIES[i][1] == id) {
                title = (String) ACTIVITIES[i][2];
            }
        }
        if (title == null) {
            o.writeByte(2);
            o.writeUTF("没有这个活动");
            session.send(0x212301, p);
            return;
        }
        o.writeByte(1);
        o.writeUTF("");
        o.writeUTF(title + "：每天19:00-21:00开放，参加即可获得丰厚奖励。");
        o.writeByte(1);
        o.writeByte(44);
        o.writeInt(500);
        o.writeByte(1);
        o.writeInt(9001);
        o.writeByte(1);
        o.writeInt(9001);
        o.writeUTF(REWARD_ITEM);
        o.writeShort(1);
        o.writeByte(1);
        session.send(0x212301, p);
    }

    /** 0x219301: the kinds of lucky wheel. */
    private static void wheelKinds(StandInServer.Session session) throws IOException {
        StandInServer.Packet p = new StandInServer.Packet();
        DataOutputStream o = p.out;
        o.writeByte(1);
        o.writeUTF("");
        o.writeByte(2);
        o.writeUTF(WHEEL_BLOOD);
        o.writeByte(1);
        o.writeUTF("每次消耗" + SPIN_COST + "血耀币");
        o.writeUTF(WHEEL_GOLD);
        o.writeByte(2);
        o.writeUTF("每次消耗" + SPIN_COST + "金币");
        session.send(0x219301, p);
    }

    private static synchronized int coins(StandInServer.Character c) {
        Integer n = coins.get(c.id);
        return n == null ? WHEEL_COINS : n;
    }

    /** 0x218601: the wheel's 20 cells (prize cells are level 1, the rest level 2), coins and cost. */
    private static void wheel(StandInServer.Session session, StandInServer.Character c, byte kind) throws IOException {
        StandInServer.Packet p = new StandInServer.Packet();
        DataOutputStream o = p.out;
        o.writeByte(1);
        o.writeUTF("");
        o.writeByte(kind);
        o.writeUTF(WHEEL);
        o.writeBoolean(true);
        o.writeInt(c == null ? 0 : coins(c)); // coins
        o.writeInt(SPIN_COST); // cost of a spin
        o.writeUTF("");
        o.writeByte(WHEEL_CELLS);
        for (int i = 0; i < WHEEL_CELLS; i++) {
            boolean prize = i % 5 == 0;
            o.writeByte(prize ? 1 : 2);
            o.writeByte(1);
            ItemModule.Item item = new ItemModule.Item(prize ? 9001 : 9002, 1, prize ? PRIZE : OTHER_CELL);
            item.write(o);
        }
        session.send(0x218601, p);
    }

    /** 0x218701: a spin lands on a prize cell (refused without coins enough). */
    private static void spin(StandInServer.Session session, StandInServer.Character c, byte kind) throws IOException {
        StandInServer.Packet p = new StandInServer.Packet();
        DataOutputStream o = p.out;
        int left;
        synchronized (QuestModule.class) {
            left = c == null ? 0 : coins(c);
            if (left >= SPIN_COST) {
                left -= SPIN_COST;
                coins.put(c.id, left);
            } else {
                o.writeByte(2);
                o.writeUTF("您的血耀币不足" + SPIN_COST + "，不能转动轮盘");
                o.writeByte(kind);
                o.writeInt(left);
                session.send(0x218701, p);
                return;
            }
        }
        o.writeByte(1);
        o.writeUTF("");
        o.writeByte(kind);
        o.writeInt(left);
        o.writeUTF("");
        o.writeByte(1); // stops on a level 1 cell
        o.writeBoolean(true);
        session.send(0x218701, p);
    }

    /** 0x214401: the reputation reward row's rewards (mode 1: claimable). */
    private static void reputation(StandInServer.Session session, byte sub) throws IOException {
        StandInServer.Packet p = new StandInServer.Packet();
        DataOutputStream o = p.out;
        o.writeByte(1);
        o.writeUTF("");
        o.writeByte(1);
        o.writeByte(sub);
        o.writeByte(1);
        o.writeByte(44);
        o.writeInt(REPUTATION_EXP);
        o.writeByte(0);
        session.send(0x214401, p);
    }

    /** 0x214501: the reputation reward, once per character. */
    private static void claimReputation(StandInServer.Session session, StandInServer.Character c, byte index) throws IOException {
        boolean ok;
        synchronized (QuestModule.class) {
            ok = c != null && rewarded.add(c.id);
        }
        message(session, 0x214501, ok, ok ? "领取成功，获得经验+" + REPUTATION_EXP : "您已经领取过" + REPUTATION);
    }

    /** 0x219001: the donation takes silver (refused without enough). */
    private static void donate(StandInServer.Session session, StandInServer.Character c, int amount) throws IOException {
        boolean ok;
        synchronized (QuestModule.class) {
            ok = c != null && c.gold >= amount;
            if (ok) {
                c.gold -= amount;
                earned.put(c.id, amount + (earned.containsKey(c.id) ? earned.get(c.id) : 0));
            }
        }
        message(session, 0x219001, ok, ok ? "感谢您捐献" + amount + "银币" : "您的银币不足" + amount);
    }

    /** 0x212101: 领取奖励 pays what the donations earned, once (refused when nothing is due). */
    private static void claimEarned(StandInServer.Session session, StandInServer.Character c) throws IOException {
        Integer exp;
        synchronized (QuestModule.class) {
            exp = c == null ? null : earned.remove(c.id);
        }
        message(session, 0x212101, exp != null, exp != null ? "领取成功，获得经验+" + exp : "您当前没有可领取的奖励");
    }
}
