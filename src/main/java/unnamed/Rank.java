/*
 * Shows a list of items offered by a source identified by ownerId, titled by mode and holding
 * DropItem or EffectEntry rows, and keeps one shared instance in a static field. open must run
 * before the first paint or key, as it creates the ScrollableList and lays out the panel. In mode
 * 4 the screen only views: confirming asks for item details and closing sends nothing. In other
 * modes confirming offers pick-up, view and bag actions, pick-up requests go out through
 * sendPickup, and removeItem drops a row by its type byte, closing the screen once the list is
 * empty. onHide resets every row's item before dropping the shared instance.
 */
package unnamed;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import com.ixrenia.mmorpg.wog.DialogManager;
import com.ixrenia.mmorpg.wog.GameState;

public final class Rank extends Panel2 implements Screen, ActionListener {
    private ScrollPanel panel = new ScrollPanel();
    private ScrollableList itemList;

    /**
     * Written into every pickup and close packet to name the source of the items.
     */
    private long ownerId;

    /**
     * Chooses the title and, when 4, the view-only key handling and labels.
     */
    private byte mode;

    private Vector items = new Vector();

    private static Rank instance = null;


    public static Rank getInstance() {
        if (instance == null) instance = new Rank();
        return instance;
    }

    /**
     * Rows, list and layout are rebuilt on each call; the vector is stored by reference, so
     * removeItem edits the caller's vector too.
     */
    public final void open(byte b, long l, Vector vector) {
        this.mode = b;
        this.ownerId = l;
        this.items = vector;
        this.itemList = new ScrollableList(this.items);
        this.itemList.setFocused(true);
        // The last layout argument scales with row count: 6 rows at lineHeight 16 give 96.
        UiUtil.layoutPanel(this.panel, 230, -1, 5 * UiConstants.lineHeight, -1, this.items.size() * UiConstants.lineHeight);
        this.panel.setListener(this);
    }

    public final void removeItem(byte b) {
        // Only the first row whose type matches is removed, after its item is reset, and the loop
        // stops so the shifted indices are never walked.
        for (byte b1 = 0; b1 < this.items.size(); b1++) {
            DropItem dropItem = (DropItem)this.items.elementAt(b1);
            if (dropItem.type == b) {
                dropItem.item.reset();
                this.items.removeElementAt(b1);
                this.itemList.refresh();
                break;
            }
        }
        // An empty list closes the screen, including when nothing matched and the list was already
        // empty.
        if (this.items.size() == 0)
            destroy();
    }

    public final void onSelect(int paramInt) {

    }

    public final void onHide() {
        // Each row's item is reset whether the row is a DropItem or an EffectEntry, skipping null
        // items; other row kinds are left alone.
        for (byte b = 0; b < this.items.size(); b++) {
            Object object;
            if ((object = this.items.elementAt(b)) instanceof DropItem) {
                DropItem dropItem;
                if ((dropItem = (DropItem)this.items.elementAt(b)).item != null)
                    dropItem.item.reset();
                continue;
            }
            if (object instanceof EffectEntry) {
                EffectEntry effectEntry;
                if ((effectEntry = (EffectEntry)this.items.elementAt(b)).item != null)
                    effectEntry.item.reset();
            }
        }
        instance = null;
    }

    public final void onKey(int paramInt) {
        switch (paramInt) {
            case -7:
                // Outside mode 4 the server is told about the close with ownerId; the packet is
                // closed even if sending threw.
                if (this.mode != 4) {
                    OutgoingPacket outgoingPacket = new OutgoingPacket(8231);
                    try {
                        outgoingPacket.stream().writeLong(this.ownerId);
                        GameState.getInstance().gameClient.send(outgoingPacket.toBytes());
                    } catch (IOException iOException) {}
                    outgoingPacket.close();
                }
                destroy();
                return;
            case -6:
            case -5:
                {
                    // In mode 4, confirming skips the menu and requests details for the focused
                    // EffectEntry's item.
                    if (this.mode == 4) {
                        ItemMenuScreen.sendItemPacket((byte)0, (byte)2, 0, (short)0, 0L, ((EffectEntry)this.itemList.getTarget().getData()).item.instanceId, (byte)0, (short)0, (byte)0);
                        return;
                    }
                    DropItem dropItem;
                    // The menu opens only for rows with zero gold; for other rows the key does
                    // nothing.
                    if ((dropItem = (DropItem)this.itemList.getTarget().getData()).gold == 0) {
                        super.clearOverlay();
                        // Pick up all is offered only when more than one row is listed.
                        if (this.items.size() > 1)
                            super.addMessage((byte)2, GameTextTranslator.getInstance().translate("PICK UP ALL"), this, null);
                        super.addMessage((byte)2, GameTextTranslator.getInstance().translate("PICK UP"), this, dropItem);
                        super.addMessage((byte)2, GameTextTranslator.getInstance().translate("VIEW"), this, dropItem);
                        super.addMessage((byte)2, GameTextTranslator.getInstance().translate("整理背包"), this, dropItem);
                        super.addMessage((byte)2, GameTextTranslator.getInstance().translate("CANCEL"), this, dropItem);
                        super.setOverlayVisible(true);
                    }
                    break;
                }
            case -2:
                this.itemList.handleKey((byte)1);
                return;
            case -1:
                this.itemList.handleKey((byte)0);
                return;
            default:
                break;
        }
    }

