/*
 * On a successful message, reads a channel number and two longs, then removes the first long from
 * that channel's slot. Only for packet 2126593 is the second long stored as the active sequence,
 * which UiUtil.continueMove checks before sending its extra packet. Other packet ids read the
 * second long and drop it, and the timeout is always cleared.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class SkillUpdateHandler extends PacketHandler {
    public final void handle(DataInputStream dis) {
        try {
            boolean resp = com.ixrenia.mmorpg.wog.DialogManager.readMessage(dis, null);
            if (resp) {
                short channel = dis.readShort();
                long val = dis.readLong();
                long value = dis.readLong();
                com.ixrenia.mmorpg.wog.GameState.getInstance().channelManager
                        .getSlot(channel).remove(val);
                if (this.packetId == 2126593) {
                    com.ixrenia.mmorpg.wog.GameState.getInstance().activeSeq = value;
                }
            }
        } catch (IOException e) {
        } finally {
            com.ixrenia.mmorpg.wog.DialogManager.getInstance().clearTimeout();
        }
    }
}
