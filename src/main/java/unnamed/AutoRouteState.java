/*
 * Keeps one shared auto-route request: `pending` supplies the tile to head for and `target`
 * supplies the range and effect id. On each `update` call the focus actor is pointed toward that
 * tile. Once it is within `target.range`, the action is requested and both fields are cleared,
 * which ends the request.
 */
package unnamed;

import com.ixrenia.mmorpg.wog.GameState;

/**
 * 自动寻路状态管理器：技能施放前自动移动到目标范围内。
 */
public final class AutoRouteState {
    private static AutoRouteState instance = new AutoRouteState();

    /** 要接近的目标实体 */
    public Spell target;
    /** 到达范围后施放的技能 */
    public PlayerData pending;

    public static AutoRouteState getInstance() {
        return instance;
    }

    /** 重置状态 */
    public final void reset() {
        pending = null;
        target = null;
    }

    public final boolean isActive() {
        return pending != null && target != null;
    }

    /**
     * 推进：朝目标方向移动并检测是否到达技能范围。
     */
    public final void update() {
        // Work is done only when `lastUpdateTime` is more than 60 ahead of `lastSyncTimeA`;
        // otherwise the call changes nothing.
        if (GameState.lastUpdateTime - GameState.lastSyncTimeA > 60L) {
            // If only one field is set, both are cleared, so `isActive` reports false from then
            // on.
            if (pending == null || target == null) {
                target = null;
                pending = null;
                return;
            }
            short[] tilePos = pending.tile.getPosition();
            // The movement direction is recomputed on every call, so it follows the tile if it
            // changes.
            GameScreen.actionType = SceneMap.getInstance().getFocus().directionTo(tilePos[0], tilePos[1]);

            if (GameState.isWithinRange(pending.tile.getPosition(),
                    SceneMap.getInstance().getFocus().getPosition(), target.range)) {
                // `true` is passed with the effect id; the request is made only once, because both
                // fields are nulled right after.
                SceneMap.getInstance().getFocus().requestAction(target.effectId, true);
                // Clears the direction set above so the focus stops being steered once the action
                // is requested.
                GameScreen.actionType = -1;
                target = null;
                pending = null;
            }
        }
    }
}
