/*
 * Shows HP and MP bars, a boxed list of attributes and extra attribute lines, and in mode 0 lets
 * the player spread free points before saving or resetting them. load stores the values, zeroes
 * the per-row additions and precomputes contentHeight, and it must run before paint draws
 * anything. handleKey moves the cursor, scrolls by whole lines and changes additions on the + and
 * - buttons. On the save or reset button it starts the dialog timeout and sends packet 8341 with
 * each row's added points, or packet 8343.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;

import com.ixrenia.mmorpg.wog.DialogManager;
import com.ixrenia.mmorpg.wog.GameState;

public final class StatPointPanel implements Panel {
   /**
    * Points granted by the last load; the spendable amount is this minus the sum of addedPoints.
    */
   private int freePoints = 0;
   /**
    * load reads this for the height before setting it, so the first load counts the button row
    * only when freePoints is above 0.
    */
   private boolean hasReset = false;
   private int curHp;
   private int maxHp;
   private int curMp;
   private int maxMp;
   /**
    * Only mode 0 shows the spendable-points line and the buttons; load reads it for the height, so
    * set it before load.
    */
   public byte mode;
   private byte[] attrIds;
   private int[] attrValues;
   /**
    * Points added per attribute row, parallel to attrIds and attrValues, and never below 0.
    */
   private int[] addedPoints;
   private byte[] extraIds;
   private int[] extraValues;
   private int width = 0;
   private int visibleHeight = 0;
   private int x = 0;
   private int y = 0;
   private int contentHeight = 0;
   // Even values select an attribute's "+" button, odd values its "-" button;
   // attrValues.length * 2 and the value after it select the save/reset buttons.
   private byte cursor = 0;
   private boolean focused;
   /**
    * Zero or negative; paint shifts everything up by it, down to visibleHeight - contentHeight.
    */
   private int scrollOffset = 0;

   public final void load(int freePoints, int[] resources, byte[] attrIds, int[] attrValues, byte[] extraIds, int[] extraValues, byte[] flags) {
      this.freePoints = freePoints;
      this.curHp = resources[0];
      this.maxHp = resources[1];
      this.curMp = resources[2];
      this.maxMp = resources[3];
      this.attrIds = attrIds;
      this.attrValues = attrValues;
      // A new zeroed array on each load, so unsaved additions are dropped.
      this.addedPoints = new int[this.attrIds.length];
      this.extraIds = extraIds;
      this.extraValues = extraValues;
      StatPointPanel panel = this;
      // total height of everything painted: bars, free points line, attribute box, buttons, extras
      int height = 2 * UiConstants.lineHeight;
      if(panel.mode == 0) {
         height += UiConstants.lineHeight;
      }

      // The 10 here and the 5 below mirror the box padding and the gap after the box in paint.
      // With lineHeight 20, mode 0, 3 attributes, free points and one extra: 40 + 20 + 70 + 5 + 25
      // + 20 = 180.
      height += UiConstants.lineHeight * panel.attrValues.length + 10;
      height += 5;
      if(panel.mode == 0) {
         if(panel.freePoints > 0 || panel.hasReset) {
            height += UiConstants.lineHeight + 5;
         }
      }

      height += panel.extraIds.length * UiConstants.lineHeight;
      panel.contentHeight = height;
      this.hasReset = true;
   }

   public final String getTitle() {
      return GameTextTranslator.getInstance().translate("FIGHTING");
   }

   public final void setBounds(int x1, int y1, int width1, int height1) {
      this.x = x1;
      this.y = y1;
      this.width = width1;
      this.visibleHeight = height1;
   }

   private int getRemainingPoints() {
      int total = 0;

      for(byte idx = 0; idx < this.addedPoints.length; ++idx) {
         total += this.addedPoints[idx];
      }

      // With freePoints 5 and additions {2, 1, 0}, 2 remain.
      return this.freePoints - total;
   }

   public final void paint(Graphics g) {
      // Nothing is drawn until load has supplied the arrays.
      if(this.attrIds == null) {
         return;
      }

      int left = this.x + 2;
      int top = this.y + this.scrollOffset;
      this.drawBar(g, 16711680, "HP:", left, top, this.curHp, this.maxHp);
      top += UiConstants.lineHeight;
      this.drawBar(g, 255, "MP:", left, top, this.curMp, this.maxMp);
      top += UiConstants.lineHeight;
      if(this.mode == 0) {
         // Shows the remaining points rather than freePoints, so the figure drops as + is pressed.
         ItemGridPanel.drawRichText(g, 11848669, ("<s=0x000000>" + GameTextTranslator.getInstance().translate("\u53ef\u5206\u914d\u70b9\u6570\uff1a") + "<c=0xff0000>" + this.getRemainingPoints() + "</c></s>").toCharArray(), left, top, this.width, 0);
         top += UiConstants.lineHeight;
      }

      int boxWidth = this.width - 5;
      int boxHeight = this.attrValues.length * UiConstants.lineHeight + 10;
      // The fill is inset by one pixel so the border drawn next frames it.
      UiDraw.fillColorRect(g, 2366742, left + 1, top + 1, boxWidth - 2, boxHeight - 2);
      UiDraw.drawColorRect(g, 6707525, left, top, boxWidth, boxHeight);
      int rowY = top + 4;

      for(byte idx = 0; idx < this.attrValues.length; ++idx) {
         UiDraw.drawShadowText(g, 11848669, GameState.attributeNames[this.attrIds[idx]], left + 2, rowY, 20);
         int labelWidth = ItemGridPanel.stringWidth(g.getFont(), GameState.attributeNames[this.attrIds[idx]]) + 2;
         // Leaves 80 pixels right of the value for the + and - buttons.
         int valueWidth = this.width - labelWidth - 80;
         if(this.addedPoints[idx] > 0 && this.mode == 0) {
            UiDraw.drawSelectableItemDefault(g, false, this.attrValues[idx] + "+" + this.addedPoints[idx], left + 2 + labelWidth, rowY, valueWidth);
         } else {
            UiDraw.drawSelectableItemDefault(g, false, this.attrValues[idx] + "", left + 2 + labelWidth, rowY, valueWidth);
         }

         if(this.mode == 0) {
            // Row idx owns cursor idx*2 for + and idx*2+1 for -, so row 2 uses 4 and 5.
            int plusWidth = UiDraw.drawTitledBox(g, this.cursor == idx << 1 && this.focused, GameTextTranslator.getInstance().translate("+"), left + 2 + labelWidth + valueWidth + 2, rowY, 30)[0] + 4;
            UiDraw.drawTitledBox(g, this.cursor == (idx << 1) + 1 && this.focused, GameTextTranslator.getInstance().translate("-"), left + 2 + labelWidth + valueWidth + 2 + plusWidth, rowY, 30);
         }

         rowY += UiConstants.lineHeight;
      }

      int nextY = top + (boxHeight + 5);
      if(this.mode == 0) {
         boolean buttonShown = false;
         int saveWidth = 0;
         if(this.freePoints > 0) {
            // Save appears only when there are free points and takes cursor attrValues.length*2.
            saveWidth = UiDraw.drawTitledBox(g, this.cursor == this.attrValues.length << 1 && this.focused, GameTextTranslator.getInstance().translate("\u4fdd\u5b58\u6f5c\u529b\u70b9"), left, nextY, 0)[0] + 4;
            buttonShown = true;
         }

         if(this.hasReset) {
            if(this.freePoints > 0) {
               // Reset takes the next cursor value after save, or save's own value when save is
               // hidden; saveWidth is then 0, so it starts at left.
               UiDraw.drawTitledBox(g, this.cursor == 1 + (this.attrValues.length << 1) && this.focused, GameTextTranslator.getInstance().translate("\u91cd\u7f6e\u6f5c\u529b\u70b9"), left + saveWidth, nextY, 0);
            } else {
               UiDraw.drawTitledBox(g, this.cursor == this.attrValues.length << 1 && this.focused, GameTextTranslator.getInstance().translate("\u91cd\u7f6e\u6f5c\u529b\u70b9"), left + saveWidth, nextY, 0);
            }

            buttonShown = true;
         }

         if(buttonShown) {
            nextY += UiConstants.lineHeight + 5;
         }
      }

      for(byte idx = 0; idx < this.extraIds.length; ++idx) {
         ItemGridPanel.drawRichText(g, 11848669, (GameState.attributeNames[this.extraIds[idx]] + ":" + this.extraValues[idx]).toCharArray(), left, nextY, this.width, 0);
         nextY += UiConstants.lineHeight;
      }
   }

   private void drawBar(Graphics g, int color, String label, int left, int top, int value, int max) {
      // The width is measured from the EXP label for every bar, so the HP and MP bars start at the
      // same x.
      int labelWidth = ItemGridPanel.stringWidth(g.getFont(), GameTextTranslator.getInstance().translate("EXP:")) + 4;
      UiDraw.drawShadowText(g, 11848669, GameTextTranslator.getInstance().translate(label), left, top, 20);
      int barWidth = this.width - labelWidth - 15;
      UiDraw.drawProgressBar(g, 4465152, 16777215, color, left + labelWidth, top + 3, barWidth, UiConstants.fontHeight - 5, value, max);
      String text = value + "/" + max;
      ItemGridPanel.stringWidth(g.getFont(), text);
      UiDraw.drawColorText(g, 0, text, left + labelWidth + barWidth / 2, top + 2, 17);
   }

   public final void refresh() {
   }

   private boolean moveCursor(byte direction) {
      if(direction == 1) {
         if(this.attrValues == null) {
            return false;
         }

         // Down with 3 attributes: cursors 0 to 4 move two to the same button on the next row,
         // with 4 landing on save at 6; cursor 5 reaches 6 through the next check.
         if(this.cursor >= 0 && this.cursor <= this.attrValues.length - 1 << 1) {
            this.cursor = (byte)(this.cursor + 2);
            return true;
         }

         if(this.cursor == -1 || this.cursor == (this.attrValues.length << 1) - 1) {
            ++this.cursor;
            return true;
         }
      } else if(direction == 0) {
         if(this.attrValues == null) {
            return false;
         }

         // Up moves two back from 2 up to the save value; cursors 0 and 1 and the reset value stay
         // put and return false.
         if(this.cursor <= this.attrValues.length << 1 && this.cursor >= 2) {
            this.cursor = (byte)(this.cursor - 2);
            return true;
         }

         if(this.cursor == 1) {
            return false;
         }
      } else {
         // Left always returns true: reset goes to save and a - button goes to its +.
         if(direction == 2) {
            if(this.cursor == (this.attrIds.length << 1) + 1) {
               this.cursor = (byte)(this.attrIds.length << 1);
            } else if(this.cursor % 2 == 1) {
               --this.cursor;
            }

            return true;
         }

         // Right moves save to reset only when hasReset is set, and moves a + button to its -.
         if(direction == 3) {
            if(this.attrIds != null) {
               if(this.cursor == this.attrIds.length << 1) {
                  if(this.hasReset) {
                     this.cursor = (byte)((this.attrIds.length << 1) + 1);
                  }
               } else if(this.cursor % 2 == 0 && this.cursor != this.attrIds.length << 1) {
                  ++this.cursor;
               }
            }

            return true;
         }
      }

      return false;
   }

   /**
    * keyCode 1 scrolls down by one line, but never past visibleHeight - contentHeight, and not at
    * all when the content fits. It returns false once that bottom limit is reached, so the caller
    * can react.
    */
   public final boolean handleKey(byte keyCode) {
      if(keyCode == 1) {
         this.moveCursor(keyCode);
         // With visibleHeight 100 and contentHeight 180 the limit is -80; content that fits gives
         // 0, so nothing scrolls.
         int minOffset = Math.min(0, this.visibleHeight - this.contentHeight);
         if(this.scrollOffset > minOffset) {
            this.scrollOffset -= UiConstants.lineHeight;
            if(this.scrollOffset < minOffset) {
               this.scrollOffset = minOffset;
            }

            return true;
         }

         // Reached only at the limit: -80 goes to -100, is clamped back and false is returned.
         this.scrollOffset -= UiConstants.lineHeight;
         if(this.scrollOffset < minOffset) {
            this.scrollOffset = minOffset;
            return false;
         }

         return true;
      }

      if(keyCode == 0) {
         boolean moved = this.moveCursor(keyCode);
         // Up first scrolls back toward 0; only at 0 does the cursor move decide the return value.
         if(this.scrollOffset < 0) {
            this.scrollOffset += UiConstants.lineHeight;
            if(this.scrollOffset > 0) {
               this.scrollOffset = 0;
            }

            return true;
         }

         if(moved) {
            return true;
         }
      } else if(keyCode == 2) {
         this.moveCursor(keyCode);
      } else if(keyCode == 3) {
         this.moveCursor(keyCode);
      } else if(keyCode == 4) {
         // On the save value the code sends the additions when there are free points, and
         // otherwise a reset, matching how paint places the reset button alone.
         if(this.cursor == this.attrValues.length << 1) {
            if(this.freePoints > 0) {
               DialogManager.getInstance().startTimeout();
               OutgoingPacket packet = new OutgoingPacket(8341);

               try {
                  // Layout: a count byte, then per row the attribute id byte and the added points
                  // int, so {3, 0} over two rows writes 2, id0, 3, id1, 0.
                  packet.stream().writeByte((byte)this.addedPoints.length);

                  for(byte idx = 0; idx < this.addedPoints.length; ++idx) {
                     packet.stream().writeByte(this.attrIds[idx]);
                     packet.stream().writeInt(this.addedPoints[idx]);
                  }

                  GameState.getInstance().gameClient.send(packet.toBytes());
               } catch (IOException e) {
                  e.printStackTrace();
               }
            } else if(this.hasReset) {
               DialogManager.getInstance().startTimeout();
               OutgoingPacket resetPacket = new OutgoingPacket(8343);
               resetPacket.send();
            }
         } else if(this.cursor == (this.attrValues.length << 1) + 1) {
            DialogManager.getInstance().startTimeout();
            OutgoingPacket resetPacket = new OutgoingPacket(8343);
            resetPacket.send();
         } else {
            // For a row button, cursor 3 is row 1's -, which lowers its addition but not below 0;
            // + adds only while points remain.
            int row = this.cursor / 2;
            if(this.cursor % 2 == 0) {
               if(this.getRemainingPoints() > 0) {
                  ++this.addedPoints[row];
               }
            } else {
               --this.addedPoints[row];
               if(this.addedPoints[row] < 0) {
                  this.addedPoints[row] = 0;
               }
            }
         }
      }

      // Other keys return false, as does up with no scrolling and no cursor move.
      return false;
   }

   public final void setFocused(boolean flg) {
      this.focused = flg;
   }

   public final ListItem getTarget() {
      return null;
   }

   public final short[] getCoords() {
      return null;
   }
}
