/*
 * Search node for tile paths: a packed position and direction, with a parent link and g and h
 * costs that reset clears so the node can be reused. A static helper expands a straight run
 * between two packed positions into one entry per tile.
 */
package unnamed;

import java.util.Vector;

final class PathNode {

    final void reset() {
        g = 0;
        h = 0;
        parent = null;
    }

    PathNode(short pos, byte dir) {
        this.pos = pos;
        this.dir = dir;
    }

    // a position packs x in the low byte and y in the high byte
    public final String toString() {
        return new StringBuffer().append("Node<").append(pos & 255).append(",").append(pos >> 8).append(">").toString();
    }

    /**
     * Appends every packed tile after i, up to and including j. It moves along y when the x values
     * match, and otherwise along x on i's row. For i=(5,3) and j=(8,3) it adds (6,3), (7,3) and
     * (8,3).
     */
    static void appendStraightPath(Vector vector, int i, int j) {
        int fromX = i & 255;
        int fromY = i >> 8;
        int toX = j & 255;
        int toY = j >> 8;
        if(fromX == toX)
            if(fromY < toY) {
                for(int y = fromY + 1; y <= toY; y++)
                    vector.addElement(new Short((short)((y << 8) + fromX)));

            } else {
                for(int y = fromY - 1; y >= toY; y--)
                    vector.addElement(new Short((short)((y << 8) + fromX)));

            }
        else
        if(fromX < toX) {
            for(int x = fromX + 1; x <= toX; x++)
                vector.addElement(new Short((short)((fromY << 8) + x)));

        } else {
            for(int x = fromX - 1; x >= toX; x--)
                vector.addElement(new Short((short)((fromY << 8) + x)));

        }
    }

    short pos;
    byte dir;
    PathNode parent;
    short g;
    short h;
}
