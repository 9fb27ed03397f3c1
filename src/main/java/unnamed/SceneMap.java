package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;

import com.ixrenia.mmorpg.wog.GameResources;
import com.ixrenia.mmorpg.wog.GameState;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Single instance reached through getInstance; the constructor is private, and several drawing
 * helpers also go back through getInstance() to reach the same tables.
 */
public final class SceneMap {

    public static short version = 0x2a31;

    /**
     * Created lazily on the first getInstance call and never replaced, so clear() resets the
     * tables of this one object rather than making a new scene.
     */
    private static SceneMap instance;

    /**
     * Cooldown records from loadTypeInfos, stored under the key exactly as read and replaced
     * wholesale on each load.
     */
    private Hashtable typeInfos;

    /**
     * SpriteAnimation objects from loadAnimationTable, keyed by the key read with each record; a
     * repeated key replaces the earlier entry.
     */
    Hashtable animations;

    private Hashtable defs;
    /**
     * SpriteData records from loadSprites, keyed by record id; each record is built with the image
     * id of the sheet file it came from.
     */
    Hashtable spriteDefs;

    /**
     * Sheet images decoded by loadSprites, keyed by the image id that opens each sheet file.
     */
    Hashtable images;
    /**
     * SpriteAnimation records from loadBitmaps, keyed by record id.
     */
    Hashtable frames;
    /**
     * Sheet images decoded by loadBitmaps, keyed by image id.
     */
    Hashtable tileImages;
    /**
     * Label strings from loadLabels. Even keys (id << 1) name tiles for loadTiles and odd keys
     * ((id << 1) + 1) give the resource base path for loadAnimationRefs, so tile 3 and animation 3
     * read labels 6 and 7.
     */
    private Hashtable names;

    /**
     * Ids returned by ShopPurchase.loadNameImageIds, fetched again on every loadTiles call; a tile
     * without a label whose id appears here gets stackLimit 1.
     */
    private short[] safeIds;

    public IdObjectMap tileCache;

    /**
     * ItemSlot2 tile slots stored under the negated id, so tile id 6 sits under key -6. A grid
     * cell's tile code shifted right by three yields that same negative key, which lets drawing
     * code look a cell up without negating.
     */
    Hashtable tiles;

    /**
     * Animations keyed by id with a use count; loaders and drawing code call acquire(), while
     * releaseAnimation and releaseObjectRef decrement useCount and drop the entry once it reaches
     * zero.
     */
    Hashtable animationCache;

    /**
     * Cooldown object records stored under the negated key, so a negative object cell value from
     * the grid is used as the key as it is.
     */
    Hashtable objectInfos;

    public IdObjectMap spriteCache;

    /**
     * Actors stamped into the grid, keyed by the negative Short that is also written into
     * grid.objectTiles for their anchor cell; getCount, loadRegion and collectNeighbors resolve
     * cells back to actors through it.
     */
    public Hashtable entities;

    /**
     * Actors known to the scene but not yet placed; moveEntity moves one of them into the render
     * list or the grid.
     */
    public Vector pendingEntities;

    /**
     * Fixed actors queued by removeEntity; update() takes them out of visibleEntities on its next
     * timed run rather than immediately.
     */
    private Vector removedEntities;

    /**
     * Host id arrays keyed by group id, held until releaseGroup removes the matching actors.
     */
    private Hashtable pendingGroups;

    /**
     * Receives lists of slots and animations whose images are still missing (onListLoaded,
     * onListUpdated) and onListCleared when a frame finds no tile waiting.
     */
    private ListListener listener;

    /**
     * Actors painted row by row, kept in ascending getIndex order by addEntity's binary insert and
     * by the sort in update(); findFirstIndex, drawRows and collectNeighbors rely on that order.
     */
    Vector visibleEntities;

    /**
     * Multi-cell stamps read by loadObjects; an object cell with flag 3 and value v uses entry -v
     * - 1, so -1 maps to entry 0.
     */
    TileLayer[] mapObjects;

    /**
     * Kept between loads; clear() drops it and loadObjects creates a new one when it is null.
     */
    TileMap grid;

    /**
     * Map width in tiles copied from the grid by loadObjects; a row-major cell index is row *
     * mapCols + col.
     */
    private short mapCols;

    private short mapRows;

    /**
     * Map size in pixels, tiles times 16; clampCamera, initView and the minimap clamp against it.
     */
    short pixelWidth;

    short pixelHeight;

    /**
     * Scratch array filled by getCount with the stamped actors of one row; initView sizes it to
     * viewCols, which equals the width of the visible column range.
     */
    private Actor[] rowSprites;

    /**
     * Cell ids, as decimal strings, of loaded flag-5 object cells; loadRegion adds and removes
     * them and drawSelected paints their animations.
     */
    private Vector selectedTiles;

    private Actor focus;

    /**
     * Flipped once per render and handed to every drawSequence and draw call, giving animations a
     * two-state frame toggle.
     */
    private boolean animFlip;

    /**
     * Tile window already painted into the buffer; render compares the new window with it to paint
     * only the strips that scrolled in.
     */
    private int lastMinCol;

    private int lastMaxCol;

    private int lastMinRow;

    private int lastMaxRow;

    /**
     * Buffer size in tiles; a cell is placed at (col % viewCols, row % viewRows), so the buffer
     * wraps around as the camera moves.
     */
    private int viewCols;

    private int viewRows;

    /**
     * Current visible tile window, recomputed from the camera at the start of each render;
     * drawRows widens maxRow afterwards.
     */
    private int minCol;

    private int maxCol;

    private int minRow;

    private int maxRow;

    /**
     * Cell band whose assets are currently acquired; render releases the part that leaves the band
     * and acquires the part that enters it.
     */
    private int drawnMinX;

    private int drawnMaxX;

    private int drawnMinY;

    private int drawnMaxY;

    /**
     * Requested asset band: the visible window widened by two cells on each side and clamped to
     * the map.
     */
    private int cullMinX;

    private int cullMaxX;

    private int cullMinY;

    private int cullMaxY;

    /**
     * Cells waiting for an image, as Integers packed (col << 17) + (row << 2) + layer with layer 1
     * ground, 2 overlay and 3 object; the value 0 marks a missing background image.
     */
    private Vector pendingDraws;

    /**
     * Screen size in pixels set by initView.
     */
    short viewWidth;

    short viewHeight;

    /**
     * Map pixel at the screen's top-left corner, set only by clampCamera.
     */
    public short cameraX;

    public short cameraY;

    /**
     * When set, the next render acquires the whole band and repaints the whole window; it is set
     * at construction, by loadObjects and by wanderFocus.
     */
    private boolean fullRedraw;

    /**
     * Off-screen image that tile layers are painted into once and then reused while only new
     * strips are added.
     */
    private Image buffer;

    /**
     * Passed to canUse, canDraw and release on slots and animations; loaders collect their new
     * entries for the listener only when it is 2.
     */
    public byte mode;

    private int[] fadeTable;

    /**
     * Top-left and bottom-right of the 480-pixel square map window shown on the minimap, -1 until
     * updateViewport or drawMinimap sets them.
     */
    public int clipLeft;

    public int clipTop;

    private int clipRight;

    private int clipBottom;

    /**
     * Optional path finder used by queryArea; replaced by loadLayer and released by clear.
     */
    private TilePathFinder objectLayer;

    /**
     * Tile position marked on the minimap with a yellow dot when not null.
     */
    private Point target;

    /**
     * Every table starts empty and fullRedraw starts true, so the first render loads and paints
     * the whole window.
     */
    private SceneMap() {
        typeInfos = new Hashtable();
        animations = new Hashtable();
        defs = new Hashtable();
        spriteDefs = new Hashtable();
        images = new Hashtable();
        frames = new Hashtable();
        tileImages = new Hashtable();
        names = new Hashtable();
        tileCache = new IdObjectMap();
        tiles = new Hashtable();
        animationCache = new Hashtable();
        objectInfos = new Hashtable();
        spriteCache = new IdObjectMap();
        entities = new Hashtable();
        pendingEntities = new Vector();
        removedEntities = new Vector();
        pendingGroups = new Hashtable();
        visibleEntities = new Vector();
        selectedTiles = new Vector();
        pendingDraws = new Vector();
        fullRedraw = true;
        mode = 0;
        clipLeft = -1;
        clipTop = -1;
        clipRight = -1;
        clipBottom = -1;

        fadeTable = new int[256];
        for (int idx = 0; idx < fadeTable.length; idx++) {
            fadeTable[idx] = 127 << 24;
        }
    }

    /**
     * Synchronized so concurrent first calls cannot create two instances.
     */
    public static synchronized SceneMap getInstance() {
        if (instance == null) {
            instance = new SceneMap();
        }
        return instance;
    }

    /*
     * Entity-related
     */

    public final void update() {
        // Check if timer elapsed
        if (GameState.lastUpdateTime - GameState.lastSyncTimeA > 60) {
            // Reached only when GameState.lastUpdateTime is more than 60 past
            // GameState.lastSyncTimeA; each actor in the render list is updated, stepped and has
            // its host component updated.
            for (int idx = 0; idx < visibleEntities.size(); idx++) {
                Actor actor = (Actor) visibleEntities.elementAt(idx);
                actor.update();
                actor.step();

                UiComponent fx = actor.host;
                fx.update();
            }

            // Update map entities
            Enumeration enu = entities.elements();
            // Stamped map actors get the same update, step and host update.
            while (enu.hasMoreElements()) {
                Actor actor = (Actor) enu.nextElement();
                actor.update();
                actor.step();

                UiComponent fx = actor.host;
                fx.update();
            }

            // Remove entities from rendering list
            if (removedEntities != null) {
                // The count is taken first and element 0 removed each time, so exactly the actors
                // queued before this point leave the render list.
                int listCount = removedEntities.size();
                for (int idx = 0; idx < listCount; idx++) {
                    visibleEntities.removeElement(removedEntities.elementAt(0));
                    removedEntities.removeElementAt(0);
                }
            }

            // Sort entities by index
            for (int lastIdx = visibleEntities.size() - 1, outerIdx = lastIdx; outerIdx >= 0; outerIdx--) {
                // Each outer step is one backward bubble pass: the carried actor swaps forward
                // while its getIndex is <= its neighbour's, otherwise the smaller neighbour is
                // carried on. With indices [30, 10, 20] the first pass gives [10, 30, 20], the
                // second [10, 20, 30], and the third has no range left and stops. Each pass ends
                // one place further from the front, since the front already holds the smallest
                // index found.
                Actor sprite = (Actor) visibleEntities.elementAt(lastIdx);
                boolean passDone = false;
                for (int innerIdx = lastIdx - 1; innerIdx >= lastIdx - outerIdx; innerIdx--) {
                    Actor other = (Actor) visibleEntities.elementAt(innerIdx);
                    if (sprite.getIndex() <= other.getIndex()) {
                        // Ties also count as a swap, so equal neighbours keep the loop running to
                        // its outer bound.
                        passDone = true;
                        visibleEntities.setElementAt(other, innerIdx + 1);
                        visibleEntities.setElementAt(sprite, innerIdx);
                        continue;
                    }
                    sprite = other;
                }

                // Stop once a pass swapped nothing
                if (!passDone) {
                    // A pass without a swap means the list is in order.
                    break;
                }
            }
        }
    }

    /**
     * Loaders, loadRegion, placement and render call the listener; render and preloadAnimation
     * call it without a null check, so it has to be set before them.
     */
    public final void setListener(ListListener listener) {
        this.listener = listener;
    }

    public final void putDef(short key, CharacterDef obj) {
        defs.put(new Short(key), obj);
    }

    public final CharacterDef getDef(short key) {
        return (CharacterDef) defs.get(new Short(key));
    }

    /**
     * loadTiles fetches the ids again on every call, so this only drops the array until the next
     * load.
     */
    public final void clearSafeIds() {
        safeIds = null;
    }

    /**
     * Stream holds a short count followed by (short key, UTF string) pairs. Old labels are cleared
     * first, and this has to run before loadTiles and loadAnimationRefs for their lookups to find
     * names.
     */
    public final void loadLabels(DataInputStream input) throws IOException {
        short count = input.readShort();
        names.clear();
        for (int idx = 0; idx < count; idx++) {
            Short key = new Short(input.readShort());
            names.put(key, input.readUTF());
        }
    }

    public final SpriteData getSprite(short key) {
        return (SpriteData) spriteDefs.get(new Short(key));
    }

