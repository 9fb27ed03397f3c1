package unnamed;

import com.ixrenia.mmorpg.wog.LoadingIndicator;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * Reply layout: result byte and message always come first. Only on result 1 do the id, list type,
 * balance, points, level, description and max level follow, plus the requirement data while the
 * level is below the max.
 */
public final class ItemListUpdateHandler extends PacketHandler {
   public final void handleUpdate(DataInputStream stream) {
      try {
         byte result = stream.readByte();
         String message = stream.readUTF();
         UpgradeScreen.getInstance().showDialog(new PopupDialog("提示", message));
         if(result != 1) {
            return;
         }

         int itemId = stream.readInt();
         byte listType = stream.readByte();
         UpgradeItem item = null;
         Vector items;
         // List type 0 selects primaryList; any other value selects secondaryList.
         if(listType == 0) {
            items = UpgradeScreen.getInstance().panel.primaryList;
         } else {
            items = UpgradeScreen.getInstance().panel.secondaryList;
         }

         // stops at the entry with the received id, or at the last entry
         for(byte index = 0; index < items.size() && (item = (UpgradeItem)items.elementAt(index)).id != itemId; ++index) {
         }

         // Fields are read in the sender's order, so reordering these reads misaligns everything
         // after them.
         UpgradeScreen.getInstance().panel.balance = stream.readInt();
         UpgradeScreen.getInstance().panel.points = stream.readInt();
         item.level = stream.readByte();
         item.description = stream.readUTF();
         item.maxLevel = stream.readByte();
         if(item.level < item.maxLevel) {
            int requirementId;
            // A requirement id of zero or less leaves the previous requirement, price and costs in
            // place.
            if((requirementId = stream.readInt()) > 0) {
               item.requirement = new UpgradeItem();
               item.requirement.id = requirementId;
               item.requirement.name = stream.readUTF();
               item.requirement.level = stream.readByte();
               item.requiredLevel = stream.readByte();
               item.price = stream.readInt();
               item.pointCost = stream.readInt();
            }
         } else {
            item.requirement = null;
         }

         // entries that depend on the updated one take over its new level
         for(byte index = 0; index < items.size(); ++index) {
            UpgradeItem other;
            if((other = (UpgradeItem)items.elementAt(index)).requirement != null && other.requirement.id == itemId) {
               other.requirement.level = item.level;
            }
         }

         UpgradeScreen.getInstance().refresh();
      } catch(IOException e) {
         ;
      } finally {
         // Hidden on every path, including the early return and a failed read.
         LoadingIndicator.getInstance().hide();
      }
   }
}
