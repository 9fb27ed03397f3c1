/*
 * Drives the game client through the quest and activity screens with simulated key presses, then
 * checks the client's state, popups and chat notices against QuestModule's and WorldModule's
 * values. The tests run in name order and share one logged-in session, so later tests depend on
 * earlier ones: a accepts the wolf quest that c, d, h, i and j use, e accepts the letter quest
 * that g hands in, and p relies on the popup and coins that o leaves behind. home returns to the
 * bare GameScreen, and npc, log and choose build on it to open the NPC menu, the quest log and
 * menu entries.
 */
package com.ixrenia.mmorpg.wog;

import static com.ixrenia.mmorpg.wog.GameDriver.*;
import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import standin.QuestModule;
import standin.WorldModule;
import unnamed.ActivityEntry;
import unnamed.ActivityScreen;
import unnamed.ChatMessage;
import unnamed.ChatMessage2;
import unnamed.ConfigTable;
import unnamed.GameScreen;
import unnamed.GameTextTranslator;
import unnamed.ItemMenu;
import unnamed.MenuItem;
import unnamed.Notifier;
import unnamed.Panel2;
import unnamed.PathFindScreen;
import unnamed.PlayerData;
import unnamed.PopupDialog2;
import unnamed.Quest;
import unnamed.QuestDialog;
import unnamed.QuestDialog2;
import unnamed.QuestPanel;
import unnamed.QuickFocusPanel;
import unnamed.RewardDialog;
import unnamed.SceneMap;
import unnamed.ScrollableList;

