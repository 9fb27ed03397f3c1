/*
 * Reads one page of a paged list response into `GuildScreen`'s `guild.slots` and then refreshes
 * that screen. The list is built up across pages, with a trailing marker entry whenever more pages
 * remain. The reply is used only when `DialogManager.readMessage` returns true. The dialog timeout
 * is cleared on every path, including read errors.
 */
package unnamed;

import com.ixrenia.mmorpg.wog.DialogManager;

import java.io.DataInputStream;
import java.io.IOException;

public final class ItemListReader extends PacketHandler {
   public final void handle(DataInputStream stream) {
      try {
         if(DialogManager.readMessage(stream, GuildScreen.getInstance())) {
            byte page = stream.readByte();
            byte pageCount = stream.readByte();
            byte entryCount = stream.readByte();
            // Past the first page the last list entry is the page marker added below
            if(page > 1) {
               // For example, on page 2 of 3 this drops the page-1 marker, appends the new
               // entries, then adds a marker with state 3.
               GuildScreen.getInstance().guild.slots.removeElementAt(GuildScreen.getInstance().guild.slots.size() - 1);
            }

            // The counts are signed bytes, so a negative `entryCount` reads no entries.
            for(byte i = 0; i < entryCount; ++i) {
               ItemEntry2 entry;
               (entry = new ItemEntry2()).name = stream.readUTF();
               entry.description = stream.readUTF();
               GuildScreen.getInstance().guild.slots.addElement(entry);
            }

            // Marker entry holding the number of the next page
            if(pageCount > page) {
               ItemEntry2 nextPage;
               (nextPage = new ItemEntry2()).state = (byte)(page + 1);
               GuildScreen.getInstance().guild.slots.addElement(nextPage);
            }

            // Redraws the list after all entries and the marker are in place.
            GuildScreen.getInstance().onShow();
            return;
         }
      } catch (IOException e) {
         // Read errors are ignored
      } finally {
         DialogManager.getInstance().clearTimeout();
      }

   }
}
