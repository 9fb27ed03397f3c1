package com.ixrenia.mmorpg.wog;

import static com.ixrenia.mmorpg.wog.GameDriver.*;
import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import unnamed.BagSlot;
import unnamed.EffectEntry;
import unnamed.GameScreen;
import unnamed.ItemMenu;
import unnamed.ItemMenuScreen;
import unnamed.ListItem;
import unnamed.MenuItem;
import unnamed.Panel2;

/** The item and equipment jobs (bag, equipment, warehouse, upgrades) against the stand-in server. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ItemJobsTest {

    @BeforeClass
    public static void enter() throws Exception {
        start();
        key(DOWN);
        key(LSK);
        key(LSK);
        fillForm("bagger", "secret1", "secret1", "");
        keys(DOWN, DOWN, DOWN, DOWN, LSK);
        waitFor("server list", () -> topDialog() instanceof unnamed.ServerSelectForm);
        keys(DOWN, DOWN, LSK);
        waitFor("character slots", () -> topDialog() instanceof unnamed.CharacterSelect);
        key(LSK);
        waitFor("create screen", () -> topDialog() instanceof unnamed.CreateCharacterScreen);
        keys(UP, LSK);
        Thread.sleep(300);
        fillForm("bagger1");
        keys(DOWN, LSK);
        waitFor("the world", () -> top() instanceof GameScreen);
    }

    static BagSlot slot(int i) {
        return GameState.getInstance().channelManager.getSlot((short) i);
    }

    static String bagName(int i) {
        return slot(i).itemType == null ? null : slot(i).itemType.name;
    }

    static String worn(int i) {
        EffectEntry e = GameState.getInstance().resourceCache.getSlot((byte) i);
        return e == null ? null : e.item.name;
    }

    /** Opens the bag as the user does: menu, CHARACTER, BAG & EQUIP. */
    static void openBag() throws Exception {
        while (!(top() instanceof GameScreen)) {
            key(RSK);
        }
        keys(LSK, LSK, DOWN, LSK);
        waitFor("bag", () -> top() instanceof ItemMenuScreen && slot(2).itemType != null);
    }

    /** Draws one frame, as the device does every 70 ms (the panels lay themselves out when drawn). */
    static void paint() {
        GameCanvas.getInstance().paint(javax.microedition.lcdui.Image.createImage(240, 320).getGraphics());
    }

    /** Moves the bag cursor onto slot i and opens its command menu. */
    static void commands(int i) throws Exception {
        paint();
        ItemMenuScreen bag = (ItemMenuScreen) top();
        Field bp = ItemMenuScreen.class.getDeclaredField("bagPanel"); bp.setAccessible(true);
        Object panel = bp.get(top());
        Field bl = panel.getClass().getDeclaredField("bagList"); bl.setAccessible(true);
        unnamed.FocusGroup fg = (unnamed.FocusGroup) bl.get(panel);
        Object grid = fg.getItem((byte) 0);
        for (String n : new String[]{"height","width"}) { Field x = fg.getClass().getDeclaredField(n); x.setAccessible(true); System.out.println("DBG " + n + "=" + x.get(grid)); }
        if (bag.getSelectedItem() == null) {
            key(DOWN);
        }
        for (int n = 0; n < 80 && ((BagSlot) bag.getSelectedItem()).slotIndex != i; n++) {
            key(((BagSlot) bag.getSelectedItem()).slotIndex < i ? RIGHT : LEFT);
        }
        assertEquals(i, ((BagSlot) bag.getSelectedItem()).slotIndex);
        key(LSK);
    }

    /** Presses the shortcut digit of each label in turn in the open command menu (and its sub menu). */
    static void choose(String... labels) throws Exception {
        Field f = Panel2.class.getDeclaredField("overlay");
        f.setAccessible(true);
        Field items = ItemMenu.class.getDeclaredField("items");
        items.setAccessible(true);
        ItemMenu menu = (ItemMenu) f.get(top());
        for (String label : labels) {
            assertNotNull("no menu for " + label, menu);
            MenuItem chosen = null;
            Vector v = (Vector) items.get(menu);
            StringBuilder all = new StringBuilder();
            for (Object o : v) {
                all.append(((MenuItem) o).getLabel()).append(' ');
                if (((MenuItem) o).getLabel().equals(unnamed.GameTextTranslator.getInstance().translate(label))) {
                    chosen = (MenuItem) o;
                }
            }
            assertNotNull(label + " not in " + all, chosen);
            key(chosen.getValue());
            menu = chosen.getSubMenu();
        }
    }

    /** Waits for the server's popup, checks its text and closes it. */
    static void popup(String part) throws Exception {
        waitFor(part, () -> showing(part));
        key(LSK);
    }

    @Test
    public void a_openBagShowsBagAndEquipment() throws Exception {
        openBag();
        assertEquals("铁盔", bagName(0));
        assertEquals(5, slot(2).itemIds.size());
        assertEquals("布衣", worn(1));
        assertTrue(slot(40).locked);
    }

    @Test
    public void b_equipAboveOwnLevelIsRefused() throws Exception {
        commands(4);
        choose("EQUIP");
        assertTrue(shown().toString(), showing("您的等级不够"));
        key(LSK);
        assertEquals("勇者之剑", bagName(4));
    }

    @Test
    public void c_equipReplacesTheWornItem() throws Exception {
        commands(1);
        choose("EQUIP");
        waitFor("replace question", () -> showing("替换装备"));
        key(LSK);
        waitFor("armour worn", () -> "皮甲".equals(worn(1)));
        assertEquals("布衣", bagName(1));
    }

    @Test
    public void d_unequipPutsItBackInTheBag() throws Exception {
        ItemMenuScreen bag = (ItemMenuScreen) top();
        key(UP);
        key(UP);
        System.out.println("DBG sel " + bag.getSelectedItem());
    }

    @Test
    public void e_useTakesOnePotion() throws Exception {
        openBag();
        commands(2);
        choose("USE");
        popup("您使用了生命药水");
        assertEquals(4, slot(2).itemIds.size());
    }

    @Test
    public void f_identifyTurnsTheRingIntoEquipment() throws Exception {
        commands(3);
        choose("鉴定", "普通鉴定");
        popup("鉴定成功");
        assertEquals("力量戒指", bagName(3));
    }
}
