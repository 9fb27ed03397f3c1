/*
 * A single shared two-panel menu that pairs an EquipmentPanel on top with a MailPage tab panel
 * below, reached through getInstance. Callers fill it in: bind links an actor and its effect
 * slots, setBuffList and updateBuffList fill the buff tab, and updateRecords loads the record
 * tabs. Selecting an item in whichever panel is modal builds a command overlay through
 * dispatchCommand. onAction then either flips confirmMode or handles a reward command, which sends
 * a packet or walks to a target. confirmMode is shared by onItemSelected, onAction and showDetail,
 * and it decides whether popups show full hints or short titles.
 */
package unnamed;

import java.io.IOException;
import java.util.Vector;

import com.ixrenia.mmorpg.wog.DialogManager;
import com.ixrenia.mmorpg.wog.PacketSender;

public final class ActionMenu extends DualPanelMenu {

	private EquipmentPanel buffPanel;
	private MailPage tabPanel;
	/**
	 * Flipped by the info-window command in onAction. It picks full hints or short titles in
	 * showDetail, and it is passed to MemberMenu.getToggleLabel so the toggle command's label
	 * follows the current state.
	 */
	private boolean confirmMode = false;

	private static ActionMenu instance = null;

	/**
	 * Builds the menu lazily on first use; onShow2 resets the field so the next call builds a
	 * fresh menu.
	 */
	public static ActionMenu getInstance() {
		if (instance == null) {
			instance = new ActionMenu();
		}
		return instance;
	}

	private ActionMenu() {
		// Each layout array is indexed by panel: 0 for the buff panel and 1 for the tab panel, in
		// the same order as the array given to setPanels.
		int[] widths = new int[] { 150, 220 };
		int[] offsetsX = new int[] { UiConstants.fontHeight + 4, 0 };
		int[] heights = new int[] { 60, -1 };
		int[] offsetsY = new int[] { 0, UiConstants.fontHeight + 4 };
		super.setBounds(widths, offsetsX, heights, offsetsY);
		this.buffPanel = new EquipmentPanel();
		this.tabPanel = new MailPage();
		super.setPanels(new Screen[] { this.buffPanel, this.tabPanel }, 1);
	}

	/**
	 * Does nothing until the tab panel exists; the byte is used directly as the focus group index.
	 */
	public final void setTab(byte tab) {
		if (this.tabPanel != null) {
			MailPage page = this.tabPanel;
			page.focus.setSelectedIndex(tab);
		}

	}

	public final void setBuffList(Vector buffs) {
		MailPage page = this.tabPanel;
		// A new grid is built on every call and installed as focus item 2, the tab for which
		// onItemSelected offers only the toggle command.
		page.buffList = new ItemGridPanel((short) 20, buffs, 16);
		page.buffList.setTitle(GameTextTranslator.getInstance().translate(
				"BUFF"));
		page.focus.setItem((byte) 2, page.buffList);
	}

	public final void updateBuffList(Vector buffs) {
		// Unlike setBuffList, this keeps the existing grid and only hands the new items to
		// MailPage.setItems.
		this.tabPanel.setItems(buffs);
	}

	public final void bind(Actor actor, EffectSlots slots) {
		this.buffPanel.bind(actor, slots);
		this.tabPanel.setOwnerId((int) actor.id);
	}

	public final void updateRecords(int count, int[] values1, byte[] types1,
			int[] values2, byte[] types2, int[] values3, byte[] types3) {
		MailPage page;
		(page = this.tabPanel).tabs.load(count, values1, types1, values2, types2, values3,
				types3);
		page.tabs.setFocused(true);
	}

	public final void onItemSelected(ListItem item) {
		// Key -6 goes to the tab panel before the selected tab is read. Tab 2 gets only the toggle
		// command. Tab 3 also gets the two reward commands when the selected row has hasBonus ==
		// 1. Other tabs add nothing.
		if (this.tabPanel.isModal()) {
			this.tabPanel.onKey(-6);
			if (this.tabPanel.focus.getSelectedIndex() == 2) {
				super.clearOverlay();
				super.dispatchCommand((byte) 3, MemberMenu.getToggleLabel(this.confirmMode), null);
				super.setBusy(true);
			} else if (this.tabPanel.focus.getSelectedIndex() == 3) {
				RelationRow entry = (RelationRow) this.tabPanel.focus
						.getSelectedDetail();
				super.clearOverlay();
				if (entry != null && entry.hasBonus == 1) {
					// The row is attached as command data so onAction can read its level and code.
					super.dispatchCommand((byte) 3, "查看奖励", entry);
					super.dispatchCommand((byte) 3, "领取奖励", entry);
				}

				super.dispatchCommand((byte) 3, MemberMenu.getToggleLabel(this.confirmMode), null);
				super.setBusy(true);
			}
		} else if (this.buffPanel.isModal()) {
			super.clearOverlay();
			super.dispatchCommand((byte) 3, MemberMenu.getToggleLabel(this.confirmMode), null);
			super.setBusy(true);
		}

	}

