/*
 * Contract for list entries that are measured against a Graphics and report a label, kind and
 * clickability.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public interface Measurable {
    public byte[] measure(Graphics graphics, int i, int j);

    public String getLabel();

    public boolean isClickable();

    public int getKind();

    public void reset();

    public byte convert(byte byte1);
}
