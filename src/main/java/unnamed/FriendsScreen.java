/*
 * Shows the player's social lists as five tabs (team, friends, mentors, spouses, blacklist), each
 * built on a GameState vector and held in one FocusGroup inside a ScrollPanel. drawContent asks
 * the server for the selected tab's data. Key presses either switch tabs, which empties the list
 * being left, or build an overlay menu for the selected entry. onAction turns the chosen label
 * into an outgoing packet and sometimes a local list edit, and onChoice sends the name typed into
 * the add form. onHide empties three of the vectors and drops the singleton, so the next
 * getInstance builds a fresh screen.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

import com.ixrenia.mmorpg.wog.DialogManager;
import com.ixrenia.mmorpg.wog.GameCanvas;
import com.ixrenia.mmorpg.wog.GameState;
import com.ixrenia.mmorpg.wog.PacketSender;

public final class FriendsScreen extends Panel2 implements ScreenListener, Screen, ActionListener {
    private ScrollPanel menuPanel;
    private FocusGroup tabs;
    private ScrollableList teamTab;
    private ScrollableList friendTab;
    public ScrollableList masterTab;
    public ScrollableList spouseTab;
    private ScrollableList blacklistTab;
    /**
     * Stays null until getInstance is called, and onHide sets it back to null.
     */
    private static FriendsScreen instance = null;

    public static FriendsScreen getInstance() {
        if (instance == null) {
            instance = new FriendsScreen();
        }
        return instance;
    }

    /**
     * Lets callers check whether the screen exists without creating one as getInstance would.
     */
    public static boolean isCreated() {
        if (instance != null) {
            return true;
        }
        return false;
    }

    /**
     * Refreshes only the selected tab's list. onAction also calls this after it removes an entry
     * locally.
     */
    public final void onShow() {
        ScrollableList list;
        (list = (ScrollableList) this.tabs.getItem(this.tabs.getSelectedIndex())).refresh();
    }

    private FriendsScreen() {
        this.menuPanel = new ScrollPanel();
        this.tabs = new FocusGroup();
        UiUtil.layoutPanel(this.menuPanel, 230, -1, 500, -1, 0);
        this.menuPanel.setListener(this);
        // Tabs are added in a fixed order: 0 team, 1 friends, 2 mentors, 3 spouses, 4 blacklist.
        // sendTabAction, onKey and paintContent all branch on these indices, so the order must not
        // change.
        this.teamTab = new ScrollableList(GameState.getInstance().teamMembers);
        this.teamTab.setSeparator("队伍");
        this.tabs.addItem(this.teamTab);
        this.friendTab = new ScrollableList(GameState.getInstance().friends);
        this.friendTab.setSeparator("好友");
        this.tabs.addItem(this.friendTab);
        this.masterTab = new ScrollableList(GameState.getInstance().mentors);
        this.masterTab.setSeparator("师徒");
        this.tabs.addItem(this.masterTab);
        this.spouseTab = new ScrollableList(GameState.getInstance().spouses);
        this.spouseTab.setSeparator("夫妻");
        this.tabs.addItem(this.spouseTab);
        this.blacklistTab = new ScrollableList(GameState.getInstance().blacklist);
        this.blacklistTab.setSeparator("黑名单");
        this.tabs.addItem(this.blacklistTab);
    }

    /**
     * Writes action, sub and a constant byte, then sends them. The friends tab uses action 0 and
     * the blacklist tab uses action 1, with sub taken from sendTabAction's argument.
     */
    private static void sendRelationAction(byte action, byte sub) {
        DialogManager.getInstance().startTimeout();
        OutgoingPacket packet = new OutgoingPacket(8321);
        try {
            packet.stream().writeByte((int) action);
            packet.stream().writeByte((int) sub);
            packet.stream().writeByte(15);
            GameState.getInstance().gameClient.send(packet.toBytes());
        } catch (Exception e) {
        }
        // This sits outside the try, so the packet is closed even when writing or sending throws,
        // because the catch is empty.
        packet.close();
    }

    /**
     * Whenever the tabs report scroll-ready during a paint, the selected tab's data is requested
     * with action 1.
     */
    public final void drawContent(Graphics g) {
        this.menuPanel.paint(g);
        if (this.tabs.isScrollReady()) {
            sendTabAction((byte) 1);
        }
    }

    /**
     * Tabs 1 and 4 go through sendRelationAction. Tabs 2 and 3 send an empty packet with their own
     * code. Tab 0 sends nothing, and only tabs 1 and 4 use the action byte.
     */
    private void sendTabAction(byte action) {
        if (this.tabs.getSelectedIndex() == 1) {
            sendRelationAction((byte) 0, action);
            return;
        }
        if (this.tabs.getSelectedIndex() == 2) {
            DialogManager.getInstance().startTimeout();
            OutgoingPacket packet = new OutgoingPacket(8466);
            GameState.getInstance().gameClient.send(packet.toBytes());
            packet.close();
            return;
        } else if (this.tabs.getSelectedIndex() == 3) {
            DialogManager.getInstance().startTimeout();
            OutgoingPacket packet2 = new OutgoingPacket(8471);
            GameState.getInstance().gameClient.send(packet2.toBytes());
            packet2.close();
            return;
        } else if (this.tabs.getSelectedIndex() == 4) {
            sendRelationAction((byte) 1, action);
            return;
        } else {
            return;
        }
    }

    /**
     * Key -7 closes the screen and -6 or -5 opens the options overlay. -4 and -3 move between tabs
     * through handleKey codes 3 and 2, while -2 and -1 move the selection through codes 1 and 0.
     */
    public final void onKey(int key) {
        switch (key) {
            case -7:
                destroy();
                return;
            case -6:
            case -5:
                // The item may be null, for example when the selected tab is empty. Each branch
                // below handles that case in its own way.
                ListItem item = this.tabs.getSelectedDetail();
                // The team tab reads its BuffEntry from item.getData(), while the other tabs cast
                // the item itself. With no item, the overlay is cleared and stays hidden. After
                // building its menu this branch falls through, and no later index test matches 0.
                if (this.tabs.getSelectedIndex() == 0) {
                    super.clearOverlay();
                    if (item == null) {
                        return;
                    }
                    BuffEntry entry = (BuffEntry) item.getData();
                    super.addMessage((byte) 118, GameTextTranslator.getInstance().translate("查看"), this, entry);
                    // Inserts the MemberMenu-built entries right after the first option.
                    super.addEvent(new MemberMenu(this, entry).buildMenu());
                    // The three extra team options are added only when the focused entity's id
                    // equals GameState.activeChannel.
                    if (SceneMap.getInstance().getFocus().id == GameState.getInstance().activeChannel) {
                        super.addMessage((byte) 118, GameTextTranslator.getInstance().translate("踢出队伍"), this, entry);
                        super.addMessage((byte) 118, GameTextTranslator.getInstance().translate("设为队长"), this, entry);
                        super.addMessage((byte) 118, GameTextTranslator.getInstance().translate("解散队伍"), this, entry);
                    }
                    super.addMessage((byte) 118, GameTextTranslator.getInstance().translate("离开队伍"), this, entry);
                    super.addMessage((byte) 118, GameTextTranslator.getInstance().translate("CANCEL"), this, entry);
                    super.setOverlayVisible(true);
                }
                if (this.tabs.getSelectedIndex() == 1) {
                    // With nothing selected, the friends tab offers only the add option. Its data
                    // is null, and onAction's add branch never reads it.
                    if (item == null) {
                        super.clearOverlay();
                        super.addMessage((byte) 1, GameTextTranslator.getInstance().translate("添加"), this, null);
                        super.setOverlayVisible(true);
                        return;
                    }
                    BuffEntry entry = (BuffEntry) item;
                    super.clearOverlay();
                    super.addMessage((byte) 1, GameTextTranslator.getInstance().translate("查看"), this, entry);
                    super.addEvent(new MemberMenu(this, entry).buildMenu());
                    super.addMessage((byte) 1, GameTextTranslator.getInstance().translate("添加"), this, null);
                    super.addMessage((byte) 1, GameTextTranslator.getInstance().translate("删除"), this, entry);
                    super.setOverlayVisible(true);
                    return;
                } else if (this.tabs.getSelectedIndex() == 2) {
                    // The focused entity's host is cast to PlayerData before the item is checked.
                    // Its attacking flag decides which extra option is added.
                    PlayerData data = (PlayerData) SceneMap.getInstance().getFocus().getHost();
                    super.clearOverlay();
                    if (item != null) {
                        BuffEntry entry = (BuffEntry) item;
                        super.addMessage((byte) 1, GameTextTranslator.getInstance().translate("查看"), this, entry);
                        super.addEvent(new MemberMenu(this, entry).buildMenu());
                        // An NPC-type entry combined with attacking gives the expel option. Not
                        // attacking gives the leave option with null data. A non-NPC entry while
                        // attacking gets no extra option. With no item, an empty overlay is shown.
                        if (entry.type == BuffEntry.TYPE_NPC && data.attacking) {
                            super.addMessage((byte) 1, GameTextTranslator.getInstance().translate("逐出师门"), this, entry);
                        } else if (!data.attacking) {
                            super.addMessage((byte) 1, GameTextTranslator.getInstance().translate("退出师门"), this, null);
                        }
                    }
                    super.setOverlayVisible(true);
                    return;
                } else if (this.tabs.getSelectedIndex() == 3) {
                    BuffEntry entry;
                    // Nothing happens when no entry is selected or the selected entry's playerId
                    // equals the focused entity's id. In that case the earlier overlay is not
                    // cleared.
                    if (item != null && (entry = (BuffEntry) item).playerId != SceneMap.getInstance().getFocus().id) {
                        super.clearOverlay();
                        super.addMessage((byte) 1, GameTextTranslator.getInstance().translate("查看"), this, entry);
                        super.addEvent(new MemberMenu(this, entry).buildMenu());
                        super.addMessage((byte) 1, GameTextTranslator.getInstance().translate("离婚"), this, entry);
                        super.setOverlayVisible(true);
                        return;
                    } else {
                        return;
                    }
                } else if (this.tabs.getSelectedIndex() == 4) {
                    super.clearOverlay();
                    if (item != null) {
                        BuffEntry entry = (BuffEntry) item;
                        super.addMessage((byte) 1, GameTextTranslator.getInstance().translate("查看"), this, entry);
                        super.addEvent(new MemberMenu(this, entry).buildMenu());
                        super.addMessage((byte) 1, GameTextTranslator.getInstance().translate("移出黑名单"), this, entry);
                        super.setOverlayVisible(true);
                        return;
                    }
                    return;
                } else {
                    return;
                }
            // Switching tabs empties a list, so it is fetched again when next shown: the friends
            // when leaving tab 1, the mentors when leaving tab 2, and the blacklist (tab 4, reached
            // only from tab 3) when leaving tab 3. The spouse reply replaces its own list.
            case -4:
                // sel is read after reset and before handleKey, so it holds the tab being left.
                // The list is emptied only if handleKey returns true.
                this.tabs.reset(true);
                byte sel = this.tabs.getSelectedIndex();
                if (this.tabs.handleKey((byte) 3)) {
                    if (sel == 1) {
                        GameState.getInstance().friends.removeAllElements();
                        return;
                    } else if (sel == 2) {
                        GameState.getInstance().mentors.removeAllElements();
                        return;
                    } else if (sel == 3) {
                        GameState.getInstance().blacklist.removeAllElements();
                        return;
                    } else {
                        return;
                    }
                } else {
                    return;
                }
            case -3:
                this.tabs.reset(true);
                byte sel2 = this.tabs.getSelectedIndex();
                if (this.tabs.handleKey((byte) 2)) {
                    if (sel2 == 1) {
                        GameState.getInstance().friends.removeAllElements();
                        return;
                    } else if (sel2 == 2) {
                        GameState.getInstance().mentors.removeAllElements();
                        return;
                    } else if (sel2 == 3) {
                        GameState.getInstance().blacklist.removeAllElements();
                        return;
                    } else {
                        return;
                    }
                } else {
                    return;
                }
            case -2:
                // After moving the selection, refreshSelection checks the newly selected entry.
                this.tabs.handleKey((byte) 1);
                refreshSelection();
                return;
            case -1:
                this.tabs.handleKey((byte) 0);
                refreshSelection();
                return;
            default:
                return;
        }
    }

    public final void onSelect(int selected) {
    }

    public final void onPointer(int x, int y) {
    }

    /**
     * The team and spouse vectors are left as they are. Only friends, mentors and blacklist are
     * emptied.
     */
    public final void onHide() {
        GameState.getInstance().friends.removeAllElements();
        GameState.getInstance().mentors.removeAllElements();
        GameState.getInstance().blacklist.removeAllElements();
        instance = null;
    }

    public final void paintTitle(Graphics g, short x, short y, short w) {
        // Anchor 17 is Graphics.TOP | Graphics.HCENTER, so the title is centred on x + w/2.
        UiDraw.drawWhiteShadowText(g, GameTextTranslator.getInstance().translate("MY FRIENDS"), x + (w / 2), y, 17);
    }

    public final void paintBottomBar(Graphics g, short x, short y, short w, short h) {
        // With an item selected on any tab, OPTIONS and CLOSE are drawn; otherwise only CLOSE.
        if (this.tabs.getSelectedDetail() == null) {
            UiDraw.drawLeftRightLabels(g, null, GameTextTranslator.getInstance().translate("CLOSE"), x, y, w, h);
        } else {
            UiDraw.drawLeftRightLabels(g, GameTextTranslator.getInstance().translate("OPTIONS"), GameTextTranslator.getInstance().translate("CLOSE"), x, y, w, h);
        }
    }

    public final void paintContent(Graphics g, short x, short y, short w, short h, int height) {
        // The mentor tab gives up three text lines at the bottom to GameState.chatInput. For
        // example, with lineHeight 16 the list gets h - 48 and the text box starts at y + h - 48
        // with height 49.
        if (this.tabs.getSelectedIndex() == 2) {
            this.tabs.setBounds(x, y, w, h - (UiConstants.lineHeight * 3));
            this.tabs.paint(g);
            ItemGridPanel.drawWrappedText(g, 16764006, GameState.getInstance().chatInput.toCharArray(), x, (y + h) - (UiConstants.lineHeight * 3), w, (UiConstants.lineHeight * 3) + 1, UiConstants.lineHeight, 0);
            return;
        }
        this.tabs.setBounds(x, y, w, h);
        this.tabs.paint(g);
    }

    /**
     * The remaining Screen and listener methods do nothing or return fixed values.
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

    /**
     * Matches the command's label against the same translated strings onKey used to build the
     * menu, and the first match wins. The add and leave-mentor commands carry null data, so entry
     * is null for them and neither branch reads it.
     */
    public final void onAction(MenuItem command) {
        super.clearOverlay();
        BuffEntry entry = (BuffEntry) command.getData();
        if (GameTextTranslator.getInstance().translate("查看").equals(command.getLabel())) {
            PacketSender.sendIntByteBoolPacket(entry.playerId, (byte) 0, true);
        } else if (GameTextTranslator.getInstance().translate("添加").equals(command.getLabel())) {
            // Opens a one-field form limited to 10 characters, with this screen passed in as its
            // listener. onChoice sends whatever is entered.
            String[] labels = {"请输入对方角色名:"};
            String[] defaults = {""};
            int[] maxSizes = {10};
            int[] modes = {0};
            Display.getDisplay(GameCanvas.getInstance().midlet).setCurrent(new InputForm(GameTextTranslator.getInstance().translate("添加好友"), labels, defaults, null, maxSizes, modes, false, this));
        } else if (GameTextTranslator.getInstance().translate("删除").equals(command.getLabel())) {
            // Delete and unblock send the request, remove the entry locally, then refresh the
            // selected tab through getInstance().
            PacketSender.sendByteIntPacket((byte) 0, entry.playerId);
            GameState.getInstance().friends.removeElement(entry);
            getInstance().onShow();
        } else if (GameTextTranslator.getInstance().translate("移出黑名单").equals(command.getLabel())) {
            PacketSender.sendByteIntPacket((byte) 1, entry.playerId);
            GameState.getInstance().blacklist.removeElement(entry);
            getInstance().onShow();
        } else if (GameTextTranslator.getInstance().translate("逐出师门").equals(command.getLabel())) {
            // Expel removes just that entry from mentors, while leave below clears the whole
            // mentors list. Neither one refreshes the tab.
            sendKickAction((byte) 1, entry.playerId);
            GameState.getInstance().mentors.removeElement(entry);
        } else if (GameTextTranslator.getInstance().translate("退出师门").equals(command.getLabel())) {
            sendKickAction((byte) 0, 0);
            GameState.getInstance().mentors.removeAllElements();
        } else if (GameTextTranslator.getInstance().translate("离婚").equals(command.getLabel())) {
            // Divorce and the team commands only send a packet and make no local change.
            sendDivorceAction((byte) 1, true);
        } else if (GameTextTranslator.getInstance().translate("踢出队伍").equals(command.getLabel())) {
            sendMemberAction((byte) 0, entry.playerId);
        } else if (GameTextTranslator.getInstance().translate("解散队伍").equals(command.getLabel())) {
            sendMemberAction((byte) 2, 0);
        } else if (GameTextTranslator.getInstance().translate("设为队长").equals(command.getLabel())) {
            sendMemberAction((byte) 3, entry.playerId);
        } else if (GameTextTranslator.getInstance().translate("离开队伍").equals(command.getLabel())) {
            sendMemberAction((byte) 1, 0);
        }
    }

    /**
     * The commands with no target pass 0, which gives a one-byte payload. Kick and set-leader also
     * carry the player id.
     */
    private static void sendMemberAction(byte action, int name) {
        DialogManager.getInstance().startTimeout();
        OutgoingPacket packet = new OutgoingPacket(8257);
        try {
            packet.stream().writeByte((int) action);
            // the target id is only sent when one is given
            if (name > 0) {
                packet.stream().writeInt(name);
            }
            GameState.getInstance().gameClient.send(packet.toBytes());
        } catch (IOException e) {
        }
        packet.close();
    }

    /**
     * Unlike the other senders this starts no dialog timeout. It writes the id even when it is 0,
     * as the leave-mentor command passes.
     */
    private static void sendKickAction(byte action, int name) {
        OutgoingPacket packet = new OutgoingPacket(8467);
        try {
            packet.stream().writeByte((int) action);
            packet.stream().writeInt(name);
            GameState.getInstance().gameClient.send(packet.toBytes());
        } catch (Exception e) {
        }
        packet.close();
    }

    /**
     * Public, with wait deciding whether the dialog timeout is started before the one-byte request
     * is sent.
     */
    public static void sendDivorceAction(byte action, boolean wait) {
        if (wait) {
            DialogManager.getInstance().startTimeout();
        }
        try {
            OutgoingPacket packet = new OutgoingPacket(8470);
            packet.stream().writeByte((int) action);
            GameState.getInstance().gameClient.send(packet.toBytes());
            packet.close();
        } catch (Exception e) {
        }
    }

    /**
     * Does nothing when nothing is selected. Otherwise it casts the detail to BuffEntry and passes
     * a positive loadState to onSelect.
     */
    private void refreshSelection() {
        ListItem sel;
        if ((sel = this.tabs.getSelectedDetail()) == null) {
            return;
        }
        BuffEntry entry = (BuffEntry) sel;
        if (entry.loadState > 0) {
            onSelect(entry.loadState);
        }
    }

    /**
     * Only the first form value is sent, alongside a fixed byte 0 and int 0.
     */
    public final void onChoice(String[] values, String action, Object data) {
        PacketSender.sendByteIntStringPacket((byte) 0, 0, values[0]);
    }
}
