/*
 * Error listener that ConnectTask attaches to each new GameClient. onError pushes a translated
 * two-button dialog built on MainMenuScreen and then calls MainMenuScreen.resetGame(). onFatal
 * pushes a plain failure popup and clears the DialogManager timeout, which onError does not do.
 */
package com.ixrenia.mmorpg.wog;

import unnamed.Dialog;
import unnamed.ErrorListener;
import unnamed.GameTextTranslator;
import unnamed.PopupDialog;

final class ConnectFailureHandler implements ErrorListener {
   private final ConnectTask connectTask;

   ConnectFailureHandler(ConnectTask task) {
      this.connectTask = task;
   }

   public final void onError(Exception e) {
      Dialog dialog;
      (dialog = new Dialog("返回封面", GameTextTranslator.getInstance().translate("系统提示"), GameTextTranslator.getInstance().translate("由于网络不稳定，与服务器断开连接，是否尝试重连？"), MainMenuScreen.getInstance())).setButtonLabels("尝试重连", "返回封面");
      DialogManager.getInstance().push((PopupDialog) dialog);
      MainMenuScreen.resetGame();
   }

   public final void onFatal(Exception e) {
      DialogManager.getInstance().push(new PopupDialog("错误", "未能连接到服务器"));
      DialogManager.getInstance().clearTimeout();
   }
}
