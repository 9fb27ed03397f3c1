/*
 * Shows the chat room as a tabbed FocusGroup of eight ScrollableList views, each bound to one of
 * Notifier's message lists, above a ScrollPanel whose area also opens channel selection when
 * tapped. Key presses switch tabs and tell Notifier which channel is active, move the selection
 * within a list, or open an overlay menu of actions for the selected message. That menu's items
 * call back into onAction here and into a MemberMenu. While the info window is switched on, moving
 * the selection starts an Animation of the selected item's hint, which drawContent plays until it
 * reports that it is done. Each draw also re-marks tabs 1 to 7 from Notifier's mute state.
 */
package unnamed;

import com.ixrenia.mmorpg.wog.GameState;
import com.ixrenia.mmorpg.wog.PacketSender;
import javax.microedition.lcdui.Graphics;

public final class ChatScreen extends Panel2 implements Screen, ActionListener{
    private FocusGroup menu;
    private ScrollableList msgAll;
    private ScrollableList msgWorld;
    private ScrollableList msgGuild;
    private ScrollableList msgTeam;
    private ScrollableList msgSys;
    private ScrollableList msgPrivate;
    private ScrollableList msgCamp;
    private ScrollableList msgAnn;
    /**
     * Info-window switch flipped by the toggle overlay item; while true, selection moves start a
     * hint preview.
     */
    private boolean showMenu;
    private ScrollPanel bulletin;
    /**
     * Current hint preview; it is cleared on any key and when draw reports that it has finished.
     */
    private Animation animation;

    public ChatScreen() {
        this.menu = new FocusGroup();
        this.bulletin = new ScrollPanel();
        this.showMenu = false;
        UiUtil.layoutPanel(this.bulletin, 230, -1, 500, -1, 0);
        this.bulletin.setListener(this);
        this.menu = new FocusGroup();
        this.menu.maxChars = 1;
        this.menu.truncate = false;
        this.menu.setCursorVisible(true);
        // Tab order defines the menu indices: this list is index 0 and each later addItem takes
        // the next index, which getSelectedTab and drawContent turn into channel numbers by
        // subtracting 1.
        this.msgAll = new ScrollableList(Notifier.getInstance().allMessages);
        this.msgAll.setSeparator(GameTextTranslator.getInstance().translate("综合"));
        this.menu.addItem(this.msgAll);
        this.msgWorld = new ScrollableList(Notifier.getInstance().worldMessages);
        this.msgWorld.setSeparator(GameTextTranslator.getInstance().translate("WORLD"));
        this.menu.addItem(this.msgWorld);
        this.msgCamp = new ScrollableList(Notifier.getInstance().guildMessages);
        this.msgCamp.setSeparator(GameTextTranslator.getInstance().translate("阵营"));
        this.menu.addItem(this.msgCamp);
        this.msgGuild = new ScrollableList(Notifier.getInstance().teamMessages);
        this.msgGuild.setSeparator(GameTextTranslator.getInstance().translate("区域"));
        this.menu.addItem(this.msgGuild);
        this.msgSys = new ScrollableList(Notifier.getInstance().systemMessages);
        this.msgSys.setSeparator(GameTextTranslator.getInstance().translate("PRIVIDER"));
        this.menu.addItem(this.msgSys);
        this.msgTeam = new ScrollableList(Notifier.getInstance().announcements);
        this.msgTeam.setSeparator(GameTextTranslator.getInstance().translate("TEAM"));
        this.menu.addItem(this.msgTeam);
        this.msgAnn = new ScrollableList(Notifier.getInstance().privateMessages);
        this.msgAnn.setSeparator(GameTextTranslator.getInstance().translate("GUILD"));
        this.menu.addItem(this.msgAnn);
        this.msgPrivate = new ScrollableList(Notifier.getInstance().notices);
        this.msgPrivate.setSeparator(GameTextTranslator.getInstance().translate("BULLETIN"));
        this.menu.addItem(this.msgPrivate);
    }

    public final void onSelect(int n) {
    }

    public final void onHide() {
    }

