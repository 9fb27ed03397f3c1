/*
 * Callback pair that receives exceptions through two separate methods.
 */
package unnamed;

public interface ErrorListener {
    public void onError(Exception exception);

    public void onFatal(Exception exception);
}
