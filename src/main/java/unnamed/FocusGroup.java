/*
 * Implements a tab strip: each Panel in items is a tab whose title is drawn in a header row, and
 * the selected tab's body fills the box below. clickTimes and colors are parallel vectors with one
 * element per panel for blinking tabs. addItem appends to all three, so tabs added to the public
 * items vector any other way leave the other two short. handleKey works in two modes: while active
 * it moves between tabs, and after key 1 it forwards keys to the selected panel until that panel
 * declines key 0. paint draws titles from scrollOffset onward, moves scrollOffset when the
 * selected title overflows, and clips the panel's own paint to the content box.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class FocusGroup {
    public Vector items = new Vector();
    private short left;
    private short top;
    private short width;
    private short height;
    private short rowHeight;
    private byte selectedIndex;
    private boolean active;
    private boolean cursorVisible;
    private int contentX;
    private int contentY;
    private int contentWidth;
    private int contentHeight;
    private int borderColor;
    private int itemColor;
    private int frameColor;
    private int textColor;
    private int cursorColor;
    private int selectedTextColor;
    private int highlightColor;
    /**
     * These limit unselected titles in paint. With truncate set, a cut title gets an ellipsis;
     * without it, the title is only cut.
     */
    public byte maxChars;
    public boolean truncate;
    /**
     * -1 means the tab is not blinking. Any other value is the time of the tab's last color swap,
     * and 0 forces a swap on the next paint.
     */
    private Vector clickTimes;
    private Vector colors;
    /**
     * This is the index of the first title drawn. Tabs before it are hidden behind the left arrow.
     */
    private byte scrollOffset;
    private long lastMoveTime;
    /**
     * Set by handleKey when the selection moves, and cleared by isScrollReady.
     */
    private boolean pendingScroll;

    public FocusGroup() {
        this.height = (short) 100;
        this.rowHeight = (short) (UiConstants.fontHeight + 2);
        this.selectedIndex = (byte) 0;
        this.active = true;
        this.cursorVisible = true;
        this.borderColor = 3484189;
        this.itemColor = 1576710;
        this.frameColor = 5721151;
        this.textColor = 6699520;
        this.cursorColor = 7560262;
        this.selectedTextColor = 16760951;
        this.highlightColor = 4074264;
        this.maxChars = (byte) 2;
        this.truncate = true;
        this.clickTimes = new Vector();
        this.colors = new Vector();
        this.scrollOffset = (byte) 0;
        this.lastMoveTime = 0;
        this.pendingScroll = false;
    }

    /**
     * The content box sits one header row plus 2 px below top. For example, top 10, rowHeight 14
     * and height 100 give contentY 26 and contentHeight 100 - 16 - 2 = 82. Panels already added
     * are resized to it and refreshed.
     */
    public final void setBounds(int left, int top, int width2, int height2) {
        this.left = (short) left;
        this.top = (short) top;
        this.width = (short) width2;
        this.height = (short) height2;
        this.contentX = this.left + 2;
        this.contentY = this.top + this.rowHeight + 2;
        this.contentWidth = this.width - 5;
        this.contentHeight = (this.height - (this.rowHeight + 2)) - 2;
        for (int i = 0; i < this.items.size(); i++) {
            Panel panel = (Panel) this.items.elementAt(i);
            panel.setBounds(this.contentX, this.contentY, this.contentWidth, this.contentHeight);
            panel.refresh();
        }
    }

    public final Panel getItem(byte b) {
        return (Panel) this.items.elementAt(b);
    }

    public final void addItem(Panel panel) {
        // The bounds come from the group's current geometry, so panels added before setBounds are
        // sized from the defaults until setBounds resizes them.
        panel.setBounds(this.left + 2, this.top + this.rowHeight + 2, this.width - 4, (this.height - (this.rowHeight + 2)) - 2);
        panel.refresh();
        panel.setFocused(false);
        this.items.addElement(panel);
        // A new tab starts not blinking, and its color starts at itemColor.
        this.clickTimes.addElement(new Long(-1));
        this.colors.addElement(new Integer(this.itemColor));
    }

    // always replaces the tab at position 2
    public final void setItem(byte b, Panel panel) {
        panel.setBounds(this.left + 2, this.top + this.rowHeight + 2, this.width - 4, (this.height - (this.rowHeight + 2)) - 2);
        panel.refresh();
        panel.setFocused(false);
        this.items.setElementAt(panel, 2);
        this.clickTimes.setElementAt(new Long(-1), 2);
    }

    /**
     * Turning a tab on stores 0 rather than the current time, so the 800 ms check in paint passes
     * at once and the first swap happens on the next paint. Repeated calls with the same state
     * change nothing.
     */
    public final void setHighlighted(byte index, boolean highlighted) {
        if (highlighted) {
            if (((Long) this.clickTimes.elementAt(index)).longValue() == -1) {
                this.clickTimes.setElementAt(new Long(0), index);
            }
        } else if (((Long) this.clickTimes.elementAt(index)).longValue() != -1) {
            this.clickTimes.setElementAt(new Long(-1), index);
        }
    }

    public final void setSelectedIndex(byte index) {
        this.selectedIndex = index;
    }

    public final void paint(Graphics g) {
        int x = this.left + 2;
        short s = this.top;
        // When tabs are scrolled off to the left, a left-pointing arrow is drawn and the titles
        // start 6 px further right.
        if (this.scrollOffset > 0) {
            g.setColor(10788797);
            g.fillTriangle(x, s + (this.rowHeight / 2), (x + 5) - 0, s, (x + 5) - 0, s + this.rowHeight);
            g.setColor(6190749);
            g.fillTriangle(x + 1, s + (this.rowHeight / 2), (x + 5) - 1, s + 1, (x + 5) - 1, (s + this.rowHeight) - 1);
            x += 6;
        }
        boolean drawn = false;
        for (byte i = this.scrollOffset; i < this.items.size(); i++) {
            Panel p = (Panel) this.items.elementAt(i);
            String text = p.getTitle();
            int textwidth;
            if (this.selectedIndex == i) {
                // The selected tab always shows its full title, 2 px wider than the text.
                textwidth = ItemGridPanel.stringWidth(UiConstants.font, text) + 2;
                UiDraw.drawColorRect(g, 0, x + 1, s + 1, textwidth, this.rowHeight);
                UiDraw.fillColorRect(g, this.cursorColor, x, s, textwidth, this.rowHeight);
                UiDraw.drawColorText(g, this.selectedTextColor, text, x + 1, s + 1, 0);
                // Overflow past the right edge bumps scrollOffset during paint, and the effect
                // appears on the next paint. Each frame therefore hides one more leading tab until
                // the selected title fits.
                if (x + textwidth > this.left + this.width) {
                    this.scrollOffset = (byte) (this.scrollOffset + 1);
                }
                UiDraw.drawColorRect(g, this.highlightColor, x, s, textwidth, this.rowHeight);
            } else {
                if (this.truncate) {
                    // With maxChars 2, a 3-character title stays whole, while a 4-character title
                    // becomes its first 2 characters plus "...".
                    if (text.length() > this.maxChars + 1) {
                        text = new StringBuffer().append(text.substring(0, this.maxChars)).append("...").toString();
                    }
                } else if (text.length() > this.maxChars) {
                    text = text.substring(0, this.maxChars);
                }
                textwidth = ItemGridPanel.stringWidth(UiConstants.font, text) + 2;
                UiDraw.drawColorRect(g, 0, x + 1, s + 1, textwidth, this.rowHeight);
                long clickTime = ((Long) this.clickTimes.elementAt(i)).longValue();
                int color = ((Integer) this.colors.elementAt(i)).intValue();
                // highlighted tabs switch color every 800 ms
                if (clickTime >= 0 && System.currentTimeMillis() - clickTime > 800) {
                    if (color == this.itemColor) {
                        color = 5965824;
                    } else {
                        color = this.itemColor;
                    }
                    this.colors.setElementAt(new Integer(color), i);
                    this.clickTimes.setElementAt(new Long(System.currentTimeMillis()), i);
                }
                UiDraw.fillColorRect(g, color, x, s, textwidth, this.rowHeight);
                UiDraw.drawColorText(g, this.textColor, text, x + 1, s + 1, 0);
                UiDraw.drawColorRect(g, this.frameColor, x, s, textwidth, this.rowHeight);
            }
            // The selection frame appears only in tab mode. Once a panel has focus, only the
            // filled cursor marks the tab.
            if (this.cursorVisible && this.active && this.selectedIndex == i) {
                UiDraw.drawSelectionFrame(g, x, s, textwidth, this.rowHeight);
            }
            // Tabs are separated by 2 px. Any tab ending past the right edge sets drawn, and drawn
            // adds the right arrow.
            x += textwidth + 2;
            if (x > this.left + this.width) {
                drawn = true;
            }
        }
        if (drawn) {
            g.setColor(10788797);
            g.fillTriangle(this.left + this.width, s + (this.rowHeight / 2), this.left + this.width - 5, s, this.left + this.width - 5, s + this.rowHeight);
            g.setColor(6190749);
            g.fillTriangle((this.left + this.width) - 1, s + (this.rowHeight / 2), this.left + this.width - 5, s, (this.left + this.width) - 5 + 1, (s + this.rowHeight) - 1);
        }
        UiDraw.drawBevelBox(g, this.borderColor, this.contentX, this.contentY, this.contentWidth, this.contentHeight);
        // The clip is saved and restored so the panel cannot draw outside the content box, and
        // later drawing by the caller is not cut off.
        int oldX = g.getClipX();
        int oldY = g.getClipY();
        int oldWidth = g.getClipWidth();
        int oldHeight = g.getClipHeight();
        g.setClip(this.contentX, this.contentY, this.contentWidth, this.contentHeight);
        // This guard leaves the body empty when there are no tabs or the index is out of range.
        if (this.items.size() > this.selectedIndex) {
            ((Panel) this.items.elementAt(this.selectedIndex)).paint(g);
        }
        g.setClip(oldX, oldY, oldWidth, oldHeight);
    }

    public final boolean isActive() {
        return this.active;
    }

    public final byte getSelectedIndex() {
        return this.selectedIndex;
    }

    /**
     * Returns true only once per burst of moves, and only after 800 ms without another move. Each
     * move in handleKey restarts the wait.
     */
    public final boolean isScrollReady() {
        if (!this.pendingScroll || System.currentTimeMillis() - this.lastMoveTime <= 800) {
            return false;
        }
        this.pendingScroll = false;
        return true;
    }

    /**
     * Takes focus from the selected panel, returns to tab mode and scrolls back to the first tab.
     * It reads items at selectedIndex, so there must be a tab there.
     */
    public final void reset(boolean z) {
        ((Panel) this.items.elementAt(this.selectedIndex)).setFocused(false);
        this.active = true;
        this.scrollOffset = (byte) 0;
    }

    // 3: next tab, 2: previous tab, 1: enter the tab's panel, 0: leave it
    public final boolean handleKey(byte b) {
        boolean z = true;
        if (this.active) {
            if (b == 3) {
                this.selectedIndex = (byte) (this.selectedIndex + 1);
                if (this.selectedIndex < this.items.size()) {
                    this.pendingScroll = true;
                    this.lastMoveTime = System.currentTimeMillis();
                } else {
                    this.selectedIndex = (byte) (this.items.size() - 1);
                    z = false;
                }
            } else if (b == 2) {
                // The index is a byte, so moving back from 0 gives -1, which is clamped and
                // reported as unused. Moving left of the first visible tab scrolls back by one.
                this.selectedIndex = (byte) (this.selectedIndex - 1);
                if (this.selectedIndex < 0) {
                    this.selectedIndex = (byte) 0;
                    z = false;
                } else {
                    this.pendingScroll = true;
                    this.lastMoveTime = System.currentTimeMillis();
                }
                if (this.selectedIndex < this.scrollOffset) {
                    this.scrollOffset = (byte) (this.scrollOffset - 1);
                }
            } else if (b == 1) {
                // Key 1 leaves tab mode and hands focus to the selected panel. If there is no
                // panel at that index, the group still leaves tab mode.
                this.active = false;
                Panel p = null;
                if (this.items.size() > this.selectedIndex) {
                    p = (Panel) this.items.elementAt(this.selectedIndex);
                }
                if (p != null) {
                    p.setFocused(true);
                }
            } else if (b == 0) {
                z = false;
            }
        } else if (this.items.size() <= this.selectedIndex) {
            z = true;
        } else {
            Panel p2 = (Panel) this.items.elementAt(this.selectedIndex);
            if (p2 != null) {
                if (p2.handleKey(b)) {
                    z = true;
                } else if (b == 0) {
                    this.active = true;
                    p2.setFocused(false);
                    z = true;
                } else if (b == 1) {
                    z = false;
                } else {
                    z = true;
                }
            } else {
                z = false;
            }
        }
        return z;
    }

    public final ListItem getSelectedDetail() {
        // A detail is offered only while a panel has focus.
        if (this.active) {
            return null;
        }
        if (this.items.size() <= this.selectedIndex) {
            return null;
        }
        Panel p = (Panel) this.items.elementAt(this.selectedIndex);
        if (p == null) {
            return null;
        }
        return p.getTarget();
    }

    public final void setCursorVisible(boolean z) {
        // Resetting lastMoveTime here also delays the next isScrollReady by 800 ms.
        this.cursorVisible = z;
        this.lastMoveTime = System.currentTimeMillis();
    }

    public final boolean isCursorVisible() {
        return this.cursorVisible;
    }
}
