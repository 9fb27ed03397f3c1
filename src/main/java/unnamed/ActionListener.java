/*
 * Callback that receives the MenuItem a player picks from a panel's overlay menu.
 */
package unnamed;

public interface ActionListener {

    public abstract void onAction(MenuItem menuitem);
}
