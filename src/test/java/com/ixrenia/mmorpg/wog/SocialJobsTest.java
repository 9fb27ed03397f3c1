package com.ixrenia.mmorpg.wog;

import static com.ixrenia.mmorpg.wog.GameDriver.*;
import static org.junit.Assert.*;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import standin.SocialModule;
import unnamed.Actor;
import unnamed.ChatMessage;
import unnamed.ChatScreen;
import unnamed.CustomerServiceScreen;
import unnamed.FriendsScreen;
import unnamed.GameScreen;
import unnamed.GuildNoticeScreen;
import unnamed.MailScreen;
import unnamed.MailTradeScreen2;
import unnamed.MessageDialog;
import unnamed.Notifier;
import unnamed.PopupDialog2;
import unnamed.RankScreen;
import unnamed.SceneMap;
import unnamed.TradeMenu;

/** The chat, friends, team, mail and notice jobs, from inside the world, against the stand-in servers. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SocialJobsTest {

    /**
     * All tests share one world entered once and run in name order, so each builds on what the
     * earlier ones left: b_ reads a_'s chat lines, and h_ starts from the team g_ dissolved.
     */
    @BeforeClass
    public static void enter() throws Exception {
        start();
        enterWorld("hero", "hero1");
        // The later tests reach 莉莉 through the quick focus and her position, so they cannot start
        // before she is in view.
        waitFor("莉莉 in view", () -> SceneMap.getInstance().findEntityAnywhere(SocialModule.PEER_ID) != null);
    }

    /** Back to the bare HUD: popups are confirmed, screens closed. */
    static void home() throws Exception {
        // Capped at 8 presses so a screen that never closes leaves the loop instead of hanging.
        // RSK closes a screen when nothing is shown; otherwise FIRE confirms the popup on top.
        for (int i = 0; i < 8 && !(top() instanceof GameScreen && shown().isEmpty()); i++) {
            key(shown().isEmpty() ? RSK : FIRE);
        }
    }

    /** HUD menu (-6): the row-th entry. */
    static void menu(int row) throws Exception {
        // Starts from the bare HUD so LSK opens the HUD menu and not the softkey of whatever
        // screen is open.
        home();
        key(LSK);
        for (int i = 0; i < row; i++) {
            key(DOWN);
        }
        key(LSK);
    }

    /** The player menu of 莉莉: quick focus (FIRE) lists the NPC, the monster, then her; once she is the target, FIRE opens it. */
    static void playerMenu(int row) throws Exception {
        home();
        // A target kept from an earlier test is reused. The quick focus cycle only runs when there
        // is none, because stepping past the NPC and the monster again would land on someone else.
        if (SceneMap.getInstance().getFocus().getTarget() == null) {
            keys(FIRE, RIGHT, RIGHT);
        }
        key(FIRE);
        for (int i = 0; i < row; i++) {
            key(DOWN);
        }
        key(LSK);
    }

    /** The newest line in the chat. */
    static String newest() {
        // An empty chat gives "" so callers polling with contains keep waiting instead of
        // throwing. The newest line is at index 0.
        return Notifier.getInstance().allMessages.isEmpty() ? ""
                : ((ChatMessage) Notifier.getInstance().allMessages.firstElement()).getTitle();
    }

    static void waitForLine(String text) throws Exception {
        waitFor("chat line " + text, () -> newest().contains(text));
    }

    /** What the top screen draws. */
    static String drawn() {
        // Joins both recorded text channels so a check matches however the screen drew its text.
        SlipKit.Rec g = new SlipKit.Rec();
        top().paint(g);
        return g.text() + g.chars;
    }

    @Test
    public void a_chatOnChannel() throws Exception {
        // 48 is the MIDP key code for the 0 key, which opens the chat form.
        key(48);
        fillForm("大家好");
        waitForLine("[世]</c><c=0xA3E359>hero1</c>:<c=0xFFF400>大家好");
        // the team channel without a team: the server's refusal shows, the text is kept for sending again
        key(48);
        waitFor("chat form", () -> Display.getDisplay(GameCanvas.getInstance().midlet).getCurrent() instanceof Form);
        Form form = (Form) Display.getDisplay(GameCanvas.getInstance().midlet).getCurrent();
        ((ChoiceGroup) form.get(1)).setSelectedIndex(3, true);
        fillForm("集合了");
        waitForLine("[队]</c><c=0x3F9EFF>您还没有队伍");
        // The refused text stays in unsentText rather than being cleared.
        assertEquals("集合了", Notifier.getInstance().unsentText);
    }

    @Test
    public void b_chatRoom() throws Exception {
        home();
        key(RSK);
        waitFor("chat room", () -> top() instanceof ChatScreen);
        assertTrue(drawn().contains("hero1:大家好"));
        // Five steps right reach the tab that holds the team line but not the world line.
        keys(RIGHT, RIGHT, RIGHT, RIGHT, RIGHT);
        assertTrue(drawn().contains("您还没有队伍"));
        assertFalse(drawn().contains("大家好"));
    }

    @Test
    public void c_privateMessage() throws Exception {
        playerMenu(1);
        fillForm("在吗");
        waitForLine("莉莉对您说:</c><c=0xE2CECD>收到，hero1！你说的是“在吗”吧？");
        // Newest first: the reply is at 0 and the player's own message just below it at 1.
        assertTrue(((ChatMessage) Notifier.getInstance().allMessages.elementAt(1)).getTitle().contains("您对莉莉说:</c><c=0xE2CECD>在吗"));
    }

    @Test
    public void d_addFriendFromPlayer() throws Exception {
        playerMenu(6);
        // Row 6 opens a submenu: its first entry adds a friend, the next invites to the guild.
        key(LSK);
        waitForLine("已将莉莉加为好友");
        // no guild of one's own: the server says so
        playerMenu(6);
        keys(DOWN, LSK);
        waitForLine("您还没有加入公会，不能邀请他人");
    }

    @Test
    public void e_teleportToFriend() throws Exception {
        menu(5);
        key(RIGHT);
        waitFor("friends", () -> drawn().contains("莉莉"));
        keys(DOWN, LSK, DOWN, LSK, DOWN, DOWN, DOWN, DOWN, LSK);
        Actor peer = SceneMap.getInstance().findEntityAnywhere(SocialModule.PEER_ID);
        // Beside means 32 pixels to her left.
        waitFor("the player beside 莉莉", () -> SceneMap.getInstance().getFocus().getPosition()[0] == peer.getPosition()[0] - 32);
    }

    @Test
    public void f_friendTabs() throws Exception {
        menu(5);
        key(RIGHT);
        waitFor("friends", () -> drawn().contains("莉莉 - 20级[星辰]"));
        key(RIGHT);
        waitFor("master tab", () -> drawn().contains("您还没有师徒关系"));
        key(RIGHT);
        waitFor("spouse tab", () -> drawn().contains("您还没有结婚"));
        // blacklist her from the friends tab: she moves to the blacklist
        keys(LEFT, LEFT);
        waitFor("friends", () -> drawn().contains("莉莉"));
        keys(DOWN, LSK, DOWN, LSK, UP, LSK);
        waitForLine("已将莉莉加入黑名单");
        keys(RIGHT, RIGHT, RIGHT);
        waitFor("blacklist", () -> drawn().contains("莉莉"));
        // adding someone who does not exist
        keys(LEFT, LEFT, LEFT);
        // An empty list draws nothing new, so there is nothing to wait on; the test can only
        // sleep.
        Thread.sleep(1500); // the tab loads its (empty) list
        keys(LSK, LSK);
        fillForm("路人甲");
        waitForLine("角色路人甲不存在");
    }

    @Test
    public void g_teamFromPlayer() throws Exception {
        playerMenu(5);
        // Two members: the player and 莉莉.
        waitFor("my team", () -> GameState.getInstance().teamMembers.size() == 2);
        // the leader's menu in the team tab: kick her out
        menu(5);
        keys(DOWN, LSK, DOWN, DOWN, LSK);
        waitForLine("莉莉被请离了队伍，队伍已解散");
        // Dissolving empties the list completely; the player does not stay on as a one-man team.
        assertEquals(0, GameState.getInstance().teamMembers.size());
    }

    @Test
    public void h_answerInvitations() throws Exception {
        // 莉莉 in the team summons the player, who has walked off, to her side
        playerMenu(5);
        waitFor("my team", () -> GameState.getInstance().teamMembers.size() == 2);
        Actor peer = SceneMap.getInstance().findEntityAnywhere(SocialModule.PEER_ID);
        // Holding DOWN for 400 ms walks the player off her row. The assert then proves the summons
        // really has to move him.
        GameCanvas.getInstance().keyPressed(DOWN);
        Thread.sleep(400);
        GameCanvas.getInstance().keyReleased(DOWN);
        assertNotEquals(peer.getPosition()[1], SceneMap.getInstance().getFocus().getPosition()[1]);
        waitFor("her summons", () -> top() instanceof MessageDialog);
        key(LSK);
        waitFor("the player beside 莉莉", () -> SceneMap.getInstance().getFocus().getPosition()[1] == peer.getPosition()[1]
                && SceneMap.getInstance().getFocus().getPosition()[0] == peer.getPosition()[0] - 32);
        menu(5);
        keys(DOWN, LSK, DOWN, DOWN, LSK);
        waitForLine("莉莉被请离了队伍，队伍已解散");
        // another player's team invitation: agreeing puts both in one team
        int hero = server.account("hero").characters.get(0).id;
        SecondPlayer rival = new SecondPlayer("rival", "rival1");
        home();
        rival.send(8247, hero);
        waitFor("team invitation", () -> top() instanceof MessageDialog);
        key(LSK);
        waitFor("in rival1's team", () -> GameState.getInstance().teamMembers.size() == 2);
        // Waits until the rival has the answer before his next request, so he acts as a team
        // leader only once the team exists.
        rival.await(0x204201);
        // he adds 莉莉, sends her off and makes the player leader: the player's team follows each change
        rival.send(8247, SocialModule.PEER_ID);
        waitFor("a team of three", () -> GameState.getInstance().teamMembers.size() == 3);
        // Byte 0 with her id sends her off; byte 3 with the player's id hands over the lead, as
        // the waits that follow show.
        rival.send(8257, (byte) 0, SocialModule.PEER_ID);
        waitFor("莉莉 sent off", () -> GameState.getInstance().teamMembers.size() == 2);
        rival.send(8257, (byte) 3, hero);
        waitFor("the player leads", () -> GameState.getInstance().activeChannel == hero);
        // his guild invitation: agreeing makes the player a member of his guild
        rival.send(8260, "雄鹰");
        // The guild must exist before he can invite into it.
        rival.await(0x204401);
        rival.send(8272, hero);
        waitFor("guild invitation", () -> top() instanceof MessageDialog);
        key(LSK);
        waitFor("in his guild", () -> ((unnamed.PlayerData) SceneMap.getInstance().getFocus().getHost()).mapKey > 0);
        rival.awaitTip("hero1加入了公会【雄鹰】");
        // he becomes a friend; a private message to him, sent after he has left the game, is refused
        menu(5);
        key(RIGHT);
        Thread.sleep(1500); // the tab loads its (empty) list
        keys(LSK, LSK);
        fillForm("rival1");
        waitForLine("已将rival1加为好友");
        menu(5);
        key(RIGHT);
        waitFor("friends", () -> drawn().contains("rival1 - 1级[雄鹰]"));
        keys(DOWN, LSK);
        choose("互动", "私聊");
        // he leaves the game: the team is gone
        rival.close();
        waitForLine("rival1离开了队伍，队伍已解散");
        fillForm("在吗");
        waitForLine("[系]</c>rival1不在线，消息未能送达");
        // his row keeps his own level, and a team invitation finds him offline
        menu(5);
        key(RIGHT);
        waitFor("offline friend", () -> drawn().contains("rival1 - 1级[离线]"));
        keys(DOWN, LSK);
        choose("互动", "组队");
        waitForLine("系统</c>:rival1不在线");
        // chat goes on
        home();
        key(48);
        fillForm("还有人吗");
        waitForLine("hero1</c>:<c=0xFFF400>还有人吗");
        // a player who has left the game is added by name
        new SecondPlayer("ben", "ben1").close();
        menu(5);
        key(RIGHT);
        waitFor("friends", () -> drawn().contains("rival1"));
        // With rows in the list, LSK opens the options where 添加 is chosen, instead of the direct
        // LSK, LSK used on an empty tab.
        key(LSK);
        choose("添加");
        fillForm("ben1");
        waitForLine("已将ben1加为好友");
    }

    @Test
    public void i_mailInbox() throws Exception {
        menu(3);
        key(LSK);
        waitFor("inbox", () -> top() instanceof MailScreen && drawn().contains("欢迎来到新手村"));
        keys(LSK, LSK);
        waitFor("the mail", () -> top() instanceof MailTradeScreen2 && drawn().contains("勇士，欢迎你！附上100银币"));
        keys(LSK, DOWN, LSK);
        waitFor("coins taken", () -> showing("获得100银币"));
        // FIRE closes the coin popup; the second claim must then find nothing.
        key(FIRE);
        keys(LSK, DOWN, LSK);
        waitFor("nothing left", () -> showing("没有可领取的附件"));
    }

    @Test
    public void j_writeMail() throws Exception {
        playerMenu(2);
        waitFor("compose", () -> top() instanceof TradeMenu && drawn().contains("莉莉"));
        keys(DOWN, DOWN, LSK);
        fillForm("明天一起打怪吧");
        // Sending with no title must be refused first; four steps up then return to the title
        // field.
        keys(DOWN, DOWN, DOWN, LSK);
        waitFor("no title", () -> showing("请填写邮件标题"));
        keys(FIRE, UP, UP, UP, UP, LSK);
        fillForm("约战");
        keys(DOWN, DOWN, DOWN, DOWN, LSK);
        waitFor("sent", () -> showing("邮件已发送给莉莉"));
        menu(3);
        key(LSK);
        waitFor("her answer in the inbox", () -> top() instanceof MailScreen && drawn().contains("答复：约战(莉莉"));
    }

    @Test
    public void k_callGm() throws Exception {
        menu(12);
        keys(DOWN, DOWN, LSK);
        waitFor("customer service", () -> top() instanceof CustomerServiceScreen);
        key(LSK);
        waitFor("nothing entered", () -> showing("请先输入提交内容"));
        // The first FIRE dismisses the warning, the second opens the input.
        keys(FIRE, FIRE);
        fillForm("我的坐骑不见了");
        key(LSK);
        waitFor("sent", () -> showing("您的问题已提交"));
    }

    @Test
    public void l_gameNotices() throws Exception {
        menu(12);
        key(LSK);
        waitFor("notice board", () -> top() instanceof GuildNoticeScreen && drawn().contains("新手活动开启"));
        keys(DOWN, LSK);
        waitFor("the notice", () -> top() instanceof PopupDialog2 && drawn().contains("新手村每日登录可领取银币奖励"));
    }

    @Test
    public void m_rankings() throws Exception {
        menu(9);
        key(LSK);
        // Rows read rank|name|value|, 莉莉 first with level 20 and the player second with level 1.
        waitFor("level board", () -> top() instanceof RankScreen && drawn().contains("1|莉莉|20|2|hero1|1|"));
        key(RIGHT);
        waitFor("wealth board", () -> drawn().contains("1|莉莉|5000|2|hero1|"));
    }
}
