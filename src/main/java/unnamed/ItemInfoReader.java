/*
 * Handles a server reply describing a record. If the status message accepts it, the record is
 * found by id or created, filled from the stream in a fixed field order, and shown on the
 * mail/trade screen. The dialog timeout is cleared in the `finally` block whether reading
 * succeeds, fails or is rejected.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import com.ixrenia.mmorpg.wog.DialogManager;

public final class ItemInfoReader extends PacketHandler {

    public final void handle(DataInputStream in) {
        try {
            if (DialogManager.readMessage(in, null)) {
                int id;
                ItemDetail info;
                // The id is read first and used for the lookup, then stored in `score`. The reads
                // after it must follow the sender's field order exactly.
                if ((info = ItemListPacketHandler.findEntryById(id = in.readInt())) == null) {
                    info = new ItemDetail();
                }

                info.score = id;
                info.pageCount = in.readInt();
                info.author = in.readUTF();
                info.type = in.readByte();
                info.title = in.readUTF();
                info.body = in.readUTF();
                info.width = in.readInt();
                info.hasNew = true;
                byte materialCount = in.readByte();

                // Each attachment takes three reads: a game object, a long time value and one byte
                // widened to short, stored at the same index in the three slot arrays.
                for (byte i = 0; i < materialCount; ++i) {
                    info.slots[i] = new StreamReader().readGameObject(in);
                    info.slotTimes[i] = in.readLong();
                    info.slotIndices[i] = (short) in.readByte();
                }

                // The record counts as having an attachment when `width` is positive or at least
                // one material was read.
                if (info.width > 0 || materialCount > 0) {
                    info.hasImage = true;
                }

                MailTradeScreen2 screen = MailTradeScreen2.getInstance();
                screen.setRecord(info);
                screen = MailTradeScreen2.getInstance();
                ScreenManager.getInstance().pushScreen(screen);
            }
        } catch (IOException ignored) {
        } finally {
            DialogManager.getInstance().clearTimeout();
        }
    }
}
