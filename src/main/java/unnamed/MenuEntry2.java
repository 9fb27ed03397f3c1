/*
 * Holds a byte type, a label, its characters and a Vector of items as plain public fields.
 */
package unnamed;

import java.util.Vector;

public final class MenuEntry2 {
    public byte type = 0;
    public String label;
    public char[] chars;
    public Vector items = new Vector();
}
