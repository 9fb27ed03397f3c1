/*
 * Checks single screens and item objects in isolation, without logging in. Each test builds Item2
 * and slot objects by hand, sets private fields through SlipKit reflection, then sends a key, a
 * selection or a paint, and asserts on fields or on recorded drawing. The screen singletons are
 * shared, so the tests that use one call onHide, clearOverlay or onShow2 after reading their
 * result. The test that moves the scene focus puts the old focus back in a finally block.
 */
package com.ixrenia.mmorpg.wog;

import static com.ixrenia.mmorpg.wog.GameDriver.*;
import static org.junit.Assert.*;

import java.lang.reflect.Constructor;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

import unnamed.Actor;
import unnamed.Animation;
import unnamed.BagSlot;
import unnamed.EffectEntry;
import unnamed.EnhanceScreen;
import unnamed.EquipOperationScreen;
import unnamed.EquipSlot;
import unnamed.EquipmentImpressScreen;
import unnamed.Item2;
import unnamed.ItemGridPanel;
import unnamed.ItemMenuScreen;
import unnamed.MenuItem;
import unnamed.OptionSelector;
import unnamed.PlayerData;
import unnamed.PunchScreen;
import unnamed.RechargeScreen;
import unnamed.SceneMap;
import unnamed.SlotContainer;
import unnamed.SynthesisPanel;
import unnamed.UpgradeWindow;

/** Slips in the bag, item and equipment screens. */
public class ItemSlipsTest {

    @BeforeClass
    public static void startGame() throws Exception {
        // Only starts the client; none of these tests logs in.
        start();
    }

    private static Item2 item(int kind, String name, int quality) {
        // The constructor arguments 7 and 0 are the same for every item built here; only kind,
        // name and quality vary.
        Item2 item = new Item2((byte) kind, 7, 0);
        item.name = name;
        item.quality = (byte) quality;
        return item;
    }

    private static BagSlot emptySlot() throws Exception {
        // BagSlot's constructor taking a slot index is not public, so it is opened by reflection;
        // the slot gets index 0 and no item.
        Constructor<BagSlot> c = BagSlot.class.getDeclaredConstructor(short.class);
        c.setAccessible(true);
        return c.newInstance((short) 0);
    }

    private static int intField(Object o, String name) throws Exception {
        // Fields are read as Number so that byte, short and int fields all compare as int.
        return ((Number) SlipKit.get(o, name)).intValue();
    }

    @Test
    public void bagPilesAGroupOfOneItemIntoOneSlot() throws Exception {
        SlotContainer bag = new SlotContainer();
        // The same Item2, with count 10 and maxCount -1, is placed twice under two ids. The second
        // placement must join the existing slot, so the slot list keeps its size and the last slot
        // holds both ids.
        Item2 stone = item(4, "宝石", 0);
        stone.count = 10;
        stone.maxCount = -1;
        Vector slots = (Vector) SlipKit.get(bag, "bagSlots");
        bag.place(new EffectEntry(1L, stone));
        int size = slots.size();
        bag.place(new EffectEntry(2L, stone));
        // no blank slot is slipped in before the pile
        assertEquals(size, slots.size());
        assertEquals(2, ((BagSlot) slots.elementAt(size - 1)).itemIds.size());
    }

    @Test
    public void tooltipTellsPlayersOnlyItems() {
        Item2 item = item(2, "羽毛", 0);
        // With tradeMode 2 the tooltip must state that the item sells only to players.
        item.tradeMode = 2;
        assertTrue(item.buildTooltip(), item.buildTooltip().contains("只允许出售给玩家"));
    }

    @Test
    public void hotkeyItemIsUsedOnAValidTarget() throws Exception {
        // Both players are on map 5 and the target is aggressive. The actors are made without a
        // constructor and given their players as host, with the player's actor targeting the
        // other.
        PlayerData me = new PlayerData();
        PlayerData guildMate = new PlayerData();
        me.mapKey = 5;
        guildMate.mapKey = 5;
        guildMate.aggressive = true;
        Actor mine = SlipKit.bare(Actor.class);
        Actor theirs = SlipKit.bare(Actor.class);
        SlipKit.set(mine, "host", me);
        SlipKit.set(theirs, "host", guildMate);
        guildMate.tile = theirs;
        SlipKit.set(mine, "target", theirs);
        Item2 salve = item(1, "药膏", 0);
        // usable on a member of the same guild only
        salve.targetMask[4] = true;
        // prepareTarget goes through the scene focus, so the player's actor is put there and the
        // old focus restored whether or not the assertion holds.
        Object focus = SlipKit.get(SceneMap.getInstance(), "focus");
        SlipKit.set(SceneMap.getInstance(), "focus", mine);
        try {
            assertTrue(salve.prepareTarget());
        } finally {
            SlipKit.set(SceneMap.getInstance(), "focus", focus);
        }
    }

    @Test
    public void qualityNamesKeepTheirColour() throws Exception {
        // Each window is painted into a recording Graphics with one item of a given quality;
        // quality 2 must draw in 0x00aaff and quality 1 in 0x00ff00.
        UpgradeWindow upgrade = UpgradeWindow.getInstance();
        upgrade.materials = new Item2[] {item(2, "蓝晶", 2)};
        upgrade.requiredCounts = new short[] {1};
        upgrade.ownedCounts = new short[] {1};
        upgrade.stone = item(2, "升级石", 0);
        SlipKit.Rec g = new SlipKit.Rec();
        upgrade.paintContent(g, (short) 0, (short) 0, (short) 230, (short) 300, 0);
        upgrade.onHide();
        assertEquals(0x00aaff, g.colorOf("蓝晶"));

        SynthesisPanel synthesis = SynthesisPanel.getInstance();
        synthesis.resultItem = item(2, "绿玉", 1);
        SlipKit.set(synthesis, "materialIds", new byte[0]);
        g = new SlipKit.Rec();
        synthesis.paintContent(g, (short) 0, (short) 0, (short) 230, (short) 300, 0);
        synthesis.onHide();
        assertEquals(0x00ff00, g.colorOf("绿玉"));
    }

