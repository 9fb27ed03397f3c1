/*
 * Handles two packet ids that both start with DialogManager.readMessage, stop when it returns
 * false, and clear the dialog timeout in a finally block. Id 2172673 fills one tab of
 * GameState.queueLists with item entries and pushes an ItemTradeMenu the first time the store is
 * opened. Id 2172929 either spreads one item template over many entry ids in channelManager or
 * adjusts an owned-count on one of many screens, chosen by a type byte. Both paths overwrite
 * currentStage and retryCount from the stream before reading the item data.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import com.ixrenia.mmorpg.wog.DialogManager;
import com.ixrenia.mmorpg.wog.GameState;

public final class ItemUpdatePacketHandler extends PacketHandler {

	public final void handle(DataInputStream s) {
		if (packetId == 2172673) {
			try {
				try {
					if (!DialogManager.readMessage(s,
							GameScreen.getInstance())) {
						return;
					}
					byte tab = s.readByte();
					byte bagSlot = s.readByte();
					boolean firstOpen = false;
					// A slot of -1 marks a full header: it allocates one name and one list per
					// tab, treats the packet as slot 0 and sets firstOpen. Later packets with a
					// real slot index into arrays built by an earlier header.
					if (bagSlot == -1) {
						GameState.getInstance().playerNames = new String[s
								.readByte()];
						GameState.getInstance().queueLists = new Vector[GameState
								.getInstance().playerNames.length];
						for (byte j = 0; j < GameState.getInstance().playerNames.length; j++) {
							// Each tab header carries an int that is read and discarded before its
							// name.
							s.readInt();
							GameState.getInstance().playerNames[j] = s
									.readUTF();
							GameState.getInstance().queueLists[j] = new Vector<EffectEntry>();
						}
						bagSlot = 0;
						firstOpen = true;
					}
					GameState.getInstance().currentStage = s.readInt();
					GameState.getInstance().retryCount = s.readInt();
					// The slot's list is emptied first, so each packet replaces that tab's
					// contents instead of appending to them.
					GameState.getInstance().queueLists[bagSlot]
							.removeAllElements();
					byte count;
					Item2 item;
					// A count of zero or less adds nothing.
					for (count = s.readByte(); count > 0; --count) {
						item = StreamReader.readGameObject(s);
						// Every store entry uses the fixed id 10001; ownerType and discount follow
						// each object in the stream.
						EffectEntry entry = new EffectEntry(10001L, item);
						entry.item.ownerType = s.readByte();
						entry.item.discount = s.readShort();
						GameState.getInstance().queueLists[bagSlot]
								.addElement(entry);
					}

					// The menu is pushed only on the header packet; later packets change the lists
					// it already shows.
					if (firstOpen) {
						ItemTradeMenu store = new ItemTradeMenu(
								tab, bagSlot);
						ScreenManager.getInstance().pushScreen(store);
					}
				} catch (IOException ioexception) {
				}
			} finally {
				DialogManager.getInstance().clearTimeout();
			}
		} else {
			if (packetId == 2172929) {
				handleUpdate(s);
			}
		}
	}

	private static void handleUpdate(DataInputStream dis) {
		try {
			if (!DialogManager.readMessage(dis, null))
				return;

			byte cType = dis.readByte(); // cType
			byte cFt = dis.readByte(); // cFt
			// An unused int is skipped between cFt and cLife.
			dis.readInt();
			byte cLife = dis.readByte(); // cLife
			GameState.getInstance().currentStage = dis.readInt();
			GameState.getInstance().retryCount = dis.readInt();

			// A cFt of -1 means a plain counter change; any other value means an item block
			// follows.
			if (cFt != -1) {
				Item2 item = StreamReader.readGameObject(dis);
				byte groupCount = dis.readByte();
				while (groupCount > 0) {
					// Each group gets its own copy carrying that group's maxCount, and every id in
					// the group shares that copy. For example, groups with 3 and 1 ids place 4
					// entries backed by 2 copies.
					Item2 copy = Item2.copy(item);
					copy.maxCount = dis.readShort();
					short idCount = dis.readShort();
					while (idCount > 0) {
						long itemId = dis.readLong();
						EffectEntry entry = new EffectEntry(itemId, copy);
						GameState.getInstance().channelManager.place(entry);
						--idCount;
					}
					--groupCount;
				}
				// The template is reset only after all copies have been taken from it.
				item.reset();
			} else {
				// cType picks which counter receives cLife, a signed byte in the range -128 to
				// 127. Type 2 assigns instead of adding, types 4, 8 and 9 also set the placed
				// amount to the required amount, and types with a screen call onShow so it
				// relayouts.
				if (cType == 0) {
					GameState.getInstance().mainPanel.quantity += (short) cLife;
				} else {
					if (cType == 1) {
						ReforgeScreen.getInstance().haveCount += cLife;
					} else if (cType == 2) {
						GameState.getInstance().chatPanel.quantity = (short) cLife;
					} else if (cType == 12) {
						GameState.getInstance().bagPanel.quantity += (short) cLife;
					} else if (cType == 3) {
						StrengthenScreen.getInstance().ownedAmount += cLife;
						StrengthenScreen.getInstance().onShow();
					} else if (cType == 4) {
						PunchScreen.getInstance().altOwned += (short) cLife;
						PunchScreen.getInstance().altPlaced = PunchScreen.getInstance().altRequired;
						PunchScreen.getInstance().onShow();
					} else if (cType == 5) {
						SynthesisPanel.getInstance().ownedAmount += (short) cLife;
						SynthesisPanel.getInstance().onShow();
					} else if (cType == 6) {
						EquipStrengthenMenu.getInstance().cost += (short) cLife;
						EquipStrengthenMenu.getInstance().onShow();
					} else if (cType == 7) {
						EnhanceScreen.getInstance().ownedStones += (short) cLife;
						EnhanceScreen.getInstance().onShow();
					} else if (cType == 8) {
						EnhanceScreen.getInstance().ownedCount += (short) cLife;
						EnhanceScreen.getInstance().materialPlaced = EnhanceScreen
								.getInstance().requiredCount;
						EnhanceScreen.getInstance().onShow();
					} else if (cType == 9) {
						BlessingScreen.getInstance().haveCount += (short) cLife;
						BlessingScreen.getInstance().blessTimes = BlessingScreen
								.getInstance().needCount;
						BlessingScreen.getInstance().onShow();
					} else if (cType == 10) {
						GameState.getInstance().mapPanel.quantity += (short) cLife;
					} else if (cType == 11) {
						GameState.getInstance().skillPanel.quantity += (short) cLife;
					} else if (cType == 13) {
						UpgradeWindow.getInstance().stoneOwned += (short) cLife;
						UpgradeWindow.getInstance().onShow();
					} else if (cType == 15) {
						GameState.getInstance().statusPanel.quantity += (short) cLife;
					} else if (cType == 14) {
						UnlimitedCopyScreen.getInstance().addCopies(cLife);
					}

				}
			}

		} catch (Exception e) {
		} finally {
			DialogManager.getInstance().clearTimeout();
		}
	}
}
