/*
 * Handles two server replies for the equipment impress screen, told apart by packetId. One
 * supplies the material and opens the screen; the other reports an outcome and, on success, resets
 * the screen. Both clear the dialog timeout in finally, including on an early return or a read
 * error.
 */
package unnamed;

import java.io.DataInputStream;

import com.ixrenia.mmorpg.wog.DialogManager;
import com.ixrenia.mmorpg.wog.GameState;

public final class SystemMessageHandler extends PacketHandler {

    public final void handle(DataInputStream stream) {
        if (this.packetId == 7342081) {
            try {
                byte result;
                // Any result other than 1 shows an empty popup instead of opening the screen.
                if ((result = stream.readByte()) != 1) {
                    DialogManager.getInstance().push(new PopupDialog("", ""));
                    return;
                }

                EffectEntry material;
                (material = new StreamReader().readEffectEntry(stream)).item.allocateEffects((short) 1);
                material.item.addEffect(stream.readByte(), stream.readShort(), (byte) 1);
                EquipmentImpressScreen.getInstance().setMaterial(material);
                GameState.getInstance().silver = stream.readInt();
                EquipmentImpressScreen.getInstance().descriptionId = stream.readInt();
                ScreenManager.getInstance().pushScreen(EquipmentImpressScreen.getInstance());
            } catch (Exception e) {
                return;
            } finally {
                DialogManager.getInstance().clearTimeout();
            }
        } else if (this.packetId == 7342337) {
            try {
                byte result = stream.readByte();
                String message = stream.readUTF();
                // The two longs are read only to reach the fields after them.
                stream.readLong();
                stream.readLong();
                EquipmentImpressScreen.getInstance().addChild(new PopupDialog("\u63d0\u793a", message));

                // The popup shows the message for any result; only 1 clears both slots, returns
                // the screen to step 0 and updates silver.
                if (result == 1) {
                    EquipmentImpressScreen.getInstance().setMaterial((EffectEntry) null);
                    EquipmentImpressScreen.getInstance().setEquipment((EffectEntry) null);
                    EquipmentImpressScreen.getInstance().step = 0;
                    GameState.getInstance().silver = stream.readInt();
                    byte count = stream.readByte();

                    // The listed entries are read and discarded.
                    for (byte i = 0; i < count; ++i) {
                        EquipmentImpressScreen.getInstance();
                        stream.readInt();
                        stream.readShort();
                    }
                }
            } catch (Exception e) {
            } finally {
                DialogManager.getInstance().clearTimeout();
            }
        }
    }
}
