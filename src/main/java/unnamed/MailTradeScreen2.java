/*
 * Shows one mail or trade record in a scrolling panel and turns key presses into a pop-up action
 * menu whose entries open other screens or send packets. One shared instance is created on demand.
 * setRecord stores the record and reruns onShow, which measures the wrapped body text to size the
 * panel. The record's type (0 or not 0) picks the mail or the trade layout for painting, title and
 * menu. Menu entries are added as translated labels in onKey and matched by the same translated
 * text in onAction, so both places must use identical keys.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import com.ixrenia.mmorpg.wog.PacketSender;

public final class MailTradeScreen2 extends Panel2 implements Screen,
		ActionListener {
	private ScrollPanel menu;
	/**
	 * Cleared by destroy, so the next getInstance builds a fresh screen with no record.
	 */
	private static MailTradeScreen2 instance = null;
	/**
	 * Must be set through setRecord before onKey, paintTitle or paintContent run, because they
	 * read its fields without a null check.
	 */
	private ItemDetail record;
	/**
	 * Kept within 0..4 by the left and right keys, and only moved while the record has
	 * attachments. setRecord does not change it, so it carries over to the next record.
	 */
	private byte selectedIndex = 0;

	public static MailTradeScreen2 getInstance() {
		if (instance == null)
			instance = new MailTradeScreen2();
		return instance;
	}

	public final void setRecord(ItemDetail record) {
		this.record = record;
		onShow();
	}

	public final void onShow() {
		// Without a record the panel gets three lines of height. Otherwise the height is the
		// wrapped body text measured at the same 230-pixel width used for the layout, plus one
		// pixel.
		int h = UiConstants.lineHeight * 3;
		if (record != null) {
			if (record.type == 0)
				h = 1 + ItemGridPanel.measureRichHeight(UiConstants.font,
						record.buildMailText(), 230, UiConstants.lineHeight);
			else
				h = 1 + ItemGridPanel.measureRichHeight(UiConstants.font,
						record.buildSellerText(), 230, UiConstants.lineHeight);
		}
		UiUtil.layoutPanel(menu, 230, -1, 500, -1, h);
		menu.setListener(this);
	}

	private MailTradeScreen2() {
		menu = new ScrollPanel();

		onShow();
	}

	public final void onSelect(int key) {
		// Scroll state 0 stops scrolling. Up and down in onKey set 1 and 2.
		menu.setScrollState((byte) 0);
	}

	public final void onHide() {

	}

	public final void onKey(int keyCode) {
		// This key closes the screen on either layout before the record is read.
		if (keyCode == -7) {
			this.destroy();
		} else if (record.type == 0) {
			if (keyCode == -1) {
				// up
				this.menu.setScrollState((byte) 1);
			} else if (keyCode == -2) {
				// down
				this.menu.setScrollState((byte) 2);
			} else if (keyCode == -3) {
				// left
				if (record.hasAttachment()) {
					// At the first slot the key is ignored by returning early.
					if (this.selectedIndex > 0)
						this.selectedIndex -= 1;
					else
						return;
				}
			} else if (keyCode == -4) {
				// right
				if (record.hasAttachment()) {
					// Stops at index 4, so the frame never moves past the fifth slot position.
					if (this.selectedIndex < 4)
						this.selectedIndex += 1;
					else
						return;
				}
			} else if (keyCode == -5 || keyCode == -6) {
				// The overlay is rebuilt on every press, so entries never pile up across presses.
				super.clearOverlay();
				if (record.hasAttachment()) {
					// The item-detail entry appears only when the selected slot holds an item. An
					// empty slot leaves it out.
					if (selectedIndex >= 0 && record.slots[selectedIndex] != null) {
						super.addMessage(
								(byte) 0,
								GameTextTranslator.getInstance().translate(
										"物品详情"), this, null);
					}
				}
				// A pageCount of zero or less offers the customer-service entry in place of reply.
				if (record.pageCount <= 0) {
					super.addMessage(
							(byte) 0,
							GameTextTranslator.getInstance().translate("呼叫GM"),
							this, null);
				} else {
					super.addMessage(
							(byte) 0,
							GameTextTranslator.getInstance().translate("回复邮件"),
							this, null);
				}
				// The attachment entry is offered when the record has a positive width or any
				// attachment.
				if (record.width > 0 || record.hasAttachment())
					super.addMessage(
							(byte) 0,
							GameTextTranslator.getInstance().translate("获取附件"),
							this, null);
				super.addMessage((byte) 0, GameTextTranslator.getInstance()
						.translate("删除邮件"), this, null);
				super.setOverlayVisible(true);
			}
		} else {
			if (keyCode == -1) {
				// up
				this.menu.setScrollState((byte) 1);
			} else if (keyCode == -2) {
				// down
				this.menu.setScrollState((byte) 2);
			} else if (keyCode == -3) {
				// left
				if (record.hasAttachment()) {
					if (this.selectedIndex > 0)
						this.selectedIndex -= 1;
					else
						return;
				}
			} else if (keyCode == -4) {
				// right
				if (record.hasAttachment()) {
					if (this.selectedIndex < 4)
						this.selectedIndex += 1;
					else
						return;
				}
			} else if (keyCode == -5 || keyCode == -6) {
				super.clearOverlay();
				// On a trade, the accept and reject entries exist only while items are attached.
				// Otherwise only the reply entry is listed.
				if (record.hasAttachment()) {
					if (selectedIndex >= 0
							&& this.record.slots[selectedIndex] != null) {
						super.addMessage(
								(byte) 0,
								GameTextTranslator.getInstance().translate(
										"物品详情"), this, null);
					}
					super.addMessage((byte) 0, GameTextTranslator.getInstance()
							.translate("立刻交易"), this, null);
					super.addMessage((byte) 0, GameTextTranslator.getInstance()
							.translate("拒绝交易"), this, null);
				}
				super.addMessage((byte) 0, GameTextTranslator.getInstance()
						.translate("邮件回复"), this, null);
				super.setOverlayVisible(true);
			}
		}
	}

	public final void drawContent(Graphics g) {
		this.menu.paint(g);
	}

	public final void onPointer(int x, int y) {

	}

	public final void paintBottomBar(Graphics g, short x, short y, short w,
			short lineHeight) {
		UiDraw.drawLeftRightLabels(g, GameTextTranslator.getInstance()
				.translate("OPTIONS"), GameTextTranslator.getInstance()
				.translate("CLOSE"), x, y, w, lineHeight);
	}

	public final void paintTitle(Graphics g, short x, short y, short w) {
		if (record.type == 0)
			UiDraw.drawWhiteShadowText(g, GameTextTranslator.getInstance()
					.translate("MAIL"), x + w / 2, y, Graphics.HCENTER
					| Graphics.TOP);
		else
			UiDraw.drawWhiteShadowText(g, GameTextTranslator.getInstance()
					.translate("TRADE"), x + w / 2, y, Graphics.HCENTER
					| Graphics.TOP);
	}

	public final void destroy() {
		super.destroy();
		// Dropping the static reference makes getInstance create a new screen next time.
		instance = null;
	}

	public final void paintContent(Graphics g, short x, short y, short w,
			short h, int scroll) {
		if (record.type == 0) {
			// braw is the height left for the body text once the bottom rows are reserved. cury
			// walks upward from the bottom edge h, one line per row.
			int braw = h;
			short cury = h;
			if (record.width > 0) {
				braw -= UiConstants.lineHeight;
			}
			if (record.hasAttachment()) {
				braw -= UiConstants.lineHeight;
			}
			ItemGridPanel.drawWrappedText(g, 16777215, record.buildMailText(), x, y,
					w, braw, UiConstants.lineHeight, scroll);
			if (record.hasAttachment()) {
				// Worked example with lineHeight 20, h 200 and both rows present: braw is 160, the
				// attachment row sits at y+180 and the width row at y+160.
				cury -= UiConstants.lineHeight;
				UiDraw.drawColorText(g, 11848669, GameTextTranslator
						.getInstance().translate("附件："), x, y + cury,
						Graphics.TOP | Graphics.LEFT);
				{
					int cwidth = ItemGridPanel.stringWidth(g.getFont(),
							GameTextTranslator.getInstance().translate("附件："));
					for (byte i = 0; i < record.slots.length; i++) {
						// Slots are 18 pixels apart, which leaves a 2-pixel gap between 16-pixel
						// icons. They start right after the label's width.
						UiDraw.drawItemSlot(g, x + cwidth + i * 18, y + cury,
								record.slots[i], record.slotIndices[i], true, true,
								false);
					}
					// Centres the 16x16 frame in the row. With lineHeight 20 the offset is
					// (20-16)/2 = 2.
					UiDraw
							.drawSelectionFrame(g, x + cwidth + selectedIndex
									* 18,
									y
											+ (UiConstants.lineHeight - 16)
											/ 2 + cury, 16, 16);
				}
			}
			if (record.width > 0) {
				// Sits one line above the attachment row when both are shown, or on the bottom
				// line when only this row is drawn.
				cury += -UiConstants.lineHeight;
				drawLabelValue(g, GameTextTranslator.getInstance().translate(
						"银币："), record.width + "", x, (short) (y + cury), w);
			}
		} else
			drawTradeDetail(g, x, y, w, h, scroll);
	}

	/**
	 * Draws the label, then wraps the value starting at the label's right edge, within w minus the
	 * label width minus 10 pixels and at most 320 pixels tall. Returns whatever drawWrappedText
	 * returns.
	 */
	private static int drawLabelValue(Graphics g, String label, String value,
			short x, short y, short w) {
		UiDraw.drawColorText(g, 11848669, label, x, y, Graphics.TOP
				| Graphics.LEFT);
		int lw = ItemGridPanel.stringWidth(g.getFont(), label);
		return ItemGridPanel.drawWrappedText(g, 16777215, value.toCharArray(),
				x + lw, y, w - lw - 10, 320,
				UiConstants.lineHeight, 0);
	}

	private void drawTradeDetail(Graphics g, short x, short y, short w,
			short h, int scroll) {
		int braw = h;
		// One line is always reserved for the trade number, two more when items and the price row
		// are shown, and one for the completion note otherwise.
		braw = (short) (braw - UiConstants.lineHeight);
		if (record.hasAttachment()) {
			braw -= UiConstants.lineHeight * 2;
		} else {
			braw -= UiConstants.lineHeight;
		}
		{
			// The trade number is the record's score, the same value sent with the accept and
			// reject packets.
			ItemGridPanel.drawRichText(g, 16777215,
					(GameTextTranslator.getInstance().translate("交易单号：") + record.score)
							.toCharArray(), x, y, w, 0);
		}
		// Unlike the mail layout, trade rows are stacked downward from the top, with y advancing
		// one line after each row.
		y += UiConstants.lineHeight;
		if (record.hasAttachment()) {
			UiDraw.drawColorText(g, 11848669, GameTextTranslator.getInstance()
					.translate("交易物品："), (short) x, (short) y, Graphics.TOP
					| Graphics.LEFT);
			{
				int cwidth = ItemGridPanel.stringWidth(g.getFont(),
						GameTextTranslator.getInstance().translate("交易物品："));
				for (byte i = 0; i < record.slots.length; i++) {
					UiDraw.drawItemSlot(g, x + cwidth + i * 18,
							y, record.slots[i], record.slotIndices[i], true,
							true, false);
				}
				UiDraw.drawSelectionFrame(g, x + cwidth + this.selectedIndex
						* 18, y + (UiConstants.lineHeight - 16) / 2, 16,
						16);
			}
			y = (short) (y + UiConstants.lineHeight);
			drawLabelValue(g, GameTextTranslator.getInstance().translate(
					"买方付费,交易金额："), record.width + "", (short) (x), (short) y,
					(short) w);
			y = (short) (y + UiConstants.lineHeight);
		} else {
			UiDraw.drawColorText(g, 11848669, "该交易已经完成!", (short) x, (short) y,
					Graphics.TOP | Graphics.LEFT);
			y = (short) (y + UiConstants.lineHeight);
		}
		{
			// The seller text starts below the stacked rows and is clipped to the braw height
			// reserved above.
			ItemGridPanel.drawWrappedText(g, 16777215, record.buildSellerText(),
					x, y, w, braw, UiConstants.lineHeight, scroll);
		}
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

	public final void onAction(MenuItem item) {
		// The overlay is cleared before dispatching, so the menu closes whichever entry is chosen.
		super.clearOverlay();
		if (GameTextTranslator.getInstance().translate("回复邮件").equals(
				item.getLabel())) {
			// The reply opens the compose screen with pageCount, the author and the title prefixed
			// by the translated reply marker, then closes this screen. The later reply branch does
			// the same for trades.
			MailScreen.openCompose(
				record.pageCount,
				record.author,
					GameTextTranslator.getInstance().translate("答复：")
							+ record.title);
			destroy();
		} else if (GameTextTranslator.getInstance().translate("呼叫GM").equals(
				item.getLabel())) {
			CustomerServiceScreen service = CustomerServiceScreen
					.getInstance();
			ScreenManager.getInstance().pushScreen(service);
			destroy();
		} else if (GameTextTranslator.getInstance().translate("获取附件").equals(
				item.getLabel())) {
			// Attachment retrieval and trade acceptance send the same query packet with the
			// record's score. The screen stays open.
			PacketSender.sendIntQuery(this.record.score);
		} else if (GameTextTranslator.getInstance().translate("删除邮件").equals(
				item.getLabel())) {
			// Delete and reject both send the command packet with the score, but only delete
			// closes the screen.
			PacketSender.sendIntCommand(this.record.score);
			destroy();
		} else if (GameTextTranslator.getInstance().translate("立刻交易").equals(
				item.getLabel())) {
			PacketSender.sendIntQuery(this.record.score);
		} else if (GameTextTranslator.getInstance().translate("拒绝交易").equals(
				item.getLabel())) {
			PacketSender.sendIntCommand(this.record.score);
		} else if (GameTextTranslator.getInstance().translate("邮件回复").equals(
				item.getLabel())) {
			MailScreen.openCompose(
				record.pageCount,
				record.author,
					GameTextTranslator.getInstance().translate("答复：")
							+ record.title);
			destroy();
		} else if (GameTextTranslator.getInstance().translate("物品详情").equals(
				item.getLabel())) {
			// Sends the slotTimes entry for the currently selected slot, so it relies on
			// selectedIndex being the slot shown as holding an item.
			ItemMenuScreen.sendItemPacket((byte) 0, (byte) 5,
					0, (short) 0, this.record.slotTimes[selectedIndex], 0,
					(byte) 0, (short) 0, (byte) 0);
		}
	}

}
