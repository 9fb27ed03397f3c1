/*
 * Shows leaderboards as a singleton screen. Before it is used, init sets the mode (which picks the
 * title and the request type) and builds one ScrollableList per tab inside a FocusGroup.
 * drawContent sends a request through requestRank whenever the focus group reports it is active
 * and ready to scroll. The reply arrives through setRankings, which fills the matching tab and
 * stores the player's own rank, and paintContent shows that rank on the bottom line.
 */
package unnamed;

import com.ixrenia.mmorpg.wog.DialogManager;
import com.ixrenia.mmorpg.wog.GameState;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class RankScreen extends Panel2 implements Screen {
   private static RankScreen instance = null;
   private FocusGroup list = new FocusGroup();
   private ScrollPanel container = new ScrollPanel();
   private byte mode;
   /**
    * Kept parallel to tabIds and tabNames: entry i is the list for the server tab tabIds[i].
    */
   private ScrollableList[] tabs = null;
   private byte[] tabIds;
   private String[] tabNames;
   private short myRank;

   public static RankScreen getInstance() {
      if(instance == null) {
         instance = new RankScreen();
      }

      return instance;
   }

   /**
    * Replaces the focus group on each call, so any previous tabs are dropped. Each tab starts with
    * an empty Vector and uses its name as a separator heading.
    */
   public final void init(byte mode, byte[] tabIds, String[] tabNames) {
      this.mode = mode;
      this.tabIds = tabIds;
      this.tabNames = tabNames;
      UiUtil.layoutPanel(this.container, 230, -1, 500, -1, 0);
      this.container.setListener(this);
      this.list = new FocusGroup();
      this.list.setCursorVisible(true);
      this.tabs = new ScrollableList[this.tabNames.length];

      for(byte i = 0; i < tabNames.length; ++i) {
         this.tabs[i] = new ScrollableList(new Vector());
         this.tabs[i].setSeparator(tabNames[i]);
         this.list.addItem(this.tabs[i]);
      }

   }

   private RankScreen() {
   }

   public final void setRankings(byte tabId, Vector items, short total, short myRank) {
      // A tab id of -1 is treated as 0 before the lookup.
      if(tabId == -1) {
         tabId = 0;
      }

      // map the server's tab id to the local tab index
      for(byte i = 0; i < this.tabIds.length; ++i) {
         if(tabId == this.tabIds[i]) {
            tabId = i;
            break;
         }
      }

      // If no tabIds entry matches, the server id itself is used as the index into tabs.
      this.tabs[tabId].setItems(items);
      this.tabs[tabId].setFocused(true);
      this.myRank = myRank;
   }

   public final void onSelect(int index) {
   }

   public final void onHide() {
      // Dropping the singleton means the next getInstance call needs init again before the screen
      // is used.
      instance = null;
   }

   public final void onKey(int keyCode) {
      switch(keyCode) {
      case -7:
         super.destroy();
         return;
      case -6:
      case -5:
      default:
         break;
      case -4:
         // For keys -3 and -4, the group is reset before the direction is handled.
         this.list.reset(true);
         this.list.handleKey((byte)3);
         break;
      case -3:
         this.list.reset(true);
         this.list.handleKey((byte)2);
         break;
      case -2:
         this.list.handleKey((byte)1);
         break;
      case -1:
         this.list.handleKey((byte)0);
      }

   }

   public final void drawContent(Graphics g) {
      this.container.paint(g);
      // Requests run after painting and only while the group reports active and scroll-ready. Each
      // branch sends the current mode with the selected tab's server id, so any mode outside 0 to
      // 4 sends nothing.
      if(this.list.isActive() && this.list.isScrollReady()) {
         if(this.mode == 0) {
            requestRank((byte)0, this.tabIds[this.list.getSelectedIndex()]);
         } else if(this.mode == 1) {
            requestRank((byte)1, this.tabIds[this.list.getSelectedIndex()]);
         } else if(this.mode == 2) {
            requestRank((byte)2, this.tabIds[this.list.getSelectedIndex()]);
         } else if(this.mode == 3) {
            requestRank((byte)3, this.tabIds[this.list.getSelectedIndex()]);
         } else if(this.mode == 4) {
            requestRank((byte)4, this.tabIds[this.list.getSelectedIndex()]);
         }
      }

   }

   /**
    * Starts the dialog timeout and then sends packet 8464 holding the mode byte and the tab id
    * byte. An IOException is ignored, and the packet is closed either way.
    */
   public static void requestRank(byte mode, byte tabId) {
      DialogManager.getInstance().startTimeout();
      OutgoingPacket packet = new OutgoingPacket(8464);

      try {
         packet.stream().writeByte(mode);
         packet.stream().writeByte(tabId);
         GameState.getInstance().gameClient.send(packet.toBytes());
      } catch (IOException e) {
         ;
      }

      packet.close();
   }

   public final void onPointer(int x, int y) {
   }

   public final void paintBottomBar(Graphics g, short x, short y, short width, short height) {
      UiDraw.drawLeftRightLabels(g, null, GameTextTranslator.getInstance().translate("CLOSE"), x, y, width, height);
   }

   public final void paintTitle(Graphics g, short x, short y, short width) {
      if(this.mode == 0) {
         UiDraw.drawWhiteShadowText(g, GameTextTranslator.getInstance().translate("个人排行榜"), x + width / 2, y + 1, 17);
      } else if(this.mode == 1) {
         UiDraw.drawWhiteShadowText(g, GameTextTranslator.getInstance().translate("战争排行榜"), x + width / 2, y + 1, 17);
      } else if(this.mode == 2) {
         UiDraw.drawWhiteShadowText(g, GameTextTranslator.getInstance().translate("公会排行榜"), x + width / 2, y + 1, 17);
      } else if(this.mode == 3) {
         UiDraw.drawWhiteShadowText(g, GameTextTranslator.getInstance().translate("冥狱试炼排行榜"), x + width / 2, y + 1, 17);
      } else if(this.mode == 4) {
         UiDraw.drawWhiteShadowText(g, GameTextTranslator.getInstance().translate("活动排行榜"), x + width / 2, y + 1, 17);
      }

   }

   public final void paintContent(Graphics g, short x, short y, short width, short height, int scrollOffset) {
      // The list gets the content height less one line, which leaves the bottom line for the
      // player's own rank.
      this.list.setBounds(x, y, width, height - UiConstants.lineHeight);
      this.list.paint(g);
      // Mode 2 uses guild wording. A rank of 0 or below shows a not-ranked message instead of a
      // number.
      if(this.mode == 2) {
         if(this.myRank > 0) {
            ItemGridPanel.drawRichText(g, 16777215, new StringBuffer().append("您所在公会处于<c=0x00FF00>第").append(this.myRank).append("名</c>").toString().toCharArray(), x, y + height - UiConstants.lineHeight, width, 0);
         } else {
            ItemGridPanel.drawRichText(g, 16777215, "您所在公会未上榜".toCharArray(), x, y + height - UiConstants.lineHeight, width, 0);
         }
      } else if(this.myRank > 0) {
         ItemGridPanel.drawRichText(g, 16777215, new StringBuffer().append("您当前排名是<c=0x00FF00>第").append(this.myRank).append("名</c>").toString().toCharArray(), x, y + height - UiConstants.lineHeight, width, 0);
      } else {
         ItemGridPanel.drawRichText(g, 16777215, "您的排名未上榜".toCharArray(), x, y + height - UiConstants.lineHeight, width, 0);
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
