/*
 * Holds item details for a shop purchase; the Item2 constructor copies the instance id, the name
 * and the price, which goes into stackLimit.
 */
package unnamed;

public final class ItemInfo {
   public int itemId = 0;
   public String itemName = "";
   public int stackLimit = 5;
   public int quantity = 0;
   public int slotIndex = 1;

   public ItemInfo() {
   }

   public ItemInfo(Item2 item) {
      this.itemId = item.instanceId;
      this.itemName = item.name;
      this.stackLimit = item.price;
   }
}
