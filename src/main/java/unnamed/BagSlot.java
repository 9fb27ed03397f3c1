package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import com.ixrenia.mmorpg.wog.GameResources;

/**
 * A single bag slot container that holds one item type and a pile of item IDs
 * of that type, up to the item type's pile limit.
 */
public final class BagSlot implements ListItem {
    /** Index of this slot in the bag. */
    public short slotIndex;

    /** When {@code true} the slot is locked: it accepts no items and is drawn filled. */
    public boolean locked = false;

    /** Ordered list of item IDs (Long) piled in this slot. */
    public Vector itemIds = new Vector();

    /** The current item type held in this slot. */
    public Item2 itemType;

    /** When {@code false}, the item icon is drawn with a transparent overlay. */
    public boolean dimmed = true;

    BagSlot(short index) {
        this.slotIndex = index;
    }

    // ========================================================================
    // Public API
    // ========================================================================

    /** Clears all piled items and resets the item type. */
    public final void clear() {
        itemIds.removeAllElements();
        // The type is reset before it is dropped, even when the slot still held items.
        if (this.itemType != null) this.itemType.reset();
        this.itemType = null;
    }

    /**
     * Adds an item pile entry to this slot if the item type matches the expected type.
     *
     * @param entry wrapper providing the item type and item ID
     */
    public final void add(EffectEntry entry) {
        if (locked) {
            throw new IllegalArgumentException(new StringBuffer().append("背包容器[").append(slotIndex).append("]被锁定,不允许放入物品[").append(entry.item.name).append("]").toString());
        }
        if (itemType == null) {
            // An empty slot takes the type of the first item added.
            itemType = entry.item;
        }
        // Only items whose instanceId matches the slot's type may share a pile.
        if (itemType.instanceId != entry.item.instanceId) {
            throw new IllegalArgumentException(new StringBuffer().append("Put stuff to bag container error (not allow item type):").append(itemType.instanceId).append("!=").append(entry.item.instanceId).toString());
        }
        // The type's count is the pile limit. Example: with count 20 the 21st add throws.
        if (itemType.count <= itemIds.size()) {
            throw new RuntimeException(new StringBuffer().append("Put stuff[").append(entry.item.instanceId).append("  ").append(entry.item.name).append("  ").append(entry.timestamp).append("] to bag container piles error:").append(itemType.count).append("<").append(itemIds.size()).toString());
        }
        // The entry's timestamp is stored as the item ID.
        itemIds.addElement(new Long(entry.timestamp));
    }

    /**
     * Returns up to {@code max} item IDs from the start of the list without removing them.
     */
    public final long[] getFirstItems(int max) {
        int count;
        if ((count = itemIds.size()) > max) {
            count = max;
        }
        long[] ids = new long[count];
        // The first max items are taken from the start of the pile; a max of 0 or less gives an
        // empty array when max is 0 and fails when it is negative.
        for (int i = count - 1; i >= 0; i--) {
            ids[i] = ((Long) itemIds.elementAt(i)).longValue();
        }
        return ids;
    }

    /**
     * Removes up to {@code max} item IDs from the slot and returns them.
     * If the slot becomes empty after removal, the item type is reset.
     */
    public final long[] removeItems(int max) {
        int count;
        if ((count = itemIds.size()) > max) {
            count = max;
        }
        long[] ids = new long[count];
        for (int i = count - 1; i >= 0; i--) {
            ids[i] = ((Long) itemIds.elementAt(i)).longValue();
        }
        for (int i = 0; i < ids.length; i++) {
            // The inner loop does not step back after removing, so a duplicate ID right after a
            // match can be skipped.
            for (int j = 0; j < itemIds.size(); j++) {
                if (((Long) itemIds.elementAt(j)).longValue() == ids[i]) {
                    itemIds.removeElementAt(j);
                }
            }
        }
        if (itemIds.size() <= 0) {
            // The type is dropped when the pile empties, so the next add can set a new type.
            if (itemType != null) itemType.reset();
            itemType = null;
        }
        return ids;
    }

    /**
     * Returns the first pile entry as an EffectEntry without removing it, or null if empty.
     */
    public final EffectEntry peekFirst() {
        if (itemIds.size() == 0) return null;
        // The type can be null when the slot held no items, so the returned entry then has no
        // type.
        return new EffectEntry((Long) itemIds.elementAt(0), itemType);
    }

    /**
     * Removes a specific item by ID. Returns {@code true} if found.
     * Resets the item type when the slot becomes empty.
     */
    public final boolean remove(long id) {
        for (int i = 0; i < itemIds.size(); i++) {
            if (((Long) itemIds.elementAt(i)).longValue() == id) {
                itemIds.removeElementAt(i);
                if (itemIds.size() == 0) {
                    itemType.reset();
                    itemType = null;
                }
                return true;
            }
        }
        return false;
    }

    // ========================================================================
    // Drawable implementation
    // ========================================================================

    /**
     * Draws the item icon, the quantity label and the dimming overlay.
     * Returns the icon's size, or [14, 14] when the slot is locked or empty.
     */
    public final byte[] renderIcon(Graphics g, int srcX, int srcY, int unused) {
        byte[] size = new byte[]{14, 14};

        // Locked state: solid fill
        if (locked) {
            // A locked slot is drawn as a filled 14×14 square, whatever it holds.
            UiDraw.fillColorRect(g, 9471857, srcX + 2, srcY + 2, 14, 14);
            return size;
        }

        if (itemType == null) return size;

        byte[] iconSize = itemType.drawIcon(g, srcX, srcY);

        // Draw quantity number in the bottom-right corner (for stacks > 1)
        if (itemType.count > 1) {
            // The count is drawn only for stackable types, which have a pile limit above 1.
            UiDraw.drawNumber(g, GameResources.smallNumbersIcon, itemIds.size(), srcX + 14 + 1, srcY + 14 - GameResources.smallNumbersIcon.getHeight() + 1, 8);
        }

        // Dimming overlay: draw transparent pixels over the icon
        if (!dimmed) {
            g.drawRGB(GameResources.transparentPixels, 0, 14, srcX + 2, srcY + 2, 14, 14, true);
        }

        return iconSize;
    }

    // ========================================================================
    // ListItem implementation
    // ========================================================================

    public final String getTitle() { return ""; }

    /** Returns the item's tooltip description from its buildTooltip method. */
    public final String getHint() {
        if (itemType == null) return "";
        return itemType.buildTooltip();
    }

    public final Object getData() { return itemType; }
}
