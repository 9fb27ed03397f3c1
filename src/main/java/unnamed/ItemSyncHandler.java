/*
 * Applies server updates to the stall panel's item grid and to channelManager, picking the branch
 * by packetId. Each branch first calls DialogManager.readMessage and stops if it returns false,
 * and each branch clears the DialogManager timeout in finally. Items are held as EffectEntry
 * objects, each pairing a long id with an Item2, and are placed into or removed from slot
 * containers. 2192129 builds a fresh SlotContainer and opens StallPanel, while the other item
 * branches edit the stall's existing itemList. 2192641 toggles the focused actor's marked flag and
 * may request a stall.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import com.ixrenia.mmorpg.wog.DialogManager;
import com.ixrenia.mmorpg.wog.GameState;

public final class ItemSyncHandler extends PacketHandler {
    public final void handle(final DataInputStream dataInputStream) {
        if (this.packetId == 2191617) {
            try {
                if (!DialogManager.readMessage(dataInputStream, null)) {
                    return;
                }
                final short itemIndex = dataInputStream.readShort();
                // The channelManager slot at itemIndex is undimmed when an item is added here and
                // dimmed again in the 2191873 branch.
                GameState.getInstance().channelManager.getSlot(itemIndex).dimmed = false;
                final Item2 item = new StreamReader().readGameObject(dataInputStream);
                final short stackSize = dataInputStream.readShort();
                dataInputStream.readByte();
                dataInputStream.readInt();
                // itemIndex is also kept as the item's sortKey, and stackSize becomes its
                // maxCount.
                item.sortKey = itemIndex;
                item.maxCount = stackSize;
                // count is read once, when the loop starts. Every entry placed in this loop shares
                // the same Item2 object.
                for (short count = dataInputStream.readShort(), i = 0; i < count; ++i) {
                    StallPanel.getInstance().itemList.place(new EffectEntry(dataInputStream.readLong(), item));
                }
            }
            catch (Exception e) {}
            finally {
                DialogManager.getInstance().clearTimeout();
            }
        }
        else if (this.packetId == 2191873) {
            try {
                if (!DialogManager.readMessage(dataInputStream, null)) {
                    return;
                }
                final short slotIndex = dataInputStream.readShort();
                final short itemIndex = dataInputStream.readShort();
                GameState.getInstance().channelManager.getSlot(itemIndex).dimmed = true;
                // The id count is a single byte, followed by that many longs, and each id is
                // removed from the stall slot at slotIndex.
                final long[] entryIds = new long[dataInputStream.readByte()];
                for (byte i = 0; i < entryIds.length; ++i) {
                    entryIds[i] = dataInputStream.readLong();
                }
                final BagSlot slot = StallPanel.getInstance().itemList.getSlot(slotIndex);
                for (short i = 0; i < entryIds.length; ++i) {
                    slot.remove(entryIds[i]);
                }
            }
            catch (Exception e) {}
            finally {
                DialogManager.getInstance().clearTimeout();
            }
        }
        else if (this.packetId == 2192129) {
            try {
                if (!DialogManager.readMessage(dataInputStream, null)) {
                    return;
                }
                final int ownerId = dataInputStream.readInt();
                final short columns = dataInputStream.readShort();
                final short slotCount = dataInputStream.readShort();
                final SlotContainer slotContainer = new SlotContainer();
                // An existing panel's old list is updated and dropped before init replaces it with
                // the new container.
                if (StallPanel.hasInstance()) {
                    StallPanel.getInstance().itemList.updateAll();
                    StallPanel.getInstance().itemList = null;
                }
                // The container is sized first, so place has room for slotCount slots laid out in
                // the given columns.
                slotContainer.resize(columns, slotCount);
                for (int i = 0; i < slotCount; ++i) {
                    // Each slot begins with a boolean. False means an empty slot with nothing more
                    // to read. True means an item, a stack size, one skipped byte, one skipped
                    // int, a count and that many entry ids follow.
                    if (dataInputStream.readBoolean()) {
                        final Item2 item = new StreamReader().readGameObject(dataInputStream);
                        final short stackSize = dataInputStream.readShort();
                        dataInputStream.readByte();
                        dataInputStream.readInt();
                        final short count = dataInputStream.readShort();
                        item.maxCount = stackSize;
                        for (short j = 0; j < count; ++j) {
                            final long entryId = dataInputStream.readLong();
                            slotContainer.place(new EffectEntry(entryId, item));
                        }
                    }
                }
                // The owner id is set after init, and the panel is pushed last, once its contents
                // are complete.
                StallPanel.getInstance().init(slotContainer);
                StallPanel.getInstance().ownerId = ownerId;
                ScreenManager.getInstance().pushScreen(StallPanel.getInstance());
            }
            catch (IOException e) {}
            finally {
                DialogManager.getInstance().clearTimeout();
            }
        }
        else if (this.packetId == 2192385) {
            try {
                if (!DialogManager.readMessage(dataInputStream, null)) {
                    return;
                }
                final short slotIndex = dataInputStream.readShort();
                dataInputStream.readByte();
                final BagSlot slot = StallPanel.getInstance().itemList.getSlot(slotIndex);
                final Item2 template = new StreamReader().readGameObject(dataInputStream);
                for (byte groupCount = dataInputStream.readByte(), i = 0; i < groupCount; ++i) {
                    // Each group gets its own copy of the template with its own maxCount, so
                    // entries in different groups do not share an Item2.
                    final Item2 copy = Item2.copy(template);
                    copy.maxCount = dataInputStream.readShort();
                    for (short count = dataInputStream.readShort(), j = 0; j < count; ++j) {
                        final long entryId = dataInputStream.readLong();
                        slot.remove(entryId);
                        // Each entry id is taken out of the stall slot and placed into
                        // channelManager with the group's copy.
                        GameState.getInstance().channelManager.place(new EffectEntry(entryId, copy));
                    }
                }
                // The template is reset after use; only the copies are stored.
                template.reset();
            }
            catch (Exception e) {}
            finally {
                DialogManager.getInstance().clearTimeout();
            }
        }
        else if (this.packetId == 2192641) {
            try {
                if (DialogManager.readMessage(dataInputStream, null)) {
                    // A zero byte clears the marked flag on the focused actor's host. Any other
                    // value pauses the focused actor with code 2, sets marked, and requests the
                    // stall for the focused actor's id cast to int.
                    if (dataInputStream.readByte() == 0) {
                        ((PlayerData)SceneMap.getInstance().getFocus().getHost()).marked = false;
                    }
                    else {
                        SceneMap.getInstance().getFocus().pause((byte)2);
                        ((PlayerData)SceneMap.getInstance().getFocus().getHost()).marked = true;
                        StallPanel.requestStall((int)SceneMap.getInstance().getFocus().id);
                    }
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }
            finally {
                DialogManager.getInstance().clearTimeout();
            }
        }
    }
}
