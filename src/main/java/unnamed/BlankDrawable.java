/*
 * A list item with an editable title and an integer tag, no hint, itself as data, and an icon call
 * that draws nothing.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class BlankDrawable implements ListItem {
   public String title = "";
   public int tag;

   public final byte[] renderIcon(Graphics g, int x, int y, int size) {
      return new byte[]{(byte)0, (byte)0};
   }

   public final String getTitle() {
      return this.title;
   }

   public final String getHint() {
      return "";
   }

   public final Object getData() {
      return this;
   }
}
