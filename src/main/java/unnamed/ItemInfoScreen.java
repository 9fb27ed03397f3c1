// Scrollable detail view of one item's tooltip text, or of two items side by side for comparison (reply 0x203001).
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Shows tooltip markup in one or two columns inside a ScrollPanel; this screen is the panel's
 * listener, so the panel calls back into paintContent with the scroll offset to draw.
 */
public final class ItemInfoScreen extends Panel2 implements Screen {
	private ScrollPanel scrollView = new ScrollPanel();

	/**
	 * Starts empty, so a null item leaves the left column blank.
	 */
	private char[] leftChars = "".toCharArray();

	/**
	 * Null means a single item: the title and the column width both switch on it.
	 */
	private char[] rightChars = null;

	/**
	 * Measured content height in pixels; 0 means not yet measured, so paintContent measures on its
	 * first call and then passes the length to the scroll panel.
	 */
	private int textHandle = 0;

	public ItemInfoScreen(Item2 item) {
		this(item, null);
	}

	public ItemInfoScreen(Item2 item, Item2 other) {
		int arrowWidth = UiConstants.fontHeight + 2;
		int arrowHeight = UiConstants.fontHeight + 2;
		int margin = 30;
		// Example: with a fontHeight of 12, arrowWidth and arrowHeight are 14, and this gives 320
		// - 14 - 14 - 30 = 262.
		int buttonHeight = 320 - arrowWidth - arrowHeight - margin;
		int buttonWidth = arrowHeight;

		this.scrollView.setBounds(220, arrowWidth, buttonHeight, buttonWidth);

		// Uses the panel's outer size to centre it on the 240 by 320 screen.
		int scrollViewX = (240 - this.scrollView.getOuterWidth()) / 2;
		int scrollViewY = (320 - this.scrollView.getOuterHeight()) / 2;

		this.scrollView.setPosition(scrollViewX, scrollViewY);
		this.scrollView.setListener(this);

		if (item != null) {
			this.leftChars = new StringBuffer().append(item.buildTooltip()).append("<br><br>").toString().toCharArray();
		}
		if (other != null) {
			this.rightChars = new StringBuffer().append(other.buildTooltip()).append("<br><br>").toString().toCharArray();
		}
	}

	/**
	 * Scroll state 0 stops the scrolling that onKey starts.
	 */
	public final void onSelect(int code) {
		this.scrollView.setScrollState((byte) 0);
	}

	public final void onHide() {
	}

	/**
	 * Key -2 sets scroll state 2 and -1 sets state 1; -7 closes the screen; every other key is
	 * ignored.
	 */
	public final void onKey(int keyCode) {
		switch (keyCode) {
		case -2:
			this.scrollView.setScrollState((byte) 2);
			break;
		case -1:
			this.scrollView.setScrollState((byte) 1);
			break;
		case -7:
			destroy();
			break;
		}
	}

	public final void drawContent(Graphics g) {
		this.scrollView.paint(g);
	}

	public final void onPointer(int x, int y) {
	}

	public final void paintBottomBar(Graphics g, short x, short y, short w,
			short h) {
		UiDraw.drawLeftRightLabels(g, "", GameTextTranslator.getInstance()
				.translate("CLOSE"), x, y, w, h);
	}

	public final void paintTitle(Graphics g, short x, short y, short w) {
		// Anchor 17 is Graphics.TOP | Graphics.HCENTER, centring the title on x + w / 2.
		UiDraw.drawWhiteShadowText(g, this.rightChars == null ? "物品信息" : "物品比较", x + w / 2, y, 17);
	}

	public final void paintContent(Graphics g, short contentX, short contentY,
			short contentWidth, short contentHeight, int scrollOffset) {
		// With two items each column gets half the width, less a 4-pixel gap between them.
		int columnWidth = this.rightChars == null ? contentWidth : (contentWidth - 4) / 2;
		// The taller of the two columns sets the scroll length, so the longer text can be scrolled
		// to its end.
		if (this.textHandle == 0) {
			this.textHandle = ItemGridPanel.measureRichHeight(
					UiConstants.font, this.leftChars, columnWidth,
					UiConstants.lineHeight);
			if (this.rightChars != null) {
				this.textHandle = Math.max(this.textHandle, ItemGridPanel.measureRichHeight(
						UiConstants.font, this.rightChars, columnWidth,
						UiConstants.lineHeight));
			}

			this.scrollView.setContentLength(this.textHandle, false);
		}

		ItemGridPanel.drawWrappedText(g, 11992900, this.leftChars, contentX,
				contentY, columnWidth, contentHeight, UiConstants.lineHeight,
				scrollOffset);
		if (this.rightChars != null) {
			// The right column is aligned to the right edge: with a contentWidth of 200 each
			// column is 98 wide, so it starts at contentX + 102, leaving a 4-pixel gap. Both
			// columns use the same scrollOffset and scroll together.
			ItemGridPanel.drawWrappedText(g, 11992900, this.rightChars, contentX + contentWidth - columnWidth,
					contentY, columnWidth, contentHeight, UiConstants.lineHeight,
					scrollOffset);
		}
	}

	public final void setListener(ScreenListener2 l) {
	}

	public final void setActive(boolean a) {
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
