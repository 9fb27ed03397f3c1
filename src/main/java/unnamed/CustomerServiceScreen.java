/*
 * Singleton screen for writing and sending a free-text support message. Key -5 opens a one-field
 * InputForm limited to 250 characters, and onChoice stores the result in content. Key -6 sends
 * content in one request packet, and key -7 closes the screen. paintContent draws a label, a
 * framed five-line box with the wrapped text, and two fixed contact lines beneath it. onHide
 * clears the singleton, so unsent text is lost.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

import com.ixrenia.mmorpg.wog.DialogManager;
import com.ixrenia.mmorpg.wog.GameCanvas;
import com.ixrenia.mmorpg.wog.GameState;

public final class CustomerServiceScreen extends Panel2 implements ScreenListener, Screen {
   private ScrollPanel panel = new ScrollPanel();
   private static CustomerServiceScreen instance = null;
   /**
    * Public and initially empty. It is sent as-is if submitted without typing.
    */
   public String content = "";

   public static CustomerServiceScreen getInstance() {
      if(instance == null) {
         instance = new CustomerServiceScreen();
      }

      return instance;
   }

   private CustomerServiceScreen() {
      UiUtil.layoutPanel(this.panel, 230, -1, 500, -1, 0);
      this.panel.setListener(this);
   }

   public final void onSelect(int index) {
   }

   public final void onHide() {
      instance = null;
   }

   public final void onKey(int code) {
      if(code == -7) {
         this.destroy();
      } else {
         OutgoingPacket packet;
         if(code == -6) {
            // Sending leaves this screen open, so pressing -6 again sends the same text again.
            DialogManager.getInstance().startTimeout();
            packet = new OutgoingPacket(8472);

            try {
               packet.stream().writeUTF(this.content);
               GameState.getInstance().gameClient.send(packet.toBytes());
            } catch (IOException e) {
               IOException caught = e;
               e.printStackTrace();
            }

            // Closed whether or not the send threw, because the catch only prints the exception.
            packet.close();
         } else if(code == -5) {
            String[] labels = new String[]{"提交内容"};
            String[] values = new String[]{this.content};
            int[] maxLengths = new int[]{250};
            int[] constraints = new int[]{0};
            InputForm form = new InputForm("客户服务", labels, values, null, maxLengths, constraints, false, this);
            Display.getDisplay(GameCanvas.getInstance().midlet).setCurrent(form);
         }

      }
   }

   public final void drawContent(Graphics g) {
      this.panel.paint(g);
   }

   public final void onPointer(int x, int y) {
   }

   public final void paintBottomBar(Graphics g, short x, short y, short width, short height) {
      UiDraw.drawLeftRightLabels(g, GameTextTranslator.getInstance().translate("提交"), GameTextTranslator.getInstance().translate("CLOSE"), x, y, width, height);
   }

   public final void paintTitle(Graphics g, short x, short y, short width) {
      UiDraw.drawWhiteShadowText(g, GameTextTranslator.getInstance().translate("客户服务"), x + width / 2, y, 17);
   }

   public final void paintContent(Graphics g, short x, short y, short width, short height, int offset) {
      UiDraw.drawShadowText(g, 0xFFFFFF, GameTextTranslator.getInstance().translate("提交内容"), x + 5, y, 20);
      // The box starts one lineHeight below the label plus a 5-pixel margin and is five lines
      // tall. Text is inset 1 pixel sideways and 2 pixels down inside it, with 4 pixels less
      // height.
      short boxY = (short)(y + UiConstants.lineHeight);
      UiDraw.drawBevelBox(g, 16764006, x + 5, boxY + 5, width - 10, UiConstants.lineHeight * 5);
      ItemGridPanel.drawWrappedText(g, 0, this.content.toCharArray(), x + 6, boxY + 5 + 2,
            width - 12, UiConstants.lineHeight * 5 - 4, UiConstants.lineHeight, 0);
      // The contact lines start right after the box (box top plus five lines plus the 5-pixel
      // margin). The second line is one lineHeight lower.
      short phoneY = (short)(boxY + (UiConstants.lineHeight * 5 + 5));
      UiDraw.drawShadowText(g, 16711680, GameTextTranslator.getInstance().translate("客服电话：13800000000"), x + 5, phoneY, 20);
      short mailY = (short)(phoneY + UiConstants.lineHeight);
      UiDraw.drawShadowText(g, 16711680, GameTextTranslator.getInstance().translate("客服邮件：help@support.example"), x + 5, mailY, 20);
   }

   public final void onChoice(String[] values, String command, Object source) {
      // Only the first value is used because the form has a single field.
      this.content = values[0];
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
}
