/*
 * A list entry holding a label and a description, returned as its title and hint, plus counts; its
 * icon call draws nothing.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class LabelItem implements ListItem {
    public int index;
    public String label;
    public String description;
    public int[] counts;

    /**
     * Always returns a new two-byte array of zeros without drawing.
     */
    public final byte[] renderIcon(Graphics gc, int x, int y, int state) {
        byte[] result;
        byte m = 0;
        (result = new byte[2])[0] = 0;
        result[1] = m;
        return result;
    }

    public final String getTitle() {
        return this.label;
    }

    public final String getHint() {
        return this.description;
    }

    public final Object getData() {
        return this;
    }
}
