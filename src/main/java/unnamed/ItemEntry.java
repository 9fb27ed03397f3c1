/*
 * Renders one list row for an entry: kind -1 draws only the name, while any other kind draws the
 * count, the name and a right-aligned value column. getData returns the entry itself, and the
 * icon, hint and title accessors return null.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import com.ixrenia.mmorpg.wog.GameResources;

public final class ItemEntry implements ListItem {
   public byte kind;
   public byte count;
   public String name;
   public String tag;
   public int amount;

   public final byte[] renderIcon(Graphics g, int x, int y, int width) {
      g.setColor(16777215);
      if (this.kind == -1) {
         g.drawString(this.name, x + 2, y, 0);
      } else {
         int countX = x + 2 + UiConstants.charWidth;
         g.drawString(new StringBuffer().append("").append(this.count).toString(), countX, y, 0);
         int nameX = countX + (UiConstants.charWidth << 1);
         g.drawString(new StringBuffer().append("").append(this.name).toString(), nameX, y, 0);
         int rightX = x + width - 10;
         // A non-blank tag takes the value column first; otherwise kind 1 draws the amount beside
         // the money icon, kind 6 appends the 分钟 suffix, and other kinds show the bare amount.
         if (this.tag != null && this.tag.trim().length() > 0) {
            g.setColor(65280);
            // Anchor 24 is RIGHT | TOP, so the text ends at rightX, 10 pixels in from the row's
            // right edge.
            g.drawString(new StringBuffer().append("").append(this.tag).toString(), rightX, y, 24);
         } else if (this.kind == 1) {
            UiDraw.drawImageWithNumber(g, GameResources.moneyGameIcon, this.amount, rightX - 45, y + UiConstants.fontHeight - 5);
         } else if (this.kind == 6) {
            g.drawString(new StringBuffer().append(this.amount).append("分钟").toString(), rightX, y, 24);
         } else {
            g.drawString(new StringBuffer().append("").append(this.amount).toString(), rightX, y, 24);
         }
      }

      return null;
   }

   public final String getHint() {
      return null;
   }

   public final String getTitle() {
      return null;
   }

   public final Object getData() {
      return this;
   }
}
