/*
 * A list row for a timed activity: renderIcon draws a usage marker, the title and a right-aligned
 * status cell, and getHint builds colour-tagged rich text for a detail popup. Both read the public
 * fields, so callers fill them before drawing, and status 0, 1 or 2 picks which time or label
 * appears.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import com.ixrenia.mmorpg.wog.GameResources;

public final class ActivityEntry implements ListItem {
    public int activityId;
    public String prefix;
    public String startTime;
    public String endTime;
    public String title;
    public byte limitCount;
    public byte usedCount;
    public byte status;
    public short requiredLevel;

    /**
     * The defaults describe a one-use activity, not yet used, with status 0, which shows the start
     * time.
     */
    public ActivityEntry() {
        limitCount = 1;
        usedCount = 0;
        status = 0;
    }

    public final byte[] renderIcon(Graphics graphics, int x, int y, int width) {
        // The checkmark, anchored LEFT|VCENTER on the row's middle, appears only when the use
        // count equals the limit exactly. A partly used entry gets a filled square under the buff
        // icon instead, and an unused one gets no marker.
        if (usedCount == limitCount) {
            graphics.drawImage(GameResources.checkmarkIcon, x, y + UiConstants.lineHeight / 2, 6);
        } else if (usedCount > 0) {
            int iconY = y + UiConstants.lineHeight / 2 - GameResources.buffIcon.getHeight() / 2;
            UiDraw.fillColorRect(graphics, 0xA900FF, x + 1, iconY + 1, 6, 6);
            graphics.drawImage(GameResources.buffIcon, x, iconY, 20);
        }
        // The title is indented by the checkmark width even when no icon is drawn, so titles line
        // up across rows.
        int textX = x + GameResources.checkmarkIcon.getWidth() + 2;
        UiDraw.drawColorText(graphics, 0xFFFFFF, title, textX, y, 20);
        if (status == 0) {
            if (prefix != null) {
                // Anchor 24 is TOP|RIGHT, so the status text ends 10 pixels inside the row's right
                // edge.
                UiDraw.drawColorText(graphics, 0xC7B700, new StringBuffer().append(prefix).append(startTime).toString(), x + width - 10, y, 24);
            } else {
                UiDraw.drawColorText(graphics, 0xC7B700, startTime, x + width - 10, y, 24);
            }
        } else if (status == 1) {
            UiDraw.drawColorText(graphics, 0x00FF00, "进行", x + width - 10, y, 24);
        } else if (status == 2) {
            UiDraw.drawColorText(graphics, 0xBFBFBF, "结束", x + width - 10, y, 24);
        }
        // Returns the checkmark's width and height as the row's icon size.
        return new byte[] { (byte) GameResources.checkmarkIcon.getWidth(), (byte) GameResources.checkmarkIcon.getHeight() };
    }

    public final String getTitle() {
        String text = "";
        if (status == 0) {
            text = new StringBuffer().append("<c=0xC6AE82>").append(text).append("</c>").toString();
        } else if (status == 1) {
            text = new StringBuffer().append("<c=0x00FF00>").append(text).append("</c>").toString();
        } else if (status == 2) {
            text = new StringBuffer().append("<c=0xA9B892>").append(text).append("</c>").toString();
        }
        return text;
    }

    public final String getHint() {
        String header = new StringBuffer().append("<c=0xFFFF00>").append(title).append("</c>").toString();
        String timeLine = new StringBuffer().append(header).append("<br>活动时间：").append(startTime).append(" - ").append(endTime).toString();
        String levelLine = new StringBuffer().append(timeLine).append("<br>限制等级：").append(0).append(" - ").append(0).toString();
        String countLine;
        // A negative limit is shown as no limit. Otherwise the row reads used - limit, such as 1 -
        // 3.
        if (limitCount < 0) {
            countLine = new StringBuffer().append(levelLine).append("<br>限制次数：无").toString();
        } else {
            countLine = new StringBuffer().append(levelLine).append("<br>限制次数：").append(usedCount).append(" - ").append(limitCount).toString();
        }
        String result;
        return result = new StringBuffer().append(countLine).append("<br><c=0xFFFFFF>").append((String) null).append("</c>").toString();
    }

    public final Object getData() {
        return this;
    }
}
