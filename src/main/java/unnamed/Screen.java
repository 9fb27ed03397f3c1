/*
 * Defines what each hosted panel provides: painting its title, content and bottom bar within given
 * bounds, key input, a listener, activation and size hints.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public interface Screen {
   void paintBottomBar(Graphics g, short x, short y, short width, short height);

   void paintTitle(Graphics g, short x, short y, short width);

   void paintContent(Graphics g, short x, short y, short width, short height, int scrollOffset);

   void setListener(ScreenListener2 listener);

   void setActive(boolean active);

   boolean isModal();

   void onKey(int keyCode);

   ListItem getTarget();

   int getMinWidth();

   int getMinHeight();
}
