/*
 * Handles a ranking-list reply. After DialogManager.readMessage accepts the packet, it may
 * initialise RankScreen's tabs, then builds a flat vector of group header rows and ranked entries,
 * passes it to RankScreen.setRankings and pushes that screen. The timeout is cleared in finally,
 * whether parsing succeeded or not.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import com.ixrenia.mmorpg.wog.DialogManager;

public final class SkillListReader extends PacketHandler
{
	public final void handle(DataInputStream dataInputStream) {
		try {
			if (DialogManager.readMessage(dataInputStream, null)) {
				final byte byte1 = dataInputStream.readByte();
				final byte byte2 = dataInputStream.readByte();
				// A page value of -1 means a list of (byte id, name) tabs follows, which goes to
				// RankScreen.init.
				if (byte2 == -1) {
					final byte byte3 = dataInputStream.readByte();
					final byte[] array = new byte[byte3];
					final String[] array2 = new String[byte3];
					for (byte b = 0; b < byte3; ++b) {
						array[b] = dataInputStream.readByte();
						array2[b] = dataInputStream.readUTF();
					}
					RankScreen.getInstance().init(byte1, array, array2);
				}
				final short short1 = dataInputStream.readShort();
				final short short2 = dataInputStream.readShort();
				final byte byte4 = dataInputStream.readByte();
				final Vector vector = new Vector();
				for (int i = 0; i < byte4; ++i) {
					final ItemEntry itemEntry = new ItemEntry();
					itemEntry.name = dataInputStream.readUTF();
					itemEntry.kind = -1;
					final byte byte5 = dataInputStream.readByte();
					// A blank group name adds no header row, but the group's entries are still
					// read so the stream stays aligned.
					if (itemEntry.name != null && itemEntry.name.trim().length() > 0) {
						vector.addElement(itemEntry);
					}
					for (byte b2 = 0; b2 < byte5; ++b2) {
						final ItemEntry itemEntry2 = new ItemEntry();
						// count is the 1-based position within the group, so the third entry gets
						// 3; kind -1 marks header rows, while entries take byte1.
						itemEntry2.count = (byte)(b2 + 1);
						itemEntry2.kind = byte1;
						dataInputStream.readInt();
						itemEntry2.name = dataInputStream.readUTF();
						itemEntry2.amount = dataInputStream.readInt();
						itemEntry2.tag = dataInputStream.readUTF();
						vector.addElement(itemEntry2);
					}
				}
				RankScreen.getInstance().setRankings(byte2, vector, short1, short2);
				final RankScreen instance = RankScreen.getInstance();
				ScreenManager.getInstance().pushScreen(instance);
			}
		}
		catch (IOException ex) {}
		finally {
			DialogManager.getInstance().clearTimeout();
		}
	}
}
