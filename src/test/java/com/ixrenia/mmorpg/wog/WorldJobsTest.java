package com.ixrenia.mmorpg.wog;

import static com.ixrenia.mmorpg.wog.GameDriver.*;
import static org.junit.Assert.*;

import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import standin.StandInServer;
import standin.WorldModule;
import unnamed.ActionBar;
import unnamed.ActionItem;
import unnamed.BagSlot;
import unnamed.Item2;
import unnamed.Actor;
import unnamed.HotkeyScreen;
import unnamed.ItemMenuScreen;
import unnamed.TargetSelector;
import unnamed.GameScreen;
import unnamed.NpcDialogScreen;
import unnamed.PlayerData;
import unnamed.QuestDialog2;
import unnamed.QuickFocusPanel;
import unnamed.ReviveMenu;
import unnamed.ListItem;
import unnamed.NearbyPlayerPanel;
import unnamed.OfflineRewardScreen;
import unnamed.OptionsScreen;
import unnamed.PathfindScreen;
import unnamed.Rank;
import unnamed.RestoreScreen;
import unnamed.MapScreen;
import unnamed.MessageQueue;
import unnamed.PopupDialog2;
import unnamed.SceneMap;
import unnamed.StorageSlot;
import unnamed.TimeGateScreen;
import unnamed.UnlimitedCopyScreen;
import unnamed.ScrollableList;

