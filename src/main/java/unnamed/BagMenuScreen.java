/*
 * A singleton two-panel menu that pairs a warehouse panel built from a SlotContainer with a bag
 * panel, and turns selections into item commands and packets. attach must run before any selection
 * or action, because it creates both panels that the other methods read. onItemSelected builds a
 * command list based on which panel is modal and on the current layout. onAction then matches the
 * chosen label to a packet or a panel switch. onShow2 tears the menu down, refreshes the owner and
 * the channels, and drops the singleton so the next getInstance builds a fresh one.
 */
package unnamed;

import com.ixrenia.mmorpg.wog.GameState;
import com.ixrenia.mmorpg.wog.PacketSender;

public final class BagMenuScreen
extends DualPanelMenu {
    private Screen contentView;
    private Screen itemView;
    public SlotContainer owner;
    /**
     * Cleared in onShow2, so a shown-then-closed menu is never reused.
     */
    private static BagMenuScreen instance;
    /**
     * Chooses between the two popup styles in showDetail. The constructor sets it true.
     */
    private boolean simpleMode;

    public static BagMenuScreen getInstance() {
        if (instance == null) {
            instance = new BagMenuScreen();
        }
        return instance;
    }

    /**
     * Replaces both panels on every call. The warehouse view goes at index 0 and the bag view at
     * index 1. Layout 1 is the layout that onItemSelected pairs with the put-in command.
     */
    public final void attach(SlotContainer owner) {
        this.owner = owner;
        this.itemView = new GuildWarehousePanel(this.owner);
        this.contentView = new BagPanel();
        super.setPanels(new Screen[]{this.itemView, this.contentView}, 0);
        super.layoutPanels((byte)1);
    }

    private BagMenuScreen() {
        this.simpleMode = true;
        DualPanelMenu dualPanelMenu = this;
        byte by2 = UiConstants.lineHeight;
        byte by3 = UiConstants.lineHeight;
        // Both height entries are the font height plus 4, while the other two use the fixed line
        // height.
        int n2 = UiConstants.fontHeight + 4;
        int n3 = UiConstants.fontHeight + 4;
        dualPanelMenu.setBounds(new int[]{220, 220}, new int[]{by2, n2}, new int[]{80, -1}, new int[]{by3, n3});
    }

    /**
     * destroy runs first, then the owner and the channel manager resync. Nulling instance makes
     * getInstance create a new menu next time.
     */
    public final void onShow2() {
        super.destroy();
        this.owner.updateAll();
        GameState.getInstance().channelManager.refreshAll();
        instance = null;
    }

    /**
     * Builds the command menu for the picked item. When the bag panel is modal, only BagSlot items
     * get commands, and a filled slot offers view, store and drop. Otherwise any non-null item is
     * cast to BagSlot, and a filled slot offers view and take. Empty slots (itemType null) still
     * get the layout and cancel entries.
     */
    public final void onItemSelected(ListItem listItem) {
        BagSlot bagSlot;
        if (this.contentView.isModal()) {
            if (!(listItem instanceof BagSlot)) {
                return;
            }
            bagSlot = (BagSlot)listItem;
            if (bagSlot.itemType != null) {
                super.dispatchCommand((byte)1, GameTextTranslator.getInstance().translate("VIEW"), bagSlot);
                super.dispatchCommand((byte)1, GameTextTranslator.getInstance().translate("\u653e\u5165\u4ed3\u5e93"), bagSlot.itemType);
                super.dispatchCommand((byte)2, GameTextTranslator.getInstance().translate("DROP"), bagSlot.itemType);
            }
        } else {
            if (listItem == null) {
                return;
            }
            bagSlot = (BagSlot)listItem;
            if (bagSlot.itemType != null) {
                super.dispatchCommand((byte)1, GameTextTranslator.getInstance().translate("VIEW"), bagSlot);
                
                super.dispatchCommand((byte)1, GameTextTranslator.getInstance().translate("取出物品"), bagSlot.itemType);
            }
        }
        // The two labels toggle between layouts: onAction's put-in branch switches to layout 0 and
        // the warehouse view, and the close branch switches back to layout 1 and the bag view.
        if (this.layoutMode == 1) {
            super.dispatchCommand((byte)2, GameTextTranslator.getInstance().translate("放入物品"), null);
        } else {
            super.dispatchCommand((byte)2, GameTextTranslator.getInstance().translate("关闭背包"), null);
        }
        super.dispatchCommand((byte)3, GameTextTranslator.getInstance().translate("CANCEL"), null);
        // Marked busy while the command list is open. onAction clears it once an action completes.
        super.setBusy(true);
    }

    public final void onAction(MenuItem menuItem) {
        BagSlot bagSlot;
        // Labels are compared by their translated text, so each string must translate identically
        // here and in onItemSelected.
        if (GameTextTranslator.getInstance().translate("VIEW").equals(menuItem.getLabel())) {
            if (this.contentView.isModal()) {
                bagSlot = (BagSlot)menuItem.getData();
                // In the modal case the packet carries the selected player's tile id. The other
                // branch sends subtype 3 with 0 in that position.
                ItemMenuScreen.sendItemPacket((byte)0, (byte)0, (int)GameState.getInstance().selectedPlayer.tile.id, bagSlot.slotIndex, 0L, 0, (byte)0, (short)0, (byte)0);
            } else {
                ItemMenuScreen.sendItemPacket((byte)0, (byte)3, 0, ((BagSlot)menuItem.getData()).slotIndex, 0L, 0, (byte)0, (short)0, (byte)0);
            }
        }
        if (GameTextTranslator.getInstance().translate("放入物品").equals(menuItem.getLabel())) {
            super.layoutPanels((byte)0);
            super.onScreen(this.itemView);
            PacketSender.sendThreeBytesPacket((byte)1, (byte)32, (byte)0);
        } else if (GameTextTranslator.getInstance().translate("关闭背包").equals(menuItem.getLabel())) {
            GameState.getInstance().channelManager.refreshAll();
            super.layoutPanels((byte)1);
            super.onScreen(this.contentView);
        } else if (GameTextTranslator.getInstance().translate("放入仓库").equals(menuItem.getLabel())) {
            BagSlot bagSlot2;
            if ((bagSlot2 = this.getSelectedItem2()) == null) {
                return;
            }
            bagSlot = bagSlot2;
            // Requests as many ids as the slot holds, so the whole stack is sent. A null or empty
            // result sends nothing.
            long[] lArray = bagSlot2.getFirstItems(bagSlot2.itemIds.size());
            if (lArray == null || lArray.length == 0) {
                return;
            }
            PacketSender.sendOpcodeShortLongsPacket(8281, bagSlot.slotIndex, lArray);
        } else if (GameTextTranslator.getInstance().translate("取出物品").equals(menuItem.getLabel())) {
        	BagSlot bagSlot2;
            if ((bagSlot2 = this.getSelectedItem2()) == null) {
                return;
            }
            bagSlot = bagSlot2;
            long[] lArray = bagSlot2.getFirstItems(bagSlot2.itemIds.size());
            if (lArray == null || lArray.length == 0) {
                return;
            }
            // Uses a different opcode from the store branch and adds a leading 0 byte before the
            // slot index and ids.
            PacketSender.sendOpcodeByteShortLongsPacket(8288, (byte)0, bagSlot.slotIndex, lArray);
        }
        super.setBusy(false);
    }

    /**
     * Narrows the base selection to a BagSlot, returning null for no selection or any other item
     * type.
     */
    private BagSlot getSelectedItem2() {
        ListItem listItem;
        if ((listItem = super.getSelectedItem()) != null && listItem instanceof BagSlot) {
            return (BagSlot)listItem;
        }
        return null;
    }

    public final void showDetail(ListItem listItem) {
        if (listItem == null) {
            return;
        }
        // Simple mode builds a prepared Animation from the item itself. The other mode shows a
        // text popup anchored at the active panel's minimum size.
        if (this.simpleMode) {
            Animation guiWindow2 = null;
            if (listItem.getData() instanceof Item2) {
                guiWindow2 = new Animation((Item2)listItem.getData());
                guiWindow2.prepare();
            }
            if (guiWindow2 != null) {
                super.setPopup(guiWindow2);
            }
        } else {
            Animation guiWindow2 = null;
            if (listItem.getData() instanceof Item2) {
                Item2 item2 = (Item2)listItem.getData();
                String string = item2.name;
                if (item2.bound) {
                     // Bound items get their level appended. For example, name "Sword" at level 5
                     // becomes "Sword 5级(绑)".
                     string = String.valueOf(string) + " " + item2.level+"级(绑)";
                }
                guiWindow2 = new Animation(string);
            }
            if (guiWindow2 != null) {
                guiWindow2.setPosition(super.getActivePanel().getMinWidth(), super.getActivePanel().getMinHeight());
                super.setPopup(guiWindow2);
            }
        }
    }
}
