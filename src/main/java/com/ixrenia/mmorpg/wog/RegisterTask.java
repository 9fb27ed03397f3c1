/*
 * Sends a registration request with code 0x1001 through the main menu screen. Any non-null reply
 * goes, with that code, to MainMenuScreen.handleRegisterResponse. Fields are written in a fixed
 * order: int code, platform, lastMessageId, clientVersion, five chatBuffers entries, an empty
 * string, then channelCode, chatBuffers[2] and lastText. A null reply, Exception or Error each add
 * a popup, and finally closes both streams and clears the dialog timeout.
 */
package com.ixrenia.mmorpg.wog;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import unnamed.GameClient;
import unnamed.PopupDialog;

final class RegisterTask
   implements Runnable
{
	private final MainMenuScreen connection; 

   RegisterTask( MainMenuScreen connection)
   {
      this.connection = connection;
   }


   public final void run()
   {
      ByteArrayOutputStream bout = new ByteArrayOutputStream();
      DataOutputStream dos = new DataOutputStream(bout);
      try
      {
         dos.writeInt( 0x1001 );
         dos.writeUTF(GameState.getInstance().platform);
         // Written as a fixed 8-byte long, unlike the surrounding length-prefixed UTF strings.
         dos.writeLong(GameState.getInstance().lastMessageId);
         dos.writeUTF(GameState.getInstance().clientVersion);

         dos.writeUTF(GameState.getInstance().chatBuffers[0]);
         dos.writeUTF(GameState.getInstance().chatBuffers[1]);
         dos.writeUTF(GameState.getInstance().chatBuffers[3]);

         dos.writeUTF(GameState.getInstance().chatBuffers[4]);
         dos.writeUTF(GameState.getInstance().chatBuffers[5]);
         dos.writeUTF("");

         // channelCode is read as a static field, while every other value comes from the GameState
         // instance.
         dos.writeUTF(GameState.channelCode);
         dos.writeUTF(GameState.getInstance().chatBuffers[2]);
         dos.writeUTF(GameState.getInstance().lastText);

         byte[] response;

         if(( response = connection.sendRequest(bout.toByteArray())) != null)
         {
            // The code passed here matches the int written first in the payload.
            MainMenuScreen.handleRegisterResponse(connection,0x1001,response);
         }
         else
         {
            connection.addChild(new PopupDialog("", "注册失败，服务器繁忙。"));
         }
      }
      catch(Exception ex)
      {
         connection.addChild(new PopupDialog("", "注册失败，无法连接服务器:"+ex.toString()));
      }
      catch(Error ex)
      {
         connection.addChild(new PopupDialog("", "注册失败，无法连接服务器:"+ex.toString()));
      }
      finally
      {
         GameClient.closeOutput(bout);
         GameClient.closeOutput(dos);
         DialogManager.getInstance().clearTimeout();
      }
   }
}
