/*
 * Callback receiving choice strings, a message and a context object.
 */
package unnamed;

public interface ScreenListener
{

    public abstract void onChoice(String choices[], String message, Object context);
}
