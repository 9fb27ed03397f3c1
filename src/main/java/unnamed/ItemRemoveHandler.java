package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class ItemRemoveHandler extends PacketHandler {
    public final void handle(DataInputStream in) {
        try {
            // The entry id is read only when readMessage returns true; the timeout is cleared in
            // every case, including read failures and unknown ids.
            if (com.ixrenia.mmorpg.wog.DialogManager.readMessage(in, null)) {
                int eid = in.readInt();
                ItemDetail detail;
                if ((detail = ItemListPacketHandler.findEntryById(eid)) != null) {
                    // The removed entry is looked up by id and then removed from mails,
                    // and both mail screens are refreshed.
                    com.ixrenia.mmorpg.wog.GameState.getInstance().mails.removeElement(detail);
                    MailTradeScreen2.getInstance().destroy();
                    MailScreen.getInstance().onShow();
                    return;
                }
            }
        } catch (IOException e) {
        } finally {
            com.ixrenia.mmorpg.wog.DialogManager.getInstance().clearTimeout();
        }
    }
}
