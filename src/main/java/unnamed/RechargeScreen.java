/*
 * Runs a single-instance card recharge screen in two states. State 0 lists card types; state 1
 * shows a form whose account, amount, card number and password rows are picked by focus 0 to 3.
 * Choosing a card type builds the amount options, and the text fields are edited in a separate
 * InputForm. Confirming checks the fields, asks again in a Dialog, and onResult writes the
 * recharge packet. onHide drops the singleton, so the next getInstance starts empty.
 */
package unnamed;

import com.ixrenia.mmorpg.wog.DialogManager;
import com.ixrenia.mmorpg.wog.GameCanvas;
import com.ixrenia.mmorpg.wog.GameState;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

public final class RechargeScreen extends Panel2 implements
   ScreenListener, Screen, ResultCallback {

  private OptionSelector amountPicker;

  private ScrollPanel itemList;
  private ScrollableList choices;
  /**
   * 0 while choosing a card type, 1 while filling the form; onKey, paintContent and paintBottomBar
   * all branch on it.
   */
  private byte state;
  /**
   * Form row under the cursor in state 1: 0 account, 1 amount picker, 2 card number, 3 password,
   * the order paintContent draws them in.
   */
  private byte focus;
  private LabelItem selectedEntry;

  private String account;
  private String cardNumber;
  private String cardPassword;

  private static RechargeScreen instance;

  /**
   * Built lazily; because onHide nulls the field, each reopen after a hide gets fresh fields and
   * focus 0.
   */
  public static RechargeScreen getInstance() {
    if (instance == null)
      instance = new RechargeScreen();

    return instance;
  }

  private RechargeScreen() {
    this.itemList = new ScrollPanel();
    this.state = 0;
    this.focus = 0;
    this.account = "";
    this.cardNumber = "";
    this.cardPassword = "";

    UiUtil.layoutPanel(itemList, 230, -1, 500, -1, 15 * UiConstants.lineHeight);
    itemList.setListener(this);

    this.choices = new ScrollableList(GameState.getInstance().eventQueue);
    choices.setSeparator("充值卡");
    choices.setFocused(true);
    // The account starts from the first chat buffer, replacing the empty string set above.
    this.account = GameState.getInstance().chatBuffers[0];
  }

  /**
   * Turns each value in the entry's counts into a label ending in the yuan sign, so counts {10,
   * 50} give {"10元", "50元"}. onResult later sends the chosen label text itself.
   */
  private static String[] buildAmountLabels(LabelItem entry) {
    String[] labels = new String[entry.counts.length];

    for (byte i = 0; i < labels.length; i++) {
      labels[i] = new StringBuffer().append(entry.counts[i]).append("元")
              .toString();
    }

    return labels;
  }

  public final void onSelect(int i) {
    itemList.setScrollState((byte) 0);
  }

  /**
   * Besides dropping the singleton, clears the shared GameState values this screen reads: the
   * event queue behind the card list, the background image, the rate in selectedSlot and the note
   * in sceneName.
   */
  public final void onHide() {
    instance = null;
    GameState.getInstance().eventQueue.removeAllElements();
    GameState.getInstance().backgroundImage = null;
    GameState.getInstance().selectedSlot = 0;
    GameState.getInstance().sceneName = null;
  }

  public final void onKey(int keyCode) {
    switch (keyCode) {
      // Key -7 steps back from the form to the list, or closes the screen from the list.
      case -7:
        if (this.state == 1) {
          this.state = 0;
        } else {
          destroy();
        }

        return;
      case -6:
        // In the form, all three text fields must be non-blank after trim before the confirmation
        // dialog opens. The first blank one gets its own popup and stops the check.
        if (this.state == 1) {
          RechargeScreen screen;
          screen = this;
          if (screen.account.trim().length() == 0) {
            super.addChild(new PopupDialog("充值", "请输入充值帐户!"));
          } else if (screen.cardNumber.trim().length() == 0) {
            super.addChild(new PopupDialog("充值", "请输入充值卡卡号!"));
          } else if (screen.cardPassword.trim().length() == 0) {
            super.addChild(new PopupDialog("充值", "请输入充值卡密码!"));
          } else {
            super.addChild(new Dialog(
                    "确定",
                    "充值提示",
                    new StringBuffer().append("您选择充值金额为")
                            .append(screen.amountPicker.getSelectedOption())
                            .append(",请确认是否与充值卡面额相一致，不一致可能会导致换取失败和充值卡作废。")
                            .toString(), screen));
          }
        } else if (this.state == 0) {
          // In the list, -6 and -5 both take the highlighted card type and build its amount picker
          // before entering state 1, so paintContent never meets a null selectedEntry or
          // amountPicker there.
          this.selectedEntry = (LabelItem) this.choices.getTarget();
          this.amountPicker = new OptionSelector(GameTextTranslator.getInstance().translate("金额："),
                  buildAmountLabels(this.selectedEntry));
          this.state = 1;
        }
        break;
      case -5:
        if (this.state == 0) {
          this.selectedEntry = (LabelItem) this.choices.getTarget();
          this.amountPicker = new OptionSelector(GameTextTranslator.getInstance().translate("金额："),
                  buildAmountLabels(this.selectedEntry));
          this.state = 1;
        } else if (this.focus == 0 || this.focus == 2 || this.focus == 3) {
          String accountLabel = new StringBuffer()
                  .append(GameTextTranslator.getInstance()
                          .translate("目标帐号:")).append("(必填)").toString();
          String cardLabel = new StringBuffer()
                  .append(GameTextTranslator.getInstance()
                          .translate("充值卡卡号:")).append("(必填)").toString();
          String passwordLabel = new StringBuffer()
                  .append(GameTextTranslator.getInstance()
                          .translate("充值卡密码:")).append("(选填)").toString();
          String accountNote = GameTextTranslator.getInstance().translate(
                  "注:此帐号是您登录游戏时使用的登录帐号，登录帐号不等同于游戏中创建的角色名！");
          InputForm form = new InputForm(GameTextTranslator.getInstance()
                  .translate("帐号充值"),
                  new String[]{accountLabel, cardLabel, passwordLabel}, new String[]{
                  this.account, this.cardNumber, this.cardPassword},
                  new String[]{accountNote, "", ""}, new int[]{50, 50, 50},
                  new int[]{0, 2, 65536}, false, this);
          Display.getDisplay(GameCanvas.getInstance().midlet).setCurrent(form);
        }
        break;
      case -4:
        // Keys -4 and -3 cycle the amount options only while focus is 1.
        if (this.focus == 1) {
          this.amountPicker.next();
        }
        break;
      case -3:
        if (this.focus == 1) {
          this.amountPicker.previous();
        }
        break;
      case -2:
        if (this.state == 0) {
          this.choices.handleKey((byte) 1);
        } else {
          // Focus is clamped to 0..3, and the scroll state is set on every press, even at either
          // end.
          if (this.focus < 3) {
            this.focus++;
          }

          this.itemList.setScrollState((byte) 2);
        }
        break;
      case -1:
        if (this.state == 0) {
          this.choices.handleKey((byte) 0);
        } else {
          if (this.focus > 0) {
            this.focus--;
          }

          this.itemList.setScrollState((byte) 1);
        }
        break;
      // 42 is the MIDP key code for '*', which the form's note tells the user to press; it shows
      // the card type's description.
      case 42:
        if (this.selectedEntry != null) {
          ChatMessage2 notice = new ChatMessage2(this.selectedEntry.description);

          ScreenManager.getInstance().pushScreen(notice);
        }
        break;
      default:
        break;
    }
  }

  public final void drawContent(Graphics g) {
    this.itemList.paint(g);
  }

  public final void onPointer(int x, int y) {
  }

  public final void paintBottomBar(Graphics g, short x, short y, short w, short h) {
    // The footer follows onKey: the middle input label is left out on the amount row, where key -5
    // opens no form.
    if (this.state == 0) {
      UiDraw.drawLeftRightLabels(g, GameTextTranslator.getInstance()
              .translate("选择"), GameTextTranslator.getInstance()
              .translate("CLOSE"), x, y, w, h);
    } else if (this.focus != 1) {
      UiDraw.drawThreeLabels(g, GameTextTranslator.getInstance()
              .translate("充值"), GameTextTranslator.getInstance()
              .translate("输入"), GameTextTranslator.getInstance()
              .translate("返回"), x, y, w, h);
    } else {
      UiDraw.drawLeftRightLabels(g, GameTextTranslator.getInstance()
              .translate("充值"), GameTextTranslator.getInstance()
              .translate("返回"), x, y, w, h);
    }
  }

  public final void paintTitle(Graphics g, short x, short y, short w) {
    UiDraw.drawWhiteShadowText(g, "== 充 值 ==", x + w / 2, y, 17);
  }

  public final void paintContent(Graphics g, short contentX, short contentY, short contentW, short contentH, int offsetH) {
    int contentY1;
    int contentH1;

    if (this.state == 0) {
      contentY1 = contentY;
      contentH1 = contentH;
      // A background image is drawn top-left (anchor 20) and the list is pushed below it with a
      // 2-pixel gap. A 40-pixel image moves the list down 42 and shrinks it by 42.
      if (GameState.getInstance().backgroundImage != null) {
        g.drawImage(GameState.getInstance().backgroundImage, contentX,
                contentY, 20);
        contentY1 = contentY + (GameState.getInstance().backgroundImage.getHeight() + 2);
        contentH1 = contentH - GameState.getInstance().backgroundImage.getHeight() - 2;
      }

      this.choices.setBounds(contentX, contentY1, contentW, contentH1);
      this.choices.paint(g);
    } else {
      contentY1 = contentY;
      contentY1 += offsetH;
      ItemGridPanel.drawRichText(g, 16764006, "请输入要充值的登录账号".toCharArray(), contentX, contentY1, contentW, 0);
      contentY1 += UiConstants.lineHeight;

      // Each row helper returns an amount that is added to contentY1, so the next row starts below
      // it.
      contentY1 += InputForm.drawToggleRow(g, "", this.account, contentX, contentY1, contentW,
              this.focus == 0);

      ItemGridPanel.drawRichText(g, 16764006, new StringBuffer().append("您使用的是：").append("<c=0xFFFF00>").append(this.selectedEntry.label).append("</c>").toString().toCharArray(), contentX, contentY1, contentW, 0);
      contentY1 += UiConstants.lineHeight;
      ItemGridPanel.drawRichText(g, 16764006, "请选择充值金额".toCharArray(), contentX, contentY1, contentW, 0);

      contentY1 += UiConstants.lineHeight;

      contentY1 += this.amountPicker.paint(g, contentX, contentY1, contentW,
              this.focus == 1);

      contentY1 += InputForm.drawToggleRow(g, "卡号：", this.cardNumber, contentX, contentY1,
              contentW, this.focus == 2);

      contentY1 += InputForm.drawToggleRow(g, "密码：", this.cardPassword, contentX, contentY1,
              contentW, this.focus == 3);

      String info;

      // The rate shown is selectedSlot when positive, otherwise pendingEvents.
      if (GameState.getInstance().selectedSlot > 0) {
        info = new StringBuffer().append("<c=0xFFFF00>1元RMB</c>可兑换<c=0xFFFF00>")
                .append(GameState.getInstance().selectedSlot).append("金币</c>")
                .toString();
      } else {
        info = new StringBuffer().append("<c=0xFFFF00>1元RMB</c>可兑换<c=0xFFFF00>")
                .append(GameState.getInstance().pendingEvents).append("金币</c>")
                .toString();
      }

      // A non-blank sceneName adds one more line to the note, ahead of the fixed warning.
      if (GameState.getInstance().sceneName != null
              && GameState.getInstance().sceneName.trim().length() > 0) {
        info = new StringBuffer().append(info).append("<br>")
                .append(GameState.getInstance().sceneName).toString();
      }

      info = new StringBuffer()
              .append(info)
              .append("<br>")
              .append(
                      "<c=0xFF0000>请正确选择充值卡金额，以免造成充值失败。充值注意事项，请通过[ * ]键查看。</c>")
              .toString();

      ItemGridPanel.drawWrappedText(g, 16764006, info.toCharArray(),
              contentX, contentY1, contentW, contentH, UiConstants.lineHeight, 0);
    }
  }

  /**
   * The remaining Screen methods answer with neutral values: not modal, no target, zero minimum
   * size, and listener and activation calls do nothing.
   */
  public final void setListener(ScreenListener2 listener) {
  }

  public final void setActive(boolean active) {
  }

  public final boolean isModal() {
    return false;
  }

  public final ListItem getTarget() {
    return null;
  }

  public final int getMinWidth() {
    return 0;
  }

  public final int getMinHeight() {
    return 0;
  }

  /**
   * Values arrive in the form's field order: account, card number, password.
   */
  public final void onChoice(String[] values, String key, Object data) {
    this.account = values[0];
    this.cardNumber = values[1];
    this.cardPassword = values[2];
  }

  public final void onResult(Dialog dialog) {
    // On confirm, the timeout starts and the packet carries account, card type index, card number,
    // password, the amount label text and GameState.lastText, in that order. A write or send
    // failure is swallowed, and the packet is still closed.
    if (dialog.getResult()[0] == UiConstants.TRUE) {
      DialogManager.getInstance().startTimeout();
      OutgoingPacket packet = new OutgoingPacket(8534);

      try {
        packet.stream().writeUTF(this.account);
        packet.stream().writeInt(this.selectedEntry.index);
        packet.stream().writeUTF(this.cardNumber);
        packet.stream().writeUTF(this.cardPassword);
        packet.stream().writeUTF(this.amountPicker.getSelectedOption());
        packet.stream().writeUTF(GameState.getInstance().lastText);
        GameState.getInstance().gameClient.send(packet.toBytes());
      } catch (Exception e) {
      }

      packet.close();
    } else {
      dialog.close();
    }
  }
}
