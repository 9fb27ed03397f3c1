package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import com.ixrenia.mmorpg.wog.GameResources;
import com.ixrenia.mmorpg.wog.GameState;

/**
 * Shop page listing the items to buy.
 */
public final class ShopPage implements Screen {
	
	/**
	 * This initial panel is always replaced in the constructor.
	 */
	private ItemGridPanel list = new ItemGridPanel(GameState.getInstance().channelManager.slotCount, GameState.getInstance().channelManager.slots, 16);

	/** Variable that determines whether the view is selected. */
	private boolean selected = false;

	/** Variable that holds the current owner. */
	private PlayerData player;

	/** Variable that holds the current listener. */
	private ScreenListener2 listener;

	/** The hint text shown above the list. */
	private char[] hint;

	/** Height (in pixels) of the hint text area. */
	private int hintLines = -1;

	public ShopPage(PlayerData player, Vector list) {
		this.player = player;

		// Player status 1 selects the second hint; a null player gets the purchase prompt.
		if ((this.player == null) || (this.player.status != 1)) {
			this.hint = GameTextTranslator.getInstance().translate("What you want to buy?").toCharArray();
		}
		else {
			this.hint = GameTextTranslator.getInstance().translate("\u5f81\u8ba8\u4ee4\u63d0\u4f9b\u7684\u4efb\u52a1\u4f1a\u6709\u4e30\u539a\u7684\u7ecf\u9a8c!").toCharArray();
		}

		// An empty list gets a capacity of 50; otherwise room for 30 more than the list holds, for
		// example 20 items gives 50.
		if (list.size() == 0) {
			this.list = new ItemGridPanel((short) 50, list, 16);
		}
		else {
			this.list = new ItemGridPanel((short) (list.size() + 30), list, 16);
		}
	}

	/** @see Screen */
	public final void setListener(ScreenListener2 listener) {
		this.listener = listener;
	}

	public final void paintBottomBar(Graphics g, short x, short y, short w, short h) {
	}

	public final void paintTitle(Graphics g, short x, short y, short w) {
		x += 2;
		y += 1;

		if (this.player != null) {
			UiDraw.drawIconButton(g, GameResources.headIcon, this.player.name, x, y);
		}
		else {
			UiDraw.drawWhiteShadowText(g, "\u516c\u4f1a\u5546\u5e97", x + w / 2, y, Graphics.HCENTER | Graphics.TOP);
		}
	}

	/** @see Screen */
	public final void paintContent(Graphics g, short x, short y, short w, short h, int m) {
		// Draw the hint text above the list
		if (this.hint != null) {
			ItemGridPanel.drawWrappedText(g, 0xFFFFFF, this.hint, x, y, w, h, UiConstants.lineHeight, 0);
			if (this.hintLines < 0) {
				// Height is measured once and cached, so a later change in width or font keeps the
				// first value.
				this.hintLines = ItemGridPanel.measureRichHeight(g.getFont(), this.hint, w, UiConstants.lineHeight);
			}
		}

		// On the first paint with no hint, hintLines is -1 and the list starts one pixel lower
		// than it would with a zero-height hint.
		this.list.setBounds(x + 5, y + this.hintLines + 2, w - 10, h - this.hintLines - 4);

		this.list.paint(g);
	}

	/**
	 * Updates whether the view is selected.
	 *
	 * @param status its current selection status.
	 */

	public final void setActive(boolean status) {
		this.selected = status;
		this.list.setFocused(this.selected);
	}

	/** @see Screen */
	public final boolean isModal() {
		return this.selected;
	}

	/** @see Screen */
	public final void onKey(int keyCode) {
		// These constants equal -1 to -4, the same key codes MailPage compares as negative
		// literals.
		if (keyCode == 0xFFFFFFFF) { // UPWARD
			// When the list cannot move further, the listener is told so focus can leave this
			// screen.
			if (!this.list.handleKey((byte) 0) && this.listener != null) {
				this.listener.onScreen(this);
			}
		}
		else if (keyCode == 0xFFFFFFFE) { // DOWNWARD
			if (!this.list.handleKey((byte) 1) && this.listener != null) {
				this.listener.onScreen(this);
			}
		}
		else if (keyCode == 0xFFFFFFFD) { // LEFTWARD
			this.list.handleKey((byte) 2);
		}
		else if (keyCode == 0xFFFFFFFC) { // RIGHTWARD
			this.list.handleKey((byte) 3);
		}
		else if (keyCode == -5) {
			// Fire only queries the target; the result is discarded.
			this.list.getTarget();
		}
	}

	/** @see Screen */
	public final ListItem getTarget() {
		return this.list.getTarget();
	}

	/** @see Screen */
	public final int getMinWidth() {
		// Minimum size comes from the list alone and leaves out the hint area.
		return this.list.getCoords()[0];
	}

	/** @see Screen */
	public final int getMinHeight() {
		return this.list.getCoords()[1];
	}

}
