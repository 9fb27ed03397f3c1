/*
 * Builds a page of four focusable members (mode list, stat-point panel, buff grid, reputation
 * list) and routes painting and keys through one focus group. Left and right edit a pending attack
 * mode. Confirming sends packet 0x2111 with that mode, but only when the page shows the player's
 * own focused character. While painting, if the group is active and scroll-ready, a request is
 * sent for whichever member is selected. Two mode bytes track the confirmed and the pending
 * choice, and the bottom bar offers a save label only while they differ.
 */
package unnamed;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import com.ixrenia.mmorpg.wog.DialogManager;
import com.ixrenia.mmorpg.wog.GameState;
import com.ixrenia.mmorpg.wog.PacketSender;

/**
 * Page with the attack mode list, stat points, buffs and reputation.
 */
public final class MailPage implements Screen { 

	/**
	 * Member order fixes the indices that paintContent and onKey branch on: 0 mode list, 1 stat
	 * panel, 2 buff grid, 3 reputation list. Reordering the addItem calls changes which branch
	 * handles each member.
	 */
	FocusGroup focus = new FocusGroup();

	/** List of the attack mode options. */
	private ScrollableList listPanel = null;

	StatPointPanel tabs = null;

	/** The list of buffs. */
	ItemGridPanel buffList = null;

	/** The reputation list. */
	private ScrollableList reputationList = null;

	/**
	 * Set by setActive; it drives both cursor visibility and isModal.
	 */
	private boolean active = false;

	private ScreenListener2 listener;

	private int ownerId;

	/**
	 * currentMode is the mode last read from the list or last sent; selectedMode is the pending
	 * value that left and right edit.
	 */
	private byte currentMode = 0;
	private byte selectedMode = 0;

	public MailPage() {
		// The group is emptied before adding, so the four members take indices 0 to 3.
		this.focus.items.removeAllElements();

		this.listPanel = new ScrollableList(new Vector());
		this.listPanel.setSeparator(GameTextTranslator.getInstance().translate("COMMON"));
		this.focus.addItem(this.listPanel);

		this.tabs = new StatPointPanel();
		this.focus.addItem(this.tabs);

		(this.buffList = new ItemGridPanel((short) 1, new Vector(), 16)).setTitle(GameTextTranslator.getInstance().translate("BUFF"));
		this.focus.addItem(this.buffList);

		this.reputationList = new ScrollableList(GameState.getInstance().tradeItems);
		this.reputationList.setSeparator("\u58f0\u671b");
		this.focus.addItem(this.reputationList);
	}

	/**
	 * Sets the id of the player this page shows.
	 *
	 * @param ownerId the player id.
	 */
	public final void setOwnerId(int ownerId) {
		this.ownerId = ownerId;

		// tabs.mode is 0 when the id matches the scene's focused entity (own character) and 1
		// otherwise.
		if (ownerId == SceneMap.getInstance().getFocus().id) {
			this.tabs.mode = 0;
		}
		else {
			this.tabs.mode = 1;
		}
	}

	/**
	 * Sets the list of options available.
	 *
	 * @param list the options to show.
	 */

	public final void setItems(Vector list) {
		Object item;

		// Only the first OptionItem found sets both modes, so no change is pending. If the list
		// has none, both keep their earlier values.
		for (byte i = 0; i < list.size(); i++) {
			if ((item = list.elementAt(i)) instanceof OptionItem) {
				this.selectedMode = ((OptionItem) item).index;
				this.currentMode = this.selectedMode;
				break;
			}
		}

		this.listPanel.setItems(list);
	}

	/** @see Screen */
	public final void setListener(ScreenListener2 listener) {
		this.listener = listener;
	}

