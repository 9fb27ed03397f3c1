/*
 * Full-screen canvas that drives the game. startGame shows the main menu, repaints every 70 ms on
 * a timer, and loads resources on a separate thread if they are not loaded yet. Each frame paints
 * the screens, the optional recent messages, and then the dialogs on top. Input goes first to the
 * dialog stack, then to the top screen's newest popup child, then to the top screen. While the
 * timeout indicator shows, keys are ignored.
 */
package com.ixrenia.mmorpg.wog;

import com.nokia.mid.ui.FullCanvas;

import java.util.Timer;

import javax.microedition.lcdui.Graphics;

import unnamed.ActionBar;
import unnamed.Notifier;
import unnamed.Panel2;
import unnamed.PopupDialog;
import unnamed.ScreenManager;
import unnamed.UiConstants;

public final class GameCanvas extends FullCanvas {
    private static GameCanvas instance = new GameCanvas();
    public GameMidlet midlet;

    public static GameCanvas getInstance() {
        return instance;
    }

    private GameCanvas() {
    }

    public final void setMidlet(GameMidlet midlet) {
        this.midlet = midlet;
        // The appid property is stored in lastText, or an empty string when the property is
        // absent.
        GameState.getInstance().lastText = this.midlet.getAppProperty("appid");

        if (GameState.getInstance().lastText == null)
            GameState.getInstance().lastText = "";
        // The account server's address may be set by the "serverUrl" property.
        if (this.midlet.getAppProperty("serverUrl") != null)
            GameState.getInstance().serverUrl = this.midlet.getAppProperty("serverUrl");
        new unnamed.SaveManager().loadSettings();
    }

    public final void startGame() {
        ScreenManager.getInstance().pushScreen(MainMenuScreen.getInstance());
        Timer timer = new Timer();

        // First repaint at once, then every 70 ms, about 14 frames per second.
        timer.schedule(new RepaintTask(this), 0L, 70L);

        if (!GameResources.loaded) {
            new Thread(new ResourceLoadTask(this)).start();
        }
    }

    protected final void paint(Graphics graphics) {
        try {
            graphics.setFont(UiConstants.font);
			GameState.getInstance().addRecentLog(
					System.currentTimeMillis());

			ScreenManager.getInstance().paint(graphics);
			// Option slot 11 turns on the recent-message overlay, positioned at 320 minus the
			// action bar slot height.
			if (GameState.getInstance().optionEnabled[11] == true) {
				Notifier.getInstance()
						.drawRecentMessages(graphics, 320 - ActionBar.getSlotHeight());
			}
			// Dialogs are drawn last, so they cover screens and messages. An exception anywhere in
			// the frame is printed and that frame is dropped.
			DialogManager.getInstance().drawAll(graphics);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public final void refresh() {
		this.repaint();
		// serviceRepaints blocks until the pending paint finishes, so each timer tick paints fully
		// before returning.
		this.serviceRepaints();
	}

	public final void keyPressed(int keyCode) {
		if (DialogManager.getInstance().isTimeoutShown()) {
			return;
		}

		if (DialogManager.getInstance().getCount() > 0) {
			DialogManager.getInstance().peek().onKey(keyCode);
			return;
		}
		if (ScreenManager.getInstance().getScreenCount() > 0)
			ScreenManager.getInstance().getTopScreen().handleKeyInput(keyCode);
	}

	public final void keyReleased(int keyCode) {
		if (DialogManager.getInstance().isTimeoutShown()) {
			return;
		}

		if (DialogManager.getInstance().getCount() > 0) {
			DialogManager.getInstance().peek().reset();
			return;
		}
		if (ScreenManager.getInstance().getScreenCount() <= 0) {
			return;
		}
		Panel2 p = ScreenManager.getInstance().getTopScreen();
		int mainIdx = keyCode;

		if (p.children.size() > 0) {
			PopupDialog d = (PopupDialog) p.children.lastElement();
			if (d == null) {
				return;
			}
			d.reset();
			return;
		}
		p.onSelect(mainIdx);
	}

	public final void pointerPressed(int x, int y) {
		if (DialogManager.getInstance().getCount() > 0) {
			DialogManager.getInstance().peek();

			return;
		}

		if (ScreenManager.getInstance().getScreenCount() > 0) {
			Panel2 p = ScreenManager.getInstance().getTopScreen();
			int startX = x;
			int startY = y;

			if (p.children.size() > 0) {
				PopupDialog d = (PopupDialog) p.children.lastElement();
				if (d == null) {
					return;
				}
				d.update();
				return;
			}
			p.onPointer(startX, startY);
		}
	}
}
