/*
 * Shows a chooser screen for a list of spin types and sends the chosen one to the game. The
 * constructor sizes a ScrollPanel from the entry count, registers itself as that panel's listener
 * and pushes itself onto the ScreenManager, so building the object is enough to show it. onKey
 * moves selectedIndex within the entries, and paintContent reads the same index to draw the
 * highlight and the description. One key sends the selected entry's type through
 * GameState.sendSpin and then closes the screen. onHide drops the entries array, and paintContent
 * reads that array.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import com.ixrenia.mmorpg.wog.GameResources;

public final class ConfigTable extends Panel2 implements Screen {
    private ScrollPanel menu = new ScrollPanel();
    private NameEntry[] items;
    private int selectedIndex;

    public ConfigTable(NameEntry[] entries) {
        this.items = entries;
        this.selectedIndex = 0;
        // The height passed here allows four lines beyond one line per entry. For example, 3
        // entries with a lineHeight of 20 give 20 * 7 = 140.
        UiUtil.layoutPanel(this.menu, 230, -1, UiConstants.lineHeight * (this.items.length + 4), -1, 0);
        this.menu.setListener(this);
        // The screen is pushed from inside the constructor, so callers get a screen that is
        // already showing.
        ScreenManager.getInstance().pushScreen(this);
    }

    public final void drawContent(Graphics g) {
        this.menu.paint(g);
    }

    public final void onKey(int key) {
        // Codes -7 and -6 break out of the switch to destroy(). Codes -2 and -1 only move the
        // selection. Every other code, including -5 and -3, is ignored.
        switch (key) {
            case -7:
                break;
            case -5:
            case -3:
            default:
                return;
            case -2:
                // The selection stops at the last entry and does not wrap around. Code -1 likewise
                // stops at 0.
                if (this.selectedIndex < this.items.length - 1) {
                    this.selectedIndex++;
                    return;
                }
                return;
            case -1:
                if (this.selectedIndex > 0) {
                    this.selectedIndex--;
                    return;
                }
                return;
            case -6:
                // The selected entry's type is sent first, then the break falls through to
                // destroy().
                GameState.sendSpin(this.items[this.selectedIndex].type);
                break;
        }
        destroy();
    }

    public final void onSelect(int index) {
        this.menu.setScrollState((byte) 0);
    }

    public final void onPointer(int x, int y) {
    }

    public final void onHide() {
        // Dropping the array leaves paintContent with nothing to read, so nothing should paint
        // this screen after it is hidden.
        if (this.items != null) {
            this.items = null;
        }
    }

    public final void paintBottomBar(Graphics graphics, short x, short x2, short y, short y2) {
        UiDraw.drawLeftRightLabels(graphics, GameTextTranslator.getInstance().translate("OK"), GameTextTranslator.getInstance().translate("CLOSE"), x, x2, y, y2);
    }

    public final void paintTitle(Graphics graphics, short x, short y, short x2) {
        UiDraw.drawWhiteShadowText(graphics, "幸运轮盘", x + (x2 / 2), y, 17);
    }

    public final void paintContent(Graphics graphics, short x, short startY, short width, short y, int bottomMargin) {
        // offsetY adds up the heights returned by drawWrappedText. Each following row starts below
        // whatever the previous text actually took, including wrapped lines.
        short startY2 = (short) (startY + bottomMargin);
        short offsetY = (short) (startY2 + ItemGridPanel.drawWrappedText(graphics, 16764006, "请您选择<c=0x00ff00>幸运轮盘</c>类型".toCharArray(), x, startY2, width, y, UiConstants.lineHeight, 0));
        for (int i = 0; i < this.items.length; i++) {
            String nameItem = new StringBuffer().append("  ").append(this.items[i].name).toString();
            if (i == this.selectedIndex) {
                graphics.setColor(11974326);
                graphics.fillRect(x, offsetY, width, UiConstants.lineHeight);
                // The icon is centred vertically in the row. For example, a lineHeight of 20 and a
                // 12 px icon give an offset of (20 - 12) / 2 = 4.
                graphics.drawImage(GameResources.checkmarkIcon, x, offsetY + ((UiConstants.lineHeight - GameResources.checkmarkIcon.getHeight()) / 2), 0);
                // Selected and unselected names both start at the icon width plus 2, so the names
                // line up whether or not the icon is drawn.
                offsetY = (short) (offsetY + ItemGridPanel.drawWrappedText(graphics, 8126464, nameItem.toCharArray(), x + GameResources.checkmarkIcon.getWidth() + 2, offsetY, width, y, UiConstants.lineHeight, 0));
            } else {
                offsetY = (short) (offsetY + ItemGridPanel.drawWrappedText(graphics, 16764006, nameItem.toCharArray(), x + GameResources.checkmarkIcon.getWidth() + 2, offsetY, width, y, UiConstants.lineHeight, 0));
            }
        }
        // Only the selected entry's description is drawn, below the last name. The index is kept
        // within the entries array, so this lookup needs at least one entry.
        if (this.items[this.selectedIndex].description != null) {
            ItemGridPanel.drawWrappedText(graphics, 16764006, this.items[this.selectedIndex].description.toCharArray(), x, offsetY, width, y, UiConstants.lineHeight, 0);
        }
    }

    public final void setListener(ScreenListener2 screenListener2) {
    }

    public final void setActive(boolean z) {
    }

    public final boolean isModal() {
        return false;
    }

    public final ListItem getTarget() {
        return null;
    }

    public final int getMinWidth() {
        return 0;
    }

    public final int getMinHeight() {
        return 0;
    }
}
