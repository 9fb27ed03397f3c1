/*
 * Runs a four-field account registration dialog with a submit button, tracking the highlighted row
 * in step. Confirming on a field opens an InputForm prefilled with all four values, and the form's
 * onChoice callback overwrites them. Confirming on the button checks account and password with
 * validate and the repeat for equality, and shows a popup on the first failure. Once all checks
 * pass it hands the dialog to the ResultCallback, whose getResult yields account, password, repeat
 * and inviter. Starting values come from the first three GameState chatBuffers.
 */
package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

import com.ixrenia.mmorpg.wog.GameCanvas;
import com.ixrenia.mmorpg.wog.GameState;
import com.ixrenia.mmorpg.wog.MainMenuScreen;

public final class RegisterForm2 extends Dialog implements ScreenListener {
   private ResultCallback listener;
   /**
    * Rows 0 to 3 are the text fields and 4 is the submit button; keys -1 and -2 move it, clamped
    * to 0..4.
    */
   private byte step = 0;
   private String account = "";
   private String password = "";
   private String repassword = "";
   private String inviter = "";

   public RegisterForm2(ResultCallback cb) {
      // The parent gets no callback; the result is reported through the listener field instead.
      super("注册帐号", "", "", (ResultCallback)null);
      this.listener = cb;
      int height = 2 + UiConstants.fontHeight;
      int footerHeight = 2 + UiConstants.fontHeight;
      int width = 10 * UiConstants.lineHeight;
      super.onTick(100);
      super.setBounds(220, height, width, footerHeight);
      // Centres the dialog in a 240 by 320 area, so a dialog 200 wide lands at x 20.
      super.setPosition((240 - super.getWidth()) / 2, (320 - super.getHeight()) / 2);
      this.account = GameState.getInstance().chatBuffers[0];
      this.password = GameState.getInstance().chatBuffers[1];
      this.inviter = GameState.getInstance().chatBuffers[2];
      // The repeat starts equal to the password, so a prefilled password passes the equality check
      // without retyping.
      this.repassword = this.password;
   }

   public final void paintBottomBar(Graphics g, short left, short top, short width, short height) {
      if(this.step < 7) {
         UiDraw.drawLeftRightLabels(g, GameTextTranslator.getInstance().translate("INPUT"), GameTextTranslator.getInstance().translate("CANCEL"), left, top, width, height);
      } else if(this.step == 7) {
         UiDraw.drawLeftRightLabels(g, GameTextTranslator.getInstance().translate("OK"), GameTextTranslator.getInstance().translate("CANCEL"), left, top, width, height);
      }

   }

   public final void paintTitle(Graphics g, short left, short top, short width) {
      UiDraw.drawWhiteShadowText(g, GameTextTranslator.getInstance().translate("REGIST ACCOUNT"), left + width / 2, top, 17);
   }

   public final void paintContent(Graphics g, short left, short top, short width, short height, int tick) {
      short rowY = (short)(top + 1);
      // Each drawToggleRow returns the height it used, so rowY stacks the rows; a row is
      // highlighted when step equals its index.
      rowY = (short)(rowY + InputForm.drawToggleRow(g, GameTextTranslator.getInstance().translate("ACCOUNT:"), this.account, left + 3, rowY, width, this.step == 0));
      rowY = (short)(rowY + InputForm.drawToggleRow(g, GameTextTranslator.getInstance().translate("PASSWORD:"), this.password, left + 3, rowY, width, this.step == 1));
      rowY = (short)(rowY + InputForm.drawToggleRow(g, GameTextTranslator.getInstance().translate("REPASSWORD:"), this.repassword, left + 3, rowY, width, this.step == 2));
      rowY = (short)(rowY + InputForm.drawToggleRow(g, "推荐人账号:", this.inviter, left + 3, rowY, width, this.step == 3));
      // The button sits centred under the four rows and is highlighted at step 4.
      UiDraw.drawTitledBox(g, this.step == 4, GameTextTranslator.getInstance().translate("REGIST ACCOUNT"), left + width / 2, rowY, 0);
   }

   public final Object[] getResult() {
      return this.getValueArray();
   }

   /**
    * The order here matches the form labels in onKey and the indices read in onChoice.
    */
   private String[] getValueArray() {
      String[] values;
      (values = new String[4])[0] = this.account;
      values[1] = this.password;
      values[2] = this.repassword;
      values[3] = this.inviter;
      return values;
   }

