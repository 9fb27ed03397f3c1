package unnamed;

import java.util.Vector;

/**
 * Holds the equipment slots by slot index.
 */
public final class EffectSlots {
	
	/**
	 * Maps an equipment slot id to its slot index.
	 *
	 * @param equipSlotId the equipment slot id.
	 * @return the slot index, or -1 if the id is unknown.
	 */

	public static byte toSlotIndex(byte equipSlotId) {
		// Ids 3 and 7 share index 2, index 12 is never returned, and 14 maps to 13.
		if (equipSlotId == 1)
			return 0;
		else if (equipSlotId == 2)
			return 1;
		else if (equipSlotId == 3)
			return 2;
		else if (equipSlotId == 4)
			return 3;
		else if (equipSlotId == 5)
			return 4;
		else if (equipSlotId == 6)
			return 5;
		else if (equipSlotId == 7)
			return 2;
		else if (equipSlotId == 8)
			return 6;
		else if (equipSlotId == 9)
			return 7;
		else if (equipSlotId == 10)
			return 8;
		else if (equipSlotId == 11)
			return 9;
		else if (equipSlotId == 12)
			return 10;
		else if (equipSlotId == 13)
			return 11;
		else if (equipSlotId == 14)
			return 13;
		
		// Callers must check for -1 before using it as an index into slots.
		return -1;
	}
	
	/** Variable that holds that list of slots the player currently has. */
	public Vector slots;

	/**
	 * Creates a new <code>EffectSlots</code> instance.
	 */

	public EffectSlots() {
		// Fifteen slots are built up front so every index from 0 to 14 is valid for elementAt.
		this.slots = new Vector(15);

		for (byte i = 0; i < 15; i++) {
			this.slots.addElement(new EquipSlot(i));
		}
	}

	/**
	 * Sets the equipment's slot ID.
	 *
	 * @param id the slot ID.
	 * @param item the item data to be set on that slot.
	 */

	public final void setSlot(byte id, EffectEntry item) {
		// Ids outside 0 to 14 throw ArrayIndexOutOfBoundsException.
		EquipSlot slot = (EquipSlot) this.slots.elementAt(id);
		slot.setEquippedItem(item);
	}

	/**
	 * Returns the item associated to the specified slot.
	 *
	 * @param id the slot being checked.
	 * @return the item being searched.
	 */

	public final EffectEntry getSlot(byte id) {
		EquipSlot slot = (EquipSlot) this.slots.elementAt(id);

		if (slot.getEquippedItem() != null)
			return slot.getEquippedItem();

		return null;
	}

	/**
	 * Clears the equipment slot.
	 *
	 * @param slotId the slot being cleared.
	 */

	public final void clearSlot(byte slotId) {
		EquipSlot slot = (EquipSlot) this.slots.elementAt(slotId);

		if (slot.getEquippedItem() != null) {
			// The item is reset before it is detached, so the reset reaches the entry that held
			// it.
			slot.getEquippedItem().item.reset();
			slot.setEquippedItem(null);
		}
	}

}
