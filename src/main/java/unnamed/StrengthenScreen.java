/*
 * Singleton panel for strengthening the selected mount, showing the mount slot, cost text, the
 * material with owned/required counts, warnings and one or two buttons. Other code sets the public
 * fields, and onShow derives buttonCount and the layout height from them; a buy button appears
 * while the owned amount is below the required amount. Keys move focusIndex over the buttons, and
 * paintContent highlights the button whose draw order equals focusIndex. Confirming either opens a
 * shop purchase for the material or sends opcode 8310 with the selected mount's uid.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import com.ixrenia.mmorpg.wog.PacketSender;

public final class StrengthenScreen extends Panel2 implements Screen
{
	private ScrollPanel layout;
	private static StrengthenScreen instance;
	/**
	 * Index of the highlighted button, from 0 to buttonCount - 1.
	 */
	private byte focusIndex;
	public int messageId;
	public Item2 material;
	public int requiredAmount;
	public int ownedAmount;
	/**
	 * Reset on each paint and post-incremented for each drawn button, so the buy button is 0 and
	 * the start button is 0 or 1.
	 */
	private byte clickCounter;
	private byte buttonCount;

	public static StrengthenScreen getInstance() {
		if (instance == null) {
			instance = new StrengthenScreen();
		}
		return instance;
	}

	private StrengthenScreen() {
		this.layout = new ScrollPanel();
		this.focusIndex = 0;
		this.messageId = 10;
		this.material = null;
		this.requiredAmount = 1;
		this.ownedAmount = 0;
		this.clickCounter = 0;
		this.buttonCount = 1;
		if (this.material != null) {
			this.material.name = "普通强化石";
		}
		this.onShow();
	}
	public final void onShow() {
		if (this.ownedAmount < this.requiredAmount) {
			this.buttonCount = 2;
		}
		else {
			this.buttonCount = 1;
		}
		// Panel height is the mount slot plus nine text lines plus one line per button; for
		// example, with slot height 40, line height 14 and two buttons: 40 + 14 + 98 + 28 = 180.
		final int n = MountScreen.slotHeight + UiConstants.lineHeight + 7 * UiConstants.lineHeight + this.buttonCount * UiConstants.lineHeight;
		UiUtil.layoutPanel(this.layout, 230, -1, n, -1, n);
		this.layout.setListener(this);
	}
	public final void onSelect(final int n) {
	}

	/**
	 * Resets the material and clears the singleton, so the next getInstance starts again from the
	 * default values.
	 */
	public final void onHide() {
		if (this.material != null) {
			this.material.reset();
		}
		instance = null;
	}

	public final void onKey(final int n) {
		switch (n) {
		case -7: {
			this.destroy();
			break;
		}
		case -4:
		case -3: {
			break;
		}
		case -1: {
			// Focus is clamped to the button range; with a single button it stays at 0.
			--this.focusIndex;
			if (this.focusIndex < 0) {
				this.focusIndex = 0;
			}
			this.layout.setScrollState((byte)1);
			break;
		}
		case -2: {
			++this.focusIndex;
			if (this.focusIndex > this.buttonCount - 1) {
				this.focusIndex = (byte)(this.buttonCount - 1);
			}
			this.layout.setScrollState((byte)2);
			break;
		}
		case -6:
		case -5: {
			// With two buttons, index 0 opens the buy dialog. Index 1 rechecks the amounts and
			// shows a shortage popup if they are still short; otherwise it falls through to case 1
			// and sends the request.
			switch (this.buttonCount) {
			case 2: {
				if (this.focusIndex == 0) {
					new ShopPurchase((byte)3).openBuyDialog(new ItemInfo(this.material));
				}
				if (this.focusIndex != 1) {
					break;
				}
				if (this.ownedAmount < this.requiredAmount) {
					super.addChild(new PopupDialog("提示", "对不起，您需要的材料不足"));
					return;
				}
			}
			case 1: {
				PacketSender.sendOpcodeLongPacket(8310, MountScreen.getInstance().getSelectedMount().uid);
				break;
			}
			}
			break;
		}
		}
	}
	public final void drawContent(final Graphics graphics) {
		this.layout.paint(graphics);
	}

	public final void onPointer(final int n, final int n_2) {
	}

	public final void paintBottomBar(final Graphics graphics, final short n, final short n_2, final short n_3, final short n_4) {
		UiDraw.drawLeftRightLabels(graphics, GameTextTranslator.getInstance().translate("OK"), GameTextTranslator.getInstance().translate("CLOSE"), n, n_2, n_3, n_4);
	}

	public final void paintTitle(final Graphics graphics, final short n, final short n_2, final short n_3) {
		UiDraw.drawWhiteShadowText(graphics, GameTextTranslator.getInstance().translate("坐骑强化"), (n + n_3 / 2), (n_2 + 1), 17);
	}

	public final void paintContent(final Graphics graphics, final short n, final short n_2, final short n_3, final short n_4, final int n_5) {
		// Reset so that button numbering starts at 0 on each frame.
		this.clickCounter = 0;
		final int slotY = n_2 + n_5;
		int y = slotY + MountScreen.drawMountSlot(graphics, MountScreen.getInstance().getSelectedMount(), n, slotY);
		graphics.setClip(n, n_2, n_3, n_4);
		final String costText = UiUtil.costText(this.messageId);
		final char[] charArray = costText.toCharArray();
		ItemGridPanel.drawRichText(graphics, 16777215, charArray, n, y, n_3, 0);
		y += UiConstants.lineHeight;
		String s = "使用如下材料进行强化:";
		UiDraw.drawShadowText(graphics, 11848669, GameTextTranslator.getInstance().translate(s), n, y, 20);
		y += UiConstants.lineHeight;
		UiDraw.drawFramedRect(graphics, n, y, 16, 16);
		this.material.drawIcon(graphics, n, y);
		s = new StringBuffer().append(this.material.name).append("(").append(this.ownedAmount).append("/").append(this.requiredAmount).append(")").toString();
		UiDraw.drawColorText(graphics, 16776960, s, n + 16 + 4, y, 20);
		int buyButtonY = y + UiConstants.lineHeight;
		// The buy button appears under the same condition onShow uses for buttonCount 2, which
		// keeps the draw order aligned with focusIndex.
		if (this.ownedAmount < this.requiredAmount) {
			s = new StringBuffer().append("\u8d2d\u4e70\"").append(this.material.name).append("\"").toString();
			UiDraw.drawTitledBox(graphics, this.focusIndex == this.clickCounter++, GameTextTranslator.getInstance().translate(s), n, buyButtonY, 0);
			buyButtonY += UiConstants.lineHeight;
		}
		ItemGridPanel.drawRichText(graphics, 16777215, "<c=0xff0000><s=0x000000>如果强化失败材料将消失</s></c>".toCharArray(), n, buyButtonY, n_3, 0);
		buyButtonY += UiConstants.lineHeight;
		ItemGridPanel.drawRichText(graphics, 16777215, "<c=0xff0000><s=0x000000>坐骑有可能降星</s></c>".toCharArray(), n, buyButtonY, n_3, 0);
		buyButtonY += UiConstants.lineHeight;
		UiDraw.drawTitledBox(graphics, this.focusIndex == this.clickCounter++, GameTextTranslator.getInstance().translate("开始强化"), n, buyButtonY, 0);
	}

	public final void setListener(final ScreenListener2 screenListener2) {
	}

	public final void setActive(final boolean b) {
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
}
