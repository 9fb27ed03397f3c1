/*
 * Handles two server replies for the PunchScreen singleton, chosen by packetId. The first reply
 * loads the target equipment entry with its filled and total slot counts and its sub-items. It
 * also reads the cost, the player's silver, whether the material must be bought, and up to two
 * optional materials with required and owned counts, then pushes the screen. The second reply
 * reports a result: it resets the placed counts and rereads the slot counts. It rereads cost and
 * materials only while free slots remain, and it drops the alternative material when none is sent.
 * Both replies auto-place each material whose owned count covers its requirement, and both clear
 * the dialog timeout in finally.
 */
package unnamed;

import java.io.DataInputStream;

import com.ixrenia.mmorpg.wog.DialogManager;
import com.ixrenia.mmorpg.wog.GameState;

public final class PlayerDataHandler extends PacketHandler {
   @Override
   public final void handle(DataInputStream stream) {
      short slotIndex;
      if (this.packetId == 7340801) {
         DataInputStream ds = stream;

         try {
            byte success = ds.readByte();
            if (success != 1) {
               // On failure, a popup with empty title and text is pushed and the screen state is
               // left untouched.
               DialogManager.getInstance().push(new PopupDialog("", ""));
               return;
            }

            PunchScreen.getInstance().target = new StreamReader().readEffectEntry(ds);
            PunchScreen.getInstance().target.item.filledSlots = ds.readByte();
            PunchScreen.getInstance().target.item.slotCount = ds.readByte();
            PunchScreen.getInstance().target.item.subItems = new EffectEntry[ds.readByte()];

            for(slotIndex = 0; slotIndex < PunchScreen.getInstance().target.item.subItems.length; ++slotIndex) {
               // Java evaluates the constructor arguments left to right, so the byte and the two
               // ints are consumed in stream order.
               PunchScreen.getInstance().target.item.subItems[slotIndex] = new EffectEntry(10001L, new Item2(ds.readByte(), ds.readInt(), ds.readInt()));
               PunchScreen.getInstance().target.item.subItems[slotIndex].item.name = ds.readUTF();
            }

            PunchScreen.getInstance().cost = ds.readInt();
            GameState.getInstance().silver = ds.readInt();
            // The wire flag is inverted, so true on the stream means not buying.
            PunchScreen.getInstance().buying = !ds.readBoolean();
            // the material id is only sent when not buying
            int material;
            // The short-circuit matters here: when buying, the material int is never read, so the
            // next int read is the alternative material id.
            if (!PunchScreen.getInstance().buying && (material = ds.readInt()) > 0) {
               PunchScreen.getInstance().material = new Item2(ds.readByte(), material, ds.readInt());
               PunchScreen.getInstance().material.name = ds.readUTF();
               PunchScreen.getInstance().material.quality = ds.readByte();
               PunchScreen.getInstance().material.scrollPower = ds.readShort();
               // The required count arrives as a byte and is widened to short.
               PunchScreen.getInstance().materialRequired = (short)ds.readByte();
               PunchScreen.getInstance().materialOwned = ds.readShort();
            }

            // Unlike the first material, the alternative material also carries a price.
            int altMaterial = ds.readInt();
            if (altMaterial > 0) {
               PunchScreen.getInstance().altMaterial = new Item2(ds.readByte(), altMaterial, ds.readInt());
               PunchScreen.getInstance().altMaterial.name = ds.readUTF();
               PunchScreen.getInstance().altMaterial.quality = ds.readByte();
               PunchScreen.getInstance().altMaterial.price = ds.readInt();
               PunchScreen.getInstance().altMaterial.scrollPower = ds.readShort();
               PunchScreen.getInstance().altRequired = (short)ds.readByte();
               PunchScreen.getInstance().altOwned = ds.readShort();
            }

            // Example: owned 3 and required 2 places 2, while owned 1 leaves materialPlaced as it
            // was.
            if (PunchScreen.getInstance().materialOwned >= PunchScreen.getInstance().materialRequired) {
               PunchScreen.getInstance().materialPlaced = PunchScreen.getInstance().materialRequired;
            }

            if (PunchScreen.getInstance().altOwned >= PunchScreen.getInstance().altRequired) {
               PunchScreen.getInstance().altPlaced = PunchScreen.getInstance().altRequired;
            }

            ScreenManager.getInstance().pushScreen(PunchScreen.getInstance());
         } catch (Exception ex) {
         } finally {
            DialogManager.getInstance().clearTimeout();
         }
      } else if (this.packetId == 7341057) {
         DataInputStream ds = stream;

         try {
            byte success = ds.readByte();
            String msg = ds.readUTF();
            // The result message is shown on the screen whatever the outcome.
            PunchScreen.getInstance().addChild(new PopupDialog("", msg));
            if (success != 1) {
               return;
            }

            // The placed counts are reset so that the auto-place checks below start from zero.
            PunchScreen.getInstance().materialPlaced = 0;
            PunchScreen.getInstance().altPlaced = 0;
            PunchScreen.getInstance().target.item.filledSlots = ds.readByte();
            PunchScreen.getInstance().target.item.slotCount = ds.readByte();
            // Once every slot is filled, for example 4 of 4, no cost or material data follows and
            // the previous values stay.
            if (PunchScreen.getInstance().target.item.filledSlots < PunchScreen.getInstance().target.item.slotCount) {
               PunchScreen.getInstance().cost = ds.readInt();
               GameState.getInstance().silver = ds.readInt();
               PunchScreen.getInstance().buying = !ds.readBoolean();
               int material;
               if (!PunchScreen.getInstance().buying && (material = ds.readInt()) > 0) {
                  PunchScreen.getInstance().material = new Item2(ds.readByte(), material, ds.readInt());
                  PunchScreen.getInstance().material.name = ds.readUTF();
                  PunchScreen.getInstance().material.quality = ds.readByte();
                  PunchScreen.getInstance().material.scrollPower = ds.readShort();
                  PunchScreen.getInstance().materialRequired = (short)ds.readByte();
                  PunchScreen.getInstance().materialOwned = ds.readShort();
               }

               int altMaterial = ds.readInt();
               if (altMaterial > 0) {
                  PunchScreen.getInstance().altMaterial = new Item2(ds.readByte(), altMaterial, ds.readInt());
                  PunchScreen.getInstance().altMaterial.name = ds.readUTF();
                  PunchScreen.getInstance().altMaterial.quality = ds.readByte();
                  PunchScreen.getInstance().altMaterial.price = ds.readInt();
                  PunchScreen.getInstance().altMaterial.scrollPower = ds.readShort();
                  PunchScreen.getInstance().altRequired = (short)ds.readByte();
                  PunchScreen.getInstance().altOwned = ds.readShort();
               } else {
                  if (PunchScreen.getInstance().altMaterial != null) {
                     PunchScreen.getInstance().altMaterial.reset();
                     PunchScreen.getInstance().altMaterial = null;
                  }

                  PunchScreen.getInstance().altRequired = 1;
                  PunchScreen.getInstance().altOwned = 0;
               }
            }

            if (PunchScreen.getInstance().materialOwned >= PunchScreen.getInstance().materialRequired) {
               PunchScreen.getInstance().materialPlaced = PunchScreen.getInstance().materialRequired;
            }

            if (PunchScreen.getInstance().altOwned >= PunchScreen.getInstance().altRequired) {
               PunchScreen.getInstance().altPlaced = PunchScreen.getInstance().altRequired;
            }
         } catch (Exception ex) {
         } finally {
            DialogManager.getInstance().clearTimeout();
         }
      }

   }
}
