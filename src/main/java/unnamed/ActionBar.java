/*
 * Keeps two pages of nine action slots keyed by the digit key codes '1' to '9'. Slots are built
 * with numbers 0–8 on the first page and 9–17 on the second, and lookups by slot type search both
 * pages. setItem puts an item on the current page, clears any other slot holding the same kind and
 * reports the change to the server. rebuildLists sorts the slots' spells and items into two lists.
 * draw shows the current page and advances the cooldowns of the spells in the scene's cache. The
 * page and cursor fields are shared by useSlot, getCurrentItem, draw and getBarWidth, so changing
 * the page also changes which slots those act on.
 */
package unnamed;

import com.ixrenia.mmorpg.wog.GameResources;
import com.ixrenia.mmorpg.wog.GameState;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class ActionBar {
   /**
    * Created eagerly, so the constructor and its reset have run before any caller can reach
    * getInstance.
    */
   private static ActionBar instance = new ActionBar();
   public int selected;
   /**
    * One table per page, mapping a Byte key code to its ActionSlot; togglePage cycles through the
    * length of this array.
    */
   private Hashtable[] slotMaps = new Hashtable[2];
   /**
    * Index into slotMaps for the visible page; togglePage keeps it at 0 or 1.
    */
   private byte page = 0;
   /**
    * Both the key lookup and the size of a page come from this array: its nine entries give each
    * page nine slots, and doubling its length gives the 18 slot types that rebuildLists scans.
    */
   public final byte[] keyCodes = new byte[]{'1', '2', '3', '4', '5', '6', '7', '8', '9'};
   public Measurable[] items = new Measurable[11];
   public Vector activeList = new Vector();
   public Vector passiveList = new Vector();
   /**
    * Position 0–8 on the visible page; nextCursor and previousCursor wrap it at both ends.
    */
   private byte cursor = 0;

   private ActionBar() {
      this.items[0] = new ActionItem((byte)1);
      this.items[1] = new ActionItem((byte)0, (byte)0);
      this.items[2] = new ActionItem((byte)0, (byte)1);
      this.items[3] = new ActionItem((byte)0, (byte)3);
      this.items[4] = new ActionItem((byte)0, (byte)2);
      this.items[5] = new TargetSelector();
      this.items[6] = new ActionItem((byte)2);
      this.items[7] = new ActionItem((byte)3);
      this.items[8] = new ActionItem((byte)4);
      this.items[9] = new ActionItem((byte)5);
      this.items[10] = new ActionItem((byte)6);
      this.reset();
   }

   /**
    * Replaces both tables with new ones, so the earlier slot objects and their contents are
    * dropped, and empties both derived lists.
    */
   public final void reset() {
      this.slotMaps[0] = new Hashtable(this.keyCodes.length);

      for(byte index = 0; index < this.keyCodes.length; ++index) {
         ActionSlot slot;
         if((slot = (ActionSlot)this.slotMaps[0].get(new Byte(this.keyCodes[index]))) == null) {
            this.slotMaps[0].put(new Byte(this.keyCodes[index]), new ActionSlot(index));
         } else {
            slot.takeIds();
         }
      }

      this.slotMaps[1] = new Hashtable(this.keyCodes.length);

      // the second page continues the slot numbering after the first one
      for(byte index = 0; index < this.keyCodes.length; ++index) {
         ActionSlot slot;
         if((slot = (ActionSlot)this.slotMaps[1].get(new Byte(this.keyCodes[index]))) == null) {
            // For example, key '1' on this page gets slot number 9 and key '9' gets 17.
            this.slotMaps[1].put(new Byte(this.keyCodes[index]), new ActionSlot((byte)(index + this.keyCodes.length)));
         } else {
            slot.takeIds();
         }
      }

      this.activeList.removeAllElements();
      this.passiveList.removeAllElements();
   }

   /**
    * When slotId differs from selected, starts the cooldown of every spell in the scene cache
    * whose effectId isn't slotId, using the scene's current focus; an equal slotId changes
    * nothing.
    */
   public final void setSelectedSlot(int slotId) {
      if(slotId != this.selected) {
         Enumeration spells = SceneMap.getInstance().tileCache.elements();

         while(spells.hasMoreElements()) {
            Spell spell;
            if(slotId != (spell = (Spell)spells.nextElement()).effectId) {
               spell.startCooldown(SceneMap.getInstance().getFocus());
            }
         }
      }
   }

   public static ActionBar getInstance() {
      return instance;
   }

   /**
    * Scans slot types 0 to 17 (keyCodes.length << 1). The result of findSlot is used without a
    * null check, so every type must exist, as reset makes sure. Spells go to activeList when
    * targetFilters[1] is set and autoTarget is off; Item2 entries go to passiveList when
    * targetMask[2] is set and actionSubtype isn't 1.
    */
   public final void rebuildLists() {
      this.activeList.removeAllElements();
      this.passiveList.removeAllElements();

      for(byte index = 0; index < this.keyCodes.length << 1; ++index) {
         ActionSlot slot;
         if((slot = this.findSlot(index)).owner instanceof Spell) {
            Spell spell = (Spell)slot.owner;
            if(spell.targetFilters[1] && !spell.autoTarget) {
               this.activeList.addElement(slot.owner);
            }
         } else if(slot.owner instanceof Item2) {
            Item2 item;
            if((item = (Item2)slot.owner).targetMask[2] && item.actionSubtype != 1) {
               this.passiveList.addElement(slot.owner);
            }
         }
      }

      // a single pass that moves longer cooldowns towards the front
      for(byte index = 0; index < this.activeList.size() - 1; ++index) {
         Spell current = (Spell)this.activeList.elementAt(index);
         Spell next;
         // A single pass, not a full sort: cooldowns [1, 2, 3] become [2, 1, 3] after index 0 and
         // [2, 3, 1] after index 1, so only the shortest cooldown is sure to end up last.
         if((next = (Spell)this.activeList.elementAt(index + 1)).cooldown > current.cooldown) {
            this.activeList.setElementAt(next, index);
            this.activeList.setElementAt(current, index + 1);
         }
      }

   }

   /**
    * Goes through the keys in order and tries the page-0 slot before the page-1 slot for each. It
    * stops at the first slot whose removeId reports success, so at most one slot loses the id.
    */
   public final void updateCooldowns(long id) {
      for(byte index = 0; index < this.keyCodes.length; ++index) {
         ActionSlot firstSlot;
         if((firstSlot = this.getSlot(0, this.keyCodes[index])).removeId(id)) {
            return;
         }

         ActionSlot secondSlot;
         if((secondSlot = this.getSlot(1, this.keyCodes[index])).removeId(id)) {
            return;
         }
      }

   }

   /**
    * The key is cast to byte to match the Byte keys stored by reset; a key code outside the table
    * gives null.
    */
   private ActionSlot getSlot(int pageIndex, int keyCode) {
      return (ActionSlot)this.slotMaps[pageIndex].get(new Byte((byte)keyCode));
   }

   /**
    * Removes the cache entry under the spell's effectId and then puts the spell in. Anything that
    * isn't a Spell leaves the cache unchanged.
    */
   private static void moveToActive(Measurable item) {
      if(item instanceof Spell) {
         Spell spell = (Spell)item;
         SceneMap.getInstance().tileCache.remove(spell.effectId);
         SceneMap.getInstance().tileCache.put(spell);
      }

   }

   /**
    * Fills the first slot whose type matches, checking page 0 before page 1 for each key, then
    * refreshes the lists and the cache. Unlike setItem, it sends nothing to the server, and it
    * does nothing when no slot matches.
    */
   public final void setItemBySlot(byte slotType, Measurable item, Vector data) {
      for(byte index = 0; index < this.keyCodes.length; ++index) {
         ActionSlot firstSlot;
         if((firstSlot = this.getSlot(0, this.keyCodes[index])).type == slotType) {
            firstSlot.attach(item, data);
            this.rebuildLists();
            moveToActive(item);
            return;
         }

         ActionSlot secondSlot;
         if((secondSlot = this.getSlot(1, this.keyCodes[index])).type == slotType) {
            secondSlot.attach(item, data);
            this.rebuildLists();
            moveToActive(item);
            return;
         }
      }

   }

   /**
    * Returns null when no slot on either page has this type. getItem checks for that, but
    * rebuildLists and getCurrentItem don't.
    */
   public final ActionSlot findSlot(byte slotType) {
      for(byte index = 0; index < this.keyCodes.length; ++index) {
         ActionSlot firstSlot;
         if((firstSlot = this.getSlot(0, this.keyCodes[index])).type == slotType) {
            return firstSlot;
         }

         ActionSlot secondSlot;
         if((secondSlot = this.getSlot(1, this.keyCodes[index])).type == slotType) {
            return secondSlot;
         }
      }

      return null;
   }

   /**
    * Negative types return null without searching.
    */
   public final Measurable getItem(byte slotType) {
      if(slotType < 0) {
         return null;
      } else {
         ActionSlot slot;
         return (slot = this.findSlot(slotType)) != null?(Measurable)slot.owner:null;
      }
   }

   /**
    * A null item empties the slot under keyCode on the current page if the slot holds something.
    * Any other item first takes the same kind out of every slot on both pages, so it ends up in
    * exactly one slot. It is then placed and reported with category 2 for a Spell, 1 for an Item2
    * and 0 otherwise.
    */
   public final void setItem(int keyCode, Measurable item, Vector data) {
      if(item == null) {
         ActionSlot slot;
         if((slot = this.getSlot(this.page, keyCode)).owner != null) {
            slot.takeIds();
         }

      } else {
         ActionSlot slot;
         Measurable existing;
         // the same item may sit in only one slot on either page
         for(byte index = 0; index < this.keyCodes.length; ++index) {
            existing = (slot = this.getSlot(0, this.keyCodes[index])).owner != null?(Measurable)slot.owner:null;
            if(existing != null && existing.getKind() == item.getKind()) {
               slot.takeIds();
            }

            existing = (slot = this.getSlot(1, this.keyCodes[index])).owner != null?(Measurable)slot.owner:null;
            if(existing != null && existing.getKind() == item.getKind()) {
               slot.takeIds();
            }
         }

         // This is looked up again after the clearing loop, which may already have emptied this
         // very slot if it held the same kind.
         slot = this.getSlot(this.page, keyCode);
         slot.attach(item, data);
         moveToActive(item);
         byte slotType = slot.type;
         if(item instanceof Spell) {
            sendSlotUpdate(slotType, (byte)2, item.getKind());
         } else if(item instanceof Item2) {
            sendSlotUpdate(slotType, (byte)1, item.getKind());
         } else {
            sendSlotUpdate(slotType, (byte)0, item.getKind());
         }

      }
   }

   /**
    * Packet 8196 carries the slot type byte, the category byte and the item kind as an int. An
    * IOException is dropped without a retry, and the packet is closed on every path.
    */
   private static void sendSlotUpdate(byte slotType, byte itemKind, int itemId) {
      OutgoingPacket packet = new OutgoingPacket(8196);

      try {
         packet.stream().writeByte(slotType);
         packet.stream().writeByte(itemKind);
         packet.stream().writeInt(itemId);
         GameState.getInstance().gameClient.send(packet.toBytes());
      } catch(IOException e) {
         ;
      } finally {
         packet.close();
      }

   }

   public final void useSlot(byte keyCode) {
      ActionSlot slot;
      (slot = this.getSlot(this.page, keyCode)).use();
   }

   /**
    * Steps 0 → 1 → 0; the wrap uses the length of slotMaps, so a third table would join the cycle.
    */
   public final void togglePage() {
      ++this.page;
      if(this.page > this.slotMaps.length - 1) {
         this.page = 0;
      }

   }

   /**
    * Moving past the ninth slot wraps to the first, for example 8 → 0.
    */
   public final Measurable nextCursor() {
      ++this.cursor;
      if(this.cursor > this.keyCodes.length - 1) {
         this.cursor = 0;
      }

      return this.getCurrentItem();
   }

   /**
    * Turns the cursor into a slot type; on the second page 9 is added, so cursor 2 selects type
    * 11.
    */
   public final Measurable getCurrentItem() {
      ActionSlot slot;
      if(this.page == 0) {
         slot = this.findSlot(this.cursor);
      } else {
         slot = this.findSlot((byte)(this.keyCodes.length + this.cursor));
      }

      return (Measurable)slot.owner;
   }

   /**
    * Moving back from the first slot wraps to the last, for example 0 → 8.
    */
   public final Measurable previousCursor() {
      --this.cursor;
      if(this.cursor < 0) {
         this.cursor = (byte)(this.keyCodes.length - 1);
      }

      return this.getCurrentItem();
   }

   /**
    * Each slot draws its background, the icon inset by 3 pixels and its number (index + 1), plus a
    * 14×14 frame when it is under the cursor and showCursor is set. x moves on by the background's
    * width, so after the loop it marks the right edge, where the page marks and the end piece are
    * drawn.
    */
   public final void draw(Graphics g, int x, int y, boolean showCursor) {
      for(int index = 0; index < this.keyCodes.length; ++index) {
         ActionSlot slot = this.getSlot(this.page, this.keyCodes[index]);
         g.drawImage(GameResources.toolbar1Icon, x, y, 0);
         slot.renderIcon(g, x + 3, y + 3, -1);
         UiDraw.drawDigitString(g, GameResources.smallNumbersIcon, 5, String.valueOf(index + 1), x + 3, y + 3);
         if(this.cursor == index && showCursor) {
            UiDraw.drawSelectionFrame(g, x + 3, y + 3, 14, 14);
         }

         x += GameResources.toolbar1Icon.getWidth();
      }

      // page indicator: the upper mark is lit for the first page, the lower one for the second
      if(this.page == 0) {
         UiDraw.fillColorRect(g, 16115062, x + 3, y + 2, 3, 3);
         UiDraw.fillColorRect(g, 7165457, x + 3, y + 17, 3, 3);
      } else {
         UiDraw.fillColorRect(g, 7165457, x + 3, y + 2, 3, 3);
         UiDraw.fillColorRect(g, 16115062, x + 3, y + 17, 3, 3);
      }

      g.drawImage(GameResources.toolbar2Icon, x, y, 0);
      // Spell cooldowns advance only here, so they progress only while the bar is being drawn.
      Enumeration spells = SceneMap.getInstance().tileCache.elements();

      while(spells.hasMoreElements()) {
         Spell spell;
         (spell = (Spell)spells.nextElement()).updateCooldown();
      }

   }

   public static int getSlotHeight() {
      return GameResources.toolbar1Icon.getHeight();
   }

   /**
    * Matches the layout in draw: the slots on the current page times the slot width, plus the end
    * piece.
    */
   public final int getBarWidth() {
      return this.slotMaps[this.page].size() * GameResources.toolbar1Icon.getWidth() + GameResources.toolbar2Icon.getWidth();
   }
}
