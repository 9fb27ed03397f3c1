package com.ixrenia.mmorpg.wog;

import unnamed.PopupDialog;
import unnamed.RecordCache;
import unnamed.SaveManager;

/**
 * Deletes all saved stores and clears the record cache, then tells the menu screen.
 */
final class RepairRestartTask implements Runnable {

   private final MainMenuScreen menuScreen;

   RepairRestartTask(MainMenuScreen menuScreen) {
      this.menuScreen = menuScreen;
   }

   public final void run() {
      DialogManager.getInstance().startTimeout();
      (new SaveManager()).deleteAllStores();
      RecordCache.getInstance().clearAll();
      this.menuScreen.addChild(new PopupDialog("提示", "游戏已被修复，请重新登录尝试"));
      DialogManager.getInstance().clearTimeout();
   }
}
