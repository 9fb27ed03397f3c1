package com.ixrenia.mmorpg.wog;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextField;

import static org.junit.Assert.assertNotNull;

import standin.StandInServer;
import standin.WorldModule;
import unnamed.GameTextTranslator;
import unnamed.InputForm;
import unnamed.ItemMenu;
import unnamed.MenuItem;
import unnamed.Panel2;
import unnamed.PopupDialog;
import unnamed.ScreenManager;

/** Starts the stand-in servers and the MIDlet in MicroEmulator once per JVM, and drives it by keys. */
final class GameDriver {

    /**
     * Arrow and soft keys are negative canvas codes. Digit keys are passed as their chars, for
     * example '3' = 51 and 48 = '0'.
     */
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LSK = -6, RSK = -7;

    static StandInServer server;

    private GameDriver() {
    }

    static synchronized void start() throws Exception {
        if (server != null) {
            return;
        }
        // the battlefield call comes long after a test class is done (WorldJobsTest shortens it)
        WorldModule.BATTLEFIELD_DELAY = 3600000;
        server = new StandInServer();
        // The JAD is written after start() so that serverUrl carries the port httpPort() reports.
        server.start(0, 0);
        File jad = File.createTempFile("wog", ".jad");
        jad.deleteOnExit();
        FileWriter w = new FileWriter(jad);
        w.write("MIDlet-1: WOG, , com.ixrenia.mmorpg.wog.GameMidlet\nMIDlet-Name: WOG\nMIDlet-Vendor: ixrenia\n"
                + "MIDlet-Version: 1.2.0\nappid: 1\nserverUrl: http://127.0.0.1:" + server.httpPort() + "/wogsrv/wogserver\n");
        w.close();
        org.microemu.app.Headless.main(new String[] {"--usesystemclassloader", "--propertiesjad", jad.getPath(),
                "com.ixrenia.mmorpg.wog.GameMidlet"});
        // No key is sent before the game's resources have loaded.
        waitFor("resources loaded", () -> GameResources.loaded);
        // the logo shows for a second before the menu takes keys
        Thread.sleep(1500);
    }

    /**
     * After 10 s (200 × 50 ms) the key is sent anyway. The 30 ms pause after press and release
     * lets the canvas handle it before the next key.
     */
    static void key(int code) throws InterruptedException {
        // the canvas drops keys while it waits for a reply, so a key waits (10 s at most) for the reply first
        for (int i = 0; i < 200 && DialogManager.getInstance().isTimeoutShown(); i++) {
            Thread.sleep(50);
        }
        GameCanvas.getInstance().keyPressed(code);
        GameCanvas.getInstance().keyReleased(code);
        Thread.sleep(30);
    }

    static void keys(int... codes) throws InterruptedException {
        for (int c : codes) {
            key(c);
        }
    }

