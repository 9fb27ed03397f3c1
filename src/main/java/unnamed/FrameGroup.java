/*
 * Holds a named, typed list of RecipeItem frames. releaseFrames resets each frame's icon and every
 * element of its materials array, skipping null icons and arrays, then empties the list.
 */
package unnamed;

import java.util.Vector;

public final class FrameGroup {
   public byte type = 0;
   public String name;
   public Vector frames = new Vector();

   public final void releaseFrames() {
      for(short i = 0; i < this.frames.size(); ++i) {
         RecipeItem frame = (RecipeItem)this.frames.elementAt(i);
         if(frame.icon != null) {
            frame.icon.reset();
         }

         if(frame.materials != null) {
            for(byte j = 0; j < frame.materials.length; ++j) {
               frame.materials[j].reset();
            }
         }
      }

      this.frames.removeAllElements();
   }
}
