/*
 * Embeddable screen that shows an actor's equipment slots in a 100-pixel-wide grid, with the actor
 * drawn in a framed area to its right. bind must run before painting, key handling or size
 * queries, because the grid is created there. Up and down keys that the grid does not consume are
 * handed to the listener. Left and right stay inside the grid.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class EquipmentPanel implements Screen {
   /**
    * Kept apart from the grid so that a setActive call made before bind still applies once bind
    * creates the grid. It is also the isModal result.
    */
   private boolean enabled = false;
   private ItemGridPanel grid;
   private Actor owner;
   private ScreenListener2 listener;

   public final void bind(Actor owner, EffectSlots slots) {
      this.owner = owner;
      // Grid capacity equals the number of entries in the slot list, and 16 is passed through
      // unchanged.
      this.grid = new ItemGridPanel((short)slots.slots.size(), slots.slots, 16);
      this.grid.setFocused(this.enabled);
   }

   public final void setListener(ScreenListener2 listener) {
      this.listener = listener;
   }

   public final void paintBottomBar(Graphics g, short x, short y, short width, short barHeight) {
   }

   public final void paintTitle(Graphics g, short x, short y, short width) {
      UiDraw.drawWhiteShadowText(g, GameTextTranslator.getInstance().translate("MY EQUIPMENT"), x + width / 2, y, 17);
   }

   public final void paintContent(Graphics g, short x, short y, short width, short height, int innerX) {
      this.grid.setBounds(x, y, 100, height);
      this.grid.paint(g);
      UiDraw.drawFramedRect(g, x + 100 + 1, y + 2, width - 100 - 2, height - 4);
      if (this.owner != null) {
         // The actor is drawn 20 pixels into the frame, anchored 5 pixels above the bottom edge.
         this.owner.draw(g, x + 100 + 20, y + height - 5, (byte)0);
      }

   }

   public final void setActive(boolean active) {
      this.enabled = active;
      if (this.grid != null) {
         this.grid.setFocused(this.enabled);
      }

   }

   public final boolean isModal() {
      return this.enabled;
   }

   public final void onKey(int code) {
      if (code == -1) {
         // When handleKey returns false, the listener gets onScreen instead. The same applies to
         // key -2 below.
         if (!this.grid.handleKey((byte)0)) {
            this.listener.onScreen(this);
            return;
         }
      } else if (code == -2) {
         if (!this.grid.handleKey((byte)1)) {
            this.listener.onScreen(this);
            return;
         }
      } else {
         if (code == -3) {
            this.grid.handleKey((byte)2);
            return;
         }

         if (code == -4) {
            this.grid.handleKey((byte)3);
            return;
         }

         if (code == -5) {
            this.grid.getTarget();
            return;
         }
      }

   }

   public final ListItem getTarget() {
      return this.grid.getTarget();
   }

   public final int getMinWidth() {
      // Both size queries read the grid's coordinate pair: index 0 for width and index 1 for
      // height.
      return this.grid.getCoords()[0];
   }

   public final int getMinHeight() {
      return this.grid.getCoords()[1];
   }
}
