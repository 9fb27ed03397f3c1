package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import com.ixrenia.mmorpg.wog.GameController;
import com.ixrenia.mmorpg.wog.GameState;

public final class QuestEffects {
  public static Vector effects;

  
  public static void requestData() {
    GameController.getInstance().beginRequest();
    // The request carries no body; the send error is swallowed and the packet is closed either
    // way.
    OutgoingPacket outgoingPacket = new OutgoingPacket(8594);

    try {
      GameState.getInstance().gameClient.send(outgoingPacket.toBytes());
    } catch (Exception exception) {
    }

    outgoingPacket.close();
  }

  
  public static void renderEffects(Graphics graphics) {
    if (effects == null) {
      return;
    } else {
      for (int i = 0; i < effects.size(); i++) {
        // The index steps back after a removal so the element that shifted into slot i is not
        // skipped.
        ObjectRef effect = 
          (ObjectRef) effects.elementAt(i);
        boolean keep = true;
        // an effect past its lifetime releases its animation and is removed
        if (System.currentTimeMillis() - 
            effect.startTime > 
            effect.lifetime) {
          SceneMap.getInstance()
            .releaseAnimation(effect.animationId);
          keep = false;
        } else if (effect.framesLeft > 
            0) {
          effect.framesLeft--;
          SpriteAnimation animation = 
            SceneMap.getInstance()
              .getAnimation(effect.animationId);
          if (animation != null) {
            effect.frame = (short) animation.drawFrame(graphics, 0,
                effect.frame, 0, effect.x,
                effect.y, null);
          }
        }

        if (!keep) {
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
