/*
 * Singleton two-panel menu that pairs a warehouse screen with a bag panel for one SlotContainer.
 * attach must run before use to build both panels. onItemSelected then fills a command menu whose
 * entries depend on which panel is modal and on layoutMode. onAction matches the chosen label by
 * its translated text to send item packets or switch layouts. The menu is marked busy while
 * commands are offered and cleared at the end of onAction. onShow2 tears the menu down, refreshes
 * the owner and channels, and drops the singleton so the next getInstance builds a new one.
 */
package unnamed;

import com.ixrenia.mmorpg.wog.DialogManager;
import com.ixrenia.mmorpg.wog.GameState;
import com.ixrenia.mmorpg.wog.PacketSender;

public final class ItemMenu2 extends DualPanelMenu {
  private Screen bagPage; // 背包
  private Screen storePage; // 仓库

  public SlotContainer owner;

  /**
   * Set by getInstance and cleared by onShow2; hasInstance reports whether it is currently set.
   */
  private static ItemMenu2 instance;
  private boolean compactMode;

  public static ItemMenu2 getInstance() {
    if (instance == null) {
      instance = new ItemMenu2();
    }
    return instance;
  }

  public static boolean hasInstance() {
    if (instance != null) {
      return true;
    }

    return false;
  }

  /**
   * Rebuilds both panels on each call, with the warehouse first in the array, and starts in layout
   * 1, the bag view.
   */
  public final void attach(SlotContainer container) {
    owner = container;

    this.storePage = new WarehouseScreen(owner);
    this.bagPage = new BagPanel();
    super.setPanels(new Screen[] { storePage, bagPage }, 0);
    super.layoutPanels((byte) 1);
  }

  private ItemMenu2() {
    this.compactMode = true;

    super.setBounds(new int[] { 220, 220 },
      new int[] { UiConstants.lineHeight, 20 },
      new int[] { 80, -1 },
      new int[] { UiConstants.lineHeight, 20 });
  }

  public final void onShow2() {
    super.destroy();

    owner.updateAll();

    GameState.getInstance().channelManager.updateAll();

    // internal cleanup
    instance = null;
  }

  /**
   * A modal bag panel means the selection came from the bag: non-BagSlot items are ignored, and
   * filled slots offer view, store and drop. Otherwise the item is cast to BagSlot as a warehouse
   * slot that offers view and take-out, plus activation when locked.
   */
  public final void onItemSelected(ListItem item) {
    BagSlot slot;

    if (bagPage.isModal()) {
      if (!(item instanceof BagSlot)) {
        return;
      }

      slot = (BagSlot) item;
      if (slot.itemType != null) {
        super.dispatchCommand((byte)1 , GameTextTranslator.getInstance().translate("VIEW"), slot);
        super.dispatchCommand((byte)1 , GameTextTranslator.getInstance().translate("放入仓库"), slot.itemType);
        super.dispatchCommand((byte)2 , GameTextTranslator.getInstance().translate("DROP"), slot.itemType);
      }
    } else {
      // warehouse
      if (item == null) {
        return;
      }

      slot = (BagSlot) item;
      if (slot.itemType != null) {
        super.dispatchCommand((byte)1 , GameTextTranslator.getInstance().translate("VIEW"), slot);
        super.dispatchCommand((byte)1 , GameTextTranslator.getInstance().translate("取出物品"), slot.itemType);
      }

      if (slot.locked) {
        super.dispatchCommand((byte)1 , GameTextTranslator.getInstance().translate("激活空间"), slot.itemType);
      }
    }

    // Layout 1 offers moving over to the warehouse view; any other layout offers closing it back
    // to the bag.
    if (super.layoutMode == 0b1) {
      super.dispatchCommand((byte) 2, GameTextTranslator.getInstance().translate("放入物品"), null);
    } else {
      super.dispatchCommand((byte) 2, GameTextTranslator.getInstance().translate("关闭背包"), null);
    }
    super.dispatchCommand((byte)3, GameTextTranslator.getInstance().translate("CANCEL"), null);

    super.setBusy(true);
  }

