/*
 * Singleton panel for upgrading an equipment set. It shows the chosen item, each material with
 * owned/required counts, an upgrade-stone slot, a cost line and a start button. A cursor over
 * three rows (0..2) drives input: row 0 sends a byte/long packet and closes, row 1 toggles stone
 * use or opens a purchase dialog, and row 2 sends the upgrade request. Its public fields are
 * filled from outside; for example, the item update handler's cType 13 branch adds to stoneOwned
 * and calls onShow. onHide resets every held item and drops the singleton.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;

import com.ixrenia.mmorpg.wog.DialogManager;
import com.ixrenia.mmorpg.wog.GameResources;
import com.ixrenia.mmorpg.wog.PacketSender;

/**
 * 套装升级窗口。显示待升级的套装、所需材料列表（名称+颜色+拥有/需求）、
 * 升级石槽位（切换是否使用或打开购买菜单）、开始升级按钮。
 * 非模态。
 */
public final class UpgradeWindow extends Panel2 implements Screen {
    private static UpgradeWindow instance;
    private ScrollPanel panel = new ScrollPanel();

    /** 待升级的装备，null=尚未放入 */
    public EffectEntry equipItem = null;
    /**
     * Passed to UiUtil.costText to build the cost line above the start button.
     */
    public int upgradeStatus;
    /** 所需材料列表 */
    public Item2[] materials;
    /** 各材料所需数量 */
    public short[] requiredCounts;
    /** 各材料拥有数量 */
    public short[] ownedCounts;
    /** 升级石物品 */
    public Item2 stone;
    /** 所需升级石数量 */
    public short stoneNeeded;
    /** 拥有升级石数量 */
    public short stoneOwned;
    /** 是否使用升级石 */
    private boolean confirmed;

    public static UpgradeWindow getInstance() {
        if (instance == null) instance = new UpgradeWindow();
        return instance;
    }

    /**
     * The constructor calls onShow so the panel has a layout before the first paint.
     */
    private UpgradeWindow() { onShow(); }

    /** 按材料数量重新计算高度并布局 */
    public void onShow() {
        panel.resetScroll();
        // Height is six base lines plus two more than the material count; e.g. 3 materials give 6
        // + 5 = 11 lines.
        int height = 6 * UiConstants.lineHeight;
        if (materials != null) height += (materials.length + 2) * UiConstants.lineHeight;
        UiUtil.layoutPanel(panel, 230, -1, height, -1, height);
        panel.setListener(this);
    }

    /** 当前选中的行，0..2 */
    private byte cursor = 0;

    public void drawContent(Graphics g) {
        panel.paint(g);
    }

    public void onKey(int key) {
        switch (key) {
            case -1:
                // Up and down also set the panel's scroll state (1 or 2), while the cursor is
                // clamped to 0..2.
                panel.setScrollState((byte) 1);
                if (cursor > 0) cursor--;
                return;
            case -2:
                panel.setScrollState((byte) 2);
                if (cursor < 2) cursor++;
                return;
            case -7:
                destroy();
                return;
            case -6:
            case -5:
                if (cursor == 0) {
                    // Row 0 sends type 9 with a zero id and closes the window.
                    PacketSender.sendByteLongOptionalPacket((byte) 9, 0L);
                    destroy();
                } else if (cursor == 1) {
                    // 升级石足够时切换是否使用，否则打开购买菜单
                    if (stoneOwned >= stoneNeeded) {
                        // The toggle is reachable only while stoneOwned is at least stoneNeeded.
                        if (confirmed) confirmed = false;
                        else confirmed = true;
                    } else {
                        // The shop is opened with type 13, the same value the item update handler
                        // uses to add to stoneOwned here.
                        ShopPurchase menu = new ShopPurchase((byte) 13);
                        menu.openBuyDialog(new ItemInfo(stone));
                    }
                } else if (cursor == 2) {
                    // 开始升级
                    DialogManager.getInstance().startTimeout();
                    // The request carries the equipment entry's timestamp and the stone-use flag;
                    // equipItem is dereferenced, so it must be set before row 2 is confirmed.
                    OutgoingPacket pkt = new OutgoingPacket(28691);
                    try {
                        pkt.stream().writeLong(equipItem.timestamp);
                        pkt.stream().writeBoolean(confirmed);
                        pkt.send();
                    } catch (IOException e) {
                    }
                    pkt.close();
                }
                return;
        }
    }

    public void onPointer(int x, int y) {
    }

    public void onSelect(int cursor) {
        // Choosing a row resets the panel scroll state to 0.
        panel.setScrollState((byte) 0);
    }

    public void onHide() {
        // Items held by the window are reset before the singleton is dropped, so the next
        // getInstance starts with empty fields.
        if (equipItem != null) equipItem.item.reset();
        if (materials != null) {
            for (short i = 0; i < materials.length; i++) materials[i].reset();
        }
        if (stone != null) stone.reset();
        instance = null;
    }

    public void paintTitle(Graphics g, short x, short y, short width) {
        UiDraw.drawWhiteShadowText(g, (GameTextTranslator.getInstance().translate("套装升级")), x + width / 2, y, Graphics.HCENTER | Graphics.TOP);
    }

