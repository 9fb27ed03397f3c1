/*
 * A guild technology entry for a list. It draws the shared buff icon, marks its title as inactive
 * or active by level, and builds a hint showing the upgrade costs against the guild's current
 * values from GuildScreen.
 */
package unnamed;

import com.ixrenia.mmorpg.wog.GameResources;
import javax.microedition.lcdui.Graphics;

public final class TechnologyNode
 implements ListItem {
  public int techId;
  public String name;
  public byte level;
  public byte maxLevel;
  public String description;
  public TechnologyNode prerequisite;
  public byte prerequisiteLevel;
  public int guildFund = 0;

  public int prosperityCost = 0;

  /**
   * Anchor 20 is TOP combined with LEFT in MIDP Graphics. The icon size is cast to byte, so a
   * dimension above 127 wraps.
   */
  public final byte[] renderIcon(Graphics g, int x, int y, int iconIndex) {
    byte[] offsets = new byte[2];
    g.drawImage(GameResources.buffIcon, x, y, 20);
    offsets[0] = (byte)GameResources.buffIcon.getWidth();
    offsets[1] = (byte)GameResources.buffIcon.getHeight();
    return offsets;
  }


  public final String getTitle() {
    if (this.level == 0) {
      return this.name + "(未激活)";
    }
    return "<c=0x00FF00>" + this.name + "</c>";
  }


  /**
   * Each cost gets a shortfall mark when the guild value is lower. For example, guild height 50
   * against prosperityCost 80 adds it, while 80 or more does not.
   */
  public final String getHint() {
    String detail = "<s=0x000000>" + getTitle() + "</s>";
    detail = detail + "<br><c=0xffffff>" + this.description + "</c>";
    if (this.level == this.maxLevel) {
      detail = detail + "<br><c=2807969>已经达到最大等级</c>";
    } else {
      if (this.level > 0) {
        detail = detail + "<br><c=2807969>到下一等级所需：</c>";
      } else {
        detail = detail + "<br><c=2807969>激活该科技所需：</c>";
      } 

      detail = detail + "<br><c=2807969>繁荣度：" + this.prosperityCost + "</c>";
      if (GuildScreen.getInstance().guild.height < this.prosperityCost) {
        detail = detail + " - <c=16711680>不足</c>";
      }
      detail = detail + "<br><c=2807969>公会基金：" + this.guildFund + "</c>";
      if (GuildScreen.getInstance().guild.width < this.guildFund) {
        detail = detail + " - <c=16711680>不足</c>";
      }
      // A prerequisite is listed only when it is set and differs from this technology's own id.
      if (this.prerequisite != null && this.prerequisite.techId != this.techId) {
        detail = detail + "<br><c=2807969>" + this.prerequisite.name + " " + this.prerequisiteLevel + "级</c>";
        if (this.prerequisite.level < this.prerequisiteLevel) {
          detail = detail + " - <c=16711680>未达到</c>";
        }
      } 
      detail = detail + "<br><c=11848669>该科技目前最高可达" + this.maxLevel + "级</c>";
    } 
    return detail;
  }


  public final Object getData() {
    return this;
  }
}
