/*
 * A singleton panel for combining materials, titled gem or rune synthesis by synthType. Callers
 * fill its public fields. paintContent then lays out the owned material, an amount selector, the
 * result, the success rate, an optional boost item, the cost and a start button. selectedButton (0
 * amount, 1 boost, 2 start) is shared by the key handler and the painter. The confirm key on the
 * start button sends the amount and the boost flag and closes the panel, and onHide resets the
 * items and drops the instance.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;

import com.ixrenia.mmorpg.wog.DialogManager;
import com.ixrenia.mmorpg.wog.GameResources;
import com.ixrenia.mmorpg.wog.GameState;

public final class SynthesisPanel extends Panel2 implements Screen {
    /**
     * Cleared in onHide, so the next getInstance builds a fresh panel with default fields.
     */
    private static SynthesisPanel instance;

    private ScrollPanel view = new ScrollPanel();
    public byte synthType = 0;
    public int recipeId;
    public byte[] materialIds = null;
    public short[] materialRates = null;
    public Item2 originalMaterial;
    public short maxCount;
    public short limitCount;
    public short minCount;
    public Item2 resultItem;
    public Item2 useItem;
    public short requiredAmount;
    public short ownedAmount;
    private boolean useBoost;
    public short boostBonus;
    private byte selectedButton = 0;
    private OptionSelector amountChooser = null;

    public static SynthesisPanel getInstance() {
        if (instance == null) {
            instance = new SynthesisPanel();
        }
        return instance;
    }

    private SynthesisPanel() {
        // Layout runs at construction, so the scroll view is ready before the first paint.
        onShow();
    }

    public final void onShow() {
        view.resetScroll();
        UiUtil.layoutPanel(view, 230, -1, UiConstants.lineHeight * 11, -1, UiConstants.lineHeight * 11);
        view.setListener(this);
    }

    public final void onHide() {
        // The three items are reset on hide, and any of them may be null.
        if (originalMaterial != null) {
            originalMaterial.reset();
        }
        if (resultItem != null) {
            resultItem.reset();
        }
        if (useItem != null) {
            useItem.reset();
        }
        instance = null;
    }

    public final void onKey(int key) {
        switch (key) {
        case -7: {
            destroy();
            return;
        }

        // Keys -6 and -5 act on the focused button. Button 0 does nothing here, because its amount
        // is changed with -3 and -4.
        case -6:
        case -5: {
            if (selectedButton == 0) { }
            else if (selectedButton == 1) {
                // toggle the boost item when enough are owned, otherwise offer to buy it
                if (requiredAmount > 0 && ownedAmount >= requiredAmount) {
                    if (useBoost) {
                        useBoost = false;
                    } else {
                        useBoost = true;
                    }
                } else {
                    ShopPurchase shop = new ShopPurchase((byte) 5);
                    shop.openBuyDialog(new ItemInfo(useItem));
                }
            } else if (selectedButton == 2) {
                // The dialog timeout starts before sending. The selected label is parsed back to a
                // number and written as one byte, followed by the boost flag, and the panel closes
                // even if writing fails.
                DialogManager.getInstance().startTimeout();
                OutgoingPacket packet = new OutgoingPacket(28693);
                try {
                    packet.stream().writeByte(Integer.parseInt(amountChooser.getSelectedOption()));
                    packet.stream().writeBoolean(useBoost);
                    GameState.getInstance().gameClient.send(packet.toBytes());
                } catch (IOException ex) { }
                packet.close();
                destroy();
            }
            return;
        }

        case -4: {
            // Keys -4 and -3 step the amount only while button 0 is focused. amountChooser is
            // built on the first paint, so a paint must have run before these keys.
            if (selectedButton == 0) {
                amountChooser.next();
            }
            return;
        }

        case -3: {
            if (selectedButton == 0) {
                amountChooser.previous();
            }
            return;
        }

        case -2: {
            // Keys -2 and -1 move focus through buttons 0 to 2, stopping at each end, and also
            // tell the scroll view the direction.
            view.setScrollState((byte) 2);
            if (selectedButton < 2) {
                selectedButton++;
            }
            return;
        }

        case -1: {
            view.setScrollState((byte) 1);
            if (selectedButton > 0) {
                selectedButton--;
            }
            return;
        }
        }
    }

    public final void setListener(ScreenListener2 listener) { }
    public final void setActive(boolean active) { }
    public final boolean isModal() { return false; }
    public final ListItem getTarget() { return null; }

    public final void drawContent(Graphics graphics) {
        view.paint(graphics);
    }

    public final void onPointer(int x, int y) { }
    public final void onSelect(int index) {
        view.setScrollState((byte) 0);
    }
    public final int getMinWidth() { return 0; }
    public final int getMinHeight() { return 0; }

    public final void paintBottomBar(Graphics graphics, short x, short y, short width, short height) {
        UiDraw.drawLeftRightLabels(graphics,
            GameTextTranslator.getInstance().translate("OK"),
            GameTextTranslator.getInstance().translate("CLOSE"),
            x, y, width, height);
    }

    public final void paintTitle(Graphics graphics, short x, short y, short width) {
        if (synthType == 0) {
            UiDraw.drawWhiteShadowText(graphics,
                GameTextTranslator.getInstance().translate("宝石合成"), x + width / 2, y, 17);
        } else {
            UiDraw.drawWhiteShadowText(graphics,
                GameTextTranslator.getInstance().translate("符文合成"), x + width / 2, y, 17);
        }
    }

    // success rate for the currently chosen amount
    private int lookupRate() {
        int parseInt = Integer.parseInt(amountChooser.getSelectedOption());
        short rate = 0;
        // The rate comes from the entry whose material id equals the chosen amount, and an amount
        // with no match gives 0. materialIds and materialRates are parallel and must be set before
        // painting.
        for (byte idx = 0; idx < materialIds.length; idx++) {
            if (materialIds[idx] == parseInt) {
                rate = materialRates[idx];
                break;
            }
        }
        return rate;
    }

    public final void paintContent(Graphics graphics, short x, short y, short width, short height, int offset) {
        short contentY = (short)(y + offset);
        // The selector is built once, on the first paint, and runs from minCount to the smaller of
        // maxCount and limitCount. For example, minCount 1, maxCount 5 and limitCount 3 give the
        // labels 1, 2 and 3.
        if (amountChooser == null) {
            short max = maxCount;
            if (maxCount > limitCount) {
                max = limitCount;
            }
            String[] labels = new String[max - minCount + 1];
            for (byte idx = 0; idx < labels.length; idx++) {
                labels[idx] = "" + (idx + minCount);
            }
            amountChooser = new OptionSelector(
                GameTextTranslator.getInstance().translate("放入数量:"), labels);
        }
        UiDraw.drawShadowText(graphics, 0xB4CBDD,
            GameTextTranslator.getInstance().translate("原有材料:"), x, contentY, 0);
        short ownedY = (short)(contentY + UiConstants.lineHeight);
        byte[] sizes = new byte[] {0, 0};
        // With no original material, an empty slot and a red notice are drawn in its place.
        if (originalMaterial != null) {
            byte[] itemSize = UiDraw.drawItemSlot(graphics, x, ownedY, originalMaterial, 1, true, false, false);
            ItemGridPanel.drawRichText(graphics,
                Item2.qualityRgb(originalMaterial.quality),
                new StringBuffer().append(originalMaterial.name).append(" ").append(originalMaterial.level).append("级").toString().toCharArray(),
                x + itemSize[0] + 4, ownedY, width - (itemSize[0] + 3), 0);
        } else {
            byte[] slotSize = UiDraw.drawItemSlot(graphics, x, ownedY, null, 1, true, false, false);
            UiDraw.drawColorText(graphics, 0xFF0000,
                "尚未设置原有材料", x + slotSize[0] + 4, ownedY, 20);
        }
        short selectY;
        // The selector's paint returns its height, which positions every row below it.
        short resultY = (short)((selectY = (short)(ownedY + UiConstants.lineHeight)) +
            amountChooser.paint(graphics, x, selectY, width, selectedButton == 0));
        UiDraw.drawShadowText(graphics, 0xB4CBDD,
            GameTextTranslator.getInstance().translate("可以合成为:"), x, resultY, 0);
        short rateY = (short)(resultY + UiConstants.lineHeight);
        // The result row takes a line only when a result item is set.
        if (resultItem != null) {
            byte[] resultSize = UiDraw.drawItemSlot(graphics, x, rateY, resultItem, 0, true, false, false);
            ItemGridPanel.drawRichText(graphics, 0x00FF00,
                new StringBuffer().append("<c=0x")
                    .append(Item2.qualityColor(resultItem.quality).substring(2))
                    .append(">")
                    .append(resultItem.name)
                    .append("</c>")
                    .toString()
                    .toCharArray(),
                x + resultSize[0] + 4, rateY, width - (resultSize[0] + 4), 0);
            rateY += UiConstants.lineHeight;
        }
        int rate = lookupRate();
        int percent;
        // the boost scales the base rate by boostBonus
        if (useBoost) {
            // Rates are in hundredths of a percent, so a rate of 5000 shows as 50%. boostBonus is
            // in ten-thousandths: 5000 times 12000 is 60000000, and divided by 1000000 that gives
            // 60%.
            int boosted = rate * boostBonus;
            percent = boosted / 1000000;
        } else {
            percent = rate / 100;
        }
        UiDraw.drawShadowText(graphics, 0xFFFF00,
            GameTextTranslator.getInstance().translate(
                new StringBuffer().append("合成成功率:").append(percent).append("%").toString()),
            x, rateY, 20);
        short useY = (short)(rateY + UiConstants.lineHeight);
        // The boost row appears only when useItem is set. It draws a 16-pixel checkbox with bevel
        // lines next to its label.
        if (useItem != null) {
            String useText = new StringBuffer()
                .append(GameTextTranslator.getInstance().translate("Use"))
                .append(useItem.name).toString();
            UiDraw.drawShadowText(graphics, 0xB4CBDD, useText, x, useY, 20);
            int useWidth = ItemGridPanel.stringWidth(graphics.getFont(), useText) + 4;
            UiDraw.drawFramedRect(graphics, x + useWidth, useY, 16, 16);
            UiDraw.fillColorRect(graphics, 0x8A857E, x + useWidth, useY, 1, 15);
            UiDraw.fillColorRect(graphics, 0xC3C1BD, x + useWidth, useY, 16, 1);
            UiDraw.fillColorRect(graphics, 0x0D1119, x + useWidth + 16, useY, 1, 16);
            UiDraw.fillColorRect(graphics, 0x0D1119, x + useWidth, useY + 16, 17, 1);
            // Owning at least one boost item shows the checkbox, filled white when focused and
            // ticked while useBoost is on. Owning none shows a buy button instead.
            if (ownedAmount > 0) {
                if (selectedButton == 1) {
                    UiDraw.fillColorRect(graphics, 0xFFFFFF, x + useWidth, useY, 16, 16);
                }
                if (useBoost) {
                    graphics.drawImage(GameResources.checkmarkIcon, x + useWidth + 8, useY + 8, 3);
                }
            } else {
                UiDraw.drawTitledBox(graphics, selectedButton == 1,
                    GameTextTranslator.getInstance().translate("购买"),
                    x + 16 + useWidth + 3, useY, 0);
            }
            useY += UiConstants.lineHeight;
        }
        // The cost line comes from the recipe id. A fixed red warning follows, saying that a
        // failed synthesis loses the materials.
        ItemGridPanel.drawRichText(graphics, 0xFFFFFF, UiUtil.costText(recipeId).toCharArray(), x, useY, width, 0);
        short hintY = (short)(useY + UiConstants.lineHeight);
        ItemGridPanel.drawRichText(graphics, 0xFFFFFF,
            "<c=0xff0000><s=0x000000>如果合成失败材料将消失</s></c>".toCharArray(), x, hintY, width, 0);
        short buttonY = (short)(hintY + UiConstants.lineHeight);
        // Button 2 starts the synthesis, and it is highlighted while selectedButton is 2.
        UiDraw.drawTitledBox(graphics, selectedButton == 2,
            GameTextTranslator.getInstance().translate("开始合成"), x, buttonY, 0);
    }
}
