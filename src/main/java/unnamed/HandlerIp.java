/*
 * Handles three DialogManager-wrapped replies chosen by packetId. One refreshes silver. One moves
 * bag entries by removing a listed set and then adding one new entry. One loads a synthesis recipe
 * into the SynthesisPanel singleton and shows it. Every branch reads its body only when
 * readMessage returns true, and clears the dialog timeout in finally whatever the outcome.
 */
package unnamed;

import com.ixrenia.mmorpg.wog.DialogManager;
import com.ixrenia.mmorpg.wog.GameState;
import java.io.DataInputStream;
import java.io.IOException;

public final class HandlerIp extends PacketHandler
{
    public final void handle(DataInputStream dataInputStream)
    {
        if (packetId == 7345409)
        {
            DataInputStream packet = dataInputStream;
            try
            {
                if (DialogManager.readMessage(packet, null))
                {
                    GameState.getInstance().silver = packet.readInt();
                }
                return;
            }
            catch (IOException ioexception)
            {
                return;
            }
            finally
            {
                DialogManager.getInstance().clearTimeout();
            }
        }
        else
        if (packetId == 7345665)
        {
            DataInputStream packet = dataInputStream;
            try
            {
                if (DialogManager.readMessage(packet, null))
                {
                    byte removeCount = packet.readByte();
                    for (byte index = 0; index < removeCount; index++)
                    {
                        // Java evaluates left to right, so for each removal the slot short is read
                        // before the entry id long.
                        BagSlot bagSlot;
                        (bagSlot = GameState.getInstance().channelManager.getSlot(packet.readShort())).remove(packet.readLong());
                    }

                    // After the removals come the slot, id and object of the single entry to add.
                    BagSlot bagSlot2 = GameState.getInstance().channelManager.getSlot(packet.readShort());
                    long entryId = packet.readLong();
                    EffectEntry effectEntry2 = new EffectEntry(entryId, StreamReader.readGameObject(packet));
                    bagSlot2.add(effectEntry2);
                }
                return;
            }
            catch (IOException ioexception)
            {
                return;
            }
            finally
            {
                DialogManager.getInstance().clearTimeout();
            }
        }
        else
        if (packetId == 7345153)
        {
            DataInputStream packet = dataInputStream;
            try
            {
                if (DialogManager.readMessage(packet, null))
                {
                    SynthesisPanel.getInstance().synthType = packet.readByte();
                    GameState.getInstance().silver = packet.readInt();
                    SynthesisPanel.getInstance().recipeId = packet.readInt();
                    SynthesisPanel.getInstance().originalMaterial = StreamReader.readSimpleGameObject(packet);
                    // The count bytes are widened to short without masking, so a wire byte above
                    // 127 arrives as a negative value.
                    SynthesisPanel.getInstance().minCount = (short)packet.readByte();
                    SynthesisPanel.getInstance().limitCount = (short)packet.readByte();
                    SynthesisPanel.getInstance().maxCount = packet.readShort();
                    // Ids and rates form parallel arrays of the same length, filled from
                    // interleaved byte and short pairs.
                    SynthesisPanel.getInstance().materialRates = new short[packet.readByte()];
                    SynthesisPanel.getInstance().materialIds = new byte[SynthesisPanel.getInstance().materialRates.length];
                    for (byte index = 0; index < SynthesisPanel.getInstance().materialRates.length; index++)
                    {
                        SynthesisPanel.getInstance().materialIds[index] = packet.readByte();
                        SynthesisPanel.getInstance().materialRates[index] = packet.readShort();
                    }

                    SynthesisPanel.getInstance().resultItem = StreamReader.readSimpleGameObject(packet);
                    int itemId;
                    // An item id above zero introduces the optional required-item block; otherwise
                    // useItem and the amount fields keep whatever they held before.
                    if ((itemId = packet.readInt()) > 0)
                    {
                        // Arguments are evaluated left to right: a byte, then the id already read,
                        // then an int.
                        SynthesisPanel.getInstance().useItem = new Item2(packet.readByte(), itemId, packet.readInt());
                        SynthesisPanel.getInstance().useItem.name = packet.readUTF();
                        SynthesisPanel.getInstance().useItem.quality = packet.readByte();
                        SynthesisPanel.getInstance().useItem.level = packet.readShort();
                        SynthesisPanel.getInstance().useItem.price = packet.readInt();
                        SynthesisPanel.getInstance().requiredAmount = (short)packet.readByte();
                        SynthesisPanel.getInstance().ownedAmount = packet.readShort();
                        SynthesisPanel.getInstance().boostBonus = packet.readShort();
                    }
                    // onShow runs on the filled panel before it is pushed as the current screen.
                    SynthesisPanel.getInstance().onShow();
                    SynthesisPanel synthesisPanel = SynthesisPanel.getInstance();
                    ScreenManager.getInstance().pushScreen(synthesisPanel);
                }
                return;
            }
            catch (IOException ioexception)
            {
                return;
            }
            finally
            {
                DialogManager.getInstance().clearTimeout();
            }
        } else
        {
            return;
        }
    }
}
