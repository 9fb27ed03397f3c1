/*
 * Updates one active quest's display type and sort order from a server message. For display type 3
 * it may queue a prompt offering to auto-path the player to hand the quest in.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import com.ixrenia.mmorpg.wog.GameState;

public final class QuestUpdateHandler extends PacketHandler {
    public final void handle(final DataInputStream dataInputStream) {
        try {
            dataInputStream.readByte();
            final int questId = dataInputStream.readInt();
            // queueType picks the queue in GameState, and questId is looked up only among that
            // queue's active quests.
            final byte queueType = dataInputStream.readByte();
            final byte displayType = dataInputStream.readByte();
            final int sortOrder = dataInputStream.readInt();
            // A UTF string follows only when sortOrder is positive; it is read and discarded.
            if (sortOrder > 0) {
                dataInputStream.readUTF();
            }
            final Quest quest = GameState.getInstance().getQueue(queueType).findActive(questId);
            quest.displayType = displayType;
            quest.sortOrder = sortOrder;
            // The hand-in prompt appears only for display type 3, when option 14 is on, and when
            // there is no target or the target does not match requiredChoice.
            if (displayType == 3) {
                final Actor target = SceneMap.getInstance().getFocus().getTarget();
                if (GameState.getInstance().optionEnabled[14]) {
                    if (target == null || target.getHost().getWidth() != quest.requiredChoice) {
                        final PopupDialog2 popupDialog2 = new PopupDialog2((byte)7, "任务提示", "任务<c=0x00ff00><" + quest.name + "></c>已完成,是否自动寻径交还任务？<c=0xffcc66>(您可以通过\"游戏设置\"关闭此提示)</c>");
                        // The quest is attached to the dialog, which is queued as a pending screen
                        // rather than shown at once.
                        popupDialog2.task = quest;
                        ScreenManager.getInstance().addPendingScreen(popupDialog2);
                    }
                }
            }
        }
        catch (IOException e) {}
    }
}
