/*
 * Holds a grid map of width by height cells and answers placement and collision queries against
 * it. The grid has a single background value, ground, overlay and object layers, and a flag byte
 * per cell. load must run first: it sizes every array, fills the three layers through placeTile,
 * then stamps anchor rectangles into the high nibble of cellFlags. A multi-cell item writes its
 * value into its top-left head cell and a positive (column << 8) + row offset into every other
 * covered cell, and findOwner follows that offset back to the head. stampSprite, clearFootprint,
 * canPlace, placeNearby, fits and scanEdge share this grid with the tile, object and entity tables
 * of the SceneMap singleton. They convert between tile coordinates and positions at sixteen units
 * per tile.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

final class TileMap {
    /**
     * getTile returns this value for layer 0 whatever cell index it is given; load turns a stored
     * -1 into 0.
     */
    short background;
    /**
     * Row-major arrays of width * height cells, indexed y * width + x: 0 is empty, a head cell
     * holds the item value and the other covered cells hold (column << 8) + row offsets back to
     * the head.
     */
    short groundTiles[];
    short overlayTiles[], objectTiles[];
    /**
     * Per-cell byte: the low nibble is the object kind (1 to 5 from placeTile, 4 from stampSprite,
     * 0 when free) and the high nibble is 1 + the index of the anchor rectangle covering the cell.
     * Each writer masks so it keeps the other nibble.
     */
    byte cellFlags[];

    // two ints per anchor: value, extra byte
    int[] portals;

    /**
     * Map size in cells. load rejects negative sizes, and the largest product, 32767 * 32767 =
     * 1073676289, still fits in an int.
     */
    short width, height;
    short anchors[]; // three shorts per anchor: x, y, (height << 8) + width

    /**
     * Reads a whole map in a fixed order: width, height, background, three counted lists of
     * ground, overlay and object records, then a byte-counted list of anchors. An IOException from
     * the stream propagates and leaves the map partly filled.
     */
    final void load(DataInputStream in) throws IOException {
        // The old layers are dropped before any read, so a failure while reading the size leaves
        // these fields null instead of holding the previous map.
        if (groundTiles != null) {
            groundTiles = null;
        }
        if (overlayTiles != null) {
            overlayTiles = null;
        }
        if (objectTiles != null) {
            objectTiles = null;
        }
        if (cellFlags != null) {
            cellFlags = null;
        }

        width = in.readShort();
        height = in.readShort();

        if (width < 0 || height < 0) {
            throw new IOException("invalid map size: " + width + "x" + height);
        }

        // A zero width or height gives 0 cells and empty arrays; isOutOfBounds then rejects every
        // cell, so nothing gets placed.
        int cellCount = width * height;

        groundTiles = new short[cellCount];
        overlayTiles = new short[cellCount];
        objectTiles = new short[cellCount];
        cellFlags = new byte[cellCount];

        background = in.readShort();
        if (background == -1) {
            background = 0;
        }
        int i, n, x, y, yy, xx;
        placeTiles:
        {
            // ground tiles, each packed as [id:13][orientation:3][x:8][y:8]
            n = in.readShort();
            for (i = 0; i < n; i++) {
                // Example: packed 0xFF800305 decodes to y 5, x 3, orientation 0 and id -16,
                // because the arithmetic shift by 19 keeps the sign.
                int packed = in.readInt();

                y = packed & 0xff;
                x = (packed >> 8) & 0xff;

                xx = (packed >> 16) & 0x7;
                yy = packed >> 19;

                // An id of -1 becomes 0, and placeTile skips it because it only places negative
                // ids.
                if (yy == -1) {
                    yy = 0;
                }

                // The arguments are (id, x, y, orientation, layer): placeTile's targetId and
                // tileIdA are the column and the row.
                placeTile(yy, x, y, xx, 1);
            }

            // overlay tiles, same packing
            n = in.readShort();
            for (i = 0; i < n; i++) {
                int packed = in.readInt();

                y = packed & 0xff;
                x = (packed >> 8) & 0xff;

                xx = (packed >> 16) & 0x7;
                yy = packed >> 19;

                if (yy == -1) {
                    yy = 0;
                }

                placeTile(yy, x, y, xx, 2);
            }

            // objects: position as [x:8][y:8], then a value whose low bit selects the kind;
            // kind 0 carries a 3-bit orientation above the low bit
            n = in.readShort();
            for (i = 0; i < n; i++) {

                // Both coordinates come from one short, so each is 0 to 255.
                short packedPos = in.readShort();

                y = packedPos & 0xff;
                x = (packedPos >> 8) & 0xff;

                xx = in.readInt();

                yy = 0;
                // A kind-0 value is rebuilt as (value >> 4) << 1, which drops the orientation bits
                // but keeps a 0 low bit. Example: -44 gives orientation 2 and -6, and placeTile
                // recovers id -3 from -6.
                if ((xx & 1) == 0) {
                    yy = (xx >> 1) & 0x7;
                    xx = (xx >> 4) << 1;
                }

                // A kind-1 value passes through unchanged with orientation 0, so only kind-0
                // objects can be rotated.
                placeTile(xx, x, y, yy, 3);
            }
        }

        // The anchor count is a signed byte. Zero or a negative count skips both the allocation
        // and the loop, so portals and anchors keep the arrays they had before this load.
        byte len = in.readByte();
        if (len > 0) {
            portals = new int[len << 1];
            anchors = new short[len * 3];
        }

        short zzz, xxx;
        byte n2;
        int a2;
        for (i = 0; i < len; i++) {
            zzz = in.readShort();
            xxx = in.readShort();
            // The first byte is the column count and the second is the row count, as the loops
            // below use them.
            yy = in.readByte();
            xx = in.readByte();

            anchors[i * 3] = zzz;
            anchors[(i * 3) + 1] = xxx;
            anchors[(i * 3) + 2] = (short) ((xx << 8) + yy);

            n2 = in.readByte();
            a2 = in.readInt();

            portals[i << 1] = a2;
            portals[(i << 1) + 1] = n2;

            // Each in-map cell of the rectangle gets i + 1 in its high nibble, so 0 still means no
            // anchor; findOwner subtracts 1 to index portals. The object kind already in the low
            // nibble is kept.
            for (y = 0; y < xx; y++) {
                for (x = 0; x < yy; x++) {
                    if (isOutOfBounds(zzz + x, xxx + y)) {
                        continue;
                    }
                    byte flags = cellFlags[((xxx + y) * width) + zzz + x];
                    // upper 4 bits: anchor index + 1, lower 4 bits kept
                    cellFlags[((xxx + y) * width) + zzz + x] = (byte) (((i + 1) << 4) + (0x0f & flags));
                }
            }
        }
    }

    /**
     * Writes one item at column targetId, row tileIdA into the layer chosen by layerId (1 ground,
     * 2 overlay, 3 object). The rectangle's size comes from SceneMap tables and is clipped to the
     * map. Nothing happens unless layerType is negative and the head cell lies inside the map. An
     * orientation tileIdB above 3 swaps the column and row counts.
     */
    private void placeTile(int layerType, int targetId, int tileIdA, int tileIdB, int layerId) {

        if (layerType < 0 && !isOutOfBounds(targetId, tileIdA)) {
            short xx = 0, yy = 0;
            int j, i;
            switch (layerId) {
                case 1: // ground
                {
                    // The id must be present in the tiles table. quality gives the column count
                    // and level gives the row count.
                    ItemSlot2 item = (ItemSlot2) SceneMap.getInstance().tiles.get(new Short((short) layerType));
                    xx = item.quality;
                    yy = item.level;
                    if (tileIdB > 3) {
                        short t = xx;
                        xx = yy;
                        yy = t;
                    }
                    // Example: a 2x3 item with orientation 5 becomes 3 columns by 2 rows; with its
                    // head at (10,4), cell (12,5) gets (2 << 8) + 1 = 513.
                    for (j = 0; j < yy; j++) {
                        for (i = 0; i < xx; i++) {
                            if (isOutOfBounds(targetId + i, tileIdA + j)) {
                                continue;
                            }

                            if (j == 0 && i == 0) {
                                // The head packs the id and orientation as (id << 3) +
                                // orientation, the same layout load decoded.
                                groundTiles[(tileIdA * width) + targetId] = (short) ((layerType << 3) + tileIdB);
                            } else {
                                // offset back to the head cell
                                groundTiles[((tileIdA + j) * width) + targetId + i] = (short) ((i << 8) + j);
                            }
                        }
                    }
                    return;
                }

                // Same as the ground case, but writes overlayTiles.
                case 2: // overlay
                {
                    ItemSlot2 item = (ItemSlot2) SceneMap.getInstance().tiles.get(new Short((short) layerType));
                    xx = item.quality;
                    yy = item.level;
                    if (tileIdB > 3) {
                        short t = xx;
                        xx = yy;
                        yy = t;
                    }
                    for (j = 0; j < yy; j++) {
                        for (i = 0; i < xx; i++) {
                            if (isOutOfBounds(targetId + i, tileIdA + j)) {
                                continue;
                            }

                            if (j == 0 && i == 0) {
                                overlayTiles[(tileIdA * width) + targetId] = (short) ((layerType << 3) + tileIdB);
                            } else {
                                overlayTiles[((tileIdA + j) * width) + targetId + i] = (short) ((i << 8) + j);
                            }
                        }
                    }
                    return;
                }

                case 3:
                {
                    // The low bit picks the kind. 0 is a sized entry of the tiles table; 1 is
                    // split further below. a ends as the code written to each cell's low nibble: 1
                    // tile object, 2 or 5 objectInfos entry with flags 5 or 6, 3 mapObjects entry,
                    // 4 actor.
                    int a = layerType & 1;
                    int b = layerType >> 1;

                    if (a == 0) {
                        // Id -1 needs no lookup and takes a single cell.
                        if (b == -1) {
                            xx = 1;
                            yy = 1;
                        } else {
                            ItemSlot2 item = (ItemSlot2) SceneMap.getInstance().tiles.get(new Short((short) b));
                            xx = item.quality;
                            yy = item.level;
                        }

                        a = 1;
                    } else if (a == 1) {
                        // The next bit splits kind 1: when set the value names a mapObjects entry
                        // by tileId, when clear an objectInfos entry.
                        int t = b & 1;
                        b >>= 1;
                        if (t != 0) {
                            a = 3;

                            // Linear search. The first match rewrites b as -(index + 1), so index
                            // 0 gives -1, and takes its size from offsetX and offsetY. With no
                            // match xx and yy stay 0 and the loops below write nothing.
                            for (int ij = 0; ij < SceneMap.getInstance().mapObjects.length; ij++) {
                                if (b == SceneMap.getInstance().mapObjects[ij].tileId) {
                                    b = (short) -(ij + 1);
                                    xx = SceneMap.getInstance().mapObjects[ij].offsetX;
                                    yy = SceneMap.getInstance().mapObjects[ij].offsetY;
                                    break;
                                }
                            }
                        } else {
                            Cooldown cd = (Cooldown) SceneMap.getInstance().objectInfos.get(new Short((short) b));
                            xx = cd.kind;
                            yy = cd.level;
                            // flags 6 gives kind 5, flags 5 gives kind 2, and any other value
                            // gives kind 4, which creates an Actor at the head cell.
                            if (cd.flags == 6) {
                                a = 5;
                            } else if (cd.flags == 5) {
                                a = 2;
                            } else {
                                a = 4;
                            }
                        }
                    }

                    // placeTile is private and called only from load, which passes orientation 0
                    // for kind 1, so only kind-0 objects swap.
                    if (tileIdB > 3) {
                        short t = xx;
                        xx = yy;
                        yy = t;
                    }

                    for (j = 0; j < yy; j++) {
                        for (i = 0; i < xx; i++) {

                            if (isOutOfBounds(targetId + i, tileIdA + j)) {
                                continue;
                            }

                            if (j == 0 && i == 0) {
                                if (a == 1) {
                                    // Same (id << 3) + orientation head layout as the ground and
                                    // overlay layers.
                                    objectTiles[(tileIdA * width) + targetId] = (short) ((b << 3) + tileIdB);
                                } else if (a == 4) {
                                    Cooldown cd = (Cooldown) SceneMap.getInstance().objectInfos.get(new Short((short) b));
                                    if (cd.flags != 5) {
                                        // The actor position is tile * 16, so head (3,2) gives
                                        // (48,32). The head cell then holds a fresh id from
                                        // nextFreeId, and that id keys the actor in the entities
                                        // map that scanEdge reads.
                                        Actor actor = new Actor(cd, (short) (targetId << 4), (short) (tileIdA << 4), false);
                                        objectTiles[(tileIdA * width) + targetId] = SceneMap.getInstance().nextFreeId();
                                        SceneMap.getInstance().entities.put(new Short(objectTiles[(tileIdA * width) + targetId]), actor);
                                    }
                                } else if (a == 2 || a == 5) {
                                    objectTiles[(tileIdA * width) + targetId] = (short) b;
                                } else {
                                    objectTiles[(tileIdA * width) + targetId] = (short) b;
                                }
                            } else {
                                objectTiles[((tileIdA + j) * width) + targetId + i] = (short) ((i << 8) + j);
                            }

                            // lower 4 bits: object kind
                            byte z = (byte) (cellFlags[((tileIdA + j) * width) + targetId + i] & 0xf0);
                            // Every covered cell gets the kind, not only the head, and its anchor
                            // nibble is kept; canPlace, fits and findOwner read this nibble.
                            cellFlags[((tileIdA + j) * width) + targetId + i] = (byte) (z + a);
                        }
                    }

                    break;
                }

                default:
                    break;
            }
        }
    }

    /**
     * Returns the raw value at cell index imageNumber (y * width + x) of layer i. Layer 0 gives
     * background for any index, 1 to 3 give the ground, overlay and object arrays, and any other
     * layer gives 0.
     */
    final short getTile(
            int imageNumber,
            byte i) {
        switch (i) {
            case 0:
                return background;
            case 1:
                return groundTiles[imageNumber];
            case 2:
                return overlayTiles[imageNumber];
            case 3:
                return objectTiles[imageNumber];

            default:
                return 0;
        }
    }

    /**
     * Writes an actor's footprint into the object layer at actor.tile. The head cell gets id, the
     * other cells get offsets, and every cell gets kind 4 in its low nibble. There is no bounds
     * check, so the footprint must lie inside the map. With needsInstance the actor is also
     * registered under id in entities, which is where scanEdge resolves negative ids.
     */
    final void stampSprite(Actor actor, short id, boolean needsInstance) {
        byte i, j;
        short y, x, z;

        x = (short) actor.tile.x;
        y = (short) actor.tile.y;

        for (j = 0; j < actor.tileHeight; j++) {
            for (i = 0; i < actor.tileWidth; i++) {

                if (j == 0 && i == 0) {
                    objectTiles[((y + j) * width) + x + i] = id;
                    if (needsInstance) {
                        SceneMap.getInstance().entities.put(new Short(id), actor);
                    }
                } else {
                    objectTiles[((y + j) * width) + x + i] = (short) ((i << 8) + j);
                }

                z = (byte) (cellFlags[((y + j) * width) + x + i] & 0xf0);

                cellFlags[((y + j) * width) + x + i] = (byte) (z + 4);
            }
        }
    }

    /**
     * Moves actor to the nearest tile where canPlace succeeds: first its current tile, then square
     * rings of growing radius around it. canPlace itself calls moveTo on success. The loop has no
     * bound and returns only once some position passes.
     */
    final void placeNearby(Actor actor) {
        final int MAX_NEAR = 1;

        // already placed?
        if (canPlace(actor)) {
            return;
        }

        short x;
        short y;

        int max = MAX_NEAR;

        int i;

        x = (short) actor.tile.x;
        y = (short) actor.tile.y;

        // search rings of growing distance around the start cell
        while (true) {
            // Each i checks eight spots on ring max: the top and bottom rows at x - i and x + i,
            // then the left and right columns at y - i and y + i. Example from (10,10) with max 1:
            // i 0 tries the four orthogonal neighbours, each twice, and i 1 tries the four
            // diagonals, so orthogonal neighbours are found first.
            for (i = 0; i <= max; i++) {
                // topleft
                actor.tile.x = (short) (x - i);
                actor.tile.y = (short) (y - max);

                if (canPlace(actor)) {
                    return;
                }

                // topright
                actor.tile.x = (short) (x + i);
                actor.tile.y = (short) (y - max);

                if (canPlace(actor)) {
                    return;
                }

                // bottom left
                actor.tile.x = (short) (x - i);
                actor.tile.y = (short) (y + max);

                if (canPlace(actor)) {
                    return;
                }

                // bottom right
                actor.tile.x = (short) (x + i);
                actor.tile.y = (short) (y + max);

                if (canPlace(actor)) {
                    return;
                }

                // top left
                actor.tile.x = (short) (x - max);
                actor.tile.y = (short) (y - i);

                if (canPlace(actor)) {
                    return;
                }

                // bottom left
                actor.tile.x = (short) (x - max);
                actor.tile.y = (short) (y + i);

                if (canPlace(actor)) {
                    return;
                }

                // top right
                actor.tile.x = (short) (x + max);
                actor.tile.y = (short) (y - i);

                if (canPlace(actor)) {
                    return;
                }

                // bottom right
                actor.tile.x = (short) (x + max);
                actor.tile.y = (short) (y + i);

                if (canPlace(actor)) {
                    return;
                }
            }

            // The radius grows by one per pass.
            max++;
        }
    }

    /**
     * Tests the actor's footprint at actor.tile; any cell outside the map fails. The first
     * occupied cell decides: it gives true only when it is kind 4 and the actor is fixed, and then
     * the remaining cells go unchecked and the actor is not moved. When every cell is free, the
     * actor moves to tile * 16, so tile (3,2) gives (48,32), and the result is true.
     */
    private boolean canPlace(Actor actor) {

        int cmt;
        byte i = 0, j = 0;
        cmt = 0;

        short y, x;
        for (j = 0; j < actor.tileHeight; j++) {
            for (i = 0; i < actor.tileWidth; i++) {
                x = (short) (actor.tile.x + i);
                y = (short) (actor.tile.y + j);

                if (isOutOfBounds(x, y)) {
                    return false;
                }

                cmt = (byte) (cellFlags[(y * width) + x] & 0x0f);

                if (cmt != 0) {
                    if (cmt == 4 && actor.fixed) {
                        return true;
                    } else {
                        return false;
                    }
                }
            }
        }

        // free: update coords
        actor.moveTo((short) (actor.tile.x << 4), (short) (actor.tile.y << 4));

        return true;
    }

    // can it fit at this tile pos?
    final boolean fits(Actor actor,
            short x, short y) {
        // Variant of canPlace at an explicit tile (x, y) that never moves the actor. Every cell
        // must be inside the map and free, except that a fixed actor may also overlap kind 4 and
        // kind 5 cells.
        byte j, i, cmt;

        for (j = 0; j < actor.tileHeight; j++) {
            for (i = 0; i < actor.tileWidth; i++) {

                if (isOutOfBounds(x + i, y + j)) {
                    return false;
                }

                if ((cmt = (byte) (cellFlags[((y + j) * width) + x + i] & 0xf)) != 0) {
                    if (!actor.fixed || (cmt != 4 && cmt != 5)) {
                        return false;
                    }
                }
            }
        }

        return true;
    }

    /**
     * Sweeps the tile rectangle tx1..tx2 by ty1..ty2 one line at a time: direction 0 along
     * increasing x, 1 decreasing y, 2 increasing y, 3 decreasing x. It returns {position, hit}:
     * hit 0 means nothing blocks, 1 the map edge, 2 a wall or an occupied cell with no entity,
     * otherwise findOwner's value. Position is in units of 16 per tile and stops at the first line
     * that holds a blocker. With no blocker it is the far edge of the last line scanned. An empty
     * range or an unknown direction returns {0, 0}.
     */
    final int[] scanEdge(Actor actor, int direction,
            int tx1, int ty1, int tx2, int ty2) {

        int[] rv = new int[2];
        rv[0] = 0;
        rv[1] = 0;

        int i, j;

        int found;
        final int STEP = 1 << 4;
        int min;

        switch (direction) {
            case 0: // columns from tx1 up to tx2
                for (i = tx1; i <= tx2; i++) {
                    // A column past the map stops the sweep with hit 1 at the map's far edge,
                    // width * 16.
                    if (i >= width) {
                        rv[0] = width << 4;
                        rv[1] = 1;
                        return rv;
                    }

                    // The default is this column's far edge, (i + 1) * 16; blockers can only lower
                    // it.
                    rv[0] = (i + 1) * STEP;
                    rv[1] = 0;
                    min = rv[0];

                    for (j = ty1; j <= ty2; j++) {

                        if (isOutOfBounds(i, j)) {
                            continue;
                        }

                        // findOwner returns a negative entity id, a positive wall or portal value,
                        // or 0 for free. Passing actor.fixed enables portal values and lets fixed
                        // actors ignore kind-5 cells.
                        if ((found = findOwner(actor.fixed, i, j)) < 0) {
                            // found a target sprite
                            Actor target = (Actor) SceneMap.getInstance().entities.get(new Short((short) found));

                            if (target == null) {
                                // An occupant with no registered entity counts as a wall. As with
                                // walls, cells in the first row ty1 are not counted (j > ty1).
                                if (j > ty1 && min >= (i << 4)) {
                                    min = i << 4;
                                    rv[1] = 2;
                                }
                                continue;
                            }

                            // A non-fixed actor skips only itself; a fixed actor skips every
                            // target unless target.host.getKind() is 2.
                            if ((actor.fixed || actor == target) && (!actor.fixed || target.host.getKind() != 2)) {
                                continue;
                            }

                            // overlapping on the Y axis?
                            if ((target.y >= actor.y
                                    && target.y < (actor.y + actor.height))
                                    || ((target.y + target.height) > actor.y
                                    && (target.y + target.height) <= (actor.y + actor.height))) {
                                // Keeps the smallest left edge among targets whose top or bottom
                                // edge falls inside the actor's vertical span.
                                if (target.x <= min) {
                                    min = target.x;
                                    rv[1] = found;
                                }
                            }
                        } else if (found != 0) {
                            // a wall
                            if (j > ty1 && min >= (i << 4)) {
                                // Example: scanning column 5, rows 2..3, with a wall at (5,3): min
                                // starts at 96, drops to 80, and the call returns {80, 2}.
                                min = i << 4;

                                if (found == 2) {
                                    rv[1] = 2;
                                } else {
                                    rv[1] = found;
                                }
                            }
                        }
                    }

                    // we found wall or sprite?
                    if (rv[1] != 0) {
                        rv[0] = min;
                        return rv;
                    }
                }

                break;

            case 1: // rows from ty1 down to ty2
                // Mirrors direction 0 along decreasing y. The default is the row's top edge j *
                // 16, and a blocker raises it to its bottom edge, keeping the largest.
                for (j = ty1; j >= ty2; j--) {
                    if (j < 0) {
                        rv[0] = 0;
                        rv[1] = 1;
                        return rv;
                    }

                    rv[0] = j << 4;
                    rv[1] = 0;

                    min = rv[0];

                    for (i = tx1; i <= tx2; i++) {

                        if (isOutOfBounds(i, j)) {
                            continue;
                        }

                        if ((found = findOwner(actor.fixed, i, j)) < 0) {
                            // found a target sprite
                            Actor target = (Actor) SceneMap.getInstance().entities.get(new Short((short) found));

                            if (target == null) {
                                if (i > tx1 && min <= ((j + 1) << 4)) {
                                    min = (j + 1) << 4;
                                    rv[1] = 2;
                                }
                                continue;
                            }

                            if ((actor.fixed || actor == target) && (!actor.fixed || target.host.getKind() != 2)) {
                                continue;
                            }

                            // overlapping on the X axis?
                            if ((target.x >= actor.x
                                    && target.x < (actor.x + actor.width))
                                    || ((target.x + target.width) > actor.x
                                    && (target.x + target.width) <= (actor.x + actor.width))) {
                                if (min <= (target.y + target.height)) {
                                    min = target.y + target.height;
                                    rv[1] = found;
                                }
                            }
                        } else if (found != 0) {
                            // a wall
                            if (i > tx1 && min <= ((j + 1) << 4)) {
                                min = (j + 1) << 4;
                                if (found == 2) {
                                    rv[1] = 2;
                                } else {
                                    rv[1] = found;
                                }
                            }
                        }
                    }

                    if (rv[1] != 0) {
                        rv[0] = min;
                        return rv;
                    }
                }

                break;

            case 2: // rows from ty1 up to ty2
                // Sweeps increasing y, reports height * 16 past the map, and keeps the smallest
                // top edge of a blocker.
                for (j = ty1; j <= ty2; j++) {
                    if (j >= this.height) {
                        rv[0] = this.height << 4;
                        rv[1] = 1;
                        return rv;
                    }

                    // always on bottom of this tile-row
                    rv[0] = ((j + 1) << 4);
                    rv[1] = 0;
                    min = rv[0];

                    // find the wall and the foreigners
                    for (i = tx1; i <= tx2; i++) {

                        if (isOutOfBounds(i, j)) {
                            continue;
                        }

                        if ((found = findOwner(actor.fixed, i, j)) < 0) {
                            // found a target sprite
                            Actor target = (Actor) SceneMap.getInstance().entities.get(new Short((short) found));

                            if (target == null) {
                                if (i > tx1 && min >= (j << 4)) {
                                    min = j << 4;
                                    rv[1] = 2;
                                }
                                continue;
                            }

                            if ((actor.fixed || actor == target) && (!actor.fixed || target.host.getKind() != 2)) {
                                continue;
                            }

                            // overlapping on the X axis?
                            if ((target.x >= actor.x
                                    && target.x < (actor.x + actor.width))
                                    || ((target.x + target.width) > actor.x
                                    && (target.x + target.width) <= (actor.x + actor.width))) {
                                if (min >= target.y) {
                                    min = target.y;
                                    rv[1] = found;
                                }
                            }
                        } else if (found != 0) {
                            // a wall
                            if (i > tx1 && min >= (j << 4)) {
                                min = j << 4;

                                if (found == 2) {
                                    rv[1] = 2;
                                } else {
                                    rv[1] = found;
                                }
                            }
                        }
                    }
                    if (rv[1] != 0) {
                        rv[0] = min;
                        return rv;
                    }
                }
                break;

            case 3: // columns from tx1 down to tx2
                // Sweeps decreasing x, reports 0 past the map, and keeps the largest right edge of
                // a blocker; a wall in column 4 gives (4 + 1) * 16 = 80.
                for (i = tx1; i >= tx2; i--) {
                    if (i < 0) {
                        rv[0] = 0;
                        rv[1] = 1;
                        return rv;
                    }

                    rv[0] = (i << 4);
                    rv[1] = 0;
                    min = rv[0];

                    // find the wall and foreigners
                    for (j = ty1; j <= ty2; j++) {

                        if (isOutOfBounds(i, j)) {
                            continue;
                        }

                        if ((found = findOwner(actor.fixed, i, j)) < 0) {
                            // found a target sprite
                            Actor target = (Actor) SceneMap.getInstance().entities.get(new Short((short) found));

                            if (target == null) {
                                if (j > ty1 && min <= ((i + 1) << 4)) {
                                    min = (i + 1) << 4;
                                    rv[1] = 2;
                                }
                                continue;
                            }

                            if ((actor.fixed || actor == target) && (!actor.fixed || target.host.getKind() != 2)) {
                                continue;
                            }

                            // overlapping on the Y axis?
                            if ((target.y >= actor.y
                                    && target.y < (actor.y + actor.height))
                                    || ((target.y + target.height) > actor.y
                                    && (target.y + target.height) <= (actor.y + actor.height))) {
                                if (min <= (target.x + target.width)) {
                                    min = target.x + target.width;
                                    rv[1] = found;
                                }
                            }
                        } else if (found != 0) {
                            // a wall
                            if (j > ty1 && min <= ((i + 1) << 4)) {
                                min = (i + 1) << 4;

                                if (found == 2) {
                                    rv[1] = 2;
                                } else {
                                    rv[1] = found;
                                }
                            }
                        }
                    }

                    if (rv[1] != 0) {
                        rv[0] = min;
                        return rv;
                    }
                }
                break;

            default:
                break;
        }

        return rv;
    }

    /**
     * Classifies cell (x, y) for collision. With the flag set and an anchor in the high nibble, it
     * returns that anchor's int from portals. Otherwise it resolves the object layer to its head
     * cell. A negative head returns itself for kind 4, itself for kind 5 only when the flag is
     * clear (0 otherwise), and 2 for any other kind. An empty cell or a non-negative head gives 0.
     */
    private final int findOwner(boolean player, int x, int y) {
        int i = 0;
        short tmp;

        if (player) {
            if ((i = ((cellFlags[(y * width) + x] >> 4) & 0x0f)) > 0) {
                // The nibble holds index + 1, so nibble 3 reads portals[4], the value of anchor 2;
                // a nibble beyond the loaded anchors is ignored.
                if (i <= (portals.length / 2)) {
                    i--;
                    if (i >= 0) {
                        return portals[i << 1];
                    }
                }
            }
        }

        tmp = objectTiles[(y * width) + x];

        // positive values are offsets back to the head cell
        if (tmp > 0) {
            // Example: offset 258 = (1 << 8) + 2 steps back 1 column and 2 rows. The kind is then
            // read at the head cell.
            x -= (tmp >> 8);
            y -= (tmp & 0x00ff);
            tmp = objectTiles[(y * width) + x];
        }

        if (tmp < 0) {
            if ((cellFlags[(y * width) + x] & 0x0f) == 5) {
                return player ? 0 : tmp;
            } else if ((cellFlags[(y * width) + x] & 0x0f) == 4) {
                return tmp;
            } else {
                // Negative heads of kinds 1 to 3 act as plain walls.
                return 2;
            }
        }

        return 0;
    }

    final boolean isOutOfBounds(
            int tdx,
            int tdy) {
        // Callers check this before indexing y * width + x, because an x outside 0..width-1 would
        // land in a neighbouring row instead of failing.
        if (tdx < 0 || tdx >= width) {
            return true;
        }

        if (tdy < 0 || tdy >= height) {
            return true;
        }

        return false;

    }

    /**
     * Clears an actor-sized footprint at tile (x, y). It zeroes the object layer and the kind
     * nibble of each cell, keeps the anchor nibbles, and returns the head value held before, such
     * as an id stampSprite wrote. There is no bounds check, so the footprint must lie inside the
     * map.
     */
    final short clearFootprint(Actor actor, short x, short y) {
        byte i, j;
        byte f;
        short r;

        r = objectTiles[(y * width) + x];

        for (j = 0; j < actor.tileHeight; j++) {
            for (i = 0; i < actor.tileWidth; i++) {
                objectTiles[((y + j) * width) + x + i] = 0;

                f = (byte) (cellFlags[((y + j) * width) + x + i] & 0xf0);

                cellFlags[((y + j) * width) + x + i] = f;

            }
        }

        return r;
    }
}
