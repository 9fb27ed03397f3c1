/*
 * Singleton screen that lists swappable set items in an ItemGridPanel and shows, for the focused
 * entry, the materials it needs and how many of each the player holds. setItems must run before
 * the screen is painted or keyed, because itemList starts null. equipIds and equipCounts are
 * public parallel arrays set from outside and read by countOf. Keys -6 and -5 open a view/swap
 * menu handled by onAction, which asks for item details or sends the swap request with the item's
 * instance id. onHide drops the singleton, so the next getInstance builds a fresh screen.
 */
package unnamed;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import com.ixrenia.mmorpg.wog.DialogManager;
import com.ixrenia.mmorpg.wog.GameState;

public final class EquipSwapScreen extends Panel2 implements Screen, ActionListener {
    private ScrollPanel panel = new ScrollPanel();
    private ItemGridPanel itemList;
    private static EquipSwapScreen instance = null;

    /**
     * Parallel to equipCounts: index i of each describes the same item id.
     */
    public int[] equipIds;

    public short[] equipCounts;

    /**
     * Height of the wrapped hint text, measured once on the first paint; -1 means not measured
     * yet.
     */
    private int cachedHeight = -1;

    private char[] hintText = "我这里提供英雄套装的置换，看看那款适合你吧".toCharArray();
    private int borderColor = 3484189;

    public static EquipSwapScreen getInstance() {
        if (instance == null) instance = new EquipSwapScreen();
        return instance;
    }

    private EquipSwapScreen() {
        UiUtil.layoutPanel(this.panel, 230, -1, 500, -1, 5 * UiConstants.lineHeight);
        this.panel.setListener(this);
    }

    /**
     * The first ItemGridPanel argument is 50 for an empty vector and otherwise the size plus 30,
     * so 12 entries give 42.
     */
    public final void setItems(Vector vector) {
        if (vector.size() == 0) {
            this.itemList = new ItemGridPanel((short)50, vector, 16);
        } else {
            this.itemList = new ItemGridPanel((short)(vector.size() + 30), vector, 16);
        }
    }

    public final void onSelect(int paramInt) {
    }

    public final void onHide() {
        instance = null;
    }

    public final void onKey(int paramInt) {
        if (paramInt == -7) {
            destroy();
        } else if (paramInt == -1) {
            this.itemList.handleKey((byte)0);
        } else if (paramInt == -2) {
            this.itemList.handleKey((byte)1);
        } else if (paramInt == -3) {
            this.itemList.handleKey((byte)2);
        } else if (paramInt == -4) {
            this.itemList.handleKey((byte)3);
        } else if (paramInt == -6 || paramInt == -5) {
            // The overlay is cleared even when no grid entry is focused, so an old menu does not
            // stay up.
            super.clearOverlay();
            ListItem listItem;
            if ((listItem = this.itemList.getTarget()) == null) {
                return;
            }
            // Both entries carry the same focused target cast to EffectEntry, so the grid must
            // hold EffectEntry items; onAction tells them apart by label alone.
            super.addMessage((byte)0, GameTextTranslator.getInstance().translate("VIEW"), this, (EffectEntry)listItem);
            super.addMessage((byte)0, GameTextTranslator.getInstance().translate("置换"), this, (EffectEntry)listItem);
            super.setOverlayVisible(true);
        }
    }

    public final void drawContent(Graphics paramGraphics) {
        this.panel.paint(paramGraphics);
    }

    public final void onPointer(int paramInt1, int paramInt2) {
    }

    public final void paintBottomBar(Graphics paramGraphics, short paramShort1, short paramShort2, short paramShort3, short paramShort4) {
        UiDraw.drawLeftRightLabels(paramGraphics,
                GameTextTranslator.getInstance().translate("换取"),
                GameTextTranslator.getInstance().translate("关闭"),
                paramShort1, paramShort2, paramShort3, paramShort4);
    }

    public final void paintTitle(Graphics paramGraphics, short paramShort1, short paramShort2, short paramShort3) {
        UiDraw.drawWhiteShadowText(paramGraphics,
                GameTextTranslator.getInstance().translate("装备置换"),
                paramShort1 + paramShort3 / 2, paramShort2, 17);
    }

