/*
 * Decodes two embed-related server replies, chosen by packetId, into the shared EmbedPanel
 * singleton. The first loads a full description of the target equipment: its filled slots with
 * levels and success rates, its embedded sub-items and, optionally, a catalyst. It then shows the
 * panel unless the reply is flagged quick. The second applies the result of an embed action: it
 * always adds a message popup to the panel and, on success, refreshes silver, sub-items, slot
 * material counts and the catalyst. Both branches swallow any exception and clear the dialog
 * timeout in finally, so a failed read leaves in place every field assigned before the failure.
 */
package unnamed;

import java.io.DataInputStream;

public final class EquipUpdateHandler extends PacketHandler {
    public final void handle(DataInputStream dis) {
        if (this.packetId == 7341313) {
            try {
                byte errorCode = dis.readByte();
                // Any code other than 1 shows an empty popup and returns; the finally block still
                // clears the timeout.
                if (errorCode != 1) {
                    com.ixrenia.mmorpg.wog.DialogManager.getInstance().push(new PopupDialog("", ""));
                    return;
                }
                byte isQuick = dis.readByte();
                com.ixrenia.mmorpg.wog.GameState.getInstance().silver = dis.readInt();
                EmbedPanel.getInstance().target = new StreamReader().readEffectEntry(dis);
                EmbedPanel.getInstance().target.item.filledSlots = dis.readByte();
                // Both per-slot arrays are sized from filledSlots before the loop fills them. A
                // negative byte count throws here and is swallowed by the catch.
                EmbedPanel.getInstance().successRates = new short[
                        EmbedPanel.getInstance().target.item.filledSlots];
                EmbedPanel.getInstance().levels = new int[
                        EmbedPanel.getInstance().target.item.filledSlots];
                for (byte i = 0; i < EmbedPanel.getInstance().target.item.filledSlots; i = (byte) (i + 1)) {
                    // Each slot arrives as an int level followed by a short success rate, in this
                    // order.
                    EmbedPanel.getInstance().levels[i] = dis.readInt();
                    EmbedPanel.getInstance().successRates[i] = dis.readShort();
                }
                EmbedPanel.getInstance().target.item.slotCount = dis.readByte();
                EmbedPanel.getInstance().target.item.tradeCount = dis.readByte();
                EmbedPanel.getInstance().target.item.subItems =
                        new EffectEntry[dis.readByte()];
                // Each sub-item is read as byte, int, int for the constructor, then a UTF name,
                // one effect of byte, int, byte, a short wear level and a merge flag. The second
                // branch reads the same layout.
                for (byte i = 0; i < EmbedPanel.getInstance().target.item.subItems.length; i = (byte) (i + 1)) {
                    EmbedPanel.getInstance().target.item.subItems[i] =
                            new EffectEntry(10001L, new Item2(dis.readByte(), dis.readInt(), dis.readInt()));
                    EmbedPanel.getInstance().target.item.subItems[i].item.name = dis.readUTF();
                    EmbedPanel.getInstance().target.item.subItems[i].item.allocateEffects((short) 1);
                    EmbedPanel.getInstance().target.item.subItems[i].item.addEffect(dis.readByte(),
                            dis.readInt(), dis.readByte());
                    EmbedPanel.getInstance().target.item.subItems[i].item.wearLevel = dis.readShort();
                    EmbedPanel.getInstance().target.item.subItems[i].item.canMerge = dis.readBoolean();
                }
                // Only a non-quick reply carries catalyst data and opens the panel; a quick one
                // just refreshes the panel's fields.
                if (isQuick == 0) {
                    int aIId = dis.readInt();
                    // A catalyst id of 0 or less means no further catalyst fields follow; the
                    // panel is pushed either way.
                    if (aIId > 0) {
                        EmbedPanel.getInstance().catalyst = new Item2(dis.readByte(), aIId, dis.readInt());
                        EmbedPanel.getInstance().catalyst.name = dis.readUTF();
                        EmbedPanel.getInstance().catalyst.quality = dis.readByte();
                        EmbedPanel.getInstance().catalyst.scrollPower = dis.readShort();
                        EmbedPanel.getInstance().catalystCost = dis.readByte();
                        EmbedPanel.getInstance().catalystCount = dis.readShort();
                    }
                    ScreenManager.getInstance().pushScreen(EmbedPanel.getInstance());
                }
            } catch (Exception e) {
            } finally {
                com.ixrenia.mmorpg.wog.DialogManager.getInstance().clearTimeout();
            }
        } else if (this.packetId == 7341569) {
            try {
                byte errorCode = dis.readByte();
                String msg = dis.readUTF();
                // The server message is shown on the panel whether or not the action succeeded.
                EmbedPanel.getInstance().addChild(new PopupDialog(GameTextTranslator.getInstance().translate(
                        "EQUIPMENT EMBED"), msg));
                if (errorCode != 1) {
                    return;
                }
                com.ixrenia.mmorpg.wog.GameState.getInstance().silver = dis.readInt();
                // These two flags are read only to keep the stream aligned.
                dis.readBoolean();
                dis.readBoolean();
                EmbedPanel.getInstance().target.item.tradeCount = dis.readByte();
                // Sub-items are built in a local array that replaces the old one only after all
                // are read, so a read failure keeps the previous list.
                EffectEntry[] items = new EffectEntry[dis.readByte()];
                for (byte i = 0; i < items.length; i = (byte) (i + 1)) {
                    items[i] = new EffectEntry(10001L, new Item2(dis.readByte(), dis.readInt(), dis.readInt()));
                    items[i].item.name = dis.readUTF();
                    items[i].item.allocateEffects((short) 1);
                    items[i].item.addEffect(dis.readByte(), dis.readInt(), dis.readByte());
                    items[i].item.wearLevel = dis.readShort();
                    items[i].item.canMerge = dis.readBoolean();
                }
                EmbedPanel.getInstance().target.item.subItems = items;
                byte leng = dis.readByte();
                for (byte i = 0; i < leng; i = (byte) (i + 1)) {
                    EmbedPanel panel = EmbedPanel.getInstance();
                    int aId = dis.readInt();
                    short val1 = dis.readShort();
                    // Every slot material with a matching instance id takes the new count. A count
                    // of 0 on the currently selected material also deselects it, clearing material
                    // and setting slotIndex to -1.
                    for (int i2 = 0; i2 < panel.slotMaterials.length; i2++) {
                        if (panel.slotMaterials[i2].instanceId == aId) {
                            panel.slotValues[i2] = val1;
                            if (val1 == 0 && panel.slotMaterials[i2] == panel.material) {
                                panel.material = null;
                                panel.slotIndex = -1;
                            }
                        }
                    }
                }
                boolean exists = dis.readBoolean();
                // This update writes into catalyst, so an earlier target reply must have set it.
                if (exists) {
                    EmbedPanel.getInstance().catalyst.instanceId = dis.readInt();
                    EmbedPanel.getInstance().catalystCount = dis.readShort();
                    // useCatalyst is the full cost when the stock covers it and 0 otherwise: cost
                    // 3 with count 2 gives 0, with count 3 gives 3.
                    if (EmbedPanel.getInstance().catalystCount >= EmbedPanel.getInstance().catalystCost) {
                        EmbedPanel.getInstance().useCatalyst = EmbedPanel.getInstance().catalystCost;
                    } else {
                        EmbedPanel.getInstance().useCatalyst = 0;
                    }
                }
            } catch (Exception e) {
            } finally {
                com.ixrenia.mmorpg.wog.DialogManager.getInstance().clearTimeout();
            }
        }
    }
}
