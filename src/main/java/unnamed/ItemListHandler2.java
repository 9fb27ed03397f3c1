/*
 * Reads a paged list of player records from a packet into NearbyPlayerPanel. Paging bytes come
 * first, then a record count; each record becomes a map-unit BuffEntry, and the whole list goes to
 * setItems. A read failure ends handling without updating the list, and the dialog timeout is
 * cleared in every case.
 */
package unnamed;

import com.ixrenia.mmorpg.wog.DialogManager;
import java.io.DataInputStream;
import java.util.Vector;

public final class ItemListHandler2 extends PacketHandler {
    public final void handle(DataInputStream data) {
        try {
            DataInputStream dis;
            dis = data;
            short count;
            int itemId;
            String name;
            String guildName;
            boolean online;
            short level;
            short durability;
            short maxDurability;
            // A leading byte is skipped before the three paging bytes.
            dis.readByte();
            NearbyPlayerPanel.getInstance().pageSize = data.readByte();
            NearbyPlayerPanel.getInstance().page = data.readByte();
            NearbyPlayerPanel.getInstance().pageCount = data.readByte();
            count = dis.readShort();
            Vector v = new Vector();

            for (int i = 0; i < count; ++i) {
                // A zero id marks an empty slot: no further fields are read for it, and nothing is
                // added to the list.
                if ((itemId = dis.readInt()) == 0) {
                    continue;
                }

                name = dis.readUTF();
                // The two bytes are read only to move the stream forward; they are not stored.
                dis.readByte();
                dis.readByte();
                level = dis.readShort();
                guildName = dis.readUTF();
                online = dis.readBoolean();
                durability = dis.readShort();
                maxDurability = dis.readShort();

                BuffEntry buff = new BuffEntry(BuffEntry.TYPE_MAP_UNIT);
                buff.playerId = itemId;
                buff.name = name;
                buff.level = level;
                buff.guildName = guildName;
                buff.online = online;
                // The two trailing shorts are stored as title and badge ids.
                buff.titleId = durability;
                buff.badgeId = maxDurability;
                v.addElement(buff);
            }

            NearbyPlayerPanel.getInstance().setItems(v);
        } catch (Exception ex) {
            return;
        } finally {
           DialogManager.getInstance().clearTimeout();
        }
    }
}
