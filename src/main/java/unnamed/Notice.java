/*
 * Plain data holder for a notice: type byte, title, visibility flag and target item.
 */
package unnamed;

public final class Notice {
    public byte type;
    public String title;
    public boolean visible;
    public ItemInfo target;
}
