/*
 * When DialogManager.readMessage accepts the reply, reads an int, a UTF string and a byte, in that
 * order, into the focused entity's PlayerData; the dialog timeout is cleared in every case.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import com.ixrenia.mmorpg.wog.DialogManager;

public final class ExtraInfoLoader extends PacketHandler {
	public final void handle(final DataInputStream data) {
		try {
			if (DialogManager.readMessage(data, null)) {
				final PlayerData host = (PlayerData) SceneMap.getInstance().getFocus().getHost();
				host.mapKey = data.readInt();
				host.guildTitle = data.readUTF();
				host.guildRole = data.readByte();
			}
		} catch (IOException ex) {
		} finally {
			DialogManager.getInstance().clearTimeout();
		}
	}
}
