/*
 * Decodes incoming server packets by their packetId and turns them into popup messages, mailbox
 * entries, quest state updates and name-cache entries. handle picks a branch for each id. One id
 * carries a versioned notice with a mode, an urgency flag and a subtype, another carries a typed
 * chat-style message, and the rest go to handleBatchMessages, handleNameList or the customer
 * service screen. Each branch reads its fields from the stream in a fixed order, and some types
 * read extra trailing fields. Results go to the shared MessageQueue or MailBox singletons; unknown
 * ids, types and subtypes are ignored, and an IOException silently drops the rest of the packet.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import com.ixrenia.mmorpg.wog.DialogManager;
import com.ixrenia.mmorpg.wog.GameState;
import com.ixrenia.mmorpg.wog.MainMenuScreen;

public final class PacketDispatcher extends PacketHandler {
    @Override
    public final void handle(DataInputStream packetStream) {
        // packetId is inherited from PacketHandler. Id 9437953 skips this whole block and reaches
        // the notice parser at the end, because every other branch returns before it.
        int roomId = packetId;
        if (roomId != 9437953) {
            if (roomId == 9438209) {
                handleBatchMessages(packetStream);
                return;
            }
            if (roomId != 9438465) {
                if (roomId == 9439233) {
                    handleNameList(packetStream);
                    return;
                } else if (roomId == 2168833) {
                    // Customer service reply: DialogManager.readMessage reads it into the screen,
                    // and when that returns true the screen's content is cleared and onShow runs.
                    // The finally clears the request timeout on every path, including a read
                    // error.
                    try {
                        if (DialogManager.readMessage(packetStream, CustomerServiceScreen.getInstance())) {
                            CustomerServiceScreen.getInstance().content = "";
                            CustomerServiceScreen.getInstance().onShow();
                            return;
                        }
                        return;
                    } catch (IOException e) {
                        return;
                    } finally {
                        DialogManager.getInstance().clearTimeout();
                    }
                } else {
                    return;
                }
            }
            // Chat-style message: a leading byte is skipped, then type, sender and content are
            // read. Each type maps to a PopupDialog2 type code; for example, type 5 becomes 22,
            // and types 0, 1 and 4 all become 8. Every type here uses the normal post and never
            // postUrgent.
            try {
                packetStream.readByte();
                byte msgType = packetStream.readByte();
                String sender = packetStream.readUTF();
                String content = packetStream.readUTF();
                if (msgType == 0) {
                    PopupDialog2 chatMessage = new PopupDialog2((byte) 8, sender, content);
                    MessageQueue.getInstance().post(chatMessage);
                    return;
                } else if (msgType == 1) {
                    PopupDialog2 chatMessage2 = new PopupDialog2((byte) 8, sender, content);
                    MessageQueue.getInstance().post(chatMessage2);
                    return;
                } else if (msgType == 2) {
                    PopupDialog2 chatMessage3 = new PopupDialog2((byte) 10, sender, content);
                    MessageQueue.getInstance().post(chatMessage3);
                    return;
                } else if (msgType == 3) {
                    PopupDialog2 chatMessage4 = new PopupDialog2((byte) 11, sender, content);
                    MessageQueue.getInstance().post(chatMessage4);
                    return;
                } else if (msgType == 4) {
                    PopupDialog2 chatMessage5 = new PopupDialog2((byte) 8, sender, content);
                    MessageQueue.getInstance().post(chatMessage5);
                    return;
                } else if (msgType == 5) {
                    PopupDialog2 chatMessage6 = new PopupDialog2((byte) 22, sender, content);
                    MessageQueue.getInstance().post(chatMessage6);
                    return;
                } else if (msgType == 6) {
                    PopupDialog2 chatMessage7 = new PopupDialog2((byte) 12, sender, content);
                    MessageQueue.getInstance().post(chatMessage7);
                    return;
                } else if (msgType == 7) {
                    PopupDialog2 chatMessage8 = new PopupDialog2((byte) 13, sender, content);
                    MessageQueue.getInstance().post(chatMessage8);
                    return;
                } else if (msgType == 8) {
                    PopupDialog2 chatMessage9 = new PopupDialog2((byte) 14, sender, content);
                    MessageQueue.getInstance().post(chatMessage9);
                    return;
                } else if (msgType == 9) {
                    PopupDialog2 chatMessage10 = new PopupDialog2((byte) 15, sender, content);
                    MessageQueue.getInstance().post(chatMessage10);
                    return;
                } else if (msgType == 10) {
                    PopupDialog2 chatMessage11 = new PopupDialog2((byte) 16, sender, content);
                    MessageQueue.getInstance().post(chatMessage11);
                    return;
                } else if (msgType == 11) {
                    PopupDialog2 chatMessage12 = new PopupDialog2((byte) 17, sender, content);
                    MessageQueue.getInstance().post(chatMessage12);
                    return;
                } else if (msgType == 12) {
                    PopupDialog2 chatMessage13 = new PopupDialog2((byte) 18, sender, content);
                    MessageQueue.getInstance().post(chatMessage13);
                    return;
                } else if (msgType == 13) {
                    PopupDialog2 chatMessage14 = new PopupDialog2((byte) 21, sender, content);
                    // Types 13, 14, 22 and 23 carry trailing fields. These are read after the
                    // common ones and stored on the message before it is queued, so the read order
                    // must match the field order in the packet.
                    byte wgAffixes = packetStream.readByte();
                    chatMessage14.byteArg = wgAffixes;
                    MessageQueue.getInstance().post(chatMessage14);
                    return;
                } else if (msgType == 14) {
                    PopupDialog2 chatMessage15 = new PopupDialog2((byte) 23, sender, content);
                    chatMessage15.shortParam = packetStream.readShort();
                    MessageQueue.getInstance().post(chatMessage15);
                    return;
                } else if (msgType == 15) {
                    PopupDialog2 chatMessage16 = new PopupDialog2((byte) 24, sender, content);
                    MessageQueue.getInstance().post(chatMessage16);
                    return;
                } else if (msgType == 16) {
                    PopupDialog2 chatMessage17 = new PopupDialog2((byte) 0, sender, content);
                    MessageQueue.getInstance().post(chatMessage17);
                    return;
                } else if (msgType == 17) {
                    PopupDialog2 chatMessage18 = new PopupDialog2((byte) 26, sender, content);
                    MessageQueue.getInstance().post(chatMessage18);
                    return;
                } else if (msgType == 18) {
                    PopupDialog2 chatMessage19 = new PopupDialog2((byte) 27, sender, content);
                    MessageQueue.getInstance().post(chatMessage19);
                    return;
                } else if (msgType == 20) {
                    PopupDialog2 chatMessage20 = new PopupDialog2((byte) 31, sender, content);
                    MessageQueue.getInstance().post(chatMessage20);
                    return;
                } else if (msgType == 21) {
                    PopupDialog2 chatMessage21 = new PopupDialog2((byte) 32, sender, content);
                    MessageQueue.getInstance().post(chatMessage21);
                    return;
                } else if (msgType == 22) {
                    PopupDialog2 chatMessage22 = new PopupDialog2((byte) 29, sender, content);
                    chatMessage22.targetId = packetStream.readShort();
                    chatMessage22.targetKey = packetStream.readLong();
                    MessageQueue.getInstance().post(chatMessage22);
                    return;
                } else if (msgType == 23) {
                    PopupDialog2 chatMessage23 = new PopupDialog2((byte) 30, sender, content);
                    chatMessage23.optionByte = packetStream.readByte();
                    chatMessage23.optionFlag = packetStream.readBoolean();
                    MessageQueue.getInstance().post(chatMessage23);
                    return;
                } else {
                    return;
                }
            } catch (IOException e2) {
                return;
            }
        }
        try {
            // Notice packet: only version 1 is parsed, and any other version byte ends the handler
            // with the rest unread.
            byte version = packetStream.readByte();
            if (version != 1) {
                return;
            }
            String sender2 = packetStream.readUTF();
            String content2 = packetStream.readUTF();
            byte mode = packetStream.readByte();
            // For most subtypes, urgent chooses postUrgent over post. Subtypes 5, 6 and 7 of the
            // non-1 modes post urgently regardless of the flag.
            boolean urgent = packetStream.readBoolean();
            byte subtype = packetStream.readByte();
            // Mode 1 has its own subtype table; every other mode uses the table after this block.
            if (mode == 1) {
                if (subtype == 0) {
                    // Subtype 0 uses the one-argument constructor and sets content and sender as
                    // fields afterwards.
                    PopupDialog2 player = new PopupDialog2((byte) 0);
                    player.content = content2;
                    player.sender = sender2;
                    if (urgent) {
                        MessageQueue.getInstance().postUrgent(player);
                        return;
                    } else {
                        MessageQueue.getInstance().post(player);
                        return;
                    }
                } else if (subtype == 1) {
                    Vector list = new Vector();
                    // The count is a signed byte, so 0 to 127 entries of an int id and a name are
                    // read. A count byte of 128 or more reads as negative, and the list stays
                    // empty.
                    byte count = packetStream.readByte();
                    for (byte i = 0; i < count; i++) {
                        int itemId = packetStream.readInt();
                        String itemName = packetStream.readUTF();
                        list.addElement(new ChatMessage3(itemId, itemName));
                    }
                    PopupDialog2 chatMessage24 = new PopupDialog2(sender2, content2, list);
                    if (urgent) {
                        MessageQueue.getInstance().postUrgent(chatMessage24);
                        return;
                    } else {
                        MessageQueue.getInstance().post(chatMessage24);
                        return;
                    }
                } else if (subtype == 2) {
                    // In mode 1, a true flag ends the handler with nothing more read and no
                    // message shown.
                    boolean hasItem = packetStream.readBoolean();
                    if (hasItem) {
                        return;
                    }
                    int itemUid = packetStream.readInt();
                    byte qIndex = packetStream.readByte();
                    byte newState = packetStream.readByte();
                    GameState state = GameState.getInstance();
                    // Sets displayType on the active quest with this uid in the queue chosen by
                    // qIndex, if one is found. The message is posted either way and carries the
                    // uid.
                    SlotList queue = state.getQueue(qIndex);
                    Quest item = queue.findActive(itemUid);
                    if (item != null) {
                        item.displayType = newState;
                    }
                    PopupDialog2 chatMessage25 = new PopupDialog2((byte) 2, sender2, content2);
                    chatMessage25.itemUid = itemUid;
                    if (urgent) {
                        MessageQueue.getInstance().postUrgent(chatMessage25);
                        return;
                    } else {
                        MessageQueue.getInstance().post(chatMessage25);
                        return;
                    }
                } else if (subtype == 3) {
                    int amount = packetStream.readInt();
                    boolean gain = packetStream.readBoolean();
                    PopupDialog2 chatMessage26 = new PopupDialog2((byte) 3, sender2, content2);
                    chatMessage26.amount = amount;
                    chatMessage26.gain = gain;
                    if (urgent) {
                        MessageQueue.getInstance().postUrgent(chatMessage26);
                        return;
                    } else {
                        MessageQueue.getInstance().post(chatMessage26);
                        return;
                    }
                } else if (subtype == 8) {
                    // The int is stored in the message's amount field under type 28; the other
                    // modes handle subtype 8 the same way.
                    int teamId = packetStream.readInt();
                    PopupDialog2 chatMessage27 = new PopupDialog2((byte) 28, sender2, content2);
                    chatMessage27.amount = teamId;
                    if (urgent) {
                        MessageQueue.getInstance().postUrgent(chatMessage27);
                        return;
                    } else {
                        MessageQueue.getInstance().post(chatMessage27);
                        return;
                    }
                } else {
                    return;
                }
            }
            // Subtypes for every mode other than 1. Subtype 1 is accepted but does nothing.
            if (subtype == 0) {
                PopupDialog2 chatMessage28 = new PopupDialog2((byte) 0, sender2, content2);
                if (urgent) {
                    MessageQueue.getInstance().postUrgent(chatMessage28);
                    return;
                } else {
                    MessageQueue.getInstance().post(chatMessage28);
                    return;
                }
            } else if (subtype == 1) {
                return;
            } else {
                if (subtype == 2) {
                    boolean hasItem2 = packetStream.readBoolean();
                    // Here a true flag means a whole quest follows: ItemListHandler.readQuest
                    // reads it and it is appended to the normal queue's active items, with no
                    // message posted.
                    if (hasItem2) {
                        Quest inst = ItemListHandler.readQuest(packetStream);
                        GameState.getInstance().normalQueue.activeItems.addElement(inst);
                        return;
                    }
                    int uid = packetStream.readInt();
                    byte oldQ = packetStream.readByte();
                    byte newState2 = packetStream.readByte();
                    GameState state2 = GameState.getInstance();
                    SlotList oldQueue = state2.getQueue(oldQ);
                    Quest toUpdate = oldQueue.findActive(uid);
                    if (toUpdate != null) {
                        toUpdate.displayType = newState2;
                    }
                    // Unlike mode 1, the update message here is type 0 and carries no uid.
                    PopupDialog2 msg = new PopupDialog2((byte) 0, sender2, content2);
                    if (urgent) {
                        MessageQueue.getInstance().postUrgent(msg);
                        return;
                    } else {
                        MessageQueue.getInstance().post(msg);
                        return;
                    }
                } else if (subtype == 3) {
                    int qty = packetStream.readInt();
                    boolean gain2 = packetStream.readBoolean();
                    PopupDialog2 msg2 = new PopupDialog2((byte) 3, sender2, content2);
                    msg2.amount = qty;
                    msg2.gain = gain2;
                    if (urgent) {
                        MessageQueue.getInstance().postUrgent(msg2);
                        return;
                    } else {
                        MessageQueue.getInstance().post(msg2);
                        return;
                    }
                } else if (subtype == 4) {
                    PopupDialog2 msg3 = new PopupDialog2((byte) 4, sender2, content2);
                    if (urgent) {
                        MessageQueue.getInstance().postUrgent(msg3);
                    } else {
                        MessageQueue.getInstance().post(msg3);
                    }
                    // The type 4 message is queued before MainMenuScreen.resetGame runs.
                    MainMenuScreen.getInstance();
                    MainMenuScreen.resetGame();
                    return;
                } else if (subtype == 5) {
                    // One byte is skipped. This subtype and the two after it always use
                    // postUrgent.
                    packetStream.readByte();
                    PopupDialog2 msg4 = new PopupDialog2((byte) 8, sender2, content2);
                    MessageQueue.getInstance().postUrgent(msg4);
                    return;
                } else if (subtype == 6) {
                    PopupDialog2 msg5 = new PopupDialog2((byte) 9, sender2, content2);
                    MessageQueue.getInstance().postUrgent(msg5);
                    return;
                } else if (subtype == 7) {
                    MessageDialog notice = new MessageDialog();
                    // Builds a MessageDialog from an int code and the content; the sender string
                    // is not passed on.
                    int code = packetStream.readInt();
                    notice.openWithText(code, content2);
                    MessageQueue.getInstance().postUrgent(notice);
                    return;
                } else if (subtype == 8) {
                    int teamId2 = packetStream.readInt();
                    PopupDialog2 msg6 = new PopupDialog2((byte) 28, sender2, content2);
                    msg6.amount = teamId2;
                    if (urgent) {
                        MessageQueue.getInstance().postUrgent(msg6);
                        return;
                    } else {
                        MessageQueue.getInstance().post(msg6);
                        return;
                    }
                } else {
                    return;
                }
            }
        } catch (IOException e3) {
        }
    }

    /**
     * Skips a leading byte, reads a signed count and then adds that many names to NameCache; a
     * count byte of 128 or more adds none. The finally clears the request timeout even when a read
     * fails, and names already read stay in the cache.
     */
    private static void handleNameList(DataInputStream packetStream) {
        try {
            packetStream.readByte();
            byte count = packetStream.readByte();
            for (byte i = 0; i < count; i++) {
                String name = packetStream.readUTF();
                NameCache nameCache = NameCache.getInstance();
                nameCache.add(name);
            }
        } catch (IOException e) {
        } finally {
            DialogManager.getInstance().clearTimeout();
        }
    }

    /**
     * Skips a byte, reads a signed count and then reads that many entries of type, sender and
     * content. Types 0, 1 and 2 go into the MailBox, with type 1 adding an int argument and type 2
     * a short argument. Type 4 goes to the live MessageQueue, and type 5 raises an urgent notice.
     * Any other type reads no extra fields and is skipped. A read error stops the loop but keeps
     * entries already stored.
     */
    private static void handleBatchMessages(DataInputStream packetStream) {
        try {
            packetStream.readByte();
            byte count = packetStream.readByte();
            for (byte i = 0; i < count; i++) {
                byte msgType = packetStream.readByte();
                String sender = packetStream.readUTF();
                String content = packetStream.readUTF();
                if (msgType == 0) {
                    PopupDialog2 chatMsg = new PopupDialog2((byte) 0, sender, content);
                    MailBox.getInstance().messages.addElement(chatMsg);
                } else if (msgType == 1) {
                    PopupDialog2 chatMsg2 = new PopupDialog2((byte) 6, sender, content);
                    chatMsg2.intArg = packetStream.readInt();
                    MailBox.getInstance().messages.addElement(chatMsg2);
                } else if (msgType == 2) {
                    PopupDialog2 chatMsg3 = new PopupDialog2((byte) 5, sender, content);
                    chatMsg3.shortArg = packetStream.readShort();
                    MailBox.getInstance().messages.addElement(chatMsg3);
                } else if (msgType == 4) {
                    PopupDialog2 chatMsg4 = new PopupDialog2((byte) 0, sender, content);
                    MessageQueue.getInstance().post(chatMsg4);
                } else if (msgType == 5) {
                    // The sender is fixed to the text for "system notice", createdAt is stamped
                    // with the current time and duration is set to 15000. After resetGame the loop
                    // keeps reading the remaining entries.
                    PopupDialog2 chatMsg5 = new PopupDialog2((byte) 20, "系统通知", content);
                    chatMsg5.createdAt = System.currentTimeMillis();
                    chatMsg5.duration = 15000;
                    MessageQueue.getInstance().postUrgent(chatMsg5);
                    MainMenuScreen.getInstance();
                    MainMenuScreen.resetGame();
                }
            }
        } catch (IOException e) {
        }
    }
}
