/*
 * Shows the player's character slots three at a time, lets the user scroll through them, and turns
 * the confirm keys into creating, entering or deleting a character. onKey moves selectedIndex and
 * scrollOffset, paintContent draws the visible window of GameState.characters, and refreshSoftKeys
 * relabels the soft keys after each handled key. Choosing a filled slot opens an ItemMenu whose
 * items call back into onAction. Its DELETE item opens a confirmation Dialog that calls back into
 * onResult, which sends packet 4103 for the selected character. ENTER hands this dialog to the
 * main menu screen, which reads the chosen character through getResult.
 */
package unnamed;

import com.ixrenia.mmorpg.wog.DialogManager;
import com.ixrenia.mmorpg.wog.GameResources;
import com.ixrenia.mmorpg.wog.GameState;
import com.ixrenia.mmorpg.wog.MainMenuScreen;

import javax.microedition.lcdui.Graphics;

// 角色选择对话框，处理角色列表滚动、进入游戏和删除操作。
public final class CharacterSelect extends Dialog implements ResultCallback, ActionListener {
	// 当前选中的角色槽位索引。
	private byte selectedIndex;
	// 列表中第一个显示的槽位。
	private byte scrollOffset;
	// 同时显示的槽位数，固定为 3。
	private byte visibleCount;
	// 选中角色后弹出的操作菜单。
	private ItemMenu menu;
	// 构造角色选择窗口并初始化布局。
	public CharacterSelect() {
		super("选择角色", "选择角色", "", MainMenuScreen.getInstance());
		// 初始化输入焦点分组。
		// 选择第一行角色。
		selectedIndex = 0;
		// 从第一条记录开始显示。
		scrollOffset = 0;
		// paintContent and the scrolling rules in onKey both size the visible window by this
		// value.
		visibleCount = 3;
		// 初始化角色操作菜单。
		menu = new ItemMenu();
		// 标题高度加两像素边距。
		int titleHeight = UiConstants.fontHeight + 2;
		// 底部按钮高度加两像素边距。
		int bottomHeight = UiConstants.fontHeight + 2;
		// 槽位区域加四行角色信息的高度。
		int contentHeight = 65 + (UiConstants.lineHeight << 2) + 5;
		super.onTick(100);
		super.setBounds(210, titleHeight, contentHeight, bottomHeight);
		// 在 240x320 屏幕上居中。
		super.setPosition((240 - super.getWidth()) / 2, (320 - super.getHeight()) / 2);
		// 刷新按钮标签。
		refreshSoftKeys();
	}
	// 绘制角色头像以及选中角色的名称、等级、职业和阵营。
	public final void paintContent(Graphics g, short x, short y, short width, short height, int offset) {
		// Sprite anchors start 25 px right of the first frame's left edge and 50 px below its top.
		// They advance together with the frames.
		int spriteX = x + 50;
		int spriteY = y + 55;
		int slotX = x + 25;
		int slotY = y + 5;
		// The left arrow appears only when the list is longer than the window and the window has
		// scrolled past slot 0.
		if (visibleCount < GameState.getInstance().characters.length && scrollOffset > 0) {
			UiDraw.drawImageDirect(g, GameResources.menuArrowIcon, slotX - (GameResources.menuArrowIcon.getHeight() + 5), slotY + (55 - GameResources.menuArrowIcon.getWidth()) / 2, 0, 90);
		}
		// Stops early when fewer than three slots remain after scrollOffset, so a short
		// characters array never indexes past its end.
		for (int i = 0; i < visibleCount && i + scrollOffset < GameState.getInstance().characters.length; i++) {
			// The text position is reset for every slot, but only the selected slot draws text.
			// The details therefore always sit in the same place under the row, whichever frame is
			// selected.
			int textX = x + 25, textY = y + 65;
			UiDraw.drawFramedRect(g, slotX, slotY, 50, 55);
			if (i + scrollOffset == selectedIndex) {
				UiDraw.drawSelectionFrame(g, slotX, slotY, 50, 55);
			}
			if (GameState.getInstance().characters[i + scrollOffset] != null) {
				if (i + scrollOffset == selectedIndex) {
					GameState.getInstance().characters[i + scrollOffset].tile.draw(g, spriteX, spriteY, (byte) 18);
					PlayerData data = (PlayerData) GameState.getInstance().characters[i + scrollOffset].tile.getHost();
					String name = data.name;
					// The "[上次]" tag marks the character whose tile id matches lastCharacterId; when
					// lastCharacterId is -1 no real id is expected to match.
					if (data.tile.id == GameState.getInstance().lastCharacterId) {
						name = name + "[上次]";
					}
					UiDraw.drawColorText(g, 0xFFFFFF, "角色名：" + name, textX, textY, 20);
					textY += UiConstants.lineHeight;
					UiDraw.drawColorText(g, 0xFFFFFF, "等级：" + data.power, textX, textY, 20);
					textY += UiConstants.lineHeight;
					UiDraw.drawColorText(g, 0xFFFFFF, "职业：" + GameState.classNames[data.rank], textX, textY, 20);
					textY += UiConstants.lineHeight;
					UiDraw.drawColorText(g, 0xFFFFFF, "阵营：" + GameState.campNames[data.faction], textX, textY, 20);
				} else {
					GameState.getInstance().characters[i + scrollOffset].tile.draw(g, spriteX, spriteY, (byte) 0);
				}
			} else if (i + scrollOffset == selectedIndex) {
				UiDraw.drawColorText(g, 0xFFFFFF, "您可以创建一个角色", textX, textY, 20);
			}
			// Sprites and frames both step 53 px, so each sprite stays centred in its frame.
			spriteX += 53;
			slotX += 53;
		}
		// After the loop, slotX sits just right of the last drawn frame, so the right arrow goes
		// there. For example, with 5 characters and offset 1, slots 1 to 3 are shown and the arrow
		// appears because 1 + 3 < 5.
		if (visibleCount < GameState.getInstance().characters.length && scrollOffset + visibleCount < GameState.getInstance().characters.length) {
			UiDraw.drawImageDirect(g, GameResources.menuArrowIcon, slotX, slotY + (55 - GameResources.menuArrowIcon.getWidth()) / 2, 0, 270);
		}
		if (menu.isVisible()) {
			menu.paint(g);
		}
		// 自动模式下直接提交上次使用的角色。
		if (GameState.getInstance().autoPathing) {
			MainMenuScreen.getInstance().onResult(this);
		}
	}
	// 自动模式下返回上次使用的角色，否则返回当前选中的槽位。
	public final Object[] getResult() {
		Object[] chars = new Object[1];
		if (GameState.getInstance().autoPathing) {
			// When several slots match lastCharacterId, the last one wins. When none matches, the
			// single element stays null.
			for (byte index = 0; index < GameState.getInstance().characters.length; index++) {
				if (GameState.getInstance().characters[index] != null && GameState.getInstance().characters[index].tile.id == GameState.getInstance().lastCharacterId) {
					chars[0] = GameState.getInstance().characters[index];
				}
			}
		} else {
			chars[0] = GameState.getInstance().characters[selectedIndex];
		}
		return chars;
	}
	// 处理角色列表方向键、进入和删除操作。
	public final void onKey(int key) {
		// While auto mode is on, every key is ignored and paintContent submits the result instead.
		if (GameState.getInstance().autoPathing) {
			return;
		}
		// An open menu takes every key until onAction hides it. The early return also skips
		// refreshSoftKeys.
		if (menu.isVisible()) {
			menu.handleKey(key);
			return;
		}
		if (key == -6 || key == -5) {
			// An empty slot opens the creation screen. For a filled slot, trait values 1 and 2
			// show the blocked popup instead of the menu.
			if (GameState.getInstance().characters[selectedIndex] == null) {
				MainMenuScreen.getInstance().addChild((PopupDialog) new CreateCharacterScreen());
			} else {
				CharacterSelect self = this;
				PlayerData data;
				if ((data = (PlayerData) GameState.getInstance().characters[self.selectedIndex].tile.getHost()).trait == 1 || data.trait == 2) {
					MainMenuScreen.getInstance().addChild(new PopupDialog("角色禁用", "对不起,该角色被封，如有疑问，请与客服人员联系。"));
				} else {
					// 构造选中角色的操作菜单。
					self.menu = new ItemMenu();
					self.menu.addItem(new MenuItem((byte) 1, GameTextTranslator.getInstance().translate("ENTER"), self));
					self.menu.addItem(new MenuItem((byte) 2, GameTextTranslator.getInstance().translate("DELETE"), self));
					self.menu.addItem(new MenuItem((byte) 3, GameTextTranslator.getInstance().translate("CANCEL"), self));
					self.menu.setVisible(true);
				}
			}
		} else if (key == -7) {
			// Closes this dialog first, then resets the game through MainMenuScreen.
			close();
			MainMenuScreen.getInstance();
			MainMenuScreen.resetGame();
		} else if (key == -3) {
			// Moving back stops at slot 0. If the selection leaves the window on the left, the
			// window is moved to start at the selection.
			if (selectedIndex > 0) {
				selectedIndex--;
			}
			if (selectedIndex < scrollOffset) {
				scrollOffset = selectedIndex;
			}
		} else if (key == -4) {
			// Example: with 5 slots, selection 2 and offset 0, this key makes the selection 3.
			// Since 0 + 3 <= 3, the offset becomes 1 and slots 1 to 3 are shown.
			if (selectedIndex < GameState.getInstance().characters.length - 1) {
				selectedIndex++;
			}
			if (scrollOffset + visibleCount <= selectedIndex) {
				scrollOffset = (byte) (selectedIndex - visibleCount + 1);
			}
		}
		refreshSoftKeys();
	}
	// 刷新当前槽位应该显示的左右软键文字。
	private void refreshSoftKeys() {
		// The left label is CREATE for an empty selected slot and OPTIONS for a filled one. It is
		// recomputed after construction, after each navigation key and after a sent request.
		if (GameState.getInstance().characters[selectedIndex] == null) {
			super.setButtonLabels(GameTextTranslator.getInstance().translate("CREATE"), GameTextTranslator.getInstance().translate("CANCEL"));
		} else {
			super.setButtonLabels(GameTextTranslator.getInstance().translate("OPTIONS"), GameTextTranslator.getInstance().translate("CANCEL"));
		}
	}

