/*
 * List entry for a timed effect. It draws an icon looked up in ImageCache by its id, falling back
 * to GameResources.buffIcon drawn at a 5-pixel offset. Its hint joins the title and description
 * with the seconds left, counted from when the object was built.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.ixrenia.mmorpg.wog.GameResources;

public final class BagItem implements ListItem {

  public long itemId;

  private int iconId; // cache id
  
  public Image icon = GameResources.buffIcon;
  public String title;
  public String description;
  public int durationSeconds = 0; 

  private long startTime = 0;

  public BagItem() {
    startTime = System.currentTimeMillis();
  }

  /**
   * Acquires the id in ImageCache so renderIcon can look the image up later; icon itself is reset
   * to buffIcon.
   */
  public final void setIconId(int id) {
    this.iconId = id;
    ImageCache.getInstance().acquire(id);
    icon = GameResources.buffIcon;
  }

  public final byte[] renderIcon(Graphics g, int x, int y, int selected) {
    Image img = ImageCache.getInstance().getImage(this.iconId);
    if (img == null) {
      UiDraw.fillColorRect(g, 0xFF, x + 6, y + 6, 6, 6);
      g.drawImage(GameResources.buffIcon, x + 5, y + 5, 0);
      return new byte[] { (byte)(GameResources.buffIcon.getWidth()),
        (byte)(GameResources.buffIcon.getHeight()) };
    } else {
      g.drawImage(img, x, y, 0);
      return new byte[] { (byte)icon.getWidth(), (byte)icon.getHeight() };
    }
  }

  public final String getTitle() {
    return title;
  }

  public final String getHint() {
    long runTime = 0;

    runTime = System.currentTimeMillis() - startTime;
    // Remaining milliseconds; e.g. durationSeconds 30 after 12500 ms gives 17500, shown as 17秒.
    // Zero or less leaves the countdown line out.
    long remainder = (this.durationSeconds * 1000 - runTime);
    String tip = new StringBuffer()
      .append(title)
      .append("<br>")
      .append(description).toString();

    if (remainder > 0) {
      tip = new StringBuffer().append(tip)
        .append("<br>剩余时间：")
        .append(remainder / 1000).append("秒").toString();
    }

    return tip;
  }

  public final Object getData() {
    return this;
  }
}
