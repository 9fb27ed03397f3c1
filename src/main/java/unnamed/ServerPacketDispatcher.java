/*
 * Routes server replies by packetId to one static handler each, and ignores ids that match none.
 * Five handlers pass the stream to DialogManager.readMessage first and read the body only when it
 * returns true. Every handler swallows exceptions, and all but the notice handler clear the dialog
 * timeout in a finally block. Because nothing is rolled back, a read failure partway through
 * leaves any state changes made up to that point in place. Bag changes go through the
 * channelManager held by GameState, and item details open an ItemInfoScreen.
 */
package unnamed;

import java.io.DataInputStream;

import com.ixrenia.mmorpg.wog.DialogManager;
import com.ixrenia.mmorpg.wog.GameState;

public final class ServerPacketDispatcher extends PacketHandler {
    public final void handle(DataInputStream in) {
        if (this.packetId == 2097409) {
            handleInventorySync(in);
        } else if (this.packetId == 2097665) {
            handleNotice(in);
        } else if (this.packetId == 2097921) {
            handleVisibleCount(in);
        } else if (this.packetId == 2109441) {
            handleItemDetails(in);
        } else if (this.packetId == 2164993) {
            handleItemRemoval(in);
        } else if (this.packetId == 2172161) {
            handleItemGrant(in);
        } else if (this.packetId == 2175233) {
            handleItemUnbind(in);
        } else if (this.packetId == 2172417) {
            handleSlotRefresh(in);
        }
    }

    /**
     * A result byte of 1 means success. Mode 0 is a full sync: it reads the name and two item
     * infos, then four ints. Mode 1 reads only the four ints. Mode 2 reads neither and fills
     * resourceCache slots instead of the bag.
     */
    private static void handleInventorySync(DataInputStream in) {
        try {
            if (in.readByte() == 1) {
                byte mode;
                if ((mode = in.readByte()) == 0) {
                    // Only mode 0 replaces the name characters and the map and status panels.
                    GameState.getInstance().channelManager.nameChars = in.readUTF().toCharArray();
                    GameState.getInstance().mapPanel = StreamReader.readItemInfo(in);
                    GameState.getInstance().statusPanel = StreamReader.readItemInfo(in);
                }

                // Mode 2 skips these four ints, so its body starts directly at the group count.
                if (mode == 0 || mode == 1) {
                    GameState.getInstance().currentStage = in.readInt();
                    GameState.getInstance().silver = in.readInt();
                    GameState.getInstance().retryCount = in.readInt();
                    GameState.getInstance().frameCounter = in.readInt();
                }

                byte groupCount = in.readByte();
                short group;
                Item2 item;
                // In mode 2, each group names one slot index, and setSlot is called with that same
                // index once for every item id in the group.
                if (mode == 2) {
                    for (group = 0; group < groupCount; ++group) {
                        short slotIndex = in.readShort();
                        item = StreamReader.readGameObject(in);
                        short itemCount = in.readShort();

                        for (short k = 0; k < itemCount; ++k) {
                            long itemId = in.readLong();
                            EffectEntry gameItem = new EffectEntry(itemId, item);
                            // The slot index is read as a short but narrowed to a byte here.
                            GameState.getInstance().resourceCache.setSlot((byte) slotIndex, gameItem);
                        }
                    }
                } else {
                    // Any mode other than 2 places entries in the bag. Each group's template
                    // carries its max count and selected flag and is passed to every entry built
                    // for its ids.
                    for (group = 0; group < groupCount; ++group) {
                        short maxCount = in.readShort();
                        boolean selected = in.readBoolean();
                        (item = StreamReader.readGameObject(in)).maxCount = maxCount;
                        item.selected = selected;
                        short itemCount = in.readShort();

                        for (short k = 0; k < itemCount; ++k) {
                            long itemId = in.readLong();
                            EffectEntry gameItem = new EffectEntry(itemId, item);
                            GameState.getInstance().channelManager.place(gameItem);
                        }
                    }
                }
            }
        } catch (Exception e) {
        } finally {
            DialogManager.getInstance().clearTimeout();
        }

    }

    /**
     * The leading byte is read and discarded, and the text is posted as a system message with an
     * empty first argument. This is the only handler that leaves the dialog timeout alone.
     */
    private static void handleNotice(DataInputStream in) {
        try {
            in.readByte();
            String message = in.readUTF();
            Notifier.getInstance().addSystemMessage("", message);
        } catch (Exception e) {
        }

    }