	/** @see Screen */
	public final void paintBottomBar(Graphics g, short x, short y, short width, short height) {
		// The left label appears only while a mode change is pending.
		if (this.currentMode != this.selectedMode) {
			UiDraw.drawLeftRightLabels(g, GameTextTranslator.getInstance().translate("\u4fdd\u5b58"), GameTextTranslator.getInstance().translate("CLOSE"), x, y, width, height);
		}
		else {
			UiDraw.drawLeftRightLabels(g, null, GameTextTranslator.getInstance().translate("CLOSE"), x, y, width, height);
		}
	}

	/** @see Screen */
	public final void paintTitle(Graphics g, short x, short y, short width) {
	}

	/** @see Screen */
	public final void paintContent(Graphics g, short x, short y, short w, short h, int m) {
		// With the mode list selected, two line heights are kept free below the group for the mode
		// text. For example, a lineHeight of 16 gives the group h - 32 and draws the text at y + h
		// - 32 with height 33.
		if (focus.getSelectedIndex() == 0) {
			focus.setBounds(x, y, w, h - (UiConstants.lineHeight << 1));
			focus.paint(g);

			// selectedMode indexes both modeNames and attackRuleTexts, so it must stay inside both
			// arrays.
			String theModeState = "\u5904\u4e8e"+GameState.modeNames[this.selectedMode]+"\uff1a"+GameState.attackRuleTexts[this.selectedMode];
			ItemGridPanel.drawWrappedText(g, 0xFFC077, theModeState.toCharArray(), x, y + h - UiConstants.lineHeight * 2, w, (UiConstants.lineHeight << 1) + 1, UiConstants.lineHeight, 0);
		}
		else {
			focus.setBounds(x, y, w, h);
			focus.paint(g);
		}

		// This check runs on every paint. Indices 0 to 2 send ownerId with the index as a byte;
		// index 3 starts the dialog timeout and sends an empty 0x2143 packet.
		boolean highlighted = focus.isScrollReady();

		if (focus.isActive() && highlighted) {
			if (focus.getSelectedIndex() == 0) {
				PacketSender.sendIntByteBoolPacket(ownerId, (byte) 0, false);
			}
			else if (focus.getSelectedIndex() == 1) {
				PacketSender.sendIntByteBoolPacket(ownerId, (byte) 1, false);
			}
			else if (focus.getSelectedIndex() == 2) {
				PacketSender.sendIntByteBoolPacket(ownerId, (byte) 2, false);
			}
			else if (focus.getSelectedIndex() == 3) {
				DialogManager.getInstance().startTimeout();
				OutgoingPacket Packet = new OutgoingPacket(0x2143);
				Packet.send();
				Packet.close();
			}
		}
	}

	/** @see Screen */
	public final void setActive(boolean active) {
		this.active = active;
		this.focus.setCursorVisible(this.active);
	}

	/** @see Screen */
	public final boolean isModal() {
		return this.active;
	}

