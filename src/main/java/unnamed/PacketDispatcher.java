package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import com.ixrenia.mmorpg.wog.DialogManager;
import com.ixrenia.mmorpg.wog.GameState;
import com.ixrenia.mmorpg.wog.MainMenuScreen;

/**
 * Routes one decoded server packet by commandId. Each handler reads fields strictly in wire order,
 * so a skipped or added read shifts every later field. A truncated stream raises IOException,
 * which every branch swallows, dropping the rest of the packet silently.
 */
public final class PacketDispatcher extends PacketHandler {
    @Override
    public final void handlePacket(DataInputStream packetStream) {
        int roomId = commandId;
        // Commands other than 9437953, 9438209, 9438465, 9439233 and 2168833 are ignored without
        // reading the stream.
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
                    try {
                        // The message and update reset run only when readMessage returns true. The
                        // finally block clears the dialog timeout on every outcome, including
                        // IOException and the false return.
                        if (DialogManager.readMessage(packetStream, SessionState.getInstance())) {
                            SessionState.getInstance().message = "";
                            SessionState.getInstance().update();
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
            // Command 9438465 falls through to here. Its layout is one ignored byte, then the type
            // byte, sender and content, then extra fields for types 13, 14, 22 and 23 only.
            try {
                // Leading byte is consumed and discarded; it must still be read to keep the
                // following fields aligned.
                packetStream.readByte();
                byte msgType = packetStream.readByte();
                String sender = packetStream.readUTF();
                String content = packetStream.readUTF();
                // Types 0, 1 and 4 all map to category 8. Type 19 and anything above 23 are
                // dropped after sender and content have already been read.
                if (msgType == 0) {
                    ChatMessage chatMessage = new ChatMessage((byte) 8, sender, content);
                    MessageBus.getInstance().post(chatMessage);
                    return;
                } else if (msgType == 1) {
                    ChatMessage chatMessage2 = new ChatMessage((byte) 8, sender, content);
                    MessageBus.getInstance().post(chatMessage2);
                    return;
                } else if (msgType == 2) {
                    ChatMessage chatMessage3 = new ChatMessage((byte) 10, sender, content);
                    MessageBus.getInstance().post(chatMessage3);
                    return;
                } else if (msgType == 3) {
                    ChatMessage chatMessage4 = new ChatMessage((byte) 11, sender, content);
                    MessageBus.getInstance().post(chatMessage4);
                    return;
                } else if (msgType == 4) {
                    ChatMessage chatMessage5 = new ChatMessage((byte) 8, sender, content);
                    MessageBus.getInstance().post(chatMessage5);
                    return;
                } else if (msgType == 5) {
                    ChatMessage chatMessage6 = new ChatMessage((byte) 22, sender, content);
                    MessageBus.getInstance().post(chatMessage6);
                    return;
                } else if (msgType == 6) {
                    ChatMessage chatMessage7 = new ChatMessage((byte) 12, sender, content);
                    MessageBus.getInstance().post(chatMessage7);
                    return;
                } else if (msgType == 7) {
                    ChatMessage chatMessage8 = new ChatMessage((byte) 13, sender, content);
                    MessageBus.getInstance().post(chatMessage8);
                    return;
                } else if (msgType == 8) {
                    ChatMessage chatMessage9 = new ChatMessage((byte) 14, sender, content);
                    MessageBus.getInstance().post(chatMessage9);
                    return;
                } else if (msgType == 9) {
                    ChatMessage chatMessage10 = new ChatMessage((byte) 15, sender, content);
                    MessageBus.getInstance().post(chatMessage10);
                    return;
                } else if (msgType == 10) {
                    ChatMessage chatMessage11 = new ChatMessage((byte) 16, sender, content);
                    MessageBus.getInstance().post(chatMessage11);
                    return;
                } else if (msgType == 11) {
                    ChatMessage chatMessage12 = new ChatMessage((byte) 17, sender, content);
                    MessageBus.getInstance().post(chatMessage12);
                    return;
                } else if (msgType == 12) {
                    ChatMessage chatMessage13 = new ChatMessage((byte) 18, sender, content);
                    MessageBus.getInstance().post(chatMessage13);
                    return;
                } else if (msgType == 13) {
                    ChatMessage chatMessage14 = new ChatMessage((byte) 21, sender, content);
                    // Type 13 carries one extra trailing byte, read after the two strings.
                    byte wgAffixes = packetStream.readByte();
                    chatMessage14.byteArg = wgAffixes;
                    MessageBus.getInstance().post(chatMessage14);
                    return;
                } else if (msgType == 14) {
                    ChatMessage chatMessage15 = new ChatMessage((byte) 23, sender, content);
                    chatMessage15.shortParam = packetStream.readShort();
                    MessageBus.getInstance().post(chatMessage15);
                    return;
                } else if (msgType == 15) {
                    ChatMessage chatMessage16 = new ChatMessage((byte) 24, sender, content);
                    MessageBus.getInstance().post(chatMessage16);
                    return;
                } else if (msgType == 16) {
                    ChatMessage chatMessage17 = new ChatMessage((byte) 0, sender, content);
                    MessageBus.getInstance().post(chatMessage17);
                    return;
                } else if (msgType == 17) {
                    ChatMessage chatMessage18 = new ChatMessage((byte) 26, sender, content);
                    MessageBus.getInstance().post(chatMessage18);
                    return;
                } else if (msgType == 18) {
                    ChatMessage chatMessage19 = new ChatMessage((byte) 27, sender, content);
                    MessageBus.getInstance().post(chatMessage19);
                    return;
                } else if (msgType == 20) {
                    ChatMessage chatMessage20 = new ChatMessage((byte) 31, sender, content);
                    MessageBus.getInstance().post(chatMessage20);
                    return;
                } else if (msgType == 21) {
                    ChatMessage chatMessage21 = new ChatMessage((byte) 32, sender, content);
                    MessageBus.getInstance().post(chatMessage21);
                    return;
                } else if (msgType == 22) {
                    ChatMessage chatMessage22 = new ChatMessage((byte) 29, sender, content);
                    // Type 22 carries a short followed by a long, in that order.
                    chatMessage22.targetId = packetStream.readShort();
                    chatMessage22.targetKey = packetStream.readLong();
                    MessageBus.getInstance().post(chatMessage22);
                    return;
                } else if (msgType == 23) {
                    ChatMessage chatMessage23 = new ChatMessage((byte) 30, sender, content);
                    chatMessage23.optionByte = packetStream.readByte();
                    chatMessage23.optionFlag = packetStream.readBoolean();
                    MessageBus.getInstance().post(chatMessage23);
                    return;
                } else {
                    return;
                }
            } catch (IOException e2) {
                return;
            }
        }
        // Command 9437953 lands here. Only version 1 is understood; any other version byte drops
        // the packet before the strings are read.
        try {
            byte version = packetStream.readByte();
            if (version != 1) {
                return;
            }
            String sender2 = packetStream.readUTF();
            String content2 = packetStream.readUTF();
            byte mode = packetStream.readByte();
            boolean urgent = packetStream.readBoolean();
            byte subtype = packetStream.readByte();
            // Mode 1 has its own subtype table. Any other mode value falls through to the second
            // table below, which handles subtypes 0 to 8.
            if (mode == 1) {
                if (subtype == 0) {
                    PlayerEntry player = new PlayerEntry((byte) 0);
                    player.content = content2;
                    player.sender = sender2;
                    if (urgent) {
                        MessageBus.getInstance().postUrgent(player);
                        return;
                    } else {
                        MessageBus.getInstance().post(player);
                        return;
                    }
                } else if (subtype == 1) {
                    Vector list = new Vector();
                    // The count is a signed byte, so a value of 128 or more reads as negative and
                    // the loop adds no pairs.
                    byte count = packetStream.readByte();
                    for (byte i = 0; i < count; i++) {
                        int itemId = packetStream.readInt();
                        String itemName = packetStream.readUTF();
                        list.addElement(new IntStringPair(itemId, itemName));
                    }
                    ChatMessage chatMessage24 = new ChatMessage(sender2, content2, list);
                    if (urgent) {
                        MessageBus.getInstance().postUrgent(chatMessage24);
                        return;
                    } else {
                        MessageBus.getInstance().post(chatMessage24);
                        return;
                    }
                } else if (subtype == 2) {
                    boolean hasItem = packetStream.readBoolean();
                    // When the flag is true, nothing more is read and no message is posted. Only
                    // the false case carries uid, queue index and new state.
                    if (hasItem) {
                        return;
                    }
                    int itemUid = packetStream.readInt();
                    byte qIndex = packetStream.readByte();
                    byte newState = packetStream.readByte();
                    GameState state = GameState.getInstance();
                    ItemQueue queue = state.getQueue(qIndex);
                    ItemSlot item = queue.findById(itemUid);
                    // An item missing from the queue leaves state untouched, but the chat message
                    // is still posted with the uid.
                    if (item != null) {
                        item.state = newState;
                    }
                    ChatMessage chatMessage25 = new ChatMessage((byte) 2, sender2, content2);
                    chatMessage25.itemUid = itemUid;
                    if (urgent) {
                        MessageBus.getInstance().postUrgent(chatMessage25);
                        return;
                    } else {
                        MessageBus.getInstance().post(chatMessage25);
                        return;
                    }
                } else if (subtype == 3) {
                    int amount = packetStream.readInt();
                    boolean gain = packetStream.readBoolean();
                    ChatMessage chatMessage26 = new ChatMessage((byte) 3, sender2, content2);
                    chatMessage26.amount = amount;
                    chatMessage26.gain = gain;
                    if (urgent) {
                        MessageBus.getInstance().postUrgent(chatMessage26);
                        return;
                    } else {
                        MessageBus.getInstance().post(chatMessage26);
                        return;
                    }
                } else if (subtype == 8) {
                    int teamId = packetStream.readInt();
                    ChatMessage chatMessage27 = new ChatMessage((byte) 28, sender2, content2);
                    // The team id travels in the amount field, which type 28 messages reuse.
                    chatMessage27.amount = teamId;
                    if (urgent) {
                        MessageBus.getInstance().postUrgent(chatMessage27);
                        return;
                    } else {
                        MessageBus.getInstance().post(chatMessage27);
                        return;
                    }
                } else {
                    return;
                }
            }
            if (subtype == 0) {
                ChatMessage chatMessage28 = new ChatMessage((byte) 0, sender2, content2);
                if (urgent) {
                    MessageBus.getInstance().postUrgent(chatMessage28);
                    return;
                } else {
                    MessageBus.getInstance().post(chatMessage28);
                    return;
                }
            } else if (subtype == 1) {
                // Subtype 1 outside mode 1 is accepted and ignored.
                return;
            } else {
                if (subtype == 2) {
                    boolean hasItem2 = packetStream.readBoolean();
                    // Here a true flag means a full item record follows; it is parsed and appended
                    // to normalQueue with no chat message posted.
                    if (hasItem2) {
                        ItemSlot inst = ItemReader.readItem(packetStream);
                        GameState.getInstance().normalQueue.items.addElement(inst);
                        return;
                    }
                    int uid = packetStream.readInt();
                    byte oldQ = packetStream.readByte();
                    byte newState2 = packetStream.readByte();
                    GameState state2 = GameState.getInstance();
                    ItemQueue oldQueue = state2.getQueue(oldQ);
                    ItemSlot toUpdate = oldQueue.findById(uid);
                    if (toUpdate != null) {
                        toUpdate.state = newState2;
                    }
                    ChatMessage msg = new ChatMessage((byte) 0, sender2, content2);
                    if (urgent) {
                        MessageBus.getInstance().postUrgent(msg);
                        return;
                    } else {
                        MessageBus.getInstance().post(msg);
                        return;
                    }
                } else if (subtype == 3) {
                    int qty = packetStream.readInt();
                    boolean gain2 = packetStream.readBoolean();
                    ChatMessage msg2 = new ChatMessage((byte) 3, sender2, content2);
                    msg2.amount = qty;
                    msg2.gain = gain2;
                    if (urgent) {
                        MessageBus.getInstance().postUrgent(msg2);
                        return;
                    } else {
                        MessageBus.getInstance().post(msg2);
                        return;
                    }
                } else if (subtype == 4) {
                    ChatMessage msg3 = new ChatMessage((byte) 4, sender2, content2);
                    if (urgent) {
                        MessageBus.getInstance().postUrgent(msg3);
                    } else {
                        MessageBus.getInstance().post(msg3);
                    }
                    // The notice is posted before the reset, so it is already queued when
                    // resetGame runs. getInstance is called only for its side effect of making
                    // sure the screen exists.
                    MainMenuScreen.getInstance();
                    MainMenuScreen.resetGame();
                    return;
                } else if (subtype == 5) {
                    // Extra byte is skipped. Subtypes 5, 6 and 7 always post urgently and ignore
                    // the urgent flag.
                    packetStream.readByte();
                    ChatMessage msg4 = new ChatMessage((byte) 8, sender2, content2);
                    MessageBus.getInstance().postUrgent(msg4);
                    return;
                } else if (subtype == 6) {
                    ChatMessage msg5 = new ChatMessage((byte) 9, sender2, content2);
                    MessageBus.getInstance().postUrgent(msg5);
                    return;
                } else if (subtype == 7) {
                    ServerNotice notice = new ServerNotice();
                    int code = packetStream.readInt();
                    // The notice takes the code read after the header, together with the content
                    // string; sender is unused.
                    notice.set(code, content2);
                    MessageBus.getInstance().postUrgent(notice);
                    return;
                } else if (subtype == 8) {
                    int teamId2 = packetStream.readInt();
                    ChatMessage msg6 = new ChatMessage((byte) 28, sender2, content2);
                    msg6.amount = teamId2;
                    if (urgent) {
                        MessageBus.getInstance().postUrgent(msg6);
                        return;
                    } else {
                        MessageBus.getInstance().post(msg6);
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
     * Appends every name to NameCache. Names read before an IOException stay cached. The dialog
     * timeout is cleared whether or not reading succeeds.
     */
    private static void handleNameList(DataInputStream packetStream) {
        try {
            packetStream.readByte();
            // A signed byte count means at most 127 names; negative values add none.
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
     * Handles a batch: a discarded byte, a count, then per entry a type byte, sender, content and
     * type-specific extras. Types 0 to 2 go to MailBox, type 4 to the bus. Type 3 and unknown
     * types read no extras, so any extras they carry would misalign the next entry.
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
                    ChatMessage chatMsg = new ChatMessage((byte) 0, sender, content);
                    MailBox.getInstance().messages.addElement(chatMsg);
                } else if (msgType == 1) {
                    ChatMessage chatMsg2 = new ChatMessage((byte) 6, sender, content);
                    chatMsg2.intArg = packetStream.readInt();
                    MailBox.getInstance().messages.addElement(chatMsg2);
                } else if (msgType == 2) {
                    ChatMessage chatMsg3 = new ChatMessage((byte) 5, sender, content);
                    chatMsg3.shortArg = packetStream.readShort();
                    MailBox.getInstance().messages.addElement(chatMsg3);
                } else if (msgType == 4) {
                    ChatMessage chatMsg4 = new ChatMessage((byte) 0, sender, content);
                    MessageBus.getInstance().post(chatMsg4);
                } else if (msgType == 5) {
                    // Type 5 is a system notice with a fixed sender label. It lasts 15000 ms, i.e.
                    // 15 seconds from createdAt, and triggers a game reset after posting. Later
                    // entries in the same batch are still read after the reset.
                    ChatMessage chatMsg5 = new ChatMessage((byte) 20, "系统通知", content);
                    chatMsg5.createdAt = System.currentTimeMillis();
                    chatMsg5.duration = 15000;
                    MessageBus.getInstance().postUrgent(chatMsg5);
                    MainMenuScreen.getInstance();
                    MainMenuScreen.resetGame();
                }
            }
        } catch (IOException e) {
        }
    }
}
