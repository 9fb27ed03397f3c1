/*
 * Reads the shared server message and re-shows the trade menu only when it reports success; the
 * dialog timeout is cleared in every case.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class RefreshHandler extends PacketHandler {
    public final void handle(DataInputStream dis) {
        try {
            if (com.ixrenia.mmorpg.wog.DialogManager.readMessage(dis, null)) {
                TradeMenu.getInstance().onShow2();
            }
        } catch (IOException e) {
        } finally {
            com.ixrenia.mmorpg.wog.DialogManager.getInstance().clearTimeout();
        }
    }
}
