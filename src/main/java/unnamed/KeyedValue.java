/*
 * Pairs a short code with an untyped data object; both fields are public and mutable.
 */
package unnamed;

// value container
public final class KeyedValue {
    public short code;
    public Object data;

    public KeyedValue(short code, String label) {
        this.code = code;
    }
}
