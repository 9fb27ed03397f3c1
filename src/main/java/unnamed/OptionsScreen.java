/*
 * Shows an options screen that groups the game's boolean option flags into five scrollable
 * sections inside a focus group. The constructor copies each flag from GameState.optionEnabled
 * into an OptionItem whose type byte is also the flag's index. onKey moves focus, flips the
 * selected item, or on save writes every item back, derives SceneMap's mode, saves the settings
 * and sends the flags packet. Closing without saving drops the edits, because toggling changes
 * only the items. paintContent draws the focus group above a four-row info box with the selected
 * option's description and two status lines.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import com.ixrenia.mmorpg.wog.GameState;
import com.ixrenia.mmorpg.wog.PacketSender;

public final class OptionsScreen extends Panel2 implements Screen {
    private ScrollPanel panel = new ScrollPanel();
    private FocusGroup menu = new FocusGroup();
    private ScrollableList displayList, chatRoomList, trafficMemoryList, usagePrefList, autoHangList;
    /**
     * Kept as fields so onKey can hand each section's items to applySettings when the screen
     * saves.
     */
    private Vector displayItems, chatItems, memoryItems, prefItems, autoHangItems;

    public OptionsScreen() {
        this.displayItems = new Vector();
        this.chatItems = new Vector();
        this.memoryItems = new Vector();
        this.prefItems = new Vector();
        this.autoHangItems = new Vector();

        UiUtil.layoutPanel(this.panel, 230, -1, 500, -1, UiConstants.lineHeight * 5);
        this.panel.setListener(this);

        // Each OptionItem gets the boolean by value, so toggles stay local until applySettings
        // runs. The type byte indexes both optionEnabled and optionTable, and the order of these
        // calls, not the numbers, sets the row order; for example, 24 is shown right after 2.
        displayItems.addElement(new OptionItem((byte)0, GameState.getInstance().optionEnabled[0]));
        displayItems.addElement(new OptionItem((byte)1, GameState.getInstance().optionEnabled[1]));
        displayItems.addElement(new OptionItem((byte)2, GameState.getInstance().optionEnabled[2]));
        displayItems.addElement(new OptionItem((byte)24, GameState.getInstance().optionEnabled[24]));
        displayItems.addElement(new OptionItem((byte)3, GameState.getInstance().optionEnabled[3]));
        displayItems.addElement(new OptionItem((byte)19, GameState.getInstance().optionEnabled[19]));
        displayItems.addElement(new OptionItem((byte)4, GameState.getInstance().optionEnabled[4]));
        displayItems.addElement(new OptionItem((byte)18, GameState.getInstance().optionEnabled[18]));
        displayItems.addElement(new OptionItem((byte)5, GameState.getInstance().optionEnabled[5]));
        displayItems.addElement(new OptionItem((byte)17, GameState.getInstance().optionEnabled[17]));
        displayItems.addElement(new OptionItem((byte)12, GameState.getInstance().optionEnabled[12]));
        this.displayList = new ScrollableList(displayItems);
        this.displayList.setSeparator("\u663e\u793a");

        chatItems.addElement(new OptionItem((byte)6, GameState.getInstance().optionEnabled[6]));
        chatItems.addElement(new OptionItem((byte)22, GameState.getInstance().optionEnabled[22]));
        chatItems.addElement(new OptionItem((byte)23, GameState.getInstance().optionEnabled[23]));
        chatItems.addElement(new OptionItem((byte)7, GameState.getInstance().optionEnabled[7]));
        chatItems.addElement(new OptionItem((byte)8, GameState.getInstance().optionEnabled[8]));
        this.chatRoomList = new ScrollableList(chatItems);
        this.chatRoomList.setSeparator("\u804a\u5929\u5ba4");

        memoryItems.addElement(new OptionItem((byte)9, GameState.getInstance().optionEnabled[9]));
        memoryItems.addElement(new OptionItem((byte)16, GameState.getInstance().optionEnabled[16]));
        memoryItems.addElement(new OptionItem((byte)10, GameState.getInstance().optionEnabled[10]));
        memoryItems.addElement(new OptionItem((byte)13, GameState.getInstance().optionEnabled[13]));
        memoryItems.addElement(new OptionItem((byte)15, GameState.getInstance().optionEnabled[15]));
        memoryItems.addElement(new OptionItem((byte)20, GameState.getInstance().optionEnabled[20]));
        this.trafficMemoryList = new ScrollableList(memoryItems);
        this.trafficMemoryList.setSeparator("\u6d41\u91cf\u5185\u5b58");

        prefItems.addElement(new OptionItem((byte)11, GameState.getInstance().optionEnabled[11]));
        prefItems.addElement(new OptionItem((byte)14, GameState.getInstance().optionEnabled[14]));
        prefItems.addElement(new OptionItem((byte)21, GameState.getInstance().optionEnabled[21]));
        prefItems.addElement(new OptionItem((byte)25, GameState.getInstance().optionEnabled[25]));
        this.usagePrefList = new ScrollableList(prefItems);
        this.usagePrefList.setSeparator("\u4f7f\u7528\u504f\u597d");

        // This section covers flags 26 through 35, ten rows, the longest list on the screen.
        autoHangItems.addElement(new OptionItem((byte)26, GameState.getInstance().optionEnabled[26]));
        autoHangItems.addElement(new OptionItem((byte)27, GameState.getInstance().optionEnabled[27]));
        autoHangItems.addElement(new OptionItem((byte)28, GameState.getInstance().optionEnabled[28]));
        autoHangItems.addElement(new OptionItem((byte)29, GameState.getInstance().optionEnabled[29]));
        autoHangItems.addElement(new OptionItem((byte)30, GameState.getInstance().optionEnabled[30]));
        autoHangItems.addElement(new OptionItem((byte)31, GameState.getInstance().optionEnabled[31]));
        autoHangItems.addElement(new OptionItem((byte)32, GameState.getInstance().optionEnabled[32]));
        autoHangItems.addElement(new OptionItem((byte)33, GameState.getInstance().optionEnabled[33]));
        autoHangItems.addElement(new OptionItem((byte)34, GameState.getInstance().optionEnabled[34]));
        autoHangItems.addElement(new OptionItem((byte)35, GameState.getInstance().optionEnabled[35]));
        this.autoHangList = new ScrollableList(autoHangItems);
        this.autoHangList.setSeparator("\u81ea\u52a8\u6302\u673a");

        // The order of these calls fixes each list's index in the focus group. Every item is a
        // ScrollableList, which toggleSelected relies on when it casts
        // getItem(getSelectedIndex()).
        this.menu.addItem(this.displayList);
        this.menu.addItem(this.chatRoomList);
        this.menu.addItem(this.trafficMemoryList);
        this.menu.addItem(this.usagePrefList);
        this.menu.addItem(this.autoHangList);
    }

    public final int getMinWidth() {
        return 0;
    }

    public final int getMinHeight() {
        return 0;
    }

    /**
     * Paints the laid-out ScrollPanel; the option lists themselves are drawn by paintContent.
     */
    public final void drawContent(Graphics g) {
        this.panel.paint(g);
    }

    public final void setActive(boolean active) {
    }

    public final boolean isModal() {
        return false;
    }

    /**
     * Copies each OptionItem's flag into GameState.optionEnabled at the index given by its type,
     * skipping elements of any other class. Across the five vectors the types cover each index
     * from 0 to 35 exactly once, so no section overwrites another's flag.
     */
    private static void applySettings(Vector v) {
        for (byte i = 0; i < v.size(); i++) {
            Object item;
            if ((item = v.elementAt(i)) instanceof OptionItem) {
                OptionItem option;
                byte type = (option = (OptionItem) item).type;
                GameState.getInstance().optionEnabled[type] = option.enabled;
            }
        }
    }

    public final void onKey(int keyCode) {
        switch (keyCode) {
            // Closes without writing anything back, so toggles made since the screen opened are
            // lost.
            case -7:
                destroy();
                return;
            case -6:
            case -5:
                // Both -6 and -5 save. All five sections are written back first, so the mode
                // choice, the save and the flags packet below run after every edited flag is in
                // GameState.
                applySettings(this.displayItems);
                applySettings(this.chatItems);
                applySettings(this.memoryItems);
                applySettings(this.prefItems);
                applySettings(this.autoHangItems);
                // Flag 20 wins over flag 15: with both on the mode is 2, with only 15 on it is 0,
                // and with neither it is 1.
                if (GameState.getInstance().optionEnabled[20]) {
                    SceneMap.getInstance().mode = 2;
                } else if (GameState.getInstance().optionEnabled[15]) {
                    SceneMap.getInstance().mode = 0;
                } else {
                    SceneMap.getInstance().mode = 1;
                }
                new SaveManager().saveSettings();
                PacketSender.sendFlagsPacket();
                destroy();
                return;
            case -4:
                // While the focus group is active the key is passed on as direction 3; otherwise
                // it flips the selected option, as -3 does. The break below leaves the switch,
                // which ends the method just as a return would.
                if (this.menu.isActive()) {
                    this.menu.handleKey((byte) 3);
                    return;
                } else {
                    this.toggleSelected();
                }
                break;
            case -3:
                // Mirrors -4, passing direction 2 instead.
                if (this.menu.isActive()) {
                    this.menu.handleKey((byte) 2);
                    return;
                } else {
                    this.toggleSelected();
                }
                return;
            // From a section header the key enters its list. Inside the list it moves down a row.
            case -2:
                this.menu.handleKey((byte) 1);
                return;
            case -1:
                this.menu.handleKey((byte) 0);
                return;
            default:
                return;
        }
    }

    /**
     * Flips the enabled flag of the focused OptionItem and refreshes the ScrollableList holding it
     * so the row reflects the change. A selected entry of another class is left untouched.
     */
    private void toggleSelected() {
        if (this.menu.getSelectedDetail() instanceof OptionItem) {
            OptionItem option;
            if ((option = (OptionItem) this.menu.getSelectedDetail()).enabled) {
                option.enabled = false;
            } else {
                option.enabled = true;
            }
            ((ScrollableList) this.menu.getItem(this.menu.getSelectedIndex())).refresh();
        }
    }

    /**
     * The selection, pointer, hide and listener callbacks are empty, so these events change
     * nothing on this screen.
     */
    public final void onSelect(int id) {
    }

    public final void onPointer(int type, int id) {
    }

    public final void onHide() {
    }

    public final void setListener(ScreenListener2 listener) {
    }

    /**
     * Returns null: the screen exposes no target list item.
     */
    public final ListItem getTarget() {
        return null;
    }

    public final void paintBottomBar(Graphics g, short left, short top, short w, short h) {
        // The translated save label is drawn on the left and the translated CLOSE label on the
        // right.
        UiDraw.drawLeftRightLabels(g, GameTextTranslator.getInstance().translate("\u4fdd\u5b58"), GameTextTranslator.getInstance().translate("CLOSE"), left, top, w, h);
    }

    public final void paintTitle(Graphics g, short left, short top, short w) {
        // Anchor 17 is Graphics.HCENTER | Graphics.TOP (1 + 16), so the title is centred on left +
        // w / 2 with its top edge at top.
        UiDraw.drawWhiteShadowText(g, GameTextTranslator.getInstance().translate("\u6e38\u620f\u8bbe\u7f6e"), left + w / 2, top, 17);
    }

    public final void paintContent(Graphics g, short left, short top, short w, short h, int animationState) {
        // The focus group gets the height minus four font rows, which the info box below takes.
        // With a 12-pixel font and h = 200, the lists get 152 pixels and the box starts 48 pixels
        // above the bottom.
        this.menu.setBounds(left, top, w, h - (UiConstants.fontHeight << 2));
        this.menu.paint(g);

        ListItem selected;
        final int infoY = top + h - (UiConstants.fontHeight << 2);
        final int infoH = (UiConstants.fontHeight << 2) + 1;
        UiDraw.fillColorRect(g, 2299915, left, infoY, w, infoH);
        UiDraw.drawColorRect(g, 5517318, left, infoY, w, infoH);
        // The description is the selected type's row of GameState.optionTable at column 1, wrapped
        // into the box's first two rows.
        if ((selected = this.menu.getSelectedDetail()) instanceof OptionItem) {
            final OptionItem option;
            final char[] desc = GameState.optionTable[(option = (OptionItem) selected).type][1].toCharArray();
            ItemGridPanel.drawWrappedText(g, 8603908, desc, left, infoY, w, (UiConstants.fontHeight << 1) + 1, UiConstants.fontHeight, 0);
        }

        // Rows three and four of the box show gameClient.lastActivity formatted by
        // UiDraw.formatSize, and UiConstants.scrollOffset with a unit suffix. Both are drawn
        // whatever is selected.
        UiDraw.drawColorText(g, 8603908, new StringBuffer().append("\u603b\u6d41\u91cf:").append(UiDraw.formatSize(GameState.getInstance().gameClient.lastActivity)).toString(),
                left, infoY + (UiConstants.fontHeight << 1), 0);
        UiDraw.drawColorText(g, 8603908, new StringBuffer().append("\u5237\u65b0\u7387:").append(UiConstants.scrollOffset).append(" \u5e27/\u79d2").toString(),
                left, infoY + UiConstants.fontHeight * 3, 0);
    }
}
