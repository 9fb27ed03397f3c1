/*
 * Shows the player's bag as a focus group of pages of up to 32 slots each, then one quest-items
 * page, with four counters and optional info text painted beneath. The constructor reads the slot
 * count and page contents from GameState's channelManager once, so pages are sized at build time.
 * Key codes -1 and -2 go to the group and notify the listener when handleKey returns false. Codes
 * -3 and -4 send a request for the selected page when handleKey returns true. The focused flag is
 * set by setActive and reported by isModal.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import com.ixrenia.mmorpg.wog.GameResources;
import com.ixrenia.mmorpg.wog.GameState;
import com.ixrenia.mmorpg.wog.PacketSender;

public final class BagPanel implements Screen {

	/**
	 * Holds the bag pages in order with the quest page last; its selected index doubles as the
	 * page number in useSelectedItem.
	 */
	FocusGroup bagList = new FocusGroup();
	private ItemGridPanel[] bagPanels;
	private ItemGridPanel questPanel;
	private ScreenListener2 listener;
	private boolean focused = false;
	/**
	 * -1 means not yet measured. It is computed on the first paint with that paint's width and
	 * then kept.
	 */
	private int infoHeight = -1;

	public BagPanel() {
		// The quest grid's slot count is the size of the list listBag returns at construction.
		questPanel = new ItemGridPanel(
				(short) GameState.getInstance().channelManager.listBag()
						.size(), GameState.getInstance().channelManager
						.listBag(), 16);
		// each bag page holds up to 32 slots
		int pageCount = GameState.getInstance().channelManager.slotCount / 32;
		// Rounds up: 70 slots give 70 / 32 = 2, plus 1 for the remainder of 6, so 3 pages.
		if (GameState.getInstance().channelManager.slotCount % 32 > 0) {
			++pageCount;
		}

		this.bagPanels = new ItemGridPanel[pageCount];

		for (int page = 0; page < pageCount; ++page) {
			if (page == pageCount - 1) {
				int slotCount = 32;
				// page + 1 << 5 parses as (page + 1) * 32. With 70 slots, last page index 2 gets
				// 70 - 64 = 6 slots; with 64 slots, last page index 1 keeps a full 32.
				if (page + 1 << 5 > GameState.getInstance().channelManager.slotCount) {
					slotCount = GameState.getInstance().channelManager.slotCount - (page << 5);
				}
				// channelManager pages are requested 1-based, so panel index 0 shows page 1.
				this.bagPanels[page] = new ItemGridPanel((short) slotCount, GameState
						.getInstance().channelManager.getPage(page + 1),
						16);
			} else {
				this.bagPanels[page] = new ItemGridPanel((short) 32, GameState
						.getInstance().channelManager.getPage(page + 1),
						16);
			}

			this.bagPanels[page].setTitle(GameTextTranslator.getInstance()
					.translate("BAG")
					+ (page + 1));
			this.bagList.addItem(this.bagPanels[page]);
		}

		this.questPanel
				.setTitle(GameTextTranslator.getInstance().translate("QUEST STUFFS"));
		this.bagList.addItem(this.questPanel);
	}

	public final void setListener(ScreenListener2 l) {
		this.listener = l;
	}

	public final void paintBottomBar(Graphics g, short x, short y, short width,
			short height) {
		UiDraw.drawLeftRightLabels(
				g,
				GameTextTranslator.getInstance().translate("SELECT"),
				GameTextTranslator.getInstance().translate("CLOSE"), x, y,
				width, height);
	}

	public final void paintTitle(Graphics g, short x, short y, short width) {
		UiDraw.drawWhiteShadowText(
				g,
				GameTextTranslator.getInstance().translate("MY BAG"), x + width
						/ 2, y, Graphics.HCENTER | Graphics.TOP);
	}

	public final void paintContent(Graphics g, short x, short y, short width,
			short height, int extraParam) {
		if (infoHeight == -1) {
			if (GameState.getInstance().channelManager.nameChars == null
					|| GameState.getInstance().channelManager.nameChars.length == 0) {
				infoHeight = 0;
			} else {
				infoHeight = ItemGridPanel
						.measureRichHeight(
								UiConstants.font,
								GameState.getInstance().channelManager.nameChars,
								width, UiConstants.lineHeight);
			}
		}

		// The group's height leaves room below for one line of counters plus the info text.
		this.bagList.setBounds(x, y, width, height - (UiConstants.lineHeight + infoHeight));
		this.bagList.paint(g);
		int baseY = y + height;
		int iconX = x + 10;
		// Anchor 36 is Graphics.BOTTOM | Graphics.LEFT, so the icons sit on the bottom edge. The
		// four counters start at quarter widths, with each number's top set to baseY minus the
		// digit height.
		g.drawImage(GameResources.moneyGameIcon, iconX, baseY, 36);
		UiDraw.drawNumber(g, GameResources.smallNumbersIcon,
				GameState.getInstance().silver, iconX
						+ GameResources.moneyGameIcon.getWidth(), baseY
						- GameResources.smallNumbersIcon.getHeight(), 4);
		g.drawImage(GameResources.moneySalaryIcon, iconX + width / 4, baseY, 36);

		UiDraw.drawNumber(g, GameResources.smallNumbersIcon,
				GameState.getInstance().retryCount, iconX + width / 4
						+ GameResources.moneySalaryIcon.getWidth(), baseY
						- GameResources.smallNumbersIcon.getHeight(), 4);
		g.drawImage(GameResources.moneyRealIcon, iconX + (width << 1) / 4, baseY, 36);

		UiDraw.drawNumber(g, GameResources.smallNumbersIcon,
				GameState.getInstance().currentStage, iconX + (width << 1) / 4
						+ GameResources.moneyRealIcon.getWidth(), baseY
						- GameResources.smallNumbersIcon.getHeight(), 4);
		g.drawImage(GameResources.moneyGloryIcon, iconX + width * 3 / 4, baseY, 36);

		UiDraw.drawNumber(g, GameResources.smallNumbersIcon,
				GameState.getInstance().frameCounter, iconX + width * 3 / 4
						+ GameResources.moneyRealIcon.getWidth(), baseY
						- GameResources.smallNumbersIcon.getHeight(), 4);
		if (infoHeight > 0) {
			// The info text is drawn above the counter line, inside the space held back from the
			// group.
			int infoY = baseY - (infoHeight + UiConstants.lineHeight);
			ItemGridPanel
					.drawWrappedText(g, 16777215,
							GameState.getInstance().channelManager.nameChars, x,
							infoY, width, infoHeight, UiConstants.lineHeight, 0);
		}
	}

	public final void setActive(boolean active) {
		this.focused = active;
		this.bagList.setCursorVisible(this.focused);

	}

	public final boolean isModal() {
		return this.focused;
	}

	/**
	 * Key -1 maps to handleKey(0), -2 to 1, -3 to 2 and -4 to 3.
	 */
	public final void onKey(int key) {
		if (key == -1) {
			if (!this.bagList.handleKey((byte) 0) && this.listener != null) {
				this.listener.onScreen(this);
			}
		} else if (key == -2) {
			if (!this.bagList.handleKey((byte) 1) && this.listener != null) {
				this.listener.onScreen(this);
			}
		} else if (key == -3) {
			if (this.bagList.handleKey((byte) 2)) {
				this.useSelectedItem();
			}
		} else if (key == -4 && this.bagList.handleKey((byte) 3)) {
			this.useSelectedItem();
		}

	}

	/**
	 * Acts only while the group is active. A bag page sends (index + 1, 32, 0), so index 1 sends
	 * (2, 32, 0); the quest page sends (1, 32, 1).
	 */
	private void useSelectedItem() {
		if (this.bagList.isActive()) {
			byte focusIndex;
			if ((focusIndex = this.bagList.getSelectedIndex()) < this.bagPanels.length) {
				PacketSender.sendThreeBytesPacket((byte) (focusIndex + 1), (byte) 32,
						(byte) 0);
			} else {
				PacketSender.sendThreeBytesPacket((byte) 1, (byte) 32, (byte) 1);
			}
		}

	}

	public final ListItem getTarget() {
		return this.bagList.getSelectedDetail();
	}

	/**
	 * Returns the x coordinate from the selected page's getCoords; getMinHeight below returns the
	 * y.
	 */
	public final int getMinWidth() {
		return this.bagList.getItem(this.bagList.getSelectedIndex()).getCoords()[0];
	}

	public final int getMinHeight() {
		return this.bagList.getItem(this.bagList.getSelectedIndex()).getCoords()[1];
	}
}
