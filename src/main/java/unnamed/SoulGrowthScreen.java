/*
 * Runs a soul-growth panel for one equipment spirit, showing the spirit's growth percentage, bonus
 * attributes and a material, with three selectable rows. Row 0 sends a change-equipment request.
 * Row 1 opens a numeric InputForm whose answer comes back through onChoice into amount. Row 2
 * sends amount in a request packet, and rows 0 and 2 then destroy the panel. onShow sizes the
 * scroll panel to the lines that paintContent draws, and onHide resets both the material and the
 * spirit item.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

import com.ixrenia.mmorpg.wog.DialogManager;
import com.ixrenia.mmorpg.wog.GameCanvas;
import com.ixrenia.mmorpg.wog.GameState;
import com.ixrenia.mmorpg.wog.PacketSender;

public final class SoulGrowthScreen extends Panel2 implements ScreenListener, Screen {
	private ScrollPanel menu = new ScrollPanel();
	public Item2 material;
	/**
	 * Owned count of the material: it caps accepted input in onChoice, is shown in the material
	 * label, and is passed as the form's length limit.
	 */
	public short materialCount;
	private int amount;
	private int requestAmount;
	private EffectEntry spirit;
	/**
	 * The focused row, 0 to 2, moved by the up and down keys.
	 */
	private byte selection;

	public SoulGrowthScreen(final EffectEntry spirit) {
		this.materialCount = 2;
		this.amount = 0;
		this.requestAmount = 0;
		this.selection = 0;
		this.spirit = spirit;
		this.onShow();
	}

	@Override
	public final void onShow() {
		this.menu.resetScroll();
		// The base height is seven lines. A spirit with stackCount above 0 adds one line plus 9
		// pixels for the percentage and bar, and one line per positive effect tick; with
		// lineHeight 16 and two positive ticks this gives 112 + 16 + 9 + 32 = 169.
		int n = 7 * UiConstants.lineHeight;
		if (this.spirit.item.stackCount > 0) {
			n += UiConstants.lineHeight;
			n += 9;
			if (this.spirit.item.effectTicks != null) {
				for (byte b = 0; b < this.spirit.item.effectTicks.length; ++b) {
					if (this.spirit.item.effectTicks[b] > 0) {
						n += UiConstants.lineHeight;
					}
				}
			}
		}
		UiUtil.layoutPanel(this.menu, 230, -1, n, -1, n);
		this.menu.setListener(this);
	}

	@Override
	public final void setListener(final ScreenListener2 screenListener2) {
	}

	@Override
	public final void setActive(final boolean b) {
	}

	@Override
	public final void onSelect(final int scrollState) {
		// Selecting in the menu only resets its scroll state.
		this.menu.setScrollState((byte) 0);
	}

	@Override
	public final ListItem getTarget() {
		return null;
	}

	@Override
	public final void onHide() {
		if (this.material != null) {
			this.material.reset();
		}
		if (this.spirit != null) {
			this.spirit.item.reset();
		}
	}

	@Override
	public final void onKey(final int n) {
		switch (n) {
			case -7: {
				this.destroy();
				return;
			}
			case -5:
			case -6: {
				if (this.selection == 0) {
					// Row 0 sends byte 11 with a zero long and closes the panel without waiting
					// for a reply.
					PacketSender.sendByteLongOptionalPacket((byte) 11, 0L);
					this.destroy();
					return;
				}
				if (this.selection == 1) {
					// Input type 2 is the MIDP TextField.NUMERIC constant, and materialCount is
					// passed as the field's maximum length.
					final InputForm inputForm = new InputForm(GameTextTranslator.getInstance().translate("\u88c5\u5907\u7075\u9b42\u6210\u957f"),
							new String[]{"\u8f93\u5165\u6750\u6599\u6570\u91cf\uff1a"},
							new String[]{""}, null,
							new int[]{this.materialCount},
							new int[]{2}, false,
							this);
					Display.getDisplay(GameCanvas.getInstance().midlet).setCurrent(inputForm);
					return;
				}
				if (this.selection == 2) {
					// Starts the dialog timeout, then sends amount as a short; a failed write is
					// ignored, and the packet is still closed and the panel destroyed.
					DialogManager.getInstance().startTimeout();
					final OutgoingPacket outgoingPacket = new OutgoingPacket(28697);
					try {
						outgoingPacket.stream().writeShort(this.amount);
						GameState.getInstance().gameClient.send(outgoingPacket.toBytes());
					} catch (IOException ex) {
					}
					outgoingPacket.close();
					this.destroy();
				}
				break;
			}
			case -4: {
				return;
			}
			case -3: {
				return;
			}
			case -2: {
				// Scroll state 2 on down and 1 on up is set even when selection is already at its
				// limit.
				this.menu.setScrollState((byte) 2);
				if (this.selection < 2) {
					++this.selection;
					return;
				}
				break;
			}
			case -1: {
				this.menu.setScrollState((byte) 1);
				if (this.selection > 0) {
					--this.selection;
				}
			}
		}
	}

	@Override
	public final boolean isModal() {
		return false;
	}

	@Override
	public final int getMinWidth() {
		return 0;
	}

	@Override
	public final int getMinHeight() {
		return 0;
	}

	@Override
	public final void drawContent(final Graphics graphics) {
		this.menu.paint(graphics);
	}

	@Override
	public final void onPointer(final int n, final int n2) {
	}

	@Override
	public final void paintBottomBar(final Graphics graphics, final short n, final short y, final short n2, final short n3) {
		UiDraw.drawLeftRightLabels(graphics, GameTextTranslator.getInstance().translate("OK"),
				GameTextTranslator.getInstance().translate("CLOSE"), n, y, n2, n3);
	}

	@Override
	public final void paintTitle(final Graphics graphics, final short n, final short n2, final short n3) {
		UiDraw.drawWhiteShadowText(graphics, GameTextTranslator.getInstance().translate("\u88c5\u5907\u7075\u9b42\u5347\u7ea7"),
				n + n3 / 2, n2, 17);
	}

	@Override
	public final void paintContent(final Graphics graphics, final short n, final short n2, final short n3, final short n4, final int n5) {
		final short n6 = (short) (n2 + n5);
		final byte[] spiritSlot = UiDraw.drawItemSlot(graphics, n, n6, this.spirit.item, 1, true, false, false);
		ItemGridPanel.drawRichText(graphics, 16777215, this.spirit.item.getDisplayName().toCharArray(), n + spiritSlot[0] + 4, n6, n3 - (spiritSlot[0] + 3), 0);
		short n7 = (short) (n6 + UiConstants.lineHeight);
		if (this.spirit.item.stackCount > 0) {
			// The growth percentage splits into an integer part and a two-digit fraction:
			// stackLimit 37 over stackCount 200 gives 3700 / 200 = 18 and 370000 / 200 % 100 = 50,
			// shown as 18.50%; the stackCount > 0 test above prevents division by zero.
			final int n8 = this.spirit.item.stackLimit * 100 / this.spirit.item.stackCount;
			final int n10 = this.spirit.item.stackLimit * 10000 / this.spirit.item.stackCount % 100;
			short n9;
			// The soul level is appended only when moveTier is positive.
			if (this.spirit.item.moveTier <= 0) {
				n9 = (short) (n7 + UiDraw.drawColorText(graphics, 14404442, "\u7075\u9b42\u6210\u957f" + n8 + "." + n10 + "%", n, n7, 20));
			} else {
				n9 = (short) (n7 + UiDraw.drawColorText(graphics, 14404442, "\u7075\u9b42\u6210\u957f" + n8 + "." + n10 + "% \u7075\u9b42\u7b49\u7ea7 " + this.spirit.item.moveTier, n, n7, 20));
			}
			n7 = (short) (n9 + (UiDraw.drawProgressBar(graphics, 8484726, 0, 16711680, n, n9, n3 - 10, 5, this.spirit.item.stackLimit, this.spirit.item.stackCount) + 5));
			if (this.spirit.item.effectTicks != null) {
				for (byte b = 0; b < this.spirit.item.effectTicks.length; ++b) {
					if (this.spirit.item.effectTicks[b] > 0) {
						// Ticks are shown divided by 100 with integer division, so 250 prints as
						// +2%. The name comes from attributeNames via effectKinds at the same
						// index, so effectKinds must be at least as long as effectTicks.
						n7 += UiDraw.drawColorText(graphics, 14404442, GameState.attributeNames[this.spirit.item.effectKinds[b]] + " +" + this.spirit.item.effectTicks[b] / 100 + "%", n, n7, 20);
					}
				}
			}
		}
		// Rows follow in this order: change-equipment box, material label and slot, amount row and
		// start box, each highlighted when selection matches its index.
		UiDraw.drawTitledBox(graphics, this.selection == 0, GameTextTranslator.getInstance().translate("CHANGE EQUIPMENT"), n, n7, 0);
		final short n11 = (short) (n7 + UiConstants.lineHeight);
		UiDraw.drawShadowText(graphics, 11848669, GameTextTranslator.getInstance().translate("\u7075\u9b42\u5347\u7ea7\u6750\u6599:"), n, n11, 0);
		final short n12 = (short) (n11 + UiConstants.lineHeight);
		if (this.material != null) {
			// The material slot is drawn only after material has been set, and its label colour
			// comes from the item's quality.
			final byte[] materialSlot = UiDraw.drawItemSlot(graphics, n, n12, this.material, this.materialCount, true, false, false);
			ItemGridPanel.drawRichText(graphics, Item2.qualityRgb(this.material.quality), (this.material.name + " [\u62e5\u6709" + this.materialCount + "\u4e2a]").toCharArray(), n + materialSlot[0] + 4, n12, n3 - (materialSlot[0] + 3), 0);
		}
		final short n13 = (short) (n12 + UiConstants.lineHeight);
		// The amount row is the prompt width plus four character widths and 3 pixels, leaving room
		// for a short number.
		final int labelWidth = ItemGridPanel.stringWidth(graphics.getFont(), "\u8bf7\u8bbe\u7f6e\u653e\u5165\u7684\u6570\u91cf\uff1a") + (UiConstants.charWidth << 2) + 3;
		short n14 = (short) (n13 + InputForm.drawToggleRow(graphics, "\u8bf7\u8bbe\u7f6e\u653e\u5165\u7684\u6570\u91cf\uff1a", "" + this.amount, n, n13, labelWidth, this.selection == 1));
		if (0 * this.amount > 0) {
			ItemGridPanel.drawRichText(graphics, 16777215, UiUtil.costText(0 * this.amount).toCharArray(), n, n14, n3, 0);
			n14 += UiConstants.lineHeight;
		}
		UiDraw.drawTitledBox(graphics, this.selection == 2, GameTextTranslator.getInstance().translate("\u5f00\u59cb\u7075\u9b42\u6210\u957f"), n, n14, 0);
	}

	@Override
	public final void onChoice(final String[] array, final String s, final Object o) {
		// Non-numeric or negative input keeps the previous amount. A count over the owned amount
		// shows a notice and keeps the previous amount.
		final int value;
		try {
			value = Integer.parseInt(array[0]);
		} catch (NumberFormatException ex) {
			return;
		}
		if (value > this.materialCount) {
			super.addChild(new PopupDialog("\u63d0\u793a", "\u8f93\u5165\u6570\u91cf\u8d85\u51fa\u60a8\u62e5\u6709\u7684\u6750\u6599\u6570\u91cf"));
			return;
		}
		if (value < 0) {
			return;
		}
		this.amount = value;
	}
}
