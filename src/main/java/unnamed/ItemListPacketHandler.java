/*
 * Decodes a paged list response into the shared mails vector in GameState and then pushes the mail
 * screen. When more pages exist, a placeholder entry whose state holds the next page number is
 * appended after the real entries. The next page's arrival removes that placeholder before its own
 * entries are added. findEntryById searches the same vector by the score field, so it sees
 * whatever pages have been merged so far.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import com.ixrenia.mmorpg.wog.DialogManager;
import com.ixrenia.mmorpg.wog.GameState;

/**
 * Reads one page of entries and appends it to the shared mails list, then shows the
 * mail screen.
 */
public final class ItemListPacketHandler extends PacketHandler {
    @Override
    public final void handle(DataInputStream stream) {
        try {

            // A status byte other than 1 returns without touching the list, and the finally block
            // still clears the dialog timeout.
            byte success = stream.readByte();
            if (success != 1) {
                return;
            }

            byte page = stream.readByte();
            byte total = stream.readByte();

            // drop the trailing "more" placeholder of the previous page
            if (page > 1) {
                GameState.getInstance().mails.removeElementAt(GameState.getInstance().mails.size() - 1);
            }

            byte count = stream.readByte();
            for (byte i = 0; i < count; i++) {
                ItemDetail item = new ItemDetail();
                item.score = stream.readInt();
                item.pageCount = stream.readInt();
                item.title = stream.readUTF();
                item.type = stream.readByte();
                item.date = stream.readUTF();
                item.hasNew = stream.readBoolean();
                item.hasImage = stream.readBoolean();
                item.author = stream.readUTF();
                // The last byte of each entry is read and discarded so that the next entry starts
                // at the right position.
                stream.readByte();
                GameState.getInstance().mails.addElement(item);
            }

            // Example: page 2 of a total of 3 appends a placeholder with state 3, while page 3 of
            // 3 adds none.
            if (total > page) {
                ItemDetail more = new ItemDetail();
                more.state = (byte)(page + 1);
                GameState.getInstance().mails.addElement(more);
            }

            MailScreen screen = MailScreen.getInstance();
            ScreenManager.getInstance().pushScreen(screen);
        } catch (IOException ex) {
        } finally {
            // Runs on every exit path, including the early return and a failed read.
            DialogManager.getInstance().clearTimeout();
        }

    }

    /**
     * Linear scan that returns the first entry whose score equals id, or null when none matches.
     */
    public static ItemDetail findEntryById(int id) {
        for (int i = 0; i < GameState.getInstance().mails.size(); ++i) {
            ItemDetail entry = (ItemDetail) GameState.getInstance().mails.elementAt(i);
            if (entry.score == id) {
                return entry;
            }
        }

        return null;
    }
}
