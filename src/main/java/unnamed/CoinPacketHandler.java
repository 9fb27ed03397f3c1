/*
 * Dispatches two incoming packets by the packetId set on the base handler. One packet may queue a
 * timed map effect in QuestEffects.effects; the other hands the stream to
 * DialogManager.readMessage. Both paths clear the dialog manager's timeout in a finally block, so
 * the waiting state ends even when reading the stream throws.
 */
package unnamed;

import com.ixrenia.mmorpg.wog.DialogManager;
import java.io.DataInputStream;

public final class CoinPacketHandler extends unnamed.PacketHandler {
    public CoinPacketHandler() {
    }

    public final void handle(DataInputStream dataInputStream) {
        switch(this .packetId) {
            case 2199809:
                handleCoinAnimationPacket(dataInputStream);
                break;
            case 2200065:
                handleMessagePacket(dataInputStream);
                return;
        }
    }

    private static void handleMessagePacket(DataInputStream in) {
        try {
            DialogManager.readMessage(in, null);
        } catch (Exception e) {
        } finally {
            DialogManager.getInstance().clearTimeout();
        }
    }

    private static void handleCoinAnimationPacket(DataInputStream in) {
        try {
            // Only a leading status byte of 1 carries an effect; any other value reads nothing
            // more and queues nothing.
            if (in.readByte() == 1) {
                unnamed.ObjectRef ref;
                (ref = new unnamed.ObjectRef()).x = in.readShort();
                ref.y = in.readShort();
                ref.z = in.readShort();
                ref.kind = in.readByte();
                // The stored value is the wire int times 1000; for example, 5 on the wire becomes
                // 5000.
                ref.value = in.readInt() * 1000;
                // objectId holds the arrival time in milliseconds, not a value read from the
                // stream.
                ref.objectId = System.currentTimeMillis();
                unnamed.SceneMap.getInstance().preloadAnimation(ref.x);
                unnamed.QuestEffects.effects.addElement(ref);
            }

        } catch (Exception e) {
        } finally {
            DialogManager.getInstance().clearTimeout();
        }
    }
}
