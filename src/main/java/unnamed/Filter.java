/*
 * Holds a single shared list of ChaseTask overlays. add appends a task, drawAll draws each one in
 * order, contains looks tasks up by ownerName, and removeExpired lets each task move toward its
 * target and drops those that report false.
 */
package unnamed;

import com.ixrenia.mmorpg.wog.GameState;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class Filter {
   private Vector overlays = new Vector();
   private static Filter instance = new Filter();

   private Filter() {
   }

   public static Filter getInstance() {
      return instance;
   }

   public final void add(ChaseTask task) {
      this.overlays.addElement(task);
   }

   /**
    * An exception from any task ends drawing for the rest of the list in this call, and nothing
    * reports it.
    */
   public final void drawAll(Graphics g, short x, short y) {
      try {
         for(int index = 0; index < this.overlays.size(); ++index) {
            ChaseTask task;
            (task = (ChaseTask)this.overlays.elementAt(index)).draw(g, x, y);
         }

      } catch(Exception e) {
         ;
      }
   }

   public final boolean contains(String ownerName) {
      for(int index = 0; index < this.overlays.size(); ++index) {
         ChaseTask task;
         if((task = (ChaseTask)this.overlays.elementAt(index)).ownerName.equals(ownerName)) {
            return true;
         }
      }

      return false;
   }

   public final void removeExpired() {
      // Runs only when lastUpdateTime is more than 60 ahead of lastSyncTimeA. After a removal,
      // index-- makes the element that shifted into this position get checked next instead of
      // being skipped.
      if(GameState.lastUpdateTime - GameState.lastSyncTimeA > 60L) {
         for(int index = 0; index < this.overlays.size(); ++index) {
            if(!((ChaseTask)this.overlays.elementAt(index)).moveTowardTarget()) {
               this.overlays.removeElementAt(index--);
            }
         }

      }
   }
}
