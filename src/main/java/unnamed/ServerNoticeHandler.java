package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class ServerNoticeHandler extends PacketHandler {
	public final void handle(DataInputStream in) {
		try {
			// Any notice closes the guild screen, its text shown on the global dialog stack. Type 1
			// also sets the hero's guildRole to 2, and the timeout is always cleared.
			byte type = in.readByte();
			String msg = in.readUTF();
			com.ixrenia.mmorpg.wog.DialogManager.getInstance().push(new PopupDialog("提示", msg));
			if (type == 1) {
				PlayerData hero = (PlayerData) SceneMap.getInstance().getFocus().getHost();
				hero.guildRole = 2;
			} 
			GuildScreen.getInstance().destroy();
		} catch (IOException ioexception) {
		} finally {
			com.ixrenia.mmorpg.wog.DialogManager.getInstance().clearTimeout();
		}
	}
}
