/*
 * Reads a packet of records and adds each one to the active list of the queue that its own
 * category byte selects. handle skips one leading byte and reads a count. It then calls readQuest
 * once per entry. readQuest reads the fixed fields in wire order and leaves the rest of the record
 * to StreamReader.readRecordDetails.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import com.ixrenia.mmorpg.wog.GameState;

/**
 * 任务列表数据包处理器。读取条目并加入对应分类的列表。
 */
public final class ItemListHandler extends PacketHandler {

    public final void handle(DataInputStream stream) {
        try {
            stream.readByte();
            // The count is a signed byte, so a wire value above 127 reads as negative and the loop
            // then adds nothing.
            byte count = stream.readByte(); // 条目数量

            // If an IOException occurs partway through, entries already added stay in their lists
            // and the remaining entries are dropped.
            for (byte i = 0; i < count; ++i) {
                // 读取任务/项目数据结构
                Quest quest = readQuest(stream);
                // The queue is chosen per entry, so one packet can fill several lists.
                SlotList list = GameState.getInstance().getQueue(quest.category);
                list.activeItems.addElement(quest);
            }

            return;
        } catch (IOException e) {
            // 读取失败时忽略剩余数据
        }
    }

    /**
     * 从数据流中读取完整的任务/项目数据结构
     * @param stream 数据流
     * @return 读取的任务/项目对象
     * @throws IOException 读取失败时抛出
     */
    public static Quest readQuest(DataInputStream stream) throws IOException {
        Quest quest = new Quest();
        quest.index = stream.readInt();
        quest.category = stream.readByte();
        quest.name = stream.readUTF();     // 项目名称
        quest.goalText = stream.readUTF(); // 目标描述文本
        quest.displayType = stream.readByte();
        quest.requiredLevel = stream.readShort();
        quest.sortOrder = stream.readInt();
        // The extra string is present only when sortOrder is positive; it is read just to move
        // past it, and its value is discarded.
        if (quest.sortOrder > 0) {
            stream.readUTF();
        }

        // The remaining fields follow the fixed ones, so this call must come after them.
        StreamReader.readRecordDetails(quest, stream);
        return quest;
    }
}
