/*
 * A single shared dialog lets the player turn some quantity of a source item into either a target
 * item or a named points amount, then sends that request to the server. Callers fill in the public
 * fields before showing it. paintContent draws the current choice. The centre key opens a numeric
 * input form whose result returns through onChoice into exchangeCount. The left key checks
 * exchangeCount against the owned count and unitCount, then writes packet 8578. Either that send
 * or the right key destroys the dialog.
 */
package unnamed;

import com.ixrenia.mmorpg.wog.DialogManager;
import com.ixrenia.mmorpg.wog.GameCanvas;
import com.ixrenia.mmorpg.wog.GameState;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextField;

public final class ExchangeDialog extends Panel2 implements ScreenListener, Screen {
	/**
	 * Sized in the constructor to width 230 and a height of fifteen line heights plus 5;
	 * drawContent paints it and this dialog is its listener.
	 */
	private ScrollPanel panel = new ScrollPanel();

	public byte exchangeMode;//兑换方式 0为物品兑换 其他为积分兑换
	public byte unitCount;          //最小整数倍
	private byte pending = 0;
	private int exchangeCount;      //当前输入的数量
	/**
	 * Created lazily by getInstance and then reused, so item, mode and count fields set for one
	 * exchange stay until something overwrites them.
	 */
	private static ExchangeDialog instance;

	public static ExchangeDialog getInstance() {
		if (unnamed.ExchangeDialog.instance == null) {
			unnamed.ExchangeDialog.instance = new unnamed.ExchangeDialog();
		}
		return unnamed.ExchangeDialog.instance;
	}

	public unnamed.Item3 sourceItem; //待兑换物品
	public unnamed.Item3 targetItem; //目标物品

	public String targetName; //目标物品积分名称
	public int targetCount;//目标物品数量

	/**
	 * Private so that instances come only from getInstance; it only lays out and wires the inner
	 * scroll panel.
	 */
	private ExchangeDialog() {
		unnamed.UiUtil.layoutPanel(panel, 230, -1, 15 * UiConstants.lineHeight + 5, -1, 0);
		panel.setListener(this);
	}

	public final void onSelect(int id) {
	}

	public final void onHide() {
	}

	/**
	 * Soft keys map to the bottom bar labels: -6 (left) confirms, -5 (centre) opens input, -7
	 * (right) closes; other codes do nothing.
	 */
	public final void onKey(int keyCode) {
		switch (keyCode) {
			case -5: {
                // The form is prefilled with the current count, limited to 12 numeric characters,
                // and reports back through onChoice because this dialog is passed as its listener.
                String[] labels   = { unnamed.GameTextTranslator.getInstance().translate("请输入进行兑换的物品数量") };
                String[] values   = { this.exchangeCount + "" };
                int[]    maxLen   = { 12 };
                int[]    constraints = { TextField.NUMERIC };
                InputForm form     = new InputForm(unnamed.GameTextTranslator.getInstance().translate("物品兑换"), labels, values, null, maxLen, constraints, false, this);
                Display.getDisplay(GameCanvas.getInstance().midlet).setCurrent(form);
				break;
			}
			case -6: //left
			{//兑换物品 packet id: 8578

				// The checks run in this order and each failure adds a warning popup as a child
				// and leaves the dialog open without sending.
				if (this.sourceItem.count <= 0) {
					PopupDialog warnDialog = new PopupDialog("警告", "您目前没有<c=0x00ff00>" + sourceItem.name + "</c>,物品兑换失败。");
					super.addChild(warnDialog);

					break;
				}

				// With 30 owned, a count of 0 or 31 is rejected here while 1 to 30 passes on.
				if ((this.exchangeCount <= 0)||(this.exchangeCount > sourceItem.count)) {
					PopupDialog warnDialog = new PopupDialog("警告", "兑换物品的数量必须<c=0x00ff00>大于0且小于等于" + sourceItem.count + "</c>");
					super.addChild(warnDialog);
					break;
				}

				// With unitCount 5, a count of 12 leaves remainder 2 and is rejected.
				if (this.exchangeCount % this.unitCount != 0) {
					PopupDialog warnDialog = new PopupDialog("警告", "请输入正确的物品数量！必须是" + "<c=0x00ff00>" + this.unitCount + "</c>"+ "整数倍。");
					super.addChild(warnDialog);
					if (this.exchangeCount <= 0) this.exchangeCount = 0;
					else if (this.exchangeCount > this.sourceItem.count) this.exchangeCount = this.sourceItem.count;

					// The count is reset to the largest multiple of unitCount within the owned
					// amount, e.g. 23 owned with unitCount 5 gives 5 * (23 / 5) = 20.
					this.exchangeCount = unitCount * (sourceItem.count / unitCount);
					break;
				}

				// The DialogManager timeout starts before the request is written and sent.
				DialogManager.getInstance().startTimeout();
				OutgoingPacket output = new OutgoingPacket(8578);
                try {//物品id,物品数量
					output.stream().writeInt(this.sourceItem.id);
					output.stream().writeInt(this.exchangeCount);
					GameState.getInstance().gameClient.send(output.toBytes());
				} catch (Exception sendErr) {
					sendErr.printStackTrace();
				}
				output.close();
				super.destroy();
				break;
			}
			case -7: //right
			{
				super.destroy();
				break;
			}
		}
	}

