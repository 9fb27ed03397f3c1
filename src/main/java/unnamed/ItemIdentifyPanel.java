/*
 * Shows the result of a crafting action: a heading, the crafted item's name and a row of
 * selectable buttons, with an extra notice line and an extra identify button when the item is
 * marked. The constructor sizes the scroll layout to those rows and registers this panel as its
 * listener, and drawContent hands painting to that layout. onKey moves actionState across the
 * buttons and runs the highlighted one; identify sends a request to the server and closes the
 * panel. Hiding the panel resets the item.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;

import com.ixrenia.mmorpg.wog.DialogManager;
import com.ixrenia.mmorpg.wog.GameState;

public final class ItemIdentifyPanel extends Panel2 implements Screen {
    private ScrollPanel layout = new ScrollPanel();
    private EffectEntry itemContext;
    /**
     * Index of the highlighted button, starting at 0. For a marked item 0 is identify, 1 view
     * attributes and 2 dismiss; otherwise 0 is view attributes and 1 dismiss. paintContent and
     * onKey both follow this mapping.
     */
    private byte actionState;
    private short itemId = 0;

    public ItemIdentifyPanel(short id, EffectEntry entry) {
        this.itemContext = entry;
        this.itemId = id;
        // One row each for the heading, the item name and the buttons, plus the notice row for
        // marked items; with a line height of 16 this gives 48, or 64 when marked.
        int height = UiConstants.lineHeight * 3;
        if (this.itemContext.item.marked) {
            height += UiConstants.lineHeight;
        }
        UiUtil.layoutPanel(this.layout, 215, 0, height, 0, height);
        this.layout.setListener(this);
    }

    @Override
    public final void onSelect(int itemIndex) {
    }

    @Override
    public final void onHide() {
        // Resets the shown item's state whenever the panel is hidden, whichever button closed it.
        this.itemContext.item.reset();
    }

    @Override
    public final void onKey(int action) {
        // -7 closes the panel, -6 and -5 run the highlighted button, -4 moves the highlight right
        // and -3 moves it left.
        switch (action) {
            case -7:
                destroy();
                return;
            case -6:
            case -5:
                if (this.itemContext.item.marked) {
                    if (this.actionState == 0) {
                        short id = this.itemId;
                        long timestamp = this.itemContext.timestamp;
                        // ask the server to identify the crafted item
                        DialogManager.getInstance().startTimeout();
                        OutgoingPacket packet = new OutgoingPacket(8457);
                        try {
                            packet.stream().writeShort(id);
                            packet.stream().writeLong(timestamp);
                            GameState.getInstance().gameClient.send(packet.toBytes());
                        } catch (IOException e) {
                        }
                        // Runs whether or not the write succeeded, because the IOException is
                        // swallowed, so choosing identify always closes the panel.
                        packet.close();
                        destroy();
                    } else if (this.actionState == 1) {
                        // View attributes is not available: a popup saying the feature is closed
                        // during the trial period is added on top of this panel.
                        super.addChild(new PopupDialog("", "体验期间此功能暂不开放!"));
                    } else if (this.actionState == 2) {
                        destroy();
                    }
                } else if (this.actionState == 0) {
                    super.addChild(new PopupDialog("", "体验期间此功能暂不开放!"));
                } else if (this.actionState == 1) {
                    destroy();
                }
                return;
            case -4:
                // Moving right stops at the last button, which is 2 for marked items and 1
                // otherwise.
                if (this.itemContext.item.marked) {
                    if (this.actionState == 0) {
                        this.actionState = (byte) 1;
                        return;
                    } else if (this.actionState == 1) {
                        this.actionState = (byte) 2;
                        return;
                    } else {
                        return;
                    }
                } else if (this.actionState == 0) {
                    this.actionState = (byte) 1;
                    return;
                } else {
                    return;
                }
            case -3:
                // Moving left stops at 0.
                if (this.itemContext.item.marked) {
                    if (this.actionState == 2) {
                        this.actionState = (byte) 1;
                        return;
                    } else if (this.actionState == 1) {
                        this.actionState = (byte) 0;
                        return;
                    } else {
                        return;
                    }
                } else if (this.actionState == 1) {
                    this.actionState = (byte) 0;
                    return;
                } else {
                    return;
                }
            default:
                return;
        }
    }

    @Override
    public final void drawContent(Graphics graphics) {
        this.layout.paint(graphics);
    }

    @Override
    public final void onPointer(int xPos, int yPos) {
    }

    @Override
    public final void paintBottomBar(Graphics graphics, short width, short height, short contentX, short contentY) {
    }

    @Override
    public final void paintTitle(Graphics graphics, short height, short width, short paddingY) {
    }

    @Override
    public final void paintContent(Graphics graphics, short x1, short y1, short width, short height, int cursor) {
        UiDraw.drawColorText(graphics, 11848669, GameTextTranslator.getInstance().translate("您制造出了:"), x1, y1, 20);
        short y1Offset = (short) (y1 + UiConstants.lineHeight);
        CraftScreen.paintItemName(graphics, this.itemContext.item, x1, y1Offset);
        short y1Offset2 = (short) (y1Offset + UiConstants.lineHeight);
        if (this.itemContext.item.marked) {
            UiDraw.drawColorText(graphics, 11848669, GameTextTranslator.getInstance().translate("此装备需要鉴定后才可使用"), x1, y1Offset2, 20);
            short y1Offset3 = (short) (y1Offset2 + UiConstants.lineHeight);
            // All buttons share one width, the identify label's width plus 4; with a 48-pixel
            // label each button is 52 wide, and the buttons start at x1, x1 + 56 and x1 + 112.
            int btnWidth = ItemGridPanel.stringWidth(graphics.getFont(), "立刻鉴定") + 4;
            UiDraw.drawTitledBox(graphics, this.actionState == 0, "立刻鉴定", x1, y1Offset3, btnWidth);
            short x1Offset = (short) (x1 + (btnWidth + 4));
            UiDraw.drawTitledBox(graphics, this.actionState == 1, "查看属性", x1Offset, y1Offset3, btnWidth);
            UiDraw.drawTitledBox(graphics, this.actionState == 2, "我知道了", (short) (x1Offset + (btnWidth + 4)), y1Offset3, btnWidth);
            return;
        }
        // Measures the identify label even though it is not drawn here, so both layouts keep the
        // same button width; the row sits one line higher because there is no notice line.
        int btnWidth2 = ItemGridPanel.stringWidth(graphics.getFont(), "立刻鉴定") + 4;
        UiDraw.drawTitledBox(graphics, this.actionState == 0, "查看属性", x1, y1Offset2, btnWidth2);
        UiDraw.drawTitledBox(graphics, this.actionState == 1, "我知道了", (short) (x1 + (btnWidth2 + 4)), y1Offset2, btnWidth2);
    }

    @Override
    public final void setListener(ScreenListener2 parent) {
    }

    @Override
    public final void setActive(boolean state) {
    }

    @Override
    public final boolean isModal() {
        return false;
    }

    @Override
    public final ListItem getTarget() {
        return null;
    }

    @Override
    public final int getMinWidth() {
        return 0;
    }

    @Override
    public final int getMinHeight() {
        return 0;
    }
}