    @Test
    public void impressListShowsEachValue() throws Exception {
        EquipmentImpressScreen impress = EquipmentImpressScreen.getInstance();
        Item2 ring = item(0, "戒指", 0);
        // Two impress lines, kinds 4 and 5 with values 11 and 22; the check looks for the second
        // value, so the list must show more than its first entry.
        ring.slotKinds = new byte[] {4, 5};
        ring.slotValues = new int[] {11, 22};
        SlipKit.set(impress, "equipment", new EffectEntry(1L, ring));
        SlipKit.Rec g = new SlipKit.Rec();
        impress.paintContent(g, (short) 0, (short) 0, (short) 230, (short) 400, 0);
        impress.onHide();
        assertTrue(g.text(), g.text().contains("魔攻:+22"));
    }

    @Test
    public void cursorsStayOnTheirRows() throws Exception {
        SynthesisPanel synthesis = SynthesisPanel.getInstance();
        // UP twice then DOWN must leave the synthesis cursor on button 1. Four DOWNs on the
        // enhance screen must stop on the last tab, maxTab - 1. UP in punch mode 4 at step 2 must
        // go to step 1.
        synthesis.onKey(UP);
        synthesis.onKey(UP);
        synthesis.onKey(DOWN);
        int synthesisRow = intField(synthesis, "selectedButton");
        synthesis.onHide();
        assertEquals(1, synthesisRow);

        EnhanceScreen enhance = EnhanceScreen.getInstance();
        enhance.stone = item(2, "神石", 0);
        enhance.onShow();
        for (int i = 0; i < 4; i++) {
            enhance.onKey(DOWN);
        }
        assertEquals(intField(enhance, "maxTab") - 1, intField(enhance, "tabIndex"));
        enhance.onHide();

        PunchScreen punch = PunchScreen.getInstance();
        SlipKit.set(punch, "mode", (byte) 4);
        SlipKit.set(punch, "step", (byte) 2);
        punch.onKey(UP);
        int punchStep = intField(punch, "step");
        punch.onHide();
        assertEquals(1, punchStep);
    }

    @Test
    public void rechargeAmountFollowsTheArrowPressed() throws Exception {
        RechargeScreen recharge = RechargeScreen.getInstance();
        OptionSelector amounts = new OptionSelector("金额：", new String[] {"10元", "30元", "50元"});
        SlipKit.set(recharge, "amountPicker", amounts);
        // Focus 1 puts the amount picker in focus, so RIGHT moves it from the first option to the
        // second.
        SlipKit.set(recharge, "focus", (byte) 1);
        recharge.onKey(RIGHT);
        String afterRight = amounts.getSelectedOption();
        recharge.onHide();
        assertEquals("30元", afterRight);
    }

    @Test
    public void impressMaterialPickerKeepsItsRefusalOnShow() throws Exception {
        // A picker with no materials and one empty slot; FIRE must add exactly one popup child
        // reporting the missing material.
        EquipOperationScreen picker = new EquipOperationScreen(new Item2[0], new short[0], (byte) 7);
        Vector slots = new Vector();
        slots.addElement(emptySlot());
        SlipKit.set(picker, "itemList", new ItemGridPanel((short) 1, slots, 16));
        picker.onKey(FIRE);
        assertEquals(1, picker.children.size());
        assertTrue(text((unnamed.PopupDialog) picker.children.elementAt(0)).contains("材料不足"));
    }

    @Test
    public void repairModeViewsTheBagSlot() throws Exception {
        ItemMenuScreen menu = ItemMenuScreen.getInstance();
        try {
            // In mode 1 with the bag panel active, selecting a bag slot must build a command
            // overlay whose first item carries that slot as its data.
            SlipKit.set(menu, "mode", (byte) 1);
            Object bagPanel = SlipKit.get(menu, "bagPanel");
            SlipKit.call(bagPanel, "setActive", new Class<?>[] {boolean.class}, true);
            BagSlot slot = emptySlot();
            slot.itemType = item(0, "剑", 0);
            menu.onItemSelected(slot);
            Vector commands = (Vector) SlipKit.get(SlipKit.get(menu, "overlay"), "items");
            MenuItem view = (MenuItem) commands.elementAt(0);
            assertSame(slot, view.getData());
        } finally {
            // Clears the overlay and reshows the shared menu so later tests find it as before.
            menu.clearOverlay();
            menu.onShow2();
        }
    }

    @Test
    public void equippedBoundNameShowsItsLevel() throws Exception {
        // The detail popup of a worn item at level 5 and bound must show its name with the level
        // and the bound mark.
        ItemMenuScreen menu = ItemMenuScreen.getInstance();
        try {
            SlipKit.set(menu, "activePanel", SlipKit.get(menu, "bagPanel"));
            Item2 sword = item(0, "剑", 0);
            sword.level = 5;
            sword.bound = true;
            EquipSlot slot = new EquipSlot((byte) 0);
            slot.setEquippedItem(new EffectEntry(1L, sword));
            menu.showDetail(slot);
            Animation popup = (Animation) SlipKit.get(menu, "popup");
            String text = new String((char[]) SlipKit.get(popup, "text"));
            assertTrue(text, text.contains("剑 5级(绑)"));
        } finally {
            menu.onShow2();
        }
    }
}
