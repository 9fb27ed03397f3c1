/*
 * A dialog for splitting a stack in a BagSlot. It shows the item name and total count and takes a
 * count through a numeric InputForm. On confirm it sends packet 8486 with the slot index and the
 * count. onChoice checks the entered answer against the upper bound, and key -6 checks both bounds
 * before sending. Most Screen methods are empty or return fixed defaults.
 */
package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextField;

import com.ixrenia.mmorpg.wog.DialogManager;
import com.ixrenia.mmorpg.wog.GameCanvas;
import com.ixrenia.mmorpg.wog.GameState;

public final class ItemSplitDialog extends Panel2 implements ScreenListener,
		Screen {

	private BagSlot owner;
	/**
	 * Starts at 0. Only 1 to itemIds.size() - 1 is sent; a stack of 5 allows 1 to 4.
	 */
	private int splitCount;
	private ScrollPanel itemList = new ScrollPanel();
	private byte pendingAction = 0;

	public ItemSplitDialog(BagSlot bi) {
		this.owner = bi;
		UiUtil.layoutPanel(itemList, 230, -1, UiConstants.lineHeight * 6 + 5,
				-1, 0);
		itemList.setListener(this);
	}

	public final void onSelect(int i) {
	}

	public final void onHide() {
	}

	public final void onKey(int key) {
		// -5 opens the input form, -6 confirms and -7 closes. The form is filled with the current
		// count, takes at most 12 numeric characters, and reports back to this dialog's onChoice.
		switch (key) {
		case -5:
			InputForm inputDialog = new InputForm(GameTextTranslator
					.getInstance().translate("物品拆分"),
					new String[] { GameTextTranslator.getInstance().translate(
							"拆分出的物品数量：(总共有" + owner.itemIds.size() + "个)") },
					new String[] { splitCount + "" }, null, new int[] { 12 },
					new int[] { TextField.NUMERIC }, false, this);
			Display.getDisplay(GameCanvas.getInstance().midlet).setCurrent(
					inputDialog);
			break;
		case -6:
			// An out-of-range count is reset to 0 and a warning is added as a child, while the
			// dialog stays open.
			if (splitCount >= owner.itemIds.size() || splitCount <= 0) {
				splitCount = 0;
				super.addChild(new PopupDialog("警告", "拆分出的物品数量必须大于0且小于物品的总数！"));
				return;
			}
			DialogManager mgr = DialogManager.getInstance();
			mgr.startTimeout();
			OutgoingPacket pkt = new OutgoingPacket(8486);
			try {
				// The body is the slot index as a short, then the count through writeByte, which
				// writes only the low eight bits.
				pkt.stream().writeShort(owner.slotIndex);
				pkt.stream().writeByte(splitCount);
				GameClient client = GameState.getInstance().gameClient;
				client.send(pkt.toBytes());
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			// The packet is closed and the dialog destroyed even when sending threw.
			pkt.close();
			destroy();
			break;
		case -7:
			super.destroy();
			break;
		}
	}

	public final void drawContent(Graphics g) {
		itemList.paint(g);
	}

	public final void onPointer(int px, int py) {
	}

	public final void paintBottomBar(Graphics g, short x, short w, short h, short width) {
		UiDraw.drawThreeLabels(
				g,
				GameTextTranslator.getInstance().translate("OK"),
				GameTextTranslator.getInstance().translate("INPUT"),
				GameTextTranslator.getInstance().translate("CLOSE"), x, w, h,
				width);
	}

	public final void paintTitle(Graphics g, short panelX, short panelY, short panelWidth) {
		UiDraw.drawWhiteShadowText(
				g,
				GameTextTranslator.getInstance().translate("物品拆分"),
				panelX + panelWidth / 2, panelY,
				Graphics.HCENTER | Graphics.TOP);
	}

	public final void paintContent(Graphics g, short x, short y,
			short visibleWidth, short visibleHeight, int cursorPos) {
		// cursorPos is added to y first. The wrapped text's returned height then moves y down to
		// the prompt line, and one more line height places the count field.
		y += (short) cursorPos;
		String s = "您是否确定拆分<c=0x00FF00>" + owner.itemType.name + "</c>(总共有"
				+ owner.itemIds.size() + "个)";
		y += (short) ItemGridPanel.drawWrappedText(g, 16764006, s.toCharArray(),
				x, y, visibleWidth, visibleHeight, UiConstants.lineHeight, 0);
		UiDraw.drawShadowText(
				g,
				11848669,
				GameTextTranslator.getInstance().translate("请输拆分出的物品数量："),
				x, y, Graphics.LEFT | Graphics.TOP);
		y += (short) UiConstants.lineHeight;
		UiDraw.drawSelectableItemDefault(g, true, splitCount + "",
				x, y, visibleWidth - 20);
	}

	public final void setListener(ScreenListener2 l) {
	}

	public final void setActive(boolean flag) {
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

	public final void onChoice(String[] answers, String summary, Object extra) {
		// The form only checks the upper bound. Zero is caught later on confirm. A non-numeric
		// answer resets the count to 0.
		try {
			splitCount = Integer.parseInt((answers[0]));
		} catch (NumberFormatException e) {
			splitCount = 0;
		}
		// Example: with a stack of 5, an answer of "5" resets the count to 0 and shows the
		// warning.
		if (splitCount >= owner.itemIds.size()) {
			splitCount = 0;
			super.addChild(new PopupDialog("警告", "拆分出的物品数量不能大于等于物品总数量("
					+ owner.itemIds.size() + ")"));
			return;
		}
	}
}
