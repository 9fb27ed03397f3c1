/*
 * Runs the guardian enhancement screen, a singleton that shows the target's portrait, its stats,
 * the material cost, the success rate, an optional protection-stone toggle and a start button.
 * Callers fill the public fields (target, material, stone and the counts) and then call onShow,
 * which sizes the scroll panel and builds the stone notice. paintContent numbers the selectable
 * rows in the order it draws them, and onKey reads tabIndex against that same order. The start row
 * sends the target's tile id and the stone choice through PacketSender. onHide resets both items
 * and drops the singleton.
 */
package unnamed;

import com.ixrenia.mmorpg.wog.GameResources;
import com.ixrenia.mmorpg.wog.PacketSender;

import javax.microedition.lcdui.Graphics;

public final class EnhanceScreen extends Panel2 implements Screen {
   private ScrollPanel container = new ScrollPanel();
   /**
    * Red warning line that names the protection stone; its text is set in onShow.
    */
   private ScrollingText infoText = new ScrollingText(100, 5, 1500);
   private static EnhanceScreen instance;
   /**
    * Selected row, from 0; it matches the order in which paintContent draws selectable rows.
    */
   private byte tabIndex = 0;
   /**
    * target, material and stone are read without null checks in onShow, onKey and paintContent, so
    * they must be set before the screen is shown.
    */
   public GuildEntry2 target = null;
   public int pendingAmount = 10;
   public Item2 material = null;
   public int requiredCount = 1;
   public int ownedCount = 2;
   public int materialPlaced = 1;
   public short baseRate = 0;
   public Item2 stone = null;
   public int ownedStones = 3;
   /**
    * Holds either 0 or stoneRequired; any positive value makes the start packet ask for stone
    * protection, and the checkmark appears once it reaches stoneRequired.
    */
   public int protectToggle = 0;
   public int stoneRequired = 1;
   /**
    * Reset at the start of each paint and bumped once per selectable row, so row numbers stay in
    * step with tabIndex.
    */
   private byte drawCounter = 0;
   private byte maxTab = 2;

   /**
    * Lazily built; because onHide sets instance to null, the next call after a close returns a new
    * screen with default field values.
    */
   public static EnhanceScreen getInstance() {
      if(instance == null) {
         instance = new EnhanceScreen();
      }

      return instance;
   }

   private EnhanceScreen() {
   }

   public final void onShow() {
      // Rows are counted from 0: two rows (stone toggle, start) normally, three when the material
      // row is added; tabIndex is clamped to maxTab - 1.
      this.maxTab = 2;
      // an extra "buy material" row appears when materials are missing
      if(this.ownedCount < this.requiredCount) {
         this.maxTab += 1;
      }

      // Eight text lines plus the 55-pixel portrait block, with one more line when the buy row
      // shows; for example, with a lineHeight of 16, two rows give 128 + 55 = 183 and three rows
      // give 199.
      int contentHeight = 8 * UiConstants.lineHeight + 50 + 5 + (this.maxTab - 2) * UiConstants.lineHeight;
      UiUtil.layoutPanel(this.container, 230, -1, contentHeight, -1, UiConstants.lineHeight * 13);
      this.container.setListener(this);
      this.infoText.setText(UiConstants.font, new StringBuffer().append("<c=0xff0000><s=0x000000>使用").append(this.stone.name).append("可使成功率翻倍，并且一旦强化失败可保护神使等级最多下降1级</s></c>").toString());
   }

   public final void onSelect(int index) {
      this.container.setScrollState((byte)0);
   }

   public final void onHide() {
      // Both items are reset before the singleton is dropped, so the next screen starts from their
      // reset state.
      if(this.material != null) {
         this.material.reset();
      }

      if(this.stone != null) {
         this.stone.reset();
      }

      instance = null;
   }

