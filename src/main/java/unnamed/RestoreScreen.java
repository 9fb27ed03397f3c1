/*
 * Shows a resetting caption and a progress bar for two seconds after construction, then closes
 * itself and calls wanderFocus on the scene map.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import com.ixrenia.mmorpg.wog.DialogManager;

public final class RestoreScreen extends Panel2 {
  private long durationMillis = 2000;
  private long startTime = System.currentTimeMillis();

  public final void drawContent(Graphics g) {
    int runTime = 0;

    // millis
    runTime = (int)(System.currentTimeMillis() - startTime);
    // Progress is runTime out of 2000; e.g. 500 ms draws a quarter-full bar. The caption is
    // centred at x = 240 >> 1 = 120.
    if (runTime < durationMillis) {
      UiDraw.drawOutlinedText(g, 0xB7FF70, 0xFF,
        GameTextTranslator.getInstance().translate("复位中..."), 240 >> 1, 240 - UiConstants.lineHeight, Graphics.HCENTER | Graphics.TOP);
      UiDraw.drawProgressBar(g, 0x442200, 0xB7FF70, 0xFF, 80, 240, 80, 0, runTime, (int)durationMillis);

      return;
    }

    destroy();
    SceneMap.getInstance().wanderFocus();
  }

  /**
   * Key, select and pointer input are ignored.
   */
  public final void onKey(int key) {
  }

  public final void onSelect(int index) {
  }

  public final void onPointer(int x, int y) {
  }

  public final void onHide() {
    DialogManager.getInstance().clearTimeout();
  }
}
