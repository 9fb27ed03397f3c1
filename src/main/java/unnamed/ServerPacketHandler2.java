/*
 * Decodes several server packets, chosen by packetId, into trade, bag and effect state. Each
 * branch first passes the stream to DialogManager.readMessage and stops when it returns false,
 * then reads fields in a fixed order, so every read must match the sender's layout exactly. Parsed
 * objects are shown in a pushed TradeMenu2 or EquipSwapScreen, or are placed into GameState's
 * channelManager with one entry per id. Any exception is swallowed, and each branch clears the
 * DialogManager timeout in a finally block, which also runs on the early returns.
 */
package unnamed;

import java.io.DataInputStream;
import java.util.Vector;

import com.ixrenia.mmorpg.wog.DialogManager;
import com.ixrenia.mmorpg.wog.GameState;

public final class ServerPacketHandler2 extends PacketHandler
{
  public final void handle(DataInputStream packet)
  {
    // The trade-offer branch reads a peer session id and a list of game objects, and shows them
    // only when that peer's actor is found on the map.
    if (this.packetId == 2162945) {
      try
      {
        if (!DialogManager.readMessage(packet, null)) return;
        packet.readInt();
        packet.readInt();
        packet.readInt();
        long peerSessionId = packet.readLong();

        packet.readUTF();
        byte topLevelContainersCount = packet.readByte();
        Vector topLevelContainersDecodedData = new Vector();
        // A negative count byte makes the loop run zero times; each object is wrapped with the
        // fixed id 5001.
        for (byte i = 0; i < topLevelContainersCount; i++) {
          EffectEntry containerEntry = new EffectEntry(5001L, new StreamReader().readGameObject(packet));
          topLevelContainersDecodedData.addElement(containerEntry);
        }

        Actor targetActor = SceneMap.getInstance().findEntityAnywhere(peerSessionId);
        // Returning here still clears the timeout in finally, but no panel is shown for an unknown
        // peer.
        if (targetActor == null) return;
        TradeMenu2 panel = new TradeMenu2((byte)0, (PlayerData)targetActor.getHost(), topLevelContainersDecodedData);

        ScreenManager.getInstance().pushScreen(panel);
      } catch (Exception ignored) {
      } finally {
        DialogManager.getInstance().clearTimeout();
      }
    }
    else {
      if (this.packetId == 2163201) {
        readStatusUpdate(packet);
      }
      else if (this.packetId == 2163457) {
        try
        {
          if (!DialogManager.readMessage(packet, null)) return;
          packet.readInt();
        }
        catch (Exception ignored) {
        } finally {
          DialogManager.getInstance().clearTimeout();
        }
      } else {
        if (this.packetId == 2122753) {
          readItemRequest(packet);
        }
        else if (this.packetId == 2123009) {
          readSkillUpdate(packet);
        }
        else if (this.packetId == 2169089) {
          readBagSnapshot(packet);
        }
        else if (this.packetId == 2170881) readItemCounts(packet);
      }
    }
  }

  /**
   * Updates silver and the counts in EquipSwapScreen's existing arrays, which readBagSnapshot
   * sizes. Ids not already in equipIds are ignored, and an id listed twice gets the count at every
   * position.
   */
  private static void readItemCounts(DataInputStream packet) {
    try {
      if (!DialogManager.readMessage(packet, null)) return;
      GameState.getInstance().silver = packet.readInt();
      byte count = packet.readByte();
      for (byte i = 0; i < count; i = (byte)(i + 1)) {
        int itemId = packet.readInt();
        short itemCount = packet.readShort();
        for (byte j = 0; j < EquipSwapScreen.getInstance().equipIds.length; j++) {
          if (EquipSwapScreen.getInstance().equipIds[j] == itemId)
            EquipSwapScreen.getInstance().equipCounts[j] = itemCount;
        }
      }
    } catch (Exception ignored) {
        } finally {
            DialogManager.getInstance().clearTimeout();
        }
  }

