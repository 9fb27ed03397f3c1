/*
 * Reads a list of entries into BagMenuScreen's owner once DialogManager.readMessage accepts the
 * packet, then removes the same ids from a channel slot. The body holds a channel index, a total
 * entry count, one template object, and groups that each copy the template with their own maxCount
 * and list their ids. Any IOException stops the read, and the dialog timeout is cleared either
 * way.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import com.ixrenia.mmorpg.wog.DialogManager;
import com.ixrenia.mmorpg.wog.GameState;

public final class SkillListPacketHandler extends PacketHandler {
    @Override
    public final void handle(final DataInputStream in) {
        try {
            if (DialogManager.readMessage(in, BagMenuScreen.getInstance())) {
                final short channelIndex = in.readShort();
                final short skillCount = in.readShort();
                // The count sizes the id array; a negative count, or more ids than announced,
                // aborts with IOException.
                if (skillCount < 0) {
                    throw new IOException();
                }
                final long[] skillIds = new long[skillCount];
                short skillIndex = 0;
                final Item2 template = StreamReader.readGameObject(in);
                final byte replaceMode = in.readByte();
                // replaceMode is the group count. Each group copies the template and overrides
                // maxCount, and every id listed in that group gets its own EffectEntry sharing the
                // copy.
                for (byte j = 0; j < replaceMode; ++j) {
                    final Item2 copy;
                    (copy = Item2.copy(template)).maxCount = in.readShort();
                    final short n = in.readShort();
                    for (short i = 0; i < n; ++i) {
                        final long packedPos = in.readLong();
                        if (skillIndex >= skillIds.length) {
                            throw new IOException();
                        }
                        final EffectEntry effectEntry = new EffectEntry(packedPos, copy);
                        skillIds[skillIndex++] = packedPos;
                        BagMenuScreen.getInstance().owner.place(effectEntry);
                    }
                }
                // The template is reset only after every group has copied it.
                template.reset();
                final BagSlot slot = GameState.getInstance().channelManager.getSlot(channelIndex);
                // Removal runs only after all entries have been placed; an exception earlier skips
                // it and leaves the already placed entries in the owner.
                for (short k = 0; k < skillIds.length; ++k) {
                    slot.remove(skillIds[k]);
                }
            }
        } catch (IOException ignored) {
        }
        finally {
            DialogManager.getInstance().clearTimeout();
        }
    }
}
