/*
 * Decodes two server messages, chosen by the packet id the decoder stores before calling handle:
 * one opens a screen listing entries read from the stream, the other only consumes the leading
 * message. In both branches the finally block clears the dialog timeout, whether decoding
 * succeeds, throws or returns early.
 */
package unnamed;

import com.ixrenia.mmorpg.wog.DialogManager;
import java.io.DataInputStream;

public final class GroupListPacket extends PacketHandler
{
    public GroupListPacket() {
    }

    public final void handle(DataInputStream ds2) {
        if (this.packetId == 2196737) {
            try {
                // The list body follows only when readMessage returns true; otherwise nothing more
                // is read and no screen opens.
                if (DialogManager.readMessage(ds2, null)) {
                    int group_id = ds2.readInt();
                    int count = ds2.readByte();
                    Notice[] groups = new Notice[count];
                    int i = 0;
                    while (i < count) {
                        groups[i] = new Notice();
                        groups[i].type = ds2.readByte();
                        groups[i].title = ds2.readUTF();
                        // The wire flag is inverted: a true flag makes the entry not visible, and
                        // only then do five item fields follow it.
                        groups[i].visible = !ds2.readBoolean();
                        if (!groups[i].visible) {
                            groups[i].target = new ItemInfo();
                            groups[i].target.itemId = ds2.readInt();
                            groups[i].target.itemName = ds2.readUTF();
                            groups[i].target.stackLimit = ds2.readInt();
                            groups[i].target.quantity = ds2.readInt();
                            groups[i].target.slotIndex = ds2.readInt();
                        }
                        ++i;
                    }
                    // open fills the singleton with the group id and entries before that same
                    // instance is pushed, so the screen appears already populated.
                    UnlimitedCopyScreen.getInstance().open(group_id, groups);
                    UnlimitedCopyScreen screen = UnlimitedCopyScreen.getInstance();
                    ScreenManager.getInstance().pushScreen(screen);
                }
                return;
            }
            catch (Exception e) {
                return;
            }
            finally {
                DialogManager.getInstance().clearTimeout();
            }
        }
        if (this.packetId == 2197505) {
            try {
                if (!DialogManager.readMessage(ds2, null)) {
                    return;
                }
                return;
            }
            catch (Exception e) {
                return;
            }
            finally {
                DialogManager.getInstance().clearTimeout();
            }
        }
    }
}
