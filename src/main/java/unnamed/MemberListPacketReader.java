/*
 * Reads a member-list reply and shows it. If DialogManager.readMessage returns true, it reads an
 * image id, a count, and then an id, name and style for each member, and pushes a HistoryDialog
 * holding them. The finally block clears the dialog timeout on every path.
 */
package unnamed;

import java.io.DataInputStream;
import java.util.Vector;

import com.ixrenia.mmorpg.wog.DialogManager;

public final class MemberListPacketReader extends PacketHandler {
    public final void handle(DataInputStream stream) {
        try {
            if (DialogManager.readMessage(stream, null)) {
                Vector members = new Vector();
                int imageId = stream.readInt();
                // The count is a signed byte, so a value above 127 reads as negative and the list
                // stays empty. For example, 200 reads as -56.
                byte count = stream.readByte();
                for (byte i = 0; i < count; i++) {
                    ChatMessage3 member = new ChatMessage3(stream.readInt(), stream.readUTF());
                    member.style = stream.readByte();
                    members.addElement(member);
                }
                HistoryDialog dialog = new HistoryDialog((byte) -1, members);
                dialog.setImageId(imageId);
                ScreenManager.getInstance().pushScreen(dialog);
            } else {
                return;
            }
        } catch (Exception e) {
        } finally {
            DialogManager.getInstance().clearTimeout();
        }
    }
}
