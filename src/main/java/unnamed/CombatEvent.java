/*
 * Holds one combat update for an actor and applies it to a PlayerData: hp, mana and their maxima,
 * an effect kind, two status flags and extra floating texts with colours. applyBattleResult copies
 * the stats and then branches on effectType. Kinds 0 and 1 may run death handling and update the
 * status flags, 2 and 3 only show a label, and 4 removes the tile. handleDeath treats the camera
 * focus differently from other entities, and unlinks follower and mount tiles from the scene and
 * from GameState's selected player.
 */
package unnamed;

import java.util.Vector;

import com.ixrenia.mmorpg.wog.GameState;

public final class CombatEvent
{
    public int mana;

    /**
     * Outcome kind: 0 plain, 1 adds a critical-hit label, 2 dodge label, 3 immune label, 4 removes
     * the tile; any other value only updates stats and float texts.
     */
    public byte effectType;

    public String text = "";

    public boolean stunned = false;

    /**
     * Copied into player.slowed, and only for effect kinds 0 and 1.
     */
    public boolean poisoned = false;

    /**
     * Element i is shown with the colour at the same index in floatColors, which must hold an
     * Integer at every index used here.
     */
    public Vector floatTexts = new Vector();

    public Vector floatColors = new Vector();

    public long expireTime;

    public int hp;

    public int maxHp;

    public int maxMp;

    public static void showFloatText(Actor actor, String text, int color)
    {
        short[] pos = actor.getPosition();
        // Turns the world position into screen space with the camera offset and raises it 30
        // pixels; an actor at (200,150) with camera (120,100) draws at (80,20).
        FloatingTextManager.getInstance().addMessage(text, pos[0] - SceneMap.getInstance().cameraX, pos[1] - SceneMap.getInstance().cameraY - 30, color, 33);
    }

    private static void handleDeath(PlayerData player)
    {
        // The focus tile is killed in place, the pending action is reset, and its follower and
        // mount tiles are removed and unlinked from the selected player.
        if (player.tile.id == SceneMap.getInstance().getFocus().id)
        {
            GameScreen.actionType = -1;
            SceneMap.getInstance().getFocus().kill();
            SceneMap.getInstance().removeEntity(GameState.getInstance().selectedPlayer.followerTile);
            SceneMap.getInstance().removeEntity(GameState.getInstance().selectedPlayer.mountTile);
            GameState.getInstance().selectedPlayer.followerTile = null;
            GameState.getInstance().selectedPlayer.mountTile = null;
        }
        else
        {
            // For any other entity, the focus drops its target when that target is the dead
            // entity.
            if (SceneMap.getInstance().getFocus().targetId == player.tile.id)
            {
                SceneMap.getInstance().getFocus().setTargetId(0L);
            }
            // Kind 1 entities are killed in place; others are removed from the scene along with
            // their own follower and mount tiles.
            if (player.getKind() == 1)
            {
                player.tile.kill();
            }
            else
            {
                SceneMap.getInstance().removeEntity(player.tile);
                if (player.tile == GameState.getInstance().selectedPlayer.followerTile)
                {
                    GameState.getInstance().selectedPlayer.followerTile = null;
                }
                else if (player.tile == GameState.getInstance().selectedPlayer.mountTile)
                {
                    GameState.getInstance().selectedPlayer.mountTile = null;
                }
                SceneMap.getInstance().removeEntity(player.followerTile);
                SceneMap.getInstance().removeEntity(player.mountTile);
            }
            // The cached icon for this entity id is discarded.
            GameState.getInstance().iconCache.remove(new Long(player.tile.id));
        }
    }

    public static void applyBattleResult(PlayerData player, CombatEvent packet)
    {
        // Finished tiles ignore the whole update, float texts included.
        if (player.tile.isFinished())
        {
            return;
        }
        // Stats are copied before branching, so dodge, immune and removal outcomes still update hp
        // and mana.
        player.hp = packet.hp;
        player.maxHp = packet.maxHp;
        player.mp = packet.mana;
        player.maxMp = packet.maxMp;
        if (packet.effectType == 0)
        {
            if (packet.hp <= 0)
            {
                handleDeath(player);
            }
            player.stunned = packet.stunned;
            player.slowed = packet.poisoned;
        }
        else if (packet.effectType == 1)
        {
            showFloatText(player.tile, "爆击", 0xff00ff);
            if (packet.hp <= 0)
            {
                handleDeath(player);
            }
            player.stunned = packet.stunned;
            player.slowed = packet.poisoned;
        }
        else if (packet.effectType == 2)
        {
            showFloatText(player.tile, "闪避", 0xff00ff);
        }
        else if (packet.effectType == 3)
        {
            showFloatText(player.tile, "免疫", 0xff00ff);
        }
        else if (packet.effectType == 4 && !player.tile.isFinished())
        {
            // Kind 4 removes the tile without handleDeath, so the icon cache and targets are left
            // as they are.
            player.tile.remove();
        }
        // Float texts run after every effect kind, including removal.
        for (byte i = 0; i < packet.floatTexts.size(); i++)
        {
            showFloatText(player.tile, (String)packet.floatTexts.elementAt(i), ((Integer)packet.floatColors.elementAt(i)).intValue());
        }
    }
}
