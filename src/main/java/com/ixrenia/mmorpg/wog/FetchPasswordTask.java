/*
 * Writes request 4115 and then three writeUTF strings: chatBuffers[0], chatBuffers[5] and the
 * static channelCode. It sends them through menuScreen.sendRequest and passes a non-null reply to
 * MainMenuScreen.handlePasswordRecoveryResponse. A null reply, or any Exception or Error, becomes
 * a popup on the menu screen. The finally block closes both streams and clears the timeout on
 * every path.
 */
package com.ixrenia.mmorpg.wog;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import unnamed.GameClient;
import unnamed.PopupDialog;

final class FetchPasswordTask implements Runnable {
   private final MainMenuScreen menuScreen;

   FetchPasswordTask(MainMenuScreen menuScreen) {
      this.menuScreen = menuScreen;
   }

   public final void run() {
      byte[] response;
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      DataOutputStream out = new DataOutputStream(bytes);

      try {
         out.writeInt(4115);
         // A null buffer makes writeUTF throw a NullPointerException, which is reported through
         // the Exception popup.
         out.writeUTF(GameState.getInstance().chatBuffers[0]);
         out.writeUTF(GameState.getInstance().chatBuffers[5]);
         out.writeUTF(GameState.channelCode);
         if((response = this.menuScreen.sendRequest(bytes.toByteArray())) != null) {
        	MainMenuScreen.handlePasswordRecoveryResponse(this.menuScreen, response);
         } else {
        	this.menuScreen.addChild(new PopupDialog("", "获取密码失败，服务器繁忙。"));
         }
      } catch (Exception e) {
    	  this.menuScreen.addChild(new PopupDialog("", "获取密码失败，无法连接服务器:" + e.toString()));
      } catch (Error e) {
    	  this.menuScreen.addChild(new PopupDialog("", "获取密码失败，无法连接服务器:" + e.toString()));
      } finally {
         GameClient.closeOutput(bytes);
         GameClient.closeOutput(out);
         DialogManager.getInstance().clearTimeout();
      }

   }
}
