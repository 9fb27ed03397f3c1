// Part of the stand-in for the game's server (not the real server): the character requests
// (attributes, PK mode and stat points, spells, technology, crafting, titles, chronicle, envoy,
// mount, online and offline rewards), answered in the layouts that the client's handlers read.
package standin;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

public final class CharacterModule implements StandInServer.Module {

    /** What the stand-in remembers of one character's attributes. */
    static final class Sheet {
        byte pkMode = 0;
        int freePoints = 5;
        final byte[] attrIds = {8, 9, 10, 11, 12};
        final int[] attrValues = {10, 10, 10, 10, 10};
        int spent = 0;
        int silver = 5000;
        short talentPoints = 2;
        /** Spell levels by spell id; 0 = not learned. */
        final Map<Integer, Integer> spellLevels = new HashMap<Integer, Integer>();
        /** Technology levels by tier. */
        final int[] techLevels = new int[3];
        int techPoints = 10;
        int shownTitle = 0;
        final boolean[] ridden = new boolean[2];
        final int[] mountRank = {1, 3};
        /** Online salary piled up (bound gold, silver) and offline time and experience not yet taken. */
        int salaryGold = 30;
        int salarySilver = 200;
        int offlineSeconds;
        int offlineExp;
        /** When the character last left the world (0: not since it came back). */
        long leftAt;
        /** The envoys: loyalty and whether summoned. */
        final int[] loyalty = {80, 0};
        final boolean[] summoned = new boolean[2];
        /** The envoys' potential points placed on strength, agility and intellect, and those still free. */
        final int[][] potential = {{2, 0, 0}, {0, 0, 0}};
        final int[] freePotential = {3, 0};
        /** Stones for resetting an envoy's potential points. */
        int resetStones = 1;
        /** Mount strengthening stones held. */
        int mountStones = 3;
    }

    /** Spell table: id, list (0 active, 1 passive), name, required level, money and talent points. */
    private static final Object[][] SPELLS = {
        {101, 0, "火球术", 1, 100, 0, "向目标投掷火球"},
        {102, 0, "冰霜新星", 1, 100, 0, "冻结周围的敌人"},
        {103, 0, "流星火雨", 30, 2000, 0, "召唤流星轰击一片区域"},
        {201, 1, "强身健体", 1, 0, 1, "永久提高生命上限"},
    };

    /** Technology nodes: tier, group, name, max level, point cost, coin cost, prerequisite tier. */
    private static final Object[][] TECHS = {
        {0, 0, "采矿", 5, 1, 100, -1},
        {1, 0, "精炼", 5, 2, 200, 0},
        {2, 1, "锻造", 5, 1, 100, -1},
    };

    private final Map<Integer, Sheet> sheets = new HashMap<Integer, Sheet>();

    private Sheet sheet(int characterId) {
        Sheet s = sheets.get(characterId);
        if (s == null) {
            s = new Sheet();
            sheets.put(characterId, s);
        }
        return s;
    }