    public final void drawContent(Graphics paramGraphics) {
        this.panel.paint(paramGraphics);
    }

    public final void onPointer(int paramInt1, int paramInt2) {
    }

    public final void paintBottomBar(Graphics paramGraphics, short paramShort1, short paramShort2, short paramShort3, short paramShort4) {
        // With rows present the left label depends on mode; with none only the close label is
        // drawn.
        if (this.items.size() > 0) {
            if (this.mode == 4) {
                UiDraw.drawLeftRightLabels(paramGraphics,
                        GameTextTranslator.getInstance().translate("查看"),
                        GameTextTranslator.getInstance().translate("关闭"),
                        paramShort1, paramShort2, paramShort3, paramShort4);
                return;
            }
            UiDraw.drawLeftRightLabels(paramGraphics,
                    GameTextTranslator.getInstance().translate("OPTIONS"),
                    GameTextTranslator.getInstance().translate("放弃"),
                    paramShort1, paramShort2, paramShort3, paramShort4);
        } else {
            UiDraw.drawLeftRightLabels(paramGraphics, null,
                    GameTextTranslator.getInstance().translate("关闭"),
                    paramShort1, paramShort2, paramShort3, paramShort4);
        }
    }

    public final void paintTitle(Graphics paramGraphics, short paramShort1, short paramShort2, short paramShort3) {
        // Modes 0 to 4 each have a title; any other mode draws none.
        if (this.mode == 1) {
            UiDraw.drawWhiteShadowText(paramGraphics,
                    GameTextTranslator.getInstance().translate("宝箱"),
                    paramShort1 + paramShort3 / 2, paramShort2 + 1, 17);
            return;
        }
        if (this.mode == 3) {
            UiDraw.drawWhiteShadowText(paramGraphics,
                    GameTextTranslator.getInstance().translate("拾取"),
                    paramShort1 + paramShort3 / 2, paramShort2 + 1, 17);
            return;
        }
        if (this.mode == 0) {
            UiDraw.drawWhiteShadowText(paramGraphics,
                    GameTextTranslator.getInstance().translate("采集物"),
                    paramShort1 + paramShort3 / 2, paramShort2 + 1, 17);
            return;
        }
        if (this.mode == 2) {
            UiDraw.drawWhiteShadowText(paramGraphics,
                    GameTextTranslator.getInstance().translate("科技制造"),
                    paramShort1 + paramShort3 / 2, paramShort2 + 1, 17);
            return;
        }
        if (this.mode == 4)
            UiDraw.drawWhiteShadowText(paramGraphics,
                    GameTextTranslator.getInstance().translate("套装升级"),
                    paramShort1 + paramShort3 / 2, paramShort2 + 1, 17);
    }

    public final void paintContent(Graphics paramGraphics, short paramShort1, short paramShort2, short paramShort3, short paramShort4, int paramInt) {
        this.itemList.setBounds(paramShort1, paramShort2, paramShort3, paramShort4);
        this.itemList.paint(paramGraphics);
    }

    public final void setListener(ScreenListener2 paramScreenListener2) {
    }

    public final void setActive(boolean paramBoolean) {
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

    public final void onAction(MenuItem paramMenuItem) {
        super.clearOverlay();
        // Actions are matched by translated label, the same strings onKey put into the menu.
        if (GameTextTranslator.getInstance().translate("VIEW").equals(paramMenuItem.getLabel())) {
            ItemMenuScreen.sendItemPacket((byte)0, (byte)2, 0, (short)0, 0L, ((DropItem)paramMenuItem.getData()).item.instanceId, (byte)0, (short)0, (byte)0);
        } else if (GameTextTranslator.getInstance().translate("PICK UP").equals(paramMenuItem.getLabel())) {
            DialogManager dialogManager = DialogManager.getInstance();
            GameTextTranslator.getInstance().translate("PICK UP,PLEASE WAITTING");
            // A single pickup starts the dialog timeout and leaves the screen open, while pick up
            // all sends and closes at once without it.
            dialogManager.startTimeout();
            sendPickup(false);
        } else if (GameTextTranslator.getInstance().translate("PICK UP ALL").equals(paramMenuItem.getLabel())) {
            sendPickup(true);
            destroy();
        } else if (GameTextTranslator.getInstance().translate("整理背包").equals(paramMenuItem.getLabel())) {
            // The bag screen is switched to mode 0 before being pushed on top of this one.
            ItemMenuScreen.getInstance().setMode((byte)0);
            ItemMenuScreen itemMenuScreen = ItemMenuScreen.getInstance();
            ScreenManager screenManager = ScreenManager.getInstance();
            screenManager.pushScreen(itemMenuScreen);
        }
    }

    private void sendPickup(boolean paramBoolean) {
        OutgoingPacket outgoingPacket = new OutgoingPacket(8230);
        try {
            outgoingPacket.stream().writeLong(this.ownerId);
            if (paramBoolean) {
                // -1 asks for every item at once
                outgoingPacket.stream().writeByte(-1);
            } else {
                // A single pickup names the focused row by its type byte, the same key removeItem
                // matches on.
                DropItem dropItem = (DropItem)this.itemList.getTarget().getData();
                outgoingPacket.stream().writeByte(dropItem.type);
            }
            GameState.getInstance().gameClient.send(outgoingPacket.toBytes());
        } catch (IOException iOException) {}
        outgoingPacket.close();
    }
}
