/*
 * Static drawing helpers for MIDP Graphics, used by screens such as OptionMenu to paint boxes,
 * bars, labels, digits and item slots. Many helpers set the Graphics colour and draw at once, and
 * some later draws rely on the colour left behind by the previous call. Text placement uses
 * anchors such as 20 (top-left), 24 (top-right), 17 (top-centre) and 36 (bottom-left) with metrics
 * from UiConstants. Several helpers return the size they drew so callers can lay out the next
 * element.
 */
package unnamed;

import com.ixrenia.mmorpg.wog.GameResources;
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class UiDraw {



    /**
     * The manipulation value goes straight to the Nokia DirectGraphics drawImage, which takes its
     * flip and rotation flags.
     */
    public static void drawImageDirect(Graphics g, Image image, int x, int y, int anchor, int manipulation) {
        DirectGraphics directGraphics = DirectUtils.getDirectGraphics(g);
        directGraphics.drawImage(image, x, y, anchor, manipulation);
    }


    /**
     * 绘制矩形框
     */
    public static void drawColorRect(Graphics g, int color, int x, int y, int width, int height) {
        g.setColor(color);
        g.drawRect(x, y, width, height);
    }

    /**
     * Clamps value down to max, treats max 0 as a full bar (1 of 1), and uses a 5-pixel height
     * when height is 0 or less. Colours of 0 or below skip the background or border. Example:
     * value 30, max 100, width 50 fills 30*50/100 = 15 pixels. Returns the bar height minus one.
     */
    public static int drawProgressBar(Graphics g, int borderColor, int backColor, int fillColor, int x, int y, int width, int height, int value, int max) {
        if (value > max) {
            value = max;
        }

        if (max == 0) {
            value = 1;
            max = 1;
        }

        int barHeight = 5;
        if (height > 0) {
            barHeight = (height);
        }

        if (backColor > 0) {
            fillColorRect(g, backColor, x, y, width, barHeight);
        }

        if (max != 0) {
            fillColorRect(g, fillColor, x, y, value * width / max, barHeight);
        }

        if (borderColor > 0) {
            drawColorRect(g, borderColor, x, y, width, barHeight);
        }

        return barHeight - 1;
    }

    /**
     * Fills the box, then adds one-pixel top/left edges in one shade and right/bottom edges in
     * another just outside width and height, so it covers width+1 by height+1. The left and bottom
     * edges reuse the colour set by the draw before them, so these lines must keep their order.
     */
    public static void drawBevelBox(Graphics g, int color, int x, int y, int width, int height) {
        fillColorRect(g, color, x, y, width, height);
        fillColorRect(g, 856345, x, y, width, 1);
        g.fillRect(x, y, 1, height);
        fillColorRect(g, 6773839, x + width, y, 1, height);
        g.fillRect(x, y + height, width + 1, 1);
    }

    public static void fillColorRect(Graphics g, int color, int x, int y, int width, int height) {
        g.setColor(color);
        g.fillRect(x, y, width, height);
    }

    public static void fillColorTriangle(Graphics g, int color, int x1, int y1, int x2, int y2, int x3, int y3) {
        g.setColor(color);
        g.fillTriangle(x1, y1, x2, y2, x3, y3);
    }

    /**
     * Returns lineHeight after drawing, or 0 for null text, so callers can add the result to y to
     * stack lines.
     */
    public static int drawColorText(Graphics g, int color, String text, int x, int y, int anchor) {
        if (text == null) {
            return 0;
        } else {
            g.setColor(color);
            g.drawString(text, x, y, anchor);
            return UiConstants.lineHeight;
        }
    }

    /**
     * A black copy one pixel to the right sits under the coloured text as a shadow.
     */
    public static void drawShadowText(Graphics g, int color, String text, int x, int y, int anchor) {
        if (text == null) {
            return;
        }
        drawColorText(g, 0, text, x + 1, y, anchor);
        drawColorText(g, color, text, x, y, anchor);
    }

    public static void drawOutlinedText(Graphics g, int outlineColor, int color, String text, int x, int y, int anchor) {
        if (text == null) {
            return;
        }
        drawColorText(g, outlineColor, text, x + 1, y, anchor);
        // These three draws set no colour and depend on drawColorText above having set
        // outlineColor.
        g.drawString(text, x - 1, y, anchor);
        g.drawString(text, x, y + 1, anchor);
        g.drawString(text, x, y - 1, anchor);
        drawColorText(g, color, text, x, y, anchor);
    }

    /**
     * Shared, mutable colour for every label drawn through drawWhiteShadowText.
     */
    public static int highlightColor = 16760951;

    /**
     * Has no null check of its own; the label helpers below test for null before calling it.
     */
    public static void drawWhiteShadowText(Graphics g, String text, int x, int y, int anchor) {
        drawColorText(g, 0, text, x + 1, y, anchor);
        drawColorText(g, highlightColor, text, x, y, anchor);
    }

    /**
     * Labels sit at the bottom of the area (top at y + height - fontHeight), inset one pixel,
     * left-anchored with 20 and right-anchored with 24; null labels are skipped.
     */
    public static void drawLeftRightLabels(Graphics g, String left, String right, int x, int y, int width, int height) {

        if (left != null) {
            drawWhiteShadowText(g, left, x + 1, y + (height - UiConstants.fontHeight), 20);
        }

        if (right != null) {
            drawWhiteShadowText(g, right, x + width - 1, y + (height - UiConstants.fontHeight), 24);
        }
    }

    public static void drawThreeLabels(Graphics g, String left, String center, String right, int x, int y, int width, int height) {
        if (left != null) {
            drawWhiteShadowText(g, left, x + 1, y + (height - UiConstants.fontHeight), 20);
        }

        if (center != null) {
            drawWhiteShadowText(g, center, x + width / 2, y + (height - UiConstants.fontHeight), 17);
        }

        if (right != null) {
            drawWhiteShadowText(g, right, x + width - 1, y + (height - UiConstants.fontHeight), 24);
        }
    }

    /**
     * Outline plus a 3x3 square centred on each corner.
     */
    public static void drawSelectionFrame(Graphics g, int x, int y, int width, int height) {
        drawColorRect(g, 16776960, x, y, width, height);
        fillColorRect(g, 16776960, x - 1, y - 1, 3, 3);
        fillColorRect(g, 16776960, x - 1, y + height - 1, 3, 3);
        fillColorRect(g, 16776960, x + width - 1, y - 1, 3, 3);
        fillColorRect(g, 16776960, x + width - 1, y + height - 1, 3, 3);
    }

    public static void drawFramedRect(Graphics g, int x, int y, int width, int height) {
        fillColorRect(g, 2366742, x, y, width, height);
        drawColorRect(g, 6707525, x, y, width, height);
    }

    /**
     * Nothing is drawn when the content fits. The thumb scales by viewHeight / contentHeight:
     * content 200, view 50 and offset 100 give a thumb 50*50/200 = 12 pixels tall, starting
     * 100*50/200 = 25 pixels down plus one.
     */
    public static void drawScrollBar(Graphics g, int x, int y, int contentHeight, int viewHeight, int offset) {
        if (contentHeight <= viewHeight) {
            return;
        }
        int thumbHeight = viewHeight * viewHeight / contentHeight;
        int thumbY = offset * viewHeight / contentHeight;
        fillColorRect(g, 2959124, x, y, 5, viewHeight);
        fillColorRect(g, 9140291, x + 2, y + thumbY + 1, 2, thumbHeight);
        drawColorRect(g, 4537378, x, y, 5, viewHeight);
    }

    /**
     * Draws a 4-pixel disc inside an 8-pixel circle, both centred on x, y, in one fixed colour.
     */
    public static void drawDot(Graphics g, int color, int x, int y, int radius) {
        g.setColor(65280);
        g.fillArc(x - 2, y - 2, 4, 4, 0, 360);
        g.drawArc(x - 4, y - 4, 8, 8, 0, 360);
    }

    /**
     * A black disc offset one pixel down and right goes first as a shadow, then the coloured disc
     * of diameter 2*radius centred on x, y.
     */
    public static void drawFilledCircle(Graphics g, int color, int x, int y, int radius) {
        g.setColor(0);
        g.fillArc(x - radius + 1, y - radius + 1, radius << 1, radius << 1, 0, 360);
        g.setColor(color);
        g.fillArc(x - radius, y - radius, radius << 1, radius << 1, 0, 360);
    }

    private static int visibleItemIndex = 0;

    /**
     * x, y is the top-left of a 16-pixel disc; the border colour fills an 18-pixel disc one pixel
     * further out, leaving a one-pixel ring.
     */
    private static void drawRing(Graphics g, int borderColor, int fillColor, int x, int y, int size) {
        g.setColor(borderColor);
        g.fillArc(x - 1, y - 1, 18, 18, 0, 360);
        g.setColor(fillColor);
        g.fillArc(x, y, 16, 16, 0, 360);
    }

    /**
     * With height 0 the icon and number are top-aligned at y; otherwise both sit at the bottom of
     * the height. The number starts at the icon's right edge via drawNumber's anchor 4.
     */
    public static void drawVerticalImageBar(Graphics g, int x, int y, int height, int number) {
        if (height == 0) {
            g.drawImage(GameResources.levelIcon, x, y, 20);
            drawNumber(g, GameResources.smallNumbersIcon, number, x + GameResources.levelIcon.getWidth(), y, 4);
        } else {
            g.drawImage(GameResources.levelIcon, x, y + height - GameResources.levelIcon.getHeight() + 2, 20);
            drawNumber(g, GameResources.smallNumbersIcon, number, x + GameResources.levelIcon.getWidth(), y + height - GameResources.smallNumbersIcon.getHeight(), 4);
        }

    }

    /**
     * Anchor 36 puts the image's bottom-left at x, y, and the number's top is one digit height
     * above y so both end on y. Returns image width plus number width.
     */
    public static int drawImageWithNumber(Graphics g, Image image, int number, int x, int y) {
        g.drawImage(image, x, y, 36);
        int numberWidth = drawNumber(g, GameResources.smallNumbersIcon, number, x + image.getWidth(), y - GameResources.smallNumbersIcon.getHeight(), 4);
        return numberWidth + image.getWidth();
    }

    /**
     * Digits come from 5-pixel cells of the strip (digit d at d*5) and are drawn right to left.
     * Anchor 4 treats x as the left edge, 1 as the centre, any other value as the right edge.
     * Example: 305 with anchor 4 at x 10 is 15 wide, drawing 5 at 20, 0 at 15 and 3 at 10. The
     * count comes from the decimal string, so number is expected to be non-negative.
     */
    public static int drawNumber(Graphics g, Image digits, int number, int x, int y, int anchor) {
        int height = digits.getHeight();
        int digitCount = Integer.toString(number).length();
        int totalWidth = digitCount * 5;
        switch (anchor) {
            case 1:
                x += totalWidth / 2;
                break;
            case 4:
                x += totalWidth;
            case 2:
            case 3:
        }

        x -= 5;

        for (int index = 0; index < digitCount; ++index) {
            int digit = number % 10;
            number /= 10;
            g.drawRegion(digits, digit * 5, 0, 5, height, 0, x, y, 20);
            x -= 5;
        }

        return totalWidth;
    }

    // draws each digit character by clipping a 5 pixel wide cell out of the digit strip
    public static void drawDigitString(Graphics g, Image digits, int flags, String text, int x, int y) {
        for (int index = 0; index < text.length(); index++) {
            // The caller's clip is saved and restored around each character; inside the 5-pixel
            // clip the strip is shifted left by (char - '0') * 5 so only that digit's cell shows.
            int clipX = g.getClipX();
            int clipY = g.getClipY();
            int clipWidth = g.getClipWidth();
            int clipHeight = g.getClipHeight();
            g.setClip(x, y, 5, digits.getHeight());
            g.drawImage(digits, x - (text.charAt(index) - 48) * 5, y, 0);
            g.setClip(clipX, clipY, clipWidth, clipHeight);
            x += 5;
        }
    }

    /**
     * Splits size into megabytes, kilobytes and bytes with strict greater-than tests, so exactly
     * 1024 prints as 1024bytes. Example: 1049601 gives 1 MB with 1025 left, then 1 kb with 1 left:
     * "1m 1kb 1bytes".
     */
    public static String formatSize(long size) {
        String result = "";
        int amount;
        if (size > 1048576L) {
            amount = (int) (size / 1048576L);
            size -= amount << 10 << 10;
            result = amount + "m ";
        }

        if (size > 1024L) {
            amount = (int) (size / 1024L);
            size -= amount << 10;
            result = result + amount + "kb ";
        }

        result = result + size + "bytes";
        return result;
    }

    /**
     * The 16-pixel icon box is centred vertically within one line height and the label starts 5
     * pixels after it. Returns 16 + 5 + label width + 2.
     */
    public static int drawIconButton(Graphics g, Image icon, String label, short x, short y) {
        fillColorRect(g, 1846591, x, y + (UiConstants.lineHeight - 16) / 2, 16, 16);
        drawColorRect(g, 10788797, x, y + (UiConstants.lineHeight - 16) / 2, 16, 16);
        g.drawImage(icon, x + 1, y + (UiConstants.lineHeight - 16) / 2 + 1, 0);
        if (label != null) {
            drawWhiteShadowText(g, label, x + 16 + 5, y, 20);
        }

        int width = 16 + 5 + ItemGridPanel.stringWidth(g.getFont(), label) + 2;
        return width;
    }

    /**
     * Centres on icon width plus one plus label width, then draws from the computed left edge.
     */
    public static int drawCenteredIconButton(Graphics g, Image icon, String label, short centerX, short y) {
        int textWidth = ItemGridPanel.stringWidth(g.getFont(), label);
        int left = centerX - (icon.getWidth() + 1 + textWidth) / 2;
        return drawIconButton(g, icon, label, (short) left, y);
    }

    /**
     * Draws the 16-pixel box at y itself, without the line-height centring drawIconButton applies.
     */
    public static void drawIconSlot(Graphics g, Image icon, int borderColor, String label, short x, short y) {
        fillColorRect(g, 1846591, x, y, 16, 16);
        drawColorRect(g, borderColor, x, y, 16, 16);
        g.drawImage(icon, x + 1, y + 1, 0);
    }

    public static void drawSelectableItemDefault(Graphics g, boolean selected, String text, int x, int y, int width) {
        drawSelectableItem(g, selected, text, x, y, width, UiConstants.lineHeight);
    }

    /**
     * Selection picks both bevel and text colour; text wraps inside 5 pixels of padding on each
     * side, one lineHeight per row.
     */
    public static void drawSelectableItem(Graphics g, boolean selected, String text, int x, int y, int width, int height) {
        if (selected) {
            drawBevelBox(g, 4608894, x, y, width, height);
        } else {
            drawBevelBox(g, 7100997, x, y, width, height);
        }

        if (selected) {
            if (text != null) {
                ItemGridPanel.drawWrappedText(g, 16776960, text.toCharArray(), x + 5, y, width - 10, height + 1, UiConstants.lineHeight, 0);
            }
        } else if (text != null) {
            ItemGridPanel.drawWrappedText(g, 16177592, text.toCharArray(), x + 5, y, width - 10, height + 1, UiConstants.lineHeight, 0);
        }

    }

    /**
     * Star i gets the first backing colour when i < filled: filled 2, total 5 marks stars 0 and 1.
     * Stars follow the translated label, spaced star width + 2. Returns width label + total *
     * (star width + 2), and height lineHeight with a label or star height + 5 without.
     */
    public static short[] drawStarRating(Graphics g, String label, int x, int y, byte filled, byte total) {
        short[] size = new short[]{0, 0};
        int labelWidth = 0;
        if (label != null) {
            drawColorText(g, 11848669, GameTextTranslator.getInstance().translate(label), x, y, 20);
            labelWidth = ItemGridPanel.stringWidth(g.getFont(), GameTextTranslator.getInstance().translate(label));
        }

        int starY = y + (UiConstants.fontHeight - GameResources.starIcon.getHeight()) / 2;

        for (byte star = 0; star < total; ++star) {
            if (filled - 1 >= star) {
                fillColorRect(g, 9201962, x + labelWidth + star * (GameResources.starIcon.getWidth() + 2) + 3, starY + 4, 8, 7);
            } else {
                fillColorRect(g, 5328977, x + labelWidth + star * (GameResources.starIcon.getWidth() + 2) + 3, starY + 4, 8, 7);
            }

            g.drawImage(GameResources.starIcon, x + labelWidth + star * (GameResources.starIcon.getWidth() + 2), starY, 20);
        }

        size[0] = (short) (labelWidth + total * (GameResources.starIcon.getWidth() + 2));
        if (label != null) {
            size[1] = (short) UiConstants.lineHeight;
        } else {
            size[1] = (short) (GameResources.starIcon.getHeight() + 5);
        }

        return size;
    }

    /**
     * The ring border shows whether the item can merge and its fill shows the quality colour; an
     * empty slot's fill depends on highlighted. Always reports 16x16.
     */
    public static byte[] drawCharacterSlot(Graphics g, int x, int y, Item2 item, boolean highlighted) {
        if (item != null) {
            if (item.canMerge) {
                drawRing(g, 65280, Item2.qualityRgb(item.quality), x, y, 8);
            } else {
                drawRing(g, 10788797, Item2.qualityRgb(item.quality), x, y, 8);
            }

            item.drawIcon(g, x, y);
        } else if (highlighted) {
            drawRing(g, 10788797, 1846591, x, y, 8);
        } else {
            drawRing(g, 10788797, 8017494, x, y, 8);
        }

        return new byte[]{(byte) 16, (byte) 16};
    }

    /**
     * The frame is centred vertically within one line height. A count of 0 or less with
     * dimWhenEmpty overlays 14x14 of transparentPixels with alpha. The count uses anchor 8, which
     * drawNumber treats as a right edge, so it ends at the frame's right side.
     */
    public static byte[] drawItemSlot(Graphics g, int x, int y, Item2 item, int count, boolean showQuality, boolean showCount, boolean dimWhenEmpty) {
        drawFramedRect(g, x, y + (UiConstants.lineHeight - 16) / 2, 16, 16);
        if (item != null) {
            if (showQuality) {
                fillColorRect(g, Item2.qualityRgb(item.quality), x + 1, y + (UiConstants.lineHeight - 16) / 2 + 1, 15, 15);
            }

            item.drawIcon(g, x, y + (UiConstants.lineHeight - 16) / 2);
            if (count <= 0 && dimWhenEmpty) {
                g.drawRGB(GameResources.transparentPixels, 0, 14, x + 2, y + (UiConstants.lineHeight - 16) / 2 + 2, 14, 14, true);
            }
        }

        if (showCount) {
            drawNumber(g, GameResources.smallNumbersIcon, count, x + 16, y + (UiConstants.lineHeight - 16) / 2 + 16 - GameResources.smallNumbersIcon.getHeight(), 8);
        }

        return new byte[]{(byte) 16, (byte) 16};
    }

    /**
     * Width 0 sizes the box to the text plus 4. The box is fontHeight tall but the returned height
     * is lineHeight, and width is cast to byte, so it reads correctly only up to 127.
     */
    public static byte[] drawTitledBox(Graphics g, boolean selected, String text, int x, int y, int width) {
        if (width == 0) {
            width = g.getFont().stringWidth(text) + 4;
        }

        byte height = UiConstants.fontHeight;
        if (selected) {
            fillColorRect(g, 13876127, x, y, width, height);
        } else {
            fillColorRect(g, 5918530, x, y, width, height);
        }

        fillColorRect(g, 9078142, x, y, 1, height);
        fillColorRect(g, 12829117, x, y, width, 1);
        fillColorRect(g, 856345, x + width, y, 1, height);
        fillColorRect(g, 856345, x, y + height, width + 1, 1);
        if (selected) {
            drawShadowText(g, 16776960, text, x + width / 2, y, 17);
        } else {
            drawShadowText(g, 16764006, text, x + width / 2, y, 17);
        }

        return new byte[]{(byte) width, (byte) UiConstants.lineHeight};
    }
}
