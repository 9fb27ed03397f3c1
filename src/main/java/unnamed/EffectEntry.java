package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * List entry holding an item together with a timestamp.
 */
public final class EffectEntry implements ListItem {

	/** Variable that holds the item entry. */
	public Item2 item;

	/** Variable that holds the timestamp of the entry. */
	public long timestamp;

	/**
	 * Creates a new <code>EffectEntry</code> instance.
	 *
	 * @param x the timestamp of the entry.
	 * @param y the item held.
	 */

	public EffectEntry(long x, Item2 y) {
		// The first argument is stored as the timestamp and the second as the item.
		this.timestamp = x;
		this.item = y;
	}

	public final byte[] renderIcon(Graphics g, int x, int y, int gridType) {
		// Grid type is ignored; the item draws its own icon.
		return item.drawIcon(g, x, y);
	}

	/** @see ListItem */
	public final String getTitle() {
		return this.item.name;
	}

	/** @see ListItem */
	public final String getHint() {
		return this.item.buildTooltip();
	}

	/** @see ListItem */
	public final Object getData() {
		return this;
	}
	
}
