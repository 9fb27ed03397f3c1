// Pathfinding target row of PathfindScreen: a nearby NPC, monster or exit with its map position.
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A target row whose getTitle and renderIcon supply the row's text and icon; getData hands back
 * the row itself, so a selection yields this record with its x and y.
 */
public final class AttackRecord implements ListItem {
    public static byte TYPE = 0;
    public byte type;
    public int key;
    public String name;
    public String title;
    public short power;
    public short x;
    public short y;
    public byte state;
    public Image icon;
    public String tier;

    public AttackRecord(byte type) {
        this.name = "";
        this.title = "";
        this.type = type;
    }

    /**
     * Returns the drawn icon's width and height as two bytes, or {0, 0} when there is no icon; the
     * size argument is not used.
     */
    public final byte[] renderIcon(Graphics graphics, int x, int y, int size) {
        // Exit rows carry no icon and reserve no room for one.
        if (this.icon == null) {
            return new byte[]{0, 0};
        }
        // Anchor 20 is Graphics.TOP | Graphics.LEFT (16 + 4), so x and y are the icon's top-left
        // corner.
        graphics.drawImage(this.icon, x, y, 20);
        return new byte[]{(byte) this.icon.getWidth(), (byte) this.icon.getHeight()};
    }

    /**
     * Example: name "狼", blank title, power 5, no tier gives "<c=0xFFFF00>狼</c>  5级".
     */
    public final String getTitle() {
        String text = "<c=0xFFFF00>" + this.name + "</c>";
        // A title of only spaces counts as empty and adds nothing.
        if (this.title != null && this.title.trim().length() > 0) {
            text = text + " - <c=0x44b1f7>" + this.title + "</c>";
        }
        if (this.power > 0) {
            text = text + "  " + this.power + "级";
        }
        if (this.tier != null) {
            text = text + "[" + this.tier + "]";
        }
        return text;
    }

    public final String getHint() {
        return this.name;
    }

    public final Object getData() {
        return this;
    }
}