    /**
     * Returns the tab index minus one, e.g. the fourth tab (index 3) gives channel 2, and the
     * first tab gives -1, the same value sent when the screen closes.
     */
    private byte getSelectedTab() {
        return (byte) (this.menu.getSelectedIndex() - 1);
    }

    public final void onKey(int n) {
        // Any key stops a running preview; the movement keys below may start a new one.
        this.animation = null;
        switch (n) {
            case -7: {
                // Clears the active channel before destroying the screen.
                Notifier.getInstance().setActiveChannel((byte) -1);
                this.destroy();
                return;
            }

            case -4: {
                // Both tab keys reset the group and move it with code 3 or 2, then report the
                // newly selected tab's channel to Notifier.
                this.menu.reset(true);
                this.menu.handleKey((byte) 3);
                Notifier.getInstance().setActiveChannel(getSelectedTab());
                return;
            }
            case -3: {
                this.menu.reset(true);
                this.menu.handleKey((byte) 2);
                Notifier.getInstance().setActiveChannel(getSelectedTab());
                return;
            }
            case -6:
            case -5: {
                ChatMessage message;
                final ChatScreen chatPanel = this;
                // With nothing selected, no overlay opens.
                if (chatPanel.menu.getSelectedDetail() == null) {
                    return;
                }
                if (chatPanel.menu.getSelectedDetail() == null) {
                    message = null;
                } else {
                    message = (ChatMessage) chatPanel.menu.getSelectedDetail().getData();
                    // own messages and system messages get no player actions
                    if (message.playerId <= 0
                            || message.playerId == SceneMap.getInstance().getFocus().id) {
                        // A null message leaves only the info-window toggle and the cancel item in
                        // the overlay.
                        message = null;
                    }
                }
                // The overlay is rebuilt on each open, in this order: view, item (only when itemId
                // is positive), interaction submenu, info-window toggle, cancel.
                chatPanel.clearOverlay();
                if (message != null) {
                    chatPanel.addMessage((byte) 1, GameTextTranslator.getInstance().translate("VIEW"), chatPanel, message);
                    if (message.itemId > 0) {
                        chatPanel.addMessage((byte) 1, GameTextTranslator.getInstance().translate("物品"), chatPanel, message);
                    }
                    chatPanel.addEvent(new MemberMenu(chatPanel, message).buildMenu());
                }
                // The toggle item carries no data; onAction recognises it by its label before it
                // reads any data.
                chatPanel.addMessage((byte) 1, MemberMenu.getToggleLabel(chatPanel.showMenu), chatPanel, null);
                // Cancel carries the message, but onAction has no branch for its label, so
                // choosing it only clears the overlay.
                chatPanel.addMessage((byte) 1, GameTextTranslator.getInstance().translate("CANCEL"), chatPanel, message);
                chatPanel.setOverlayVisible(true);
                return;
            }
            case -2: {
                this.menu.handleKey((byte) 1);
                this.startPreview();
                ScrollableList myList = (ScrollableList) this.menu.getItem(this.menu.getSelectedIndex());
                // Reaching the last entry turns auto-scroll on; moving with code 0 turns it off in
                // every case.
                if (myList.isLastSelected()) {
                    myList.setAutoScroll(true);
                    return;
                }
                break;
            }
            case -1: {
                this.menu.handleKey((byte) 0);
                this.startPreview();
                ((ScrollableList) this.menu.getItem(this.menu.getSelectedIndex())).setAutoScroll(false);
                return;
            }
            // 48 is Canvas.KEY_NUM0; it opens channel selection with a fresh MemberMenu as the
            // callback and passes the current tab's channel.
            case 48: {
                GameState.showChannelSelect(new MemberMenu(), this.getSelectedTab());
                return;
            }
            default: {
                return;
            }
        }
    }

    /**
     * Starts a preview only when the info window is on and an item is selected; a new preview
     * replaces any running one.
     */
    private void startPreview() {
        if (!showMenu) {
            return;
        }
        ListItem item = this.menu.getSelectedDetail();
        if (item == null) {
            return;
        }
        this.animation = new Animation(item.getHint());
        this.animation.start();
    }

