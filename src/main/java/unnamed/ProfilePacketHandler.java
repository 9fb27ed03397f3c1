/*
 * Dispatches five packet ids. Each starts with DialogManager.readMessage and clears the dialog
 * timeout in finally. One forwards a positive amount through PacketSender. One fills
 * ExchangeDialog with a source item and either a target item or a named target, then pushes it.
 * One only consumes the message. Two update PointExchangeDialog, and only the first of those
 * pushes it. Read errors are swallowed.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import com.ixrenia.mmorpg.wog.DialogManager;
import com.ixrenia.mmorpg.wog.PacketSender;

public final class ProfilePacketHandler extends PacketHandler {
   public final void handle(DataInputStream stream) {
      if(this.packetId == 2195457) {
         try {
            // This branch passes GameScreen to the message check, while the other branches pass
            // null.
            if(DialogManager.readMessage(stream, GameScreen.getInstance())) {
               int amount = stream.readInt();
               // A zero or negative amount sends nothing.
               if(amount > 0) {
                  PacketSender.sendPositionPacket(0, 0L, 0, amount);
               }
            }
         } catch (IOException e) {
            ;
         } finally {
            DialogManager.getInstance().clearTimeout();
         }

      } else if(this.packetId == 2195713) {
         try {
            if(!DialogManager.readMessage(stream, null)) {
               return;
            }

            ExchangeDialog dialog = ExchangeDialog.getInstance();
            // A leading string and a byte before each item's fields are read and ignored.
            stream.readUTF();
            dialog.sourceItem = new Item3();
            stream.readByte();
            dialog.sourceItem.id = stream.readInt();
            dialog.sourceItem.iconId = stream.readInt();
            // Each icon is acquired from ImageCache as soon as its id is read, before the rest of
            // the item.
            ImageCache.getInstance().acquire(dialog.sourceItem.iconId);
            dialog.sourceItem.name = stream.readUTF();
            dialog.sourceItem.quality = stream.readByte();
            dialog.sourceItem.count = stream.readInt();
            dialog.unitCount = stream.readByte();
            dialog.exchangeMode = stream.readByte();
            // Mode 0 reads a full target item record. Any other value reads only a name and a
            // count and leaves targetItem as it was.
            if(dialog.exchangeMode == 0) {
               dialog.targetItem = new Item3();
               stream.readByte();
               dialog.targetItem.id = stream.readInt();
               dialog.targetItem.iconId = stream.readInt();
               ImageCache.getInstance().acquire(dialog.targetItem.iconId);
               dialog.targetItem.name = stream.readUTF();
               dialog.targetItem.quality = stream.readByte();
               dialog.targetItem.count = stream.readInt();
            } else {
               stream.readByte();
               dialog.targetName = stream.readUTF();
               dialog.targetCount = stream.readInt();
            }

            ScreenManager.getInstance().pushScreen(dialog);
         } catch (Exception e) {
            ;
         } finally {
            DialogManager.getInstance().clearTimeout();
         }

      } else if(this.packetId == 2195969) {
         try {
            // The message check's result is ignored, and nothing else is read.
            DialogManager.readMessage(stream, null);
         } catch (Exception e) {
            ;
         } finally {
            DialogManager.getInstance().clearTimeout();
         }

      } else if(this.packetId == 2196225) {
         try {
            if(!DialogManager.readMessage(stream, null)) {
               return;
            }

            PointExchangeDialog dialog;
            (dialog = PointExchangeDialog.getInstance()).ownedPoints = stream.readInt();
            dialog.title = stream.readUTF();
            dialog.exchangeType = stream.readByte();
            dialog.pointName = stream.readUTF();
            dialog.multiple = stream.readByte();
            // The same singleton is updated by the last branch below, which changes its fields
            // without pushing it again.
            ScreenManager.getInstance().pushScreen(dialog);
         } catch (Exception e) {
            ;
         } finally {
            DialogManager.getInstance().clearTimeout();
         }

      } else if(this.packetId == 2196481) {
         try {
            if(!DialogManager.readMessage(stream, null)) {
               return;
            }

            PointExchangeDialog dialog;
            (dialog = PointExchangeDialog.getInstance()).exchangeType = stream.readByte();
            stream.readInt();
            dialog.ownedPoints = stream.readInt();
         } catch (Exception e) {
            ;
         } finally {
            DialogManager.getInstance().clearTimeout();
         }
      }
   }
}
