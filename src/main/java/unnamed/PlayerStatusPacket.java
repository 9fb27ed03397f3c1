/*
 * Applies a server update of an actor's target: it reads an attacker id and a target id, each
 * after a skipped byte, finds the actor and updates its PlayerData host. A non-zero target sets
 * the target and clears immune. A zero target, while the host's tile is unfinished, marks the host
 * immune, clears the target, resets targetPos and stops the actor. Exceptions are swallowed.
 */
package unnamed;

import java.io.DataInputStream;

public final class PlayerStatusPacket extends PacketHandler {
    public final void handle(DataInputStream in) {
        try {
            in.readByte();
            long attackerId = in.readLong();
            in.readByte();
            long targetId = in.readLong();
            Actor attacker = SceneMap.getInstance().findEntityAnywhere(attackerId);
            if (attacker != null) {
                PlayerData player = (PlayerData) attacker.getHost();
                player.followingTarget = false;
                // This check runs before setTargetId replaces the target. An actor that was aiming
                // at the focus is dropped from iconCache, and it is put back below if the new
                // target is the focus.
                if (attacker.getTarget() == SceneMap.getInstance().getFocus()) {
                    com.ixrenia.mmorpg.wog.GameState.getInstance().iconCache.remove(new Long(attackerId));
                }
                if (targetId != 0L) {
                    player.immune = false;
                    if (targetId == SceneMap.getInstance().getFocus().id) {
                        com.ixrenia.mmorpg.wog.GameState.getInstance().iconCache.put(new Long(attackerId), player);
                    }
                    attacker.setTargetId(targetId);
                    player.lastMoveTime = System.currentTimeMillis();
                } else if (!player.tile.isFinished()) {
                    player.immune = true;
                    player.immuneUntil = System.currentTimeMillis();
                    attacker.setTargetId(0L);
                    player.lastMoveTime = System.currentTimeMillis();
                    player.targetPos[0] = player.targetX;
                    player.targetPos[1] = player.targetY;
                    attacker.stop();
                }
            }
        } catch (Exception e) {
        }
    }
}