    /**
     * Stream holds a short count followed by (short id, byte width, byte height) records; a null
     * stream is ignored. A later record with the same id replaces the earlier slot.
     */
    public final void loadTiles(DataInputStream input) throws IOException {
        if (input == null) {
            return;
        }

        if (tiles == null) {
            tiles = new Hashtable();
        }

        // Load flagged tile ids
        safeIds = ShopPurchase.loadNameImageIds();

        // In mode 2 each new slot is also collected and handed to listener.onListLoaded at the
        // end.
        Vector data = null;
        if (mode == 2) {
            data = new Vector();
        }
        short count = input.readShort();
        for (int idx = 0; idx < count; idx++) {
            // Read slot definition
            short id = input.readShort();
            byte width = input.readByte();
            byte height = input.readByte();
            ItemSlot2 slot = new ItemSlot2(id, null, width, height);
            if (mode == 2) {
                data.addElement(slot);
            }

            // Read optional name
            Short key = new Short((short) (id << 1));
            String name = (String) names.get(key);
            boolean nameLoaded = false;
            // A labelled slot gets stackLimit 0 and skips the id check; an unlabelled slot gets 1
            // only if its id is listed, otherwise it keeps the value ItemSlot2 set.
            if (name != null) {
                slot.name = name;
                slot.stackLimit = 0;
                nameLoaded = true;
            }
            // Check if tile id is flagged
            if (!nameLoaded) {
                if (safeIds != null) {
                    for (int inner = 0; inner < safeIds.length; inner++) {
                        if (safeIds[inner] == id) {
                            slot.stackLimit = 1;
                            break;
                        }
                    }
                }
            }

            // Stored under the negated id, e.g. id 7 under -7, matching the key drawing code gets
            // from a tile code shifted right by three.
            tiles.put(new Short((short) (-id)), slot);
        }

        if (mode == 2 && listener != null) {
            listener.onListLoaded(data);
        }
    }

    /**
     * Callers pass the positive id; the negation matches how loadTiles stores slots.
     */
    public final ItemSlot2 getTile(short key) {
        return (ItemSlot2) tiles.get(new Short((short) (-key)));
    }

    public final SpriteAnimation getAnimation(short key) {
        return (SpriteAnimation) animationCache.get(new Short(key));
    }

    /**
     * A missing entry is filled from one fixed bundled animation file and acquired; if that read
     * fails, an empty SpriteAnimation(key) is cached instead, so later calls find an entry and do
     * not retry.
     */
    public final void loadAnimationSafe(short key) {
        SpriteAnimation anim = getAnimation(key);
        if (anim == null) {
            try {
                anim = GameResources.loadAnimation("/animations/safe/10109.ani");
                anim.acquire();
                animationCache.put(new Short(key), anim);
            }
            catch (IOException ex) {
                animationCache.put(new Short(key), new SpriteAnimation(key));
                ex.printStackTrace();
            }
        }
    }

    /**
     * A missing entry is created empty, acquired, cached and sent to listener.onListUpdated so the
     * listener can supply its image; an existing entry is only acquired again.
     */
    public final void preloadAnimation(short key) {
        SpriteAnimation anim = getAnimation(key);
        if (anim == null) {
            anim = new SpriteAnimation(key);
            anim.acquire();
            animationCache.put(new Short(key), anim);

            Vector data = new Vector();
            data.addElement(anim);
            listener.onListUpdated(data);
        } else {
            anim = getAnimation(key);
            anim.acquire();
        }
    }

    /**
     * keys and images are parallel arrays, and images must be at least as long as keys; ids are
     * positive and negated for the lookup. Unknown ids and slots for which canUse(mode) is false
     * are left alone.
     */
    public final void setTileImages(short[] keys, Image[] images) {
        for (int idx = 0; idx < keys.length; idx++) {
            Short key = new Short((short) (-keys[idx]));
            ItemSlot2 slot = (ItemSlot2) tiles.get(key);
            if (slot != null && slot.canUse(mode)) {
                slot.icon = images[idx];
            }
        }
    }

    /**
     * Same as setTileImages for one slot; a null image leaves the current icon in place.
     */
    public final void setTileImage(short id, Image image) {
        Short key = new Short((short) (-id));
        ItemSlot2 slot = (ItemSlot2) tiles.get(key);
        if (slot != null && slot.canUse(mode)) {
            if (image != null) {
                slot.icon = image;
            }
        }
    }

    /**
     * keys, images and data are parallel arrays. Entries that are absent or cannot draw in the
     * current mode are skipped; for the rest the image is set, and a non-null data element must be
     * a byte[] that is parsed by loadData.
     */
    public final void setAnimationData(short[] keys, Image[] images, Object[] data) throws IOException {
        for (int idx = 0; idx < keys.length; idx++) {
            Short key = new Short(keys[idx]);
            SpriteAnimation anim = (SpriteAnimation) animationCache.get(key);
            if (anim == null || !anim.canDraw(mode)) {
                continue;
            }
            anim.image = images[idx];
            if (data[idx] != null) {
                byte[] block = (byte[]) data[idx];
                DataInputStream reader = new DataInputStream(new ByteArrayInputStream(block));
                anim.loadData(reader);
                reader.close();
            }
        }
    }

    /**
     * Stream holds a short count followed by (short key, UTF resource path) records; each path is
     * opened as a class resource and read by loadImage, and a repeated key replaces the earlier
     * animation.
     */
    public final void loadAnimationTable(DataInputStream input) throws IOException {
        if (input == null) {
            return;
        }

        if (animations == null) {
            animations = new Hashtable();
        }

        short count = input.readShort();
        for (int idx = 0; idx < count; idx++) {
            short key = input.readShort();
            SpriteAnimation anim = new SpriteAnimation(key);
            String path = input.readUTF();
            // DataInputStream.readUTF returns a string or throws, so this branch is taken for
            // every record.
            if (path != null) {
                DataInputStream reader = new DataInputStream(getClass().getResourceAsStream(path));
                anim.loadImage(reader);
                anim.drawMode = 0;
                reader.close();
            }
            Short animKey = new Short(key);
            animations.put(animKey, anim);
        }
    }

    /**
     * Stream holds a short count followed by one short key per animation. Keys already cached are
     * skipped, so their use counts and data stay as they are.
     */
    public final void loadAnimationRefs(DataInputStream input) throws IOException {
        if (input == null) {
            return;
        }

        if (animationCache == null) {
            animationCache = new Hashtable();
        }

        short count = input.readShort();

        // Read animations
        Vector data = null;
        if (mode == 2) {
            data = new Vector();
        }
        for (int idx = 0; idx < count; idx++) {
            // Read sprite key
            short key = input.readShort();
            Short spriteKey = new Short(key);
            if (animationCache.containsKey(spriteKey)) {
                continue;
            }

            SpriteAnimation anim = new SpriteAnimation(key);
            if (mode == 2) {
                data.addElement(anim);
            }

            // Read label
            Short labelKey = new Short((short) ((key << 1) + 1));
            String label = (String) names.get(labelKey);
            if (label != null) {
                anim.setLabel(label + ".png");
                // Load animation
                DataInputStream reader = new DataInputStream(getClass().getResourceAsStream(label + ".dat"));
                anim.loadData(reader);
                anim.drawMode = 0;
                reader.close();
            }

            animationCache.put(spriteKey, anim);
        }

        // Only mode 2 reports the new animations, and only when a listener is set.
        if (mode == 2 && listener != null) {
            listener.onListUpdated(data);
        }
    }

    /**
     * Reads path + ".dat" as frame data and decodes path + ".png" directly, so the animation can
     * draw at once. The result is cached under 32767, replacing whatever the previous call stored
     * there, and an IOException is rethrown unchecked.
     */
    public final void loadAnimationFromPath(short key, String path) {
        try {
            SpriteAnimation anim = new SpriteAnimation((short) 32767);
            anim.setLabel(path + ".png");
            DataInputStream input = new DataInputStream(getClass().getResourceAsStream(path + ".dat"));
            anim.loadData(input);
            Image image = Image.createImage(path + ".png");
            anim.image = image;
            anim.drawMode = 0;
            input.close();

            animationCache.put(new Short((short) 32767), anim);
        } catch (IOException ex) {
            throw rethrowUnchecked(ex);
        }
    }

    /**
     * Stream holds a short count followed by (short key, byte, short id, byte, byte) records
     * turned into Cooldown objects. The table is not cleared, so records merge with earlier loads,
     * and each is stored under the negated key: key 12 goes under -12.
     */
    public final void loadObjectInfos(DataInputStream input) throws IOException {
        if (input == null) {
            return;
        }

        if (objectInfos == null) {
            objectInfos = new Hashtable();
        }

        short count = input.readShort();
        for (int idx = 0; idx < count; idx++) {
            short key = input.readShort();
            byte sheetCol = input.readByte();
            short id = input.readShort();
            byte rowOffset = input.readByte();
            byte hitIndex = input.readByte();
            Cooldown info = new Cooldown(id, sheetCol, rowOffset, hitIndex);
            objectInfos.put(new Short((short) (-key)), info);
        }
    }

    /**
     * Same record layout as loadObjectInfos, but the table is cleared first and keys are stored as
     * read.
     */
    public final void loadTypeInfos(DataInputStream input) throws IOException {
        if (input == null) {
            return;
        }

        if (typeInfos != null) {
            typeInfos.clear();
        }

        short count = input.readShort();
        for (int idx = 0; idx < count; idx++) {
            short key = input.readShort();
            byte sheetCol = input.readByte();
            short id = input.readShort();
            byte rowOffset = input.readByte();
            byte hitIndex = input.readByte();
            Cooldown info = new Cooldown(id, sheetCol, rowOffset, hitIndex);
            typeInfos.put(new Short(key), info);
        }
    }

    public final Cooldown getTypeInfo(short key) {
        return (Cooldown) typeInfos.get(new Short(key));
    }

    /**
     * The given stream lists sheet files as a short count plus UTF paths and is closed once read.
     * Each file then holds a short image id, an int length with that many image bytes, a signed
     * byte record count, and per record a short id, an int length and that many bytes parsed into
     * a SpriteAnimation.
     */
    public final void loadBitmaps(DataInputStream input) {
        try {
            tileImages.clear();
            frames.clear();

            // Load file paths
            short count = input.readShort();
            String[] paths = new String[count];
            for (int idx = 0; idx < paths.length; idx++) {
                paths[idx] = input.readUTF();
            }
            input.close();

            // For each file in asset
            for (int fileIdx = 0; fileIdx < paths.length; fileIdx++) {
                String path = paths[fileIdx];
                DataInputStream file = new DataInputStream(getClass().getResourceAsStream(path));
                short imageId = file.readShort();

                // Load spritesheet
                int size = file.readInt();
                byte[] data = new byte[size];
                // readFully() fills the whole buffer. The image is then decoded
                // from exactly size bytes.
                file.readFully(data, 0, size);
                Image image = Image.createImage(data, 0, data.length);
                tileImages.put(new Short(imageId), image);

                // Load records
                int recordCount = file.readByte();
                for (int recordIdx = 0; recordIdx < recordCount; recordIdx++) {
                    // Load data
                    short recordId = file.readShort();
                    size = file.readInt();
                    data = new byte[size];
                    file.readFully(data, 0, size);
                    DataInputStream reader = new DataInputStream(new ByteArrayInputStream(data));

                    // Configure asset
                    SpriteAnimation anim = new SpriteAnimation(imageId, reader);
                    Short key = new Short(recordId);
                    frames.put(key, anim);

                    reader.close();
                }

                file.close();
            }
        }
        catch (Exception ex) {
            // Any failure is printed and ends the load; sheets and records read before it stay in
            // the tables.
            ex.printStackTrace();
        }
    }

    /**
     * The key is used as given, so callers pass the negated form loadObjectInfos stored, such as
     * an object cell value.
     */
    public final Cooldown getObjectInfo(short key) {
        return (Cooldown) objectInfos.get(new Short(key));
    }

    /*
     * Map-related
     */