    public boolean answer(StandInServer server, StandInServer.Session session, int opcode, int characterId, DataInputStream in) throws IOException {
        switch (opcode) {
            case 8339:
                profile(server, session, characterId, in.readInt(), in.readByte(), in.readBoolean());
                return true;
            case 8341: { // save stat points: count, then attribute id and added points
                Sheet s = sheet(characterId);
                int n = in.readByte();
                int total = 0;
                int[] add = new int[s.attrIds.length];
                for (int i = 0; i < n; i++) {
                    byte id = in.readByte();
                    int v = in.readInt();
                    for (int k = 0; k < s.attrIds.length; k++) {
                        if (s.attrIds[k] == id && v > 0) {
                            add[k] = v;
                            total += v;
                        }
                    }
                }
                if (total == 0 || total > s.freePoints) {
                    stats(session, 8341, characterId, s, total == 0 ? "您还没有分配潜力点" : "潜力点不足");
                } else {
                    for (int k = 0; k < add.length; k++) {
                        s.attrValues[k] += add[k];
                    }
                    s.freePoints -= total;
                    s.spent += total;
                    stats(session, 8341, characterId, s, "");
                }
                return true;
            }
            case 8343: { // reset stat points
                Sheet s = sheet(characterId);
                for (int k = 0; k < s.attrValues.length; k++) {
                    s.attrValues[k] = 10;
                }
                s.freePoints += s.spent;
                s.spent = 0;
                stats(session, 8343, characterId, s, "潜力点已重置");
                return true;
            }
            case 8515: { // reputation page: camp and god reputations (the god's NPC gives the reward)
                StandInServer.Packet p = new StandInServer.Packet();
                p.out.writeByte(1);
                String[] names = {"雅典声望", "斯巴达声望", "宙斯声望"};
                p.out.writeByte(names.length);
                for (int i = 0; i < names.length; i++) {
                    p.out.writeByte(i + 1);
                    p.out.writeByte(i == 2 ? 2 : 1);
                    p.out.writeInt(i == 2 ? 1200 : 300);
                    p.out.writeInt(i == 2 ? 3000 : 1000);
                    p.out.writeUTF(names[i]);
                    p.out.writeShort(0);
                    p.out.writeByte(i == 2 ? 1 : 0);
                }
                session.send(8515 * 256 + 1, p);
                return true;
            }
            case 8465: { // PK mode
                Sheet s = sheet(characterId);
                s.pkMode = in.readByte();
                StandInServer.Packet p = new StandInServer.Packet();
                p.out.writeByte(1);
                p.out.writeUTF("");
                p.out.writeByte(s.pkMode);
                p.out.writeBoolean(false);
                for (int i = 0; i < 9; i++) {
                    p.out.writeBoolean(false);
                }
                session.send(8465 * 256 + 1, p);
                return true;
            }
            case 8214: // spell list: list type
                spellList(session, characterId, in.readByte(), 2102785, "");
                return true;
            case 8215: // view a spell: list type, effect id (spell id * 10 + level)
                viewSpell(session, in.readByte(), in.readInt());
                return true;
            case 8216: // learn or level up: list type, effect id of the next level
                learnSpell(session, characterId, in.readByte(), in.readInt());
                return true;
            case 8498: { // talent reset: every passive spell unlearned, its points returned
                Sheet s = sheet(characterId);
                for (Object[] sp : SPELLS) {
                    if ((Integer) sp[1] == 1) {
                        Integer lv = s.spellLevels.remove(sp[0]);
                        if (lv != null) {
                            s.talentPoints += lv * (Integer) sp[5];
                        }
                    }
                }
                spellList(session, characterId, (byte) 1, 2175489, "天赋点已重置");
                return true;
            }
            case 8241: // technology list of a group (-1: with the group list)
                techList(session, characterId, in.readByte());
                return true;
            case 8242: // activate or upgrade a technology: tier
                techUp(session, characterId, in.readByte());
                return true;
            case 8243: { // formula list: group (-1: with the catalogue), page, page size
                byte group = in.readByte();
                in.readByte();
                formulas(session, characterId, group);
                return true;
            }
            case 8244: // craft: group index, formula id
                craft(server, session, characterId, in.readByte(), in.readInt());
                return true;
            case 8468: // titles of a tab
                titles(session, characterId, in.readByte());
                return true;
            case 8469: // show a title (0 hides it); no answer
                sheet(characterId).shownTitle = in.readInt();
                return true;
            case 8329: { // chronicle chapters
                StandInServer.Packet p = new StandInServer.Packet();
                p.out.writeByte(1);
                p.out.writeUTF("");
                p.out.writeInt(0);
                p.out.writeByte(CHAPTERS.length);
                for (int i = 0; i < CHAPTERS.length; i++) {
                    p.out.writeInt(i + 1);
                    p.out.writeUTF(CHAPTERS[i][0]);
                    p.out.writeByte(i < 2 ? 1 : 0); // the last chapter is still locked
                }
                session.send(8329 * 256 + 1, p);
                return true;
            }
            case 8336: { // one chronicle chapter
                int chapter = in.readInt();
                StandInServer.Packet p = new StandInServer.Packet();
                if (chapter < 1 || chapter > 2) {
                    p.out.writeByte(2);
                    p.out.writeUTF("该章节尚未开启");
                } else {
                    p.out.writeByte(1);
                    p.out.writeUTF("");
                    p.out.writeBoolean(false);
                    p.out.writeInt(0);
                    p.out.writeUTF(CHAPTERS[chapter - 1][0]);
                    p.out.writeUTF(CHAPTERS[chapter - 1][1]);
                }
                session.send(8336 * 256 + 1, p);
                return true;
            }
            case 8308: // mount list
                in.readByte();
                mounts(session, characterId);
                return true;
            case 8296: { // ride (0) or dismount (1) a mount; second byte 0 is equipping, left to ItemModule
                in.mark(64);
                byte action = in.readByte();
                if (in.readByte() != 1) {
                    in.reset();
                    return false;
                }
                in.readShort();
                long uid = in.readLong();
                Sheet s = sheet(characterId);
                int m = (int) uid - 1;
                StandInServer.Packet p = new StandInServer.Packet();
                if (m < 0 || m >= s.ridden.length) {
                    p.out.writeByte(2);
                    p.out.writeUTF("没有这只骑乘兽");
                } else {
                    for (int i = 0; i < s.ridden.length; i++) {
                        s.ridden[i] = action == 0 && i == m;
                    }
                    p.out.writeByte(1);
                    p.out.writeUTF(action == 0 ? "您骑上了" + MOUNTS[m] : "您从" + MOUNTS[m] + "上下来了");
                    p.out.writeByte(action);
                    p.out.writeByte(1);
                    p.out.writeShort(0);
                    p.out.writeLong(uid);
                    p.out.writeByte(action == 0 ? 6 + s.mountRank[m] : 4); // new speed
                    p.out.writeBoolean(false);
                    p.out.writeByte(0);
                    p.out.writeByte(0);
                    p.out.writeByte(0);
                }
                session.send(8296 * 256 + 1, p);
                return true;
            }
            case 8512: { // take the online salary
                Sheet s = sheet(characterId);
                StandInServer.Packet p = new StandInServer.Packet();
                if (s.salaryGold == 0 && s.salarySilver == 0) {
                    p.out.writeByte(2);
                    p.out.writeUTF("您目前没有可领取的工资");
                } else {
                    p.out.writeByte(1);
                    p.out.writeUTF("您领取了" + s.salaryGold + "绑定金币和" + s.salarySilver + "银币");
                    s.salaryGold = 0;
                    s.salarySilver = 0;
                }
                session.send(8512 * 256 + 1, p);
                return true;
            }
            case 8514: { // take the offline experience
                Sheet s = sheet(characterId);
                StandInServer.Packet p = new StandInServer.Packet();
                p.out.writeByte(s.offlineExp > 0 ? 1 : 2);
                p.out.writeUTF(s.offlineExp > 0 ? "您获得了" + s.offlineExp + "点离线经验" : "您没有可获取的离线经验");
                s.offlineExp = 0;
                s.offlineSeconds = 0;
                session.send(8514 * 256 + 1, p);
                return true;
            }
            case 8309: // open mount strengthening
            case 8310: { // strengthen the mount one rank
                long uid = in.readLong();
                Sheet s = sheet(characterId);
                int m = (int) uid - 1;
                StandInServer.Packet p = new StandInServer.Packet();
                DataOutputStream o = p.out;
                if (m < 0 || m >= MOUNTS.length || s.mountRank[m] >= 3 || (opcode == 8310 && s.mountStones < 2)) {
                    o.writeByte(2);
                    o.writeUTF(opcode == 8310 ? "对不起，您需要的材料不足" : "该骑乘兽已经强化到最高阶");
                } else {
                    if (opcode == 8310) {
                        s.mountStones -= 2;
                        s.mountRank[m]++;
                    }
                    o.writeByte(1);
                    o.writeUTF(opcode == 8310 ? MOUNTS[m] + "强化到" + s.mountRank[m] + "阶" : "");
                    o.writeLong(uid);
                    if (opcode == 8310) {
                        o.writeShort(1);
                        o.writeByte(0);
                        o.writeShort(6 + s.mountRank[m]);
                        o.writeUTF("移动速度+" + s.mountRank[m]);
                        o.writeByte(s.mountRank[m]);
                        o.writeByte(3);
                    }
                    if (s.mountRank[m] < 3) {
                        o.writeInt(sheet(characterId).silver);
                        o.writeShort(0);
                        o.writeInt(0);
                        o.writeByte(2); // the stone: kind, id, template, name, quality, level, price
                        o.writeInt(9004);
                        o.writeInt(9004);
                        o.writeUTF("坐骑强化石");
                        o.writeByte(1);
                        o.writeShort(1);
                        o.writeInt(20);
                        o.writeByte(2);
                        o.writeShort(s.mountStones);
                    }
                }
                session.send(opcode * 256 + 1, p);
                return true;
            }
            case 8489: { // restore an envoy's loyalty with a loyalty potion
                long id = in.readLong();
                Sheet s = sheet(characterId);
                int i = (int) id - 1;
                StandInServer.Packet p = new StandInServer.Packet();
                if (i < 0 || i >= ENVOYS.length) {
                    p.out.writeByte(2);
                    p.out.writeUTF("没有这个神使");
                } else {
                    s.loyalty[i] = 100;
                    p.out.writeByte(1);
                    p.out.writeUTF(ENVOYS[i] + "的忠诚度恢复到100");
                    p.out.writeLong(id);
                    p.out.writeInt(0);
                    p.out.writeInt(s.loyalty[i]);
                }
                session.send(8489 * 256 + 1, p);
                return true;
            }
            case 8225: { // save an envoy's potential points: envoy id, then attribute id and points per row
                long id = in.readLong();
                Sheet s = sheet(characterId);
                int i = (int) id - 1;
                int[] added = new int[3];
                int sum = 0;
                for (int n = in.readByte(), k = 0; k < n; k++) {
                    int a = in.readByte() - 8;
                    int v = in.readInt();
                    if (a >= 0 && a < 3 && v > 0) {
                        added[a] += v;
                        sum += v;
                    }
                }
                String refusal = i < 0 || i >= ENVOYS.length ? "没有这个神使" : sum == 0 ? "您还没有分配潜力点"
                        : sum > s.freePotential[i] ? "潜力点不足" : "";
                if (refusal.length() == 0) {
                    for (int a = 0; a < 3; a++) {
                        s.potential[i][a] += added[a];
                    }
                    s.freePotential[i] -= sum;
                }
                envoyPotential(session, 8225 * 256 + 1, s, id, refusal, refusal.length() == 0 ? ENVOYS[i] + "的潜力点已保存" : "");
                return true;
            }
            case 8297: { // the reset-potential screen of an envoy: its look, the price and the stone it takes
                long id = in.readLong();
                Sheet s = sheet(characterId);
                int i = (int) id - 1;
                StandInServer.Packet p = new StandInServer.Packet();
                DataOutputStream o = p.out;
                if (i < 0 || i >= ENVOYS.length || placed(s, i) == 0) {
                    o.writeByte(2);
                    o.writeUTF("该神使没有分配潜力点");
                } else {
                    o.writeByte(1);
                    o.writeUTF("");
                    o.writeLong(id);
                    o.writeShort(10);
                    o.writeUTF(ENVOYS[i]);
                    o.writeShort(1);
                    o.writeShort(10);
                    o.writeByte(0); // strengthen rank and tiers, as in the envoy list
                    o.writeByte(5);
                    o.writeInt(s.silver);
                    o.writeInt(RESET_PRICE);
                    o.writeByte(3); // the stone: kind, id, image, name, quality, level, price, needed, owned
                    o.writeInt(9003);
                    o.writeInt(9003);
                    o.writeUTF("洗点石");
                    o.writeByte(0);
                    o.writeShort(1);
                    o.writeInt(10);
                    o.writeByte(1);
                    o.writeShort(s.resetStones);
                }
                session.send(8297 * 256 + 1, p);
                return true;
            }
            case 8304: { // reset an envoy's potential points for a stone and silver
                long id = in.readLong();
                Sheet s = sheet(characterId);
                int i = (int) id - 1;
                String refusal = i < 0 || i >= ENVOYS.length || placed(s, i) == 0 ? "该神使没有分配潜力点"
                        : s.resetStones < 1 ? "洗点石不足" : s.silver < RESET_PRICE ? "银币不足" : "";
                if (refusal.length() == 0) {
                    s.freePotential[i] += placed(s, i);
                    s.potential[i] = new int[3];
                    s.resetStones--;
                    s.silver -= RESET_PRICE;
                }
                envoyPotential(session, 8304 * 256 + 1, s, id, refusal, refusal.length() == 0 ? ENVOYS[i] + "的潜力点已重置" : "");
                return true;
            }
            case 8224: // envoy list: mode
                envoys(session, characterId, in.readByte());
                return true;
            case 8226: // summon an envoy
                summon(session, characterId, in.readLong(), true);
                return true;
            case 8227: // recall it
                summon(session, characterId, in.readLong(), false);
                return true;
            default:
                return false;
        }
    }

