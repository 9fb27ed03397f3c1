/*
 * Decodes a server reply into a MenuItem2, reusing GuildScreen's current guild object when one
 * exists, then hands it to GuildScreen and pushes that screen. Fields are read in a fixed order,
 * and the dialog timeout is cleared whether or not decoding succeeds.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import com.ixrenia.mmorpg.wog.DialogManager;

public final class PlayerInfoLoader extends PacketHandler {
	public final void handle(final DataInputStream data) {
		try {
			if (DialogManager.readMessage(data, null)) {
				MenuItem2 item = null;
				if (GuildScreen.getInstance().guild == null) {
					item = new MenuItem2();
				} else {
					item = GuildScreen.getInstance().guild;
				}
				item.slot = data.readInt();
				item.type = data.readByte();
				item.title = data.readUTF();
				item.level = (short) data.readByte();
				item.summary = data.readUTF();
				item.width = data.readInt();
				item.height = data.readInt();
				// These two ints, and the two shorts below, are read and dropped so later fields
				// stay aligned with the stream.
				data.readInt();
				data.readInt();
				item.cost = data.readShort();
				item.maxCount = data.readShort();
				data.readShort();
				data.readShort();
				item.index = data.readInt();
				item.subtitle = data.readUTF();
				GuildScreen.getInstance().setGuild(item);
				ScreenManager.getInstance().pushScreen(GuildScreen.getInstance());
			}
		} catch (IOException ex) {
		} finally {
			DialogManager.getInstance().clearTimeout();
		}
	}
}
