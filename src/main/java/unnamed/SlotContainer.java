/*
 * Holds two slot lists. One is slots, which resize grows, getPage splits into 32-slot pages, and
 * whose entries past visibleCount are locked. The other is bagSlots, which starts with 50 entries
 * and takes items of kind 4. place routes an entry by its kind and treats item.maxCount as the
 * slot index, with -1 meaning "choose one"; an automatic placement writes the chosen index back
 * into maxCount.
 */
package unnamed;

import java.util.Vector;

public final class SlotContainer
{
  /**
   * This is the number of slots setVisibleCount walks; resize can set it below slots.size(),
   * because it never removes slots.
   */
  public short slotCount = 1;
  public Vector slots = new Vector(slotCount);
  private short visibleCount = 1;

  private Vector bagSlots = new Vector(10);
  public char[] nameChars;

  public SlotContainer()
  {
    initSlots();
  }

  /**
   * This only sets dimmed on every slot in both lists, whereas updateAll clears their contents.
   */
  public final void refreshAll() {
    for (int i = 0; i < this.slots.size(); i++) {
      ((BagSlot)this.slots.elementAt(i)).dimmed = true;
    }

    for (int i = 0; i < this.bagSlots.size(); i++)
      ((BagSlot)this.bagSlots.elementAt(i)).dimmed = true;
  }
  public final void updateAll()
  {
    for (int i = 0; i < this.slots.size(); i++)
      ((BagSlot)this.slots.elementAt(i)).clear();
    for (int i = 0; i < this.bagSlots.size(); i++)
      ((BagSlot)this.bagSlots.elementAt(i)).clear();
  }

  public final void setVisibleCount(int count)
  {
    this.visibleCount = ((short)count);
    for (int i = 0; i < this.slotCount; i++) {
      BagSlot bagSlot = (BagSlot)this.slots.elementAt(i);
      if (i >= this.visibleCount) bagSlot.locked = true; else
        bagSlot.locked = false;
    }
  }

  /**
   * Adds slots only when growing: slots from index slotCount to totalCount-1 are created, locked
   * past visibleCount, and setVisibleCount then relocks the whole range. With slotCount 1,
   * resize(40, 24) adds slots 1 to 39 and locks 24 to 39.
   */
  public final void resize(int totalCount, int visibleCount) {
    if (this.slotCount < totalCount) {
      for (int i = this.slotCount; i < totalCount; i++) {
        BagSlot bagSlot = new BagSlot((short)i);
        if (i >= visibleCount) bagSlot.locked = true;
        this.slots.addElement(bagSlot);
      }
    }

    this.slotCount = ((short)totalCount);
    setVisibleCount(visibleCount);
  }

  private void initSlots()
  {
    for (int i = 0; i < this.slotCount; i++) {
      BagSlot bagSlot = new BagSlot((short)i);
      if (i >= this.visibleCount) bagSlot.locked = true;
      this.slots.addElement(bagSlot);
    }

    for (int i = 0; i < 50; i++) {
      BagSlot bagSlot = new BagSlot((short)i);
      this.bagSlots.addElement(bagSlot);
    }
  }

  /**
   * Pages are 1-based with 32 slots each, so page 2 returns slots 32 to 63, trimmed to the list
   * size; a page past the end returns an empty vector.
   */
  public final Vector getPage(int pageNum)
  {
    pageNum--;
    Vector result = new Vector();
    int endIndex;
    if ((endIndex = (pageNum + 1 << 5)) > this.slots.size())
      endIndex = this.slots.size();
    for (int i = pageNum << 5; i < endIndex; i++) {
      result.addElement(this.slots.elementAt(i));
    }

    return result;
  }

  public final BagSlot getSlot(short index) {
    return (BagSlot)this.slots.elementAt(index);
  }

  /**
   * Returns a new vector holding every bag slot plus ten extra empty slots numbered after them.
   * The extras are not stored, so anything placed in them never reaches bagSlots.
   */
  public final Vector listBag()
  {
    Vector result = new Vector();
    for (int i = 0; i < this.bagSlots.size(); i++) {
      result.addElement(this.bagSlots.elementAt(i));
    }
    for (int i = 0; i < 10; i++) {
      result.addElement(new BagSlot((short)(this.bagSlots.size() + i)));
    }

    return result;
  }

  /**
   * Stacks onto the first unlocked slot that already holds an item with the same instanceId, as
   * long as that slot's itemIds are fewer than the item's count, and records the slot index in
   * maxCount.
   */
  private static boolean tryPlace(EffectEntry item, Vector slots) {
    for (short i = 0; i < slots.size(); i = (short)(i + 1)) {
      BagSlot existing;
      if (((existing = (BagSlot)slots.elementAt(i)).locked == false) && (existing.itemType != null) && (existing.itemType.instanceId == item.item.instanceId) && (item.item.count > existing.itemIds.size()))
      {
        existing.add(item);
        item.item.maxCount = i;
        return true;
      }
    }
    return false;
  }

  public final boolean place(EffectEntry item) {
    int i;
    if (item.item.kind == 4) {
      if (item.item.maxCount == -1) {
        if (tryPlace(item, this.bagSlots))
          return true;
        // When no stack is found, a new slot is appended, so auto-placing a kind 4 item never
        // fails.
        BagSlot bagSlot = new BagSlot((short)this.bagSlots.size());
        this.bagSlots.addElement(bagSlot);
        bagSlot.add(item);
        // Stores the new slot's index.
        item.item.maxCount = ((short)(this.bagSlots.size() - 1));
        return true;
      }
      if (item.item.maxCount < 0)
        return false;
      // An explicit index past the end pads bagSlots with empty slots up to it. With 50 slots and
      // index 53, slots 50 to 53 are added and the item goes into 53.
      if (item.item.maxCount >= this.bagSlots.size()) {
        for (i = this.bagSlots.size(); i <= item.item.maxCount; i++) {
          BagSlot newSlot = new BagSlot((short)i);
          this.bagSlots.insertElementAt(newSlot, newSlot.slotIndex);
        }
      }
      if (item.item.maxCount >= this.bagSlots.size())
        return false;
      ((BagSlot)this.bagSlots.elementAt(item.item.maxCount)).add(item);
      return true;
    }if (item.item.maxCount == -1) {
      if (tryPlace(item, this.slots))
        return true;
      // Every slot scanned, including the one finally taken, has dimmed set from the item's
      // selected flag; the method returns false when no unlocked empty slot is left.
      for (i = 0; i < this.slots.size(); i++) {
        BagSlot slot = (BagSlot)this.slots.elementAt(i);
        if (item.item.selected) slot.dimmed = false; else
          slot.dimmed = true;
        if ((slot.locked == false) && (slot.itemType == null)) {
          slot.add(item);
          item.item.maxCount = (short)i;
          return true;
        }
      }
      return false;
    }
    // An explicit index goes into that slot even when it is locked or already occupied.
    if ((item.item.maxCount < 0) || (item.item.maxCount >= this.slots.size()))
      return false;
    BagSlot slot = (BagSlot)this.slots.elementAt(item.item.maxCount);
    if (item.item.selected) slot.dimmed = false; else
      slot.dimmed = true;
    slot.add(item);
    return true;
  }
}
