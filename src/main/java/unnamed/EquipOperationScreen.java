/*
 * Shows a grid of bag items for one equipment or material operation, chosen by the mode byte, and
 * acts on the item the player confirms. Either constructor places its entries into the shared
 * channelManager and then builds the ItemGridPanel from that manager's slot count and slots, so
 * placement has to finish first. Direction keys move the grid cursor and pop up the selected
 * item's hint. The confirm keys read the selected BagSlot and, depending on mode, send a request
 * packet to the game client, hand the item to EquipmentImpressScreen or EmbedPanel, or show a
 * popup. onHide refreshes the channelManager.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;

import com.ixrenia.mmorpg.wog.DialogManager;
import com.ixrenia.mmorpg.wog.GameState;

public final class EquipOperationScreen extends Panel2 implements Screen {
   /**
    * Operation selector read by both paintTitle and onKey. Each value from 0 to 13, and 101, has a
    * branch in both. Any other value gets neither a title nor an action.
    */
   private byte mode;
   /**
    * Laid out in each constructor with this screen as its listener. Its bottom edge, by plus outer
    * height, is the lower limit passed to the hint popup.
    */
   private ScrollPanel menu = new ScrollPanel();
   private ItemGridPanel itemList;
   /**
    * Hint popup for the selected item. drawContent clears it once its draw returns false, and a
    * cursor move onto an item with a hint replaces it.
    */
   private Animation dialog;

   public void drawContent(Graphics g) {
      this.menu.paint(g);
      // Drawn after the menu so it lies over it. Dropping the reference when draw reports false
      // stops further calls on it.
      if (this.dialog != null && !this.dialog.draw(g)) {
         this.dialog = null;
      }

   }

   public ListItem getTarget() {
      return null;
   }

   public void onPointer(int x, int y) {
   }

   public void onHide() {
      // Refreshes the channelManager that the constructors filled with this screen's entries.
      GameState.getInstance().channelManager.updateAll();
   }

   public boolean isModal() {
      return false;
   }

   /**
    * Starts the dialog timeout, then sends opcode 28673 with the 8-byte item id. An IOException is
    * swallowed and the packet is closed after the attempt either way, so a failed write sends
    * nothing and raises nothing.
    */
   private static void sendItemIdRequest(long itemId) {
      DialogManager.getInstance().startTimeout();
      OutgoingPacket packet = new OutgoingPacket(28673);

      try {
         packet.stream().writeLong(itemId);
         GameState.getInstance().gameClient.send(packet.toBytes());
      } catch (IOException e) {
      }

      packet.close();
   }

   /**
    * Sends opcode 28692 with a 4-byte instance id followed by one type byte, five bytes of
    * payload. onKey passes type 0 for mode 10 and type 1 for mode 13.
    */
   private static void sendItemByteRequest(int instanceId, byte type) {
      DialogManager.getInstance().startTimeout();
      OutgoingPacket packet = new OutgoingPacket(28692);

      try {
         packet.stream().writeInt(instanceId);
         packet.stream().writeByte(type);
         GameState.getInstance().gameClient.send(packet.toBytes());
      } catch (IOException e) {
      }

      packet.close();
   }

   // zero or negative ids are left out of the packet
   private static void sendRequest(int opcode, long itemId, int instanceId) {
      // Payload order is long, then int. sendRequest(28675, id, 0) writes only the 8-byte id,
      // sendRequest(28680, 0L, instanceId) writes only the 4-byte instance id, and two positive
      // values give 12 bytes.
      DialogManager.getInstance().startTimeout();
      OutgoingPacket packet = new OutgoingPacket(opcode);

      try {
         if(itemId > 0L) {
            packet.stream().writeLong(itemId);
         }
         if(instanceId > 0) {
            packet.stream().writeInt(instanceId);
         }
         GameState.getInstance().gameClient.send(packet.toBytes());
      } catch (IOException e) {
      }

      packet.close();
   }

   public void paintBottomBar(Graphics g, short x, short y, short width, short height) {
      // The left OK label matches the confirm keys -6 and -5 in onKey, and the right CLOSE label
      // matches key -7.
      UiDraw.drawLeftRightLabels(g, GameTextTranslator.getInstance().translate("OK"), GameTextTranslator.getInstance().translate("CLOSE"), x, y, width, height);
   }

   public void onKey(int key) {
      switch(key) {
      // Closes the screen without sending anything.
      case -7:
         this.destroy();
         return;
      case -6:
      case -5:
         // Confirm acts on the grid's current target. The grid was built from channelManager
         // slots, and every target is treated as a BagSlot.
         ListItem target = this.itemList.getTarget();
         // nothing selected
         if(target == null) {
            return;
         }

         BagSlot slot = (BagSlot)target;
         EffectEntry item;
         // Modes 0 to 2 all send the first entry's timestamp field as the item id through
         // sendItemIdRequest. The screen closes whether or not the slot had an entry.
         if(mode == 0) {
            // equipment to upgrade
            if((item = slot.peekFirst()) != null) {
               sendItemIdRequest(item.timestamp);
            }
            this.destroy();
         } else if(mode == 1) {
            // horse clicked
            if((item = slot.peekFirst()) != null) {
               DialogManager.getInstance().startTimeout();
               sendItemIdRequest(item.timestamp);
            }
            this.destroy();
         } else if(mode == 2) {
            // pet clicked
            if((item = slot.peekFirst()) != null) {
               DialogManager.getInstance().startTimeout();
               sendItemIdRequest(item.timestamp);
            }
            this.destroy();
         } else if(mode == 3) {
            // 打孔
            if((item = slot.peekFirst()) != null) {
               DialogManager.getInstance().startTimeout();
               // Only the 8-byte id goes out, because sendRequest drops the instanceId of 0.
               sendRequest(28675, item.timestamp, 0);
            }
            this.destroy();
         } else if(mode == 4) {
            // 镶嵌
            if((item = slot.peekFirst()) != null) {
               OutgoingPacket packet = null;
               long itemId = item.timestamp;
               int offset = 0;
               DialogManager.getInstance().startTimeout();
               packet = new OutgoingPacket(28677);

               try {
                  packet.stream().writeLong(itemId);
                  // A zero offset byte follows the id, so the payload is 9 bytes.
                  packet.stream().writeByte(offset);
                  GameState.getInstance().gameClient.send(packet.toBytes());
               } catch (IOException e) {
                  
               }

               packet.close();
            }
            this.destroy();
         } else if(mode == 6) {
            // used for EquipmentImpressScreen
            if((item = slot.peekFirst()) != null) {
               // Passes a new EffectEntry with the same timestamp and the result of Item2.copy on
               // the item. The screen closes only when an entry was present.
               EquipmentImpressScreen.getInstance().setEquipment(new EffectEntry(item.timestamp, Item2.copy(item.item)));
               this.destroy();
            }
         } else if(mode == 5) {
            // 摘除
            if((item = slot.peekFirst()) != null) {
               DialogManager.getInstance().startTimeout();

            }
            this.destroy();
         } else if(mode == 7) {
            // 铭刻材料
            Item2 material;
            // Material modes read the slot's data as an Item2 and identify it by instanceId, not
            // by an entry timestamp. With no material, the screen stays open to show the popup.
            if((material = (Item2)slot.getData()) != null) {
               sendRequest(28680, 0L, material.instanceId);
               this.destroy();
            } else {
               // The popup is added to this screen, which stays open to show it.
               super.addChild(new PopupDialog("", "材料不足，至少需要1个"));
            }
         } else if(mode == 8) {
            // 镶嵌材料
            Item2 material;
            // Needs both a material and at least one id in slot.itemIds before handing the
            // material to EmbedPanel. Otherwise the same shortage popup is shown.
            if((material = (Item2)slot.getData()) != null && slot.itemIds.size() > 0) {
               EmbedPanel.getInstance().setMaterial(material);
               this.destroy();
            } else {
               super.addChild(new PopupDialog("", "材料不足，至少需要1个"));
            }
         } else if(mode == 101) {
            // 需修理的装备
            if((item = slot.peekFirst()) != null) {
               long itemId = item.timestamp;
               DialogManager.getInstance().startTimeout();
               OutgoingPacket packet = null;
               // Sends opcode 32773 with the 8-byte id. This branch does not call destroy, so the
               // screen remains open after the request.
               packet = new OutgoingPacket(32773);

               try {
                  packet.stream().writeLong(itemId);
                  GameState.getInstance().gameClient.send(packet.toBytes());
               } catch (IOException e) {
                  
               }

               packet.close();
            }
         } else if(mode == 9) {
            // 神谕套装
            if((item = slot.peekFirst()) != null) {
               long itemId = item.timestamp;
               DialogManager.getInstance().startTimeout();
               OutgoingPacket packet = null;
               packet = new OutgoingPacket(28690);

               try {
                  packet.stream().writeLong(itemId);
                  GameState.getInstance().gameClient.send(packet.toBytes());
               } catch (IOException e) {
                  
               }

               packet.close();
            }

            this.destroy();
         } else if(mode == 10) {
            // 合成, type 0
            Item2 material;
            if((material = (Item2)slot.getData()) != null) {
               // The type byte, 0 here and 1 for mode 13, is the only difference between the two
               // branches.
               sendItemByteRequest(material.instanceId, (byte)0);
            }

            this.destroy();
         } else if(mode == 13) {
            // 合成, type 1
            Item2 material;
            if((material = (Item2)slot.getData()) != null) {
               sendItemByteRequest(material.instanceId, (byte)1);
            }

            this.destroy();
         } else if(mode == 11) {
            // 有灵魂的装备
            if((item = slot.peekFirst()) != null) {
               long itemId = item.timestamp;
               DialogManager.getInstance().startTimeout();
               OutgoingPacket packet = null;
               packet = new OutgoingPacket(28696);

               try {
                  packet.stream().writeLong(itemId);
                  GameState.getInstance().gameClient.send(packet.toBytes());
               } catch (IOException e) {
                  
               }

               packet.close();
            }

            this.destroy();
         } else if(mode == 12) {
            // 可祝福的装备
            if((item = slot.peekFirst()) != null) {
               long itemId = item.timestamp;
               DialogManager.getInstance().startTimeout();
               OutgoingPacket packet = null;
               packet = new OutgoingPacket(28704);

               try {
                  packet.stream().writeLong(itemId);
                  // Sent through packet.send() rather than through gameClient.send, which the
                  // other branches use.
                  packet.send();
               } catch (IOException e) {
                  
               }

               packet.close();
            }

            this.destroy();
         }
         return;
      case -4:
         // Key codes -4, -3, -2 and -1 map to grid directions 3, 2, 1 and 0. After the move, the
         // hint popup opens for whatever is now selected.
         this.itemList.handleKey((byte)3);
         this.openSelectedItemDialog();
         return;
      case -3:
         this.itemList.handleKey((byte)2);
         this.openSelectedItemDialog();
         return;
      case -2:
         this.itemList.handleKey((byte)1);
         this.openSelectedItemDialog();
         return;
      case -1:
         this.itemList.handleKey((byte)0);
         this.openSelectedItemDialog();
         return;
      }

   }

   /**
    * Builds the screen from ready entries. The array, each element and each element's item must be
    * non-null, since all of them are dereferenced.
    */
   public EquipOperationScreen(EffectEntry[] entries, byte mode) {
      this.mode = mode;
      (new UiUtil()).layoutPanel(this.menu, 222, -1, UiConstants.lineHeight * 5, -1, 0);
      this.menu.setListener(this);

      // Each entry's item.maxCount is overwritten with its position in the array. All entries are
      // placed before the grid is created, since the grid takes the manager's slots at that point.
      for(short i = 0; i < entries.length; ++i) {
         entries[i].item.maxCount = i;
         GameState.getInstance().channelManager.place(entries[i]);
      }

      this.itemList = new ItemGridPanel(GameState.getInstance().channelManager.slotCount, GameState.getInstance().channelManager.slots, (byte)16);
      // For mode 6, the same entries array is also given to EquipmentImpressScreen as
      // extraMaterials.
      if(mode == 6) {
         EquipmentImpressScreen.getInstance().extraMaterials = entries;
      }

   }

   public void paintTitle(Graphics g, short x, short y, short width) {
      // Anchor 17 is Graphics.TOP | Graphics.HCENTER, so each title is centred on x + width / 2
      // with its top at y. Modes 10 and 13 share one title.
      if(this.mode == 4) {
         UiDraw.drawWhiteShadowText(g, GameTextTranslator.getInstance().translate("背包中可镶嵌的装备"), x + width / 2, y, 17);
      } else if(this.mode == 6) {
         UiDraw.drawWhiteShadowText(g, GameTextTranslator.getInstance().translate("选择适合当前材料铭刻的装备"), x + width / 2, y, 17);
      } else if(this.mode == 3) {
         UiDraw.drawWhiteShadowText(g, GameTextTranslator.getInstance().translate("可打孔的装备"), x + width / 2, y, 17);
      } else if(this.mode == 0) {
         UiDraw.drawWhiteShadowText(g, GameTextTranslator.getInstance().translate("可强化的装备"), x + width / 2, y, 17);
      } else if(this.mode == 5) {
         UiDraw.drawWhiteShadowText(g, GameTextTranslator.getInstance().translate("可摘除的装备"), x + width / 2, y, 17);
      } else if(this.mode == 1) {
         UiDraw.drawWhiteShadowText(g, GameTextTranslator.getInstance().translate("强化坐骑"), x + width / 2, y, 17);
      } else if(this.mode == 8) {
         UiDraw.drawWhiteShadowText(g, GameTextTranslator.getInstance().translate("背包中的镶嵌材料"), x + width / 2, y, 17);
      } else if(this.mode == 7) {
         UiDraw.drawWhiteShadowText(g, GameTextTranslator.getInstance().translate("背包中的铭刻材料"), x + width / 2, y, 17);
      } else if(this.mode == 2) {
         UiDraw.drawWhiteShadowText(g, GameTextTranslator.getInstance().translate("背包中可强化的宠物"), x + width / 2, y, 17);
      } else if(this.mode == 101) {
         UiDraw.drawWhiteShadowText(g, GameTextTranslator.getInstance().translate("背包中需修理的装备"), x + width / 2, y, 17);
      } else if(this.mode == 9) {
         UiDraw.drawWhiteShadowText(g, GameTextTranslator.getInstance().translate("背包中的神谕套装"), x + width / 2, y, 17);
      } else if(this.mode == 10) {
         UiDraw.drawWhiteShadowText(g, GameTextTranslator.getInstance().translate("背包中可合成的材料"), x + width / 2, y, 17);
      } else if(this.mode == 13) {
         UiDraw.drawWhiteShadowText(g, GameTextTranslator.getInstance().translate("背包中可合成的材料"), x + width / 2, y, 17);
      } else if(this.mode == 11) {
         UiDraw.drawWhiteShadowText(g, GameTextTranslator.getInstance().translate("背包中有灵魂的装备"), x + width / 2, y, 17);
      } else if(this.mode == 12) {
         UiDraw.drawWhiteShadowText(g, GameTextTranslator.getInstance().translate("背包中可祝福的装备"), x + width / 2, y, 17);
      }

   }

   private void openSelectedItemDialog() {
      ListItem selected;
      // A popup opens only for a target whose hint is non-null and not blank after trim. Otherwise
      // the previous dialog, if any, stays.
      if((selected = this.itemList.getTarget()) != null && selected.getHint() != null && selected.getHint().trim().length() > 0) {
         short x = this.itemList.getCoords()[0];
         short y = this.itemList.getCoords()[1];
         // The popup's lower limit is the menu's top coordinate plus its outer height.
         int bottom = this.menu.by + this.menu.getOuterHeight();
         Item2 selectedItem;
         // Requires the target's data to be a non-null Item2. Only kind 0 items are attached to
         // the popup as its target; other kinds get the hint text alone.
         if((selectedItem = (Item2)selected.getData()).kind == 0) {
            this.dialog = new Animation(selected.getHint());
            this.dialog.target = selectedItem;
         } else {
            this.dialog = new Animation(selected.getHint());
         }

         this.dialog.show(x, y, bottom);
      }

   }

   public void onSelect(int index) {
      // Any selection in the menu resets its scroll state to 0.
      this.menu.setScrollState((byte)0);
   }

   public void paintContent(Graphics g, short x, short y, short width, short height, int flags) {
      // Bounds are reapplied on every paint, so the grid follows whatever area the caller passes.
      this.itemList.setBounds(x, y, width, height);
      this.itemList.paint(g);
   }

   /**
    * Builds the screen from material types, each with a count. counts needs at least
    * materials.length elements.
    */
   public EquipOperationScreen(Item2[] materials, short[] counts, byte mode) {
      this.mode = mode;
      (new UiUtil()).layoutPanel(this.menu, 222, -1, UiConstants.lineHeight * 5, -1, 0);
      this.menu.setListener(this);

      for(short i = 0; i < materials.length; ++i) {
         materials[i].maxCount = i;
         // Each material gets maxCount set to its index and count set to 32767, the largest short
         // value.
         materials[i].count = 32767;

         // Places one EffectEntry per unit, all sharing the same Item2 object, with ids that start
         // at 10000 again for each material. For example, counts {2, 1} places entries 10000 and
         // 10001 for material 0 and entry 10000 for material 1.
         for(short j = 0; j < counts[i]; ++j) {
            GameState.getInstance().channelManager.place(new EffectEntry(j + 10000, materials[i]));
         }
      }

      this.itemList = new ItemGridPanel(GameState.getInstance().channelManager.slotCount, GameState.getInstance().channelManager.slots, (byte)16);
      // Set here so the arrays are in place before a mode 8 confirm reaches
      // EmbedPanel.setMaterial.
      if(mode == 8) {
         EmbedPanel.getInstance().slotMaterials = materials;
         EmbedPanel.getInstance().slotValues = counts;
      }

   }

   public void setListener(ScreenListener2 listener) {
   }

   public int getMinHeight() {
      return 0;
   }

   public int getMinWidth() {
      return 0;
   }

   public void setActive(boolean active) {
   }
}