    /**
     * Polls every 50 ms for up to 10 s. A RuntimeException or a null result counts as false, so
     * conditions may read half-built state. Checked exceptions propagate at once.
     */
    static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            Boolean ok;
            try {
                ok = condition.call();
            } catch (RuntimeException e) {
                ok = false;
            }
            if (Boolean.TRUE.equals(ok)) {
                return;
            }
            Thread.sleep(50);
        }
        // The message lists the popups on show, to tell what blocked the wait.
        throw new AssertionError("timed out waiting for: " + what + "; shown: " + shown());
    }

    static Panel2 top() {
        return ScreenManager.getInstance().getTopScreen();
    }

    /** The dialog the user sees on top: the global one, else the top screen's newest child. */
    static PopupDialog topDialog() {
        if (DialogManager.getInstance().getCount() > 0) {
            return DialogManager.getInstance().peek();
        }
        Panel2 p = top();
        // Every child is cast to PopupDialog. A child of another type throws ClassCastException,
        // which counts as false inside waitFor.
        return p == null || p.children.isEmpty() ? null : (PopupDialog) p.children.lastElement();
    }

    /** Title and text of every popup on show, top screen first. */
    static List<String> shown() {
        List<String> texts = new ArrayList<String>();
        Panel2 p = top();
        if (p != null) {
            for (int i = 0; i < p.children.size(); i++) {
                texts.add(text((PopupDialog) p.children.elementAt(i)));
            }
        }
        for (int i = 0; i < DialogManager.getInstance().getCount(); i++) {
            texts.add(text(DialogManager.getInstance().peek()));
        }
        return texts;
    }

    static String text(PopupDialog d) {
        try {
            Field title = PopupDialog.class.getDeclaredField("title");
            Field content = PopupDialog.class.getDeclaredField("content");
            title.setAccessible(true);
            content.setAccessible(true);
            // content may be null and is then shown as empty. title is printed as it is.
            char[] c = (char[]) content.get(d);
            return d.getClass().getSimpleName() + ":" + title.get(d) + ":" + (c == null ? "" : new String(c));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    static boolean showing(String part) {
        for (String s : shown()) {
            if (s.contains(part)) {
                return true;
            }
        }
        return false;
    }

    /** Fills the native input form that is on show, as a user types, and confirms it. */
    static void fillForm(String... values) throws Exception {
        waitFor("an input form", () -> Display.getDisplay(GameCanvas.getInstance().midlet).getCurrent() instanceof InputForm);
        Displayable d = Display.getDisplay(GameCanvas.getInstance().midlet).getCurrent();
        InputForm form = (InputForm) d;
        int field = 0;
        // Values fill the TextFields in order, and other items are skipped. Extra values are
        // ignored, and fields left over keep their text.
        for (int i = 0; i < form.size() && field < values.length; i++) {
            if (form.get(i) instanceof TextField) {
                ((TextField) form.get(i)).setString(values[field++]);
            }
        }
        Field confirm = InputForm.class.getDeclaredField("confirmCommand");
        confirm.setAccessible(true);
        // Fires the confirm command directly, as if the user had chosen it.
        form.commandAction((Command) confirm.get(form), form);
    }

    /** Moves the cover menu's selection to a row, from the top, and opens it. */
    static void menu(int row) throws InterruptedException {
        // Ten UPs put the selection on the first row, so row is counted from the top whatever was
        // selected before.
        for (int i = 0; i < 10; i++) {
            key(UP);
        }
        for (int i = 0; i < row; i++) {
            key(DOWN);
        }
        key(LSK);
    }

    /**
     * From the cover: registers the account (password secret1), or logs in when the stand-in
     * knows it, picks the server and waits for the character slots.
     */
    static void toCharacters(String account) throws Exception {
        if (server.account(account) == null) {
            menu(1);
            key(LSK);
            // The registration form takes the account, the password twice, and an empty fourth
            // field.
            fillForm(account, "secret1", "secret1", "");
            keys(DOWN, DOWN, DOWN, DOWN, LSK);
        } else {
            menu(0);
            key(LSK);
            fillForm(account, "secret1");
            key(LSK);
        }
        waitFor("server list", () -> topDialog() instanceof unnamed.ServerSelectForm);
        // Two DOWNs pick the third server in the list.
        keys(DOWN, DOWN, LSK);
        waitFor("character slots", () -> topDialog() instanceof unnamed.CharacterSelect);
    }

    /**
     * From the cover into the world: toCharacters, then enters with the account's first character,
     * or creates one with this name when the account has none; waits until the player stands on
     * the map.
     */
    static void enterWorld(String account, String character) throws Exception {
        toCharacters(account);
        if (server.account(account).characters.isEmpty()) {
            keys(LSK, LSK);
            fillForm(character);
            keys(DOWN, LSK);
        } else {
            keys(LSK, LSK);
        }
        waitFor("the world", () -> top() instanceof unnamed.GameScreen && unnamed.SceneMap.getInstance().getFocus() != null);
    }

    /** Presses the shortcut digit of each label in turn in the open option menu (and its sub menu). */
    static void choose(String... labels) throws Exception {
        Field overlay = Panel2.class.getDeclaredField("overlay");
        Field items = ItemMenu.class.getDeclaredField("items");
        overlay.setAccessible(true);
        items.setAccessible(true);
        ItemMenu menu = (ItemMenu) overlay.get(top());
        for (String label : labels) {
            assertNotNull("no menu for " + label, menu);
            MenuItem chosen = null;
            StringBuilder all = new StringBuilder();
            for (Object o : (Vector<?>) items.get(menu)) {
                all.append(((MenuItem) o).getLabel()).append(' ');
                // Labels are translated before comparing. The next label is searched in the chosen
                // item's sub menu, and a null sub menu fails the assert.
                if (((MenuItem) o).getLabel().equals(GameTextTranslator.getInstance().translate(label))) {
                    chosen = (MenuItem) o;
                }
            }
            assertNotNull(label + " not in " + all, chosen);
            key(chosen.getValue());
            menu = chosen.getSubMenu();
        }
    }
}
