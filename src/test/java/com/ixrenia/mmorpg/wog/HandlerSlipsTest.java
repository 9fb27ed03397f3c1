/*
 * Writes reply bytes by hand and feeds them straight to single packet handlers, then checks what
 * each handler leaves on screen or in the client's singletons. A test writes the reply body into
 * out, and send hands the handler a stream over those bytes, so the write order must match the
 * order the handler reads. Before each test a bare local Actor becomes the map's focus, and
 * afterwards the previous focus is put back. Most tests destroy or hide the screens they open, or
 * take out the dialogs and entities they add. The game starts once through GameDriver.start, and
 * no keys are pressed.
 */
package com.ixrenia.mmorpg.wog;

import static com.ixrenia.mmorpg.wog.GameDriver.*;
import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import unnamed.Actor;
import unnamed.EmbedPanel;
import unnamed.EntityUpdateHandler;
import unnamed.EquipUpdateHandler;
import unnamed.GamePacketHandler2;
import unnamed.HandlerIn;
import unnamed.Item2;
import unnamed.ItemInfo2;
import unnamed.ItemUpdatePacketHandler;
import unnamed.MountScreen;
import unnamed.Panel2;
import unnamed.PacketHandler;
import unnamed.PlayerData;
import unnamed.PopupDialog;
import unnamed.SceneMap;
import unnamed.ScreenManager;
import unnamed.ServerNoticeHandler;
import unnamed.StatePacketHandler;
import unnamed.SynthesisPanel;

/** Slips in the packet handlers: what a server reply puts on show. */
public class HandlerSlipsTest {

    /**
     * Collects everything written to out in the current test; each test gets a new buffer.
     */
    private ByteArrayOutputStream bytes;
    private DataOutputStream out;
    /**
     * The map's focus from before the test, put back by restoreFocus.
     */
    private Object savedFocus;
    /** The local player, made the focus for each test. */
    private Actor me;

    @BeforeClass
    public static void startGame() throws Exception {
        start();
    }

    @Before
    public void focusOnALocalPlayer() throws Exception {
        bytes = new ByteArrayOutputStream();
        out = new DataOutputStream(bytes);
        // Id 1 with an empty PlayerData as its host.
        me = actor(1, new PlayerData());
        // a moving actor takes the speed change without stepping
        SlipKit.set(me, "moving", true);
        // The private focus field is swapped directly, so handlers that read the focus see this
        // actor.
        savedFocus = SlipKit.get(SceneMap.getInstance(), "focus");
        SlipKit.set(SceneMap.getInstance(), "focus", me);
    }

    @After
    public void restoreFocus() throws Exception {
        SlipKit.set(SceneMap.getInstance(), "focus", savedFocus);
    }

    /**
     * The host is set through SlipKit because it is not assigned as a public field.
     */
    private static Actor actor(long id, PlayerData host) throws Exception {
        Actor a = SlipKit.bare(Actor.class);
        a.id = id;
        a.fixed = true;
        SlipKit.set(a, "host", host);
        return a;
    }

