/*
 * Handles a removal notice by skipping one byte and reading a status. A status of 0 is followed by
 * a key, and each kind-0 actor in the scene whose PlayerData mapKey equals that key gets mapKey 0,
 * guildTitle null and guildRole -1. Any exception while reading is caught and ignored.
 */
package unnamed;

import java.io.DataInputStream;
import java.util.Vector;

public final class PartyRemovePacketHandler extends PacketHandler {
   public final void handle(DataInputStream stream) {
      try {
         stream.readByte();
         byte status;
         if((status = stream.readByte()) == 0) {
            int removedKey = stream.readInt();
            Vector entities = SceneMap.getInstance().listEntities(true, true);

            for(short idx = 0; idx < entities.size(); ++idx) {
               Actor actor;
               PlayerData player;
               if((actor = (Actor)entities.elementAt(idx)).getHost().getKind() == 0 && (player = (PlayerData)actor.getHost()).mapKey == removedKey) {
                  player.mapKey = 0;
                  player.guildTitle = null;
                  player.guildRole = (byte)-1;
               }
            }
         }

      } catch (Exception e) {
      }
   }
}
