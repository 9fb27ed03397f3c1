/*
 * Holds the state of one scene object in public fields and draws its name and shadow marker.
 * `paintMain` raises the name 85 pixels while `hideCount` is positive. Otherwise it raises the
 * name 40 pixels, only in states 2 or 3 while highlighted. `update` removes the attached `owner`
 * from `SceneMap` once state 5 has lasted 15 seconds since `lastTimestamp`. Many of the interface
 * methods here are empty or return constants.
 */
package unnamed;

import com.ixrenia.mmorpg.wog.GameResources;

import javax.microedition.lcdui.Graphics;

public final class SceneEntity implements UiComponent {
   public Actor owner;
   public short height;
   public String name;
   public int hideCount = 0;
   public String label;
   public short level = 0;
   public int hp = 0;
   public byte kind = 0;
   public byte state;
   public long cooldownMs = 2000L;
   public boolean highlighted = false;
   public byte flag;
   public long lastTimestamp = 0L;
   public short typeId;
   public boolean hostile;

   public final void paintBackground(Graphics g, int x, int y) {
      // A 2 by 2 mark is drawn at the position.
      UiDraw.fillColorRect(g, 65535, x, y, 2, 2);
   }

   public final boolean isVisible() {
      return true;
   }

   public final void activate() {
   }

   public final void paintMain(Graphics g, int x, int y) {
      if(this.hideCount > 0) {
         y -= 85;
         UiDraw.drawOutlinedText(g, 0, 16764006, this.name, x, y, 17);
      } else {
         if((this.state == 2 || this.state == 3) && this.highlighted) {
            y -= 40;
            UiDraw.drawOutlinedText(g, 0, 16764006, this.name, x, y, 17);
         }

      }
   }

   public final void paintHighlight(Graphics g, int x, int y) {
      if(this.hideCount > 0) {
         return;
      } else {
         // Anchor 3 is `HCENTER|VCENTER`, which centres the shadow icon on the point.
         g.drawImage(GameResources.shadowIcon, x, y, 3);
      }
   }

   public final byte getKind() {
      return 2;
   }

   public final void setTarget(Actor target) {
   }

   public final short getWidth() {
      // Returns the `height` field.
      return this.height;
   }

   public final void select(int index) {
   }

   public final void attachUnit(Actor owner) {
      // Needed before `update` can remove anything, because removal is passed this owner.
      this.owner = owner;
   }

   // In state 5 the entity is removed from the map after 15 seconds
   public final void update() {
      // With `lastTimestamp` still 0, state 5 qualifies at once, since the current time minus 0
      // exceeds 15000.
      if(this.state == 5 && System.currentTimeMillis() - this.lastTimestamp > 15000L) {
         SceneMap.getInstance().removeEntity(this.owner);
      }

   }

   public final short[] getPosition() {
      return null;
   }

   public final short getHeight() {
      return 0;
   }

   public final void setValue(byte type, short value) {
   }

   public final boolean isActive() {
      return true;
   }

   public final void setText(String text, Cache cache) {
   }

   public final byte getStatus() {
      return 0;
   }
}
