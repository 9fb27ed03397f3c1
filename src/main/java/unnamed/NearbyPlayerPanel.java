/*
 * Singleton panel that lists nearby players one page at a time. onShow and the paging keys send a
 * request carrying pageSize and a page number, and setItems hands the received list to the
 * scrollable list. Confirming on a highlighted player opens an overlay with a pathfind option and
 * a cancel option. onAction refuses with a warning popup when the focused player is marked;
 * otherwise it starts a PathMoveTask on a new thread for the pathfind choice. In both of those
 * outcomes it destroys the panel. destroy clears the singleton, so the next getInstance builds a
 * fresh panel.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import com.ixrenia.mmorpg.wog.DialogManager;
import com.ixrenia.mmorpg.wog.GameState;

public final class NearbyPlayerPanel extends Panel2 implements Screen, ActionListener {
    private ScrollPanel panel = new ScrollPanel();
    private ScrollableList playerList;
    /**
     * Number of entries requested per page, written as the first byte of each request.
     */
    public byte pageSize = 20;
    public byte page = 1;
    public byte pageCount = 1;
    /**
     * Created lazily by getInstance and reset to null by destroy.
     */
    private static NearbyPlayerPanel instance;

    public static NearbyPlayerPanel getInstance() {
        if (instance == null) {
            instance = new NearbyPlayerPanel();
        }

        return instance;
    }

    public final void onShow() {
        this.playerList.refreshMarquee();
        // Requests the stored page again each time the panel is shown.
        this.sendPage(this.page);
    }

    public final void setItems(Vector items) {
        this.playerList.setItems(items);
    }

    public final void destroy() {
        instance = null;
        super.destroy();
    }

    private NearbyPlayerPanel() {
        (new UiUtil()).layoutPanel(this.panel, 230, -1, 500, -1, 0);
        this.panel.setListener(this);
        // In a fresh instance playerList is still null here, so the constructor always creates a
        // new focused list.
        if (this.playerList == null) {
            this.playerList = new ScrollableList(new Vector());
            this.playerList.setFocused(true);
        } else {
            this.playerList.refreshMarquee();
        }

    }

    public final void drawContent(Graphics g) {
        this.panel.paint(g);
    }

    public final void onSelect(int index) {
    }

    public final void onKey(int key) {
        switch(key) {
            // -7 closes the panel, -6 and -5 open the options overlay, -4 and -3 request the next
            // or previous page, and -2 and -1 move the list selection.
            case -7:
                this.destroy();
                return;
            case -6:
            case -5:
                ListItem item;
                // With no highlighted player, no overlay opens.
                if ((item = this.playerList.getTarget()) == null) {
                    return;
                }

                this.clearOverlay();
                // Both menu items carry the selected entry as their data, so onAction can read its
                // ids.
                this.addMessage((byte)1, GameTextTranslator.getInstance().translate("寻径"), this, item);
                this.addMessage((byte)1, GameTextTranslator.getInstance().translate("CANCEL"), this, item);
                this.setOverlayVisible(true);
                return;
            case -4:
                // Only a request is sent here; this.page itself is not changed by this method.
                this.sendPage((byte)(this.page + 1));
                break;
            case -3:
                this.sendPage((byte)(this.page - 1));
                return;
            case -2:
                this.playerList.handleKey((byte)1);
                return;
            case -1:
                this.playerList.handleKey((byte)0);
        }

    }

    private void sendPage(byte page) {
        // Starts the dialog wait before sending; write or send failures are swallowed, and the
        // packet is closed either way.
        DialogManager.getInstance().startTimeout();
        OutgoingPacket packet = new OutgoingPacket(8560);

        try {
            packet.stream().writeByte(this.pageSize);
            packet.stream().writeByte(page);
            GameState.getInstance().gameClient.send(packet.toBytes());
        } catch (Exception ex) {
        }

        packet.close();
    }

    public final void onPointer(int x, int y) {
    }

    public final void onHide() {
    }

    public final void paintBottomBar(Graphics g, short x, short y, short w, short h) {
        UiDraw.drawLeftRightLabels(g, GameTextTranslator.getInstance().translate("OPTIONS"), GameTextTranslator.getInstance().translate("CLOSE"), x, y, w, h);
    }

    public final void paintTitle(Graphics g, short x, short y, short w) {
        UiDraw.drawWhiteShadowText(g, "附近玩家", x + w / 2, y, 17);
    }

    public final void paintContent(Graphics g, short x, short y, short w, short h, int scrollY) {
        // The list height leaves one font height plus 10 pixels at the bottom for the page
        // indicator.
        this.playerList.setBounds(x, y + scrollY, w, h - UiConstants.fontHeight - 10);
        this.playerList.paint(g);
        short titleY;
        // The page indicator "page / pageCount" is drawn one font height above the bottom of the
        // content area, centred horizontally.
        short textY = (short)((titleY = (short)(y + h)) - UiConstants.fontHeight);
        UiDraw.drawColorText(g, 11848669, (new StringBuffer()).append(this.page).append(" / ").append(this.pageCount).toString(), x + w / 2, textY, 17);
    }

    public final void setListener(ScreenListener2 listener) {
    }

    public final boolean isModal() {
        return false;
    }

    public final ListItem getTarget() {
        return null;
    }

    public final void setActive(boolean active) {
    }

    public final int getMinWidth() {
        return 0;
    }

    public final int getMinHeight() {
        return 0;
    }

    public final void onAction(MenuItem item) {
        this.clearOverlay();
        // The scene map's focused object is cast to PlayerData; when it is marked, a warning popup
        // is added and the panel stays open.
        if (((PlayerData)SceneMap.getInstance().getFocus().getHost()).marked) {
            this.addChild(new PopupDialog("警告", "您正在摆摊中，不能寻径！"));
        } else {
            BuffEntry target = (BuffEntry)item.getData();
            // The label is compared with the translated pathfind text, so only that choice starts
            // movement, while cancel just closes the panel.
            if (GameTextTranslator.getInstance().translate("寻径").equals(item.getLabel())) {
                // Movement runs on its own thread and uses the entry's titleId and badgeId.
                new Thread(new PathMoveTask(target.titleId, target.badgeId)).start();
            }

            this.destroy();
        }
    }
}
