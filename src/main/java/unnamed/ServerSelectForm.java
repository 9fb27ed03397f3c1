/*
 * Shows the server groups as a dialog. Each group is a ScrollableList of its sub-entries, titled
 * with the group name, and a FocusGroup handles navigation between them. A hint area below shows
 * the description of the focused entry. getResult returns {entry, group}: in auto-pathing mode it
 * matches the GameState serverId and sessionId, with one group it takes that list's target, and
 * otherwise it takes the FocusGroup selection. Confirming a state-2 entry, or painting during
 * auto-pathing, passes the dialog to MainMenuScreen.onResult. An agreement dialog with a fixed tag
 * reports to onResult here, which continues or closes depending on its answer.
 */
package unnamed;

import com.ixrenia.mmorpg.wog.GameState;
import com.ixrenia.mmorpg.wog.MainMenuScreen;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class ServerSelectForm extends Dialog implements ResultCallback {
   private FocusGroup itemList = new FocusGroup();
   private ScrollableList[] serverEntries;
   private Vector servers;
   /**
    * Replaced by an entry's description when navigation lands on an entry whose state is 2.
    */
   private String hintText = "NET接入直连游戏服务器，因而速度快、稳定，推荐使用！";

   public ServerSelectForm(Vector servers) {
      super("选择服务器", "选择服务器", "", MainMenuScreen.getInstance());
      int topMargin = UiConstants.fontHeight + 2;
      int bottomMargin = UiConstants.fontHeight + 2;
      // The body takes the 320-pixel height minus both margins and a further 30 pixels.
      int bodyHeight = 320 - topMargin - bottomMargin - 30;
      this.onTick(100);
      this.setBounds(210, topMargin, bodyHeight, bottomMargin);
      this.setPosition((240 - this.getWidth()) / 2, (320 - this.getHeight()) / 2);
      this.servers = servers;
      this.serverEntries = new ScrollableList[this.servers.size()];

      RosterEntry server;
      // serverEntries[i] is built from servers[i], so the indexes line up for getResult.
      for(int i = 0; i < this.serverEntries.length; ++i) {
         server = (RosterEntry)this.servers.elementAt(i);
         this.serverEntries[i] = new ScrollableList(server.subItems);
         this.serverEntries[i].setSeparator(server.name);
      }

      byte index = 0;

      // Adds each list to the FocusGroup in order, then sets the ENTER and CANCEL labels once;
      // with no servers, only the labels are set.
      while(true) {
         if(index >= this.serverEntries.length) {
            this.setButtonLabels(GameTextTranslator.getInstance().translate("ENTER"), GameTextTranslator.getInstance().translate("CANCEL"));
            break;
         }

         this.itemList.addItem(this.serverEntries[index]);
         ++index;
      }
   }

   public final void paintContent(Graphics g, short x, short y, short width, short height, int frame) {
      // The bottom three text lines are kept for the hint, and the list gets the remaining height.
      int hintHeight = UiConstants.lineHeight * 3;
      this.itemList.setBounds(x, y, width - 2, height - hintHeight);
      this.itemList.paint(g);
      ItemGridPanel.drawWrappedText(g, 48852, this.hintText.toCharArray(), x, y + height - hintHeight, width, 150, UiConstants.lineHeight, 0);
      // In auto-pathing mode the result is submitted on every paint, while onKey ignores all keys.
      if(GameState.getInstance().autoPathing) {
         MainMenuScreen.getInstance().onResult(this);
      }

   }

   public final void onKey(int key) {
      if(!GameState.getInstance().autoPathing) {
         if(key != -6 && key != -5) {
            RosterEntry entry;
            if(key == -7) {
               this.close();
            } else if(key == -2) {
               // Keys -2, -1, -3 and -4 map to modes 1, 0, 2 and 3, which setMode passes on to
               // FocusGroup.handleKey.
               this.setMode((byte)1);
               if((entry = (RosterEntry)this.getResult()[0]) != null && entry.state == 2) {
                  this.hintText = entry.description;
               }

            } else if(key == -1) {
               this.setMode((byte)0);
               if((entry = (RosterEntry)this.getResult()[0]) != null && entry.state == 2) {
                  this.hintText = entry.description;
               }

            } else if(key == -3) {
               this.setMode((byte)2);
            } else {
               if(key == -4) {
                  this.setMode((byte)3);
               }

            }
         } else {
            RosterEntry entry;
            // getResults()[0] is checked for null here, as in the up and down branches.
            if((entry = (RosterEntry)this.getResult()[0]) != null && entry.state == 2) {
               MainMenuScreen.getInstance().onResult(this);
            }
         }
      }
   }

   public final Object[] getResult() {
      Object[] result = new Object[2];
      // Scans for the group whose ownerId equals serverId, then for the sub-entry whose targetId
      // equals sessionId; later matches overwrite earlier ones, and with no match both slots stay
      // null.
      if(GameState.getInstance().autoPathing) {
         for(byte i = 0; i < this.servers.size(); ++i) {
            RosterEntry server;
            if((server = (RosterEntry)this.servers.elementAt(i)).ownerId == GameState.getInstance().serverId) {
               result[1] = server;

               for(byte j = 0; j < server.subItems.size(); ++j) {
                  RosterEntry entry;
                  if((entry = (RosterEntry)server.subItems.elementAt(j)).targetId == GameState.getInstance().sessionId) {
                     result[0] = entry;
                  }
               }
            }
         }
      } else if(this.serverEntries.length == 1) {
         // With one group, the list's own target is used and the FocusGroup selection is ignored.
         result[0] = this.serverEntries[0].getTarget();
         result[1] = this.servers.elementAt(0);
      } else {
         result[0] = this.itemList.getSelectedDetail();
         result[1] = this.servers.elementAt(this.itemList.getSelectedIndex());
      }

      return result;
   }

   private void setMode(byte mode) {
      this.itemList.handleKey(mode);
   }

   public final void onResult(Dialog dialog) {
      if("内测协议".equals(dialog.tag)) {
         // The answer is compared by reference with UiConstants.TRUE and FALSE, and any other
         // value leaves the dialog unchanged.
         if(dialog.getResult()[0] == UiConstants.TRUE) {
            if(this.itemList.getSelectedDetail() != null) {
               MainMenuScreen.getInstance().onResult(this);
            }
         } else if(dialog.getResult()[0] == UiConstants.FALSE) {
            this.close();
         }
      }

   }
}
