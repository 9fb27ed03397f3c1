/*
 * Drives the game client by simulated key presses through the guild features against the local
 * test server, then checks what the screens and the player's data show. The tests run in name
 * order and share one guild. a_createGuild makes it, b to g inspect and change it, h_dissolve
 * removes it, and i_applyAndQuit joins another guild and leaves. Helpers such as npc, hall, tab,
 * row, browse and result each navigate by keys and wait for the screen or its data to arrive
 * before returning. Private fields are read by reflection where the screens expose no accessor.
 */
package com.ixrenia.mmorpg.wog;

import static com.ixrenia.mmorpg.wog.GameDriver.*;
import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.util.Vector;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import standin.WorldModule;
import unnamed.ActionEntry;
import unnamed.BagMenuScreen;
import unnamed.BagSlot;
import unnamed.FocusGroup;
import unnamed.GameScreen;
import unnamed.GuildMenu;
import unnamed.GuildScreen;
import unnamed.GuildSearchScreen;
import unnamed.ListItem;
import unnamed.Panel2;
import unnamed.PlayerData;
import unnamed.QuestDialog2;
import unnamed.SceneMap;
import unnamed.ScrollableList;

/** The guild jobs (create, find/apply/ally, guild hall, manage, technology, warehouse) against the stand-in. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GuildJobsTest {

    /**
     * Registers the fresh account guilder: the form gets the account, the password twice and an
     * empty fourth field. It creates the character guilder1 through the create screen, and also
     * waits for the NPC to be on the map so that npc() has something to target.
     */
    @BeforeClass
    public static void enter() throws Exception {
        start();
        // DOWN then LSK opens row 1 of the cover menu, the row GameDriver.menu(1) uses for
        // registering; this assumes the cursor starts on row 0.
        key(DOWN);
        key(LSK);
        key(LSK);
        fillForm("guilder", "secret1", "secret1", "");
        keys(DOWN, DOWN, DOWN, DOWN, LSK);
        waitFor("server list", () -> topDialog() instanceof unnamed.ServerSelectForm);
        keys(DOWN, DOWN, LSK);
        waitFor("character slots", () -> topDialog() instanceof unnamed.CharacterSelect);
        key(LSK);
        waitFor("create screen", () -> topDialog() instanceof unnamed.CreateCharacterScreen);
        keys(UP, LSK);
        // Gives the create screen time to act on UP, LSK; fillForm then waits up to 10 s for the
        // native name form.
        Thread.sleep(300);
        fillForm("guilder1");
        keys(DOWN, LSK);
        waitFor("the world", () -> top() instanceof GameScreen);
        waitFor("the NPC", () -> SceneMap.getInstance().findEntityAnywhere(WorldModule.NPC_ID) != null);
    }

    /**
     * Throws NullPointerException if the map has no focus yet, so use it only once the world is on
     * show.
     */
    static PlayerData me() {
        return (PlayerData) SceneMap.getInstance().getFocus().getHost();
    }

    /**
     * getDeclaredField looks only in c itself, so c must be the class that declares the field, not
     * a subclass of it.
     */
    static Object field(Object o, Class<?> c, String name) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    /** Talks to the NPC (FIRE) and picks the function row with that label. */
    static void npc(String label) throws Exception {
        // Backs out with RSK until the map screen is on top, so that FIRE reaches the map rather
        // than an open panel.
        while (!(top() instanceof GameScreen)) {
            key(RSK);
        }
        // With no target, the first FIRE only selects one, so the second FIRE below is the one
        // that opens the NPC menu.
        if (SceneMap.getInstance().getFocus().getTarget() == null) {
            key(FIRE); // quick focus picks the NPC
            Thread.sleep(200);
        }
        key(FIRE);
        waitFor("NPC menu", () -> top() instanceof QuestDialog2);
        Thread.sleep(200);
        // Steps down at most 60 rows; if the label is never reached, the assert reports the row
        // actually under the cursor.
        for (int i = 0; i < 60 && !label.equals(npcRow()); i++) {
            key(DOWN);
        }
        assertEquals(label, npcRow());
        key(FIRE);
    }

    /** The label of the NPC menu row under the cursor (the dialog rebuilds its list when it paints). */
    static String npcRow() throws Exception {
        // Rows that are not ActionEntry give null, so npc() keeps stepping past them.
        ListItem row = ((ScrollableList) field(top(), QuestDialog2.class, "menu")).getTarget();
        return row instanceof ActionEntry ? ((ActionEntry) row).label : null;
    }

    @Test
    public void a_createGuild() throws Exception {
        npc("创建公会");
        waitFor("create panel", () -> top() instanceof unnamed.GuildCreatePanel);
        // DOWN, LSK confirms before any name is typed, so the panel must show its prompt for the
        // name; LSK then closes it.
        keys(DOWN, LSK);
        assertTrue(shown().toString(), showing("请输入公会名称"));
        key(LSK);
        keys(UP, LSK);
        fillForm("铁血盟");
        keys(DOWN, LSK);
        popup("公会【铁血盟】创建成功");
        // mapKey turns positive on joining a guild; h_dissolve and i_applyAndQuit expect it back
        // at 0 after leaving.
        assertTrue(me().mapKey > 0);
        assertEquals(0, me().guildRole);
    }

    /** Opens the guild hall from the HUD menu: LSK, MY GUILD, 公会大厅. */
    static GuildScreen hall() throws Exception {
        while (!(top() instanceof GameScreen)) {
            key(RSK);
        }
        key(LSK);
        choose("MY GUILD", "公会大厅");
        waitFor("guild hall", () -> top() instanceof GuildScreen);
        return (GuildScreen) top();
    }

    /** Moves to tab n (RIGHT or LEFT) and waits until its rows have come. */
    static Vector<?> tab(int n) throws Exception {
        GuildScreen hall = (GuildScreen) top();
        // The tab strip is GuildScreen's private menu field; each RIGHT or LEFT moves the
        // selection one tab toward n.
        FocusGroup tabs = (FocusGroup) field(hall, GuildScreen.class, "menu");
        while (tabs.getSelectedIndex() != n) {
            key(tabs.getSelectedIndex() < n ? RIGHT : LEFT);
        }
        // Index n holds the guild vector that tab n fills. Tab 0 has none, so tab(0) returns null
        // and is used only to move there.
        Vector<?>[] lists = {null, hall.guild.buffs, hall.guild.items, hall.guild.modes, hall.guild.slots, hall.guild.links, hall.guild.tags};
        // the tab sends its request when drawn 800 ms after the move; the reply clears the wait
        waitFor("tab " + n, () -> !(Boolean) field(tabs, FocusGroup.class, "pendingScroll") && !DialogManager.getInstance().isTimeoutShown());
        return lists[n];
    }

    /**
     * Appends '|' after every title: one row titled A gives "A|", and an empty list gives "".
     */
    static String titles(Vector<?> rows) {
        StringBuilder b = new StringBuilder();
        for (Object o : rows) {
            b.append(((ListItem) o).getTitle()).append('|');
        }
        return b.toString();
    }

    /**
     * Tab 2 is still empty here and gains the ally in g_findAndAlly. The application on tab 3 is
     * the one c_manageMembers accepts.
     */
    @Test
    public void b_guildHallTabs() throws Exception {
        assertEquals("铁血盟", hall().guild.title);
        assertEquals("<c=0x00FF00>我自己</c>|", titles(tab(1)));
        assertEquals(0, tab(2).size());
        assertTrue(titles(tab(3)).contains("流浪剑客</c>请求加入公会(12级)"));
        assertTrue(titles(tab(4)).startsWith("guilder1创建了公会"));
        assertEquals("公会扩建(未激活)|公会仓库(未激活)|", titles(tab(5)));
        assertEquals("攻击强化(未激活)|防御强化(未激活)|", titles(tab(6)));
    }

    /** Moves down the open tab's list until the selected row's title contains part. */
    static Object row(String part) throws Exception {
        // Presses UP until the tab strip reports active, then DOWN at most 30 times. It returns
        // the data object behind the matched row, so a test can check that object after the server
        // replies.
        FocusGroup tabs = (FocusGroup) field(top(), GuildScreen.class, "menu");
        while (!tabs.isActive()) {
            key(UP);
        }
        for (int i = 0; i < 30 && (tabs.getSelectedDetail() == null || !tabs.getSelectedDetail().getTitle().contains(part)); i++) {
            key(DOWN);
        }
        assertTrue(part, tabs.getSelectedDetail().getTitle().contains(part));
        return tabs.getSelectedDetail().getData();
    }

    /** Waits for the popup with that text and closes it. */
    static void popup(String part) throws Exception {
        waitFor(part, () -> showing(part));
        key(LSK);
    }

    @Test
    public void c_manageMembers() throws Exception {
        // A second client sends an application carrying this guild's mapKey, then waits for its
        // tip.
        SecondPlayer applicant = new SecondPlayer("applicant", "applicant1");
        applicant.send(8275, me().mapKey);
        applicant.awaitTip("请等待批准");
        hall();
        tab(3);
        row("流浪剑客");
        key(LSK);
        choose("AGREE");
        popup("流浪剑客加入了公会");
        // a real player's application: accepted, he is told, and he hears the leader on the guild channel
        row("applicant1");
        key(LSK);
        choose("AGREE");
        popup("applicant1加入了公会");
        applicant.await(0x801601);
        applicant.awaitTip("您已加入公会【铁血盟】");
        while (!(top() instanceof GameScreen)) {
            key(RSK);
        }
        // 48 is the MIDP key code for 0, which here brings up the native chat form.
        key(48);
        waitFor("chat form", () -> Display.getDisplay(GameCanvas.getInstance().midlet).getCurrent() instanceof Form);
        ((ChoiceGroup) ((Form) Display.getDisplay(GameCanvas.getInstance().midlet).getCurrent()).get(1)).setSelectedIndex(4, true);
        // The channel picked at index 4 just above makes the line appear with the [公] tag for the
        // leader, and the second client must hear the same text.
        fillForm("欢迎新人");
        SocialJobsTest.waitForLine("[公]</c><c=0xA3E359>guilder1</c>:<c=0x30FF01>欢迎新人");
        applicant.awaitLine(5, "欢迎新人");
        applicant.close(); // he leaves the game: his row says so
        hall();
        assertTrue(titles(tab(1)).contains("applicant1 - 1级[离线]"));
        // The row's data object is kept so that its presence can be checked once the promotion
        // reply has come.
        unnamed.BuffEntry swordsman = (unnamed.BuffEntry) row("流浪剑客");
        key(LSK);
        choose("升为副会长");
        popup("流浪剑客升为副会长");
        assertEquals(1, swordsman.presence);
        row("我自己");
        key(LSK);
        choose("踢出公会");
        // The second LSK confirms the kick; kicking oneself must be refused with a popup.
        key(LSK);
        popup("不能将自己踢出公会");
        row("流浪剑客");
        key(LSK);
        choose("踢出公会");
        key(LSK);
        popup("流浪剑客被踢出了公会");
        // The member vector itself must no longer hold the kicked member.
        assertFalse(titles(((GuildScreen) top()).guild.buffs).contains("流浪剑客"));
    }

    @Test
    public void d_modifyNotice() throws Exception {
        tab(0);
        key(LSK);
        choose("MODIFY NOTICE");
        fillForm("今晚八点集合");
        // hall() closes the open hall and opens it again, so the summary comes from a fresh reply.
        assertEquals("今晚八点集合", hall().guild.summary);
    }

    @Test
    public void e_technology() throws Exception {
        tab(5);
        // The first upgrade raises the node to level 1 in place. The next LSK on the same row must
        // then fail for lack of guild funds.
        unnamed.TechnologyNode node = (unnamed.TechnologyNode) row("公会扩建");
        key(LSK);
        popup("公会扩建升到了1级");
        assertEquals(1, node.level);
        key(LSK);
        popup("公会基金不足");
    }

    /** Moves the cursor of the warehouse screen's active grid onto slot i. */
    static BagSlot slot(int i) throws Exception {
        BagMenuScreen screen = (BagMenuScreen) top();
        if (screen.getSelectedItem() == null) {
            key(DOWN);
        }
        for (int n = 0; n < 80 && ((BagSlot) screen.getSelectedItem()).slotIndex != i; n++) {
            key(((BagSlot) screen.getSelectedItem()).slotIndex < i ? RIGHT : LEFT);
        }
        return (BagSlot) screen.getSelectedItem();
    }

    /**
     * Reads the player's own bag slot, not the warehouse; gives null for an empty slot.
     */
    static String bagName(int i) {
        BagSlot s = GameState.getInstance().channelManager.getSlot((short) i);
        return s.itemType == null ? null : s.itemType.name;
    }

    static boolean inBag(String name) {
        for (int i = 0; i < GameState.getInstance().channelManager.slotCount; i++) {
            if (name.equals(bagName(i))) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void f_warehouse() throws Exception {
        npc("公会仓库");
        waitFor("guild warehouse", () -> top() instanceof BagMenuScreen);
        assertEquals("公会建设令", slot(0).itemType.name);
        key(LSK);
        choose("取出物品");
        // Taking the only item out leaves warehouse slot 0 empty; the item must later be found in
        // the bag.
        waitFor("taken out", () -> BagMenuScreen.getInstance().owner.getSlot((short) 0).itemType == null);
        key(LSK);
        choose("放入物品");
        // Waits until the bag's slot 2 holds an item before slot() moves over the bag grid.
        waitFor("bag", () -> bagName(2) != null);
        slot(1);
        key(LSK);
        choose("放入仓库");
        // Bag slot 1 holds a bound item, which the warehouse refuses.
        popup("绑定物品不能放入公会仓库");
        slot(2);
        key(LSK);
        choose("放入仓库");
        waitFor("put in", () -> bagName(2) == null);
        // The item from bag slot 2 lands in the now empty warehouse slot 0, and bag slot 2
        // empties.
        assertEquals("生命药水", BagMenuScreen.getInstance().owner.getSlot((short) 0).itemType.name);
        assertTrue(inBag("公会建设令"));
    }

    /** Opens the guild search from the HUD menu and browses all guilds (RIGHT, LSK). */
    static GuildMenu browse() throws Exception {
        while (!(top() instanceof GameScreen)) {
            key(RSK);
        }
        key(LSK);
        choose("MY GUILD", "查找公会");
        waitFor("guild search", () -> top() instanceof GuildSearchScreen);
        // RIGHT, LSK asks for the list of every guild; the wait ends once the result holds at
        // least one row.
        keys(RIGHT, LSK);
        waitFor("search result", () -> top() instanceof GuildMenu && GuildMenu.getInstance().items.size() > 0);
        return GuildMenu.getInstance();
    }

    /** Moves the search result list down to the guild of that name and opens its options. */
    static void result(String name) throws Exception {
        ScrollableList list = (ScrollableList) field(top(), GuildMenu.class, "list");
        // Moves only DOWN, at most 10 rows, so the wanted guild must be at or below the cursor.
        // LSK is pressed even when no row matched, and choose then fails.
        for (int i = 0; i < 10 && !list.getTarget().getTitle().startsWith(name); i++) {
            key(DOWN);
        }
        key(LSK);
    }

    @Test
    public void g_findAndAlly() throws Exception {
        // The list shows each guild with its level; the guild made in a_createGuild is level 1.
        assertEquals("龙骑士团(3级)|星辰之光(2级)|铁血盟(1级)|", titles(browse().items));
        result("星辰之光");
        choose("与其结盟");
        SocialJobsTest.waitForLine("已与公会【星辰之光】结为联盟");
        hall();
        assertEquals("星辰之光(2级)|", titles(tab(2)));
    }

    @Test
    public void h_dissolve() throws Exception {
        tab(1);
        row("我自己");
        key(LSK);
        choose("解散公会");
        // LSK confirms the dissolving; after it the player is in no guild, so mapKey is 0.
        key(LSK);
        popup("公会【铁血盟】已解散");
        assertEquals(0, me().mapKey);
    }

    @Test
    public void i_applyAndQuit() throws Exception {
        browse();
        result("龙骑士团");
        choose("申请加入");
        SocialJobsTest.waitForLine("您已加入公会【龙骑士团】");
        // Joining this guild is accepted at once and sets mapKey to 1.
        assertEquals(1, me().mapKey);
        result("星辰之光");
        choose("查看");
        waitFor("other hall", () -> top() instanceof GuildScreen && "星辰之光".equals(((GuildScreen) top()).guild.title));
        key(LSK);
        choose("申请加入");
        // Applying from another guild's hall while already a member must be refused.
        popup("您现在是一个公会成员，不能再加入其它公会");
        hall();
        tab(1);
        row("我自己");
        key(LSK);
        choose("退出公会");
        key(LSK);
        popup("您已退出公会【龙骑士团】");
        assertEquals(0, me().mapKey);
    }
}
