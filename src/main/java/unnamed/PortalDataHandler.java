/*
 * Parses one server reply whose layout depends on the command code fixed at construction. It fills
 * the item list of the guild menu or of the guild screen, then shows that screen and pushes it.
 * Any read error is swallowed part-way, and the dialog timeout is cleared in every case.
 */
package unnamed;

import java.io.DataInputStream;

import com.ixrenia.mmorpg.wog.DialogManager;

public final class PortalDataHandler extends PacketHandler {

	private int cmd;

	public PortalDataHandler(int cmd) {
		this.cmd = 0;
		this.cmd = cmd;
	}

	public final void handle(DataInputStream dis) {
		short count;
		
		try {
			if (this.cmd == 2119425) {
				// The leading byte is read only to skip it.
				dis.readByte();
				// count is signed, so a negative value reads no items.
				count = dis.readShort();
				
				for (short i = 0; i < count; i++) {
					MenuItem2 item = new MenuItem2();
					item.slot = dis.readInt();
					item.title = dis.readUTF();
					item.level = (short) dis.readByte();
					GuildMenu.getInstance().items.addElement(item);
				}
				
				GuildMenu.getInstance().onShow();
				ScreenManager.getInstance().pushScreen(GuildMenu.getInstance());
			} else if (this.cmd == 2123521) {
				// Items are parsed only when readMessage reports true; otherwise the rest of the
				// stream is left unread.
				if (DialogManager.readMessage(dis, GuildScreen.getInstance())) {
					// A signed byte, so a count above 127 comes out negative and the loop does not
					// run.
					byte k = dis.readByte();
					for (short i = 0; i < k; i++) {
						MenuItem2 item = new MenuItem2();
						item.slot = dis.readInt();
						
						// Slots with an id of 0 or below carry no title or level, so reading
						// continues at the next slot id.
						if (item.slot > 0) {
							item.title = dis.readUTF();
							item.level = (short) dis.readByte();
							GuildScreen.getInstance().guild.items.addElement(item);
						}
					}
					
					GuildScreen.getInstance().onShow();
					ScreenManager.getInstance().pushScreen(GuildScreen.getInstance());
				}
			}
		} catch (Exception e) {
		} finally {
			// Runs after success, after a swallowed error, and for an unrecognised cmd alike.
			DialogManager.getInstance().clearTimeout();
		}
	}
}