  /**
   * Reads the full bag: silver, a skipped long and string, then items that each carry their own
   * component list and one pendingTargets byte per component. It then replaces EquipSwapScreen's
   * id and count arrays and shows that screen with the items.
   */
  private static void readBagSnapshot(DataInputStream packet) {
    try {
      if (!DialogManager.readMessage(packet, null)) return;
      GameState.getInstance().silver = packet.readInt();
      packet.readLong();
      packet.readUTF();
      byte amount = packet.readByte();
      Vector items = new Vector();
      for (byte i = 0; i < amount; i = (byte)(i + 1)) {
        Item2 item = new StreamReader().readGameObject(packet);
        byte stackCount = packet.readByte();
        item.components = new Item2[stackCount];
        item.pendingTargets = new byte[stackCount];
        for (byte j = 0; j < stackCount; j = (byte)(j + 1)) {
          int registeredEffectId = packet.readInt();
          // Java evaluates arguments left to right, so after the int read above the stream holds a
          // byte, then an int, then the name, then the pending-target byte.
          Item2 sub = new Item2(packet.readByte(), registeredEffectId, packet.readInt());
          sub.name = packet.readUTF();
          item.components[j] = sub;
          item.pendingTargets[j] = packet.readByte();
        }
        EffectEntry itemState = new EffectEntry(5001L, item);
        items.addElement(itemState);
      }
      // The array length comes from a signed byte, so at most 127 entries fit; a negative length
      // throws, and the catch swallows it.
      EquipSwapScreen.getInstance().equipIds = new int[packet.readByte()];
      EquipSwapScreen.getInstance().equipCounts = new short[EquipSwapScreen.getInstance().equipIds.length];
      for (byte i = 0; i < EquipSwapScreen.getInstance().equipIds.length; i = (byte)(i + 1)) {
        EquipSwapScreen.getInstance().equipIds[i] = packet.readInt();
        short itemCount = packet.readShort();
        EquipSwapScreen.getInstance().equipCounts[i] = itemCount;
      }
      // setItems runs before pushScreen, so the screen already holds the new list when it is
      // pushed.
      EquipSwapScreen.getInstance().setItems(items);
      ScreenManager.getInstance().pushScreen(EquipSwapScreen.getInstance());
    } catch (Exception ignored) {
        } finally {
            DialogManager.getInstance().clearTimeout();
        }
  }

  /**
   * Reads one prototype object, then a list of groups. Each group gets its own copy with maxCount
   * read from the stream, and every long id in the group is wrapped with that same copy and placed
   * in channelManager. The prototype is reset only after every group is placed.
   */
  private static void readSkillUpdate(DataInputStream packet) {
    try {
      if (!DialogManager.readMessage(packet, null)) return;
      packet.readInt();
      Item2 skill = new StreamReader().readGameObject(packet);
      byte count = packet.readByte();
      for (byte i = 0; i < count; i = (byte)(i + 1)) {
        // There is one copy per group, shared by every entry of that group, so a change to it
        // shows in all of them.
        Item2 copy = Item2.copy(skill);
        copy.maxCount = packet.readShort();
        short amount = packet.readShort();
        for (short j = 0; j < amount; j = (short)(j + 1)) {
          long itemId = packet.readLong();
          EffectEntry entry = new EffectEntry(itemId, copy);

          GameState.getInstance().channelManager.place(entry);
        }
      }
      skill.reset();
    } catch (Exception ignored) {
        } finally {
            DialogManager.getInstance().clearTimeout();
        }
  }

  /**
   * Builds request entries, each tagged with an ownerType byte read after its object, and shows
   * them in a TradeMenu2 of mode 1 with no peer.
   */
  private static void readItemRequest(DataInputStream packet) {
    try {
      if (!DialogManager.readMessage(packet, null)) return;
      packet.readInt();
      byte count = packet.readByte();
      Vector requests = new Vector();
      for (byte i = 0; i < count; i = (byte)(i + 1)) {
        Item2 requestedItem = new StreamReader().readGameObject(packet);
        EffectEntry request = new EffectEntry(5001L, requestedItem);
        request.item.ownerType = packet.readByte();
        requests.addElement(request);
      }
      TradeMenu2 desc = new TradeMenu2((byte)1, null, requests);

      ScreenManager.getInstance().pushScreen(desc);
    } catch (Exception ignored) {
        } finally {
            DialogManager.getInstance().clearTimeout();
        }
  }

  /**
   * After three leading ints (silver, one skipped int and frameCounter), this reads the same
   * layout as readSkillUpdate.
   */
  private static void readStatusUpdate(DataInputStream packet) {
    try {
      if (!DialogManager.readMessage(packet, null)) return;
      GameState.getInstance().silver = packet.readInt();
      packet.readInt();
      GameState.getInstance().frameCounter = packet.readInt();

      Item2 effect = new StreamReader().readGameObject(packet);
      byte effectCount = packet.readByte();
      for (byte i = 0; i < effectCount; i = (byte)(i + 1)) {
        Item2 copy = Item2.copy(effect);
        copy.maxCount = packet.readShort();
        short duration = packet.readShort();
        // The inner count is a short, so a group holds up to 32767 ids; a negative value skips the
        // group.
        for (short j = 0; j < duration; j = (short)(j + 1)) {
          long id = packet.readLong();
          EffectEntry transientEffect = new EffectEntry(id, copy);
          GameState.getInstance().channelManager.place(transientEffect);
        }
      }
      effect.reset();
    } catch (Exception ignored) {
        } finally {
            DialogManager.getInstance().clearTimeout();
        }
  }
}
