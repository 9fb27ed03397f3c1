/*
 * Parses a server packet that attaches or detaches follower and mount entities on scene actors;
 * slot 0 means follower, any other slot means mount. Each record names an owner id and an entity
 * id. Action 0 clears the owner's slot and removes the entity. Any other action builds a new Actor
 * through readNewQuest and hands its tile to the owner.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class QuestUpdateReader extends PacketHandler {

  public final void handle(DataInputStream datainputstream) {
    Actor actor,entity;
    try {
      int i = datainputstream.readByte();
      // A first byte other than 1 makes the whole packet be ignored.
      if (i != 1)
        return;
      byte slot = datainputstream.readByte();
      byte action = datainputstream.readByte();
      short count = datainputstream.readShort();
      for (short index = 0; index < count; index++) {
        int ownerId = datainputstream.readInt();
        long entityId = datainputstream.readLong();
        // Removal records carry no body, so only the two ids are consumed.
        if (action == 0) {
        	
          if ((actor = 
              SceneMap.getInstance().findEntityAnywhere(ownerId)) != null)
            if (slot == 0) {
              ((PlayerData) actor.getHost()).followerTile = null;
            } else {
              ((PlayerData) actor.getHost()).mountTile = null;
            }
         entity = 
            SceneMap.getInstance()
              .findEntityAnywhere(entityId);
          SceneMap.getInstance().removeEntity(entity);
        } else {
          actor = 
              SceneMap.getInstance()
                .findEntityAnywhere(ownerId);
          // A zero id carries no body (as for the mount in CharAttrPacketHandler). For a missing
          // owner the body is skipped here, so later records stay in step.
          PlayerData host;
          if (actor == null && entityId != 0L) {
            datainputstream.readShort();
            datainputstream.readUTF();
            datainputstream.readShort();
            datainputstream.readShort();
            host = null;
          } else {
            host = readNewQuest(
                datainputstream, actor, entityId);
          }
          // Slot 0 marks the new entity type 3 and sets it as the owner's follower; any other slot
          // makes it type 4 and sets it as the mount.
          if (actor != null && host != null)
            if (slot == 0) {
              host.type = 3;
              PlayerData.setFollower(
                  (PlayerData) actor.getHost(),
                  host.tile);
            } else {
              host.type = 4;
              PlayerData.setMount(
                  (PlayerData) actor.getHost(),
                  host.tile);
            }
        }
      }
    } catch (IOException e) {
    }
  }

  /**
   * Reads the body in the same order that the skip branch in handle consumes it: level, name,
   * animation id, power. It returns null without reading when entityId is 0 or the owner is
   * missing. The entity spawns 7 to the right of the owner with speed 2 below the owner's. An
   * owner at (100,50) with speed 6 gives (107,50) and speed 4.
   */
  public static PlayerData readNewQuest(
      DataInputStream datainputstream, Actor actor, long entityId)
      throws IOException {
    short level;
    String name;
    if (entityId == 0L || actor == null)
      return null;
    short[] position = actor.getPosition();
    level = datainputstream.readShort();
    name = datainputstream.readUTF();
    short animationId = datainputstream.readShort();
    SceneMap.getInstance().loadAnimationSafe(animationId);
    Actor entity = new Actor(entityId, animationId,
        (short) (position[0] + 7), position[1], true);
    entity.speed = (byte) (actor.speed - 2);
    PlayerData host = new PlayerData();
    host.level = level;
    host.name = name;
    host.sight = 20;
    host.power = datainputstream.readShort();
    entity.setHost(host);
    return host;
  }

  public QuestUpdateReader() {
  }
}