  public final void onAction(MenuItem item) {
    // In the bag view this sends subtype 0 with the selected player's tile id; in the warehouse
    // view it sends subtype 4 with 0 in that place. Both carry the slot index.
    if (GameTextTranslator.getInstance().translate("VIEW").equals(item.getLabel())) {
      if (bagPage.isModal()) {
        BagSlot slot = (BagSlot) item.getData();

        ItemMenuScreen.sendItemPacket((byte) 0,
          (byte) 0,
          (int) GameState.getInstance().selectedPlayer.tile.id,
          slot.slotIndex,
          0L,
          0,
          (byte) 0,
          (short) 0,
          (byte) 0);
      } else {
        ItemMenuScreen.sendItemPacket((byte) 0,
          (byte) 4,
          0,
          ((BagSlot) item.getData()).slotIndex,
          0L,
          0,
          (byte)0,
          (short)0,
          (byte)0);
      }
    }

    if (GameTextTranslator.getInstance().translate("放入物品").equals(item.getLabel())) {
      // Switches to layout 0 with the warehouse on screen, then sends the three-byte packet.
      super.layoutPanels((byte) 0);
      super.onScreen(storePage);
      PacketSender.sendThreeBytesPacket((byte) 1, (byte) 0x20, (byte) 0);
    } else if (GameTextTranslator.getInstance().translate("关闭背包").equals(item.getLabel())) {
      GameState.getInstance().channelManager.updateAll();
      super.layoutPanels((byte) 1);
      super.onScreen(bagPage);
    } else if (GameTextTranslator.getInstance().translate("放入仓库").equals(item.getLabel())) {
      // Uses the list's current selection, not the command's data. Every item id in the slot is
      // sent under opcode 8550, and an empty slot sends nothing.
      BagSlot slot = getSelectedSlot();
      if (slot == null) {
        return;
      }

      long[] ids = slot.getFirstItems(slot.itemIds.size());
      if (ids == null || ids.length == 0) {
        return;
      }

      PacketSender.sendOpcodeShortLongsPacket(8550, slot.slotIndex, ids);
    } else if (GameTextTranslator.getInstance().translate("取出物品").equals(item.getLabel())) {
      BagSlot slot = getSelectedSlot();
      if (slot == null) {
        return;
      }

      long[] ids = slot.getFirstItems(slot.itemIds.size());
      if (ids == null || ids.length == 0) {
        return;
      }

      PacketSender.sendOpcodeByteShortLongsPacket(8551, (byte) 0, slot.slotIndex, ids);
    } else if (GameTextTranslator.getInstance().translate("激活空间").equals(item.getLabel())) {
      // Starts the dialog timeout before sending the bodiless 8549 request.
      DialogManager.getInstance().startTimeout();

      OutgoingPacket packet;
      (packet = new OutgoingPacket(8549)).send();
    }

    super.setBusy(false);
  }

  private BagSlot getSelectedSlot() {
    ListItem item;
    if ((item = super.getSelectedItem()) != null
      && item instanceof BagSlot) {
      return (BagSlot) item;
    }

    return null;
  }

  public final void showDetail(ListItem item) {
    if (item == null) {
      return;
    }

    // Compact mode pops up an Animation built from the item. The other mode shows a text label
    // placed at the active panel's minimum size; e.g. a bound level 5 item named Sword reads
    // "Sword 5级(绑)".
    if (this.compactMode) {
      Animation anim = null;
      if (item.getData() instanceof Item2) {
        anim = new Animation((Item2) item.getData());
        anim.prepare();
      }

      if (anim != null) {
        super.setPopup(anim);
      }
    } else {
      Animation anim = null;
      if (item.getData() instanceof Item2) {
        Item2 itemType = (Item2) item.getData();
        String label = itemType.name;

        if (itemType.bound) {
          label = new StringBuffer().append(label)
            .append(" ")
            .append(itemType.level)
            .append("级(绑)").toString();
        }
        anim = new Animation(label);
      }

      if (anim != null) {
        anim.setPosition(super.getActivePanel().getMinWidth(), super.getActivePanel().getMinHeight());
        super.setPopup(anim);
      }
    }
  }
}
