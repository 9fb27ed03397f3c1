/*
 * Shows read-only rich text under a title, in a scroll view centered in a 240 by 320 area. The
 * default constructor builds the help page from a version line and markup-tagged sections, and the
 * protected one takes any title and text. onKey sets scroll states 1 or 2, and onSelect sets state
 * 0. The text height is measured on the first paintContent call and handed to the scroll view as
 * its content length.
 */
package com.ixrenia.mmorpg.wog;

import javax.microedition.lcdui.Graphics;

import unnamed.GameTextTranslator;
import unnamed.ItemGridPanel;
import unnamed.ListItem;
import unnamed.Panel2;
import unnamed.Screen;
import unnamed.ScreenListener2;
import unnamed.ScrollPanel;
import unnamed.UiConstants;
import unnamed.UiDraw;

public class AboutScreen extends Panel2 implements Screen {
	private ScrollPanel scrollView = new ScrollPanel();

	private char[] textChars = "".toCharArray();

	/**
	 * Measured height of textChars at the content width. 0 means not measured yet, so a measured
	 * height of 0 is measured again on every paint.
	 */
	private int textHandle = 0;

	private String title = "游戏帮助";

	public AboutScreen() {
		layout();

		// Each step appends one more fragment to the previous string. The <br>, <c=...> and
		// <s=...> tags stay in the text, and only the rich-text measuring and drawing calls read
		// them.
		String verLabel = new StringBuffer().append("版本：").append(
				GameState.getInstance().clientVersion).toString();

		String emiLabel = new StringBuffer().append(verLabel).append(
				"<br><c=0xFFD200><s=0x000000>发行：</s></c>").toString();

		String serviceLabel = new StringBuffer().append(emiLabel).append(
				"<br>示例发行商").toString();
		String producerLabel = new StringBuffer().append(serviceLabel).append(
				"<br><c=0xFFD200><s=0x000000>制作：</s></c>").toString();
		String websiteLabel = new StringBuffer().append(producerLabel).append(
				"<br>示例开发商").toString();
		String webUrl = new StringBuffer().append(websiteLabel).append(
				"<br>www.game-studio.example").toString();
		String websiteSeparatorLabel = new StringBuffer().append(webUrl)
				.append("<br><c=0xFFD200><s=0x000000>客服电话：</s></c>").toString();
		String bugWebUrl = new StringBuffer().append(websiteSeparatorLabel)
				.append("<br>000-00000000").toString();
		String bugLabel = new StringBuffer().append(bugWebUrl).append(
				"<br><c=0xFFD200><s=0x000000>客服邮箱：</s></c>").toString();

		String bugUrl = new StringBuffer().append(bugLabel).append(
				"<br>help@game-studio.example").toString();

		String qqLabel = new StringBuffer().append(bugUrl).append(
				"<br><c=0xFFD200><s=0x000000>天命出征QQ群：10000001</s></c>").toString();
		
		qqLabel = new StringBuffer().append(qqLabel).append(
				"<br><c=0xFFD200><s=0x000000>不朽传说QQ群：10000002</s></c>").toString();
		
		qqLabel = new StringBuffer().append(qqLabel).append(
				"<br><c=0xFFD200><s=0x000000>诸神崛起QQ群：10000003</s></c>").toString();

		qqLabel = new StringBuffer().append(qqLabel).append(
				"<br><c=0xFFD200><s=0x000000>欢迎大家加入官方游戏群，更多精彩等待着大家</s></c>").toString();

		qqLabel = new StringBuffer().append(qqLabel).append(
				"<br><c=0xFFD200><s=0x000000>新手玩法：</s></c>").toString();

		qqLabel = new StringBuffer().append(qqLabel).append(
				"<br>1.新手在游戏中可以通过做任务的方式进行升级，通过升级后可以体验更多游戏功能；").toString();

		qqLabel = new StringBuffer().append(qqLabel).append(
				"<br>2.通过做任务、杀怪、活动等方式可以获得经验外，还可以获得适合您的装备；").toString();

		qqLabel = new StringBuffer().append(qqLabel).append(
				"<br>3.使用法术可以让您在战斗中更加容易取胜；").toString();

		qqLabel = new StringBuffer().append(qqLabel).append(
				"<br>4.多与玩家交流，可以帮助您更快熟悉游戏；").toString();

		qqLabel = new StringBuffer().append(qqLabel).append(
				"<br><c=0xFFD200><s=0x000000>新手操作：</s></c>").toString();

		qqLabel = new StringBuffer().append(qqLabel).append(
				"<br>1.游戏中到黄色叹号的人那里可以接任务；到黄色问号的人那里交任务；").toString();

		qqLabel = new StringBuffer().append(qqLabel).append(
				"<br>2.游戏中可以通过设置热键来定义您手机1-9按键的功能；").toString();

		qqLabel = new StringBuffer().append(qqLabel).append(
				"<br>3.右软件激活聊天室，聊天室中选择“0”键进行聊天；").toString();

		qqLabel = new StringBuffer().append(qqLabel).append(
				"<br>4.在游戏系统设置中；可对游戏进行详细设置。").toString();

		qqLabel = new StringBuffer().append(qqLabel).append(
				"<br>5.在游戏中有任何问题和建议，可以通过“呼叫GM”发送给官方；").toString();
		
		qqLabel = new StringBuffer().append(qqLabel).append(
				"<br><br>").toString();

		this.textChars = qqLabel.toCharArray();
	}

