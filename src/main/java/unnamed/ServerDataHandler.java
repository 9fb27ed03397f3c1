/*
 * Handles three packet ids, and each branch first calls DialogManager.readMessage on the stream.
 * When that returns true, the branch reads the rest of the payload into GameState or into a new
 * ConfigTable. For the second id, a false result reads a shorter coin update instead. Exceptions
 * are ignored, and the dialog timeout is cleared after each branch.
 */
package unnamed;

import com.ixrenia.mmorpg.wog.DialogManager;
import java.io.DataInputStream;

public final class ServerDataHandler extends PacketHandler {
    public final void handle(DataInputStream data) {
        DataInputStream dis;
        byte count;
        int entryId;
        Item2[] item;
        // Payload: a status byte, a title, x and y ints behind a flag, a description, then a byte
        // count of entries, each two bytes followed by an object read by StreamReader.
        if (this.packetId == 2196993) {
            dis = data;
            try {
                if (DialogManager.readMessage(dis, null)) {
                    byte status = dis.readByte();
                    String title = dis.readUTF();
                    boolean hasCoords = dis.readBoolean();
                    int x = 0;
                    int y = 0;
                    // Without coordinates, x and y stay 0.
                    if (hasCoords) {
                        x = dis.readInt();
                        y = dis.readInt();
                    }
                    String description = dis.readUTF();
                    item = new Item2[count = dis.readByte()];
                  
                    for (int i = 0; i < count; ++i) {
                        byte quality = dis.readByte();
                        byte result = dis.readByte();
                        item[i] = StreamReader.readGameObject(dis);
                        // The two bytes read ahead of each object become its maxCount and count.
                        item[i].maxCount = (short) quality;
                        item[i].count = (short) result;
                    }

                    GameState.getInstance().type = status;
                    GameState.getInstance().title = title;
                    GameState.getInstance().message = description;
                    // Note that enter takes y before x.
                    GameState.getInstance().enter(item, y, x);
                }
            } catch (Exception ex) {
            } finally {
                DialogManager.getInstance().clearTimeout();
            }
        } else if (this.packetId == 2197249) {
            dis = data;

            try {
                if (DialogManager.readMessage(dis, null)) {
                    // count is reused: first as the type byte, later as the value passed to
                    // setResult together with entryId.
                    count = dis.readByte();
                    GameState.getInstance().type = count;
                    entryId = dis.readInt();
                    GameState.getInstance().message = dis.readUTF();
                    count = dis.readByte();
                    GameState.getInstance().setResult(entryId, count);
                    GameState.getInstance().canSpin = dis.readBoolean();
                } else {
                    // When readMessage returns false, the payload is one skipped byte and the coin
                    // total, and state is reset to 0.
                    dis.readByte();
                    GameState.getInstance().coins = dis.readInt();
                    GameState.getInstance().state = 0;
                }
            } catch (Exception ex) {
            } finally {
                DialogManager.getInstance().clearTimeout();
            }
        } else if (this.packetId == 2200321) {
            dis = data;

            try {
                if (DialogManager.readMessage(dis, null)) {
                    count = dis.readByte();
                    NameEntry[] entries = new NameEntry[count];
                    // count doubles as the loop index, bounded by the array length read above.
                    for (count = 0; count < entries.length; ++count) {
                        entries[count] = new NameEntry();
                        entries[count].name = dis.readUTF();
                        entries[count].type = dis.readByte();
                        entries[count].description = dis.readUTF();
                    }

                    new ConfigTable(entries);
                }
            } catch (Exception ex) {
            } finally {
                DialogManager.getInstance().clearTimeout();
            }
        }
    }
}
