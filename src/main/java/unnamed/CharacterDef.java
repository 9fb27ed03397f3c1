/*
 * Pairs a SpriteAnimation with a state id and feeds the value drawFrame returns back into the next
 * paint, so the frame carries on between calls; paint reports true while that value is nonzero.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class CharacterDef {
   private byte stateId;
   private SpriteAnimation owner;
   private byte result;

   public CharacterDef(SpriteAnimation owner) {
      this.owner = owner;
   }

   public final boolean paint(Graphics g, int x, int y) {
      this.result = this.owner.drawFrame(g, this.stateId, this.result, 0, x, y, null);
      return this.result != 0;
   }

   /**
    * The copy shares the same animation but starts with result 0, so it plays the new state from
    * the beginning.
    */
   public final CharacterDef withState(byte stateId) {
      CharacterDef copy;
      (copy = new CharacterDef(this.owner)).stateId = stateId;
      return copy;
   }
}
