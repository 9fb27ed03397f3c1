/*
 * Lays out a list of items as a grid of square cells with one selected cell and scrolls it by
 * whole rows. It also provides static helpers that measure, strip and draw text using a small
 * inline color and shadow markup. setBounds feeds refresh, which derives the columns, margin and
 * row count and then calls updatePage and updateCursorPosition. handleKey and setFocused move the
 * 1-based cursor and rerun those same two methods. paint draws from the resulting
 * startIndex/endIndex window and from cursorX/cursorY. The text helpers share one tag grammar and
 * keep no state between calls.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class ItemGridPanel implements Panel {
    /**
     * Backing list, read by 1-based cell number: cell i shows element i-1, and cells past its size
     * stay empty frames.
     */
    private Vector items;
    private short originX;
    private short originY;
    private short width;
    private short height;
    /**
     * Number of cells in the grid, which may differ from items.size(); it bounds the cursor and
     * the last visible cell.
     */
    private short itemCount;
    /**
     * Side of a cell in pixels; each cell occupies cellSize + 2 pixels along both axes, gap
     * included.
     */
    private byte cellSize;
    /**
     * 1-based index of the selected cell, which handleKey keeps within 1..itemCount.
     */
    private short cursor;
    /**
     * Number of the top visible row, so the view scrolls one row at a time rather than one screen
     * at a time.
     */
    private short pageIndex;
    /**
     * First visible cell, 1-based and always the first cell of a row.
     */
    private int startIndex;
    /**
     * One past the last visible cell, at most itemCount + 1.
     */
    private int endIndex;
    private String title;
    /**
     * Whether paint draws the selection frame; setFocused sets it.
     */
    private boolean showCursor;
    /**
     * Pixel position of the selected cell, written by updateCursorPosition only when the cursor
     * lies inside the visible window.
     */
    private int cursorX;
    private int cursorY;
    private short columns;
    /**
     * Left margin that centres the columns in the available width.
     */
    private short offsetX;
    /**
     * Row count as computed from the full-width column count.
     */
    private short rows;
    /**
     * Pixels by which the rows overflow the height; a positive value means a scroll bar is drawn
     * and 6 pixels are reserved for it.
     */
    private short scrollExtent;
    /**
     * Scratch pen position shared by the layout walks in paint and updateCursorPosition.
     */
    private short drawX;
    private short drawY;

    /**
     * Layout fields stay zero until setBounds or refresh runs, so startIndex equals endIndex and
     * paint draws no cells before that.
     */
    public ItemGridPanel(short itemCount, Vector items, int cell) {
        this.items = null;
        this.originX = 0;
        this.originY = 0;
        this.width = 176;
        this.height = 40;
        this.itemCount = 31;
        this.cellSize = 16;
        this.cursor = 1;
        this.pageIndex = 0;
        this.title = "utitled";
        this.showCursor = true;
        this.cursorX = 0;
        this.cursorY = 0;
        new ScrollingText(50, 5, 1000);
        this.items = items;
        this.itemCount = itemCount;
        this.cellSize = 16;
    }

    /**
     * Stores the area with one pixel taken off the width, then recomputes the layout at once.
     */
    public final void setBounds(int x, int y, int w, int h) {
        this.originX = (short) x;
        this.originY = (short) y;
        this.width = (short) (w - 1);
        this.height = (short) h;
        this.refresh();
    }

    public final void refresh() {
        // Example: width 175 with 16-pixel cells gives 175 / 18 = 9 columns.
        this.columns = (byte) (this.width / (this.cellSize + 2));
        // A width under cellSize + 2 gives zero columns and stops here, because the row count and
        // the wrap tests divide by columns; the previous page and cursor values remain.
        if (this.columns == 0) {
            return;
        }

        // Half of the leftover pixels: 175 % 18 = 13, so the margin is 6.
        this.offsetX = (byte) (this.width % (this.cellSize +2) / 2);
        // Rounded-up row count: 31 cells over 9 columns is 3 full rows plus one partial row, so 4.
        this.rows = (byte) (this.itemCount / this.columns);
        if (this.itemCount % this.columns != 0) {
            this.rows++;
        }
        // Example: 4 rows of 18 pixels against a height of 40 leaves 32 pixels of overflow.
        this.scrollExtent = (short) (this.rows * (this.cellSize + 2) - this.height);
        if (this.scrollExtent > 0) {
            // leave room for the scroll bar
            this.columns = (byte) ((this.width - 6) / (this.cellSize + 2));
            // With 6 pixels reserved, the example gives (175 - 6) / 18 = 9 columns and a margin of
            // 169 % 18 / 2 = 3; rows and scrollExtent are not recomputed for the narrower width.
            this.offsetX = (byte) ((this.width - 6) % (this.cellSize + 2) / 2);
        }

        // The window must be settled first, because updateCursorPosition only walks cells inside
        // the new startIndex..endIndex range.
        this.updatePage();
        this.updateCursorPosition();
    }

    /**
     * Repeats paint's layout walk without drawing, to find where the cursor cell lands; its
     * stepping must match paint's, or the selection frame would sit off its cell.
     */
    private void updateCursorPosition() {
        this.drawX = (short) (this.originX + this.offsetX);
        this.drawY = (short) (this.originY + 2);
        int i = this.startIndex;
        while (i < this.endIndex) {
            if (i == this.cursor) {
                this.cursorX = this.drawX;
                this.cursorY = this.drawY;
            }

            this.drawX += this.cellSize + 2;
            // Cell numbers are 1-based, so a multiple of columns ends a row: with 9 columns the
            // pen wraps after cells 9, 18 and 27. Because wrapping follows the absolute index, the
            // window has to start on a row's first cell, which updatePage guarantees.
            if (i % this.columns == 0) {
                this.drawX = (short) (this.originX + this.offsetX);
                this.drawY += this.cellSize + 2;
            }

            ++i;
        }

    }

    /**
     * Draws a frame for each cell in the window, with the item icon where the list has one. It
     * then draws the selection frame and, when rows overflow, a scroll bar in the reserved strip
     * on the right.
     */
    public final void paint(Graphics gc) {
        this.drawX = (short) (this.originX + this.offsetX);
        this.drawY = (short) (this.originY + 2);
        int i = this.startIndex;
        while (i < this.endIndex) {
            UiDraw.drawFramedRect(gc, this.drawX, this.drawY, this.cellSize, this.cellSize);
            // Cells beyond items.size() keep only their empty frame, and null elements are skipped
            // as well.
            if (i - 1 < this.items.size()) {
                ListItem row;
                if ((row = (ListItem) this.items.elementAt(i - 1)) != null) {
                    row.renderIcon(gc, this.drawX, this.drawY, -1);
                }
            }

            this.drawX += this.cellSize + 2;
            if (i % this.columns == 0) {
                this.drawX = (short) (this.originX + this.offsetX);
                this.drawY += this.cellSize + 2;
            }
            ++i;
        }

        if (this.showCursor) {
            UiDraw.drawSelectionFrame(gc, this.cursorX, this.cursorY, this.cellSize, this.cellSize);
        }

        if (this.scrollExtent > 0) {
            // The bar's content length is the full grid height, and its position is the top row
            // times the cell pitch; for example, pageIndex 2 gives 36 pixels.
            UiDraw.drawScrollBar(gc, this.originX + this.width - 6, this.originY, this.rows * (this.cellSize + 2), this.height, this.pageIndex * (this.cellSize + 2));
        }

    }

    /**
     * Moves pageIndex one row at a time until the cursor lies within startIndex..endIndex-1,
     * leaving startIndex and endIndex describing that window.
     */
    private void updatePage() {
        int pageCells;
        while (true) {
            // Rows that fit in the height, stepping by cellSize + 1: a height of 40 with 16-pixel
            // cells gives 40 / 17 = 2 rows.
            pageCells = this.height / (this.cellSize + 1);
            this.startIndex = this.pageIndex * this.columns + 1;
            // Example with 9 columns: pageIndex 0 shows cells 1 to 18, so endIndex is 19.
            this.endIndex = this.startIndex + pageCells * this.columns;
            if (this.endIndex > this.itemCount) {
                // The last window is cut at the final cell; endIndex stays exclusive, so it
                // becomes itemCount + 1.
                this.endIndex = this.itemCount + 1;
            }

            // The cursor is below the window, so scroll down one row and retry. With the cursor at
            // 20, pageIndex 1 gives cells 10 to 27 and stops there.
            if (this.cursor >= this.endIndex) {
                ++this.pageIndex;
                this.updatePage();
                break;
            }

            if (this.cursor >= this.startIndex) {
                break;
            }

            // The cursor is above the window, so scroll up one row and test again.
            --this.pageIndex;
        }

    }

    /**
     * Codes 2 and 3 step one cell back or forward in linear order, crossing row ends, while codes
     * 0 and 1 move by a whole row; any other code leaves the cursor unchanged. The result is false
     * only when a row move is refused at the top or bottom edge. In every case the window and the
     * cursor's pixel position are recomputed.
     */
    public final boolean handleKey(byte keyCode) {
        boolean success = true;
        switch (keyCode) {
        case 2:
            --this.cursor;
            if (this.cursor <= 0) {
                this.cursor = 1;
            }
            break;
        case 3:
            ++this.cursor;
            if (this.cursor >= this.itemCount) {
                this.cursor = this.itemCount;
            }
            break;
        case 0:
            this.cursor = (short) (this.cursor - this.columns);
            // Moving up from the first row would land on no cell, so the move is undone and false
            // is returned.
            if (this.cursor <= 0) {
                this.cursor = (short) (this.cursor + this.columns);
                success = false;
            }
            break;
        case 1:
            this.cursor = (short) (this.cursor + this.columns);
            // Refused only when no row exists below at all: with 31 cells and 9 columns, cursor 31
            // reaches 40 and is undone.
            if (this.cursor >= this.itemCount + this.columns) {
                success = false;
                this.cursor = (short) (this.cursor - this.columns);
            } else if (this.cursor > this.itemCount) {
                this.cursor = this.itemCount;
            }
        }

        this.updatePage();
        this.updateCursorPosition();
        return success;
    }

    /**
     * Returns the item under the 1-based cursor, or null when the cursor points past the end of
     * the list.
     */
    public final ListItem getTarget() {
        return (ListItem) (this.cursor > this.items.size() ? null : this.items.elementAt(this.cursor - 1));
    }

    public final void setTitle(String text) {
        this.title = text;
    }

    public final String getTitle() {
        return this.title;
    }

    /**
     * Focus changes always put the cursor back on the first cell, and the page and cursorX/Y follow
     * once the layout has columns.
     */
    public final void setFocused(boolean on) {
        this.showCursor = on;
        this.cursor = 1;
        if (this.columns != 0) {
            this.updatePage();
            this.updateCursorPosition();
        }
    }

    public final boolean isShowCursor() {
        return this.showCursor;
    }

    /**
     * Returns a new two-element array holding the selection frame's pixel position, x first.
     */
    public final short[] getCoords() {
        short[] coords;
        (coords = new short[2])[0] = (short) this.cursorX;
        coords[1] = (short) this.cursorY;
        return coords;
    }

    /**
     * Leaves every field at its Java default: a null list, a zero cell size and a cursor of 0.
     */
    public ItemGridPanel() {}

    /**
     * Measures the whole string in the given font; text must be non-null.
     */
    public static int stringWidth(Font font, String text) {
        return font.substringWidth(text, 0, text.length());
    }

    /**
     * Draws one line of marked-up text without wrapping. A <c=value> tag sets the text color until
     * </c> restores defaultColor, and a <s=value> tag adds a shadow one pixel down and right until
     * </s>. xOffset shifts the text: characters shifted left of startX still take up width but are
     * not drawn, and drawing stops at the first character that would cross startX + maxWidth.
     */
    public static void drawRichText(Graphics gc, int defaultColor, char[] text, int startX, int y, int maxWidth, int xOffset) {
        int x = startX;
        // The caller's graphics color is replaced here and is left at the last tag's color on
        // return.
        gc.setColor(defaultColor);
        // A value of -1 means no shadow; any negative value disables shadows, because drawing
        // tests shadowColor >= 0.
        int shadowColor = -1;
        for (int i = 0; i < text.length; ++i) {
            boolean shouldDraw = true;
            if (text[i] == '<') {
                // The lookahead indexes text[i + 1] to text[i + 3] and scans for '>' directly, so
                // every '<' must be followed by enough characters and every tag value must end
                // with '>', or an ArrayIndexOutOfBoundsException is thrown. A '<' that starts none
                // of the tags is drawn as an ordinary character.
                if (text[i + 1] == 'c') {
                    if (text[i + 2] == '=') {
                        int i2 = 1;
                        String colorCode;
                        for (colorCode = ""; text[i + 2 + i2] != '>'; ++i2) {
                            colorCode = colorCode + text[i + 2 + i2];
                        }

                        // A 0x prefix is dropped; exactly six remaining characters are read as hex
                        // and any other length as decimal. So 0x00ff00 and 00ff00 are both hex,
                        // while 255 is decimal.
                        if (colorCode.startsWith("0x")) {
                            colorCode = colorCode.substring(2);
                        }

                        if (colorCode.length() == 6) {
                            gc.setColor(parseIntSafe(colorCode, 16));
                        } else {
                            gc.setColor(parseIntSafe(colorCode, 10));
                        }

                        // Leaves i on the closing '>' so the loop's ++i resumes after the tag: for
                        // <c=123>, i2 ends at 4 and i advances by 6.
                        i += i2 + 2;
                        shouldDraw = false;
                    }
                } else if (text[i + 1] == 's') {
                    if (text[i + 2] == '=') {
                        int i2 = 1;
                        String cd;
                        for (cd = ""; text[i + 2 + i2] != '>'; ++i2) {
                            cd = cd + text[i + 2 + i2];
                        }

                        if (cd.startsWith("0x")) {
                            cd = cd.substring(2);
                        }

                        if (cd.length() == 6) {
                            shadowColor = parseIntSafe(cd, 16);
                        } else {
                            shadowColor = parseIntSafe(cd, 10);
                        }

                        i += i2 + 2;
                        shouldDraw = false;
                    }
                } else if (text[i + 1] == '/') {
                    if (text[i + 2] == 'c') {
                        if (text[i + 3] == '>') {
                            gc.setColor(defaultColor);
                            // Skips the rest of </c>, leaving i on its '>'.
                            i += 3;
                            shouldDraw = false;
                        }
                    } else if (text[i + 2] == 's' && text[i + 3] == '>') {
                        shadowColor = -1;
                        i += 3;
                        shouldDraw = false;
                    }
                }
            }

            if (shouldDraw) {
                int charWidth = gc.getFont().charWidth(text[i]);
                // The width check uses the unshifted pen plus xOffset; once one character
                // overflows, the rest of the line is dropped.
                if (x + charWidth + xOffset > startX + maxWidth) {
                    return;
                }
                if (x + xOffset >= startX) {
                    if (shadowColor >= 0) {
                        int oldColor = gc.getColor();
                        gc.setColor(shadowColor);
                        // The shadow copy is drawn first so the main glyph paints over it, and the
                        // current color is restored afterwards.
                        gc.drawChar(text[i], x + xOffset + 1, y + 1, 0);
                        gc.setColor(oldColor);
                    }
                    gc.drawChar(text[i], x + xOffset, y, 0);
                }
                x += charWidth;
            }
        }
    }

    /**
     * Draws marked-up text wrapped to maxWidth and clipped to a view viewHeight pixels tall, and
     * returns the pixel height the text used below startY. Besides the color and shadow tags it
     * honours <br>. Characters collect in currentSegment and are drawn as one string from the
     * position where the segment began. scrollOffset is added to every drawn y, so a negative
     * value scrolls the text up.
     */
    public static int drawWrappedText(Graphics gc, int defaultColor, char[] text, int startX, int startY, int maxWidth, int viewHeight, int lineHeight, int scrollOffset) {
        int cursorX = startX;
        int cursorY = startY;
        int segmentStartX = startX;
        int segmentStartY = startY;
        gc.setColor(defaultColor);
        int shadowColor = -1;
        // Characters waiting to be drawn with the current color and shadow, starting at
        // segmentStartX/Y.
        StringBuffer currentSegment = new StringBuffer();
        for (int i = 0; i < text.length; ++i) {
            boolean shouldDraw = true;
            if (text[i] == '<') {
                if (text[i + 1] == 'c') {
                    if (text[i + 2] == '=') {
                        int i2 = 1;
                        String colorCode;
                        for (colorCode = ""; text[i + 2 + i2] != '>'; ++i2) {
                            colorCode = colorCode + text[i + 2 + i2];
                        }

                        // The pending characters must be drawn before the color changes, since
                        // drawString uses whatever color is in effect at the time.
                        drawShadowString(gc, shadowColor, currentSegment.toString(), segmentStartX, segmentStartY + scrollOffset);
                        currentSegment = new StringBuffer();
                        segmentStartY = cursorY;
                        segmentStartX = cursorX;

                        if (colorCode.startsWith("0x")) {
                            colorCode = colorCode.substring(2);
                        }

                        if (colorCode.length() == 6) {
                            gc.setColor(parseIntSafe(colorCode, 16));
                        } else {
                            gc.setColor(parseIntSafe(colorCode, 10));
                        }

                        i += i2 + 2;
                        shouldDraw = false;
                    }
                } else if (text[i + 1] == 's') {
                    if (text[i + 2] == '=') {
                        int i2 = 1;
                        String cd;
                        for (cd = ""; text[i + 2 + i2] != '>'; ++i2) {
                            cd = cd + text[i + 2 + i2];
                        }

                        if (cd.startsWith("0x")) {
                            cd = cd.substring(2);
                        }

                        if (cd.length() == 6) {
                            shadowColor = parseIntSafe(cd, 16);
                        } else {
                            shadowColor = parseIntSafe(cd, 10);
                        }

                        i += i2 + 2;
                        shouldDraw = false;
                    }
                } else if (text[i + 1] == '/') {
                    if (text[i + 2] == 'c') {
                        if (text[i + 3] == '>') {
                            drawShadowString(gc, shadowColor, currentSegment.toString(), segmentStartX, segmentStartY + scrollOffset);
                            currentSegment = new StringBuffer();
                            segmentStartY = cursorY;
                            segmentStartX = cursorX;

                            gc.setColor(defaultColor);
                            i += 3;
                            shouldDraw = false;
                        }
                    } else if (text[i + 2] == 's' && text[i + 3] == '>') {
                        drawShadowString(gc, shadowColor, currentSegment.toString(), segmentStartX, segmentStartY + scrollOffset);
                        currentSegment = new StringBuffer();

                        segmentStartY = cursorY;
                        segmentStartX = cursorX;
                        shadowColor = -1;

                        i += 3;
                        shouldDraw = false;
                    }
                } else if (text[i + 1] == 'b' && text[i + 2] == 'r' && text[i + 3] == '>') {
                    // A <br> tag ends the line: the pending segment is drawn, and the next segment
                    // starts at the left edge one lineHeight lower.
                    i += 3;
                    shouldDraw = false;
                    cursorX = startX;
                    cursorY += lineHeight;
                    drawShadowString(gc, shadowColor, currentSegment.toString(), segmentStartX, segmentStartY + scrollOffset);
                    currentSegment = new StringBuffer();
                    segmentStartY = cursorY;
                    segmentStartX = cursorX;

                }
            }
            if (shouldDraw) {
                int charWidth = gc.getFont().charWidth(text[i]);
                // Wraps per character, not per word: a character that would cross startX +
                // maxWidth starts the next line after the pending segment is drawn.
                if (cursorX + charWidth > startX + maxWidth) {
                    cursorX = startX;
                    cursorY += lineHeight;
                    drawShadowString(gc, shadowColor, currentSegment.toString(), segmentStartX, segmentStartY + scrollOffset);
                    currentSegment = new StringBuffer();
                    segmentStartX = cursorX;
                    segmentStartY = cursorY;
                }
                // Only characters whose whole line lies inside the view are kept, while lines
                // above or below still advance the pen so later lines keep their positions. With
                // startY 0, viewHeight 60, lineHeight 12 and no scroll, lines at y 0 to 36 are
                // kept, but the line at 48 is not, since 48 + 12 is not below 60.
                if (cursorY + scrollOffset >= startY && cursorY + scrollOffset + lineHeight < startY + viewHeight) {
                    currentSegment.append(text[i]);
                }
                cursorX += charWidth;
                // Once the current line's bottom reaches the view's lower edge, the rest of the
                // text is skipped, so the returned height stops at that line.
                if (cursorY + lineHeight + scrollOffset >= startY + viewHeight) {
                    drawShadowString(gc, shadowColor, currentSegment.toString(), segmentStartX, segmentStartY + scrollOffset);
                    break;
                }
            }
        }
        drawShadowString(gc, shadowColor, currentSegment.toString(), segmentStartX, segmentStartY + scrollOffset);
        // Height from startY to the last line's bottom, plus 2 pixels: three lines of 12 pixels
        // give 24 + 12 + 2 = 38.
        return cursorY + lineHeight + 2 - startY;
    }

    /**
     * Returns the text with the same tags removed, <br> included, so line breaks disappear rather
     * than becoming newline characters.
     */
    public static String stripMarkup(char[] text) {
        String result = "";
        for (int i = 0; i < text.length; i++) {
            boolean drawChar = true;
            if (text[i] == '<') {
                if (text[i + 1] == 'c') {
                    if (text[i + 2] == '=') {
                        int i2;
                        for (i2 = 1; text[i + 2 + i2] != '>'; i2++) {
                        }

                        i += i2 + 2;
                        drawChar = false;
                    }
                } else if (text[i + 1] == 's') {
                    if (text[i + 2] == '=') {
                        int i2;
                        for (i2 = 1; text[i + 2 + i2] != '>'; i2++) {
                        }

                        i += i2 + 2;
                        drawChar = false;
                    }
                } else if (text[i + 1] == '/') {
                    if (text[i + 2] == 'c') {
                        if (text[i + 3] == '>') {
                            i += 3;
                            drawChar = false;
                        }
                    } else if (text[i + 2] == 's' && text[i + 3] == '>') {
                        i += 3;
                        drawChar = false;
                    }
                } else if (text[i + 1] == 'b' && text[i + 2] == 'r' && text[i + 3] == '>') {
                    i += 3;
                    drawChar = false;
                }
            }
            if (drawChar) {
                result = result + text[i];
            }
        }
        return result;
    }

    /**
     * Draws at anchor 0 (top-left in MIDP). When shadowColor is not negative, a copy is first
     * drawn one pixel down and right in that color, and the current color is restored afterwards.
     */
    private static void drawShadowString(Graphics gc, int shadowColor, String text, int x, int y) {
        if (shadowColor >= 0) {
            int oldColor = gc.getColor();
            gc.setColor(shadowColor);
            gc.drawString(text, x + 1, y + 1, 0);
            gc.setColor(oldColor);
        }
        gc.drawString(text, x, y, 0);
    }

    /**
     * Any parse failure, such as a hex digit read in decimal, yields 0 instead of an exception, so
     * a bad color tag draws in color 0.
     */
    public static int parseIntSafe(String str, int radix) {
        try {
            return Integer.valueOf(str, radix).intValue();
       } catch (Exception e) {
           return 0;
        }
    }

    /**
     * Follows drawWrappedText's layout for the same text and width, without the view clipping: the
     * same per-character wrapping, <br> starting a new line, and tags taking no width. Text that
     * fits on one line gives lineHeight + 2.
     */
    public static int measureRichHeight(Font font, char[] text, int maxWidth, int lineHeight) {
        int width = 0;
        int height = 0;
        for (int i = 0; i < text.length; i++) {
            boolean count = true;
            if (text[i] == '<') {
                if (text[i + 1] == 'c') {
                    if (text[i + 2] == '=') {
                        String cd = "";
                        int i2 = 1;
                        while (text[i + 2 + i2] != '>') {
                            cd = cd + text[i + 2 + i2];
                            i2++;
                        }
                        i += i2 + 2;
                        count = false;
                    }
                } else if (text[i + 1] == 's') {
                    if (text[i + 2] == '=') {
                        String cd = "";
                        int i2 = 1;
                        while (text[i + 2 + i2] != '>') {
                            cd = cd + text[i + 2 + i2];
                            i2++;
                        }
                        i += i2 + 2;
                        count = false;
                    }
                } else if (text[i + 1] == '/') {
                    if (text[i + 2] == 'c') {
                        if (text[i + 3] == '>') {
                            i += 3;
                            count = false;
                        }
                    } else if (text[i + 2] == 's' && text[i + 3] == '>') {
                        i += 3;
                        count = false;
                    }
                } else if (text[i + 1] == 'b' && text[i + 2] == 'r' && text[i + 3] == '>') {
                    i += 3;
                    count = false;
                    width = 0;
                    height += lineHeight;
                }
            }
            if (count) {
                int charWidth = font.charWidth(text[i]);
                if (width + charWidth > maxWidth) {
                    width = 0;
                    height += lineHeight;
                }
                width += charWidth;
            }
        }
        return height + lineHeight + 2;
    }

    /**
     * Sums the widths of all visible characters as a single line; <br> is skipped without
     * resetting the width, and no wrapping is applied.
     */
    public static int measureRichWidth(Font font, char[] text) {
        int width = 0;
        for (int i = 0; i < text.length; i++) {
            boolean count = true;
            if (text[i] == '<') {
                if (text[i + 1] == 'c') {
                    if (text[i + 2] == '=') {
                        String cd = "";
                        int i2 = 1;
                        while (text[i + 2 + i2] != '>') {
                            cd = cd + text[i + 2 + i2];
                            i2++;
                        }
                        i += i2 + 2;
                        count = false;
                    }
                } else if (text[i + 1] == 's') {
                    if (text[i + 2] == '=') {
                        String cd = "";
                        int i2 = 1;
                        while (text[i + 2 + i2] != '>') {
                            cd = cd + text[i + 2 + i2];
                            i2++;
                        }
                        i += i2 + 2;
                        count = false;
                    }
                } else if (text[i + 1] == '/') {
                    if (text[i + 2] == 'c') {
                        if (text[i + 3] == '>') {
                            i += 3;
                            count = false;
                        }
                    } else if (text[i + 2] == 's' && text[i + 3] == '>') {
                        i += 3;
                        count = false;
                    }
                } else if (text[i + 1] == 'b' && text[i + 2] == 'r' && text[i + 3] == '>') {
                    i += 3;
                    count = false;
                }
            }
            if (count) {
                width += font.charWidth(text[i]);
            }
        }
        return width;
    }
}
