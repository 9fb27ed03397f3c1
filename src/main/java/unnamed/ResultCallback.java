/*
 * Receives the Dialog whose result is ready to be handled.
 */
package unnamed;

public interface ResultCallback {
    void onResult(Dialog dialog);
}
