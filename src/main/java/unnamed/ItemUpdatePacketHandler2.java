/*
 * Reads a quest-detail packet. After a success byte it reads a display flag, the quest key, a
 * queue type, an owner entity id and a slot id, then looks up the quest and fills its texts and
 * records from the rest of the stream. Slot id 0 searches the owning player's bag; any other slot
 * id tries the typed queue first and falls back to the entity's bag. A QuestDialog is then shown,
 * and the dialog timeout is cleared in every outcome.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import com.ixrenia.mmorpg.wog.DialogManager;
import com.ixrenia.mmorpg.wog.GameState;

public final class ItemUpdatePacketHandler2 extends PacketHandler {
    @Override
    public final void handle(final DataInputStream in) {
        try {
            final byte result = in.readByte();
            // Any result other than 1 ends the read, and the finally block still clears the
            // timeout.
            if (result != 1) {
                return;
            }
            final boolean showDialog = in.readBoolean();
            final int packedPos = in.readInt();
            final byte type = in.readByte();
            final long entityId = in.readLong();
            final byte slotId = in.readByte();
            PlayerData playerData;
            Quest quest;
            if (slotId == 0) {
                playerData = (PlayerData)SceneMap.getInstance().findEntityAnywhere(entityId).getHost();
                quest = playerData.bag.findActive(packedPos);
            } else {
                playerData = null;
                final SlotList queue;
                // playerData stays null when the quest is found in the queue, so the dialog gets
                // no player in that case.
                quest = (((queue = GameState.getInstance().getQueue(type)) != null) ? queue.findActive(packedPos) : null);
                if (quest == null) {
                    final Actor player;
                    if ((player = SceneMap.getInstance().findEntityAnywhere(entityId)) != null) {
                        playerData = (PlayerData)player.getHost();
                        quest = playerData.bag.findActive(packedPos);
                    }
                }
            }
            if (quest == null) {
                return;
            }
            // The stream is read in a fixed sequence of description, goal text, record arrays and
            // details, which must match the order in which the packet was written.
            quest.description = in.readUTF();
            quest.goalText = in.readUTF();
            StreamReader.readRecordArrays(quest, in);
            StreamReader.readRecordDetails(quest, in);
            // A true flag queues the dialog as pending; false pushes it at once.
            if (showDialog) {
                ScreenManager.getInstance().addPendingScreen(new QuestDialog(showDialog, playerData, quest, slotId));
            } else {
                final QuestDialog questDialog = new QuestDialog(showDialog, playerData, quest, slotId);
                ScreenManager.getInstance().pushScreen(questDialog);
            }
        } catch (IOException ex) {
        }
        finally {
            // Runs on success, on early return and on IOException alike.
            DialogManager.getInstance().clearTimeout();
        }
    }
}
