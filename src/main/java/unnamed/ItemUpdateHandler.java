/*
 * Opens an NPC dialog once the message check passes. It reads an entity id, a dialog id and a
 * counted list of key/text pairs. It then looks up the entity anywhere on the scene map and builds
 * an NpcDialogScreen from that entity's host. The dialog timeout is cleared in every case.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import com.ixrenia.mmorpg.wog.DialogManager;

public final class ItemUpdateHandler extends PacketHandler {
   public final void handle(DataInputStream stream) {
      try {
         if(!DialogManager.readMessage(stream, null)) {
            return;
         }

         long entityId = stream.readLong();
         int dialogId = stream.readInt();
         byte count = stream.readByte();
         // keys and texts are parallel arrays, so index i in each comes from the same record.
         String[] keys = new String[count];
         String[] texts = new String[count];

         for(byte i = 0; i < count; i++) {
            keys[i] = stream.readUTF();
            texts[i] = stream.readUTF();
         }

         // The entity's host is cast to PlayerData before the dialog screen is built.
         PlayerData player = (PlayerData)SceneMap.getInstance().findEntityAnywhere(entityId).getHost();
         ScreenManager.getInstance().pushScreen(new NpcDialogScreen(player, dialogId, keys, texts));
      } catch (IOException e) {
         ;
      } finally {
         DialogManager.getInstance().clearTimeout();
      }

   }
}
