/*
 * Drives a single shared two-panel trading screen with a bag view and a stall view over one
 * SlotContainer. Selecting an item builds a command menu whose entries depend on which view is
 * modal and on whether the focused player's id equals ownerId. onAction then matches the chosen
 * translated label and opens another screen, switches the layout or sends a packet. Static helpers
 * send the open and close requests, and onShow2 or a result dialog tears the panel down and clears
 * the shared instance so the next getInstance builds a new one.
 */
package unnamed;

import com.ixrenia.mmorpg.wog.DialogManager;
import com.ixrenia.mmorpg.wog.GameState;
import com.ixrenia.mmorpg.wog.PacketSender;

public final class StallPanel extends DualPanelMenu implements ResultCallback {
   private Screen stallView;
   private Screen bagView;
   public SlotContainer itemList;
   /**
    * Shared instance created on demand by getInstance and set back to null when the panel closes.
    */
   private static StallPanel instance;
   public int ownerId;
   /**
    * Set true in the constructor; showDetail reads it to choose between the two popup styles.
    */
   private boolean firstOpen;

   public static StallPanel getInstance() {
      if (instance == null) {
         instance = new StallPanel();
      }

      return instance;
   }

   public static boolean hasInstance() {
      return instance != null;
   }

   public final void init(SlotContainer itemList) {
      // Replaces the slot container and rebuilds both views over it, starting in layout 1, the
      // state that the 放入物品 command switches away from.
      this.itemList = itemList;
      this.bagView = new OptionMenu(this.itemList);
      this.stallView = new BagPanel();
      super.setPanels(new Screen[]{this.bagView, this.stallView}, 0);
      super.layoutPanels((byte)1);
   }

   private StallPanel() {
      this.firstOpen = true;
      this.itemList = new SlotContainer();
      this.itemList.resize(32, 32);
      DualPanelMenu menu = this;
      byte firstHeight = UiConstants.lineHeight;
      byte secondHeight = UiConstants.lineHeight;
      menu.setBounds(new int[]{220, 220}, new int[]{firstHeight, 20}, new int[]{80, -1}, new int[]{secondHeight, 20});
   }

   public final void onShow2() {
      super.destroy();
      // Refreshes the container and the channel manager after destroy, then drops the shared
      // instance.
      this.itemList.updateAll();
      GameState.getInstance().channelManager.updateAll();
      instance = null;
   }

   public final void onItemSelected(ListItem item) {
      // Ownership compares the focused scene object's id with ownerId; it decides between the buy
      // and remove commands and whether the stall controls are offered.
      boolean isOwner = SceneMap.getInstance().getFocus().id == this.ownerId;
      BagSlot slot;
      // With the stall view modal, only BagSlot entries get commands: VIEW carries the slot and
      // 放入交易 carries its itemType.
      if (this.stallView.isModal()) {
         if (!(item instanceof BagSlot)) {
            return;
         }

         if ((slot = (BagSlot)item).itemType != null) {
            super.dispatchCommand((byte)1, GameTextTranslator.getInstance().translate("VIEW"), slot);
            super.dispatchCommand((byte)1, GameTextTranslator.getInstance().translate("放入交易"), slot.itemType);
         }
      } else {
         if (item == null) {
            return;
         }

         if ((slot = (BagSlot)item).itemType != null) {
            super.dispatchCommand((byte)1, GameTextTranslator.getInstance().translate("VIEW"), slot);
            if (!isOwner) {
               super.dispatchCommand((byte)1, GameTextTranslator.getInstance().translate("BUY"), slot);
            } else {
               super.dispatchCommand((byte)1, GameTextTranslator.getInstance().translate("移除交易"), slot.itemType);
            }
         }
      }

      if (isOwner) {
         // The layout toggle label follows layoutMode, 放入物品 in layout 1 and 关闭背包 otherwise, and
         // onAction switches the layout the other way.
         if (super.layoutMode == 1) {
            super.dispatchCommand((byte)2, GameTextTranslator.getInstance().translate("放入物品"), (Object)null);
         } else {
            super.dispatchCommand((byte)2, GameTextTranslator.getInstance().translate("关闭背包"), (Object)null);
         }

         super.dispatchCommand((byte)2, GameTextTranslator.getInstance().translate("收摊"), (Object)null);
      }

      super.dispatchCommand((byte)3, GameTextTranslator.getInstance().translate("CANCEL"), (Object)null);
      // Busy is cleared again when onAction reaches its end.
      super.setBusy(true);
   }

