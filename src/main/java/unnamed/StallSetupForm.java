/*
 * Singleton panel for offering one item at a stall: a currency row (mode 0) and a unit price row
 * (mode 1), painted inside a ScrollPanel. The item in role must be set before painting or
 * confirming, since paintContent and the confirm key read its fields. Two key codes cycle the
 * currency in mode 0, and another opens a price InputForm in mode 1 whose onChoice parses and caps
 * the price. Key -6 sends a packet with the item's maxCount, currency index and price, then
 * destroys the panel; onHide drops the instance, so getInstance then builds a fresh form.
 */
package unnamed;

import com.ixrenia.mmorpg.wog.DialogManager;
import com.ixrenia.mmorpg.wog.GameCanvas;
import com.ixrenia.mmorpg.wog.GameState;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

public final class StallSetupForm extends Panel2 implements ScreenListener, Screen, ResultCallback {
    private ScrollPanel form = new ScrollPanel();
    /**
     * 0 selects the currency row and 1 the price row; onKey keeps it within 0..1.
     */
    private byte mode = 0;
    private static StallSetupForm instance;
    Item2 role;
    private int price;
    /**
     * Index 0 is silver coin and index 1 is gold coin; the selected index is what the packet sends
     * as currency.
     */
    private String[] currencyNames = new String[] {"银币", "金币"};
    private OptionSelector currencySelector = new OptionSelector("交易货币：", this.currencyNames);

    public static StallSetupForm getInstance() {
        if (instance == null) {
            instance = new StallSetupForm();
        }

        return instance;
    }

    private StallSetupForm() {
        UiUtil.layoutPanel(this.form, 230, -1, 500, -1, 15 * UiConstants.lineHeight);
        this.form.setListener(this);
    }

    public final void onSelect(int index) {
        this.form.setScrollState((byte)0);
    }

    public final void onHide() {
        instance = null;
    }

    public final void onKey(int keyCode) {
        int currencyType;
        switch(keyCode) {
            case -6:
                currencyType = 0;
                // The currency index comes from comparing option text, so selecting the second
                // name sends 1 and anything else sends 0.
                if (this.currencySelector.getSelectedOption().equals(this.currencyNames[1])) {
                    currencyType = 1;
                }

                short count = this.role.maxCount;
                int unitPrice = this.price;
                short countArg = count;
                int currencyArg = currencyType;
                DialogManager.getInstance().startTimeout();
                // Payload is short count, byte currency, int unit price; for example, 5 items at
                // 100 in gold writes 0x0005, 0x01, 0x00000064.
                OutgoingPacket packet = new OutgoingPacket(8561);

                try {
                    packet.stream().writeShort(countArg);
                    packet.stream().writeByte(currencyArg);
                    packet.stream().writeInt(unitPrice);
                    GameState.getInstance().gameClient.send(packet.toBytes());
                } catch (Exception e) {
                    e.printStackTrace();
                }

                packet.close();
                // after sending, the form closes as on cancel
            case -7:
                this.destroy();
                return;
            case -5:
                // Only the price row takes text input; in mode 0 this key falls out of the switch
                // and does nothing.
                if (this.mode == 1) {
                    String[] labels = new String[]{"物品单价"};
                    String[] values = new String[]{""};
                    int[] maxLengths = new int[]{12};
                    int[] constraints = new int[]{2};
                    InputForm inputForm = new InputForm("物品单价", labels, values, null, maxLengths, constraints, false, this);
                    Display.getDisplay(GameCanvas.getInstance().midlet).setCurrent(inputForm);
                    return;
                }
                break;
            case -4:
                if (this.mode == 0) {
                    this.currencySelector.next();
                    return;
                }
                break;
            case -3:
                if (this.mode == 0) {
                    this.currencySelector.previous();
                    return;
                }
                break;
            case -2:
                // Moving down stops at mode 1 but still sets scroll state 2 each time; moving up
                // likewise stops at 0 and sets state 1.
                if (this.mode <= 0) {
                    ++this.mode;
                }

                this.form.setScrollState((byte)2);
                return;
            case -1:
                if (this.mode > 0) {
                    --this.mode;
                }

                this.form.setScrollState((byte)1);
        }

    }

    public final void drawContent(Graphics graphics) {
        this.form.paint(graphics);
    }

    public final void onPointer(int x, int y) {
    }

    public final void paintBottomBar(Graphics graphics, short x, short y, short width, short height) {
        // Mode 1 adds an input label between OK and back, matching the input key that works only
        // there.
        if (this.mode == 1) {
            UiDraw.drawThreeLabels(graphics,
                GameTextTranslator.getInstance().translate("OK"),
                GameTextTranslator.getInstance().translate("输入"),
                GameTextTranslator.getInstance().translate("返回"),
                x, y, width, height);
            return;
        }

        UiDraw.drawLeftRightLabels(graphics,
            GameTextTranslator.getInstance().translate("OK"),
            GameTextTranslator.getInstance().translate("返回"),
            x, y, width, height);
    }

    public final void paintTitle(Graphics graphics, short x, short y, short w) {
        UiDraw.drawWhiteShadowText(graphics, "摆摊设置", x + w / 2, y, 17);
    }

    public final void paintContent(Graphics graphics, short x, short y, short width, short height, int offset) {
        String message;
        int lineY = y + offset;
        UiDraw.drawShadowText(graphics, Item2.qualityRgb(this.role.quality), this.role.name + " " + this.role.level + "级", x, lineY, 20);
        lineY += UiConstants.lineHeight;
        Item2.drawCurrencyPrice(graphics, this.role, x, lineY);
        lineY += UiConstants.lineHeight << 1;
        // Silver is named in green and gold in red.
        if (this.currencySelector.getSelectedOption().equals(this.currencyNames[0])) {
            message = "您选择<c=0x00FF00>" + this.currencySelector.getSelectedOption() + "</c>作为交易货币。";
        } else {
            message = "您选择<c=0xFF0000>" + this.currencySelector.getSelectedOption() + "</c>作为交易货币。";
        }

        // The wrapped message's returned height advances lineY, so the prompt starts below it.
        lineY += ItemGridPanel.drawWrappedText(graphics, 16764006, message.toCharArray(), x, lineY, width, height, UiConstants.lineHeight, 0);
        ItemGridPanel.drawRichText(graphics, 16764006, "请选择交易货币".toCharArray(), x, lineY, width, 0);
        lineY += UiConstants.lineHeight;
        lineY += this.currencySelector.paint(graphics, x, lineY, width, this.mode == 0);
        // The price shows as a plain decimal and is highlighted while mode is 1.
        InputForm.drawToggleRow(graphics, "物品单价：", "" + this.price, x, lineY, width, this.mode == 1);
    }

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

    public final void onChoice(String[] values, String command, Object source) {
        try {
            // Text that parseInt rejects, such as an empty string or "3000000000", which overflows
            // int, is swallowed and keeps the previous price; "99999999" parses but is capped to
            // 21474836 with a warning popup.
            this.price = Integer.parseInt(values[0]);
            if (this.price > 21474836) {
                this.price = 21474836;
                super.addChild(new PopupDialog("警告", "物品单价超出最大值"));
            }

        } catch (Exception e) {
        }
    }

    public final void onResult(Dialog dialog) {
    }
}
