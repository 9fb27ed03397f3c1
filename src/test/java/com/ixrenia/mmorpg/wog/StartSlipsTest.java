/*
 * Checks the start path and a few drawing and lookup routines of the client: login replies and the
 * typed account, MIDlet resume and settings load, the register form, the name and title line, the
 * quick focus strip, the tile path finder and the help text. Some tests drive the running game
 * with GameDriver keys and wait for shown text; others call handlers and private methods directly
 * through SlipKit and record painting with SlipKit.Rec. Shared state changed along the way, such
 * as the screen stack, the options, the chat buffers and the scene grid, is put back.
 */
package com.ixrenia.mmorpg.wog;

import static com.ixrenia.mmorpg.wog.GameDriver.*;
import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

import unnamed.Actor;
import unnamed.Dialog;
import unnamed.PlayerData;
import unnamed.PopupDialog;
import unnamed.QuickFocusPanel;
import unnamed.RegisterForm;
import unnamed.ResultCallback;
import unnamed.SaveManager;
import unnamed.SceneMap;
import unnamed.ScreenManager;
import unnamed.TilePathFinder;

/** Slips on the start path: the cover menu's login, start and resume, and what the map draws over players. */
public class StartSlipsTest {

    @BeforeClass
    public static void startGame() throws Exception {
        start();
    }

    private static void closeAll() throws InterruptedException {
        // At most 8 presses: LSK closes a plain PopupDialog, RSK backs out of anything else, and
        // the bound stops a dialog that never closes from looping forever.
        for (int i = 0; i < 8 && topDialog() != null; i++) {
            key(topDialog().getClass() == PopupDialog.class ? LSK : RSK);
        }
    }