	// 处理操作菜单中的进入或删除选择。
	public final void onAction(MenuItem item) {
		// The menu is hidden for every item, so CANCEL, which matches neither branch, only closes
		// it.
		menu.setVisible(false);
		if (GameTextTranslator.getInstance().translate("ENTER").equals(item.getLabel())) {
			MainMenuScreen.getInstance().onResult(this);
			return;
		}
		if (GameTextTranslator.getInstance().translate("DELETE").equals(item.getLabel())) {
			// The confirmation Dialog gets this object as its callback, so the user's answer
			// arrives in onResult.
			MainMenuScreen.getInstance().addChild((PopupDialog) new Dialog("删除角色", "删除角色", "您确认要删除该角色吗?", this));
		}
	}

	// 确认框返回确定时，发送带选中角色 id 的 4103 请求。
	public final void onResult(Dialog dialog) {
		// Only a confirmed answer sends the request. Any other answer changes nothing.
		if (dialog.getResult()[0] == UiConstants.TRUE) {
			CharacterSelect self = this;
			DialogManager.getInstance().startTimeout();
			// The packet reads the target id from lastCharacterId while it is built, so the id is set
			// before creation and cleared to -1 right after sending.
			GameState.getInstance().lastCharacterId = GameState.getInstance().characters[self.selectedIndex].tile.id;
			OutgoingPacket packet = new OutgoingPacket(4103);
			GameState.getInstance().gameClient.send(packet.toBytes());
			GameState.getInstance().lastCharacterId = -1L;
			// The packet is closed only after its bytes are sent. The soft keys are then refreshed
			// for the current slot.
			packet.close();
			refreshSoftKeys();
		}
	}
}
