/*
 * Opens the bag menu on a container built from a server reply. After the leading message check
 * passes, it sizes a SlotContainer with one short used for both arguments. For each group it reads
 * a max count and an item template, then places one EffectEntry per item id, all sharing that
 * template. Any exception skips the screen push, and the dialog timeout is always cleared.
 */
package unnamed;

import java.io.DataInputStream;

import com.ixrenia.mmorpg.wog.DialogManager;

public final class MapDataPacketHandler extends PacketHandler {
    public final void handle(DataInputStream in) {
        try {
            if (DialogManager.readMessage(in, null)) {
                SlotContainer container = new SlotContainer();
                short size;
                container.resize(size = in.readShort(), size);
                byte groupCount = in.readByte();

                for (byte group = 0; group < groupCount; ++group) {
                    short maxCount = in.readShort();
                    Item2 item = StreamReader.readGameObject(in);
                    item.maxCount = maxCount;
                    short itemCount = in.readShort();

                    for (short k = 0; k < itemCount; ++k) {
                        long itemId = in.readLong();
                        container.place(new EffectEntry(itemId, item));
                    }
                }

                BagMenuScreen.getInstance().attach(container);
                ScreenManager.getInstance().pushScreen(BagMenuScreen.getInstance());
            }
        } catch (Exception e) {
        } finally {
            DialogManager.getInstance().clearTimeout();
        }

    }
}
