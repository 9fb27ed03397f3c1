/*
 * List entry for a storage position. Its title shows the name and grid coordinates in yellow, or a
 * blank-position text that marks whether the slot is activated.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class StorageSlot implements ListItem {
  public String name;
  public int index;
  public boolean activated = false;
  public short gridX;
  public short gridY;

  public byte slotType;

  public StorageSlot(byte type) {
    this.slotType = type;
  }

  public final byte[] renderIcon(Graphics g, int x, int y, int selected) {
    return new byte[] { 0, 0 };
  }

  public final String getTitle() {
    String text = "";
    // Whitespace-only names count as empty; e.g. the name Home at 3,7 gives <c=0xFFFF00>Home
    // (3,7)</c>.
    if (name != null && name.trim().length() > 0) {
      text = new StringBuffer().append("<c=0xFFFF00>").append(name)
        .append(" (").append(gridX).append(",").append(gridY).append(")").append("</c>").toString();
    } else if (activated) {
      text = "<c=0xFFFFFF>空白存储位置</c>";
    } else {
      text = "空白存储位置（未激活）";
    }

    return text;
  }

  public final String getHint() {
    return "";
  }

  public final Object getData() {
    return this;
  }
}
