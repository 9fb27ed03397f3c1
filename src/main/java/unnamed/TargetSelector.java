/*
 * Quick-targeting entry: it draws a lock icon, labels itself with translated help text, and on
 * convert opens a QuickFocusPanel listing nearby actors. Actors of kind 1 come first, followed by
 * other actors whose PlayerData is aggressive; kinds 2 and 3 are dropped.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import com.ixrenia.mmorpg.wog.GameResources;

public final class TargetSelector implements Measurable
{
  public TargetSelector() {
  }

  public final byte[] measure(Graphics g, int xOffset, int px) {
    // Moves the icon two pixels in on each axis; anchor 20 is TOP|LEFT, and the icon's width and
    // height are returned as bytes.
    px += 2;
    xOffset += 2;
    byte[] size = new byte[2];
    g.drawImage(GameResources.hotkeyLockedIcon, xOffset, px, 20);
    size[0] = (byte) GameResources.hotkeyLockedIcon.getWidth();
    size[1] = (byte) GameResources.hotkeyLockedIcon.getHeight();
    return size;
  }

  public final boolean isClickable() {
    return true;
  }

  public final String getLabel() {
    return new StringBuffer().append("<c=0x00FF00><s=0x040300>").append(GameTextTranslator.getInstance().translate(
      "SELECT TARGET")).append("</s></c><br><c=0xCAD2DF>").append(GameTextTranslator.getInstance().translate(
      "Help you find the monsters,npcs and players around you.")).append("</c>").toString();
  }

  public final byte convert(byte action) {
    Actor focusedActor = SceneMap.getInstance().getFocus();
    Vector neighbors;
    // A null neighbor list and an empty filtered list both show the same floating message and
    // return 1.
    if ((neighbors = SceneMap.getInstance().collectNeighbors(focusedActor, (short) 70, true)) == null) {
      FloatingTextManager.getInstance().addMessage(GameTextTranslator.getInstance().translate(
        "NO FOCUSABLED AROUND YOU"), 120, 200, 16711680, 33);
      return 1;
    }

    int i = 0;
    while (i < neighbors.size()) {
      UiComponent target = ((Actor) neighbors.elementAt(i)).getHost();
      if (target.getKind() == 2 || target.getKind() == 3) {
        // Stepping i back after a removal keeps the next element, which shifts into index i, from
        // being skipped.
        neighbors.removeElementAt(i);
        i--;
      }

      i++;
    }

    if (neighbors.size() == 0) {
      FloatingTextManager.getInstance().addMessage(GameTextTranslator.getInstance().translate(
        "NO FOCUSABLED AROUND YOU"), 120, 200, 16711680, 33);
      return 1;
    }

      Vector weapons = new Vector();
      for (i = 0; i < neighbors.size(); ++i) {
          Actor actor;
          if ((actor = (Actor) neighbors.elementAt(i)).getHost().getKind() == 1) {
              weapons.addElement(actor);
          }
      }

      for (i = 0; i < neighbors.size(); ++i) {
          Actor actor;
          if ((actor = (Actor) neighbors.elementAt(i)).getHost().getKind() != 1) {
              // Any remaining actor that is not kind 1 is cast to PlayerData, so its host must be
              // one.
              PlayerData data = (PlayerData) actor.getHost();
              if (data.aggressive) {
                  weapons.addElement(actor);
              }
          }
      }

      ScreenManager.getInstance().pushScreen(new QuickFocusPanel(weapons));
    // Returns 1 on every path, including when nothing was found.
    return 1;
  }

  public final void reset() {
  }

  public final int getKind() {
    return 909090001;
  }
}
