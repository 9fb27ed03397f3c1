/*
 * A password-change dialog whose step field moves focus through four input rows (0–3) and a submit
 * button (4). Confirming on a row opens a system InputForm with all four values, which writes them
 * back through onChoice. Confirming on the button checks them and hands the dialog to the
 * callback, which reads the four strings through getResult.
 */
package unnamed;

import com.ixrenia.mmorpg.wog.GameCanvas;
import com.ixrenia.mmorpg.wog.MainMenuScreen;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

public final class ChangePasswordForm extends Dialog implements ScreenListener {
   private byte step = 0;
   /**
    * Called only after every check at step 4 has passed.
    */
   private ResultCallback listener2;
   /**
    * All four values start empty, so submitting fails until each required field has been filled.
    */
   private String account = "";
   private String oldPassword = "";
   private String newPassword = "";
   private String confirmPassword = "";

   /**
    * The content area is sized at ten text lines, and the dialog is centred on a 240×320 screen
    * from its final width and height.
    */
   public ChangePasswordForm(ResultCallback callback) {
      super("修改密码", "", "", null);
      this.listener2 = callback;
      int headerHeight = UiConstants.fontHeight + 2;
      int footerHeight = UiConstants.fontHeight + 2;
      int contentHeight = UiConstants.lineHeight * 10;
      super.onTick(100);
      super.setBounds(220, headerHeight, contentHeight, footerHeight);
      super.setPosition((240 - super.getWidth()) / 2, (320 - super.getHeight()) / 2);
   }

   /**
    * The left label reads INPUT on the row steps and OK on the button step.
    */
   public final void paintBottomBar(Graphics g, short x, short y, short width, short height) {
      if(this.step < 4) {
         UiDraw.drawLeftRightLabels(g, GameTextTranslator.getInstance().translate("INPUT"), GameTextTranslator.getInstance().translate("CANCEL"), x, y, width, height);
      } else if(this.step == 4) {
         UiDraw.drawLeftRightLabels(g, GameTextTranslator.getInstance().translate("OK"), GameTextTranslator.getInstance().translate("CANCEL"), x, y, width, height);
      }

   }

   public final void paintTitle(Graphics g, short x, short y, short width) {
      UiDraw.drawWhiteShadowText(g, "密码修改", x + width / 2, y, 17);
   }

   /**
    * Each drawToggleRow returns the height it used, and the next row starts below it. The row
    * whose step is current is the highlighted one, and the button is highlighted at step 4.
    */
   public final void paintContent(Graphics g, short x, short y, short width, short height, int scroll) {
      short accountY;
      short oldPasswordY = (short)((accountY = (short)(y + 1)) + InputForm.drawToggleRow(g, GameTextTranslator.getInstance().translate("ACCOUNT:"), this.account, x + 3, accountY, width, this.step == 0));
      // the password rows are shifted so their labels end where the account label ends
      int labelOffset = g.getFont().stringWidth(GameTextTranslator.getInstance().translate("ACCOUNT:")) - g.getFont().stringWidth("新密码：");
      short newPasswordY;
      short confirmY = (short)((newPasswordY = (short)(oldPasswordY + InputForm.drawToggleRow(g, "原密码：", this.oldPassword, x + 3 + labelOffset, oldPasswordY, width, this.step == 1))) + InputForm.drawToggleRow(g, "新密码：", this.newPassword, x + 3 + labelOffset, newPasswordY, width, this.step == 2));
      // This row is drawn at x + 3 without labelOffset, so it is not aligned like the two rows
      // above it.
      short buttonY = (short)(confirmY + InputForm.drawToggleRow(g, "重复新密码:", this.confirmPassword, x + 3, confirmY, width, this.step == 3));
      UiDraw.drawTitledBox(g, this.step == 4, "修改密码", x + width / 2, buttonY, 0);
   }

   public final Object[] getResult() {
      return this.collectValues();
   }

   /**
    * The order here must match the InputForm labels and the indices read back in onChoice.
    */
   private String[] collectValues() {
      String[] values;
      (values = new String[4])[0] = this.account;
      values[1] = this.oldPassword;
      values[2] = this.newPassword;
      values[3] = this.confirmPassword;
      return values;
   }

   /**
    * Codes -6 and -5 act on the current step and -7 closes the dialog. Codes -1 and -2 lower or
    * raise the step, which stays within 0 to 4; other codes are ignored.
    */
   public final void onKey(int keyCode) {
      if(keyCode != -6 && keyCode != -5) {
         if(keyCode == -7) {
            super.close();
         } else {
            if(keyCode == -1) {
               --this.step;
               if(this.step < 0) {
                  this.step = 0;
                  return;
               }
            } else if(keyCode == -2) {
               ++this.step;
               if(this.step > 4) {
                  this.step = 4;
               }
            }

         }
      } else {
         String[] labels;
         String[] hints;
         int[] maxLengths;
         String[] values;
         InputForm form;
         switch(this.step) {
         case 0:
         case 1:
         case 2:
         case 3:
            labels = new String[]{GameTextTranslator.getInstance().translate("ACCOUNT:") + "(必填)", "原密码：(必填)", "新密码：(必填)", "重复新密码：(必填)"};
            // The account allows 11 characters and each password allows 12.
            maxLengths = new int[]{11, 12, 12, 12};
            hints = new String[]{GameTextTranslator.getInstance().translate("中文或者英文，11个字以内"), GameTextTranslator.getInstance().translate("中文或者英文，12个字以内"), GameTextTranslator.getInstance().translate("中文或者英文，12个字以内"), ""};
            values = this.collectValues();
            // 65536 is the MIDP TextField.PASSWORD constraint and 0 is ANY, so only the account is
            // shown in plain text.
            int[] constraints = new int[]{0, 65536, 65536, 65536};
            form = new InputForm("修改密码", labels, values, hints, maxLengths, constraints, false, this);
            // The form takes over the display; the edited values come back through onChoice.
            Display.getDisplay(GameCanvas.getInstance().midlet).setCurrent(form);
            return;
         case 4:
            // The checks run in order: account, old password and new password must be non-blank
            // after trimming, then the confirmation must equal the new password exactly, without
            // trimming. The first failure shows a popup and returns without calling the callback.
            if(this.account.trim().length() == 0) {
               MainMenuScreen.getInstance().addChild(new PopupDialog("", "账号不允许为空!"));
               return;
            }

            if(this.oldPassword.trim().length() == 0) {
               MainMenuScreen.getInstance().addChild(new PopupDialog("", "原密码不允许为空!"));
               return;
            }

            if(this.newPassword.trim().length() == 0) {
               MainMenuScreen.getInstance().addChild(new PopupDialog("", "新密码不允许为空!"));
               return;
            }

            if(!this.newPassword.equals(this.confirmPassword)) {
               MainMenuScreen.getInstance().addChild(new PopupDialog("", "两次新密码输入不一致!"));
               return;
            }

            // This method doesn't close the dialog after handing it to the callback.
            this.listener2.onResult(this);
            break;
         default:
            break;
         }

      }
   }

   /**
    * Overwrites all four values by position and ignores command and source, so it needs an array
    * of at least four entries.
    */
   public final void onChoice(String[] values, String command, Object source) {
      this.account = values[0];
      this.oldPassword = values[1];
      this.newPassword = values[2];
      this.confirmPassword = values[3];
   }
}