    /** What the character wears, as the item stand-in keeps it (null when there is none). */
    private static ItemModule.Stack[] worn(StandInServer server, StandInServer.Character c) {
        try {
            Field f = StandInServer.class.getDeclaredField("modules");
            f.setAccessible(true);
            for (Object m : (Object[]) f.get(server)) {
                if (m instanceof ItemModule) {
                    return ((ItemModule) m).of(c).equipment;
                }
            }
        } catch (ReflectiveOperationException e) {
            // no item stand-in: nothing worn
        }
        return new ItemModule.Stack[0];
    }

    /**
     * 8339 (player id, page, with the look) -> 0x208d01. Page 0 is the profile, 1 the stat points, 2 the
     * buffs. Another player's profile (the player menu's 查看) is a plain one without the own-only fields.
     */
    private void profile(StandInServer server, StandInServer.Session session, int characterId, int playerId, byte page, boolean withLook) throws IOException {
        StandInServer.Character c = session.character;
        boolean own = playerId == c.id;
        if (!own) {
            c = new StandInServer.Character(playerId, playerId == SocialModule.PEER_ID ? SocialModule.PEER_NAME : "路人", (byte) 1, (byte) 1, (byte) 2, (byte) 3);
            c.level = playerId == SocialModule.PEER_ID ? SocialModule.PEER_LEVEL : 1;
        }
        Sheet s = own ? sheet(characterId) : new Sheet();
        StandInServer.Packet p = new StandInServer.Packet();
        DataOutputStream o = p.out;
        o.writeByte(1);
        o.writeUTF("");
        o.writeInt(playerId);
        o.writeByte(page);
        o.writeBoolean(withLook);
        if (withLook) {
            o.writeByte(0);
            o.writeByte(0);
            o.writeByte(c.gender); // the model variant, as in the character list
            o.writeByte(0);
            o.writeShort(c.level);
            ItemModule.Stack[] worn = own ? worn(server, c) : new ItemModule.Stack[0];
            int n = 0;
            for (ItemModule.Stack st : worn) {
                if (st != null) {
                    n++;
                }
            }
            o.writeByte(n);
            for (int i = 0; i < worn.length; i++) {
                if (worn[i] != null) {
                    o.writeShort(i);
                    worn[i].item.write(o);
                }
            }
            o.writeBoolean(false);
            o.writeByte(0);
        }
        if (page == 0) {
            o.writeByte(s.pkMode);
            o.writeByte(c.camp);
            o.writeByte(c.job);
            o.writeByte(c.gender);
            o.writeByte(c.zodiac);
            o.writeShort(c.level);
            o.writeInt(10);
            o.writeInt(100);
            o.writeInt(5);
            o.writeInt(60);
            o.writeInt(0);
            o.writeInt(0);
            o.writeInt(0); // no title
            o.writeInt(0); // unmarried
            o.writeByte(0);
            o.writeInt(0); // no master
            o.writeInt(0); // no guild
        } else if (page == 1) {
            int[] now = own ? WorldModule.vitals(c.id) : new int[] {100, 50}; // current hp and mana beside the maxima
            o.writeInt(now[0]);
            o.writeInt(100);
            o.writeInt(now[1]);
            o.writeInt(50);
            attributes(o, s);
            if (own) {
                o.writeInt(c.money);
                o.writeInt(1);
                o.writeBoolean(false);
                o.writeInt(s.freePoints);
            }
        } else {
            o.writeByte(0);
        }
        session.send(8339 * 256 + 1, p);
    }