   public final void onKey(int key) {
      if(key == -6 || key == -5) {
         switch(this.step) {
         case 0:
         case 1:
         case 2:
         case 3:
            String[] labels = new String[]{GameTextTranslator.getInstance().translate("ACCOUNT:") + "(必填)", GameTextTranslator.getInstance().translate("PASSWORD:") + "(必填)", GameTextTranslator.getInstance().translate("REPASSWORD:") + "(必填)", "推荐人账号:(选填)"};
            int[] maxLengths = new int[]{12, 12, 12, 12};
            String[] hints = new String[]{GameTextTranslator.getInstance().translate("只能由字母、数字、下划线组成，长度4~12位"), GameTextTranslator.getInstance().translate("只能由字母、数字、下划线组成，长度4~12位"), "", ""};
            int[] constraints = new int[]{0, 65536, 65536, 0};
            // Passing this as the listener sends the edited values back through onChoice, and the
            // current values prefill the fields.
            InputForm form = new InputForm(GameTextTranslator.getInstance().translate("REGIST ACCOUNT"), labels, this.getValueArray(), hints, maxLengths, constraints, false, this);
            // Shows the form on the MIDlet's display in place of the current screen.
            Display.getDisplay(GameCanvas.getInstance().midlet).setCurrent(form);
            return;
         case 4:
            byte result;
            // validate gives -2 for a bad length and -1 for a bad character; 1, meaning an
            // upper-case letter is present, is accepted just like 0.
            if((result = this.validate(this.account)) == -2) {
               MainMenuScreen.getInstance().addChild(new PopupDialog("", "账号长度必须4~12位!"));
               return;
            }

            if(result == -1) {
               MainMenuScreen.getInstance().addChild(new PopupDialog("", "账号只能由字母、数字、下划线组成!"));
               return;
            }

            if((result = this.validate(this.password)) == -2) {
               MainMenuScreen.getInstance().addChild(new PopupDialog("", "密码长度必须4~12位!"));
               return;
            }

            if(result == -1) {
               MainMenuScreen.getInstance().addChild(new PopupDialog("", "密码只能由字母、数字、下划线组成!"));
               return;
            }

            // validate trims its argument, but this comparison uses the raw strings.
            if(!this.password.equals(this.repassword)) {
               MainMenuScreen.getInstance().addChild(new PopupDialog("", "两次密码输入不一致!"));
               return;
            }

            // The inviter is optional and is not checked.
            this.listener.onResult(this);
         }

      } else if(key == -7) {
         this.close();
      } else if(key == -1) {
         this.step = (byte)(this.step - 1);
         if(this.step < 0) {
            this.step = 0;
         }

      } else if(key == -2) {
         this.step = (byte)(this.step + 1);
         if(this.step > 4) {
            this.step = 4;
         }

      }
   }

   /**
    * Indices follow getValueArray: account, password, repeat, inviter.
    */
   public final void onChoice(String[] values, String title, Object source) {
      this.account = values[0];
      this.password = values[1];
      this.repassword = values[2];
      this.inviter = values[3];
   }

   // Returns -2 for a bad length, -1 for an illegal character,
   // 1 if an upper-case letter occurs and 0 otherwise.
   private byte validate(String s) {
      if(s == null) {
         return -2;
      } else {
         // Length is checked after trimming, so "  ab  " counts as 2 and gives -2.
         if((s = s.trim()).length() >= 4 && s.length() <= 12) {
            boolean hasUpper = false;

            for(int idx = 0; idx < s.length(); ++idx) {
               char ch = s.charAt(idx);
               byte kind;
               // The range tests leave only underscore, ASCII digits and ASCII letters; "user-1"
               // stops at '-' and returns -1.
               if(ch == 95) {
                  kind = 0;
               } else if(ch < 48) {
                  kind = -1;
               } else if(ch > 57 && ch < 65) {
                  kind = -1;
               } else if(ch > 90 && ch < 97) {
                  kind = -1;
               } else if(ch > 122) {
                  kind = -1;
               } else if(ch >= 65 && ch <= 90) {
                  kind = 1;
               } else {
                  kind = 0;
               }

               if(kind == -1) {
                  return kind;
               }

               if(kind == 1) {
                  hasUpper = true;
               }
            }

            // "Abc_1" yields 1 and "abc_1" yields 0.
            return hasUpper?(byte)1:0;
         } else {
            return -2;
         }
      }
   }
}
