/*
 * End-to-end runs of the trade and shop jobs inside the world: the client starts once, enters as
 * trader with character trader1, and waits until the NPC and the other player are in the scene.
 * JUnit runs the tests in name order, a_ to l_, and later ones rely on what earlier ones leave in
 * the bag, the purse and the mailboxes. Each job is driven by GameDriver key presses and form
 * filling, and checked through the server's popups and fields read from GameState and the screens.
 * The static helpers navigate: home backs out to the map, npc and playerMenu open the two menus,
 * pickBag picks a bag slot, and the mail helpers compose, send and open mails, switching accounts
 * with enterAs.
 */
package com.ixrenia.mmorpg.wog;

import static com.ixrenia.mmorpg.wog.GameDriver.*;
import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import standin.SocialModule;
import standin.TradeModule;
import standin.WorldModule;
import unnamed.Actor;
import unnamed.BagPanel;
import unnamed.BagSlot;
import unnamed.BuyItemScreen;
import unnamed.CoinSellScreen;
import unnamed.DualPanelMenu;
import unnamed.ExchangeCodeScreen;
import unnamed.ExchangeDialog;
import unnamed.GameScreen;
import unnamed.GameTextTranslator;
import unnamed.ItemDetail;
import unnamed.ItemInfoScreen;
import unnamed.ItemMenu;
import unnamed.ItemTradeMenu;
import unnamed.MailScreen;
import unnamed.MailTradeScreen2;
import unnamed.MarketWindow;
import unnamed.MenuItem;
import unnamed.MysteryShopPanel;
import unnamed.OfflineRewardScreen;
import unnamed.Panel2;
import unnamed.PlayerData;
import unnamed.PointExchangeDialog;
import unnamed.PurchasePasswordScreen;
import unnamed.QuantityPicker;
import unnamed.QuestDialog2;
import unnamed.QuickFocusPanel;
import unnamed.RechargeScreen;
import unnamed.SceneMap;
import unnamed.ScrollableList;
import unnamed.ShopPage;
import unnamed.StallPanel;
import unnamed.StallSetupForm;
import unnamed.TradeMenu2;
import unnamed.TradeMenu;

