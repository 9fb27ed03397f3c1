/*
 * Runs an NPC trade as a two-panel menu: the shop list on top and the player's bag below, with the
 * bag focused first. Confirming an entry opens a command menu; buy or sell then opens a quantity
 * picker, whose answer comes back through `onEvent` and is sent to the server. `mode` picks the
 * buy packet: 8450 for 0 and 8293 for 1.
 */
package unnamed;

import java.util.Vector;

import com.ixrenia.mmorpg.wog.DialogManager;
import com.ixrenia.mmorpg.wog.GameState;
import com.ixrenia.mmorpg.wog.PacketSender;

public final class TradeMenu2 extends DualPanelMenu implements EventCallback {
    private byte mode = 0;
    private Screen detailPanel;
    private Screen listPanel;
    /**
     * The detail-view toggle: when set, highlighting an entry shows a full item popup instead of a
     * short name label.
     */
    private boolean multiSelect = false;

    public TradeMenu2(byte type, PlayerData player, Vector items) {
        mode = type;
        byte topY = UiConstants.lineHeight;
        int bottomY = UiConstants.fontHeight + 4;
        int bottomHeight = UiConstants.fontHeight + 4;
        // Both panels get x 220, so the cap in `setBounds` leaves it unchanged. The bottom width
        // of -1 is a placeholder that `setBounds` replaces. Focus starts on index 1, the bag.
        super.setBounds(new int[]{220, 220}, new int[]{topY, bottomY}, new int[]{80, -1}, new int[]{0, bottomHeight});
        this.listPanel = new ShopPage(player, items);
        this.detailPanel = new BagPanel();
        super.setPanels(new Screen[]{this.listPanel, detailPanel}, 1);
        PacketSender.sendThreeBytesPacket((byte) 1, (byte) 32, (byte) 0);
    }

    @Override
    public final void onShow2() {
        // Closing the menu destroys it and refreshes every channel.
        super.destroy();
        GameState.getInstance().channelManager.updateAll();
    }

    @Override
    public final void onItemSelected(ListItem entry) {
        // The bag path offers commands only for an unlocked slot that holds an item. The shop path
        // offers view, buy, the view toggle and cancel for any non-null entry.
        if (this.detailPanel.isModal()) {
            if (!(entry instanceof BagSlot)) {
                return;
            }

            BagSlot slot;
            if (!(slot = (BagSlot) entry).locked && slot.itemType != null) {
                super.dispatchCommand((byte) 1, GameTextTranslator.getInstance().translate("VIEW"), slot);
                super.dispatchCommand((byte) 1, GameTextTranslator.getInstance().translate("SELL"), slot);
                super.dispatchCommand((byte) 3, MemberMenu.getToggleLabel(this.multiSelect), null);
                super.dispatchCommand((byte) 3, GameTextTranslator.getInstance().translate("CANCEL"), slot);
                super.setBusy(true);
            }
            return;
        }

        if (entry == null) {
            return;
        }

        super.dispatchCommand((byte) 1, GameTextTranslator.getInstance().translate("VIEW"), entry.getData());
        super.dispatchCommand((byte) 2, GameTextTranslator.getInstance().translate("BUY"), entry.getData());
        super.dispatchCommand((byte) 3, MemberMenu.getToggleLabel(this.multiSelect), null);
        super.dispatchCommand((byte) 3, GameTextTranslator.getInstance().translate("CANCEL"), entry.getData());
        super.setBusy(true);
    }

    public final void onAction(MenuItem item) {
        // The command menu is cleared first. The chosen command is then found by comparing its
        // label with the translated text for each action.
        super.clearOverlay();
        if (GameTextTranslator.getInstance().translate("VIEW").equals(item.getLabel())) {
            if (this.detailPanel.isModal()) {
                BagSlot slot = (BagSlot) item.getData();
                ItemMenuScreen.sendItemPacket((byte) 0, (byte) 0, (int) SceneMap.getInstance().getFocus().id, slot.slotIndex, 0L, 0, (byte) 0, (short) 0, (byte) 0);
                return;
            }

            EffectEntry effect = (EffectEntry) item.getData();
            ItemMenuScreen.sendItemPacket((byte) 0, (byte) 2, 0, (short) 0, 0L, effect.item.instanceId, (byte) 0, (short) 0, (byte) 0);
            return;
        } else if (GameTextTranslator.getInstance().translate("BUY").equals(item.getLabel())) {
            EffectEntry effect = (EffectEntry) item.getData();
            QuantityPicker picker = new QuantityPicker(GameTextTranslator.getInstance().translate("BUY"), GameTextTranslator.getInstance().translate("请输入购买数量："), 1, 100, effect.item.ownerType, this, item.getData());
            ScreenManager.getInstance().pushScreen(picker);
            return;
        } else if (GameTextTranslator.getInstance().translate("SELL").equals(item.getLabel())) {
            if (item.getData() instanceof BagSlot) {
                BagSlot slot;
                Item2 itemType;

                // `tradeMode` 0 refuses any sale and 2 allows sales to players only. Any other
                // value opens the quantity picker for this slot.
                if ((itemType = (slot = (BagSlot) item.getData()).itemType).tradeMode == 0) {
                    super.addChild(new PopupDialog("禁止出售", "该物品不允许交易！"));
                } else {
                    if (itemType.tradeMode == 2) {
                        super.addChild(new PopupDialog("禁止出售", "该物品只允许出售给玩家！"));
                        return;
                    }

                    QuantityPicker picker = new QuantityPicker(GameTextTranslator.getInstance().translate("SELL"), GameTextTranslator.getInstance().translate("请输入要卖出物品的数量："), 1, 100, 1, this, slot);
                    ScreenManager.getInstance().pushScreen(picker);
                    return;
                }
            }
        } else {
            // The toggle flips `multiSelect`. Turning it on redraws the current target at once so
            // the full popup appears without a key press.
            if (MemberMenu.isInfoWindowLabel(item.getLabel())) {
                if (this.multiSelect) {
                    this.multiSelect = false;
                    return;
                }

                this.multiSelect = true;
                this.showDetail(super.getActivePanel().getTarget());
                return;
            }
        }
    }

