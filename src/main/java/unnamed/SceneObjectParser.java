/*
 * Reads a batch of scene actors from one packet. A leading byte is skipped, then a short gives the
 * record count. Each record builds an Actor from the type info for variant + 1 with a PlayerData
 * host, moves it to its position and adds it to SceneMap. Some fields are conditional: the team
 * tag follows only when labelFlag > 0, and the guild title and role only when mapKey > 0. A
 * variable list of key/value pairs follows these. A read error ends the loop, and actors added
 * before it stay in the scene.
 */
package unnamed;

import java.io.DataInputStream;

public final class SceneObjectParser extends PacketHandler {
   public final void handle(DataInputStream stream) {
      try {
         stream.readByte();
         short count = stream.readShort();

         for(short i = 0; i < count; ++i) {
            int id = stream.readInt();
            String name = stream.readUTF();
            byte faction = stream.readByte();
            byte rank = stream.readByte();
            byte variant = stream.readByte();
            short power = stream.readShort();
            int hp = stream.readInt();
            int maxHp = stream.readInt();
            int mp = stream.readInt();
            int maxMp = stream.readInt();
            short posX = stream.readShort();
            short posY = stream.readShort();
            byte speed = stream.readByte();
            boolean stunned = stream.readBoolean();
            boolean slowed = stream.readBoolean();
            boolean aggressive = stream.readBoolean();
            byte kind = stream.readByte();
            boolean[] hostileFactions = OutgoingPacket.readFlags(stream);
            String title = stream.readUTF();
            int labelFlag = stream.readInt();
            // The type lookup uses variant + 1, and the actor starts at 0,0 until moveTo places
            // it.
            Actor actor = new Actor(SceneMap.getInstance().getTypeInfo((byte)(variant + 1)), (short)0, (short)0, true);
            actor.id = id;
            actor.speed = speed;
            PlayerData data = new PlayerData();
            data.type = 0;
            data.variant = variant;
            // The stream holds this string only when labelFlag is positive, so reading it in any
            // other case would shift every later field.
            if(labelFlag > 0) {
               data.teamTag = stream.readUTF();
            }

            data.title = title;
            int mapKey = stream.readInt();
            String guildTitle = null;
            byte guildRole = 0;
            if(mapKey > 0) {
               guildTitle = stream.readUTF();
               guildRole = stream.readByte();
            }

            data.aggressive = aggressive;
            data.faction = faction;
            data.name = name;
            data.rank = rank;
            data.power = power;
            data.hp = hp;
            data.maxHp = maxHp;
            data.mp = mp;
            data.maxMp = maxMp;
            data.stunned = stunned;
            data.slowed = slowed;
            data.kind = kind;
            // Every actor parsed here is flagged invisible.
            data.invisible = true;
            actor.setHost(data);
            actor.moveTo(posX, posY);
            data.hostileFactions = hostileFactions;
            data.mapKey = mapKey;
            data.guildTitle = guildTitle;
            data.guildRole = guildRole;
            data.effectActive = stream.readBoolean();
            byte valueCount = stream.readByte();

            // A count of zero or below skips the loop.
            for(byte j = 0; j < valueCount; ++j) {
               byte key = stream.readByte();
               short value = stream.readShort();
               data.setValue(key, value);
            }

            // The actor is added before the marked flag is read, so a failure on that read leaves
            // it in the scene but not paused.
            SceneMap.getInstance().addEntity(actor);
            data.marked = stream.readBoolean();
            if(data.marked) {
               // Marked actors are paused with mode 2 right after being added.
               actor.pause((byte)2);
            }
         }

      } catch (Exception e) {
      }
   }
}