    private static final String[][] CHAPTERS = {
        {"第一章 创世", "混沌之初，众神从虚空中诞生。"},
        {"第二章 诸神之战", "泰坦与奥林匹斯众神争夺世界的统治。"},
        {"第三章 英雄时代", ""},
    };

    private static final String[] MOUNTS = {"战马", "狮鹫"};

    private static Object[] spell(int id) {
        for (Object[] sp : SPELLS) {
            if ((Integer) sp[0] == id) {
                return sp;
            }
        }
        return null;
    }

    /** The spell list of one tab (the layout of HandlerIn.readSkillList), under the given reply opcode. */
    private void spellList(StandInServer.Session session, int characterId, byte list, int reply, String tip) throws IOException {
        Sheet s = sheet(characterId);
        StandInServer.Packet p = new StandInServer.Packet();
        DataOutputStream o = p.out;
        o.writeByte(1);
        if (reply == 2175489) {
            o.writeUTF(tip);
        }
        o.writeByte(list);
        o.writeInt(s.silver);
        o.writeShort(s.talentPoints);
        if (list == 1) {
            o.writeBoolean(true);
            o.writeInt(9001); // the reset stone: id, name, price, owned, used per reset
            o.writeUTF("洗点石");
            o.writeInt(10);
            o.writeInt(1);
            o.writeInt(1);
        }
        int n = 0;
        for (Object[] sp : SPELLS) {
            if ((Integer) sp[1] == list) {
                n++;
            }
        }
        o.writeByte(n);
        for (Object[] sp : SPELLS) {
            if ((Integer) sp[1] != list) {
                continue;
            }
            int id = (Integer) sp[0];
            int level = level(s, id);
            o.writeInt(id);
            o.writeInt(id);
            o.writeUTF((String) sp[2]);
            o.writeUTF((String) sp[6]);
            if (list == 1) {
                o.writeShort(0);
                o.writeShort(0);
                o.writeInt(0); // no prerequisites
                o.writeInt(0);
                o.writeInt(0);
                o.writeInt(0);
                o.writeInt(0);
                o.writeInt(0);
            }
            o.writeBoolean(level > 0);
            if (level > 0) {
                o.writeInt(id * 10 + level);
                spellDetail(o, list, level, sp);
            }
            nextLevel(o, id, level, sp);
        }
        session.send(reply, p);
    }

    private static int level(Sheet s, int id) {
        Integer lv = s.spellLevels.get(id);
        if (lv == null) {
            return id == 101 ? 1 : 0; // the first spell comes learned
        }
        return lv;
    }

    private static void spellDetail(DataOutputStream o, int list, int level, Object[] sp) throws IOException {
        o.writeByte(level);
        o.writeUTF(level + "级");
        if (list == 0) {
            o.writeShort(10 * level);
            o.writeByte(1);
            o.writeShort(3);
            o.writeByte(1);
            o.writeShort(0);
            o.writeByte(0);
            o.writeInt(0);
            o.writeShort(0);
            o.writeInt(0);
            o.writeShort(0);
        } else {
            o.writeByte(2);
            o.writeInt(50 * level);
            o.writeByte(0);
        }
    }

