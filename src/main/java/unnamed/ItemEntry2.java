/*
 * List entry with a name and description that draws no icon and reports a zero size. Its title is
 * "name(description)", or a fixed load-more label when state is above 1.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ItemEntry2
implements ListItem
{

    public String name;

    public String description;

    public byte state = 0;

    public byte[] renderIcon(Graphics g, int x, int y, int selected)
    {
        return new byte[]{0,0};
    }

    public String getTitle()
    {
        if (state > 1)
        {
            return "<c=0xffffff>读取后续数据</c>";
        }
        else
        {
            return name + '(' + description + ')';
        }
    }

    public String getHint()
    {
        return "";
    }

    public Object getData()
    {
        return this;
    }
}