    public final void drawContent(Graphics g) {
        this.bulletin.paint(g);

        // Tab i is highlighted from the mute state of channel i - 1, matching getSelectedTab; tab
        // 0 is not updated here.
        menu.setHighlighted((byte) 1, Notifier.getInstance().isChannelMuted((byte) 0));
        menu.setHighlighted((byte) 2, Notifier.getInstance().isChannelMuted((byte) 1));
        menu.setHighlighted((byte) 3, Notifier.getInstance().isChannelMuted((byte) 2));
        menu.setHighlighted((byte) 4, Notifier.getInstance().isChannelMuted((byte) 3));
        menu.setHighlighted((byte) 5, Notifier.getInstance().isChannelMuted((byte) 4));
        menu.setHighlighted((byte) 6, Notifier.getInstance().isChannelMuted((byte) 5));
        menu.setHighlighted((byte) 7, Notifier.getInstance().isChannelMuted((byte) 6));

        if (this.animation == null)
            return;

        // When draw returns false the preview ends, so later frames skip it.
        if (!this.animation.draw(g))
            this.animation = null;
    }

    public final void onPointer(int x, int y) {
        // A tap with x strictly between 100 and 140 and y inside the bulletin's vertical span acts
        // like the 0 key; other taps are ignored.
        if (x > 100 && x < 140) {
            if ((y > this.bulletin.ey) && (y < this.bulletin.uh + this.bulletin.ey)) {
                this.onKey(48);
                return;
            }
        }
    }

    public final void paintBottomBar(Graphics graphics, short n, short n2, short n3, short n4) {
        // Anchor 17 is TOP|HCENTER, which centres the hint on the bar; its top sits one font
        // height above the bar's bottom edge.
        UiDraw.drawWhiteShadowText(graphics, GameTextTranslator.getInstance().translate("按0键聊天"), n + n3 / 2, n2 + (n4 - UiConstants.fontHeight), 17);
        UiDraw.drawLeftRightLabels(graphics, null, GameTextTranslator.getInstance().translate("CLOSE"), n, n2, n3, n4);
    }

    public final void paintTitle(Graphics graphics, short n, short n2, short n3) {
        UiDraw.drawWhiteShadowText(graphics, GameTextTranslator.getInstance().translate("CHAT ROOM"), n + n3 / 2, n2 + 1, 17);
    }

    public final void paintContent(Graphics graphics, short n, short n2, short n3, short n4, int n5) {
        // Bounds are set on every paint, so the group follows whatever area it is given.
        this.menu.setBounds(n, n2, n3, n4);
        this.menu.paint(graphics);
    }

    public final void setListener(ScreenListener2 screenListener2) {
    }

    public final void setActive(boolean bl) {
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
     * Handles the overlay items built in onKey. For the info-window toggle, turning it on starts a
     * preview at once, and turning it off leaves any running preview to finish. Other items need a
     * ChatMessage in their data; without one the overlay just closes.
     */
    public final void onAction(MenuItem menuItem) {
       if(MemberMenu.isInfoWindowLabel(menuItem.getLabel())) {
           if(showMenu) {
               showMenu = false;
           } else {
               showMenu = true;
               this.startPreview();
           }
       } else {
           final ChatMessage message;
           if ((message = (ChatMessage) menuItem.getData()) == null) {
               this.clearOverlay();
               return;
           }
           if (GameTextTranslator.getInstance().translate("VIEW").equals(menuItem.getLabel())) {
               // The long player id is narrowed to int for the packet.
               PacketSender.sendIntByteBoolPacket((int) message.playerId, (byte) 0, true);
           } else if (GameTextTranslator.getInstance().translate("物品").equals(menuItem.getLabel())) {
               // Uses the item fields carried on the chat message; the remaining arguments are
               // fixed values.
               ItemMenuScreen.sendItemPacket((byte) 0, message.sellRule, message.itemCount, (short) -1, message.itemId, 0, (byte) 0, (short) 0, (byte) 0);
           }
       }
        this.clearOverlay();
    }


}
