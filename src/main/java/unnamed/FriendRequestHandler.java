/*
 * When DialogManager.readMessage returns true, reads a task flag, image id, title and body into a
 * HistoryDialog and pushes it as a screen; the dialog timeout is cleared whatever happens.
 */
package unnamed;

import java.io.DataInputStream;

import com.ixrenia.mmorpg.wog.DialogManager;

public final class FriendRequestHandler extends PacketHandler {

    public final void handle(DataInputStream stream) {
        try {
            if (DialogManager.readMessage(stream, null)) {
                HistoryDialog dialog;
                (dialog = new HistoryDialog((byte) -2)).hasTask = stream.readBoolean();
                dialog.setImageId(stream.readInt());
                dialog.title = stream.readUTF();
                dialog.body = stream.readUTF();
                dialog.measureText();
                ScreenManager.getInstance().pushScreen(dialog);
            }
        } catch (Exception e) {
            // ignore
        } finally {
            DialogManager.getInstance().clearTimeout();
        }
    }
}
