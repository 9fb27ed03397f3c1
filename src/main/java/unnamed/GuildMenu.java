/*
 * Presents guild search results as one shared screen and turns a chosen result into a server
 * request. Keys scroll the ScrollableList built over items, and confirming on a selected entry
 * refills the overlay with view, optional alliance, join, search and cancel choices, each carrying
 * that entry. onAction reads the chosen label back and either sends the entry's slot in the
 * matching packet or swaps this screen for a new GuildSearchScreen.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import com.ixrenia.mmorpg.wog.PacketSender;

public final class GuildMenu extends Panel2 implements Screen, ActionListener {
   private ScrollPanel menu = new ScrollPanel();
   private ScrollableList list;
   public Vector items = new Vector();
   private static GuildMenu instance = null;

   public static GuildMenu getInstance() {
      if(instance == null) {
         instance = new GuildMenu();
      }

      return instance;
   }

   public final void destroy() {
      // Without this reset getInstance would keep returning the destroyed screen.
      instance = null;
      super.destroy();
   }

   public final void onShow() {
      this.list.refreshMarquee();
   }

   private GuildMenu() {
      UiUtil.layoutPanel(this.menu, 190, -1, UiConstants.lineHeight * 5, -1, 0);
      this.menu.setListener(this);
      this.list = new ScrollableList(this.items);
      this.list.setFocused(true);
   }

   public final void drawContent(Graphics g) {
      this.menu.paint(g);
   }

   public final void onKey(int keyCode) {
      switch(keyCode) {
      // -7 closes the screen, matching the CLOSE label on the right of the bottom bar; -6 and -5
      // open the options overlay named on the left.
      case -7:
         this.destroy();
         return;
      case -6:
      case -5:
         ListItem target;
         // Nothing opens when the list has no selected item.
         if((target = this.list.getTarget()) == null) {
            return;
         } else {
            MenuItem2 entry = (MenuItem2)target.getData();
            // Cleared first so choices from an earlier opening do not pile up in the overlay.
            super.clearOverlay();
            super.addMessage((byte)1, GameTextTranslator.getInstance().translate("查看"), this, entry);
            PlayerData self;
            // The alliance choice appears only when the focused actor's host has a mapKey above
            // zero and a guildRole of 0.
            if((self = (PlayerData)SceneMap.getInstance().getFocus().getHost()).mapKey > 0 && self.guildRole == 0) {
               super.addMessage((byte)1, GameTextTranslator.getInstance().translate("与其结盟"), this, entry);
            }

            super.addMessage((byte)1, GameTextTranslator.getInstance().translate("申请加入"), this, entry);
            super.addMessage((byte)1, GameTextTranslator.getInstance().translate("搜索"), this, entry);
            // Cancel carries null data, and no label test in onAction matches it, so picking it
            // only clears the overlay.
            super.addMessage((byte)1, GameTextTranslator.getInstance().translate("CANCEL"), this, (Object)null);
            super.setOverlayVisible(true);
            return;
         }
      case -2:
         this.list.handleKey((byte)1);
         return;
      case -1:
         this.list.handleKey((byte)0);
      default:
      }
   }

   public final void onSelect(int index) {
   }

   public final void onPointer(int px, int py) {
   }

   public final void onHide() {
   }

   public final void paintBottomBar(Graphics g, short left, short top, short width, short height) {
      UiDraw.drawLeftRightLabels(g, GameTextTranslator.getInstance().translate("OPTIONS"), GameTextTranslator.getInstance().translate("CLOSE"), left, top, width, height);
   }

   public final void paintTitle(Graphics g, short left, short top, short width) {
      UiDraw.drawWhiteShadowText(g, GameTextTranslator.getInstance().translate("公会搜索结果"), left + width / 2, top, 17);
   }

   public final void paintContent(Graphics g, short left, short top, short width, short height, int tick) {
      this.list.setBounds(left, top, width, height);
      this.list.paint(g);
   }

   public final void setListener(ScreenListener2 cb) {
   }

   public final void setActive(boolean focused) {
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
    * Labels are compared with the same translated strings used in onKey, so the two must stay in
    * step.
    */
   public final void onAction(MenuItem item) {
      super.clearOverlay();
      MenuItem2 entry = (MenuItem2)item.getData();
      if(GameTextTranslator.getInstance().translate("查看").equals(item.getLabel())) {
         PacketSender.sendIntPacketWithError(entry.slot);
      } else if(GameTextTranslator.getInstance().translate("申请加入").equals(item.getLabel())) {
         PacketSender.sendIntPacket(entry.slot);
      } else if(GameTextTranslator.getInstance().translate("搜索").equals(item.getLabel())) {
         // Destroyed before pushing so the search screen replaces this one and a later getInstance
         // starts fresh.
         this.destroy();
         ScreenManager.getInstance().pushScreen(new GuildSearchScreen());
      } else if(GameTextTranslator.getInstance().translate("与其结盟").equals(item.getLabel())) {
         PacketSender.sendByteIntNoTimeout((byte)1, entry.slot);
      }

   }
}
