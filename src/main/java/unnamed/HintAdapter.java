/*
 * Adapts a Measurable to the ListItem interface: the rendered size comes from the source's measure
 * call, the hint from its label, and the data is the source itself. A null source yields a zero
 * two-byte size and an empty hint.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

final class HintAdapter implements ListItem {
    private Measurable source;

    HintAdapter(HotkeyScreen screen, Measurable source) {
        this.source = source;
    }

    public final byte[] renderIcon(Graphics g, int x, int y, int width) {
        byte[] size = new byte[2];
        if (this.source != null) {
            size = this.source.measure(g, x, y);
        }

        return size;
    }

    public final String getTitle() {
        return "";
    }

    public final String getHint() {
        return this.source != null ? this.source.getLabel() : "";
    }

    public final Object getData() {
        return this.source;
    }
}