/** The quest and activity jobs (quest log, available quests, accept and hand in at the NPC, hot activities, lucky wheel, NPC task rows). */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class QuestJobsTest {

    /** The NPC's quest rows: the talk quest, then QuestModule's quests, then the ring quest. */
    static final int WOLF_ROW = 1, LETTER_ROW = 2, TRIAL_ROW = 3, RING_ROW = 4;

    /**
     * Logs in once for the whole class, then waits until the NPC entity exists, because npc()
     * depends on quick focus being able to pick it.
     */
    @BeforeClass
    public static void enter() throws Exception {
        start();
        enterWorld("quester", "quester1");
        waitFor("the NPC", () -> SceneMap.getInstance().findEntityAnywhere(WorldModule.NPC_ID) != null);
    }

    /**
     * Reads only a field declared on c itself, not one it inherits, so c must be the class that
     * declares the field (Panel2 for "overlay", for example) and o must be an instance of it.
     */
    static Object field(Object o, Class<?> c, String name) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    static void home() throws Exception {
        // Sends one key per pass and stops as soon as a GameScreen is on top with no dialog; the
        // limit of 10 keeps a screen that never closes from looping forever.
        for (int i = 0; i < 10 && !(top() instanceof GameScreen && topDialog() == null); i++) {
            key(topDialog() != null ? LSK : RSK); // popups close on LSK, screens on RSK
        }
    }

    /** Talks to the NPC (quick focus picks it) and presses FIRE on that row of its menu. */
    static void npc(int row) throws Exception {
        home();
        key(FIRE); // quick focus picks the NPC, unless it is the target already
        waitFor("quick focus", () -> top() instanceof QuickFocusPanel || top() instanceof QuestDialog2);
        // When the NPC is already the target, the first FIRE opens QuestDialog2 directly, and a
        // second FIRE here would press a menu row.
        if (top() instanceof QuickFocusPanel) {
            key(FIRE);
        }
        waitFor("the NPC's menu", () -> top() instanceof QuestDialog2);
        Thread.sleep(300); // the first paint rebuilds the menu
        // Row 0 is the first entry, the talk quest, so the number of DOWN presses equals the row
        // index; WOLF_ROW 1 takes one press.
        for (int i = 0; i < row; i++) {
            key(DOWN);
        }
        key(FIRE);
    }

    static void npc(String label) throws Exception {
        // WorldModule.menuIndex turns the entry's label into the row number that the int overload
        // walks to.
        npc(WorldModule.menuIndex(label));
    }

    /** Presses the shortcut digit of each label in turn in the open menu (and its sub menu). */
    static void choose(String... labels) throws Exception {
        // Takes the menu open on the top screen from the overlay field that Panel2 declares; the
        // cast fails if the top screen is not a Panel2.
        ItemMenu menu = (ItemMenu) field(top(), Panel2.class, "overlay");
        for (String label : labels) {
            assertNotNull("no menu for " + label, menu);
            MenuItem chosen = null;
            for (Object o : (Vector<?>) field(menu, ItemMenu.class, "items")) {
                String l = ((MenuItem) o).getLabel();
                // A label matches its translated text exactly or appears inside an item's label.
                // The loop does not break, so when several items match, the last one is chosen.
                if (l.equals(GameTextTranslator.getInstance().translate(label)) || l.contains(label)) {
                    chosen = (MenuItem) o;
                }
            }
            assertNotNull(label, chosen);
            // The item's value is pressed as a key code, which is its shortcut digit.
            key(chosen.getValue());
            // The next label is looked up in the chosen item's sub menu when it has one; otherwise
            // the overlay is read again, because the press may have replaced it.
            menu = chosen.getSubMenu() != null ? chosen.getSubMenu() : (ItemMenu) field(top(), Panel2.class, "overlay");
        }
    }

    /** The quest log (LSK, CHARACTER, MY QUESTS, 已接任务) with its options for the quest of that row. */
    static QuestPanel log(int row, String... option) throws Exception {
        home();
        key(LSK);
        choose("CHARACTER", "MY QUESTS", "已接任务");
        waitFor("the quest log", () -> top() instanceof QuestPanel);
        QuestPanel panel = (QuestPanel) top();
        // row 1, for example, sends two DOWN presses and lands on the second quest.
        for (int i = 0; i <= row; i++) { // the first DOWN selects the first row
            key(DOWN);
        }
        key(FIRE);
        choose(option);
        // Returns the panel captured before the options were pressed, so a test can still read its
        // fields after an option has put another screen on top.
        return panel;
    }

    static Quest inLog(int quest) {
        // Looks the quest id up in GameState's normal queue; the tests take null to mean the quest
        // is not in the log.
        return GameState.getInstance().normalQueue.findActive(quest);
    }

    static boolean chat(String part) {
        // Checks every notice as a ChatMessage and matches on a substring of its content, so a tag
        // such as "<name>已完成" is enough.
        for (Object m : Notifier.getInstance().notices) {
            if (((ChatMessage) m).content.contains(part)) {
                return true;
            }
        }
        return false;
    }

    static PlayerData me() {
        // The player's own data, taken from the host of the focus entity; its map name, tile and
        // blocked flag show where the player is.
        return (PlayerData) SceneMap.getInstance().getFocus().getHost();
    }

    @Test
    public void a_acceptAtTheNpcPutsItInTheLog() throws Exception {
        npc(WOLF_ROW);
        waitFor("the quest's pages", () -> top() instanceof QuestDialog);
        keys(FIRE, FIRE, FIRE); // description, goal, rewards: ACCEPT
        waitFor("the quest notice", () -> top() instanceof PopupDialog2 && "任务提示".equals(((PopupDialog2) top()).sender));
        // 2 is the displayType of a freshly accepted quest; e expects 3 for a quest whose goal is
        // already met.
        assertEquals(2, inLog(QuestModule.WOLF_QUEST).displayType);
        assertTrue(chat("<" + QuestModule.WOLF_NAME + ">已就绪"));
    }

    @Test
    public void b_acceptRefusedBelowTheQuestsLevel() throws Exception {
        // The trial quest needs level 10, which this character has not reached, so ACCEPT brings
        // the refusal and nothing is logged.
        npc(TRIAL_ROW);
        waitFor("the quest's pages", () -> top() instanceof QuestDialog);
        keys(FIRE, FIRE, FIRE);
        waitFor("the refusal", () -> showing("您的等级不足10级"));
        assertTrue(chat("<" + QuestModule.TRIAL_NAME + ">未能接受"));
        assertNull(inLog(QuestModule.TRIAL_QUEST));
    }

    @Test
    public void c_questLogObjective() throws Exception {
        QuestPanel panel = log(0, "OBJECTIVE");
        // The objective text is a char array in the hint popup, held in a text field that
        // Animation declares, so it is read with two reflective steps.
        String hint = new String((char[]) field(field(panel, QuestPanel.class, "hintPopup"), unnamed.Animation.class, "text"));
        // No wolf has been killed yet, so the progress reads 0 out of WOLF_GOAL.
        assertTrue(hint, hint.contains(WorldModule.MONSTER_NAME) && hint.contains("0/" + QuestModule.WOLF_GOAL));
    }

    @Test
    public void d_questLogDetail() throws Exception {
        log(0, "DETAIL");
        waitFor("the quest's pages", () -> top() instanceof QuestDialog);
        assertEquals(QuestModule.WOLF_NAME, ((Quest) field(top(), QuestDialog.class, "quest")).name);
        assertEquals((byte) 1, field(top(), QuestDialog.class, "mode")); // the log's copy: no ACCEPT
    }

    @Test
    public void e_acceptADoneQuestMakesItReadyToHandIn() throws Exception {
        npc(LETTER_ROW);
        waitFor("the quest's pages", () -> top() instanceof QuestDialog);
        keys(FIRE, FIRE, FIRE);
        // Polled rather than asserted once, because the letter quest has to appear in the queue
        // with displayType 3.
        waitFor("in the log", () -> inLog(QuestModule.LETTER_QUEST) != null && inLog(QuestModule.LETTER_QUEST).displayType == 3);
    }

    @Test
    public void f_findPathRefusedForAQuestThatForbidsIt() throws Exception {
        // The second row of the log; at this point it holds the wolf quest from a and the letter
        // quest from e.
        log(1, "FIND PATH");
        waitFor("the refusal", () -> showing("此任务不允许使用自动寻径功能"));
    }

    @Test
    public void g_handInAtTheNpcGivesTheReward() throws Exception {
        // The letter quest is ready, so the same row now opens the hand-in RewardDialog instead of
        // the quest's pages.
        npc(LETTER_ROW);
        waitFor("the hand-in page", () -> top() instanceof RewardDialog);
        keys(FIRE, FIRE); // CONTINUE, COMPLETE
        waitFor("the reward", () -> showing("获得经验+" + QuestModule.REWARD_EXP));
        assertNull(inLog(QuestModule.LETTER_QUEST));
        assertTrue(chat("<" + QuestModule.LETTER_NAME + ">已完成"));
    }

    @Test
    public void h_questLogTeleportsToTheQuestsMap() throws Exception {
        log(0, "立刻传送");
        waitFor("试炼之地", () -> "试炼之地".equals(me().mapName) && top() instanceof GameScreen);
        // The teleport changes the map, so the test waits until the NPC is found again before
        // later tests talk to it.
        waitFor("the NPC", () -> SceneMap.getInstance().findEntityAnywhere(WorldModule.NPC_ID) != null);
        assertNotNull(inLog(QuestModule.WOLF_QUEST));
    }

    @Test
    public void i_questLogFindPathWalksToTheMonster() throws Exception {
        // The wolf's position is read before walking and serves as the fixed goal.
        short[] wolf = SceneMap.getInstance().findEntityAnywhere(WorldModule.MONSTER_ID).getPosition();
        log(0, "FIND PATH", "需击败");
        // Arrival means being within 20 units of the wolf on both axes; an exact match is not
        // required.
        waitFor("near the wolf", () -> Math.abs(me().tile.getPosition()[0] - wolf[0]) < 20 && Math.abs(me().tile.getPosition()[1] - wolf[1]) < 20);
    }

    @Test
    public void j_abandonTakesItOutOfTheLog() throws Exception {
        QuestPanel panel = log(0, "ABANDON");
        waitFor("abandoned", () -> chat("<" + QuestModule.WOLF_NAME + ">已放弃"));
        assertNull(inLog(QuestModule.WOLF_QUEST));
        // The letter quest was handed in during g, so the abandoned wolf quest was the last active
        // one and the list has no target left.
        assertNull(((ScrollableList) field(panel, QuestPanel.class, "allTab")).getTarget());
    }

    @Test
    public void k_availableQuestsFindPathToTheNpc() throws Exception {
        home();
        key(LSK);
        choose("CHARACTER", "MY QUESTS", "可接任务");
        waitFor("available quests", () -> top() instanceof PathFindScreen);
        ScrollableList list = (ScrollableList) field(top(), PathFindScreen.class, "menuList");
        // The abandoned wolf quest can be accepted again, so it shows as the first available
        // quest.
        assertEquals(QuestModule.WOLF_NAME, ((Quest) list.getTarget()).name);
        key(FIRE);
        choose("FIND PATH");
        short[] npc = SceneMap.getInstance().findEntityAnywhere(WorldModule.NPC_ID).getPosition();
        // Besides being within 20 units of the NPC, the player must no longer be blocked, so the
        // walk has ended.
        waitFor("near the NPC", () -> Math.abs(me().tile.getPosition()[0] - npc[0]) < 20 && Math.abs(me().tile.getPosition()[1] - npc[1]) < 20 && !me().blocked);
    }

    @Test
    public void l_ringQuestRefusedBelowItsLevel() throws Exception {
        npc(RING_ROW);
        waitFor("the refusal", () -> showing("您的等级不足" + QuestModule.RING_LEVEL + "级"));
    }

    @Test
    public void m_hotActivitiesDetail() throws Exception {
        home();
        key(LSK);
        choose("热点活动");
        // Waits for both activity entries to arrive in npcList before the rows are pressed.
        waitFor("the activities", () -> top() instanceof ActivityScreen && GameState.getInstance().npcList.size() == 2);
        assertEquals("野狼猎杀", ((ActivityEntry) GameState.getInstance().npcList.elementAt(0)).title);
        keys(DOWN, FIRE);
        choose("详情");
        waitFor("the detail", () -> top() instanceof ChatMessage2);
        // textChars is declared on AboutScreen, so the read works only because the ChatMessage2 on
        // top is an AboutScreen.
        assertTrue(new String((char[]) field(top(), com.ixrenia.mmorpg.wog.AboutScreen.class, "textChars")).contains("[活动奖励]"));
    }

    @Test
    public void n_hotActivityNotStartedCannotBeReached() throws Exception {
        home();
        key(LSK);
        choose("热点活动");
        waitFor("the activities", () -> top() instanceof ActivityScreen && GameState.getInstance().npcList.size() == 2);
        Thread.sleep(300);
        // Two DOWN presses pick the second activity, the one that has not started.
        keys(DOWN, DOWN, FIRE);
        choose("前往");
        waitFor("the refusal", () -> showing("该活动暂未开始"));
    }

    @Test
    public void o_luckyWheelSpins() throws Exception {
        npc(QuestModule.WHEEL);
        waitFor("the wheel kinds", () -> top() instanceof ConfigTable);
        key(LSK);
        // This is unnamed.GameState, the wheel screen, not this package's GameState that inLog
        // reads.
        waitFor("the wheel", () -> top() instanceof unnamed.GameState);
        key(LSK);
        waitFor("the prize", () -> showing("您获得") && showing(QuestModule.PRIZE));
        // One spin costs SPIN_COST from the WHEEL_COINS the character starts with.
        assertEquals(QuestModule.WHEEL_COINS - QuestModule.SPIN_COST, unnamed.GameState.getInstance().coins);
    }

    @Test
    public void p_spinRefusedWithoutCoins() throws Exception {
        key(LSK); // the result popup
        // Spins again with the coins that o left over, which are not enough.
        key(LSK);
        waitFor("the refusal", () -> showing("血耀币不足"));
    }

    @Test
    public void q_npcTaskRowReputationReward() throws Exception {
        // The reward can be claimed once: the first claim succeeds and the second, on the same
        // row, is refused.
        npc(QuestModule.REPUTATION);
        waitFor("the reward", () -> top() instanceof RewardDialog);
        key(LSK);
        waitFor("claimed", () -> showing("领取成功"));
        npc(QuestModule.REPUTATION);
        waitFor("the reward", () -> top() instanceof RewardDialog);
        key(LSK);
        waitFor("refused", () -> showing("您已经领取过"));
    }

    @Test
    public void r_claimRewardPaysWhatTheDonationEarnedOnce() throws Exception {
        // Before any donation nothing is due; a donation of DONATION silver pays the same amount
        // of experience once, and the next claim again finds nothing.
        npc("领取奖励");
        waitFor("nothing due", () -> showing("您当前没有可领取的奖励"));
        npc(QuestModule.DONATE);
        waitFor("donated", () -> showing("感谢您捐献" + QuestModule.DONATION + "银币"));
        npc("领取奖励");
        waitFor("paid", () -> showing("领取成功，获得经验+" + QuestModule.DONATION));
        npc("领取奖励");
        waitFor("paid once", () -> showing("您当前没有可领取的奖励"));
    }
}
