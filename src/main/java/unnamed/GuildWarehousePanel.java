/*
 * Presents a SlotContainer's slots as an item grid inside a Screen and paints a fixed title and
 * OPTIONS/CLOSE labels around it. Keys go to the ItemGridPanel; when the grid refuses a vertical
 * move, the screen reports itself to the listener through onScreen. Focus set by setActive is
 * passed to the grid and also serves as the modal flag.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class GuildWarehousePanel implements Screen {
   private ItemGridPanel panel = null;
   private boolean focused = false;
   private ScreenListener2 listener;

   public GuildWarehousePanel(SlotContainer container) {
      this.panel = new ItemGridPanel(container.slotCount, container.slots, 16);
   }

   public final void setListener(ScreenListener2 cb) {
      this.listener = cb;
   }

   public final void paintBottomBar(Graphics g, short left, short top, short width, short height) {
      UiDraw.drawLeftRightLabels(g, GameTextTranslator.getInstance().translate("OPTIONS"), GameTextTranslator.getInstance().translate("CLOSE"), left, top, width, height);
   }

   public final void paintTitle(Graphics g, short left, short top, short width) {
      UiDraw.drawWhiteShadowText(g, GameTextTranslator.getInstance().translate("公会仓库"), (short)(left + 2) + width / 2, (short)(top + 1), 17);
   }

   public final void paintContent(Graphics g, short left, short top, short width, short height, int tick) {
      this.panel.setBounds(left, top, width, height);
      this.panel.paint(g);
   }

   public final void setActive(boolean focused) {
      this.focused = focused;
      this.panel.setFocused(this.focused);
   }

   public final boolean isModal() {
      return this.focused;
   }

   public final void onKey(int key) {
      if(key == -1) {
         // handleKey returning false means the grid could not move, so the listener, if one is
         // set, is told.
         if(!this.panel.handleKey((byte)0) && this.listener != null) {
            this.listener.onScreen(this);
         }
      } else if(key == -2) {
         if(!this.panel.handleKey((byte)1) && this.listener != null) {
            this.listener.onScreen(this);
         }
      } else if(key == -3) {
         this.panel.handleKey((byte)2);
      } else if(key == -4) {
         this.panel.handleKey((byte)3);
      } else if(key == -5) {
         this.panel.getTarget();
      }

   }

   public final ListItem getTarget() {
      return this.panel.getTarget();
   }

   /**
    * The minimum size is the grid's own coordinates: element 0 is the width and element 1 the
    * height.
    */
   public final int getMinWidth() {
      return this.panel.getCoords()[0];
   }

   public final int getMinHeight() {
      return this.panel.getCoords()[1];
   }
}
