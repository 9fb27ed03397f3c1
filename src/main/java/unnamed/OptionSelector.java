/*
 * Implements a labelled single-choice picker. The constructor measures the widest option, plus 10
 * px padding, and the label once. paint uses those widths to pick a one-line layout with arrows on
 * both sides, or a two-line layout when the width is too small, and returns the height used so
 * callers can stack rows. next and previous clamp the index without wrapping, and options must not
 * be empty because paint and getSelectedOption read it at selectedIndex.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class OptionSelector {
    private String label;
    private String[] options;
    private byte selectedIndex;
    private int maxWidth;
    private int labelWidth;

    public OptionSelector(String label2, String[] options2) {
        this.maxWidth = 0;
        this.labelWidth = 0;
        this.label = label2;
        this.options = options2;
        for (int i = 0; i < this.options.length; i++) {
            int width = ItemGridPanel.stringWidth(UiConstants.font, this.options[i]);
            if (this.maxWidth < width) {
                this.maxWidth = width;
            }
        }
        this.maxWidth += 10;
        // A null or blank label takes no width on the one-line layout.
        if (this.label == null || this.label.trim().length() == 0) {
            this.labelWidth = 0;
        } else {
            this.labelWidth = ItemGridPanel.stringWidth(UiConstants.font, label2);
        }
    }

    public final int paint(Graphics g, int x, int y, int width, boolean focused) {
        // The one-line layout needs the label, a 5 px gap, the option box and 1 px. For example, a
        // 40 px label with options up to 50 px (maxWidth 60) needs 106; at width 100 it switches
        // to two lines and returns 2 * lineHeight + 2.
        if ((this.labelWidth + 5) + this.maxWidth + 1 > width) {
            UiDraw.drawColorText(g, 16777215, this.label, x, y, 20);
            int y2 = y + UiConstants.lineHeight;
            UiDraw.drawSelectableItemDefault(g, focused, this.options[this.selectedIndex], x, y2, this.maxWidth);
            g.setColor(10788797);
            g.fillTriangle(x - 4, y2 + (UiConstants.lineHeight / 2), x - 1, y2, x - 1, y2 + UiConstants.lineHeight);
            return (UiConstants.lineHeight << 1) + 2;
        }
        UiDraw.drawColorText(g, 16777215, this.label, x, y, 20);
        int x2 = x + (this.labelWidth + 5);
        UiDraw.drawSelectableItemDefault(g, focused, this.options[this.selectedIndex], x2, y, this.maxWidth);
        int color1 = 5921370;
        // Each arrow takes the second color only when a step in its direction is possible. At
        // index 0 the left arrow keeps the first color.
        if (this.selectedIndex > 0) {
            color1 = 16177592;
        }
        UiDraw.fillColorTriangle(g, color1, x2 - 5, y + (UiConstants.lineHeight / 2), x2 - 1, y, x2 - 1, y + UiConstants.lineHeight);
        int color2 = 5921370;
        if (this.selectedIndex < this.options.length - 1) {
            color2 = 16177592;
        }
        UiDraw.fillColorTriangle(g, color2, (x2 + this.maxWidth) + 5 + 1, y + (UiConstants.lineHeight / 2), (x2 + this.maxWidth) + 1 + 1, y, (x2 + this.maxWidth) + 1 + 1, y + UiConstants.lineHeight);
        return UiConstants.lineHeight + 2;
    }

    public final void next() {
        // Stepping past the last option clamps back to it, so next() at the end changes nothing.
        this.selectedIndex = (byte) (this.selectedIndex + 1);
        if (this.selectedIndex >= this.options.length) {
            this.selectedIndex = (byte) (this.options.length - 1);
        }
    }

    public final void previous() {
        this.selectedIndex = (byte) (this.selectedIndex - 1);
        if (this.selectedIndex < 0) {
            this.selectedIndex = (byte) 0;
        }
    }

    public final String getSelectedOption() {
        return this.options[this.selectedIndex];
    }
}
