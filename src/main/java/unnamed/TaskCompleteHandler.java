/*
 * Applies a quest-completion reply to the quest stores. When DialogManager.readMessage returns
 * false, the quest is restored from pending in the player's bag and, unless its category is 6, in
 * the matching queue. Otherwise the quest is taken out of the bag and queue, or for queues 0 and 4
 * only marked with displayType -2. An effect is then added to the selected player's tile.
 */
package unnamed;

import java.io.DataInputStream;

import com.ixrenia.mmorpg.wog.DialogManager;
import com.ixrenia.mmorpg.wog.GameState;

public final class TaskCompleteHandler extends PacketHandler {

    public final void handle(DataInputStream stream) {
        Quest quest = null;

        try {
            if (!DialogManager.readMessage(stream, null)) {
                long entityId = stream.readLong();
                int questId = stream.readInt();
                byte queueType = stream.readByte();

                // A zero entity id ends handling; finally still clears the timeout, and the tile
                // effect is skipped.
                if (entityId == 0L) {
                    return;
                }

                // If the lookup yields null, getHost throws and the catch prints the exception.
                PlayerData player = (PlayerData) SceneMap.getInstance().findEntityAnywhere(entityId).getHost();
                quest = player.bag.restorePending(questId);
                QuestDialog2.menuInitPending = true;

                if (quest.category != 6) {
                    SlotList queue = GameState.getInstance().getQueue(queueType);
                    queue.restorePending(questId);
                }
                return;
            }

            long entityId = stream.readLong();
            int questId = stream.readInt();
            byte queueType = stream.readByte();

            // With no entity, queue type 6 changes nothing, but the tile effect still runs.
            if (entityId == 0L) {
                if (queueType != 6) {
                    SlotList queue = GameState.getInstance().getQueue(queueType);

                    if (queueType == 0 || queueType == 4) {
                        quest = queue.findActive(questId);
                        quest.displayType = -2;
                    } else {
                        quest = queue.takeActive(questId);
                        quest.clearRewards();
                        QuestDialog2.menuInitPending = true;
                        // The notice wraps the quest name in a colour tag.
                        Notifier.getInstance().addSystemMessage("", "<c=0x00ff00>\u4efb\u52a1<" + quest.name + ">\u5df2\u5b8c\u6210</c>");
                    }
                }
            } else {
                PlayerData player = (PlayerData) SceneMap.getInstance().findEntityAnywhere(entityId).getHost();
                quest = player.bag.takePending(questId);
                quest.clearRewards();

                if (quest.category != 6) {
                    SlotList queue = GameState.getInstance().getQueue(queueType);

                    if (queueType == 0 || queueType == 4) {
                        quest = queue.findActive(questId);
                        quest.displayType = -2;
                    } else {
                        quest = queue.takePending(questId);
                        quest.clearRewards();
                        // Reward records from the stream are read into the player before the
                        // completion notice is shown.
                        StreamReader.readRecords(stream, player);
                        QuestDialog2.menuInitPending = true;
                        Notifier.getInstance().addSystemMessage("", "<c=0x00ff00>\u4efb\u52a1<" + quest.name + ">\u5df2\u5b8c\u6210</c>");
                    }
                }
            }

            GameState.getInstance().selectedPlayer.tile.addEffect((short) 0x390D, (byte) 2);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            DialogManager.getInstance().clearTimeout();
        }
    }
}
