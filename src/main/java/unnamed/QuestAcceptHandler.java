/*
 * Applies the server's answer to a quest acceptance request read from the stream. The result of
 * DialogManager.readMessage decides the branch. On false, the pending quest is put back in the
 * bag, its queue entry is taken out and a red notice is shown. On true, the quest is settled in
 * the bag and looked up again in the quest queue, and it may gain a follower mount, an item list
 * and a prompt popup. Fields are read strictly in wire order, and the dialog timeout is cleared in
 * every outcome, including an exception.
 */
package unnamed;

import com.ixrenia.mmorpg.wog.DialogManager;
import com.ixrenia.mmorpg.wog.GameState;
import java.io.DataInputStream;

public final class QuestAcceptHandler extends PacketHandler {
    public final void handle(DataInputStream in) {
        try {
            if (!DialogManager.readMessage(in, null)) {
                int queueCategory = in.readInt();
                byte teamFlag = in.readByte();
                long playerId = in.readLong();
                // The entity's host must be a PlayerData, or the cast throws and control ends in
                // the catch below.
                PlayerData player = (PlayerData)SceneMap.getInstance().findEntityAnywhere(playerId).getHost();
                Quest quest = player.bag.restorePending(queueCategory);
                // The failure path keys both the bag and the queue by the same category value read
                // above.
                GameState.getInstance().getQueue(teamFlag).takeActive(queueCategory);
                QuestDialog2.menuInitPending = true;
                Notifier.getInstance().addSystemMessage("", new StringBuffer().append("<c=0xff0000>").append(GameTextTranslator.getInstance().translate("QUEST")).append("<").append(quest.name).append(">\u672A\u80FD\u63A5\u53D7</c>").toString());
            } else {
                int questId = in.readInt();
                byte questIndex = in.readByte();
                long questorId = in.readLong();
                PlayerData questor = (PlayerData)SceneMap.getInstance().findEntityAnywhere(questorId).getHost();
                long viewerId = in.readLong();
                byte questCategory = in.readByte();
                boolean showNpc = in.readBoolean();
                int displayTime = in.readInt();
                if (displayTime > 0) {
                    // The string is present only when the time is positive; reading it keeps later
                    // fields aligned, and its value is not used.
                    in.readUTF();
                }

                Quest quest;
                // When the viewer is the questor, restorePending is used and the quest menu is
                // flagged for rebuild; otherwise takePending is used and the menu is left alone.
                if (viewerId == questorId) {
                    quest = questor.bag.restorePending(questId);
                    quest.displayType = questCategory;
                    QuestDialog2.menuInitPending = true;
                } else {
                    quest = questor.bag.takePending(questId);
                    quest.displayType = questCategory;
                }

                // The bag's quest is replaced here by the queue's active entry, so sortOrder, the
                // name in the message and the items below all apply to the queue object.
                quest = GameState.getInstance().getQueue(questIndex).findActive(questId);
                quest.sortOrder = displayTime;
                Notifier.getInstance().addSystemMessage("", new StringBuffer().append("<c=0x00ff00>").append(GameTextTranslator.getInstance().translate("QUEST")).append("<").append(quest.name).append(">\u5DF2\u5C31\u7EEA</c>").toString());
                long followerId = in.readLong();
                // A positive id means follower data follows in the stream; zero or a negative id
                // means none, and no follower fields are read.
                if (followerId > 0L) {
                    PlayerData player = QuestUpdateReader.readNewQuest(in, SceneMap.getInstance().getFocus(), followerId);
                    player.hp = in.readInt();
                    player.maxHp = in.readInt();
                    player.mp = 10;
                    player.maxMp = 10;
                    player.type = 4;
                    PlayerData focus = (PlayerData)SceneMap.getInstance().getFocus().getHost();
                    PlayerData.setMount(focus, player.tile);
                }

                // displayTime is reused as the item count; each item is read as an int, a UTF
                // string, a byte and two shorts, in that order.
                displayTime = in.readByte();

                for (int i = 0; i < displayTime; ++i) {
                    quest.setItem(i, in.readInt(), in.readUTF(), in.readByte(), in.readShort(), in.readShort());
                }

                // The prompt needs option slot 14 on, the server's showNpc flag and an unmet
                // requirement at the questor's level; the popup keeps a reference to the quest.
                if (GameState.getInstance().optionEnabled[14] && showNpc && quest.hasUnmetRequirement(questor.level)) {
                    PopupDialog2 popup = new PopupDialog2((byte)7, "\u4EFB\u52A1\u63D0\u793A", new StringBuffer().append("\u4EFB\u52A1<c=0x00ff00><").append(quest.name).append("></c>\u5DF2\u5C31\u7EEA,\u662F\u5426\u5F00\u59CB\u5BFB\u5F84\uff1F<c=0xffcc66>(\u60A8\u53EF\u4EE5\u901A\u8FC7\"\u6E38\u620F\u8BBE\u7F6E\"\u5173\u95ED\u6B64\u63D0\u793A)</c>").toString());
                    popup.task = quest;
                    ScreenManager.getInstance().pushScreen(popup);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            DialogManager.getInstance().clearTimeout();
        }

    }
}
