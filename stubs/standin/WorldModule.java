// Part of the stand-in for the game's server (not the real server): the world and HUD requests
// (talking to NPCs, gathering, teleports, revive, hotkeys, ...) and the contents of the world
// around the player (an NPC with a function menu, a monster, an exit and a chest).
package standin;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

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
        String[] functions = {"TRADE", "购入征讨令", "治疗", "REPAIR", "装备强化", "装备铭刻", "装备打孔", "宝石镶嵌", "宝石合成",
            "符文合成", "装备灵魂成长", "装备祝福", "创建公会", "公会仓库", "公会商店", "神使强化", "结婚", "神谕套装升级", "勇士套装换取",
            "英雄套装换取", "神谕套装换取", "神谕装换取", "结婚登记", "离婚", "查找公会", "领取奖励", "个人仓库", "我想购买金币", "我想寄售金币",
            "进血耀竞技场", "挑战无限副本", "进入下一层", "离开地图", "参加公会战"};
        for (int i = 0; i < functions.length; i++) {
            NPC_MENU.add(function(functions[i]));
        }
    }

    /** Called by StandInServer after it has sent the map on entering (0x100901, 0x100801). */
    static void afterMap(StandInServer server, StandInServer.Session session, StandInServer.Character c) throws IOException {
        sendScene(session, c);
    }

    /** 0x101001: one section with the NPC and the monster (player block) and the exit and chest (entity block). */
    static void sendScene(StandInServer.Session session, StandInServer.Character c) throws IOException {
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
        o.writeByte(0); // no spells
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
        o.writeShort(level);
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
        switch (opcode) {
            case 0x1011: // talk to an NPC
                talk(session, in.readLong());
                return true;
            default:
                return false;
        }
    }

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
        o.writeByte(0); // no quest records
        o.writeByte(0); // no loop quests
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
