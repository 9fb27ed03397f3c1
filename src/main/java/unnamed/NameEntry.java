/*
 * Plain holder pairing a byte type with a name and a description.
 */
package unnamed;

public final class NameEntry {
    public byte type;
    public String name;
    public String description;
}
