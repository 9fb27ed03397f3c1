/*
 * Skips a leading byte, reads an NPC id, a status code and UTF text, and shows them in a pushed
 * MessageDialog; any read error is silently dropped.
 */
package unnamed;

import java.io.DataInputStream;

public final class ChatPacketHandler extends PacketHandler
{
  public final void handle(DataInputStream packet)
  {
    try {
      packet.readByte();
      int npcId = packet.readInt();
      int statusCode = packet.readInt();
      String content = packet.readUTF();

      MessageDialog messageDialog = new MessageDialog(npcId, statusCode, content);
      ScreenManager.getInstance().pushScreen(messageDialog);
    }
    catch (Exception ignored)
    {
    }
  }
}