    private static void nextLevel(DataOutputStream o, int id, int level, Object[] sp) throws IOException {
        if (level >= 5) {
            o.writeInt(0);
            return;
        }
        o.writeInt(id * 10 + level + 1);
        o.writeShort((Integer) sp[3] + level * 5);
        o.writeInt((Integer) sp[4] * (level + 1));
        o.writeByte((Integer) sp[5]);
    }

    /** Whether the character has learned this active spell. */
    boolean learned(int characterId, int id) {
        Object[] sp = spell(id);
        return sp != null && (Integer) sp[1] == 0 && level(sheet(characterId), id) > 0;
    }

    /** The scene's spell block: the character's learned active spells, a count and their records. */
    void writeSpells(DataOutputStream o, int characterId) throws IOException {
        int n = 0;
        for (Object[] sp : SPELLS) {
            n += learned(characterId, (Integer) sp[0]) ? 1 : 0;
        }
        o.writeByte(n);
        for (Object[] sp : SPELLS) {
            if (learned(characterId, (Integer) sp[0])) {
                writeSpell(o, characterId, (Integer) sp[0]);
            }
        }
    }

    /** A learned active spell as StreamReader.readSpell reads it, with the cost and cooldown spellDetail sends. */
    void writeSpell(DataOutputStream o, int characterId, int id) throws IOException {
        Object[] sp = spell(id);
        int level = level(sheet(characterId), id);
        o.writeInt(id);
        o.writeInt(id * 10 + level);
        o.writeByte(level);
        o.writeInt(id); // icon
        o.writeUTF((String) sp[2]);
        o.writeShort(10 * level); // mana
        o.writeShort(100); // range
        o.writeInt(1); // targets enemies
        o.writeByte(0); // cast at once (a cast time keeps the client casting: its 1 s cooldown clears the cast's start)
        o.writeByte(1); // hits every enemy in range
        o.writeShort(0);
        o.writeByte(0);
        o.writeShort(0);
        o.writeByte(0);
        o.writeShort(-1); // no displacement of the target
        o.writeByte(-1);
        o.writeShort(3); // cooldown s
        o.writeShort(0); // ready now
    }

    private void viewSpell(StandInServer.Session session, byte list, int effectId) throws IOException {
        Object[] sp = spell(effectId / 10);
        int level = effectId % 10;
        StandInServer.Packet p = new StandInServer.Packet();
        DataOutputStream o = p.out;
        o.writeByte(sp == null ? 2 : 1);
        o.writeByte(list);
        o.writeInt(effectId);
        if (sp != null) {
            o.writeInt(0);
            o.writeInt(0);
            o.writeUTF((String) sp[2]);
            o.writeByte(level);
            o.writeUTF((String) sp[6]);
            if (list == 0) {
                o.writeShort(10 * Math.max(level, 1));
                o.writeByte(1);
                o.writeShort(3);
                o.writeByte(0);
                o.writeShort(12000 + 500 * level);
                o.writeByte(14);
                o.writeInt(20 * level);
                o.writeShort(0);
                o.writeInt(0);
                o.writeShort(0);
            } else {
                o.writeByte(2);
                o.writeInt(50 * level);
                o.writeByte(0);
            }
            nextLevel(o, effectId / 10, level, sp);
        }
        session.send(8215 * 256 + 1, p);
    }

    private void learnSpell(StandInServer.Session session, int characterId, byte list, int effectId) throws IOException {
        Sheet s = sheet(characterId);
        int id = effectId / 10;
        Object[] sp = spell(id);
        int level = effectId % 10;
        StandInServer.Packet p = new StandInServer.Packet();
        DataOutputStream o = p.out;
        int cost = sp == null ? 0 : (Integer) sp[4] * level;
        int points = sp == null ? 0 : (Integer) sp[5];
        if (sp == null || level != level(s, id) + 1 || s.silver < cost || s.talentPoints < points) {
            o.writeByte(2);
            o.writeUTF("无法学习该法术");
        } else {
            s.silver -= cost;
            s.talentPoints -= points;
            s.spellLevels.put(id, level);
            o.writeByte(1);
            o.writeUTF("");
            o.writeByte(list);
            o.writeInt(effectId);
            o.writeInt(s.silver);
            o.writeShort(s.talentPoints);
            o.writeInt(id);
            spellDetail(o, list, level, sp);
            nextLevel(o, id, level, sp);
        }
        session.send(8216 * 256 + 1, p);
    }

    private static final String[][] TECH_GROUPS = {{"采集", "采集类科技提高采集的效率"}, {"制造", "制造类科技解锁更多的配方"}};

    private void techList(StandInServer.Session session, int characterId, byte group) throws IOException {
        Sheet s = sheet(characterId);
        StandInServer.Packet p = new StandInServer.Packet();
        DataOutputStream o = p.out;
        o.writeByte(1);
        o.writeUTF("");
        o.writeByte(group);
        if (group == -1) {
            o.writeByte(TECH_GROUPS.length);
            for (int g = 0; g < TECH_GROUPS.length; g++) {
                o.writeByte(g);
                o.writeUTF(TECH_GROUPS[g][0]);
                o.writeUTF(TECH_GROUPS[g][1]);
            }
            group = 0;
        }
        techPoints(o, s);
        int n = 0;
        for (Object[] t : TECHS) {
            if ((Integer) t[1] == group) {
                n++;
            }
        }
        o.writeByte(n);
        for (Object[] t : TECHS) {
            if ((Integer) t[1] != group) {
                continue;
            }
            int tier = (Integer) t[0];
            int level = s.techLevels[tier];
            o.writeByte(tier);
            o.writeInt(tier);
            o.writeUTF((String) t[2]);
            o.writeUTF((String) t[2] + "科技");
            o.writeInt(0);
            o.writeByte(level);
            o.writeByte((Integer) t[3]);
            if (level < (Integer) t[3]) {
                o.writeInt((Integer) t[4]);
                o.writeInt((Integer) t[5]);
                int pre = (Integer) t[6];
                o.writeByte(pre < 0 ? 0 : 1);
                if (pre >= 0) {
                    o.writeUTF((String) TECHS[pre][2]);
                    o.writeByte(s.techLevels[pre]);
                }
            }
        }
        session.send(8241 * 256 + 1, p);
    }

