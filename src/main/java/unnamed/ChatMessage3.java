/*
 * A list entry that holds one line of text and a style byte. Only getTitle varies: it wraps the
 * text in markup chosen by the style. The icon, hint and data methods return fixed empty values.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ChatMessage3
 implements ListItem {
  public int kind;
  private String text = "";

  public byte style;

  public byte[] entryTypes;

  public int[] entryValues;

  public ChatMessage3(int kind, String text) {
    this.kind = kind;
    this.text = text;
  }

  public final byte[] renderIcon(Graphics g, int x, int y, int width) {
    return new byte[] {0, 0};
  }

  public final String getTitle() {
    // Style 1 adds a color tag with a black shadow tag, style 2 adds only a color tag, and any
    // other value returns the plain text.
    if (this.style == 1) {
      return "<c=0xFFFF00><s=0x000000>" + this.text + "</s></c>";
    }
    if (this.style == 2) {
      return "<c=0xFFF00>" + this.text + "</c>";
    }
    return this.text;
  }

  public final String getHint() {
    return "";
  }

  public final Object getData() {
    return "";
  }
}
