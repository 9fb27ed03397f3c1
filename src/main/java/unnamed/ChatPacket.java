/*
 * Decodes four server packet types, chosen by the inherited packetId, that drive chat notices and
 * channel membership. Each branch reads fields from the stream in a fixed order that must match
 * the sender's layout, since one misread shifts every later field. Results go into shared state:
 * GameState channel data, the chat Notifier, and dialogs or screens pushed on the ScreenManager
 * stack. Membership records are decoded by readPlayerInfo, and most channel changes end with
 * FriendsScreen.onShow so the list is redrawn.
 */
package unnamed;

import com.ixrenia.mmorpg.wog.DialogManager;
import com.ixrenia.mmorpg.wog.GameState;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

public final class ChatPacket extends PacketHandler {
    public final void handle(final DataInputStream dis) {
        // Skips a leading byte, then shows the int and string that follow in a MessageDialog; any
        // read error drops the packet without showing anything.
        if (this.packetId == 2111489) {
            final DataInputStream dis2 = dis;
            try {
                dis2.readByte();
                final int recipeId = dis2.readInt();
                final String evidence = dis2.readUTF();
                final MessageDialog optionDialog = new MessageDialog(recipeId, evidence);
                ScreenManager.getInstance().pushScreen(optionDialog);
            } catch (Exception ex) {
            }
        } else if (this.packetId == 2113793) {
            final DataInputStream dis3 = dis;
            try {
                // When this byte is anything but 1, the message only appears as a popup with a
                // fixed title and no further fields are read; when it is 1, a sub-command byte
                // follows the message.
                final byte receiverType = dis3.readByte();
                final String message = dis3.readUTF();
                if (receiverType != 1) {
                    if (message != null && message.trim().length() > 0) {
                        DialogManager.getInstance().push(new PopupDialog("提示", message));
                    }
                } else {
                    if (message != null && message.trim().length() > 0) {
                        // The message is posted to chat as type 4 with playerId -1, so it is
                        // attached to no player; an empty or blank message is skipped but the
                        // sub-command is still read.
                        final ChatMessage ownMessage = new ChatMessage();
                        ownMessage.type = 4;
                        ownMessage.playerId = -1L;
                        SceneMap.getInstance();
                        ownMessage.content = message;
                        Notifier.getInstance().dispatchMessage(ownMessage);
                    }
                    // Sub-command 0 removes one member by id, 1 clears the channel, 2 clears the
                    // channel names, and 3 sets one name; any other value changes nothing and
                    // skips the FriendsScreen refresh.
                    final byte offset2 = dis3.readByte();
                    if (offset2 == 0) {
                        final int taskId = dis3.readInt();
                        GameState.removeChannelMember(taskId);
                        FriendsScreen.getInstance().onShow();
                    } else if (offset2 == 1) {
                        GameState.clearChannel();
                        FriendsScreen.getInstance().onShow();
                    } else if (offset2 == 2) {
                        GameState.getInstance().clearChannelNames();
                        FriendsScreen.getInstance().onShow();
                    } else if (offset2 == 3) {
                        final int recipeId2 = dis3.readInt();
                        final String evidence2 = dis3.readUTF();
                        GameState.getInstance().setChannelName(recipeId2, evidence2);
                        FriendsScreen.getInstance().onShow();
                    }
                }
            } catch (Exception e) {
            } finally {
                // Runs on every exit, including a read failure, so the dialog timeout never stays
                // pending.
                DialogManager.getInstance().clearTimeout();
            }
        } else {
            // Membership update: a skipped byte, then a subtype byte (1 leave, 2 rename, 3 join);
            // any other subtype returns with no change.
            if (this.packetId == 2114049) {
                final DataInputStream dis4 = dis;
                try {
                    dis4.readByte();
                    final byte recipeId3 = dis4.readByte();
                    if (recipeId3 == 1) {
                        final int taskId2 = dis4.readInt();
                        // A leaving id equal to the scene focus unit's id clears the whole channel
                        // instead of removing a single member.
                        if (taskId2 == SceneMap.getInstance().getFocus().id) {
                            GameState.clearChannel();
                            return;
                        }
                        GameState.removeChannelMember(taskId2);
                    } else if (recipeId3 == 2) {
                        final int required = dis4.readInt();
                        final String remained = dis4.readUTF();
                        GameState.getInstance().setChannelName(required, remained);
                    } else {
                        if (recipeId3 != 3) {
                            return;
                        }
                        final int taskId2 = dis4.readInt();
                        // When the joining id is the focus unit's own, the packet carries the
                        // whole channel (id, name, member count, then one id plus record per
                        // member) and enterChannel replaces it; otherwise a single record for that
                        // id is added.
                        if (taskId2 == SceneMap.getInstance().getFocus().id) {
                            final int required = dis4.readInt();
                            final String remained = dis4.readUTF();
                            final Vector members = new Vector();
                            // The count is a signed byte, so a negative value gives an empty list;
                            // a count of 2 reads two id and record pairs.
                            for (byte memberCount = dis4.readByte(), n = 0; n < memberCount; ++n) {
                                members.addElement(readPlayerInfo(dis4, dis4.readInt()));
                            }
                            GameState.getInstance().enterChannel(required, remained, members);
                            return;
                        }
                        final BuffEntry member = readPlayerInfo(dis4, taskId2);
                        GameState.addChannelMember(member);
                    }
                } catch (IOException ex) {}
            } else if (this.packetId == 2180865) {
                // Skips a byte and shows the single string that follows using the one-argument
                // MessageDialog constructor.
                final DataInputStream dis5 = dis;
                try {
                    dis5.readByte();
                    final String remained = dis5.readUTF();
                    final MessageDialog optionDialog = new MessageDialog(remained);
                    ScreenManager.getInstance().pushScreen(optionDialog);
                } catch (Exception ex2) {
                }
            }
        }
    }

    /**
     * Reads one member record after its id, which the caller has already consumed and passes in as
     * tileX: name, one ignored byte, side, a short level, then hp, maxHp, mp and maxMp as ints.
     * Each record is marked online.
     */
    private static BuffEntry readPlayerInfo(final DataInputStream dis, final int tileX) throws IOException {
        final BuffEntry playerInfo = new BuffEntry(BuffEntry.TYPE_MAP_UNIT);
        playerInfo.playerId = tileX;
        playerInfo.name = dis.readUTF();
        dis.readByte();
        playerInfo.side = dis.readByte();
        playerInfo.level = dis.readShort();
        playerInfo.hp = dis.readInt();
        playerInfo.maxHp = dis.readInt();
        playerInfo.mp = dis.readInt();
        playerInfo.maxMp = dis.readInt();
        playerInfo.online = true;
        return playerInfo;
    }
}
