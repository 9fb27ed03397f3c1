/*
 * Applies quest state changes read from the stream. Whether or not readMessage succeeds, the body
 * carries an accepted flag, a count and that many id/type pairs. On failure, each id is passed to
 * takeActive on its type's queue only when the flag is false. On success, a true flag restores
 * each pending quest and clears its rewards, and a false flag takes the pending quest, posts an
 * abandoned notice and clears its rewards. IOExceptions are swallowed.
 */
package unnamed;

import com.ixrenia.mmorpg.wog.DialogManager;
import com.ixrenia.mmorpg.wog.GameState;
import java.io.DataInputStream;
import java.io.IOException;

public final class QuestPacketHandler extends unnamed.PacketHandler {
    public QuestPacketHandler() {
    }

    public final void handle(DataInputStream in) {
        try {
            byte count;
            if (!DialogManager.readMessage(in, null)) {
                boolean accepted = in.readBoolean();
                count = in.readByte();

                // Pairs are read even when accepted is true, so the loop consumes the whole list.
                for(byte i = 0; i < count; ++i) {
                    int id = in.readInt();
                    byte type = in.readByte();
                    if (!accepted) {
                        GameState.getInstance().getQueue(type).takeActive(id);
                    }
                }

                return;
            }

            boolean accepted = in.readBoolean();
            count = in.readByte();

            for(byte i = 0; i < count; ++i) {
                int id = in.readInt();
                byte type = in.readByte();
                String txt;
                unnamed.Quest q;
                if (accepted) {
                    GameState.getInstance().getQueue(type).restorePending(id);
                    // The quest is fetched from the active list after restorePending, so
                    // restorePending must have made it active for q to be usable.
                    q = GameState.getInstance().getQueue(type).findActive(id);
                    q.clearRewards();
                } else {
                    q = GameState.getInstance().getQueue(type).takePending(id);
                    txt = new StringBuffer()
                            .append("<c=0xff0000>").append(GameTextTranslator.getInstance().translate("QUEST")).append("<").append(q.name).append(">已放弃</c>").toString();
                    Notifier.getInstance().addSystemMessage("", txt);
                    q.clearRewards();
                }
            }
        } catch (IOException e) {
        }

    }
}
