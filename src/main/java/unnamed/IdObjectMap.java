/*
 * Stores Cache objects in a Hashtable keyed by their boxed effect id, so put replaces any earlier
 * entry with the same id and get returns null for an unknown id.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;

public final class IdObjectMap {
    private Hashtable table = new Hashtable();

    public final Cache get(int i) {
        // A fresh Integer box still finds the stored key because Integer keys match by value.
        return (Cache)table.get(new Integer(i));
    }

    public final void put(Cache c) {
        table.put(new Integer(c.getEffectId()), c);
    }

    public final Enumeration elements() {
        return table.elements();
    }

    public final int size() {
        return table.size();
    }

    // Removes the entry stored under the given id, if present
    public final void remove(int k) {
        for (int i = 0; i < table.size(); i++){
            Cache c;
            if ((c = (Cache)table.get(new Integer(k)))!= null){
                table.remove(new Integer(k));
            }
        }
    }

}
