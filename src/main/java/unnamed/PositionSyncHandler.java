/*
 * Applies a batch of position updates to other entities. Entries with id 0, the focused entity and
 * unknown ids are skipped. syncPosition decides, per entity, whether to set a walk target or to
 * set a pending position directly. Any exception abandons the rest of the batch.
 */
package unnamed;

import java.io.DataInputStream;

public final class PositionSyncHandler
extends PacketHandler {
    public final void handle(DataInputStream dataInputStream) {
        try {
            dataInputStream.readByte();
            short count = dataInputStream.readShort();
            for (short s3 = 0; s3 < count; s3 = (short)(s3 + 1)) {
                long l2;
                // An id of 0 is followed by no further fields in this layout, so the loop moves
                // straight to the next id.
                if ((l2 = dataInputStream.readLong()) == 0L) continue;
                boolean bl = dataInputStream.readBoolean();
                short s4 = dataInputStream.readShort();
                short s2 = dataInputStream.readShort();
                Actor s5 = SceneMap.getInstance().findEntityAnywhere(l2);
                if (s5 == SceneMap.getInstance().getFocus() || s5 == null) continue;
                // Entities more than 240 away on either axis are placed at the new position rather
                // than walked there.
                PositionSyncHandler.syncPosition(s5, s4, s2, 240);
                ((PlayerData)s5.getHost()).aggressive = bl;
            }
            return;
        }
        catch (Exception exception) {
            return;
        }
    }

    /**
     * When within n2 on both axes, the new point becomes the walk target. Otherwise the entity
     * gets a pending position and its target is zeroed. With n2 240 and the entity at (100,100),
     * (300,150) is within range and becomes the target. (400,100) is 300 away on x, so it becomes
     * the pending position.
     */
    public static void syncPosition(Actor s2, short s3, short s4, int n2) {
        short[] sArray = s2.getPosition();
        if (Math.abs(sArray[0] - s3) <= n2 && Math.abs(sArray[1] - s4) <= n2) {
            ((PlayerData)s2.getHost()).targetPos[0] = s3;
            ((PlayerData)s2.getHost()).targetPos[1] = s4;
            return;
        }
        s2.setPendingPosition(s3, s4);
        ((PlayerData)s2.getHost()).targetPos[0] = 0;
        ((PlayerData)s2.getHost()).targetPos[1] = 0;
    }
}
