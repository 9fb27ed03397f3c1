/*
 * Handles four inventory packets that act on ItemMenu2 and its SlotContainer. Packet 2188289
 * builds or refreshes the container, sizes it, fills it and pushes the menu screen. Packet 2188545
 * updates silver and the visible slot count. Packet 2188801 places entries in the menu container
 * and removes the same ids from a channelManager slot. Packet 2189057 removes ids from a menu slot
 * and, in mode 0, places new entries into channelManager. Each branch first checks
 * DialogManager.readMessage, and its finally block clears the dialog timeout even on an early
 * return.
 */
package unnamed;

import com.ixrenia.mmorpg.wog.DialogManager;
import com.ixrenia.mmorpg.wog.GameState;

import java.io.DataInputStream;
import java.io.IOException;

public final class InventorySyncHandler extends PacketHandler {
   public final void handle(DataInputStream stream) {
      if(this.packetId == 2188289) {
         try {
            // When readMessage returns false the branch stops, but the finally block still clears
            // the timeout.
            if(!DialogManager.readMessage(stream, null)) {
               return;
            }

            stream.readUTF();
            SlotContainer slots;
            // An existing menu's container is refreshed with updateAll and reused; otherwise a new
            // one is built and attached below.
            if(ItemMenu2.hasInstance()) {
               slots = ItemMenu2.getInstance().owner;
               slots.updateAll();
            } else {
               slots = new SlotContainer();
            }

            // The two shorts are read in argument order and passed straight to resize.
            slots.resize(stream.readShort(), stream.readShort());
            byte groupCount = stream.readByte();

            // Each group gives a max count, then one item object, then a list of ids, and every
            // entry in the group shares that same item instance.
            for(byte group = 0; group < groupCount; ++group) {
               short maxCount = stream.readShort();
               Item2 item = StreamReader.readGameObject(stream);
               item.maxCount = maxCount;
               short entryCount = stream.readShort();

               for(short entry = 0; entry < entryCount; ++entry) {
                  long id = stream.readLong();
                  slots.place(new EffectEntry(id, item));
               }
            }

            // Only a newly created container is attached, because a reused one already belongs to
            // the menu.
            if(!ItemMenu2.hasInstance()) {
               ItemMenu2.getInstance().attach(slots);
            }

            ItemMenu2 menu = ItemMenu2.getInstance();
            ScreenManager.getInstance().pushScreen(menu);
         } catch (IOException e) {
            // malformed packets are dropped
         } finally {
            DialogManager.getInstance().clearTimeout();
         }
      } else if(this.packetId == 2188545) {
         try {
            if(!DialogManager.readMessage(stream, null)) {
               return;
            }

            short visibleCount = stream.readShort();
            GameState.getInstance().silver = stream.readInt();
            // The visible count is read before silver but applied after it, so a failed silver
            // read leaves the count unchanged.
            ItemMenu2.getInstance().owner.setVisibleCount((int)visibleCount);
         } catch (Exception e) {
            // malformed packets are dropped
         } finally {
            DialogManager.getInstance().clearTimeout();
         }
      } else if(this.packetId == 2188801) {
         try {
            if(!DialogManager.readMessage(stream, ItemMenu2.getInstance())) {
               return;
            }

            short slotIndex = stream.readShort();
            // The total id count comes before the groups, and the ids from every group are
            // collected into this array in stream order.
            long[] ids = new long[stream.readShort()];
            short index = 0;
            Item2 template = StreamReader.readGameObject(stream);
            byte groupCount = stream.readByte();

            for(byte group = 0; group < groupCount; ++group) {
               // Each group gets its own copy of the template, so groups can hold different max
               // counts.
               Item2 item = Item2.copy(template);
               item.maxCount = stream.readShort();
               short entryCount = stream.readShort();

               for(short entry = 0; entry < entryCount; ++entry) {
                  long id = stream.readLong();
                  EffectEntry effectEntry = new EffectEntry(id, item);
                  ids[index++] = id;
                  ItemMenu2.getInstance().owner.place(effectEntry);
               }
            }

            // The template is reset only after every group has copied it.
            template.reset();
            // The ids just placed in the menu container are removed from this channelManager slot,
            // so each entry ends up only in the menu container.
            BagSlot slot = GameState.getInstance().channelManager.getSlot(slotIndex);

            for(short k = 0; k < ids.length; ++k) {
               slot.remove(ids[k]);
            }
         } catch (IOException e) {
            // malformed packets are dropped
         } finally {
            DialogManager.getInstance().clearTimeout();
         }
      } else if(this.packetId == 2189057) {
         try {
            if(!DialogManager.readMessage(stream, ItemMenu2.getInstance())) {
               return;
            }

            byte mode = stream.readByte();
            short slotIndex = stream.readShort();
            long[] ids = new long[stream.readShort()];

            // All ids are read before any item data because the optional mode 0 payload follows
            // them in the stream.
            for(short k = 0; k < ids.length; ++k) {
               ids[k] = stream.readLong();
            }

            BagSlot slot = ItemMenu2.getInstance().owner.getSlot(slotIndex);

            for(short k = 0; k < ids.length; ++k) {
               slot.remove(ids[k]);
            }

            // Only mode 0 carries replacement entries, and any other mode just removes.
            if(mode == 0) {
               Item2 template = StreamReader.readGameObject(stream);
               byte groupCount = stream.readByte();

               for(byte group = 0; group < groupCount; ++group) {
                  Item2 item = Item2.copy(template);
                  item.maxCount = stream.readShort();
                  short entryCount = stream.readShort();

                  for(short entry = 0; entry < entryCount; ++entry) {
                     long id = stream.readLong();
                     EffectEntry effectEntry = new EffectEntry(id, item);
                     // New entries go into channelManager, the reverse direction of packet
                     // 2188801.
                     GameState.getInstance().channelManager.place(effectEntry);
                  }
               }

               template.reset();
            }
         } catch (IOException e) {
            // malformed packets are dropped
         } finally {
            DialogManager.getInstance().clearTimeout();
         }
      }
   }
}
