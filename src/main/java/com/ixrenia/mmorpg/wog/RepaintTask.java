/*
 * Timer task that calls the canvas's refresh on each tick, every 70 ms from startGame.
 */
package com.ixrenia.mmorpg.wog;

import java.util.TimerTask;

final class RepaintTask extends TimerTask {
	private final GameCanvas canvas;

	RepaintTask(GameCanvas canvas) {
		this.canvas = canvas;
	}

	public final void run() {
		this.canvas.refresh();
	}
}