	/** The same scrollable view for another title and rich text. */
	protected AboutScreen(String title, String richText) {
		layout();
		this.title = title;
		this.textChars = richText.toCharArray();
	}

	/**
	 * Sizes the scroll view from the font height. With a font height of 16, arrowWidth and
	 * arrowHeight are 18 and buttonHeight is 320 - 18 - 18 - 30 = 254. Both constructors call this
	 * before setting their text.
	 */
	private void layout() {
		int arrowWidth = UiConstants.fontHeight + 2;
		int arrowHeight = UiConstants.fontHeight + 2;
		int margin = 30;
		int buttonHeight = 320 - arrowWidth - arrowHeight - margin;
		int buttonWidth = arrowHeight;

		this.scrollView.setBounds(220, arrowWidth, buttonHeight, buttonWidth);

		// Centers the view using the outer size it reports after setBounds. An outer width of 220
		// gives x = (240 - 220) / 2 = 10.
		int scrollViewX = (240 - this.scrollView.getOuterWidth()) / 2;
		int scrollViewY = (320 - this.scrollView.getOuterHeight()) / 2;

		this.scrollView.setPosition(scrollViewX, scrollViewY);
		this.scrollView.setListener(this);
	}

	/**
	 * When this panel is the top screen and has no popup children, GameCanvas.keyReleased passes
	 * the released key here. That sets scroll state 0 and ends the scroll that onKey began.
	 */
	public final void onSelect(int code) {
		this.scrollView.setScrollState((byte) 0);
	}

	public final void onHide() {
	}

	/**
	 * -2 sets scroll state 2, -1 sets state 1, and -7 destroys the panel, matching the CLOSE label
	 * drawn by paintBottomBar. Other codes do nothing.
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
		// Anchor 17 is Graphics.TOP | Graphics.HCENTER, so x + w / 2 centers the title over the
		// given width.
		UiDraw.drawWhiteShadowText(g, this.title, x + w / 2, y, 17);
	}

	public final void paintContent(Graphics g, short contentX, short contentY,
			short contentWidth, short contentHeight, int scrollOffset) {
		// Measured here because contentWidth is only known at paint time.
		if (this.textHandle == 0) {
			this.textHandle = ItemGridPanel.measureRichHeight(
					UiConstants.font, this.textChars, contentWidth,
					UiConstants.lineHeight);

			this.scrollView.setContentLength(this.textHandle, false);
		}

		// Uses the same content width and line height as the measurement above, starting at the
		// scroll offset passed in.
		ItemGridPanel.drawWrappedText(g, 11992900, this.textChars, contentX,
				contentY, contentWidth, contentHeight, UiConstants.lineHeight,
				scrollOffset);
	}

	/**
	 * The Screen callbacks from here to the end keep no state. The panel reports itself as not
	 * modal, with no target and no minimum size.
	 */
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
