// Singleton list of player names received from the server's name-list packet (0x900801), each kept once.
package unnamed;

import java.util.Vector;

public final class NameCache {
    private static NameCache instance = new NameCache();
    private Vector names = new Vector();

    public static NameCache getInstance() {
        return instance;
    }

    private NameCache() {
    }

    /**
     * Null names are ignored, and contains() compares with equals, so a repeated name is kept
     * once. Each add scans the whole list.
     */
    public final void add(String name) {
        if (name != null && !this.names.contains(name)) {
            this.names.addElement(name);
        }
    }
}
