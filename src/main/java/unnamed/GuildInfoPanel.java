/*
 * Draws a guild's details in a clipped rectangle as lines stacked one lineHeight apart, starting
 * at clipY plus the scroll offset. setBounds must run before paint, since paint clips to the
 * stored rectangle. handleKey moves the offset by one line per key and keeps it at or below 0, so
 * content only scrolls upward from its resting position. The other Panel methods are empty or
 * return null.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class GuildInfoPanel
implements Panel {
    private int clipX;
    private int clipY;
    private int clipWidth;
    private int clipHeight;
    /**
     * Always 0 or negative; more negative moves the text further up.
     */
    private int scrollOffset;
    private MenuItem2 guild;

    public GuildInfoPanel(MenuItem2 guild2) {
        this.guild = guild2;
    }

    public final String getTitle() {
        return "资料";
    }

    public final void setBounds(int n2, int n3, int n4, int n5) {
        this.clipX = n2;
        this.clipY = n3;
        this.clipWidth = n4;
        this.clipHeight = n5;
    }

    public final void paint(Graphics graphics) {
        byte by2;
        int n2;
        int n3 = this.clipY + this.scrollOffset;
        // The clip is set here and not restored afterwards.
        graphics.setClip(this.clipX, this.clipY, this.clipWidth, this.clipHeight);
        ItemGridPanel.drawRichText(graphics, 65484, new StringBuffer().append("公会名称:").append(this.guild.title).toString().toCharArray(), this.clipX, n3, this.clipWidth, 0);
        int n4 = by2 = UiConstants.lineHeight;
        n3 += n4;
        // Type 1 inserts an extra red line, which pushes every later line down by one lineHeight.
        if (this.guild.type == 1) {
            ItemGridPanel.drawRichText(graphics, 16711680, "\u7ef4\u62a4\u8d44\u91d1\u4e0d\u8db3\uff0c\u762b\u75ea\u4e2d".toCharArray(), this.clipX, n3, this.clipWidth, 0);
            n2 = by2 = UiConstants.lineHeight;
            n3 += n2;
        }
        ItemGridPanel.drawRichText(graphics, 65484, new StringBuffer().append("会长:").append(this.guild.subtitle).toString().toCharArray(), this.clipX, n3, this.clipWidth, 0);
        n2 = by2 = UiConstants.lineHeight;
        n3 += n2;
        // The inline tags are passed through as text for drawRichText to interpret.
        ItemGridPanel.drawRichText(graphics, 65484, new StringBuffer().append("<s=0x000000>等级:").append(this.guild.level).append("级</s>").toString().toCharArray(), this.clipX, n3, this.clipWidth, 0);
        n2 = by2 = UiConstants.lineHeight;
        n3 += n2;
        ItemGridPanel.drawRichText(graphics, 65484, new StringBuffer().append("<s=0x000000>成员:").append(this.guild.cost).append("/").append(this.guild.maxCount).append("</s>").toString().toCharArray(), this.clipX, n3, this.clipWidth, 0);
        n2 = by2 = UiConstants.lineHeight;
        n3 += n2;
        // The two numeric lines that follow print the height and width fields.
        ItemGridPanel.drawRichText(graphics, 11848669, new StringBuffer().append("繁荣度:").append(this.guild.height).toString().toCharArray(), this.clipX, n3, this.clipWidth, 0);
        n2 = by2 = UiConstants.lineHeight;
        n3 += n2;
        ItemGridPanel.drawRichText(graphics, 11848669, new StringBuffer().append("公会基金:").append(this.guild.width).toString().toCharArray(), this.clipX, n3, this.clipWidth, 0);
        n2 = by2 = UiConstants.lineHeight;
        n3 += n2;
        UiDraw.drawColorText(graphics, 11848669, "公会公告:", this.clipX, n3, 20);
        n2 = by2 = UiConstants.lineHeight;
        n3 += n2;
        // The summary is wrapped to the clip width, with the full clip height passed as its limit
        // even though it starts partway down.
        ItemGridPanel.drawWrappedText(graphics, 16777215, this.guild.summary.toCharArray(), this.clipX, n3, this.clipWidth, this.clipHeight, UiConstants.lineHeight, 0);
    }

    public final void refresh() {
    }

    /**
     * Key 1 scrolls content up with no lower bound. Key 0 scrolls back, and if the offset would
     * exceed 0 it clamps to 0 and returns false. With lineHeight 16, offset -10 becomes 6, is
     * clamped to 0 and returns false. Offset -32 becomes -16 and returns true. Any other key
     * returns true unchanged.
     */
    public final boolean handleKey(byte by2) {
        if (by2 == 1) {
            this.scrollOffset -= UiConstants.lineHeight;
        } else if (by2 == 0 && (this.scrollOffset = (int)((long)this.scrollOffset + (long)UiConstants.lineHeight)) > 0) {
            this.scrollOffset = 0;
            return false;
        }
        return true;
    }

    public final void setFocused(boolean bl) {
    }

    public final ListItem getTarget() {
        return null;
    }

    public final short[] getCoords() {
        return null;
    }
}
