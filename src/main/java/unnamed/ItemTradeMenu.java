/*
 * Runs a two-panel trade menu that pairs a shop list with the player's bag. Selecting an entry
 * dispatches view, info-toggle and cancel commands, plus buy for shop entries. onAction turns the
 * chosen command into an item packet, a popup or a QuantityPicker. The picker's result comes back
 * through onEvent as a buy request sent through the shop panel. The selectMode flag, flipped by
 * the info toggle, decides whether showDetail shows an animated item view or a plain name caption.
 */
package unnamed;

import com.ixrenia.mmorpg.wog.GameState;
import com.ixrenia.mmorpg.wog.PacketSender;

public final class ItemTradeMenu extends DualPanelMenu implements
   EventCallback {
  private Screen bagPanel;
  private Screen shopPanel;
  /**
   * Shop category handed to the shop panel; the shop-side view packet sends it plus one, so type 0
   * goes out as 1.
   */
  private byte shopType = 0;
  private boolean selectMode = false;

  public ItemTradeMenu(byte type, byte subType) {
    this.shopType = type;

    byte line = UiConstants.lineHeight;
    int fourLines = UiConstants.lineHeight << 2;
    int labelHeight = UiConstants.fontHeight + 4;
    int labelOffset = UiConstants.fontHeight + 4;

    super.setBounds(new int[]{220, 220}, new int[]{line, labelHeight}, new int[]{
            fourLines, -1}, new int[]{0, labelOffset});
    // onEvent later casts shopPanel back to MysteryShopPanel to send purchases, so it must keep
    // that type.
    this.shopPanel = new MysteryShopPanel(this.shopType, subType);
    this.bagPanel = new BagPanel();
    super.setPanels(new Screen[]{this.shopPanel, this.bagPanel}, 1);

    PacketSender.sendThreeBytesPacket((byte) 1, (byte) 32, (byte) 0);
  }

  public final void onShow2() {
    // Tears the menu down first, then refreshes every channel through the shared channel manager.
    super.destroy();
    GameState.getInstance().channelManager.refreshAll();
  }

  public final void onItemSelected(ListItem target) {
    // While the bag panel is modal, only BagSlot targets count, and locked or empty slots get no
    // commands. The slot itself is the command data that onAction casts back.
    if (this.bagPanel.isModal()) {
      if (!(target instanceof BagSlot)) {
        return;
      }

      BagSlot slot;
      if (!(slot = (BagSlot) target).locked && slot.itemType != null) {
        super.dispatchCommand((byte) 1, GameTextTranslator.getInstance()
                .translate("VIEW"), slot);

        // The info toggle carries no data. onAction recognises it by label through
        // MemberMenu.isInfoWindowLabel, and its text follows the current selectMode.
        super.dispatchCommand((byte) 3, MemberMenu.getToggleLabel(selectMode), (Object) null);
        super.dispatchCommand((byte) 3, GameTextTranslator.getInstance()
                .translate("CANCEL"), slot);
        super.setBusy(true);
      }
      return;
    }

    if (target == null) {
      return;
    }

    // Shop entries pass their payload to VIEW and BUY. onAction casts that payload to EffectEntry,
    // so VIEW and the picker see the same entry.
    super.dispatchCommand((byte) 1, GameTextTranslator.getInstance()
            .translate("VIEW"), target.getData());

    super.dispatchCommand((byte) 2, GameTextTranslator.getInstance()
            .translate("BUY"), target.getData());

    super.dispatchCommand((byte) 3, MemberMenu.getToggleLabel(selectMode), null);
    super.dispatchCommand((byte) 3, GameTextTranslator.getInstance()
            .translate("CANCEL"), target.getData());
    super.setBusy(true);
  }

  public final void onAction(MenuItem command) {
    // Commands are matched by translated label text, so the labels dispatched in onItemSelected
    // must come from the same GameTextTranslator keys.
    super.clearOverlay();
    if (GameTextTranslator.getInstance().translate("VIEW")
            .equals(command.getLabel())) {
      // The bag-side view names the item by the focused actor's id and slot index. The shop-side
      // view names it by instance id and sends shopType + 1.
      if (this.bagPanel.isModal()) {
        BagSlot slot = (BagSlot) command.getData();

        ItemMenuScreen.sendItemPacket((byte) 0, (byte) 0, (int) SceneMap.getInstance().getFocus().id,
                slot.slotIndex, 0L, 0, (byte) 0, (short) 0, (byte) 0);
      } else {
        ItemMenuScreen.sendItemPacket((byte) 0, (byte) 2, 0, (short) 0, 0L,
                ((EffectEntry) command.getData()).item.instanceId, (byte) (this.shopType + 1), (short) 0, (byte) 0);
      }
    } else if (GameTextTranslator.getInstance().translate("BUY")
            .equals(command.getLabel())) {
      EffectEntry entry = (EffectEntry) command.getData();

      // This menu is passed as the picker's callback, with the entry as data, so onEvent can match
      // the BUY label and send the purchase.
      QuantityPicker picker = new QuantityPicker(GameTextTranslator.getInstance()
              .translate("BUY"), GameTextTranslator.getInstance()
              .translate("请输入购买数量："), 1, 100, entry.item.ownerType, this,
              command.getData());
      ScreenManager.getInstance().pushScreen(picker);
    } else if (GameTextTranslator.getInstance().translate("SELL")
            .equals(command.getLabel())) {
      if (command.getData() instanceof BagSlot) {
        BagSlot slot;
        Item2 item;
        // tradeMode 0 and 1 each refuse the sale with their own popup; any other value opens a
        // sell quantity picker holding the slot.
        if ((item = (slot = (BagSlot) command.getData()).itemType).tradeMode == 0) {
          super.addChild(new PopupDialog("禁止出售", "该物品不允许交易！"));
        } else if (item.tradeMode == 1) {
          super.addChild(new PopupDialog("禁止出售", "该物品只允许出售给玩家！"));
        } else {
          QuantityPicker picker = new QuantityPicker(GameTextTranslator
                  .getInstance().translate("SELL"), GameTextTranslator
                  .getInstance().translate("请输入要卖出物品的数量："), 1, 100, 1, this,
                  slot);
          ScreenManager.getInstance().pushScreen(picker);
        }
      }
    } else {
      if (MemberMenu.isInfoWindowLabel(command.getLabel())) {
        // Turning the mode on at once shows the active panel's current target; turning it off only
        // clears the flag.
        if (this.selectMode) {
          this.selectMode = false;
        } else {
          this.selectMode = true;
          this.showDetail(super.getActivePanel().getTarget());
        }
      }
    }
  }

  public final void showDetail(ListItem target) {
    if (target == null) {
      return;
    }

    Animation popup;
    if (this.selectMode) {
      popup = null;
      // Either an Item2 or an EffectEntry's item feeds the animated view; other data leaves popup
      // null, so nothing is set.
      if (target.getData() instanceof Item2) {
        (popup = new Animation((Item2) target.getData())).start();
      } else if (target.getData() instanceof EffectEntry) {
        (popup = new Animation(((EffectEntry) target.getData()).item)).start();
      }

      if (popup != null) {
        super.setPopup(popup);
      }
    } else {
      popup = null;
      if (target.getData() instanceof Item2) {
        Item2 item;
        String title = (item = (Item2) target.getData()).name;
        // Bound items get their level and a bound marker appended: name "Sword" at level 5 becomes
        // "Sword 5级(绑)".
        if (item.bound) {
          title = new StringBuffer().append(title).append(" ").append(item.level)
                  .append("级(绑)").toString();
        }

        popup = new Animation(title);
      } else if (target.getData() instanceof EffectEntry) {
        popup = new Animation(((EffectEntry) target.getData()).item.name);
      }

      if (popup != null) {
        popup.setPosition(super.getActivePanel().getMinWidth(), super.getActivePanel().getMinHeight());
        super.setPopup(popup);
      }
    }
  }

  public final void onEvent(String label, int amount, Object data) {
    if (amount <= 0) {
      return;
    }
    if (GameTextTranslator.getInstance().translate("BUY")
            .equals(label)) {
      if (data instanceof EffectEntry) {
        EffectEntry entry;
        entry = (EffectEntry) data;
        MysteryShopPanel shop = (MysteryShopPanel) this.shopPanel;

        // The amount is narrowed to a byte, so an amount of 100 is sent as 100; the first argument
        // is always -1.
        shop.sendBuy((byte) -1, entry.item.instanceId, (byte) amount);
      }
    }
  }
}
