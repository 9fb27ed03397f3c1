/*
 * List entry for a ground drop, either a gold amount or an item with a type and stack count, shown
 * as an icon plus a title line.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class DropItem implements ListItem {
    public Item2 item;
    public int gold = 0;
    public byte count = 0;
    public byte type;

    public DropItem(int gold) {
        this.gold = gold;
    }

    public DropItem(byte type, Item2 item) {
        this.type = type;
        this.item = item;
    }

    public final String getHint() {
        return item.getLabel();
    }
    
    /**
     * A positive gold amount takes priority: the money icon is drawn inset 2 pixels inside a
     * yellow 16x16 frame. Otherwise drawing and sizing are left to the item.
     */
    public final byte[] renderIcon(Graphics g, int x, int y, int comps) {
        if (gold > 0) {
           g.drawImage(com.ixrenia.mmorpg.wog.GameResources.moneyGameIcon, x + 2, y + 2, 0);
           UiDraw.drawColorRect(g, 0xFFFF00, x, y, 16, 16);
           return new byte[]{16, 16};
        } else {
           return item.drawIcon(g, x, y);
        }
    }

    public final String getTitle() {
        if (gold > 0) {
            return "<c=0xFFFF00>" + GameTextTranslator.getInstance().translate("GAME MONEY:") + gold + "</c> " + "[自动拾取]";
        } else {
            // A count of exactly 1 omits the multiplier; any other count is appended as " x count"
            // after the level.
            if (count == 1) {
                return item.getDisplayName() + "(" + item.level + "级)";
            } else {
                return item.getDisplayName() + "(" +item.level +"级)" + " x " + count;
            }
        }
    }

    public final Object getData() {
        return this;
    }
}
