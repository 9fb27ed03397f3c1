/*
 * Sends a profile-completion request through the main menu screen and reports the outcome there.
 * The payload is the int 0x1004 followed by six UTF strings. A non-null reply goes to
 * MainMenuScreen.handleProfileResponse. A null reply, or any thrown Exception or Error, adds a
 * popup instead.
 */
package com.ixrenia.mmorpg.wog;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import unnamed.GameClient;
import unnamed.PopupDialog;

final class ProfileCompleteTask
   implements Runnable
{
	private final MainMenuScreen connection; 

   ProfileCompleteTask( MainMenuScreen connection)
   {
      this.connection = connection;
   }


   public final void run()
   {
      ByteArrayOutputStream bout = new ByteArrayOutputStream();
      DataOutputStream dos = new DataOutputStream(bout);
      try
      {
         dos.writeInt(0x1004);
         // chatBuffers index 2 is skipped. writeUTF throws on a null buffer, and the Exception
         // handler below turns that into a popup.
         dos.writeUTF(GameState.getInstance().chatBuffers[0]);
         dos.writeUTF(GameState.getInstance().chatBuffers[1]);
         dos.writeUTF(GameState.getInstance().chatBuffers[3]);
         dos.writeUTF(GameState.getInstance().chatBuffers[4]);
         dos.writeUTF(GameState.getInstance().chatBuffers[5]);
         dos.writeUTF("");

         byte[] response;

         if(( response = connection.sendRequest(bout.toByteArray())) != null)
         {
            MainMenuScreen.handleProfileResponse(connection, response);
         }
         else
         {
            connection.addChild(new PopupDialog("", "完善资料，服务器繁忙。"));
         }
      }
      catch(Exception ex)
      {
         connection.addChild(new PopupDialog("", "完善资料，无法连接服务器:"+ex.toString()));
      }
      catch(Error er)
      {
         connection.addChild(new PopupDialog("", "完善资料，无法连接服务器:"+er.toString()));
      }
      finally
      {
         GameClient.closeOutput(bout);
         GameClient.closeOutput(dos);
         // Runs on every path, including after a popup, so the dialog timeout is always cleared.
         DialogManager.getInstance().clearTimeout();
      }

   }
}
