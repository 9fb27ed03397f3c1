/*
 * Builds request 4098 from GameState in a fixed order: platform, lastMessageId, clientVersion,
 * chatBuffers[0] and [1], the static channelCode and lastText. It sends these with
 * menuScreen.sendRequest. A reply goes to MainMenuScreen.handleRegisterResponse together with the
 * same code 4098. A null reply, or any Exception or Error, shows a popup. Here the finally block
 * clears the timeout before closing the streams, and it still runs after the catch blocks return.
 */
package com.ixrenia.mmorpg.wog;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import unnamed.GameClient;
import unnamed.PopupDialog;

final class LoginTask implements Runnable {
   private final MainMenuScreen menuScreen;

   LoginTask(MainMenuScreen menuScreen) {
      this.menuScreen = menuScreen;
   }

   public final void run() {
      byte[] response;
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      DataOutputStream out = new DataOutputStream(bytes);

      try {
         out.writeInt(4098);
         out.writeUTF(GameState.getInstance().platform);
         // Apart from the leading code, this is the only numeric field; writeLong puts 8 bytes
         // between the platform and version strings.
         out.writeLong(GameState.getInstance().lastMessageId);
         out.writeUTF(GameState.getInstance().clientVersion);
         out.writeUTF(GameState.getInstance().chatBuffers[0]);
         out.writeUTF(GameState.getInstance().chatBuffers[1]);
         out.writeUTF(GameState.channelCode);
         out.writeUTF(GameState.getInstance().lastText);
         if((response = this.menuScreen.sendRequest(bytes.toByteArray())) != null) {
            MainMenuScreen.handleRegisterResponse(this.menuScreen, 4098, response);
         } else {
        	 this.menuScreen.addChild(new PopupDialog("", "登录失败，服务器繁忙"));
         }
      } catch (Exception e) {
         this.menuScreen.addChild(new PopupDialog("", "登录失败，无法连接服务器:" + e.toString()));
         return;
      } catch (Error e) {
         this.menuScreen.addChild(new PopupDialog("", "登录失败，无法连接服务器:" + e.toString()));
         return;
      } finally {
         DialogManager.getInstance().clearTimeout();
         GameClient.closeOutput(bytes);
         GameClient.closeOutput(out);
      }

   }
}
