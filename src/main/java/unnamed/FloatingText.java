/*
 * Draws a text that rises 6 pixels on each draw call, outlined by four black copies at one-pixel
 * offsets under its colored copy, and returns its progress to the caller.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Short-lived text effect that floats upward on HUD.
 */
public final class FloatingText {

  /** Draw coordinates*/
  short x = 120, y = 160;
  short hideY = (short)(y - 60);
  short showY = (short)(y - 16);
  int anchor = Graphics.BOTTOM | Graphics.HCENTER;

  private byte mode = 1;
  int color = 0xffcc66;

  private String text;

  public FloatingText(final String text) {
    mode = 1;
    this.text = text;
  }

  public final byte draw(Graphics g, short dx, short dy) {
    // The dy offsets cancel; from y 160 with hideY 100 and showY 144, calls return 0, 0, then 1
    // from y 142, and -1 once y has fallen to 94.
    if (y + dy < hideY + dy) {
      return -1;
    }
    y -= 6;
    switch (mode) {
    case 0:
      g.drawImage(null, x + dx, y + dy, anchor);
      break;
    case 1:
      // "outline text"
      UiDraw.drawColorText(g, (int)0, text, x + dx + 1, y + dy, anchor);
      UiDraw.drawColorText(g, (int)0, text, x + dx, y + dy + 1, anchor);
      UiDraw.drawColorText(g, (int)0, text, x + dx - 1, y + dy, anchor);
      UiDraw.drawColorText(g, (int)0, text, x + dx, y + dy - 1, anchor);
      UiDraw.drawColorText(g, color, text, x + dx, y + dy, anchor);
      break;
    default:
    }
    if (y < showY) {
      return 1;
    }
    return 0;
  }
}
