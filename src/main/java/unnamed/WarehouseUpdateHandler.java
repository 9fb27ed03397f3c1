/*
 * Applies one guild update. First it checks that DialogManager.readMessage accepts the stream for
 * GuildScreen. It then reads an action byte and an id. Action 0 removes buffs whose playerId
 * matches, and actions 1 and 2 set that item's state to 2 and 1. The guild screen is then
 * refreshed with onShow. The finally block clears the timeout on every path, including the early
 * return.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import com.ixrenia.mmorpg.wog.DialogManager;

/**
 * 公会界面更新数据包处理器。根据操作类型移除或更新条目后刷新界面。
 */
public final class WarehouseUpdateHandler extends PacketHandler {

    public final void handle(DataInputStream stream) {
        try {
            // 尝试从输入流中读取消息，失败则直接返回
            if (!DialogManager.readMessage(stream, GuildScreen.getInstance())) {
                return;
            }

            byte action = stream.readByte(); // 操作类型
            int targetId = stream.readInt();   // 目标ID

            // Any other action value changes nothing, but the screen is still refreshed.
            if (action == 0) {
                // 移除BUFF操作：根据ID查找并移除BUFF效果
                MenuItem2 guild = GuildScreen.getInstance().guild;
                int id = targetId;

                // The index is a short, and the size is read again on each pass because elements
                // are removed inside the loop.
                for (short i = 0; i < guild.buffs.size(); ++i) {
                    BuffEntry buff;
                    if ((buff = (BuffEntry) guild.buffs.elementAt(i)).playerId == id) {
                        guild.buffs.removeElementAt(i);
                    }
                }
            } else if (action == 1) {
                // 更新目标状态为2
                GuildScreen.getInstance().guild.updateItemState(targetId, (byte) 2);
            } else if (action == 2) {
                // 更新目标状态为1
                GuildScreen.getInstance().guild.updateItemState(targetId, (byte) 1);
            }

            GuildScreen.getInstance().onShow();
        } catch (IOException e) {
            // 读取失败时忽略该数据包
        } finally {
            DialogManager.getInstance().clearTimeout();
        }

    }
}
