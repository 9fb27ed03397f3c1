/*
 * Decodes two chat packets into ChatMessage objects and hands each one to
 * Notifier.dispatchMessage. Packet 2110721 is the reply to a message this client sent, matched by
 * request id against Notifier.pendingMessages. Packet 2110977 carries a list of messages. A
 * rejected reply is shown as a message with no sender, and the typed text is restored into
 * unsentText. An accepted reply takes its sender from the focused scene object. Both packets end
 * each message with optional item info read by readItemInfo.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class ChatMessageHandler extends PacketHandler {
   public final void handle(DataInputStream stream) {
      if(this.packetId == 2110721) {
         try {
            byte result = stream.readByte();
            String text = stream.readUTF();
            byte channel = stream.readByte();
            int requestId = stream.readInt();
            ChatMessage message;
            (message = new ChatMessage()).type = channel;
            // any result other than 1 means the message was rejected
            if(result != 1) {
               // Player id -1 is the same no-sender marker that addSystemMessage uses, and the
               // first string becomes the shown text.
               message.playerId = -1L;
               message.content = text;
               Notifier.getInstance().dispatchMessage(message);
               // The pending entry is read and removed even on rejection, so the request id does
               // not linger, and its text is kept in unsentText.
               String unsent = (String)Notifier.getInstance().pendingMessages.get(new Integer(requestId));
               Notifier.getInstance().pendingMessages.remove(new Integer(requestId));
               if(unsent != null) {
                  Notifier.getInstance().unsentText = unsent;
               }

               return;
            }

            Notifier.getInstance().pendingMessages.remove(new Integer(requestId));
            // An accepted reply is the local player's own message, so the sender id and name come
            // from the current focus object.
            message.playerId = SceneMap.getInstance().getFocus().id;
            message.playerName = ((PlayerData)SceneMap.getInstance().getFocus().getHost()).name;
            // The echoed content is a second string, and the first string is only used on
            // rejection.
            message.content = stream.readUTF();
            // Clears unsentText only when it matches the echoed text, so a different draft is
            // kept.
            if(Notifier.getInstance().unsentText.equals(message.content)) {
               Notifier.getInstance().unsentText = "";
            }

            // Channel 3 carries an extra int, which is skipped, before the target name.
            if(channel == 3) {
               stream.readInt();
               message.targetName = stream.readUTF();
            }

            readItemInfo(stream, message);
            Notifier.getInstance().dispatchMessage(message);
         } catch (Exception e) {
         }
         return;
      }

      if(this.packetId == 2110977) {
         this.readMessageList(stream);
      }
   }

   /**
    * Always reads the item id, but reads count, sell rule, name and quality only when the id is
    * above zero, so 0 or a negative id means no attached item.
    */
   private static void readItemInfo(DataInputStream stream, ChatMessage message) throws IOException {
      message.itemId = stream.readLong();
      if(message.itemId > 0L) {
         message.itemCount = stream.readInt();
         message.sellRule = stream.readByte();
         message.itemName = stream.readUTF();
         message.itemQuality = stream.readByte();
      }
   }

   private void readMessageList(DataInputStream stream) {
      try {
         // The leading byte of the list packet is read and ignored.
         stream.readByte();
         short count = stream.readShort();

         for(short k = 0; k < count; ++k) {
            byte channel = stream.readByte();
            ChatMessage message;
            (message = new ChatMessage()).type = channel;
            SceneMap.getInstance();
            // Every listed message is addressed to the local player's name, while the sender id
            // here is read as an int rather than a long.
            message.targetName = ((PlayerData)SceneMap.getInstance().getFocus().getHost()).name;
            message.playerId = stream.readInt();
            message.playerName = stream.readUTF();
            message.content = stream.readUTF();
            readItemInfo(stream, message);
            Notifier.getInstance().dispatchMessage(message);
         }
      } catch (Exception e) {
         e.printStackTrace();
      }
   }
}
