/*
 * Applies a server update to one bag slot: once DialogManager.readMessage accepts the message, it
 * reads a type, a slot index and a list of ids to remove from that slot. For type 0 it then reads
 * an item and a number of copies, and places an EffectEntry for each effect id of each copy
 * through the channel manager. The dialog timeout is cleared in every case, even when reading
 * fails.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import com.ixrenia.mmorpg.wog.DialogManager;
import com.ixrenia.mmorpg.wog.GameState;

public final class TeamSyncHandler extends PacketHandler {
	public final void handle(DataInputStream in) {
		try {
			if(DialogManager.readMessage(in, BagMenuScreen.getInstance()))
			{
				int type = in.readByte();
				short bagIndex = in.readShort();
				
				int removeSize = in.readShort();
				// A negative count aborts the read; the IOException is caught below and the
				// timeout is still cleared.
				if (removeSize < 0) {
					throw new IOException("invalid remove count: " + removeSize);
				}
				long[] removeIds = new long[removeSize];
				for (int i = 0; i < removeIds.length; i++) {
					removeIds[i] = in.readLong();
				}
				BagSlot slot = BagMenuScreen.getInstance().owner.getSlot(bagIndex);
				for (short i = 0; i < removeIds.length; i++)
					slot.remove(removeIds[i]);
				if (type == 0) {
					Item2 root = StreamReader.readGameObject(in);
					int createSize = in.readByte();
					for (int i = 0; i < createSize; i++) {
						// Each copy starts from the same root item and takes its own maxCount;
						// root is reset only after all copies are made.
						Item2 copy = Item2.copy(root);
						copy.maxCount = in.readShort();
						int effectSize = in.readShort();
						for (int j = 0; j < effectSize; j++) {
							long instanceId = in.readLong();
							EffectEntry effect = new EffectEntry(
									instanceId, copy);
							GameState.getInstance().channelManager.place(effect);
						}
					}
					root.reset();
				}
			}
		} catch (IOException e) {
		} finally {
			DialogManager.getInstance().clearTimeout();
		}
	}
}