    public final void loadObjects(DataInputStream input) throws IOException {
        // Update status
        fullRedraw = true;

        // Read object infos
        short objectCount = input.readShort();
        // Reads the stamp table and then the grid from one stream, after marking the next frame
        // for a full repaint. Command arrays of the previous stamps are dropped before the table
        // is rebuilt.
        if (mapObjects != null) {
            for (int idx = 0; idx < mapObjects.length; idx++) {
                mapObjects[idx].commands = null;
            }
            mapObjects = null;
        }
        // Each stamp record is a short id, a short that is read and dropped, signed byte x and y
        // offsets, a byte count and that many short commands; loadRegion later reads the commands
        // in steps of three.
        mapObjects = new TileLayer[objectCount];
        for (int idx = 0; idx < objectCount; idx++) {
            TileLayer obj = new TileLayer(input.readShort());
            // Skip unused field
            input.readShort();
            obj.offsetX = (short) input.readByte();
            obj.offsetY = (short) input.readByte();
            int size = input.readByte();
            obj.commands = new short[size];
            for (int subIdx = 0; subIdx < size; subIdx++) {
                obj.commands[subIdx] = input.readShort();
            }

            mapObjects[idx] = obj;
        }

        // Initialize new map
        if (grid == null) {
            // The grid object is kept between loads; TileMap.load reads the rest of the stream.
            grid = new TileMap();
        }
        grid.load(input);
        mapCols = grid.width;
        mapRows = grid.height;
        // Tiles are 16 pixels, so a 50 by 30 map is 800 by 480 pixels; the short cast wraps for
        // maps over 2047 tiles wide or tall.
        pixelWidth = (short) (mapCols << 4);
        pixelHeight = (short) (mapRows << 4);
    }

    /**
     * Uses the loaded TilePathFinder when there is one, otherwise the static PathFinder; both get
     * the same arguments and the result is returned as is.
     */
    public final Vector queryArea(Actor actor, short srcX, short srcY, short dstX, short dstY) {
        Vector flow;
        if (objectLayer == null) {
            flow = PathFinder.findPath(actor, srcX, srcY, dstX, dstY);
        } else {
            flow = objectLayer.findPath(actor, srcX, srcY, dstX, dstY);
        }

        return flow;
    }

    /**
     * The previous layer is released before the new one is read; a null result from
     * TilePathFinder.load leaves queryArea on PathFinder.
     */
    public final void loadLayer(DataInputStream input) {
        if (objectLayer != null) {
            objectLayer.release();
        }
        objectLayer = null;

        objectLayer = TilePathFinder.load(input);
    }

    /**
     * The focus is stored even without a grid, but placement, the render-list entry and the camera
     * update happen only once a map is loaded. Setting null leaves the camera where it is.
     */
    public final void setFocus(Actor actor) {
        focus = actor;
        if (grid == null) {
            return;
        }

        // Add new focus
        if (focus != null) {
            grid.placeNearby(actor);
            addEntity(focus);
        }

        // Update camera
        clampCamera();
    }

    /**
     * Builds one row per portal: portals holds two shorts per portal and anchors three (tile x,
     * tile y, and a size with width in the low byte and height in the high byte). Each row is the
     * first portal short and the portal's centre tile, so anchor (10, 4, 0x0302) gives 10 + 2/2 =
     * 11 and 4 + 3/2 = 5. Returns null when the map has no portals.
     */
    public final int[][] buildHitboxes() {
        if (grid.portals == null) {
            return null;
        }

        int[][] result = new int[grid.portals.length / 2][3];
        for (int idx = 0; idx < result.length; idx++) {
            result[idx][0] = grid.portals[(idx << 1) + 0];
            result[idx][1] = grid.anchors[(idx * 3) + 0] + (grid.anchors[(idx * 3) + 2] & 0xff) / 2;
            result[idx][2] = grid.anchors[(idx * 3) + 1] + (grid.anchors[(idx * 3) + 2] >> 8) / 2;
        }

        return result;
    }

    /*
     * Entity-related
     */

    public final Actor findEntityById(long id) {
        // Looks only in pendingEntities and returns the first actor with the id, or null.
        Enumeration enu = pendingEntities.elements();
        while (enu.hasMoreElements()) {
            Actor actor = (Actor) enu.nextElement();
            if (actor.id == id) {
                return actor;
            }
        }

        return null;
    }

    /**
     * Id 0 never matches. The search order is stamped actors, then the render list, then pending
     * actors, and the first hit wins.
     */
    public final Actor findEntityAnywhere(long id) {
        Actor entity = null;

        if (id == 0) {
            return null;
        }

        Enumeration enu = entities.elements();
        while (enu.hasMoreElements()) {
            entity = (Actor) enu.nextElement();
            if (entity.id == id) {
                return entity;
            }
        }

        for (int idx = 0; idx < visibleEntities.size(); idx++) {
            entity = (Actor) visibleEntities.elementAt(idx);
            if (entity.id == id) {
                return entity;
            }
        }

        enu = pendingEntities.elements();
        while (enu.hasMoreElements()) {
            entity = (Actor) enu.nextElement();
            if (entity.id == id) {
                return entity;
            }
        }

        return null;
    }

    /**
     * Builds a new vector holding the render list and then the pending actors, plus the stamped
     * actors unless local is true.
     */
    public final Vector listEntities(boolean local, boolean physics) {
        Vector res = new Vector();

        for (int idx = 0; idx < visibleEntities.size(); idx++) {
            res.addElement(visibleEntities.elementAt(idx));
        }
        for (int idx = 0; idx < pendingEntities.size(); idx++) {
            res.addElement(pendingEntities.elementAt(idx));
        }

        if (local) {
            return res;
        }

        Enumeration enu = entities.elements();
        while (enu.hasMoreElements()) {
            res.addElement(enu.nextElement());
        }

        return res;
    }

    /**
     * Matches host.getKind() against type and collects from stamped actors, the render list and
     * pending actors, in that order.
     */
    public final Vector entitiesOfType(short type) {
        Vector actors = new Vector();

        Enumeration enu = entities.elements();
        while (enu.hasMoreElements()) {
            Actor actor = (Actor) enu.nextElement();
            if (actor.host.getKind() == type) {
                actors.addElement(actor);
            }
        }

        for (int idx = 0; idx < visibleEntities.size(); idx++) {
            Actor actor = (Actor) visibleEntities.elementAt(idx);
            if (actor.host.getKind() == type) {
                actors.addElement(actor);
            }
        }

        for (int idx = 0; idx < pendingEntities.size(); idx++) {
            Actor actor = (Actor) pendingEntities.elementAt(idx);
            if (actor.host.getKind() == type) {
                actors.addElement(actor);
            }
        }

        return actors;
    }

    /**
     * Finds the actor closest to the focus by squared tile distance, comparing host.getWidth()
     * with type. Pending actors are not searched, and focus must be set. An actor at (3, 4) with
     * the focus at (0, 0) scores 25; on a tie the actor found first is kept.
     */
    public final Actor nearestOfType(short type) {
        Actor res = null;
        // -1 marks that no candidate has been found yet, since squared distances are never
        // negative.
        int minDist = -1;

        Enumeration enu = entities.elements();
        while (enu.hasMoreElements()) {
            Actor entity = (Actor) enu.nextElement();

            // Calculate actor distance
            int xdist = entity.tile.x - focus.tile.x;
            int ydist = entity.tile.y - focus.tile.y;
            int dist = xdist * xdist + ydist * ydist;

            // Check type
            if (entity.host.getWidth() == type) {
                if (minDist == -1) {
                    res = entity;
                    minDist = dist;
                } else if (dist < minDist) {
                    res = entity;
                    minDist = dist;
                }
            }
        }

        for (int idx = 0; idx < visibleEntities.size(); idx++) {
            Actor entity = (Actor) visibleEntities.elementAt(idx);

            // Calculate actor distance
            int xdist = entity.tile.x - focus.tile.x;
            int ydist = entity.tile.y - focus.tile.y;
            int dist = xdist * xdist + ydist * ydist;

            // Check type
            if (entity.host.getWidth() == type) {
                if (minDist == -1) {
                    res = entity;
                    minDist = dist;
                } else if (dist < minDist) {
                    res = entity;
                    minDist = dist;
                }
            }
        }

        return res;
    }

    /**
     * The array is kept by reference, and releaseGroup writes zeros into it as actors are matched.
     * A second call with the same id replaces the first array.
     */
    public final void registerGroup(int id, long[] entities) {
        if (pendingGroups == null) {
            pendingGroups = new Hashtable();
        }
        pendingGroups.put(new Integer(id), entities);
    }

    /**
     * Removes the group's actors in three phases: stamped actors, then pending actors, then the
     * render list. counter counts ids not yet matched, and the method returns as soon as it
     * reaches zero; matched ids are set to 0 so later phases pass over them. Unknown group ids are
     * ignored.
     */
    public final void releaseGroup(int id) {
        if (!pendingGroups.containsKey(new Integer(id))) {
            return;
        }

        // Remove group from buffer
        long[] hostIds = (long[]) pendingGroups.get(new Integer(id));
        pendingGroups.remove(new Integer(id));

        // Reset counter
        int counter = hostIds.length;

        // Remove objects from collision map
        Vector hosts = new Vector();
        // Matches are collected first and removed after the enumeration ends, so the Hashtable is
        // not changed while it is being walked.
        Enumeration enu = entities.elements();
        while (enu.hasMoreElements()) {
            Actor entity = (Actor) enu.nextElement();
            for (int idx = 0; idx < hostIds.length; idx++) {
                long current = hostIds[idx];
                if (entity.id == current) {
                    // Update host refs
                    short ref = entity.originX;
                    // The actor's originX is the object record key whose reference is dropped,
                    // which can also release that record's animation.
                    releaseObjectRef(ref);

                    // Add to removal list
                    hosts.addElement(entity);
                    hostIds[idx] = 0;
                    counter--;
                    break;
                }
            }
        }

        // Remove objects
        for (int idx = 0; idx < hosts.size(); idx++) {
            Actor entity = (Actor) hosts.elementAt(idx);
            // clearFootprint clears the actor's cells and returns the id it was stamped with,
            // which is its key in entities.
            short cellId = grid.clearFootprint(entity, entity.tile.x, entity.tile.y);
            entities.remove(new Short(cellId));
        }
        hosts.removeAllElements();

        // Stop if done
        if (counter <= 0) {
            return;
        }

        // Remove pending objects
        enu = pendingEntities.elements();
        while (enu.hasMoreElements()) {
            Actor entity = (Actor) enu.nextElement();
            for (int idx = 0; idx < hostIds.length; idx++) {
                long current = hostIds[idx];
                if (entity.id == current) {
                    // Update host refs
                    short ref = entity.originX;
                    releaseObjectRef(ref);

                    // Add to removal list
                    hosts.addElement(entity);
                    hostIds[idx] = 0;
                    counter--;
                    break;
                }
            }
        }

        // Remove objects
        for (int idx = 0; idx < hosts.size(); idx++) {
            pendingEntities.removeElement(hosts.elementAt(idx));
        }
        hosts.removeAllElements();

        // Stop if done
        if (counter <= 0) {
            return;
        }

        // Remove objects
        for (int idx = 0; idx < hostIds.length; idx++) {
            // Ids matched in earlier phases are 0 and skipped. Render-list actors found for the
            // remaining ids are removed without releasing object references and without changing
            // counter.
            if (hostIds[idx] == 0) {
                continue;
            }

            // Check visible objects
            Enumeration nearby = visibleEntities.elements();
            while (nearby.hasMoreElements()) {
                Actor entity = (Actor) nearby.nextElement();
                if (entity.id == hostIds[idx]) {
                    hosts.addElement(entity);
                }
            }
        }

        // Remove objects
        for (int idx = 0; idx < hosts.size(); idx++) {
            visibleEntities.removeElement(hosts.elementAt(idx));
        }
        hosts.removeAllElements();
    }

    /**
     * Treats the record's timer as a reference count: each release decrements it and removes the
     * record at zero or below. The record's animation (targetId) is released in the same call
     * whether or not the record was removed.
     */
    private void releaseObjectRef(short id) {
        // Get object info
        Cooldown type = (Cooldown) objectInfos.get(new Short(id));
        if (type == null) {
            return;
        }

        // Decrease reference count
        type.timer--;
        if (type.timer <= 0) {
            objectInfos.remove(new Short(id));
        }

        SpriteAnimation spec = (SpriteAnimation) animationCache.get(new Short(type.targetId));
        if (spec == null) {
            return;
        }
        spec.useCount--;
        if (spec.useCount <= 0) {
            animationCache.remove(new Short(type.targetId));
        }
    }

