/*
 * Contract for list entries: icon drawing, title, hint text and attached data.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public interface ListItem
{

    public abstract byte[] renderIcon(Graphics graphics, int x, int y, int size);

    public abstract String getTitle();

    public abstract String getHint();

    public abstract Object getData();
}
