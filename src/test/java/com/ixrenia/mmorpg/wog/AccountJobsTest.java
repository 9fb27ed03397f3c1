/*
 * Drives the cover menu's account jobs with key presses through GameDriver, and checks both the
 * screens shown and the accounts that server records. The tests run in name order and share state:
 * b registers alice, whom c, d and e use; f changes her password to secret9, which g then uses;
 * and h looks up the mobile number that g stores. After each test closeAll returns to
 * MainMenuScreen, and z ends the MIDlet, so it has to stay last.
 */
package com.ixrenia.mmorpg.wog;

import static com.ixrenia.mmorpg.wog.GameDriver.*;
import static org.junit.Assert.*;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import unnamed.PopupDialog;
import unnamed.ServerSelectForm;

/** The account jobs of the cover menu, against the stand-in account server. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class AccountJobsTest {

    /**
     * Starts the game once for the whole class, so the accounts persist from one test to the next.
     */
    @BeforeClass
    public static void startGame() throws Exception {
        start();
    }

    /** Moves the cover menu's selection to a row, from the top, and opens it. */
    private static void menu(int row) throws InterruptedException {
        // Row 9 is the lowest row used, so ten UP presses reach row 0 from any selection that
        // stops at the top.
        for (int i = 0; i < 10; i++) {
            key(UP);
        }
        for (int i = 0; i < row; i++) {
            key(DOWN);
        }
        key(LSK);
    }

    @After
    public void closeAll() throws InterruptedException {
        // Each loop is capped at eight presses so that a screen that will not close cannot hang
        // the run; dialogs are cleared first, then screens are backed out.
        for (int i = 0; i < 8 && topDialog() != null; i++) {
            // a plain notice closes on OK, a form on BACK
            key(topDialog().getClass() == PopupDialog.class ? LSK : RSK);
        }
        for (int i = 0; i < 8 && !(top() instanceof MainMenuScreen); i++) {
            key(RSK);
        }
    }

    private static void register(String account, String password, String repeat) throws Exception {
        menu(1);
        key(LSK);
        fillForm(account, password, repeat, "");
        keys(DOWN, DOWN, DOWN, DOWN, LSK);
    }

    private static void login(String account, String password) throws Exception {
        menu(0);
        key(LSK);
        fillForm(account, password);
        key(LSK);
    }

    private static void waitShowing(String text) throws Exception {
        waitFor(text, () -> showing(text));
    }

    @Test
    public void a_registerRefusesPasswordsThatDiffer() throws Exception {
        register("alice", "secret1", "secret2");
        // Checked at once, with no waitFor, and assertNull confirms the account was never created
        // on the server.
        assertTrue(shown().toString(), showing("两次密码输入不一致"));
        assertNull(server.account("alice"));
    }

    @Test
    public void b_registerShowsTheServerList() throws Exception {
        register("alice", "secret1", "secret1");
        waitFor("server list", () -> topDialog() instanceof ServerSelectForm);
        // The server stores the password that was entered.
        assertEquals("secret1", server.account("alice").password);
    }

    @Test
    public void c_registerRefusesATakenAccount() throws Exception {
        // Refused because test b already registered alice.
        register("alice", "other1", "other1");
        waitShowing("已被注册");
    }

    @Test
    public void d_loginRefusesAWrongPassword() throws Exception {
        login("alice", "wrong1");
        waitShowing("密码错误");
    }

    @Test
    public void e_loginShowsTheServerList() throws Exception {
        login("alice", "secret1");
        waitFor("server list", () -> topDialog() instanceof ServerSelectForm);
    }

    @Test
    public void f_changePasswordThenLogInWithTheNewOne() throws Exception {
        menu(4);
        key(LSK);
        fillForm("alice", "secret1", "secret9", "secret9");
        keys(DOWN, DOWN, DOWN, DOWN, LSK);
        waitShowing("修改密码成功");
        assertEquals("secret9", server.account("alice").password);
        // the login form now holds the new password
        assertEquals("secret9", GameState.getInstance().chatBuffers[1]);
    }

    @Test
    public void g_completeProfile() throws Exception {
        menu(6);
        key(LSK);
        fillForm("alice", "secret9", "Alice", "110101", "13800000000");
        keys(DOWN, DOWN, DOWN, DOWN, DOWN, LSK);
        waitShowing("完善资料成功");
        assertEquals("13800000000", server.account("alice").mobile);
    }

    @Test
    public void h_retrievePassword() throws Exception {
        menu(3);
        key(LSK);
        // Looks up the mobile number that test g stored for alice.
        fillForm("alice", "13800000000");
        keys(DOWN, DOWN, LSK);
        waitShowing("获取密码成功");
    }

    @Test
    public void i_quickLoginWithoutSavedDataAsksForALogin() throws Exception {
        menu(5);
        key(LSK);
        waitShowing("游戏已被修复");
        // Called directly to clear the notice before the next menu row is opened in the same test.
        closeAll();
        menu(2);
        assertTrue(shown().toString(), showing("资料记录不足"));
    }

    @Test
    public void j_helpAbout() throws Exception {
        menu(7);
        assertTrue(top() instanceof AboutScreen);
        key(RSK);
        assertTrue(top() instanceof MainMenuScreen);
    }

    @Test
    public void k_officialSiteGoesToThePhonesBrowser() throws Exception {
        final StringBuffer requested = new StringBuffer();
        // Records the text of every emulator message, so the platform request for the site can be
        // seen.
        org.microemu.app.ui.Message.addListener((level, title, text, error) -> requested.append(text));
        menu(8);
        waitFor("a platform request", () -> requested.toString().contains("game_gameInfo"));
    }

    @Test
    public void y_quickLoginEntersTheWorldAgain() throws Exception {
        // A separate account, so alice's state from the earlier tests is left alone.
        register("quick", "secret1", "secret1");
        waitFor("server list", () -> topDialog() instanceof ServerSelectForm);
        closeAll();
        // a login keeps the account for the quick login
        enterWorld("quick", "快客");
        // Dropping the connections brings up the disconnect notice, which leads back to the cover.
        server.dropConnections();
        waitShowing("与服务器断开连接");
        // a user reads the dialog before choosing; the old connection's threads end meanwhile
        Thread.sleep(1000);
        key(RSK);
        waitFor("the cover", () -> top() == MainMenuScreen.getInstance() && topDialog() == null);
        menu(2);
        waitFor("the world", () -> top() instanceof unnamed.GameScreen && unnamed.SceneMap.getInstance().getFocus() != null);
        // The quick login entered the world with the first character of the quick account.
        assertEquals(server.account("quick").characters.get(0).id, GameState.getInstance().characterId);
        // The test ends disconnected and back at the cover, which z relies on after closeAll.
        server.dropConnections();
        waitShowing("与服务器断开连接");
        key(RSK);
    }

    @Test
    public void z_exitEndsTheMidlet() throws Exception {
        menu(9);
        // Passes once the emulator no longer reports a GameMidlet as the current MIDlet.
        waitFor("the MIDlet to end", () -> !(org.microemu.MIDletBridge.getCurrentMIDlet() instanceof GameMidlet));
    }
}
