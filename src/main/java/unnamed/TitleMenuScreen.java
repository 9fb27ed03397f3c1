/*
 * Shows the player's titles in five tabs and lets one title per tab be shown or hidden. Each tab
 * list is backed by a public Vector in itemLists. The screen requests the selected tab's items
 * with packet 8468 when it opens and again whenever the tab panel is active and scroll-ready while
 * drawing. Confirming an item's option updates its state and the focused player's title, then
 * sends packet 8469 with the title value, or 0 to hide it. onHide clears the singleton, so the
 * next access builds a new screen and requests again.
 */
package unnamed;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import com.ixrenia.mmorpg.wog.DialogManager;
import com.ixrenia.mmorpg.wog.GameState;

public final class TitleMenuScreen extends Panel2 implements Screen, ActionListener {

    private ScrollPanel contentPanel = new ScrollPanel();
    private FocusGroup tabPanel;
    private String[] tabNames = {
        "\u63a2\u7d22", "\u793e\u4ea4", "\u6210\u5c31", "\u6210\u957f", "\u6d3b\u52a8"
    };

    /**
     * Each Vector is shared with the ScrollableList built for the same tab, so filling it changes
     * what that tab shows; onAction requires it to hold only OptionItem entries.
     */
    public Vector[] itemLists = {
        new Vector(), new Vector(), new Vector(), new Vector(), new Vector()
    };

    private static TitleMenuScreen instance;
    /**
     * Shown in the bottom bar; nothing here changes it.
     */
    public int titlePotential = 0;

    public static TitleMenuScreen getInstance() {
        if (instance == null) {
            instance = new TitleMenuScreen((byte) 0);
        }
        return instance;
    }

    /**
     * mode picks the starting tab only when no instance exists; an existing screen keeps its tab.
     */
    public static TitleMenuScreen getOrCreateInstance(byte mode) {
        if (instance == null) {
            instance = new TitleMenuScreen(mode);
        }
        return instance;
    }

    private TitleMenuScreen(byte mode) {
        UiUtil.layoutPanel(this.contentPanel, 220, -1, 500, -1, 0);
        this.contentPanel.setListener(this);

        this.tabPanel = new FocusGroup();
        this.tabPanel.setCursorVisible(true);

        for (byte i = 0; i < this.tabNames.length; ++i) {
            ScrollableList list = new ScrollableList(this.itemLists[i]);
            list.setSeparator(this.tabNames[i]);
            this.tabPanel.addItem(list);
        }

        // The tab is selected before the request so that the packet carries the starting tab.
        this.tabPanel.setSelectedIndex(mode);
        this.sendSelectedTab();
    }

    private void sendSelectedTab() {
        // Starts the dialog timeout, then sends the selected tab index as one byte; a write error
        // is ignored and the packet is closed after the try.
        DialogManager.getInstance().startTimeout();
        OutgoingPacket packet = new OutgoingPacket(8468);
        try {
            packet.stream().writeByte(this.tabPanel.getSelectedIndex());
            GameState.getInstance().gameClient.send(packet.toBytes());
        } catch (IOException e) {
            // ignore
        }
        packet.close();
    }

    public final void onSelect(int index) {
    }

    public final void onHide() {
        instance = null;
    }

    public final void onKey(int keyCode) {
        switch (keyCode) {
            case -7:
                super.destroy();
                return;
            case -6:
            case -5:
                super.clearOverlay();
                ListItem current;
                // Only an OptionItem in state 1 or 2 opens a confirmation overlay, with the item
                // as data for onAction; other states change nothing.
                if ((current = this.tabPanel.getSelectedDetail()) instanceof OptionItem) {
                    OptionItem option;
                    if ((option = (OptionItem) current).state == 1) {
                        super.addMessage((byte) 1, GameTextTranslator.getInstance().translate("\u663e\u793a"), this, option);
                        super.setOverlayVisible(true);
                        return;
                    }

                    if (option.state == 2) {
                        super.addMessage((byte) 1, GameTextTranslator.getInstance().translate("\u53d6\u6d88\u663e\u793a"), this, option);
                        super.setOverlayVisible(true);
                        return;
                    }
                }
                break;
            case -4:
                // Keys -4 and -3 reset the tab panel before moving, unlike -2 and -1.
                this.tabPanel.reset(true);
                this.tabPanel.handleKey((byte) 3);
                return;
            case -3:
                this.tabPanel.reset(true);
                this.tabPanel.handleKey((byte) 2);
                return;
            case -2:
                this.tabPanel.handleKey((byte) 1);
                return;
            case -1:
                this.tabPanel.handleKey((byte) 0);
                return;
        }
    }

