/*
 * Static helpers shared by screens: centring a scroll panel on a 240 by 320 screen, formatting a
 * cost against the player's silver, turning milliseconds into hour, minute and second text, and
 * continuing a path move from a cached position. They hold no state of their own; costText and
 * continueMove read and change the GameState singleton.
 */
package unnamed;

public final class UiUtil {

    public static void layoutPanel(ScrollPanel panel, int y, int h, int x, int w, int contentH) {
        // The layout assumes a screen 240 wide and 320 high.
        short bw = 240;
        // negative margins fall back to one text line plus padding
        int top = h >= 0 ? (int) h : (int) UiConstants.fontHeight + 2;
        int bottom = w >= 0 ? (int) w : (int) UiConstants.fontHeight + 2;

        // Height is capped to what fits between the two margins plus two more lines. For example,
        // with fontHeight 12 and lineHeight 16 each margin is 14 and the cap is 320 - 14 - 14 - 32
        // = 260.
        int maxH = 320 - top - bottom - ((int) UiConstants.lineHeight << 1);
        if (x > maxH) {
            x = maxH;
        }

        panel.setBounds(y, top, (int) x, bottom);
        // Centring uses the panel's outer size, which is only known after setBounds.
        panel.setPosition((bw - panel.getOuterWidth()) / 2, (320 - panel.getOuterHeight()) / 2);

        // Scrolling is set up only when content exceeds the capped height, so eight lines of 16
        // (128) under a cap of 260 never calls setContentLength.
        if (contentH > x) {
            panel.setContentLength(contentH, false);
        }
    }

    /**
     * Silver equal to the cost counts as enough because the test is strictly below; silver 99
     * against cost 100 takes the shortage branch.
     */
    public static String costText(int cost) {
        // The cost turns red with a shortage suffix when silver is below it, and yellow
        // otherwise.
        return com.ixrenia.mmorpg.wog.GameState.getInstance().silver
                < cost
                ? new StringBuffer().append("<c=0xB4CBDD>").append(GameTextTranslator.getInstance().translate(
                "Require GameMoney:")).append("</c><c=0xFF0000>").append(cost).append(" - \u4e0d\u8db3</c>").toString()
                : new StringBuffer().append("<c=0xB4CBDD>").append(GameTextTranslator.getInstance().translate(
                "Require GameMoney:")).append("</c><c=0xFFFF00>").append(cost).append("</c>").toString();
    }

    public static String formatDuration(long intervalMs, boolean withSeconds) {
        String result = "";

        // For example, 3,725,000 ms gives 1 hour, leaves 125,000 for 2 minutes, then 5,000 for 5
        // seconds; each unit is appended only when it is above zero.
        long hours = intervalMs / 3600000L;
        if (hours > 0L) result = new StringBuffer().append(hours).append("\u5c0f\u65f6").toString();

        // Each step subtracts what was already printed, so the next unit sees only the remainder.
        intervalMs -= hours * 60L * 1000L * 60L;
        long minutes = intervalMs / 60000L;
        if (minutes > 0L) {
            result = new StringBuffer().append(result).append(minutes).append("\u5206").toString();
        }

        intervalMs -= minutes * 60L * 1000L;
        // Leftover seconds are dropped without withSeconds, and an input of zero or anything under
        // one second returns an empty string.
        if (withSeconds) {
            long seconds = intervalMs / 1000L;
            if (seconds > 0L) result = new StringBuffer().append(result).append(seconds).append("\u79d2").toString();
        }

        return result;
    }

    /**
     * Continues a path move for the focused player using the cached position keyed by the player's
     * gold value; nothing happens when the cache is empty.
     */
    public static void continueMove() {
        PlayerData player = (PlayerData) SceneMap.getInstance().getFocus().getHost();
        if (com.ixrenia.mmorpg.wog.GameState.getInstance().npcCache.size() > 0) {
            short[] pos = ((short[]) com.ixrenia.mmorpg.wog.GameState.getInstance().npcCache.get(new Integer(player.gold)));
            // With no position for the key, the whole cache is cleared and the player unblocked.
            if (pos == null) {
                com.ixrenia.mmorpg.wog.GameState.getInstance().npcCache.clear();
                player.blocked = false;
                return;
            }

            int px = pos[0];
            int py = pos[1];
            // When the position reports blocked, the player is flagged blocked, any selected
            // target is released and only this key's entry is removed.
            if (SceneMap.getInstance().isBlocked(px, py)) {
                player.blocked = true;
                // The extra packet is sent only when option 0x15 is on, an active sequence is set
                // and element 5 of the selected player's position is 0.
                if (com.ixrenia.mmorpg.wog.GameState.getInstance().optionEnabled
                        [0x15] && com.ixrenia.mmorpg.wog.GameState.getInstance().activeSeq > 0L && com.ixrenia.mmorpg.wog.GameState.getInstance().selectedPlayer
                        .getPosition()[5] == 0) {
                    com.ixrenia.mmorpg.wog.PacketSender.sendComplexPacket((byte) 0, (byte) 1, (short) -1, com.ixrenia.mmorpg.wog.GameState.getInstance().activeSeq, (byte) -1, true);
                }

                Actor target = player.tile.getTarget();
                if (target != null) {
                    QuickFocusPanel.sendSelection((PlayerData) target.getHost(), false);
                    // The target id is reset to 0 after the deselection is sent.
                    player.tile.setTargetId(0L);
                }

                com.ixrenia.mmorpg.wog.GameState.getInstance().npcCache.remove(new Integer(player.gold));
                return;
            }

            // Otherwise the cache is emptied, the player unblocked and a failure popup pushed.
            com.ixrenia.mmorpg.wog.GameState.getInstance().npcCache.clear();
            player.blocked = false;
            com.ixrenia.mmorpg.wog.GameState.getInstance().npcCache.remove(new Integer(player.gold));
            com.ixrenia.mmorpg.wog.DialogManager.getInstance().push(new PopupDialog(
                    "\u63d0\u793a", "\u5bfb\u5f84\u5931\u8d25\uff0c\u627e\u4e0d\u5230\u76ee\u7684\u5730\u6216\u8005\u4e0d\u53ef\u5230\u8fbe\u3002"));
        }
    }
}
