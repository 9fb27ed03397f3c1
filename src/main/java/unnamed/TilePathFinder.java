/*
 * Finds paths over a coarse grid of waypoint nodes placed at cell corners, falling back to the
 * fine-grained PathFinder for short or unsupported cases. load builds the node table from the
 * stream. findPath snaps both endpoints to their nearest reachable node and runs a best-first
 * search between them with searchPath and relaxNode. It then joins the ends to the exact start and
 * goal with PathFinder. Positions are packed as (y << 8) + x with x in the low byte, and the open,
 * closed and corner lists are instance state cleared by each search, so one finder cannot run two
 * searches at once.
 */
package unnamed;

import java.io.DataInputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public final class TilePathFinder {

    /**
     * Number of square rings findNearestNode checks around a point before it gives up and returns
     * null.
     */
    private static final int MAX_TILE_SEARCH_RADIUS = 10;

    /**
     * Cell size in map units; coordinates are snapped down to multiples of these before corner
     * keys are built.
     */
    private byte tileWidth;
    private byte tileHeight;
    /**
     * Maps a Short packed position to its PathNode.
     */
    private Hashtable tiles = new Hashtable();

    /**
     * Kept sorted by ascending g by relaxNode, so searchPath always expands the front entry.
     */
    private Vector openList = new Vector();
    private Vector closedList = new Vector();

    /**
     * The four corner positions of the cells holding the start and the goal, used by
     * isCornerBlocked to trim the traced route.
     */
    private Vector startCorners = new Vector();
    private Vector endCorners = new Vector();

    /**
     * Squared distance of the best node found so far by findNearestNode, shared with considerNode.
     */
    private int bestDistance;

    public static TilePathFinder load(DataInputStream in) {
        try {
            TilePathFinder finder = new TilePathFinder();
            finder.tileWidth = in.readByte();
            finder.tileHeight = in.readByte();

            // Each node is one int: the upper bits give the packed position and the low four bits
            // give the allowed directions. For 0x1234, the position is 0x123 (x 35, y 1) and the
            // direction bits are 4, which allows down only.
            short tileCount = in.readShort();
            for (int i = 0; i < tileCount; ++i) {
                int tileData = in.readInt();
                PathNode node = new PathNode(
                    (short)(tileData >> 4),
                    (byte) (tileData & 0x0F)
                );
                finder.tiles.put(new Short(node.pos), node);
            }
            return finder;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public final Vector findPath(Actor focus, short x1, short y1, short x2, short y2) {
        startCorners.removeAllElements();
        endCorners.removeAllElements();

        // Identical endpoints yield a one-step path holding the packed position as a decimal
        // string; x 5 and y 3 give "773".
        if (x1 == x2 && y1 == y2) {
            Vector single = new Vector();
            single.addElement(new StringBuffer().append("").append((y1 << 8) + x1).toString());
            return single;
        }

        PathNode startNode = findNearestNode(focus, x1, y1);
        PathNode endNode = findNearestNode(focus, x2, y2);

        // Falls back to the fine grid when either endpoint has no reachable node within range, or
        // when both snap to the same node.
        if (startNode == null || endNode == null || startNode.pos == endNode.pos) {
            return PathFinder.findPath(focus, x1, y1, x2, y2);
        }

        // Integer division snaps down to the cell origin, so with width 8, x 13 becomes 8. The
        // four corners of that cell are then recorded.
        short sx = (short)(x1 / tileWidth * tileWidth);
        short sy = (short)(y1 / tileHeight * tileHeight);
        startCorners.addElement(new Short((short)((sy << 8) + sx)));
        startCorners.addElement(new Short((short)((sy << 8) + sx + tileWidth)));
        startCorners.addElement(new Short((short)(((sy + tileHeight) << 8) + sx)));
        startCorners.addElement(new Short((short)(((sy + tileHeight) << 8) + sx + tileWidth)));

        short ex = (short)(x2 / tileWidth * tileWidth);
        short ey = (short)(y2 / tileHeight * tileHeight);
        endCorners.addElement(new Short((short)((ey << 8) + ex)));
        endCorners.addElement(new Short((short)((ey << 8) + ex + tileWidth)));
        endCorners.addElement(new Short((short)(((ey + tileHeight) << 8) + ex)));
        endCorners.addElement(new Short((short)(((ey + tileHeight) << 8) + ex + tileWidth)));

        Vector result = searchPath(startNode, endNode);
        if (result == null || result.size() <= 1) {
            result.removeAllElements();
            clearBuffers();
            return PathFinder.findPath(focus, x1, y1, x2, y2);
        }

        // Entries are packed decimal strings, with x in the low byte and y above it. Because the
        // trace runs from the goal side, entry 0 is the node nearest the goal.
        short nextX = (short)(Short.parseShort(result.elementAt(0).toString()) & 0xFF);
        short nextY = (short)(Short.parseShort(result.elementAt(0).toString()) >> 8);
        // The fine path from that node to the goal is placed in front in its own order, without
        // its last element. If there is none and the node is not the goal itself, the whole search
        // returns null.
        Vector preFix = PathFinder.findPath(focus, nextX, nextY, x2, y2);
        if (preFix != null) {
            for (int i = preFix.size() - 2; i >= 0; --i) {
                result.insertElementAt(preFix.elementAt(i), 0);
            }
            preFix.removeAllElements();
        } else if (nextX != x2 || nextY != y2) {
            return null;
        }

        short tailX = (short)(Short.parseShort(result.elementAt(result.size() - 1).toString()) & 0xFF);
        short tailY = (short)(Short.parseShort(result.elementAt(result.size() - 1).toString()) >> 8);
        // The fine path from the start to the last entry is appended whole. If it fails, the
        // search returns null unless that entry already is the start.
        Vector postFix = PathFinder.findPath(focus, x1, y1, tailX, tailY);
        if (postFix != null) {
            for (int i = 0; i < postFix.size(); ++i) {
                result.addElement(postFix.elementAt(i));
            }
            postFix.removeAllElements();
        } else if (x1 != tailX || y1 != tailY) {
            return null;
        }

        clearBuffers();
        return result;
    }

    /**
     * True when both a node and its parent are corners of the chosen endpoint cell, so that step
     * joins two corners of that cell; a null node or one with no parent gives false.
     */
    private boolean isCornerBlocked(PathNode checkNode, boolean fromStart) {
        if (checkNode == null || checkNode.parent == null) {
            return false;
        }

        Vector cornerSet = fromStart ? startCorners : endCorners;
        return cornerSet.contains(new Short(checkNode.pos)) &&
               cornerSet.contains(new Short(checkNode.parent.pos));
    }

    private Vector searchPath(PathNode start, PathNode end) {
        openList.removeAllElements();
        closedList.removeAllElements();
        start.reset();
        end.reset();
        
        openList.addElement(start);
        
        boolean pathFound = false;
        // Expansion stops as soon as relaxNode reaches end, or when the open list empties.
        while (openList.size() > 0 && !pathFound) {
            PathNode current = (PathNode)openList.elementAt(0);
            openList.removeElementAt(0);
            closedList.addElement(current);
            
            int curX = current.pos & 255;
            int curY = current.pos >> 8;
            
            // Direction bits: 8 looks one cell up, 4 down, 2 left and 1 right; keys with no node
            // in tiles pass null, which relaxNode ignores.
            if (!pathFound && (current.dir & 8) != 0) {
                pathFound = relaxNode(tiles.get(new Short((short)(((curY - tileHeight) << 8) + curX))), current, end);
            }
            if (!pathFound && (current.dir & 4) != 0) {
                pathFound = relaxNode(tiles.get(new Short((short)(((curY + tileHeight) << 8) + curX))), current, end);
            }
            if (!pathFound && (current.dir & 2) != 0) {
                pathFound = relaxNode(tiles.get(new Short((short)((curY << 8) + (curX - tileWidth)))), current, end);
            }
            if (!pathFound && (current.dir & 1) != 0) {
                pathFound = relaxNode(tiles.get(new Short((short)((curY << 8) + (curX + tileWidth)))), current, end);
            }
        }

        // Walks parents from the goal back toward the start. Leading steps that join two goal-cell
        // corners are skipped until the first step that does not, and once aligning is false it
        // stays false. The walk stops at the first step that joins two start-cell corners.
        Vector segments = new Vector();
        PathNode current = end;
        boolean aligning = true;
        
        while (current != null && current.parent != null) {
            if (aligning && (aligning = isCornerBlocked(current, false))) {
                current = current.parent;
                continue;
            }
            if (isCornerBlocked(current, true)) {
                break;
            }

            // Each kept step is expanded into segments by PathNode.appendStraightPath.
            PathNode.appendStraightPath(segments, current.pos, current.parent.pos);
            current = current.parent;
        }

        return segments;
    }

    /**
     * Returns true only when obj is the goal, after linking it to current; every other outcome
     * returns false, so the search continues.
     */
    private boolean relaxNode(Object obj, PathNode current, PathNode end) {
        if (obj == null) return false;

        if (obj == end) {
            end.parent = current;
            return true;
        }

        if (closedList.contains(obj)) return false;

        PathNode neighbor = (PathNode)obj;
        int neighborX = neighbor.pos & 255;
        int neighborY = neighbor.pos >> 8;
        // both coordinate pairs are taken from the neighbor, so the distance term below is always 0
        int otherX = neighbor.pos & 255;
        int otherY = neighbor.pos >> 8;

        boolean update = true;
        int searchStart = 0;
        int searchEnd = openList.size() - 1;

        // A node that is already open is re-queued only if reaching it through current takes fewer
        // steps. The binary search range is then cut to the entries before its old slot.
        if (openList.contains(obj)) {
            if (current.h + 1 < neighbor.h) {
                searchEnd = openList.indexOf(obj) - 1;
                openList.removeElement(obj);
            } else {
                update = false;
            }
        }

        if (update) {
            // h counts steps from the start, and g is the key the open list is sorted by.
            short newH = (short)(current.h + 1);
            short manhattan = (short)(Math.abs(otherX - neighborX) + Math.abs(otherY - neighborY));
            neighbor.parent = current;
            neighbor.h = newH;
            neighbor.g = (short)(manhattan + newH);

            int neighborGScore = neighbor.g;
            if (openList.size() == 0) {
                openList.addElement(obj);
            }

            int left = searchStart;
            int right = searchEnd;
            
            // Binary search for the slot that keeps g ascending; an equal g inserts right there
            // and returns.
            while (left < right) {
                int mid = (left + right) / 2;
                PathNode mNode = (PathNode)openList.elementAt(mid);
                
                if (neighborGScore < mNode.g) {
                    right = mid - 1;
                } else if (neighborGScore > mNode.g) {
                    left = mid + 1;
                } else {
                    openList.insertElementAt(neighbor, mid);
                    return false;
                }
            }

            // After the loop, the node goes before or after the entry at the final bound,
            // depending on whether its g is larger.
            int insertPos = (right < 0) ? 0 : right;
            PathNode insertionNode = (PathNode)openList.elementAt(insertPos);
            
            if (neighborGScore > insertionNode.g) {
                openList.insertElementAt(neighbor, insertPos + 1);
            } else {
                openList.insertElementAt(neighbor, insertPos);
            }
        }

        return false;
    }

    /**
     * Scans square rings of corner points around the cell holding (x, y). Ring 0 is that cell's
     * four corners, and ring r is a hollow square with 2r+2 points per side. The first ring with
     * any reachable node ends the scan and returns the closest one by squared distance; after 10
     * empty rings the method returns null.
     */
    private PathNode findNearestNode(Actor focus, short x, short y) {
        PathNode nearest = null;
        short baseX = (short)(x / tileWidth * tileWidth);
        short baseY = (short)(y / tileHeight * tileHeight);
        int ring = 0;
        bestDistance = -1;

        while (nearest == null) {
            // Top and bottom rows of the ring, each 2(ring+1) points wide.
            for (int i = 0; i < 2 * (ring + 1); i++) {
                PathNode top = considerNode(
                    focus,
                    nearest, 
                    new Short((short)((baseY << 8) + (baseX + i * tileWidth))), 
                    x, 
                    y
                );
                nearest = considerNode(
                    focus,
                    top, 
                    new Short((short)(((baseY + (1 + ring * 2) * tileHeight) << 8) + (baseX + i * tileWidth))), 
                    x, 
                    y
                );
            }

            // Left and right columns, excluding the corners the rows already covered.
            for (int i = 0; i < ring * 2; i++) {
                PathNode left = considerNode(
                    focus,
                    nearest, 
                    new Short((short)(((baseY + (1 + i) * tileHeight) << 8) + baseX)), 
                    x, 
                    y
                );
                nearest = considerNode(
                    focus,
                    left, 
                    new Short((short)(((baseY + (1 + i) * tileHeight) << 8) + (baseX + (1 + ring * 2) * tileWidth))), 
                    x, 
                    y
                );
            }

            // Moving the base one cell up and to the left widens the next ring by one cell on
            // every side.
            baseX -= tileWidth;
            baseY -= tileHeight;

            if (++ring >= MAX_TILE_SEARCH_RADIUS) {
                break;
            }
        }

        return nearest;
    }

    /**
     * Accepts a node only if an L-shaped route of cells that pass grid.fits connects (cx, cy) to
     * it. The route either runs down column cx and then along the node's row, or along row cy and
     * then down the node's column. The point (cx, cy) itself is not tested.
     */
    private PathNode considerNode(Actor focus, PathNode currentBest, Short nodeKey, int cx, int cy) {
        if (!tiles.containsKey(nodeKey)) return currentBest;
        
        PathNode candidate = (PathNode)tiles.get(nodeKey);
        int nodeX = candidate.pos & 0xFF;
        int nodeY = candidate.pos >> 8;
        int dx = nodeX - cx;
        int dy = nodeY - cy;
        
        boolean canReachX = true;
        boolean canReachX2 = true;
        boolean canReachY = true;
        boolean canReachY2 = true;
        
        // 水平检测
        while (dx != 0) {
            if (canReachX) {
                if (!SceneMap.getInstance().grid.fits(focus, (short)(cx + dx), (short)nodeY)) {
                    canReachX = false;
                }
            }
            if (canReachX2) {
                if (!SceneMap.getInstance().grid.fits(focus, (short)(cx + dx), (short)cy)) {
                    canReachX2 = false;
                }
            }
            dx += (dx < 0) ? 1 : -1;
        }

        // 垂直检测
        while (dy != 0) {
            if (canReachY) {
                if (!SceneMap.getInstance().grid.fits(focus, (short)cx, (short)(cy + dy))) {
                    canReachY = false;
                }
            }
            if (canReachY2) {
                if (!SceneMap.getInstance().grid.fits(focus, (short)nodeX, (short)(cy + dy))) {
                    canReachY2 = false;
                }
            }
            dy += (dy < 0) ? 1 : -1;
        }

        boolean reachable = (canReachX && canReachY) || (canReachX2 && canReachY2);
        if (!reachable) {
            return currentBest;
        }

        // Squared Euclidean distance; a node replaces currentBest only if strictly closer, so ties
        // keep the earlier one. For (cx, cy) = (10, 10) and a node at (16, 8), the distance is 36
        // + 4 = 40.
        int distance = (nodeX - cx) * (nodeX - cx) + (nodeY - cy) * (nodeY - cy);
        if (currentBest == null) {
            bestDistance = distance;
            return candidate;
        }
        
        if (distance < bestDistance) {
            bestDistance = distance;
            return candidate;
        }
        return currentBest;
    }

    /**
     * Empties every per-search list but leaves node parents in place.
     */
    private void clearBuffers() {
        openList.removeAllElements();
        closedList.removeAllElements();
        startCorners.removeAllElements();
        endCorners.removeAllElements();
    }

    /**
     * Breaks parent links, then empties and nulls every collection; any later call on this finder
     * fails on the null fields.
     */
    public final void release() {
        Enumeration values = tiles.elements();
        while (values.hasMoreElements()) {
            PathNode node = (PathNode)values.nextElement();
            node.parent = null;
        }
        tiles.clear();
        tiles = null;

        openList.removeAllElements();
        openList = null;

        closedList.removeAllElements();
        closedList = null;

        startCorners.removeAllElements();
        startCorners = null;

        endCorners.removeAllElements();
        endCorners = null;
    }
}
