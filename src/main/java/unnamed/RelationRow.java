/*
 * Implements a list row that shows a race name, a relation tier whose label and color depend on
 * rank, an optional progress bar and a bonus marker. rank is 1-based into the five labels and
 * colors, so only values 1 to 5 index them. renderIcon returns a pair whose second value is one
 * lineHeight. The row has an empty title, and name serves as its hint.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import com.ixrenia.mmorpg.wog.GameState;

public final class RelationRow implements ListItem {
    private String[] labels;
    private int[] colors;
    public byte level;
    public byte rank;
    public int barValue;
    public int barMax;
    public String name;
    public short code;
    public byte hasBonus;

    public RelationRow() {
        String[] strArr = new String[5];
        strArr[0] = "冷漠";
        strArr[1] = "友善";
        strArr[2] = "欣赏";
        strArr[3] = "热情";
        strArr[4] = "敬仰";
        this.labels = strArr;
        int[] iArr = new int[5];
        iArr[0] = 16777215;
        iArr[1] = 16769700;
        iArr[2] = 16766331;
        iArr[3] = 16755295;
        iArr[4] = 16756224;
        this.colors = iArr;
    }

    public final byte[] renderIcon(Graphics graphics, int x, int y, int w) {
        UiDraw.drawColorText(graphics, 16777215, GameState.raceNames[this.level], x, y - 2, 20);
        int endX = x + (UiConstants.charWidth * 6);
        // Rank 1 reads labels[0] and colors[0], and rank 5 reads index 4.
        UiDraw.drawColorText(graphics, this.colors[this.rank - 1], this.labels[this.rank - 1], endX, y - 2, 20);
        if (this.barMax > 0) {
            // The bar starts back at x, under the race name, and spans nine characters. It is
            // skipped when barMax is 0 or less, which keeps a zero maximum out of drawProgressBar.
            UiDraw.drawProgressBar(graphics, 4465152, 6642253, 65280, endX - (UiConstants.charWidth * 6), (y + UiConstants.fontHeight) - 4, UiConstants.charWidth * 9, 3, this.barValue, this.barMax);
        }
        // The bonus marker sits two character widths right of the tier label's start. It is drawn
        // only when hasBonus is exactly 1.
        int bx = (UiConstants.charWidth << 1) + endX;
        if (this.hasBonus == 1) {
            UiDraw.drawColorText(graphics, 16776960, "[奖]", bx, y - 2, 20);
        }
        return new byte[]{0, UiConstants.lineHeight};
    }

    public final String getTitle() {
        return "";
    }

    public final String getHint() {
        return this.name;
    }

    public final Object getData() {
        return this;
    }
}
