/*
 * Shows one guild's hall as seven tabs in a FocusGroup: an info panel followed by six
 * ScrollableLists that setGuild builds from the guild's vectors. Key presses move between tabs and
 * rows and open an options overlay whose entries depend on the focused player's guild role.
 * onAction routes the picked entries to packets, confirmation dialogs or an input form, and the
 * answers come back through onResult and onChoice. While the menu reports itself active and
 * scroll-ready, drawContent sends the fetch request for the selected tab. The screen is a lazily
 * created singleton that onHide discards.
 */
package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import com.ixrenia.mmorpg.wog.DialogManager;
import com.ixrenia.mmorpg.wog.GameCanvas;
import com.ixrenia.mmorpg.wog.GameState;
import com.ixrenia.mmorpg.wog.PacketSender;

/**
 * Tab indices used throughout follow the order in which setGuild adds items: 0 info, 1 members
 * (buffs), 2 alliances (items), 3 messages (modes), 4 events (slots), 5 foundation tech (links), 6
 * research tech (tags).
 */
public final class GuildScreen extends Panel2 implements ScreenListener,
		Screen, ResultCallback, ActionListener {

	private FocusGroup menu;
	private ScrollPanel background;
	/**
	 * Hint animation started when a tech row is picked; any key clears it, and so does draw
	 * returning false.
	 */
	private Animation animation;
	public MenuItem2 guild;
	private GuildInfoPanel guildInfo;
	private ScrollableList membersTab;
	private ScrollableList alliancesTab;
	private ScrollableList messagesTab;
	private ScrollableList eventsTab;
	private ScrollableList foundationTab;
	private ScrollableList techTab;
	private static GuildScreen instance;

	/**
	 * Created on first call and reset to null by onHide, so the first call after hiding builds a
	 * new screen with no guild set.
	 */
	public static GuildScreen getInstance() {
		if (instance == null) {
			instance = new GuildScreen();
		}
		return instance;
	}

	/**
	 * A repeat call with the same guild does nothing. Otherwise it builds the info panel and the
	 * six lists in tab order, giving each list the guild's own vector, which onKey empties on tab
	 * change. The last two separators are used as given, untranslated.
	 */
	public final void setGuild(MenuItem2 menuItem2) {
		if (this.guild == menuItem2)
			return;
		this.guild = menuItem2;
		this.guildInfo = new GuildInfoPanel(menuItem2);
		this.menu.addItem(this.guildInfo);
		(this.membersTab = new ScrollableList(menuItem2.buffs)).setSeparator(GameTextTranslator.getInstance().translate("MEMBERS"));
		this.menu.addItem(this.membersTab);
		(this.alliancesTab = new ScrollableList(menuItem2.items)).setSeparator(GameTextTranslator.getInstance().translate("联盟"));
		this.menu.addItem(this.alliancesTab);
		(this.messagesTab = new ScrollableList(menuItem2.modes)).setSeparator(GameTextTranslator.getInstance().translate("MESSAGES"));
		this.menu.addItem(this.messagesTab);
		(this.eventsTab = new ScrollableList(menuItem2.slots)).setSeparator(GameTextTranslator.getInstance().translate("EVENTS"));
		this.menu.addItem(this.eventsTab);
		(this.foundationTab = new ScrollableList(this.guild.links)).setSeparator("基础科技");
		this.menu.addItem(this.foundationTab);
		(this.techTab = new ScrollableList(this.guild.tags)).setSeparator("研发科技");
		this.menu.addItem(this.techTab);
	}

	/**
	 * Lays out the background panel and registers the screen as its listener. setGuild must run
	 * before drawing or key handling, since both read guild and the tab lists.
	 */
	private GuildScreen() {
		this.menu = new FocusGroup();
		this.background = new ScrollPanel();
		UiUtil.layoutPanel(this.background, 230, -1, 500, -1, 0);
		this.background.setListener(this);
		this.menu = new FocusGroup();
		this.menu.setCursorVisible(true);
	}

	public final void onSelect(int n) {
	}

	public final void onHide() {
		instance = null;
	}

	/**
	 * -7 closes the screen, matching the right-hand CLOSE label. -6 and -5 open the options for
	 * the selected tab, -3 and -4 change tab, and -1 and -2 move within the tab and act on the new
	 * row through handleSelection.
	 */
	public final void onKey(int n) {
		// Any key drops the running hint animation.
		this.animation = null;
		switch (n) {
		case -7:
			destroy();
			return;
		case -6:
		case -5: {
			// Builds the options menu for the selected tab
			byte index;
			if ((index = this.menu.getSelectedIndex()) == 0) {
				PlayerData hero;
				// When the focused player's mapKey equals this guild's slot, only roles 0 and 1
				// get an overlay, holding the notice entry. A player whose mapKey differs gets the
				// 申请加入 entry instead.
				if ((hero = (PlayerData)SceneMap.getInstance().getFocus().getHost()).mapKey == this.guild.slot) {
					if (hero.guildRole == 0 || hero.guildRole == 1) {
						this.superClearOverlay();
						this.superAddMessage((byte)1, GameTextTranslator.getInstance().translate("MODIFY NOTICE"), this, null);
						this.superAddMessage((byte)1, GameTextTranslator.getInstance().translate("CANCEL"), this, null);
						this.superSetOverlayVisible(true);
						break;
					}
				} else {
					this.superClearOverlay();
					this.superAddMessage((byte)1, GameTextTranslator.getInstance().translate("申请加入"), this, null);
					this.superAddMessage((byte)1, GameTextTranslator.getInstance().translate("CANCEL"), this, null);
					this.superSetOverlayVisible(true);
				}
				return;
			}
			if (index == 1) {
				PlayerData hero;
				ListItem item;
				// Needs a mapKey above 0 and a selected member. Role 0 viewing a presence-2 row
				// gets 查看, the MemberMenu entry, 升为副会长, 会长转让, 踢出公会, 解散公会 and CANCEL. Role 1 gets
				// 踢出公会 and 退出公会, and other roles get only 退出公会.
				if ((hero = (PlayerData)SceneMap.getInstance().getFocus().getHost()).mapKey > 0 && (item = this.menu.getSelectedDetail()) != null) {
					BuffEntry entry = (BuffEntry)item.getData();
					this.superClearOverlay();
					this.superAddMessage((byte)1, GameTextTranslator.getInstance().translate("查看"), this, entry);
					this.superAddEvent(new MemberMenu(this, entry).buildMenu());
					if (hero.guildRole == 0) {
						if (entry.presence == 2) {
							this.superAddMessage((byte)1, GameTextTranslator.getInstance().translate("升为副会长"), this, entry);
						}
						if (entry.presence == 1) {
							this.superAddMessage((byte)1, GameTextTranslator.getInstance().translate("降为会员"), this, entry);
						}
						this.superAddMessage((byte)1, GameTextTranslator.getInstance().translate("会长转让"), this, entry);
						this.superAddMessage((byte)1, GameTextTranslator.getInstance().translate("踢出公会"), this, entry);
						this.superAddMessage((byte)1, GameTextTranslator.getInstance().translate("解散公会"), this, entry);
					} else {
						if (hero.guildRole == 1) {
							this.superAddMessage((byte)1, GameTextTranslator.getInstance().translate("踢出公会"), this, entry);
						}
						this.superAddMessage((byte)1, GameTextTranslator.getInstance().translate("退出公会"), this, entry);
					}
					this.superAddMessage((byte)1, GameTextTranslator.getInstance().translate("CANCEL"), this, null);
					this.superSetOverlayVisible(true);
					return;
				}
				break;
			}
			if (index == 2) {
				this.superClearOverlay();
				PlayerData hero;
				// Only role 0 with a mapKey above 0 may start a new alliance, while 解除联盟 appears
				// for any selected alliance. The overlay opens even when CANCEL is its only entry.
				if ((hero = (PlayerData)SceneMap.getInstance().getFocus().getHost()).mapKey > 0 && hero.guildRole == 0) {
					this.superAddMessage((byte)1, GameTextTranslator.getInstance().translate("新建联盟"), this, this.guild);
				}
				ListItem item;
				if ((item = this.menu.getSelectedDetail()) != null) {
					MenuItem2 alliance = (MenuItem2)item.getData();
					this.superAddMessage((byte)1, GameTextTranslator.getInstance().translate("解除联盟"), this, alliance);
				}
				this.superAddMessage((byte)1, GameTextTranslator.getInstance().translate("CANCEL"), this, null);
				this.superSetOverlayVisible(true);
				return;
			}
			if (index == 3) {
				PlayerData hero;
				// Roles 0 and 1 answer the selected application; onAction then sends its guildId
				// with 1 for AGREE and 0 for REFUSE.
				if ((hero = (PlayerData)SceneMap.getInstance().getFocus().getHost()).guildRole == 0 || hero.guildRole == 1) {
					ListItem item;
					if ((item = this.menu.getSelectedDetail()) == null) {
						break;
					}
					GuildEntry application = (GuildEntry)item.getData();
					this.superClearOverlay();
					this.superAddMessage((byte)1, GameTextTranslator.getInstance().translate("AGREE"), this, application);
					this.superAddMessage((byte)1, GameTextTranslator.getInstance().translate("REFUSE"), this, application);
					this.superSetOverlayVisible(true);
				}
				return;
			}
			// Only tabs 5 and 6 with a selected node reach the tech request; tab 4 and any other
			// index do nothing here.
			if (index != 5 && index != 6 || this.menu.getSelectedDetail() == null) {
				break;
			}
			TechnologyNode technologyNode = (TechnologyNode)this.menu.getSelectedDetail();
			this.animation = null;
			// 0 for the foundation tab, 1 for the research tab
			PacketSender.sendIntIntBytePacket(this.guild.slot, technologyNode.techId, (byte)(index - 5));
			break;
		}
		case -4: {
			// Resets focus and asks the menu to move with direction 3. If it moved, the vector
			// behind the newly selected tab is emptied; tab 0 has no vector and is left as is.
			this.menu.reset(true);
			if (this.menu.handleKey((byte)3)) {
				if (this.menu.getSelectedIndex() == 1) {
					this.guild.buffs.removeAllElements();
				} else if (this.menu.getSelectedIndex() == 2) {
					this.guild.items.removeAllElements();
				} else if (this.menu.getSelectedIndex() == 3) {
					this.guild.modes.removeAllElements();
				} else if (this.menu.getSelectedIndex() == 4) {
					this.guild.slots.removeAllElements();
				} else if (this.menu.getSelectedIndex() == 5) {
					this.guild.links.removeAllElements();
				} else if (this.menu.getSelectedIndex() == 6) {
					this.guild.tags.removeAllElements();
				}
			}
			break;
		}
		case -3: {
			// Same as the case above, but moving with direction 2.
			this.menu.reset(true);
			if (this.menu.handleKey((byte)2)) {
				if (this.menu.getSelectedIndex() == 1) {
					this.guild.buffs.removeAllElements();
				} else if (this.menu.getSelectedIndex() == 2) {
					this.guild.items.removeAllElements();
				} else if (this.menu.getSelectedIndex() == 3) {
					this.guild.modes.removeAllElements();
				} else if (this.menu.getSelectedIndex() == 4) {
					this.guild.slots.removeAllElements();
				} else if (this.menu.getSelectedIndex() == 5) {
					this.guild.links.removeAllElements();
				} else if (this.menu.getSelectedIndex() == 6) {
					this.guild.tags.removeAllElements();
				}
			}
			break;
		}
		case -2: {
			// Moves the row selection, then acts on the row now selected.
			this.menu.handleKey((byte)1);
			handleSelection();
			return;
		}
		case -1: {
			this.menu.handleKey((byte)0);
			handleSelection();
			return;
		}
		case 48:
			return;
		default: {
			break;
		}
		}
	}

	// Acts on the selected row of the current tab
	private void handleSelection() {
		// Tabs 1, 3 and 4 send the row's own counter (loadState, loadStage or state) with the same
		// request kind 0, 1 or 2 that drawContent uses for that tab with value 1. A counter of 0
		// sends nothing.
		byte index;
		if ((index = this.menu.getSelectedIndex()) == 1) {
			ListItem item;
			if ((item = this.menu.getSelectedDetail()) == null) {
				return;
			}
			BuffEntry entry;
			// The row itself is cast, not its getData() result, so member rows must be BuffEntry
			// instances.
			if ((entry = (BuffEntry)item).loadState > 0) {
				this.animation = null;
				PacketSender.sendTargetedPacket(0, this.guild.slot, entry.loadState);
				return;
			}
			return;
		}
		if (index == 3) {
			ListItem item;
			if ((item = this.menu.getSelectedDetail()) == null) {
				return;
			}
			GuildEntry application;
			if ((application = (GuildEntry)item).loadStage > 0) {
				this.animation = null;
				PacketSender.sendTargetedPacket(1, this.guild.slot, application.loadStage);
				return;
			}
			return;
		}
		if (index == 4) {
			ListItem item;
			if ((item = this.menu.getSelectedDetail()) == null) {
				return;
			}
			ItemEntry2 event;
			if ((event = (ItemEntry2)item).state > 0) {
				this.animation = null;
				PacketSender.sendTargetedPacket(2, this.guild.slot, event.state);
				return;
			}
			return;
		}
		ListItem item;
		// Tech tabs play the node's hint as an animation instead of sending a request; the
		// instanceof test skips rows of other types.
		if ((index == 5 || index == 6) && (item = this.menu.getSelectedDetail()) instanceof TechnologyNode) {
			TechnologyNode technologyNode = (TechnologyNode)item;
			this.animation = new Animation(technologyNode.getHint());
			this.animation.play();
		}
	}

	/**
	 * Paints the background, then the animation, dropping the animation once draw returns false.
	 */
	public final void drawContent(Graphics g) {
		this.background.paint(g);
		if (this.animation != null && !this.animation.draw(g)) {
			this.animation = null;
		}

		// Each tab has its own fetch. Tab 0 sends an int request for the guild, and tabs 1, 3 and
		// 4 send kinds 0, 1 and 2 with value 1. Tab 2 starts the dialog timeout and sends a
		// bodiless packet 8295, and tabs 5 and 6 send the guild slot with 0 or 1.
		if (this.menu.isActive() && this.menu.isScrollReady()) {
			if (this.menu.getSelectedIndex() == 0) {
				PacketSender.sendIntPacketWithError(this.guild.slot);
			} else if (this.menu.getSelectedIndex() == 1) {
				PacketSender.sendTargetedPacket(0, this.guild.slot, (byte)1);
			} else if (this.menu.getSelectedIndex() == 2) {
				DialogManager.getInstance().startTimeout();
				OutgoingPacket outgoingPacket = new OutgoingPacket(8295);
				GameState.getInstance().gameClient.send(outgoingPacket.toBytes());
				outgoingPacket.close();
			} else if (this.menu.getSelectedIndex() == 3) {
				PacketSender.sendTargetedPacket(1, this.guild.slot, (byte)1);
			} else if (this.menu.getSelectedIndex() == 4) {
				PacketSender.sendTargetedPacket(2, this.guild.slot, (byte)1);
			} else if (this.menu.getSelectedIndex() == 5) {
				PacketSender.sendIntBytePacketWithError(this.guild.slot, (byte)0);
			} else if (this.menu.getSelectedIndex() == 6) {
				PacketSender.sendIntBytePacketWithError(this.guild.slot, (byte)1);
			}
		}

	}

	public final void onPointer(int n, int n2) {
	}

	public final void paintTitle(Graphics graphics, short n, short n2,
			short n3) {
		// Anchor 17 is Graphics.HCENTER|TOP, so the text is centred at n + n3/2; with n 0 and n3
		// 240 that is x 120.
		UiDraw.drawWhiteShadowText(graphics, "" + guild.title + "的大厅", n + n3 / 2, n2 + 1, 17);
	}

	/**
	 * The left OPTIONS label shows for tab 0 when the guild's index equals the focused actor's id
	 * or that player has role 1. Tabs 1 to 4 show it when their list has a target and the menu is
	 * inactive, and tabs 5 and 6 never show it.
	 */
	public final void paintBottomBar(Graphics graphics, short n, short n2,
			short n3, short n4) {
		GuildScreen screen = this;
		byte b = screen.menu.getSelectedIndex();
		boolean bl = false;
		if (b == 0) {
			if (screen.guild.index == SceneMap.getInstance().getFocus().id || ((PlayerData)SceneMap.getInstance().getFocus().getHost()).guildRole == 1) {
				bl = true;
			}
		} else if (b == 1) {
			if (screen.membersTab.getTarget() != null && !screen.menu.isActive()) {
				bl = true;
			}
		} else if (b == 2) {
			if (screen.alliancesTab.getTarget() != null && !screen.menu.isActive()) {
				bl = true;
			}
		} else if (b == 3) {
			if (screen.messagesTab.getTarget() != null && !screen.menu.isActive()) {
				bl = true;
			}
		} else if (b == 4) {
			if (screen.eventsTab.getTarget() != null && !screen.menu.isActive()) {
				bl = true;
			}
		}

		if (!bl) {
			UiDraw.drawLeftRightLabels(graphics, null, GameTextTranslator.getInstance().translate("CLOSE"), n, n2, n3, n4);
		} else {
			UiDraw.drawLeftRightLabels(graphics, GameTextTranslator.getInstance().translate("OPTIONS"), GameTextTranslator.getInstance().translate("CLOSE"), n, n2, n3, n4);
		}
	}

	public final void paintContent(Graphics graphics, short n, short n2,
			short n3, short n4, int n5) {
		this.menu.setBounds(n, n2, n3, n4);
		this.menu.paint(graphics);
	}

	public final void setListener(ScreenListener2 screenListener2) {
	}

	public final void setActive(boolean bl) {
	}

	/**
	 * Screen members: never modal, no target and no minimum size, while setListener and setActive
	 * do nothing.
	 */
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

	/**
	 * Refreshes the selected tab's list; onAction calls it right after removing an alliance
	 * locally.
	 */
	public final void onShow() {
		((ScrollableList)this.menu.getItem(this.menu.getSelectedIndex())).refresh();
	}

	/**
	 * Matches the picked entry's label against the translated strings added in onKey, so a label
	 * changed in one place must be changed in both. Whichever branch runs, including CANCEL, which
	 * matches none, the overlay is cleared at the end.
	 */
	public final void onAction(MenuItem menuItem) {
		if (GameTextTranslator.getInstance().translate("MODIFY NOTICE").equals(menuItem.getLabel())) {
			InputForm inputForm = new InputForm(GameTextTranslator.getInstance().translate("修改公告"), new String[] { GameTextTranslator.getInstance().translate("请输入公告:") }, new String[] { this.guild.summary }, null, new int[] { 100 }, new int[] { 0 }, false, this);
			Display.getDisplay(GameCanvas.getInstance().midlet).setCurrent(inputForm);
		} else if (GameTextTranslator.getInstance().translate("申请加入").equals(menuItem.getLabel())) {
			// A player whose mapKey is above 0 gets a popup instead of the join request.
			if (((PlayerData)SceneMap.getInstance().getFocus().getHost()).mapKey > 0) {
				DialogManager.getInstance().push(new PopupDialog("提示",
						GameTextTranslator.getInstance().translate("您现在是一个公会成员，不能再加入其它公会")));
			} else {
				PacketSender.sendIntPacket(this.guild.slot);
			}
		} else if (GameTextTranslator.getInstance().translate("升为副会长").equals(menuItem.getLabel())) {
			PacketSender.sendIntByteOrdered(((BuffEntry)menuItem.getData()).playerId, (byte)2);
		} else if (GameTextTranslator.getInstance().translate("降为会员").equals(menuItem.getLabel())) {
			PacketSender.sendIntByteOrdered(((BuffEntry)menuItem.getData()).playerId, (byte)1);
		} else if (GameTextTranslator.getInstance().translate("踢出公会").equals(menuItem.getLabel())) {
			// The confirmation dialog carries the member in its data field so onResult can read
			// the playerId.
			Dialog dialog;
			(dialog = new Dialog("踢出公会", "踢出公会", "你确认要将<c=0x00FF00>["
					+ ((BuffEntry)menuItem.getData()).name + "]</c>" + "踢出公会？", this)).data = menuItem.getData();
			super.addChild(dialog);
		} else if (GameTextTranslator.getInstance().translate("会长转让").equals(menuItem.getLabel())) {
			Dialog dialog;
			(dialog = new Dialog("会长转让", "会长转让", "你确认您要转让会长职位给<c=0x00FF00>["
					+ ((BuffEntry)menuItem.getData()).name + "]</c>？", this)).data = menuItem.getData();
			super.addChild(dialog);
		} else if (GameTextTranslator.getInstance().translate("退出公会").equals(menuItem.getLabel())) {
			super.addChild(new Dialog("退出公会", "退出公会", "你确认您要退出公会？", this));
		} else if (GameTextTranslator.getInstance().translate("解散公会").equals(menuItem.getLabel())) {
			super.addChild(new Dialog("解散公会", "警告", "你正在解散公会，执行后无法逆转，您确认要解散公会？", this));
		} else if (GameTextTranslator.getInstance().translate("AGREE").equals(menuItem.getLabel())) {
			GuildEntry guildEntry = (GuildEntry)menuItem.getData();
			GuildEntry guildEntry2 = (GuildEntry)this.guild.modes.elementAt(this.guild.modes.size() - 1);
			byte lastLoadStage = guildEntry2.loadStage;
			PacketSender.sendIntBytePacket(guildEntry.guildId, (byte)1);
		} else if (GameTextTranslator.getInstance().translate("REFUSE").equals(menuItem.getLabel())) {
			GuildEntry guildEntry = (GuildEntry)menuItem.getData();
			GuildEntry guildEntry2 = (GuildEntry)this.guild.modes.elementAt(this.guild.modes.size() - 1);
			byte lastLoadStage = guildEntry2.loadStage;
			PacketSender.sendIntBytePacket(guildEntry.guildId, (byte)0);
		} else if (GameTextTranslator.getInstance().translate("新建联盟").equals(menuItem.getLabel())) {
			ScreenManager.getInstance().pushScreen(new GuildSearchScreen());
		} else if (GameTextTranslator.getInstance().translate("解除联盟").equals(menuItem.getLabel())) {
			MenuItem2 menuItem2;
			// Drops every local alliance whose slot matches, refreshes the tab, then notifies the
			// server with kind 0.
			int n = (menuItem2 = (MenuItem2)menuItem.getData()).slot;
			for (byte b = 0; b < this.guild.items.size(); b++) {
				MenuItem2 menuItem3;
				if ((menuItem3 = (MenuItem2)this.guild.items.elementAt(b)).slot == n) {
					this.guild.items.removeElementAt(b);
				}
			}

			this.onShow();
			PacketSender.sendByteIntNoTimeout((byte)0, menuItem2.slot);
		} else if (GameTextTranslator.getInstance().translate("查看").equals(menuItem.getLabel())) {
			BuffEntry buffEntry = (BuffEntry)menuItem.getData();
			PacketSender.sendIntByteBoolPacket(buffEntry.playerId, (byte)0, true);
		}

		super.clearOverlay();
	}

	/**
	 * Receives the notice form's fields: the first one becomes the guild summary and is sent in
	 * packet 8262 as the guild slot followed by the UTF text. A send failure is ignored and the
	 * packet is still closed.
	 */
	public final void onChoice(String[] string, String string2, Object object) {
		this.guild.summary = string[0];
		int id = this.guild.slot;
		String noticeText = this.guild.summary;
		OutgoingPacket outgoingPacket = new OutgoingPacket(8262);

		try {
			outgoingPacket.stream().writeInt(id);
			outgoingPacket.stream().writeUTF(noticeText);
			GameState.getInstance().gameClient.send(outgoingPacket.toBytes());
		} catch (Exception var7) {
		}

		outgoingPacket.close();
	}

	public final void onResult(Dialog dialog) {
		Dialog dialog2;
		// Dismissal and leaving both send the same empty packet. Each branch needs the dialog's
		// first result to equal UiConstants.TRUE, so a declined dialog sends nothing.
		if (GameTextTranslator.getInstance().translate("解散公会").equals((dialog2 = dialog).tag) && dialog2.getResult()[0] == UiConstants.TRUE) {
			PacketSender.sendEmptyPacket();
			return;
		}

		if (GameTextTranslator.getInstance().translate("退出公会").equals(dialog2.tag) && dialog2.getResult()[0] == UiConstants.TRUE) {
			PacketSender.sendEmptyPacket();
			return;
		}

		// Removal sends the member's playerId with 0, alongside 2 for promotion and 1 for demotion
		// in onAction.
		if (GameTextTranslator.getInstance().translate("踢出公会").equals(dialog2.tag) && dialog2.getResult()[0] == UiConstants.TRUE) {
			PacketSender.sendIntByteOrdered(((BuffEntry)dialog2.data).playerId, (byte)0);
			return;
		}

		// The transfer branch compares the untranslated tag. It starts the dialog timeout, then
		// sends packet 8553 with the guild slot followed by the member's playerId.
		if (dialog2.tag.equals("会长转让") && dialog2.getResult()[0] == UiConstants.TRUE) {
			int id = this.guild.slot;
			int memberId = ((BuffEntry)dialog2.data).playerId;
			DialogManager.getInstance().startTimeout();
			OutgoingPacket outgoingPacket = new OutgoingPacket(8553);

			try {
				outgoingPacket.stream().writeInt(id);
				outgoingPacket.stream().writeInt(memberId);
				GameState.getInstance().gameClient.send(outgoingPacket.toBytes());
			} catch (Exception var8) {
			}

			outgoingPacket.close();
		}

	}

	/**
	 * These wrappers forward to Panel2's overlay methods.
	 */
	private void superClearOverlay() {
		super.clearOverlay();
	}

	private void superAddMessage(byte b, String string, ActionListener actionListener, Object object) {
		super.addMessage(b, string, actionListener, object);
	}

	private void superSetOverlayVisible(boolean bl) {
		super.setOverlayVisible(bl);
	}

	private void superAddEvent(MenuItem menuItem) {
		super.addEvent(menuItem);
	}
}
