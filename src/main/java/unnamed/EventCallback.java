/*
 * Callback that receives a named event with an item id and an arbitrary payload.
 */
package unnamed;

public interface EventCallback {
    void onEvent(String eventName, int itemId, Object data);
}
