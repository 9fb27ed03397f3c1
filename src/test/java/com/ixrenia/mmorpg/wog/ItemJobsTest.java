/*
 * Drives the game client through its keys, logging in once and then running bag, equipment,
 * warehouse, NPC upgrade and chat-link jobs against the server's replies. The tests run in name
 * order and form one story. Each starts from the screen, bag contents and worn items the previous
 * one left, so stack sizes, slot positions and open dialogs carry over; the split dialog left open
 * by k is used by l. The helpers read state through GameState and the screen singletons, and read
 * private fields by reflection. They call settle and paint so that no key is sent while a reply is
 * pending and panels are laid out before the cursor is read.
 */
package com.ixrenia.mmorpg.wog;

import static com.ixrenia.mmorpg.wog.GameDriver.*;
import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import unnamed.BagPanel;
import unnamed.BagSlot;
import unnamed.BlessingScreen;
import unnamed.ChatMessage;
import unnamed.DualPanelMenu;
import unnamed.EffectEntry;
import unnamed.EmbedPanel;
import unnamed.EnhanceScreen;
import unnamed.EquipOperationScreen;
import unnamed.EquipSlot;
import unnamed.EquipStrengthenMenu;
import unnamed.EquipSwapScreen;
import unnamed.EquipmentImpressScreen;
import unnamed.FocusGroup;
import unnamed.GameScreen;
import unnamed.GameTextTranslator;
import unnamed.InputForm;
import unnamed.ItemInfoScreen;
import unnamed.ItemMenu2;
import unnamed.ItemMenuScreen;
import unnamed.ItemSplitDialog;
import unnamed.Notifier;
import unnamed.Panel2;
import unnamed.PetLoyaltyPanel;
import unnamed.PlayerData;
import unnamed.PunchScreen;
import unnamed.QuantityPicker;
import unnamed.QuestDialog2;
import unnamed.QuickFocusPanel;
import unnamed.Rank;
import unnamed.SceneMap;
import unnamed.SlotContainer;
import unnamed.SoulGrowthScreen;
import unnamed.SynthesisPanel;
import unnamed.UpgradeWindow;

import standin.ItemModule;
import standin.WorldModule;

