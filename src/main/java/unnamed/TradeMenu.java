/*
 * Two-panel trade menu that pairs a MailTradeScreen holding the trade attachments with a BagPanel
 * listing bag items. showMenu must run first, because the other methods cast tradeSlots to
 * MailTradeScreen. Picking a bag entry in onItemSelected offers commands through dispatchCommand.
 * onAction matches the chosen label against translated strings and keeps the trade screen's
 * attachments, attachmentIds and attachmentStacks arrays in step, with -1 marking a free id.
 * Quantities chosen in a QuantityPicker come back through onEvent into addToTrade, and a BagSlot's
 * dimmed flag tracks whether it is in the trade.
 */
package unnamed;

import com.ixrenia.mmorpg.wog.GameState;
import com.ixrenia.mmorpg.wog.PacketSender;

public final class TradeMenu extends DualPanelMenu implements EventCallback {
    private Screen actionPanel;
    private Screen tradeSlots;

    /**
     * Cleared in onShow2 on close, so the next getInstance call builds a fresh menu.
     */
    private static TradeMenu instance;

    public static TradeMenu getInstance() {
        if (instance == null) {
            instance = new TradeMenu();
        }
        return instance;
    }

    /**
     * Builds new panels on every call, so any earlier attachments are dropped with the old
     * MailTradeScreen.
     */
    public final void showMenu(byte mode) {
        tradeSlots = new MailTradeScreen(this, mode);
        actionPanel = new BagPanel();
        super.setPanels(new Screen[]{tradeSlots, actionPanel}, 0);
        layoutPanels((byte) 1);
    }

    /**
     * Fills the trade target on the current trade screen. A null title keeps whatever title the
     * screen already had.
     */
    public final void setSlotData(int targetId, String recipient, String title) {
        ((MailTradeScreen) tradeSlots).targetId = targetId;
        ((MailTradeScreen) tradeSlots).recipient = recipient;
        if (title != null) {
            ((MailTradeScreen) tradeSlots).title = title;
        }
    }

    /**
     * Sets up two panel slots, each 220 wide, the first at x 60 and the second with x -1. Their
     * heights are lineHeight and fontHeight plus 4 px of padding.
     */
    public TradeMenu() {
        byte b1 = UiConstants.lineHeight;
        byte b2 = UiConstants.lineHeight;
        int paddedActionHeight = UiConstants.fontHeight + 4;
        int paddedContentHeight = UiConstants.fontHeight + 4;
        int[] widthArray = {220, 220};
        int[] heightArray = {b1, paddedActionHeight};
        int[] xArray = {60, -1};
        int[] yArray = {b2, paddedContentHeight};
        super.setBounds(widthArray, heightArray, xArray, yArray);
    }

    public final void showActions() {
        onScreen(actionPanel);
        layoutPanels((byte) 1);
    }

    /**
     * In layoutMode 0 this returns to the bag panel. Otherwise it closes the menu: it destroys the
     * panels, resets every attached item copy and drops the singleton.
     */
    public final void onShow2() {
        GameState.getInstance().channelManager.refreshAll();
        if (layoutMode == 0) {
            showActions();
        } else {
            super.destroy();
            GameState.getInstance().channelManager.refreshAll();
            MailTradeScreen localMailTradeScreen = (MailTradeScreen) tradeSlots;
            for (byte b = 0; b < localMailTradeScreen.attachments.length; b++) {
                if (localMailTradeScreen.attachments[b] != null) {
                    localMailTradeScreen.attachments[b].reset();
                }
            }
            instance = null;
        }
    }

