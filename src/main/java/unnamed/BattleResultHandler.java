/*
 * Decodes a result packet whose layout depends on a leading mode byte and a result code. In mode 1
 * the code names an entry to remove from Rank. In other modes a code shows the message in a popup,
 * and a code of -1 instead reads a tile position and item records, then places a new actor at that
 * tile. Any read error is swallowed, so a short packet just stops processing.
 */
package unnamed;

import java.io.DataInputStream;

import com.ixrenia.mmorpg.wog.DialogManager;

public final class BattleResultHandler extends PacketHandler {
   public final void handle(DataInputStream stream) {
      try {
         byte mode = stream.readByte();
         String message = stream.readUTF();
         long actorId = stream.readLong();
         byte resultCode;
         // A code other than -1 clears the pending dialog timeout. Outside mode 1, a code of -1
         // selects the tile branch below.
         if((resultCode = stream.readByte()) != -1) {
            DialogManager.getInstance().clearTimeout();
         }

         if(mode == 1) {
            if(resultCode == -1) {
               return;
            }

            Rank.getInstance().removeItem(resultCode);
         } else if(resultCode != -1) {
            DialogManager.getInstance().push(new PopupDialog("", message));
         } else {
            short tileX = stream.readShort();
            short tileY = stream.readShort();
            byte count = stream.readByte();

            // Each item record ends with two bytes that are read only to keep the stream aligned.
            // Each record posts one system line built from the item name and level.
            for(byte i = 0; i < count; i++) {
               String itemName = stream.readUTF();
               short level = stream.readShort();
               stream.readByte();
               stream.readByte();
               Notifier.getInstance().addSystemMessage("", "<c=0xff0000><" + itemName + ">(" + level + "级)未能拾取</c>");
            }

            Actor actor = new Actor(actorId, (short)32767, tileX, tileY, false);
            SceneEntity host;
            (host = new SceneEntity()).name = "";
            host.state = 5;
            actor.setHost(host);
            host.lastTimestamp = System.currentTimeMillis();
            // Which map call runs depends on the actor's fixed flag. A non-fixed actor goes
            // through placeEntity and a fixed one through addEntity.
            if(!actor.fixed) {
               SceneMap.getInstance().placeEntity(actor);
               return;
            }

            SceneMap.getInstance().addEntity(actor);
         }
      } catch (Exception e) {
         ;
      }
   }
}
