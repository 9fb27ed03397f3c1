/*
 * Shows a small screen with two selectable rows: a player-name field, which is row 0, and a titled
 * box, which is row 1. Keys -1 and -2 set `mode` to choose the row, and `paintContent` highlights
 * whichever row is chosen. Confirming on row 0 opens an `InputForm` with this screen as its
 * listener, and `onChoice` stores the typed name. Confirming on row 1 sends a search request for
 * that name and closes the screen.
 */
package unnamed;

import com.ixrenia.mmorpg.wog.DialogManager;
import com.ixrenia.mmorpg.wog.GameCanvas;
import com.ixrenia.mmorpg.wog.GameState;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

public final class AuctionSearchScreen extends Panel2 implements ScreenListener, Screen {
   /**
    * Owns the drawing area; `drawContent` only paints this panel, and the panel calls back into
    * `paintContent` through its listener.
    */
   private ScrollPanel panel = new ScrollPanel();
   private String playerName = "";
   /**
    * The selected row: 0 is the name field and 1 is the search box; no other value is set.
    */
   private byte mode = 0;

   public AuctionSearchScreen() {
      UiUtil.layoutPanel(this.panel, 230, -1, UiConstants.lineHeight * 3 + 5, -1, 0);
      this.panel.setListener(this);
   }

   public final void onSelect(int index) {
   }

   public final void onHide() {
   }

   public final void onKey(int keyCode) {
      switch(keyCode) {
      // Key -7 closes the screen from either row.
      case -7:
         super.destroy();
         return;
      case -6:
      case -5:
         if(this.mode == 0) {
            // One prompt with the current name prefilled, at most 10 characters and constraint 0;
            // the form reports back through `onChoice`.
            String[] prompts = new String[]{GameTextTranslator.getInstance().translate("\u8bf7\u8f93\u5165\u73a9\u5bb6\u89d2\u8272\u540d:")};
            String[] values = new String[]{this.playerName};
            int[] maxLengths = new int[]{10};
            int[] constraints = new int[]{0};
            InputForm form = new InputForm(GameTextTranslator.getInstance().translate("\u641c\u7d22\u5bc4\u5356\u91d1\u5e01"), prompts, values, null, maxLengths, constraints, false, this);
            // The form replaces this screen on the display, and the name is only stored once the
            // form calls `onChoice`.
            Display.getDisplay(GameCanvas.getInstance().midlet).setCurrent(form);
            return;
         }

         if(this.mode == 1) {
            // `onChoice` can store a null entry, and `writeUTF` needs a non-null string.
            if(this.playerName == null) {
               this.playerName = "";
            }

            // Always asks for the first results from index 0, 20 per page, with search mode 1.
            sendSearchRequest(0, this.playerName, (byte)20, (byte)1);
            this.destroy();
            return;
         }
         break;
      case -2:
         this.mode = 1;
         return;
      case -1:
         this.mode = 0;
         return;
      }

   }

   public final void drawContent(Graphics g) {
      this.panel.paint(g);
   }

   public final void onPointer(int pointerX, int pointerY) {
   }

   public final void paintBottomBar(Graphics g, short x, short y, short width, short height) {
      UiDraw.drawLeftRightLabels(g, GameTextTranslator.getInstance().translate("OK"), GameTextTranslator.getInstance().translate("CLOSE"), x, y, width, height);
   }

   public final void paintTitle(Graphics g, short x, short y, short width) {
      // Anchor 17 is `TOP|HCENTER`, so the title is centred on the bar.
      UiDraw.drawWhiteShadowText(g, GameTextTranslator.getInstance().translate("\u641c\u7d22\u5bc4\u5356\u91d1\u5e01"), x + width / 2, y, 17);
   }

   public final void paintContent(Graphics g, short x, short y, short width, short height, int offset) {
      UiDraw.drawShadowText(g, 11848669, GameTextTranslator.getInstance().translate("\u8bf7\u8f93\u5165\u73a9\u5bb6\u89d2\u8272\u540d\uff1a"), x, y, 20);
      y = (short)(y + UiConstants.lineHeight);
      // The row below the label is highlighted while mode is 0; each row moves `y` down by one
      // line height, plus 4 after the name row.
      UiDraw.drawSelectableItemDefault(g, this.mode == 0, this.playerName, x, y, width - 20);
      y = (short)(y + (UiConstants.lineHeight + 4));
      UiDraw.drawTitledBox(g, this.mode == 1, GameTextTranslator.getInstance().translate("\u6309\u6761\u4ef6\u641c\u7d22"), x, y, 0);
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

   public final void onChoice(String[] values, String command, Object context) {
      // Takes only the first value, matching the single prompt built in `onKey`.
      this.playerName = values[0];
   }

   public static void sendSearchRequest(int startIndex, String playerName, byte pageSize, byte searchMode) {
      // Starts the dialog timeout before sending; response handlers such as `ItemListReader` call
      // `clearTimeout`.
      DialogManager.getInstance().startTimeout();
      // The field order after packet id 8567 is an int start index, a UTF name, a byte page size
      // and a byte search mode.
      OutgoingPacket packet = new OutgoingPacket(8567);

      try {
         packet.stream().writeInt(startIndex);
         packet.stream().writeUTF(playerName);
         packet.stream().writeByte(pageSize);
         packet.stream().writeByte(searchMode);
         GameState.getInstance().gameClient.send(packet.toBytes());
      } catch (Exception e) {
         e.printStackTrace();
      }

      packet.close();
   }
}
