/*
 * Keeps a shared list of timed animation effects that renderEffects draws each frame and removes
 * once they expire; requestData starts the dialog timeout, then sends a bodiless request packet
 * and ignores send errors.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import com.ixrenia.mmorpg.wog.DialogManager;
import com.ixrenia.mmorpg.wog.GameState;

public final class QuestEffects {
  public static Vector effects;

  
  public static void requestData() {
    DialogManager.getInstance().startTimeout();
    OutgoingPacket outgoingPacket = new OutgoingPacket(8594);

    try {
      GameState.getInstance().gameClient.send(outgoingPacket.toBytes());
    } catch (Exception exception) {
    }

    outgoingPacket.close();
  }

  
  /**
   * Each ObjectRef entry uses objectId as its start time in ms, value as its lifetime, x as the
   * animation id, kind as frames left to draw and size as the frame passed to and returned by
   * drawFrame; with objectId 1000 and value 500, the entry goes once the clock passes 1500.
   */
  public static void renderEffects(Graphics graphics) {
    if (effects == null) {
      return;
    } else {
      for (int i = 0; i < effects.size(); i++) {
        ObjectRef effect = 
          (ObjectRef) effects.elementAt(i);
        boolean keep = true;
        // an effect past its lifetime releases its animation and is removed
        if (System.currentTimeMillis() - 
            effect.objectId > 
            effect.value) {
          SceneMap.getInstance()
            .releaseAnimation(effect.x);
          keep = false;
        } else if (effect.kind > 
            0) {
          effect.kind--;
          SpriteAnimation animation = 
            SceneMap.getInstance()
              .getAnimation(effect.x);
          if (animation != null) {
            effect.size = (short) animation.drawFrame(graphics, 0,
                effect.size, 0, effect.y,
                effect.z, null);
          }
        }

        if (!keep) {
          // The post-decrement makes the loop revisit index i, which now holds the next entry.
          effects.removeElementAt(i--);
        }
      }

    }
  }

  static {
    effects = new Vector();
  }

  public QuestEffects() {
  }
}
