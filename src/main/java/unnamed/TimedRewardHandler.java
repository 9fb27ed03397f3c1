/*
 * Reads a status message through DialogManager.readMessage and, when that succeeds, a seconds
 * count; a positive count is forwarded through sendPositionPacket, and the dialog timeout is
 * cleared in every case.
 */
package unnamed;

import java.io.DataInputStream;

import com.ixrenia.mmorpg.wog.DialogManager;
import com.ixrenia.mmorpg.wog.PacketSender;

public final class TimedRewardHandler extends PacketHandler {
    @Override
    public final void handle(DataInputStream stream) {
        try {
            if (DialogManager.readMessage(stream, null)) {
                int seconds = stream.readInt();
                if (seconds > 0) {
                    PacketSender.sendPositionPacket(0, 0L, 0, seconds);
                }
            }
        } catch (Exception ex) {
        } finally {
            DialogManager.getInstance().clearTimeout();
        }

    }
}
