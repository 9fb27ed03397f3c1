/*
 * Reads an op code, an entity key and a slot index, then looks up that entity's player data. Op
 * code 1 takes the pending entry at the slot and clears its rewards; any other code restores the
 * entry and posts a red system message naming its quest. An IOException is ignored.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class NpcDialogHandler extends PacketHandler {
    public final void handle(DataInputStream dis) {
        try {
            byte opCode = dis.readByte();
            long entityKey = dis.readLong();        // entity ID
            int index = dis.readInt();             // slot index
            Actor parser = SceneMap.getInstance().findEntityAnywhere(entityKey);
            PlayerData playerData = (PlayerData) parser.getHost();

            if (opCode == 1) {
                playerData.bag.takePending(index).clearRewards();
            } else {
                Quest quest = playerData.bag.restorePending(index);
                Notifier.getInstance()
                        .addSystemMessage("", "<c=0xff0000>对话<" + quest.name + ">失败</c>");
            }
        } catch (IOException ex) {
        }
    }
}
