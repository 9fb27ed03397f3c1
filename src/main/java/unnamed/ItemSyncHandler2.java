/*
 * Handles three packet ids that fill the mount and strengthening screens. One rebuilds
 * MountScreen's mount array from a counted list and pushes that screen. Another reads the stats
 * block and pushes StrengthenScreen. The third updates one mount found by id and rereads the stats
 * block when its rank is below its quality. Every branch clears the dialog timeout in finally and
 * swallows IOExceptions.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import com.ixrenia.mmorpg.wog.DialogManager;
import com.ixrenia.mmorpg.wog.GameState;

public final class ItemSyncHandler2 extends PacketHandler {
   public final void handle(DataInputStream stream) {
      if(this.packetId == 2126849) {
         try {
            if(!DialogManager.readMessage(stream, null)) {
               return;
            }

            stream.readByte();
            byte count = stream.readByte();
            // The whole array is replaced, so mounts from an earlier packet are discarded. Its
            // length comes from a signed byte count.
            MountScreen.getInstance().mounts = new ItemInfo2[count];

            for(int i = 0; i < count; i++) {
               ItemInfo2[] mounts = MountScreen.getInstance().mounts;
               long id = stream.readLong();
               stream.readShort();
               mounts[i] = new ItemInfo2(id, stream.readUTF(), stream.readShort());
               MountScreen.getInstance().mounts[i].beastType = stream.readByte();
               MountScreen.getInstance().mounts[i].rank = stream.readByte();
               MountScreen.getInstance().mounts[i].quality = stream.readByte();
               MountScreen.getInstance().mounts[i].description = stream.readUTF();
               MountScreen.getInstance();
               // Read and dropped to keep the following fields aligned.
               stream.readByte();
               MountScreen.getInstance().mounts[i].maxCount = stream.readShort();
               MountScreen.getInstance().mounts[i].effectText = stream.readUTF();
            }

            MountScreen mountScreen = MountScreen.getInstance();
            ScreenManager.getInstance().pushScreen(mountScreen);
         } catch (IOException e) {
            ;
         } finally {
            DialogManager.getInstance().clearTimeout();
         }
      } else if(this.packetId == 2127105) {
         try {
            if(!DialogManager.readMessage(stream, null)) {
               return;
            }

            stream.readLong();
            readPlayerStats(stream);
            StrengthenScreen screen = StrengthenScreen.getInstance();
            ScreenManager.getInstance().pushScreen(screen);
         } catch (IOException e) {
            ;
         } finally {
            DialogManager.getInstance().clearTimeout();
         }
      } else if(this.packetId == 2127361) {
         ItemSyncHandler2 handler = this;

         try {
            if(DialogManager.readMessage(stream, null)) {
               long id = stream.readLong();
               ItemInfo2 mount;
               (mount = MountScreen.getInstance().findMount(id)).setSprite(stream.readShort());
               stream.readByte();
               mount.maxCount = stream.readShort();
               mount.effectText = stream.readUTF();
               mount.rank = stream.readByte();
               mount.quality = stream.readByte();
               // Example: rank 2 with quality 5 reads the stats block, while rank equal to quality
               // reads nothing more.
               if(mount.rank < mount.quality) {
                  readPlayerStats(stream);
               }
            }
         } catch (IOException e) {
            ;
         } finally {
            DialogManager.getInstance().clearTimeout();
         }

         // refreshed even when the message was rejected
         StrengthenScreen.getInstance().onShow();
      }
   }

   /**
    * Reads a fixed sequence: silver into GameState, a skipped short, a message id, a material
    * object, its price, the required amount and the owned amount. It then refreshes
    * StrengthenScreen. The stream must already be positioned at the start of this block.
    */
   private static void readPlayerStats(DataInputStream stream) throws IOException {
      GameState.getInstance().silver = stream.readInt();
      StrengthenScreen.getInstance();
      stream.readShort();
      StrengthenScreen.getInstance().messageId = stream.readInt();
      StrengthenScreen screen = StrengthenScreen.getInstance();
      screen.material = StreamReader.readSimpleGameObject(stream);
      StrengthenScreen.getInstance().material.price = stream.readInt();
      StrengthenScreen.getInstance().requiredAmount = stream.readByte();
      StrengthenScreen.getInstance().ownedAmount = stream.readShort();
      StrengthenScreen.getInstance().onShow();
   }
}
