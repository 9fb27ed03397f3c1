/*
 * A list entry for a reward dialog. States 2 and 3 show the content item's icon and name, and any
 * other state shows the entry's own name with a blank {0, 0} icon result. Both titles are wrapped
 * in a green color tag.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

final class MenuEntry
implements ListItem {
    /**
     * Only values 2 and 3 make the icon and title read from content, so content must be set for
     * those states.
     */
    byte state = 0;
    int id;
    String name = "";
    Item2 content;

    MenuEntry(RewardDialog rewardDialog) {
    }

    public final byte[] renderIcon(Graphics graphics, int n2, int n3, int n4) {
        if (this.state == 2 || this.state == 3) {
            return this.content.drawIcon(graphics, n2, n3);
        }
        byte[] arrby = new byte[]{0, 0};
        return arrby;
    }

    public final String getTitle() {
        if (this.state == 2 || this.state == 3) {
            return new StringBuffer().append("<c=0x00FF00>").append(this.content.name).append("</c>").toString();
        }
        return new StringBuffer().append("<c=0x00FF00>").append(this.name).append("</c>").toString();
    }

    public final String getHint() {
        return this.name;
    }

    public final Object getData() {
        return this;
    }
}
