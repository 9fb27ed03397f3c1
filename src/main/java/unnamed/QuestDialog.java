/*
 * Shows a quest in a scrolling panel over three stages: stage 0 shows the name and description,
 * stage 1 the goal text, and stage 2 the text from Quest.getRewardText. Each confirm key press
 * moves to the next stage; buildText rebuilds the char buffer and layout measures it and resizes
 * the scroll pane. Confirming at stage 2 in mode 0 accepts the quest: it is taken from the
 * player's bag, queued locally and reported to the server. In other modes it may instead raise a
 * route-finding prompt, and the dialog then closes. The title and bottom-bar labels follow the
 * player, the category, the stage and the mode.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;

import com.ixrenia.mmorpg.wog.GameResources;
import com.ixrenia.mmorpg.wog.GameState;

public final class QuestDialog extends Panel2 implements Screen {

   private ScrollPanel pane = new ScrollPanel();


   private Quest quest = null;
   private PlayerData player;
   /**
    * Zero means the dialog offers ACCEPT at the last stage; any other value only closes it.
    */
   private byte mode;
   /**
    * Runs from 0 to 2; buildText only knows these three values.
    */
   private byte stage = 0;
   private char[] text;
   private int panelWidth = 0;
   private boolean autoStart = false;


   public QuestDialog(boolean autoStart, PlayerData player, Quest quest, byte mode) {
      this.autoStart = autoStart;
      this.quest = quest;
      this.mode = mode;
      this.player = player;
      // The text must exist before layout, because layout measures it; layout also reads
      // panelWidth, which is set just before it.
      this.buildText();
      this.panelWidth = 190;
      this.pane.setListener(this);
      this.layout();
   }

   public final void onSelect(int index) {
      this.pane.setScrollState((byte)0);
   }

   public final void onHide() {
   }

   private void buildText() {
      String content;
      if(this.stage == 0) {
         content = "<c=0xffcc66><s=0x000000><" + this.quest.name + "></s></c><br>";
         content = content + this.quest.description;
         this.text = content.toCharArray();
      } else {
         if(this.stage == 1) {
            content = "<c=0xffcc66><s=0x000000>任务目标：</s></c><br>";
            content = content + this.quest.goalText;
            this.text = content.toCharArray();
         } else if(this.stage == 2) {
            content = this.quest.getRewardText();
            this.text = content.toCharArray();
            return;
         }

      }
   }

   private void layout() {
      // Wraps the text 10 pixels narrower than the panel, so a width of 190 gives a wrap width of
      // 180.
      int contentHeight = ItemGridPanel.measureRichHeight(UiConstants.font, this.text, this.panelWidth - 10, UiConstants.lineHeight);
      this.pane.setContentLength(contentHeight, false);
      UiUtil.layoutPanel(this.pane, this.panelWidth, -1, 160, -1, contentHeight);
      // Scrolling returns to the top each time the stage changes.
      this.pane.resetScroll();
   }

   public final void onKey(int key) {
      // Keys -6 and -5 confirm. -2 and -1 set scroll states 2 and 1, -7 closes, and any other key
      // is ignored.
      if(key != -6 && key != -5) {
         if(key == -2) {
            this.pane.setScrollState((byte)2);
         } else if(key == -1) {
            this.pane.setScrollState((byte)1);
         } else if(key == -7) {
            this.destroy();
         }
      } else {
         if(this.stage == 2) {
            String prompt;
            if(this.mode == 0) {
               this.player.bag.takeActive(this.quest.index);
               // Categories 0, 4 and 6 are not added to a category queue.
               if(this.quest.category != 0 && this.quest.category != 4 && this.quest.category != 6) {
                  GameState.getInstance().getQueue(this.quest.category).addActive(this.quest);
               }
               QuestDialog2.menuInitPending = true;
               // Packet 8201 carries the quest index and the id of the player's tile. An
               // IOException while writing is swallowed, and the packet is closed either way.
               OutgoingPacket packet = new OutgoingPacket(8201);

               try {
                  packet.stream().writeInt(this.quest.index);
                  packet.stream().writeLong(this.player.tile.id);
                  GameState.getInstance().gameClient.send(packet.toBytes());
               } catch (IOException e) {
               }

               packet.close();
            } else if(this.autoStart && this.quest.requiredLevel <= GameState.getInstance().selectedPlayer.power && (prompt = "任务<c=0x00ff00><" + this.quest.name + "></c>已就绪,是否开始寻径？<c=0xffcc66>(您可以通过\"游戏设置\"关闭此提示)</c>") != null && GameState.getInstance().optionEnabled[14]) {
               PopupDialog2 popup = new PopupDialog2((byte)7, "任务提示", prompt);
               popup.task = this.quest;
               ScreenManager.getInstance().addPendingScreen(popup);
            }

            this.destroy();
         } else {
            // Moving to the next stage means rebuilding the text and laying it out again, or the
            // pane would keep the old height.
            ++this.stage;
            this.buildText();
            this.layout();
         }

      }
   }

   public final void drawContent(Graphics g) {
      this.pane.paint(g);
   }

   public final void onPointer(int x, int y) {
   }

   public final void paintTitle(Graphics g, short x, short y, short width) {
      x = (short)(x + 2);
      y = (short)(y + 1);
      if(this.player != null) {
         // When a player was given, the player's name and head icon replace any category title;
         // category 6 draws no title. Anchor 17 is Graphics.HCENTER|TOP, centred at x + width/2.
         UiDraw.drawCenteredIconButton(g, GameResources.headIcon, this.player.name, (short)(x + width / 2), y);
      } else if(this.quest.category == 0) {
         UiDraw.drawOutlinedText(g, 16776960, UiDraw.highlightColor, GameTextTranslator.getInstance().translate("编年史任务"), x + width / 2, y, 17);
      } else if(this.quest.category == 1) {
         UiDraw.drawWhiteShadowText(g, GameTextTranslator.getInstance().translate("场景任务"), x + width / 2, y, 17);
      } else if(this.quest.category == 2) {
         UiDraw.drawWhiteShadowText(g, GameTextTranslator.getInstance().translate("征讨令"), x + width / 2, y, 17);
      } else if(this.quest.category == 3) {
         UiDraw.drawWhiteShadowText(g, GameTextTranslator.getInstance().translate("活动"), x + width / 2, y, 17);
      } else if(this.quest.category == 4) {
         UiDraw.drawWhiteShadowText(g, GameTextTranslator.getInstance().translate("环任务"), x + width / 2, y, 17);
      } else if(this.quest.category == 5) {
         UiDraw.drawWhiteShadowText(g, GameTextTranslator.getInstance().translate("缉杀令任务"), x + width / 2, y, 17);
      } else if(this.quest.category == 7) {
         UiDraw.drawWhiteShadowText(g, GameTextTranslator.getInstance().translate("缪斯之境任务"), x + width / 2, y, 17);
      }

   }

   public final void paintBottomBar(Graphics g, short x, short y, short width, short height) {
      // Stages 0 and 1 offer CONTINUE and CLOSE. Stage 2 in mode 0 offers ACCEPT and CLOSE, and
      // other modes offer only CLOSE.
      if(this.stage != 0 && this.stage != 1) {
         if(this.stage == 2 && this.mode == 0) {
            UiDraw.drawLeftRightLabels(g, GameTextTranslator.getInstance().translate("ACCEPT"), GameTextTranslator.getInstance().translate("CLOSE"), x, y, width, height);
         } else {
            UiDraw.drawLeftRightLabels(g, GameTextTranslator.getInstance().translate("CLOSE"), (String)null, x, y, width, height);
         }
      } else {
         UiDraw.drawLeftRightLabels(g, GameTextTranslator.getInstance().translate("CONTINUE"), GameTextTranslator.getInstance().translate("CLOSE"), x, y, width, height);
      }

   }

   public final void paintContent(Graphics g, short x, short y, short width, short height, int scroll) {
      UiDraw.drawBevelBox(g, 3484189, x, y, width, height);
      // The scroll offset from the pane shifts the wrapped text, using the same line height that
      // layout used to measure it.
      ItemGridPanel.drawWrappedText(g, 16777215, this.text, x + 1, y, width - 2, height, UiConstants.lineHeight, scroll);
   }

   public final void setListener(ScreenListener2 listener) {
   }

   public final void setActive(boolean active) {
   }

   public final boolean isModal() {
      return false;
   }

   public final int getMinWidth() {
      return 0;
   }

   public final int getMinHeight() {
      return 0;
   }

   public final ListItem getTarget() {
      return null;
   }
}
