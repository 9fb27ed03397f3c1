/*
 * Handles two packets that feed the UpgradeWindow and Rank screens. The first fills the
 * UpgradeWindow singleton with the player's silver, an effect entry, a status int, a material list
 * and an optional stone, then shows the window and pushes it onto the screen stack. The second,
 * after a successful message, updates silver, opens Rank in mode 4 with one entry and destroys the
 * upgrade window. Both branches clear the dialog timeout in finally, and IOExceptions are
 * swallowed.
 */
package unnamed;

import com.ixrenia.mmorpg.wog.DialogManager;
import com.ixrenia.mmorpg.wog.GameState;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

public final class GameDataPacketHandler extends unnamed.PacketHandler {
    public GameDataPacketHandler() {
    }

    public final void handle(DataInputStream in) {
        switch(this .packetId) {
            case 7344641:
                try {
                    // A status byte other than 1 ends handling here; the finally block still
                    // clears the timeout.
                    if (in.readByte() != 1) {
                        return;
                    }

                    GameState.getInstance().silver = in.readInt();
                    unnamed.StreamReader reader = new unnamed.StreamReader();
                    unnamed.UpgradeWindow.getInstance().equipItem = reader.readEffectEntry(in);
                    unnamed.UpgradeWindow.getInstance();
                    // skipped short field
                    in.readShort();
                    unnamed.UpgradeWindow.getInstance().upgradeStatus = in.readInt();
                    // The count byte sizes three parallel arrays, so index i of materials,
                    // requiredCounts and ownedCounts describes the same material. A count of 0
                    // leaves all three arrays empty and skips the loop.
                    unnamed.UpgradeWindow.getInstance().materials = new unnamed.Item2[in.readByte()];
                    unnamed.UpgradeWindow.getInstance().requiredCounts = new short[unnamed.UpgradeWindow.getInstance().materials.length];
                    unnamed.UpgradeWindow.getInstance().ownedCounts = new short[unnamed.UpgradeWindow.getInstance().materials.length];

                    for(byte i = 0; i < unnamed.UpgradeWindow.getInstance().materials.length; ++i) {
                        // Each material record is read in order: the object, then its required
                        // count, then its owned count.
                        unnamed.UpgradeWindow.getInstance().materials[i] = unnamed.StreamReader.readSimpleGameObject(in);
                        unnamed.UpgradeWindow.getInstance().requiredCounts[i] = in.readShort();
                        unnamed.UpgradeWindow.getInstance().ownedCounts[i] = in.readShort();
                    }

                    int stoneId;
                    // A stone id of 0 or less means no stone block follows, and the stone field
                    // keeps whatever it held before.
                    if ((stoneId = in.readInt()) > 0) {
                        // Arguments are evaluated left to right, so the byte is read before the
                        // already-read id is used and the int after it; this matches the wire
                        // order.
                        unnamed.UpgradeWindow.getInstance().stone = new unnamed.Item2(in.readByte(), stoneId, in.readInt());
                        unnamed.UpgradeWindow.getInstance().stone.name = in.readUTF();
                        unnamed.UpgradeWindow.getInstance().stone.quality = in.readByte();
                        unnamed.UpgradeWindow.getInstance().stone.price = in.readInt();
                        unnamed.UpgradeWindow.getInstance().stoneNeeded = in.readByte();
                        unnamed.UpgradeWindow.getInstance().stoneOwned = in.readShort();
                    }

                    // onShow is called before the push, so the window's data is prepared by the
                    // time it is on the stack.
                    unnamed.UpgradeWindow.getInstance().onShow();
                    unnamed.Panel2 screen = unnamed.UpgradeWindow.getInstance();
                    unnamed.ScreenManager.getInstance().pushScreen(screen);
                } catch (IOException e) {
                } finally {
                    DialogManager.getInstance().clearTimeout();
                }
                break;
            case 7344897:
                try {
                    // Only a true readMessage result means silver, a long id and an item record
                    // follow in the stream.
                    if (DialogManager.readMessage(in, null)) {
                        GameState.getInstance().silver = in.readInt();
                        long id = in.readLong();
                        Item2 item = StreamReader.readGameObject(in);
                        Vector entries = new Vector();
                        // The vector holds exactly one EffectEntry, which pairs the read id with
                        // the item.
                        entries.addElement(new EffectEntry(id, item));
                        Rank.getInstance().open((byte) 4, 0L, entries);
                        Panel2 rank = Rank.getInstance();
                        ScreenManager.getInstance().pushScreen(rank);
                        // The upgrade window is destroyed only after Rank has been pushed.
                        UpgradeWindow.getInstance().destroy();
                    }
                } catch (IOException e) {
                } finally {
                    DialogManager.getInstance().clearTimeout();
                }
        }

    }
}
