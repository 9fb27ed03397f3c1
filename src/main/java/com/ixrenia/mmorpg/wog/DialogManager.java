/*
 * Keeps one shared stack of popup dialogs, drawn bottom to top, plus a waiting indicator with a
 * 90-second limit. startTimeout shows the indicator. Each drawAll frame then animates it, and once
 * the limit passes it pushes a timeout dialog, resets the game and clears the indicator. Closing
 * that dialog reaches onResult, which returns to the main menu. readMessage turns a status byte
 * and a message into a popup.
 */
package com.ixrenia.mmorpg.wog;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import unnamed.ActionBar;
import unnamed.Dialog;
import unnamed.Notifier;
import unnamed.Panel2;
import unnamed.PopupDialog;
import unnamed.ResultCallback;
import unnamed.ScreenManager;
import unnamed.UiDraw;

public final class DialogManager implements ResultCallback {
	private static DialogManager instance = new DialogManager();

	private Vector dialogs = new Vector();

	private boolean timeoutShown = false;

	private long timeoutStart = 0;

	private byte blinkFrame = 0;

	private long lastBlinkTime = 0;

	public static DialogManager getInstance() {
		return instance;
	}

	private DialogManager() {
	}

	public final void drawTimeoutIndicator(Graphics graphics) {
		UiDraw.drawFilledCircle(graphics, 8031659, 108, 160, 6);
		UiDraw.drawFilledCircle(graphics, 8031659, 134, 160, 6);
		UiDraw.drawFilledCircle(graphics, 8031659, 121, 147, 6);
		UiDraw.drawFilledCircle(graphics, 8031659, 121, 173, 6);

		// blinkFrame 0 to 3 highlights the top, right, bottom and left circles in turn, around the
		// center 121,160.
		if (this.blinkFrame == 0) {
			UiDraw.drawFilledCircle(graphics, 16777215, 121, 147, 6);
		} else if (this.blinkFrame == 1) {
			UiDraw.drawFilledCircle(graphics, 16777215, 134, 160, 6);
		} else if (this.blinkFrame == 2) {
			UiDraw.drawFilledCircle(graphics, 16777215, 121, 173, 6);
		} else if (this.blinkFrame == 3) {
			UiDraw.drawFilledCircle(graphics, 16777215, 108, 160, 6);
		}

		if (this.timeoutStart > 0L) {
			// Checked before the blink update, so the frame that fires the timeout returns without
			// advancing the blink.
			if (System.currentTimeMillis() - this.timeoutStart > 90000L) {
				Dialog d = new Dialog("连接超时", "连接超时", "对不起，网络连接超时   ，请登录重试！", this);
				d.setButtonLabels("退出", "");
				push(d);

				MainMenuScreen.getInstance();
				MainMenuScreen.resetGame();
				clearTimeout();

				return;
			}
		}

		// Advances one frame per call at most, once more than 500 ms have passed, and wraps from 3
		// to 0.
		if (System.currentTimeMillis() - this.lastBlinkTime > 500L) {
			this.blinkFrame = (byte) (this.blinkFrame + 1);
			this.lastBlinkTime = System.currentTimeMillis();
			if (this.blinkFrame > 3) {
				this.blinkFrame = 0;
			}
		}
	}

	public final void drawAll(Graphics g) {
		for (int i = 0; i < this.dialogs.size(); i++) {
			((PopupDialog) this.dialogs.elementAt(i)).paint(g);
		}

		if (this.timeoutShown) {
			drawTimeoutIndicator(g);
		}
	}

	public final void push(PopupDialog d) {
		for (int i = 0; i < this.dialogs.size(); i++) {
			// Identity check, so pushing a dialog already on the stack is ignored.
			if (this.dialogs.elementAt(i) == d) {
				return;
			}
		}
		d.setDialogList(this.dialogs);
		this.dialogs.addElement(d);
	}

	public final PopupDialog peek() {
		// Vector.lastElement throws on an empty stack, so callers check getCount first, as
		// GameCanvas does.
		return (PopupDialog) this.dialogs.lastElement();
	}

	public final int getCount() {
		return this.dialogs.size();
	}

	public final void startTimeout() {
		this.timeoutStart = System.currentTimeMillis();
		this.timeoutShown = true;
	}

	public final boolean isTimeoutShown() {
		return this.timeoutShown;
	}

	public final void clearTimeout() {
		this.timeoutShown = false;
		this.timeoutStart = 0L;
	}

	public static boolean readMessage(DataInputStream s, Panel2 p)
			throws IOException {
		byte suc = s.readByte();
		String msg = s.readUTF();

		// Blank messages show nothing. With a panel the popup joins its children; without one it
		// goes on the global stack.
		if ((msg != null) && (msg.trim().length() > 0)) {
			if (p != null) {
				p.addChild(new PopupDialog("提示", msg));
			} else {
				instance.push(new PopupDialog("提示", msg));
			}
		}
		// Only status 1 counts as success. Any other value also clears the waiting indicator.
		if (suc == 1) {
			return true;
		}
		instance.clearTimeout();
		return false;
	}

	public final void onResult(Dialog result) {
		// Matches the timeout dialog built in drawTimeoutIndicator, so results from other dialogs
		// are ignored.
		if ("连接超时".equals(result.tag)) {
			ScreenManager.getInstance().clearAll();

			ActionBar.getInstance().reset();
			GameState.getInstance().resetAll();

			Notifier.getInstance().clearChannels();

			ScreenManager.getInstance().pushScreen(MainMenuScreen.getInstance());
		}
	}
}