    public void paintBottomBar(Graphics g, short x, short y, short width, short height) {
        UiDraw.drawLeftRightLabels(g, GameTextTranslator.getInstance().translate("OK"), GameTextTranslator.getInstance().translate("CLOSE"), x, y, width, height);
    }

    public void paintContent(Graphics g, short x, short y, short width, short height, int skip) {
        // skip is the scroll offset, so every row below moves with it.
        y += skip;

        // 当前装备
        UiDraw.drawTitledBox(g, cursor == 0, GameTextTranslator.getInstance().translate("选择需要升级的套装"), x, y, 0);
        y += UiConstants.lineHeight;
        byte[] bounds = {0, 0};
        if (equipItem != null) {
            // sz[0] is the drawn slot width; the name starts 4 pixels to its right.
            byte[] sz = UiDraw.drawItemSlot(g, x, y, equipItem.item, 1, true, false, false);
            String name = equipItem.item.name + " " + equipItem.item.level + "级";
            ItemGridPanel.drawRichText(g, Item2.qualityRgb(equipItem.item.quality), name.toCharArray(), x + sz[0] + 4, y,
                    width - (sz[0] + 3), 0);
        } else {
            byte[] sz = UiDraw.drawItemSlot(g, x, y, null, 1, true, false, false);
            UiDraw.drawColorText(g, 0xff0000, "尚未放入装备", x + sz[0] + 4, y, Graphics.LEFT | Graphics.TOP);
        }
        y += UiConstants.lineHeight;

        // 所需材料
        UiDraw.drawShadowText(g, 0xffff00, GameTextTranslator.getInstance().translate("升级需要的材料"), x, y, Graphics.LEFT | Graphics.TOP);
        y += UiConstants.lineHeight;
        if (materials != null) {
            for (byte mi = 0; mi < materials.length; mi++) {
                // 绘制材料图标格子
                byte[] sz = UiDraw.drawItemSlot(g, x, y, materials[mi], 0, true, false, false);
                int tx = sz[0] + 4;
                String name = "<c=" + Item2.qualityColor(materials[mi].quality) +
                        ">" + materials[mi].name + "</c>";
                // A shortfall shows the counts in red, e.g. 2/5; a met need such as 5/5 stays
                // plain. Both count arrays must be at least as long as materials.
                if (requiredCounts[mi] > ownedCounts[mi]) {
                    name += "  <c=0xFF0000>" + ownedCounts[mi] + "/" + requiredCounts[mi] + "</c>";
                } else {
                    name += "  " + ownedCounts[mi] + "/" + requiredCounts[mi];
                }
                ItemGridPanel.drawRichText(g, 0x00ff00, name.toCharArray(), x + tx, y, width - tx, 0);
                y += UiConstants.lineHeight;
            }
        }

        // 升级石槽位（购买按钮紧跟在槽位右侧）
        String useName = GameTextTranslator.getInstance().translate("Use") + stone.name;
        UiDraw.drawShadowText(g, (0xB4CBDD), useName, x, y, 20);
        int iconX = ItemGridPanel.stringWidth(g.getFont(), useName) + 4;
        byte iw = 16;
        byte ih = 16;
        // A 16x16 frame with lighter top/left and dark bottom/right edges forms the slot.
        UiDraw.drawFramedRect(g, x + iconX, y, 16, 16);
        UiDraw.fillColorRect(g, 0x8A857E, x + iconX, y, 1, ih - 1);
        UiDraw.fillColorRect(g, 0xC3C1BD, x + iconX, y, iw, 1);
        UiDraw.fillColorRect(g, 0x0D1119, x + iconX + iw, y, 1, ih);
        UiDraw.fillColorRect(g, 0x0D1119, x + iconX, y + ih, iw + 1, 1);

        // With any stones owned, the slot highlights on row 1 and shows a check when use is on;
        // with none, a Buy box is drawn to the right of the slot instead.
        if (stoneOwned > 0) {
            if (cursor == 1) {
                UiDraw.fillColorRect(g, 0xffffff, x + iconX, y, iw, ih);
            }
            if (confirmed) {
                g.drawImage(GameResources.checkmarkIcon, x + iconX + iw / 2, y + ih / 2, Graphics.HCENTER | Graphics.VCENTER);
            }
        } else {
            UiDraw.drawTitledBox(g, cursor == 1, GameTextTranslator.getInstance().translate("购买"), x + iw + iconX + 3, y, 0);
        }
        y += UiConstants.lineHeight;

        String costText = UiUtil.costText(upgradeStatus);
        ItemGridPanel.drawRichText(g, 0xffffff, costText.toCharArray(), x, y, width, 0);
        y += UiConstants.lineHeight;

        // 开始升级
        UiDraw.drawTitledBox(g, cursor == 2, GameTextTranslator.getInstance().translate("开始升级"), x, y, 0);
    }

    public void setActive(boolean active) {
    }

    /**
     * Always non-modal; setActive has no effect.
     */
    public boolean isModal() {
        return false;
    }

    public ListItem getTarget() {
        return null;
    }

    public int getMinWidth() {
        return 0;
    }

    public int getMinHeight() {
        return 0;
    }

    public void setListener(ScreenListener2 listener) {
    }
}
