/*
 * Appends one page of guild entries to GuildScreen's list after the message check passes. Pages
 * after the first first remove the trailing placeholder entry. While more pages remain, a new
 * placeholder whose loadStage is the next page number is appended. The dialog timeout is cleared
 * on every exit, including the early return.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import com.ixrenia.mmorpg.wog.DialogManager;

public final class EntryListHandler extends PacketHandler {
   public final void handle(DataInputStream stream) {
      try {
         if(!DialogManager.readMessage(stream, GuildScreen.getInstance())) {
            return;
         }

         byte page = stream.readByte();
         byte pageCount = stream.readByte();
         byte count = stream.readByte();
         // drop the trailing "load more" entry before appending the next page
         if(page > 1) {
            GuildScreen.getInstance().guild.modes.removeElementAt(GuildScreen.getInstance().guild.modes.size() - 1);
         }

         for(byte i = 0; i < count; i++) {
            GuildEntry entry;
            (entry = new GuildEntry()).guildId = stream.readInt();
            entry.state = stream.readByte();
            // An int between the state and the guild name is read and discarded.
            stream.readInt();
            entry.guildName = stream.readUTF();
            entry.leaderName = stream.readUTF();
            GuildScreen.getInstance().guild.modes.addElement(entry);
         }

         // Example: on page 2 of 3, entries are appended and then a placeholder with loadStage 3.
         // On page 3 of 3 no placeholder is added.
         if(pageCount > page) {
            GuildEntry moreEntry;
            (moreEntry = new GuildEntry()).loadStage = (byte)(page + 1);
            GuildScreen.getInstance().guild.modes.addElement(moreEntry);
         }

         GuildScreen.getInstance().onShow();
      } catch (IOException e) {
         ;
      } finally {
         DialogManager.getInstance().clearTimeout();
      }

   }
}
