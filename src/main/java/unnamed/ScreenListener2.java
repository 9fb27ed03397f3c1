/*
 * Callback that receives a Screen through its single onScreen method.
 */
package unnamed;

public interface ScreenListener2 {
    void onScreen(final Screen screen);
}
