/*
 * Reads the result of a gather or pickup from one packet and updates the scene and the UI. The
 * packet holds a result code, a message, a gather type and a target id, then fields for that type,
 * then the loot id and item list on success. Type 0 may kill the target and decides whether to
 * restart gathering on it or show an interrupt message. Type 3 removes the target and reads an
 * amount that becomes the last drop entry. The dialog timeout is cleared on every exit path by the
 * finally block.
 */
package unnamed;

import com.ixrenia.mmorpg.wog.DialogManager;

import java.io.DataInputStream;
import java.util.Vector;

public final class GatherResultParser extends PacketHandler {
   public final void handle(DataInputStream stream) {
      try {
         byte result = stream.readByte();
         String message = stream.readUTF();
         byte gatherType = stream.readByte();
         long targetId = stream.readLong();
         int extraAmount = 0;
         boolean openTarget = false;
         String interruptMessage = "";
         if(gatherType == 0) {
            Actor target;
            // The kill flag is always consumed, and the entity lookup runs only when the flag is
            // true, so a missing entity is skipped.
            if(stream.readBoolean() && (target = SceneMap.getInstance().findEntityAnywhere(targetId)) != null) {
               target.kill();
            }

            // An interrupt message is sent only when gathering does not continue, so the string is
            // read only in that branch.
            if(!(openTarget = stream.readBoolean())) {
               interruptMessage = stream.readUTF();
            }
         } else if(gatherType == 3) {
            Actor target = SceneMap.getInstance().findEntityAnywhere(targetId);
            SceneMap.getInstance().removeEntity(target);
            extraAmount = stream.readInt();
         }

         // On failure the loot section is never read, and the finally block still clears the
         // timeout.
         if(result != 1) {
            DialogManager.getInstance().push(new PopupDialog(GameTextTranslator.getInstance().translate("拾取失败"), message));
            return;
         }

         long lootId = stream.readLong();
         Vector items = new Vector();
         byte itemCount = stream.readByte();

         // Each record is read in a fixed order: the short goes into item.level and the status
         // byte into entry.count.
         for(byte i = 0; i < itemCount; ++i) {
            byte category = stream.readByte();
            int itemId = stream.readInt();
            byte itemType = stream.readByte();
            int quantity = stream.readInt();
            String itemName = stream.readUTF();
            short iconId = stream.readShort();
            byte quality = stream.readByte();
            byte status = stream.readByte();
            DropItem entry = new DropItem(category, new Item2(itemType, itemId, quantity));
            entry.item.level = iconId;
            entry.item.name = itemName;
            entry.item.quality = quality;
            entry.count = status;
            items.addElement(entry);
         }

         // The extra amount is appended only when at least one item came in, so 0 items with an
         // amount of 50 opens no panel.
         if(items.size() > 0) {
            if(extraAmount > 0) {
               items.addElement(new DropItem(extraAmount));
            }

            Rank panel = Rank.getInstance();
            panel.open(gatherType, lootId, items);
            ScreenManager.getInstance().pushScreen(panel);
         }

         // openTarget can only be true for type 0, and the target is looked up again here.
         if(openTarget) {
            Actor target = SceneMap.getInstance().findEntityAnywhere(targetId);
            GatherScreen.getInstance().start((SceneEntity)target.getHost(), (byte)0);
            ScreenManager.getInstance().pushScreen(GatherScreen.getInstance());
         } else if(interruptMessage != null && interruptMessage.trim().length() > 0) {
            DialogManager.getInstance().push(new PopupDialog(GameTextTranslator.getInstance().translate("采集中断"), interruptMessage));
         }
      } catch (Exception e) {
      } finally {
         DialogManager.getInstance().clearTimeout();
      }
   }
}
