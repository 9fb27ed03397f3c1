/*
 * Represents one equipment slot as a list entry. A slot type fixed at construction picks a
 * translated slot name, and an optional equipped entry overrides what the list shows. Title, hint
 * and icon bounds come from the equipped entry's item when one is set, and fall back to the slot
 * name or zero bounds otherwise. Replacing the entry through setEquippedItem resets the item it
 * replaces.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class EquipSlot implements ListItem {

	public byte slotType;
	private String slotName;
	private EffectEntry equippedItem;

	public final void setEquippedItem(EffectEntry item) {
		// The outgoing item is reset only when a different entry, or null, takes its place, so
		// re-equipping the same entry keeps its state.
		if (equippedItem != null && equippedItem != item) {
			equippedItem.item.reset();
		}
		equippedItem = item;
	}

	public final EffectEntry getEquippedItem() {
		return equippedItem;
	}

	public EquipSlot(byte type) {
		super();
		slotType = type;
		// Types 0 to 14 each map to a translation key; any other type leaves slotName null, so
		// getTitle and getHint return null while such a slot is empty.
		switch (slotType) {
		case 0:
			slotName = GameTextTranslator.getInstance().translate("HEAD");
			break;
		case 1:
			slotName = GameTextTranslator.getInstance().translate("BODY");
			break;
		case 2:
			slotName = GameTextTranslator.getInstance().translate("LEFTHAND");
			break;
		case 3:
			slotName = GameTextTranslator.getInstance().translate("RIGHTHAND");
			break;
		case 4:
			slotName = GameTextTranslator.getInstance().translate("LEGS");
			break;
		case 5:
			slotName = GameTextTranslator.getInstance().translate("HORSE");
			break;

		case 6:
			slotName = GameTextTranslator.getInstance().translate("WRIST");
			break;

		case 7:
			slotName = GameTextTranslator.getInstance().translate("GLOVES");
			break;

		case 8:
			slotName = GameTextTranslator.getInstance().translate("WAIST");
			break;
		case 9:
			slotName = GameTextTranslator.getInstance().translate("FOOT");
			break;
		case 10:
			slotName = GameTextTranslator.getInstance().translate("NICK");
			break;
		case 11:
			slotName = GameTextTranslator.getInstance().translate("RING");
			break;

		case 12:
			slotName = GameTextTranslator.getInstance().translate("RING2");
			break;
		case 13:
			slotName = GameTextTranslator.getInstance().translate("BADGE");// 勋章
			break;

		case 14:
			slotName = GameTextTranslator.getInstance().translate("BADGE2");// 勋章
			break;
		}
	}

	public final byte[] renderIcon(Graphics canvas, int x, int y, int anchor) {
		// An empty slot reports a two-byte array of zeros instead of measured bounds.
		byte[] bounds = new byte[2];
		if (equippedItem != null) {
			bounds = equippedItem.item.measure(canvas, x, y);
		}
		return bounds;
	}

	public final String getTitle() {
		if (equippedItem != null) {
			return equippedItem.item.name;
		}
		return slotName;
	}

	public final String getHint() {
		if (equippedItem != null) {
			return equippedItem.item.buildTooltip();
		}
		return slotName;
	}

	public final Object getData() {
		return this;
	}
}
