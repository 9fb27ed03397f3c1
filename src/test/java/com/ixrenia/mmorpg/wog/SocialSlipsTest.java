/*
 * Checks single screens and data objects of the running client one at a time, building them
 * directly or setting their private fields through SlipKit's get, set, call and field helpers
 * instead of pressing keys. start() in the class setup brings the game up once, so the singletons
 * used here (GameState, SceneMap, ScreenManager, SkillPanel, MountScreen, GuildScreen,
 * FriendsScreen) are in place. Tests that borrow shared state, such as the scene focus, the quest
 * queue, the game client or the friends list, put it back in finally blocks so later tests see it
 * as before. Painting goes into SlipKit.Rec, a recording Graphics whose text, chars and images the
 * assertions read.
 */
package com.ixrenia.mmorpg.wog;

import static com.ixrenia.mmorpg.wog.GameDriver.*;
import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

import unnamed.Actor;
import unnamed.Animation;
import unnamed.EquipSlot;
import unnamed.FriendsScreen;
import unnamed.GameClient;
import unnamed.GameTextTranslator;
import unnamed.GuildScreen;
import unnamed.ItemInfo2;
import unnamed.ItemTemplate;
import unnamed.MapScreen;
import unnamed.MenuEntry2;
import unnamed.MenuItem2;
import unnamed.MountScreen;
import unnamed.NpcDialogScreen;
import unnamed.PlayerData;
import unnamed.PopupDialog2;
import unnamed.Quest;
import unnamed.QuestUpdateHandler;
import unnamed.SceneMap;
import unnamed.ScreenManager;
import unnamed.ScrollableList;
import unnamed.SkillPanel;
import unnamed.UiConstants;

/** Slips in the quest, skill, mount, map, guild and friends screens. */
public class SocialSlipsTest {

    @BeforeClass
    public static void startGame() throws Exception {
        // Runs once for the whole class; every test here needs the singletons it sets up.
        start();
    }

    /**
     * Gives an Actor an id and sets its private host field; the quest test uses two of these, one
     * as the scene focus and one as its target.
     */
    private static Actor actor(long id, PlayerData host) throws Exception {
        Actor a = SlipKit.bare(Actor.class);
        a.id = id;
        SlipKit.set(a, "host", host);
        return a;
    }

    @Test
    public void questObjectivesPastTheirGoalShowDone() throws Exception {
        // Both counts are past their goals, 12 of 10 items and 6 of 5 kills; the text must show
        // the raw counts after the green mark, not counts cut down to the goal.
        Quest quest = new Quest();
        quest.itemIds = new int[] {1};
        SlipKit.set(quest, "itemNames", new String[] {"狼皮"});
        quest.itemCounts = new short[] {12};
        quest.itemGoals = new short[] {10};
        quest.monsterIds = new short[] {2};
        SlipKit.set(quest, "monsterNames", new String[] {"野狼"});
        quest.monsterKillCounts = new short[] {6};
        quest.monsterKillGoals = new short[] {5};
        String text = quest.getProgressText();
        assertTrue(text, text.contains("狼皮:<c=0x00ff00>12/10"));
        assertTrue(text, text.contains("野狼:<c=0x00ff00>6/5"));
    }