/** The item and equipment jobs (bag, equipment, warehouse, upgrades) against the stand-in server. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ItemJobsTest {

    /**
     * Runs once for the class: starts the client and logs in, so the whole class shares one
     * session and one character.
     */
    @BeforeClass
    public static void enter() throws Exception {
        start();
        enterWorld("bagger", "bagger1");
    }

    /**
     * Bag slot by index from the client's state; the index is narrowed to short for getSlot.
     */
    static BagSlot slot(int i) {
        return GameState.getInstance().channelManager.getSlot((short) i);
    }

    /**
     * Name of the item type in bag slot i, or null when the slot has no item type, which is how
     * the tests recognise an empty slot.
     */
    static String bagName(int i) {
        return slot(i).itemType == null ? null : slot(i).itemType.name;
    }

    /**
     * Name of the item worn in equipment slot i, or null when getSlot returns no entry for that
     * slot.
     */
    static String worn(int i) {
        EffectEntry e = GameState.getInstance().resourceCache.getSlot((byte) i);
        return e == null ? null : e.item.name;
    }

    /** Opens the bag as the user does: menu, CHARACTER, BAG & EQUIP. */
    static void openBag() throws Exception {
        // Backs out with RSK, at most five times, until the map screen is on top, so the menu path
        // below starts from a known place.
        for (int n = 0; n < 5 && !(top() instanceof GameScreen); n++) {
            key(RSK);
        }
        keys(LSK, LSK, DOWN, LSK);
        // Slot 2 being filled shows that the bag contents have arrived, not just that the screen
        // opened.
        waitFor("bag", () -> top() instanceof ItemMenuScreen && slot(2).itemType != null);
    }

    /** Waits for a screen of the class on top and for the reply that opened it to be done, then draws it once. */
    static void shows(Class<?> screen) throws Exception {
        waitFor(screen.getSimpleName(), () -> screen.isInstance(top()));
        settle();
        paint();
    }

    /** Waits until the client no longer waits for a reply (it ignores keys meanwhile). */
    static void settle() throws Exception {
        waitFor("the reply", () -> !DialogManager.getInstance().isTimeoutShown());
    }

    /** Draws one frame, as the device does every 70 ms (the panels lay themselves out when drawn). */
    static void paint() {
        // An off-screen 240 by 320 image gives paint a Graphics to draw into; only the layout done
        // while drawing matters here.
        GameCanvas.getInstance().paint(javax.microedition.lcdui.Image.createImage(240, 320).getGraphics());
    }

    /** Moves the bag cursor (across bag pages as the user does) onto slot i and opens its command menu. */
    static void commands(int i) throws Exception {
        // Panel 1 is the bag; LSK then opens the command menu of the selected slot.
        select(i, 1);
        key(LSK);
    }

    /** The same in the warehouse (the upper panel of the warehouse screen). */
    static void storeCommands(int i) throws Exception {
        select(i, 0);
        key(LSK);
    }

    /**
     * Reads a private field by reflection; c must be the declaring class, since getDeclaredField
     * does not search superclasses.
     */
    static Object field(Class<?> c, Object o, String name) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    /** Puts the cursor of panel 0 (upper) or 1 (bag) of the two-panel screen on top onto slot i. */
    static void select(int i, int panel) throws Exception {
        // Settles and paints first so that keys are not ignored while a reply is pending and the
        // panels have laid out their slots.
        settle();
        paint();
        DualPanelMenu menu = (DualPanelMenu) top();
        // The panel the cursor must reach is fetched by field name and then compared by identity
        // with getActivePanel.
        Object want = field(DualPanelMenu.class, menu, panel == 1 ? "secondPanel" : "firstPanel");
        // DOWN moves toward the lower bag panel, UP toward the upper one; the bound of twelve
        // presses makes a stuck cursor fail the final assertion instead of hanging.
        for (int n = 0; n < 12 && menu.getActivePanel() != want; n++) {
            key(panel == 1 ? DOWN : UP);
        }
        // Page tabs of the chosen panel; slots are paged 32 to a page, so slot i lies on page i /
        // 32 (slot 40 is on page 1).
        FocusGroup pages = (FocusGroup) field(want.getClass(), want, panel == 1 ? "bagList" : "storage");
        // While the cursor is on an item of another page, UP moves it out of the grid onto the
        // page tabs, where no item is selected.
        for (int n = 0; n < 10 && menu.getSelectedItem() != null && ((BagSlot) menu.getSelectedItem()).slotIndex / 32 != i / 32; n++) {
            key(UP);
        }
        // A null selection means the cursor is on the tabs: step to the right page and wait after
        // each switch, then DOWN into the grid and paint so its slots exist.
        if (menu.getSelectedItem() == null) {
            for (int n = 0; n < 5 && pages.getSelectedIndex() != i / 32; n++) {
                key(pages.getSelectedIndex() < i / 32 ? RIGHT : LEFT);
                settle();
            }
            key(DOWN);
            paint();
        }
        // Within the page, LEFT and RIGHT walk by slot index toward i, at most 40 presses.
        for (int n = 0; n < 40 && ((BagSlot) menu.getSelectedItem()).slotIndex != i; n++) {
            key(((BagSlot) menu.getSelectedItem()).slotIndex < i ? RIGHT : LEFT);
        }
        assertEquals(i, ((BagSlot) menu.getSelectedItem()).slotIndex);
    }

    /** Back to the map, then FIRE: the quick focus picks the NPC next to the player (once), FIRE talks to it. */
    static void talkAndPick(String label) throws Exception {
        for (int n = 0; n < 5 && !(top() instanceof GameScreen); n++) {
            key(RSK);
        }
        key(FIRE);
        // FIRE opens either the quick focus list or the NPC dialog directly; in the list, a second
        // FIRE picks the NPC.
        waitFor("quick focus or the NPC", () -> top() instanceof QuickFocusPanel || top() instanceof QuestDialog2);
        if (top() instanceof QuickFocusPanel) {
            key(FIRE);
        }
        shows(QuestDialog2.class);
        // The label is translated to the client's text and looked up in the NPC menu; a row of 0
        // or less fails, and DOWN is pressed once per row before FIRE chooses it.
        int row = WorldModule.menuIndex(GameTextTranslator.getInstance().translate(label));
        assertTrue(label, row > 0);
        for (int n = 0; n < row; n++) {
            key(DOWN);
        }
        key(FIRE);
    }

    /** The bag slot holding the named item, or -1. */
    static int find(String name) {
        // Scans the 64 bag slots and returns the first match, so when two stacks share a name the
        // later one is never returned.
        for (int i = 0; i < 64; i++) {
            if (name.equals(bagName(i))) {
                return i;
            }
        }
        return -1;
    }

    static int count(String name) {
        int i = find(name);
        // Counts only the first stack with that name; after the split in l it gives 2 for the
        // potions, not the 3 held in total.
        return i < 0 ? 0 : slot(i).itemIds.size();
    }

    /** Moves the cursor up into the equipment, onto worn slot i, and opens its command menu. */
    static void wornCommands(int i) throws Exception {
        // Paints first so the equipment panel is laid out before the selection is read.
        paint();
        ItemMenuScreen bag = (ItemMenuScreen) top();
        // UP until an equipment slot is selected, then LEFT and RIGHT step by slot type toward i.
        for (int n = 0; n < 10 && !(bag.getSelectedItem() instanceof EquipSlot); n++) {
            key(UP);
        }
        for (int n = 0; n < 20 && ((EquipSlot) bag.getSelectedItem()).slotType != i; n++) {
            key(((EquipSlot) bag.getSelectedItem()).slotType < i ? RIGHT : LEFT);
        }
        assertEquals(i, ((EquipSlot) bag.getSelectedItem()).slotType);
        key(LSK);
    }

    /** One column of the item screen on top: the text it draws. */
    static String text(String column) throws Exception {
        // Reads the private char array that ItemInfoScreen draws in that column; null means the
        // column is empty, as on a plain view with nothing beside it.
        char[] c = (char[]) field(ItemInfoScreen.class, top(), column);
        return c == null ? null : new String(c);
    }

    /** The newest line of the chat box. */
    static String newest() {
        Vector all = Notifier.getInstance().allMessages;
        // The newest message is the first element; an empty log yields an empty string, so
        // contains checks fail instead of throwing.
        return all.isEmpty() ? "" : ((ChatMessage) all.firstElement()).getTitle();
    }

    /** Waits for the server's popup, checks its text and closes it. */
    static void popup(String part) throws Exception {
        waitFor(part, () -> showing(part));
        // LSK dismisses the popup once its text is showing.
        key(LSK);
    }

    @Test
    public void a_openBagShowsBagAndEquipment() throws Exception {
        // Fixes the starting state the later tests rely on: the item in slot 0, five potions in
        // slot 2, armour worn in slot 1 and slot 40 locked until n activates it.
        openBag();
        assertEquals("铁盔", bagName(0));
        assertEquals(5, slot(2).itemIds.size());
        assertEquals("布衣", worn(1));
        assertTrue(slot(40).locked);
    }

    @Test
    public void b_equipAboveOwnLevelIsRefused() throws Exception {
        // Slot 4 holds an item above the character's level; after the refusal it is still in slot
        // 4.
        commands(4);
        choose("EQUIP");
        assertTrue(shown().toString(), showing("您的等级不够"));
        key(LSK);
        assertEquals("勇者之剑", bagName(4));
    }

    @Test
    public void c_equipReplacesTheWornItem() throws Exception {
        // Equipping bag slot 1 over worn slot 1 swaps them: once LSK accepts the question, the bag
        // item is worn and the old one sits in bag slot 1.
        commands(1);
        choose("EQUIP");
        waitFor("replace question", () -> showing("替换装备"));
        key(LSK);
        waitFor("armour worn", () -> "皮甲".equals(worn(1)));
        assertEquals("布衣", bagName(1));
    }

    @Test
    public void d_compareShowsBagItemBesideTheWornOne() throws Exception {
        // Relies on the swap in c: the bag item of slot 1 is drawn in the left column and the worn
        // one in the right.
        commands(1);
        choose("COMPARE");
        shows(ItemInfoScreen.class);
        assertTrue(text("leftChars").contains("布衣") && text("rightChars").contains("皮甲"));
        key(RSK);
    }

    @Test
    public void e_unequipPutsItBackInTheBag() throws Exception {
        // The armour leaves worn slot 1 and lands in bag slot 9.
        wornCommands(1);
        choose("UNEQUIP");
        waitFor("armour taken off", () -> worn(1) == null);
        assertEquals("皮甲", bagName(9));
    }

    @Test
    public void f_viewShowsTheItemsOwnTooltip() throws Exception {
        // Slot 1 holds the item swapped out in c, at 10 of 50 durability, which s repairs later; a
        // plain view fills only the left column.
        commands(1);
        choose("VIEW");
        shows(ItemInfoScreen.class);
        assertTrue(text("leftChars"), text("leftChars").contains("耐久度:10/50"));
        assertNull(text("rightChars"));
        key(RSK);
    }

    @Test
    public void g_compareWithNothingWornIsRefused() throws Exception {
        // After e nothing is worn in slot 1, so the server refuses the comparison.
        commands(1);
        choose("COMPARE");
        popup("该部位没有装备");
    }

    @Test
    public void h_useTakesOnePotion() throws Exception {
        // hurt by the wolf first (quick focus, one step right onto it, FIRE): the potion heals
        TradeJobsTest.home();
        key(FIRE);
        waitFor("quick focus", () -> top() instanceof QuickFocusPanel);
        keys(RIGHT, RSK, FIRE);
        PlayerData me = (PlayerData) SceneMap.getInstance().getFocus().getHost();
        // Full health is 100, so one hit leaves 100 minus the damage constant; the potion must
        // then bring it back to exactly 100.
        waitFor("the wolf's hit", () -> me.hp == 100 - WorldModule.MONSTER_DAMAGE);
        openBag();
        commands(2);
        choose("USE");
        popup("您使用了生命药水");
        // The stack of five from a is now four.
        assertEquals(4, slot(2).itemIds.size());
        waitFor("healed", () -> me.hp == 100);
        // entering again leaves the wolf untargeted, so that FIRE talks to the NPC later
        TradeJobsTest.enterAs("bagger", "bagger1");
        openBag();
    }

    @Test
    public void i_identifyTurnsTheRingIntoEquipment() throws Exception {
        // After identification slot 3 holds an equipment type, kind 0.
        commands(3);
        choose("鉴定", "普通鉴定");
        popup("鉴定成功");
        assertEquals("力量戒指", bagName(3));
        assertEquals(0, slot(3).itemType.kind);
    }

    @Test
    public void ia_advancedIdentifyAsksThenUsesAToken() throws Exception {
        // The confirm question states the token cost; after LSK one token is left.
        commands(find("神秘项链"));
        choose("鉴定", "高级鉴定");
        waitFor("confirm", () -> showing("将消耗1个高级鉴定符"));
        key(LSK);
        popup("鉴定成功，获得了智慧项链(极品)");
        assertEquals(1, count("高级鉴定符"));
    }

    @Test
    public void j_dropAsksHowManyAndDropsThem() throws Exception {
        // The amount comes from a picker moved with three LEFT presses and confirmed with LSK; of
        // the four potions three remain, and the chat log reports one dropped.
        commands(2);
        choose("DROP");
        keys(LEFT, LEFT, LEFT, LSK);
        assertEquals(1 + 2, slot(2).itemIds.size());
        waitFor("drop notice", () -> newest().contains("您丢弃了1个生命药水"));
    }

    @Test
    public void k_splitRefusesTheWholeStack() throws Exception {
        // The stack now holds 3, so splitting 3 is refused; the dialog stays open for the
        // empty-field case and for l.
        commands(2);
        choose("拆分物品");
        assertTrue(top() instanceof ItemSplitDialog);
        key(FIRE);
        fillForm("3");
        assertTrue(shown().toString(), showing("拆分出的物品数量不能大于等于物品总数量(3)"));
        key(LSK);
        key(FIRE);
        fillForm(""); // an emptied field counts as none
        key(LSK);
        assertTrue(shown().toString(), showing("拆分出的物品数量必须大于0且小于物品的总数！"));
        key(LSK);
    }

    @Test
    public void l_splitMakesANewStack() throws Exception {
        // Continues in the split dialog left open by k: one potion goes to a new stack in slot 10,
        // leaving 2 in slot 2.
        key(FIRE);
        fillForm("1");
        key(LSK);
        waitFor("split stack", () -> slot(10).itemIds.size() == 1);
        assertEquals(2, slot(2).itemIds.size());
    }

    @Test
    public void m_sortMergesAndPacksTheBag() throws Exception {
        // Sorting merges the split stacks back to 3. The packing checks count the filled slots and
        // expect slot filled - 1 taken and slot filled empty, which holds when the items sit in
        // one run from slot 0.
        commands(0);
        choose("整理背包");
        popup("背包整理完毕");
        assertEquals(3, count("生命药水"));
        int filled = 0;
        for (int i = 0; i < 64; i++) {
            filled += bagName(i) == null ? 0 : 1;
        }
        assertEquals("铁盔", bagName(0));
        assertNotNull(bagName(filled - 1));
        assertNull(bagName(filled));
    }

    @Test
    public void n_activateOpensEightMoreSlots() throws Exception {
        // Activating from locked slot 40 opens eight slots, 40 through 47, so 47 is open and 48
        // still locked.
        commands(40);
        choose("ACTIVATE");
        popup("激活了8格背包空间");
        assertFalse(slot(47).locked);
        assertTrue(slot(48).locked);
    }

    @Test
    public void o_unbindUsesAnUnbindToken() throws Exception {
        // One unbind token is spent and one remains.
        commands(find("皮甲"));
        choose("解绑");
        waitFor("confirm", () -> showing("将消耗1个解绑符"));
        key(LSK);
        popup("皮甲已解除绑定");
        assertFalse(slot(find("皮甲")).itemType.bound);
        assertEquals(1, count("解绑符"));
    }

    @Test
    public void p_dismantleGivesIron() throws Exception {
        // Dismantling removes the armour and leaves a stack of two iron.
        commands(find("皮甲"));
        choose("DISMANTLING");
        waitFor("confirm", () -> showing("你将要拆解装备"));
        key(LSK);
        popup("拆解成功");
        assertEquals(-1, find("皮甲"));
        assertEquals(2, count("精铁"));
    }

    @Test
    public void q_compoundMakesTheNextGrade() throws Exception {
        // The source gems are gone and a single gem of the next grade is in the bag.
        commands(find("红宝石"));
        choose("COMPOUND");
        popup("合成成功");
        assertEquals(-1, find("红宝石"));
        assertEquals(1, count("高级红宝石"));
    }

    @Test
    public void r_awakenUsesTheEgg() throws Exception {
        commands(find("神使之卵"));
        choose("唤醒");
        popup("您唤醒了神使之卵");
        assertEquals(-1, find("神使之卵"));
    }

    @Test
    public void s_repairAtTheNpcRestoresDurability() throws Exception {
        // The NPC opens the bag in repair mode; the item viewed in f at 10 of 50 is restored to 50
        // for the silver the popup states.
        talkAndPick("REPAIR");
        waitFor("repair bag", () -> top() instanceof ItemMenuScreen && find("布衣") >= 0);
        commands(find("布衣"));
        choose("修理");
        popup("修理完毕，花费40银币");
        assertEquals(50, slot(find("布衣")).itemType.currentDurability);
    }

    @Test
    public void t_repairOfAnUndamagedItemIsRefused() throws Exception {
        commands(find("铁盔"));
        choose("修理");
        popup("铁盔的耐久度已满，无需修理");
    }

    static SlotContainer store() {
        // The slot container behind the warehouse screen.
        return ItemMenu2.getInstance().owner;
    }

    @Test
    public void u_warehouseOpensFromTheNpc() throws Exception {
        // The warehouse has 48 slots; slot 16 stays locked until x activates it.
        talkAndPick("个人仓库");
        shows(ItemMenu2.class);
        assertEquals(48, store().slotCount);
        assertTrue(store().getSlot((short) 16).locked);
    }

    @Test
    public void v_depositMovesAStackIntoTheWarehouse() throws Exception {
        // The warehouse command on slot 0 hands over to the bag, where the potion stack's command
        // moves all three into warehouse slot 0.
        storeCommands(0);
        choose("放入物品");
        settle();
        commands(find("生命药水"));
        choose("放入仓库");
        waitFor("potions stored", () -> store().getSlot((short) 0).itemIds.size() == 3);
        assertEquals(-1, find("生命药水"));
    }

    @Test
    public void va_questItemIsRefusedFromTheQuestTab() throws Exception {
        // Starts on bag slot 0, goes up to the page tabs and right to the last tab, then down onto
        // its first item, the quest item the warehouse must refuse.
        select(0, 1);
        DualPanelMenu menu = (DualPanelMenu) top();
        FocusGroup pages = (FocusGroup) field(BagPanel.class, field(DualPanelMenu.class, menu, "secondPanel"), "bagList");
        key(UP);
        for (int n = 0; n < 5 && pages.getSelectedIndex() != pages.items.size() - 1; n++) {
            key(RIGHT);
            settle();
        }
        key(DOWN);
        paint();
        assertEquals("村长的信", ((BagSlot) menu.getSelectedItem()).itemType.name);
        key(LSK);
        choose("放入仓库");
        popup("任务物品不能放入仓库");
    }

    @Test
    public void w_withdrawMovesItBackToTheBag() throws Exception {
        // Taking warehouse slot 0 returns all three potions and leaves the slot without an item
        // type.
        storeCommands(0);
        choose("取出物品");
        waitFor("potions back", () -> count("生命药水") == 3);
        assertNull(store().getSlot((short) 0).itemType);
    }

    @Test
    public void x_warehouseSpaceOpensForSilver() throws Exception {
        // Activating from slot 16 opens eight warehouse slots, 16 through 23.
        storeCommands(16);
        choose("激活空间");
        popup("激活了8格仓库空间");
        assertFalse(store().getSlot((short) 23).locked);
    }

    /** What the top screen draws. */
    static String drawn() {
        // Paints the top screen into a recording Graphics and joins its strings with its drawn
        // characters, so contains checks see both.
        SlipKit.Rec g = new SlipKit.Rec();
        top().paint(g);
        return g.text() + g.chars;
    }

    @Test
    public void y_strengthenAtTheNpcWantsAStoneThenRaisesTheLevel() throws Exception {
        // The first confirm with no stone is refused; after closing it, UP UP and two FIREs add a
        // stone and the rate shows 100%, then DOWN DOWN FIRE raises the item to +1.
        talkAndPick("装备强化");
        shows(EquipOperationScreen.class);
        key(LSK);
        shows(EquipStrengthenMenu.class);
        keys(DOWN, DOWN, DOWN, FIRE);
        assertTrue(shown().toString(), showing("请至少放入一个强化材料"));
        keys(LSK, UP, UP, FIRE, FIRE);
        assertTrue(drawn(), drawn().contains("100%"));
        keys(DOWN, DOWN, FIRE);
        popup("强化成功，铁盔强化到了+1");
        assertEquals(1, EquipStrengthenMenu.getInstance().equip.item.enhanceBonus);
    }

    @Test
    public void z_linkAnItemInChat() throws Exception {
        for (int n = 0; n < 5 && !(top() instanceof GameScreen); n++) {
            key(RSK);
        }
        // Key code 48 is the 0 key in MIDP. On the map it opens the chat form, an LCDUI screen
        // rather than a canvas one, so the test reads it from Display.
        key(48);
        waitFor("chat form", () -> Display.getDisplay(GameCanvas.getInstance().midlet).getCurrent() instanceof InputForm);
        InputForm form = (InputForm) Display.getDisplay(GameCanvas.getInstance().midlet).getCurrent();
        // Form commands are not keys, so the insert command is fired through commandAction, which
        // opens the bag for picking.
        form.commandAction((Command) field(InputForm.class, form, "insertCommand"), form);
        waitFor("bag", () -> top() instanceof ItemMenuScreen && find("铁盔") >= 0);
        commands(find("铁盔"));
        choose("插入物品");
        // Choosing the item returns to the same form object, not a new one.
        assertSame(form, Display.getDisplay(GameCanvas.getInstance().midlet).getCurrent());
        fillForm("看我的头盔");
        // The sent line must carry both the typed text and the linked item's name.
        waitFor("chat line", () -> newest().contains("看我的头盔") && newest().contains("铁盔"));
    }

    /** Talks to the NPC, picks the operation and the first item its picker lists. */
    static void pickAtNpc(String label) throws Exception {
        talkAndPick(label);
        shows(EquipOperationScreen.class);
        key(LSK);
    }

    @Test
    public void za_punchOpensAHoleThenWantsADrill() throws Exception {
        // Opens the first hole in the item, which zh later fills; a second FIRE without material
        // is refused.
        pickAtNpc("装备打孔");
        shows(PunchScreen.class);
        paint();
        keys(DOWN, DOWN, FIRE);
        popup("打孔成功，铁盔开出了第1个孔");
        assertEquals(1, PunchScreen.getInstance().target.item.filledSlots);
        key(FIRE);
        assertTrue(shown().toString(), showing("请放入指定数量的材料"));
        key(LSK);
    }

    @Test
    public void zb_impressPutsARuneOnTheEquipment() throws Exception {
        // FIRE on the impress screen opens a second picker for the rune, chosen with LSK, before
        // DOWN FIRE applies it.
        pickAtNpc("装备铭刻");
        shows(EquipmentImpressScreen.class);
        key(FIRE);
        shows(EquipOperationScreen.class);
        key(LSK);
        shows(EquipmentImpressScreen.class);
        keys(DOWN, FIRE);
        popup("铭刻成功，铁盔获得了力量+5");
    }

    @Test
    public void zc_synthesisMakesGreatSapphires() throws Exception {
        pickAtNpc("宝石合成");
        shows(SynthesisPanel.class);
        paint();
        // Silver is read before the boost purchase, and the last assertion expects it lower by the
        // synthesis price alone, so buying the boost through the quantity picker is not charged in
        // silver.
        int silver = GameState.getInstance().silver;
        assertTrue(drawn(), drawn().contains("合成成功率:100%") && drawn().contains("需要花费银币：" + ItemModule.SYNTHESIS_PRICE));
        key(RIGHT);
        assertTrue(drawn(), drawn().contains("合成成功率:100%"));
        keys(DOWN, FIRE);
        waitFor("the boost item to buy", () -> top() instanceof QuantityPicker);
        keys(RIGHT, FIRE);
        popup("您花费5金币购买了1个幸运石");
        key(FIRE);
        assertTrue((Boolean) field(SynthesisPanel.class, top(), "useBoost"));
        assertTrue(drawn(), drawn().contains("合成成功率:100%"));
        keys(DOWN, FIRE);
        popup("合成成功，获得了2个高级蓝宝石");
        assertEquals(silver - ItemModule.SYNTHESIS_PRICE, GameState.getInstance().silver);
    }

    @Test
    public void zd_soulGrowthRefusesMoreStonesThanOwnedThenGrows() throws Exception {
        // Asking for 9 stones is refused. The emptied field keeps the previous amount, and 2
        // stones then add 20 points, taking the bar from 20.0 to 40.0 percent.
        pickAtNpc("装备灵魂成长");
        shows(SoulGrowthScreen.class);
        assertTrue(drawn(), drawn().contains("灵魂成长20.0%"));
        keys(DOWN, FIRE);
        fillForm("9");
        assertTrue(shown().toString(), showing("输入数量超出您拥有的材料数量"));
        keys(LSK, FIRE);
        fillForm(""); // an emptied field keeps the amount
        key(FIRE);
        fillForm("2");
        keys(DOWN, FIRE);
        popup("神谕之冠的灵魂成长了20点");
        assertTrue(top() instanceof SoulGrowthScreen);
        assertTrue(drawn(), drawn().contains("灵魂成长40.0%"));
    }

    @Test
    public void ze_blessingCountsUp() throws Exception {
        // The blessing count is read from the equipment item's shopIndex field.
        pickAtNpc("装备祝福");
        shows(BlessingScreen.class);
        keys(DOWN, FIRE);
        popup("获得了第1次祝福");
        assertEquals(1, BlessingScreen.getInstance().equip.item.shopIndex);
    }

    @Test
    public void zf_oracleSetUpgradeShowsTheNewPiece() throws Exception {
        // On success the screen on top becomes a Rank.
        pickAtNpc("神谕套装升级");
        shows(UpgradeWindow.class);
        keys(DOWN, DOWN, FIRE);
        popup("升级成功，获得了神谕之冠·圣");
        assertTrue(top() instanceof Rank);
    }

    @Test
    public void zg_setExchangeShowsThePieceAndTradesBadgesForIt() throws Exception {
        // VIEW shows the piece; RSK returns and LSK reopens the commands, and the exchange uses up
        // the badges, so the first equipment count falls to 0.
        talkAndPick("勇士套装换取");
        shows(EquipSwapScreen.class);
        key(LSK);
        choose("VIEW");
        shows(ItemInfoScreen.class);
        assertTrue(text("leftChars").contains("勇士之盔"));
        keys(RSK, LSK);
        choose("置换");
        popup("置换成功，获得了勇士之盔");
        assertEquals(0, EquipSwapScreen.getInstance().equipCounts[0]);
    }

    @Test
    public void zh_embedSetsAGemInThePunchedHole() throws Exception {
        // The gem goes into the hole opened in za: the first DOWN DOWN FIRE opens the gem picker,
        // LSK takes the gem, and the second one sets it into subItems[0].
        pickAtNpc("宝石镶嵌");
        shows(EmbedPanel.class);
        keys(DOWN, DOWN, FIRE);
        shows(EquipOperationScreen.class);
        key(LSK);
        shows(EmbedPanel.class);
        keys(DOWN, DOWN, FIRE);
        popup("镶嵌成功，铁盔镶上了力量宝石");
        assertEquals("力量宝石", EmbedPanel.getInstance().target.item.subItems[0].item.name);
    }

    @Test
    public void zi_envoyStrengthenRaisesItsLevel() throws Exception {
        // The loyalty panel leads to the enhance screen, where DOWN FIRE raises the envoy's rank
        // to 1.
        talkAndPick("神使强化");
        shows(PetLoyaltyPanel.class);
        key(FIRE);
        shows(EnhanceScreen.class);
        keys(DOWN, FIRE);
        popup("强化成功，小天使强化到了1级");
        assertEquals(1, EnhanceScreen.getInstance().target.rank);
    }
}