    private static void techPoints(DataOutputStream o, Sheet s) throws IOException {
        o.writeByte(0);
        o.writeInt(s.techPoints);
        o.writeInt(10);
        o.writeInt(s.silver);
    }

    private void techUp(StandInServer.Session session, int characterId, byte tier) throws IOException {
        Sheet s = sheet(characterId);
        StandInServer.Packet p = new StandInServer.Packet();
        DataOutputStream o = p.out;
        Object[] t = tier >= 0 && tier < TECHS.length ? TECHS[tier] : null;
        int pre = t == null ? -1 : (Integer) t[6];
        if (t == null || s.techLevels[tier] >= (Integer) t[3] || s.techPoints < (Integer) t[4] || s.silver < (Integer) t[5]
                || (pre >= 0 && s.techLevels[pre] <= s.techLevels[tier])) {
            o.writeByte(2);
            o.writeUTF("您尚未达到升级条件！");
        } else {
            s.techLevels[tier]++;
            s.techPoints -= (Integer) t[4];
            s.silver -= (Integer) t[5];
            o.writeByte(1);
            o.writeUTF("");
            o.writeByte(tier);
            techPoints(o, s);
            o.writeByte(s.techLevels[tier]);
            o.writeBoolean(true);
            o.writeInt((Integer) t[4]);
            o.writeInt((Integer) t[5]);
            o.writeByte(0);
            o.writeUTF(t[2] + "提升到" + s.techLevels[tier] + "级");
        }
        session.send(8242 * 256 + 1, p);
    }

    /** Formulas: id, group, name, material id, material name, material count needed, where the product is worn (its rank). */
    private static final Object[][] FORMULAS = {
        {301, 0, "铁剑", 401, "铁矿石", 2, 3},
        {302, 0, "钢盔", 402, "精钢", 3, 1},
    };

    /** What each character holds of the materials (id -> count). */
    private final Map<Integer, Map<Integer, Integer>> materials = new HashMap<Integer, Map<Integer, Integer>>();

    private Map<Integer, Integer> materials(int characterId) {
        Map<Integer, Integer> m = materials.get(characterId);
        if (m == null) {
            m = new HashMap<Integer, Integer>();
            m.put(401, 5); // enough iron ore for two swords, no steel
            materials.put(characterId, m);
        }
        return m;
    }

    private void formulas(StandInServer.Session session, int characterId, byte group) throws IOException {
        Sheet s = sheet(characterId);
        StandInServer.Packet p = new StandInServer.Packet();
        DataOutputStream o = p.out;
        o.writeByte(1);
        o.writeUTF("");
        o.writeByte(group);
        if (group == -1) {
            o.writeByte(0);
            o.writeByte(2);
            o.writeByte(0);
            o.writeUTF("武器");
            o.writeByte(1);
            o.writeUTF("防具");
            Map<Integer, Integer> m = materials(characterId);
            o.writeByte(m.size());
            for (Map.Entry<Integer, Integer> e : m.entrySet()) {
                o.writeInt(e.getKey());
                o.writeShort(e.getValue());
            }
            group = 0;
        }
        techPoints(o, s);
        o.writeByte(1);
        o.writeByte(1);
        int n = 0;
        for (Object[] f : FORMULAS) {
            if ((Integer) f[1] == group) {
                n++;
            }
        }
        o.writeByte(n);
        if (n == 0) {
            o.writeUTF("");
        }
        for (Object[] f : FORMULAS) {
            if ((Integer) f[1] != group) {
                continue;
            }
            o.writeInt((Integer) f[0]);
            o.writeUTF((String) f[2] + "配方");
            o.writeUTF("制造" + f[2]);
            o.writeBoolean(false);
            o.writeInt((Integer) f[0] + 1000); // the product
            o.writeByte(0);
            o.writeInt((Integer) f[0] + 1000);
            o.writeUTF((String) f[2]);
            o.writeByte(1);
            o.writeShort(1);
            o.writeBoolean(false);
            o.writeByte(2);
            o.writeUTF("锻造");
            o.writeByte(0);
            o.writeInt(0);
            o.writeInt(50);
            o.writeByte(1);
            o.writeInt((Integer) f[3]);
            o.writeInt((Integer) f[3]);
            o.writeUTF((String) f[4]);
            o.writeByte(1);
            o.writeByte((Integer) f[5]);
        }
        session.send(8243 * 256 + 1, p);
    }

    private int nextItem = 70001;

