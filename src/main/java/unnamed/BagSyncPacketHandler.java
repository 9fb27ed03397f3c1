/*
 * Handles two server replies; both are read only after DialogManager.readMessage accepts the
 * packet, and both clear the dialog timeout in finally. Packet 7345921 updates silver, removes the
 * listed item ids from their slots and, if a flag is set, adds new stacks that all share one
 * decoded Item2. Packet 7346177 updates silver, reads one stack with extra item fields and a
 * material with its count, and pushes a SoulGrowthScreen for them. Any IOException drops the rest
 * of the packet.
 */
package unnamed;

import com.ixrenia.mmorpg.wog.DialogManager;
import com.ixrenia.mmorpg.wog.GameState;

import java.io.DataInputStream;
import java.io.IOException;

public final class BagSyncPacketHandler extends PacketHandler {
    public final void handle(DataInputStream dataInputStream) {
        long l2;
        if (this.packetId == 7345921) {
            try {
                // The finally block still clears the timeout after this early return.
                if (!DialogManager.readMessage(dataInputStream, null)) return;
                GameState.getInstance().silver = dataInputStream.readInt();
                byte by2 = dataInputStream.readByte();
                // The count is a signed byte read, so a value above 127 arrives negative and no
                // removals run.
                for (byte by3 = 0; by3 < by2; by3 = (byte)(by3 + 1)) {
                    BagSlot bagSlot = GameState.getInstance().channelManager.getSlot(dataInputStream.readShort());
                    l2 = dataInputStream.readLong();
                    bagSlot.remove(l2);
                }
                if (dataInputStream.readBoolean()) {
                    Item2 item2 = StreamReader.readGameObject(dataInputStream);
                    // Slot count is also read as a byte, then widened to short.
                    short s4 = dataInputStream.readByte();
                    for (short s5 = 0; s5 < s4; ++s5) {
                        BagSlot bagSlot2 = GameState.getInstance().channelManager.getSlot(dataInputStream.readShort());
                        short s6 = dataInputStream.readShort();
                        for (short s7 = 0; s7 < s6; s7 = (short)(s7 + 1)) {
                            // Every id gets its own EffectEntry, but all of them reference the
                            // same Item2 instance read above.
                            EffectEntry itemStack2 = new EffectEntry(dataInputStream.readLong(), item2);
                            bagSlot2.add(itemStack2);
                        }
                    }
                }
            }
            catch (IOException iOException) {
                // a truncated packet is dropped
            }
            finally {
                DialogManager.getInstance().clearTimeout();
            }
        } else if (this.packetId == 7346177) {
            try {
                if (!DialogManager.readMessage(dataInputStream, null)) return;
                GameState.getInstance().silver = dataInputStream.readInt();
                // This int is read only to keep the stream aligned and is discarded.
                dataInputStream.readInt();
                StreamReader dataStream2 = new StreamReader();

                EffectEntry itemStack3 = dataStream2.readEffectEntry(dataInputStream);
                // These three fields follow the entry in the stream, so their read order must
                // match the packet layout exactly.
                itemStack3.item.moveTier = dataInputStream.readByte();
                itemStack3.item.stackLimit = dataInputStream.readShort();
                itemStack3.item.stackCount = dataInputStream.readShort();
                SoulGrowthScreen itemMergeScreen = new SoulGrowthScreen(itemStack3);
                itemMergeScreen.material = StreamReader.readSimpleGameObject(dataInputStream);
                itemMergeScreen.materialCount = dataInputStream.readShort();
                ScreenManager.getInstance().pushScreen(itemMergeScreen);
            }
            catch (IOException iOException) {
                // a truncated packet is dropped
            }
            finally {
                DialogManager.getInstance().clearTimeout();
            }
        }
    }
}
