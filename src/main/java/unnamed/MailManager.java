/*
 * Keeps one shared pair of lists, inbox and outbox, which the private constructor creates empty
 * and getInstance hands out. clear resets each element of both lists before emptying them, and the
 * two find methods scan one list for the first element whose level equals the given value.
 */
package unnamed;

import java.util.Vector;

public final class MailManager {

    /**
     * Created eagerly when the class loads, so getInstance never returns null and every caller
     * sees the same lists.
     */
    private static MailManager instance = new MailManager();



    /**
     * Each element's reset runs before its list is emptied, so no element leaves a list without
     * being reset.
     */
    public void clear() {
        for (byte i = 0; i < inbox.size(); i++) {
            ((Spell)inbox.elementAt((int)i)).reset();
        }
        inbox.removeAllElements();
        for (byte i = 0; i < outbox.size(); i++) {
            ((Spell)outbox.elementAt((int)i)).reset();
        }
        outbox.removeAllElements();
    }

    private MailManager() {
        inbox = new Vector();
        outbox = new Vector();
    }

    public static MailManager getInstance() {
        return instance;
    }

    public Combatant findInbox(int level) {
        return findById(inbox, level);
    }

    public Combatant findOutbox(int level) {
        return findById(outbox, level);
    }

    /**
     * Scans from index 0 and returns the first match, so when several elements share a level the
     * earliest one wins; an empty list or no match gives null.
     */
    private static Combatant findById(Vector list, int level) {
        for (byte i = 0; i < list.size(); i++) {
            Combatant c = (Combatant)list.elementAt((int)i);
            if (c.level == level) {
                return c;
            }
        }
        return null;
    }
    public Vector inbox;
    public Vector outbox;
}