    private void craft(StandInServer server, StandInServer.Session session, int characterId, byte group, int formulaId) throws IOException {
        Sheet s = sheet(characterId);
        Object[] f = null;
        for (Object[] x : FORMULAS) {
            if ((Integer) x[0] == formulaId) {
                f = x;
            }
        }
        Map<Integer, Integer> m = materials(characterId);
        StandInServer.Packet p = new StandInServer.Packet();
        DataOutputStream o = p.out;
        Integer held = f == null ? null : m.get((Integer) f[3]);
        ItemModule.Stack[] bag = server.module(ItemModule.class).of(session.character).bag;
        int slot = ItemModule.free(bag, session.character.bagOpen);
        if (f == null || held == null || held < (Integer) f[5] || s.silver < 50 || slot < 0) {
            o.writeByte(2);
            o.writeUTF(f == null ? "没有这个配方" : slot < 0 ? "背包已满，无法制造" + f[2] : "材料不足，无法制造" + f[2]);
        } else {
            m.put((Integer) f[3], held - (Integer) f[5]);
            s.silver -= 50;
            ItemModule.Item made = new ItemModule.Item((Integer) f[0] + 1000, 0, (String) f[2]);
            made.quality = 1;
            made.useType = 3; // still to be identified
            made.rank = ((Integer) f[6]).byteValue();
            bag[slot] = new ItemModule.Stack(made);
            bag[slot].ids.add((long) nextItem);
            o.writeByte(1);
            o.writeUTF("");
            o.writeByte(group);
            o.writeInt(formulaId);
            o.writeShort(slot);
            o.writeLong(nextItem++);
            o.writeByte(0);
            o.writeInt(nextItem);
            o.writeInt((Integer) f[0] + 1000);
            o.writeUTF((String) f[2]);
            o.writeByte(1);
            o.writeShort(1);
            o.writeBoolean(true); // still to be identified
            techPoints(o, s);
            o.writeByte(1);
            o.writeInt((Integer) f[3]);
            o.writeShort(held - (Integer) f[5]);
        }
        session.send(8244 * 256 + 1, p);
    }

    /** Titles per tab: id, name, how it is earned. */
    private static final Object[][] TITLES = {
        {501, 0, "初出茅庐", "进入游戏"},
        {502, 0, "探索者", "探索十张地图"},
        {503, 2, "百战勇士", "击败一百个怪物"},
    };

    private void titles(StandInServer.Session session, int characterId, byte tab) throws IOException {
        Sheet s = sheet(characterId);
        StandInServer.Packet p = new StandInServer.Packet();
        DataOutputStream o = p.out;
        o.writeByte(1);
        o.writeByte(tab);
        o.writeInt(10);
        int n = 0;
        for (Object[] t : TITLES) {
            if ((Integer) t[1] == tab) {
                n++;
            }
        }
        o.writeShort(n);
        for (Object[] t : TITLES) {
            if ((Integer) t[1] != tab) {
                continue;
            }
            int id = (Integer) t[0];
            o.writeInt(id);
            o.writeUTF((String) t[2]);
            o.writeUTF((String) t[3]);
            o.writeByte(id == s.shownTitle ? 2 : id == 501 ? 1 : 0); // only the first is earned
        }
        session.send(8468 * 256 + 1, p);
    }

    private void mounts(StandInServer.Session session, int characterId) throws IOException {
        Sheet s = sheet(characterId);
        StandInServer.Packet p = new StandInServer.Packet();
        DataOutputStream o = p.out;
        o.writeByte(1);
        o.writeUTF("");
        o.writeByte(0);
        o.writeByte(MOUNTS.length);
        for (int i = 0; i < MOUNTS.length; i++) {
            o.writeLong(i + 1);
            o.writeShort(0);
            o.writeUTF(MOUNTS[i]);
            o.writeShort(1);
            o.writeByte(s.ridden[i] ? 1 : 0);
            o.writeByte(s.mountRank[i]);
            o.writeByte(3);
            o.writeUTF(MOUNTS[i] + "，忠实的坐骑");
            o.writeByte(0);
            o.writeShort(6 + s.mountRank[i]);
            o.writeUTF("移动速度+" + s.mountRank[i]);
        }
        session.send(8308 * 256 + 1, p);
    }

    /** The stand-in's own instance behind a server (one per server). */
    private static CharacterModule of(StandInServer server) {
        try {
            Field f = StandInServer.class.getDeclaredField("modules");
            f.setAccessible(true);
            for (Object m : (Object[]) f.get(server)) {
                if (m instanceof CharacterModule) {
                    return (CharacterModule) m;
                }
            }
        } catch (ReflectiveOperationException e) {
            // not registered
        }
        return null;
    }

    /** Called when the character's connection ends: it has left the world now. */
    static void left(StandInServer server, StandInServer.Character c) {
        of(server).sheet(c.id).leftAt = System.currentTimeMillis();
    }

    /**
     * A test's own call, to stand for time away: moves the time the character last left the world
     * back by so many seconds. False while its leaving is not recorded yet.
     */
    public static boolean setAway(StandInServer server, int characterId, int seconds) {
        synchronized (server) {
            Sheet s = of(server).sheet(characterId);
            if (s.leftAt == 0) {
                return false;
            }
            s.leftAt -= seconds * 1000L;
            return true;
        }
    }

    /**
     * Called after the world is entered (type 0 of 0x1008): pushes the online salary state
     * (0x213901) and, when the character was away a minute or more since it last left, the offline
     * experience (0x214101): two points a second, for the whole minutes away.
     */
    static void afterEntry(StandInServer server, StandInServer.Session session, StandInServer.Character c, byte type) throws IOException {
        CharacterModule m = of(server);
        if (m == null || type != 0) {
            return;
        }
        Sheet s = m.sheet(c.id);
        int away = 0; // this period's seconds, whole minutes
        if (s.leftAt != 0) {
            away = (int) ((System.currentTimeMillis() - s.leftAt) / 60000) * 60;
            s.offlineSeconds += away;
            s.offlineExp = s.offlineSeconds * 2;
            s.leftAt = 0;
        }
        StandInServer.Packet p = new StandInServer.Packet();
        DataOutputStream o = p.out;
        o.writeByte(1);
        o.writeShort(1); // the level from which the salary is paid
        o.writeInt(s.salaryGold);
        o.writeInt(s.salarySilver);
        o.writeInt(600); // seconds to the next pay
        o.writeInt(10);
        o.writeInt(100);
        o.writeByte(2); // the goddess of fate is 友善
        o.writeInt(5);
        o.writeInt(50);
        session.send(0x213901, p);
        if (s.offlineExp > 0) {
            p = new StandInServer.Packet();
            o = p.out;
            o.writeByte(1);
            o.writeShort(0);
            o.writeInt(s.offlineExp); // the total not yet taken
            o.writeInt(away); // this period: its time and experience
            o.writeInt(away * 2);
            session.send(0x214101, p);
        }
    }

