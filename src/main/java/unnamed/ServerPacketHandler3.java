/*
 * Server packets are dispatched by the inherited packetId to update action bar slots, the storage
 * slots behind TimeGateScreen, and the connection state held in GameState. Each branch reads
 * fields in the exact order the server writes them, and an IOException stops reading with no
 * message. Branches that begin with DialogManager.readMessage stop when it returns false. Those
 * branches clear the DialogManager timeout in finally, so the wait ends after an early return or a
 * read failure. The action bar and chat-result branches clear no timeout.
 */
package unnamed;

import com.ixrenia.mmorpg.wog.DialogManager;
import com.ixrenia.mmorpg.wog.GameState;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

public final class ServerPacketHandler3 extends unnamed.PacketHandler {

	/**
	 * Packet ids not listed here are ignored.
	 */
	public final void handle(final DataInputStream stream) {
		// Full action bar sync: a status byte of 1 is followed by kind remaps, slot objects, slot
		// spells and one selected spell; any other status reads nothing more.
		if (packetId == 2098433) {
			final DataInputStream input = stream;
			try {
				if (input.readByte() == 1) {
					final byte kindCount = input.readByte();
					for (byte i = 0; i < kindCount; ++i) {
						final byte slotIndex = input.readByte();
						final int kind = input.readInt();
						// Every existing bar item whose kind matches is handed to setItemBySlot
						// for the slot the server named.
						for (byte j = 0; j < ActionBar.getInstance().items.length; ++j) {
							final Measurable measurable;
							if ((measurable = ActionBar.getInstance().items[j]) != null
									&& kind == measurable.getKind()) {
								ActionBar.getInstance().setItemBySlot(slotIndex, measurable, null);
							}
						}
					}
					final byte objectCount = input.readByte();
					for (byte k = 0; k < objectCount; ++k) {
						final byte id = input.readByte();

						final Item2 item;
						// The argument count and its longs are read only when an object was
						// returned, so an empty entry carries neither.
						if ((item = StreamReader.readOptionalGameObject(input)) != null) {
							// The slot number is stored on the item before it is placed.
							item.pendingAction = id;
							final short argCount = input.readShort();
							final Vector actionArgs = new Vector();
							for (short argIndex = 0; argIndex < argCount; ++argIndex) {
								actionArgs.addElement(new Long(input.readLong()));
							}
							ActionBar.getInstance().setItemBySlot(id, item, actionArgs);
						}
					}
					final byte spellCount = input.readByte();
					for (byte l = 0; l < spellCount; ++l) {
						final byte spellSlot = input.readByte();
						final Spell spell;
						StreamReader.readSpell(spell = new Spell(), input);
						ActionBar.getInstance().setItemBySlot(spellSlot, spell, null);
					}
					final Spell selectedSpell;
					StreamReader.readSpell(selectedSpell = new Spell(), input);
					final Cache request;
					// The selected spell is added to tileCache under its effectId only when none
					// is there, and the bar then selects that effectId.
					if ((request = SceneMap.getInstance().tileCache.get(selectedSpell.effectId)) == null) {
						SceneMap.getInstance().tileCache.put(selectedSpell);
					}
					ActionBar.getInstance().selected = selectedSpell.effectId;
				}
			} catch (IOException ex5) {
			}
		} else if (packetId == 2098177) {
			applyChatMessage(stream);
		} else if (packetId == 2175745) {
			applyFullState(stream);
		} else if (packetId == 2176001) {
			// Updates one storage slot in place: a byte position into storageSlots, then index,
			// name and grid position, then the time gate screen is refreshed.
			final DataInputStream input2 = stream;
			try {
				if (!DialogManager.readMessage(input2, null)) {
					return;
				}
				// A position outside storageSlots throws a runtime exception that the IOException
				// catch does not handle, but finally still clears the timeout.
				final StorageSlot storageSlot = (StorageSlot) GameState.getInstance().storageSlots.elementAt(input2.readByte());
				storageSlot.index = input2.readInt();
				storageSlot.name = input2.readUTF();
				storageSlot.gridX = input2.readShort();
				storageSlot.gridY = input2.readShort();
				TimeGateScreen.getInstance().onShow();
			} catch (IOException ex7) {
			} finally {
				DialogManager.getInstance().clearTimeout();
			}
		} else if (packetId == 2176257) {
			// Clears one slot's name and grid position; its index and activated flag stay as they
			// were.
			final DataInputStream input3 = stream;
			try {
				if (!DialogManager.readMessage(input3, null)) {
					return;
				}
				final StorageSlot storageSlot3 = (StorageSlot) GameState.getInstance().storageSlots.elementAt(input3.readByte());
				storageSlot3.name = null;
				storageSlot3.gridX = 0;
				storageSlot3.gridY = 0;
				TimeGateScreen.getInstance().onShow();
			} catch (IOException ex9) {
			} finally {
				DialogManager.getInstance().clearTimeout();
			}
		} else if (packetId == 2176513) {
			markSlotsUsed(stream);
		} else if (packetId == 2180609) {
			applyItemLongs(stream);
		} else if (packetId == 2187521) {
			// State 0 marks the client disconnected and zeroes both timers; state 1 reconnects,
			// rebuilds the bar lists and takes the following int as minutes, e.g. 5 gives 5 * 60 *
			// 1000 = 300000 ms; other states change nothing.
			final DataInputStream input4 = stream;
			try {
				if (!DialogManager.readMessage(input4, null)) {
					return;
				}
				final byte state;
				if ((state = input4.readByte()) == 0) {
					GameState.getInstance().connected = false;
					GameState.getInstance().loadingCount = 0;
					GameState.getInstance().lastSaveTime = 0L;
				} else if (state == 1) {
					GameState.getInstance().connected = true;
					ActionBar.getInstance().rebuildLists();
					GameState.getInstance().loadingCount = input4.readInt() * 60 * 1000;
					GameState.getInstance().lastSaveTime = System.currentTimeMillis();
				}
			} catch (IOException ex11) {
			} finally {
				DialogManager.getInstance().clearTimeout();
			}
		}
	}

