/*
 * Models one menu entry with a kind, a label, optional data and a listener, plus a child menu
 * created on the first addChild. handleKey either acts on the entry itself, by firing the listener
 * or hiding the enclosing panel set through setPanel, or passes keys to its open child menu.
 * drawMenu paints the child at the position given by setPosition.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class MenuItem {
   private byte kind;
   private ActionListener owner;
   private String label;
   private short posX;
   private short posY;
   private ItemMenu subMenu;
   private ItemMenu panel;
   private String text = null;
   private int value = 0;
   private Object data;

   public MenuItem() {
   }

   public final Object getData() {
      return this.data;
   }

   public MenuItem(byte kind, String label, ActionListener owner) {
      this.kind = kind;
      this.owner = owner;
      this.label = label;
   }

   public MenuItem(byte kind, String label, ActionListener owner, Object data) {
      this.kind = kind;
      this.owner = owner;
      this.label = label;
      this.data = data;
   }

   public MenuItem(String label, ActionListener owner) {
      this.owner = owner;
      this.label = label;
   }

   public final void addChild(MenuItem child) {
      if (this.subMenu == null) {
         this.subMenu = new ItemMenu();
      }

      this.subMenu.addItem(child);
   }

   public final int getKind() {
      return this.kind;
   }

   public final ItemMenu getSubMenu() {
      return this.subMenu;
   }

   public final void setPanel(ItemMenu panel) {
      this.panel = panel;
   }

   public final String getLabel() {
      return this.label;
   }

   public final void setPosition(short x, short y) {
      this.posX = x;
      this.posY = y;
   }

   /**
    * The child menu is moved to this entry's position before every paint, so setPosition takes
    * effect at the next draw.
    */
   public final void drawMenu(Graphics g) {
      if (this.subMenu != null) {
         this.subMenu.setPosition(this.posX, this.posY);
         this.subMenu.paint(g);
      }
   }

   public final boolean hasSubMenu() {
      return this.subMenu != null;
   }

   /**
    * Keys -5 and -6 fire owner.onAction when there is no child menu, open a closed child, or pass
    * through to an open one. Keys -3 and -7 hide the enclosing panel unless a child is open, so
    * setPanel must have been called before. Key -4 opens or forwards to a child; -1 and -2 reach
    * the child whenever one exists, and other keys are ignored.
    */
   public final void handleKey(int keyCode) {
      if (keyCode != -6 && keyCode != -5) {
         if (keyCode != -3 && keyCode != -7) {
            if (keyCode == -4) {
               if (this.subMenu != null) {
                  if (!this.subMenu.isVisible()) {
                     this.subMenu.setVisible(true);
                  } else {
                     this.subMenu.handleKey(keyCode);
                  }
               }

               return;
            }

            if (keyCode != -1 && keyCode != -2) {
               return;
            }

            if (this.subMenu == null) {
               return;
            }
         } else if (this.subMenu == null) {
            this.panel.setVisible(false);
            return;
         } else if (!this.subMenu.isVisible()) {
            this.panel.setVisible(false);
            return;
         }
      } else if (this.subMenu == null) {
         if (this.owner != null) {
            this.owner.onAction(this);
         }

         return;
      } else if (!this.subMenu.isVisible()) {
         this.subMenu.setVisible(true);
         return;
      }

      // an open sub menu receives the key
      this.subMenu.handleKey(keyCode);
   }

   public final int getValue() {
      return this.value;
   }

   public final String getText() {
      return this.text;
   }

   public final void setText(String text) {
      // The stored text is trimmed, so the argument must be non-null.
      this.text = text.trim();
   }

   public final void setValue(int value) {
      this.value = value;
   }
}
