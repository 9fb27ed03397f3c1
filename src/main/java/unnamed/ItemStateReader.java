package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class ItemStateReader extends PacketHandler {

  /**
   * A packet is applied only when its leading state byte is 1. The count is a signed byte, so a
   * value above 127 reads as negative and no entries are processed.
   */
  public final void handle(DataInputStream input) {
    Actor obj = null;

    try {
      byte state = input.readByte();
      if (state != 0b1) {
        return;
      }
      
      byte nsize = input.readByte();

      for (int i = 0; i < nsize; i++) {
        long pid = input.readLong();
        obj = SceneMap.getInstance().findEntityAnywhere(pid);
        // State bytes are read for every entry and applied only to entities that are found.
        byte newState = input.readByte();
        byte newSubState = input.readByte();
        if (obj != null) {
          PlayerData player = (PlayerData) obj.getHost();

          player.state = newState;

          player.subState = newSubState;
        }
      }

    } catch (IOException e) {
      // ignore invalid packet
    }
  }

}