    /**
     * Sets packetId, then runs handle over one stream holding every byte written so far in this
     * test.
     */
    private void send(PacketHandler handler, int packetId) {
        handler.packetId = packetId;
        handler.handle(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
    }

    /** The status byte and (blank) message that DialogManager.readMessage takes first. */
    private void ok() throws Exception {
        out.writeByte(1);
        // writeUTF of an empty string writes only its two length bytes, both zero.
        out.writeUTF("");
    }

    @Test
    public void rideReplyMarksTheMountRidden() throws Exception {
        MountScreen mounts = MountScreen.getInstance();
        // One mount with id 7. After the reply its beastType must read 1, marking it ridden.
        mounts.mounts = new ItemInfo2[] {new ItemInfo2(7L, "白马", (short) 0)};
        ok();
        out.writeByte(0); // ride
        out.writeByte(1);
        out.writeShort(0);
        out.writeLong(0L);
        out.writeByte(4); // speed; the rest of the reply is left out
        send(new StatePacketHandler(), 0);
        // The value is read before onHide so that the cleanup cannot change what is asserted.
        byte ridden = mounts.mounts[0].beastType;
        mounts.onHide();
        assertEquals(1, ridden);
    }

    @Test
    public void talentTooltipShowsThePointsNeeded() throws Exception {
        out.writeByte(1);
        out.writeByte(1); // a talent
        out.writeInt(0);
        out.writeInt(0);
        out.writeInt(0);
        out.writeUTF("坚韧");
        out.writeByte(1);
        out.writeUTF("");
        out.writeByte(0);
        out.writeInt(0);
        out.writeByte(0);
        out.writeInt(5); // next level
        out.writeShort(2);
        out.writeInt(100);
        out.writeByte(3); // talent points
        send(new HandlerIn(), 2103041);
        // The tooltip opens as the top screen; its private textChars must include the talent
        // points written last (3).
        Panel2 tip = ScreenManager.getInstance().getTopScreen();
        String text = new String((char[]) SlipKit.get(tip, "textChars"));
        tip.destroy();
        assertTrue(text, text.contains("天赋点数：3"));
    }

    @Test
    public void guildNoticeIsShownAfterTheHallCloses() throws Exception {
        out.writeByte(0);
        out.writeUTF("会长已转让");
        // The notice must go onto DialogManager's global stack, one more than before.
        int before = DialogManager.getInstance().getCount();
        send(new ServerNoticeHandler(), 0);
        int after = DialogManager.getInstance().getCount();
        if (after > before) {
            PopupDialog notice = DialogManager.getInstance().peek();
            ((Vector) SlipKit.get(DialogManager.getInstance(), "dialogs")).removeElement(notice);
            assertTrue(text(notice).contains("会长已转让"));
        }
        assertEquals(before + 1, after);
    }

    @Test
    public void rewardItemsKeepTheirIdAndKind() throws Exception {
        ok();
        out.writeByte(1);
        out.writeByte(0);
        out.writeByte(0);
        out.writeByte(1);
        out.writeInt(77);
        out.writeByte(2);
        out.writeInt(9);
        out.writeUTF("钱袋");
        out.writeShort(3);
        out.writeByte(1);
        send(new GamePacketHandler2(), 2180097);
        // The reward dialog's last row must carry the instance id (77) and kind (2) written just
        // before its name.
        Panel2 dialog = ScreenManager.getInstance().getTopScreen();
        Vector rows = (Vector) SlipKit.get(SlipKit.get(dialog, "rewardList"), "items");
        Item2 reward = (Item2) SlipKit.get(rows.lastElement(), "content");
        dialog.destroy();
        assertEquals(77, reward.instanceId);
        assertEquals(2, reward.kind);
    }

    @Test
    public void boughtBoostRefreshesTheSynthesisPanel() throws Exception {
        SynthesisPanel synthesis = SynthesisPanel.getInstance();
        Object view = SlipKit.get(synthesis, "view");
        // The listener is cleared first, so finding the panel there afterwards proves the reply
        // set it.
        SlipKit.set(view, "lis", null);
        ok();
        out.writeByte(5);
        out.writeByte(-1);
        out.writeInt(0);
        out.writeByte(1);
        out.writeInt(GameState.getInstance().currentStage);
        out.writeInt(GameState.getInstance().retryCount);
        send(new ItemUpdatePacketHandler(), 2172929);
        Object listener = SlipKit.get(view, "lis");
        synthesis.onHide();
        assertSame(synthesis, listener);
    }

    @Test
    public void embedCatalystCountsReadInOrder() throws Exception {
        int interval = GameState.getInstance().silver;
        out.writeByte(1);
        out.writeByte(0);
        out.writeInt(interval);
        out.writeLong(1L); // the equipment
        out.writeByte(0);
        out.writeInt(5);
        out.writeInt(0);
        out.writeUTF("剑");
        out.writeByte(0);
        out.writeShort(1);
        out.writeByte(0); // no filled slots
        out.writeByte(0);
        out.writeByte(0);
        out.writeByte(0); // no sub-items
        out.writeInt(9); // the catalyst
        out.writeByte(2);
        out.writeInt(0);
        out.writeUTF("催化剂");
        out.writeByte(0);
        out.writeShort(0);
        // The two last values, 1 and 0, must land in catalystCost and catalystCount in that order.
        out.writeByte(1); // required
        out.writeShort(0); // owned
        send(new EquipUpdateHandler(), 7341313);
        EmbedPanel embed = EmbedPanel.getInstance();
        int required = embed.catalystCost, owned = embed.catalystCount;
        embed.destroy();
        embed.onHide();
        assertEquals(1, required);
        assertEquals(0, owned);
    }

    @Test
    public void targetOnALeavingPlayersPetIsCleared() throws Exception {
        PlayerData leaver = new PlayerData();
        Actor body = actor(42, leaver);
        Actor pet = actor(43, new PlayerData());
        leaver.tile = body;
        // The player's pet is the actor the local player targets, so the player leaving must clear
        // that target.
        leaver.followerTile = pet;
        SlipKit.set(me, "target", pet);
        me.targetId = 43;
        SceneMap map = SceneMap.getInstance();
        map.entities.put(new Long(42), body);
        out.writeByte(0);
        out.writeByte(0); // the player leaves
        out.writeInt(42);
        try {
            send(new EntityUpdateHandler(), 0);
        } finally {
            map.entities.remove(new Long(42));
            Vector removed = (Vector) SlipKit.get(map, "removedEntities");
            removed.removeElement(body);
            removed.removeElement(pet);
        }
        assertNull(SlipKit.get(me, "target"));
    }
}
