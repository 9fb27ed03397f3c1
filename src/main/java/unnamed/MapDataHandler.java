/*
 * Dispatches on packetId between two server replies that both fill the EquipStrengthenMenu
 * singleton. The first reply builds the menu's state from scratch: the equipment entry, the silver
 * cost, the slot array, the material list with required counts and ratings, an optional extra item
 * and a hint. It then calls onShow and pushes the menu. The second reply reports an enhancement
 * result and updates the bonus, ratings and counts in place, reusing the arrays the first reply
 * allocated. Both branches swallow read exceptions and clear the dialog timeout in finally.
 */
package unnamed;

import java.io.DataInputStream;

import com.ixrenia.mmorpg.wog.DialogManager;

public final class MapDataHandler extends PacketHandler {
   @Override
   public final void handle(DataInputStream stream) {
      short slotIndex;
      byte componentIndex;
      if (this.packetId == 7340289) {
         DataInputStream ds = stream;

         try {
            byte success = ds.readByte();
            if (success != 1) {
               return;
            }

            StreamReader reader = new StreamReader();
            EquipStrengthenMenu.getInstance().equip = reader.readEffectEntry(ds);
            EquipStrengthenMenu.getInstance().equip.item.enhanceBonus = ds.readByte();
            EquipStrengthenMenu.getInstance().equip.item.sockets = ds.readByte();
            EquipStrengthenMenu.getInstance().silverCost = ds.readInt();
            // The slot array is sized by a count byte, and its entries stay zero here.
            EquipStrengthenMenu.getInstance().slots = new int[ds.readByte()];
            EquipStrengthenMenu.getInstance().materials = new Item2[ds.readByte()];
            // requiredCounts is kept parallel to materials, index for index.
            EquipStrengthenMenu.getInstance().requiredCounts = new short[EquipStrengthenMenu.getInstance().materials.length];

            for(slotIndex = 0; slotIndex < EquipStrengthenMenu.getInstance().materials.length; ++slotIndex) {
               EquipStrengthenMenu.getInstance().materials[slotIndex] = StreamReader.readSimpleGameObject(ds);
               EquipStrengthenMenu.getInstance().requiredCounts[slotIndex] = ds.readShort();
               // Each material carries its own variable-length list of short ratings.
               byte ratingCount = ds.readByte();
               EquipStrengthenMenu.getInstance().materials[slotIndex].ratings = new short[ratingCount];

               for(componentIndex = 0; componentIndex < ratingCount; ++componentIndex) {
                  EquipStrengthenMenu.getInstance().materials[slotIndex].ratings[componentIndex] = ds.readShort();
               }
            }

            // An id of zero or less means no extra item follows, so none of its fields are read
            // and useItem keeps its previous value.
            int itemId = ds.readInt();
            if (itemId > 0) {
               EquipStrengthenMenu.getInstance().useItem = new Item2(ds.readByte(), itemId, ds.readInt());
               EquipStrengthenMenu.getInstance().useItem.name = ds.readUTF();
               EquipStrengthenMenu.getInstance().useItem.quality = ds.readByte();
               EquipStrengthenMenu.getInstance().useItem.price = ds.readInt();
               EquipStrengthenMenu.getInstance();
               // This byte is read only to keep the stream aligned before the cost.
               ds.readByte();
               EquipStrengthenMenu.getInstance().cost = ds.readShort();
            }

            EquipStrengthenMenu.getInstance().hint = ds.readUTF();
            EquipStrengthenMenu.getInstance().onShow();
            ScreenManager.getInstance().pushScreen(EquipStrengthenMenu.getInstance());
         } catch (Exception ex) {
         } finally {
            DialogManager.getInstance().clearTimeout();
         }
      } else if (this.packetId == 7340545) {
         DataInputStream ds = stream;

         try {
            byte success = ds.readByte();
            String msg = ds.readUTF();
            // The message is attached to the menu as a child popup whatever the outcome; on
            // failure it is also pushed through DialogManager.
            EquipStrengthenMenu.getInstance().addChild(new PopupDialog("", msg));
            if (success != 1) {
               DialogManager.getInstance().push(new PopupDialog("", msg));
               return;
            }

            // A successful result clears every slot and the protection flag before the new bonus
            // is read.
            for(slotIndex = 0; slotIndex < EquipStrengthenMenu.getInstance().slots.length; ++slotIndex) {
               EquipStrengthenMenu.getInstance().slots[slotIndex] = 0;
            }

            EquipStrengthenMenu.getInstance().protectEnabled = false;
            EquipStrengthenMenu.getInstance().equip.item.enhanceBonus = ds.readByte();
            byte materialCount = ds.readByte();

            // Each record names a material by instance id: its ratings are written at the loop
            // index, but its count goes to every materials entry whose instanceId matches.
            for(componentIndex = 0; componentIndex < materialCount; ++componentIndex) {
               int instanceId = ds.readInt();
               short count = ds.readShort();
               byte ratingCount = ds.readByte();
               EquipStrengthenMenu.getInstance().materials[componentIndex].ratings = new short[ratingCount];

               for(byte ix = 0; ix < ratingCount; ++ix) {
                  EquipStrengthenMenu.getInstance().materials[componentIndex].ratings[ix] = ds.readShort();
               }

               for(byte ix = 0; ix < EquipStrengthenMenu.getInstance().materials.length; ++ix) {
                  if (EquipStrengthenMenu.getInstance().materials[ix].instanceId == instanceId) {
                     EquipStrengthenMenu.getInstance().requiredCounts[ix] = count;
                  }
               }
            }

            boolean hasUseItem;
            // When this flag is set, the extra item's instance id and cost are replaced, which
            // requires useItem to exist already from the first reply.
            if (hasUseItem = ds.readBoolean()) {
               EquipStrengthenMenu.getInstance().useItem.instanceId = ds.readInt();
               EquipStrengthenMenu.getInstance().cost = ds.readShort();
            }

            // A second flag carries a new silver cost and clears the slots again.
            if (ds.readBoolean()) {
               EquipStrengthenMenu.getInstance().silverCost = ds.readInt();

               for(componentIndex = 0; componentIndex < EquipStrengthenMenu.getInstance().slots.length; ++componentIndex) {
                  EquipStrengthenMenu.getInstance().slots[componentIndex] = 0;
               }
            }
         } catch (Exception ex) {
         } finally {
            DialogManager.getInstance().clearTimeout();
         }
      }

   }
}
