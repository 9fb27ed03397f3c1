package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Single-line text that scrolls horizontally when it is wider than the draw area.
 */
public final class ScrollingText {

  private int scrollX = 0;
  private char[] chars;
  /** delay between scroll steps, in ms */
  private int holdMs;
  /** pause at the start and end of the text, in ms */
  private int pauseMs;
  /** pixels moved per scroll step */
  private int scrollStep;
  /** time of the last scroll change */
  private long lastTickMs = 0L;
  /** width of the current text */
  private int textWidth = 0;

  /**
   * The second constructor argument is not used; each scroll step is fixed at 5px.
   */
  public ScrollingText(int holdMs, final int ignored, int pauseMs) {
    this.holdMs = holdMs;
    this.pauseMs = pauseMs;
    this.scrollStep = 5;
  }

  public final void setText(final Font font, final String text) {
    if (text == null) {
      this.chars = null;
      this.textWidth = 0;
      this.scrollX = 0;
    } else {
      this.chars = text.toCharArray();
      // A new text keeps the previous scroll offset; only null or clear() resets it.
      this.textWidth = ItemGridPanel.measureRichWidth(font, this.chars);
    }
  }

  public final void clear() {
    this.chars = null;
    this.scrollX = 0;
  }

  public final void draw(final Graphics g, final int color, final int x, final int y, final int width) {
    if (chars == null) {
      return;
    }
    // The text is drawn before the offset advances, so each change shows on the next frame.
    ItemGridPanel.drawRichText(g, color, chars, x, y, width, scrollX);
    long currentTimeMillis = System.currentTimeMillis();
    int visibleWidth = width;
    ScrollingText self = this;
    if (self.chars != null) {
      if (self.textWidth > visibleWidth) {
        // The pause timer starts on the first frame that overflows.
        if (self.lastTickMs == 0L) {
          self.lastTickMs = currentTimeMillis;
        }
        int overflow = self.textWidth - visibleWidth;
        // At the start, it waits pauseMs before the first step.
        if (self.scrollX == 0) {
          if (currentTimeMillis - self.lastTickMs > self.pauseMs) {
            self.scrollX -= self.scrollStep;
            self.lastTickMs = currentTimeMillis;
          }
        } else if (self.scrollX < -overflow) {
          if (currentTimeMillis - self.lastTickMs > self.pauseMs) {
            self.scrollX = 0;
            // Setting the timer to 0 restarts the opening pause on the next draw.
            self.lastTickMs = 0L;
          }
        } else if (currentTimeMillis - self.lastTickMs > self.holdMs) {
          self.scrollX -= self.scrollStep;
          self.lastTickMs = currentTimeMillis;
        }
      }
    }
  }
}
