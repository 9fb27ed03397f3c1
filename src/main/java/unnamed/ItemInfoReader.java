package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import com.ixrenia.mmorpg.wog.DialogManager;

public final class ItemInfoReader extends PacketHandler {

    public final void readItemInfo(DataInputStream in) {
        try {
            // Record fields are parsed only when the leading message check passes; the timeout is
            // cleared in every case.
            if (DialogManager.readMessage(in, null)) {
                int id;
                ItemDetail info;
                // An existing cached entry is reused and updated in place; otherwise a new one is
                // created.
                if ((info = ItemListPacketHandler.findEntryById(id = in.readInt())) == null) {
                    info = new ItemDetail();
                }

                info.id = id;
                info.value = in.readInt();
                info.name = in.readUTF();
                info.quality = in.readByte();
                info.description = in.readUTF();
                info.note = in.readUTF();
                info.count = in.readInt();
                info.loaded = true;
                byte materialCount = in.readByte();

                // Entries are written into preallocated arrays, so materialCount must not exceed
                // their length.
                for (byte i = 0; i < materialCount; ++i) {
                    info.materials[i] = new StreamReader().readGameObject(in);
                    info.materialIds[i] = in.readLong();
                    info.materialCounts[i] = (short) in.readByte();
                }

                // Marked as having entries when either a count or any materials came back.
                if (info.count > 0 || materialCount > 0) {
                    info.hasEntries = true;
                }

                MailTradeScreen2 screen = MailTradeScreen2.getInstance();
                screen.setRecord(info);
                screen = MailTradeScreen2.getInstance();
                ScreenManager.getInstance().pushScreen(screen);
            }
        } catch (IOException ignored) {
        } finally {
            DialogManager.getInstance().clearTimeout();
        }
    }
}
