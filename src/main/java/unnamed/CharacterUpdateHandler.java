/*
 * Reads and discards a leading byte, then reads a type byte, and updates mapKey, guildTitle and
 * guildRole on the PlayerData behind the scene's focused tile. Type 0 clears all three fields.
 * Type 1 reads an int, a UTF string and a byte into them. Type 2 replaces only guildRole. Any
 * other type leaves the fields unchanged.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

// 角色更新协议处理器。
public final class CharacterUpdateHandler extends PacketHandler {
	public final void handle(DataInputStream in) {
		try {
			in.readByte();
			byte type = in.readByte();

			PlayerData guildState = (PlayerData) SceneMap.getInstance().getFocus().getHost();
			if (type == 0) {
				guildState.mapKey = 0;
				guildState.guildTitle = null;
				guildState.guildRole = 0;
			} else if (type == 1) {
				guildState.mapKey = in.readInt();
				guildState.guildTitle = in.readUTF();
				guildState.guildRole = in.readByte();
			} else if (type == 2) {
				guildState.guildRole = in.readByte();
			}
		} catch (IOException e) {
		}
	}
}
