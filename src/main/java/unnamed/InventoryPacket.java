/*
 * Handles four market packets that update the MarketWindow singleton. Every branch first calls
 * DialogManager.readMessage and stops reading when it returns false. A full listing replaces the
 * window's data and shows it, one packet appends a single entry, and two packets remove an entry
 * by its long id. Each branch clears the dialog timeout in a finally block, so it runs whether
 * decoding succeeds, returns early or fails.
 */
package unnamed;

import com.ixrenia.mmorpg.wog.DialogManager;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

public final class InventoryPacket extends PacketHandler {
    public final void handle(final DataInputStream dis) {
        // Full listing layout: mode int, keyword string, page size, page and page count bytes,
        // then a byte item count followed by flagged entries.
        if (this.packetId == 2193153) {
            final DataInputStream dis2 = dis;
            try {
                if (!DialogManager.readMessage(dis2, null)) {
                    return;
                }
                final int marketMode = dis2.readInt();
                MarketWindow.getInstance().keyword = dis2.readUTF();
                MarketWindow.getInstance().pageSize = dis2.readByte();
                MarketWindow.getInstance().page = dis2.readByte();
                MarketWindow.getInstance().pageCount = dis2.readByte();
                final Vector itemList = new Vector();
                final byte itemCount = dis2.readByte();
                for (int j = 0; j < itemCount; ++j) {
                    // A false flag carries no further bytes, so the list can be shorter than
                    // itemCount; a count of 3 with flags true, false, true yields two items.
                    final boolean available = dis2.readBoolean();
                    if (available) {
                        final NameValueItem item = new NameValueItem();
                        item.id = dis2.readLong();
                        // An int between id and name is read and discarded; the single-entry
                        // packet below uses the same entry layout.
                        dis2.readInt();
                        item.name = dis2.readUTF();
                        item.value = dis2.readInt();
                        item.amount = dis2.readInt();
                        item.secret = dis2.readBoolean();
                        itemList.addElement(item);
                    }
                }
                // Mode 0 selects tab 1 and any other mode selects tab 0.
                int marketTab = 0;
                if (marketMode == 0) {
                    marketTab = 1;
                }
                MarketWindow.getInstance().setData((byte) marketTab, itemList);
                // The window is pushed only when isModal returns false, but it is activated in
                // both cases.
                if (!MarketWindow.getInstance().isModal()) {
                    final MarketWindow playerItem = MarketWindow.getInstance();
                    ScreenManager.getInstance().pushScreen(playerItem);
                }
                MarketWindow.getInstance().setActive(true);
            } catch (IOException e2) {
            } finally {
                DialogManager.getInstance().clearTimeout();
            }
        } else if (this.packetId == 2192897) {
            // A single entry is appended directly to the window's entries without setData and
            // without pushing the window.
            final DataInputStream dis3 = dis;
            try {
                if (!DialogManager.readMessage(dis3, null)) {
                    return;
                }
                final NameValueItem playerItem2 = new NameValueItem();
                playerItem2.id = dis3.readLong();
                dis3.readInt();
                playerItem2.name = dis3.readUTF();
                playerItem2.value = dis3.readInt();
                playerItem2.amount = dis3.readInt();
                playerItem2.secret = dis3.readBoolean();
                MarketWindow.getInstance().entries.addElement(playerItem2);
            } catch (Exception e2) {
            } finally {
                DialogManager.getInstance().clearTimeout();
            }
        } else if (this.packetId == 2193409) {
            final DataInputStream dis4 = dis;
            try {
                if (!DialogManager.readMessage(dis4, null)) {
                    return;
                }
                MarketWindow.getInstance().removeItem(dis4.readLong());
            } catch (Exception e2) {
            } finally {
                DialogManager.getInstance().clearTimeout();
            }
        } else if (this.packetId == 2193665) {
            final DataInputStream dis5 = dis;
            try {
                if (!DialogManager.readMessage(dis5, null)) {
                    return;
                }
                MarketWindow.getInstance().removeItem(dis5.readLong());
            } catch (Exception ex) {
            } finally {
                DialogManager.getInstance().clearTimeout();
            }
        }
    }
}