	/**
	 * Destroys the menu and drops the shared instance, so a later getInstance starts from scratch.
	 */
	public final void onShow2() {
		destroy();
		instance = null;
	}

	public final void onAction(MenuItem f) {
		boolean half = false;
		super.clearOverlay();
		// The toggle command flips confirmMode. When it turns on, the hint for the current tab
		// selection is shown at once.
		if (MemberMenu.isInfoWindowLabel(f.getLabel())) {
			this.confirmMode = !this.confirmMode;
			if (this.confirmMode) {
				this.showDetail(this.tabPanel.focus.getSelectedDetail());
			}
		} else {
			String label = GameTextTranslator.getInstance().translate("查看奖励");
			RelationRow entry;
			if (label.equals(f.getLabel())) {
				entry = (RelationRow) f.getData();
				// The packet body is byte 0 followed by the row's level. The timeout starts before
				// sending, an IOException is ignored, and the packet is closed either way.
				OutgoingPacket pkt = new OutgoingPacket(8516);

				try {
					DialogManager.getInstance().startTimeout();
					pkt.stream().writeByte(0);
					pkt.stream().writeByte(entry.level);
					pkt.send();
				} catch (IOException e) {
				}

				pkt.close();
			} else {
				label = GameTextTranslator.getInstance().translate("领取奖励");
				if (label.equals(f.getLabel())) {
					entry = (RelationRow) f.getData();
					// A code of 0 ends the action here, without moving and without destroying the
					// menu.
					if (entry.code == 0) {
						return;
					}

					Actor actor;
					// If an actor of the row's code is on the map, a PathMoveTask on a new thread
					// walks to its position; otherwise the code is sent as a short packet. The
					// menu is destroyed in both cases.
					if ((actor = SceneMap.getInstance().nearestOfType(
							entry.code)) != null) {
						if (actor.getHost().getKind() == 2) {
							half = true;
						}

						// Example: an actor at (100, 40) whose host kind is 2 gives a walk target
						// of (116, 40).
						short x1 = actor.getPosition()[0];
						short x2 = actor.getPosition()[1];
						if (half) {
							x1 += 16;
						}

						new Thread(new PathMoveTask(x1, x2)).start();
					} else {
						PacketSender.sendShortPacket(entry.code);
					}

					super.destroy();
				}
			}
		}

	}

	/**
	 * In confirmMode, hints are shown for BagItem and RelationRow data, and an EquipSlot shows its
	 * equipped item or, when empty, its title placed at the active panel's min size. Otherwise,
	 * BagItem and EquipSlot titles are placed at the active panel's min width and height. Any
	 * other data type gives no popup.
	 */
	public final void showDetail(ListItem item) {
		Animation detailPopup = null;
		if (item == null) {
			return;
		} else if (this.confirmMode) {
			if (item.getData() instanceof BagItem) {
				detailPopup = new Animation(((BagItem) item.getData()).getHint());
				detailPopup.show();
			} else if (item.getData() instanceof EquipSlot) {
				EquipSlot slot;
				if ((slot = (EquipSlot) item.getData()).getEquippedItem() != null) {
					detailPopup = new Animation(slot.getEquippedItem().item);
					detailPopup.show();
				} else {
					detailPopup = new Animation(slot.getTitle());
					detailPopup.setPosition(super.getActivePanel().getMinWidth(),
							super.getActivePanel().getMinHeight());
				}
			} else if (item.getData() instanceof RelationRow) {
				RelationRow reward = (RelationRow) item.getData();
				detailPopup = new Animation(reward.getHint());
				detailPopup.show();
			}

			if (detailPopup != null) {
				super.setPopup(detailPopup);
			}
		} else {
			if (item.getData() instanceof BagItem) {
				detailPopup = new Animation(((BagItem) item.getData()).getTitle());
				detailPopup.show();
			} else if (item.getData() instanceof EquipSlot) {
				EquipSlot slot;
				if ((slot = (EquipSlot) item.getData()).getEquippedItem() != null) {
					String label = slot.getEquippedItem().item.name;
					if (slot.getEquippedItem().item.bound) {
						// Example: a bound item named Sword at level 5 gives the label "Sword
						// 5(绑)".
						label = label + " " + slot.getEquippedItem().item.level + "(绑)";
					}

					detailPopup = new Animation(label);
				} else {
					detailPopup = new Animation(slot.getTitle());
				}
			}

			if (detailPopup != null) {
				detailPopup.setPosition(super.getActivePanel().getMinWidth(),
						super.getActivePanel().getMinHeight());
				super.setPopup(detailPopup);
			}
		}
	}
}
