package unnamed;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Image;

import com.ixrenia.mmorpg.wog.GameState;

/**
 * Special cache commonly used for item icons.
 *
 */
public final class ImageCache {

	/** Variable that holds the instance of this class. */
	private static ImageCache instance = new ImageCache();

	/** The cache data. */
	private Hashtable cache;

	/** The current cache size. */
	private int cacheSize;

	/** The maximum cache size. */
	private int maxCacheSize;

	/**
	 * Returns the instance of this class.
	 *
	 * @return instance of this class.
	 */

	public static ImageCache getInstance() {
		return instance;
	}

	/**
	 * Creates a new <code>ImageCache</code> instance.
	 */

	private ImageCache() {
		this.cache = new Hashtable();
		this.cacheSize = 0;
		// Budget of 51200 bytes, counted from the encoded image data, not from decoded pixels.
		this.maxCacheSize = 50 * 1024;
	}

	/**
	 * Acquires an item from the cache.
	 *
	 * @param itemId the item being acquired.
	 */

	public final void acquire(int itemId) {
		// Hashtable keys need objects, so the id is boxed; equal Integer values find the same
		// slot.
		if (this.cache.get(new Integer(itemId)) == null) {
			this.cache.put(new Integer(itemId), new ItemSlot());
		}

		ItemSlot slot = (ItemSlot) this.cache.get(new Integer(itemId));
		slot.itemId = itemId;
		// Level is a use count; acquire and release must be paired or the slot is never dropped.
		slot.level++;
	}

	/**
	 * Releases an item being used from the cache.
	 *
	 * @param itemId the item being released.
	 */

	public final void release(int itemId) {
		ItemSlot slot = (ItemSlot) this.cache.get(new Integer(itemId));

		if (slot == null)
			return;

		// Level can go below zero on extra releases; such a slot is then treated as in use by
		// loadPending.
		slot.level--;
	}

	/**
	 * Returns the images cached for the item requested.
	 *
	 * @param itemId the item being requested.
	 * @return the images cached.
	 */

	public final Image getImage(int itemId) {
		ItemSlot slot = (ItemSlot) this.cache.get(new Integer(itemId));

		if (slot == null)
			return null;

		return slot.icon;
	}

	/**
	 * Internal method used to free items from the cache that aren't
	 * being used.
	 */

	private void evictUnused() {
		// Eviction only runs once the budget is reached, and then drops every unused slot, not
		// just enough to get under it.
		if (this.cacheSize < this.maxCacheSize)
			return;

		Enumeration slotList = this.cache.keys();
		while (slotList.hasMoreElements()) {
			Object key = slotList.nextElement();
			ItemSlot image = (ItemSlot) this.cache.get(key);

			if (image.level == 0) {
				this.cache.remove(key);
				// Quantity is the byte length recorded by setImageData; icons loaded in
				// loadPending add nothing, so removing them subtracts zero.
				this.cacheSize -= image.quantity;
			}
		}
	}

	/**
	 * Sets the image data requested if possible.
	 *
	 * @param itemId the item requested to hold the data.
	 * @param data the data to be placed on the item specified.
	 */

	public final void setImageData(int itemId, byte[] data) {
		ItemSlot slot = (ItemSlot) this.cache.get(new Integer(itemId));

		if (slot == null)
			return;

		try {
			// A failed decode leaves the previous icon and the size count unchanged.
			slot.icon = Image.createImage(data, 0, data.length);
			slot.quantity = data.length;
			this.cacheSize += data.length;
		}
		catch (Exception ex) {
		}
	}

	/**
	 * Loads the images of the items in use, drops unused items and
	 * requests the images that are not stored locally.
	 */

	public final void loadPending() {
		Vector loadSlots = new Vector();

		Enumeration slotList = this.cache.keys();
		while (slotList.hasMoreElements()) {
			Object key = slotList.nextElement();
			ItemSlot image = (ItemSlot) this.cache.get(key);

			if (image.level > 0) {
				// Selected marks a slot as already requested, so each missing icon is asked for
				// only once.
				if (image.icon == null && !image.selected) {
					image.selected = true;

					byte[] imageData = RecordCache.getInstance().getIcon(image.itemId);

					if (imageData == null) {
						loadSlots.addElement(image);
					}
					else {
						image.icon = Image.createImage(imageData, 0, imageData.length);
					}
				}
			}
			else {
				// Hashtable enumerations tolerate removal, so unused slots are dropped during the
				// walk.
				this.cache.remove(key);
			}
		}

		sendLoadRequest(loadSlots);
		// Eviction runs after the request so slots just queued for loading are still held by their
		// users.
		this.evictUnused();
	}

	/**
	 * Sends the list of items that need icons.
	 *
	 * @param loadSlots the slots that need icons loaded.
	 */

	private static void sendLoadRequest(Vector loadSlots) {
		// No packet is sent for an empty list.
		if (loadSlots.size() == 0)
			return;

		OutgoingPacket message = new OutgoingPacket(0x9002);

		try {
			// Payload is a short count followed by one int item id per slot.
			message.stream().writeShort(loadSlots.size());

			for (short i = 0; i < loadSlots.size(); i++) {
				ItemSlot slot = (ItemSlot) loadSlots.elementAt(i);
				message.stream().writeInt(slot.itemId);
			}

			GameState.getInstance().gameClient.send(message.toBytes());
		}
		catch (IOException ex) {
		}

		message.close();
	}

}
