/*
 * Builds a password-recovery dialog with three focus steps: the account row, the mobile row and
 * the OK button. The two values are kept in slots 0 and 5 of GameState.chatBuffers. paintContent
 * highlights the element that matches the step. Confirming on a row opens an InputForm, which
 * reports back through onChoice; onChoice stores both values and moves focus to OK. Confirming on
 * OK hands the dialog to the callback only when neither value is blank. getResult exposes the
 * whole shared buffer array.
 */
package unnamed;

import com.ixrenia.mmorpg.wog.GameCanvas;
import com.ixrenia.mmorpg.wog.GameState;
import com.ixrenia.mmorpg.wog.MainMenuScreen;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

public final class RecoverPasswordForm extends Dialog implements ScreenListener {
   /**
    * 0 is the account row, 1 the mobile row and 2 the OK button; keys -1 and -2 move the step and
    * clamp it to 0..2.
    */
   private byte step = 0;
   private ResultCallback callback;

   public RecoverPasswordForm(ResultCallback callback) {
      super("取回密码", "", "", null);
      this.callback = callback;
      int topMargin = UiConstants.fontHeight + 2;
      int bottomMargin = UiConstants.fontHeight + 2;
      // The + binds before <<, so the height is (lineHeight + 3) * 4; for example, a lineHeight of
      // 16 gives 76.
      int bodyHeight = UiConstants.lineHeight + 3 << 2;
      this.onTick(100);
      this.setBounds(220, topMargin, bodyHeight, bottomMargin);
      // Centres the dialog on a 240x320 area; a width of 220 gives x = 10.
      this.setPosition((240 - this.getWidth()) / 2, (320 - this.getHeight()) / 2);
   }

   public final void paintBottomBar(Graphics g, short x, short y, short width, short height) {
      // Field steps show INPUT, the button step shows OK, and any other step value draws no
      // labels.
      if(this.step != 0 && this.step != 1) {
         if(this.step == 2) {
            UiDraw.drawLeftRightLabels(g, GameTextTranslator.getInstance().translate("OK"), GameTextTranslator.getInstance().translate("BACK"), x, y, width, height);
         }
      } else {
         UiDraw.drawLeftRightLabels(g, GameTextTranslator.getInstance().translate("INPUT"), GameTextTranslator.getInstance().translate("BACK"), x, y, width, height);
      }

   }

   public final void paintTitle(Graphics g, short x, short y, short width) {
      UiDraw.drawWhiteShadowText(g, GameTextTranslator.getInstance().translate("取回密码"), x + width / 2, y, 17);
   }

   public final void paintContent(Graphics g, short x, short y, short width, short height, int frame) {
      short accountY = (short)(y + 1);
      // drawToggleRow returns the height it used, which places the next row; the last flag marks
      // the focused row.
      short mobileY = (short)(accountY + InputForm.drawToggleRow(g, GameTextTranslator.getInstance().translate("ACCOUNT:"), GameState.getInstance().chatBuffers[0], x + 3, accountY, width, this.step == 0));
      short buttonY = (short)(mobileY + InputForm.drawToggleRow(g, GameTextTranslator.getInstance().translate("MOBILE:"), GameState.getInstance().chatBuffers[5], x + 3, mobileY, width, this.step == 1));
      // The button width is the translated label's length times charWidth, plus 2.
      int buttonWidth = GameTextTranslator.getInstance().translate("OK").length() * UiConstants.charWidth + 2;
      UiDraw.drawTitledBox(g, this.step == 2, GameTextTranslator.getInstance().translate("OK"), x + width / 2, buttonY, buttonWidth);
   }

   public final Object[] getResult() {
      return GameState.getInstance().chatBuffers;
   }

   public final void onKey(int key) {
      // Every key is ignored while autoPathing is set.
      if(!GameState.getInstance().autoPathing) {
         if(key != -6 && key != -5) {
            if(key == -7) {
               this.close();
            } else if(key == -1) {
               --this.step;
               if(this.step < 0) {
                  this.step = 0;
               }

            } else if(key == -2) {
               ++this.step;
               if(this.step > 2) {
                  this.step = 2;
               }

            }
         } else {
            switch(this.step) {
               case 0:
               case 1:
                  // Either field step opens the same two-field InputForm, prefilled from buffers 0
                  // and 5, with this dialog as listener; it replaces the current Display screen.
                  Display.getDisplay(GameCanvas.getInstance().midlet).setCurrent(new InputForm(GameTextTranslator.getInstance().translate("取回密码"), new String[]{GameTextTranslator.getInstance().translate("ACCOUNT:"), GameTextTranslator.getInstance().translate("MOBILE:")}, new String[]{GameState.getInstance().chatBuffers[0], GameState.getInstance().chatBuffers[5]}, new String[]{GameTextTranslator.getInstance().translate("只能由字母、数字、下划线组成，长度4~12位"), ""}, new int[]{11, 12}, new int[]{0, 65536}, false, this));
                  break;
               case 2:
                  // Values made only of whitespace count as empty because of trim.
                  if(GameState.getInstance().chatBuffers[0].trim().length() != 0 && GameState.getInstance().chatBuffers[5].trim().length() != 0) {
                     this.callback.onResult(this);
                  } else {
                     MainMenuScreen.getInstance().addChild(new PopupDialog("", "账号和手机号码不允许为空!"));
                  }
                  break;
               case 3:
                  MainMenuScreen.getInstance().addChild((PopupDialog)(new RegisterForm2(MainMenuScreen.getInstance())));
                  this.close();
            }

         }
      }
   }

   public final void onChoice(String[] values, String text, Object source) {
      // values is read by index, so it must hold the account at 0 and the mobile at 1, in the
      // InputForm's order.
      GameState.getInstance().chatBuffers[0] = values[0];
      GameState.getInstance().chatBuffers[5] = values[1];
      this.step = 2;
   }
}
