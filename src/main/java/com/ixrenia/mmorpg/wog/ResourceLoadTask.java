/*
 * Background job that runs GameResources.loadAll, then loads the RecordCache resource and icon
 * indexes.
 */
package com.ixrenia.mmorpg.wog;

import unnamed.RecordCache;

final class ResourceLoadTask implements Runnable {
	ResourceLoadTask(GameCanvas gameCanvas) {
	}

	public final void run() {
		new GameResources().loadAll();
		RecordCache.getInstance().loadResourceIndex();
		RecordCache.getInstance().loadIconIndex();
	}
}
