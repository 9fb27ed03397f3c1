/*
 * Singleton holding panels waiting to be shown, plus two lists of text notices drawn one at a
 * time. post appends a panel and dispatchNext pushes the oldest one onto ScreenManager, while
 * postUrgent hands a panel straight to ScreenManager. drawMessages and drawFlashIcon are meant to
 * be called every frame. Each keeps its own start time, where zero means not started, and each
 * cycles on elapsed wall-clock time.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import com.ixrenia.mmorpg.wog.GameResources;

public final class MessageQueue {
    /**
     * Created eagerly at class load, so getInstance never returns null.
     */
    private static MessageQueue instance = new MessageQueue();
    public Vector queue;
    private long flashStart;
    public Vector topMessages;
    public Vector bottomMessages;
    private long messageStart;

    public static MessageQueue getInstance() {
        return instance;
    }

    public final void dispatchNext() {
        if (this.queue.size() == 0) {
            return;
        }
        // First in, first out: the oldest posted panel is removed before it is pushed.
        Panel2 panel = (Panel2) this.queue.elementAt(0);
        this.queue.removeElementAt(0);
        ScreenManager.getInstance().pushScreen(panel);
    }

    public final int queueSize() {
        return this.queue.size();
    }

    public final void post(Panel2 panel) {
        this.queue.addElement(panel);
    }

    public final void postUrgent(Panel2 panel) {
        // Goes to ScreenManager's pending list directly, so it never counts toward queueSize.
        ScreenManager.getInstance().addPendingScreen(panel);
    }

    private MessageQueue() {
        this.queue = new Vector();
        this.flashStart = 0L;
        this.topMessages = new Vector();
        this.bottomMessages = new Vector();
        this.messageStart = 0L;
    }

    public final void drawMessages(Graphics graphics, int x, int y, int width) {
        // With nothing to show, the timer is cleared so the next message gets its full 2 s.
        if (this.topMessages.size() == 0 && this.bottomMessages.size() == 0) {
            this.messageStart = 0L;
            return;
        }
        if (this.messageStart == 0L) {
            this.messageStart = System.currentTimeMillis();
        }
        // Show the head message for 2 s, then drop it after a short pause.
        if (System.currentTimeMillis() - this.messageStart < 2000L) {
            // Top messages take priority; a bottom message shows only when the top list is empty.
            if (this.topMessages.size() > 0) {
                UiDraw.drawOutlinedText(graphics, 16711680, 16776960, (String) this.topMessages.elementAt(0), 120, y, 17);
            } else {
                UiDraw.drawOutlinedText(graphics, 16776960, 16711680, (String) this.bottomMessages.elementAt(0), 120, y, 17);
            }
        } else if (System.currentTimeMillis() - this.messageStart > 2300L) {
            this.messageStart = 0L;
            if (this.topMessages.size() > 0) {
                this.topMessages.removeElementAt(0);
            } else {
                this.bottomMessages.removeElementAt(0);
            }
        }
    }

    public final void drawFlashIcon(Graphics graphics, int x, int y) {
        if (this.queue.size() == 0) {
            return;
        }
        if (this.flashStart == 0L) {
            this.flashStart = System.currentTimeMillis();
        }
        // The icon blinks: it is drawn for the first 600 ms, hidden until 1200 ms, and then the
        // timer restarts for the next cycle.
        if (System.currentTimeMillis() - this.flashStart < 600L) {
            graphics.drawImage(GameResources.messageIcon, 238, y, 24);
        } else if (System.currentTimeMillis() - this.flashStart > 1200L) {
            this.flashStart = 0L;
        }
    }
}
