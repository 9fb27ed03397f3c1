/*
 * Shows a dialog centred on a 240 by 320 area, with the wrapped description, the current count and
 * a hint line. Keys step the count by `step` between 0 and `maxCount`, wrapping at both ends.
 * Confirming passes `itemKey`, the count and the caller's `context` to the `EventCallback`, then
 * closes the dialog. Closing without confirming never calls the callback.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class QuantityPicker extends Panel2 {
   private int width = 180;
   private int height = 100;
   private int x = 0;
   private int y = 0;
   private String itemKey;
   private String description;
   private int count;
   private int maxCount;
   private int step;
   private EventCallback listener;
   private Object context;

   public QuantityPicker(String itemKey, String description, int count, int maxCount, int step, EventCallback listener, Object context) {
      this.listener = listener;
      this.context = context;
      this.itemKey = itemKey;
      this.description = description;
      this.count = count;
      this.maxCount = maxCount;
      this.step = step;
      int textWidth;
      if((textWidth = ItemGridPanel.stringWidth(UiConstants.font, description)) > 220) {
         this.width = 220;
      } else {
         this.width = textWidth;
      }

      // The dialog always ends up at the fixed width
      this.width = 220;
      // The height is the wrapped description plus three text lines, for the count row, the hint
      // and the button labels.
      this.height = ItemGridPanel.measureRichHeight(UiConstants.font, description.toCharArray(), this.width, UiConstants.lineHeight) + UiConstants.lineHeight * 3;
      // With width 220, x = (240 - 220) / 2 = 10; a height of 100 gives y = (320 - 100) / 2 = 110.
      this.x = (240 - this.width) / 2;
      this.y = (320 - this.height) / 2;
   }

   public final void onSelect(int index) {
   }

   public final void onHide() {
   }

   // -3/-4 step the count down/up with wrap-around, -5/-6 confirm, -7 closes
   public final void onKey(int keyCode) {
      if(keyCode == -3) {
         this.count -= this.step;
         // Wrapping goes to the far end, not to a remainder: with step 5 and max 12, counts go 10,
         // 5, 0, 12.
         if(this.count < 0) {
            this.count = this.maxCount;
            return;
         }
      } else if(keyCode == -4) {
         this.count += this.step;
         // Going upward from 10 with step 5 and max 12 gives 15, which resets to 0.
         if(this.count > this.maxCount) {
            this.count = 0;
            return;
         }
      } else {
         if(keyCode == -6 | keyCode == -5) {
            // The listener must be non-null when confirming.
            this.listener.onEvent(this.itemKey, this.count, this.context);
            this.destroy();
            return;
         }

         if(keyCode == -7) {
            this.destroy();
            return;
         }
      }

   }

   public final void drawContent(Graphics g) {
      UiDraw.fillColorRect(g, 1909285, this.x, this.y, this.width, this.height);
      UiDraw.drawColorRect(g, 12299667, this.x, this.y, this.width, this.height);
      int textX = this.x + 5;
      int textY = this.y + 5;
      int wrapWidth = this.width - 6;
      // Moves `textY` by the drawn text height, so the count row sits just below the description.
      textY += ItemGridPanel.drawWrappedText(g, 5024806, this.description.toCharArray(), textX, textY, wrapWidth, 500, UiConstants.lineHeight, 0);
      UiDraw.drawSelectableItemDefault(g, false, this.count + "", textX, textY, 105);
      UiDraw.drawOutlinedText(g, 0, 16764159, "\u5de6\u53f3\u65b9\u5411\u952e\u66f4\u6539\u6570\u91cf", textX, textY + UiConstants.lineHeight, 20);
      // Labels are laid out across the dialog's full box, inset by 10 pixels of width.
      UiDraw.drawLeftRightLabels(g, GameTextTranslator.getInstance().translate("OK"), GameTextTranslator.getInstance().translate("CLOSE"), textX, this.y, this.width - 10, this.height);
   }

   public final void onPointer(int pointerX, int pointerY) {
   }
}