    /**
     * The count comes before the stage int on the wire. Both are read before the count is applied
     * to channelManager.
     */
    private static void handleVisibleCount(DataInputStream in) {
        try {
            if (DialogManager.readMessage(in, null)) {
                short visibleCount = in.readShort();
                GameState.getInstance().currentStage = in.readInt();
                GameState.getInstance().channelManager.setVisibleCount((int) visibleCount);
            }
        } catch (Exception e) {
        } finally {
            DialogManager.getInstance().clearTimeout();
        }

    }

    /**
     * Reads count item records. With one record it opens a single-item ItemInfoScreen; otherwise
     * it opens the two-item constructor with the first two records.
     */
    private static void handleItemDetails(DataInputStream in) {
        try {
            if (DialogManager.readMessage(in, null)) {
                byte count = in.readByte();
                Item2[] items = new Item2[count];

                for (byte index = 0; index < count; ++index) {
                    // Per-record leading byte, read only to keep the stream aligned.
                    in.readByte();
                    Item2 item = StreamReader.readGameObject(in);
                    item.note = in.readUTF();
                    // Only kind 0 carries the blocks below. Any other kind ends its record after
                    // the note, so the next record starts straight after it.
                    if (item.kind == 0) {
                        item.shopIndex = in.readByte();
                        item.shopTab = in.readByte();
                        // The loop below indexes all six effect arrays up to effectKinds.length,
                        // so each must be at least that long.
                        item.allocateEffects((short) in.readByte());

                        for (int effect = 0; effect < item.effectKinds.length; ++effect) {
                            item.effectKinds[effect] = in.readByte();
                            item.effectValues[effect] = in.readInt();
                            item.effectFlags[effect] = in.readByte();
                            item.effectDurations[effect] = in.readShort();
                            item.effectTicks[effect] = in.readShort();
                            item.effectStacks[effect] = in.readShort();
                        }

                        // Each of the next three blocks is a byte length followed by that many
                        // records of byte, int and byte, read into three parallel arrays of that
                        // length.
                        int size = in.readByte();
                        item.rawData = new byte[size];
                        item.rawValues = new int[size];
                        item.tagFlags = new byte[size];

                        // -1 marks an entry that has not been filled in yet
                        byte k;
                        for (k = 0; k < item.rawData.length; ++k) {
                            item.rawData[k] = -1;
                        }

                        for (k = 0; k < item.rawData.length; ++k) {
                            item.rawData[k] = in.readByte();
                            item.rawValues[k] = in.readInt();
                            item.tagFlags[k] = in.readByte();
                        }

                        size = in.readByte();
                        item.bonusKinds = new byte[size];
                        item.bonusAmounts = new int[size];
                        item.slotFlags = new byte[size];

                        for (k = 0; k < item.slotFlags.length; ++k) {
                            item.bonusKinds[k] = -1;
                        }

                        for (k = 0; k < item.bonusKinds.length; ++k) {
                            item.bonusKinds[k] = in.readByte();
                            item.bonusAmounts[k] = in.readInt();
                            item.slotFlags[k] = in.readByte();
                        }

                        size = in.readByte();
                        item.extraKinds = new byte[size];
                        item.extraValues = new int[size];
                        item.extraFlags = new byte[size];

                        for (k = 0; k < item.extraKinds.length; ++k) {
                            item.extraKinds[k] = -1;
                        }

                        for (k = 0; k < item.extraKinds.length; ++k) {
                            item.extraKinds[k] = in.readByte();
                            item.extraValues[k] = in.readInt();
                            item.extraFlags[k] = in.readByte();
                        }

                        item.tagline = in.readUTF();
                        size = in.readByte();
                        item.tagData = new byte[size];
                        item.tagValues = new int[size];
                        item.stateData = new byte[size];
                        item.stateFlags = new boolean[size];
                        item.counterData = new byte[size];
                        item.timerData = new byte[size];

                        for (k = 0; k < item.tagData.length; ++k) {
                            item.tagData[k] = -1;
                        }

                        // Each tag record is six fields in this order: byte, int, byte, boolean,
                        // byte, byte.
                        for (k = 0; k < item.tagData.length; ++k) {
                            item.tagData[k] = in.readByte();
                            item.tagValues[k] = in.readInt();
                            item.stateData[k] = in.readByte();
                            item.stateFlags[k] = in.readBoolean();
                            item.counterData[k] = in.readByte();
                            item.timerData[k] = in.readByte();
                        }

                        // Labels are a byte count followed by that many UTF strings.
                        byte labelCount = in.readByte();
                        item.labels = new String[labelCount];

                        for (byte label = 0; label < item.labels.length; ++label) {
                            item.labels[label] = in.readUTF();
                        }
                    }

                    items[index] = item;
                }

                if (items.length == 1) {
                    ItemInfoScreen screen = new ItemInfoScreen(items[0]);
                    ScreenManager.getInstance().pushScreen(screen);
                } else {
                    ItemInfoScreen screen = new ItemInfoScreen(items[0], items[1]);
                    ScreenManager.getInstance().pushScreen(screen);
                }
            }
        } catch (Exception e) {
        } finally {
            DialogManager.getInstance().clearTimeout();
        }

    }

