/*
 * Holds one list row of one of the TYPE_ kinds and draws it: renderIcon paints the row's icon area
 * and returns its size, and getTitle builds the coloured markup text shown beside it. Both methods
 * test loadState first, so an entry with loadState above 1 acts as a size-only placeholder row
 * with a fixed caption. loadIcon loads the head portrait lazily and caches it in icon, and
 * renderIcon reuses it in each type branch that draws a portrait. getData returns the entry
 * itself, so menu handlers can cast a selected item back to BuffEntry.
 */
package unnamed;

import com.ixrenia.mmorpg.wog.GameResources;
import com.ixrenia.mmorpg.wog.GameState;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BuffEntry implements ListItem {
    public static byte TYPE_PLAYER = 0;
    public static byte TYPE_ALLY = 1;
    public static byte TYPE_ENEMY = 2;
    public static byte TYPE_NPC = 3;
    public static byte TYPE_MONSTER = 4;
    public static byte TYPE_MAP_UNIT = 5;          //在地图上显示的player
    public static byte TYPE_TITLE = 6;
    public Image icon;
    public int hp;
    public int mp;
    public int maxHp;
    public int maxMp;
    public short titleId;
    public short badgeId;
    public String title;
    public String subtitle;
    public int playerId;
    /**
     * In player rows only 0 and 1 draw a status marker; any other value leaves that area blank but
     * still reserves its width.
     */
    public byte presence;
    public boolean online;
    public byte type;
    /**
     * Chooses the lazily loaded portrait: 0 gives the male head, any other value the female head;
     * it is read only while icon is still null.
     */
    public byte side;
    public String name;
    public String guildName;
    public short level;
    /**
     * Above 1 marks a placeholder: renderIcon draws nothing and getTitle returns the fixed
     * caption.
     */
    public byte loadState;
    /**
     * Chooses the marker drawn for TYPE_TITLE rows: 1, 2 and 3 each draw a different icon or
     * colour, and any other value draws nothing.
     */
    public byte flag;


    public BuffEntry(byte type) {
        this.name = "波波";
        this.online = false;
        this.side = 0;
        this.titleId = 0;
        this.badgeId = 0;
        this.title = "";
        this.subtitle = "";
        this.loadState = 0;
        this.flag = 0;
        this.type = type;
    }

    /**
     * Caches the portrait on first use, so changing side after the first draw does not change the
     * image until icon is set back to null.
     */
    private Image loadIcon() {
        if (this.icon == null) {
            if (this.side == 0)
                this.icon = GameResources.headMaleIcon;
            else
                this.icon = GameResources.headFemaleIcon;
        }
        return this.icon;
    }

    /**
     * Draws at (n, n2) and returns {width, height} of the area used, each narrowed to a byte, so a
     * size above 127 would wrap to a negative value; n3 is not read.
     */
    public final byte[] renderIcon(Graphics graphics, final int n, final int n2, final int n3) {
        // Placeholder rows draw nothing but report the same size as a player row.
        if (this.loadState > 1) {
            return new byte[]{(byte) (GameResources.buffIcon.getWidth() + 3 + 14), 14};
        }

        if (this.type == TYPE_PLAYER) {
            final int iconHeight = GameResources.buffIcon.getHeight();
            final int rowHeight = UiConstants.lineHeight;
            if (this.presence == 0) {
                // The square is drawn one pixel inside the top-left corner of the status icon;
                // anchor 6 is LEFT|VCENTER, so the icon is centred on n2 + rowHeight / 2.
                UiDraw.fillColorRect(graphics, 16776960, n + 1, n2 + rowHeight / 2 - iconHeight / 2 + 1, 6, 6);
                graphics.drawImage(GameResources.buffIcon, n, n2 + rowHeight / 2, 6);
            } else if (this.presence == 1) {
                UiDraw.fillColorRect(graphics, 12758272, n + 1, n2 + rowHeight / 2 - iconHeight / 2 + 1, 6, 6);
                graphics.drawImage(GameResources.buffIcon, n, n2 + rowHeight / 2, 6);
            }
            // The portrait follows the status icon plus a 3-pixel gap, anchored TOP|LEFT (20);
            // adding the 14-pixel portrait gives the returned width, e.g. a 10-pixel status icon
            // yields 10 + 3 + 14 = 27.
            graphics.drawImage(this.loadIcon(), n + GameResources.buffIcon.getWidth() + 3, n2, 20);
            return new byte[]{(byte) (GameResources.buffIcon.getWidth() + 3 + 14), 14};
        }
        if (this.type == TYPE_MAP_UNIT) {
            final int maxIconHeight = GameResources.toolbar1Icon.getHeight();
            graphics.drawImage(GameResources.toolbar1Icon, n, n2, 0);
            // The fill colour depends on whether playerId equals the game state's activeChannel.
            if (this.playerId == GameState.getInstance().activeChannel) {
                UiDraw.fillColorRect(graphics, 16776960, n + 3, n2 + 3, 14, 14);
            } else {
                UiDraw.fillColorRect(graphics, 65280, n + 3, n2 + 3, 14, 14);
            }
            // Anchor 3 is HCENTER|VCENTER, which centres the portrait inside the frame.
            graphics.drawImage(this.loadIcon(), n + GameResources.toolbar1Icon.getWidth() / 2, n2 + GameResources.toolbar1Icon.getHeight() / 2, 3);
            final short x = (short) GameResources.toolbar1Icon.getWidth();
            int y = n2;
            // Each bar returns its height, which advances y, so the mp bar sits under the hp bar
            // and the level strip sits under both.
            y += UiDraw.drawProgressBar(graphics, 4465152, 16777215, 16711680, n + x + 1, y, 15, 0, this.hp, this.maxHp);
            y += UiDraw.drawProgressBar(graphics, 4465152, 16777215, 255, n + x + 1, y, 15, 0, this.mp, this.maxMp);
            this.loadIcon().getWidth();
            UiDraw.drawVerticalImageBar(graphics, n + x + 1, y + 4, 0, this.level);
            // Reported size is the frame width plus 25 for the bars, and the frame height plus 3.
            return new byte[]{(byte) (GameResources.toolbar1Icon.getWidth() + 15 + 10), (byte) (maxIconHeight + 3)};
        }
        if(this.type == TYPE_MAP_UNIT) {
            return new byte[]{0,0};
        }
        if (this.type == TYPE_TITLE) {
            if (this.flag == 1) {
                PlayerData.drawAllyIcon(graphics, 16776960, n, n2);
            } else if (this.flag == 2) {
                PlayerData.drawTargetIcon(graphics, 9803157, n, n2);
            } else if (this.flag == 3) {
                PlayerData.drawTargetIcon(graphics, 16776960, n, n2);
            }
            return new byte[]{14, 14};
        }
        // Any other type draws only the portrait, anchored TOP|LEFT, and reports a 14 by 14 cell.
        graphics.drawImage(this.loadIcon(), n, n2, 20);
        return new byte[]{14, 14};
    }

    /**
     * Returns colour markup of the form <c=0xRRGGBB>text</c>. The checks run in order, so the
     * placeholder caption takes precedence over everything and the self check takes precedence
     * over the type.
     */
    public final String getTitle() {

        if (this.loadState > 1) {
            return "<c=0xffffff>读取后续数据</c>";
        }

        // An entry whose playerId equals the focused scene entity's id is shown as self whatever
        // its type or online state.
        if (this.playerId == SceneMap.getInstance().getFocus().id)
            return "<c=0x00FF00>我自己</c>";
        if (this.type == TYPE_TITLE) {
            // Example: name A, subtitle B, empty title and level 5 give yellow A, then " - " and
            // blue B, then two spaces and "5级".
            String text = "<c=0xFFFF00>" + this.name + "</c>";
            if (this.subtitle != null && this.subtitle.trim().length() > 0) {
                text = text + " - <c=0x44b1f7>" + this.subtitle + "</c>";
            }
            if (this.title != null && this.title.trim().length() > 0) {
                text = text + " - <c=0x44b1f7>" + this.title + "</c>";
            }
            if (this.level > 0) {
                text = text + "  " + this.level + "级";
            }
            return text;
        }
        // Offline entries get plain text with no colour tag, and an offline suffix takes the place
        // of the guild.
        if (this.online) {
            if (this.type == TYPE_MAP_UNIT) {
                String show = this.name;
                if (this.guildName != null && this.guildName.trim().length() > 0) {
                    show = show + "[" + this.guildName + "]";
                }
                final Actor actor;
                // Coordinates are appended only when the actor is found in the scene.
                if ((actor = SceneMap.getInstance().findEntityAnywhere(this.playerId)) != null) {
                    final short[] pos = actor.getPosition();
                    show = show + "[" + pos[0] + "," + pos[1] + "]";
                }
                return "<c=0x00FF00>" + show + "</c>";
            }
            return "<c=0x00FF00>" + this.name + " - " + this.level + "级[" + this.guildName + "]" + "</c>";

        }
        return this.name + " - " + this.level + "级[离线]";

    }

    public final String getHint() {
        return this.name;
    }

    public final Object getData() {
        return this;
    }
}
