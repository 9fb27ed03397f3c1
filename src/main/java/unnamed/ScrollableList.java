/*
 * Vertical list panel that draws a Vector of rows, each a plain String or a ListItem, inside a
 * clipped box. Rows are drawn one per itemHeight pixels, starting at scrollOffset. handleKey moves
 * selectedIndex and scrolls one row when the selection leaves the view. refresh recomputes content
 * height, scroll range and text width, and updateHint loads the selected row's text into a
 * ScrollingText marquee that paint uses for the focused selected row. refresh and updateHint
 * assume items is non-null, while paint, getItemCount and handleKey tolerate a null list.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class ScrollableList implements Panel {
    private short left = 0;
    private short top = 0;
    /**
     * These are the default box values in use until setBounds replaces them.
     */
    private short width = 176;
    private short height = 40;

    private String separator = " ";
    private Vector items;

    private short selectedIndex = 0;
    /**
     * Index of the first drawn row. It is also used in pixels as scrollOffset * itemHeight for the
     * scroll-bar thumb.
     */
    private byte scrollOffset = 0;
    /**
     * Set to contentHeight - height. A positive value means the rows overflow the box, so the
     * scroll bar is drawn and the text narrows.
     */
    private short scrollRange;
    private short contentHeight = 0;
    private short textWidth = 0;
    private boolean focused = false;

    private ScrollingText marquee = new ScrollingText(100, 5, 1500);
    // the text updateHint last loaded into the marquee
    private String hint;

    /**
     * Drawn wrapped in place of the rows when the list is empty. While it is null, an empty list
     * draws nothing.
     */
    public char[] emptyHint = null;
    /**
     * A value of zero or below skips the highlight fill, but the selected row still uses
     * selectedTextColor.
     */
    public int selectionColor = 0x46537E;
    private int selectedTextColor = 0xB4CBDD;
    private int pendingIndex = 0;
    private int pendingOffset = 0;
    private int textColor = 0xA9B892;

    public int pressCount = 0;
    private int itemHeight;
    private boolean autoScroll;

    public final short getItemCount() {
        // A null list counts as zero rows.
        return items == null ? (short) (0) : (short) (items.size());
    }

    public final void setSeparator(String txt) {
        separator = txt;
    }

    /**
     * Returns the separator string set by setSeparator, not any row's text.
     */
    public final String getTitle() {
        return separator;
    }

    /**
     * Because refresh runs here, items must already be set before the bounds are.
     */
    public final void setBounds(int x, int y, int w, int h) {
        left = (short) (x);
        top = (short) (y);
        width = (short) (w);
        height = (short) (h);
        refresh();
    }

    public final void paint(Graphics g) {
        if (items == null) {
            return;
        }
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipWidth = g.getClipWidth();
        int clipHeight = g.getClipHeight();
        // The clip is narrowed to the box so that rows below the bottom are cut off. It is
        // restored at the end of paint.
        g.setClip(left, top, width, height);

        // Text is inset 5 px from the left and 2 px from the top. The highlight fill starts 2 px
        // above the text so it covers the full row.
        int drawY = top + 2;
        int drawX = left + 5;
        if (items.size() == 0 && emptyHint != null) {
            ItemGridPanel.drawWrappedText(g, 0xDA6D02, emptyHint, drawX, drawY, width - 10, height - 4, UiConstants.lineHeight, 0);
        } else {
            // Every row from scrollOffset to the end is drawn. Rows past the bottom edge are
            // hidden by the clip, not skipped.
            for (int i = scrollOffset; i < items.size(); ++i) {
                Object obj = items.elementAt(i);
                int color = textColor;
                if (selectedIndex == i && focused) {
                    if (selectionColor > 0) {
                        UiDraw.fillColorRect(g, selectionColor, left, drawY - 2, textWidth, itemHeight);
                    }
                    color = selectedTextColor;
                }

                // Any entry that is not a String is cast to ListItem, so the Vector may hold only
                // these two kinds.
                if (obj instanceof String) {
                    if (selectedIndex == i && focused) {
                        // The focused selected row draws the marquee, which holds the text last
                        // loaded by updateHint rather than this row's current text.
                        marquee.draw(g, color, drawX + 2, drawY, textWidth);
                    } else {
                        ItemGridPanel.drawRichText(g, color, ((String) obj).toCharArray(), drawX + 2, drawY, textWidth, 0);
                    }
                    drawY += itemHeight;
                } else {
                    ListItem item = (ListItem) items.elementAt(i);
                    // renderIcon may draw a leading icon and returns metrics, whose first byte
                    // shifts the title right. A null result is replaced by zeros.
                    byte[] metrics = item.renderIcon(g, drawX, drawY, textWidth);
                    if (item.getTitle() != null) {
                        if (metrics == null) {
                            metrics = new byte[2];
                        }
                        if (selectedIndex == i && focused) {
                            marquee.draw(g, color, drawX + metrics[0] + 2, drawY, textWidth);
                        } else {
                            ItemGridPanel.drawRichText(g, color, item.getTitle().toCharArray(), drawX + metrics[0] + 2, drawY, textWidth, 0);
                        }
                    }
                    drawY += itemHeight;
                }
            }

            if (scrollRange > 0) {
                // The bar sits 6 px inside the right edge, and its thumb is placed at scrollOffset
                // * itemHeight pixels.
                UiDraw.drawScrollBar(g, left + width - 6, top, contentHeight, height - 1, scrollOffset * itemHeight);
            }

            // With autoScroll on, every paint advances the selection one row. This stops at the
            // last row, where handleKey returns false and the index stays put.
            if (autoScroll) {
                handleKey((byte) 1);
            }
        }

        g.setClip(clipX, clipY, clipWidth, clipHeight);
    }

    public final boolean isLastSelected() {
        // Requires a non-null list. For an empty list this compares against -1, so it is false
        // while selectedIndex is 0.
        return selectedIndex == items.size() - 1;
    }

    /**
     * Call this after items, bounds or itemHeight change; it also reloads the marquee when the
     * selected row's text has changed. For example, 10 rows of 16 px in a 40 px box give
     * contentHeight 160 and scrollRange 120.
     */
    public final void refresh() {
        textWidth = (short) (width - 1);
        contentHeight = (short) (items.size() * itemHeight);
        scrollRange = (short) (contentHeight - height);
        // leave room for the scroll bar when the content does not fit
        if (scrollRange > 0) {
            // The text narrows by 7 px so it does not run under the scroll bar.
            textWidth = (short) (width - 2 - 5);
        }
        // An unchanged text is left alone, since many screens set the bounds on every paint and a
        // reload would restart the scrolling.
        Object row = selectedIndex < items.size() ? items.elementAt(selectedIndex) : null;
        if (row instanceof ListItem) {
            row = ((ListItem) row).getTitle();
        }
        if (row == null || !row.equals(hint)) {
            updateHint();
        }
    }

    /**
     * The marquee and hint are cleared first. A negative selection, an empty list or a ListItem
     * with a null title therefore leaves no marquee text.
     */
    private void updateHint() {
        marquee.clear();
        hint = null;
        if (selectedIndex < 0 || items.size() == 0) {
            return;
        }

        if (selectedIndex >= items.size()) {
            // The index is clamped to the last row.
            selectedIndex = (short) (items.size() - 1);
        }

        Object obj = items.elementAt(selectedIndex);
        if (obj instanceof String) {
            hint = (String) obj;
            marquee.setText(UiConstants.font, hint);
        } else {
            ListItem item = (ListItem) items.elementAt(selectedIndex);
            if (item.getTitle() != null) {
                hint = item.getTitle();
                marquee.setText(UiConstants.font, hint);
            }
        }
    }

    public final void refreshMarquee() {
        updateHint();
    }

    /**
     * The previous Vector is emptied before it is replaced, so any other holder of that Vector
     * sees it cleared. refresh may already have reloaded the marquee, and the extra updateHint
     * call reloads it once more.
     */
    public final void setItems(Vector list) {
        if (items != null) {
            items.removeAllElements();
        }
        items = null;
        items = list;
        refresh();
        updateHint();
    }

    public final void setAutoScroll(boolean value) {
        autoScroll = value;
    }

    /**
     * Key 0 moves up and key 1 moves down, and any other key is ignored but still returns true.
     * The method returns false only at a list end or when the list is null, and then the selection
     * does not change.
     */
    public final boolean handleKey(byte key) {
        if (items == null) {
            return false;
        }

        if (key == 0) {
            --selectedIndex;
            if (selectedIndex < 0) {
                selectedIndex = 0;
                return false;
            }
            if (selectedIndex < scrollOffset) {
                scrollOffset--;
            }
            updateHint();
        } else if (key == 1) {
            ++selectedIndex;
            if (selectedIndex >= items.size()) {
                selectedIndex = (short) (items.size() - 1);
                return false;
            }
            // Scrolls when the selected row's top would pass height - itemHeight. For example,
            // with itemHeight 16 and height 40, moving to index 2 at offset 0 gives 32 > 24, so
            // scrollOffset becomes 1.
            if ((selectedIndex - scrollOffset) * itemHeight > height - itemHeight) {
                scrollOffset++;
            }
            updateHint();
        }
        return true;
    }

    /**
     * Each focus change also puts the selection and the scroll back at the first row.
     */
    public final void setFocused(boolean flag) {
        focused = flag;
        updateHint();
        selectedIndex = (short) (0);
        scrollOffset = (byte) (0);
    }

    /**
     * Clamps an out-of-range selection to the last row. It returns null for an empty list or when
     * the selected row is a plain String.
     */
    public final ListItem getTarget() {
        if (items.size() == 0) {
            return null;
        }
        if (selectedIndex >= items.size()) {
            selectedIndex = (short) (items.size() - 1);
        }
        Object obj = items.elementAt(selectedIndex);
        return obj instanceof ListItem ? (ListItem) obj : null;
    }

    public final boolean isFocused() {
        return focused;
    }

    public final short[] getCoords() {
        // The point is 10 px right of the left edge, at the top of the selected row's visible
        // slot.
        return new short[]{(short) (left + 10), (short) ((selectedIndex - scrollOffset) * itemHeight + top)};
    }

    /**
     * The constructor does not call refresh, so widths and the scroll range stay unset until
     * setBounds or setItems runs.
     */
    public ScrollableList(Vector items) {
        this.items = null;
        this.itemHeight = UiConstants.lineHeight;
        this.autoScroll = false;
        this.items = items;
    }
}
