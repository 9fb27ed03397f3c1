package com.ixrenia.mmorpg.wog;

import static com.ixrenia.mmorpg.wog.GameDriver.*;
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import standin.WorldModule;
import unnamed.Actor;
import unnamed.CharacterSelect;
import unnamed.GameScreen;
import unnamed.PlayerData;
import unnamed.SceneMap;
import unnamed.ServerSelectForm;

/** The world and HUD jobs, from inside the world, against the stand-in servers. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class WorldJobsTest {

    @BeforeClass
    public static void enter() throws Exception {
        start();
        key(DOWN);
        key(LSK);
        key(LSK);
        fillForm("hero", "secret1", "secret1", "");
        keys(DOWN, DOWN, DOWN, DOWN, LSK);
        waitFor("server list", () -> topDialog() instanceof ServerSelectForm);
        keys(DOWN, DOWN, LSK);
        waitFor("character slots", () -> topDialog() instanceof CharacterSelect);
        keys(LSK, LSK);
        fillForm("hero1");
        keys(DOWN, LSK);
        waitFor("the world", () -> top() instanceof GameScreen);
        waitFor("the NPC", () -> SceneMap.getInstance().findEntityAnywhere(WorldModule.NPC_ID) != null);
    }

    @Test
    public void explore() throws Exception {
        Actor me = SceneMap.getInstance().getFocus();
        System.out.println("DBG me " + me + " pos " + me.getPosition()[0] + "," + me.getPosition()[1]);
        for (long id = 5001; id <= 5004; id++) {
            Actor a = SceneMap.getInstance().findEntityAnywhere(id);
            System.out.println("DBG " + id + " " + a + " kind " + (a == null ? -1 : a.getHost().getKind()));
        }
        key(FIRE);
        Thread.sleep(300);
        System.out.println("DBG after fire top=" + top() + " shown=" + shown() + " target " + me.getTarget());
        key(RIGHT);
        System.out.println("DBG after right target " + me.getTarget());
        key(FIRE);
        Thread.sleep(500);
        System.out.println("DBG after fire2 top=" + top() + " shown=" + shown() + " target " + me.getTarget());
    }
}
