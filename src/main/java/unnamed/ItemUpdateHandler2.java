/*
 * Reads a typed update packet; for type 1 it fills a quest from the stream and pushes a
 * RewardDialog for it. Any failure is swallowed, and the dialog timeout is cleared in every case.
 */
package unnamed;

import java.io.DataInputStream;

import com.ixrenia.mmorpg.wog.DialogManager;

public final class ItemUpdateHandler2 extends
        PacketHandler {

    public final void handle(final DataInputStream in) {
        try {
            // Type, entity id and bag index are read for every type, in this order, before the
            // type is checked.
            byte type = in.readByte();
            long id = in.readLong();
            int slotIndex = in.readInt();
            switch (type) {
                case 1: {
                    PlayerData p = (PlayerData) SceneMap.getInstance().findEntityAnywhere(id).getHost();
                    // The index selects an active quest in the bag of the player whose entity
                    // carries this id.
                    Quest entry = p.bag.findActive(slotIndex);
                    entry.hintText = in.readUTF();

                    StreamReader.readRecordDetails(entry, in);

                    final RewardDialog dialog = new RewardDialog(p, entry);
                    final ScreenManager screen0 = ScreenManager.getInstance();
                    screen0.pushScreen(dialog);
                    break;
                }
            }
        } catch (Exception e) {
        } finally {
            DialogManager.getInstance().clearTimeout();
        }
    }

}
