/*
 * Shows storage slots as teleport gate entries, with a countdown until a free teleport is ready. A
 * select key opens an overlay of actions chosen by the slot's state. onAction maps the picked
 * label either to a packet carrying the matching code or to a teleport. A teleport before the
 * countdown ends first opens a purchase prompt, and its confirmation arrives in onResult. The
 * instance is created lazily and dropped on hide, so each reopening builds a new screen and
 * restarts the countdown.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;

import com.ixrenia.mmorpg.wog.DialogManager;
import com.ixrenia.mmorpg.wog.GameState;
import com.ixrenia.mmorpg.wog.PacketSender;

public final class TimeGateScreen extends Panel2 implements Screen, ResultCallback, ActionListener {

	private ScrollPanel  panel;
	private ScrollableList selector;
	/**
	 * Length of the free-teleport wait in milliseconds, counted from startTime; 50000 by default.
	 */
	public  long cooldownMillis;
	private long startTime
	    ;
	private static TimeGateScreen instance;

	private UiUtil layout;

	public static TimeGateScreen getInstance() {
		if (instance == null) {
			instance = new TimeGateScreen();
		}
		return instance;
	}

	public final void onShow() {
		this.selector.refresh();
	}

	private TimeGateScreen() {
		this.panel = new ScrollPanel();
		this.cooldownMillis = 50000L;
		this.startTime = 0L;
		this.layout = new UiUtil();
		
		this.layout.layoutPanel(this.panel, 230, -1, UiConstants.lineHeight * 7, -1, UiConstants.lineHeight * 7);
		
		this.panel.setListener(this);
		this.selector = new ScrollableList(GameState.getInstance().storageSlots);
		this.selector.setFocused(true);
		// The countdown starts at construction rather than in onShow.
		this.startTime = System.currentTimeMillis();
	}

	public final void drawContent(Graphics graphics) {
		this.panel.paint(graphics);
	}

	public final void onKey(int keyCode) {
		MenuItem menuItem;
		StorageSlot slot;
		
		switch (keyCode) {
		case -6:
		case -5:
			// Assumes the list's current target is a StorageSlot.
			slot = (StorageSlot) this.selector.getTarget();
			super.clearOverlay();
			
			// Entries not yet activated offer only the activate action; activated entries offer
			// teleport and delete when they hold a non-blank name, otherwise recording the current
			// position.
			if (!slot.activated) {
				super.addMessage((byte) 118, GameTextTranslator.getInstance().translate("激活"), this, slot);
			} else {
				if (slot.name != null && slot.name.trim().length() > 0) {
					super.addMessage((byte) 118, GameTextTranslator.getInstance().translate("传送到此位置"), this, slot);
					super.addMessage((byte) 118, GameTextTranslator.getInstance().translate("删除此位置"), this, slot);
				} else {
					super.addMessage((byte) 118, GameTextTranslator.getInstance().translate("记录当前位置"), this, slot);
				}
			}
			
			super.setOverlayVisible(true);
			break;
		case -7:
			destroy();
			break;
		case -2:
			// -2 and -1 move the selection, passing 1 and 0 to the list.
			this.selector.handleKey((byte) 1);
			break;
		case -1:
			this.selector.handleKey((byte) 0);
			break;
		}
	}

	public final void onSelect(int i) {
	}

	public final void onPointer(int x, int y) {
	}

	public final void onHide() {
		// The next getInstance then builds a fresh screen with a new startTime.
		instance = null;
	}

	public final void paintBottomBar(Graphics g, short x, short y, short width, short h) {
		UiDraw.drawLeftRightLabels(g, GameTextTranslator.getInstance().translate("OPTIONS"), GameTextTranslator.getInstance().translate("CLOSE"), x, y, width, h);
	}

	public final void paintTitle(Graphics g, short x, short y, short w) {
		UiDraw.drawWhiteShadowText(g, GameTextTranslator.getInstance().translate("时空之门"), x + w / 2, y, 17);
	}

	public final void paintContent(Graphics g, short x, short y, short w, short h, int i) {
		// The list gets the content height minus two text lines plus 5 px, which leaves room for
		// the two status lines below it.
		this.selector.setBounds(x, y, w, h - (UiConstants.lineHeight << 1) + 5);
		this.selector.paint(g);
		// Moves y just below the list area; for example h=140 and lineHeight=20 give y+101.
		y = (short) (y + (h - (UiConstants.lineHeight << 1) + 1));
		
		// Time left until a free teleport is available
		long remaining;
		// With 50000 ms and 12000 ms elapsed, remaining is 38000 and the countdown branch runs;
		// once 50000 ms have elapsed the ready text shows instead.
		if ((remaining = this.cooldownMillis - (System.currentTimeMillis() - this.startTime)) > 0L) {  
			UiDraw.drawColorText(g, 0x1BD37F, "传送准备中，还剩" + UiUtil.formatDuration(remaining, true), x, (short)(y + 2), (byte) 0);
			y = (short) (y + UiConstants.lineHeight);
			// Names the skill panel item that lets the player skip the wait.
			UiDraw.drawColorText(g, 0x1BD37F, "使用" + GameState.getInstance().skillPanel.itemName + "不受此限制", x, (short)(y + 2), (byte) 0);
		} else {
			UiDraw.drawColorText(g, 16777215, "时空之门已就绪，可以进行传送!", x, y + 2, (byte) 0);
		}
	}

	public final void setListener(ScreenListener2 screenListener) {
	}

	public final void setActive(boolean active) {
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

	public final void onAction(MenuItem itemClicked) {
		super.clearOverlay();
		StorageSlot slot = (StorageSlot) itemClicked.getData();
		
		// Actions are told apart by comparing labels with the same translated strings used to
		// build the overlay, so both places must translate identical source text.
		if (GameTextTranslator.getInstance().translate("记录当前位置").equals(itemClicked.getLabel())) {
			// The timeout starts before sending; an IOException is swallowed and the packet is not
			// sent.
			DialogManager.getInstance().startTimeout();
			OutgoingPacket pkt = new OutgoingPacket(8500);
			try {
				// The slot is identified to the server only by its slotType byte.
				pkt.stream().writeByte(slot.slotType);
				pkt.send();
			} catch (IOException ioe) {
			}
		} else if (GameTextTranslator.getInstance().translate("删除此位置").equals(itemClicked.getLabel())) {
			DialogManager.getInstance().startTimeout();
			OutgoingPacket pkt = new OutgoingPacket(8501);
			try {
				pkt.stream().writeByte(slot.slotType);
				pkt.send();
			} catch (IOException ioe) {
			}
		} else if (GameTextTranslator.getInstance().translate("传送到此位置").equals(itemClicked.getLabel())) {
			long d;
			// Uses the same remaining-time formula as paintContent; zero or less means the
			// teleport is free.
			if ((d = this.cooldownMillis - (System.currentTimeMillis() - this.startTime)) <= 0L) {
				PacketSender.sendPositionPacket(6, slot.index, 0, 0);
			} else {
				// Before the wait ends, the prompt is shown with this screen passed as its
				// callback.
				ShopPurchase bp = new ShopPurchase((byte) 11, this, "时空之门", "时空之门", "免费时间未到，您确认要进行传送?", this);
				bp.showBuyPrompt(GameState.getInstance().skillPanel);
			}
		} else if (GameTextTranslator.getInstance().translate("激活").equals(itemClicked.getLabel())) {
			DialogManager.getInstance().startTimeout();
			OutgoingPacket pkt = new OutgoingPacket(8502);
			// The activate request is sent without a body.
			pkt.send();
		}
	}

	public final void onResult(Dialog dialog) {
		// Teleports only when the dialog's tag matches the translated gate title and its first
		// result equals UiConstants.TRUE.
		if (GameTextTranslator.getInstance().translate("时空之门").equals(dialog.tag) && dialog.getResult()[0] == UiConstants.TRUE) {
			// Uses the slot selected at confirmation time, not necessarily the slot picked in
			// onAction.
			StorageSlot slot = (StorageSlot) this.selector.getTarget();
			PacketSender.sendPositionPacket(6, slot.index, 0, 0);
		}
	}
}