   public final void onKey(int keyCode) {
      switch(keyCode) {
      case -7:
         this.destroy();
         return;
      case -6:
      case -5:
         ShopPurchase purchase;
         // With two rows, row 0 is the stone toggle and row 1 is start.
         if(this.maxTab == 2) {
            if(this.tabIndex == 0) {
               // When the player has too few stones, this row opens a shop purchase for the stone
               // instead of toggling protection.
               if(this.ownedStones < this.stoneRequired) {
                  (purchase = new ShopPurchase((byte)7)).openBuyDialog(new ItemInfo(this.stone));
               } else if(this.protectToggle == 0) {
                  this.protectToggle = this.stoneRequired;
               } else {
                  this.protectToggle = 0;
               }
               break;
            }

            if(this.tabIndex == 1) {
               PacketSender.sendLongBoolPacket(this.target.info.tile.id, this.protectToggle > 0);
               return;
            }
         } else if(this.maxTab == 3) {
            if(this.tabIndex == 0) {
               (purchase = new ShopPurchase((byte)8)).openBuyDialog(new ItemInfo(this.material));
            }

            if(this.tabIndex == 1) {
               if(this.ownedStones < this.stoneRequired) {
                  (purchase = new ShopPurchase((byte)7)).openBuyDialog(new ItemInfo(this.stone));
               } else if(this.protectToggle == 0) {
                  this.protectToggle = this.stoneRequired;
               } else {
                  this.protectToggle = 0;
               }
            } else if(this.tabIndex == 2) {
               // If materials are still short, a popup names the missing material and no packet is
               // sent.
               if(this.ownedCount < this.requiredCount) {
                  super.addChild(new PopupDialog("提示", new StringBuffer().append(this.material.name).append("不足!").toString()));
                  return;
               }

               PacketSender.sendLongBoolPacket(this.target.info.tile.id, this.protectToggle > 0);
            }
         }
      // Fire-key paths that do not return fall into this break.
      case -4:
      case -3:
      default:
         break;
      case -2:
         // A byte increment followed by a clamp; for example, with maxTab 2, tabIndex 1 becomes 2
         // and is clamped back to 1, so the last row stays selected.
         ++this.tabIndex;
         if(this.tabIndex > this.maxTab - 1) {
            this.tabIndex = (byte)(this.maxTab - 1);
         }

         this.container.setScrollState((byte)2);
         break;
      case -1:
         --this.tabIndex;
         if(this.tabIndex < 0) {
            this.tabIndex = 0;
         }

         this.container.setScrollState((byte)1);
      }

   }

   public final void drawContent(Graphics g) {
      this.container.paint(g);
   }

   public final void onPointer(int x, int y) {
   }

   public final void paintBottomBar(Graphics g, short x, short y, short width, short height) {
      UiDraw.drawLeftRightLabels(g, null, GameTextTranslator.getInstance().translate("CLOSE"), x, y, width, height);
   }

   public final void paintTitle(Graphics g, short x, short y, short width) {
      UiDraw.drawWhiteShadowText(g, GameTextTranslator.getInstance().translate("守护者强化"), x + width / 2, y + 1, 17);
   }

