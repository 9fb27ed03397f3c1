package unnamed;

import com.ixrenia.mmorpg.wog.GameScreen;

import java.io.DataInputStream;
import java.util.Vector;

public final class GatherResultParser extends PacketHandler {
   /**
    * Field reads depend on gatherType and result, so the read order must match the packet layout
    * exactly.
    */
   public final void parse(DataInputStream stream) {
      try {
         byte result = stream.readByte();
         String message = stream.readUTF();
         byte gatherType = stream.readByte();
         long targetId = stream.readLong();
         int extraAmount = 0;
         boolean openTarget = false;
         String interruptMessage = "";
         if(gatherType == 0) {
            Actor target;
            // The gathered flag is read even when the entity is not found, which keeps the stream
            // aligned.
            if(stream.readBoolean() && (target = SceneMap.getInstance().findEntity(targetId)) != null) {
               target.markGathered();
            }

            // When the target is not opened, the interruption text follows in the packet.
            if(!(openTarget = stream.readBoolean())) {
               interruptMessage = stream.readUTF();
            }
         } else if(gatherType == 3) {
            Actor target = SceneMap.getInstance().findEntity(targetId);
            // Type 3 removes the target from the scene and carries an extra amount, which is
            // appended as one more loot row.
            SceneMap.getInstance().removeEntity(target);
            extraAmount = stream.readInt();
         }

         // On failure the loot section is not read; the finally block still hides the loading
         // indicator.
         if(result != 1) {
            GameScreen.getInstance().showDialog(new PopupDialog(GameTextTranslator.getInstance().translate("拾取失败"), message));
            return;
         }

         long lootId = stream.readLong();
         Vector items = new Vector();
         byte itemCount = stream.readByte();

         for(byte i = 0; i < itemCount; ++i) {
            byte category = stream.readByte();
            int itemId = stream.readInt();
            byte itemType = stream.readByte();
            int quantity = stream.readInt();
            String itemName = stream.readUTF();
            short iconId = stream.readShort();
            byte quality = stream.readByte();
            byte status = stream.readByte();
            LootEntry entry = new LootEntry(category, new ItemData(itemType, itemId, quantity));
            entry.item.iconId = iconId;
            entry.item.name = itemName;
            entry.item.quality = quality;
            entry.status = status;
            items.addElement(entry);
         }

         // The extra amount is shown only if there is at least one real item.
         if(items.size() > 0) {
            if(extraAmount > 0) {
               items.addElement(new LootEntry(extraAmount));
            }

            LootPanel panel = LootPanel.getInstance();
            panel.setLoot(gatherType, lootId, items);
            PanelManager.getInstance().show(panel);
         }

         if(openTarget) {
            // Assumes the target is still in the scene; a null here ends in the silent catch.
            Actor target = SceneMap.getInstance().findEntity(targetId);
            EntityInfoPanel.getInstance().setTarget((EntityInfo)target.getHost(), (byte)0);
            PanelManager.getInstance().show(EntityInfoPanel.getInstance());
         } else if(interruptMessage != null && interruptMessage.trim().length() > 0) {
            GameScreen.getInstance().showDialog(new PopupDialog(GameTextTranslator.getInstance().translate("采集中断"), interruptMessage));
         }
      } catch (Exception e) {
      } finally {
         // Runs on success, failure and exceptions alike, so the loading state always clears.
         GameScreen.getInstance().hideLoading();
      }
   }
}
