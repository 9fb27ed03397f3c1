// Part of the stand-in for the game's server (not the real server): the trade and shop requests
// (NPC shop, guild shop, gold and salary shops, recharge, prize codes, trade by mail, stalls, the
// gold consignment market, point and item exchange). Money and bag stay in memory (the bag is
// ItemModule's), so that what is bought or sold shows in the next reply.
package standin;

import static standin.StandInServer.refuse;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class TradeModule implements StandInServer.Module {

    private static long nextId = 900001;

    /** What the NPC shop (8449) sells. */
    static final List<ItemModule.Item> NPC_SHOP = new ArrayList<ItemModule.Item>();
    /** What the guild shop (8292) sells. */
    static final List<ItemModule.Item> GUILD_SHOP = new ArrayList<ItemModule.Item>();

    /** The gold shop's (0) and the salary shop's (1) pages: names, then the goods of each page. */
    static final String[][] MYSTERY_PAGES = {{"药品", "宝石"}, {"工资道具"}};
    static final List<List<List<ItemModule.Item>>> MYSTERY_SHOP = new ArrayList<List<List<ItemModule.Item>>>();

    /** Salary (the salary shop's money) of each character; the stand-in starts everyone with some. */
    private final Map<Integer, Integer> salary = new HashMap<Integer, Integer>();
    public static final int START_SALARY = 30;

    static {
        ItemModule.Item elixir = new ItemModule.Item(1004, 1, "大还丹");
        elixir.pile = 20;
        elixir.price = 20;
        ItemModule.Item ruby = new ItemModule.Item(ItemModule.GEM, 3, "红宝石");
        ruby.pile = 20;
        ruby.compoundable = true;
        ruby.price = 30;
        ItemModule.Item wing = new ItemModule.Item(1005, 1, "回城卷轴");
        wing.pile = 20;
        wing.price = 10;
        List<List<ItemModule.Item>> gold = new ArrayList<List<ItemModule.Item>>();
        gold.add(new ArrayList<ItemModule.Item>(Arrays.asList(elixir)));
        gold.add(new ArrayList<ItemModule.Item>(Arrays.asList(ruby)));
        List<List<ItemModule.Item>> pay = new ArrayList<List<ItemModule.Item>>();
        pay.add(new ArrayList<ItemModule.Item>(Arrays.asList(wing)));
        MYSTERY_SHOP.add(gold);
        MYSTERY_SHOP.add(pay);
    }

    static {
        ItemModule.Item potion = new ItemModule.Item(1001, 1, "生命药水");
        potion.pile = 20;
        potion.detail = "恢复100点生命";
        potion.price = 12;
        NPC_SHOP.add(potion);
        ItemModule.Item mana = new ItemModule.Item(1003, 1, "法力药水");
        mana.pile = 20;
        mana.price = 15;
        NPC_SHOP.add(mana);
        ItemModule.Item scroll = new ItemModule.Item(3201, 3, "公会卷轴");
        scroll.pile = 20;
        scroll.price = 50;
        GUILD_SHOP.add(scroll);
        // the NPC's rows (action codes 31, 32) that open the item and the point exchange
        WorldModule.NPC_MENU.add(WorldModule.function(31, TradeModule.ITEM_EXCHANGE));
        WorldModule.NPC_MENU.add(WorldModule.function(32, TradeModule.POINT_EXCHANGE));
    }

    @Override
    public boolean answer(StandInServer server, StandInServer.Session session, int opcode, int characterId, DataInputStream in)
            throws IOException {
        StandInServer.Character c = session.character;
        if (c == null) {
            return false;
        }
        ItemModule.Belongings b = server.module(ItemModule.class).of(c);
        switch (opcode) {
            case 8449:
                npcShop(session, c, in.readLong());
                return true;
            case 8450:
                buy(session, c, b, NPC_SHOP, 0x210201, in);
                return true;
            case 8451:
                sell(session, c, b, in);
                return true;
            case 8292:
                guildShop(session);
                return true;
            case 8293:
                buy(session, c, b, GUILD_SHOP, 0x206501, in);
                return true;
            case 8487:
                mysteryShop(session, c, in.readByte(), in.readByte());
                return true;
            case 8488:
                mysteryBuy(session, c, b, in);
                return true;
            case 8533:
                rechargeCards(session);
                return true;
            case 8534:
                recharge(session, c, in);
                return true;
            case 8546:
                prizeScreen(session);
                return true;
            case 8547:
                redeem(session, c, in.readUTF());
                return true;
            case 8565:
                stallState(session, c, b, in.readByte());
                return true;
            case 8563:
                showStall(session, c, in.readInt());
                return true;
            case 8561:
                putOnStall(session, c, b, in);
                return true;
            case 8562:
                takeOffStall(session, c, in.readShort());
                return true;
            case 8564:
                buyFromStall(session, c, b, in);
                return true;
            case 8567:
                market(session, c, in.readInt(), in.readUTF(), in.readByte(), in.readByte());
                return true;
            case 8566:
                consign(session, c, in.readInt(), in.readInt(), in.readUTF());
                return true;
            case 8568:
                buyGold(session, c, in.readLong(), in.readUTF());
                return true;
            case 8569:
                cancelConsignment(session, c, in.readLong());
                return true;
            case 8577:
                in.readLong();
                itemExchange(session, b);
                return true;
            case 8578:
                exchangeItems(session, c, b, in.readInt(), in.readInt());
                return true;
            case 8579:
                in.readLong();
                pointExchange(session, c);
                return true;
            case 8580:
                exchangePoints(session, c, in.readByte(), in.readInt());
                return true;
            default:
                return false;
        }
    }

    private static void ok(DataOutputStream o, String message) throws IOException {
        o.writeByte(1);
        o.writeUTF(message);
    }

    // ---------------------------------------------------------------- NPC and guild shop

    /** 8449 (NPC id) -> 0x210101: silver, gold, glory, the NPC, its goods. */
    private static void npcShop(StandInServer.Session session, StandInServer.Character c, long npcId) throws IOException {
        StandInServer.Packet p = new StandInServer.Packet();
        DataOutputStream o = p.out;
        ok(o, "");
        o.writeInt(c.money);
        o.writeInt(c.gold);
        o.writeInt(0);
        o.writeLong(npcId);
        o.writeUTF("");
        o.writeByte(NPC_SHOP.size());
        for (ItemModule.Item item : NPC_SHOP) {
            item.write(o);
        }
        session.send(0x210101, p);
    }

    /** 8292 -> 0x206401: contribution, the goods, each with the step the amount goes up by. */
    private static void guildShop(StandInServer.Session session) throws IOException {
        StandInServer.Packet p = new StandInServer.Packet();
        DataOutputStream o = p.out;
        ok(o, "");
        o.writeInt(0);
        o.writeByte(GUILD_SHOP.size());
        for (ItemModule.Item item : GUILD_SHOP) {
            item.write(o);
            o.writeByte(1);
        }
        session.send(0x206401, p);
    }

    /**
     * 8450 / 8293 (item type, amount) -> 0x210201 (silver, gold, glory) / 0x206501 (contribution),
     * then the item and the bag slots the pieces went into.
     */
    private static void buy(StandInServer.Session session, StandInServer.Character c, ItemModule.Belongings b,
            List<ItemModule.Item> shop, int reply, DataInputStream in) throws IOException {
        int type = in.readInt();
        int n = in.readByte();
        ItemModule.Item item = null;
        for (ItemModule.Item i : shop) {
            if (i.type == type) {
                item = i;
            }
        }
        if (item == null || n <= 0) {
            refuse(session, reply, "商店里没有这件物品");
            return;
        }
        int cost = item.price * n;
        if (cost > c.money) {
            refuse(session, reply, "您的银币不足，购买" + n + "个" + item.name + "需要" + cost + "银币");
            return;
        }
        List<int[]> placed = new ArrayList<int[]>();
        List<List<Long>> ids = new ArrayList<List<Long>>();
        if (!add(c, b, item, n, placed, ids)) {
            refuse(session, reply, "背包已满");
            return;
        }
        c.money -= cost;
        StandInServer.Packet p = new StandInServer.Packet();
        DataOutputStream o = p.out;
        ok(o, "您花费" + cost + "银币购买了" + n + "个" + item.name);
        if (reply == 0x210201) {
            o.writeInt(c.money);
            o.writeInt(c.gold);
            o.writeInt(0);
        } else {
            o.writeInt(0);
        }
        item.write(o);
        writeSlots(o, placed, ids);
        session.send(reply, p);
    }

    /** The groups of a bag placement: slot, count, ids. */
    private static void writeSlots(DataOutputStream o, List<int[]> placed, List<List<Long>> ids) throws IOException {
        o.writeByte(placed.size());
        for (int i = 0; i < placed.size(); i++) {
            o.writeShort(placed.get(i)[0]);
            o.writeShort(ids.get(i).size());
            for (long id : ids.get(i)) {
                o.writeLong(id);
            }
        }
    }

    /**
     * Puts n new pieces of the item into the bag: onto stacks of its kind that have room, then into
     * free open slots. Fills placed (slot) and ids (the new ids per slot); false (bag unchanged) when
     * they don't fit.
     */
    static boolean add(StandInServer.Character c, ItemModule.Belongings b, ItemModule.Item item, int n, List<int[]> placed,
            List<List<Long>> ids) {
        int room = 0;
        for (int i = 0; i < c.bagOpen && i < b.bag.length; i++) {
            ItemModule.Stack s = b.bag[i];
            room += s == null ? item.pile : s.item.type == item.type ? Math.max(0, item.pile - s.ids.size()) : 0;
        }
        if (room < n) {
            return false;
        }
        for (int i = 0; i < c.bagOpen && i < b.bag.length && n > 0; i++) {
            ItemModule.Stack s = b.bag[i];
            if (s != null && s.item.type != item.type) {
                continue;
            }
            if (s == null) {
                s = new ItemModule.Stack(item.copy());
                b.bag[i] = s;
            }
            List<Long> added = new ArrayList<Long>();
            while (n > 0 && s.ids.size() < item.pile) {
                long id = nextId++;
                s.ids.add(id);
                added.add(id);
                n--;
            }
            if (!added.isEmpty()) {
                placed.add(new int[] {i});
                ids.add(added);
            }
        }
        return true;
    }

    /** 8451 (slot, ids) -> 0x210301: the silver the pieces fetched, and the new silver. */
    private static void sell(StandInServer.Session session, StandInServer.Character c, ItemModule.Belongings b, DataInputStream in)
            throws IOException {
        short slot = in.readShort();
        int n = in.readByte();
        ItemModule.Stack s = slot >= 0 && slot < b.bag.length ? b.bag[slot] : null;
        int sold = 0;
        String name = s == null ? "物品" : s.item.name;
        int price = s == null ? 0 : s.item.price / 2;
        for (int i = 0; i < n; i++) {
            long id = in.readLong();
            if (s != null && s.ids.remove(id)) {
                sold++;
            }
        }
        if (s != null && s.ids.isEmpty()) {
            b.bag[slot] = null;
        }
        if (sold == 0) {
            refuse(session, 0x210301, "该物品已不存在");
            return;
        }
        c.money += sold * price;
        StandInServer.Packet p = new StandInServer.Packet();
        ok(p.out, "您卖出了" + sold + "个" + name + "，获得" + sold * price + "银币");
        p.out.writeInt(c.money);
        session.send(0x210301, p);
    }

    // ---------------------------------------------------------------- gold shop and salary shop

    int salary(StandInServer.Character c) {
        Integer s = salary.get(c.id);
        return s == null ? START_SALARY : s;
    }

    /**
     * 8487 (shop 0 gold / 1 salary, page; -1 = opening) -> 0x212701: shop, page (-1 with the page
     * names first), gold, salary, the page's goods with their amount step and discount.
     */
    private void mysteryShop(StandInServer.Session session, StandInServer.Character c, byte shop, byte page) throws IOException {
        if (shop < 0 || shop >= MYSTERY_SHOP.size()) {
            refuse(session, 0x212701, "商店未开放");
            return;
        }
        StandInServer.Packet p = new StandInServer.Packet();
        DataOutputStream o = p.out;
        ok(o, "");
        o.writeByte(shop);
        o.writeByte(page);
        if (page == -1) {
            o.writeByte(MYSTERY_PAGES[shop].length);
            for (int i = 0; i < MYSTERY_PAGES[shop].length; i++) {
                o.writeInt(i);
                o.writeUTF(MYSTERY_PAGES[shop][i]);
            }
            page = 0;
        }
        o.writeInt(c.gold);
        o.writeInt(salary(c));
        List<ItemModule.Item> goods = page < MYSTERY_SHOP.get(shop).size() ? MYSTERY_SHOP.get(shop).get(page)
                : new ArrayList<ItemModule.Item>();
        o.writeByte(goods.size());
        for (ItemModule.Item item : goods) {
            item.write(o);
            o.writeByte(1);
            o.writeShort(10000);
        }
        session.send(0x212701, p);
    }

    /**
     * 8488 from the mystery shop (-1, shop, page, type, amount), paid in gold (salary in the salary
     * shop) -> 0x212801: -1, page, type, amount, gold, salary, the item and the bag slots it went
     * into. A material bought on an upgrade screen goes to buyMaterial.
     */
    private void mysteryBuy(StandInServer.Session session, StandInServer.Character c, ItemModule.Belongings b, DataInputStream in)
            throws IOException {
        byte first = in.readByte();
        byte shop = in.readByte();
        byte page = in.readByte();
        int type = in.readInt();
        int n = in.readByte();
        if (first != -1) {
            buyMaterial(session, c, b, first, type, n);
            return;
        }
        ItemModule.Item item = null;
        for (List<ItemModule.Item> goods : shop >= 0 && shop < MYSTERY_SHOP.size() ? MYSTERY_SHOP.get(shop)
                : new ArrayList<List<ItemModule.Item>>()) {
            for (ItemModule.Item i : goods) {
                if (i.type == type) {
                    item = i;
                }
            }
        }
        if (item == null || n <= 0) {
            refuse(session, 0x212801, "商店里没有这件物品");
            return;
        }
        int cost = item.price * n;
        boolean paidInSalary = shop == 1;
        if (cost > (paidInSalary ? salary(c) : c.gold)) {
            refuse(session, 0x212801, "您的" + (paidInSalary ? "工资" : "金币") + "不足，购买" + n + "个" + item.name + "需要" + cost
                    + (paidInSalary ? "工资" : "金币"));
            return;
        }
        List<int[]> placed = new ArrayList<int[]>();
        List<List<Long>> ids = new ArrayList<List<Long>>();
        if (!add(c, b, item, n, placed, ids)) {
            refuse(session, 0x212801, "背包已满");
            return;
        }
        if (paidInSalary) {
            salary.put(c.id, salary(c) - cost);
        } else {
            c.gold -= cost;
        }
        StandInServer.Packet p = new StandInServer.Packet();
        DataOutputStream o = p.out;
        ok(o, "您花费" + cost + (paidInSalary ? "工资" : "金币") + "购买了" + n + "个" + item.name);
        o.writeByte(first);
        o.writeByte(page);
        o.writeInt(type);
        o.writeByte(n);
        o.writeInt(c.gold);
        o.writeInt(salary(c));
        item.write(o);
        writeSlots(o, placed, ids);
        session.send(0x212801, p);
    }

    /** Gold one material piece bought on an upgrade screen costs (the unit price ItemModule's lists show). */
    public static final int MATERIAL_PRICE = 5;
    /** The materials the upgrade screens sell, by the names the screens give them. */
    static final int[] MATERIALS = {3901, ItemModule.LUCK_STONE, 3904, ItemModule.DRILL, ItemModule.BLESS_STONE, ItemModule.ENVOY_STONE};
    static final String[] MATERIAL_NAMES = {"保护符", "幸运石", "神使保护符", "打孔钻", "祝福石", "神使强化石"};

    /**
     * 8488 from an upgrade screen (ShopPurchase: screen, 0, -1, type, amount): the pieces go into the
     * bag (onto a stack of that type, else as a new item) -> 0x212801 count update (screen, -1, type,
     * amount, gold, salary), which the screen adds to what it shows as owned.
     */
    private void buyMaterial(StandInServer.Session session, StandInServer.Character c, ItemModule.Belongings b, byte screen, int type,
            int n) throws IOException {
        int cost = MATERIAL_PRICE * n;
        if (n <= 0 || cost > c.gold) {
            refuse(session, 0x212801, n <= 0 ? "购买数量必须大于0" : "您的金币不足，购买" + n + "个需要" + cost + "金币");
            return;
        }
        ItemModule.Item item = null;
        for (ItemModule.Stack s : b.bag) {
            if (s != null && s.item.type == type) {
                item = s.item;
            }
        }
        if (item == null) {
            item = new ItemModule.Item(type, 3, "材料");
            item.pile = 20;
            for (int i = 0; i < MATERIALS.length; i++) {
                item.name = MATERIALS[i] == type ? MATERIAL_NAMES[i] : item.name;
            }
        }
        if (!add(c, b, item, n, new ArrayList<int[]>(), new ArrayList<List<Long>>())) {
            refuse(session, 0x212801, "背包已满");
            return;
        }
        c.gold -= cost;
        StandInServer.Packet p = new StandInServer.Packet();
        DataOutputStream o = p.out;
        ok(o, "您花费" + cost + "金币购买了" + n + "个" + item.name);
        o.writeByte(screen);
        o.writeByte(-1);
        o.writeInt(type);
        o.writeByte(n);
        o.writeInt(c.gold);
        o.writeInt(salary(c));
        session.send(0x212801, p);
    }

    // ---------------------------------------------------------------- recharge (a payment)

    /** Gold one yuan buys. */
    public static final int GOLD_PER_YUAN = 10;
    /** Card types: id, name, notes, face values in yuan. */
    static final Object[][] CARDS = {
        {1, "神州行充值卡", "移动充值卡，面额须与所选金额一致", new int[] {10, 30, 50, 100}},
        {2, "联通充值卡", "联通一卡充，面额须与所选金额一致", new int[] {20, 30, 50}},
    };

    private static volatile boolean cardsAccepted;

    /**
     * Recharge is a payment: the stand-in refuses every card (unpaid) unless a test calls this to
     * have the cards it sends accepted from then on.
     */
    public static void acceptCards(boolean accepted) {
        cardsAccepted = accepted;
    }

    /** 8533 -> 0x215501: no banner picture, the rate, no extra rate, a note, the card types. */
    private static void rechargeCards(StandInServer.Session session) throws IOException {
        StandInServer.Packet p = new StandInServer.Packet();
        DataOutputStream o = p.out;
        ok(o, "");
        o.writeInt(0);
        o.writeInt(GOLD_PER_YUAN);
        o.writeInt(0);
        o.writeUTF("充值后金币即时到帐");
        o.writeByte(CARDS.length);
        for (Object[] card : CARDS) {
            o.writeInt((Integer) card[0]);
            o.writeUTF((String) card[1]);
            o.writeUTF((String) card[2]);
            int[] values = (int[]) card[3];
            o.writeByte(values.length);
            for (int v : values) {
                o.writeInt(v);
            }
        }
        session.send(0x215501, p);
    }

    /**
     * 8534 (account, card type, card number, password, amount "N元", client tag) -> 0x215601:
     * refused (unpaid) unless acceptCards(true); then the gold is added and the screen closes.
     */
    private static void recharge(StandInServer.Session session, StandInServer.Character c, DataInputStream in) throws IOException {
        String account = in.readUTF();
        in.readInt();
        String card = in.readUTF();
        in.readUTF();
        String amount = in.readUTF();
        if (!cardsAccepted) {
            refuse(session, 0x215601, "充值失败：卡号为" + card + "的充值卡无效或已被使用，未能支付");
            return;
        }
        int yuan = Integer.parseInt(amount.replace("元", "").trim());
        c.gold += yuan * GOLD_PER_YUAN;
        StandInServer.Packet p = new StandInServer.Packet();
        ok(p.out, "帐号" + account + "充值" + amount + "成功，获得" + yuan * GOLD_PER_YUAN + "金币");
        session.send(0x215601, p);
    }

    // ---------------------------------------------------------------- prize code exchange

    /** The one prize code the stand-in knows, and the gold it gives (once per character). */
    public static final String PRIZE_CODE = "WOG2026";
    public static final int PRIZE_GOLD = 20;
    private final Set<Integer> redeemed = new HashSet<Integer>();

    /** 8546 -> 0x216201: no prize item or picture, title, description, input hint. */
    private static void prizeScreen(StandInServer.Session session) throws IOException {
        StandInServer.Packet p = new StandInServer.Packet();
        DataOutputStream o = p.out;
        ok(o, "");
        o.writeInt(0);
        o.writeInt(0);
        o.writeUTF("奖品兑换");
        o.writeUTF("输入活动中获得的兑换码，即可领取奖品。");
        o.writeUTF("兑换码不区分大小写");
        session.send(0x216201, p);
    }

    /** 8547 (code) -> 0x216301: what the code gave, or why not. */
    private void redeem(StandInServer.Session session, StandInServer.Character c, String code) throws IOException {
        if (!PRIZE_CODE.equalsIgnoreCase(code.trim())) {
            refuse(session, 0x216301, "兑换码" + code + "无效");
            return;
        }
        if (!redeemed.add(c.id)) {
            refuse(session, 0x216301, "该兑换码已经使用过了");
            return;
        }
        c.gold += PRIZE_GOLD;
        StandInServer.Packet p = new StandInServer.Packet();
        ok(p.out, "兑换成功，获得" + PRIZE_GOLD + "金币");
        session.send(0x216301, p);
    }

    // ---------------------------------------------------------------- stalls

    /** Slots of a stall. */
    public static final int STALL_SIZE = 16;

    /** One stall slot: what is offered (pieces stay in the owner's bag until sold), currency, unit price. */
    static final class Offer {
        final ItemModule.Item item;
        final List<Long> ids = new ArrayList<Long>();
        final byte currency;
        final int price;
        final int bagSlot;

        Offer(ItemModule.Item item, byte currency, int price, int bagSlot) {
            this.item = item.copy();
            this.item.price = price;
            this.item.currency = (byte) (currency == 1 ? 2 : 0); // the item's own code for gold is 2
            this.currency = currency;
            this.price = price;
            this.bagSlot = bagSlot;
        }
    }

    /** A player's stall: open or not, and its slots. */
    static final class Stall {
        boolean open;
        final Offer[] offers = new Offer[STALL_SIZE];
    }

    private final Map<Integer, Stall> stalls = new HashMap<Integer, Stall>();
    /** The stall that SocialModule's PEER keeps open near the player: three amethysts for 20 silver each. */
    private final Stall peerStall = new Stall();
    public static final String PEER_GOODS = "紫水晶";
    public static final int PEER_PRICE = 20;

    {
        ItemModule.Item amethyst = new ItemModule.Item(3005, 3, PEER_GOODS);
        amethyst.pile = 20;
        Offer o = new Offer(amethyst, (byte) 0, PEER_PRICE, -1);
        for (int i = 0; i < 3; i++) {
            o.ids.add(nextId++);
        }
        peerStall.open = true;
        peerStall.offers[0] = o;
    }

    private Stall stall(StandInServer.Character c) {
        Stall s = stalls.get(c.id);
        if (s == null) {
            s = new Stall();
            stalls.put(c.id, s);
        }
        return s;
    }

    /** The stall a character may look at: his own or the PEER's, else null. */
    private Stall stall(StandInServer.Character c, int ownerId) {
        return ownerId == c.id ? stall(c) : ownerId == SocialModule.PEER_ID ? peerStall : null;
    }

    /** What a stall (the own one or the PEER's) offers in the slot, or null (ItemModule's view of a stall slot). */
    ItemModule.Item offered(StandInServer.Character c, int ownerId, short slot) {
        Stall s = stall(c, ownerId);
        return s != null && slot >= 0 && slot < STALL_SIZE && s.offers[slot] != null ? s.offers[slot].item : null;
    }

    /** 8565 (1 open / 0 close) -> 0x217501: the state; closing takes every offer back. */
    private void stallState(StandInServer.Session session, StandInServer.Character c, ItemModule.Belongings b, byte state)
            throws IOException {
        Stall s = stall(c);
        s.open = state == 1;
        if (!s.open) {
            Arrays.fill(s.offers, null);
        }
        StandInServer.Packet p = new StandInServer.Packet();
        ok(p.out, s.open ? "" : "您已收摊");
        p.out.writeByte(s.open ? 1 : 0);
        session.send(0x217501, p);
    }

    /** 8563 (owner id) -> 0x217301: the owner, slots in all and open, each slot (filled?, offer). */
    private void showStall(StandInServer.Session session, StandInServer.Character c, int ownerId) throws IOException {
        Stall s = stall(c, ownerId);
        if (s == null || !s.open) {
            refuse(session, 0x217301, "对方没有摆摊");
            return;
        }
        StandInServer.Packet p = new StandInServer.Packet();
        DataOutputStream o = p.out;
        ok(o, "");
        o.writeInt(ownerId);
        o.writeShort(STALL_SIZE);
        o.writeShort(STALL_SIZE);
        for (int i = 0; i < STALL_SIZE; i++) {
            Offer offer = s.offers[i];
            o.writeBoolean(offer != null);
            if (offer != null) {
                offer.item.write(o);
                o.writeShort(i);
                o.writeByte(offer.currency);
                o.writeInt(offer.price);
                o.writeShort(offer.ids.size());
                for (long id : offer.ids) {
                    o.writeLong(id);
                }
            }
        }
        session.send(0x217301, p);
    }

    /** 8561 (bag slot, currency, unit price) -> 0x217101: the bag slot, the offer and the stall slot it took. */
    private void putOnStall(StandInServer.Session session, StandInServer.Character c, ItemModule.Belongings b, DataInputStream in)
            throws IOException {
        short bagSlot = in.readShort();
        byte currency = in.readByte();
        int price = in.readInt();
        Stall s = stall(c);
        ItemModule.Stack stack = bagSlot >= 0 && bagSlot < b.bag.length ? b.bag[bagSlot] : null;
        int free = -1;
        for (int i = STALL_SIZE - 1; i >= 0; i--) {
            if (s.offers[i] == null) {
                free = i;
            } else if (s.offers[i].bagSlot == bagSlot) {
                refuse(session, 0x217101, "该物品已在摊位上");
                return;
            }
        }
        if (!s.open || stack == null || stack.item.bound) {
            refuse(session, 0x217101, !s.open ? "您还没有摆摊" : stack == null ? "该物品已不存在" : "绑定的物品不允许交易");
            return;
        }
        if (price <= 0) {
            refuse(session, 0x217101, "物品单价必须大于0");
            return;
        }
        if (free < 0) {
            refuse(session, 0x217101, "摊位已满");
            return;
        }
        Offer offer = new Offer(stack.item, currency, price, bagSlot);
        offer.ids.addAll(stack.ids);
        s.offers[free] = offer;
        StandInServer.Packet p = new StandInServer.Packet();
        DataOutputStream o = p.out;
        ok(o, "");
        o.writeShort(bagSlot);
        offer.item.write(o);
        o.writeShort(free);
        o.writeByte(currency);
        o.writeInt(price);
        o.writeShort(offer.ids.size());
        for (long id : offer.ids) {
            o.writeLong(id);
        }
        session.send(0x217101, p);
    }

    /** 8562 (stall slot) -> 0x217201: the stall slot, the bag slot it came from, the pieces taken back. */
    private void takeOffStall(StandInServer.Session session, StandInServer.Character c, short slot) throws IOException {
        Stall s = stall(c);
        Offer offer = slot >= 0 && slot < STALL_SIZE ? s.offers[slot] : null;
        if (offer == null) {
            refuse(session, 0x217201, "摊位上没有这件物品");
            return;
        }
        s.offers[slot] = null;
        StandInServer.Packet p = new StandInServer.Packet();
        DataOutputStream o = p.out;
        ok(o, "");
        o.writeShort(slot);
        o.writeShort(offer.bagSlot);
        o.writeByte(offer.ids.size());
        for (long id : offer.ids) {
            o.writeLong(id);
        }
        session.send(0x217201, p);
    }

    /**
     * 8564 (owner id, stall slot, amount) -> 0x217401: the stall slot, the item and the bag slots the
     * bought pieces went into; paid in the offer's currency (0 silver, 1 gold).
     */
    private void buyFromStall(StandInServer.Session session, StandInServer.Character c, ItemModule.Belongings b, DataInputStream in)
            throws IOException {
        int ownerId = in.readInt();
        short slot = in.readShort();
        int n = in.readByte();
        Stall s = ownerId == SocialModule.PEER_ID ? peerStall : null;
        Offer offer = s != null && slot >= 0 && slot < STALL_SIZE ? s.offers[slot] : null;
        if (offer == null || n <= 0 || n > offer.ids.size()) {
            refuse(session, 0x217401, "摊位上没有这么多物品");
            return;
        }
        int cost = offer.price * n;
        boolean gold = offer.currency == 1;
        if (cost > (gold ? c.gold : c.money)) {
            refuse(session, 0x217401, "您的" + (gold ? "金币" : "银币") + "不足");
            return;
        }
        List<int[]> placed = new ArrayList<int[]>();
        List<List<Long>> unused = new ArrayList<List<Long>>();
        if (!add(c, b, offer.item, n, placed, unused)) {
            refuse(session, 0x217401, "背包已满");
            return;
        }
        // the pieces keep their ids: swap the new ids add() made for the sold ones
        List<List<Long>> ids = new ArrayList<List<Long>>();
        for (int i = 0; i < placed.size(); i++) {
            List<Long> sold = new ArrayList<Long>();
            ItemModule.Stack stack = b.bag[placed.get(i)[0]];
            for (long fresh : unused.get(i)) {
                long id = offer.ids.remove(0);
                stack.ids.set(stack.ids.indexOf(fresh), id);
                sold.add(id);
            }
            ids.add(sold);
        }
        if (offer.ids.isEmpty()) {
            s.offers[slot] = null;
        }
        if (gold) {
            c.gold -= cost;
        } else {
            c.money -= cost;
        }
        StandInServer.Packet p = new StandInServer.Packet();
        DataOutputStream o = p.out;
        ok(o, "您花费" + cost + (gold ? "金币" : "银币") + "从摊位购买了" + n + "个" + offer.item.name);
        o.writeShort(slot);
        o.writeByte(0);
        offer.item.write(o);
        writeSlots(o, placed, ids);
        session.send(0x217401, p);
    }

    // ---------------------------------------------------------------- gold consignment market

    /** Gold put up for silver: seller, amounts, an optional trade password. */
    static final class Listing {
        final long id;
        final int sellerId;
        final String seller;
        final int gold;
        final int silver;
        final String password;

        Listing(long id, int sellerId, String seller, int gold, int silver, String password) {
            this.id = id;
            this.sellerId = sellerId;
            this.seller = seller;
            this.gold = gold;
            this.silver = silver;
            this.password = password;
        }
    }

    private final List<Listing> market = new ArrayList<Listing>();
    private long nextListing = 1;
    /** The PEER's two listings: one open to all, one with the trade password PEER_PASSWORD. */
    public static final int PEER_GOLD = 10, PEER_SILVER = 300;
    public static final String PEER_PASSWORD = "1234";

    {
        market.add(new Listing(nextListing++, SocialModule.PEER_ID, SocialModule.PEER_NAME, PEER_GOLD, PEER_SILVER, ""));
        market.add(new Listing(nextListing++, SocialModule.PEER_ID, SocialModule.PEER_NAME, 20, 500, PEER_PASSWORD));
    }

    private static void writeListing(DataOutputStream o, Listing l) throws IOException {
        o.writeLong(l.id);
        o.writeInt(l.sellerId);
        o.writeUTF(l.seller);
        o.writeInt(l.gold);
        o.writeInt(l.silver);
        o.writeBoolean(l.password.length() > 0);
    }

    /**
     * 8567 (0 = the market, else the seller id for one's own listings; seller name searched for,
     * page size, page from 1) -> 0x217701: the same, page count, the page's listings.
     */
    private void market(StandInServer.Session session, StandInServer.Character c, int seller, String keyword, byte size, byte page)
            throws IOException {
        List<Listing> found = new ArrayList<Listing>();
        for (Listing l : market) {
            if (seller == 0 ? l.seller.contains(keyword.trim()) : l.sellerId == seller) {
                found.add(l);
            }
        }
        int perPage = Math.max(1, size);
        int pages = Math.max(1, (found.size() + perPage - 1) / perPage);
        int current = Math.max(1, Math.min(page, pages));
        StandInServer.Packet p = new StandInServer.Packet();
        DataOutputStream o = p.out;
        ok(o, "");
        o.writeInt(seller);
        o.writeUTF(keyword);
        o.writeByte(perPage);
        o.writeByte(current);
        o.writeByte(pages);
        int from = (current - 1) * perPage;
        int to = Math.min(found.size(), from + perPage);
        o.writeByte(to - from);
        for (int i = from; i < to; i++) {
            o.writeBoolean(true);
            writeListing(o, found.get(i));
        }
        session.send(0x217701, p);
    }

    /** 8566 (gold, silver asked, password) -> 0x217601: the new listing; the gold is held until sold or taken back. */
    private void consign(StandInServer.Session session, StandInServer.Character c, int gold, int silver, String password)
            throws IOException {
        if (gold <= 0 || silver <= 0) {
            refuse(session, 0x217601, "金币和银币数量必须大于0");
            return;
        }
        if (gold > c.gold) {
            refuse(session, 0x217601, "您的金币不足，只有" + c.gold + "金币");
            return;
        }
        c.gold -= gold;
        Listing l = new Listing(nextListing++, c.id, c.name, gold, silver, password.trim());
        market.add(l);
        StandInServer.Packet p = new StandInServer.Packet();
        ok(p.out, "您寄卖了" + gold + "金币，售价" + silver + "银币");
        writeListing(p.out, l);
        session.send(0x217601, p);
    }

    private Listing listing(long id) {
        for (Listing l : market) {
            if (l.id == id) {
                return l;
            }
        }
        return null;
    }

    /** 8568 (listing, password) -> 0x217801: the listing bought (silver paid, gold received). */
    private void buyGold(StandInServer.Session session, StandInServer.Character c, long id, String password) throws IOException {
        Listing l = listing(id);
        String refusal = l == null ? "该寄卖已经结束" : l.sellerId == c.id ? "不能购买自己寄卖的金币"
                : !l.password.equals(password.trim()) ? "交易密码错误" : l.silver > c.money ? "您的银币不足" : null;
        if (refusal != null) {
            refuse(session, 0x217801, refusal);
            return;
        }
        market.remove(l);
        c.money -= l.silver;
        c.gold += l.gold;
        StandInServer.Packet p = new StandInServer.Packet();
        ok(p.out, "您花费" + l.silver + "银币购买了" + l.gold + "金币");
        p.out.writeLong(id);
        session.send(0x217801, p);
    }

    /** 8569 (listing) -> 0x217901: the own listing taken back, its gold returned. */
    private void cancelConsignment(StandInServer.Session session, StandInServer.Character c, long id) throws IOException {
        Listing l = listing(id);
        if (l == null || l.sellerId != c.id) {
            refuse(session, 0x217901, "只能取消自己的寄卖");
            return;
        }
        market.remove(l);
        c.gold += l.gold;
        StandInServer.Packet p = new StandInServer.Packet();
        ok(p.out, "已取消寄卖，" + l.gold + "金币已退回");
        p.out.writeLong(id);
        session.send(0x217901, p);
    }

    // ---------------------------------------------------------------- point and item exchange

    /** The NPC rows (action codes 31 and 32) that open the two exchanges. */
    public static final String ITEM_EXCHANGE = "物品兑换", POINT_EXCHANGE = "积分兑换";
    /** Item exchange: EXCHANGE_UNIT rubies give one great ruby. */
    public static final int EXCHANGE_UNIT = 3;
    /** Point exchange: honour points (each character starts with START_POINTS), in steps of POINT_STEP, SILVER_PER_POINT each. */
    public static final int START_POINTS = 100, POINT_STEP = 10, SILVER_PER_POINT = 5;
    private final Map<Integer, Integer> points = new HashMap<Integer, Integer>();

    private static void itemRecord(DataOutputStream o, int type, String name, int count) throws IOException {
        o.writeByte(3);
        o.writeInt(type);
        o.writeInt(type);
        o.writeUTF(name);
        o.writeByte(1);
        o.writeInt(count);
    }

    /** 8577 (NPC) -> 0x218101: rubies owned, the unit, mode 0 (item for item) and the great ruby one unit gives. */
    private static void itemExchange(StandInServer.Session session, ItemModule.Belongings b) throws IOException {
        StandInServer.Packet p = new StandInServer.Packet();
        DataOutputStream o = p.out;
        ok(o, "");
        o.writeUTF(ITEM_EXCHANGE);
        itemRecord(o, ItemModule.GEM, "红宝石", b.count(ItemModule.GEM));
        o.writeByte(EXCHANGE_UNIT);
        o.writeByte(0);
        itemRecord(o, ItemModule.GREAT_GEM, "高级红宝石", 1);
        session.send(0x218101, p);
    }

    /** 8578 (item type, amount) -> 0x218201: the rubies taken from the bag, the great rubies put in. */
    private static void exchangeItems(StandInServer.Session session, StandInServer.Character c, ItemModule.Belongings b, int type,
            int n) throws IOException {
        if (type != ItemModule.GEM || n <= 0 || n % EXCHANGE_UNIT != 0 || n > b.count(type)) {
            refuse(session, 0x218201, "兑换物品的数量不对");
            return;
        }
        ItemModule.Item great = new ItemModule.Item(ItemModule.GREAT_GEM, 3, "高级红宝石");
        great.pile = 20;
        List<int[]> placed = new ArrayList<int[]>();
        List<List<Long>> ids = new ArrayList<List<Long>>();
        int left = n;
        for (int i = 0; i < b.bag.length && left > 0; i++) {
            ItemModule.Stack s = b.bag[i];
            while (s != null && s.item.type == type && left > 0 && !s.ids.isEmpty()) {
                s.ids.remove(s.ids.size() - 1);
                left--;
            }
            if (s != null && s.ids.isEmpty()) {
                b.bag[i] = null;
            }
        }
        add(c, b, great, n / EXCHANGE_UNIT, placed, ids);
        StandInServer.Packet p = new StandInServer.Packet();
        ok(p.out, "您用" + n + "个红宝石兑换了" + n / EXCHANGE_UNIT + "个高级红宝石");
        session.send(0x218201, p);
    }

    private int points(StandInServer.Character c) {
        Integer n = points.get(c.id);
        return n == null ? START_POINTS : n;
    }

    /** 8579 (NPC) -> 0x218301: points owned, title, exchange type, point name, step. */
    private void pointExchange(StandInServer.Session session, StandInServer.Character c) throws IOException {
        StandInServer.Packet p = new StandInServer.Packet();
        DataOutputStream o = p.out;
        ok(o, "");
        o.writeInt(points(c));
        o.writeUTF(POINT_EXCHANGE);
        o.writeByte(1);
        o.writeUTF("荣誉积分");
        o.writeByte(POINT_STEP);
        session.send(0x218301, p);
    }

    /** 8580 (type, points) -> 0x218401: the type, the silver gained, the points left. */
    private void exchangePoints(StandInServer.Session session, StandInServer.Character c, byte type, int n) throws IOException {
        if (n <= 0 || n % POINT_STEP != 0 || n > points(c)) {
            refuse(session, 0x218401, "积分数量不对");
            return;
        }
        points.put(c.id, points(c) - n);
        c.money += n * SILVER_PER_POINT;
        StandInServer.Packet p = new StandInServer.Packet();
        ok(p.out, "您用" + n + "荣誉积分兑换了" + n * SILVER_PER_POINT + "银币");
        p.out.writeByte(type);
        p.out.writeInt(n * SILVER_PER_POINT);
        p.out.writeInt(points(c));
        session.send(0x218401, p);
    }
}