	public final void drawContent(Graphics g) {
		panel.paint(g);
	}

	public final void onPointer(int x, int y) {
	}

	public final void paintBottomBar(Graphics g, short x, short y, short w, short h) {
		UiDraw.drawThreeLabels(g, unnamed.GameTextTranslator.getInstance().translate("OK"), unnamed.GameTextTranslator.getInstance().translate("INPUT"), unnamed.GameTextTranslator.getInstance().translate("CLOSE"), x, y, w, h);
	}

	public final void paintTitle(Graphics g, short x, short y, short w) {
		// Anchor 17 is Graphics.HCENTER | TOP, so the title is centred on x + w / 2.
		UiDraw.drawWhiteShadowText(g, unnamed.GameTextTranslator.getInstance().translate("物品兑换"), x + w / (short) 2, y, 17);
	}

	/**
	 * Content starts 10 plus hovered pixels down; itemTop then advances by the height each drawing
	 * call returns, keeping the rows stacked.
	 */
	public final void paintContent(Graphics g, short x, short y, short w, short h, int hovered) {
		y += (short) (10 + hovered);
		String typePromt = "物品兑换";
		short itemTop = (short) (y + unnamed.ItemGridPanel.drawWrappedText(g, 0xffcc66, typePromt.toCharArray(), x, y, w, h, UiConstants.lineHeight, 0));

		if (this.sourceItem != null) {
			this.sourceItem.drawEntry(g, x, itemTop);
		}
		String canExchangePromt = "可兑换";
		// The label is centred horizontally: x plus half of what remains after its own width.
		unnamed.ItemGridPanel.drawWrappedText(g, 0xffcc66, canExchangePromt.toCharArray(), x + (w - g.getFont().stringWidth(canExchangePromt)) / 2, itemTop, w, h, UiConstants.lineHeight, 0);
		if (exchangeMode == 0) {//物品兑换
			if (this.targetItem != null) {
				Item3 item = this.targetItem;
				// The target is drawn to the right of the centred label, starting at half the
				// width plus the label's width.
				int w2 = w / 2 + g.getFont().stringWidth(canExchangePromt);
				int h2 = item.drawEntry(g, x + w2, itemTop);
				itemTop += h2;
			} else {
				// With no target item the layout still drops one line, so the prompt below keeps
				// its place.
				itemTop += (short) (UiConstants.lineHeight);
			}
		} else { //积分兑换
			String integralPromt = "<c=0x00ff00>" + this.targetName + "</c><c=0xff0000>" + this.targetCount + "</c>";
			itemTop += unnamed.ItemGridPanel.drawWrappedText(g, 0xffcc66, integralPromt.toCharArray(), x + w / 2 + g.getFont().stringWidth(canExchangePromt), itemTop, w - (x + w / 2 + g.getFont().stringWidth(canExchangePromt)), h, UiConstants.lineHeight, 0);
			itemTop += (short) (UiConstants.lineHeight);
		}

		String numPromt = unnamed.GameTextTranslator.getInstance().translate("请输入兑换的物品数量");
		// Anchor 20 is Graphics.LEFT | TOP.
		unnamed.UiDraw.drawShadowText(g, 11848669, numPromt, x, itemTop, 20);
		itemTop += (short) (UiConstants.lineHeight);

		UiDraw.drawSelectableItemDefault(g, true, exchangeCount + "", x, itemTop, w - 20);
	}

	/**
	 * These Screen methods keep no listener, report a non-modal screen with no target, and ask for
	 * zero minimum size.
	 */
	public final void setListener(ScreenListener2 panel) {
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
	 * Empty or unparsable input sets the count to 0; a 12-digit entry such as 999999999999 exceeds
	 * the int range, so it also becomes 0 and is rejected on confirm.
	 */
	public final void onChoice(String[] values, String overlayId, Object ctx) {
        try {
            this.exchangeCount = Integer.parseInt(values[0]);
        } catch (Exception parseIntErr) {
				this.exchangeCount = 0;
        }
	}
}
