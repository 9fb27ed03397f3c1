// Part of the stand-in for the game's server (not the real server): the item and equipment requests
// (bag and equipment lists, equip, use, identify, view, compare, drop, split, sort, open bag space,
// unbind, compound, dismantle, awaken, repair, the personal warehouse, the NPC's equipment upgrades
// and set exchange). It keeps each character's bag, equipment and warehouse in memory, so that a
// change shows in the next list it sends.
package standin;

import static standin.StandInServer.refuse;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class ItemModule implements StandInServer.Module {

    /** One kind of item, as the client reads it (StreamReader.readGameObject). */
    public static final class Item {
        public int type;
        public byte kind;
        public String name;
        public String subtitle = "";
        public String detail = "";
        public boolean bound;
        public byte bindType = 1;
        public short level = 1;
        public short requiredLevel;
        public byte quality;
        /** How many of it one bag slot holds. */
        public short pile = 1;
        public boolean compoundable;
        public int price = 10;
        /** What the price is in: 0 silver, 2 gold. */
        public byte currency;
        /** Equipment (kind 0): where it is worn, dismantling allowed, durability, strengthen level. */
        public byte rank;
        public boolean dismantlable;
        public short durability = 50;
        public short maxDurability = 50;
        public byte enhance;
        /** Consumables (kind 1) and crafted equipment (kind 0): 3 = not identified yet. */
        public byte useType;
        /** Equipment: holes punched (of 3), soul growth points, blessings, whether it is an oracle set piece. */
        public byte holes;
        public short soul;
        public byte blessed;
        public boolean oracle;
        /** Gems (kind 2): the attribute and amount they give; equipment: the gems set in its holes. */
        public byte effect;
        public int effectValue;
        public final List<Item> gems = new ArrayList<Item>();

        Item(int type, int kind, String name) {
            this.type = type;
            this.kind = (byte) kind;
            this.name = name;
        }

        Item copy() {
            Item i = new Item(type, kind, name);
            i.subtitle = subtitle;
            i.detail = detail;
            i.bound = bound;
            i.bindType = bindType;
            i.level = level;
            i.requiredLevel = requiredLevel;
            i.quality = quality;
            i.pile = pile;
            i.compoundable = compoundable;
            i.price = price;
            i.currency = currency;
            i.rank = rank;
            i.dismantlable = dismantlable;
            i.durability = durability;
            i.maxDurability = maxDurability;
            i.enhance = enhance;
            i.useType = useType;
            i.holes = holes;
            i.soul = soul;
            i.blessed = blessed;
            i.oracle = oracle;
            i.effect = effect;
            i.effectValue = effectValue;
            i.gems.addAll(gems);
            return i;
        }

        void write(DataOutputStream o) throws IOException {
            o.writeInt(type);
            o.writeByte(kind);
            o.writeInt(type);
            o.writeUTF(name);
            o.writeUTF(subtitle);
            o.writeUTF(detail);
            o.writeBoolean(bound);
            o.writeByte(bindType);
            o.writeByte(3); // trade freely
            o.writeShort(level);
            o.writeShort(requiredLevel);
            o.writeShort(0); // no level cap
            o.writeByte(quality);
            o.writeShort(pile);
            o.writeInt(123456); // fits every class
            o.writeInt(0);
            o.writeBoolean(true);
            o.writeByte(currency);
            o.writeInt(price);
            o.writeShort(10000);
            o.writeBoolean(compoundable);
            if (kind == 0) {
                o.writeByte(rank);
                o.writeShort(0);
                o.writeBoolean(dismantlable);
                o.writeByte(0);
                o.writeByte(0);
                o.writeShort(durability);
                o.writeShort(maxDurability);
                o.writeByte(enhance);
                o.writeByte(0); // sockets
                o.writeByte(holes);
                o.writeByte(MAX_HOLES);
                o.writeByte(0);
                o.writeShort(SOUL_STEP);
                o.writeShort(soul);
                gems(o, gems);
                o.writeByte(0); // no extra slots
            } else if (kind == 1) {
                o.writeByte(useType);
                o.writeInt(0);
                o.writeInt(0);
                o.writeInt(0); // no cooldown
            } else if (kind == 2) {
                o.writeShort(0);
                o.writeByte(effect);
                o.writeInt(effectValue);
                o.writeByte(1);
            }
        }

        /** The gems set in an item: count, then kind, type, icon, name, effect, level, mergeable. */
        static void gems(DataOutputStream o, List<Item> gems) throws IOException {
            o.writeByte(gems.size());
            for (Item g : gems) {
                o.writeByte(g.kind);
                o.writeInt(g.type);
                o.writeInt(g.type);
                o.writeUTF(g.name);
                o.writeByte(g.effect);
                o.writeInt(g.effectValue);
                o.writeByte(1);
                o.writeShort(g.level);
                o.writeBoolean(false);
            }
        }
    }

    /** The items of one slot: one kind, one id per piece. */
    public static final class Stack {
        public final Item item;
        public final List<Long> ids = new ArrayList<Long>();

        Stack(Item item) {
            this.item = item;
        }
    }

    /** What one character carries: bag, quest items, equipment (15 slots) and the personal warehouse. */
    public static final class Belongings {
        public final Stack[] bag;
        public final List<Stack> quest = new ArrayList<Stack>();
        public final Stack[] equipment = new Stack[15];
        public final Stack[] warehouse = new Stack[48];
        public int warehouseOpen = 16;
        /** The item the open soul growth / blessing screen works on, and the material of the open synthesis. */
        public long soulTarget;
        public long blessTarget;
        public int synthesis;
        /** Strengthen level of each envoy (CharacterModule's envoys, by id). */
        public final Map<Long, Integer> envoyRank = new HashMap<Long, Integer>();

        Belongings(int size) {
            bag = new Stack[size];
        }

        int count(int type) {
            int n = 0;
            for (Stack s : bag) {
                if (s != null && s.item.type == type) {
                    n += s.ids.size();
                }
            }
            return n;
        }
    }

    static final int MAX_HOLES = 3, SOUL_STEP = 100, GEM_OF_STRENGTH = 3010, ENVOY_STONE = 3603;
    static final int DRILL = 3301, SAPPHIRE = 3004, GREAT_SAPPHIRE = 3005, RUNE = 3401, GREAT_RUNE = 3402, SOUL_STONE = 3501, BLESS_STONE = 3601,
            ORACLE_SHARD = 3701, SET_TOKEN = 3801, STONE = 3201, UNBIND_TOKEN = 3101, IDENTIFY_TOKEN = 3102, GEM = 3001, GREAT_GEM = 3002, IRON = 3003;

    private final Map<Integer, Belongings> belongings = new HashMap<Integer, Belongings>();
    private long nextId = 700001;

    /** The character's belongings, filled with the starting set on first use. */
    public synchronized Belongings of(StandInServer.Character c) {
        Belongings b = belongings.get(c.id);
        if (b == null) {
            b = new Belongings(c.bagSize);
            Item helmet = new Item(2001, 0, "铁盔");
            helmet.rank = 1;
            helmet.bindType = 2;
            helmet.subtitle = "头盔";
            put(b.bag, 0, helmet, 1);
            Item armour = new Item(2002, 0, "皮甲");
            armour.rank = 2;
            armour.bound = true;
            armour.dismantlable = true;
            armour.subtitle = "衣服";
            armour.quality = 1;
            put(b.bag, 1, armour, 1);
            Item potion = new Item(1001, 1, "生命药水");
            potion.pile = 20;
            potion.detail = "恢复100点生命";
            put(b.bag, 2, potion, 5);
            Item ring = new Item(1002, 1, "神秘戒指");
            ring.useType = 3;
            put(b.bag, 3, ring, 1);
            Item sword = new Item(2003, 0, "勇者之剑");
            sword.rank = 3;
            sword.requiredLevel = 30;
            sword.level = 30;
            sword.quality = 2;
            sword.subtitle = "武器";
            put(b.bag, 4, sword, 1);
            Item gem = new Item(GEM, 3, "红宝石");
            gem.pile = 20;
            gem.compoundable = true;
            put(b.bag, 5, gem, 3);
            Item unbind = new Item(UNBIND_TOKEN, 3, "解绑符");
            unbind.pile = 20;
            put(b.bag, 6, unbind, 2);
            Item identify = new Item(IDENTIFY_TOKEN, 3, "高级鉴定符");
            identify.pile = 20;
            put(b.bag, 7, identify, 2);
            Item egg = new Item(4001, 5, "神使之卵");
            put(b.bag, 8, egg, 1);
            Item stone = new Item(STONE, 3, "强化石");
            stone.pile = 20;
            put(b.bag, 20, stone, 3);
            String[] names = {"打孔钻", "蓝宝石", "铭文石", "灵魂石", "祝福石", "神谕碎片", "勇士徽章"};
            int[] types = {DRILL, SAPPHIRE, RUNE, SOUL_STONE, BLESS_STONE, ORACLE_SHARD, SET_TOKEN};
            int[] counts = {1, 4, 1, 5, 1, 5, 3};
            for (int i = 0; i < names.length; i++) {
                Item m = new Item(types[i], 3, names[i]);
                m.pile = 20;
                put(b.bag, 21 + i, m, counts[i]);
            }
            Item crown = new Item(2006, 0, "神谕之冠");
            crown.rank = 1;
            crown.oracle = true;
            crown.soul = 20;
            crown.quality = 3;
            crown.subtitle = "头盔";
            put(b.bag, 28, crown, 1);
            Item gem2 = new Item(GEM_OF_STRENGTH, 2, "力量宝石");
            gem2.pile = 20;
            gem2.effect = 1;
            gem2.effectValue = 10;
            put(b.bag, 29, gem2, 2);
            Item envoyStone = new Item(ENVOY_STONE, 3, "神使强化石");
            envoyStone.pile = 20;
            put(b.bag, 30, envoyStone, 1);
            Item necklace = new Item(1003, 1, "神秘项链");
            necklace.useType = 3;
            put(b.bag, 31, necklace, 1);
            Item letter = new Item(5001, 4, "村长的信");
            Stack s = new Stack(letter);
            s.ids.add(nextId++);
            b.quest.add(s);
            Item cloth = new Item(2004, 0, "布衣");
            cloth.rank = 2;
            cloth.durability = 10;
            cloth.subtitle = "衣服";
            put(b.equipment, 1, cloth, 1);
            belongings.put(c.id, b);
        }
        return b;
    }

    Stack put(Stack[] slots, int index, Item item, int n) {
        Stack s = new Stack(item);
        for (int i = 0; i < n; i++) {
            s.ids.add(nextId++);
        }
        slots[index] = s;
        return s;
    }

    @Override
    public boolean answer(StandInServer server, StandInServer.Session session, int opcode, int characterId, DataInputStream in)
            throws IOException {
        StandInServer.Character c = session.character;
        if (c == null) {
            return false;
        }
        Belongings b = of(c);
        switch (opcode) {
            case 8193:
                list(session, c, b, in);
                return true;
            case 8194:
                drop(session, b, in);
                return true;
            case 8195:
                openSpace(session, c);
                return true;
            case 8240:
                view(server, session, b, in);
                return true;
            case 8296:
                return equip(session, c, b, in);
            case 8457:
                use(session, c, b, in);
                return true;
            case 8485:
                sort(session, c, b);
                return true;
            case 8486:
                split(session, c, b, in);
                return true;
            case 8497:
                unbind(session, c, b, in);
                return true;
            case 28694:
                compound(session, c, b, in);
                return true;
            case 28695:
                dismantle(session, c, b, in);
                return true;
            case 8217:
            case 8307:
                awaken(session, c, b, opcode, in);
                return true;
            case 8455:
                repair(session, c, b, in);
                return true;
            case 8233:
                operationList(session, b, in);
                return true;
            case 28673:
                strengthenScreen(session, c, b, in.readLong());
                return true;
            case 28674:
                strengthen(session, c, b, in);
                return true;
            case 28675:
                punchScreen(session, c, b, in.readLong(), 0x700301, "");
                return true;
            case 28676:
                punch(session, c, b, in);
                return true;
            case 28677:
                embedScreen(session, c, b, in.readLong());
                return true;
            case 28678:
                embed(session, c, b, in);
                return true;
            case 8305:
                envoyScreen(session, c, b, in.readLong(), 0x207101, "");
                return true;
            case 8306:
                strengthenEnvoy(session, c, b, in);
                return true;
            case 28680:
                impressScreen(session, c, b, in.readInt());
                return true;
            case 28681:
                impress(session, c, b, in);
                return true;
            case 28692:
                synthesisScreen(session, c, b, in);
                return true;
            case 28693:
                synthesise(session, c, b, in);
                return true;
            case 28696:
                b.soulTarget = in.readLong();
                soulScreen(session, c, b, "");
                return true;
            case 28697:
                growSoul(session, c, b, in.readShort());
                return true;
            case 28704:
                b.blessTarget = in.readLong();
                blessScreen(session, c, b, "");
                return true;
            case 28705:
                bless(session, c, b);
                return true;
            case 28690:
                oracleScreen(session, c, b, in.readLong());
                return true;
            case 28691:
                oracleUpgrade(session, c, b, in);
                return true;
            case 8473:
                in.readLong();
                setExchange(session, c, b);
                return true;
            case 8480:
                exchange(session, c, b, in.readInt());
                return true;
            case 8548:
                warehouse(session, b);
                return true;
            case 8549:
                openWarehouse(session, c, b);
                return true;
            case 8550:
                deposit(session, c, b, in);
                return true;
            case 8551:
                withdraw(session, c, b, in);
                return true;
            default:
                return false;
        }
    }

    // ---------------------------------------------------------------- bag and equipment lists

    /** 8193 (page, size, mode) -> 0x200101: mode 2 the equipment, otherwise the whole bag and the quest items. */
    private void list(StandInServer.Session session, StandInServer.Character c, Belongings b, DataInputStream in) throws IOException {
        in.readByte();
        in.readByte();
        byte mode = in.readByte();
        StandInServer.Packet p = new StandInServer.Packet();
        DataOutputStream o = p.out;
        o.writeByte(1);
        o.writeByte(mode);
        if (mode == 2) {
            o.writeByte(filled(b.equipment));
            for (int i = 0; i < b.equipment.length; i++) {
                Stack s = b.equipment[i];
                if (s != null) {
                    o.writeShort(i);
                    s.item.write(o);
                    ids(o, s.ids);
                }
            }
        } else {
            if (mode == 0) {
                o.writeUTF("");
                itemInfo(o, UNBIND_TOKEN, "解绑符", b.count(UNBIND_TOKEN));
                itemInfo(o, IDENTIFY_TOKEN, "高级鉴定符", b.count(IDENTIFY_TOKEN));
            }
            money(o, c);
            o.writeByte(filled(b.bag) + b.quest.size());
            for (int i = 0; i < b.bag.length; i++) {
                Stack s = b.bag[i];
                if (s != null) {
                    o.writeShort(i);
                    o.writeBoolean(false);
                    s.item.write(o);
                    ids(o, s.ids);
                }
            }
            for (int i = 0; i < b.quest.size(); i++) {
                Stack s = b.quest.get(i);
                o.writeShort(i);
                o.writeBoolean(false);
                s.item.write(o);
                ids(o, s.ids);
            }
        }
        session.send(0x200101, p);
    }

    /** The price item a paid bag action consumes: id, name, unit price, owned, consumed per use. */
    private static void itemInfo(DataOutputStream o, int type, String name, int owned) throws IOException {
        o.writeInt(type);
        o.writeUTF(name);
        o.writeInt(5);
        o.writeInt(owned);
        o.writeInt(1);
    }

    /** Gold, silver, salary and glory, in the order the bag list carries them. */
    private static void money(DataOutputStream o, StandInServer.Character c) throws IOException {
        o.writeInt(c.gold);
        o.writeInt(c.money);
        o.writeInt(0);
        o.writeInt(0);
    }

    private static int filled(Stack[] slots) {
        int n = 0;
        for (Stack s : slots) {
            if (s != null) {
                n++;
            }
        }
        return n;
    }

    static void ids(DataOutputStream o, List<Long> ids) throws IOException {
        o.writeShort(ids.size());
        for (long id : ids) {
            o.writeLong(id);
        }
    }

    /** The bag slot that holds the id, or -1. */
    private static int find(Stack[] slots, long id) {
        for (int i = 0; i < slots.length; i++) {
            if (slots[i] != null && slots[i].ids.contains(id)) {
                return i;
            }
        }
        return -1;
    }

    /** The first open, empty bag slot, or -1. */
    static int free(Stack[] slots, int open) {
        for (int i = 0; i < open && i < slots.length; i++) {
            if (slots[i] == null) {
                return i;
            }
        }
        return -1;
    }

    private static int takeFrom(Stack[] slots, int index, int n) {
        Stack s = slots[index];
        int taken = 0;
        while (taken < n && !s.ids.isEmpty()) {
            s.ids.remove(s.ids.size() - 1);
            taken++;
        }
        if (s.ids.isEmpty()) {
            slots[index] = null;
        }
        return taken;
    }

    // ---------------------------------------------------------------- drop, split, sort, open space

    /** 8194 (slot, ids) -> 0x200201 a notice in the chat box. */
    private void drop(StandInServer.Session session, Belongings b, DataInputStream in) throws IOException {
        short slot = in.readShort();
        int n = in.readShort();
        String name = b.bag[slot] == null ? "物品" : b.bag[slot].item.name;
        int dropped = 0;
        for (int i = 0; i < n; i++) {
            long id = in.readLong();
            if (b.bag[slot] != null && b.bag[slot].ids.remove(id)) {
                dropped++;
                if (b.bag[slot].ids.isEmpty()) {
                    b.bag[slot] = null;
                }
            }
        }
        StandInServer.Packet p = new StandInServer.Packet();
        p.out.writeByte(1);
        p.out.writeUTF("您丢弃了" + dropped + "个" + name);
        session.send(0x200201, p);
    }

    /** 8486 (slot, count) -> 0x212601: the slot with what stays and a free slot with the split-off pieces. */
    private void split(StandInServer.Session session, StandInServer.Character c, Belongings b, DataInputStream in) throws IOException {
        short slot = in.readShort();
        int n = in.readByte();
        Stack s = slot >= 0 && slot < b.bag.length ? b.bag[slot] : null;
        if (s == null || n <= 0 || n >= s.ids.size()) {
            refuse(session, 0x212601, "拆分出的物品数量必须大于0且小于物品的总数！");
            return;
        }
        int target = free(b.bag, c.bagOpen);
        if (target < 0) {
            refuse(session, 0x212601, "背包已满，无法拆分物品！");
            return;
        }
        Stack part = new Stack(s.item.copy());
        for (int i = 0; i < n; i++) {
            part.ids.add(0, s.ids.remove(s.ids.size() - 1));
        }
        b.bag[target] = part;
        StandInServer.Packet p = new StandInServer.Packet();
        p.out.writeByte(1);
        p.out.writeUTF("");
        p.out.writeByte(2);
        for (int index : new int[] {slot, target}) {
            p.out.writeShort(index);
            b.bag[index].item.write(p.out);
            ids(p.out, b.bag[index].ids);
        }
        session.send(0x212601, p);
    }

    /** 8485 -> 0x212501: stacks of one kind merged, the bag packed from slot 0 in kind order, all items sent again. */
    private void sort(StandInServer.Session session, StandInServer.Character c, Belongings b) throws IOException {
        List<Stack> merged = new ArrayList<Stack>();
        for (Stack s : b.bag) {
            if (s == null) {
                continue;
            }
            for (long id : s.ids) {
                Stack into = null;
                for (Stack m : merged) {
                    if (m.item.type == s.item.type && m.ids.size() < m.item.pile) {
                        into = m;
                    }
                }
                if (into == null) {
                    into = new Stack(s.item);
                    merged.add(into);
                }
                into.ids.add(id);
            }
        }
        merged.sort((x, y) -> x.item.kind != y.item.kind ? x.item.kind - y.item.kind : x.item.type - y.item.type);
        java.util.Arrays.fill(b.bag, null);
        for (int i = 0; i < merged.size(); i++) {
            b.bag[i] = merged.get(i);
        }
        StandInServer.Packet p = new StandInServer.Packet();
        p.out.writeByte(1);
        p.out.writeUTF("背包整理完毕");
        p.out.writeByte(merged.size() + b.quest.size());
        for (int i = 0; i < merged.size(); i++) {
            p.out.writeShort(i);
            b.bag[i].item.write(p.out);
            ids(p.out, b.bag[i].ids);
        }
        for (int i = 0; i < b.quest.size(); i++) {
            p.out.writeShort(i);
            b.quest.get(i).item.write(p.out);
            ids(p.out, b.quest.get(i).ids);
        }
        session.send(0x212501, p);
    }

    /** Gold one opening of eight bag slots costs. */
    public static final int SPACE_PRICE = 10;

    /** 8195 -> 0x200301: eight more bag slots open for gold, or why not. */
    private void openSpace(StandInServer.Session session, StandInServer.Character c) throws IOException {
        if (c.bagOpen >= c.bagSize) {
            refuse(session, 0x200301, "背包空间已全部激活");
            return;
        }
        if (c.gold < SPACE_PRICE) {
            refuse(session, 0x200301, "金币不足，激活8格背包空间需要" + SPACE_PRICE + "金币");
            return;
        }
        c.gold -= SPACE_PRICE;
        c.bagOpen = (short) Math.min(c.bagSize, c.bagOpen + 8);
        StandInServer.Packet p = new StandInServer.Packet();
        p.out.writeByte(1);
        p.out.writeUTF("激活了8格背包空间，花费" + SPACE_PRICE + "金币");
        p.out.writeShort(c.bagOpen);
        p.out.writeInt(c.gold);
        session.send(0x200301, p);
    }

    // ---------------------------------------------------------------- view and compare

    /** 8240 -> 0x203001: one item (view) or the bag item and the one worn in its place (compare). */
    private void view(StandInServer server, StandInServer.Session session, Belongings b, DataInputStream in) throws IOException {
        byte action = in.readByte();
        List<Item> items = new ArrayList<Item>();
        if (action == 0) {
            byte source = in.readByte();
            Stack s = null;
            if (source == 0 || source == 1) {
                in.readInt();
                short slot = in.readShort();
                long id = in.readLong();
                Stack[] slots = source == 0 ? b.bag : b.equipment;
                s = slot >= 0 && slot < slots.length ? slots[slot] : slot < 0 ? anyones(id) : null;
            } else if (source == 2) {
                int type = in.readInt();
                in.readByte();
                s = ofType(b, type);
            } else if (source == 4) {
                short slot = in.readShort();
                s = slot >= 0 && slot < b.warehouse.length ? b.warehouse[slot] : null;
            } else if (source == 5) {
                long id = in.readLong();
                int i = find(b.bag, id);
                int e = find(b.equipment, id);
                int w = find(b.warehouse, id);
                s = i >= 0 ? b.bag[i] : e >= 0 ? b.equipment[e] : w >= 0 ? b.warehouse[w] : null;
                for (SocialModule.Mail m : server.module(SocialModule.class).social(session.character.name).inbox) {
                    int g = find(m.goods, id); // the goods of a trade mail
                    s = s == null && g >= 0 ? m.goods[g] : s;
                }
            } else if (source == 6) {
                Item offered = server.module(TradeModule.class).offered(session.character, in.readInt(), in.readShort());
                s = offered == null ? null : new Stack(offered);
            }
            if (s != null) {
                items.add(s.item);
            }
        } else if (action == 1) {
            short slot = in.readShort();
            byte worn = in.readByte();
            Stack s = slot >= 0 && slot < b.bag.length ? b.bag[slot] : null;
            Stack e = worn >= 0 && worn < b.equipment.length ? b.equipment[worn] : null;
            if (s != null && e == null) {
                refuse(session, 0x203001, "该部位没有装备，无法比较");
                return;
            }
            if (s != null) {
                items.add(s.item);
                items.add(e.item);
            }
        }
        if (items.isEmpty()) {
            refuse(session, 0x203001, "该物品已不存在");
            return;
        }
        StandInServer.Packet p = new StandInServer.Packet();
        DataOutputStream o = p.out;
        o.writeByte(1);
        o.writeUTF("");
        o.writeByte(items.size());
        for (Item item : items) {
            o.writeByte(0);
            item.write(o);
            o.writeUTF("");
            if (item.kind == 0) {
                o.writeByte(0);
                o.writeByte(0);
                o.writeByte(0); // no effects
                o.writeByte(0);
                o.writeByte(0);
                o.writeByte(0);
                o.writeUTF(item.enhance > 0 ? "强化+" + item.enhance : "");
                o.writeByte(0);
                o.writeByte(0);
            }
        }
        session.send(0x203001, p);
    }

    /** The stack holding the id in anyone's bag or equipment (an item linked in chat), or null. */
    private synchronized Stack anyones(long id) {
        for (Belongings o : belongings.values()) {
            int i = find(o.bag, id);
            int e = find(o.equipment, id);
            if (i >= 0 || e >= 0) {
                return i >= 0 ? o.bag[i] : o.equipment[e];
            }
        }
        return null;
    }

    /** A piece of the kind (a shop or exchange list shows kinds, not pieces): the player's own, else the set piece on offer. */
    private static Stack ofType(Belongings b, int type) {
        for (Stack[] slots : new Stack[][] {b.bag, b.equipment, b.warehouse}) {
            for (Stack s : slots) {
                if (s != null && s.item.type == type) {
                    return s;
                }
            }
        }
        return type == warriorHelm().type ? new Stack(warriorHelm()) : null;
    }

    // ---------------------------------------------------------------- equip and unequip

    /** Where the client puts an item of the given rank (EffectSlots.toSlotIndex). */
    static int wornSlot(int rank) {
        int[] slots = {-1, 0, 1, 2, 3, 4, 5, 2, 6, 7, 8, 9, 10, 11, 13};
        return rank > 0 && rank < slots.length ? slots[rank] : -1;
    }

    /**
     * 8296 (action 0 equip / 1 unequip, 0 = equipment, slot, id, target) -> 0x206801 with the changed
     * equipment and bag slots. Action byte 1 in the second place is the mount's, not answered here.
     */
    private boolean equip(StandInServer.Session session, StandInServer.Character c, Belongings b, DataInputStream in) throws IOException {
        in.mark(64);
        byte action = in.readByte();
        byte what = in.readByte();
        if (what != 0) {
            in.reset();
            return false;
        }
        short slot = in.readShort();
        long id = in.readLong();
        byte target = in.readByte();
        int bagSlot;
        int worn;
        String message;
        if (action == 0) {
            Stack s = slot >= 0 && slot < b.bag.length ? b.bag[slot] : null;
            if (s == null || !s.ids.contains(id) || s.item.kind != 0) {
                refuse(session, 0x206801, "该物品不能装备");
                return true;
            }
            if (s.item.requiredLevel > c.level) {
                refuse(session, 0x206801, "您的等级不够,无法使用此装备!");
                return true;
            }
            worn = target == -1 ? wornSlot(s.item.rank) : target;
            bagSlot = slot;
            Stack old = b.equipment[worn];
            b.equipment[worn] = s;
            if (s.item.bindType == 2) {
                s.item.bound = true;
            }
            b.bag[slot] = old;
            message = "";
        } else {
            worn = slot;
            Stack s = worn >= 0 && worn < b.equipment.length ? b.equipment[worn] : null;
            if (s == null) {
                refuse(session, 0x206801, "该部位没有装备");
                return true;
            }
            bagSlot = free(b.bag, c.bagOpen);
            if (bagSlot < 0) {
                refuse(session, 0x206801, "背包已满，无法卸下装备");
                return true;
            }
            b.bag[bagSlot] = s;
            b.equipment[worn] = null;
            message = "";
        }
        StandInServer.Packet p = new StandInServer.Packet();
        DataOutputStream o = p.out;
        o.writeByte(1);
        o.writeUTF(message);
        o.writeByte(action);
        o.writeByte(0);
        o.writeShort(slot);
        o.writeLong(id);
        o.writeBoolean(false);
        o.writeByte(0); // no attribute changes
        o.writeByte(1);
        slotChange(o, true, worn, b.equipment[worn]);
        o.writeByte(1);
        slotChange(o, false, bagSlot, b.bag[bagSlot]);
        session.send(0x206801, p);
        return true;
    }

    private static void slotChange(DataOutputStream o, boolean equipment, int index, Stack s) throws IOException {
        if (equipment) {
            o.writeByte(index);
        } else {
            o.writeShort(index);
        }
        if (s == null) {
            o.writeLong(0);
        } else {
            o.writeLong(s.ids.get(0));
            s.item.write(o);
        }
    }

    // ---------------------------------------------------------------- use and identify

    /**
     * 8457 (slot, id, 0 use or identify / 1 advanced identify; the crafting panel's 立刻鉴定 sends no
     * option) -> 0x210901 removals, then 0x212501 the identified item.
     */
    private void use(StandInServer.Session session, StandInServer.Character c, Belongings b, DataInputStream in) throws IOException {
        short slot = in.readShort();
        long id = in.readLong();
        use(session, c, b, slot, id, in.available() > 0 ? in.readByte() : 0);
    }

    /** 32776 from a hotkey ("Use Item"): the bag id it sent, or once that is used up another of the type bound, used as 8457 uses it. */
    void useOnKey(StandInServer.Session session, StandInServer.Character c, long id, int type) throws IOException {
        Belongings b = of(c);
        long used = find(b.bag, id) >= 0 ? id : firstId(b, type);
        use(session, c, b, (short) find(b.bag, used), used, (byte) 0);
    }

    /** Uses (or identifies) one piece of a bag slot; a used potion heals. */
    private void use(StandInServer.Session session, StandInServer.Character c, Belongings b, short slot, long id, byte option) throws IOException {
        Stack s = slot >= 0 && slot < b.bag.length ? b.bag[slot] : null;
        if (s == null || !s.ids.contains(id) || s.item.kind != 1 && s.item.useType != 3) {
            refuse(session, 0x210901, "该物品不能使用");
            return;
        }
        List<long[]> removed = new ArrayList<long[]>();
        Item identified = null;
        String message;
        if (s.item.useType == 3) {
            int token = -1;
            if (option == 1) {
                for (int i = 0; i < b.bag.length && token < 0; i++) {
                    if (b.bag[i] != null && b.bag[i].item.type == IDENTIFY_TOKEN) {
                        token = i;
                    }
                }
                if (token < 0) {
                    refuse(session, 0x210901, "您没有高级鉴定符");
                    return;
                }
                removed.add(new long[] {token, b.bag[token].ids.get(b.bag[token].ids.size() - 1)});
                takeFrom(b.bag, token, 1);
            }
            if (s.item.kind == 0) { // crafted equipment: identified, it is itself
                identified = s.item.copy();
                identified.useType = 0;
            } else {
                boolean ring = s.item.name.endsWith("戒指");
                identified = new Item(ring ? 2005 : 2007, 0, (ring ? "力量戒指" : "智慧项链") + (option == 1 ? "(极品)" : ""));
                identified.rank = (byte) (ring ? 13 : 12);
                identified.subtitle = ring ? "戒指" : "项链";
            }
            identified.quality = (byte) (option == 1 ? 3 : 1);
            message = "鉴定成功，获得了" + identified.name;
        } else {
            message = "您使用了" + s.item.name;
        }
        removed.add(0, new long[] {slot, id});
        s.ids.remove(id);
        if (s.ids.isEmpty()) {
            b.bag[slot] = null;
        }
        StandInServer.Packet p = new StandInServer.Packet();
        p.out.writeByte(1);
        p.out.writeUTF(identified == null ? message : "");
        p.out.writeInt(c.gold);
        p.out.writeByte(removed.size());
        for (long[] r : removed) {
            p.out.writeShort((int) r[0]);
            p.out.writeLong(r[1]);
            p.out.writeBoolean(true);
        }
        session.send(0x210901, p);
        if (identified == null) {
            WorldModule.heal(session, c, s.item.name);
        } else {
            Stack ring = new Stack(identified);
            ring.ids.add(id);
            b.bag[slot] = ring;
            StandInServer.Packet g = new StandInServer.Packet();
            g.out.writeByte(1);
            g.out.writeUTF(message);
            g.out.writeByte(1);
            g.out.writeShort(slot);
            identified.write(g.out);
            ids(g.out, ring.ids);
            session.send(0x212501, g);
        }
    }

    /**
     * A consumable on a hotkey, as StreamReader.readOptionalGameObject reads it (used on oneself, restores
     * life, no cooldown), then its ids in the bag; only an int 0 when the bag holds none of the type.
     */
    void writeBound(DataOutputStream o, StandInServer.Character c, int type) throws IOException {
        List<Long> ids = new ArrayList<Long>();
        Item item = null;
        for (Stack s : of(c).bag) {
            if (s != null && s.item.type == type) {
                item = s.item;
                ids.addAll(s.ids);
            }
        }
        if (item == null) {
            o.writeInt(0);
            return;
        }
        o.writeInt(type);
        o.writeInt(type);
        o.writeUTF(item.name);
        o.writeInt(2); // target mask digit 2: oneself
        o.writeByte(1); // restores life
        o.writeByte(0);
        o.writeInt(0);
        o.writeInt(0);
        o.writeInt(0);
        ids(o, ids);
    }

    // ---------------------------------------------------------------- unbind, compound, dismantle, awaken, repair

    /** 8497 (slot, id) -> 0x213101: the item unbound and one unbind token used up. */
    private void unbind(StandInServer.Session session, StandInServer.Character c, Belongings b, DataInputStream in) throws IOException {
        short slot = in.readShort();
        long id = in.readLong();
        Stack s = slot >= 0 && slot < b.bag.length ? b.bag[slot] : null;
        if (s == null || !s.ids.contains(id) || !s.item.bound) {
            refuse(session, 0x213101, "该装备没有绑定");
            return;
        }
        int token = -1;
        for (int i = 0; i < b.bag.length && token < 0; i++) {
            if (b.bag[i] != null && b.bag[i].item.type == UNBIND_TOKEN) {
                token = i;
            }
        }
        if (token < 0) {
            refuse(session, 0x213101, "您没有解绑符");
            return;
        }
        long tokenId = b.bag[token].ids.get(b.bag[token].ids.size() - 1);
        takeFrom(b.bag, token, 1);
        s.item.bound = false;
        StandInServer.Packet p = new StandInServer.Packet();
        p.out.writeByte(1);
        p.out.writeUTF(s.item.name + "已解除绑定");
        p.out.writeShort(slot);
        p.out.writeLong(id);
        p.out.writeShort(token);
        p.out.writeLong(tokenId);
        session.send(0x213101, p);
    }

    /** How many of a compoundable item make one of the next grade. */
    public static final int COMPOUND_COUNT = 3;

    /** 28694 (type) -> 0x701601: three pieces of the type become one of the next grade. */
    private void compound(StandInServer.Session session, StandInServer.Character c, Belongings b, DataInputStream in) throws IOException {
        int type = in.readInt();
        if (b.count(type) < COMPOUND_COUNT) {
            refuse(session, 0x701601, "材料不足，合成需要" + COMPOUND_COUNT + "个");
            return;
        }
        List<long[]> removed = new ArrayList<long[]>();
        for (int i = 0; i < b.bag.length && removed.size() < COMPOUND_COUNT; i++) {
            while (b.bag[i] != null && b.bag[i].item.type == type && removed.size() < COMPOUND_COUNT) {
                removed.add(new long[] {i, b.bag[i].ids.get(b.bag[i].ids.size() - 1)});
                takeFrom(b.bag, i, 1);
            }
        }
        int target = free(b.bag, c.bagOpen);
        Item great = new Item(GREAT_GEM, 3, "高级红宝石");
        great.quality = 2;
        great.pile = 20;
        Stack s = new Stack(great);
        s.ids.add(nextId++);
        b.bag[target] = s;
        StandInServer.Packet p = new StandInServer.Packet();
        p.out.writeByte(1);
        p.out.writeUTF("合成成功，获得了" + great.name);
        p.out.writeByte(removed.size());
        for (long[] r : removed) {
            p.out.writeShort((int) r[0]);
            p.out.writeLong(r[1]);
        }
        p.out.writeShort(target);
        p.out.writeLong(s.ids.get(0));
        great.write(p.out);
        session.send(0x701601, p);
    }

    /** 28695 (1, slot, id) -> 0x701701: the equipment gone, two iron pieces in a free slot. */
    private void dismantle(StandInServer.Session session, StandInServer.Character c, Belongings b, DataInputStream in) throws IOException {
        in.readByte();
        short slot = in.readShort();
        long id = in.readLong();
        Stack s = slot >= 0 && slot < b.bag.length ? b.bag[slot] : null;
        if (s == null || !s.ids.contains(id) || !s.item.dismantlable) {
            refuse(session, 0x701701, "该装备不能拆解");
            return;
        }
        b.bag[slot] = null;
        Item iron = new Item(IRON, 3, "精铁");
        iron.pile = 20;
        Stack got = new Stack(iron);
        got.ids.add(nextId++);
        got.ids.add(nextId++);
        int target = free(b.bag, c.bagOpen);
        b.bag[target] = got;
        StandInServer.Packet p = new StandInServer.Packet();
        p.out.writeByte(1);
        p.out.writeUTF("拆解成功，获得了2个" + iron.name);
        p.out.writeInt(c.money);
        p.out.writeByte(1);
        p.out.writeShort(slot);
        p.out.writeLong(id);
        p.out.writeBoolean(true);
        iron.write(p.out);
        p.out.writeByte(1);
        p.out.writeShort(target);
        ids(p.out, got.ids);
        session.send(0x701701, p);
    }

    /** 8217 (envoy egg) / 8307 (mount egg) (slot, id) -> 0x201901 / 0x207301: the egg used up. */
    private void awaken(StandInServer.Session session, StandInServer.Character c, Belongings b, int opcode, DataInputStream in)
            throws IOException {
        short slot = in.readShort();
        long id = in.readLong();
        int reply = opcode * 256 + 1;
        Stack s = slot >= 0 && slot < b.bag.length ? b.bag[slot] : null;
        if (s == null || !s.ids.contains(id)) {
            refuse(session, reply, "该物品已不存在");
            return;
        }
        takeFrom(b.bag, slot, 1);
        StandInServer.Packet p = new StandInServer.Packet();
        p.out.writeByte(1);
        p.out.writeUTF("您唤醒了" + s.item.name);
        p.out.writeShort(slot);
        p.out.writeLong(id);
        p.out.writeLong(nextId++);
        session.send(reply, p);
    }

    /** 8455 (0, 0 bag / 1 worn, slot, id) -> 0x210701: full durability for silver. */
    private void repair(StandInServer.Session session, StandInServer.Character c, Belongings b, DataInputStream in) throws IOException {
        in.readByte();
        byte location = in.readByte();
        short slot = in.readShort();
        in.readLong();
        Stack[] slots = location == 0 ? b.bag : b.equipment;
        Stack s = slot >= 0 && slot < slots.length ? slots[slot] : null;
        if (s == null || s.item.kind != 0) {
            refuse(session, 0x210701, "该物品不需要修理");
            return;
        }
        if (s.item.durability >= s.item.maxDurability) {
            refuse(session, 0x210701, s.item.name + "的耐久度已满，无需修理");
            return;
        }
        int cost = s.item.maxDurability - s.item.durability;
        if (c.money < cost) {
            refuse(session, 0x210701, "银币不足，修理需要" + cost + "银币");
            return;
        }
        c.money -= cost;
        s.item.durability = s.item.maxDurability;
        StandInServer.Packet p = new StandInServer.Packet();
        p.out.writeByte(1);
        p.out.writeUTF("修理完毕，花费" + cost + "银币");
        p.out.writeInt(c.money);
        p.out.writeByte(0);
        p.out.writeByte(location);
        p.out.writeShort(slot);
        session.send(0x210701, p);
    }

    // ---------------------------------------------------------------- personal warehouse

    /** 8548 (page, size) -> 0x216401: the warehouse's slots and contents. */
    private void warehouse(StandInServer.Session session, Belongings b) throws IOException {
        StandInServer.Packet p = new StandInServer.Packet();
        DataOutputStream o = p.out;
        o.writeByte(1);
        o.writeUTF("");
        o.writeUTF("");
        o.writeShort(b.warehouse.length);
        o.writeShort(b.warehouseOpen);
        o.writeByte(filled(b.warehouse));
        for (int i = 0; i < b.warehouse.length; i++) {
            Stack s = b.warehouse[i];
            if (s != null) {
                o.writeShort(i);
                s.item.write(o);
                ids(o, s.ids);
            }
        }
        session.send(0x216401, p);
    }

    /** Silver one opening of eight warehouse slots costs. */
    public static final int WAREHOUSE_PRICE = 100;

    /** 8549 -> 0x216501: eight more warehouse slots for silver. */
    private void openWarehouse(StandInServer.Session session, StandInServer.Character c, Belongings b) throws IOException {
        if (b.warehouseOpen >= b.warehouse.length) {
            refuse(session, 0x216501, "仓库空间已全部激活");
            return;
        }
        if (c.money < WAREHOUSE_PRICE) {
            refuse(session, 0x216501, "银币不足，激活仓库空间需要" + WAREHOUSE_PRICE + "银币");
            return;
        }
        c.money -= WAREHOUSE_PRICE;
        b.warehouseOpen += 8;
        StandInServer.Packet p = new StandInServer.Packet();
        p.out.writeByte(1);
        p.out.writeUTF("激活了8格仓库空间，花费" + WAREHOUSE_PRICE + "银币");
        p.out.writeShort(b.warehouseOpen);
        p.out.writeInt(c.money);
        session.send(0x216501, p);
    }

    /** 8550 (bag slot, ids) -> 0x216601: the pieces moved into a free warehouse slot. */
    private void deposit(StandInServer.Session session, StandInServer.Character c, Belongings b, DataInputStream in) throws IOException {
        short slot = in.readShort();
        List<Long> ids = readIds(in);
        Stack s = slot >= 0 && slot < b.bag.length ? b.bag[slot] : null;
        if ((s == null || !s.ids.containsAll(ids)) && slot >= 0 && slot < b.quest.size()) {
            s = b.quest.get(slot); // the quest tab numbers its slots from 0 too: the ids name the tab
        }
        if (s == null || !s.ids.containsAll(ids)) {
            refuse(session, 0x216601, "该物品已不存在");
            return;
        }
        if (s.item.kind == 4) {
            refuse(session, 0x216601, "任务物品不能放入仓库");
            return;
        }
        int target = free(b.warehouse, b.warehouseOpen);
        if (target < 0) {
            refuse(session, 0x216601, "仓库已满");
            return;
        }
        Stack moved = move(b.bag, slot, ids, b.warehouse, target);
        StandInServer.Packet p = new StandInServer.Packet();
        p.out.writeByte(1);
        p.out.writeUTF("");
        p.out.writeShort(slot);
        p.out.writeShort(ids.size());
        moved.item.write(p.out);
        p.out.writeByte(1);
        p.out.writeShort(target);
        ids(p.out, moved.ids);
        session.send(0x216601, p);
    }

    /** 8551 (0, warehouse slot, ids) -> 0x216701: the pieces moved back into a free bag slot. */
    private void withdraw(StandInServer.Session session, StandInServer.Character c, Belongings b, DataInputStream in) throws IOException {
        in.readByte();
        short slot = in.readShort();
        List<Long> ids = readIds(in);
        Stack s = slot >= 0 && slot < b.warehouse.length ? b.warehouse[slot] : null;
        if (s == null || !s.ids.containsAll(ids)) {
            refuse(session, 0x216701, "该物品已不存在");
            return;
        }
        int target = free(b.bag, c.bagOpen);
        if (target < 0) {
            refuse(session, 0x216701, "背包已满");
            return;
        }
        Stack moved = move(b.warehouse, slot, ids, b.bag, target);
        StandInServer.Packet p = new StandInServer.Packet();
        p.out.writeByte(1);
        p.out.writeUTF("");
        p.out.writeByte(0);
        p.out.writeShort(slot);
        ids(p.out, ids);
        moved.item.write(p.out);
        p.out.writeByte(1);
        p.out.writeShort(target);
        ids(p.out, moved.ids);
        session.send(0x216701, p);
    }

    static List<Long> readIds(DataInputStream in) throws IOException {
        int n = in.readShort();
        List<Long> ids = new ArrayList<Long>();
        for (int i = 0; i < n; i++) {
            ids.add(in.readLong());
        }
        return ids;
    }

    static Stack move(Stack[] from, int slot, List<Long> ids, Stack[] to, int target) {
        Stack s = from[slot];
        Stack moved = new Stack(s.item);
        s.ids.removeAll(ids);
        moved.ids.addAll(ids);
        if (s.ids.isEmpty()) {
            from[slot] = null;
        }
        to[target] = moved;
        return moved;
    }

    // ---------------------------------------------------------------- equipment operations at the NPC

    /** The bag stack that holds the id, or null. */
    private static Stack stackOf(Belongings b, long id) {
        int i = find(b.bag, id);
        return i < 0 ? null : b.bag[i];
    }

    /** 8233 (type[, id]) -> 0x202901: the bag items the operation of that type can be done on (types 7, 8, 10, 13 list materials with counts). */
    private void operationList(StandInServer.Session session, Belongings b, DataInputStream in) throws IOException {
        byte type = in.readByte();
        if (type == 6 || type == 8) {
            in.readLong();
        }
        StandInServer.Packet p = new StandInServer.Packet();
        DataOutputStream o = p.out;
        o.writeByte(1);
        o.writeByte(type);
        boolean materials = type == 7 || type == 8 || type == 10 || type == 13;
        List<Integer> slots = new ArrayList<Integer>();
        for (int i = 0; i < b.bag.length; i++) {
            if (b.bag[i] != null && listed(type, b.bag[i].item)) {
                slots.add(i);
            }
        }
        o.writeByte(slots.size());
        for (int i : slots) {
            Stack s = b.bag[i];
            s.item.write(o);
            if (materials) {
                o.writeShort(s.ids.size());
            } else {
                o.writeLong(s.ids.get(0));
            }
        }
        session.send(0x202901, p);
    }

    /** Whether the NPC operation of the type (8233) lists the item. */
    private static boolean listed(int type, Item it) {
        switch (type) {
            case 3:
                return it.kind == 0 && it.holes < MAX_HOLES;
            case 4:
                return it.kind == 0 && it.holes > 0;
            case 9:
                return it.kind == 0 && it.oracle;
            case 11:
                return it.kind == 0 && it.soul > 0;
            case 7:
            case 13:
                return it.type == RUNE;
            case 8:
                return it.kind == 2;
            case 10:
                return it.type == SAPPHIRE;
            default:
                return it.kind == 0;
        }
    }

    /** Silver one strengthening costs. */
    public static final int STRENGTHEN_PRICE = 20;
    /** Places for stones on the strengthen screen, and the success a stone gives in each (hundredths of a percent): every try succeeds. */
    static final int STRENGTHEN_PLACES = 3, STONE_RATING = 10000;

    /** A stone's rating for each place of the strengthen screen. */
    private static void ratings(DataOutputStream o) throws IOException {
        o.writeByte(STRENGTHEN_PLACES);
        for (int i = 0; i < STRENGTHEN_PLACES; i++) {
            o.writeShort(STONE_RATING);
        }
    }

    /** 28673 (id) -> 0x700101: the strengthen screen for the item: its level, the price, the stones the player has. */
    private void strengthenScreen(StandInServer.Session session, StandInServer.Character c, Belongings b, long id) throws IOException {
        Stack s = stackOf(b, id);
        StandInServer.Packet p = new StandInServer.Packet();
        DataOutputStream o = p.out;
        if (s == null || s.item.kind != 0) {
            o.writeByte(2);
            session.send(0x700101, p);
            return;
        }
        o.writeByte(1);
        simpleItem(o, id, s.item);
        o.writeByte(s.item.enhance);
        o.writeByte(0);
        o.writeInt(STRENGTHEN_PRICE);
        o.writeByte(STRENGTHEN_PLACES);
        o.writeByte(1);
        Item stone = new Item(STONE, 3, "强化石");
        simpleItem(o, -1, stone);
        o.writeShort(b.count(STONE));
        ratings(o);
        material(o, 3901, "保护符"); // the protection item the screen offers to buy
        o.writeInt(5);
        o.writeByte(1);
        o.writeShort(0);
        o.writeUTF("每次强化消耗放入的强化石和" + STRENGTHEN_PRICE + "银币");
        session.send(0x700101, p);
    }

    /** The short item form (StreamReader.readSimpleGameObject), after the id when there is one. */
    private static void simpleItem(DataOutputStream o, long id, Item item) throws IOException {
        if (id != -1) {
            o.writeLong(id);
        }
        o.writeByte(item.kind);
        o.writeInt(item.type);
        o.writeInt(item.type);
        o.writeUTF(item.name);
        o.writeByte(item.quality);
        o.writeShort(item.level);
    }

    /** 28674 (id, places, stone types, protect) -> 0x700201: one strengthen level up, the stones and silver used. */
    private void strengthen(StandInServer.Session session, StandInServer.Character c, Belongings b, DataInputStream in) throws IOException {
        long id = in.readLong();
        int places = in.readByte();
        int stones = 0;
        for (int i = 0; i < places; i++) {
            if (in.readInt() == STONE) {
                stones++;
            }
        }
        in.readBoolean();
        Stack s = stackOf(b, id);
        StandInServer.Packet p = new StandInServer.Packet();
        DataOutputStream o = p.out;
        if (s == null || stones == 0 || stones > b.count(STONE) || c.money < STRENGTHEN_PRICE) {
            o.writeByte(2);
            o.writeUTF(c.money < STRENGTHEN_PRICE ? "银币不足,无法强化!" : "强化石不足");
            session.send(0x700201, p);
            return;
        }
        for (int i = 0; i < b.bag.length && stones > 0; i++) {
            while (b.bag[i] != null && b.bag[i].item.type == STONE && stones > 0) {
                takeFrom(b.bag, i, 1);
                stones--;
            }
        }
        c.money -= STRENGTHEN_PRICE;
        s.item.enhance++;
        o.writeByte(1);
        o.writeUTF("强化成功，" + s.item.name + "强化到了+" + s.item.enhance);
        o.writeByte(s.item.enhance);
        o.writeByte(1);
        o.writeInt(STONE);
        o.writeShort(b.count(STONE));
        ratings(o);
        o.writeBoolean(false);
        o.writeBoolean(false);
        session.send(0x700201, p);
    }

    /** Takes n pieces of the type out of the bag; false (nothing taken) when there are fewer. */
    private static boolean use(Belongings b, int type, int n) {
        if (b.count(type) < n) {
            return false;
        }
        for (int i = 0; i < b.bag.length && n > 0; i++) {
            while (b.bag[i] != null && b.bag[i].item.type == type && n > 0) {
                takeFrom(b.bag, i, 1);
                n--;
            }
        }
        return true;
    }

    /** A material as the upgrade screens show it: type, kind, icon, name, quality. */
    private static void material(DataOutputStream o, int type, String name) throws IOException {
        o.writeInt(type);
        o.writeByte(3);
        o.writeInt(type);
        o.writeUTF(name);
        o.writeByte(0);
    }

    /** Silver one punched hole costs. */
    public static final int PUNCH_PRICE = 50;

    /** 28675 (id) -> 0x700301: the punch screen: holes punched and possible, the price, the drills the player has. */
    private void punchScreen(StandInServer.Session session, StandInServer.Character c, Belongings b, long id, int reply, String message)
            throws IOException {
        Stack s = stackOf(b, id);
        StandInServer.Packet p = new StandInServer.Packet();
        DataOutputStream o = p.out;
        if (s == null || s.item.kind != 0) {
            o.writeByte(2);
            session.send(reply, p);
            return;
        }
        o.writeByte(1);
        if (reply == 0x700301) {
            simpleItem(o, id, s.item);
        } else {
            o.writeUTF(message);
        }
        o.writeByte(s.item.holes);
        o.writeByte(MAX_HOLES);
        if (reply == 0x700301) {
            o.writeByte(0); // no gems in the holes
        }
        if (reply == 0x700301 || s.item.holes < MAX_HOLES) {
            o.writeInt(PUNCH_PRICE);
            o.writeInt(c.money);
            o.writeBoolean(true); // the drill is in the stand-in's shop list
            material(o, DRILL, "打孔钻");
            o.writeShort(0);
            o.writeByte(1);
            o.writeShort(b.count(DRILL));
            o.writeInt(0); // no other material
        }
        session.send(reply, p);
    }

    /** 28676 (id, other material) -> 0x700401: one more hole for a drill and silver. */
    private void punch(StandInServer.Session session, StandInServer.Character c, Belongings b, DataInputStream in) throws IOException {
        long id = in.readLong();
        in.readBoolean();
        Stack s = stackOf(b, id);
        String refusal = s == null ? "该装备已不存在" : s.item.holes >= MAX_HOLES ? "该装备的孔已全部打开"
                : c.money < PUNCH_PRICE ? "银币不足" : !use(b, DRILL, 1) ? "打孔钻不足" : null;
        if (refusal != null) {
            StandInServer.Packet p = new StandInServer.Packet();
            p.out.writeByte(2);
            p.out.writeUTF(refusal);
            session.send(0x700401, p);
            return;
        }
        c.money -= PUNCH_PRICE;
        s.item.holes++;
        punchScreen(session, c, b, id, 0x700401, "打孔成功，" + s.item.name + "开出了第" + s.item.holes + "个孔");
    }

    /** 28680 (material type) -> 0x700801: the impress screen with the rune taken. */
    private void impressScreen(StandInServer.Session session, StandInServer.Character c, Belongings b, int type) throws IOException {
        int slot = -1;
        for (int i = 0; i < b.bag.length && slot < 0; i++) {
            if (b.bag[i] != null && b.bag[i].item.type == type) {
                slot = i;
            }
        }
        StandInServer.Packet p = new StandInServer.Packet();
        DataOutputStream o = p.out;
        if (slot < 0 || type != RUNE) {
            o.writeByte(2);
            session.send(0x700801, p);
            return;
        }
        o.writeByte(1);
        simpleItem(o, b.bag[slot].ids.get(0), b.bag[slot].item);
        o.writeByte(1); // strength
        o.writeShort(5);
        o.writeInt(c.money);
        o.writeInt(1);
        session.send(0x700801, p);
    }

    /** 28681 (equipment id, rune id) -> 0x700901: the rune used up, the equipment impressed. */
    private void impress(StandInServer.Session session, StandInServer.Character c, Belongings b, DataInputStream in) throws IOException {
        long equipment = in.readLong();
        long rune = in.readLong();
        Stack s = stackOf(b, equipment);
        int runeSlot = find(b.bag, rune);
        StandInServer.Packet p = new StandInServer.Packet();
        DataOutputStream o = p.out;
        if (s == null || runeSlot < 0) {
            o.writeByte(2);
            o.writeUTF("装备或铭文石已不存在");
            o.writeLong(equipment);
            o.writeLong(rune);
            session.send(0x700901, p);
            return;
        }
        b.bag[runeSlot].ids.remove(rune);
        if (b.bag[runeSlot].ids.isEmpty()) {
            b.bag[runeSlot] = null;
        }
        s.item.detail = "铭刻：力量+5";
        o.writeByte(1);
        o.writeUTF("铭刻成功，" + s.item.name + "获得了力量+5");
        o.writeLong(equipment);
        o.writeLong(rune);
        o.writeInt(c.money);
        o.writeByte(0);
        session.send(0x700901, p);
    }

    /** How many sapphires (runes) make one great sapphire (rune). */
    public static final int SYNTHESIS_COUNT = 2;
    /** The boost item a synthesis may use, and how many of it. */
    static final int LUCK_STONE = 3902, LUCK_STONES = 1;
    /** Silver one synthesis costs. */
    public static final int SYNTHESIS_PRICE = 10;

    /** 28692 (material type, kind) -> 0x701401: the synthesis screen: what it takes, what it makes, how many can be made. */
    private void synthesisScreen(StandInServer.Session session, StandInServer.Character c, Belongings b, DataInputStream in) throws IOException {
        int type = in.readInt();
        byte kind = in.readByte();
        StandInServer.Packet p = new StandInServer.Packet();
        DataOutputStream o = p.out;
        int most = b.count(type) / SYNTHESIS_COUNT;
        if ((type != SAPPHIRE && type != RUNE) || most == 0) {
            o.writeByte(2);
            o.writeUTF("材料不足，合成需要" + SYNTHESIS_COUNT + "个");
            session.send(0x701401, p);
            return;
        }
        b.synthesis = type;
        o.writeByte(1);
        o.writeUTF("");
        o.writeByte(kind);
        o.writeInt(c.money);
        o.writeInt(SYNTHESIS_PRICE); // the screen shows it as the cost
        simpleItem(o, -1, b.bag[find(b.bag, firstId(b, type))].item);
        o.writeByte(1);
        o.writeByte(most);
        o.writeShort(most);
        o.writeByte(most);
        for (int i = 1; i <= most; i++) { // each amount's rate, in hundredths of a percent: every synthesis succeeds
            o.writeByte(i);
            o.writeShort(10000);
        }
        simpleItem(o, -1, synthesised(type));
        material(o, LUCK_STONE, "幸运石"); // the boost item, which the screen offers to buy when too few are owned
        o.writeShort(1);
        o.writeInt(5);
        o.writeByte(LUCK_STONES);
        o.writeShort(b.count(LUCK_STONE));
        o.writeShort(10000); // the rate times 1: it is 100% already
        session.send(0x701401, p);
    }

    /** What synthesis makes of a sapphire (宝石合成) or a rune (符文合成). */
    private static Item synthesised(int material) {
        Item great = material == RUNE ? new Item(GREAT_RUNE, 3, "高级铭文石") : new Item(GREAT_SAPPHIRE, 3, "高级蓝宝石");
        great.quality = 2;
        great.pile = 20;
        return great;
    }

    private static long firstId(Belongings b, int type) {
        for (Stack s : b.bag) {
            if (s != null && s.item.type == type) {
                return s.ids.get(0);
            }
        }
        return -1;
    }

    /** 28693 (amount, boost) -> 0x701501: the sapphires (runes) become great ones for silver, the boost item used when asked for. */
    private void synthesise(StandInServer.Session session, StandInServer.Character c, Belongings b, DataInputStream in) throws IOException {
        int amount = in.readByte();
        boolean boost = in.readBoolean();
        StandInServer.Packet p = new StandInServer.Packet();
        DataOutputStream o = p.out;
        int target = free(b.bag, c.bagOpen);
        if (amount <= 0 || target < 0 || c.money < SYNTHESIS_PRICE || b.count(b.synthesis) < amount * SYNTHESIS_COUNT
                || (boost && !use(b, LUCK_STONE, LUCK_STONES)) || !use(b, b.synthesis, amount * SYNTHESIS_COUNT)) {
            o.writeByte(2);
            o.writeUTF(c.money < SYNTHESIS_PRICE ? "银币不足" : "材料不足，合成失败");
            session.send(0x701501, p);
            return;
        }
        c.money -= SYNTHESIS_PRICE;
        Item great = synthesised(b.synthesis);
        put(b.bag, target, great, amount);
        o.writeByte(1);
        o.writeUTF("合成成功，获得了" + amount + "个" + great.name);
        o.writeInt(c.money);
        session.send(0x701501, p);
    }

    /** Soul growth points one soul stone gives. */
    public static final int SOUL_POINTS = 10;

    /** 0x701801: the soul growth screen for the item chosen (after 28696 and after each growth). */
    private void soulScreen(StandInServer.Session session, StandInServer.Character c, Belongings b, String message) throws IOException {
        Stack s = stackOf(b, b.soulTarget);
        StandInServer.Packet p = new StandInServer.Packet();
        DataOutputStream o = p.out;
        if (s == null) {
            o.writeByte(2);
            o.writeUTF("该装备已不存在");
            session.send(0x701801, p);
            return;
        }
        o.writeByte(1);
        o.writeUTF(message);
        o.writeInt(c.money);
        o.writeInt(0);
        simpleItem(o, b.soulTarget, s.item);
        o.writeByte(s.item.soul / SOUL_STEP);
        o.writeShort(s.item.soul % SOUL_STEP);
        o.writeShort(SOUL_STEP);
        Item stone = new Item(SOUL_STONE, 3, "灵魂石");
        simpleItem(o, -1, stone);
        o.writeShort(b.count(SOUL_STONE));
        session.send(0x701801, p);
    }

    /** 28697 (stones) -> the soul growth screen again (its request has no reply of its own in the client). */
    private void growSoul(StandInServer.Session session, StandInServer.Character c, Belongings b, int stones) throws IOException {
        Stack s = stackOf(b, b.soulTarget);
        if (s == null || stones <= 0 || !use(b, SOUL_STONE, stones)) {
            soulScreen(session, c, b, "灵魂石数量不对，请输入1到" + b.count(SOUL_STONE) + "之间的数量");
            return;
        }
        s.item.soul += stones * SOUL_POINTS;
        soulScreen(session, c, b, s.item.name + "的灵魂成长了" + stones * SOUL_POINTS + "点");
    }

    /** Blessings an item takes at most. */
    public static final int MAX_BLESSINGS = 5;

    /** 0x702001: the blessing screen for the item chosen (after 28704 and after each blessing). */
    private void blessScreen(StandInServer.Session session, StandInServer.Character c, Belongings b, String message) throws IOException {
        Stack s = stackOf(b, b.blessTarget);
        StandInServer.Packet p = new StandInServer.Packet();
        DataOutputStream o = p.out;
        if (s == null) {
            o.writeByte(2);
            o.writeUTF("该装备已不存在");
            session.send(0x702001, p);
            return;
        }
        o.writeByte(1);
        o.writeUTF(message);
        o.writeInt(0);
        o.writeInt(c.money);
        simpleItem(o, b.blessTarget, s.item);
        o.writeByte(s.item.blessed);
        o.writeByte(MAX_BLESSINGS);
        Item stone = new Item(BLESS_STONE, 3, "祝福石");
        simpleItem(o, -1, stone);
        o.writeInt(5);
        o.writeByte(1);
        o.writeShort(b.count(BLESS_STONE));
        session.send(0x702001, p);
    }

    /** 28705 -> the blessing screen again with the count raised (its request has no reply of its own in the client). */
    private void bless(StandInServer.Session session, StandInServer.Character c, Belongings b) throws IOException {
        Stack s = stackOf(b, b.blessTarget);
        if (s == null || s.item.blessed >= MAX_BLESSINGS || !use(b, BLESS_STONE, 1)) {
            blessScreen(session, c, b, "祝福石不足或已达到最大祝福次数");
            return;
        }
        s.item.blessed++;
        blessScreen(session, c, b, s.item.name + "获得了第" + s.item.blessed + "次祝福");
    }

    /** Oracle shards one oracle set upgrade takes. */
    public static final int ORACLE_SHARDS = 5;

    /** 28690 (id) -> 0x701201: the oracle set upgrade screen: the piece and the shards it takes. */
    private void oracleScreen(StandInServer.Session session, StandInServer.Character c, Belongings b, long id) throws IOException {
        Stack s = stackOf(b, id);
        StandInServer.Packet p = new StandInServer.Packet();
        DataOutputStream o = p.out;
        if (s == null || !s.item.oracle) {
            o.writeByte(2);
            session.send(0x701201, p);
            return;
        }
        o.writeByte(1);
        o.writeInt(c.money);
        simpleItem(o, id, s.item);
        o.writeShort(0);
        o.writeInt(s.item.quality);
        o.writeByte(1);
        simpleItem(o, -1, new Item(ORACLE_SHARD, 3, "神谕碎片"));
        o.writeShort(ORACLE_SHARDS);
        o.writeShort(b.count(ORACLE_SHARD));
        material(o, 3902, "幸运石"); // the luck stone the screen offers to buy
        o.writeInt(5);
        o.writeByte(1);
        o.writeShort(0);
        session.send(0x701201, p);
    }

    /** 28691 (id, luck stone) -> 0x701301: the upgraded piece, shown in the loot window. */
    private void oracleUpgrade(StandInServer.Session session, StandInServer.Character c, Belongings b, DataInputStream in) throws IOException {
        long id = in.readLong();
        in.readBoolean();
        Stack s = stackOf(b, id);
        StandInServer.Packet p = new StandInServer.Packet();
        DataOutputStream o = p.out;
        if (s == null || !use(b, ORACLE_SHARD, ORACLE_SHARDS)) {
            o.writeByte(2);
            o.writeUTF("神谕碎片不足，升级需要" + ORACLE_SHARDS + "个");
            session.send(0x701301, p);
            return;
        }
        s.item.quality = (byte) Math.min(4, s.item.quality + 1);
        s.item.level += 10;
        s.item.name = s.item.name.endsWith("·圣") ? s.item.name : s.item.name + "·圣";
        o.writeByte(1);
        o.writeUTF("升级成功，获得了" + s.item.name);
        o.writeInt(c.money);
        o.writeLong(id);
        s.item.write(o);
        session.send(0x701301, p);
    }

    /** Warrior badges one warrior set piece costs. */
    public static final int SET_PRICE = 3;

    /** 8473 (NPC entry) -> 0x211901: the set pieces to exchange, with what each takes and what the player has. */
    private void setExchange(StandInServer.Session session, StandInServer.Character c, Belongings b) throws IOException {
        StandInServer.Packet p = new StandInServer.Packet();
        DataOutputStream o = p.out;
        o.writeByte(1);
        o.writeUTF("");
        o.writeInt(c.money);
        o.writeLong(0);
        o.writeUTF("");
        o.writeByte(1);
        warriorHelm().write(o);
        o.writeByte(1);
        o.writeInt(SET_TOKEN);
        o.writeByte(3);
        o.writeInt(SET_TOKEN);
        o.writeUTF("勇士徽章");
        o.writeByte(SET_PRICE);
        o.writeByte(1);
        o.writeInt(SET_TOKEN);
        o.writeShort(b.count(SET_TOKEN));
        session.send(0x211901, p);
    }

    private static Item warriorHelm() {
        Item helm = new Item(2101, 0, "勇士之盔");
        helm.rank = 1;
        helm.quality = 2;
        helm.subtitle = "头盔";
        return helm;
    }

    /** 8480 (piece type) -> 0x212001: the badges used up, the piece in the bag, the counts left. */
    private void exchange(StandInServer.Session session, StandInServer.Character c, Belongings b, int type) throws IOException {
        StandInServer.Packet p = new StandInServer.Packet();
        DataOutputStream o = p.out;
        int target = free(b.bag, c.bagOpen);
        if (type != 2101 || target < 0 || !use(b, SET_TOKEN, SET_PRICE)) {
            o.writeByte(2);
            o.writeUTF(target < 0 ? "背包已满" : "勇士徽章不足，置换需要" + SET_PRICE + "个");
            session.send(0x212001, p);
            return;
        }
        put(b.bag, free(b.bag, c.bagOpen), warriorHelm(), 1);
        o.writeByte(1);
        o.writeUTF("置换成功，获得了勇士之盔");
        o.writeInt(c.money);
        o.writeByte(1);
        o.writeInt(SET_TOKEN);
        o.writeShort(b.count(SET_TOKEN));
        session.send(0x212001, p);
    }

    /** Silver setting one gem costs. */
    public static final int EMBED_PRICE = 30;

    /** 28677 (id, 0) -> 0x700501: the embed screen: the holes, the gems already set, the protection item. */
    private void embedScreen(StandInServer.Session session, StandInServer.Character c, Belongings b, long id) throws IOException {
        Stack s = stackOf(b, id);
        StandInServer.Packet p = new StandInServer.Packet();
        DataOutputStream o = p.out;
        if (s == null || s.item.holes == 0) {
            o.writeByte(2);
            session.send(0x700501, p);
            return;
        }
        o.writeByte(1);
        o.writeByte(0);
        o.writeInt(c.money);
        simpleItem(o, id, s.item);
        o.writeByte(s.item.holes);
        for (int i = 0; i < s.item.holes; i++) {
            o.writeInt(EMBED_PRICE);
            o.writeShort(100);
        }
        o.writeByte(MAX_HOLES);
        o.writeByte(s.item.gems.size());
        Item.gems(o, s.item.gems);
        o.writeInt(3903); // the protection item the screen offers
        o.writeByte(3);
        o.writeInt(3903);
        o.writeUTF("镶嵌保护符");
        o.writeByte(0);
        o.writeShort(0);
        o.writeByte(1);
        o.writeShort(0);
        session.send(0x700501, p);
    }

    /** 28678 (id, gem type, protect) -> 0x700601: the gem set in the next free hole, the gems left. */
    private void embed(StandInServer.Session session, StandInServer.Character c, Belongings b, DataInputStream in) throws IOException {
        long id = in.readLong();
        int type = in.readInt();
        in.readBoolean();
        Stack s = stackOf(b, id);
        int gemSlot = -1;
        for (int i = 0; i < b.bag.length && gemSlot < 0; i++) {
            if (b.bag[i] != null && b.bag[i].item.type == type && b.bag[i].item.kind == 2) {
                gemSlot = i;
            }
        }
        StandInServer.Packet p = new StandInServer.Packet();
        DataOutputStream o = p.out;
        String refusal = s == null ? "该装备已不存在" : gemSlot < 0 ? "没有这种镶嵌材料"
                : s.item.gems.size() >= s.item.holes ? "装备上没有空的孔了" : c.money < EMBED_PRICE ? "银币不足" : null;
        if (refusal != null) {
            o.writeByte(2);
            o.writeUTF(refusal);
            session.send(0x700601, p);
            return;
        }
        Item gem = b.bag[gemSlot].item;
        takeFrom(b.bag, gemSlot, 1);
        c.money -= EMBED_PRICE;
        s.item.gems.add(gem);
        o.writeByte(1);
        o.writeUTF("镶嵌成功，" + s.item.name + "镶上了" + gem.name);
        o.writeInt(c.money);
        o.writeBoolean(false);
        o.writeBoolean(false);
        o.writeByte(s.item.gems.size());
        Item.gems(o, s.item.gems);
        o.writeByte(1);
        o.writeInt(type);
        o.writeShort(b.count(type));
        o.writeBoolean(false);
        session.send(0x700601, p);
    }

    /** Strengthen levels an envoy can reach, and the silver a level costs. */
    public static final int ENVOY_TIERS = 5, ENVOY_PRICE = 40;

    /**
     * 8305 (envoy id) -> 0x207101, or after a strengthening 0x207201: the envoy's strengthen screen, with
     * the stone it takes and the protection charm offered.
     */
    private void envoyScreen(StandInServer.Session session, StandInServer.Character c, Belongings b, long id, int reply, String message)
            throws IOException {
        int i = (int) id - 1;
        StandInServer.Packet p = new StandInServer.Packet();
        DataOutputStream o = p.out;
        if (i < 0 || i >= CharacterModule.ENVOYS.length) {
            o.writeByte(2);
            o.writeUTF("没有这只神使");
            session.send(reply, p);
            return;
        }
        int rank = b.envoyRank.containsKey(id) ? b.envoyRank.get(id) : 0;
        o.writeByte(1);
        o.writeUTF(message);
        o.writeLong(id);
        if (reply == 0x207101) {
            o.writeShort(10);
            o.writeUTF(CharacterModule.ENVOYS[i]);
            o.writeShort(1);
            o.writeShort(10 + rank);
        } else {
            o.writeUTF(CharacterModule.ENVOYS[i]);
            o.writeShort(1);
        }
        o.writeByte(rank);
        o.writeByte(ENVOY_TIERS);
        if (reply == 0x207201) {
            o.writeByte(0); // no attribute rows
        }
        if (reply == 0x207101 || rank < ENVOY_TIERS) {
            o.writeInt(c.money);
            o.writeShort(100);
            o.writeInt(ENVOY_PRICE);
            o.writeByte(3);
            o.writeInt(ENVOY_STONE);
            o.writeInt(ENVOY_STONE);
            o.writeUTF("神使强化石");
            o.writeByte(0);
            o.writeShort(1);
            o.writeInt(5);
            o.writeByte(1);
            o.writeShort(b.count(ENVOY_STONE));
            o.writeInt(3904); // the protection charm offered
            o.writeByte(3);
            o.writeInt(3904);
            o.writeUTF("神使保护符");
            o.writeByte(0);
            o.writeShort(1);
            o.writeInt(5);
            o.writeShort(0);
            o.writeByte(1);
            o.writeShort(0);
        }
        session.send(reply, p);
    }

    /** 8306 (envoy id, protect) -> 0x207201: one strengthen level for a stone and silver. */
    private void strengthenEnvoy(StandInServer.Session session, StandInServer.Character c, Belongings b, DataInputStream in) throws IOException {
        long id = in.readLong();
        in.readBoolean();
        int rank = b.envoyRank.containsKey(id) ? b.envoyRank.get(id) : 0;
        if (rank >= ENVOY_TIERS || c.money < ENVOY_PRICE || !use(b, ENVOY_STONE, 1)) {
            StandInServer.Packet p = new StandInServer.Packet();
            p.out.writeByte(2);
            p.out.writeUTF(rank >= ENVOY_TIERS ? "神使已强化到最高等级" : "神使强化石或银币不足");
            session.send(0x207201, p);
            return;
        }
        c.money -= ENVOY_PRICE;
        b.envoyRank.put(id, rank + 1);
        int i = (int) id - 1;
        envoyScreen(session, c, b, id, 0x207201, "强化成功，" + (i >= 0 && i < CharacterModule.ENVOYS.length ? CharacterModule.ENVOYS[i] : "神使")
                + "强化到了" + (rank + 1) + "级");
    }
}