    public final void paintContent(Graphics paramGraphics, short paramShort1, short paramShort2, short paramShort3, short paramShort4, int paramInt) {
        if (this.hintText != null) {
            ItemGridPanel.drawWrappedText(paramGraphics, 16777215, this.hintText, paramShort1, paramShort2, paramShort3, paramShort4, UiConstants.lineHeight, 0);
            // Measured right after the first draw, when a Graphics font is at hand; later frames
            // reuse the stored value.
            if (this.cachedHeight <= 0)
                this.cachedHeight = ItemGridPanel.measureRichHeight(paramGraphics.getFont(), this.hintText, paramShort3, UiConstants.lineHeight);
        }
        short boxY = (short) (paramShort2 + this.cachedHeight);
        // The bevel box starts right under the hint text and is four lines plus 5 pixels tall; the
        // grid sits inside it, 2 pixels down and 5 pixels in from each side.
        UiDraw.drawBevelBox(paramGraphics, this.borderColor, paramShort1, boxY, paramShort3 - 2, (UiConstants.lineHeight << 2) + 5);
        short listY = (short) (boxY + 2);
        this.itemList.setBounds(paramShort1 + 5, listY, paramShort3 - 10, UiConstants.lineHeight << 2);
        this.itemList.paint(paramGraphics);
        // Details start 7 pixels below the grid's four lines, just past the box.
        short detailY = (short) (listY + ((UiConstants.lineHeight << 2) + 7));
        ListItem listItem;
        if ((listItem = this.itemList.getTarget()) instanceof EffectEntry) {
            Item2 item2 = ((EffectEntry)listItem).item;
            // drawWrappedText returns the height it used, which moves the material rows below the
            // heading.
            short lineY = (short) (detailY + (short) ItemGridPanel.drawWrappedText(paramGraphics, 16777215,
                    (new StringBuffer())
                            .append("<c=0xB4CBDD>置换套装<")
                            .append(item2.name)
                            .append(">需要的材料:</c>")
                            .toString().toCharArray(),
                    paramShort1, detailY, paramShort3, paramShort4, UiConstants.lineHeight, 0));
            if (item2.components != null) {
                for (byte b = 0; b < item2.components.length; b++) {
                    // Each row starts with the material's slot image, whose returned width plus 3
                    // places the name; components and pendingTargets share the index, so they must
                    // be the same length.
                    int offset = UiDraw.drawItemSlot(paramGraphics, paramShort1, lineY, item2.components[b], item2.pendingTargets[b], true, true, true)[0] + 3;
                    UiDraw.drawColorText(paramGraphics, 65280,
                            (new StringBuffer())
                                    .append(item2.components[b].name)
                                    .append("(拥有")
                                    .append(countOf(item2.components[b].instanceId))
                                    .append("个)")
                                    .toString(),
                            paramShort1 + offset, lineY, 20);
                    lineY += UiConstants.lineHeight;
                }
            }
            // A cost line is shown only for currency type 0 with a positive price.
            if (item2.currencyType == 0 && item2.price > 0) {
                ItemGridPanel.drawRichText(paramGraphics, 16777215, UiUtil.costText(item2.price).toCharArray(), paramShort1, lineY, paramShort3, 0);
            }
        }
    }

    /**
     * Linear lookup of how many of an item the player holds; returns 0 when no ids were supplied
     * or the id is absent.
     */
    private int countOf(int paramInt) {
        if (this.equipIds == null)
            return 0;
        for (byte b = 0; b < this.equipIds.length; b++) {
            if (this.equipIds[b] == paramInt)
                return this.equipCounts[b];
        }
        return 0;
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
        if (GameTextTranslator.getInstance().translate("VIEW").equals(paramMenuItem.getLabel())) {
            ItemMenuScreen.sendItemPacket((byte)0, (byte)2, 0, (short)0, 0L, ((EffectEntry)paramMenuItem.getData()).item.instanceId, (byte)0, (short)0, (byte)0);
        } else if (GameTextTranslator.getInstance().translate("置换").equals(paramMenuItem.getLabel())) {
            EffectEntry effectEntry = (EffectEntry)paramMenuItem.getData();
            DialogManager.getInstance().startTimeout();
            // The swap request is sent as raw bytes through gameClient, and close runs whether or
            // not writing failed.
            OutgoingPacket outgoingPacket = new OutgoingPacket(8480);
            try {
                outgoingPacket.stream().writeInt(effectEntry.item.instanceId);
                GameState.getInstance().gameClient.send(outgoingPacket.toBytes());
            } catch (IOException iOException) {}
            outgoingPacket.close();
        }
    }
}
