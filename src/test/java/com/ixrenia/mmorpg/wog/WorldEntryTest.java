package com.ixrenia.mmorpg.wog;

import static com.ixrenia.mmorpg.wog.GameDriver.*;
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import standin.StandInServer;
import unnamed.Actor;
import unnamed.CharacterSelect;
import unnamed.CreateCharacterScreen;
import unnamed.GameScreen;
import unnamed.PlayerData;
import unnamed.SceneMap;
import unnamed.ServerSelectForm;

/** The world-entry jobs (server, characters, entering, lost connection) against the stand-in servers. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class WorldEntryTest {

    /**
     * Tests run in name order on one session. b1_ sorts before b_, because '1' comes before '_'.
     */
    @BeforeClass
    public static void startGame() throws Exception {
        start();
    }

    /** The player's actor has the focus, at its place on the stand-in's map (the client puts it on whole 16 px cells). */
    private static void assertStandsOnTheMap(StandInServer.Character c) throws Exception {
        waitFor("the player on the map", () -> SceneMap.getInstance().getFocus() != null);
        Actor me = SceneMap.getInstance().getFocus();
        assertEquals(c.id, me.id);
        assertEquals(c.name, ((PlayerData) me.getHost()).name);
        assertSame(me, SceneMap.getInstance().findEntityAnywhere(c.id));
        assertNotNull(SceneMap.getInstance().getTile(StandInServer.MAP_TILE));
        // Only 16 px cells are compared: x 100 and 110 are both cell 6.
        assertArrayEquals(new int[] {c.x / 16, c.y / 16}, new int[] {me.getPosition()[0] / 16, me.getPosition()[1] / 16});
        assertEquals(c.id, GameState.getInstance().characterId); // the character a reconnect enters with
    }

    @Test
    public void a_chooseServerShowsTheCharacters() throws Exception {
        toCharacters("walker");
        // A new account's first character slot is empty.
        assertNull(GameState.getInstance().characters[0]);
    }

    @Test
    public void b_createRefusesABlankName() throws Exception {
        key(LSK);
        waitFor("create screen", () -> topDialog() instanceof CreateCharacterScreen);
        // DOWN then LSK submits the form with the name still blank.
        keys(DOWN, LSK);
        assertTrue(shown().toString(), showing("角色名必须填写"));
        key(LSK);
    }

    /** The stand-in drops the connection; the lost-connection dialog's right key leads back to the cover. */
    private static void droppedToTheCover() throws Exception {
        server.dropConnections();
        waitFor("the lost-connection dialog", () -> showing("与服务器断开连接"));
        key(RSK);
        // The cover is the main menu with no dialog over it.
        waitFor("the cover", () -> top() == MainMenuScreen.getInstance() && topDialog() == null);
    }

    @Test
    public void b1_lostConnectionAtTheCharacters() throws Exception {
        // nothing is sent from the character list, so only the reader can see the end of the stream
        droppedToTheCover();
        toCharacters("walker");
    }

    @Test
    public void c_createEntersTheWorld() throws Exception {
        keys(UP, LSK);
        fillForm("walker1");
        keys(DOWN, LSK);
        waitFor("the world", () -> top() instanceof GameScreen);
        assertStandsOnTheMap(server.account("walker").characters.get(0));
    }

    @Test
    public void d_lostConnectionBackToTheCover() throws Exception {
        droppedToTheCover();
        // A dropped connection clears the client.
        assertNull(GameState.getInstance().gameClient);
    }

    @Test
    public void e_selectCharacterEntersTheWorld() throws Exception {
        toCharacters("walker");
        keys(LSK, LSK);
        waitFor("the world", () -> top() instanceof GameScreen && SceneMap.getInstance().getFocus() != null);
        assertStandsOnTheMap(server.account("walker").characters.get(0));
    }

    @Test
    public void f_lostConnectionReconnects() throws Exception {
        // a few steps down first: the reconnect enters where the player stood
        GameCanvas.getInstance().keyPressed(DOWN);
        Thread.sleep(400);
        GameCanvas.getInstance().keyReleased(DOWN);
        Thread.sleep(100);
        short[] walked = SceneMap.getInstance().getFocus().getPosition();
        // Waiting past the one-second report makes the server hold the walked place before the
        // drop.
        Thread.sleep(1200); // the client reports its position once a second
        server.dropConnections();
        waitFor("the lost-connection dialog", () -> showing("与服务器断开连接"));
        // a user reads the dialog before choosing; the old connection's threads end meanwhile
        Thread.sleep(1000);
        key(LSK);
        waitFor("the world again", () -> top() instanceof GameScreen && SceneMap.getInstance().getFocus() != null);
        assertStandsOnTheMap(server.account("walker").characters.get(0));
        // Walking DOWN changes only y, so only its cell is compared.
        assertEquals(walked[1] / 16, SceneMap.getInstance().getFocus().getPosition()[1] / 16);
    }

    @Test
    public void g_deleteCharacterEmptiesTheSlot() throws Exception {
        // g_ starts in the world entered by f_, so it drops the connection to reach the character
        // list.
        server.dropConnections();
        waitFor("the lost-connection dialog", () -> showing("与服务器断开连接"));
        key(RSK);
        toCharacters("walker");
        keys(LSK, DOWN, LSK);
        waitFor("the confirmation", () -> showing("您确认要删除该角色吗"));
        key(LSK);
        // The slot empties only after the server answers, so the test waits for it.
        waitFor("an empty slot", () -> GameState.getInstance().characters[0] == null);
        assertTrue(server.account("walker").characters.isEmpty());
    }

    @Test
    public void h_timeoutBackToTheCover() throws Exception {
        // The start is moved 91 s back, so the limit passes at once instead of after a real wait.
        DialogManager.getInstance().startTimeout();
        java.lang.reflect.Field start = DialogManager.class.getDeclaredField("timeoutStart");
        start.setAccessible(true);
        start.setLong(DialogManager.getInstance(), System.currentTimeMillis() - 91000); // 90 s without an answer
        waitFor("the timeout dialog", () -> showing("网络连接超时"));
        key(LSK);
        waitFor("the cover", () -> top() == MainMenuScreen.getInstance() && topDialog() == null);
        assertNull(GameState.getInstance().gameClient);
    }
}
