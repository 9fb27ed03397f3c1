/*
 * Singleton holding chat state: bounded per-channel histories, a scrolling one-line ticker, and a
 * two-slot display of recent messages. dispatchMessage adds each message to allMessages and to its
 * channel list, flags channels other than the active one, and queues it for display according to
 * GameState options. drawRecentMessages takes messages from that queue as it is called.
 * showOverlay and drawOverlay share currentText and a queue of texts, and each draw call advances
 * the scroll.
 */
package unnamed;

import com.ixrenia.mmorpg.wog.GameState;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class Notifier {
   /**
    * Maps an Integer request id to the text of a sent message awaiting its reply, and
    * ChatMessageHandler removes entries when replies arrive.
    */
   public Hashtable pendingMessages = new Hashtable();
   public String unsentText = "";
   public static int chatScroll = 0;
   private Vector pendingTexts = new Vector();
   private long lastTickTime = 0L;
   private char[] currentText;
   private int textWidth = 0;
   /**
    * Starts at 240, the right edge of the 240-pixel-wide ticker.
    */
   private int textOffset = 240;
   /**
    * One flag per message type 0 to 6, set when a message arrives on a channel other than the
    * active one.
    */
   private boolean[] channelMuted = new boolean[7];
   private Vector pendingBubbles = new Vector();
   /**
    * The initial capacity of 20 is the history limit that pushFront checks.
    */
   public Vector allMessages = new Vector(20);
   public Vector worldMessages = new Vector(20);
   public Vector guildMessages = new Vector(20);
   public Vector teamMessages = new Vector(20);
   public Vector systemMessages = new Vector(20);
   public Vector announcements = new Vector(20);
   public Vector privateMessages = new Vector(20);
   public Vector notices = new Vector(20);
   private char[] bubbleText;
   private int bubbleHeight;
   private int unusedHeight = 0;
   private static final Notifier instance = new Notifier();
   private byte activeChannel = -1;
   /**
    * Index 1 holds the newest shown message, and index 0 the one it replaced.
    */
   private ChatMessage[] recentMessages = new ChatMessage[2];
   private long[] recentTimes = new long[2];

   public final void showOverlay(String text) {
      // With nothing scrolling the text starts at once, and otherwise it waits in pendingTexts.
      if(this.currentText == null) {
         this.currentText = text.toCharArray();
         this.textWidth = ItemGridPanel.measureRichWidth(UiConstants.font, this.currentText);
         this.textOffset = 240;
         return;
      }

      this.pendingTexts.addElement(text);
   }

   public final void drawOverlay(Graphics g, int y) {
      // A zero time restarts the 100 ms tick interval from now.
      if(this.lastTickTime == 0L) {
         this.lastTickTime = System.currentTimeMillis();
      }

      // scroll the text 5 pixels left every 100 ms
      if(System.currentTimeMillis() - this.lastTickTime > 100L) {
         this.lastTickTime = 0L;
         // For a text 100 pixels wide the offset goes from 240 down to -100 in 68 steps, about
         // seven seconds, before the next text is taken.
         if(this.textOffset > -this.textWidth) {
            this.textOffset -= 5;
         } else if(this.pendingTexts.size() > 0) {
            // The next queued text restarts at the right edge with its width measured in the
            // current font.
            synchronized(this.pendingTexts) {
               this.currentText = ((String)this.pendingTexts.firstElement()).toCharArray();
               this.textWidth = ItemGridPanel.measureRichWidth(g.getFont(), this.currentText);
               this.pendingTexts.removeElementAt(0);
               this.textOffset = 240;
            }
         } else {
            // Clearing currentText ends the ticker, so the next showOverlay call starts
            // immediately.
            this.currentText = null;
         }
      }

      if(this.currentText != null) {
         UiDraw.fillColorRect(g, 8478260, 0, y - 1, 240, UiConstants.lineHeight);
         ItemGridPanel.drawRichText(g, 16777215, this.currentText, 0, y, 240, this.textOffset);
      }

   }

   private Notifier() {}

   public static Notifier getInstance() {
      return instance;
   }

   public final void clearChannels() {
      for(int k = 0; k < this.channelMuted.length; ++k) {
         this.channelMuted[k] = false;
      }

      this.allMessages.removeAllElements();
      this.worldMessages.removeAllElements();
      this.guildMessages.removeAllElements();
      this.teamMessages.removeAllElements();
      this.systemMessages.removeAllElements();
      this.announcements.removeAllElements();
      this.privateMessages.removeAllElements();
   }

   public final void addSystemMessage(String playerName, String content) {
      // Blank or whitespace-only content is ignored, and the rest is sent as type 6 with no
      // sender.
      if(content != null && content.trim().length() != 0) {
         ChatMessage message;
         (message = new ChatMessage()).playerId = -1L;
         message.playerName = playerName;
         message.content = content;
         message.type = 6;
         this.dispatchMessage(message);
      }
   }

   // inserts at the front, dropping the oldest entry once capacity is reached
   private static void pushFront(Vector list, ChatMessage message) {
      // With capacity 20 and 20 entries, the oldest is removed first, so the size stays at 20.
      if(list.size() < list.capacity()) {
         list.insertElementAt(message, 0);
      } else {
         list.removeElementAt(list.size() - 1);
         list.insertElementAt(message, 0);
      }
   }

   public final boolean isChannelMuted(byte channel) {
      // The channel must be 0 to 6, the size of channelMuted.
      return this.channelMuted[channel];
   }

   public final void setActiveChannel(byte channel) {
      // -1 means no active channel, and choosing a channel clears its flag.
      if(channel != -1) {
         this.channelMuted[channel] = false;
      }

      this.activeChannel = channel;
   }

   public final void dispatchMessage(ChatMessage message) {
      if(message != null && message.type != -1) {
         // Nothing is flagged while no channel is active.
         if(this.activeChannel != -1 && this.activeChannel != message.type) {
            this.channelMuted[message.type] = true;
         }

         pushFront(this.allMessages, message);
         switch(message.type) {
         case 0:
            pushFront(this.worldMessages, message);
            // Each channel has its own GameState option index, while types 3 and 4 are always
            // queued for display.
            if(GameState.getInstance().optionEnabled[6]) {
               this.queueBubble(message);
            }
            break;
         case 1:
            pushFront(this.guildMessages, message);
            if(GameState.getInstance().optionEnabled[22]) {
               this.queueBubble(message);
            }
            break;
         case 2:
            pushFront(this.teamMessages, message);
            if(GameState.getInstance().optionEnabled[23]) {
               this.queueBubble(message);
            }
            break;
         case 3:
            pushFront(this.systemMessages, message);
            this.queueBubble(message);
            break;
         case 4:
            pushFront(this.announcements, message);
            this.queueBubble(message);
            break;
         case 5:
            pushFront(this.privateMessages, message);
            if(GameState.getInstance().optionEnabled[7]) {
               this.queueBubble(message);
            }
            break;
         case 6:
            pushFront(this.notices, message);
            // Notices also push their text, with markup stripped, onto MessageQueue
            // bottomMessages.
            MessageQueue.getInstance().bottomMessages.addElement(ItemGridPanel.stripMarkup(message.content.toCharArray()));
            if(GameState.getInstance().optionEnabled[8]) {
               this.queueBubble(message);
            }
         }

      }
   }

   private void queueBubble(ChatMessage message) {
      // The test 0 > 0 - bubbleHeight holds only when bubbleHeight is positive; then the text is
      // appended to bubbleText after a <br> and the height is remeasured at width 236.
      if(this.bubbleText != null && 0 > 0 - this.bubbleHeight) {
         this.bubbleText = (new StringBuffer()).append(String.valueOf(this.bubbleText)).append("<br>").append(String.valueOf(message.buildMessage())).toString().toCharArray();
         this.bubbleHeight = ItemGridPanel.measureRichHeight(UiConstants.font, this.bubbleText, 236, UiConstants.fontHeight);
      } else {
         this.pendingBubbles.addElement(message);
      }
   }

   public final int drawRecentMessages(Graphics g, int y) {
      // messages stay shorter while more are waiting
      int interval = 4000;
      if(this.pendingBubbles.size() > 0) {
         interval = 2000;
      }

      // An empty newest slot takes the next queued message right away.
      if(this.recentMessages[1] == null) {
         if(this.pendingBubbles.size() > 0) {
            this.recentMessages[1] = (ChatMessage)this.pendingBubbles.firstElement();
            this.recentTimes[1] = System.currentTimeMillis();
            this.pendingBubbles.removeElementAt(0);
         }
      } else if(System.currentTimeMillis() - this.recentTimes[1] > (long)interval) {
         if(this.pendingBubbles.size() > 0) {
            this.recentMessages[0] = this.recentMessages[1];
            this.recentTimes[0] = this.recentTimes[1];
            this.recentMessages[1] = (ChatMessage)this.pendingBubbles.firstElement();
            this.recentTimes[1] = System.currentTimeMillis();
            this.pendingBubbles.removeElementAt(0);
         } else {
            this.recentMessages[1] = null;
            this.recentTimes[1] = 0L;
         }
      } else if(this.pendingBubbles.size() > 0 && this.recentMessages[0] == null) {
         this.recentMessages[0] = this.recentMessages[1];
         this.recentTimes[0] = this.recentTimes[1];
         this.recentMessages[1] = (ChatMessage)this.pendingBubbles.firstElement();
         this.recentTimes[1] = System.currentTimeMillis();
         this.pendingBubbles.removeElementAt(0);
      }

      // The older slot expires twice the interval after it was first shown, for example 8000 ms,
      // or 4000 ms while the queue is busy.
      if(this.recentMessages[0] != null && System.currentTimeMillis() - this.recentTimes[0] > (long)(interval << 1)) {
         this.recentMessages[0] = null;
         this.recentTimes[0] = 0L;
      }

      // The newest message is drawn with its bottom at y and the older one stacked above it, and
      // the combined height is returned.
      int height = drawMessageLine(g, this.recentMessages[1], y);
      return height + drawMessageLine(g, this.recentMessages[0], y - height);
   }

   /**
    * Draws upward from y on a filled bar, wrapping the text to 236 pixels, and returns the height
    * used, or 0 for null.
    */
   private static int drawMessageLine(Graphics g, ChatMessage message, int y) {
      if(message == null) {
         return 0;
      } else {
         int height = ItemGridPanel.measureRichHeight(g.getFont(), message.buildMessage(), 236, UiConstants.fontHeight);
         int top = y - height;
         UiDraw.fillColorRect(g, 529153, 0, top, 240, height);
         ItemGridPanel.drawWrappedText(g, 16777215, message.buildMessage(), 2, top, 236, height, UiConstants.fontHeight, 0);
         return height;
      }
   }
}
