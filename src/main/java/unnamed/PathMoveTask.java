/*
 * Runnable that asks the scene map about one tile and records the outcome on the focused player,
 * between a dialog-manager wait started first and cleared last. If isBlocked is true, the player's
 * blocked flag is set and any current target is deselected and reset to id 0; otherwise the flag
 * is cleared and a pathfinding-failure popup is pushed.
 */
package unnamed;

import com.ixrenia.mmorpg.wog.DialogManager;

public final class PathMoveTask implements Runnable {
    private int targetX = 0;
    private int targetY = 0;

    public PathMoveTask(int targetX, int targetY) {
        this.targetX = targetX;
        this.targetY = targetY;
    }

    public final void run() {
        DialogManager dialogManager;
        (dialogManager = DialogManager.getInstance()).startTimeout();
        if (SceneMap.getInstance().isBlocked(this.targetX, this.targetY)) {
            PlayerData player;
            (player = (PlayerData)SceneMap.getInstance().getFocus().getHost()).blocked = true;
            Actor target;
            if ((target = player.tile.getTarget()) != null) {
                PlayerData host = (PlayerData)target.getHost();
                QuickFocusPanel.sendSelection(host, false);
                player.tile.setTargetId(0L);
            }
        } else {
            PlayerData player;
            (player = (PlayerData)SceneMap.getInstance().getFocus().getHost()).blocked = false;
            dialogManager.push(new PopupDialog("提示", "寻径失败，找不到目的地或者不可到达。"));
        }

        dialogManager.clearTimeout();
    }
}
