/*
 * Shared UI state and font metrics, computed once from the small plain monospace system font.
 */
package unnamed;

import javax.microedition.lcdui.Font;

public final class UiConstants {
    public static int scrollOffset = 0;
    public static final Font font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    // font height
    public static final byte fontHeight = (byte) font.getHeight();
    /**
     * Width of one CJK character, measured with substringWidth.
     */
    public static final byte charWidth = (byte) font.substringWidth("测", 0, "测".length());
    /**
     * One pixel of spacing added to the font height gives the row pitch used for stacked text.
     */
    public static final byte lineHeight = (byte) (fontHeight + 1);
    public static final Boolean TRUE = new Boolean(true);
    public static final Boolean FALSE = new Boolean(false);
    public static String unknownText = "UNKNOWED";
}
