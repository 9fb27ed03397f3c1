/*
 * Reads a system message packet. When the leading byte is 1, it builds a style-1 header with
 * paired type and value entries, replaces the system queue's contents with it, and then appends
 * each quest record read from the stream. Read exceptions are swallowed.
 */
package unnamed;

import com.ixrenia.mmorpg.wog.GameState;
import java.io.DataInputStream;

public final class ChatPacketHandler2
 extends PacketHandler {
  public final void handle(DataInputStream stream) {
    try {
      if (stream.readByte() == 1) {
        ChatMessage3 message = new ChatMessage3(1, stream.readUTF());
        byte entryCount = stream.readByte();
        // The counts are signed bytes, so a count above 127 reads as negative. The array
        // allocation then throws, and the catch below swallows that.
        message.entryTypes = new byte[entryCount];
        message.entryValues = new int[message.entryTypes.length];
        for (byte i = 0; i < message.entryTypes.length; i++) {
          message.entryTypes[i] = stream.readByte();
          message.entryValues[i] = stream.readInt();
        }
        message.style = 1;
        // The queue is cleared before the header is added, so the header comes ahead of the quest
        // items added after it.
        GameState.getInstance().systemQueue.clearAll();
        GameState.getInstance().systemQueue.activeItems.addElement(message);
        byte itemCount = stream.readByte();
        for (byte i = 0; i < itemCount; i++) {
          GameState.getInstance().systemQueue.addActive(ItemListHandler.readQuest(stream));
        }
        return;
      }
    } catch (Exception ex) {
      
    } 
  }
}