    @Test
    public void loginFailureSaysLoginNotRegister() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeInt(0);
        out.writeByte(0);
        out.writeUTF("");
        MainMenuScreen menu = MainMenuScreen.getInstance();
        // The reply body (an int 0, a byte 0 and a UTF string) goes in with message id 4098; the
        // menu's newest child must be the popup, which is removed again so it does not linger.
        MainMenuScreen.handleRegisterResponse(menu, 4098, bytes.toByteArray());
        PopupDialog shown = (PopupDialog) menu.children.lastElement();
        menu.children.removeElement(shown);
        assertTrue(text(shown), text(shown).contains("登录失败，发生未知错误"));
    }

    @Test
    public void loginKeepsTheTypedAccountForNextTime() throws Exception {
        // A name made from the clock, "k" and up to five digits, so each run types an account not
        // used before.
        String name = "k" + (System.currentTimeMillis() % 100000);
        closeAll();
        // Ten UPs put the cover menu cursor on its top row wherever it was; the two LSK presses
        // then lead into the form.
        for (int i = 0; i < 10; i++) {
            key(UP);
        }
        key(LSK);
        key(LSK);
        fillForm(name, "secret1");
        key(LSK);
        // Clearing the account makes loadPlayer read it back from the save, which must hold the
        // name just typed.
        GameState.getInstance().account = null;
        new SaveManager().loadPlayer();
        assertEquals(name, GameState.getInstance().account);
        // The login is then expected to be refused with a popup containing 不存在, which is closed so
        // later tests start clean.
        waitFor("login refused", () -> showing("不存在"));
        closeAll();
    }

    @Test
    public void resumeDoesNotStartTheGameAgain() throws Exception {
        Vector screens = (Vector) SlipKit.get(ScreenManager.getInstance(), "screens");
        Vector saved = (Vector) screens.clone();
        // The screen stack is emptied before startApp runs as a resume; it must add no screen, and
        // the saved screens go back in their order in finally.
        screens.removeAllElements();
        try {
            GameCanvas.getInstance().midlet.startApp();
            assertEquals(0, ScreenManager.getInstance().getScreenCount());
        } finally {
            screens.removeAllElements();
            for (int i = 0; i < saved.size(); i++) {
                screens.addElement(saved.elementAt(i));
            }
        }
    }

    @Test
    public void savedOptionsAreReadAtStart() throws Exception {
        boolean[] options = GameState.getInstance().optionEnabled;
        boolean was = options[1];
        // Option 1 is flipped and saved, flipped back only in memory, and setMidlet must then read
        // the saved value: if it was false, true is saved and read back. The original is saved
        // again before the assert.
        options[1] = !was;
        new SaveManager().saveSettings();
        options[1] = was;
        GameCanvas.getInstance().setMidlet(GameCanvas.getInstance().midlet);
        boolean read = options[1];
        options[1] = was;
        new SaveManager().saveSettings();
        assertEquals(!was, read);
    }

    @Test
    public void profileFormDownStopsOnOk() throws Exception {
        String[] buffers = GameState.getInstance().chatBuffers;
        String account = buffers[0], password = buffers[1];
        // The form is built while chat buffers 0 and 1 hold an account and password, and the
        // buffers are restored right after the constructor.
        buffers[0] = "alice1";
        buffers[1] = "secret1";
        final boolean[] submitted = new boolean[1];
        RegisterForm form = new RegisterForm(new ResultCallback() {
            public void onResult(Dialog dialog) {
                submitted[0] = true;
            }
        });
        buffers[0] = account;
        buffers[1] = password;
        // Eight DOWNs go past the last row, so the cursor must stop on OK for FIRE to submit and
        // run the callback.
        for (int i = 0; i < 8; i++) {
            form.onKey(DOWN);
        }
        form.onKey(FIRE);
        assertTrue(submitted[0]);
    }

    @Test
    public void guildTitleTagsViceLeaders() throws Exception {
        PlayerData p = new PlayerData();
        p.name = "bob";
        p.guildTitle = "龙门";
        p.guildRole = 1;
        SlipKit.Rec g = new SlipKit.Rec();
        // guildRole 1 must add the vice-leader tag after the guild title in the drawn line;
        // drawNameAndTitles is private and is reached through SlipKit.call.
        SlipKit.call(p, "drawNameAndTitles", new Class<?>[] {javax.microedition.lcdui.Graphics.class, int.class, int.class,
                int.class, int.class, boolean.class, boolean.class}, g, 0, 0xffffff, 100, 100, true, false);
        assertTrue(g.text(), g.text().contains("龙门<副会长>"));
    }

    @Test
    public void quickFocusFramesTheIconOfTheSelectedTarget() throws Exception {
        // Three actors, each with its own head image, so the image drawn first tells which entry
        // was framed.
        Vector actors = new Vector();
        Image[] heads = new Image[3];
        for (int i = 0; i < 3; i++) {
            PlayerData p = new PlayerData();
            heads[i] = new Image();
            SlipKit.set(p, "image", heads[i]);
            Actor a = SlipKit.bare(Actor.class);
            SlipKit.set(a, "host", p);
            actors.addElement(a);
        }
        QuickFocusPanel panel = SlipKit.bare(QuickFocusPanel.class);
        SlipKit.set(panel, "entries", actors);
        SlipKit.set(panel, "firstVisible", 1);
        SlipKit.set(panel, "selectedIndex", 1);
        SlipKit.Rec g = new SlipKit.Rec();
        panel.paintContent(g, (short) 0, (short) 0, (short) 220, (short) 20, 0);
        // the first slot drawn is the selected target's, the one with the frame
        assertSame(heads[1], g.images.get(0));
    }

    @Test
    public void autoPathFindsTheNodeBesideTheWalker() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeByte(8);
        out.writeByte(8);
        out.writeShort(1);
        // one node, at x 24, y 8: right of the walker's ring
        out.writeInt(((8 << 8) + 24) << 4);
        // The node's int packs y above x and shifts the pair 4 bits: ((8 << 8) + 24) << 4 is 2072
        // << 4, which is 33152.
        TilePathFinder finder = TilePathFinder.load(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
        // A 64 by 64 TileMap whose flag bytes are all zero replaces SceneMap's grid until finally;
        // a 1 by 1 walker at 12, 12 must get a node back.
        Object open = SlipKit.bare(Class.forName("unnamed.TileMap"));
        SlipKit.set(open, "width", (short) 64);
        SlipKit.set(open, "height", (short) 64);
        SlipKit.set(open, "cellFlags", new byte[64 * 64]);
        Actor walker = SlipKit.bare(Actor.class);
        SlipKit.set(walker, "tileWidth", (byte) 1);
        SlipKit.set(walker, "tileHeight", (byte) 1);
        Object grid = SlipKit.get(SceneMap.getInstance(), "grid");
        SlipKit.set(SceneMap.getInstance(), "grid", open);
        try {
            assertNotNull(SlipKit.call(finder, "findNearestNode", new Class<?>[] {Actor.class, short.class, short.class},
                    walker, (short) 12, (short) 12));
        } finally {
            SlipKit.set(SceneMap.getInstance(), "grid", grid);
        }
    }

    @Test
    public void helpNumbersTheNewPlayerTipsInTurn() throws Exception {
        // The help text of AboutScreen must number the tips 3 and 4 after line breaks.
        String help = new String((char[]) SlipKit.get(new AboutScreen(), "textChars"));
        assertTrue(help, help.contains("<br>3.使用法术") && help.contains("<br>4.多与玩家交流"));
    }
}
