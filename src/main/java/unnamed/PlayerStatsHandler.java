/*
 * Decodes a player-status packet that is handled only when its first byte is 1. The packet either
 * sets highlighting on scene entities by entity type, or refreshes the focused player's vital
 * stats and currencies and announces attribute gains. Any read or cast failure is swallowed by the
 * outer catch, so fields already assigned stay changed and later ones keep their old values.
 */
package unnamed;

import com.ixrenia.mmorpg.wog.GameState;
import java.io.DataInputStream;
import java.util.Vector;

public final class PlayerStatsHandler extends PacketHandler {
  public final void handle(DataInputStream stream) {
    try {
      byte flag;
      if ((flag = stream.readByte()) != 1) {
        return;
      }

      byte type;
      if ((type = stream.readByte()) == 0) {
        byte count = stream.readByte();

        // count is a signed byte, so a negative count runs no iterations.
        for (byte i = 0; i < count; ++i) {
          short entityType = stream.readShort();
          boolean highlighted = stream.readBoolean();
          Vector entities = SceneMap.getInstance().entitiesOfType(entityType);

          for (short j = 0; j < entities.size(); ++j) {
            Actor actor;
            // Only actors whose host kind is 2 are cast to SceneEntity and get the flag.
            if ((actor = ((Actor) entities.elementAt(j))).getHost().getKind() == 2) {
              SceneEntity entity;
              (entity = (SceneEntity) actor.getHost()).highlighted = highlighted;
            }
          }
        }
      } else if (type == 1) {
        short power = stream.readShort();
        int hp = stream.readInt();
        int mp = stream.readInt();
        int maxHp = stream.readInt();
        int maxMp = stream.readInt();
        int money = stream.readInt();
        int silver = stream.readInt();
        int retryCount = stream.readInt();
        int mapId = stream.readInt();
        PlayerData player;
        (player = (PlayerData) SceneMap.getInstance().getFocus().getHost()).hp = hp;
        player.mp = mp;
        player.maxHp = maxHp;
        player.maxMp = maxMp;
        player.money = money;
        player.mapId = mapId;
        // Power only rises: an equal or lower value is ignored, and a rise also adds tile effect
        // 14605.
        if (player.power < power) {
          player.power = power;
          player.tile.addEffect((short) 14605, (byte) 0);
        }

        GameState.getInstance().retryCount = retryCount;
        GameState.getInstance().silver = silver;

        byte gainCount = stream.readByte();

        for (byte i = 0; i < gainCount; ++i) {
          byte attribute = stream.readByte();
          int amount = stream.readInt();
          // The attribute byte indexes GameState.attributeNames directly. An out-of-range index
          // throws and ends the handler through the catch, so the remaining entries are never
          // read.
          Notifier.getInstance().addSystemMessage("", new StringBuffer()
                  .append("<c=0x00FF00>").append(GameState.attributeNames[attribute])
                  .append(":+").append(amount).append("</c>").toString());
        }

        byte bonusCount = stream.readByte();

        // The bonus list has the same record layout and message as the gain list and is read right
        // after it.
        for (byte i = 0; i < bonusCount; ++i) {
          byte attribute = stream.readByte();
          int amount = stream.readInt();
          Notifier.getInstance().addSystemMessage("", new StringBuffer()
                  .append("<c=0x00FF00>").append(GameState.attributeNames[attribute])
                  .append(":+").append(amount).append("</c>").toString());
        }
      }

    } catch (Exception e) {
    }
  }
}
