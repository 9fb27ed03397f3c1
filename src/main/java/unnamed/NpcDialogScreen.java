/*
 * Shows an NPC's dialogue one page at a time, with the NPC's name as a header over each page. The
 * confirm keys move to the next page. On the last page they instead take the NPC's active entry
 * from its bag, flag the quest menu for setup, send packet 8209 with the NPC tile id and npcId,
 * and close the screen. The bottom bar's left label comes from buttons[pageIndex], so buttons
 * needs at least as many entries as pages.
 */
package unnamed;

import com.ixrenia.mmorpg.wog.GameResources;
import com.ixrenia.mmorpg.wog.GameState;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public final class NpcDialogScreen extends Panel2 implements Screen {
   private ScrollPanel container = new ScrollPanel();
   private int lineIndex = 0;
   private char[] textChars;
   private String[] pages;
   private String[] buttons;
   private int pageIndex = 0;
   private PlayerData npc;
   private int npcId;

   /**
    * The first page is built during construction, so pages must hold at least one entry.
    */
   public NpcDialogScreen(PlayerData npc, int npcId, String[] pages, String[] buttons) {
      this.pages = pages;
      this.buttons = buttons;
      this.npc = npc;
      this.npcId = npcId;
      UiUtil.layoutPanel(this.container, 230, -1, 192, -1, 0);
      this.container.setListener(this);
      this.showPage();
   }

   /**
    * Rebuilds the rich text for the current page, measures its height at the panel width less 10,
    * and resets the scroll so each new page opens at its top.
    */
   private void showPage() {
      this.textChars = new StringBuffer().append("<c=0xffcc66><s=0x000000>").append(this.npc.name).append(" 对你说：</s></c>").append("<br>").append(this.pages[this.pageIndex]).toString().toCharArray();
      this.container.setContentLength(ItemGridPanel.measureRichHeight(UiConstants.font, this.textChars, 230 - 10, UiConstants.lineHeight), false);
      this.container.resetScroll();
   }

   public final void onSelect(int index) {
   }

   public final void onHide() {
   }

   public final void onKey(int keyCode) {
      switch(keyCode) {
      case -7:
         this.destroy();
         return;
      case -6:
      case -5:
         // on the last page, confirming notifies the server and closes the dialog
         if(this.pageIndex == this.pages.length - 1) {
            // Runs before the packet is built, so it still happens even if writing the packet
            // fails.
            this.npc.bag.takeActive(this.npcId);
            QuestDialog2.menuInitPending = true;
            NpcDialogScreen screen = this;
            OutgoingPacket packet = new OutgoingPacket(8209);

            try {
               packet.stream().writeLong(screen.npc.tile.id);
               packet.stream().writeInt(screen.npcId);
               GameState.getInstance().gameClient.send(packet.toBytes());
            } catch (IOException e) {
               ;
            }

            packet.close();
            this.destroy();
            return;
         }

         // Not the last page, so the page advances and then falls through to a default that does
         // nothing.
         ++this.pageIndex;
         this.showPage();
      default:
      }
   }

   public final void drawContent(Graphics g) {
      this.container.paint(g);
   }

   public final void onPointer(int x, int y) {
   }

   public final void paintBottomBar(Graphics g, short x, short y, short width, short height) {
      // The label is indexed by the page, so each page can carry its own confirm text.
      UiDraw.drawLeftRightLabels(g, this.buttons[this.pageIndex], GameTextTranslator.getInstance().translate("CANCEL"), x, y, width, height);
   }

   public final void paintTitle(Graphics g, short x, short y, short width) {
      UiDraw.drawIconButton(g, GameResources.headIcon, this.npc.name, (short)(x + 2), (short)(y + 1));
   }

   public final void paintContent(Graphics g, short x, short y, short width, short height, int scrollOffset) {
      ItemGridPanel.drawWrappedText(g, 16777215, this.textChars, x, y, width, height, UiConstants.lineHeight, scrollOffset);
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
