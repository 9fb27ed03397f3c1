/*
 * Handles three kinds of incoming game packets, chosen by packetId in handle. One opens a map
 * screen from item templates and positions read off the stream. One stores downloaded icon bytes
 * in the image and record caches. One fills the shared route cache in GameState and then either
 * suggests teleporting or continues movement. Fields are read strictly in wire order, so skipped
 * values are still read and discarded. Both the map-screen and route branches clear the dialog
 * timeout in a finally block, even when reading fails.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

public final class GamePacketHandler extends PacketHandler {
   public final void handle(DataInputStream stream) {
      if (packetId == 2163969) {
         try {
            // A leading status byte other than 1 skips all parsing, but the finally block still
            // clears the dialog timeout.
            if (stream.readByte() == 1) {
               Vector templates = new Vector();
               short templateCount = stream.readShort();

               for(short i = 0; i < templateCount; ++i) {
                  ItemTemplate template;
                  (template = new ItemTemplate()).price = stream.readInt();
                  template.title = stream.readUTF();
                  template.description = stream.readUTF();
                  // Two fields between description and quality are read and discarded only to keep
                  // the stream aligned.
                  stream.readByte();
                  stream.readShort();
                  template.quality = stream.readByte();
                  template.iconIndex = stream.readShort();
                  template.durability = stream.readShort();
                  templates.addElement(template);
               }

               Vector positions = new Vector();
               short positionCount = stream.readShort();

               for(short i = 0; i < positionCount; ++i) {
                  // Each position record starts with an int that is dropped; the four shorts after
                  // it are stored together as one array.
                  stream.readInt();
                  positions.addElement(new short[]{stream.readShort(), stream.readShort(), stream.readShort(), stream.readShort()});
               }

               com.ixrenia.mmorpg.wog.GameState gameState = com.ixrenia.mmorpg.wog.GameState.getInstance();
               // This read must follow both loops, because it consumes the bytes right after the
               // position records.
               gameState.chatPanel = StreamReader.readItemInfo(stream);
               MapScreen mapScreen = new MapScreen(templates, positions);
               ScreenManager.getInstance().pushScreen(mapScreen);
            }
         } catch (IOException e) {
         } finally {
            com.ixrenia.mmorpg.wog.DialogManager.getInstance().clearTimeout();
         }
      } else if (packetId == 9437697) {
         // Unlike the other branches, this one does not clear the dialog timeout.
         handleDataUpdate(stream);
      } else if (packetId == 2163713) {
         handleMapRoutes(stream);
      }
   }

   private static void handleDataUpdate(DataInputStream stream) {
      try {
         stream.readByte();
         short count = stream.readShort();

         for(short i = 0; i < count; ++i) {
            int iconId = stream.readInt();
            int length = stream.readInt();
            // The length is checked against the bytes still buffered before allocating, so a
            // negative or oversized value ends the whole update through the swallowed IOException.
            if (length < 0 || length > stream.available()) {
               throw new IOException();
            }

            byte[] data;
            // Zero-length entries are skipped, so an icon with no data is neither cached nor
            // recorded.
            if ((data = new byte[length]).length > 0) {
               stream.read(data, 0, data.length);
               ImageCache.getInstance().setImageData(iconId, data);
               RecordCache.getInstance().putIcon(iconId, data);
            }
         }

         // The icon index is saved once after all entries, and only if no entry failed to parse.
         RecordCache.getInstance().saveIconIndex();
      } catch (IOException e) {
      }

   }

   private static void handleMapRoutes(DataInputStream stream) {
      try {
         // When readMessage reports false the method returns early, though the finally block still
         // clears the timeout.
         if (!com.ixrenia.mmorpg.wog.DialogManager.readMessage(stream, null)) {
            return;
         }

         stream.readShort();
         byte count = stream.readByte();

         for(byte i = 0; i < count; ++i) {
            int mapId = stream.readInt();
            // coordinates arrive in tiles and are stored shifted by 4 bits
            short[] position = new short[]{(short)(stream.readShort() << 4), (short)(stream.readShort() << 4)};
            // A tile pair of (3, 5) is stored as (48, 80). Entries are keyed by mapId, so a
            // repeated id overwrites the earlier position.
            com.ixrenia.mmorpg.wog.GameState.getInstance().npcCache.put(new Integer(mapId), position);
            // Only the last route entry's mapId is kept in tempCounter; with a count of zero it is
            // left unchanged.
            if (i == count - 1) {
               com.ixrenia.mmorpg.wog.GameState.getInstance().tempCounter = mapId;
            }
         }

         // The size check counts every entry in npcCache, including any kept from earlier packets,
         // because the cache is never cleared here.
         if (com.ixrenia.mmorpg.wog.GameState.getInstance().npcCache.size() > 2 && com.ixrenia.mmorpg.wog.GameState.getInstance().selectedPlayer.mountTile == null) {
            PopupDialog2 dialog = new PopupDialog2((byte)25, "寻径建议", "由于路途较远，您可以通过“传送”可以立刻到达目的地图。");
            ScreenManager.getInstance().pushScreen(dialog);
         } else {
            UiUtil.continueMove();
         }
      } catch (IOException e) {
         e.printStackTrace();
      } finally {
         com.ixrenia.mmorpg.wog.DialogManager.getInstance().clearTimeout();
      }

   }
}
