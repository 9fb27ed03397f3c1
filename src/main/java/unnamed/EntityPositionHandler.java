/*
 * Reads a batch of entity records, looks each actor up in the scene and removes it if it is not
 * finished. Mode 0 then also re-places the actor: hosts of kind 2 go back to their current
 * position, and other hosts have their combat state reset and go to the player's target point. Any
 * read or cast error is swallowed, so records already handled stay applied.
 */
package unnamed;

import java.io.DataInputStream;

public final class EntityPositionHandler extends PacketHandler {

    public final void handle(DataInputStream stream) {
        try {
            // The leading byte is read only to advance the stream.
            stream.readByte();
            short count = stream.readShort();

            for (short i = 0; i < count; ++i) {
                long entityId = stream.readLong();
                byte mode = stream.readByte();
                Actor actor;
                // An unknown id returns at once, leaving the rest of the batch unread.
                if ((actor = SceneMap.getInstance().findEntityAnywhere(entityId)) == null) {
                    return;
                }

                if (actor.getHost().getKind() == 2) {
                    if (mode == 0) {
                        if (!actor.isFinished()) {
                            actor.remove();
                        }
                        actor.reset(actor.getPosition()[0], actor.getPosition()[1]);
                    } else {
                        if (!actor.isFinished()) {
                            actor.remove();
                        }
                    }
                } else {
                    // Hosts of any kind other than 2 are cast to PlayerData; any other type throws
                    // ClassCastException, which the catch absorbs.
                    PlayerData player = (PlayerData) actor.getHost();
                    if (mode == 0) {
                        if (!actor.isFinished()) {
                            actor.remove();
                        }
                        player.resetCombatState();
                        actor.reset(player.targetX, player.targetY);
                    } else {
                        if (!actor.isFinished()) {
                            actor.remove();
                        }
                    }
                }
            }
        } catch (Exception e) {
            // ignore
        }
    }
}