/** The trade and shop jobs, from inside the world, against the stand-in servers. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TradeJobsTest {

    @BeforeClass
    public static void enter() throws Exception {
        start();
        enterWorld("trader", "trader1");
        // The tests start only once both the NPC and the other player, SocialModule.PEER_ID, are
        // found anywhere in the scene.
        waitFor("the NPC and her", () -> SceneMap.getInstance().findEntityAnywhere(WorldModule.NPC_ID) != null
                && SceneMap.getInstance().findEntityAnywhere(SocialModule.PEER_ID) != null);
    }

    /** Draws one frame, as the device does every 70 ms. */
    static void paint() {
        // The frame is drawn onto a fresh 240 by 320 image's Graphics.
        GameCanvas.getInstance().paint(javax.microedition.lcdui.Image.createImage(240, 320).getGraphics());
    }

    /** Back to the map, closing what is open. */
    static void home() throws Exception {
        // At most ten RSK presses, stopping as soon as a GameScreen is on top.
        for (int i = 0; i < 10 && !(top() instanceof GameScreen); i++) {
            key(RSK);
        }
    }

    /** The text without its colour marks. */
    static String plain(String rich) {
        // Drops every angle-bracket tag, so "<c=0x00ff00>12/10" becomes "12/10".
        return rich.replaceAll("<[^>]*>", "");
    }

    /** Talks to the NPC (FIRE on it) and picks the row with that label in its menu. */
    static void npc(String label) throws Exception {
        home();
        key(FIRE);
        // If FIRE opened the quick focus strip, a second FIRE picks its selected entry.
        if (top() instanceof QuickFocusPanel) {
            key(FIRE);
        }
        waitFor("NPC menu", () -> top() instanceof QuestDialog2);
        paint();
        Field f = QuestDialog2.class.getDeclaredField("menu");
        f.setAccessible(true);
        ScrollableList menu = (ScrollableList) f.get(top());
        String want = GameTextTranslator.getInstance().translate(label);
        // The wanted label is translated and row titles lose their colour marks before comparing;
        // after at most 80 DOWN presses the assert confirms the row was reached.
        for (int i = 0; i < 80 && !want.equals(plain(menu.getTarget().getTitle())); i++) {
            key(DOWN);
        }
        assertEquals(want, plain(menu.getTarget().getTitle()));
        key(FIRE);
    }

    /** Opens the player menu on the second player: FIRE (quick focus), RIGHT onto her, FIRE. */
    static void playerMenu() throws Exception {
        if (SceneMap.getInstance().getFocus().getTarget() != null) {
            // FIRE acts on the target (the NPC talked to): leave and enter the world again
            enterAs("trader", "trader1");
            waitFor("her", () -> SceneMap.getInstance().findEntityAnywhere(SocialModule.PEER_ID) != null);
        }
        home();
        key(FIRE);
        waitFor("quick focus", () -> top() instanceof QuickFocusPanel);
        Field entries = QuickFocusPanel.class.getDeclaredField("entries");
        Field index = QuickFocusPanel.class.getDeclaredField("selectedIndex");
        entries.setAccessible(true);
        index.setAccessible(true);
        Panel2 focus = top();
        // RIGHT moves along the strip, at most 6 times, until the selected entry is the actor with
        // PEER_ID.
        for (int i = 0; i < 6 && ((Actor) ((Vector) entries.get(focus)).elementAt(index.getInt(focus))).id != SocialModule.PEER_ID; i++) {
            key(RIGHT);
        }
        key(FIRE);
    }

    /** The labels of the command menu on show. */
    static List<String> menuLabels() throws Exception {
        // The command menu on show is the ItemMenu in Panel2's private overlay field; each of its
        // items is a MenuItem.
        Field f = Panel2.class.getDeclaredField("overlay");
        f.setAccessible(true);
        Field items = ItemMenu.class.getDeclaredField("items");
        items.setAccessible(true);
        List<String> labels = new ArrayList<String>();
        for (Object o : (Vector) items.get(f.get(top()))) {
            labels.add(((MenuItem) o).getLabel());
        }
        return labels;
    }

    static BagSlot slot(int i) {
        return GameState.getInstance().channelManager.getSlot((short) i);
    }

    /** Moves to the bag panel of a shop or stall screen, onto bag slot i, and opens its commands. */
    static void pickBag(DualPanelMenu menu, int i) throws Exception {
        // DOWN moves between the screen's panels until the bag panel is active, at most 10 times.
        for (int n = 0; n < 10 && !(menu.getActivePanel() instanceof BagPanel); n++) {
            key(DOWN);
        }
        assertTrue("no bag panel; on top: " + top() + " " + shown(), menu.getActivePanel() instanceof BagPanel);
        paint();
        // With nothing selected the cursor is not yet on a slot; one more DOWN puts it there.
        if (menu.getSelectedItem() == null) {
            key(DOWN);
        }
        // Steps RIGHT while the selected slot index is below the wanted one and LEFT while above,
        // at most 20 steps.
        for (int n = 0; n < 20 && ((BagSlot) menu.getSelectedItem()).slotIndex != i; n++) {
            key(((BagSlot) menu.getSelectedItem()).slotIndex < i ? RIGHT : LEFT);
        }
        assertEquals(i, ((BagSlot) menu.getSelectedItem()).slotIndex);
        key(FIRE);
    }

    /** Waits for the server's popup, checks its text and closes it. */
    static void popup(String part) throws Exception {
        waitFor(part, () -> showing(part));
        // LSK closes the popup once its text shows.
        key(LSK);
    }

    @Test
    public void a_npcShopBuyAndSell() throws Exception {
        npc("交易");
        // Slot 2 being filled shows the bag has arrived along with the shop.
        waitFor("shop and bag", () -> top() instanceof TradeMenu2 && slot(2).itemType != null);
        TradeMenu2 shop = (TradeMenu2) top();
        paint();
        // UP until the shop page is active, then FIRE on its first item.
        while (!(shop.getActivePanel() instanceof ShopPage)) {
            key(UP);
        }
        key(FIRE);
        choose("BUY");
        // The first buy, its amount set with two LEFTs, costs more than the silver and is refused;
        // at 12 silver each (1200 for 100), the second buy of 3 costs 36.
        keys(LEFT, LEFT, FIRE);
        popup("您的银币不足，购买100个生命药水需要1200银币");
        key(FIRE);
        choose("BUY");
        keys(RIGHT, RIGHT, FIRE);
        popup("购买了3个生命药水");
        // After buying 3, slot 2 holds 8 potions and 964 silver remain; selling one gives 5 silver
        // and leaves the 7 that the stall test puts on sale.
        assertEquals(8, slot(2).itemIds.size());
        assertEquals(964, GameState.getInstance().silver);
        pickBag(shop, 2);
        choose("SELL");
        key(FIRE);
        popup("您卖出了1个生命药水，获得5银币");
        assertEquals(7, slot(2).itemIds.size());
    }

    @Test
    public void b_goldShopBuy() throws Exception {
        home();
        // LSK opens the main menu; choose walks its sub-menus by label.
        key(LSK);
        choose("神秘商店", "金币商店");
        waitFor("gold shop", () -> top() instanceof ItemTradeMenu);
        ItemTradeMenu shop = (ItemTradeMenu) top();
        paint();
        while (!(shop.getActivePanel() instanceof MysteryShopPanel)) {
            key(UP);
        }
        // DOWN moves to the second item of the mystery shop; RIGHT raises the amount to the 2
        // elixirs bought for 40 gold.
        key(DOWN);
        key(FIRE);
        choose("BUY");
        keys(RIGHT, FIRE);
        popup("您花费40金币购买了2个大还丹");
        // currentStage must read 60 after the purchase, and slot 9 must hold the elixirs, which
        // the mail test sends later.
        assertEquals(60, GameState.getInstance().currentStage);
        assertEquals("大还丹", slot(9).itemType.name);
    }

    @Test
    public void c_rechargeIsRefusedUnpaid() throws Exception {
        home();
        key(LSK);
        choose("神秘商店", "在线充值");
        waitFor("recharge", () -> top() instanceof RechargeScreen);
        key('*'); // no card is chosen yet, so there are no notes to show
        assertTrue(top() instanceof RechargeScreen);
        // FIRE then LSK submits with no card number, which must be refused with a prompt before
        // the form is filled.
        key(FIRE);
        key(LSK);
        popup("请输入充值卡卡号!");
        key(FIRE);
        // Three fields are filled in order; the first submit is refused while TradeModule does not
        // accept cards, and the screen stays.
        fillForm("trader", "12345678", "8888");
        keys(LSK, LSK);
        popup("充值失败");
        assertTrue(top() instanceof RechargeScreen);
        // With cards accepted the same submit succeeds and closes the screen; acceptance is turned
        // off again afterwards.
        TradeModule.acceptCards(true);
        keys(LSK, LSK);
        popup("充值10元成功，获得100金币");
        assertFalse(top() instanceof RechargeScreen);
        TradeModule.acceptCards(false);
    }

    @Test
    public void d_prizeCodeExchange() throws Exception {
        home();
        key(LSK);
        choose("奖品奖励", "奖品兑换");
        waitFor("prize screen", () -> top() instanceof ExchangeCodeScreen);
        // DOWN FIRE on the lower row with the code field empty must give the prompt; UP FIRE
        // returns to the field for the code.
        keys(DOWN, FIRE);
        popup("请先输入兑换码");
        keys(UP, FIRE);
        fillForm(TradeModule.PRIZE_CODE);
        keys(DOWN, FIRE);
        popup("兑换成功，获得20金币");
    }

    @Test
    public void e_runOwnStall() throws Exception {
        home();
        key(LSK);
        choose("摆摊");
        waitFor("own stall", () -> top() instanceof StallPanel);
        StallPanel stall = (StallPanel) top();
        // Opening the own stall marks the player's host; closing it must clear the mark again.
        assertTrue(((PlayerData) SceneMap.getInstance().getFocus().getHost()).marked);
        key(LSK);
        choose("放入物品");
        waitFor("bag", () -> slot(2).itemType != null);
        // Slot 1 holds a bound item, which is refused; RIGHT then moves to slot 2 with the
        // potions, which are put in.
        pickBag(stall, 1);
        choose("放入交易");
        popup("绑定的物品不允许交易");
        key(RIGHT);
        key(FIRE);
        choose("放入交易");
        waitFor("price form", () -> top() instanceof StallSetupForm);
        // RIGHT, DOWN and FIRE reach the price field on the form, filled with 25.
        keys(RIGHT, DOWN, FIRE);
        fillForm("25");
        key(LSK);
        // Stall slot 0 must receive all 7 potions left in slot 2 after the shop test, and its
        // tooltip must show the price.
        waitFor("potions on the stall", () -> stall.itemList.getSlot((short) 0).itemIds.size() == 7);
        assertTrue(plain(stall.itemList.getSlot((short) 0).itemType.buildTooltip()).contains("售价:25金币"));
        // UP leaves the bag panel for the stall's own list, where VIEW opens the item info with
        // the same price.
        for (int n = 0; n < 10 && stall.getActivePanel() instanceof BagPanel; n++) {
            key(UP);
        }
        key(FIRE);
        choose("VIEW");
        ItemJobsTest.shows(ItemInfoScreen.class);
        assertTrue(ItemJobsTest.text("leftChars"), plain(ItemJobsTest.text("leftChars")).contains("售价:25金币"));
        // RSK closes the info, and the stall menu then closes the stall.
        key(RSK);
        key(LSK);
        choose("收摊");
        popup("您已收摊");
        assertFalse(((PlayerData) SceneMap.getInstance().getFocus().getHost()).marked);
    }

    @Test
    public void f_tradeWithPlayerByMail() throws Exception {
        TradeMenu trade = tradeForm(SocialModule.PEER_NAME);
        // Four DOWNs reach the send row; sending with nothing put in is refused, and three UPs go
        // back to the attachment place.
        keys(DOWN, DOWN, DOWN, DOWN, FIRE);
        popup("请放入要交易的物品");
        keys(UP, UP, UP, FIRE);
        // Bag slot 20 is offered for 100 silver; the other player answers with a mail whose
        // attachment gives 100 silver, read as the first mail in the inbox.
        attach(trade, 20, "100");
        keys(DOWN, DOWN, FIRE);
        popup("交易已发送给" + SocialModule.PEER_NAME);
        assertFalse(top() instanceof TradeMenu);
        assertEquals("交易的物品我收下了，附上100银币，谢谢你，trader1！", openMail().body);
        key(LSK);
        choose("获取附件");
        popup("获得100银币");
    }

    /** Leaves the world and enters it again with the account's character (created when the account is new). */
    static void enterAs(String account, String character) throws Exception {
        home();
        key(LSK);
        choose("游戏系统", "LEAVE GAME");
        waitFor("leave screen", () -> top() instanceof OfflineRewardScreen);
        // Two DOWNs and LSK confirm on the leave screen before logging in again.
        keys(DOWN, DOWN, LSK);
        enterWorld(account, character);
    }

    /** Sends a trade by mail: all pieces of the bag slot to the player, for the price in silver. */
    static void sendTrade(String to, int slot, String price) throws Exception {
        offer(tradeForm(to), to, slot, price);
    }

    /** On a trade form addressed to the player: all pieces of the bag slot put in for the price, and sent. */
    static void offer(TradeMenu trade, String to, int slot, String price) throws Exception {
        // DOWN FIRE moves from the recipient row to the attachment place.
        keys(DOWN, FIRE);
        attach(trade, slot, price);
        // Two DOWNs from the silver field reach the send row.
        keys(DOWN, DOWN, FIRE);
        popup("交易已发送给" + to);
    }

    /** The 邮件交易 form, addressed to the player. */
    static TradeMenu tradeForm(String to) throws Exception {
        home();
        key(LSK);
        choose("MY MAILS", "邮件交易");
        waitFor("trade screen", () -> top() instanceof TradeMenu);
        TradeMenu trade = (TradeMenu) top();
        // FIRE opens the recipient field, which is filled with the name.
        key(FIRE);
        fillForm(to);
        return trade;
    }

    /** On a mail or trade form whose attachment place is chosen: all pieces of the bag slot put in, then the silver filled in. */
    static void attach(TradeMenu form, int slot, String silver) throws Exception {
        choose("放入物品");
        waitFor("bag", () -> slot(slot).itemType != null);
        pickBag(form, slot);
        choose("放入交易");
        // When the slot shows a QuantityPicker, FIRE keeps the amount it offers.
        if (top() instanceof QuantityPicker) {
            key(FIRE);
        }
        // RSK leaves the bag for the form; DOWN FIRE opens the silver field.
        key(RSK);
        keys(DOWN, FIRE);
        fillForm(silver);
    }

    /** Writes a mail to the player with all pieces of the bag slot and the silver attached, and sends it. */
    static void sendMail(String to, String title, int slot, String silver) throws Exception {
        inbox();
        key(LSK);
        choose("写信");
        waitFor("compose", () -> top() instanceof TradeMenu);
        TradeMenu mail = (TradeMenu) top();
        // The recipient comes first, the title one row down, and the attachment place two rows
        // further.
        key(FIRE);
        fillForm(to);
        keys(DOWN, FIRE);
        fillForm(title);
        keys(DOWN, DOWN, FIRE);
        attach(mail, slot, silver);
        // One DOWN after the silver reaches the send row.
        keys(DOWN, FIRE);
        popup("邮件已发送给" + to);
    }

    /** Opens the inbox from the map. */
    static void inbox() throws Exception {
        home();
        key(LSK);
        choose("MY MAILS", "收件箱");
        waitFor("inbox", () -> top() instanceof MailScreen);
    }

    /** Opens the inbox and its first mail. */
    static ItemDetail openMail() throws Exception {
        inbox();
        // Two LSK presses open the first mail; MailTradeScreen2's private record field holds it as
        // an ItemDetail.
        keys(LSK, LSK);
        waitFor("the mail", () -> top() instanceof MailTradeScreen2);
        Field f = MailTradeScreen2.class.getDeclaredField("record");
        f.setAccessible(true);
        return (ItemDetail) f.get(top());
    }

    @Test
    public void g_guildShopBuy() throws Exception {
        npc("公会商店");
        waitFor("guild shop", () -> top() instanceof TradeMenu2);
        TradeMenu2 shop = (TradeMenu2) top();
        // UP until the shop page is active; the purchase puts one guild scroll in slot 10, which
        // the k test mails.
        while (!(shop.getActivePanel() instanceof ShopPage)) {
            key(UP);
        }
        key(FIRE);
        choose("BUY");
        key(FIRE);
        popup("购买了1个公会卷轴");
        assertEquals("公会卷轴", slot(10).itemType.name);
    }

    @Test
    public void h_goldConsignmentMarket() throws Exception {
        npc("我想购买金币");
        waitFor("market", () -> top() instanceof MarketWindow);
        MarketWindow market = MarketWindow.getInstance();
        // The market starts with 2 entries; buying gold takes one away and consigning adds one
        // back.
        assertEquals(2, market.entries.size());
        key(LSK);
        choose("购买金币");
        waitFor("buy screen", () -> top() instanceof PurchasePasswordScreen);
        key(LSK);
        popup("您花费300银币购买了10金币");
        assertEquals(1, market.entries.size());
        key(LSK);
        choose("寄卖金币");
        waitFor("consign screen", () -> top() instanceof CoinSellScreen);
        // Submitting with no amount is refused; the three fields then get 5 gold, 200 silver and a
        // blank last field.
        key(LSK);
        popup("请输入要寄卖的金币数量,必须大于0。");
        key(FIRE);
        fillForm("5", "200", "");
        key(LSK);
        popup("您寄卖了5金币，售价200银币");
        assertEquals(2, market.entries.size());
    }

    @Test
    public void i_pointAndItemExchange() throws Exception {
        npc(TradeModule.POINT_EXCHANGE);
        waitFor("point exchange", () -> top() instanceof PointExchangeDialog);
        key(FIRE);
        fillForm("15");
        // 15 points are refused for not being a whole multiple; 30 give 150 silver, 5 per point.
        key(LSK);
        popup("整数倍");
        key(FIRE);
        fillForm("30");
        key(LSK);
        popup("您用30荣誉积分兑换了150银币");
        npc(TradeModule.ITEM_EXCHANGE);
        waitFor("item exchange", () -> top() instanceof ExchangeDialog);
        key(FIRE);
        fillForm("3");
        key(LSK);
        popup("您用3个红宝石兑换了1个高级红宝石");
    }

    @Test
    public void j_playerMenuAndBuyFromHerStall() throws Exception {
        playerMenu();
        // The other player's menu must list exactly these eight commands in this order, the last
        // one translated.
        assertEquals(Arrays.asList("查看", "私聊", "写信", "购买", "交易", "组队", "社交", GameTextTranslator.getInstance().translate("CANCEL")),
                menuLabels());
        choose("购买");
        waitFor("her stall", () -> top() instanceof StallPanel);
        StallPanel stall = (StallPanel) top();
        // The stall opened through 购买 must belong to the other player.
        assertEquals(SocialModule.PEER_ID, stall.ownerId);
        key(FIRE);
        choose("BUY");
        waitFor("buy screen", () -> top() instanceof BuyItemScreen);
        key(FIRE);
        // 9 pieces are refused as a wrong amount; 2 cost 40 silver, 20 each, and leave 1 in the
        // stall's first slot.
        fillForm("9");
        key(LSK);
        popup("请输入正确的购买数量");
        key(FIRE);
        fillForm("2");
        key(LSK);
        popup("您花费40银币从摊位购买了2个紫水晶");
        assertEquals(1, stall.itemList.getSlot((short) 0).itemIds.size());
    }

    @Test
    public void k_aPlayerTakesOneTradeByMailAndRefusesTheOther() throws Exception {
        enterAs("buyer", "buyer1"); // the receiver exists, and is offline when the trades are sent
        enterAs("trader", "trader1");
        // a plain mail carrying the guild scroll and 50 silver, the trades, and a mail with the ring and 20 silver that is deleted
        sendMail("buyer1", "礼物", 10, "50");
        // Slot 10 holds the guild scroll from the g test and slot 9 the elixirs from the b test;
        // by the asserts that follow, slot 0 holds the helmet and slot 3 the ring.
        sendTrade("buyer1", 9, "50");
        sendTrade("buyer1", 0, "30");
        sendMail("buyer1", "戒指", 3, "20");
        ItemJobsTest.openBag();
        // The trader's silver is read after all four sends, so the 50 and 20 silver attached to
        // the mails are already gone from it.
        int silver = GameState.getInstance().silver;
        assertEquals(-1, ItemJobsTest.find("大还丹"));
        assertEquals(-1, ItemJobsTest.find("铁盔"));
        assertEquals(-1, ItemJobsTest.find("神秘戒指"));
        enterAs("buyer", "buyer1"); // the receiver exists, and is offline when the trades are sent
        ItemJobsTest.openBag();
        // The buyer's silver before any mail is handled; the elixir trade takes 50 and the plain
        // mail's 50 brings it back to this value.
        int buyerSilver = GameState.getInstance().silver;
        openMail();
        // The first mail opened, the ring mail per the comment above, is deleted; the final
        // asserts expect its ring and 20 silver back with the trader.
        key(LSK);
        choose("删除邮件");
        popup("邮件已删除");
        ItemDetail helmet = openMail();
        assertEquals("铁盔", helmet.slots[0].name);
        // The helmet trade's price of 30 silver is read from width; refusing the trade sends the
        // helmet back.
        assertEquals(30, helmet.width);
        key(LSK);
        choose("物品详情");
        ItemJobsTest.shows(ItemInfoScreen.class);
        assertTrue(ItemJobsTest.text("leftChars"), ItemJobsTest.text("leftChars").contains("铁盔"));
        key(RSK);
        key(LSK);
        choose("拒绝交易");
        popup("交易已拒绝，物品已退回给trader1");
        ItemDetail elixirs = openMail();
        assertEquals("大还丹", elixirs.slots[0].name);
        // slotIndices[0] holds 2 for the elixirs, the two bought in the b test; accepting them
        // pays 50 silver.
        assertEquals(2, elixirs.slotIndices[0]);
        key(LSK);
        choose("立刻交易");
        popup("交易完成，支付了50银币");
        ItemJobsTest.openBag();
        assertEquals(2, ItemJobsTest.count("大还丹"));
        assertEquals(buyerSilver - 50, GameState.getInstance().silver);
        assertEquals("公会卷轴", openMail().slots[0].name);
        key(LSK);
        choose("获取附件");
        popup("获得附件的物品和50银币");
        ItemJobsTest.openBag();
        assertTrue(ItemJobsTest.find("公会卷轴") >= 0);
        assertEquals(buyerSilver, GameState.getInstance().silver);
        enterAs("trader", "trader1");
        ItemJobsTest.openBag();
        assertEquals(-1, ItemJobsTest.find("大还丹"));
        assertEquals(-1, ItemJobsTest.find("公会卷轴"));
        assertTrue(ItemJobsTest.find("铁盔") >= 0);
        assertTrue(ItemJobsTest.find("神秘戒指") >= 0);
        // The trader ends with 50 from the elixir trade and 20 from the deleted mail over the
        // silver read after sending.
        assertEquals(silver + 50 + 20, GameState.getInstance().silver);
    }

    @Test
    public void l_aTradeFromThePlayerMenuGoesToTheNameTypedIn() throws Exception {
        ItemJobsTest.openBag();
        // The helmet came back through the refused trade; its bag index is read before the other
        // player's menu is opened.
        int helmet = ItemJobsTest.find("铁盔");
        playerMenu();
        choose("交易");
        waitFor("trade screen", () -> top() instanceof TradeMenu);
        TradeMenu trade = (TradeMenu) top();
        key(FIRE);
        fillForm("buyer1");
        // The trade form is opened from the other player's menu but addressed to buyer1, and the
        // popup must name buyer1.
        offer(trade, "buyer1", helmet, "10");
    }
}
