/*
 * Drives a combined equipment-and-bag menu. Selecting a bag slot or an equipment slot builds a
 * context menu of labelled commands. onAction matches the chosen label against translated strings
 * and then sends the matching request packet or opens a dialog. Commands that need confirmation
 * keep their target in pendingSlot, unbindItem, upgradeItem or the dialog's data, and they finish
 * in onResult once the dialog with that tag returns a true result; quantity drops finish in
 * onEvent. setMode lays out both panels, binds the equipment panel to the focused character and
 * sends the opening requests, and one shared instance lives until onShow2 tears it down outside
 * detail mode.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Display;

import com.ixrenia.mmorpg.wog.DialogManager;
import com.ixrenia.mmorpg.wog.GameCanvas;
import com.ixrenia.mmorpg.wog.GameState;
import com.ixrenia.mmorpg.wog.PacketSender;

public final class ItemMenuScreen extends DualPanelMenu implements EventCallback, ResultCallback {

    /**
     * Left panel for equipped items; setMode starts it inactive and binds it to the focused
     * character and the resource cache.
     */
    private EquipmentPanel infoPanel = new EquipmentPanel();
    /**
     * Right panel for bag slots; whether it is modal decides, throughout this class, whether the
     * current target is a bag slot or an equipment slot.
     */
    private BagPanel bagPanel = new BagPanel();
    /**
     * Values other than 0 and 1 make a bag selection build no menu at all.
     */
    private byte mode = 0; // 0=装备模式, 1=修理模式
    /**
     * Shared instance; getInstance creates it on demand and onShow2 resets it to null, so the next
     * call builds a fresh screen.
     */
    private static ItemMenuScreen instance = null;
    /**
     * Chat input form that the 插入物品 command fills in; while it is null, that command is not
     * offered.
     */
    private InputForm inputBox;
    /**
     * Target equipment slot kept between tryEquip's replace dialog and the confirmations in
     * onResult; -1 means the slot comes from the item's rank.
     */
    private byte pendingSlot = 0;
    /**
     * Bag slot waiting for the 装备解绑 confirmation; it is cleared once the request is sent.
     */
    private BagSlot unbindItem;
    /**
     * Bag slot waiting for the 高级鉴定 confirmation; it is cleared once the request is sent.
     */
    private BagSlot upgradeItem;
    /**
     * When true, selecting a target shows the full item popup instead of a one-line label, and
     * onShow2 consumes a true value instead of closing the screen.
     */
    private boolean detailMode = false;

    // Pseudo-singleton
    public static ItemMenuScreen getInstance() {
        // Created lazily on the first call; the private constructor does no setup, which is left
        // to setMode.
        if(instance == null) {
            instance = new ItemMenuScreen();
        }
        return instance;
    }

    private ItemMenuScreen() {
    }

    public final void setInputBox(InputForm inputBox) {
        this.inputBox = inputBox;
    }

    /**
     * Stores the mode, then lays out the two panels with fixed widths and rows one font height
     * plus two pixels tall, binds the equipment panel and asks the server for current data.
     */
    public final void setMode(byte mode) {
        this.mode = mode;
        int rowHeight1 = UiConstants.fontHeight + 2;
        int rowHeight2 = UiConstants.fontHeight + 2;
        int rowHeight3 = UiConstants.fontHeight + 2;
        this.setBounds(new int[]{150, 220}, new int[]{rowHeight1, rowHeight2},
                new int[]{60, -1}, new int[]{0, rowHeight3});
        // Index 1 makes bagPanel the starting panel, so the first selection comes from the bag.
        this.setPanels(new Screen[]{this.infoPanel, this.bagPanel}, 1);
        this.infoPanel.setActive(false);
        this.infoPanel.bind(SceneMap.getInstance().getFocus(),
                GameState.getInstance().resourceCache);
        // The channel refresh and the two requests that follow run on every call, not only the
        // first.
        GameState.getInstance().channelManager.refreshAll();
        PacketSender.sendThreeBytesPacket((byte) 1, (byte) -1, (byte) 2);
        PacketSender.sendThreeBytesPacket((byte) 1, (byte) 32, (byte) 0);
    }

    /**
     * Sends one drop request for a bag slot: the slot index as a short, the number of ids as a
     * short, then each id as a long. With three ids the body is 2 + 2 + 24 = 28 bytes. A write
     * failure is ignored, and the packet is closed either way.
     */
    private static void sendDropAll(short slotIndex, long[] itemIds) {
        OutgoingPacket packet = new OutgoingPacket(8194);

        try {
            packet.stream().writeShort(slotIndex);
            packet.stream().writeShort(itemIds.length);

            for(int i = 0; i < itemIds.length; ++i) {
                packet.stream().writeLong(itemIds[i]);
            }

            GameState.getInstance().gameClient.send(packet.toBytes());
        } catch (Exception e) {
            ;
        }

        packet.close();
    }

    public final void onShow2() {
        // With detail mode on, this only clears the flag and the screen stays. Otherwise it
        // destroys the panels, updates the channels and drops both the input form and the shared
        // instance, so later getInstance calls build a new screen.
        if(this.detailMode) {
            this.detailMode = false;
        } else {
            super.destroy();
            GameState.getInstance().channelManager.updateAll();
            this.inputBox = null;
            instance = null;
        }
    }

    // ========== Selection Handler ==========

    public final void onItemSelected(ListItem item) {
        // A modal bag panel means the selection came from the bag; otherwise only EquipSlot items
        // are handled, in the branch further down.
        if(this.bagPanel.isModal()) {
            // Selections made while the bag list has index 3 selected are skipped outright.
            if(this.bagPanel.bagList.getSelectedIndex() == 3) {
                return;
            }

            if(!(item instanceof BagSlot)) {
                return;
            }

            BagSlot slot = (BagSlot)item;
            // Mode 1 builds the repair menu here, and any other non-zero mode builds nothing; both
            // return before reaching the equip menu below.
            if(this.mode != 0) {
                if(this.mode == 1) {
                    // An empty slot gets no commands, but setBusy(true) still runs.
                    if(slot.itemType != null) {
                        super.dispatchCommand((byte) 1,
                                GameTextTranslator.getInstance().translate("VIEW"),
                                slot);
                        // Only kind 0 items get a 修理 entry.
                        if(slot.itemType.kind == 0) {
                            super.dispatchCommand((byte) 1,
                                    GameTextTranslator.getInstance().translate("修理"),
                                    slot);
                        }

                        // ToggleCommand for detail mode
                        GameTextTranslator translator = GameTextTranslator.getInstance();
                        // The toggle label follows the current detailMode, so its text flips each
                        // time the menu is rebuilt after a toggle.
                        super.dispatchCommand((byte) 3,
                                translator.translate(MemberMenu.getToggleLabel(this.detailMode)),
                                null);

                        super.dispatchCommand((byte) 3,
                                GameTextTranslator.getInstance().translate("CANCEL"),
                                slot.itemType);
                    }

                    super.setBusy(true);
                }

                return;
            }

            // A locked slot offers only ACTIVATE and CANCEL, whatever item it holds.
            if(slot.locked) {
                super.dispatchCommand((byte) 1,
                        GameTextTranslator.getInstance().translate("ACTIVATE"),
                        slot);
                super.dispatchCommand((byte) 3,
                        GameTextTranslator.getInstance().translate("CANCEL"),
                        (Object) null);
            } else {
                if(slot.itemType != null) {
                    super.dispatchCommand((byte) 1,
                            GameTextTranslator.getInstance().translate("VIEW"),
                            slot);
                    // Inserting into chat is offered only while an input form has been supplied
                    // through setInputBox.
                    if(this.inputBox != null) {
                        super.dispatchCommand((byte) 1,
                                GameTextTranslator.getInstance().translate("插入物品"),
                                slot);
                    }

                    // Splitting needs at least two ids in the slot.
                    if(slot.itemIds.size() > 1) {
                        super.dispatchCommand((byte) 1,
                                GameTextTranslator.getInstance().translate("拆分物品"),
                                slot);
                    }

                    // Kind 0 items get equip commands. Ranks 13 and 14 open a two-choice submenu,
                    // and onAction maps those labels to target slots 11/12 and 13/14. Other ranks
                    // equip with target -1, so tryEquip picks the slot from the rank.
                    if(slot.itemType.kind == 0) {
                        if(slot.itemType.rank == 13) {
                            MenuItem equipMenu;
                            (equipMenu = new MenuItem((byte) 2,
                                    GameTextTranslator.getInstance().translate("EQUIP"),
                                    this)).addChild(
                                    new MenuItem((byte) 2,
                                            GameTextTranslator.getInstance().translate("左手"),
                                            this, slot));
                            equipMenu.addChild(
                                    new MenuItem((byte) 2,
                                            GameTextTranslator.getInstance().translate("右手"),
                                            this, slot));
                            super.handleCommandEvent(equipMenu);
                        } else if(slot.itemType.rank == 14) {
                            MenuItem equipMenu;
                            (equipMenu = new MenuItem((byte) 2,
                                    GameTextTranslator.getInstance().translate("EQUIP"),
                                    this)).addChild(
                                    new MenuItem((byte) 2,
                                            GameTextTranslator.getInstance().translate("左侧"),
                                            this, slot));
                            equipMenu.addChild(
                                    new MenuItem((byte) 2,
                                            GameTextTranslator.getInstance().translate("右侧"),
                                            this, slot));
                            super.handleCommandEvent(equipMenu);
                        } else {
                            super.dispatchCommand((byte) 2,
                                    GameTextTranslator.getInstance().translate("EQUIP"),
                                    slot);
                        }

                        super.dispatchCommand((byte) 2,
                                GameTextTranslator.getInstance().translate("COMPARE"),
                                slot);
                        // The type's isLocked flag enables DISMANTLING, unlike slot.locked above,
                        // which replaces the whole menu.
                        if(slot.itemType.isLocked) {
                            super.dispatchCommand((byte) 4,
                                    GameTextTranslator.getInstance().translate("DISMANTLING"),
                                    slot);
                        }

                        // Only items that are already bound get the 解绑 entry.
                        if(slot.itemType.bound) {
                            super.dispatchCommand((byte) 2,
                                    GameTextTranslator.getInstance().translate("解绑"), slot);
                        }
                    } else if(slot.itemType.kind == 1) {
                        // For kind 1 items, equipType 3 opens a submenu with 普通鉴定 and 高级鉴定,
                        // equipType 6 gets no use entry, and every other equipType gets USE.
                        if(slot.itemType.equipType == 3) {
                            MenuItem identifyMenu;
                            (identifyMenu = new MenuItem((byte) 2,
                                    GameTextTranslator.getInstance().translate("鉴定"),
                                    this)).addChild(new MenuItem((byte) 2,
                                    GameTextTranslator.getInstance().translate("普通鉴定"),
                                    this, slot));
                            identifyMenu.addChild(new MenuItem((byte) 2,
                                    GameTextTranslator.getInstance().translate("高级鉴定"),
                                    this, slot));
                            super.handleCommandEvent(identifyMenu);
                        } else if(slot.itemType.equipType != 6) {
                            super.dispatchCommand((byte) 2,
                                    GameTextTranslator.getInstance().translate("USE"),
                                    slot);
                        }
                    } else if(slot.itemType.kind != 2) {
                        // Kinds 5 and 6 both get 唤醒, and onAction tells them apart by kind to pick
                        // the request; kind 2 and other kinds get no extra entry here.
                        if(slot.itemType.kind == 5) {
                            super.dispatchCommand((byte) 2,
                                    GameTextTranslator.getInstance().translate("唤醒"),
                                    slot);
                        } else if(slot.itemType.kind == 6) {
                            super.dispatchCommand((byte) 2,
                                    GameTextTranslator.getInstance().translate("唤醒"),
                                    slot);
                        }
                    }

                    // COMPOUND carries the item type rather than the slot, because onAction reads
                    // instanceId from an Item2.
                    if(slot.itemType.autoUse) {
                        super.dispatchCommand((byte) 2,
                                GameTextTranslator.getInstance().translate("COMPOUND"),
                                slot.itemType);
                    }

                    super.dispatchCommand((byte) 2,
                            GameTextTranslator.getInstance().translate("DROP"), slot);
                    // DROP ALL needs both a type count above one and more than one id in the slot;
                    // for example, count 5 with a single id offers only DROP.
                    if(slot.itemType.count > 1) {
                        if(slot.itemIds.size() > 1) {
                            super.dispatchCommand((byte) 2,
                                    GameTextTranslator.getInstance().translate("DROP ALL"),
                                    slot);
                        }
                    }

                    // ToggleCommand
                    GameTextTranslator translator = GameTextTranslator.getInstance();
                    super.dispatchCommand((byte) 3,
                            translator.translate(MemberMenu.getToggleLabel(this.detailMode)),
                            null);

                    super.dispatchCommand((byte) 3,
                            GameTextTranslator.getInstance().translate("整理背包"),
                            (Object) null);
                    super.dispatchCommand((byte) 3,
                            GameTextTranslator.getInstance().translate("CANCEL"),
                            slot.itemType);
                }
            }

            // This runs even when the slot is empty, so busy is set although no entries were
            // built.
            super.setBusy(true);
        } else if(item instanceof EquipSlot) {
            // Empty equipment slots are ignored. In mode 0, UNEQUIP is offered except for slotType
            // 5, and in mode 1 修理 is offered; both modes get VIEW, the toggle and CANCEL.
            EquipSlot equipSlot = (EquipSlot)item;
            if(equipSlot.getEquippedItem() == null) {
                return;
            }

            super.dispatchCommand((byte) 1,
                    GameTextTranslator.getInstance().translate("VIEW"), equipSlot);
            if(this.mode == 0) {
                if(equipSlot.slotType != 5) {
                    super.dispatchCommand((byte) 2,
                            GameTextTranslator.getInstance().translate("UNEQUIP"),
                            equipSlot.getEquippedItem());
                }
            } else if(this.mode == 1) {
                super.dispatchCommand((byte) 2,
                        GameTextTranslator.getInstance().translate("修理"), equipSlot);
            }

            // ToggleCommand
            GameTextTranslator translator = GameTextTranslator.getInstance();
            super.dispatchCommand((byte) 3,
                    translator.translate(MemberMenu.getToggleLabel(this.detailMode)),
                    equipSlot.getEquippedItem());

            super.dispatchCommand((byte) 3,
                    GameTextTranslator.getInstance().translate("CANCEL"),
                    equipSlot.getEquippedItem());
            super.setBusy(true);
        }
    }

    /**
     * Checks the first item in a bag slot against the focused hero before equipping. A required
     * level above hero.power, a maximum level below it, zero durability on an item that has
     * durability, or a class missing from suitableClasses each show a failure popup and stop; for
     * example, requiredLevel 30 with power 25 fails on the first test. Items that pass are sent at
     * once when the target slot is empty, or go through a replace dialog when it is occupied.
     */
    private void tryEquip(BagSlot slot, byte targetSlot) {
        EffectEntry gameItem;
        // Empty slots and items whose kind is not 0 are ignored without a message.
        if((gameItem = slot.peekFirst()) != null && gameItem.item.kind == 0) {
            PlayerData hero = (PlayerData)SceneMap.getInstance().getFocus().getHost();
            if(gameItem.item.requiredLevel > 0
                    && gameItem.item.requiredLevel > hero.power) {
                super.addChild(new PopupDialog("装备失败",
                        "您的等级不够,无法使用此装备!"));
            } else if(gameItem.item.maxRequiredLevel > 0
                    && gameItem.item.maxRequiredLevel < hero.power) {
                super.addChild(new PopupDialog("装备失败",
                        "您的等级过高,无法使用此装备!"));
            } else if(gameItem.item.maxDurability > 0
                    && gameItem.item.currentDurability == 0) {
                super.addChild(new PopupDialog("装备失败",
                        "此装备耐久度为0，亟需修理，无法使用此装备!"));
            } else if(!gameItem.item.suitableClasses[hero.rank]) {
                super.addChild(new PopupDialog("装备失败",
                        "此装备并不适合您的职业!"));
            } else {
                EffectEntry equipped;
                // Target -1 means no hand or side was chosen, so the slot index is derived from
                // the item's rank.
                if(targetSlot == -1) {
                    equipped = GameState.getInstance().resourceCache
                            .getSlot(
                                    EffectSlots.toSlotIndex(gameItem.item.rank));
                } else {
                    equipped = GameState.getInstance().resourceCache.getSlot(targetSlot);
                }

                // The occupied case defers the send: pendingSlot and the dialog's data keep the
                // target until onResult sees the 替换装备 tag confirmed.
                if(equipped != null) {
                    Dialog dialog = new Dialog("替换装备", "替换装备",
                            "此位置已装备<c=0x00FF00><" + equipped.item.name
                            + "></c>，是否替换？", this);
                    this.pendingSlot = targetSlot;
                    dialog.data = slot;
                    super.addChild(dialog);
                } else {
                    PacketSender.sendComplexPacket((byte) 0, (byte) 0,
                            slot.slotIndex, gameItem.timestamp, targetSlot, true);
                }
            }
        }
    }

    /**
     * Builds a request from a zero byte, the source byte, the slot index and the item timestamp.
     * onAction passes source 0 with a bag slot index, or source 1 with an equipment slotType. The
     * dialog timeout starts before the packet is built.
     */
    private static void sendItemAction(byte action, byte source, short slotIndex, long timestamp) {
        DialogManager.getInstance().startTimeout();
        OutgoingPacket packet = new OutgoingPacket(8455);

        try {
            packet.stream().writeByte(0);
            packet.stream().writeByte(source);
            packet.stream().writeShort(slotIndex);
            packet.stream().writeLong(timestamp);
            GameState.getInstance().gameClient.send(packet.toBytes());
        } catch (IOException e) {
            ;
        }

        packet.close();
    }

    /**
     * Writes a request whose body depends on action and source. Action 0 with source 0 or 1 writes
     * the owner id, slot index and timestamp; sources 2 to 6 each write their own fields, and
     * other sources write none. Action 1 writes the bag slot to compare and the equipment slot
     * index, and any other action sends only the action byte. For example, VIEW on a bag slot
     * sends 0, 0, the focus id, the slot index and a zero timestamp.
     */
    public static void sendItemPacket(byte action, byte source, int ownerId, short slotIndex, long timestamp,
                                       int targetId, byte targetType, short compareSlot, byte equipSlot) {
        DialogManager.getInstance().startTimeout();
        OutgoingPacket packet = new OutgoingPacket(8240);

        try {
            packet.stream().writeByte(action);
            if(action == 0) {
                packet.stream().writeByte(source);
                if(source != 0 && source != 1) {
                    if(source == 2) {
                        packet.stream().writeInt(targetId);
                        packet.stream().writeByte(targetType);
                    } else if(source == 3) {
                        packet.stream().writeShort(slotIndex);
                    } else if(source == 4) {
                        packet.stream().writeShort(slotIndex);
                    } else if(source == 5) {
                        packet.stream().writeLong(timestamp);
                    } else if(source == 6) {
                        packet.stream().writeInt(ownerId);
                        packet.stream().writeShort(slotIndex);
                    }
                } else {
                    packet.stream().writeInt(ownerId);
                    packet.stream().writeShort(slotIndex);
                    packet.stream().writeLong(timestamp);
                }
            } else if(action == 1) {
                packet.stream().writeShort(compareSlot);
                packet.stream().writeByte(equipSlot);
            }

            GameState.getInstance().gameClient.send(packet.toBytes());
        } catch (IOException e) {
            ;
        }

        packet.close();
    }

    // ========== Command Handler ==========

    public final void onAction(MenuItem menuItem) {
        // Busy is cleared first, so the menu is released whichever command runs, including
        // commands that return early.
        super.setBusy(false);
        // Commands are matched by comparing translated label text in chain order, so if two labels
        // translate to the same text, the earlier branch wins.
        if(GameTextTranslator.getInstance().translate("VIEW").equals(menuItem.getLabel())) {
            // The modal bag panel tells which data the menu item carries: a BagSlot here, an
            // EquipSlot otherwise.
            if(this.bagPanel.isModal()) {
                BagSlot slot = (BagSlot)menuItem.getData();
                sendItemPacket((byte) 0, (byte) 0,
                        (int) SceneMap.getInstance().getFocus().id,
                        slot.slotIndex, 0L, 0, (byte) 0, (short) 0, (byte) 0);
            } else {
                EquipSlot equipSlot = (EquipSlot)menuItem.getData();
                sendItemPacket((byte) 0, (byte) 1,
                        (int) SceneMap.getInstance().getFocus().id,
                        (short) equipSlot.slotType, 0L, 0, (byte) 0, (short) 0, (byte) 0);
            }
        } else if(GameTextTranslator.getInstance().translate("COMPARE").equals(menuItem.getLabel())) {
            if(menuItem.getData() instanceof BagSlot) {
                BagSlot slot = (BagSlot)menuItem.getData();
                EffectEntry gameItem = slot.peekFirst();
                // compareSlot is the bag slot index, and equipSlot is the slot index derived from
                // the item's rank.
                sendItemPacket((byte) 1, (byte) 0,
                        (int) SceneMap.getInstance().getFocus().id, (short) 0,
                        0L, 0, (byte) 0, slot.slotIndex,
                        EffectSlots.toSlotIndex(gameItem.item.rank));
            }
        } else if(GameTextTranslator.getInstance().translate("拆分物品").equals(menuItem.getLabel())) {
            if(menuItem.getData() instanceof BagSlot) {
                BagSlot slot = (BagSlot)menuItem.getData();
                ItemSplitDialog splitDialog = new ItemSplitDialog(slot);
                ScreenManager.getInstance().pushScreen(splitDialog);
            }
        } else if(GameTextTranslator.getInstance().translate("修理").equals(menuItem.getLabel())) {
            EffectEntry gameItem;
            if(this.bagPanel.isModal()) {
                BagSlot slot = (BagSlot)menuItem.getData();
                gameItem = slot.peekFirst();
                sendItemAction((byte) 0, (byte) 0, slot.slotIndex,
                        gameItem.timestamp);
            } else {
                EquipSlot equipSlot = (EquipSlot)menuItem.getData();
                gameItem = equipSlot.getEquippedItem();
                sendItemAction((byte) 0, (byte) 1, (short) equipSlot.slotType,
                        gameItem.timestamp);
            }
        } else if(GameTextTranslator.getInstance().translate("唤醒").equals(menuItem.getLabel())) {
            BagSlot slot = (BagSlot)menuItem.getData();
            EffectEntry gameItem;
            if((gameItem = slot.peekFirst()) == null) {
                return;
            }

            // Kinds 5 and 6 use different request opcodes; any other kind sends nothing.
            if(gameItem.item.kind == 5) {
                PacketSender.sendOpcodeShortLongPacket(
                        8217, slot.slotIndex, gameItem.timestamp);
            } else if(gameItem.item.kind == 6) {
                PacketSender.sendOpcodeShortLongPacket(
                        8307, slot.slotIndex, gameItem.timestamp);
            }
        } else if(GameTextTranslator.getInstance().translate("ACTIVATE").equals(menuItem.getLabel())) {
            BagSlot slot;
            if((slot = (BagSlot)menuItem.getData()) == null) {
                return;
            }

            // The request is sent with an empty body, after checking only that the slot is not
            // null.
            DialogManager.getInstance().startTimeout();
            OutgoingPacket packet = new OutgoingPacket(8195);
            GameState.getInstance().gameClient.send(packet.toBytes());
            packet.close();
        } else if(GameTextTranslator.getInstance().translate("EQUIP").equals(menuItem.getLabel())) {
            // Each equip path first refuses while the hero is stunned; the four hand and side
            // labels pass fixed target slots 11 to 14 instead of -1.
            if(this.checkBusy("眩晕中，不能执行此操作！")) {
                return;
            }

            this.tryEquip((BagSlot)menuItem.getData(), (byte) -1);
        } else if(GameTextTranslator.getInstance().translate("左手").equals(menuItem.getLabel())) {
            if(this.checkBusy("眩晕中，不能执行此操作！")) {
                return;
            }

            this.tryEquip((BagSlot)menuItem.getData(), (byte) 11);
        } else if(GameTextTranslator.getInstance().translate("右手").equals(menuItem.getLabel())) {
            if(this.checkBusy("眩晕中，不能执行此操作！")) {
                return;
            }

            this.tryEquip((BagSlot)menuItem.getData(), (byte) 12);
        } else if(GameTextTranslator.getInstance().translate("左侧").equals(menuItem.getLabel())) {
            if(this.checkBusy("眩晕中，不能执行此操作！")) {
                return;
            }

            this.tryEquip((BagSlot)menuItem.getData(), (byte) 13);
        } else if(GameTextTranslator.getInstance().translate("右侧").equals(menuItem.getLabel())) {
            if(this.checkBusy("眩晕中，不能执行此操作！")) {
                return;
            }

            this.tryEquip((BagSlot)menuItem.getData(), (byte) 14);
        } else {
            if(GameTextTranslator.getInstance().translate("UNEQUIP").equals(menuItem.getLabel())) {
                if(this.checkBusy("眩晕中，不能执行此操作！")) {
                    return;
                }

                // UNEQUIP acts on the currently selected list item, not on the menu item's data,
                // and stops unless that item is an EquipSlot holding an item.
                ListItem selected;
                if((selected = super.getSelectedItem()) != null
                        && selected instanceof EquipSlot) {
                    EquipSlot equipSlot;
                    EffectEntry gameItem;
                    if((gameItem = (equipSlot = (EquipSlot)selected)
                            .getEquippedItem()) == null) {
                        return;
                    }

                    // Uses the same complex request as equipping, with first byte 1 and target -1.
                    PacketSender.sendComplexPacket((byte) 1, (byte) 0,
                            (short) equipSlot.slotType, gameItem.timestamp, (byte) -1, true);
                }
            } else if(GameTextTranslator.getInstance().translate("DROP").equals(menuItem.getLabel())) {
                BagSlot slot = (BagSlot)menuItem.getData();
                if(slot == null) {
                    return;
                }

                String title = GameTextTranslator.getInstance()
                        .translate("DROP");
                String prompt = GameTextTranslator.getInstance()
                        .translate("请输入丢弃的数量");
                int size = slot.itemIds.size();
                // The picker's maximum is the slot's id count; its result comes back through
                // onEvent, which removes that many ids and sends the drop.
                QuantityPicker picker = new QuantityPicker(title, prompt,
                        size, slot.itemIds.size(),
                        1, this, slot);
                ScreenManager.getInstance().pushScreen(picker);
            } else if(GameTextTranslator.getInstance().translate("DROP ALL").equals(menuItem.getLabel())) {
                BagSlot slot = (BagSlot)menuItem.getData();
                if(slot == null) {
                    return;
                }

                long[] removedIds;
                // Every id is removed locally before sending; a null or empty result stops here,
                // so no empty drop request goes out.
                if((removedIds = slot.removeItems(slot.itemIds.size())) == null
                        || removedIds.length == 0) {
                    return;
                }

                // Each removed id is passed to the action bar before the single drop request is
                // sent.
                for(int i = 0; i < removedIds.length; ++i) {
                    ActionBar.getInstance().updateCooldowns(removedIds[i]);
                }

                sendDropAll(slot.slotIndex, removedIds);
            } else if(GameTextTranslator.getInstance().translate("USE").equals(menuItem.getLabel())
                    || GameTextTranslator.getInstance().translate("普通鉴定")
                    .equals(menuItem.getLabel())) {
                // USE and 普通鉴定 share one request with option 0; a confirmed 高级鉴定 later sends the
                // same request with option 1.
                if(this.checkBusy("眩晕中，不能执行此操作！")) {
                    return;
                }

                BagSlot slot = (BagSlot)menuItem.getData();
                EffectEntry gameItem = slot.peekFirst();
                sendUnbind(slot.slotIndex, gameItem.timestamp, (byte) 0);
            } else if(GameTextTranslator.getInstance().translate("高级鉴定").equals(menuItem.getLabel())) {
                String itemName = ((BagSlot)menuItem.getData()).peekFirst().item.name;
                // The slot is kept in upgradeItem because the prompt's confirmation arrives later,
                // in onResult, under the 高级鉴定 tag.
                this.upgradeItem = (BagSlot)menuItem.getData();
                new ShopPurchase((byte) 15, this, "高级鉴定", "高级鉴定",
                        "您确定要对[" + itemName + "]进行高级鉴定操作吗?", this)
                        .showBuyPrompt(GameState.getInstance().statusPanel);
            } else if(GameTextTranslator.getInstance().translate("COMPOUND").equals(menuItem.getLabel())) {
                // The data is the Item2 attached when the menu was built, and only its instanceId
                // is sent.
                Item2 itemType = (Item2)menuItem.getData();
                DialogManager.getInstance().startTimeout();
                OutgoingPacket packet = new OutgoingPacket(28694);

                try {
                    packet.stream().writeInt(itemType.instanceId);
                    GameState.getInstance().gameClient.send(packet.toBytes());
                } catch (IOException e) {
                    ;
                }

                packet.close();
            } else if(GameTextTranslator.getInstance().translate("DISMANTLING").equals(menuItem.getLabel())) {
                BagSlot slot = (BagSlot)menuItem.getData();
                Dialog dialog;
                (dialog = new Dialog("拆解提示", "装备拆解",
                        "你将要拆解装备，是否继续？", this)).data = slot;
                // The slot travels in the dialog's data; onResult sends the dismantle request only
                // when the 拆解提示 dialog is confirmed.
                super.addChild(dialog);
            } else {
                // ToggleCommand - detail mode toggle
                // Turning detail mode on shows the detail popup for the current target at once;
                // turning it off only changes the flag.
                if(MemberMenu.isInfoWindowLabel(menuItem.getLabel())) {
                    if(this.detailMode) {
                        this.detailMode = false;
                    } else {
                        this.detailMode = true;
                        this.showDetail(super.getActivePanel().getTarget());
                    }
                } else if(GameTextTranslator.getInstance().translate("整理背包")
                        .equals(menuItem.getLabel())) {
                    // Channels are updated before the request, and this request goes out through
                    // packet.send rather than through gameClient like the others.
                    GameState.getInstance().channelManager.updateAll();
                    DialogManager.getInstance().startTimeout();
                    OutgoingPacket packet = new OutgoingPacket(8485);
                    try {
                        packet.stream().writeByte(1);
                        packet.stream().writeByte(32);
                        packet.send();
                    } catch (Exception e) {
                        ;
                    }
                    packet.close();
                } else if(GameTextTranslator.getInstance().translate("解绑")
                        .equals(menuItem.getLabel())) {
                    String itemName = ((BagSlot)menuItem.getData()).peekFirst().item.name;
                    // The slot is kept in unbindItem because the confirmation arrives later, in
                    // onResult, under the 装备解绑 tag.
                    this.unbindItem = (BagSlot)menuItem.getData();
                    new ShopPurchase((byte) 10, this, "装备解绑", "装备解绑",
                            "您确定要对装备[" + itemName + "]进行解绑操作吗?", this)
                            .showBuyPrompt(GameState.getInstance().mapPanel);
                } else if(GameTextTranslator.getInstance().translate("插入物品")
                        .equals(menuItem.getLabel())) {
                    // Only bag items can be inserted; an item on the character gets a popup
                    // instead.
                    if(this.bagPanel.isModal()) {
                        BagSlot slot;
                        EffectEntry gameItem;
                        if((gameItem = (slot = (BagSlot)menuItem.getData())
                                .peekFirst()) != null && this.inputBox != null) {
                            // Stores the item's timestamp, name and quality in shared game state,
                            // then sets the form text and shows the form; for example, name Axe
                            // with timestamp 42 gives 物品:Axe[编号42].
                            GameState.getInstance().lastCommandTime = gameItem.timestamp;
                            GameState.getInstance().pendingCommand = gameItem.item.name;
                            GameState.getInstance().combatMode = gameItem.item.quality;
                            String itemText = "物品:" + gameItem.item.name + "[编号"
                                    + gameItem.timestamp + "]";
                            this.inputBox.setItemText(itemText);
                            Display.getDisplay(GameCanvas.getInstance().midlet)
                                    .setCurrent(this.inputBox);
                            // onShow2 then closes this screen, unless detail mode is on, in which
                            // case it only clears the flag and the screen stays.
                            this.onShow2();
                        }
                    } else {
                        super.addChild(
                                new PopupDialog("插入物品", "该物品在您身上,无法将其插入聊天信息内!"));
                    }
                }
            }
        }
    }

    /**
     * Returns true and shows the message when the focused hero is stunned, so the caller stops;
     * otherwise it returns false with no side effect.
     */
    private boolean checkBusy(String message) {
        PlayerData hero;
        if((hero = (PlayerData)SceneMap.getInstance().getFocus()
                .getHost()).stunned) {
            super.addChild(new PopupDialog("提示", message));
            return true;
        } else {
            return false;
        }
    }

    /**
     * Writes the slot index, the timestamp and an option byte; option 0 comes from USE and 普通鉴定,
     * and option 1 from a confirmed 高级鉴定.
     */
    private static void sendUnbind(short slotIndex, long timestamp, byte option) {
        DialogManager.getInstance().startTimeout();
        OutgoingPacket packet = new OutgoingPacket(8457);

        try {
            packet.stream().writeShort(slotIndex);
            packet.stream().writeLong(timestamp);
            packet.stream().writeByte(option);
            GameState.getInstance().gameClient.send(packet.toBytes());
        } catch (IOException e) {
            ;
        }

        packet.close();
    }

    /**
     * In detail mode, an item gets a full popup shown at once, while an empty equipment slot gets
     * its title placed at the active panel's minimum width and height. Otherwise a one-line
     * coloured label is placed at that same point. A null item, or data of any other type, shows
     * nothing.
     */
    public final void showDetail(ListItem listItem) {
        if(listItem == null) return;
        if(this.detailMode) {
            Animation popup = null;
            // Full item popups call show themselves and are not repositioned; only the empty-slot
            // title is placed.
            if(listItem.getData() instanceof Item2) {
                popup = new Animation((Item2)listItem.getData());
                popup.show();
            } else if(listItem.getData() instanceof EquipSlot) {
                EquipSlot equipSlot;
                if((equipSlot = (EquipSlot)listItem.getData())
                        .getEquippedItem() != null) {
                    popup = new Animation(equipSlot.getEquippedItem().item);
                    popup.show();
                } else {
                    popup = new Animation(equipSlot.getTitle());
                    popup.setPosition(super.getActivePanel().getMinWidth(),
                            super.getActivePanel().getMinHeight());
                }
            }

            if(popup != null) {
                super.setPopup(popup);
            }
        } else {
            Animation popup = null;
            Item2 itemType;
            String label;
            EquipSlot equipSlot;
            if(listItem.getData() instanceof Item2) {
                label = (itemType = (Item2)listItem.getData()).name;
                // For example, a bound item named Axe at level 20 becomes Axe 20级(绑).
                if(itemType.bound) {
                    // Both the bag and the equip slot label add "级" after the level.
                    label = label + " " + itemType.level + "级(绑)";
                }

                // equipType 3 adds the red 未鉴定 tag; these are the same items that get the 鉴定
                // submenu.
                if(itemType.equipType == 3) {
                    label = label + "<c=0xFF0000>(未鉴定)</c>";
                }

                // The label is wrapped in a colour tag chosen from the item's quality.
                popup = new Animation("<c=" + Item2.qualityColor(itemType.quality)
                        + ">" + label + "</c>");
            } else if(listItem.getData() instanceof EquipSlot) {
                if((equipSlot = (EquipSlot)listItem.getData())
                        .getEquippedItem() != null) {
                    label = equipSlot.getEquippedItem().item.name;
                    if(equipSlot.getEquippedItem().item.bound) {
                        label = label + " " + equipSlot.getEquippedItem().item.level
                                + "级(绑)";
                    }

                    popup = new Animation("<c="
                            + Item2.qualityColor(equipSlot.getEquippedItem().item.quality)
                            + ">" + label + "</c>");
                } else {
                    popup = new Animation(equipSlot.getTitle());
                }
            }

            if(popup != null) {
                popup.setPosition(super.getActivePanel().getMinWidth(),
                        super.getActivePanel().getMinHeight());
                super.setPopup(popup);
            }
        }
    }

    // ========== Callbacks ==========

    public final void onEvent(String action, int amount, Object data) {
        // Only the DROP action is handled: amount ids are removed from the slot in data, each is
        // passed to the action bar, and one drop request is sent; a null or empty removal sends
        // nothing.
        if(GameTextTranslator.getInstance().translate("DROP").equals(action)) {
            BagSlot slot;
            long[] removedIds;
            if((removedIds = (slot = (BagSlot)data).removeItems(amount)) == null
                    || removedIds.length == 0) {
                return;
            }

            for(int i = 0; i < removedIds.length; ++i) {
                ActionBar.getInstance().updateCooldowns(removedIds[i]);
            }

            sendDropAll(slot.slotIndex, removedIds);
        }
    }

    public final void onResult(Dialog dialog) {
        BagSlot slot;
        EffectEntry gameItem;
        // Each branch needs both the matching tag and a first result equal to UiConstants.TRUE;
        // any other result does nothing.
        if(dialog.tag
                .equals("替换装备")
                && dialog.getResult()[0] == UiConstants.TRUE) {
            // Items already bound, or with a bindType other than 2, are equipped at once; an
            // unbound item with bindType 2 first asks a second 绑定提示 question.
            if((gameItem = (slot = (BagSlot)dialog.data).peekFirst()).item.bound
                    || gameItem.item.bindType != 2) {
                // pendingSlot still holds the target from tryEquip, so a replace prompt opened in
                // between would have changed it.
                PacketSender.sendComplexPacket((byte) 0, (byte) 0, slot.slotIndex,
                        slot.peekFirst().timestamp, this.pendingSlot, true);
                return;
            }

            Dialog bindDialog;
            (bindDialog = new Dialog("绑定提示", "绑定提示", "装备后此物品将与你绑定，是否继续？", this))
                    .data = slot;
            super.addChild(bindDialog);
        } else if(dialog.tag.equals("绑定提示")
                && dialog.getResult()[0] == UiConstants.TRUE) {
            slot = (BagSlot)dialog.data;
            // Sends the same request as the direct path, using the slot kept in the dialog data
            // and the stored pendingSlot.
            PacketSender.sendComplexPacket((byte) 0, (byte) 0, slot.slotIndex,
                    slot.peekFirst().timestamp, this.pendingSlot, true);
        } else if(dialog.tag.equals("拆解提示")
                && dialog.getResult()[0] == UiConstants.TRUE) {
            slot = (BagSlot)dialog.data;
            gameItem = slot.peekFirst();
            DialogManager.getInstance().startTimeout();
            OutgoingPacket packet = new OutgoingPacket(28695);

            try {
                // The body is a byte 1, the slot index and the first item's timestamp.
                packet.stream().writeByte(1);
                packet.stream().writeShort(slot.slotIndex);
                packet.stream().writeLong(gameItem.timestamp);
                GameState.getInstance().gameClient.send(packet.toBytes());
            } catch (IOException e) {
                ;
            }

            packet.close();
        } else if(dialog.tag.equals("装备解绑")
                && dialog.getResult()[0] == UiConstants.TRUE) {
            // A null unbindItem means no prompt is pending, so nothing is sent.
            if(this.unbindItem == null) {
                return;
            }

            EffectEntry unbindTarget = this.unbindItem.peekFirst();
            DialogManager.getInstance().startTimeout();
            OutgoingPacket packet = new OutgoingPacket(8497);

            try {
                packet.stream().writeShort(this.unbindItem.slotIndex);
                packet.stream().writeLong(unbindTarget.timestamp);
                GameState.getInstance().gameClient.send(packet.toBytes());
            } catch (IOException e) {
                ;
            }

            packet.close();
            // Cleared after sending, so a repeated confirmation returns early.
            this.unbindItem = null;
        } else if(dialog.tag.equals("高级鉴定")
                && dialog.getResult()[0] == UiConstants.TRUE) {
            // A null upgradeItem means no prompt is pending, so nothing is sent.
            if(this.upgradeItem == null) {
                return;
            }

            EffectEntry upgradeTarget = this.upgradeItem.peekFirst();
            sendUnbind(this.upgradeItem.slotIndex, upgradeTarget.timestamp, (byte) 1);
            // Cleared after sending, so a repeated confirmation returns early.
            this.upgradeItem = null;
        }
    }
}
