/*
 * Handles a server notice by reading a type byte and a UTF message, then showing the message in a
 * popup titled 提示. Type 1 also clears guild fields on the local player, and in some cases on
 * nearby players as well.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import com.ixrenia.mmorpg.wog.DialogManager;

public final class NoticeHandler extends PacketHandler {
    public final void handle(DataInputStream stream) {
        try {
            byte type = stream.readByte();
            String message = stream.readUTF();
            DialogManager.getInstance().push(new PopupDialog("提示", message));

            if (type == 1) {
                // The local player's mapKey is remembered before it is cleared. When guildRole is
                // 0, every visible kind 0 player with that same mapKey loses its guild fields too.
                PlayerData current = (PlayerData)SceneMap.getInstance().getFocus().getHost();
                int kickedId = current.mapKey;
                if(current.guildRole == 0) {
                    Vector entities = SceneMap.getInstance().listEntities(true, true);

                    for(short i=0; i<entities.size(); i++) {
	                    Actor actor = (Actor)entities.elementAt(i);
	                    if(actor.getHost().getKind() == 0) {
	                    	PlayerData player = (PlayerData)actor.getHost();
	                        if(player.mapKey == kickedId) {
	                        	player.mapKey = 0;
	                        	player.guildTitle = null;
	                            player.guildRole = -1;
	                        }

	                    }
                    }
                }

                current.mapKey = 0;
                current.guildTitle = null;
                current.guildRole = -1;
            }

            DialogManager.getInstance().clearTimeout();
        } catch (IOException e) {
        } finally {
            // If a read fails, no popup appears and the exception is dropped, but the dialog
            // timeout is still cleared here.
            DialogManager.getInstance().clearTimeout();
        }

    }
}
