/*
 * Draws a stacked item as a 16×16 framed icon with its count, and its name below in its quality
 * colour. It returns the y below the name so a caller can stack entries.
 */
package unnamed;

import com.ixrenia.mmorpg.wog.GameResources;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Item3 {
   public int id;
   public int iconId;
   public String name;
   public byte quality;
   public int count;

   public final int drawEntry(Graphics g, int x, int y) {
      Image icon = ImageCache.getInstance().getImage(this.iconId);
      UiDraw.drawFramedRect(g, x, y, 16, 16);
      // When the cache has no image for iconId, the shared item icon is drawn instead; the count
      // is drawn the same way in both cases.
      if(icon == null) {
         g.drawImage(GameResources.itemIcon, x + 1, y + 1, 0);
         UiDraw.drawNumber(g, GameResources.smallNumbersIcon, this.count, x + 14 + 1, y + 14 - GameResources.smallNumbersIcon.getHeight() + 1, 8);
         y += 18;
      } else {
         g.drawImage(icon, x + 1, y + 1, 0);
         UiDraw.drawNumber(g, GameResources.smallNumbersIcon, this.count, x + 14 + 1, y + 14 - GameResources.smallNumbersIcon.getHeight() + 1, 8);
         y += 18;
      }

      UiDraw.drawShadowText(g, Item2.qualityRgb(this.quality), this.name, x, y, 20);
      int bottom = y;
      // For example, with y = 10 the name is drawn at 28 and the method returns 28 + lineHeight.
      return bottom += UiConstants.lineHeight;
   }
}
