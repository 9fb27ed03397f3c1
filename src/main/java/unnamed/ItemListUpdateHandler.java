/*
 * Handles the server's reply about one entry of the guild's technology lists. The message is
 * always shown, and only a result of 1 carries the rest. On success it finds the entry by id in
 * the links list (type 0) or the tags list (any other type), reads the guild's two ints, the
 * entry's level and text and its next requirement, then copies the new level to the entries that
 * require it and refreshes the guild screen. The reads follow the packet layout, so their order
 * can't change.
 */
package unnamed;

import com.ixrenia.mmorpg.wog.DialogManager;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

public final class ItemListUpdateHandler extends PacketHandler {
   public final void handle(DataInputStream stream) {
      try {
         byte result = stream.readByte();
         String message = stream.readUTF();
         GuildScreen.getInstance().addChild(new PopupDialog("提示", message));
         if(result != 1) {
            return;
         }

         int itemId = stream.readInt();
         byte listType = stream.readByte();
         TechnologyNode item = null;
         Vector items;
         if(listType == 0) {
            items = GuildScreen.getInstance().guild.links;
         } else {
            items = GuildScreen.getInstance().guild.tags;
         }

         // stops at the entry with the received id, or at the last entry
         for(byte index = 0; index < items.size() && (item = (TechnologyNode)items.elementAt(index)).techId != itemId; ++index) {
         }

         GuildScreen.getInstance().guild.height = stream.readInt();
         GuildScreen.getInstance().guild.width = stream.readInt();
         item.level = stream.readByte();
         item.description = stream.readUTF();
         item.maxLevel = stream.readByte();
         // The requirement data is present only while the level is below the maximum, and only in
         // full when the id read is positive. An id of 0 or less leaves the existing prerequisite
         // as it was; reaching the maximum clears it.
         if(item.level < item.maxLevel) {
            int requirementId;
            if((requirementId = stream.readInt()) > 0) {
               item.prerequisite = new TechnologyNode();
               item.prerequisite.techId = requirementId;
               item.prerequisite.name = stream.readUTF();
               item.prerequisite.level = stream.readByte();
               item.prerequisiteLevel = stream.readByte();
               item.guildFund = stream.readInt();
               item.prosperityCost = stream.readInt();
            }
         } else {
            item.prerequisite = null;
         }

         // entries that depend on the updated one take over its new level
         for(byte index = 0; index < items.size(); ++index) {
            TechnologyNode other;
            if((other = (TechnologyNode)items.elementAt(index)).prerequisite != null && other.prerequisite.techId == itemId) {
               other.prerequisite.level = item.level;
            }
         }

         GuildScreen.getInstance().onShow();
      } catch(IOException e) {
         ;
      } finally {
         DialogManager.getInstance().clearTimeout();
      }
   }
}