    @Test
    public void doneQuestOffersTheWayBackWhileTargetingAMonster() throws Exception {
        Quest quest = new Quest();
        quest.index = 9901;
        quest.name = "猎狼";
        quest.goalText = "杀死5只野狼";
        quest.requiredChoice = 7;
        // The quest goes into queue 1 as active under index 9901, the id the message below names,
        // and is taken out again in the finally block.
        GameState.getInstance().getQueue((byte) 1).addActive(quest);
        PlayerData wolf = new PlayerData();
        wolf.level = 99;
        Actor me = actor(1, new PlayerData());
        // The focus actor gets a target, another actor whose host has level 99.
        SlipKit.set(me, "target", actor(2, wolf));
        // The scene's focus is swapped for this actor, and the old one is kept so it can be
        // restored after the handler runs.
        Object focus = SlipKit.get(SceneMap.getInstance(), "focus");
        SlipKit.set(SceneMap.getInstance(), "focus", me);
        Vector pending = (Vector) SlipKit.get(ScreenManager.getInstance(), "pendingScreens");
        // Counting pending screens first lets the test see that the handler queues exactly one new
        // screen.
        int before = pending.size();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // The message body in order: a byte 0, the quest index 9901 as an int, a byte 1, the state
        // byte 3 marked done, and a trailing int 0.
        out.writeByte(0);
        out.writeInt(9901);
        out.writeByte(1);
        out.writeByte(3); // done
        out.writeInt(0);
        try {
            new QuestUpdateHandler().handle(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
        } finally {
            SlipKit.set(SceneMap.getInstance(), "focus", focus);
            GameState.getInstance().getQueue((byte) 1).takeActive(9901);
        }
        assertEquals(before + 1, pending.size());
        PopupDialog2 prompt = (PopupDialog2) pending.lastElement();
        // The prompt is taken off the pending list so it does not show up in later tests.
        pending.removeElement(prompt);
        assertTrue(prompt.content, prompt.content.contains("<猎狼>"));
    }

    @Test
    public void npcPageScrollsOnlyOverItsText() throws Exception {
        PlayerData npc = new PlayerData();
        npc.name = "老王";
        NpcDialogScreen talk = new NpcDialogScreen(npc, 1, new String[] {"你好，勇士。"}, new String[0]);
        // The dialog's container keeps its content length in the field este; one short line of
        // text must give less than four line heights.
        int length = ((Number) SlipKit.get(SlipKit.get(talk, "container"), "este")).intValue();
        assertTrue("content length " + length, length < 4 * UiConstants.lineHeight);
    }

    @Test
    public void switchingTechGroupAsksForItsList() throws Exception {
        SkillPanel skills = SkillPanel.getInstance();
        MenuEntry2 first = new MenuEntry2(), second = new MenuEntry2();
        first.type = 3;
        second.type = 6;
        first.label = "基础";
        second.label = "进阶";
        first.chars = "".toCharArray();
        second.chars = "".toCharArray();
        // Two groups with types 3 and 6; the request checked below must carry the second group's
        // type.
        skills.skillGroups = new MenuEntry2[] {first, second};
        skills.onShow();
        Object cursor = SlipKit.get(skills, "cursor");
        // The cursor is put on the second group by hand, active, with a scroll pending and
        // lastMoveTime 0, as if the player had just moved onto it.
        SlipKit.set(cursor, "selectedIndex", (byte) 1);
        SlipKit.set(cursor, "active", true);
        SlipKit.set(cursor, "pendingScroll", true);
        SlipKit.set(cursor, "lastMoveTime", 0L);
        GameClient client = GameState.getInstance().gameClient;
        GameClient recorder = new GameClient("127.0.0.1", 1);
        GameState.getInstance().gameClient = recorder;
        try {
            skills.drawContent(new SlipKit.Rec());
        } finally {
            GameState.getInstance().gameClient = client;
            // Clean-up: the original client back, the dialog timeout cleared, the panel destroyed
            // and its static instance nulled so the next getInstance builds a fresh SkillPanel.
            DialogManager.getInstance().clearTimeout();
            skills.destroy();
            SlipKit.field(SkillPanel.class, "instance").set(null, null);
        }
        byte[] sent = (byte[]) SlipKit.call(SlipKit.get(recorder, "writeBuffer"), "poll", new Class<?>[0]);
        assertNotNull(sent);
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(sent));
        // The packet starts with the int 8241, then 8 bytes the test skips, then the group type
        // byte, which must be 6.
        assertEquals(8241, in.readInt());
        in.skipBytes(8);
        assertEquals(6, in.readByte());
    }

    @Test
    public void maxedMountCannotMoveToTheUpgradeButton() throws Exception {
        MountScreen screen = MountScreen.getInstance();
        ItemInfo2 horse = new ItemInfo2(7L, "白马", (short) 0);
        // Rank 5 and quality 5 make the horse maxed, as the test name has it; RIGHT in mode 1 must
        // leave the mode at 1, and onHide runs before the assert so the screen is hidden even when
        // it fails.
        horse.rank = 5;
        horse.quality = 5;
        screen.mounts = new ItemInfo2[] {horse};
        SlipKit.set(screen, "mode", 1);
        screen.onKey(RIGHT);
        int mode = ((Number) SlipKit.get(screen, "mode")).intValue();
        screen.onHide();
        assertEquals(1, mode);
    }

