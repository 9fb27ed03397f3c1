/*
 * After `DialogManager.readMessage` returns true, reads one entry id and looks it up through
 * `ItemListPacketHandler.findEntryById`. A type 0 entry is reset in place to five empty slots. Any
 * other entry is removed from the mail list and the mail screens are rebuilt. The dialog timeout
 * is cleared in every case.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import com.ixrenia.mmorpg.wog.DialogManager;
import com.ixrenia.mmorpg.wog.GameState;

/**
 * 格式：[记录ID(i)]
 *
 * 清空指定记录的槽位，或将其从列表中移除。
 */
public final class EntryResetHandler extends PacketHandler {
    public final void handle(DataInputStream dataInputStream) {
        try {
            if (DialogManager.readMessage(dataInputStream, null)) {
                int entryId = dataInputStream.readInt();
                ItemDetail entry = ItemListPacketHandler.findEntryById(entryId);

                // An unknown id reads nothing more, and the timeout is still cleared by the
                // `finally`.
                if (entry == null) {
                    return;
                }

                if (entry.type == 0) {
                    entry.hasImage = false;
                    // Both arrays are replaced with length 5, so old slot contents and indices are
                    // dropped together.
                    entry.slots = new Item2[5];
                    entry.slotIndices = new short[5];
                } else {
                    GameState.getInstance().mails.removeElement(entry);
                    // The trade screen is destroyed before the mail screen is reshown, so no view
                    // of the removed entry stays open.
                    MailTradeScreen2.getInstance().destroy();
                    MailScreen.getInstance().onShow();
                }
            }
        } catch (IOException ex) {
            // 静默处理
        } finally {
            DialogManager.getInstance().clearTimeout();
        }
    }
}