/** The world and HUD jobs, from inside the world, against the stand-in servers. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class WorldJobsTest {

    @BeforeClass
    public static void enter() throws Exception {
        // The client is started once for the whole class; every test then reuses the one session,
        // which is why the test order matters.
        start();
        // Logs in and enters the world as the "hero" character before the first test runs.
        enterWorld("hero", "hero1");
        inWorld();
    }

    /** The game screen is on top and the stand-in's scene has arrived. */
    private static void inWorld() throws Exception {
        waitFor("the world", () -> top() instanceof GameScreen && near(WorldModule.NPC_ID) != null);
    }

    private static Actor me() {
        return SceneMap.getInstance().getFocus();
    }

    /**
     * Returns null while the entity is not yet in the scene, which is why waits poll with it
     * instead of asserting at once.
     */
    private static Actor near(long id) {
        return SceneMap.getInstance().findEntityAnywhere(id);
    }

    private static PlayerData data(Actor a) {
        return (PlayerData) a.getHost();
    }

    /** Holds a key down for a while, as a user walking does. */
    private static void hold(int code, int ms) throws InterruptedException {
        // Driven through the canvas directly because key() sends a single press; the gap between
        // press and release decides how far the actor walks.
        GameCanvas.getInstance().keyPressed(code);
        Thread.sleep(ms);
        GameCanvas.getInstance().keyReleased(code);
        // The short pause after the release lets the last step settle before a caller reads the
        // position.
        Thread.sleep(100);
    }

    /** Opens the HUD menu (-6) and picks a row on each level by moving down (a negative count moves up). */
    private static void menu(int... rows) throws Exception {
        // The left soft key opens the HUD menu; each value in rows then selects a row on the next
        // menu level.
        key(LSK);
        for (int row : rows) {
            // Math.abs lets one loop handle both directions; for example menu(SYSTEM, 3) presses
            // UP once and FIRE, then DOWN three times and FIRE.
            for (int i = 0; i < Math.abs(row); i++) {
                key(row < 0 ? UP : DOWN);
            }
            // A row of 0 presses only FIRE, choosing the first row of that level.
            key(FIRE);
        }
    }

    /**
     * Row counts for menu(): HOTKEY_SETTING is eight rows down, PATHFIND_MAP seven rows down, and
     * SYSTEM one row up from the first.
     */
    static final int HOTKEY_SETTING = 8, SYSTEM = -1, PATHFIND_MAP = 7;

    /** Quick focus (hotkey 2, bound in the hotkey test), then FIRE on the NPC it selects first: the NPC's menu. */
    private static void talkToNpc() throws Exception {
        // Hotkey 2 is bound to the target selector only in c_; a_ and b_, which run earlier, open
        // quick focus with FIRE instead.
        key('2');
        waitFor("quick focus", () -> top() instanceof QuickFocusPanel);
        key(FIRE);
        waitFor("the NPC's menu", () -> top() instanceof QuestDialog2);
        Thread.sleep(300); // its first paint builds the list
    }

    private static void talkAndPick(String label) throws Exception {
        talkToNpc();
        // menuIndex gives the label's row in the NPC's menu, counted from the first row, so that
        // many DOWN presses reach it.
        for (int i = 0; i < WorldModule.menuIndex(label); i++) {
            key(DOWN);
        }
        key(FIRE);
    }

    @Test
    public void a_quickFocusSelectsATarget() throws Exception {
        // FIRE with nothing open brings up quick focus, which selects the NPC first.
        key(FIRE);
        waitFor("quick focus", () -> top() instanceof QuickFocusPanel);
        assertEquals(WorldModule.NPC_ID, me().getTarget().id);
        // RIGHT moves the selection to the monster; it stays targeted after RSK closes the panel,
        // and b_ relies on that.
        key(RIGHT);
        assertEquals(WorldModule.MONSTER_ID, me().getTarget().id);
        key(RSK);
        assertTrue(top() instanceof GameScreen);
    }

    @Test
    public void a2_readThePendingNotice() throws Exception {
        // Waits for exactly one queued message before '#' opens it; a second notice would fail the
        // wait.
        waitFor("a notice waiting", () -> MessageQueue.getInstance().queueSize() == 1);
        key('#');
        waitFor("the notice", () -> top() instanceof PopupDialog2 && WorldModule.NOTICE_TEXT.equals(((PopupDialog2) top()).content));
        key(LSK);
        assertTrue(top() instanceof GameScreen);
    }

    @Test
    public void b_attackHitsTheMonster() throws Exception {
        key(FIRE);
        // Both health checks start from 100, so one hit each is expected; a miss or a second hit
        // would leave the wait to time out.
        waitFor("the hit", () -> data(near(WorldModule.MONSTER_ID)).hp == 100 - WorldModule.PLAYER_DAMAGE);
        waitFor("the counter-hit", () -> data(me()).hp == 100 - WorldModule.MONSTER_DAMAGE);
    }

    @Test
    public void c_hotkeySetupBindsFunctions() throws Exception {
        menu(HOTKEY_SETTING);
        waitFor("hotkey setup", () -> top() instanceof HotkeyScreen);
        // the spell tab asks for its list when first painted, and keys are dropped until it is answered
        waitFor("the spell list", () -> unnamed.MailManager.getInstance().inbox.size() > 0 && !DialogManager.getInstance().isTimeoutShown());
        // Bar slots are zero-based, so key '1' fills item 0 and key '2' fills item 1, as the
        // asserts below check.
        keys(RIGHT, DOWN, '1', RIGHT, RIGHT, RIGHT, RIGHT, RIGHT, '2');
        // 我的背包: 生命药水 (bag slot 2) on key 3, bound as used on oneself
        keys(UP, LEFT, LEFT);
        // The bag must have arrived, with five items in slot 2, before the cursor moves into it,
        // or the binding would have nothing to pick.
        waitFor("the bag", () -> GameState.getInstance().channelManager.getSlot((short) 2).itemIds.size() == 5);
        keys(DOWN, RIGHT, RIGHT, '3');
        // Key '3' lands on bar item 2.
        waitFor("the potion bound", () -> ((Item2) ActionBar.getInstance().getItem((byte) 2)).targetMask[2]);
        key(RSK);
        assertTrue(ActionBar.getInstance().getItem((byte) 0) instanceof ActionItem);
        assertTrue(ActionBar.getInstance().getItem((byte) 1) instanceof TargetSelector);
        // key 3 drinks one: the wolf's hit (b_) healed, four left; again (the key sends the same id): three
        key('3');
        waitFor("healed", () -> data(me()).hp == 100 && inBag("生命药水") == 4 && showing("您使用了生命药水"));
        keys(LSK, '3');
        waitFor("another one", () -> inBag("生命药水") == 3 && showing("您使用了生命药水"));
        key(LSK);
    }

    @Test
    public void d_talkToTheNpcListsItsFunctions() throws Exception {
        talkToNpc();
        PlayerData npc = data(near(WorldModule.NPC_ID));
        // The NPC's item list holds one entry per quest plus one per fixed menu entry.
        assertEquals(WorldModule.NPC_QUESTS + WorldModule.NPC_MENU.size(), npc.getItems().size());
        key(RSK);
    }

    @Test
    public void e_npcChatPages() throws Exception {
        talkToNpc();
        key(FIRE);
        waitFor("the NPC's talk", () -> top() instanceof NpcDialogScreen);
        // Two more FIREs page through the talk to its end, which closes it back to the game
        // screen.
        key(FIRE);
        key(FIRE);
        waitFor("the talk done", () -> top() instanceof GameScreen);
        // Finishing the talk leaves the NPC listing one quest fewer than d_ counted.
        assertEquals(WorldModule.NPC_QUESTS - 1 + WorldModule.NPC_MENU.size(), data(near(WorldModule.NPC_ID)).getItems().size());
    }

    @Test
    public void f_npcTeleporterRefusesTooLowALevel() throws Exception {
        talkAndPick("传送到龙之谷");
        waitFor("the refusal", () -> showing("您的等级不够"));
        key(LSK);
    }

    @Test
    public void g_npcTeleporter() throws Exception {
        talkAndPick("传送到王城");
        waitFor("the fee dialog", () -> showing("传送需消耗50银币"));
        key(LSK);
        // The map name changes before the new scene arrives, so inWorld() waits for the NPC
        // afterwards.
        waitFor("王城", () -> "王城".equals(data(me()).mapName));
        inWorld();
    }

    @Test
    public void h_exitLeadsToItsMap() throws Exception {
        // Walking up for 1.5 s reaches the exit, which asks before leading to its map.
        hold(UP, 1500);
        waitFor("the exit's question", () -> showing("试炼之地"));
        key(LSK);
        waitFor("试炼之地", () -> "试炼之地".equals(data(me()).mapName));
        inWorld();
    }

    @Test
    public void i_reviveAfterDying() throws Exception {
        key('2');
        waitFor("quick focus", () -> top() instanceof QuickFocusPanel);
        // RIGHT moves quick focus from the NPC to the monster again before RSK closes it and FIRE
        // attacks.
        key(RIGHT);
        key(RSK);
        key(FIRE);
        waitFor("first hit", () -> data(near(WorldModule.MONSTER_ID)).hp == 100 - WorldModule.PLAYER_DAMAGE);
        // Time passes before the second FIRE; the revive menu is expected to appear after it.
        Thread.sleep(1200);
        key(FIRE);
        waitFor("the revive menu", () -> top() instanceof ReviveMenu);
        key(FIRE);
        // Reviving is checked by full health and the game screen, then inWorld() waits for the
        // revive point's scene.
        waitFor("back at the revive point", () -> top() instanceof GameScreen && data(me()).hp == 100);
        inWorld();
    }

    @Test
    public void j_autoFightHotkey() throws Exception {
        key('1');
        // Key 1 holds the ActionItem bound in c_; pressing it sets both flags as used here, and
        // pressing it again clears connected.
        waitFor("auto-fight on", () -> GameState.getInstance().connected && GameState.getInstance().loadingCount > 0);
        key('1');
        waitFor("auto-fight off", () -> !GameState.getInstance().connected);
    }

    @Test
    public void i0_openTheChest() throws Exception {
        // Walking left for 1.2 s is expected to put the player by the chest, whose menu FIRE then
        // opens.
        hold(LEFT, 1200);
        key(FIRE); // 打开
        waitFor("the loot", () -> top() instanceof Rank);
        // rows() ends each title with '|'; split drops the trailing empty string, so loot holds
        // one entry per row.
        String[] loot = rows(top(), "itemList").split("\\|");
        for (int i = 0; i < WorldModule.LOOT.length; i++) {
            // Each row must name its item and end with its count, as in " x 2" for a count of 2.
            assertTrue(loot[i], loot[i].contains(WorldModule.LOOT[i]) && loot[i].endsWith(" x " + WorldModule.LOOT_COUNTS[i]));
        }
        keys(FIRE, FIRE); // PICK UP ALL
        waitFor("the world", () -> top() instanceof GameScreen);
        // the bag shows what was picked up
        menu(0, 1);
        waitFor("the loot in the bag", () -> top() instanceof ItemMenuScreen && inBag(WorldModule.LOOT[0]) == WorldModule.LOOT_COUNTS[0]
                && inBag(WorldModule.LOOT[1]) == WorldModule.LOOT_COUNTS[1]);
        key(RSK);
        waitFor("the world", () -> top() instanceof GameScreen);
    }

    /** How many of the item the bag on show holds. */
    private static int inBag(String name) {
        // Sums the ids held in every slot whose item type carries the name; empty slots and slots
        // without a type are skipped, and 0 is returned if nothing matches.
        int n = 0;
        for (int i = 0; i < GameState.getInstance().channelManager.slotCount; i++) {
            BagSlot slot = GameState.getInstance().channelManager.getSlot((short) i);
            if (slot != null && slot.itemType != null && name.equals(slot.itemType.name)) {
                n += slot.itemIds.size();
            }
        }
        return n;
    }

    @Test
    public void j2_hotkeyBarSecondPage() throws Exception {
        // '*' switches the hotkey bar to its second page and the final '*' switches back, so later
        // tests press keys on the first page.
        keys('*', '1'); // the second page's key 1 is empty: auto-fight stays off
        Thread.sleep(300);
        // The pause gives a wrongly bound key time to take effect before the flag is checked.
        assertFalse(GameState.getInstance().connected);
        key('*');
    }

    @Test
    public void l_pathfindToTheNpc() throws Exception {
        // PATHFIND_MAP's first row opens the list of nearby NPCs, monsters and exits.
        menu(PATHFIND_MAP, 0);
        waitFor("nearby NPCs, monsters and exits", () -> top() instanceof PathfindScreen);
        keys(DOWN, FIRE, FIRE);
        // The blocked flag is the test's sign that auto-pathing is running.
        waitFor("auto-pathing", () -> top() instanceof GameScreen && data(me()).blocked);
        hold(UP, 100); // a direction key asks to stop
        waitFor("the stop question", () -> showing("终止寻径"));
        key(LSK);
    }

    @Test
    public void m_nearbyPlayers() throws Exception {
        SecondPlayer walker = new SecondPlayer("walker", "walker1");
        // indexOf gives the current map's position in MAP_NAMES, so the second player appears on
        // the same map; it is -1 if the name is not listed.
        walker.send(0x1008, (byte) 0, 0L, false, java.util.Arrays.asList(WorldModule.MAP_NAMES).indexOf(data(me()).mapName), walker.id);
        walker.await(0x100801); // on the player's map
        nearbyList();
        assertTrue(rows(top(), "playerList"), rows(top(), "playerList").contains("<c=0x00FF00>路人甲[过客]"));
        assertTrue(rows(top(), "playerList"), rows(top(), "playerList").contains("<c=0x00FF00>莉莉[星辰]["));
        assertTrue(rows(top(), "playerList"), rows(top(), "playerList").contains("walker1"));
        key(RSK);
        walker.close(); // leaves the game
        Thread.sleep(500);
        nearbyList();
        // The list is read before RSK closes it, because rows() reads the screen on top.
        String after = rows(top(), "playerList");
        key(RSK);
        assertFalse(after, after.contains("walker1"));
    }

    private static void nearbyList() throws Exception {
        // Row 2 of the PATHFIND_MAP submenu opens the nearby players.
        menu(PATHFIND_MAP, 2);
        Thread.sleep(500);
        waitFor("the nearby list", () -> top() instanceof NearbyPlayerPanel && rows(top(), "playerList").contains("路人甲"));
    }

    @Test
    public void n_stuckPositionReset() throws Exception {
        menu(SYSTEM, 3);
        waitFor("resetting", () -> top() instanceof RestoreScreen);
        waitFor("reset done", () -> top() instanceof GameScreen);
        // put on the side of the map's portal that it names (below it)
        int x = (StandInServer.PORTAL_X + StandInServer.PORTAL_SIZE / 2) * 16, y = (StandInServer.PORTAL_Y + StandInServer.PORTAL_SIZE) * 16;
        assertArrayEquals(new short[] {(short) x, (short) y}, me().getPosition());
    }

    @Test
    public void o_gameOptions() throws Exception {
        boolean before = GameState.getInstance().optionEnabled[4];
        menu(SYSTEM, 1);
        waitFor("options", () -> top() instanceof OptionsScreen);
        keys(DOWN, DOWN, DOWN, DOWN, DOWN, DOWN, DOWN, RIGHT, LSK); // row 7: 显示微型地图
        assertEquals(!before, GameState.getInstance().optionEnabled[4]);
        // The stored settings record keeps flag 4 at byte 1 + 4, so the saved value must flip with
        // the in-memory one.
        assertEquals(!before, RecordStore.openRecordStore("WOG_SETTING", false).getRecord(1)[1 + 4] != 0);
        assertTrue(top() instanceof GameScreen);
    }

    @Test
    public void q1_timeGateRecordsThisPlace() throws Exception {
        String here = data(me()).mapName;
        // Taken after p_'s walk so the recorded place differs from where the player entered.
        short[] at = me().getPosition(); // where the last test walked to
        Thread.sleep(1200); // the client reports its position once a second
        menu(PATHFIND_MAP, 1);
        waitFor("the time gate", () -> top() instanceof TimeGateScreen);
        keys(FIRE, FIRE); // 记录当前位置
        waitFor("the recorded place", () -> here.equals(((StorageSlot) GameState.getInstance().storageSlots.elementAt(0)).name));
        StorageSlot slot = (StorageSlot) GameState.getInstance().storageSlots.elementAt(0);
        // The time gate stores the place in the same pixel units as the actor's position, so the
        // two compare directly.
        assertArrayEquals(at, new short[] {slot.gridX, slot.gridY});
        key(RSK);
    }

    @Test
    public void q2_worldMapRefusesTheMapYouAreOn() throws Exception {
        menu(PATHFIND_MAP, 3);
        waitFor("the world map", () -> top() instanceof MapScreen);
        keys(FIRE, FIRE); // 传送
        waitFor("the refusal", () -> showing("不需要传送"));
        keys(LSK, RSK);
    }

    @Test
    public void q3_worldMapTeleport() throws Exception {
        menu(PATHFIND_MAP, 3);
        waitFor("the world map", () -> top() instanceof MapScreen);
        // The scroll dialog is expected under either of two texts, so the wait accepts both.
        keys(RIGHT, DOWN, FIRE, FIRE); // from 新手村 over to 王城, down to 龙之谷, 传送
        waitFor("the scroll dialog", () -> showing("世界传送") || showing("传送卷轴"));
        key(LSK);
        waitFor("龙之谷", () -> "龙之谷".equals(data(me()).mapName));
        inWorld();
    }

    @Test
    public void q4_timeGateTeleportsBack() throws Exception {
        // Read before teleporting; q1_ filled slot 0 with this place.
        StorageSlot slot = (StorageSlot) GameState.getInstance().storageSlots.elementAt(0);
        String recorded = slot.name;
        menu(PATHFIND_MAP, 1);
        waitFor("the time gate", () -> top() instanceof TimeGateScreen);
        keys(FIRE, FIRE); // 传送到此位置
        waitFor("the recorded map", () -> recorded.equals(data(me()).mapName));
        inWorld();
        // on the recorded place's cell (the client puts an arriving player on whole 16 px cells)
        assertArrayEquals(new int[] {slot.gridX / 16, slot.gridY / 16}, new int[] {me().getPosition()[0] / 16, me().getPosition()[1] / 16});
    }

    @Test
    public void q5_endlessDungeonAndLeave() throws Exception {
        // The dungeon levels screen comes up first; FIRE picks a level and LSK confirms it.
        talkAndPick("挑战无限副本");
        waitFor("the levels", () -> top() instanceof UnlimitedCopyScreen);
        keys(FIRE, LSK);
        waitFor("the dungeon", () -> "无限副本".equals(data(me()).mapName));
        inWorld();
        talkAndPick("离开地图");
        waitFor("back in the village", () -> "新手村".equals(data(me()).mapName));
        inWorld();
    }

    @Test
    public void q6_arena() throws Exception {
        talkAndPick("进血耀竞技场");
        waitFor("the arena", () -> "血耀竞技场".equals(data(me()).mapName));
        inWorld();
    }

    @Test
    public void q7_guildWar() throws Exception {
        talkAndPick("参加公会战");
        waitFor("the guild war", () -> "公会战场".equals(data(me()).mapName));
        inWorld();
    }

    @Test
    public void q8_activity() throws Exception {
        talkAndPick("参加野狼猎杀");
        waitFor("the activity", () -> "活动场地".equals(data(me()).mapName));
        inWorld();
    }

    @Test
    public void q9_battlefieldCall() throws Exception {
        // the server calls a character to the battlefield a while after he enters the world: leave and enter again
        WorldModule.BATTLEFIELD_DELAY = 1000;
        menu(SYSTEM, 4);
        waitFor("the leave screen", () -> top() instanceof OfflineRewardScreen);
        // The third row of the leave screen returns to the cover menu.
        keys(DOWN, DOWN, FIRE);
        waitFor("the cover menu", () -> top() instanceof MainMenuScreen);
        enterWorld("hero", "hero1");
        waitFor("the functions bound in the hotkey test kept", () -> ActionBar.getInstance().getItem((byte) 1) instanceof TargetSelector);
        assertEquals("生命药水", ((Item2) ActionBar.getInstance().getItem((byte) 2)).name); // and the potion, three of it
        // Three potions remain from c_, which used two of five; the action bar keeps that count
        // across leaving and entering again.
        assertEquals(3, ActionBar.getInstance().findSlot((byte) 2).ids.size());
        waitFor("the call", () -> top() instanceof unnamed.MessageDialog);
        key(FIRE); // 同意
        waitFor("the battlefield", () -> "战场".equals(data(me()).mapName));
        inWorld();
        // the world map opens here too, on the battlefield's place
        menu(PATHFIND_MAP, 3);
        waitFor("the world map", () -> top() instanceof MapScreen);
        keys(FIRE, FIRE); // 传送
        // The refusal must name the battlefield, showing the map opened on the battlefield's
        // place.
        waitFor("the refusal", () -> showing("不需要传送") && showing("战场"));
        keys(LSK, RSK);
    }

    @Test
    public void p_walk() throws Exception {
        short y = me().getPosition()[1];
        hold(DOWN, 400);
        // Walking down only has to raise the y coordinate; how far it moves is not checked.
        assertTrue(me().getPosition()[1] > y);
    }

    /** The titles of the rows of a screen's list field. */
    private static String rows(Object screen, String field) throws Exception {
        // getDeclaredField finds only fields declared by the screen's own class, not inherited
        // ones.
        java.lang.reflect.Field f = screen.getClass().getDeclaredField(field);
        f.setAccessible(true);
        java.lang.reflect.Field items = ScrollableList.class.getDeclaredField("items");
        items.setAccessible(true);
        // The field must hold a ScrollableList, whose items Vector holds ListItem rows.
        java.util.Vector v = (java.util.Vector) items.get(f.get(screen));
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < v.size(); i++) {
            b.append(((ListItem) v.elementAt(i)).getTitle()).append('|');
        }
        // Every title is followed by '|', so two rows "A" and "B" give "A|B|".
        return b.toString();
    }

    @Test
    public void z_leaveGame() throws Exception {
        // Runs last by name and leaves the game the same way q9_ does.
        menu(SYSTEM, 4);
        waitFor("the leave screen", () -> top() instanceof OfflineRewardScreen);
        keys(DOWN, DOWN, FIRE);
        waitFor("the cover menu", () -> top() instanceof MainMenuScreen);
    }
}


