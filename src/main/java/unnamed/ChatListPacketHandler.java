/*
 * Refills one option list on the title menu from a server reply. When the result byte is 1, it
 * clears the list chosen by the index byte and stores an int as the title potential. It then reads
 * count records, each an int, two UTF strings and a state byte, and turns each into a kind-2
 * OptionItem. The dialog timeout is cleared in every case, even after a read error.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import com.ixrenia.mmorpg.wog.DialogManager;

public final class ChatListPacketHandler extends PacketHandler {
    public final void handle(DataInputStream in) {
        if (this.packetId == 2167809) {
            try {
                byte result = in.readByte();
                byte listIndex = in.readByte();
                if (result == 1) {
                    TitleMenuScreen.getInstance().itemLists[listIndex].removeAllElements();
                    TitleMenuScreen.getInstance().titlePotential = in.readInt();
                    short count = in.readShort();

                    for (short i = 0; i < count; ++i) {
                        OptionItem option = new OptionItem();
                        int value = in.readInt();
                        String text = in.readUTF();
                        String label = in.readUTF();
                        byte state = in.readByte();
                        option.kind = 2;
                        option.text = text;
                        option.value = value;
                        option.label = label;
                        option.state = state;
                        TitleMenuScreen.getInstance().itemLists[listIndex].addElement(option);
                    }
                }
            } catch (IOException e) {
            } finally {
                DialogManager.getInstance().clearTimeout();
            }

        }
    }
}
