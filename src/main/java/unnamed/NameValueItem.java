/*
 * A list row that renders a name, with a prefix when secret, followed by two icon-and-number pairs
 * for value and amount.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class NameValueItem implements ListItem {
    public boolean secret;
    public long id;
    public Object getData() { return this; }
    public String getHint() { return null; }
    public String name;
    public String getTitle() { return null; }
    public byte[] renderIcon(Graphics g, int x, int y, int w) {
        g.setColor(16777215);
        if (this.secret) {
            g.drawString(new StringBuffer().append("(\u5bc6)").append(this.name).toString(), x, y, 0);
        } else {
            g.drawString(new StringBuffer().append("").append(this.name).toString(), x, y, 0);
        }
        // The numbers start at the row's horizontal midpoint, and the amount follows the value at
        // its drawn width plus 20 pixels.
        x += w / 2;
        // Numbers sit two thirds of a font height below the row top, e.g. 8 pixels for a 12-pixel
        // font.
        x += UiDraw.drawImageWithNumber(g, com.ixrenia.mmorpg.wog.GameResources.moneyRealIcon, this.value, x, y +
                (((int) UiConstants.fontHeight << 1) / 3)) + 20;
        UiDraw.drawImageWithNumber(g, com.ixrenia.mmorpg.wog.GameResources.moneyGameIcon, this.amount, x, y +
                (((int) UiConstants.fontHeight << 1) / 3));
        // No size is reported back to the caller.
        return null;
    }
    public int value;
    public int amount;
}