	/**
	 * The first byte is skipped and the next picks the slot; a flag of 0 appends each long
	 * straight to slot.ids, any other value passes each one to addValue.
	 */
	private static void applyItemLongs(final DataInputStream stream) {
		try {
			stream.readByte();
			final ActionSlot slot = ActionBar.getInstance().findSlot(stream.readByte());
			final byte replace = stream.readByte();
			final short count = stream.readShort();
			if (replace == 0) {
				for (byte i = 0; i < count; ++i) {
					final long value = stream.readLong();
					slot.ids.addElement(new Long(value));
				}
			} else {
				for (byte i = 0; i < count; ++i) {
					slot.addValue(stream.readLong());
				}
			}
		} catch (IOException ex) {
		}
	}

	/**
	 * Needs storageSlots to already hold at least count entries, as built by applyFullState;
	 * afterwards the stage is read and the screen refreshed.
	 */
	private static void markSlotsUsed(final DataInputStream input) {
		try {
			if (!DialogManager.readMessage(input, null)) {
				return;
			}
			// Marks the first count slots activated by position, not by any id in the packet.
			for (byte count = input.readByte(), i = 0; i < count; ++i) {
				final StorageSlot storageSlot;
				(storageSlot = (StorageSlot) GameState.getInstance().storageSlots.elementAt(i)).activated = true;
			}
			GameState.getInstance().currentStage = input.readInt();
			TimeGateScreen.getInstance().onShow();
		} catch (IOException ex) {
		} finally {
			DialogManager.getInstance().clearTimeout();
		}
	}

	/**
	 * Rebuilds the storage slot list from scratch, then pushes the time gate screen with its
	 * cooldown.
	 */
	private static void applyFullState(final DataInputStream input) {
		try {
			if (!DialogManager.readMessage(input, null)) {
				return;
			}

			GameState.getInstance().currentStage = input.readInt();

			final GameState instance = GameState.getInstance();
			instance.skillPanel = StreamReader.readItemInfo(input);
			// The list is emptied before reading, so a read failure partway leaves only the slots
			// read so far.
			GameState.getInstance().storageSlots.removeAllElements();

			final byte slotCount = input.readByte();
			for (byte j = 0; j < slotCount; ++j) {
				// Each slot keeps its position as its index; a present slot is activated, and its
				// name and grid are read only when its index is positive.
				final StorageSlot item = new StorageSlot(j);
				if (input.readBoolean()) {
					item.activated = true;
					item.index = input.readInt();
					if (item.index > 0) {
						item.name = input.readUTF();
						item.gridX = input.readShort();
						item.gridY = input.readShort();
					}
				}
				GameState.getInstance().storageSlots.addElement(item);
			}

			final TimeGateScreen screen = TimeGateScreen.getInstance();
			// A string and an int are read only to advance the stream past them.
			input.readUTF();
			input.readInt();
			// The cooldown arrives in seconds; 30 becomes 30000 ms.
			screen.cooldownMillis = input.readInt() * 1000;
			ScreenManager.getInstance().pushScreen(screen);
		} catch (IOException ex) {
		} finally {
			DialogManager.getInstance().clearTimeout();
		}
	}

	/**
	 * A result byte and message are always read and the message is shown as a system message with
	 * an empty sender. Only result 1 then updates one slot: type 1 reads an item like the full
	 * sync, type 2 rereads spell data into the Spell already in that slot, and other types read
	 * nothing. Any exception is swallowed.
	 */
	private static void applyChatMessage(final DataInputStream input) {
		try {
			final byte result = input.readByte();
			Notifier.getInstance().addSystemMessage("", input.readUTF());
			if (result == 1) {
				final byte slot = input.readByte();
				final byte entryType = input.readByte();
				if (entryType == 1) {
					final Item2 item;
					if ((item = StreamReader.readOptionalGameObject(input)) != null) {
						item.pendingAction = slot;
						final short argCount = input.readShort();
						final Vector actionArgs = new Vector();
						for (short argIndex = 0; argIndex < argCount; ++argIndex) {
							actionArgs.addElement(new Long(input.readLong()));
						}
						ActionBar.getInstance().setItemBySlot(slot, item, actionArgs);
					}
				} else {
					final Measurable measurable;
					if (entryType == 2
							&& (measurable = ActionBar.getInstance().getItem(slot)) instanceof Spell) {
						final Spell spellEntry = (Spell) measurable;
						StreamReader.readSpell(spellEntry, input);
					}
				}
			}
		} catch (Exception ex) {
		}
	}
}
