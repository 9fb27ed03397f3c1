/*
 * Reads one page of player entries into the buffs vector of the GuildScreen guild. A later page
 * first removes the trailing placeholder left by the previous page and then appends its entries.
 * If more pages remain, a new placeholder is appended whose loadState is the next page number. The
 * screen is then refreshed with onShow. The dialog timeout is cleared on every path.
 */
package unnamed;

import com.ixrenia.mmorpg.wog.DialogManager;

import java.io.DataInputStream;

public final class MessageListHandler extends PacketHandler {
   public final void handle(DataInputStream stream) {
      try {
         if(DialogManager.readMessage(stream, null)) {
            byte page = stream.readByte();
            byte pageCount = stream.readByte();
            byte memberCount = stream.readByte();
            BuffEntry entry;
            // Only pages after the first remove the last element, which is the placeholder added
            // with the previous page.
            if(page > 1) {
               // drop the "load more" entry appended with the previous page
               GuildScreen.getInstance().guild.buffs.removeElementAt(GuildScreen.getInstance().guild.buffs.size() - 1);
            }

            for(byte k = 0; k < memberCount; ++k) {
               (entry = new BuffEntry((byte)0)).playerId = stream.readInt();
               entry.name = stream.readUTF();
               entry.presence = stream.readByte();
               entry.level = stream.readByte();
               entry.titleId = stream.readShort();
               entry.level = stream.readByte();
               entry.online = stream.readBoolean();
               // The guild name is sent only for online entries, so reading it for others would
               // misalign the stream.
               if(entry.online) {
                  entry.guildName = stream.readUTF();
               }

               GuildScreen.getInstance().guild.buffs.addElement(entry);
            }

            // With page 2 of 3, a placeholder with loadState 3 is appended, while on the last page
            // nothing is appended.
            if(pageCount > page) {
               (entry = new BuffEntry((byte)0)).loadState = (byte)(page + 1);
               GuildScreen.getInstance().guild.buffs.addElement(entry);
            }

            GuildScreen.getInstance().onShow();
         }
      } catch (Exception e) {
         return;
      } finally {
         DialogManager.getInstance().clearTimeout();
      }

   }
}
