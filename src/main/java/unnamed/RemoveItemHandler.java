/*
 * Handles a server reply that removes guild entries. After the message it reads an id and a flag,
 * drops entries with that id from the guild's modes list when the flag is true, and refreshes the
 * guild screen.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import com.ixrenia.mmorpg.wog.DialogManager;

public final class RemoveItemHandler extends PacketHandler {
    public final void handle(DataInputStream stream) {
        try {
            DialogManager.readMessage(stream, GuildScreen.getInstance());
            int readInt = stream.readInt();
            boolean readBoolean = stream.readBoolean();
            for (short index = 0; index < GuildScreen.getInstance().guild.modes.size(); index++) {
                GuildEntry entry = (GuildEntry) GuildScreen.getInstance().guild.modes.elementAt(index);
                if (entry.guildId == readInt && readBoolean) {
                    GuildScreen.getInstance().guild.modes.removeElementAt(index);
                }
            }
            GuildScreen.getInstance().onShow();
        } catch (IOException ignored) {
        } finally {
            // The dialog timeout is cleared even when reading fails.
            DialogManager.getInstance().clearTimeout();
        }
    }
}
