// Read-only scrollable viewer for a rich-markup text (skill details, card notes, activity text); closes on the right soft key.
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ChatMessage2 extends Panel2 implements Screen {
	private ScrollPanel scrollView = new ScrollPanel();

	private char[] textChars = "".toCharArray();

	private int textHandle = 0;

	public ChatMessage2(String richText) {
		int arrowWidth = UiConstants.fontHeight + 2;
		int arrowHeight = UiConstants.fontHeight + 2;
		int margin = 30;
		int buttonHeight = 320 - arrowWidth - arrowHeight - margin;
		int buttonWidth = arrowHeight;

		this.scrollView.setBounds(220, arrowWidth, buttonHeight, buttonWidth);

		int scrollViewX = (240 - this.scrollView.getOuterWidth()) / 2;
		int scrollViewY = (320 - this.scrollView.getOuterHeight()) / 2;

		this.scrollView.setPosition(scrollViewX, scrollViewY);
		this.scrollView.setListener(this);

		if (richText != null) {
			this.textChars = new StringBuffer().append(richText).append("<br><br>").toString().toCharArray();
		}
	}

	public final void onSelect(int code) {
		this.scrollView.setScrollState((byte) 0);
	}

	public final void onHide() {
	}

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
		UiDraw.drawWhiteShadowText(g, "详细信息", x + w / 2, y, 17);
	}

	public final void paintContent(Graphics g, short contentX, short contentY,
			short contentWidth, short contentHeight, int scrollOffset) {
		if (this.textHandle == 0) {
			this.textHandle = ItemGridPanel.measureRichHeight(
					UiConstants.font, this.textChars, contentWidth,
					UiConstants.lineHeight);

			this.scrollView.setContentLength(this.textHandle, false);
		}

		ItemGridPanel.drawWrappedText(g, 11992900, this.textChars, contentX,
				contentY, contentWidth, contentHeight, UiConstants.lineHeight,
				scrollOffset);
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