    /**
     * With the toggle on, a full item popup starts for an `Item2` or an `EffectEntry`. Otherwise a
     * plain name label is shown at the focused screen's minimum-size point, with the level and a
     * bound tag added only for bound items.
     */
    public final void showDetail(ListItem entry) {
        if (entry == null) {
            return;
        }

        if (this.multiSelect) {
            Animation overlay = null;
            if (entry.getData() instanceof Item2) {
                (overlay = new Animation((Item2) entry.getData())).start();
            } else if (entry.getData() instanceof EffectEntry) {
                (overlay = new Animation(((EffectEntry) entry.getData()).item)).start();
            }

            if (overlay != null) {
                super.setPopup(overlay);
            }
            return;
        }

        Animation overlay2 = null;
        if (entry.getData() instanceof Item2) {
            Item2 item = (Item2) entry.getData();
            String label = item.name;
            if (item.bound) {
                label = label + " " + item.level + "级(绑)";
            }
            overlay2 = new Animation(label);
        } else if (entry.getData() instanceof EffectEntry) {
            overlay2 = new Animation(((EffectEntry) entry.getData()).item.name);
        }

        if (overlay2 != null) {
            overlay2.setPosition(super.getActivePanel().getMinWidth(), super.getActivePanel().getMinHeight());
            super.setPopup(overlay2);
        }

    }

    /**
     * Picker results that are zero or negative are dropped. A buy sends the entry's instance id
     * and amount for mode 0 or 1; any other mode sends nothing.
     */
    public final void onEvent(String dialogId, int amount, Object context) {
        if (amount <= 0) {
            return;
        }

        if (GameTextTranslator.getInstance().translate("BUY").equals(dialogId)) {
            if (context instanceof EffectEntry) {
                EffectEntry entry = (EffectEntry) context;
                if (this.mode != 0) {
                    if (this.mode == 1) {
                        // The amount is cut to a byte, which holds values up to 127.
                        this.sendTrade(entry.item.instanceId, (byte) amount);
                    }
                    return;
                }
                this.sendTrade(entry.item.instanceId, (byte) amount);
            }
        } else if (GameTextTranslator.getInstance().translate("SELL").equals(dialogId) && context instanceof BagSlot) {
            BagSlot slot;
            // Takes `amount` item ids out of the slot, then sends packet 8451. The packet holds
            // the slot index as a short, the id count as a byte, then each id as a long.
            long[] ids = (slot = (BagSlot) context).removeItems(amount);
            short slotIndex = slot.slotIndex;
            OutgoingPacket pkt = new OutgoingPacket(8451);

            try {
                pkt.stream().writeShort(slotIndex);
                pkt.stream().writeByte(ids.length);

                for (int j = 0; j < ids.length; ++j) {
                    pkt.stream().writeLong(ids[j]);
                }

                GameState.getInstance().gameClient.send(pkt.toBytes());
            } catch (Exception ignored) {
            }

            pkt.close();
        }

    }

    /**
     * Starts the dialog timeout, sends the id and amount in the packet matching `mode`, and closes
     * the packet in `finally` even if sending fails.
     */
    private void sendTrade(int actionId, byte amount) {
        DialogManager.getInstance().startTimeout();
        OutgoingPacket pkt = null;
        if (this.mode == 0) {
            pkt = new OutgoingPacket(8450);
        } else if (this.mode == 1) {
            pkt = new OutgoingPacket(8293);
        }

        try {
            pkt.stream().writeInt(actionId);
            pkt.stream().writeByte(amount);
            GameState.getInstance().gameClient.send(pkt.toBytes());
        } catch (Exception ignored) {
        } finally {
            pkt.close();
        }

    }
}
