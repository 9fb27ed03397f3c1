/*
 * Lazily created singleton screen that collects a coin amount, an exchange amount and an optional
 * password, then sends them in one request packet. Values are edited in a separate InputForm and
 * come back through onChoice. paintContent highlights the row selected by focusIndex. onHide
 * clears the singleton, so the next getInstance builds a screen with zeroed fields.
 */
package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

import com.ixrenia.mmorpg.wog.DialogManager;
import com.ixrenia.mmorpg.wog.GameCanvas;
import com.ixrenia.mmorpg.wog.GameState;

public final class CoinSellScreen extends Panel2 implements ScreenListener, Screen, ResultCallback {
   private ScrollPanel panel = new ScrollPanel();
   /**
    * Index of the highlighted row, kept within 0..2 by onKey: 0 for coins, 1 for the exchange
    * amount, 2 for the password.
    */
   private byte focusIndex = 0;
   private static CoinSellScreen instance = null;
   private int coinAmount;
   private int exchangeAmount;
   /**
    * Starts empty and is sent as-is when the optional field is left blank.
    */
   private String password = "";

   public static CoinSellScreen getInstance() {
      if(instance == null) {
         instance = new CoinSellScreen();
      }

      return instance;
   }

   private CoinSellScreen() {
      // The panel is fifteen text lines tall, and the screen registers itself as the panel's
      // listener.
      UiUtil.layoutPanel(this.panel, 230, -1, 500, -1, 15 * UiConstants.lineHeight);
      this.panel.setListener(this);
   }

   public final void onSelect(int index) {
      this.panel.setScrollState((byte)0);
   }

   public final void onHide() {
      // Clearing the singleton means values entered earlier are not kept after the screen is
      // hidden.
      instance = null;
   }

   public final void onKey(int code) {
      switch(code) {
      case -7:
         this.destroy();
         break;
      case -6:
         // Both amounts are checked before anything is sent. A zero or negative value shows a
         // popup and leaves the screen open.
         if(this.coinAmount <= 0) {
            super.addChild(new PopupDialog("提示", "请输入要寄卖的金币数量,必须大于0。"));
            return;
         }

         if(this.exchangeAmount <= 0) {
            super.addChild(new PopupDialog("提示", "请输入兑换的银币数量,必须大于0。"));
            return;
         }

         CoinSellScreen screen = this;
         DialogManager.getInstance().startTimeout();
         OutgoingPacket packet = new OutgoingPacket(8566);

         try {
            // Fields are written in the order coin amount, exchange amount, password, and the
            // receiver must read them in that order.
            packet.stream().writeInt(screen.coinAmount);
            packet.stream().writeInt(screen.exchangeAmount);
            packet.stream().writeUTF(screen.password);
            GameState.getInstance().gameClient.send(packet.toBytes());
         } catch (Exception e) {
            Exception caught = e;
            e.printStackTrace();
         }

         // This runs whether or not writing or sending threw, because the catch only prints the
         // exception.
         packet.close();
         // the screen closes once the request has been sent
         this.destroy();
         break;
      case -5:
         String[] labels = new String[]{"寄卖金币数量", "兑换银币数量", "交易密码(选填)"};
         String[] values = new String[]{"" + this.coinAmount, "" + this.exchangeAmount, this.password};
         int[] maxLengths = new int[]{12, 12, 12};
         // Constraint 2 for both amounts and 0 for the password are passed straight to InputForm.
         // Each field allows up to 12 characters.
         int[] constraints = new int[]{2, 2, 0};
         InputForm form = new InputForm("寄卖金币", labels, values, null, maxLengths, constraints, false, this);
         // The form replaces the canvas on the display, and the entered values return through
         // onChoice.
         Display.getDisplay(GameCanvas.getInstance().midlet).setCurrent(form);
         return;
      case -4:
      case -3:
      default:
         return;
      case -2:
         if(this.focusIndex < 2) {
            this.focusIndex++;
         }

         // Scroll state 2 is set even when focus is already on the last row; likewise state 1
         // below on the first row.
         this.panel.setScrollState((byte)2);
         return;
      case -1:
         if(this.focusIndex > 0) {
            this.focusIndex--;
         }

         this.panel.setScrollState((byte)1);
      }

   }

   public final void drawContent(Graphics g) {
      this.panel.paint(g);
   }

   public final void onPointer(int x, int y) {
   }

   public final void paintBottomBar(Graphics g, short x, short y, short width, short height) {
      UiDraw.drawThreeLabels(g, GameTextTranslator.getInstance().translate("OK"), GameTextTranslator.getInstance().translate("输入"), GameTextTranslator.getInstance().translate("返回"), x, y, width, height);
   }

   public final void paintTitle(Graphics g, short x, short y, short width) {
      UiDraw.drawWhiteShadowText(g, "寄卖金币", x + width / 2, y, 17);
   }

   public final void paintContent(Graphics g, short x, short y, short width, short height, int offset) {
      int layoutY = y + offset;
      // Each row is a prompt line one lineHeight tall followed by a toggle row whose height
      // drawToggleRow returns. The password row is last, so its height is not added.
      ItemGridPanel.drawRichText(g, 16764006, "请输入要寄卖的金币数量".toCharArray(), x, layoutY, width, 0);
      layoutY += UiConstants.lineHeight;
      layoutY += InputForm.drawToggleRow(g, "金币：", "" + this.coinAmount, x, layoutY, width, this.focusIndex == 0);
      ItemGridPanel.drawRichText(g, 16764006, "请输入兑换银币数量".toCharArray(), x, layoutY, width, 0);
      layoutY += UiConstants.lineHeight;
      layoutY += InputForm.drawToggleRow(g, "银币：", "" + this.exchangeAmount, x, layoutY, width, this.focusIndex == 1);
      ItemGridPanel.drawRichText(g, 16764006, "请输入交易密码(选填)".toCharArray(), x, layoutY, width, 0);
      layoutY += UiConstants.lineHeight;
      InputForm.drawToggleRow(g, "密码：", this.password, x, layoutY, width, this.focusIndex == 2);
   }

   public final void onResult(Dialog dialog) {
   }

   public final void onChoice(String[] values, String command, Object source) {
      try {
         // Number parse errors are swallowed. If the coin field parses but the exchange field does
         // not, only coinAmount changes and the password keeps its old value.
         this.coinAmount = Integer.parseInt(values[0]);
         this.exchangeAmount = Integer.parseInt(values[1]);
         this.password = values[2];
      } catch (Exception e) {
         ;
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
}