   public final void paintContent(Graphics g, short x, short y, short width, short height, int scrollOffset) {
      g.setClip(x, y, width, height);
      this.drawCounter = 0;
      int rowY = y + scrollOffset;
      UiDraw.drawColorText(g, 11848669, this.target.info.title, x, rowY, 20);
      rowY = rowY + UiConstants.lineHeight;
      UiDraw.fillColorRect(g, 2897992, x, rowY, 50, 55);
      UiDraw.drawColorRect(g, 10261113, x, rowY, 50, 55);
      // The tile is stopped and drawn centred at the bottom edge of the 50x55 box, and the clip is
      // restored afterwards because its draw may change it.
      this.target.info.tile.stop();
      this.target.info.tile.draw(g, x + 25, rowY + 55, (byte)0);
      g.setClip(x, y, width, height);
      UiDraw.drawColorText(g, 11848669, new StringBuffer().append(GameTextTranslator.getInstance().translate("忠诚度:")).append(this.target.capacity).toString(), x + 50 + 2, rowY, 20);
      UiDraw.drawColorText(g, 11848669, new StringBuffer().append(GameTextTranslator.getInstance().translate("强化:")).append("+").append(this.target.rank).toString(), x + 50 + 2, rowY + UiConstants.lineHeight, 20);
      rowY = rowY + 55;
      ItemGridPanel.drawRichText(g, 16777215, UiUtil.costText(this.pendingAmount).toCharArray(), x, rowY, width, 0);
      rowY = rowY + UiConstants.lineHeight;
      UiDraw.drawShadowText(g, 11848669, GameTextTranslator.getInstance().translate("使用如下材料进行强化:"), x, rowY, 20);
      rowY = rowY + UiConstants.lineHeight;
      UiDraw.drawFramedRect(g, x, rowY, 16, 16);
      if(this.materialPlaced > 0) {
         this.material.drawIcon(g, x, rowY);
      }

      // The count badge is drawn only when more than one item is needed.
      if(this.requiredCount > 1) {
         UiDraw.drawNumber(g, GameResources.smallNumbersIcon, this.requiredCount, x + 16, rowY + 16 - GameResources.smallNumbersIcon.getHeight(), 8);
      }

      UiDraw.drawColorText(g, 16776960, new StringBuffer().append(this.material.name).append("(").append(this.ownedCount).append("/").append(this.requiredCount).append(")").toString(), x + 16 + 4, rowY, 20);
      rowY = rowY + UiConstants.lineHeight;
      // The buy row takes the first selectable number, which matches row 0 in onKey's three-row
      // branch.
      if(this.ownedCount < this.requiredCount) {
         UiDraw.drawTitledBox(g, this.tabIndex == this.drawCounter++, GameTextTranslator.getInstance().translate(new StringBuffer().append("购买\"").append(this.material.name).append("\"").toString()), x, rowY, 0);
         rowY = rowY + UiConstants.lineHeight;
      }

      short rate = 0;
      // The rate shows 0% unless the material is placed and enough of it is owned; for example, a
      // baseRate of 8500 shows 85%, and 12000 is capped at 100%.
      if(this.materialPlaced > 0 && this.ownedCount >= this.requiredCount) {
         rate = this.baseRate;
      }

      // the rate is stored scaled by 100; shown as a percentage capped at 100
      int percent;
      if((percent = rate / 100) > 100) {
         percent = 100;
      }

      ItemGridPanel.drawRichText(g, 16777215, new StringBuffer().append("<c=0xB4CBDD>").append(GameTextTranslator.getInstance().translate("Success Rate:")).append("</c><c=0xFFFFFF>").append(percent).append("%</c>").toString().toCharArray(), x, rowY, width, 0);
      rowY = rowY + UiConstants.lineHeight;
      String useLabel = new StringBuffer().append(GameTextTranslator.getInstance().translate("Use")).append(this.stone.name).toString();
      UiDraw.drawShadowText(g, 11848669, useLabel, x, rowY, 20);
      // The stone box sits just to the right of the label, 4 pixels past its measured width.
      int boxOffset = ItemGridPanel.stringWidth(g.getFont(), useLabel) + 4;
      UiDraw.drawFramedRect(g, x + boxOffset, rowY, 16, 16);
      UiDraw.fillColorRect(g, 9078142, x + boxOffset, rowY, 1, 15);
      UiDraw.fillColorRect(g, 12829117, x + boxOffset, rowY, 16, 1);
      UiDraw.fillColorRect(g, 856345, x + boxOffset + 16, rowY, 1, 16);
      UiDraw.fillColorRect(g, 856345, x + boxOffset, rowY + 16, 17, 1);
      // With enough stones this row is a checkbox that is highlighted when selected; otherwise a
      // buy button takes the same row number.
      if(this.ownedStones >= this.stoneRequired) {
         if(this.tabIndex == this.drawCounter++) {
            UiDraw.fillColorRect(g, 16777215, x + boxOffset, rowY, 16, 16);
         }

         if(this.protectToggle >= this.stoneRequired) {
            g.drawImage(GameResources.checkmarkIcon, x + boxOffset + 8, rowY + 8, 3);
         }
      } else {
         UiDraw.drawTitledBox(g, this.tabIndex == this.drawCounter++, GameTextTranslator.getInstance().translate("购买"), x + 16 + boxOffset + 3, rowY, 0);
      }

      rowY = rowY + UiConstants.lineHeight;
      this.infoText.draw(g, 16777215, x, rowY, width);
      rowY = rowY + UiConstants.lineHeight;
      // Start is always the last selectable row, so its number is maxTab - 1.
      UiDraw.drawTitledBox(g, this.tabIndex == this.drawCounter++, GameTextTranslator.getInstance().translate("开始强化"), x, rowY, 0);
      // The clip is widened back to 240x320 so that later drawing is not held to the content area.
      g.setClip(0, 0, 240, 320);
   }

   public final void setListener(ScreenListener2 listener) {
   }

   public final void setActive(boolean active) {
   }

   public final boolean isModal() {
      return false;
   }

   public final ListItem getTarget() {
      return null;
   }

   public final int getMinWidth() {
      return 0;
   }

   public final int getMinHeight() {
      return 0;
   }
}
