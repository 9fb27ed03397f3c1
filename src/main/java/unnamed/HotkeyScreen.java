/*
 * Hotkey-setting screen: the player focuses an entry in one of three tabs and presses a digit key
 * to bind it to that ActionBar slot. The tabs hold bag slots, the spell list kept in MailManager's
 * inbox, and wrappers around ActionBar's own items. Key handling moves focus between the tab lists
 * and the ActionBar drawn above them, and refreshHint keeps focusedItem and the bottom-bar hint in
 * step with the list cursor. Tab data is requested from the server the first time a tab is viewed,
 * either in the constructor or later from drawContent. Binding an already occupied slot goes
 * through a confirm Dialog whose answer comes back through onResult.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import com.ixrenia.mmorpg.wog.DialogManager;
import com.ixrenia.mmorpg.wog.GameState;
import com.ixrenia.mmorpg.wog.PacketSender;

public final class HotkeyScreen extends Panel2 implements Screen, ResultCallback
{
	private ScrollPanel root;
	private FocusGroup tabs;
	private ItemGridPanel bagList;
	private ScrollableList spellList;
	private ItemGridPanel functionList;
	/**
	 * Short-lived tip shown over the list or the bar; every key press clears it, and drawContent
	 * drops it once its update reports it is finished.
	 */
	private Animation tipPopup;
	/**
	 * Entry under the tab cursor, set only by refreshHint; it stays null until the cursor first
	 * moves, so digit keys bind nothing before then.
	 */
	private ListItem focusedItem;
	private String hintText;
	/**
	 * Set once the bag-tab packet has been sent, so drawContent does not send it again.
	 */
	private boolean hintShown;
	/**
	 * While true, refreshHint pops up the focused entry's hint, and the next -7 key only clears
	 * this flag instead of closing the screen.
	 */
	private boolean helpShown;
	
	public HotkeyScreen(byte mode)
	{
		this.root = new ScrollPanel();
		this.hintText = GameTextTranslator.getInstance().translate("PRESS KEY 1-8 TO SET");
		this.hintShown = false;
		this.helpShown = false;
		UiUtil.layoutPanel(this.root, 220, -1, 240, -1, 0);
		this.root.setListener(this);
		this.tabs = new FocusGroup();
		this.tabs.setCursorVisible(true);
		this.bagList = new ItemGridPanel(GameState.getInstance().channelManager.slotCount, GameState.getInstance().channelManager.slots, 16);
		this.bagList.setTitle(GameTextTranslator.getInstance().translate("MY BAG"));
		this.tabs.addItem(this.bagList);
		// The spell tab is backed by the shared MailManager inbox vector, so clearing that manager
		// empties this list, and drawContent uses its size to decide whether to request data.
		this.spellList = new ScrollableList(MailManager.getInstance().inbox);
		this.spellList.setSeparator(GameTextTranslator.getInstance().translate("SPELLS"));
		this.tabs.addItem(this.spellList);
		final Vector vector = new Vector();
		// Each ActionBar item is wrapped in a HintAdapter so the functions tab can rebind entries
		// already on the bar; assignHotkey accepts these wrappers.
		for (int i = 0; i < ActionBar.getInstance().items.length; ++i) {
			vector.addElement(new HintAdapter(this, ActionBar.getInstance().items[i]));
		}
		this.functionList = new ItemGridPanel((short)50, vector, 16);
		this.functionList.setTitle(GameTextTranslator.getInstance().translate("FUNCTIONS"));
		this.tabs.addItem(this.functionList);
		// mode picks the starting tab; only tabs 0 and 1 fetch data here.
		this.tabs.setSelectedIndex(mode);
		if (this.tabs.getSelectedIndex() == 0)
		{
			PacketSender.sendThreeBytesPacket((byte)1, (byte)(-1), (byte)0);
			this.hintShown = true;
		}
		else if (this.tabs.getSelectedIndex() == 1)
		{
			MailManager.getInstance().clear();
			sendHotkeyRequest();
		}
	}
	public final void onSelect(int n) {
	}

	/**
	 * Empties the spell list's backing inbox and refreshes the channel slots when the screen goes
	 * away.
	 */
	public final void onHide() {
		MailManager.getInstance().clear();
		GameState.getInstance().channelManager.refreshAll();
	}

	public final void onKey(int keyCode) {
		this.tipPopup = null;
		switch (keyCode) {
		default: {
			// digit keys: key code 49 is '1'
			final Measurable keyItem = ActionBar.getInstance().getItem((byte)(keyCode - 49));
			// A slot whose item has a non-blank label is occupied, so confirmation is asked first;
			// for example, key 51 asks about digit 3 (51 - 48) and stores "51" in dialog.data for
			// onResult.
			if (keyItem != null && keyItem.getLabel() != null && keyItem.getLabel().trim().length() > 0) {
				final Dialog dialog = new Dialog("提示", "提示", new StringBuffer().append("<c=0xff0000>数字键").append(keyCode - 48).append("</c>已经设置热键,您是否要替换？").toString(), this);
				dialog.setButtonLabels("确定", "取消");
				dialog.data = new StringBuffer().append("").append(keyCode).toString();
				super.addChild(dialog);
				break;
			}
			// The slot is empty, so the binding happens at once.
			this.assignHotkey(keyCode);
			break;
		}
		case -7: {
			// The first -7 press while help is up only dismisses the help; the next one rebuilds
			// the bar's lists, destroys the screen and refreshes the channel slots.
			if (this.helpShown) {
				this.helpShown = false;
				break;
			}
			ActionBar.getInstance().rebuildLists();
			this.destroy();
			GameState.getInstance().channelManager.refreshAll();
			break;
		}
		case -6:
		case -5: {
			// While the list cursor shows, this key turns help on and refreshHint pops up the
			// focused entry's hint; while the bar has focus it shows a usage popup instead.
			if (this.tabs.isCursorVisible()) {
				if (!this.helpShown) {
					this.helpShown = true;
				}
				this.refreshHint();
				break;
			}
			super.addChild(new PopupDialog("热键提示", "首先在下方的列表项中进行聚焦选择,然后按1-9键设为热键."));
			break;
		}
		case -4: {
			// -4 and -3 move the tab cursor with directions 3 and 2 while the list has focus;
			// otherwise they step the ActionBar cursor back or forward and show the new item's
			// label.
			if (this.tabs.isCursorVisible()) {
				this.tabs.handleKey((byte)3);
				this.refreshHint();
				break;
			}
			final Measurable prevItem = ActionBar.getInstance().previousCursor();
			if (prevItem != null) {
				this.showTip(prevItem.getLabel());
				break;
			}
			break;
		}
		case -3: {
			if (this.tabs.isCursorVisible()) {
				this.tabs.handleKey((byte)2);
				this.refreshHint();
				break;
			}
			final Measurable nextItem = ActionBar.getInstance().nextCursor();
			if (nextItem != null) {
				this.showTip(nextItem.getLabel());
				break;
			}
			break;
		}
		case -2: {
			// -2 first hands focus back from the bar to the lists by showing the cursor; once the
			// cursor is shown, it moves the tab cursor with direction 1.
			if (!this.tabs.isCursorVisible()) {
				this.tabs.setCursorVisible(true);
				break;
			}
			this.tabs.handleKey((byte)1);
			this.refreshHint();
			break;
		}
		case -1: {
			// When tabs.isActive() holds, -1 moves focus to the ActionBar, hiding the list cursor
			// and showing the current bar item's label; otherwise it moves the tab cursor with
			// direction 0.
			if (this.tabs.isActive()) {
				this.tabs.setCursorVisible(false);
				final Measurable activeItem = ActionBar.getInstance().getCurrentItem();
				if (activeItem != null) {
					this.showTip(activeItem.getLabel());
					break;
				}
				break;
			}
			else {
				if (this.tabs.isCursorVisible()) {
					this.tabs.handleKey((byte)0);
					this.refreshHint();
					break;
				}
				break;
			}
		}
		// Key code 42 ('*') switches the ActionBar page.
		case 42: {
			ActionBar.getInstance().togglePage();
			break;
		}
		}
	}
	/**
	 * Binds focusedItem's data to ActionBar key n, once for each keyCodes entry equal to n. The
	 * data must be a clickable Measurable. Bag slots pass Item2.copy of the item plus a new Vector
	 * holding the slot's item ids; Combatant and HintAdapter entries pass the item itself with no
	 * id list, and any other ListItem type is skipped. A key code that matches no keyCodes entry
	 * binds nothing.
	 */
	private void assignHotkey(final int n) {
		if (this.focusedItem == null) {
			return;
		}
		for (byte b = 0; b < ActionBar.getInstance().keyCodes.length; ++b) {
			if (n == ActionBar.getInstance().keyCodes[b]) {
				final Object item = this.focusedItem.getData();
				if (item instanceof Measurable) {
					final Measurable clickableItem = (Measurable)item;
					if (!clickableItem.isClickable()) {
						continue;
					}
					if (this.focusedItem instanceof BagSlot) {
						final Item2 item2 = (Item2)clickableItem;
						final Item2 copy = Item2.copy(item2);
						final Vector itemIds = ((BagSlot)this.focusedItem).itemIds;
						final Vector vector = new Vector();
						for (int i = 0; i < itemIds.size(); ++i) {
							vector.addElement(itemIds.elementAt(i));
						}
						ActionBar.getInstance().setItem(n, copy, vector);
					}
					else if (this.focusedItem instanceof Combatant) {
						ActionBar.getInstance().setItem(n, clickableItem, null);
					}
					else {
						if (!(this.focusedItem instanceof HintAdapter)) {
							continue;
						}
						ActionBar.getInstance().setItem(n, clickableItem, null);
					}
				}
			}
		}
	}
	/**
	 * Paints the panel and advances the tip, then fetches data for the active tab once its scroll
	 * is ready: tab 1 requests the list whenever the inbox is empty, and tab 0 sends the bag
	 * packet once.
	 */
	public final void drawContent(final Graphics graphics) {
		this.root.paint(graphics);
		if (this.tipPopup != null && !this.tipPopup.update(graphics)) {
			this.tipPopup = null;
		}
		if (this.tabs.isActive() && this.tabs.isScrollReady()) {
			if (this.tabs.getSelectedIndex() == 1 && MailManager.getInstance().inbox.size() == 0) {
				sendHotkeyRequest();
			}
			else if (this.tabs.getSelectedIndex() == 0 && !this.hintShown) {
				PacketSender.sendThreeBytesPacket((byte)1, (byte)(-1), (byte)0);
				this.hintShown = true;
			}
		}
	}
	public final void onPointer(int n, int n_2) {
	}

	public final void paintBottomBar(final Graphics graphics, final short n, final short n_2, final short n_3, final short n_4) {
		UiDraw.drawLeftRightLabels(graphics, this.hintText, GameTextTranslator.getInstance().translate("CLOSE"), n, n_2, n_3, n_4);
	}

	public final void paintTitle(final Graphics graphics, final short n, final short n_2, final short n_3) {
		UiDraw.drawWhiteShadowText(graphics, GameTextTranslator.getInstance().translate("HOTKEY SETTING"), (n + n_3 / 2), (n_2 + 1), 17);
	}

	/**
	 * Layout from top to bottom: the ActionBar centred horizontally (its flag is true while the
	 * bar has focus), a one-pixel rule, the wrapped instruction text, then the tabs in the
	 * remaining height.
	 */
	public final void paintContent(final Graphics graphics, final short n, final short n_2, final short n_3, final short n_4, final int n_5) {
		if (!this.tabs.isCursorVisible()) {
			ActionBar.getInstance().draw(graphics, (n + (n_3 - ActionBar.getInstance().getBarWidth()) / 2), (n_2 + 1), true);
		}
		else {
			ActionBar.getInstance().draw(graphics, (n + (n_3 - ActionBar.getInstance().getBarWidth()) / 2), (n_2 + 1), false);
		}
		UiDraw.fillColorRect(graphics, 6387349, n, n_2 + ActionBar.getSlotHeight() + 2, n_3, 1);
		final short textY = (short)(n_2 + ActionBar.getSlotHeight() + 4);
		String s = "选中下列表的法术或者物品后,直接按数字键<1~9>设置热键。";
		final char[] charArray = s.toCharArray();
		final int drawWrappedText = ItemGridPanel.drawWrappedText(graphics, 16777215, charArray, n, textY, n_3, n_4, UiConstants.lineHeight, 0);
		// The tabs get what is left after the bar, 4 px of gap and the text; for example, n_4 =
		// 200 with slot height 20 and 30 px of text leaves 146.
		final short tabsHeight = (short)(n_4 - drawWrappedText - ActionBar.getSlotHeight() - 4);
		this.tabs.setBounds(n, textY + drawWrappedText, n_3, tabsHeight);
		this.tabs.paint(graphics);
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

	/**
	 * Reports the x of the focused tab's cursor cell, falling back to the bag tab; showTip uses it
	 * together with getMinHeight to place the tip popup.
	 */
	public final int getMinWidth() {
		if (this.bagList.isShowCursor()) {
			return this.bagList.getCoords()[0];
		}
		if (this.functionList.isShowCursor()) {
			return this.functionList.getCoords()[0];
		}
		if (this.spellList.isFocused()) {
			return this.spellList.getCoords()[0];
		}
		return this.bagList.getCoords()[0];
	}

	public final int getMinHeight() {
		if (this.bagList.isShowCursor()) {
			return this.bagList.getCoords()[1];
		}
		if (this.functionList.isShowCursor()) {
			return this.functionList.getCoords()[1];
		}
		if (this.spellList.isFocused()) {
			return this.spellList.getCoords()[1];
		}
		return this.bagList.getCoords()[1];
	}
	/**
	 * Starts DialogManager's timeout, then sends opcode 8214 with a single zero byte; any failure
	 * while sending is swallowed.
	 */
	private static void sendHotkeyRequest() {
		DialogManager.getInstance().startTimeout();
		try {
			final OutgoingPacket outgoingPacket = new OutgoingPacket(8214);
			outgoingPacket.stream().writeByte(0);
			GameState.getInstance().gameClient.send(outgoingPacket.toBytes());
			outgoingPacket.close();
		}
		catch (Exception ex) {}
	}
	private void showTip(final String s) {
		this.tipPopup = new Animation(s);
		final int minWidth = this.getMinWidth();
		final int minHeight = this.getMinHeight();
		// The third argument is the panel's outer height plus 80 (100 - 20).
		this.tipPopup.show(minWidth, minHeight, 100 + this.root.getOuterHeight() - 20);
	}
	/**
	 * Re-reads the focused entry after each cursor move and sets the bottom-bar hint: the set
	 * prompt for clickable Measurable data, the unable text for other Measurables, and empty
	 * otherwise. While help is on, it also starts a tip that holds the entry's hint followed by a
	 * closing note.
	 */
	private void refreshHint() {
		this.focusedItem = this.tabs.getSelectedDetail();
		if (this.focusedItem == null) {
			this.hintText = "";
			return;
		}
		final Object item = this.focusedItem.getData();
		if (item instanceof Measurable) {
			final Measurable measurable = (Measurable)item;
			if (measurable.isClickable()) {
				this.hintText = GameTextTranslator.getInstance().translate("PRESS KEY 1-8 TO SET");
			}
			else {
				this.hintText = GameTextTranslator.getInstance().translate("HOTKEY UNABLE");
			}
		}
		else {
			this.hintText = "";
		}
		if (!this.helpShown) {
			return;
		}
		(this.tipPopup = new Animation(new StringBuffer().append(this.focusedItem.getHint()).append("<br><-\u53f3\u8f6f\u952e\u5173\u95ed->").toString())).align = 0;
		this.getMinWidth();
		this.getMinHeight();
		this.tipPopup.start();
	}
	/**
	 * Handles the answer to the replace-hotkey Dialog; the key code saved in data is parsed back
	 * and bound only when the first result equals UiConstants.TRUE.
	 */
	public final void onResult(Dialog dialog)
	{
		dialog.close();
		if(dialog.getResult()[0]==UiConstants.TRUE)
		{
			this.assignHotkey(Integer.parseInt(dialog.data.toString()));
		}
	}
}
