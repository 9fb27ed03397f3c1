/*
 * Applies a combat action broadcast: the caster's position and hp/mp, an optional spell
 * description, then a list of per-target results. Caster stats go both to the matching team member
 * entry and to the on-map PlayerData. Each target found on the map receives a CombatEvent, and the
 * caster actor then queues the spell against the collected target tiles under a per-packet id.
 * nextSequence is the only state kept between calls; it keeps that id distinct for the same caster
 * within one millisecond. Any exception stops parsing silently and leaves updates already applied
 * in place.
 */
package unnamed;

import com.ixrenia.mmorpg.wog.GameState;
import java.io.DataInputStream;
import java.util.Vector;

public final class HandlerIo extends PacketHandler
{
    private int nextSequence = 0;

    public final void handle(DataInputStream dataInputStream)
    {
        try
        {
            dataInputStream.readByte();
            byte spellFlag = dataInputStream.readByte();
            dataInputStream.readByte();
            long sourceId = dataInputStream.readLong();
            short tile_x = dataInputStream.readShort();
            short tile_y = dataInputStream.readShort();
            int hp = dataInputStream.readInt();
            int mp = dataInputStream.readInt();
            int maxHp = dataInputStream.readInt();
            int maxMp = dataInputStream.readInt();
            Spell spell = null;
            // spellFlag 0 means a spell block follows; otherwise spell stays null and no action is
            // queued at the end, though the targets are still processed.
            if (spellFlag == 0)
            {
                (spell = new Spell()).name = dataInputStream.readUTF();
                spell.range = dataInputStream.readShort();
                spell.castTime = dataInputStream.readByte() * 1000;
                spell.autoTarget = dataInputStream.readByte() == 1;
                spell.damage = dataInputStream.readShort();
                spell.hitCount = dataInputStream.readByte();
                spell.power = dataInputStream.readShort();
                spell.element = dataInputStream.readByte();
                spell.defense2 = dataInputStream.readShort();
                spell.priority = dataInputStream.readByte();
            }
            if (GameState.getInstance().teamMembers != null)
            {
                // Only the first team entry whose playerId equals the caster's id is updated.
                for (byte index = 0; index < GameState.getInstance().teamMembers.size(); index++)
                {
                    BuffEntry buffEntry;
                    if ((buffEntry = (BuffEntry)GameState.getInstance().teamMembers.elementAt(index)).playerId == sourceId)
                    {
                        buffEntry.hp = hp;
                        buffEntry.mp = mp;
                        buffEntry.maxHp = maxHp;
                        buffEntry.maxMp = maxMp;
                        break;
                    }
                }

            }
            Actor actor;
            if ((actor = SceneMap.getInstance().findEntityAnywhere(sourceId)) != null)
            {
                PlayerData playerData = (PlayerData)actor.getHost();
                playerData.hp = hp;
                playerData.mp = mp;
                playerData.maxHp = maxHp;
                playerData.maxMp = maxMp;
                PositionSyncHandler.syncPosition(actor, tile_x, tile_y, 80);
            }
            String paramId = (new StringBuffer()).append(System.currentTimeMillis()).append("-").append(sourceId).append("-").append(nextSequence++).toString();
            // The counter is reset once it reaches Integer.MAX_VALUE, so a later increment never
            // wraps to a negative value.
            if (nextSequence >= Integer.MAX_VALUE)
            {
                nextSequence = 0;
            }
            Vector targets = new Vector();
            byte entryCount = dataInputStream.readByte();
            for (byte i = 0; i < entryCount; i++)
            {
                dataInputStream.readByte();
                long targetId = dataInputStream.readLong();
                short tx = dataInputStream.readShort();
                short ty = dataInputStream.readShort();
                int hitValue1 = dataInputStream.readInt();
                int hitValue2 = dataInputStream.readInt();
                int hitValue3 = dataInputStream.readInt();
                int hitValue4 = dataInputStream.readInt();
                byte effectKind = dataInputStream.readByte();
                CombatEvent combatEvent;
                (combatEvent = new CombatEvent()).expireTime = sourceId;
                // Every event from this packet shares the same paramId string that is later passed
                // to queueAction.
                combatEvent.text = paramId;
                combatEvent.effectType = effectKind;
                combatEvent.hp = hitValue1;
                combatEvent.mana = hitValue2;
                combatEvent.maxHp = hitValue3;
                combatEvent.maxMp = hitValue4;
                Actor targetActor = SceneMap.getInstance().findEntityAnywhere(targetId);
                PlayerData targetData = null;
                if (targetActor != null)
                {
                    targetData = (PlayerData)targetActor.getHost();
                }
                // Only effect types 0 and 1 aimed at the local player carry an extra effects
                // section, which readEffects consumes here; for any other entry the stream is not
                // read further, and the next entry starts right after effectKind.
                if ((combatEvent.effectType == 0 || combatEvent.effectType == 1) && targetId == SceneMap.getInstance().getFocus().id)
                {
                    ObjectUpdateReader.readEffects(combatEvent, dataInputStream, targetData);
                }
                if (targetData != null)
                {
                    targetData.onMessage(combatEvent);
                    targets.addElement(targetData);
                    // -1 coordinates mean no position update for this target
                    if (tx != -1 && ty != -1)
                    {
                        PlayerData localPlayer = (PlayerData)SceneMap.getInstance().getFocus().getHost();
                        // Position sync is skipped for the local player, its mount and follower
                        // tiles, and any id that has an iconCache entry.
                        if (targetId != SceneMap.getInstance().getFocus().id && targetActor != localPlayer.mountTile && targetActor != localPlayer.followerTile && GameState.getInstance().iconCache.get(new Long(targetActor.id)) == null)
                        {
                            PositionSyncHandler.syncPosition(targetActor, tx, ty, 80);
                        }
                    }
                }
            }
            // Targets not found on the map were never added, so the array holds only resolved
            // targets, in wire order.
            Actor[] targetActors = new Actor[targets.size()];
            for (byte i = 0; i < targetActors.length; i++)
            {
                targetActors[i] = ((PlayerData)targets.elementAt(i)).tile;
            }
            // The action is queued only when the caster was found on the map and a spell block was
            // present.
            if (actor != null && spell != null)
            {
                actor.queueAction(paramId, spell, targetActors);
            }
        } catch (Exception e) {}
    }

}
