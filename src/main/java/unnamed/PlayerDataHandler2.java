/*
 * Handles only packet id 7348225. Once DialogManager.readMessage accepts the stream, it reads a
 * fixed sequence of fields into the BlessingScreen singleton and the player's silver, then queues
 * that screen on ScreenManager. Any exception drops the rest of the packet. The finally block
 * clears the timeout for this packet id whether or not reading succeeded.
 */
package unnamed;

import java.io.DataInputStream;

import com.ixrenia.mmorpg.wog.DialogManager;
import com.ixrenia.mmorpg.wog.GameState;

/**
 * 祝福界面数据包处理器。读取数据填充祝福界面并将其加入屏幕队列。
 */
public final class PlayerDataHandler2 extends PacketHandler {

    public final void handle(DataInputStream stream) {
        // 仅处理指定协议号的数据包
        if (this.packetId == 7348225) {
            try {
                // 尝试从输入流中读取消息，失败则直接返回
                if (!DialogManager.readMessage(stream, null)) {
                    return;
                }

                BlessingScreen.getInstance();
                // This int is read and discarded only to keep later fields aligned.
                stream.readInt();
                GameState.getInstance().silver = stream.readInt();
                StreamReader reader = new StreamReader();
                BlessingScreen.getInstance().equip = reader.readEffectEntry(stream);
                // Precondition: readEffectEntry must return an entry with a non-null item, because
                // the two shop bytes are written into it.
                BlessingScreen.getInstance().equip.item.shopIndex = stream.readByte();
                BlessingScreen.getInstance().equip.item.shopTab = stream.readByte();
                BlessingScreen.getInstance().material = StreamReader.readSimpleGameObject(stream);
                BlessingScreen.getInstance().material.price = stream.readInt();
                BlessingScreen.getInstance().needCount = stream.readByte();
                BlessingScreen.getInstance().haveCount = stream.readShort();
                BlessingScreen screen = BlessingScreen.getInstance();
                // pushScreen ignores a screen that is already queued, so a repeated packet does
                // not stack the blessing screen twice.
                ScreenManager.getInstance().pushScreen(screen);
            } catch (Exception e) {
                // 读取失败时忽略该数据包
            } finally {
                // This runs even after the early return above, but only for the matching packet
                // id.
                DialogManager.getInstance().clearTimeout();
            }
        }
    }
}
