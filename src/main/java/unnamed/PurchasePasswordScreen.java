/*
 * Asks the player to confirm spending a silver amount on a gold amount, both taken from the
 * request. When request.secret is set, the panel grows from three to six lines, and key -5 opens a
 * password InputForm instead of confirming. The form reports back through onChoice, which stores
 * the entry. Key -6, or key -5 when no password is needed, starts the DialogManager timeout, sends
 * packet 8568 with the request id and the password, and closes the screen.
 */
package unnamed;

import com.ixrenia.mmorpg.wog.DialogManager;
import com.ixrenia.mmorpg.wog.GameCanvas;
import com.ixrenia.mmorpg.wog.GameState;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

public final class PurchasePasswordScreen extends Panel2 implements ScreenListener, Screen {
   private ScrollPanel container = new ScrollPanel();
   private byte pressedKey = 0;
   private NameValueItem request;
   /**
    * Starts empty, so a confirm sent before any input carries an empty string.
    */
   private String password = "";

   public PurchasePasswordScreen(NameValueItem request) {
      this.request = request;
      if(this.request.secret) {
         // The extra three lines make room for the password prompt and the input field drawn in
         // paintContent.
         UiUtil.layoutPanel(this.container, 230, -1, 5 + UiConstants.lineHeight * 6, -1, 0);
      } else {
         UiUtil.layoutPanel(this.container, 230, -1, 5 + UiConstants.lineHeight * 3, -1, 0);
      }

      this.container.setListener(this);
   }

   public final void onSelect(int index) {
   }

   public final void onHide() {
   }

   public final void onKey(int keyCode) {
      switch(keyCode) {
      case -7:
         super.destroy();
         return;
      case -5:
         // with a password required, the fire key opens the input form instead of confirming
         if(this.request.secret) {
            String[] labels = new String[]{GameTextTranslator.getInstance().translate("请输入密码：")};
            String[] values = new String[]{this.password};
            int[] maxLengths = new int[]{12};
            int[] constraints = new int[]{0};
            // The field accepts up to 12 characters, and this screen receives the result through
            // onChoice.
            InputForm form = new InputForm(GameTextTranslator.getInstance().translate("密码"), labels, values, null, maxLengths, constraints, false, this);
            // The form replaces the current display, so the new password only shows here after the
            // form returns and onChoice has run.
            Display.getDisplay(GameCanvas.getInstance().midlet).setCurrent(form);
            return;
         }
      // Without a password, key -5 falls through to here and confirms directly.
      case -6:
         PurchasePasswordScreen screen = this;
         DialogManager.getInstance().startTimeout();
         OutgoingPacket packet = new OutgoingPacket(8568);

         try {
            packet.stream().writeLong(screen.request.id);
            packet.stream().writeUTF(screen.password);
            GameState.getInstance().gameClient.send(packet.toBytes());
         } catch (Exception e) {
            Exception copy = e;
            e.printStackTrace();
         }

         packet.close();
         this.destroy();
         break;
      default:
         break;
      }
   }

   public final void drawContent(Graphics g) {
      this.container.paint(g);
   }

   public final void onPointer(int x, int y) {
   }

   public final void paintBottomBar(Graphics g, short x, short y, short width, short height) {
      if(this.request.secret) {
         UiDraw.drawThreeLabels(g, GameTextTranslator.getInstance().translate("OK"), GameTextTranslator.getInstance().translate("INPUT"), GameTextTranslator.getInstance().translate("CLOSE"), x, y, width, height);
      } else {
         UiDraw.drawLeftRightLabels(g, GameTextTranslator.getInstance().translate("OK"), GameTextTranslator.getInstance().translate("CLOSE"), x, y, width, height);
      }
   }

   public final void paintTitle(Graphics g, short x, short y, short width) {
      UiDraw.drawWhiteShadowText(g, GameTextTranslator.getInstance().translate("购买金币"), x + width / 2, y, 17);
   }

   public final void paintContent(Graphics g, short x, short y, short width, short height, int scrollOffset) {
      // Content moves up with scrolling; drawWrappedText returns the height it used, and that
      // height places the prompt just below the message.
      y = (short)(y + scrollOffset);
      y = (short)(y + ItemGridPanel.drawWrappedText(g, 16764006, new StringBuffer().append("您是否确定花费<c=0x00FF00>").append(this.request.amount).append("银币</c>购买<c=0xFF0000>").append(this.request.value).append("金币</c>").toString().toCharArray(), x, y, width, height, UiConstants.lineHeight, 0));
      if(this.request.secret) {
         UiDraw.drawShadowText(g, 11848669, GameTextTranslator.getInstance().translate("请输入密码："), x, y, 20);
         y = (short)(y + UiConstants.lineHeight);
         UiDraw.drawSelectableItemDefault(g, true, this.password, x, y, width - 20);
      }

   }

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

   public final void onChoice(String[] values, String command, Object source) {
      // Only the first value is used, since the form has a single field.
      this.password = values[0];
   }
}
