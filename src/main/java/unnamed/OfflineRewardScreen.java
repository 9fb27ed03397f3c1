/*
 * A scrollable panel with three modes, fixed at construction. Mode 0 shows the salary claim, mode
 * 1 is a quit confirmation that also offers the salary button, and mode 2 is the offline
 * experience claim. The constructor measures the rich text from buildRewardText to size the scroll
 * panel. paintContent redraws that text and the mode's buttons, and onKey moves buttonState
 * between buttons and then sends a claim packet or resets the game. The text is rebuilt from
 * GameState at each measure and paint, so it tracks the current values and the countdown.
 */
package unnamed;

import com.ixrenia.mmorpg.wog.DialogManager;
import com.ixrenia.mmorpg.wog.GameState;
import com.ixrenia.mmorpg.wog.MainMenuScreen;
import javax.microedition.lcdui.Graphics;

public final class OfflineRewardScreen
 extends Panel2
 implements Screen, ActionListener {
  private ScrollPanel scrollPanel = new ScrollPanel();

  /**
   * The value -1 means no button is selected. The value 0 is the claim button, 1 is the quit
   * button and 2 is the continue button; 1 and 2 exist only in mode 1.
   */
  private byte buttonState = -1;
  private byte mode = 0;
  private UiUtil uiUtil = new UiUtil();
  /**
   * The array is indexed by GameState scale minus 1, so scale must be between 1 and 5 or
   * buildRewardText throws.
   */
  private String[] affinityNames = new String[] {
      "冷漠", "友善", "欣赏", "热情", "敬仰"
    };

  /**
   * The total height is the text height plus one line and 10, plus room for the buttons. For
   * example, with lineHeight 16 and text height 80, mode 0 gives 80+16+10+32+10 = 148. Mode 1 adds
   * five lines instead: 106+80+10 = 196, with three more lines passed to the layout.
   */
  public OfflineRewardScreen(byte mode) {
    this.mode = mode;
    int totalHeight = 0;
    if (this.mode == 0) {
      
      int textHeight = ItemGridPanel.measureRichHeight(UiConstants.font, buildRewardText().toCharArray(), 225, UiConstants.lineHeight);
      totalHeight = textHeight + UiConstants.lineHeight + 10;
      totalHeight += (UiConstants.lineHeight << 1) + 10;
      (new UiUtil()).layoutPanel(this.scrollPanel, 230, -1, totalHeight, -1, totalHeight);
    
    }
    else if (this.mode == 1) {
      
      int textHeight = ItemGridPanel.measureRichHeight(UiConstants.font, buildRewardText().toCharArray(), 225, UiConstants.lineHeight);
      totalHeight = textHeight + UiConstants.lineHeight + 10;
      totalHeight += UiConstants.lineHeight * 5 + 10;
      (new UiUtil()).layoutPanel(this.scrollPanel, 230, -1, totalHeight + UiConstants.lineHeight * 3, 0, totalHeight);
    
    }
    else if (this.mode == 2) {
      
      int textHeight = ItemGridPanel.measureRichHeight(UiConstants.font, buildRewardText().toCharArray(), 225, UiConstants.lineHeight);
      totalHeight = textHeight + UiConstants.lineHeight + 10;
      totalHeight += (UiConstants.lineHeight << 1) + 10;
      (new UiUtil()).layoutPanel(this.scrollPanel, 230, -1, totalHeight, 0, totalHeight);
    } 

    
    this.scrollPanel.setListener(this);
    // Any mode other than 0 to 2 leaves totalHeight at 0, so the content length becomes 2.
    this.scrollPanel.setContentLength(totalHeight + 2, false);
  }

  

  public final void drawContent(Graphics g) {
    this.scrollPanel.paint(g);
  }


  public final void onKey(int keyCode) {
    switch (keyCode) {
      case -7:
        // Mode 1 cannot be dismissed with this key; it closes only through its quit or continue
        // buttons.
        if (this.mode == 0 || this.mode == 2) destroy();
        break;

      case -6:
      case -5:
        // The claim button sends packet 8512 in modes 0 and 1 when cameraX is positive, and packet
        // 8514 in mode 2 when levelCap is positive. Otherwise it shows a popup saying the amount
        // is 0. Only the mode 2 claim closes the screen.
        if (this.buttonState == 0) {
          if (this.mode == 1 || this.mode == 0) {
            if (GameState.getInstance().cameraX > 0) {
              // The dialog timeout is started before the packet goes out.
              DialogManager.getInstance().startTimeout();
              OutgoingPacket packet = new OutgoingPacket(8512);
              packet.send();
              packet.close();
              break;
            } 
            super.addChild(new PopupDialog(GameTextTranslator.getInstance().translate("领取工资"), GameTextTranslator.getInstance().translate("您目前可领取的工资数为：0")));
            break;
          } 

          if (GameState.getInstance().levelCap > 0) {
            OutgoingPacket packet = new OutgoingPacket(8514);
            packet.send();
            packet.close();
            destroy();
            break;
          } 
          super.addChild(new PopupDialog(GameTextTranslator.getInstance().translate("获取经验"), GameTextTranslator.getInstance().translate("您目前可获取的经验数为：0")));
          break;
        } 
        // Quitting resets the menu, screens, action bar, game state and notifier channels before
        // the main menu is pushed again.
        if (this.buttonState == 1) {
          MainMenuScreen.getInstance();
          MainMenuScreen.resetGame();
          ScreenManager.getInstance().clearAll();
          ActionBar.getInstance().reset();
          GameState.getInstance().resetAll();
          Notifier.getInstance().clearChannels();
          ScreenManager.getInstance().pushScreen(MainMenuScreen.getInstance());
        } 
        if (this.buttonState == 2) destroy();

        break;

      case -4:
        // Keys -4 and -3 switch only between the quit and continue buttons, so they do nothing in
        // states -1 and 0.
        if (this.buttonState == 1) this.buttonState = 2; 
        break;

      case -3:
        if (this.buttonState == 2) {
          this.buttonState = 1; break;
        } 
        break;

      case -2:
        // Key -2 moves the selection forward from -1 to 0, and in mode 1 on to 1. Key -1 moves it
        // back toward -1. Both also set the scroll state, which onSelect resets to 0.
        this.scrollPanel.setScrollState((byte) 2);
        if (this.buttonState == -1) {
          this.buttonState = 0;
          break;
        } 
        if (this.mode == 1 && this.buttonState == 0) {
          this.buttonState = 1;
          break;
        } 
        break;

      case -1:
        this.scrollPanel.setScrollState((byte) 1);
        if (this.buttonState == 0) {
          this.buttonState = -1;
          break;
        } 
        if (this.buttonState == 1 || this.buttonState == 2) {
          this.buttonState = 0; break;
        } 
        break;
    } 
  }
  
  public final void onPointer(int type, int buttonState) {}

  public final void onSelect(int choice) {
    this.scrollPanel.setScrollState((byte) 0);
  }

  public final void onHide() {}


  public final void paintBottomBar(Graphics g, short x, short y, short width, short height) {
    // The left OK label appears only while the quit button is selected.
    if (this.buttonState == 1) {
      UiDraw.drawLeftRightLabels(g, GameTextTranslator.getInstance().translate("OK"), GameTextTranslator.getInstance().translate("CLOSE"), x, y, width, height);
    } else {
      
      UiDraw.drawLeftRightLabels(g, null, GameTextTranslator.getInstance().translate("CLOSE"), x, y, width, height);
    } 
  }


  public final void paintTitle(Graphics g, short x, short y, short width) {
    if (this.mode == 0) {
      UiDraw.drawWhiteShadowText(g, GameTextTranslator.getInstance().translate("== 领取工资 =="), x + width / 2, y, 17);
    
    }
    else if (this.mode == 1) {
      UiDraw.drawWhiteShadowText(g, GameTextTranslator.getInstance().translate("== 退出游戏 =="), x + width / 2, y, 17);
    
    }
    else if (this.mode == 2) {
      UiDraw.drawWhiteShadowText(g, GameTextTranslator.getInstance().translate("== 离线奖励 =="), x + width / 2, y, 17);
    } 
  }


  public final void paintContent(Graphics g, short viewX, short viewY, short width, short height, int scrollOffset) {
    // The scroll offset shifts the whole content, so the text and buttons scroll together.
    short startY = (short)(viewY + scrollOffset);
    int textHeight = ItemGridPanel.drawWrappedText(g, 16777215, buildRewardText().toCharArray(), viewX, startY, width, height, UiConstants.lineHeight, 0);
    short contentY = (short)(startY + textHeight);
    if (this.mode == 1 || this.mode == 0) {
      
      // drawTitledBox returns the box size as width, then height. The height moves contentY down,
      // and the width places the continue button 2 pixels to the right of the quit button.
      short boxHeight = UiDraw.drawTitledBox(g, (this.buttonState == 0), GameTextTranslator.getInstance().translate("领取工资"), viewX, contentY, 0)[1];
      contentY += boxHeight;
      if (this.mode == 1) {
        contentY += UiConstants.lineHeight / 2;
        // The divider is drawn a quarter line above the question text, inside the half-line gap
        // added just before it.
        UiDraw.fillColorRect(g, 14335389, viewX, contentY - UiConstants.lineHeight / 4, width, 2);
        UiDraw.drawColorText(g, 16777215, GameTextTranslator.getInstance().translate("您确定要退出游戏吗?"), viewX, contentY, 20);
        contentY += UiConstants.lineHeight;
        byte[] buttonDimensions = UiDraw.drawTitledBox(g, (this.buttonState == 1), GameTextTranslator.getInstance().translate("退出游戏"), viewX, contentY, 0);
        UiDraw.drawTitledBox(g, (this.buttonState == 2), GameTextTranslator.getInstance().translate("继续游戏"), viewX + buttonDimensions[0] + 2, contentY, 0);
      
      }
    
    }
    else if (this.mode == 2) {
      
      UiDraw.drawTitledBox(g, (this.buttonState == 0), GameTextTranslator.getInstance().translate("获取经验"), viewX, contentY, 0);
    } 
  }


  /**
   * For any mode other than 0 to 2, the result is the empty string.
   */
  private String buildRewardText() {
    String result = "";
    if (this.mode == 1 || this.mode == 0) {
      
      // The remaining time is lastLoadTime minus the time elapsed since lastSyncTime. For example,
      // 3600000 minus an elapsed 600000 leaves 3000000, which is passed to formatDuration with
      // true.
      long elapsed = System.currentTimeMillis() - GameState.getInstance().lastSyncTime;
      long remaining = GameState.getInstance().lastLoadTime - elapsed;
      result = result + "<c=0xEEE7D7>您继续在线<c=0xFFFF00>" + 
        UiUtil.formatDuration(remaining, true) + 
        "</c> 后:</c>";

      
      result = result + "<br><c=0xEEE7D7>可以获得<c=0x00FF00>" + GameState.getInstance().mapWidth + 
        "绑定金币</c>、<c=0x00FF00>" + GameState.getInstance().mapHeight + "银币</c></c>";

      
      result = result + "<c=0xEEE7D7>以及来自" + 
        this.affinityNames[GameState.getInstance().scale - 1] + "的命运女神的外奖励(" + GameState.getInstance().zoomLevel + 
        "绑定金币和" + GameState.getInstance().offsetX + "银币)</c>";

      
      result = result + "<br><c=0x63C357>绑定金币可以在工资商城中使用</c>";

      
      // The cameraX and cameraY values shown here are the claimable amounts; onKey checks cameraX
      // before sending the claim.
      result = result + "<br><c=0xDABD9D><s=0x000000>您目前累积可领取<c=0x00FF00>" + GameState.getInstance().cameraX + 
        "绑定金币</c>及<c=0x00FF00>" + GameState.getInstance().cameraY + "银币</c></s></c>";

    
    }
    else if (this.mode == 2) {
      
      // Mode 2 shows the time away from serverTime, the offline experience from portraitId, and
      // the unclaimed total from levelCap, which is the value onKey checks before sending 8514.
      String str = result + "<c=0xFFE400>欢迎您回来，亲爱的玩家!</c>";

      
      str = str + "<br><c=0xEEE7D7>您距上次离开：</c><c=0xFF4800>" + 
        UiUtil.formatDuration(GameState.getInstance().serverTime, false) + "</c>";

      
      str = str + "<br><c=0xEEE7D7>在此期间获得</c><c=0xFFE400>" + 
        GameState.getInstance().portraitId + "点</c><c=0xEEE7D7>离线经验</c>";

      
      result = str + "<br><c=0xDABD9D><s=0x000000>您未领取的离线经验累计：<br>" + 
        GameState.getInstance().levelCap + "点</s></c>";
    } 
    
    return result;
  }



  /**
   * Listener, activation, pointer, action and size callbacks do nothing or return fixed values;
   * this screen reacts only to keys and selection.
   */
  public final void setListener(ScreenListener2 listener) {}


  public final void setActive(boolean active) {}


  public final boolean isModal() {
    return false;
  }


  public final ListItem getTarget() {
    return null;
  }


  public final void onAction(MenuItem item) {}


  public final int getMinWidth() {
    return 0;
  }


  public final int getMinHeight() {
    return 0;
  }
}