    public final void onItemSelected(ListItem paramListItem) {
        // For a BagSlot that holds an item, VIEW is offered, followed by add-to-trade when the
        // slot is dimmed and remove-from-trade when it is not.
        if (actionPanel.isModal()) {
            if (!(paramListItem instanceof BagSlot)) {
                return;
            }
            BagSlot localBagSlot = (BagSlot) paramListItem;
            if (localBagSlot.itemType != null) {
                super.dispatchCommand((byte) 1, GameTextTranslator.getInstance().translate("VIEW"), localBagSlot);
                if (localBagSlot.dimmed) {
                    super.dispatchCommand((byte) 1, GameTextTranslator.getInstance().translate("放入交易"), localBagSlot.itemType);
                } else {
                    super.dispatchCommand((byte) 1, GameTextTranslator.getInstance().translate("移除交易"), localBagSlot.itemType);
                }
            }
        } else if (paramListItem == null) {
            return;
        }
        // The command that switches to the trade panel is only offered in layoutMode 1.
        if (layoutMode == 1) {
            super.dispatchCommand((byte) 2, GameTextTranslator.getInstance().translate("放入物品"), null);
        }
        super.dispatchCommand((byte) 3, GameTextTranslator.getInstance().translate("CANCEL"), null);
        // The busy state set here is cleared at the end of onAction.
        super.setBusy(true);
    }

    private void addToTrade(BagSlot bagSlot, int count) {
        long[] itemIds;
        // getFirstItems supplies the ids of up to count items in the slot. A null or empty result
        // changes nothing.
        if ((itemIds = bagSlot.getFirstItems(count)) == null || itemIds.length == 0) {
            return;
        }
        MailTradeScreen localMailTradeScreen = (MailTradeScreen) tradeSlots;
        short s = bagSlot.slotIndex;
        Item2 item = (Item2) bagSlot.getData();
        long[] arrayOfLong = itemIds;
        Item2 localItem2 = item;
        short slotIndex = s;

        // a slot already attached is left alone; otherwise it takes the first free attachment
        boolean alreadyInTrade = false;
        boolean added = false;
        byte i;
        for (i = 0; i < localMailTradeScreen.attachmentIds.length; i++) {
            if (localMailTradeScreen.attachmentIds[i] == slotIndex) {
                alreadyInTrade = true;
                break;
            }
        }
        if (!alreadyInTrade) {
            boolean freeSlotFound = false;
            for (i = 0; i < localMailTradeScreen.attachments.length; i++) {
                if (localMailTradeScreen.attachments[i] == null) {
                    localMailTradeScreen.itemIndex = i;
                    freeSlotFound = true;
                    break;
                }
            }
            // When every attachment is taken, nothing changes and the bag slot stays dimmed.
            if (freeSlotFound) {
                // The attachment stores a copy of the item and the source bag slot index. Its
                // stack is rebuilt with each id wrapped in a Long, because a Vector holds only
                // objects.
                localMailTradeScreen.attachments[localMailTradeScreen.itemIndex] = Item2.copy(localItem2);
                localMailTradeScreen.attachmentIds[localMailTradeScreen.itemIndex] = slotIndex;
                localMailTradeScreen.attachmentStacks[localMailTradeScreen.itemIndex].removeAllElements();
                for (s = 0; s < arrayOfLong.length; s++) {
                    localMailTradeScreen.attachmentStacks[localMailTradeScreen.itemIndex].addElement(new Long(arrayOfLong[s]));
                }
                added = true;
            }
        }
        if (added) {
            bagSlot.dimmed = false;
        }
    }

