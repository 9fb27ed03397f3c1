/*
 * Parses four server replies, chosen by packetId. One is an NPC interaction that fills the NPC's
 * player data with quests and action entries and opens a quest dialog. One is a list of relation
 * rows stored in the game state's trade items. One is a reward result that opens a reward dialog.
 * The last is a bare message. Every branch clears the dialog manager's timeout in a finally block,
 * so the timeout ends even when parsing returns early or throws.
 */
package unnamed;

import com.ixrenia.mmorpg.wog.DialogManager;
import com.ixrenia.mmorpg.wog.GameState;
import java.io.DataInputStream;
import java.io.IOException;

public final class GamePacketHandler2
 extends PacketHandler {
  public final void handle(DataInputStream stream) {
    PlayerData player;
    long npcId;
    String greeting;
    if (this.packetId == 1048676 + 4253) {
      byte button;
      try {
        
        // The NPC id is read even when the button byte is not 1. In that case nothing else is
        // parsed, but the finally block still clears the timeout.
        button = stream.readByte();
        npcId = stream.readLong();

        if (button == 1) {
          greeting = stream.readUTF();

          Actor npcActor = SceneMap.getInstance().findEntityAnywhere(npcId);
          // An NPC that is not in the scene ends parsing here, and the rest of the payload stays
          // unread.
          if (npcActor == null) return;

          // The actor's host must be a PlayerData. Only IOException is caught below, so a failed
          // cast propagates after the finally block runs.
          player = (PlayerData) npcActor.getHost();
          player.greeting = greeting;
          // The bag is emptied first, so the quests added below replace the bag's earlier
          // contents.
          player.bag.clearAll();

          (new StreamReader()).readRecords(stream, player);

          byte questCount = stream.readByte();
          for (byte i = 0; i < questCount; i++) {
            Quest quest = new Quest();
            quest.status = 1;
            quest.category = 4;
            quest.index = stream.readInt();
            quest.name = stream.readUTF();
            // Two bytes and an int are read and thrown away to keep the stream aligned with the
            // next field.
            stream.readByte();
            stream.readByte();
            stream.readInt();
            quest.requiredLevel = stream.readShort();
            // The focused player's power decides the display type. For example, power 10 against
            // required level 15 gives 0, while power 15 or more gives 1.
            PlayerData self = (PlayerData) SceneMap.getInstance().getFocus().getHost();
            if (self.power < quest.requiredLevel) {
              quest.displayType = 0;
            } else {
              quest.displayType = 1;
            }
            player.bag.addActive(quest);
          }

          // The buffs vector is rebuilt from five sections that must be read in this exact order:
          // talk, craft, skill, task, then dialog entries.
          player.buffs.removeAllElements();

          byte talkCount = stream.readByte();
          for (byte i = 0; i < talkCount; i++) {
            ActionEntry entry = new ActionEntry(npcId, (byte) 1);
            entry.label = stream.readUTF();
            entry.mapId = stream.readInt();
            entry.mapName = stream.readUTF();
            entry.fee = stream.readInt();
            entry.level = stream.readShort();
            player.buffs.addElement(entry);
          }

          byte craftCount = stream.readByte();
          for (byte i = 0; i < craftCount; i++) {
            // Unlike the other sections, the second constructor argument here is an int taken from
            // the stream.
            ActionEntry entry = new ActionEntry(npcId, stream.readInt());
            entry.label = stream.readUTF();
            player.buffs.addElement(entry);
          }

          byte skillCount = stream.readByte();
          for (byte i = 0; i < skillCount; i++) {
            ActionEntry entry = new ActionEntry(npcId, (byte) 0);
            entry.actionCode = stream.readByte();
            entry.label = stream.readUTF();
            player.buffs.addElement(entry);
          }

          byte taskCount = stream.readByte();
          for (byte i = 0; i < taskCount; i++) {
            ActionEntry entry = new ActionEntry(npcId, (byte) 4);
            entry.subParam = stream.readByte();
            entry.label = stream.readUTF();
            player.buffs.addElement(entry);
          }

          byte dialogCount = stream.readByte();
          for (int i = 0; i < dialogCount; i++) {
            ActionEntry entry = new ActionEntry(npcId, (byte) 1);
            entry.actionCode = stream.readByte();
            entry.label = stream.readUTF();
            entry.amount = stream.readInt();
            // These entries are built with byte 1, like the talk entries, but their type is then
            // set to 5.
            entry.type = 5;
            player.buffs.addElement(entry);
          }

          ScreenManager.getInstance().pushScreen(new QuestDialog2(player));
          return;
        }
      } catch (IOException ioe) {
        
      } finally {
        DialogManager.getInstance().clearTimeout();
      }
    } else if (this.packetId == 2168384 + 11457) {
      try {
        
        // Trade items are cleared and refilled only when the leading byte is 1. Each row's seven
        // fields are read in this fixed order.
        if (stream.readByte() == 1) {
          GameState.getInstance().tradeItems.removeAllElements();
          byte count = stream.readByte();
          for (byte i = 0; i < count; i++) {
            RelationRow item = new RelationRow();
            item.level = stream.readByte();
            item.rank = stream.readByte();
            item.barValue = stream.readInt();
            item.barMax = stream.readInt();
            item.name = stream.readUTF();
            item.code = stream.readShort();
            item.hasBonus = stream.readByte();
            GameState.getInstance().tradeItems.addElement(item);
          }
          return;
        }
      } catch (Exception ex) {
        
      } finally {
        DialogManager.getInstance().clearTimeout();
      }
    } else if (this.packetId == 2175232 + 4865) {
      try {
        
        // The reward body is parsed only when readMessage returns true.
        if (DialogManager.readMessage(stream, null)) {
          byte questId = stream.readByte();
          byte resultCode = stream.readByte();
          byte rewardCount = stream.readByte();
          byte[] rewardTypes = new byte[rewardCount];
          int[] rewardAmounts = new int[rewardCount];
          for (byte i = 0; i < rewardCount; i++) {
            rewardTypes[i] = stream.readByte();
            rewardAmounts[i] = stream.readInt();
          }
          byte itemRewardCount = stream.readByte();
          Item2[] rewardItems = new Item2[itemRewardCount];
          // read from the stream but not passed to the dialog
          short[] rewardItemCounts = new short[itemRewardCount];
          for (byte i = 0; i < itemRewardCount; i++) {
            int id = stream.readInt();
            // Java evaluates arguments from left to right, so the quality byte is read before the
            // int that follows it. The id was read first because it comes earlier in the stream.
            rewardItems[i] = new Item2(stream.readByte(), id, stream.readInt());
            rewardItems[i].name = stream.readUTF();
            rewardItemCounts[i] = stream.readShort();
            rewardItems[i].quality = stream.readByte();
          }
          RewardDialog rewardDialog = new RewardDialog(questId, resultCode, rewardTypes, rewardAmounts, rewardItems);
          ScreenManager.getInstance().pushScreen(rewardDialog);
          return;
        }
      } catch (Exception ex2) {
        
      } finally {
        DialogManager.getInstance().clearTimeout();
      }
    } else if (this.packetId == 2175488 + 4865) {
      try {
        
        // This reply carries only a message, and the result of reading it is ignored.
        DialogManager.readMessage(stream, null);
      } catch (Exception ex3) {
        
      } finally {
        DialogManager.getInstance().clearTimeout();
      }
    }
  }
}