    public final void drawContent(Graphics g) {
        this.contentPanel.paint(g);

        // Checked on every draw, so each time the panel is active and scroll-ready a new request
        // goes out for the selected tab.
        if (this.tabPanel.isActive() && this.tabPanel.isScrollReady()) {
            this.sendSelectedTab();
        }
    }

    public final void onPointer(int x, int y) {
    }

    public final void paintBottomBar(Graphics g, short x, short y, short width, short height) {
        UiDraw.drawLeftRightLabels(g,
                GameTextTranslator.getInstance().translate("OPTIONS"),
                GameTextTranslator.getInstance().translate("CLOSE"),
                x, y, width, height);
        UiDraw.drawColorText(g, 0xFFFF00, "\u79f0\u53f7\u6f5c\u80fd:" + this.titlePotential,
                x + width / 2, y + height - UiConstants.fontHeight, Graphics.HCENTER | Graphics.TOP);
    }

    public final void paintTitle(Graphics g, short x, short y, short width) {
        UiDraw.drawWhiteShadowText(g, GameTextTranslator.getInstance().translate("\u79f0\u53f7"),
                x + width / 2, y + 1, Graphics.HCENTER | Graphics.TOP);
    }

    public final void paintContent(Graphics g, short x, short y, short width, short height, int extra) {
        // The bottom three lines are reserved for the selected item's description, drawn wrapped
        // with a prefix chosen by whether its state is 0, or 1 or 2.
        this.tabPanel.setBounds(x, y + 4, width, height - UiConstants.lineHeight * 3);
        this.tabPanel.paint(g);

        short textY = (short) (y + height - UiConstants.lineHeight * 3);
        ListItem item;
        if ((item = this.tabPanel.getSelectedDetail()) instanceof OptionItem) {
            String str = ((OptionItem) item).label;
            if (((OptionItem) item).state == 0) {
                str = "\u8fbe\u6210\u6761\u4ef6\uff1a" + str;
            } else if (((OptionItem) item).state == 1 || ((OptionItem) item).state == 2) {
                str = "\u8bbe\u7f6e\u4e3a\u663e\u793a\u540e\uff0c\u53ef\u83b7\u5f97\uff1a" + str;
            }
            ItemGridPanel.drawWrappedText(g, 0xFFC077, str.toCharArray(),
                    x + 3, textY + 3, width - 6, UiConstants.lineHeight * 3 + 1,
                    UiConstants.lineHeight, 0);
        }
    }

    /**
     * The remaining Screen members do nothing or return fixed defaults.
     */
    public final void setListener(ScreenListener2 listener) {
    }

    public final void setActive(boolean active) {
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

    public final void onAction(MenuItem action) {
        super.clearOverlay();

        // Actions are matched by translated label, the same text onKey passed to addMessage, so
        // both sides must go through translate.
        if (GameTextTranslator.getInstance().translate("\u663e\u793a").equals(action.getLabel())) {
            OptionItem opt;
            (opt = (OptionItem) action.getData()).state = 2;
            ((PlayerData) SceneMap.getInstance().getFocus().getHost()).title = opt.text;

            // Only one title in the tab can be shown at a time.
            Vector items = this.itemLists[this.tabPanel.getSelectedIndex()];
            // Only items in the current tab are demoted; a state-2 item in another tab keeps its
            // state.
            for (short i = 0; i < items.size(); ++i) {
                OptionItem opt2;
                if (items.elementAt(i) != opt
                        && (opt2 = (OptionItem) items.elementAt(i)).state == 2) {
                    opt2.state = 1;
                }
            }

            ScrollableList list = (ScrollableList) this.tabPanel.getItem(this.tabPanel.getSelectedIndex());
            list.refresh();
            // The server is told the chosen title's value; hiding sends 0 instead.
            sendToggleShow(opt.value);
        } else if (GameTextTranslator.getInstance().translate("\u53d6\u6d88\u663e\u793a").equals(action.getLabel())) {
            OptionItem opt3 = (OptionItem) action.getData();
            opt3.state = 1;
            ((PlayerData) SceneMap.getInstance().getFocus().getHost()).title = null;

            ScrollableList list2 = (ScrollableList) this.tabPanel.getItem(this.tabPanel.getSelectedIndex());
            list2.refresh();
            sendToggleShow(0);
        }
    }

    /**
     * Sends packet 8469 with a title id; unlike sendSelectedTab it starts no timeout, and any
     * write error is ignored.
     */
    private static void sendToggleShow(int titleId) {
        OutgoingPacket packet = new OutgoingPacket(8469);
        try {
            packet.stream().writeInt(titleId);
            GameState.getInstance().gameClient.send(packet.toBytes());
        } catch (IOException e) {
            // ignore
        }
    }
}
