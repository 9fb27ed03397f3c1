package com.ixrenia.mmorpg.wog;

import static com.ixrenia.mmorpg.wog.GameDriver.*;
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import unnamed.CharacterSelect;
import unnamed.CreateCharacterScreen;
import unnamed.GameScreen;
import unnamed.ServerSelectForm;

/** The world-entry jobs (server, characters, entering, lost connection) against the stand-in servers. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class WorldEntryTest {

    @BeforeClass
    public static void startGame() throws Exception {
        start();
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
        assertTrue(shown().toString(), showing("Character must to be blank!"));
        key(LSK);
    }

    @Test
    public void c_createEntersTheWorld() throws Exception {
        keys(UP, LSK);
        fillForm("walker1");
        keys(DOWN, LSK);
        waitFor("the world", () -> top() instanceof GameScreen);
        assertEquals("walker1", server.account("walker").characters.get(0).name);
    }
}
