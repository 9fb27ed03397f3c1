// Part of the stand-in for the game's server (not the real server): the world and HUD requests
// (talking to NPCs, gathering, teleports, revive, hotkeys, ...) and the contents of the world
// around the player (an NPC with a function menu, a monster, an exit and a chest).
package standin;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class WorldModule implements StandInServer.Module {

    /** Ids and type ids of what stands near the player. */
    public static final long NPC_ID = 5001, MONSTER_ID = 5002, EXIT_ID = 5003, CHEST_ID = 5004;
    static final short NPC_TYPE = 101, MONSTER_TYPE = 102, EXIT_TYPE = 103, CHEST_TYPE = 104;
    public static final String NPC_NAME = "村长", MONSTER_NAME = "野狼", EXIT_NAME = "试炼之地", CHEST_NAME = "宝箱";
    /** The map the exit leads to. */
    public static final int EXIT_MAP = 2;

    /**
     * One row of the NPC's talk menu (0x101101), in the list the client reads it from:
     * 1 teleport (label, map id, map name, fee, level), 3 activity (param, label),
     * 0 function (action code, label), 4 task (sub action, label), 5 amount request (action code, label, amount).
     */
    public static final class NpcEntry {
        public final int list;
        public final String label;
        public final int code;
        public final int mapId;
        public final String mapName;
        public final int fee;
        public final int level;

        public NpcEntry(int list, String label, int code, int mapId, String mapName, int fee, int level) {
            this.list = list;
            this.label = label;
            this.code = code;
            this.mapId = mapId;
            this.mapName = mapName;
            this.fee = fee;
            this.level = level;
        }
    }

    /**
     * The NPC's function menu. Other modules append their own rows (e.g. in a static block:
     * {@code WorldModule.NPC_MENU.add(WorldModule.function("TRADE"))}); the menu shows them grouped
     * by list in the order above, each list in the order added.
     */
    public static final List<NpcEntry> NPC_MENU = new ArrayList<NpcEntry>();

    /** The activity the NPC's activity row joins. */
    public static final int ACTIVITY = 1;

    public static NpcEntry teleport(String label, int mapId, String mapName, int fee, int level) {
        return new NpcEntry(1, label, 0, mapId, mapName, fee, level);
    }

    public static NpcEntry activity(int param, String label) {
        return new NpcEntry(3, label, param, 0, "", 0, 0);
    }

    public static NpcEntry function(String label) {
        return function(0, label);
    }

    public static NpcEntry function(int actionCode, String label) {
        return new NpcEntry(0, label, actionCode, 0, "", 0, 0);
    }

    public static NpcEntry task(int subAction, String label) {
        return new NpcEntry(4, label, subAction, 0, "", 0, 0);
    }

    public static NpcEntry amount(int actionCode, String label, int amount) {
        return new NpcEntry(5, label, actionCode, 0, "", amount, 0);
    }

    static {
        NPC_MENU.add(teleport("传送到试炼之地", EXIT_MAP, "试炼之地", 0, 1));
        NPC_MENU.add(teleport("传送到王城", 3, "王城", 50, 1));
        NPC_MENU.add(teleport("传送到龙之谷", 4, "龙之谷", 0, 99));
        NPC_MENU.add(activity(ACTIVITY, "参加野狼猎杀"));
        String[] functions = {"交易", "购入征讨令", "治疗", "修理", "装备强化", "装备铭刻", "装备打孔", "宝石镶嵌", "宝石合成",
            "符文合成", "装备灵魂成长", "装备祝福", "创建公会", "公会仓库", "公会商店", "神使强化", "结婚", "神谕套装升级", "勇士套装换取",
            "英雄套装换取", "神谕套装换取", "神谕装换取", "结婚登记", "离婚", "查找公会", "领取奖励", "个人仓库", "我想购买金币", "我想寄售金币",
            "进血耀竞技场", "挑战无限副本", "进入下一层", "离开地图", "参加公会战"};
        for (int i = 0; i < functions.length; i++) {
            NPC_MENU.add(function(functions[i]));
        }
    }

    /** The maps the stand-in knows, by id. */
    public static final String[] MAP_NAMES = {"", "新手村", "试炼之地", "王城", "龙之谷", "血耀竞技场", "公会战场", "无限副本", "活动场地", "战场"};
    public static final int ARENA_MAP = 5, GUILD_WAR_MAP = 6, DUNGEON_MAP = 7, ACTIVITY_MAP = 8, BATTLEFIELD_MAP = 9;
    /** Damage of one attack of the player, and of the monster's answer to it. */
    public static final int PLAYER_DAMAGE = 30, MONSTER_DAMAGE = 60;
    /** Life a potion restores (up to the maximum of 100). */
    public static final int POTION_HEAL = 100;

    /** Per character: the map it stands on, its hp, mana and the monster's hp, the time-gate points, the hotkeys (slot: kind, id). */
    private static final Map<Integer, Integer> maps = new HashMap<Integer, Integer>();
    private static final Map<Integer, Integer> hps = new HashMap<Integer, Integer>();
    private static final Map<Integer, Integer> mps = new HashMap<Integer, Integer>();
    private static final Map<Integer, Map<Integer, int[]>> hotkeys = new HashMap<Integer, Map<Integer, int[]>>();
    private static final Map<Integer, Integer> monsterHps = new HashMap<Integer, Integer>();
    private static final Map<Integer, int[][]> gates = new HashMap<Integer, int[][]>();
    private static final Map<Integer, Integer> gateStages = new HashMap<Integer, Integer>();
    private static final Map<Integer, StandInServer.Character> inWorld = new HashMap<Integer, StandInServer.Character>();
    /** The connection of each character in the world, and the characters called to the battlefield (true until they answer). */
    private static final Map<Integer, StandInServer.Session> sessions = new HashMap<Integer, StandInServer.Session>();
    private static final Map<Integer, Boolean> called = new HashMap<Integer, Boolean>();
    static final int GATE_SLOTS = 3;

    /** The character's current hp and mana, as the last fight left them (full before it first enters). */
    static synchronized int[] vitals(int characterId) {
        Integer hp = hps.get(characterId);
        Integer mp = mps.get(characterId);
        return new int[] {hp == null ? 100 : hp, mp == null ? 50 : mp};
    }

    public static synchronized int mapId(StandInServer.Character c) {
        Integer m = maps.get(c.id);
        return m == null ? 1 : m;
    }

    public static String mapName(StandInServer.Character c) {
        return MAP_NAMES[mapId(c)];
    }

    /** The row of a label in the NPC's talk menu (QuestDialog2), after the quest rows. */
    public static int menuIndex(String label) {
        int[] lists = {1, 3, 0, 4, 5};
        int index = 0;
        for (int l = 0; l < lists.length; l++) {
            for (NpcEntry e : NPC_MENU) {
                if (e.list == lists[l]) {
                    if (e.label.equals(label)) {
                        return index + NPC_QUESTS;
                    }
                    index++;
                }
            }
        }
        return -1;
    }

    /**
     * Called by StandInServer on 0x1008 before it answers: the travel type and the request's long and
     * two ints pick the map the character lands on (0 portal/entry, 1 NPC teleporter, 2 exit, 3 world
     * map, 6 time gate, 8 endless dungeon, 9 leave that map).
     */
    static synchronized void travel(StandInServer.Character c, byte type, long target, int a, int b) {
        int to = mapId(c);
        switch (type) {
            case 0:
                if (a > 0) {
                    to = a;
                } else if (b != c.id && b > 0 && b < MAP_NAMES.length) {
                    to = b; // arena or guild war entry
                }
                break;
            case 1:
            case 2:
            case 3:
                to = b;
                break;
            case 6: {
                int[][] points = gates.get(c.id);
                for (int i = 0; points != null && i < points.length; i++) {
                    if (points[i][0] == target && points[i][1] > 0) {
                        to = points[i][1];
                        c.x = (short) points[i][2]; // to the recorded place
                        c.y = (short) points[i][3];
                    }
                }
                break;
            }
            case 8:
                to = DUNGEON_MAP;
                break;
            case 9:
                to = 1;
                break;
            default:
                break;
        }
        if (to > 0 && to < MAP_NAMES.length) {
            maps.put(c.id, to);
        }
    }

    /** Called by StandInServer when the character's connection has ended: it is no longer in the world. */
    static synchronized void left(StandInServer.Character c) {
        inWorld.remove(c.id);
    }

    /** Called by StandInServer after it has sent the map on entering (0x100901, 0x100801). */
    static synchronized void afterMap(StandInServer server, StandInServer.Session session, StandInServer.Character c) throws IOException {
        inWorld.put(c.id, c);
        if (sessions.put(c.id, session) != session && called.get(c.id) == null) { // entered the world: called once a while later
            server.later(BATTLEFIELD_DELAY, () -> callToBattlefield(c.id, session));
        }
        hps.put(c.id, 100);
        mps.put(c.id, 50);
        monsterHps.put(c.id, 100);
        sendScene(server, session, c);
        sendActionBar(server, session, c.id);
        if (welcomed.put(c.id, Boolean.TRUE) == null) { // a notice that waits under '#'
            StandInServer.Packet p = new StandInServer.Packet();
            p.out.writeByte(0);
            p.out.writeByte(0);
            p.out.writeUTF(NOTICE_TITLE);
            p.out.writeUTF(NOTICE_TEXT);
            session.send(0x900501, p);
        }
    }

    public static final String NOTICE_TITLE = "系统公告", NOTICE_TEXT = "欢迎来到新手村！";
    public static final String BATTLEFIELD_CALL = "战场即将开启，是否前往战场？";

    /** Milliseconds after a character enters the world until the battlefield call (tests may set it). */
    public static long BATTLEFIELD_DELAY = 20000;

    /**
     * 0x214701: the server calls a character still in the world on that connection, once, to the
     * battlefield (the client asks 同意/拒绝 and answers 8520).
     */
    private static void callToBattlefield(int characterId, StandInServer.Session session) throws IOException {
        synchronized (WorldModule.class) {
            if (sessions.get(characterId) != session || called.get(characterId) != null) {
                return;
            }
            called.put(characterId, Boolean.TRUE);
        }
        StandInServer.Packet p = new StandInServer.Packet();
        p.out.writeByte(1);
        p.out.writeUTF(BATTLEFIELD_CALL);
        session.send(0x214701, p);
    }
    private static final Map<Integer, Boolean> welcomed = new HashMap<Integer, Boolean>();

    /** The basic attack (a spell record as StreamReader.readSpell reads it). */
    static void attackSpell(DataOutputStream o) throws IOException {
        o.writeInt(1);
        o.writeInt(ATTACK_SPELL);
        o.writeByte(1);
        o.writeInt(0);
        o.writeUTF(ATTACK_NAME);
        o.writeShort(0); // mana
        o.writeShort(100); // range
        o.writeInt(1); // targets enemies
        o.writeByte(0);
        o.writeByte(0);
        o.writeShort(0);
        o.writeByte(0);
        o.writeShort(0);
        o.writeByte(0);
        o.writeShort(-1); // no displacement of the target (the pending position Actor.step applies)
        o.writeByte(-1);
        o.writeShort(1); // cooldown s
        o.writeShort(0);
    }

    public static final int ATTACK_SPELL = 1;
    public static final String ATTACK_NAME = "普通攻击";
    /** The action-bar slot (key 9) of the basic attack. */
    public static final int ATTACK_SLOT = 8;

    /** A character's hotkeys by slot (kind 0 function, 1 item or 2 spell, id): at first the basic attack on key 9. */
    private static synchronized Map<Integer, int[]> hotkeys(int characterId) {
        Map<Integer, int[]> keys = hotkeys.get(characterId);
        if (keys == null) {
            keys = new HashMap<Integer, int[]>();
            keys.put(ATTACK_SLOT, new int[] {2, ATTACK_SPELL});
            hotkeys.put(characterId, keys);
        }
        return keys;
    }

    /** 0x200501: the action bar on entering, the character's functions, items and spells on their keys, the basic attack selected. */
    static void sendActionBar(StandInServer server, StandInServer.Session session, int characterId) throws IOException {
        StandInServer.Packet p = new StandInServer.Packet();
        DataOutputStream o = p.out;
        List<Map.Entry<Integer, int[]>> functions = new ArrayList<Map.Entry<Integer, int[]>>();
        List<Map.Entry<Integer, int[]>> items = new ArrayList<Map.Entry<Integer, int[]>>();
        List<Map.Entry<Integer, int[]>> spells = new ArrayList<Map.Entry<Integer, int[]>>();
        synchronized (WorldModule.class) {
            for (Map.Entry<Integer, int[]> e : hotkeys(characterId).entrySet()) {
                (e.getValue()[0] == 0 ? functions : e.getValue()[0] == 1 ? items : spells).add(e);
            }
        }
        o.writeByte(1);
        o.writeByte(functions.size());
        for (Map.Entry<Integer, int[]> e : functions) {
            o.writeByte(e.getKey());
            o.writeInt(e.getValue()[1]);
        }
        o.writeByte(items.size());
        for (Map.Entry<Integer, int[]> e : items) {
            o.writeByte(e.getKey());
            server.module(ItemModule.class).writeBound(o, session.character, e.getValue()[1]);
        }
        o.writeByte(spells.size());
        for (Map.Entry<Integer, int[]> e : spells) {
            o.writeByte(e.getKey());
            if (e.getValue()[1] == ATTACK_SPELL) {
                attackSpell(o);
            } else {
                server.module(CharacterModule.class).writeSpell(o, characterId, e.getValue()[1]);
            }
        }
        attackSpell(o);
        session.send(0x200501, p);
    }

    /** 0x101001: one section with the NPC and the monster (player block) and the exit and chest (entity block). */
    static void sendScene(StandInServer server, StandInServer.Session session, StandInServer.Character c) throws IOException {
        StandInServer.Packet types = new StandInServer.Packet();
        short[] typeIds = {NPC_TYPE, MONSTER_TYPE, EXIT_TYPE, CHEST_TYPE};
        types.out.writeShort(typeIds.length);
        for (int i = 0; i < typeIds.length; i++) {
            types.out.writeShort(typeIds[i]);
            types.out.writeByte(0);
            types.out.writeShort(typeIds[i]);
            types.out.writeByte(1);
            types.out.writeByte(1);
        }
        byte[] typeBlob = types.bytes();
        StandInServer.Packet animations = new StandInServer.Packet(); // the sprites, no pictures
        animations.out.writeShort(typeIds.length);
        for (int i = 0; i < typeIds.length; i++) {
            animations.out.writeShort(typeIds[i]);
        }
        byte[] animationBlob = animations.bytes();
        StandInServer.Packet p = new StandInServer.Packet();
        DataOutputStream o = p.out;
        o.writeByte(1);
        o.writeByte(1);
        o.writeInt(1); // section id
        o.writeInt(animationBlob.length);
        o.write(animationBlob);
        o.writeInt(typeBlob.length);
        o.write(typeBlob);
        server.module(CharacterModule.class).writeSpells(o, c.id); // the character's learned spells
        o.writeShort(2);
        unit(o, NPC_ID, NPC_TYPE, NPC_NAME, "新手导师", (byte) 0, 30, c.x + 40, c.y, false);
        unit(o, MONSTER_ID, MONSTER_TYPE, MONSTER_NAME, "", (byte) 9, 1, c.x - 48, c.y + 48, true);
        o.writeShort(2);
        entity(o, EXIT_ID, EXIT_TYPE, EXIT_NAME, (byte) 6, c.x, c.y - 64, EXIT_MAP);
        entity(o, CHEST_ID, CHEST_TYPE, CHEST_NAME, (byte) 7, c.x - 64, c.y, 0);
        session.send(0x101001, p);
    }

    private static void unit(DataOutputStream o, long id, short type, String name, String title, byte pkState, int level,
            int x, int y, boolean hostile) throws IOException {
        o.writeLong(id);
        o.writeShort(type);
        o.writeUTF("");
        o.writeUTF(name);
        o.writeUTF(title);
        o.writeByte(0); // gender
        o.writeByte(0); // not on the overlay layer
        o.writeBoolean(false);
        o.writeBoolean(false);
        o.writeBoolean(false);
        o.writeShort(level); // rank: the level the client shows and checks
        o.writeByte(0); // job
        o.writeByte(pkState);
        o.writeByte(0); // alive
        o.writeByte(0);
        o.writeLong(0); // no owner
        o.writeShort(type); // type id (PlayerData.level, getWidth(): quest targets and find path name it)
        o.writeShort(0);
        o.writeByte(2); // speed
        o.writeBoolean(false);
        o.writeBoolean(false);
        o.writeShort(0);
        o.writeShort(0);
        o.writeShort(x);
        o.writeShort(y);
        o.writeInt(100);
        o.writeInt(100);
        o.writeInt(0);
        o.writeInt(0);
        for (int i = 0; i < 9; i++) {
            o.writeBoolean(hostile);
        }
        o.writeByte(0); // no buffs
        o.writeInt(0); // no companion
        o.writeByte(0); // no waypoints
    }

    private static void entity(DataOutputStream o, long id, short type, String name, byte state, int x, int y, int mapId)
            throws IOException {
        o.writeLong(id);
        o.writeShort(type);
        o.writeUTF(name);
        o.writeByte(0);
        o.writeByte(1);
        o.writeByte(0);
        o.writeByte(0);
        o.writeByte(state);
        o.writeBoolean(false);
        o.writeShort(x);
        o.writeShort(y);
        o.writeInt(mapId);
        if (mapId > 0) { // an exit: map name, fee, camp (-1 = open to all), level
            o.writeUTF(name);
            o.writeInt(0);
            o.writeByte(-1);
            o.writeShort(1);
        }
    }

    @Override
    public boolean answer(StandInServer server, StandInServer.Session session, int opcode, int characterId, DataInputStream in)
            throws IOException {
        StandInServer.Character c = session.character;
        switch (opcode) {
            case 0x1011: // talk to an NPC
                talk(session, in.readLong());
                return true;
            case 0x2010: // a talk quest's pages
                talkPages(session, in.readLong(), in.readInt());
                return true;
            case 8209: { // the talk is over
                StandInServer.Packet p = new StandInServer.Packet();
                p.out.writeByte(1);
                p.out.writeLong(in.readLong());
                p.out.writeInt(in.readInt());
                session.send(0x201101, p);
                return true;
            }
            case 32776: // attack or cast
                if (c != null) {
                    attack(server, session, c, in);
                }
                return true;
            case 8196: { // bind an action-bar slot: slot, kind (1 item, 2 spell), id; a learned spell or an item in the bag gets its record back
                byte slot = in.readByte();
                byte kind = in.readByte();
                int id = in.readInt();
                CharacterModule spells = server.module(CharacterModule.class);
                ItemModule items = server.module(ItemModule.class);
                boolean spell = kind == 2 && spells.learned(characterId, id);
                boolean item = kind == 1 && c != null && items.of(c).count(id) > 0;
                synchronized (WorldModule.class) { // kept for the next entry; the client clears other keys holding the same
                    Map<Integer, int[]> keys = hotkeys(characterId);
                    keys.values().removeIf(k -> k[1] == id);
                    keys.remove((int) slot);
                    if (kind == 0 || spell || item) {
                        keys.put((int) slot, new int[] {kind, id});
                    }
                }
                StandInServer.Packet p = new StandInServer.Packet();
                p.out.writeByte(1);
                p.out.writeUTF("热键设置成功");
                p.out.writeByte(slot);
                p.out.writeByte(spell ? 2 : item ? 1 : 0);
                if (spell) {
                    spells.writeSpell(p.out, characterId, id);
                } else if (item) {
                    items.writeBound(p.out, c, id);
                }
                session.send(0x200401, p);
                return true;
            }
            case 8545: // auto-fight on (1) or off (0)
                autoFight(session, in.readByte() == 1);
                return true;
            case 8456: // revive: 0 main city, 1 revive point, 2 here
                if (c != null) {
                    byte choice = in.readByte();
                    if (choice == 0) {
                        synchronized (WorldModule.class) {
                            maps.put(c.id, 1);
                        }
                    }
                    StandInServer.Packet p = new StandInServer.Packet(); // 0x800601 mark 1: back to full hp
                    p.out.writeByte(0);
                    p.out.writeByte(1);
                    p.out.writeInt(c.id);
                    p.out.writeInt(100);
                    p.out.writeInt(50);
                    p.out.writeInt(100);
                    p.out.writeInt(50);
                    session.send(0x800601, p);
                    reenter(server, session, c);
                }
                return true;
            case 8229: // gather or open
                gather(session, c, in.readByte(), in.readLong());
                return true;
            case 8230: { // pick up one (type) or all (-1) of the loot
                long loot = in.readLong();
                byte which = in.readByte();
                if (c != null) {
                    pickUp(server, c, which);
                }
                StandInServer.Packet p = new StandInServer.Packet();
                p.out.writeByte(1);
                p.out.writeUTF("");
                p.out.writeLong(loot);
                p.out.writeByte(which);
                session.send(0x202601, p);
                return true;
            }
            case 8231: // loot window closed
                return true;
            case 36865: // the position report, about once a second: x, y (then what the client wants streamed)
                if (c != null) {
                    c.x = in.readShort();
                    c.y = in.readShort();
                }
                return true;
            case 8499: // time gate
                if (c != null) {
                    timeGate(session, c);
                }
                return true;
            case 8500: // record here
            case 8501: // forget
                if (c != null) {
                    gatePoint(session, c, opcode == 8500, in.readByte());
                }
                return true;
            case 8502: // activate the gate's slots
                if (c != null) {
                    synchronized (WorldModule.class) {
                        gateStages.put(c.id, GATE_SLOTS);
                    }
                    StandInServer.Packet p = new StandInServer.Packet();
                    p.out.writeByte(1);
                    p.out.writeUTF(""); // the screen shows the open slots
                    p.out.writeByte(GATE_SLOTS);
                    p.out.writeInt(GATE_SLOTS);
                    session.send(0x213601, p);
                }
                return true;
            case 8560: // nearby players
                nearby(server, session, c, in.readByte(), in.readByte());
                return true;
            case 8453: // world map
                worldMap(session);
                return true;
            case 8581: // endless dungeon levels
                dungeon(session);
                return true;
            case 8584: { // reset the endless dungeon
                StandInServer.Packet p = new StandInServer.Packet();
                p.out.writeByte(1);
                p.out.writeUTF("无限副本已重置");
                session.send(0x218801, p);
                return true;
            }
            case 8484: { // join an activity: NPC id, activity
                in.readLong();
                boolean known = in.readInt() == ACTIVITY;
                StandInServer.Packet p = new StandInServer.Packet();
                p.out.writeByte(known ? 1 : 2);
                p.out.writeUTF(known ? "" : "活动尚未开始");
                if (known) {
                    p.out.writeInt(ACTIVITY_MAP);
                }
                session.send(0x212401, p);
                return true;
            }
            case 8576: // arena
            case 8585: { // guild war
                StandInServer.Packet p = new StandInServer.Packet();
                p.out.writeByte(1);
                p.out.writeUTF("");
                p.out.writeInt(opcode == 8576 ? ARENA_MAP : GUILD_WAR_MAP);
                session.send(opcode == 8576 ? 0x218001 : 0x218901, p);
                return true;
            }
            case 8520: { // the answer to the battlefield call: 1 agree (to the battlefield), 0 refuse
                boolean agree = in.readByte() == 1;
                boolean wasCalled;
                synchronized (WorldModule.class) {
                    wasCalled = c != null && Boolean.TRUE.equals(called.get(c.id));
                    if (wasCalled) {
                        called.put(c.id, Boolean.FALSE);
                    }
                    if (agree && wasCalled) {
                        maps.put(c.id, BATTLEFIELD_MAP);
                    }
                }
                StandInServer.Packet p = new StandInServer.Packet();
                p.out.writeByte(wasCalled ? 1 : 2);
                p.out.writeUTF(wasCalled ? "" : "战场已经关闭");
                session.send(0x214801, p);
                if (agree && wasCalled) {
                    reenter(server, session, c);
                }
                return true;
            }
            default:
                return false;
        }
    }

    /** A potion used (from the bag or a hotkey) heals, and a 0x800801 on the player tells the client. */
    static void heal(StandInServer.Session session, StandInServer.Character c, String key) throws IOException {
        int[] now;
        int healed;
        synchronized (WorldModule.class) {
            now = vitals(c.id);
            healed = Math.min(100, now[0] + POTION_HEAL);
            hps.put(c.id, healed);
        }
        hit(session, key, c.id, healed, now[1], c.id, healed, now[1], now[0] - healed);
    }

    /** Sends the map again, as entering does (0x100901, 0x100801 and the scene). */
    private static void reenter(StandInServer server, StandInServer.Session session, StandInServer.Character c) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream o = new DataOutputStream(bytes);
        o.writeByte(0);
        o.writeLong(0);
        o.writeBoolean(false);
        o.writeInt(0);
        o.writeInt(c.id);
        o.writeByte(0);
        server.answerGame(session, 0x1008, c.id, new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
    }

    /**
     * 0x800801 for the player's hit on the monster, then one for the monster's answer; an item from a
     * hotkey (mode 1) is used as the bag uses it.
     */
    private static void attack(StandInServer server, StandInServer.Session session, StandInServer.Character c, DataInputStream in)
            throws IOException {
        String key = in.readUTF();
        in.readByte();
        long caster = in.readLong();
        byte mode = in.readByte();
        byte action = in.readByte(); // the action-bar slot
        long spell = in.readLong(); // effect id: the basic attack, or spell id * 10 + level; an item's bag id
        if (mode == 1) {
            int[] bound;
            synchronized (WorldModule.class) {
                bound = hotkeys(c.id).get((int) action);
            }
            server.module(ItemModule.class).useOnKey(session, c, spell, bound == null ? 0 : bound[1]);
            return;
        }
        int n = in.readByte();
        long target = 0;
        for (int i = 0; i < n; i++) {
            in.readByte();
            long id = in.readLong();
            if (id == MONSTER_ID) {
                target = id;
            }
        }
        if (target == 0) {
            return;
        }
        int monster;
        int before;
        int me;
        int mana;
        synchronized (WorldModule.class) {
            monster = Math.max(0, monsterHps.get(c.id) - PLAYER_DAMAGE);
            monsterHps.put(c.id, monster);
            before = hps.get(c.id);
            me = monster > 0 ? Math.max(0, before - MONSTER_DAMAGE) : before; // a living monster hits back
            hps.put(c.id, me);
            mana = Math.max(0, mps.get(c.id) - (spell == ATTACK_SPELL ? 0 : 10 * (int) (spell % 10))); // a spell's cost: 10 x level
            mps.put(c.id, mana);
        }
        hit(session, key, caster, before, mana, MONSTER_ID, monster, 0, PLAYER_DAMAGE);
        if (monster > 0) {
            hit(session, key + "-" + MONSTER_ID, MONSTER_ID, monster, 0, caster, me, mana, MONSTER_DAMAGE);
        }
    }

    private static void hit(StandInServer.Session session, String key, long caster, int casterHp, int casterMp, long target, int targetHp,
            int targetMp, int damage) throws IOException {
        StandInServer.Packet p = new StandInServer.Packet();
        DataOutputStream o = p.out;
        o.writeByte(1);
        o.writeUTF(ATTACK_NAME);
        o.writeUTF(key);
        o.writeByte(1); // applies at once
        o.writeByte(0);
        o.writeLong(0);
        o.writeByte(0);
        o.writeLong(caster);
        o.writeInt(casterHp);
        o.writeInt(casterMp);
        o.writeInt(100);
        o.writeInt(50);
        o.writeByte(1);
        o.writeByte(0);
        o.writeLong(target);
        o.writeInt(targetHp);
        o.writeInt(targetMp);
        o.writeInt(100);
        o.writeInt(50);
        o.writeByte(0); // a plain hit
        o.writeBoolean(false);
        o.writeBoolean(false);
        o.writeByte(1);
        o.writeByte(0);
        o.writeInt(-damage);
        o.writeInt(0);
        o.writeByte(0); // no effects added
        o.writeByte(0); // none removed
        session.send(0x800801, p);
    }

    /** 0x216101: auto-fight on for 60 minutes, or off. */
    private static void autoFight(StandInServer.Session session, boolean on) throws IOException {
        StandInServer.Packet p = new StandInServer.Packet();
        p.out.writeByte(1);
        p.out.writeUTF(""); // the HUD shows the auto-fight time
        p.out.writeByte(on ? 1 : 0);
        if (on) {
            p.out.writeInt(60);
        }
        session.send(0x216101, p);
    }

    /** 0x101101 for a talk quest: its pages with their button labels. */
    private static void talkPages(StandInServer.Session session, long npcId, int quest) throws IOException {
        StandInServer.Packet p = new StandInServer.Packet();
        DataOutputStream o = p.out;
        if (npcId != NPC_ID || quest != TALK_QUEST) {
            o.writeByte(2);
            o.writeUTF("没有这个对话");
            session.send(0x201001, p);
            return;
        }
        o.writeByte(1);
        o.writeUTF("");
        o.writeLong(npcId);
        o.writeInt(quest);
        o.writeByte(TALK_PAGES.length);
        for (int i = 0; i < TALK_PAGES.length; i++) {
            o.writeUTF(TALK_PAGES[i]);
            o.writeUTF(i == TALK_PAGES.length - 1 ? "完成" : "继续");
        }
        session.send(0x201001, p);
    }

    public static final int TALK_QUEST = 7001;
    public static final String TALK_QUEST_NAME = "村长的嘱托";
    public static final String[] TALK_PAGES = {"北边的试炼之地最近不太平。", "带上武器，小心野狼。"};
    /** Quest rows before the function rows in the NPC's menu. */
    public static final int NPC_QUESTS = 1 + QuestModule.NPC_ROWS;

    /** 0x202501: the chest opens and shows the loot it still holds. */
    private static void gather(StandInServer.Session session, StandInServer.Character c, byte type, long id) throws IOException {
        StandInServer.Packet p = new StandInServer.Packet();
        DataOutputStream o = p.out;
        int[] left = c == null ? new int[LOOT.length] : chest(c);
        int rows = 0;
        for (int i = 0; i < LOOT.length; i++) {
            rows += left[i] > 0 ? 1 : 0;
        }
        boolean ok = id == CHEST_ID && rows > 0;
        o.writeByte(ok ? 1 : 2);
        o.writeUTF(ok ? "" : id == CHEST_ID ? "宝箱是空的" : "这里没有可采集的东西");
        o.writeByte(type);
        o.writeLong(id);
        if (type == 0) {
            o.writeBoolean(false); // the chest stays (Actor.kill on a scene object throws)
            o.writeBoolean(false);
            o.writeUTF("");
        } else if (type == 3) {
            o.writeInt(0);
        }
        if (ok) {
            o.writeLong(id);
            o.writeByte(rows);
            for (int i = 0; i < LOOT.length; i++) {
                if (left[i] == 0) {
                    continue;
                }
                o.writeByte(i); // the row's type, sent back on PICK UP
                o.writeInt(LOOT_TYPE + i);
                o.writeByte(1);
                o.writeInt(i + 1);
                o.writeUTF(LOOT[i]);
                o.writeShort(1);
                o.writeByte(1);
                o.writeByte(left[i]); // how many
            }
        }
        session.send(0x202501, p);
    }

    /** The chest's loot: names, how many of each it holds at first, and their item types. */
    public static final String[] LOOT = {"小还丹", "铁矿石"};
    public static final int[] LOOT_COUNTS = {3, 5};
    static final int LOOT_TYPE = 9001;
    /** Per character: how many of each loot row its chest still holds. */
    private static final Map<Integer, int[]> chests = new HashMap<Integer, int[]>();

    private static synchronized int[] chest(StandInServer.Character c) {
        int[] left = chests.get(c.id);
        if (left == null) {
            left = LOOT_COUNTS.clone();
            chests.put(c.id, left);
        }
        return left;
    }

    /** 8230: the row of that type (or every row, -1) leaves the chest for a free slot of ItemModule's bag. */
    private static void pickUp(StandInServer server, StandInServer.Character c, byte which) {
        int[] left = chest(c);
        ItemModule items = server.module(ItemModule.class);
        ItemModule.Belongings b = items.of(c);
        for (int i = 0; i < LOOT.length; i++) {
            int slot = ItemModule.free(b.bag, c.bagOpen);
            if ((which == -1 || which == i) && left[i] > 0 && slot >= 0) {
                ItemModule.Item item = new ItemModule.Item(LOOT_TYPE + i, 1, LOOT[i]);
                item.pile = 20;
                items.put(b.bag, slot, item, left[i]);
                left[i] = 0;
            }
        }
    }

    /** 0x213301: the time gate's slots (index, map, place) and a free teleport. */
    private static void timeGate(StandInServer.Session session, StandInServer.Character c) throws IOException {
        int[][] points;
        int stage;
        synchronized (WorldModule.class) {
            points = gatePoints(c);
            Integer s = gateStages.get(c.id);
            stage = s == null ? 1 : s;
        }
        StandInServer.Packet p = new StandInServer.Packet();
        DataOutputStream o = p.out;
        o.writeByte(1);
        o.writeUTF("");
        o.writeInt(stage);
        o.writeInt(0); // the price item of a teleport before the free time
        o.writeUTF("飞行旗");
        o.writeInt(1);
        o.writeInt(10);
        o.writeInt(0);
        o.writeByte(GATE_SLOTS);
        for (int i = 0; i < GATE_SLOTS; i++) {
            o.writeBoolean(i < stage);
            if (i < stage) {
                o.writeInt(points[i][1] > 0 ? points[i][0] : 0);
                if (points[i][1] > 0) {
                    o.writeUTF(MAP_NAMES[points[i][1]]);
                    o.writeShort(points[i][2]);
                    o.writeShort(points[i][3]);
                }
            }
        }
        o.writeUTF("");
        o.writeInt(0);
        o.writeInt(0); // no cooldown
        session.send(0x213301, p);
    }

    /** Per slot: point id, map (0 = empty), x, y. */
    private static int[][] gatePoints(StandInServer.Character c) {
        int[][] points = gates.get(c.id);
        if (points == null) {
            points = new int[GATE_SLOTS][4];
            gates.put(c.id, points);
        }
        return points;
    }

    /** 0x213401 record the current place in a slot, 0x213501 forget it. */
    private static void gatePoint(StandInServer.Session session, StandInServer.Character c, boolean record, byte slot) throws IOException {
        StandInServer.Packet p = new StandInServer.Packet();
        DataOutputStream o = p.out;
        int[][] points;
        synchronized (WorldModule.class) {
            points = gatePoints(c);
        }
        if (slot < 0 || slot >= GATE_SLOTS) {
            o.writeByte(2);
            o.writeUTF("没有这个位置");
            session.send(record ? 0x213401 : 0x213501, p);
            return;
        }
        o.writeByte(1);
        o.writeUTF(""); // the screen shows the slot
        o.writeByte(slot);
        if (record) {
            points[slot] = new int[] {100 + slot, mapId(c), c.x, c.y};
            o.writeInt(points[slot][0]);
            o.writeUTF(MAP_NAMES[points[slot][1]]);
            o.writeShort(c.x);
            o.writeShort(c.y);
        } else {
            points[slot] = new int[4];
        }
        session.send(record ? 0x213401 : 0x213501, p);
    }

    /** 0x217001: the other characters on the same map, a page of them. */
    private static void nearby(StandInServer server, StandInServer.Session session, StandInServer.Character me, byte size, byte page)
            throws IOException {
        List<StandInServer.Character> others = new ArrayList<StandInServer.Character>();
        if (me != null) {
            others.add(BYSTANDER);
            StandInServer.Character peer = new StandInServer.Character(SocialModule.PEER_ID, SocialModule.PEER_NAME, (byte) 1, (byte) 0, (byte) 1, (byte) 0);
            peer.level = SocialModule.PEER_LEVEL;
            peer.x = SocialModule.peerAt.get(me.id)[0];
            peer.y = SocialModule.peerAt.get(me.id)[1];
            others.add(peer);
        }
        for (StandInServer.Character c : inWorld.values()) {
            if (me != null && c.id != me.id && mapId(c) == mapId(me)) {
                others.add(c);
            }
        }
        int pageSize = size > 0 ? size : 5;
        int pages = Math.max(1, (others.size() + pageSize - 1) / pageSize);
        int from = (Math.max(1, Math.min(page, pages)) - 1) * pageSize; // pages count from 1
        int to = Math.min(others.size(), from + pageSize);
        StandInServer.Packet p = new StandInServer.Packet();
        DataOutputStream o = p.out;
        o.writeByte(1);
        o.writeByte(pageSize);
        o.writeByte(from / pageSize + 1);
        o.writeByte(pages);
        o.writeShort(to - from);
        for (int i = from; i < to; i++) {
            StandInServer.Character c = others.get(i);
            o.writeInt(c.id);
            o.writeUTF(c.name);
            o.writeByte(0);
            o.writeByte(0);
            o.writeShort(c.level);
            o.writeUTF(c == BYSTANDER ? "过客" : c.id == SocialModule.PEER_ID ? SocialModule.PEER_GUILD : server.module(GuildModule.class).guildName(c.id)); // guild
            o.writeBoolean(true);
            o.writeShort(c.x);
            o.writeShort(c.y);
        }
        session.send(0x217001, p);
    }

    /** A player who always stands near (for the nearby-players list). */
    public static final StandInServer.Character BYSTANDER = new StandInServer.Character(9001, "路人甲", (byte) 1, (byte) 0, (byte) 1, (byte) 0);

    /**
     * 0x210501: the world map's places (map id, name, text, x, y) and the roads between them (from x, y
     * to x, y), as MapScreen draws them, and the teleport price item.
     */
    private static void worldMap(StandInServer.Session session) throws IOException {
        StandInServer.Packet p = new StandInServer.Packet();
        DataOutputStream o = p.out;
        o.writeByte(1);
        o.writeShort(MAP_NAMES.length - 1);
        for (int m = 1; m < MAP_NAMES.length; m++) {
            o.writeInt(m);
            o.writeUTF(MAP_NAMES[m]);
            o.writeUTF(MAP_NAMES[m] + "，等级" + (m * 10) + "以上");
            o.writeByte(0);
            o.writeShort(0);
            o.writeByte(1);
            o.writeShort(placeX(m));
            o.writeShort(placeY(m));
        }
        o.writeShort(MAP_NAMES.length - 2);
        for (int m = 1; m < MAP_NAMES.length - 1; m++) { // a road from each place to the next
            o.writeInt(m);
            o.writeShort(placeX(m));
            o.writeShort(placeY(m));
            o.writeShort(placeX(m + 1));
            o.writeShort(placeY(m + 1));
        }
        o.writeInt(0);
        o.writeUTF("传送卷轴");
        o.writeInt(1); // price
        o.writeInt(10); // owned
        o.writeInt(1); // used per teleport
        session.send(0x210501, p);
    }

    /** The places of the maps on the world map, columns of two: 1 above 2, 3 above 4, and so on. */
    private static int placeX(int m) {
        return 50 + (m - 1) / 2 * 120;
    }

    private static int placeY(int m) {
        return 40 + (m - 1) % 2 * 100;
    }

    /** 0x218501: the endless dungeon's levels. */
    private static void dungeon(StandInServer.Session session) throws IOException {
        StandInServer.Packet p = new StandInServer.Packet();
        DataOutputStream o = p.out;
        o.writeByte(1);
        o.writeUTF("");
        o.writeInt(DUNGEON_MAP);
        o.writeByte(DUNGEON_LEVELS.length);
        for (int i = 0; i < DUNGEON_LEVELS.length; i++) {
            o.writeByte(i + 1);
            o.writeUTF(DUNGEON_LEVELS[i]);
            o.writeBoolean(false); // free: no entry item to buy
        }
        session.send(0x218501, p);
    }

    public static final String[] DUNGEON_LEVELS = {"第一层", "第十层"};

    /** 0x101101: the greeting, no quests, and the NPC_MENU rows list by list. */
    private static void talk(StandInServer.Session session, long npcId) throws IOException {
        StandInServer.Packet p = new StandInServer.Packet();
        DataOutputStream o = p.out;
        if (npcId != NPC_ID) {
            o.writeByte(0);
            o.writeLong(npcId);
            session.send(0x101101, p);
            return;
        }
        o.writeByte(1);
        o.writeLong(npcId);
        o.writeUTF("你好，勇士！有什么可以帮你的？");
        o.writeByte(1 + QuestModule.NPC_QUESTS); // one talk quest and QuestModule's (StreamReader.readRecords)
        o.writeInt(TALK_QUEST);
        o.writeUTF(TALK_QUEST_NAME);
        o.writeByte(5);
        o.writeByte(0);
        o.writeShort(1);
        o.writeShort(1);
        o.writeByte(-1);
        o.writeByte(-1);
        o.writeByte(0);
        o.writeByte(0);
        o.writeByte(1);
        o.writeByte(0);
        o.writeBoolean(false);
        o.writeBoolean(false);
        o.writeByte(0);
        o.writeByte(0);
        QuestModule.writeQuests(o, session.character);
        QuestModule.writeRingQuests(o); // loop quests
        int[] lists = {1, 3, 0, 4, 5};
        for (int l = 0; l < lists.length; l++) {
            List<NpcEntry> rows = new ArrayList<NpcEntry>();
            for (NpcEntry e : NPC_MENU) {
                if (e.list == lists[l]) {
                    rows.add(e);
                }
            }
            o.writeByte(rows.size());
            for (NpcEntry e : rows) {
                switch (e.list) {
                    case 1:
                        o.writeUTF(e.label);
                        o.writeInt(e.mapId);
                        o.writeUTF(e.mapName);
                        o.writeInt(e.fee);
                        o.writeShort(e.level);
                        break;
                    case 3:
                        o.writeInt(e.code);
                        o.writeUTF(e.label);
                        break;
                    case 5:
                        o.writeByte(e.code);
                        o.writeUTF(e.label);
                        o.writeInt(e.fee);
                        break;
                    default:
                        o.writeByte(e.code);
                        o.writeUTF(e.label);
                        break;
                }
            }
        }
        session.send(0x101101, p);
    }
}