	private void changeMode(boolean upgrade) {
		// Mode edits apply only to the player's own page and only when the selected detail is an
		// OptionItem.
		if (this.ownerId != SceneMap.getInstance().getFocus().id)
			return;

		ListItem item;

		if (!((item = this.focus.getSelectedDetail()) instanceof OptionItem))
			return;

		// The modes 7 to 9 can not be changed by the player.
		if (this.currentMode == 7) {
			DialogManager.getInstance().push(new PopupDialog("\u63d0\u793a", "\u60a8\u5904\u4e8e<c=0xFF0000><\u6df7\u4e71\u6a21\u5f0f></c>\uff0c\u4e0d\u5141\u8bb8\u6539\u53d8\u3002"));
		}
		else if (this.currentMode == 8) {
			DialogManager.getInstance().push(new PopupDialog("\u63d0\u793a", "\u7531\u4e8e\u60a8\u6740\u622e\u503c\u8f83\u5927\uff0c\u5df2\u5904\u4e8e<c=0xFF0000><\u7070\u540d\u6a21\u5f0f></c>\uff0c\u4e0d\u5141\u8bb8\u6539\u53d8\u3002<br><c=0x00FFFF>\u6740\u622e\u503c\u4f1a\u968f\u5728\u7ebf\u65f6\u95f4\u9010\u6e10\u964d\u4f4e\u3002</c>"));
		}
		else if (this.currentMode == 9) {
			DialogManager.getInstance().push(new PopupDialog("\u63d0\u793a", "\u7531\u4e8e\u60a8\u6740\u622e\u503c\u8fc7\u9ad8\uff0c\u5df2\u5904\u4e8e<c=0xFF0000><\u7ea2\u540d\u6a21\u5f0f></c>\uff0c\u4e0d\u5141\u8bb8\u6539\u53d8\u3002<br><c=0x00FFFF>\u6740\u622e\u503c\u4f1a\u968f\u5728\u7ebf\u65f6\u95f4\u9010\u6e10\u964d\u4f4e\u3002</c>"));
		}
		else {
			OptionItem option = (OptionItem) item;

			// The index is clamped to 0..6. For example, index 6 stays 6 on another step up, and
			// index 0 stays 0 on a step down.
			if (upgrade) { // [+]
				if (option.index < 6) {
					option.index++;
				}
			}
			else { // [-]
				if (option.index > 0) {
					option.index--;
				}
			}

			this.listPanel.refreshMarquee();
			// Copying the index into selectedMode makes the bottom bar and the mode text reflect
			// the pending change.
			this.selectedMode = option.index;
		}
	}

	/** @see Screen */
	public final void onKey(int keyCode) {
		if (keyCode == -1) { // UPWARD
			// When the group cannot move further (handleKey returns false), the listener is told
			// so the parent can move focus elsewhere.
			if (!this.focus.handleKey((byte) 0) && this.listener != null) {
				this.listener.onScreen(this);
			}
		}
		else if (keyCode == -2) { // DOWNWARD
			if (!this.focus.handleKey((byte) 1) && this.listener != null) {
				this.listener.onScreen(this);
			}
		}
		else if (keyCode == -3) { // LEFTWARD
			// The mode changes only when the group consumed the key and is not active. Left raises
			// the index and right lowers it.
			if (this.focus.handleKey((byte) 2) && !this.focus.isActive()) {
				this.changeMode(true);
			}
		}
		else if (keyCode == -4) { // RIGHTWARD
			if (this.focus.handleKey((byte) 3) && !this.focus.isActive()) {
				this.changeMode(false);
			}
		}
		else if (keyCode == -6 || keyCode == -5) { // left soft key or fire
			if (this.ownerId != SceneMap.getInstance().getFocus().id)
				return;

			if (this.focus.getSelectedIndex() == 0) { // Mode selection
				// The packet is sent only if the pending mode differs from the host's kind.
				// currentMode is updated even when the write throws, which clears the save label.
				if (this.selectedMode != ((PlayerData) SceneMap.getInstance().getFocus().getHost()).kind) {
					DialogManager.getInstance().startTimeout();
					OutgoingPacket message = new OutgoingPacket(0x2111);

					try {
						message.stream().writeByte(this.selectedMode);
						GameState.getInstance().gameClient.send(message.toBytes());
					}
					catch (IOException ex) {
					}

					message.close();
					this.currentMode = this.selectedMode;
				}
			}
			else if (this.focus.getSelectedIndex() == 1) { // Stat points
				// On the stat panel, confirm is forwarded as key 4.
				this.tabs.handleKey((byte) 4);
			}
		}
	}

	/** @see Screen */
	public final ListItem getTarget() {
		return this.focus.getSelectedDetail();
	}

	/** @see Screen */
	public final int getMinWidth() {
		// Both minimum dimensions come from the mode list's coordinates.
		return this.listPanel.getCoords()[0];
	}

	/** @see Screen */
	public final int getMinHeight() {
		return this.listPanel.getCoords()[1];
	}

}
