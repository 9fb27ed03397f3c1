/*
 * Reads a quest progress packet that is dropped unless its version byte is 1. It carries an update
 * type, a target id and a list of quest entries. Each entry is read in full, then matched to an
 * active quest in the queue given by its index. Type 0 sets a kill count, type 1 updates an item
 * count, and both post a system message; type 2 sets an NPC done flag. Display type and sort order
 * are then stored, and display type 3 can queue a popup offering to route back and hand in the
 * quest.
 */
package unnamed;

import java.io.DataInputStream;

import com.ixrenia.mmorpg.wog.GameState;

/**
 * 任务进度同步处理器。
 * 处理计数类型(0)、物品类型(1)和NPC对话类型(2)的任务状态变更。
 */
public final class QuestUpdateHandler2 extends PacketHandler {

    public final void handle(DataInputStream dataInputStream) {
        try {
            byte dataVersion = dataInputStream.readByte();
            if (dataVersion != 1) {
                return;
            }
            byte updateType = dataInputStream.readByte();
            int targetId = dataInputStream.readInt();
            // A signed byte: values above 127 read as negative and the loop does not run.
            byte count = dataInputStream.readByte();

            for (byte i = 0; i < count; i++) {
                int questId = dataInputStream.readInt();
                byte queueIndex = dataInputStream.readByte();
                String questName = dataInputStream.readUTF();
                short value = dataInputStream.readShort();
                boolean done = dataInputStream.readBoolean();
                byte displayType = dataInputStream.readByte();
                boolean needRefresh = dataInputStream.readBoolean();
                // A positive id is followed by a UTF string that is skipped; the id itself is kept
                // as `sortOrder`.
                int forwardTaskId = dataInputStream.readInt();

                if (forwardTaskId > 0) {
                    dataInputStream.readUTF();
                }

                GameState gameState = GameState.getInstance();
                // A quest that is not in the queue skips only this entry, whose fields are all read.
                // A missing queue causes a NullPointerException, which aborts the remaining entries.
                Quest quest = gameState.getQueue(queueIndex).findActive(questId);
                if (quest == null) {
                    continue;
                }

                if (updateType == 0) { // 计数
                    // If no monster id matches, the message is still posted with empty progress
                    // text.
                    String changeStr = "";
                    for (byte j = 0; j < quest.monsterIds.length; j++) {
                        // `targetId` is narrowed to a short before comparing, so 65537 matches
                        // monster id 1.
                        if (quest.monsterIds[j] == (short) targetId) {
                            quest.monsterKillCounts[j] = value;
                            // Progress is formatted as count/goal, for example "3/10" for 3 kills
                            // out of 10.
                            changeStr = new StringBuffer().append(value).append("/").append(quest.monsterKillGoals[j])
                                    .toString();
                            break;
                        }
                    }
                    Notifier.getInstance().addSystemMessage("",
                            new StringBuffer().append("<任务:").append(quest.name).append("> ").append(questName)
                                    .append(":").append(changeStr).toString());
                } else if (updateType == 1) { // 物品
                    // The progress text shown is whatever string `updateItemCount` returns for
                    // this target and value.
                    String itemChange = quest.updateItemCount(targetId, value);
                    Notifier.getInstance().addSystemMessage("",
                            new StringBuffer().append("<任务:").append(quest.name).append("> ").append(questName)
                                    .append(":").append(itemChange).toString());
                } else if (updateType == 2) { // NPC对话
                    quest.setNpcDone((short) targetId, done);
                }

                // These two fields are set for every matched quest, including update types other
                // than 0 to 2.
                quest.displayType = displayType;
                quest.sortOrder = forwardTaskId;

                if (displayType == 3) { // 待交付
                    Actor focus = SceneMap.getInstance().getFocus();
                    Actor npc = focus.getTarget();
                    // The popup needs option 14 to be on, `needRefresh` to be set, and either no
                    // current target or a target whose host width differs from `requiredChoice`.
                    if (GameState.getInstance().optionEnabled[14] && needRefresh
                            && (npc == null || npc.getHost().getWidth() != quest.requiredChoice)) {
                        PopupDialog2 dlg = new PopupDialog2((byte) 7, "任务提示",
                                new StringBuffer()
                                        .append("<c=0x00ff00>任务<").append(quest.name)
                                        .append("></c>已完成,是否自动寻径交还任务？")
                                        .append("<c=0xffcc66>(您可以通过\"游戏设置\"关闭此提示)</c>")
                                        .toString());
                        // The quest is attached before the dialog is queued, so the dialog has it
                        // once shown.
                        dlg.task = quest;
                        ScreenManager.getInstance().addPendingScreen(dlg);
                    }
                }
            }
        } catch (Exception ex) {
            ;
        }
    }
}