    /**
     * Counterpart of acquire for cached animations: decrements useCount and removes the entry at
     * zero or below; unknown ids are ignored.
     */
    public final void releaseAnimation(short id) {
        // Get animation
        SpriteAnimation spec = (SpriteAnimation) animationCache.get(new Short(id));
        if (spec == null) {
            return;
        }

        // Decrease reference count
        spec.useCount--;
        if (spec.useCount <= 0) {
            animationCache.remove(new Short(id));
        }
    }

    /*
     * Sprite-related
     */

    public final void loadSprites(DataInputStream input) {
        // Same file format as loadBitmaps, but sheets go to images and records are parsed as
        // SpriteData into spriteDefs. Both tables are cleared first, and a failure is printed,
        // leaving whatever was loaded before it.
        try {
            images.clear();
            spriteDefs.clear();

            // Load file paths
            short count = input.readShort();
            String[] paths = new String[count];
            for (int idx = 0; idx < paths.length; idx++) {
                paths[idx] = input.readUTF();
            }
            input.close();

            // For each file in asset
            for (int fileIdx = 0; fileIdx < paths.length; fileIdx++) {
                String path = paths[fileIdx];
                DataInputStream file = new DataInputStream(getClass().getResourceAsStream(path));
                short imageId = file.readShort();

                // Load spritesheet
                int size = file.readInt();
                byte[] data = new byte[size];
                file.readFully(data, 0, size);
                Image image = Image.createImage(data, 0, data.length);
                images.put(new Short(imageId), image);

                // Load records
                int recordCount = file.readByte();
                for (int recordIdx = 0; recordIdx < recordCount; recordIdx++) {
                    // Load data
                    short recordId = file.readShort();
                    size = file.readInt();
                    data = new byte[size];
                    file.readFully(data, 0, size);
                    DataInputStream reader = new DataInputStream(new ByteArrayInputStream(data));

                    // Configure asset
                    SpriteData sprite = new SpriteData(imageId, reader);
                    Short key = new Short(recordId);
                    spriteDefs.put(key, sprite);

                    reader.close();
                }

                file.close();
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public final int[] initView(short width, short height) {
        // Calculate grid size
        viewWidth = 240;
        viewHeight = 320;
        viewCols = viewWidth % 16 == 0 ? viewWidth / 16 + 1 : viewWidth / 16 + 2;
        viewRows = viewHeight % 16 == 0 ? viewHeight / 16 + 1 : viewHeight / 16 + 2;

        // Allocate backbuffer
        rowSprites = new Actor[viewCols];
        // The buffer is 256 by 336 pixels, cut to the map's pixel size when a map is loaded, so a
        // 10 by 10 map gives a 160 by 160 buffer; the returned array holds that size.
        int[] bufferSize = new int[2];
        bufferSize[0] = viewCols << 4;
        bufferSize[1] = viewRows << 4;
        if (grid != null) {
            if (bufferSize[0] > pixelWidth) {
                bufferSize[0] = pixelWidth;
            }
            if (bufferSize[1] > pixelHeight) {
                bufferSize[1] = pixelHeight;
            }
        }

        if (buffer != null) {
            buffer = null;
        }
        buffer = Image.createImage(bufferSize[0], bufferSize[1]);

        return bufferSize;
    }

    public final boolean isBlocked(int x, int y) {
        // Converts pixels to tiles by dividing by 16 and returns what focus.planPath reports;
        // pixel (40, 70) asks for tile (2, 4). Without a focus the answer is false.
        if (focus == null) {
            return false;
        }

        if (focus.planPath((short) (x / 16), (short) (y / 16))) {
            return true;
        } else {
            return false;
        }
    }

    public final Actor getFocus() {
        return focus;
    }

    /*
     * State-related
     */

    public final void moveEntity(long id, short x, short y) {
        // Search pending entities
        for (int idx = 0; idx < pendingEntities.size(); idx++) {
            // Only pending actors are searched. The first with the id is moved to (x, y), reset to
            // state 0 and stopped; a fixed actor then joins the sorted render list and any other
            // is stamped into the grid. Removing by index and breaking at once keeps the loop
            // index valid.
            Actor actor = (Actor) pendingEntities.elementAt(idx);
            if (actor.id != id) {
                continue;
            }

            // Set destination
            actor.moveTo(x, y);
            actor.state = 0;
            actor.stop();

            if (actor.fixed) {
                addEntity(actor);
            } else {
                placeEntity(actor);
            }

            pendingEntities.removeElementAt(idx);

            break;
        }
    }

    public final void removeEntity(Actor actor) {
        // Fixed actors are only queued and leave the render list on the next timed update; others
        // are cleared from the grid and from entities at once. Null is ignored.
        if (actor == null) {
            return;
        }

        if (actor.fixed) {
            if (removedEntities == null) {
                removedEntities = new Vector();
            }

            removedEntities.addElement(actor);
        } else {
            short cellId = grid.clearFootprint(actor, actor.tile.x, actor.tile.y);
            entities.remove(new Short(cellId));
        }
    }

    public final void stepFocus(byte direction) {
        // Check if timer elapsed
        if (GameState.lastUpdateTime - GameState.lastSyncTimeA <= 60) {
            // Uses the same 60-unit gate as update(); the camera is re-centred only when
            // focus.command reports a move.
            return;
        }

        if (focus == null) {
            return;
        }

        // Check if moved
        if (focus.command(direction)) {
            clampCamera();
        }
    }

    public final void wanderFocus() {
        // Puts the focus just outside a randomly chosen portal; nothing happens without a focus or
        // without portal data.
        if (focus == null) {
            return;
        }
        if (grid.anchors == null ||
            grid.portals == null) {
            return;
        }

        // Teleport focus to location
        Random r = new Random();
        // nextInt() % n lies in -(n-1)..n-1, and Math.abs folds it into 0..n-1.
        int idx = Math.abs(r.nextInt() % (grid.portals.length / 2));

        // Calculate portal coordinates
        int x = grid.anchors[(idx * 3) + 0];
        int y = grid.anchors[(idx * 3) + 1];
        int width = grid.anchors[(idx * 3) + 2];
        // The high byte is the portal's height in tiles and the low byte its width, the same
        // packing buildHitboxes uses.
        int wx = width >> 8;
        int wy = width & 0xff;

        // Select placement
        switch (grid.portals[(idx << 1) + 1]) {
            case 0:
                x -= 1;
                y += wx / 2;
                focus.direction = 3;
                break;
            case 1:
                x += wy / 2;
                y += wx;
                focus.direction = 2;
                break;
            case 2:
                x += wy / 2;
                y -= 1;
                focus.direction = 1;
                break;
            case 3:
                x += wy;
                y += wx / 2;
                focus.direction = 0;
                break;
        }

        // Move focus
        focus.rest();
        focus.moveTo((short) (x << 4), (short) (y << 4));
        clampCamera();

        // Update status
        fullRedraw = true;
    }

    private void clampCamera() {
        // Centres the camera on the focus and clamps it to 0..pixelSize - viewSize. With viewWidth
        // 240 on an 800-pixel map, focus.x 100 gives -20 and clamps to 0, while focus.x 750 gives
        // 630 and clamps to 560. On a map narrower than the view the upper bound is negative and
        // applies whenever the centred value is not below zero.
        if (focus == null) {
            return;
        }

        cameraX = (short) (focus.x - viewWidth / 2);
        cameraY = (short) (focus.y - viewHeight / 2);

        if (cameraX < 0) {
            cameraX = 0;
        } else if (cameraX > pixelWidth - viewWidth) {
            cameraX = (short) (pixelWidth - viewWidth);
        }

        if (cameraY < 0) {
            cameraY = 0;
        } else if (cameraY > pixelHeight - viewHeight) {
            cameraY = (short) (pixelHeight - viewHeight);
        }
    }

    /*
     * Draw routines
     */

    private boolean drawTileAt(Graphics g, int col, int row, int col4, int row4, byte layer) {
        // Paints one layer of one cell into the buffer and returns false only when the slot or its
        // icon is missing, so the caller keeps the cell pending. A positive cell value points to
        // the cell holding the tile, with the column offset in the high byte and the row offset in
        // the low byte. A negative value is a tile code: shifted right by three it is the slot
        // key, and its low three bits are the transform. Empty codes (shifted value >= -1) count
        // as done.
        byte offX = 0;
        byte offY = 0;
        int mapIndex = row * mapCols + col;

        // Get base tile
        short tile = grid.getTile(mapIndex, layer);

        // Resolve tile
        if (tile > 0) {
            // Value 0x0102 means the tile starts one column left and two rows up.
            offX = (byte) (tile >> 8);
            offY = (byte) (tile >> 0);
            mapIndex = (row - offY) * mapCols + (col - offX);
            tile = grid.getTile(mapIndex, layer);
        }
        if (tile >= 0 || tile >> 3 >= -1) {
            return true;
        }

        // Code -42 gives slot key -42 >> 3 = -6 (tile id 6) and transform -42 & 7 = 6.
        byte transform = (byte) (tile & 7);
        Short key = new Short((short) (tile >> 3));
        ItemSlot2 slot = (ItemSlot2) tiles.get(key);
        if (slot == null || slot.icon == null) {
            return false;
        }
        // The clip confines painting to this cell, so a large image only fills its own 16 by 16
        // square here.
        g.setClip(col4, row4, 16, 16);

        // Draw tile
        byte width = slot.level;
        byte height = slot.quality;

        // Calculate render region
        int renderWidth = width << 4;
        int renderHeight = height << 4;
        int renderX = col4 - (offX << 4);
        int renderY = row4 - (offY << 4);
        // Images are aligned to the tile footprint: transforms 0 and 1 bottom-align and fall
        // through to 2 and 3, which centre horizontally; 5 and 7 shift left by the height
        // difference and fall through to 4 and 6, which centre vertically. A 2 by 1 footprint (32
        // by 16) with a 40 by 24 icon and transform 0 moves up 8 and left 4.
        switch (transform) {
            case 0:
            case 1:
                renderY -= slot.icon.getHeight() - renderHeight;
            case 2:
            case 3: {
                int slotX = renderX + renderWidth / 2;
                renderX = slotX - slot.icon.getWidth() / 2;
                break;
            }
            case 5:
            case 7: {
                renderX -= slot.icon.getHeight() - renderHeight;
            }
            case 4:
            case 6: {
                int slotY = renderY + renderWidth / 2;
                renderY = slotY - slot.icon.getWidth() / 2;
                break;
            }
        }

        // flipDirection turns the stored transform into the drawRegion transform argument.
        g.drawRegion(slot.icon, 0, 0, slot.icon.getWidth(), slot.icon.getHeight(), flipDirection(transform), renderX, renderY, 0);

        return true;
    }

    private void drawSelected(Graphics g, int x, int y) {
        // Paints the animations of loaded flag-5 object cells at the cell's pixel position plus
        // (x, y); the record's kind moves the point right by kind * 8 pixels and its level moves
        // it down by that many tiles.
        for (int idx = 0; idx < selectedTiles.size(); idx++) {
            int cellId = Integer.parseInt(selectedTiles.elementAt(idx).toString());
            short objectId = grid.objectTiles[cellId];
            if (objectId < 0) {
                // Skip unless animated object
                int objectType = grid.cellFlags[cellId] & 15;
                if (objectType != 5) {
                    continue;
                }

                // Get anim and object info
                Cooldown info = (Cooldown) SceneMap.getInstance().objectInfos.get(new Short((short) (objectId)));
                int spawnX = x + ((cellId % mapCols) << 4) + (info.kind << 4) / 2;
                int spawnY = y + ((cellId / mapCols + info.level) << 4);
                SpriteAnimation anim = (SpriteAnimation) animationCache.get(new Short(info.targetId));

                if (anim != null) {
                    anim.drawSequence(g, spawnX, spawnY, animFlip);
                }
            }
        }
    }

    /**
     * Per-frame render. It holds the grid's monitor throughout, so threads synchronizing on the
     * grid wait until the frame is complete and notified.
     */
    public final void render(Graphics real) {
        TileMap map = grid;
        if (map == null) {
            return;
        }

        synchronized (map) {
            animFlip = !animFlip;

            // Calculate view region
            minCol = cameraX / 16;
            maxCol = minCol + viewCols - 1;
            minRow = cameraY / 16;
            maxRow = minRow + viewRows - 1;

            Graphics g = buffer.getGraphics();
            int col;
            int row;
            boolean draw;

            // Draw pending tiles
            for (int idx = 0; idx < pendingDraws.size(); idx++) {
                if (idx < 0) {
                    continue;
                }

                // Get tile info
                Integer key = (Integer) pendingDraws.elementAt(idx);

                // Calculate cell coordinates
                col = key.intValue() >> 17;
                // Key (5 << 17) + (7 << 2) + 2 = 655390 decodes to column 5, row 7, layer 2; rows
                // get 15 bits.
                row = (key.intValue() & 0x1ffff) >> 2;

                // Drop pending tiles that left the view
                if (key.intValue() != 0 && (col < minCol || col > maxCol || row < minRow || row > maxRow)) {
                    // The background marker 0 is exempt from the range check. Each removal steps
                    // idx back so the following entry is not skipped.
                    if (pendingDraws.removeElement(key)) {
                        --idx;
                    }
                    continue;
                }

                // Calculate view coordinates
                int col4 = (col % viewCols) << 4;
                int row4 = (row % viewRows) << 4;
                int layer = key.intValue() & 3;

                draw = false;
                switch (layer) {
                    case 0: { // Background
                        // Lookup tile info
                        short tile = (short) (grid.background >> 3);
                        Short tileKey = new Short(tile);
                        ItemSlot2 slot = (ItemSlot2) tiles.get(tileKey);
                        // Once the background image is available, every pending entry is dropped
                        // and the whole window repainted; setting idx to the size ends this loop,
                        // leaving entries added by the repaint for the next frame.
                        if (slot == null || slot.icon == null) {
                            continue;
                        }

                        // Redraw entire view
                        pendingDraws.removeAllElements();
                        drawTileRange(g, minCol, maxCol, minRow, maxRow);

                        idx = pendingDraws.size();
                        continue;
                    }
                    // The layers fall through: a ground repaint covers the whole cell, so that
                    // cell's overlay and object layers are repainted after it, while a failed
                    // ground draw leaves the cell for later. A layer-2 entry starts at the
                    // overlay, and a layer-3 entry paints only the object layer.
                    case 1:
                        // Ground tile
                        if (drawTileAt(g, col, row, col4, row4, (byte) 1)) {
                            draw = true;
                            if (pendingDraws.removeElement(new Integer((col << 17) + (row << 2) + 1))) {
                                --idx;
                            }
                        }
                    case 2:
                        // Overlay tile
                        if (layer == 1 && !draw) {
                            continue;
                        }
                        if (drawTileAt(g, col, row, col4, row4, (byte) 2)) {
                            draw = true;
                            if (pendingDraws.removeElement(new Integer((col << 17) + (row << 2) + 2))) {
                                --idx;
                            }
                        }
                    case 3:
                        // Object tile
                        if (layer != 3 && !draw) {
                            continue;
                        }
                        if (drawTileAt(g, col, row, col4, row4, (byte) 3)) {
                            if (pendingDraws.removeElement(new Integer((col << 17) + (row << 2) + 3))) {
                                --idx;
                            }
                        }
                }
            }

            // Calculate cull area
            cullMinX = minCol - 2;
            if (cullMinX < 0) {
                cullMinX = 0;
            }

            cullMaxX = maxCol + 2;
            if (cullMaxX >= mapCols) {
                cullMaxX = mapCols - 1;
            }

            cullMinY = minRow - 2;
            if (cullMinY < 0) {
                cullMinY = 0;
            }

            cullMaxY = maxRow + 2;
            if (cullMaxY >= mapRows) {
                cullMaxY = mapRows - 1;
            }

            // Load required assets
            if (fullRedraw) {
                // A full redraw acquires the whole band and records it as the acquired band.
                loadRegion(cullMinX, cullMaxX, cullMinY, cullMaxY, true);
                drawnMinX = cullMinX;
                drawnMaxX = cullMaxX;
                drawnMinY = cullMinY;
                drawnMaxY = cullMaxY;
            }

            // Load columns
            if (cullMinX != drawnMinX) {
                // Moving right by one column, from acquired 4..19 to band 5..20, acquires column
                // 20 and releases column 4; moving left is the mirror case. Rows are then handled
                // the same way over the already updated column range.
                if (cullMinX > drawnMinX) {
                    loadRegion(drawnMaxX + 1, cullMaxX, cullMinY, cullMaxY, true);
                    loadRegion(drawnMinX, cullMinX - 1, cullMinY, cullMaxY, false);
                } else {
                    loadRegion(cullMinX, drawnMinX - 1, cullMinY, cullMaxY, true);
                    loadRegion(cullMaxX + 1, drawnMaxX, cullMinY, cullMaxY, false);
                }

                // Update status
                drawnMinX = cullMinX;
                drawnMaxX = cullMaxX;
            }

            // Load rows
            if (cullMinY != drawnMinY) {
                if (cullMinY > drawnMinY) {
                    loadRegion(cullMinX, cullMaxX, drawnMaxY + 1, cullMaxY, true);
                    loadRegion(cullMinX, cullMaxX, drawnMinY, cullMinY - 1, false);
                } else {
                    loadRegion(cullMinX, cullMaxX, cullMinY, drawnMinY - 1, true);
                    loadRegion(cullMinX, cullMaxX, cullMaxY + 1, drawnMaxY, false);
                }

                // Update status
                drawnMinY = cullMinY;
                drawnMaxY = cullMaxY;
            }

            draw = true;

            // Draw whole background
            if (fullRedraw) {
                // Full repaint of the window; draw is cleared so the listener is not told the list
                // is empty on this frame.
                drawTileRange(g, minCol, maxCol, minRow, maxRow);
                lastMinCol = minCol;
                lastMaxCol = maxCol;
                lastMinRow = minRow;
                lastMaxRow = maxRow;
                fullRedraw = false;
                draw = false;
            }

            // Update list
            if (draw && pendingDraws.size() == 0) {
                // Called on every incremental frame where nothing is waiting for an image.
                listener.onListCleared();
            }

            // Draw new columns
            if (minCol != lastMinCol) {
                // Only the strip that scrolled in is painted. With 16 buffer columns, moving from
                // 6..21 to 7..22 paints column 22 into buffer column 22 % 16 = 6, where column 6
                // used to be.
                if (minCol > lastMinCol) {
                    drawTileRange(g, lastMaxCol + 1, maxCol, minRow, maxRow);
                } else {
                    drawTileRange(g, minCol, lastMinCol - 1, minRow, maxRow);
                }

                // Update status
                lastMinCol = minCol;
                lastMaxCol = maxCol;
            }

            // Draw new rows
            if (minRow != lastMinRow) {
                if (minRow > lastMinRow) {
                    drawTileRange(g, minCol, maxCol, lastMaxRow + 1, maxRow);
                } else {
                    drawTileRange(g, minCol, maxCol, minRow, lastMinRow - 1);
                }

                // Update status
                lastMinRow = minRow;
                lastMaxRow = maxRow;
            }

            // Copy visible section to screen

            int dx = buffer.getWidth();
            int dy = buffer.getHeight();
            // bx and by are where the camera's top-left falls inside the wrapped buffer. The
            // buffer is copied in four clipped pieces so the part from that point onward lands at
            // the screen's top-left and the wrapped part follows it. With a 256-pixel buffer and
            // cameraX 300, bx is 44: buffer x 44..255 fills screen x 0..211 and buffer x 0..43
            // fills 212..255.
            int bx = cameraX % dx;
            int by = cameraY % dy;

            real.setClip(0, 0, dx - bx, dy - by);
            real.drawImage(buffer, 0 - bx, 0 - by, 0);
            real.setClip(dx - bx, 0, bx, dy - by);
            real.drawImage(buffer, dx - bx, 0 - by, 0);
            real.setClip(0, dy - by, dx - bx, by);
            real.drawImage(buffer, 0 - bx, dy - by, 0);
            real.setClip(dx - bx, dy - by, bx, by);
            real.drawImage(buffer, dx - bx, dy - by, 0);

            // Layers painted directly onto the screen, in order: selected-cell animations, the
            // focus path marks, objects and actors by row, then Filter overlays, all shifted by
            // the negative camera offset.
            real.setClip(0, 0, viewWidth, viewHeight);

            // Draw tile selections
            drawSelected(real, -cameraX, -cameraY);

            // Draw path markings
            drawSelectionMarks(real, -cameraX, -cameraY);

            // Draw object rows
            drawRows(real, -cameraX, -cameraY);

            // Draw event overlay
            Filter.getInstance().drawAll(real, (short) (-cameraX), (short) (-cameraY));

            real.setClip(0, 0, viewWidth, viewHeight);

            // Wakes threads waiting on the grid's monitor once the frame is complete.
            map.notifyAll();
        }
    }

    private void drawSelectionMarks(Graphics g, int x, int y) {
        // Check if visible
        if (focus.path != null) {
            g.setColor(0xffff00);
            for (int idx = 0; idx < focus.path.size(); idx++) {
                int cell = Integer.parseInt(focus.path.elementAt(idx).toString());
                int col = (cell & 255) << 4;
                int row = (cell >> 8) << 4;
                g.fillRect(x + col + 5, y + row + 5, 6, 6);
            }
        }
    }

    /**
     * Paints background, ground and overlay for each in-map cell of the range into the buffer at
     * its wrapped position, and adds cells whose image is not loaded to pendingDraws once. Every
     * slot a cell refers to must have been loaded by loadTiles, since the slot is dereferenced
     * without a check.
     */
    private void drawTileRange(Graphics g, int minCol, int maxCol, int minRow, int maxRow) {
        // For each row
        for (int row = minRow; row <= maxRow; row++) {
            // Cull row
            if (row >= mapRows || row < 0) {
                continue;
            }

            int row4 = (row % viewRows) << 4;

            // For each column within row
            for (int col = minCol; col <= maxCol; col++) {
                // Cull column
                if (col >= mapCols || row < 0) {
                    continue;
                }

                int col4 = (col % viewCols) << 4;
                g.setClip(col4, row4, 16, 16);

                // Draw background
                short tile = grid.background;
                short type = 0;
                if (tile < 0) {
                    type = (short) (tile >> 3);
                    if (type < -1) {
                        // Lookup tile
                        byte transform = (byte) (tile & 7);
                        Short key = new Short(type);
                        ItemSlot2 slot = (ItemSlot2) tiles.get(key);

                        if (slot.icon != null) {
                            // Draw from spritesheet
                            byte width = slot.level;
                            byte height = slot.quality;
                            if (transform > 3) {
                                byte temp = width;
                                width = height;
                                height = temp;
                            }
                            g.drawRegion(slot.icon, 0, 0, slot.icon.getWidth(), slot.icon.getHeight(),
                                         flipDirection(transform),
                                         col4 - ((col % width) << 4), row4 - ((row % height) << 4),
                                         0);
                        } else {
                            // Add to pending display
                            Integer draw = new Integer(0);
                            // A missing background image is queued as the single marker 0, which
                            // render checks again on later frames.
                            if (!pendingDraws.contains(draw)) {
                                pendingDraws.addElement(draw);
                            }
                        }
                    } // BLACK
                    else {
                        // Codes that are not negative, or are empty, paint the cell black.
                        g.setColor(0);
                        g.fillRect(col4, row4, 16, 16);
                    }
                } // BLACK
                else {
                    g.setColor(0);
                    g.fillRect(col4, row4, 16, 16);
                }

                int cellId = row * mapCols + col;
                tile = grid.groundTiles[cellId];
                byte offX = 0;
                byte offY = 0;

                // Draw ground tile
                if (tile > 0) {
                    // Pointer cells are followed to the cell holding the tile, as in drawTileAt.
                    offX = (byte) (tile >> 8);
                    offY = (byte) (tile >> 0);
                    int mapIndex = (row - offY) * mapCols + (col - offX);
                    tile = grid.groundTiles[mapIndex];
                }
                // Pending key for this cell's ground layer; column 5, row 7 gives 655389.
                Integer draw = new Integer((col << 17) + (row << 2) + 1);
                if (tile < 0 && tile >> 3 < -1) {
                    byte transform = (byte) (tile & 7);
                    Short key = new Short((short) (tile >> 3));
                    ItemSlot2 slot = (ItemSlot2) tiles.get(key);
                    if (slot.icon != null) {
                        // Draw from spritesheet
                        byte width = slot.level;
                        byte height = slot.quality;

                        // Calculate render region
                        int renderWidth = width << 4;
                        int renderHeight = height << 4;
                        int renderX = col4 - (offX << 4);
                        int renderY = row4 - (offY << 4);
                        // Same footprint alignment as drawTileAt.
                        switch (transform) {
                            case 0:
                            case 1:
                                renderY -= slot.icon.getHeight() - renderHeight;
                            case 2:
                            case 3: {
                                int slotX = renderX + renderWidth / 2;
                                renderX = slotX - slot.icon.getWidth() / 2;
                                break;
                            }
                            case 5:
                            case 7: {
                                renderX -= slot.icon.getHeight() - renderHeight;
                            }
                            case 4:
                            case 6: {
                                int slotY = renderY + renderWidth / 2;
                                renderY = slotY - slot.icon.getWidth() / 2;
                                break;
                            }
                        }

                        g.drawRegion(slot.icon, 0, 0, slot.icon.getWidth(), slot.icon.getHeight(),
                                     flipDirection(transform), renderX, renderY, 0);
                    } else {
                        // Add to pending display
                        if (!pendingDraws.contains(draw)) {
                            pendingDraws.addElement(draw);
                        }
                    }
                }

                // Draw overlay tile
                tile = grid.overlayTiles[cellId];
                offX = 0;
                offY = 0;

                // Calculate actual tile

                if (tile > 0) {
                    offX = (byte) (tile >> 8);
                    offY = (byte) (tile >> 0);
                    int mapIndex = (row - offY) * mapCols + (col - offX);
                    tile = grid.overlayTiles[mapIndex];
                }
                draw = new Integer((col << 17) + (row << 2) + 2);
                if (tile < 0 && tile >> 3 < -1) {
                    byte transform = (byte) (tile & 7);
                    Short key = new Short((short) (tile >> 3));
                    ItemSlot2 slot = (ItemSlot2) tiles.get(key);
                    if (slot.icon != null) {
                        // Draw from spritesheet
                        byte width = slot.level;
                        byte height = slot.quality;

                        // Calculate render region
                        int renderWidth = width << 4;
                        int renderHeight = height << 4;
                        int renderX = col4 - (offX << 4);
                        int renderY = row4 - (offY << 4);
                        switch (transform) {
                            case 0:
                            case 1:
                                renderY -= slot.icon.getHeight() - renderHeight;
                            case 2:
                            case 3: {
                                int slotX = renderX + renderWidth / 2;
                                renderX = slotX - slot.icon.getWidth() / 2;
                                break;
                            }
                            case 5:
                            case 7: {
                                renderX -= slot.icon.getHeight() - renderHeight;
                            }
                            case 4:
                            case 6: {
                                int slotY = renderY + renderWidth / 2;
                                renderY = slotY - slot.icon.getWidth() / 2;
                                break;
                            }
                        }

                        g.drawRegion(slot.icon, 0, 0, slot.icon.getWidth(), slot.icon.getHeight(),
                                     flipDirection(transform), renderX, renderY, 0);
                    } else {
                        // Add to pending display
                        if (!pendingDraws.contains(draw)) {
                            pendingDraws.addElement(draw);
                        }
                    }
                }
            }
        }
    }

    public final void updateViewport(int x, int y, int width, int height, int sprites, byte auras) {
        // Sets the 480-pixel minimap window around the focus, clamped to the map, without drawing
        // anything. focus.x 100 gives lx -140, clamped to 0, so the window spans x 0..480.
        if (grid == null) {
            return;
        }

        int lx = focus.x - 240;
        int ly = focus.y - 240;
        if (lx < 0) {
            lx = 0;
        } else if (lx + 480 >= pixelWidth) {
            lx = pixelWidth - 480;
        }
        if (ly < 0) {
            ly = 0;
        } else if (ly + 480 >= pixelHeight) {
            ly = pixelHeight - 480;
        }

        clipLeft = lx;
        clipTop = ly;
        clipRight = lx + 480;
        clipBottom = ly + 480;
    }

    public final void drawMinimap(Graphics g, int x, int y, int width, int height, int alpha, byte type) {
        // Draws a 60 by 60 minimap at a fixed screen spot: the 480-pixel window around the focus
        // scaled by 1/8, portal markers or edge arrows, then stamped actors and the render list.
        // It sets the same window fields as updateViewport.
        if (grid == null) {
            return;
        }

        // Set minimap clip
        g.setClip(176, 2, 62, 62);
        g.setColor(3421236);
        g.fillRect(177, 3, 60, 60);

        // Center small maps inside the minimap
        if (60 > pixelWidth / 8) {
            // A map under 480 pixels wide is centred: 320 pixels shrink to 40, so x becomes 177 +
            // 10 = 187. Otherwise the passed x and y are used.
            x = 177 + (60 - pixelWidth / 8) / 2;
        }
        if (60 > pixelHeight / 8) {
            y = 3 + (60 - pixelHeight / 8) / 2;
        }

        // Calculate tile dimensions
        int lx = focus.x - 240;
        int ly = focus.y - 240;
        if (lx < 0) {
            lx = 0;
        } else if (lx + 480 >= pixelWidth) {
            lx = pixelWidth - 480;
        }
        if (ly < 0) {
            ly = 0;
        } else if (ly + 480 >= pixelHeight) {
            ly = pixelHeight - 480;
        }
        // Window edges in tiles, used to skip actors outside it.
        int lg = lx / 16;
        int lu = (lx + 480) / 16;
        int lt = ly / 16;
        int lz = (ly + 480) / 16;

        clipLeft = lx;
        clipTop = ly;
        clipRight = clipLeft + 480;
        clipBottom = clipTop + 480;

        if (target != null) {
            g.setColor(0xffff00);
            g.fillRect(x + ((target.x << 4) / 8 - lx), y + ((target.y << 4) / 8 - ly), 2, 2);
        }

        // Draw portals
        if (grid.anchors != null) {
            g.setColor(0xffffff);
            for (int idx = 0; idx < grid.anchors.length; idx += 3) {
                // Get portal data
                short lefx = grid.anchors[idx + 0];
                short lefy = grid.anchors[idx + 1];
                int info = grid.anchors[idx + 2];
                int width2 = info & 0xff;
                int height2 = info >> 8;

                // Make sure inside render region
                int dx = lefx << 4;
                int dy = lefy << 4;
                int dw = width2 << 4;
                int dh = height2 << 4;
                int cx = dx + dw / 2;
                int cy = dy + dh / 2;

                // Check if inside clip region
                int arrow = 0;
                // A portal outside the window is clamped to its edge and flagged 1 left, 2 right,
                // 4 top, 8 bottom, with the flags summed for corners such as 5 top-left. A portal
                // centred at x 1000 with clipRight 600 gets 2 and an arrow at the right edge.
                if (cx < clipLeft) {
                    cx = clipLeft;
                    arrow = 1;
                } else if (cx > clipRight) {
                    cx = clipRight - dw / 2;
                    arrow = 2;
                }
                if (cy < clipTop) {
                    cy = clipTop;
                    arrow += 4;
                } else if (cy > clipBottom) {
                    cy = clipBottom - dh / 2;
                    arrow += 8;
                }

                // Scale to minimap units
                cx = x + (cx - lx) / 8;
                cy = y + (cy - ly) / 8;
                // The two arrow icons are reused with drawRegion transforms (mirror, quarter
                // turns, half turn) to point toward each side; a portal inside the window gets a
                // 5-pixel cross.
                switch (arrow) {
                    // Left
                    case 1: {
                        g.drawRegion(GameResources.arrow1Icon, 0, 0, GameResources.arrow1Icon.getWidth(), GameResources.arrow1Icon.getHeight(), 2, x, cy, Graphics.VCENTER | Graphics.LEFT);
                        break;
                    }
                    // Right
                    case 2: {
                        g.drawImage(GameResources.arrow1Icon, x + 60, cy, Graphics.VCENTER | Graphics.RIGHT);
                        break;
                    }
                    // Top
                    case 4: {
                        g.drawRegion(GameResources.arrow1Icon, 0, 0, GameResources.arrow1Icon.getWidth(), GameResources.arrow1Icon.getHeight(), 6, cx, y, Graphics.HCENTER | Graphics.TOP);
                        break;
                    }
                    // Left-top
                    case 5: {
                        g.drawRegion(GameResources.arrow2Icon, 0, 0, GameResources.arrow2Icon.getWidth(), GameResources.arrow2Icon.getHeight(), 2, x, y, Graphics.TOP | Graphics.LEFT);
                        break;
                    }
                    // Right-top
                    case 6: {
                        g.drawImage(GameResources.arrow2Icon, x + 60, y, Graphics.TOP | Graphics.RIGHT);
                        break;
                    }
                    // Bottom
                    case 8: {
                        g.drawRegion(GameResources.arrow1Icon, 0, 0, GameResources.arrow1Icon.getWidth(), GameResources.arrow1Icon.getHeight(), 5, cx, y + 60, Graphics.HCENTER | Graphics.BOTTOM);
                        break;
                    }
                    // Left-bottom
                    case 9: {
                        g.drawRegion(GameResources.arrow2Icon, 0, 0, GameResources.arrow2Icon.getWidth(), GameResources.arrow2Icon.getHeight(), 3, x, y + 60, Graphics.LEFT | Graphics.BOTTOM);
                        break;
                    }
                    // Right-bottom
                    case 10: {
                        g.drawRegion(GameResources.arrow2Icon, 0, 0, GameResources.arrow2Icon.getWidth(), GameResources.arrow2Icon.getHeight(), 5, x + 60, y + 60, Graphics.BOTTOM | Graphics.RIGHT);
                        break;
                    }
                    default:
                        g.drawLine(cx, cy - 2, cx, cy + 2);
                        g.drawLine(cx - 2, cy, cx + 2, cy);
                }
            }
        }

        // Draw map entities
        UiComponent fx;
        Enumeration enu = entities.elements();
        while (enu.hasMoreElements()) {
            Actor sprite = (Actor) enu.nextElement();
            fx = sprite.host;
            // Hosts of kind 1 are not shown.
            if (fx.getKind() == 1) {
                continue;
            }

            // Make sure inside region
            short xx = sprite.tile.x;
            short yy = sprite.tile.y;
            // Actors whose tile rectangle misses the window edges computed above are skipped; the
            // rest are placed at their pixel offset from the window scaled by 1/8.
            byte ww = sprite.tileWidth;
            byte hh = sprite.tileHeight;

            // Check if visible
            if (yy + hh < lt || yy > lz ||
                xx + ww < lg || xx > lu) {
                continue;
            }

            // Draw sprite
            int px = x + (sprite.x - lx) / 8;
            int py = y + (sprite.y - ly) / 8;
            fx.paintBackground(g, px, py);
        }

        // Draw entities
        enu = visibleEntities.elements();
        while (enu.hasMoreElements()) {
            Actor sprite = (Actor) enu.nextElement();
            fx = sprite.host;
            if (fx.getKind() == 1) {
                continue;
            }

            // Make sure inside region
            short xx = sprite.tile.x;
            short yy = sprite.tile.y;
            byte ww = sprite.tileWidth;
            byte hh = sprite.tileHeight;

            // Check if visible
            if (yy + hh < lt || yy > lz ||
                xx + ww < lg || xx > lu) {
                continue;
            }

            // Draw sprite
            int px = x + (sprite.x - lx) / 8;
            int py = y + (sprite.y - ly) / 8;
            fx.paintBackground(g, px, py);
        }

        // Draw minimap rect
        g.setClip(0, 0, viewWidth, viewHeight);
        g.setColor(0);
        g.drawRect(x, y, 60, 60);
    }

    /**
     * Binary search over the render list for where mark falls: returns a matching position or the
     * first position whose getIndex is larger. For indices [10, 20, 30], mark 15 returns 1, 25
     * returns 2 and 35 returns 3, the list size, which callers treat as no actor. An empty list
     * returns 0.
     */
    private int findFirstIndex(int mark) {
        int first = 0;
        int last = visibleEntities.size() - 1;

        while (first < last) {
            int current = (first + last) / 2;
            Actor sprite = (Actor) visibleEntities.elementAt(current);
            if (mark < sprite.getIndex()) {
                last = current - 1;
            } else if (mark > sprite.getIndex()) {
                first = current + 1;
            } else
                return current;
        }

        if (last < 0) {
            return 0;
        } else if (last >= visibleEntities.size()) {
            return visibleEntities.size() - 1;
        } else {
            Actor sprite = (Actor) visibleEntities.elementAt(last);
            if (mark > sprite.getIndex()) {
                return last + 1;
            } else {
                return last;
            }
        }
    }

    /**
     * Paints object cells and actors row by row onto the screen so later rows cover earlier ones.
     * maxRow is pushed five rows past the window, clamped to the map, because images are
     * bottom-aligned and things anchored below the view can reach up into it.
     */
    private void drawRows(Graphics g, int x, int y) {
        // Calculate view size
        maxRow = maxRow + 5 >= mapRows ? mapRows - 1 : maxRow + 5;

        // Draw map
        int mark = findFirstIndex((minRow << 4) * pixelWidth + (minCol << 4));
        // mark starts at the first actor at or after the window's top-left cell, with positions
        // measured as pixel y times pixelWidth plus pixel x.
        Actor sprite = null;
        if (mark >= 0 && mark < visibleEntities.size()) {
            sprite = (Actor) visibleEntities.elementAt(mark);
        }

        for (int row = minRow; row <= maxRow; row++) {
            // Cull row
            if (row >= mapRows || row < 0) {
                continue;
            }

            // Get sprites within view
            int rows = getCount(rowSprites, minCol, maxCol, row);

            // last is the position where the next row starts, so actors below this row wait for
            // their own row.
            int last = (row + 1 << 4) * pixelWidth;

            // Look for matching sprites
            int check = rows;
            // Before each render-list actor, any grid-stamped actor of this row with a smaller
            // index is painted and cleared from rowSprites so it is painted only once.
            while (sprite != null && sprite.getIndex() < last) {
                // Check bounds
                if (sprite.tile.x >= minCol && sprite.tile.x <= maxCol) {
                    // Check offscreen sprites
                    for (int idx = 0; idx < rows; idx++) {
                        if (rowSprites[idx] == null) {
                            continue;
                        }
                        // Check sprite index
                        if (rowSprites[idx].getIndex() >= sprite.getIndex()) {
                            continue;
                        }

                        if (rowSprites[idx].tile.x >= minCol && rowSprites[idx].tile.x <= maxCol) {
                            rowSprites[idx].paint(g, x, y);
                        }
                        rowSprites[idx] = null;
                        --check;
                    }

                    sprite.paint(g, x, y);
                }

                // Look at next sprite
                mark++;
                if (mark < visibleEntities.size()) {
                    sprite = (Actor) visibleEntities.elementAt(mark);
                } else {
                    sprite = null;
                }
            }

            // Draw off-screen sprites
            for (int idx = 0; idx < rows; idx++) {
                // Stamped actors of the row not painted yet follow, until check says none remain.
                if (check <= 0) {
                    break;
                }
                if (rowSprites[idx] == null) {
                    continue;
                }

                // Draw sprite
                rowSprites[idx].paint(g, x, y);
                rowSprites[idx] = null;

                // Decrement counter
                --check;
            }

            // For each column in row
            for (int col = minCol; col <= maxCol; col++) {
                // Cull column
                if (col >= mapCols || col < 0) {
                    continue;
                }

                // Draw object
                int cellId = row * mapCols + col;
                short type = grid.objectTiles[cellId];
                byte offX = 0;
                byte offY = 0;

                // Pointer cells are followed only in the leftmost column, so an object whose
                // anchor lies left of the view is painted from there; elsewhere pointer cells are
                // skipped and each object paints once at its anchor.
                if (type > 0 && col == minCol) {
                    offX = (byte) (type >> 8);
                    offY = (byte) (type >> 0);
                    type = grid.objectTiles[(row - offY) * mapCols + (col - offX)];
                }
                if (type >= 0) {
                    continue;
                }

                // The low nibble of cellFlags picks the kind: 1 static tile image, 2 animation
                // from the object record, 3 multi-cell stamp; actor cells (4) were painted above.
                if ((grid.cellFlags[(row - offY) * mapCols + (col - offX)] & 15) == 1) {
                    short id = (short) (type >> 3);
                    if (id >= -1) {
                        continue;
                    }

                    // Lookup tile
                    byte transform = (byte) (type & 7);
                    Short key = new Short(id);
                    ItemSlot2 slot = (ItemSlot2) tiles.get(key);

                    if (slot.icon != null) {
                        // Draw from spritesheet
                        byte width = slot.level;
                        byte height = slot.quality;
                        int renderWidth = width << 4;
                        int renderHeight = height << 4;
                        int renderX = x + ((col - offX) << 4);
                        int renderY = y + ((row - offY) << 4);
                        // Same alignment as drawTileAt written as offsets: transform 0 with a 32
                        // by 16 footprint and a 40 by 24 icon moves up 8 and left (40 - 32) / 2 =
                        // 4.
                        switch (transform) {
                            case 0:
                            case 1:
                                renderY -= slot.icon.getHeight() - renderHeight;
                            case 2:
                            case 3:
                                renderX -= (slot.icon.getWidth() - renderWidth) / 2;
                                break;
                            case 5:
                            case 7:
                                renderX -= slot.icon.getHeight() - renderHeight;
                            case 4:
                            case 6:
                                renderY -= (slot.icon.getWidth() - renderWidth) / 2;
                                break;
                        }

                        g.drawRegion(slot.icon, 0, 0, slot.icon.getWidth(), slot.icon.getHeight(),
                                     flipDirection(transform), renderX, renderY, 0);
                    }
                } else if ((grid.cellFlags[(row - offY) * mapCols + (col - offX)] & 15) == 2) {
                    // Get anim and object info
                    Cooldown info = (Cooldown) SceneMap.getInstance().objectInfos.get(new Short(type));

                    // Calculate render coordinates
                    int renderX = x + ((col - offX) << 4) + (info.kind << 4) / 2;
                    int renderY = y + ((row - offY + info.level) << 4);

                    // Draw object
                    SpriteAnimation anim = (SpriteAnimation) animationCache.get(new Short(info.targetId));

                    if (anim != null) {
                        anim.drawSequence(g, renderX, renderY, animFlip);
                    }
                } else if ((grid.cellFlags[(row - offY) * mapCols + (col - offX)] & 15) == 3) {
                    // Set object stamp
                    int stamp = -type - 1;

                    // Set render coordinates
                    int renderX = x + ((col - offX) << 4);
                    int renderY = y + ((row - offY) << 4);

                    // Draw object layers
                    TileLayer layer = mapObjects[stamp];
                    // Cell value -4 selects mapObjects[3].
                    if (layer != null) {
                        layer.draw(g, renderX, renderY, animFlip);
                    }
                }
            }
        }
    }

    /**
     * Fills list from index 0 with the stamped actors whose anchor cell (negative value, flag 4)
     * lies in this row between minCol and maxCol, and returns how many; off-map columns are
     * skipped. list needs room for maxCol - minCol + 1 entries.
     */
    private int getCount(Actor[] list, int minCol, int maxCol, int row) {
        int count = 0;
        int rowIndex = row * grid.width;

        for (int col = minCol; col <= maxCol; col++) {
            if (grid.isOutOfBounds(col, row)) {
                continue;
            }

            // Get cell index
            int index = rowIndex + col;

            // Check object
            if (grid.objectTiles[index] >= 0 || (grid.cellFlags[index] & 15) != 4) {
                continue;
            }

            list[count++] = (Actor) getInstance().entities.get(new Short(grid.objectTiles[index]));
        }

        return count;
    }

    /**
     * Acquires (load true) or releases (load false) the images of every in-map cell in the range:
     * background, ground, overlay, object tiles, stamp tiles, and actor and object animations.
     * While loading, slots and animations that cannot yet draw in the current mode are collected,
     * one entry per cell so duplicates are possible, and handed to the listener; releasing also
     * drops the cells' pendingDraws keys. Nothing happens without a listener.
     */
    private void loadRegion(int minCol, int maxCol, int minRow, int maxRow, boolean load) {
        // Check listener
        if (listener == null) {
            return;
        }

        short tileId;

        Vector tileData = new Vector();
        Vector objectData = new Vector();

        // For each row
        for (int row = minRow; row <= maxRow; row++) {
            // Cull row
            if (row >= mapRows) {
                continue;
            }

            // For each column within row
            for (int col = minCol; col <= maxCol; col++) {
                // Cull column
                if (col >= mapCols) {
                    continue;
                }

                // Load background
                short base = grid.background;
                if (base < 0) {
                    tileId = (short) (base >> 3);
                    if (tileId < -1) {
                        // Lookup tile
                        Short key = new Short(tileId);
                        ItemSlot2 slot = (ItemSlot2) tiles.get(key);

                        if (load) {
                            // Preload icon
                            if (!slot.canUse(mode)) {
                                tileData.addElement(slot);
                            }
                            slot.acquire();
                        } else {
                            slot.release(mode);
                        }
                    }
                }

                int cellId = row * mapCols + col;

                // Load ground tile
                short tile = grid.groundTiles[cellId];
                if (tile > 0) {
                    // Lookup actual tile
                    byte offX = (byte) (tile >> 8);
                    byte offY = (byte) (tile >> 0);
                    int mapIndex = (row - offY) * mapCols + (col - offX);
                    tile = grid.groundTiles[mapIndex];
                }
                int id;
                id = row << 2;
                Integer draw = new Integer((col << 17) + id + 1);
                if (tile < -1) {
                    // Lookup tile
                    Short key = new Short((short) (tile >> 3));
                    ItemSlot2 slot = (ItemSlot2) tiles.get(key);

                    if (load) {
                        // Preload icon
                        if (!slot.canUse(mode)) {
                            tileData.addElement(slot);
                        }
                        slot.acquire();
                    } else {
                        slot.release(mode);

                        // Remove from draw list
                        pendingDraws.removeElement(draw);
                    }
                }

                // Load overlay tile
                tile = grid.overlayTiles[cellId];
                if (tile > 0) {
                    // Lookup actual tile
                    byte offX = (byte) (tile >> 8);
                    byte offY = (byte) (tile >> 0);
                    int mapIndex = (row - offY) * mapCols + (col - offX);
                    tile = grid.overlayTiles[mapIndex];
                }
                id = row << 2;
                draw = new Integer((col << 17) + id + 2);
                if (tile < -1) {
                    // Lookup tile
                    Short key = new Short((short) (tile >> 3));
                    ItemSlot2 slot = (ItemSlot2) tiles.get(key);

                    if (load) {
                        // Preload icon
                        if (!slot.canUse(mode)) {
                            tileData.addElement(slot);
                        }
                        slot.acquire();
                    } else {
                        slot.release(mode);

                        // Remove from draw list
                        pendingDraws.removeElement(draw);
                    }
                }

                // Load object tile
                tile = grid.objectTiles[cellId];
                byte offX = 0;
                byte offY = 0;
                if (tile > 0) {
                    // Lookup actual tile
                    offX = (byte) (tile >> 8);
                    offY = (byte) (tile >> 0);
                    tile = grid.objectTiles[(row - offY) * mapCols + (col - offX)];
                }
                id = row << 2;
                draw = new Integer((col << 17) + id + 3);
                if (tile < 0) {
                    int baseIndex = (row - offY) * mapCols + (col - offX);

                    // Get asset ID
                    if ((grid.cellFlags[baseIndex] & 15) == 1) {
                        // Skip if empty
                        tileId = (short) (tile >> 3);
                        // An empty code ends work on this cell; the object layer is the last one
                        // handled.
                        if (tileId >= -1) {
                            continue;
                        }

                        // Lookup tile
                        Short key = new Short(tileId);
                        ItemSlot2 slot = (ItemSlot2) tiles.get(key);

                        if (load) {
                            // Preload icon
                            if (!slot.canUse(mode)) {
                                tileData.addElement(slot);
                            }
                            slot.acquire();
                        } else {
                            slot.release(mode);

                            // Remove from draw list
                            pendingDraws.removeElement(draw);
                        }
                    } else if ((grid.cellFlags[baseIndex] & 15) == 3) {
                        // Set object stamp
                        int stamp = -tile - 1;

                        // Load object layers
                        TileLayer layer = mapObjects[stamp];
                        if (layer == null) {
                            continue;
                        }
                        // Stamp commands come in triples; only the first short of each is
                        // inspected, and odd ones are skipped. An even command such as -84 gives
                        // slot key (-84 >> 1) >> 3 = -6.
                        for (int idx = 0; idx < layer.commands.length; idx += 3) {
                            short command = layer.commands[idx];
                            if ((command & 1) != 0) {
                                continue;
                            }
                            short slotId = (short) ((short) (command >> 1) >> 3);
                            if (slotId >= -1) {
                                continue;
                            }

                            // Lookup tile
                            ItemSlot2 slot = (ItemSlot2) SceneMap.getInstance().tiles.get(new Short(slotId));

                            if (load) {
                                // Preload icon
                                if (!slot.canUse(mode)) {
                                    tileData.addElement(slot);
                                }
                                slot.acquire();
                            } else {
                                slot.release(mode);
                            }
                        }
                    } else if ((grid.cellFlags[baseIndex] & 15) == 4) {
                        // Lookup entity
                        Actor entity = (Actor) entities.get(new Short(tile));

                        // Lookup entity animation
                        SpriteAnimation anim = (SpriteAnimation) animationCache.get(new Short(entity.spriteId));

                        // Actor animations are requested only for active hosts, and on release an
                        // animation that can no longer draw in this mode drops its image.
                        if (load) {
                            // Preload icon
                            if (!anim.canDraw(mode) && entity.host.isActive()) {
                                objectData.addElement(anim);
                            }
                            anim.acquire();
                        } else {
                            anim.release(mode);
                            if (!anim.canDraw(mode)) {
                                anim.image = null;
                            }
                        }
                    } else if ((grid.cellFlags[baseIndex] & 15) == 2 ||
                               (grid.cellFlags[baseIndex] & 15) == 5) {
                        // Get anim and object info
                        Cooldown info = (Cooldown) objectInfos.get(new Short(tile));
                        SpriteAnimation anim = (SpriteAnimation) animationCache.get(new Short(info.targetId));

                        if (load) {
                            // Add to selections
                            if ((grid.cellFlags[baseIndex] & 15) == 5) {
                                // Flag-5 cells are remembered as decimal strings so drawSelected
                                // can paint them; release removes the string again.
                                selectedTiles.addElement("" + baseIndex);
                            }

                            // Preload icon
                            if (!anim.canDraw(mode)) {
                                objectData.addElement(anim);
                            }
                            anim.acquire();
                        } else {
                            // Remove from selections
                            if ((grid.cellFlags[baseIndex] & 15) == 5) {
                                selectedTiles.removeElement("" + baseIndex);
                            }

                            anim.release(mode);
                            if (!anim.canDraw(mode)) {
                                anim.image = null;
                            }
                        }
                    }
                }
            }
        }

        // Update renderer
        if (listener != null) {
            // Both lists are sent even when empty.
            listener.onListLoaded(tileData);
            listener.onListUpdated(objectData);
        }
    }

    private static void insertByDistance(Vector sprites, Actor addend, Actor base) {
        // Calculate distance
        Point next = base.tile;
        Point now = addend.tile;
        int dx = next.x - now.x;
        int dy = next.y - now.y;
        int dist = dx * dx + dy * dy;

        // Prioritize facing direction
        switch (base.direction) {
            case 0:
                if (now.x < next.x) {
                    dist += 2;
                }
                break;
            case 1:
                if (now.y > next.y) {
                    dist += 2;
                }
                break;
            case 2:
                if (now.y < next.y) {
                    dist += 2;
                }
                break;
            case 3:
                if (now.x > next.x) {
                    dist += 2;
                }
                break;
        }

        // Insert sprite if close
        boolean added = false;
        // The pair goes before the first pair with a larger distance, so equal distances keep
        // insertion order; inserting the distance and then the actor at the same position leaves
        // the actor in front.
        for (int idx = 0; idx < sprites.size() / 2; idx++) {
            int size = Integer.parseInt(sprites.elementAt((idx << 1) + 1).toString());
            if (dist < size) {
                sprites.insertElementAt(new Integer(dist), idx << 1);
                sprites.insertElementAt(addend, idx << 1);
                added = true;
                break;
            }
        }

        // Add to the end
        if (!added) {
            sprites.addElement(addend);
            sprites.addElement(new Integer(dist));
        }
    }

    /**
     * Moves the actor to a free spot near its position and stamps it under the next free negative
     * id. If it lands inside the acquired band, its animation is acquired and, when it cannot draw
     * and the host is active, requested from the listener. The animation must already be cached.
     */
    public final void placeEntity(Actor actor) {
        // Place actor on a free spot
        grid.placeNearby(actor);

        // Notify tile map
        grid.stampSprite(actor, nextFreeId(), true);

        // Update sprite
        if (actor.tile.x >= drawnMinX && actor.tile.x <= drawnMaxX &&
            actor.tile.y >= drawnMinY && actor.tile.y <= drawnMaxY) {
            // Load actor sprite
            SpriteAnimation anim = (SpriteAnimation) animationCache.get(new Short(actor.spriteId));
            if (!anim.canDraw(mode) && actor.host.isActive()) {
                Vector objectData = new Vector();
                objectData.addElement(anim);
                listener.onListUpdated(objectData);
            }
            anim.acquire();
        }
    }

    public final void addEntity(Actor entity) {
        // Load sprite into cache
        SpriteAnimation anim = (SpriteAnimation) animationCache.get(new Short(entity.spriteId));
        if (anim != null) {
            if (anim != null && !anim.canDraw(mode) && entity.host.isActive()) {
                // Preload icon
                Vector objectData = new Vector();
                objectData.addElement(anim);
                listener.onListUpdated(objectData);
            }
            anim.acquire();
        }

        if (visibleEntities.contains(entity)) {
            visibleEntities.removeElement(entity);
        }

        // Add entity to render list
        if (visibleEntities.size() == 0) {
            visibleEntities.addElement(entity);
            return;
        }

        // Binary insert by getIndex: into [10, 20, 30], 25 goes in at 2, 5 at 0 and 40 at 3; an
        // equal index is placed before the match.
        int first = 0;
        int last = visibleEntities.size() - 1;
        int mark = entity.getIndex();

        while (first < last) {
            int current = (first + last) / 2;
            Actor sprite = (Actor) visibleEntities.elementAt(current);
            if (mark < sprite.getIndex()) {
                last = current - 1;
            } else if (mark > sprite.getIndex()) {
                first = current + 1;
            } else {
                // Insert entity
                visibleEntities.insertElementAt(entity, current);
                return;
            }
        }

        // last drops to -1 when mark is below the first of two remaining elements, hence the
        // clamp.
        if (last < 0) {
            last = 0;
        }

        Actor sprite = (Actor) visibleEntities.elementAt(last);
        if (mark > sprite.getIndex()) {
            // Insert entity
            visibleEntities.insertElementAt(entity, last + 1);
        } else {
            // Insert entity
            visibleEntities.insertElementAt(entity, last);
        }
    }

    public final void clear() {
        // Clear tile cache
        Enumeration keys = null;

        // Drops the loaded map: tile icons, the tile, animation and object tables, all actor
        // lists, stamps, the grid, the path layer and the view lists. Labels, definitions, sheets,
        // type records and groups are kept. The next loadObjects builds a new grid, and
        // System.gc() asks the VM to collect.
        if (tiles != null) {
            keys = tiles.elements();
            while (keys.hasMoreElements()) {
                ItemSlot2 element = (ItemSlot2) keys.nextElement();
                element.icon = null;
            }
            tiles.clear();
        }

        // Clear animation cache
        if (animationCache != null) {
            keys = animationCache.elements();
            while (keys.hasMoreElements()) {
                keys.nextElement();
            }

            animationCache.clear();
        }

        // Clear object cache
        if (objectInfos != null) {
            objectInfos.clear();
        }

        // Empty entities
        if (entities != null) {
            entities.clear();
        }

        // Empty object layers
        if (mapObjects != null) {
            for (int idx = 0; idx < mapObjects.length; idx++) {
                mapObjects[idx] = null;
            }
            mapObjects = null;
        }

        // Clear character buffers
        if (visibleEntities != null) {
            visibleEntities.removeAllElements();
        }
        if (pendingEntities != null) {
            pendingEntities.removeAllElements();
        }
        if (removedEntities != null) {
            removedEntities.removeAllElements();
        }

        // Clear map grid
        if (grid != null) {
            grid.groundTiles = null;
            grid.overlayTiles = null;
            grid.objectTiles = null;
            grid.cellFlags = null;
            grid = null;
        }

        // Clear path layer
        if (objectLayer != null) {
            objectLayer.release();
            objectLayer = null;
        }

        // Clear view buffers
        selectedTiles.removeAllElements();
        pendingDraws.removeAllElements();

        // Request garbage collection
        System.gc();
    }

    final short nextFreeId() {
        short freeId;
        // Counts down from -1 to the first id not used in entities, so with -1 and -2 taken it
        // returns -3. Negative ids keep actor anchors apart from the positive pointer values in
        // objectTiles.
        for (freeId = -1; entities.containsKey(new Short(freeId)); --freeId)
            ;

        return freeId;
    }

    static int flipDirection(int flags) {
        // Maps the stored transform code to the drawRegion transform argument: 1 and 2 swap, 4 and
        // 5 swap, 6 and 7 swap, 3 stays, and 0 or any other value becomes 0, no transform.
        switch (flags) {
            case 1:
                return 2;
            case 2:
                return 1;
            case 3:
                return 3;
            case 4:
                return 5;
            case 5:
                return 4;
            case 6:
                return 7;
            case 7:
                return 6;
            default:
                return 0;
        }
    }

    /**
     * Collects the entities around an actor,
     * ordered by distance.
     *
     * @param base Center actor
     * @return List of entities
     */
    public final Vector collectNeighbors(Actor base, short aggroRange, boolean sprites) {
        // Check if entity
        if (base == null) {
            // A null base gives an empty vector.
            return new Vector();
        }

        // Initialize loop params
        int cols = aggroRange / 16;
        // Searches a square of aggroRange / 16 tiles on each side; the loops stop before fx and
        // fy, so aggroRange 48 with base at (10, 10) scans tiles 7..12 both ways.
        int rows = cols;
        // This local result list shadows the entities field, which is reached through
        // this.entities below.
        Vector entities = new Vector();

        int x = base.tile.x - cols;
        int y = base.tile.y - rows;
        int fx = base.tile.x + cols;
        int fy = base.tile.y + rows;

        // Search for entities
        for (int row = y; row < fy; row++) {
            for (int col = x; col < fx; col++) {
                // Resolve the entity stamped on this cell
                int cellRow = row;
                int cellCol = col;
                short id;
                // Off-map cells, non-actor anchors and pointers that lead to them all end as id 0
                // and are skipped; only an actor anchor leaves a negative id.
                if (grid.isOutOfBounds(cellCol, cellRow)) {
                    id = 0;
                } else {
                    id = grid.objectTiles[cellRow * grid.width + cellCol];
                    if (id > 0) {
                        // Pointer resolution: column offset in the high byte, row offset in the
                        // low byte.
                        cellCol -= id >> 8;
                        cellRow -= id & 0xff;
                        id = grid.objectTiles[cellRow * grid.width + cellCol];
                    }
                    if (id < 0 && (grid.cellFlags[cellRow * grid.width + cellCol] & 0xf) != 4) {
                        id = 0;
                    } else if (id > 0) {
                        id = 0;
                    }
                }
                if (id >= 0) {
                    continue;
                }

                // Get entity
                Actor unit = (Actor) this.entities.get(new Short(id));
                if (unit == base) {
                    continue;
                }

                // Add near entities
                SceneMap.insertByDistance(entities, unit, base);
            }
        }

        if (sprites) {
            // Search sprites
            int start = findFirstIndex((y << 4) * pixelWidth + (x << 4));
            // The render list is scanned from the first actor at or after the square's top-left
            // position and stops once an index passes the bottom edge; the tile check below
            // includes fx and fy, one more than the grid scan.
            int finish = (fy << 4) * pixelWidth + (fx + 1 << 4);
            for (int idx = start; idx < visibleEntities.size(); idx++) {
                Actor target = (Actor) visibleEntities.elementAt(idx);
                if (target == base) {
                    continue;
                }
                if (target.getIndex() > finish) {
                    break;
                }

                // Check tile bounds
                if (target.tile.x < x || target.tile.x > fx || target.tile.y < y || target.tile.y > fy) {
                    continue;
                }

                SceneMap.insertByDistance(entities, target, base);
            }
        }

        // Drop the distance entries
        for (int idx = entities.size() - 1; idx > 0; idx--) {
            // When the list is not empty, element 0 is an actor, since each pair starts with its
            // actor, so the loop can stop at 1.
            if (!(entities.elementAt(idx) instanceof Actor)) {
                entities.removeElementAt(idx);
            }
        }

        return entities;
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so the original checked exception is thrown
        // unchanged; the RuntimeException return type lets callers write throw
        // rethrowUnchecked(ex) so the compiler sees that path end.
        throw (T) thrown;
    }
}