    /**
     * Each record names a slot, an item id and a removal flag. Slots with no item type are
     * skipped. If any touched slot holds kind 5 or 7 items, the item menu is refreshed once after
     * the loop, even when no record had its flag set.
     */
    private static void handleItemRemoval(DataInputStream in) {
        try {
            if (DialogManager.readMessage(in, null)) {
                GameState.getInstance().currentStage = in.readInt();
                boolean refreshMenu = false;
                // The stage int precedes the record count on the wire.
                byte count = in.readByte();

                for (int i = 0; i < count; ++i) {
                    short slotIndex = in.readShort();
                    BagSlot slot = GameState.getInstance().channelManager.getSlot(slotIndex);
                    long itemId = in.readLong();
                    boolean removed = in.readBoolean();
                    // The flag is read before this check, so skipped records still consume their
                    // full bytes.
                    if (slot.itemType != null) {
                        if (slot.itemType.kind == 5 || slot.itemType.kind == 7) {
                            refreshMenu = true;
                        }

                        if (removed) {
                            slot.remove(itemId);
                        }
                    }
                }

                if (refreshMenu) {
                    ItemMenuScreen.getInstance().onShow2();
                }
            }
        } catch (Exception e) {
        } finally {
            DialogManager.getInstance().clearTimeout();
        }

    }

    /**
     * A result byte of 1 means success. The message is read before the item groups but shown only
     * after every entry is placed, and only if it has non-whitespace text.
     */
    private static void handleItemGrant(DataInputStream in) {
        try {
            byte result = in.readByte();
            if (result == 1) {
                String message = in.readUTF();
                byte groupCount = in.readByte();

                // Same group layout as the bag branch of the inventory sync, but without the
                // selected flag.
                for (int group = 0; group < groupCount; ++group) {
                    short maxCount = in.readShort();
                    Item2 item = StreamReader.readGameObject(in);
                    item.maxCount = maxCount;
                    short itemCount = in.readShort();

                    for (short k = 0; k < itemCount; ++k) {
                        long itemId = in.readLong();
                        EffectEntry gameItem = new EffectEntry(itemId, item);
                        GameState.getInstance().channelManager.place(gameItem);
                    }
                }

                if (message != null && message.trim().length() > 0) {
                    DialogManager.getInstance().push(new PopupDialog("提示", message));
                }
            }
        } catch (Exception e) {
        } finally {
            DialogManager.getInstance().clearTimeout();
        }

    }

    /**
     * The first slot and id pair only locates the slot whose first entry has its item's bound flag
     * cleared; that id is read and not checked. The second pair removes its id from its own slot.
     */
    private static void handleItemUnbind(DataInputStream in) {
        try {
            if (DialogManager.readMessage(in, null)) {
                BagSlot source = GameState.getInstance().channelManager.getSlot(in.readShort());
                in.readLong();
                EffectEntry first = source.peekFirst();
                first.item.bound = false;
                BagSlot target = GameState.getInstance().channelManager.getSlot(in.readShort());
                target.remove(in.readLong());
            }
        } catch (Exception e) {
        } finally {
            DialogManager.getInstance().clearTimeout();
        }

    }

    /**
     * Each record refreshes one slot: the slot is emptied if it holds ids, then one entry per id
     * is placed through place() with a shared template. The template's maxCount is given the slot
     * index.
     */
    private static void handleSlotRefresh(DataInputStream in) {
        try {
            if (DialogManager.readMessage(in, null)) {
                byte count = in.readByte();

                for (byte i = 0; i < count; ++i) {
                    short slotIndex = in.readShort();
                    BagSlot slot;
                    // A missing slot or one with no ids is left as is; clear runs only when ids
                    // are present.
                    if ((slot = GameState.getInstance().channelManager.getSlot(slotIndex)) != null && slot.itemIds.size() > 0) {
                        slot.clear();
                    }

                    Item2 item = StreamReader.readGameObject(in);
                    item.maxCount = slotIndex;
                    short itemCount = in.readShort();

                    for (short k = 0; k < itemCount; ++k) {
                        long itemId = in.readLong();
                        EffectEntry gameItem = new EffectEntry(itemId, item);
                        GameState.getInstance().channelManager.place(gameItem);
                    }
                }
            }
        } catch (Exception e) {
        } finally {
            DialogManager.getInstance().clearTimeout();
        }

    }
}
