package com.ixrenia.mmorpg.wog;

import unnamed.PopupDialog;
import unnamed.RecordCache;
import unnamed.SaveManager;

/**
 * Deletes all saved stores and clears the record cache. The constructor argument is not kept.
 */
final class RepairRestartTask implements Runnable {

   RepairRestartTask(MainMenuScreen menuScreen) {
   }

   public final void run() {
      DialogManager.getInstance().startTimeout();
      (new SaveManager()).deleteAllStores();
      RecordCache.getInstance().clearAll();
      // The dialog is created but never pushed or shown.
      new PopupDialog("提示", "游戏已被修复，请重新登录尝试");
      DialogManager.getInstance().clearTimeout();
   }
}
