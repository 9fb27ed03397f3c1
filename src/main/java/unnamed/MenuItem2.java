package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import com.ixrenia.mmorpg.wog.GameResources;

public final class MenuItem2 implements ListItem {
	
	/** The type of menu item. */
	public byte type;
	/** The text that describes this menu item. */
	public String title;
	/** The summary of what that item is for. */
	public String summary;
	/** The menu width. */
	public int width;
	/** The menu height. */
	public int height;
	/** Sub menu item collection. */
	public Vector items;
	public Vector links;
	public Vector tags;
	public String subtitle;
	public int index;
	
	/** Variable that determines the item level. */
	public short level;

	/** Variable that determines the energy cost. */
	public short cost;

	/** Variable that determines the maximum amount of items allowed. */
	public short maxCount;

	/** Variable that determines the list of buffs. */
	public Vector buffs;

	/** Variable that determines the modes available. */
	public Vector modes;

	public Vector slots;
	public int slot;

	/**
	 * Creates a new <code>MenuItem2</code> instance.
	 */

	public MenuItem2() {
		this.type = 1;
		this.title = "\u4e16\u5916\u6843\u6e90";
		this.summary = "\u5e0c\u671b\u5927\u5bb6\u4e3a\u516c\u4f1a\u53d1\u5c55\u6dfb\u7816\u52a0\u74e6";
		this.width = 0x50;
		this.height = 0x98;

		this.items = new Vector();
		this.links = new Vector();
		this.tags = new Vector();

		this.subtitle = "";
		this.index = 0;

		this.level = 1;
		this.cost = 8;
		this.maxCount = 15;

		// This Vector is discarded; no field takes it.
		this.buffs = new Vector();
		this.modes = new Vector();
		this.slots = new Vector();
	}

	/**
	 * Updates the item state.
	 *
	 * @param itemId the item id.
	 * @param state the state to be set.
	 */

	public final void updateItemState(int itemId, byte state) {
		for (short i = 0; i < this.buffs.size(); i++) {
			BuffEntry entry = (BuffEntry) this.buffs.elementAt(i);

			if (entry.playerId == itemId) {
				entry.presence = state;
			}
		}
	}

	public final byte[] renderIcon(Graphics g, int x, int y, int gridType) {
		g.drawImage(GameResources.guildIcon, x, y, Graphics.TOP | Graphics.LEFT);
		// Returns the drawn size as two bytes, so widths above 127 read back negative as signed
		// bytes.
		return new byte[] {
			(byte) GameResources.guildIcon.getWidth(),
			(byte) GameResources.guildIcon.getHeight()
		};
	}

	/** @see ListItem */
	public final String getTitle() {
		// The level is appended in brackets after the title.
		return this.title + "(" + this.level + "\u7ea7)";
	}

	/** @see ListItem */
	public final String getHint() {
		return this.title; 
	}

	/** @see ListItem */
	public final Object getData() {
		return this;
	}
	
}
