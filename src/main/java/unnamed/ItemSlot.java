/*
 * A plain record of one item slot, holding its id, icon, level, selection and quantity.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class ItemSlot {
   public int itemId;
   public Image icon;
   public short level = 0;
   public boolean selected = false;
   public int quantity = 0;
}
