/*
 * Reads the server's state packet for the focused character in a fixed order, since the stream has
 * no field markers. The order is a header check, two flag bytes, a skipped short and long, an
 * optional speed block, the effect flag, attribute pairs, equipment entries and buff entries. The
 * character is saved at the end. The dialog timeout is cleared in finally on every path, including
 * early return and IOException.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import com.ixrenia.mmorpg.wog.DialogManager;
import com.ixrenia.mmorpg.wog.GameState;

/**
 * Handles player status message from the server.
 *
 */
public final class StatePacketHandler extends PacketHandler {

	/**
	 * Reads the packet with the player's state.  This includes
	 * the player's attributes, equipment and effect information.
	 *
	 * @param message specifies the input stream this handler will be
	 *        reading from.
	 * @see PacketHandler
	 */

	public final void handle(DataInputStream message) {
		try {
			// A false result stops parsing; the finally block still clears the timeout.
			if (!DialogManager.readMessage(message, null))
				return;

			byte additionalEffects = message.readByte();
			byte effectOverwrite = message.readByte();

			// These values are read only to keep the stream aligned.
			message.readShort();
			message.readLong();

			// The speed byte is present only when effectOverwrite is 1. Then additionalEffects 0
			// sets the mount's beastType to 1, and any other value sets it to 0.
			if (effectOverwrite == 1) {
				SceneMap.getInstance().getFocus().speed = message.readByte();
				SceneMap.getInstance().getFocus().command(SceneMap.getInstance().getFocus().getDirection());

				if (additionalEffects == 0) {
					if (MountScreen.hasInstance())
						MountScreen.getInstance().getSelectedMount().beastType = 1;
				}
				else {
					if (MountScreen.hasInstance())
						MountScreen.getInstance().getSelectedMount().beastType = 0;
				}

				if (MountScreen.hasInstance()) {
					MountScreen.getInstance().onShow();
				}
			}

			((PlayerData) SceneMap.getInstance().getFocus().getHost()).effectActive = message.readBoolean();

			byte attributeSize = message.readByte();

			for (byte i = 0; i < attributeSize; i++) {
				byte attributeId = message.readByte();
				short attributeValue = message.readShort();

				SceneMap.getInstance().getFocus().getHost().setValue(attributeId, attributeValue);
			}

			byte equipmentSize = message.readByte();

			for (byte i = 0; i < equipmentSize; i++) {
				byte slotType = message.readByte();
				long equipmentId = message.readLong();

				// An id of 0 clears the slot, and no object follows it in the stream. Any other id
				// is followed by a serialized game object that is read here.
				if (equipmentId == 0) {
					GameState.getInstance().resourceCache.clearSlot(slotType);
				}
				else {
					GameState.getInstance().resourceCache.setSlot(slotType, new EffectEntry(equipmentId, new StreamReader().readGameObject(message)));
				}
			}

			byte buffSize = message.readByte();

			for (byte i = 0; i < buffSize; i++) {
				short itemId = message.readShort();
				long buffId = message.readLong();

				// The slot is cleared in both cases, so it ends up holding at most the one new
				// entry.
				if (buffId == 0) {
					GameState.getInstance().channelManager.getSlot(itemId).clear();
				}
				else {
					GameState.getInstance().channelManager.getSlot(itemId).clear();
					GameState.getInstance().channelManager.getSlot(itemId).add(new EffectEntry(buffId, new StreamReader().readGameObject(message)));
				}
			}

			// Saving runs only when every read succeeded, because an IOException skips it.
			new SaveManager().saveCharacter((PlayerData) SceneMap.getInstance().getFocus().getHost());
		}
		catch (IOException ex) {
		}
		finally {
			DialogManager.getInstance().clearTimeout();
		}
	}

}
