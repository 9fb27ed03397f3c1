/*
 * Applies a server update about one entity to the scene and to that entity's PlayerData host.
 * After a skipped byte, a kind byte and the owner id, kinds 3 and 8 consume their payload whether
 * or not the entity is loaded, and every other kind is applied only when it is. Each kind must
 * read its fields in exactly the order the server wrote them. Any exception, such as a short
 * stream or a failed cast, ends the update silently.
 */
package unnamed;

import java.io.DataInputStream;

import com.ixrenia.mmorpg.wog.GameState;

public final class EntityUpdateHandler extends PacketHandler {

  public EntityUpdateHandler() {
  }

  public final void handle(final DataInputStream stream) {
    try {
      stream.readByte();
      final byte mark = stream.readByte();
      final int owner = stream.readInt();
      Actor entity = SceneMap.getInstance().findEntityAnywhere(owner);
      PlayerData host = null;
      if (entity != null) {
        host = (PlayerData)entity.getHost();
      }
      // Kind 3 always pushes power, hp, mp and maxima into GameState, and mirrors them onto the
      // host only when it was found.
      if (mark == 3) {
        final short power = stream.readShort();
        final int hp = stream.readInt();
        final int mp = stream.readInt();
        final int maxHp = stream.readInt();
        final int maxMp = stream.readInt();
        GameState.updateMemberStats(owner, power, hp, mp, maxHp, maxMp);
        if (host != null) {
          host.power = power;
          host.hp = hp;
          host.mp = mp;
          host.maxHp = maxHp;
          host.maxMp = maxMp;
        }
      } else if (mark == 8) {
        if (host != null) {
          host.teamTag = null;
        }
        // Kind 8 clears the team tag of the host and of each listed member, and clears channel
        // names when the focused player is listed; a count above 127 reads as negative and skips
        // the loop.
        final byte count = stream.readByte();
        for (byte i = 0; i < count; i++) {
          final int memberId = stream.readInt();
          if (memberId == SceneMap.getInstance().getFocus().id) {
            GameState.getInstance().clearChannelNames();
          } else {
            entity = SceneMap.getInstance().findEntityAnywhere(memberId);
            if (entity != null) {
              ((PlayerData)entity.getHost()).teamTag = null;
            }
          }
        }
      }
      // The switch is reached only with a loaded host, so immune is reset for every such update,
      // kinds 3 and 8 included.
      if (host == null) {
        return;
      }
      host.immune = false;
      switch (mark) {
      case 1:
        if (host == null) {
          return;
        }
        // Kind 1 refreshes hp, mp and maxima, then re-registers the entity, with addEntity when it
        // is fixed and placeEntity otherwise.
        host.hp = stream.readInt();
        host.mp = stream.readInt();
        host.maxHp = stream.readInt();
        host.maxMp = stream.readInt();
        if (entity.fixed) {
          SceneMap.getInstance().addEntity(entity);
          return;
        }
        SceneMap.getInstance().placeEntity(entity);
        return;
      case 2:
        // Kind 2 drops the focus target if it is this entity or its follower tile, then removes
        // follower, mount and entity from the scene.
        if (entity == SceneMap.getInstance().getFocus().getTarget()) {
          SceneMap.getInstance().getFocus().setTargetId(0L);
        }
        if (host == null) {
          return;
        }
        if (host.followerTile == SceneMap.getInstance().getFocus().getTarget()) {
          SceneMap.getInstance().getFocus().setTargetId(0L);
        }
        SceneMap.getInstance().removeEntity(host.followerTile);
        SceneMap.getInstance().removeEntity(host.mountTile);
        SceneMap.getInstance().removeEntity(entity);
        return;
      case 4:
        if (host == null) {
          return;
        }
        entity.addEffect((short)14605, (byte)0);
        host.power = stream.readShort();
        return;
      case 5:
        // The leading int of kind 5 is read and dropped so that the team tag string after it is
        // read from the right position.
        stream.readInt();
        if (host == null) {
          return;
        }
        host.teamTag = stream.readUTF();
        return;
      case 6:
        host.teamTag = null;
        return;
      case 3:
      case 8:
        break;
      case 7:
        // Kind 7 gives the team name to the focused player as the name of channelId and to other
        // loaded members as their team tag; members not found are skipped.
        final int channelId = stream.readInt();
        final String teamName = stream.readUTF();
        final byte memberCount = stream.readByte();
        for (byte j = 0; j < memberCount; j++) {
          final int memberId2 = stream.readInt();
          if (memberId2 == SceneMap.getInstance().getFocus().id) {
            GameState.getInstance().setChannelName(channelId, teamName);
          } else {
            entity = SceneMap.getInstance().findEntityAnywhere(memberId2);
            if (entity != null) {
              ((PlayerData)entity.getHost()).teamTag = teamName;
            }
          }
        }
        return;
      case 9:
        if (host == null) {
          return;
        }
        // A positive mapKey is followed by a guild title and role; zero or negative clears both,
        // with -1 as the no-role value, and reads nothing more.
        host.mapKey = stream.readInt();
        if (host.mapKey > 0) {
          host.guildTitle = stream.readUTF();
          host.guildRole = stream.readByte();
          return;
        }
        host.guildTitle = null;
        host.guildRole = -1;
        return;
      case 0:
        SceneMap.getInstance().removeEntity(host.tile);
        SceneMap.getInstance().removeEntity(host.followerTile);
        SceneMap.getInstance().removeEntity(host.mountTile);
        if (host != null) {
          if (entity == SceneMap.getInstance().getFocus().getTarget()) {
            SceneMap.getInstance().getFocus().setTargetId(0L);
          }
          if (host.followerTile == SceneMap.getInstance().getFocus().getTarget()) {
            SceneMap.getInstance().getFocus().setTargetId(0L);
          }
          // These fields are nulled after the follower comparison.
          host.followerTile = null;
          host.mountTile = null;
        }
        return;
      case 10:
        if (host != null) {
          // Kind 10 reads speed, an effect flag and a count of byte key and short value pairs for
          // setValue, so a count of 2 consumes six more bytes.
          entity.speed = stream.readByte();
          host.effectActive = stream.readBoolean();
          final byte highestAttr = stream.readByte();
          for (byte k = 0; k < highestAttr; k++) {
            host.setValue(stream.readByte(), stream.readShort());
          }
          return;
        }
        return;
      case 11:
        // 宠物升级提示
        FloatingTextManager.getInstance().addMessage("您的宠物升级了", 120, 200, 0xff0000, 33);
        // Kind 11 shows a pet level-up message, then rebinds host to the entity found by a long id
        // and overwrites its hp, mp and maxima.
        entity = SceneMap.getInstance().findEntityById(stream.readLong());
        if (entity != null) {
          host = (PlayerData)entity.getHost();
          host.hp = stream.readInt();
          host.mp = stream.readInt();
          host.maxHp = stream.readInt();
          host.maxMp = stream.readInt();
        }
        return;
      case 12:
        if (host != null) {
          host.kind = stream.readByte();
          return;
        }
        return;
      case 13:
        if (host != null) {
          host.title = stream.readUTF();
          return;
        }
        return;
      case 14:
        host.marked = stream.readBoolean();
        if (host.marked) {
          entity.pause((byte)2);
        }
        return;
      default:
        return;
      }
    } catch (Exception ex) {
    }

  }
}
