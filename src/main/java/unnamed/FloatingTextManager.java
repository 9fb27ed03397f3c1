/*
 * Queues floating text labels and draws them each frame. Plain messages go straight into a pending
 * list, while grouped ones wait in per-group lists until paintMessages moves them over after
 * drawing. Each label's show and hide heights are 16 and 60 above its y.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class FloatingTextManager {

    private Vector pending;
    private Hashtable groupedMessages;

    /**
     * Created eagerly, though the public constructor still allows other independent managers.
     */
    private static FloatingTextManager instance = new FloatingTextManager();

    public static FloatingTextManager getInstance() {
        return instance;
    }

    public FloatingTextManager() {
        this.pending = new Vector();
        this.groupedMessages = new Hashtable();
    }

    public final void addGroupedMessage(String group, String message, int x, int y, int color, int flags) {
        // Without a group the text is queued directly with anchor 33, the Graphics HCENTER|BOTTOM
        // value that grouped texts also use.
        if (group == null) {
            this.addMessage(message, x, y, color, 33);
            return;
        }

        FloatingText text;
        (text = new FloatingText(message)).color = color;
        text.hideY = (short) (y - 60);
        text.showY = (short) (y - 16);
        text.x = (short) x;
        text.y = (short) y;
        text.anchor = 33;

        Vector messages;
        // Texts for the same group build up in one list until the next paint releases them.
        if ((messages = (Vector) this.groupedMessages.get(group)) == null) {
            messages = new Vector();
        }
        messages.addElement(text);
        this.groupedMessages.put(group, messages);
    }

    public final void addMessage(String message, int x, int y, int color, int anchor) {
        FloatingText text;
        (text = new FloatingText(message)).color = color;
        text.hideY = (short) (y - 60);
        text.showY = (short) (y - 16);
        text.x = (short) x;
        text.y = (short) y;
        text.anchor = anchor;
        this.pending.addElement(text);
    }

    public final void paintMessages(Graphics g, short offsetX, short offsetY) {
        for (int i = 0; i < this.pending.size(); ++i) {
            FloatingText text;
            // Texts are drawn at zero offset. A draw result of -1 drops the text, and 0 ends
            // painting for this frame, which also skips releasing the grouped texts below.
            switch ((text = (FloatingText) this.pending.elementAt(i)).draw(g, (short) 0, (short) 0)) {
                case -1:
                    this.pending.removeElementAt(i);
                    break;
                case 0:
                    return;
            }
        }

        // Grouped messages are released into the pending list once per frame.
        Enumeration enumeration = this.groupedMessages.keys();
        byte b;
        while (enumeration.hasMoreElements()) {
            String key = (String) enumeration.nextElement();
            Vector vec = (Vector) this.groupedMessages.get(key);

            for (b = 0; b < vec.size(); ++b) {
                this.pending.addElement(vec.elementAt(b));
            }

            this.groupedMessages.remove(key);
        }
    }
}
