/*
 * Interface for a component that is painted in three passes (background, main, highlight) at a
 * position, bound to actors, fed values and text, and queried for its position, size, kind and
 * status.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public interface UiComponent {
   void activate();

   void update();

   void attachUnit(Actor actor);

   void setTarget(Actor actor);

   void setValue(byte type, short value);

   void select(int index);

   void setText(String text, Cache cache);

   void paintMain(Graphics g, int x, int y);

   void paintBackground(Graphics g, int x, int y);

   void paintHighlight(Graphics g, int x, int y);

   short[] getPosition();

   byte getKind();

   boolean isActive();

   boolean isVisible();

   byte getStatus();

   short getWidth();

   short getHeight();
}
