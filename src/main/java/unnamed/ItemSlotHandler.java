/*
 * Handles a server reply about a pending bag slot. After the shared message it reads an entity id
 * and a slot index, looks the entity up anywhere on the map and, depending on the message result,
 * either takes or restores that pending slot. Both outcomes flag the quest menu for
 * re-initialisation, and the timeout is cleared in finally.
 */
package unnamed;

import java.io.DataInputStream;

public final class ItemSlotHandler extends PacketHandler {
    public final void handle(DataInputStream dis) {
        try {
            boolean resp = com.ixrenia.mmorpg.wog.DialogManager.readMessage(dis, null);
            if (!resp) {
                long aId = dis.readLong();
                int idx = dis.readInt();
                // The found entity's host is cast to PlayerData; a missing entity or another host
                // type throws and is swallowed by the catch.
                PlayerData player = (PlayerData) SceneMap.getInstance().findEntityAnywhere(aId).getHost();
                player.bag.takePending(idx);
                // A false result also takes the same index from the system queue.
                com.ixrenia.mmorpg.wog.GameState.getInstance().systemQueue
                        .takeActive(idx);
                QuestDialog2.menuInitPending = true;
            } else {
                long aId = dis.readLong();
                int idx = dis.readInt();
                PlayerData player = (PlayerData) SceneMap.getInstance().findEntityAnywhere(aId).getHost();
                player.bag.restorePending(idx);
                QuestDialog2.menuInitPending = true;
            }
        } catch (Exception e) {
        } finally {
            com.ixrenia.mmorpg.wog.DialogManager.getInstance().clearTimeout();
        }
    }
}
