/*
 * Callbacks for a list of entries being loaded, updated or cleared.
 */
package unnamed;

import java.util.Vector;

/** 列表加载回调。 */
public interface ListListener {
    void onListLoaded(Vector entries);

    void onListUpdated(Vector entries);

    void onListCleared();
}
