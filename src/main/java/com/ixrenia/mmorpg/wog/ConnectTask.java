/*
 * Builds a GameClient from GameState's userName and roleId and attaches a ConnectFailureHandler
 * before connect(). On success it stores and starts the client and starts ResourceManager as
 * SceneMap's listener. It then either resends the position packet or asks the menu for a refresh.
 * A failed connect() does nothing more here.
 */
package com.ixrenia.mmorpg.wog;

import unnamed.GameClient;
import unnamed.ResourceManager;
import unnamed.SceneMap;

final class ConnectTask implements Runnable {
   private final MainMenuScreen menuScreen;

   ConnectTask(MainMenuScreen menuScreen) {
      this.menuScreen = menuScreen;
   }

   public final void run() {
      GameClient client;
      (client = new GameClient(GameState.getInstance().userName, GameState.getInstance().roleId)).setListener(new ConnectFailureHandler(this));
      if(client.connect()) {
         // Stored before any packet goes out, because PacketSender's send calls read
         // GameState.gameClient.
         GameState.getInstance().gameClient = client;
         GameState.getInstance().gameClient.startThreads();
         SceneMap.getInstance().setListener(ResourceManager.getInstance());
         ResourceManager.getInstance().start();
         if(this.menuScreen.returnedToCover) {
            PacketSender.sendPositionPacket(0, 0L, 0, GameState.getInstance().characterId);
            this.menuScreen.returnedToCover = false;
            DialogManager.getInstance().clearTimeout();
         } else {
        	 MainMenuScreen.sendRefreshRequest(this.menuScreen);
         }
      }

   }
}
