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

    @BeforeClass
    public static void startGame() throws Exception {
        start();
    }

    /** The player's actor has the focus, at its place on the stand-in's map. */
    private static void assertStandsOnTheMap(StandInServer.Character c) throws Exception {
        waitFor("the player on the map", () -> SceneMap.getInstance().getFocus() != null);
        Actor me = SceneMap.getInstance().getFocus();
        assertEquals(c.id, me.id);
        assertEquals(c.name, ((PlayerData) me.getHost()).name);
        assertSame(me, SceneMap.getInstance().findEntityAnywhere(c.id));
        assertNotNull(SceneMap.getInstance().getTile(StandInServer.MAP_TILE));
        assertArrayEquals(new short[] {c.x, c.y}, me.getPosition());
    }

    @Test
    public void a_chooseServerShowsTheCharacters() throws Exception {
        key(DOWN);
        key(LSK);
        key(LSK);
        fillForm("walker", "secret1", "secret1", "");
        keys(DOWN, DOWN, DOWN, DOWN, LSK);
        waitFor("server list", () -> topDialog() instanceof ServerSelectForm);
        keys(DOWN, DOWN, LSK);
        waitFor("character slots", () -> topDialog() instanceof CharacterSelect);
    }

    @Test
    public void b_createRefusesABlankName() throws Exception {
        key(LSK);
        waitFor("create screen", () -> topDialog() instanceof CreateCharacterScreen);
        keys(DOWN, LSK);
        assertTrue(shown().toString(), showing("角色名必须填写"));
        key(LSK);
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
    public void d_lostConnectionReconnects() throws Exception {
        server.dropConnections();
        waitFor("the lost-connection dialog", () -> showing("与服务器断开连接"));
        key(LSK);
        waitFor("the world again", () -> top() instanceof GameScreen && SceneMap.getInstance().getFocus() != null);
        assertStandsOnTheMap(server.account("walker").characters.get(0));
    }
}
