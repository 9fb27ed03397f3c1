/*
 * A single shared panel where the player exchanges points: it shows a title, the points owned and
 * an amount field, lets the player type an amount through an InputForm, checks it and sends it to
 * the server. onKey drives it: one key opens the form, whose answer arrives in onChoice and is
 * stored in inputPoints; another validates inputPoints against ownedPoints and multiple and then
 * either shows a warning or sends the request and closes; a third just closes. Because getInstance
 * always returns the same object, caller-set fields and the last typed amount carry over between
 * openings.
 */
package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

import com.ixrenia.mmorpg.wog.DialogManager;
import com.ixrenia.mmorpg.wog.GameCanvas;
import com.ixrenia.mmorpg.wog.GameState;

public final class PointExchangeDialog extends Panel2 implements
		ScreenListener, Screen {
	private ScrollPanel panel = new ScrollPanel();
	public String title = "";
	public int ownedPoints;
	public String pointName = "";
	public byte exchangeType;
	public byte multiple;
	private byte pending = 0;
	/**
	 * Held as a byte, so onChoice keeps only values from -128 to 127; anything out of range or
	 * non-numeric leaves 0.
	 */
	private byte inputPoints;
	private static PointExchangeDialog instance;

	public static PointExchangeDialog getInstance() {
		if (instance == null) {
			instance = new PointExchangeDialog();
		}

		return instance;
	}

	private PointExchangeDialog() {
		UiUtil.layoutPanel(this.panel, 230, -1,
				(UiConstants.lineHeight << 3) + 5, -1, 0);
		this.panel.setListener(this);
	}

	public final void onSelect(int p1) {
	}

	public final void onHide() {
	}

	/**
	 * Only the codes -5, -6 and -7 are handled; any other key is ignored.
	 */
	public final void onKey(int p1) {
		Display nCurrent;
		switch (p1) {
			case -5 :
				String title2 = GameTextTranslator.getInstance().translate("请输入兑换积分数量");
				String[] titles = new String[] {title2};
				// The form is pre-filled with the current amount, limited to 12 characters with
				// input type 2; the answer comes back through onChoice.
				String text = inputPoints + "";
				String[] labels = new String[] {text};
				String menuTitle = GameTextTranslator.getInstance().translate("购买");
				int[] maxLengths = new int[] {12};
				int[] inputTypes = new int[] {2};
				InputForm form = new InputForm(menuTitle, titles, labels, null,
						maxLengths, inputTypes, false, this);
				nCurrent = Display.getDisplay(GameCanvas.getInstance().midlet);
				nCurrent.setCurrent(form);

				break;

			case -7 :
				super.destroy();

				break;
			case -6 :
				// Checks run in order: no points owned, then an amount outside 1..ownedPoints,
				// then an amount that is not a multiple of multiple; only an amount that passes
				// all three is sent, after which the panel closes.
				if (this.ownedPoints <= 0) {
					String message = "您目前米有"
							+ "<c=0x00ff00>" + this.pointName
							+ "</c>,积分兑换失败。";
					super.addChild(new PopupDialog("警告", message));
				} else {
					if (this.inputPoints <= 0
							|| this.inputPoints > this.ownedPoints) {
						String message = "兑换的积分数量必须"
								+ "<c=0x00ff00>" + "大于0且小于等于"
								+ this.ownedPoints + "</c>。";
						super.addChild(new PopupDialog("警告", message));
						return;
					}
					if (this.inputPoints % this.multiple != 0) {
						String message = "请输入正确的积分数量！必须是"
								+ "<c=0x00ff00>" + this.multiple
								+ "</c>整数倍。";
						super.addChild(new PopupDialog("警告", message));
						if (this.inputPoints <= 0) {
							this.inputPoints = 0;
						} else if (this.inputPoints > this.ownedPoints) {
							this.inputPoints = (byte) this.ownedPoints;
						}
						// After the warning the amount becomes ownedPoints rounded down to a
						// multiple by integer division, narrowed to a byte; for example,
						// ownedPoints 35 and multiple 10 give 30.
						int num = this.ownedPoints;
						num /= this.multiple;
						this.inputPoints = (byte) (num * this.multiple);
						return;
					} else {
						sendExchangeRequest((byte) this.exchangeType, (int) this.inputPoints);
						super.destroy();
					}
				}

				break;
		}
	}

	/**
	 * Writes the exchange type as a byte and the amount as an int; an exception is printed and the
	 * packet is still closed.
	 */
	private void sendExchangeRequest(byte type, int points) {
		DialogManager.getInstance().startTimeout();
		OutgoingPacket packet = new OutgoingPacket(8580);
		try {
			packet.stream().writeByte(type);
			packet.stream().writeInt(points);
			GameState.getInstance().gameClient.send(packet.toBytes());
		} catch (Exception e) {
			e.printStackTrace();
		}
		packet.close();
	}

	public final void drawContent(Graphics g) {
		this.panel.paint(g);
	}

	public final void onPointer(int p1, int p2) {
	}

	public final void paintBottomBar(Graphics g, short w, short x, short y,
			short h) {
		String ok = GameTextTranslator.getInstance().translate("OK");
		String input = GameTextTranslator.getInstance().translate("INPUT");
		String close = GameTextTranslator.getInstance().translate("CLOSE");
		UiDraw.drawThreeLabels(g, ok, input, close, w, x, y, h);
	}

	public final void paintTitle(Graphics g, short x, short y, short w) {
		String title2 = GameTextTranslator.getInstance().translate("积分兑换");
		UiDraw.drawWhiteShadowText(g, title2, x + w / 2, y,
				Graphics.TOP | Graphics.HCENTER);
	}

	/**
	 * Draws the blocks top to bottom, advancing nextY by the height each wrapped text reports and
	 * then by one line height for the prompt; the amount field is drawn 20 pixels narrower than
	 * the area.
	 */
	public final void paintContent(Graphics g, short x, short y,
			short width, short height, int offset) {
		short nextY = (short) (y + offset);

		int h = ItemGridPanel.drawWrappedText(g, 16764006,
				this.title.toCharArray(), x, nextY, width, height,
				UiConstants.lineHeight, 0);
		nextY = (short) (nextY + h);

		String message = "您现有" + "<c=0x00ff00>" + this.pointName + "</c>"
				+ "<c=0xff0000>" + this.ownedPoints + "</c>";
		h = ItemGridPanel.drawWrappedText(g, 16764006,
				message.toCharArray(), x, nextY, width, height,
				UiConstants.lineHeight, 0);
		nextY = (short) (nextY + h);

		message = "请输入需要积分数(" + this.multiple + "整倍数)：";
		UiDraw.drawShadowText(g, 11848669,
				GameTextTranslator.getInstance().translate(message), x,
				nextY, 20);
		nextY = (short) (nextY + UiConstants.lineHeight);

		int padding = 20;
		width = (short) (width - padding);
		String value = inputPoints + "";
		UiDraw.drawSelectableItemDefault(g, true, value, x, nextY,
				width);
	}

	public final void setListener(ScreenListener2 screenListener2) {
	}

	public final void setActive(boolean b) {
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
	 * Only the first value is used; a parse failure resets the amount to 0.
	 */
	public final void onChoice(String[] values, String menuTitle, Object reference) {
		try {
			this.inputPoints = Byte.parseByte(values[0]);
		} catch (Exception e) {
			this.inputPoints = 0;
			return;
		}

	}

}
