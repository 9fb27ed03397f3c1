/*
 * Holds one reusable screen that shows an equipment entry, two bless counters and the material a
 * bless needs, and turns key presses into server requests. getInstance builds it lazily, and
 * callers must set equip and material before it paints, since paintContent dereferences both. The
 * scroll panel calls back into paintTitle, paintContent and paintBottomBar. onKey moves the focus
 * between the change-equipment box and the buy-or-bless box and acts on confirm. onHide resets the
 * material and drops the singleton, so the next getInstance starts again from the default counts.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class BlessingScreen extends Panel2 implements Screen {
    private ScrollPanel panel;
    private static BlessingScreen instance;
    /**
     * Which titled box has focus: 0 for change-equipment, 1 for buy-or-bless. onKey sets it and
     * paintContent highlights the matching box.
     */
    private byte mode;
    public EffectEntry equip;
    public Item2 material;
    public int needCount;
    public int haveCount;
    public int blessTimes;

    private BlessingScreen() {
        super();
        this.panel = new ScrollPanel();
        this.mode = 0;
        this.equip = null;
        this.material = null;
        // With these defaults haveCount 2 covers needCount 1, so until a caller overwrites them
        // the second box offers to start blessing rather than to buy.
        this.needCount = 1;
        this.haveCount = 2;
        this.blessTimes = 1;
        // Panel height and content length are both eight lines. layoutPanel caps the height to the
        // screen and enables scrolling only when the content is taller than the capped height.
        UiUtil.layoutPanel(this.panel, 230, -1, ((int) UiConstants.lineHeight) << 3, -1, ((int) UiConstants.lineHeight) << 3);
        this.panel.setListener(this);
    }

    public static BlessingScreen getInstance() {
        if (instance == null) {
            instance = new BlessingScreen();
        }
        return instance;
    }

    public final void paintTitle(Graphics g, short x, short y, short w) {
        UiDraw.drawWhiteShadowText(g, GameTextTranslator.getInstance().translate
                ("\u88c5\u5907\u795d\u798f"), x + (w / 2), y, 17);
    }

    public final void paintContent(Graphics g, short x, short y, short w, short h, int state) {
        // state is the panel's scroll offset, added once so every row below moves together.
        y += state;
        byte[] slotSize = UiDraw.drawItemSlot(g, x, y, this.equip.item, 1, true, false, false);
        // The name starts 4 pixels right of the slot width that drawItemSlot returned in
        // slotSize[0].
        ItemGridPanel.drawRichText(g, 16777215, this.equip.item.getDisplayName().toCharArray(), x + slotSize[0] + 4,
                y, w - (slotSize[0] + 3), 0);
        y += UiConstants.lineHeight;
        UiDraw.drawTitledBox(g, this.mode == 0, GameTextTranslator.getInstance()
                .translate("CHANGE EQUIPMENT"), x, y, 0);
        y += UiConstants.lineHeight;
        UiDraw.drawShadowText(g, 11848669, GameTextTranslator.getInstance().translate
                ("\u88c5\u5907\u5f53\u524d\u795d\u798f\u60c5\u51b5:"), x, y, 20);
        y += UiConstants.lineHeight;
        // The two counter rows append the item's shopIndex, then its shopTab, after their
        // translated labels.
        UiDraw.drawColorText(g, 16764006, new StringBuffer().append(GameTextTranslator
                .getInstance().translate("\u5df2\u795d\u798f\u6b21\u6570\uff1a")).append(this.equip
                .item.shopIndex).toString(), x, y, 20);
        y += UiConstants.lineHeight;
        UiDraw.drawColorText(g, 16764006, new StringBuffer().append(GameTextTranslator
                .getInstance().translate("\u6700\u5927\u795d\u798f\u6b21\u6570\uff1a")).append(this.equip
                .item.shopTab).toString(), x, y, 20);
        y += UiConstants.lineHeight;
        UiDraw.drawShadowText(g, 11848669, GameTextTranslator.getInstance().translate
                ("\u4f7f\u7528\u5982\u4e0b\u6750\u6599\u8fdb\u884c\u795d\u798f:"), x, y, 20);
        y += UiConstants.lineHeight;
        UiDraw.drawFramedRect(g, x, y, 0x10, 0x10);
        // The icon is skipped when blessTimes is zero or less, but material.name is still read
        // below, so material must be non-null either way.
        if (this.blessTimes > 0) {
            this.material.drawIcon(g, x, y);
        }
        // A count badge is drawn at the icon's bottom-right only for more than one unit: needCount
        // 3 shows 3, needCount 1 shows nothing.
        if (this.needCount > 1) {
            UiDraw.drawNumber(g, com.ixrenia.mmorpg.wog.GameResources.smallNumbersIcon, this.needCount,
                    x + 0x10, (y + 0x10 - com.ixrenia.mmorpg.wog.GameResources.smallNumbersIcon.getHeight()), 8);
        }
        // Shows owned/needed after the name, e.g. 2 owned of 3 needed gives (2/3).
        UiDraw.drawColorText(g, 16776960, new StringBuffer().append(this.material.name)
                .append("(").append(this.haveCount).append("/").append(this.needCount).append(")").toString(),
                x + 0x10 + 4, y, 20);
        y += UiConstants.lineHeight;
        // When there are too few units, the second box becomes a buy offer for the material;
        // otherwise it carries the start-blessing label. onKey makes the same test, so the label
        // and the action agree.
        if (this.haveCount < this.needCount) {
            UiDraw.drawTitledBox(g, this.mode == 1, GameTextTranslator.getInstance().
                    translate(new StringBuffer().append("\u8d2d\u4e70\"").append(this.material.name)
                            .append("\"").toString()), x, y, 0);
        } else {
            UiDraw.drawTitledBox(g, this.mode == 1, GameTextTranslator.getInstance()
                    .translate("\u5f00\u59cb\u795d\u798f"), x, y, 0);
        }
    }

    public final void drawContent(Graphics g) {
        this.panel.paint(g);
    }

    public final void onKey(int k) {
        // Key -7 closes the screen without sending anything.
        if (k == -7) {
            this.destroy();
        } else if (k == -1) {
            this.panel.setScrollState((byte) 1);
            this.mode = 0;
        } else if (k == -2) {
            this.panel.setScrollState((byte) 2);
            this.mode = 1;
        } else if (k == -6 || k == -5) {
            if (this.mode == 0) {
                // Change-equipment sends a byte-long packet with code 12 and value 0, then closes
                // the screen at once.
                com.ixrenia.mmorpg.wog.PacketSender.sendByteLongOptionalPacket((byte) 12, 0L);
                this.destroy();
            } else if (this.mode == 1) {
                if (this.haveCount < this.needCount) {
                    // When short of material, this opens a purchase dialog for it with shop type 9
                    // instead of blessing.
                    ShopPurchase shop = new ShopPurchase((byte) 9);
                    shop.openBuyDialog(new ItemInfo(this.material));
                } else {
                    // Starts the dialog timeout before sending request 28705 with no body, then
                    // closes the outgoing packet.
                    com.ixrenia.mmorpg.wog.DialogManager.getInstance().startTimeout();
                    OutgoingPacket p = new OutgoingPacket(28705);
                    p.send();
                    p.close();
                }
            }
        }
    }

    public final void onPointer(int a, int b) {
    }

    public final void setListener(ScreenListener2 l) {
    }

    public final boolean isModal() {
        return false;
    }

    public final void setActive(boolean a) {
    }

    public final void onSelect(int b) {
        // Selecting an entry resets the scroll state to 0.
        this.panel.setScrollState((byte) 0);
    }

    public final void onHide() {
        // Resets the material, then clears the static instance so the next getInstance builds a
        // fresh screen with default counts.
        this.material.reset();
        this.material = null;
        instance = null;
    }

    public final void paintBottomBar(Graphics g, short x, short y, short w, short h) {
        UiDraw.drawLeftRightLabels(g, GameTextTranslator.getInstance()
                        .translate("OK"), GameTextTranslator.getInstance().translate
                        ("CLOSE"), x, y, w, h);
    }

    public final int getMinHeight() {
        return 0;
    }

    public final int getMinWidth() {
        return 0;
    }

    public final ListItem getTarget() {
        return null;
    }
}
