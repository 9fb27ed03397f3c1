/*
 * List row for a roster entry that draws itself into a Graphics and returns the size it used. When
 * state is 2 it draws a status dot, the name (tagged "[上次]" when targetId equals the current
 * session id) and a right-aligned status word chosen by status 0 to 3. For any other state it
 * draws the name as outlined text, tagged "(推荐)" when recommended. getHint and getTitle return
 * empty strings and getData returns the entry itself.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import com.ixrenia.mmorpg.wog.GameState;

public final class RosterEntry implements ListItem {
  public String name;
  public String description;
  public byte status;
  
  public int rank;
  public int ownerId;
  /**
   * A state of 2 selects the status-row layout in renderIcon; any other value, including the
   * default 1, draws the outlined name.
   */
  public Vector subItems = new Vector(); public byte state = 1;
  public boolean recommended = false; public int targetId;
  
  public String hint;


  public RosterEntry() {}

  public final byte[] renderIcon(Graphics g, int y, int localY, int width) {
    if (state == 2) {
      y += 15;
      // The radius is a quarter of the line height, so the dot's diameter is half a line. With
      // lineHeight 20 the radius is 5 and the returned size is {10, 10}.
      byte circleRadius = (byte)(UiConstants.lineHeight / 4);
      String roleName = name;
      if (targetId == GameState.getInstance().sessionId) {
        roleName = new StringBuffer().append(roleName).append("[上次]").toString();
      }
      if (status == 1) {
        UiDraw.drawFilledCircle(g, 16776960, y + circleRadius, localY + UiConstants.lineHeight / 2, circleRadius);
        UiDraw.drawColorText(g, 16737792, roleName, y + circleRadius * 2 + 5, localY, 0);
        // The status word ends 25 pixels in from the row's right edge: width minus 15, minus the
        // word's width, minus 10.
        UiDraw.drawColorText(g, 16776960, "拥堵", y + width - 15 - ItemGridPanel.stringWidth(g.getFont(), "拥堵") - 10, localY, 0);
      } else if (status == 3) {
        UiDraw.drawFilledCircle(g, 12763842, y + circleRadius, localY + UiConstants.lineHeight / 2, circleRadius);
        UiDraw.drawColorText(g, 12763842, roleName, y + circleRadius * 2 + 5, localY, 0);
        UiDraw.drawColorText(g, 12763842, "维护", y + width - 15 - ItemGridPanel.stringWidth(g.getFont(), "维护") - 10, localY, 0);
      } else if (status == 0) {
    	  UiDraw.drawFilledCircle(g, 65280, y + circleRadius, localY + UiConstants.lineHeight / 2, circleRadius);
    	  UiDraw.drawColorText(g, 16737792, roleName, y + circleRadius * 2 + 5, localY, 0);
    	  UiDraw.drawColorText(g, 65280, "流畅", y + width - 15 - ItemGridPanel.stringWidth(g.getFont(), "流畅") - 10, localY, 0);
      } else if (status == 2) {
        UiDraw.drawFilledCircle(g, 16711680, y + circleRadius, localY + UiConstants.lineHeight / 2, circleRadius);
        UiDraw.drawColorText(g, 16737792, roleName, y + circleRadius * 2 + 5, localY, 0);
        UiDraw.drawColorText(g, 16711680, "已满", y + width - 15 - ItemGridPanel.stringWidth(g.getFont(), "已满") - 10, localY, 0);
      }
      // A status outside 0 to 3 draws nothing but still returns the dot size.
      return new byte[] { (byte)(circleRadius << 1), (byte)(circleRadius << 1) };
    }
    
    String roleName = name;
    if (recommended) {
      roleName = new StringBuffer().append(roleName).append("(推荐)").toString();
    }
    // Four copies shifted one pixel in each direction sit under the final draw and give the name
    // an outline in the first colour.
    UiDraw.drawColorText(g, 3933188, roleName, y + 1, localY, 0);
    UiDraw.drawColorText(g, 3933188, roleName, y - 1, localY, 0);
    UiDraw.drawColorText(g, 3933188, roleName, y, localY + 1, 0);
    UiDraw.drawColorText(g, 3933188, roleName, y, localY - 1, 0);
    UiDraw.drawColorText(g, 16730112, roleName, y, localY, 0);
    return new byte[] { 10, 10 };
  }

  public final String getHint() {
    return "";
  }

  public final Object getData() {
    return this;
  }

  public final String getTitle() {
    return "";
  }
}