   public final void onAction(MenuItem menuItem) {
      BagSlot slot;
      // Commands are matched by their translated label text, so each label must be translated the
      // same way here as in onItemSelected.
      if (GameTextTranslator.getInstance().translate("VIEW").equals(menuItem.getLabel())) {
         // When the stall view is modal, the view request uses second byte 0 and the selected
         // player's tile id; otherwise it uses 6 and ownerId, and both carry the slot index.
         if (this.stallView.isModal()) {
            slot = (BagSlot)menuItem.getData();
            ItemMenuScreen.sendItemPacket((byte)0, (byte)0, (int)GameState.getInstance().selectedPlayer.tile.id, slot.slotIndex, 0L, 0, (byte)0, (short)0, (byte)0);
         } else {
            slot = (BagSlot)menuItem.getData();
            ItemMenuScreen.sendItemPacket((byte)0, (byte)6, this.ownerId, slot.slotIndex, 0L, 0, (byte)0, (short)0, (byte)0);
         }
      } else if (GameTextTranslator.getInstance().translate("BUY").equals(menuItem.getLabel())) {
         slot = (BagSlot)menuItem.getData();
         BuyItemScreen buyScreen = new BuyItemScreen(slot, this.ownerId);
         ScreenManager.getInstance().pushScreen(buyScreen);
      } else if (GameTextTranslator.getInstance().translate("放入物品").equals(menuItem.getLabel())) {
         // Switches to layout 0 with the bag view active and sends a three-byte notice; 关闭背包 below
         // reverses this and refreshes the channel manager.
         super.layoutPanels((byte)0);
         super.onScreen(this.bagView);
         PacketSender.sendThreeBytesPacket((byte)1, (byte)32, (byte)0);
      } else if (GameTextTranslator.getInstance().translate("关闭背包").equals(menuItem.getLabel())) {
         GameState.getInstance().channelManager.updateAll();
         super.layoutPanels((byte)1);
         super.onScreen(this.stallView);
      } else {
         short slotIndex;
         if (GameTextTranslator.getInstance().translate("放入交易").equals(menuItem.getLabel())) {
            // Uses the current list selection rather than the command data, and does nothing when
            // no BagSlot is selected.
            if ((slot = this.getSelectedItem3()) == null) {
               return;
            }

            // Bound items and trade modes 0 and 1 are refused with a popup; any other mode hands
            // the item type to the shared StallSetupForm before pushing it.
            if (slot.itemType.bound) {
               super.addChild(new PopupDialog("在线交易", "绑定的物品不允许交易"));
            } else if (slot.itemType.tradeMode == 0) {
               super.addChild(new PopupDialog("禁止出售", "该物品不允许交易！"));
            } else if (slot.itemType.tradeMode == 1) {
               super.addChild(new PopupDialog("禁止出售", "该物品只允许出售给NPC！"));
            } else {
               StallSetupForm.getInstance().role = slot.itemType;
               StallSetupForm form = StallSetupForm.getInstance();
               ScreenManager.getInstance().pushScreen(form);
            }
         } else if (GameTextTranslator.getInstance().translate("移除交易").equals(menuItem.getLabel())) {
            if ((slot = this.getSelectedItem3()) == null) {
               return;
            }

            BagSlot selected = slot;
            long[] removedIds;
            // Every item id in the slot is taken, and a null or empty result sends nothing; the
            // items are removed locally before packet 8562 carries the slot index.
            if ((removedIds = slot.getFirstItems(slot.itemIds.size())) == null || removedIds.length == 0) {
               return;
            }

            slot.removeItems(removedIds.length);
            slotIndex = slot.slotIndex;
            // Each request starts the dialog timeout before sending; a send error is printed and
            // the packet is still closed.
            DialogManager.getInstance().startTimeout();
            OutgoingPacket packet = new OutgoingPacket(8562);

            try {
               packet.stream().writeShort(slotIndex);
               GameState.getInstance().gameClient.send(packet.toBytes());
            } catch (Exception e) {
               Exception error = e;
               e.printStackTrace();
            }

            packet.close();
         } else if (GameTextTranslator.getInstance().translate("摆摊").equals(menuItem.getLabel())) {
            this.destroy();
            // The open request goes out only when the player is not already marked.
            if (!((PlayerData)SceneMap.getInstance().getFocus().getHost()).marked) {
               sendStallState((byte)1);
            }
         } else if (GameTextTranslator.getInstance().translate("收摊").equals(menuItem.getLabel())) {
            this.destroy();
            sendStallState((byte)0);
         }
      }

      super.setBusy(false);
   }

