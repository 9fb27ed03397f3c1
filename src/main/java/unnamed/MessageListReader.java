/*
 * Rebuilds GameState's allianceQueue from a packet whose first byte must be 1. It reads up to
 * three kinds of entry, each tagged with the first id, and each step depends on a non-zero id. Any
 * exception stops parsing silently and keeps the entries already added.
 */
package unnamed;

import java.io.DataInputStream;

import com.ixrenia.mmorpg.wog.GameState;

public final class MessageListReader extends PacketHandler {
    public final void handle(DataInputStream stream) {
        DataInputStream input = stream;
        try {
            byte cbuffer = input.readByte();
            // Any other leading byte leaves the queue untouched.
            if (cbuffer == 1) {
                GameState.getInstance().allianceQueue.clearAll();
                int packetId = input.readInt();
                // A zero id still has a string after it, which is read only to consume it.
                if (packetId == 0) {
                    input.readUTF();
                } else {
                    String serverHandler = input.readUTF();
                    Quest quest = new Quest();
                    // Statuses mark the entry kind: 1 for the first, 2 for the second and 0 for
                    // list entries.
                    quest.status = 1;
                    quest.name = serverHandler;
                    quest.id = packetId;
                    GameState.getInstance().allianceQueue.activeItems.addElement(quest);
                    int packetId2 = input.readInt();
                    // A zero second id ends the packet after consuming its string.
                    if (packetId2 == 0) {
                        input.readUTF();
                        return;
                    }
                    String readUTF = input.readUTF();
                    input.readUTF();
                    Quest quest2 = new Quest();
                    quest2.status = 2;
                    quest2.name = readUTF;
                    quest2.id = packetId;
                    GameState.getInstance().allianceQueue.activeItems.addElement(quest2);
                    // The count is a byte, so a negative value runs the loop zero times.
                    byte handler = input.readByte();
                    for (byte b = 0; b < handler; b = (byte) (b + 1)) {
                        Quest quest3 = ItemListHandler.readQuest(input);
                        quest3.status = 0;
                        quest3.id = packetId;
                        quest3.category = 4;
                        GameState.getInstance().allianceQueue.activeItems.addElement(quest3);
                    }
                }
            }
        } catch (Exception e) {
        }
    }
}
