package com.ixrenia.mmorpg.wog;

import static com.ixrenia.mmorpg.wog.GameDriver.*;
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import unnamed.ActionMenu;
import unnamed.CharacterSelect;
import unnamed.GameScreen;
import unnamed.ServerSelectForm;

/** The character jobs, opened from the HUD menu, against the stand-in game server. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class CharacterJobsTest {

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
        keys(LSK, UP, LSK);
        fillForm("hero1");
        keys(DOWN, LSK);
        waitFor("the world", () -> top() instanceof GameScreen);
    }

    @Test
    public void a_attributes() throws Exception {
        keys(LSK, LSK, LSK);
        waitFor("attributes", () -> top() instanceof ActionMenu);
        Object page = field(top(), "tabPanel");
        System.out.println("DBG " + top() + " " + shown() + " " + field(field(page, "listPanel"), "items"));
        key(RIGHT);
        Thread.sleep(1500);
        Object stats = field(page, "tabs");
        System.out.println("DBG free " + field(stats, "freePoints") + " " + java.util.Arrays.toString((int[]) field(stats, "attrValues")));
        keys(DOWN, LSK);
        System.out.println("DBG h " + field(stats, "contentHeight") + " " + field(stats, "visibleHeight"));System.out.println("DBG added " + java.util.Arrays.toString((int[]) field(stats, "addedPoints")) + " cursor " + field(stats, "cursor"));
        keys(DOWN, DOWN, DOWN, DOWN, DOWN);
        System.out.println("DBG cursor " + field(stats, "cursor") + " active " + field(top(), "activePanel"));
        key(LSK);
        Thread.sleep(500);
        System.out.println("DBG free " + field(stats, "freePoints") + " " + java.util.Arrays.toString((int[]) field(stats, "attrValues")) + shown());
    }

    static Object field(Object o, String name) throws Exception {
        for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
            try {
                java.lang.reflect.Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(o);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(name);
    }
}
