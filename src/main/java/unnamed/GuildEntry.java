/*
 * A guild list row for a join request (state 0) or an alliance request (any other state), titled
 * with the guild and leader names, or a load-more placeholder once loadStage exceeds 1; only state
 * 1 also draws the guild icon.
 */
package unnamed;

import com.ixrenia.mmorpg.wog.GameResources;
import javax.microedition.lcdui.Graphics;

public final class GuildEntry implements ListItem {
    public String leaderName;
    public byte state;
    public int guildId;
    public String guildName;
    public byte loadStage;

    /**
     * Returns the drawn icon's width and height cast to bytes, or 0,0 when no icon is drawn.
     */
    public final byte[] renderIcon(Graphics graphics, int x, int y, int width) {
        if (this.state == 1) {
            graphics.drawImage(GameResources.guildIcon, x, y, 20);
            return new byte[]{(byte)GameResources.guildIcon.getWidth(), (byte)GameResources.guildIcon.getHeight()};
        } else {
            return new byte[]{0, 0};
        }
    }

    public final String getTitle() {
        if (this.loadStage > 1) {
            return "<c=0xffffff>读取后续数据</c>";
        } else {
            return this.state == 0 ? "<c=0xff00ff>" + this.guildName + "</c>请求加入公会(" + this.leaderName + ")" : "<c=0xff00ff><s=0x000000>" + this.guildName + "</s></c>希望与贵公会结盟(" + this.leaderName + ")";
        }
    }

    public final String getHint() {
        return "";
    }

    public GuildEntry() {
        this.state = 0;
        this.loadStage = 0;
    }

    public final Object getData() {
        return this;
    }
}
