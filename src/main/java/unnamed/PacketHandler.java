/*
 * Base for packet decoders whose handle method reads the stream and branches on packetId.
 */
package unnamed;

import java.io.DataInputStream;

public abstract class PacketHandler {
   public int packetId;

   public PacketHandler() {
      this.packetId = 0;
   }

   public abstract void handle(DataInputStream stream);
}
