// Singleton holding the messages delivered in the server's batch message packet (0x900401).
package unnamed;

import java.util.Vector;

public final class MailBox {
    /**
     * Built eagerly when the class loads. Callers add to and read messages directly.
     */
    private static MailBox instance = new MailBox();
    public Vector messages = new Vector();

    public static MailBox getInstance() {
        return instance;
    }

    private MailBox() {
    }
}