   /**
    * Returns the selection only when it is a BagSlot, and null otherwise.
    */
   private BagSlot getSelectedItem3() {
      ListItem selected;
      return (selected = super.getSelectedItem()) != null && selected instanceof BagSlot ? (BagSlot)selected : null;
   }

   public final void showDetail(ListItem item) {
      if (item == null) {
         return;
      }

      Animation popup;
      Item2 itemInfo;
      // When firstOpen is set, an animation built from the Item2 data is started. Otherwise a text
      // popup shows the name, plus level and a bound suffix for bound items, and is placed at the
      // active panel's minimum width and height.
      if (this.firstOpen) {
         popup = null;
         if (item.getData() instanceof Item2) {
            (popup = new Animation((Item2)item.getData())).start();
         }

         if (popup != null) {
            super.setPopup(popup);
         }
      } else {
         popup = null;
         if (item.getData() instanceof Item2) {
            String label = (itemInfo = (Item2)item.getData()).name;
            if (itemInfo.bound) {
               label = label + " " + itemInfo.level + "级(绑)";
            }

            popup = new Animation(label);
         }

         if (popup != null) {
            popup.setPosition(super.getActivePanel().getMinWidth(), super.getActivePanel().getMinHeight());
            super.setPopup(popup);
         }
      }

   }

   public static void requestStall(int stallValue) {
      // Refuses with a popup when tradeState is nonzero, or when nameCache is non-empty or
      // connected is set; only otherwise is packet 8563 sent with stallValue.
      if (GameState.getInstance().tradeState != 0) {
         DialogManager.getInstance().push(new PopupDialog("提示", "您所在地图不允许摆摊！"));
      } else if (GameState.getInstance().nameCache.size() > 0 || GameState.getInstance().connected) {
         DialogManager.getInstance().push(new PopupDialog("提示", "您正处于战斗状态中，不允许摆摊！"));
      } else {
         DialogManager.getInstance().startTimeout();
         OutgoingPacket packet = new OutgoingPacket(8563);

         try {
            packet.stream().writeInt(stallValue);
            GameState.getInstance().gameClient.send(packet.toBytes());
         } catch (Exception e) {
            Exception error = e;
            e.printStackTrace();
         }

         packet.close();
      }
   }

   public static void sendStallState(byte state) {
      DialogManager.getInstance().startTimeout();
      OutgoingPacket packet = new OutgoingPacket(8565);

      try {
         // Callers in this class pass 1 to open and 0 to close.
         packet.stream().writeByte(state);
         GameState.getInstance().gameClient.send(packet.toBytes());
      } catch (Exception e) {
         Exception error = e;
         e.printStackTrace();
      }

      packet.close();
   }

   public final void onResult(Dialog dialog) {
      if (dialog.tag.equals("摆摊")) {
         // A TRUE result opens unless already marked. Any other result closes if marked and dims
         // each listed slot's entry in the channel manager by its sort key. Both paths then close
         // the dialog, destroy the panel, refresh and clear the instance.
         if (dialog.getResult()[0] == UiConstants.TRUE) {
            if (!((PlayerData)SceneMap.getInstance().getFocus().getHost()).marked) {
               sendStallState((byte)1);
            }
         } else {
            if (((PlayerData)SceneMap.getInstance().getFocus().getHost()).marked) {
               sendStallState((byte)0);
            }

            if (this.itemList.slots != null) {
               for(int index = 0; index < this.itemList.slots.size(); ++index) {
                  BagSlot slot = (BagSlot)this.itemList.slots.elementAt(index);
                  GameState.getInstance().channelManager.getSlot(slot.itemType.sortKey).dimmed = true;
               }
            }
         }

         dialog.close();
         this.destroy();
         this.itemList.updateAll();
         GameState.getInstance().channelManager.updateAll();
         instance = null;
      } else {
         dialog.tag.equals("购买");
      }
   }
}
