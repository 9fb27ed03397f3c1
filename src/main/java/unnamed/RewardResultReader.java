/*
 * Reads a one-byte result and acts only when it is 1: it stores the next int as the player's
 * silver and pushes a GuildCreatePanel filled from the following byte and int. Any read error is
 * swallowed, and the dialog timeout is cleared in finally whatever the outcome.
 */
package unnamed;

import java.io.DataInputStream;

import com.ixrenia.mmorpg.wog.DialogManager;
import com.ixrenia.mmorpg.wog.GameState;

public final class RewardResultReader extends PacketHandler {
    public final void handle(DataInputStream in) {
        try {
            byte resultCode = in.readByte();
            if (resultCode == 1) {
                GameState.getInstance().silver = in.readInt();
                GuildCreatePanel toast = new GuildCreatePanel();
                toast.minLevel = (short)in.readByte();
                toast.requirement = in.readInt();
                ScreenManager.getInstance().pushScreen(toast);
            }
        } catch (Exception ex) {
        } finally {
            DialogManager.getInstance().clearTimeout();
        }
    }
}
