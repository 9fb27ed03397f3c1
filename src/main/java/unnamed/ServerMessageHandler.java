/*
 * Handles several server packets, chosen by packetId. One branch fills the selected player's
 * object list, one adds or removes players in the name cache, and one updates an actor's status
 * flags and speed. The rest read a dialog message; where readMessage returns true, they copy
 * stats, silver or repaired durability into client state. Read errors are swallowed, and three of
 * the dialog branches clear the DialogManager timeout in finally whether or not the read
 * succeeded.
 */
package unnamed;

import com.ixrenia.mmorpg.wog.DialogManager;
import com.ixrenia.mmorpg.wog.GameState;
import java.io.DataInputStream;
import java.io.IOException;

public final class ServerMessageHandler extends PacketHandler {

  public final void handle(DataInputStream stream) {
    if (packetId == 8394497) {
      DataInputStream input = stream;

      try {
        // A leading byte is skipped before the payload, as in the next two branches.
        input.readByte();
        StreamReader.readObjectList(input, GameState.getInstance().selectedPlayer);
      } catch (IOException e) {
      }
    } else if (packetId == 8394753) {
      DataInputStream input = stream;

      try {
        input.readByte();
        byte mode = input.readByte();
        short count = input.readShort();

        for (short i = 0; i < count; ++i) {
          long id = input.readLong();
          Actor actor = SceneMap.getInstance().findEntityAnywhere(id);
          // Mode 0 removes each id from the name cache; any other mode caches the actor's
          // PlayerData under the id. An id with no actor ends the handler and leaves the rest of
          // the list unread.
          if (mode == 0) {
            GameState.getInstance().nameCache.remove(new Long(id));
          } else {
            if (actor == null) {
              return;
            }

            PlayerData player = (PlayerData) actor.getHost();
            GameState.getInstance().nameCache.put(new Long(id), player);
          }
        }
      } catch (IOException e) {
      }
    } else if (packetId == 8395009) {
      DataInputStream input = stream;

      try {
        input.readByte();
        long id = input.readLong();
        Actor actor = SceneMap.getInstance().findEntityAnywhere(id);
        if (actor != null) {
          PlayerData player;
          player = (PlayerData) actor.getHost();

          player.stunned = input.readBoolean();

          player.slowed = input.readBoolean();
          player.idleState = input.readByte();
          // The actor's speed is set to the same idle-state byte just read.
          actor.speed = player.idleState;
        }
      } catch (IOException e) {
      }
    } else if (packetId == 2164225) {
      DataInputStream input = stream;
      try {
        // The four stat ints are read only when readMessage returns true.
        if (DialogManager.readMessage(input, GameScreen.getInstance())) {
          PlayerData player;
          player = (PlayerData) SceneMap.getInstance().getFocus().getHost();
          player.hp = input.readInt();
          player.maxHp = input.readInt();
          player.mp = input.readInt();
          player.maxMp = input.readInt();
        }
      } catch (Exception e) {
      } finally {
        DialogManager.getInstance().clearTimeout();
      }
    } else if (packetId == 2164481) {
      DataInputStream input = stream;
      try {
        if (DialogManager.readMessage(input, null)) {
          GameState.getInstance().silver = input.readInt();
          byte status;
          if ((status = input.readByte()) == 0) {
            byte location;
            if ((location = input.readByte()) == 0) {
              BagSlot slot;
              EffectEntry entry;
              (entry = (slot = GameState.getInstance().channelManager.getSlot(input.readShort())).peekFirst()).item.currentDurability = entry.item.maxDurability;
            } else {
              EquipSlot equipSlot;
              EffectEntry entry;
              (entry = (equipSlot = (EquipSlot) GameState.getInstance().resourceCache.slots.elementAt((byte) input.readShort())).getEquippedItem()).item.currentDurability = entry.item.maxDurability;
              equipSlot.setEquippedItem(entry);
            }
          }
        }
      } catch (IOException e) {
      } finally {
        DialogManager.getInstance().clearTimeout();
      }
    } else if (packetId == 2171137) {
      try {
        DialogManager.readMessage(stream, GameScreen.getInstance());
      } catch (IOException e) {
      }
    } else if (packetId == 2199553) {
      try {
        DialogManager.readMessage(stream, GameScreen.getInstance());
      } catch (IOException e) {
      } finally {
        DialogManager.getInstance().clearTimeout();
      }
    }
  }
}
