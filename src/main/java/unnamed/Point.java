// Point: a tile coordinate pair (pixel position / 16) held by scene actors.
package unnamed;

public final class Point {
    public short x;
    public short y;

    /**
     * Values are stored as given, with no range check; a short holds values up to 32767.
     */
    public Point(short x, short y) {
        this.x = x;
        this.y = y;
    }
}