    @Test
    public void mapRegionQualityKeepsItsColour() throws Exception {
        MapScreen map = SlipKit.bare(MapScreen.class);
        ItemTemplate region = new ItemTemplate();
        region.title = "幽暗林地";
        region.description = "";
        region.quality = 2;
        // The region is set as the current point with info showing, then the private updateInfo
        // rebuilds the info panel's text, which must keep the quality's colour mark.
        SlipKit.set(map, "currentPoint", region);
        SlipKit.set(map, "showInfo", true);
        SlipKit.call(map, "updateInfo", new Class<?>[0]);
        Animation info = (Animation) SlipKit.get(map, "infoPanelAnim");
        String text = new String((char[]) SlipKit.get(info, "text"));
        assertTrue(text, text.contains("<c=0x005700>"));
    }

    /** Whether the bottom bar offers OPTIONS, painted into a recording Graphics. */
    private static boolean offersOptions(unnamed.Screen screen) {
        SlipKit.Rec g = new SlipKit.Rec();
        // The bar is painted across 240 by 20 at the origin; the label is looked up through the
        // translator so the check holds whatever the language.
        screen.paintBottomBar(g, (short) 0, (short) 0, (short) 240, (short) 20);
        return g.text().contains(GameTextTranslator.getInstance().translate("OPTIONS"));
    }

    @Test
    public void guildHallOffersOptionsForTheTabsOwnRow() throws Exception {
        GuildScreen hall = GuildScreen.getInstance();
        MenuItem2 guild = new MenuItem2();
        guild.items.addElement(new EquipSlot((byte) 0)); // an alliance
        guild.slots.addElement(new EquipSlot((byte) 0)); // an event
        hall.setGuild(guild);
        // menu holds the tabs; tabs 2 to 4 are selected in turn, and offered has 5 entries so it
        // can be indexed by tab number.
        Object tabs = SlipKit.get(hall, "menu");
        // the cursor is down in the tab's list, not on the tab row
        SlipKit.set(tabs, "active", false);
        boolean[] offered = new boolean[5];
        for (int tab = 2; tab <= 4; tab++) {
            SlipKit.set(tabs, "selectedIndex", (byte) tab);
            offered[tab] = offersOptions(hall);
        }
        hall.destroy();
        assertTrue("alliances", offered[2]);
        assertFalse("applications", offered[3]);
        assertTrue("events", offered[4]);
    }

    @Test
    public void friendsScreenOffersOptionsOnEveryTab() throws Exception {
        FriendsScreen friends = FriendsScreen.getInstance();
        // One entry is added to the shared friends list so the tab has a row, and it is removed
        // again in finally.
        Vector list = GameState.getInstance().friends;
        EquipSlot friend = new EquipSlot((byte) 0);
        list.addElement(friend);
        try {
            // Tab 1 is selected with the tab row inactive, so the cursor sits in its list.
            SlipKit.set(SlipKit.get(friends, "tabs"), "selectedIndex", (byte) 1);
            SlipKit.set(SlipKit.get(friends, "tabs"), "active", false);
            assertTrue(offersOptions(friends));
        } finally {
            list.removeElement(friend);
            friends.destroy();
        }
    }

    @Test
    public void highlightedRowShowsItsNewTextAfterTheListChanges() throws Exception {
        Vector rows = new Vector();
        rows.addElement("任务甲");
        rows.addElement("任务乙");
        rows.addElement("任务丙");
        ScrollableList list = new ScrollableList(rows);
        list.setFocused(true);
        // Key code 1 moves the highlight to the second row, which is then removed; after refresh
        // the painted characters must not show it and must show the third row.
        list.handleKey((byte) 1);
        rows.removeElementAt(1); // the highlighted quest is abandoned
        list.refresh();
        SlipKit.Rec g = new SlipKit.Rec();
        list.paint(g);
        assertEquals(-1, g.chars.indexOf("任务乙"));
        assertTrue(g.chars.toString(), g.chars.indexOf("任务丙") >= 0);
    }
}
