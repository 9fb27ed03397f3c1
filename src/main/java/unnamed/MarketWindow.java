/*
 * Singleton panel that lists coin consignment entries a page at a time. Mode 0 shows the focused
 * character's own listings; any other mode shows keyword search results. Soft keys open an options
 * overlay whose items reach onAction, which pushes a sell, buy or search screen or sends a cancel
 * packet. The left and right keys request a neighbouring page through
 * AuctionSearchScreen.sendSearchRequest, and new results arrive through setData. onHide drops the
 * singleton, so the next getInstance builds a fresh window with page 1.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import com.ixrenia.mmorpg.wog.DialogManager;
import com.ixrenia.mmorpg.wog.GameState;

public final class MarketWindow extends Panel2 implements Screen, ActionListener {
	public final void onHide() {
		instance = null;
		active = false;
	}

	public final void paintBottomBar(Graphics g, short x, short y, short w,
			short view) {
		UiDraw.drawLeftRightLabels(g, GameTextTranslator.getInstance()
				.translate("OPTIONS"), GameTextTranslator.getInstance()
				.translate("CLOSE"), x, y, w, view);
	}

	public final void onKey(int key) {
		switch (key) {
		// -7 closes, -6 and -5 open the options overlay, -4 and -3 change page, and -2 and -1 move
		// the list selection.
		case -7:
			destroy();
			break;
		case -6:
		case -5:
			ListItem selected = list.getTarget();
			super.clearOverlay();
			// Options that act on one listing are added only when a row is selected, and that row
			// goes in as the menu item's data.
			if (mode == 0) {
				super.addMessage((byte) 1, "寄卖金币", this, null);
				if (selected != null)
					super.addMessage((byte) 1, "取消寄卖", this, selected);
				super.addMessage((byte) 1, "搜索", this, null);
			} else {
				if (selected != null)
					super.addMessage((byte) 1, "购买金币", this, selected);
				super.addMessage((byte) 1, "寄卖金币", this, null);
				super.addMessage((byte) 1, "我的寄卖", this, null);
				super.addMessage((byte) 1, "搜索", this, null);
			}
			super.setOverlayVisible(true);
			break;
		case -4:
			// The page stays within 1..pageCount. Only the request is sent here, and the list
			// keeps its old rows until setData delivers the reply. Mode 0 queries by the focus id
			// with an empty keyword; other modes query by keyword with id 0.
			if (page < pageCount) {
				page++;
				if (mode == 0)
					AuctionSearchScreen.sendSearchRequest(
							(int) SceneMap.getInstance().getFocus().id,
							"", pageSize,
							page);
				else
					AuctionSearchScreen
							.sendSearchRequest(0, keyword, pageSize, page);
			}
			break;
		case -3:
			if (page > 1) {
				page--;
				if (mode == 0)
					AuctionSearchScreen.sendSearchRequest(
							(int) SceneMap.getInstance().getFocus().id,
							"", pageSize,
							page);
				else
					AuctionSearchScreen
							.sendSearchRequest(0, keyword, pageSize, page);
			}
			break;
		case -2:
			list.handleKey((byte) 1);
			break;
		case -1:
			list.handleKey((byte) 0);
		}
	}

	public final void drawContent(Graphics g) {
		panel.paint(g);
	}

	public final void onPointer(int x, int y) {
	}

	public final void paintTitle(Graphics g, short x, short y, short w) {
		if (mode == 0)
			UiDraw.drawWhiteShadowText(g, "我的寄卖", x
					+ w / 2, y, 17);
		else
			UiDraw.drawWhiteShadowText(g, "金币寄售", x
					+ w / 2, y, 17);
	}

	public final void paintContent(Graphics g, short x, short y, short w,
			short view, int h) {
		// One line is held back below the list for a page indicator such as "2 / 5".
		if (entries.size() > 0) {
			list.setBounds(x, y + h, w,
					view - UiConstants.lineHeight);
			list.paint(g);
			UiDraw.drawColorText(g, 11848669,
					new StringBuffer().append(page)
							.append(" / ").append(pageCount)
							.toString(),
					x + w
							/ 2, y + view - UiConstants.lineHeight, 17);
		} else
			UiDraw.drawColorText(g, 11848669, GameTextTranslator
					.getInstance().translate("暂时没有金币寄卖"), x
					+ w / 2, y
					+ view / 2, 33);
	}

	public final void onSelect(int index) {
	}

	public static MarketWindow getInstance() {
		if (instance == null)
			instance = new MarketWindow();
		return instance;
	}

	private static MarketWindow instance;

	/**
	 * The constructor sets up the same layout and list that setData rebuilds later.
	 */
	private MarketWindow() {
		entries = new Vector();
		panel = new ScrollPanel();
		UiUtil
				.layoutPanel(panel, 230, -1, 500, -1, 0);
		panel.setListener(this);
		list = new ScrollableList(entries);
		list.setFocused(true);
	}

	public final void setData(byte newMode, Vector items) {
		mode = newMode;
		// The previous vector's contents are cleared before the new vector replaces it, and the
		// list is rebuilt around the new vector.
		if (entries != null)
			entries.removeAllElements();
		entries = null;
		entries = items;
		UiUtil.layoutPanel(panel, 230, -1, 500, -1, 0);
		panel.setListener(this);
		list = new ScrollableList(entries);
		list.setFocused(true);
	}

	private ScrollableList list;

	private ScrollPanel panel;

	private byte mode;

	public Vector entries;

	public byte pageSize = 20;

	public byte page = 1;

	public byte pageCount = 1;

	public String keyword = "";

	private boolean active = false;

	/**
	 * Removes only the first entry with a matching id; every element is cast to NameValueItem.
	 */
	public final void removeItem(long itemId) {
		if (entries == null)
			return;
		for (int i = 0; i < entries.size(); i++) {
			NameValueItem entry = (NameValueItem) entries.elementAt(i);
			if (entry.id == itemId) {
				entries.removeElementAt(i);
				break;
			}
		}
	}

	public final void setListener(ScreenListener2 mrli) {
	}

	public final void setActive(boolean flag) {
		active = flag;
	}

	/**
	 * Modality follows the flag set through setActive, and onHide clears it.
	 */
	public final boolean isModal() {
		return active;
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
	 * Dispatch matches on the label text, so these strings must equal the ones added in onKey.
	 */
	public final void onAction(MenuItem menuitem) {
		super.clearOverlay();
		if (menuitem.getLabel().equals("寄卖金币")) {
			CoinSellScreen screen = CoinSellScreen.getInstance();
			ScreenManager.getInstance().pushScreen(screen);
		} else if(menuitem.getLabel().equals("取消寄卖")) {
			if(menuitem.getData() instanceof NameValueItem) {
				// The timeout starts before the cancel packet, which carries only the listing id;
				// the packet is closed whether or not the send succeeds.
				DialogManager.getInstance().startTimeout();
				OutgoingPacket packet = new OutgoingPacket(8569);
				try {
					packet.stream().writeLong(((NameValueItem) menuitem
							.getData()).id);
					GameState.getInstance().gameClient.send(
							packet.toBytes());
				} catch (Exception e) {
					e.printStackTrace();
				}
				packet.close();
			}
		} else if(menuitem.getLabel().equals("购买金币")) {
			if(menuitem.getData() instanceof NameValueItem) {
				PurchasePasswordScreen screen = new PurchasePasswordScreen(
						(NameValueItem) menuitem.getData());
				ScreenManager.getInstance().pushScreen(screen);
			}
		} else if(menuitem.getLabel().equals("我的寄卖")) {
			// My listings always requests page 1 for the focused character's id.
			AuctionSearchScreen.sendSearchRequest(
					(int) SceneMap.getInstance().getFocus().id, "", pageSize,
					(byte) 1);
		} else if(menuitem.getLabel().equals("搜索")) {
			AuctionSearchScreen screen = new AuctionSearchScreen();
			ScreenManager.getInstance().pushScreen(screen);
		}
	}
}