    static final String[] ENVOYS = {"小天使", "石像鬼"};

    /** 8224 -> 0x202001: the envoys with their loyalty, attributes and the restore-loyalty item. */
    private void envoys(StandInServer.Session session, int characterId, byte mode) throws IOException {
        Sheet s = sheet(characterId);
        StandInServer.Packet p = new StandInServer.Packet();
        DataOutputStream o = p.out;
        o.writeByte(1);
        o.writeUTF("");
        o.writeByte(mode);
        if (mode == 0) {
            o.writeInt(9002); // the loyalty potion: id, name, price, owned, used per restore
            o.writeUTF("忠诚药剂");
            o.writeInt(10);
            o.writeInt(1);
            o.writeInt(1);
            o.writeInt(9003);
            o.writeUTF("洗点石");
            o.writeInt(10);
            o.writeInt(s.resetStones);
            o.writeInt(1);
        }
        o.writeByte(ENVOYS.length);
        for (int i = 0; i < ENVOYS.length; i++) {
            o.writeLong(i + 1);
            o.writeShort(10);
            o.writeUTF(ENVOYS[i]);
            o.writeShort(1); // sprite
            o.writeInt(0);
            o.writeByte(s.summoned[i] ? 1 : 0);
            o.writeShort(10);
            o.writeByte(0);
            o.writeByte(5);
            o.writeInt(s.loyalty[i]);
            o.writeInt(0);
            o.writeInt(200);
            o.writeInt(200);
            o.writeInt(80);
            o.writeInt(80);
            o.writeInt(0);
            o.writeInt(0);
            potential(o, s, i);
        }
        session.send(8224 * 256 + 1, p);
    }

    /** Silver a reset of an envoy's potential points costs. */
    static final int RESET_PRICE = 100;

    private static int placed(Sheet s, int envoy) {
        return s.potential[envoy][0] + s.potential[envoy][1] + s.potential[envoy][2];
    }

    /** An envoy's potential: resettable, free points, the attributes (strength, agility, intellect) and no extra rows. */
    private static void potential(DataOutputStream o, Sheet s, int i) throws IOException {
        o.writeBoolean(placed(s, i) > 0);
        o.writeInt(s.freePotential[i]);
        o.writeByte(3);
        for (int a = 0; a < 3; a++) {
            o.writeByte(8 + a);
            o.writeInt(15 + s.potential[i][a]);
        }
        o.writeByte(0);
    }

    /** 8225 save -> 0x202101, 8304 reset -> 0x207001: the envoy's vitals and potential after the change. */
    private static void envoyPotential(StandInServer.Session session, int reply, Sheet s, long id, String refusal, String message) throws IOException {
        StandInServer.Packet p = new StandInServer.Packet();
        DataOutputStream o = p.out;
        o.writeByte(refusal.length() == 0 ? 1 : 2);
        o.writeUTF(refusal.length() == 0 ? message : refusal);
        if (refusal.length() == 0) {
            o.writeLong(id);
            o.writeInt(200);
            o.writeInt(200);
            o.writeInt(80);
            o.writeInt(80);
            potential(o, s, (int) id - 1);
        }
        session.send(reply, p);
    }

    /** 8226 summon -> 0x202101 (the envoy follows the player), 8227 recall -> 0x202201. */
    private void summon(StandInServer.Session session, int characterId, long id, boolean summon) throws IOException {
        Sheet s = sheet(characterId);
        int i = (int) id - 1;
        StandInServer.Packet p = new StandInServer.Packet();
        DataOutputStream o = p.out;
        if (i < 0 || i >= ENVOYS.length || s.loyalty[i] == 0 || s.summoned[i] == summon) {
            o.writeByte(2);
            o.writeUTF(summon ? "无法召唤该神使" : "该神使没有被召唤");
        } else {
            s.summoned[i] = summon;
            o.writeByte(1);
            o.writeUTF("");
            o.writeLong(id);
            if (summon) {
                o.writeShort(10);
                o.writeUTF(ENVOYS[i]);
                o.writeShort(1);
                o.writeShort(10);
                o.writeInt(200);
                o.writeInt(200);
                o.writeInt(80);
                o.writeInt(80);
                o.writeInt(0);
                o.writeInt(0);
                o.writeByte(0); // no spells
            }
        }
        session.send((summon ? 8226 : 8227) * 256 + 1, p);
    }

    /** The attribute rows and the derived attack values (the stat panel's layout). */
    private static void attributes(DataOutputStream o, Sheet s) throws IOException {
        o.writeByte(s.attrIds.length);
        for (int i = 0; i < s.attrIds.length; i++) {
            o.writeByte(s.attrIds[i]);
            o.writeInt(s.attrValues[i]);
        }
        // derived values: attack and magic from strength and intellect, the rest fixed
        int[] derived = {s.attrValues[0] * 2, s.attrValues[2] * 2, 50, 20, 10, 5, 5, 5, 30, 30, 10, 10};
        o.writeByte(derived.length);
        for (int i = 0; i < derived.length; i++) {
            o.writeByte(13 + i);
            o.writeInt(derived[i]);
            o.writeByte(0);
        }
    }

    /** The stat panel after a save or reset: message, vitals, free points and attributes. */
    private static void stats(StandInServer.Session session, int request, int characterId, Sheet s, String refusal) throws IOException {
        StandInServer.Packet p = new StandInServer.Packet();
        DataOutputStream o = p.out;
        boolean ok = refusal.length() == 0 || request == 8343;
        o.writeByte(ok ? 1 : 2);
        o.writeUTF(refusal);
        if (ok) {
            int[] now = WorldModule.vitals(characterId); // current hp and mana beside the maxima
            o.writeInt(now[0]);
            o.writeInt(100);
            o.writeInt(now[1]);
            o.writeInt(50);
            o.writeBoolean(false);
            o.writeInt(s.freePoints);
            attributes(o, s);
        }
        session.send(request == 8341 ? 2135297 : 2135809, p);
    }
}