    public final void onAction(MenuItem menuItem) {
        if (GameTextTranslator.getInstance().translate("放入物品").equals(menuItem.getLabel())) {
            super.layoutPanels((byte) 0);
            super.onScreen(tradeSlots);
            // The menu switches to the trade panel before sending the packet.
            PacketSender.sendThreeBytesPacket((byte) 1, (byte) 32, (byte) 0);
        } else if (GameTextTranslator.getInstance().translate("放入交易").equals(menuItem.getLabel())) {
            BagSlot slot;
            if ((slot = this.getSelectedEntry()) == null) {
                return;
            }
            EffectEntry local1;
            // The checks run in order: bound items, tradeMode 0 and tradeMode 1 each get a refusal
            // popup. A slot with several items asks for a quantity, whose answer returns through
            // onEvent, and a single item is added at once.
            if ((local1 = slot.peekFirst()).item.bound) {
                super.addChild(new PopupDialog("在线交易", "绑定的物品不允许交易"));
            } else if (local1.item.tradeMode == 0) {
                super.addChild(new PopupDialog("禁止出售", "该物品不允许交易！"));
            } else if (local1.item.tradeMode == 1) {
                super.addChild(new PopupDialog("禁止出售", "该物品只允许出售给NPC！"));
            } else if (slot.itemIds.size() > 1) {
                String title = GameTextTranslator.getInstance().translate("在线交易");
                String prompt = GameTextTranslator.getInstance().translate("请输入要放入的数量：");
                int inputDigits = slot.itemIds.size();
                QuantityPicker dialog = new QuantityPicker(title, prompt, inputDigits, slot.itemIds.size(), 1, this, slot);
                ScreenManager.getInstance().pushScreen(dialog);
            } else {
                addToTrade(slot, slot.itemIds.size());
            }
        } else if (GameTextTranslator.getInstance().translate("移除交易").equals(menuItem.getLabel())) {
            BagSlot slot;
            if ((slot = this.getSelectedEntry()) == null) {
                return;
            }
            MailTradeScreen tradeScreen = (MailTradeScreen) tradeSlots;
            short slotIndex = slot.slotIndex;
            // Every attachment that refers to this bag slot is cleared and its id reset to -1. The
            // slot is then marked dimmed again.
            for (byte i = 0; i < tradeScreen.attachmentIds.length; i++) {
                if (tradeScreen.attachmentIds[i] == slotIndex) {
                    if (tradeScreen.attachments[i] != null) {
                        tradeScreen.attachments[i].reset();
                    }
                    tradeScreen.attachments[i] = null;
                    tradeScreen.attachmentStacks[i].removeAllElements();
                    tradeScreen.attachmentIds[i] = -1;
                }
            }
            slot.dimmed = true;
        } else if (GameTextTranslator.getInstance().translate("移除物品").equals(menuItem.getLabel())) {
            // Removes the attachment at the trade screen's current itemIndex. The bag slot
            // recorded for it is looked up through channelManager and dimmed again.
            MailTradeScreen tradeScreen = (MailTradeScreen) tradeSlots;
            if (tradeScreen.attachments[tradeScreen.itemIndex] != null) {
                tradeScreen.attachments[tradeScreen.itemIndex].reset();
            }
            tradeScreen.attachments[tradeScreen.itemIndex] = null;
            tradeScreen.attachmentStacks[tradeScreen.itemIndex].removeAllElements();
            short slotIndex = tradeScreen.attachmentIds[tradeScreen.itemIndex];
            tradeScreen.attachmentIds[tradeScreen.itemIndex] = -1;
            BagSlot slot;
            if ((slot = GameState.getInstance().channelManager.getSlot(slotIndex)) != null) {
                slot.dimmed = true;
            }
        } else if (GameTextTranslator.getInstance().translate("VIEW").equals(menuItem.getLabel())) {
            BagSlot slot = (BagSlot) menuItem.getData();
            // Asks for item details using the focus object's id and the slot's bag index.
            ItemMenuScreen.sendItemPacket((byte) 0, (byte) 0, (int) SceneMap.getInstance().getFocus().id, slot.slotIndex, 0L, 0, (byte) 0, (short) 0, (byte) 0);
        }
        // Busy is cleared after any label, including one that matches nothing. The early returns
        // above skip this step.
        super.setBusy(false);
    }

    /**
     * Returns null unless the selected entry is a BagSlot.
     */
    private BagSlot getSelectedEntry() {
        ListItem selectedItem;
        if ((selectedItem = super.getSelectedItem()) == null) {
            return null;
        }
        if (selectedItem instanceof BagSlot) {
            return (BagSlot) selectedItem;
        }
        return null;
    }

    public final void showDetail(ListItem paramListItem) {
    }

    /**
     * Receives the QuantityPicker result: paramInt is the chosen count and paramObject is the
     * BagSlot passed to the picker, while paramString is not read.
     */
    public final void onEvent(String paramString, int paramInt, Object paramObject) {
        addToTrade((BagSlot) paramObject, paramInt);
    }
}
