/*
 * Builds request 4099 by writing the code and then the name, password and email that
 * MainMenuScreen holds as pending values, and passes the bytes to menuScreen.sendRequest. A
 * non-null reply goes to MainMenuScreen.handlePasswordChangeResponse. A null reply, or any
 * Exception or Error, adds a failure popup to the menu screen. The finally block closes both
 * streams and clears the DialogManager timeout on every path.
 */
package com.ixrenia.mmorpg.wog;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import unnamed.GameClient;
import unnamed.PopupDialog;

final class ChangePasswordTask implements Runnable {
   private final MainMenuScreen menuScreen;

   ChangePasswordTask(MainMenuScreen menuScreen) {
      this.menuScreen = menuScreen;
   }

   public final void run() {
      byte[] response;
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      DataOutputStream out = new DataOutputStream(bytes);

      try {
         out.writeInt(4099);
         // writeUTF throws a NullPointerException for a null string, so a missing pending value
         // ends in the Exception popup rather than a request.
         out.writeUTF(MainMenuScreen.getPendingName(this.menuScreen));
         out.writeUTF(MainMenuScreen.getPendingPassword(this.menuScreen));
         out.writeUTF(MainMenuScreen.getPendingEmail(this.menuScreen));
         if((response = this.menuScreen.sendRequest(bytes.toByteArray())) != null) {
            MainMenuScreen.handlePasswordChangeResponse(this.menuScreen, response);
         } else {
        	this.menuScreen.addChild(new PopupDialog("", "修改密码失败，服务器繁忙。"));
         }
      } catch (Exception e) {
    	  this.menuScreen.addChild(new PopupDialog("", "修改密码失败，无法连接服务器:" + e.toString()));
      } catch (Error e) {
    	  this.menuScreen.addChild(new PopupDialog("", "修改密码失败，无法连接服务器:" + e.toString()));
      } finally {
         GameClient.closeOutput(bytes);
         GameClient.closeOutput(out);
         DialogManager.getInstance().clearTimeout();
      }

   }
}
