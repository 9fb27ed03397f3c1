/*
 * Keeps one sprite on the scene map: a pixel position, the tile it lies in (pixel divided by 16),
 * a footprint of tileWidth by tileHeight tiles, a facing direction from 0 to 3, and a byte state
 * that picks the animation index as direction % 3 * 9 plus an offset. Movement comes either from
 * command, which takes one step per call, or from planPath, whose waypoint list step walks through
 * consumeWaypoint, stepDirection and advanceAlongPath. When a non-fixed actor changes tile, its
 * footprint is moved on the SceneMap grid. Actions start in requestAction or arrive through
 * queueAction, and update moves them from state 2 through 3 back to 0 while passing results to the
 * follower actors. All shared lookups go through the SceneMap singleton.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class Actor {
    /**
     * Owning component. Its getKind value picks the animation table, the grid handling in remove
     * and the action cache in requestAction. setHost links the two objects both ways.
     */
    UiComponent host;
    /**
     * Tile coordinates, set to x / 16 and y / 16 by moveTo and by each stepDirection. The grid
     * footprint is cleared and stamped by these values, so they must change together with x and y.
     */
    Point tile;
    /**
     * Pixel coordinates of the footprint's top-left corner. Drawing anchors at the bottom centre,
     * x + width / 2 and y + height.
     */
    short x;
    short y;
    /**
     * Pixel size, always the tile count shifted left by 4, so one tile is 16 pixels.
     */
    short width;
    short height;
    /**
     * Footprint in tiles: 1 by 1 from the id constructor, or the cooldown's kind by level from the
     * other constructor.
     */
    byte tileWidth;
    byte tileHeight;
    /**
     * Compared with the focus actor's targetId in remove, and appended to the action key built in
     * requestAction.
     */
    public long id;
    /**
     * Key, boxed as a Short, into the SceneMap animation tables.
     */
    public short spriteId;
    /**
     * Pixels moved per step, 4 by default. directionTo also uses it as its dead zone.
     */
    public byte speed;
    /**
     * Waypoints from queryArea. Each element's string is parsed as a short, with the tile column
     * in the low byte and the row in the high byte. The last element is the next node and is
     * removed when used.
     */
    public Vector path;
    /**
     * True while a planned path is being followed. command does nothing while it is set, and step
     * returns at once when it is clear.
     */
    private boolean moving;
    /**
     * Tile of the waypoint currently being walked to. stepDirection snaps the pixel position to
     * pathX << 4 or pathY << 4 on arrival.
     */
    private short pathX;
    private short pathY;
    /**
     * Destination last given to planPath, kept so that step can plan again when another actor
     * blocks the way.
     */
    private short targetX;
    private short targetY;
    /**
     * Frame index returned by SpriteAnimation.drawFrame. paint treats -1 as nothing drawn. update
     * only finishes states 3, 4 and 8 when this is 0.
     */
    private byte frame;
    /**
     * Fixed actors are never stamped on the grid while moving. remove moves them between the
     * entity lists instead of clearing a footprint.
     */
    public boolean fixed;
    /**
     * 0 moves +x, 1 moves -y, 2 moves +y, 3 moves -x, as stepDirection shows. 2 is the default and
     * replaces any negative value.
     */
    byte direction;
    /**
     * Animation index, direction % 3 * 9 plus a per-state offset. Directions 0 and 3 share row 0,
     * and paint mirrors direction 3 by passing 1 to drawFrame.
     */
    private byte animation;
    /**
     * Values 0 and 1 count as idle in isIdle. 2, 3 and 4 mark an action in progress and block new
     * actions. 8 and 9 count as finished in isFinished.
     */
    public byte state;
    public long targetId;
    /**
     * Cached lookup of targetId. getTarget refills it when it is null.
     */
    private Actor target;
    /**
     * Actors affected by the current action. castSpell fills it in requestAction, or it is copied
     * from a queued group in update.
     */
    private Vector followers;
    public Cache request;
    /**
     * messages, requests and groups are parallel queues. queueAction appends to all three, and
     * update pops index 0 from each together, so they must stay the same length.
     */
    public Vector messages;
    private Vector requests;
    private Vector groups;
    /**
     * Key of the current action, passed to followers' setText. requestAction builds it as the
     * current milliseconds, a dash and the id.
     */
    public String pendingKey;
    /**
     * Effects painted at the anchor each frame until their paint returns false, which removes
     * them.
     */
    private Vector effects;
    /**
     * Single effect shown while state 2 waits for its cast time. update sets it back to null on
     * the switch to state 3.
     */
    private CharacterDef effect;
    /**
     * Fallback used by getAppearance when the table has no usable entry.
     */
    public SpriteAnimation appearance;
    public int nameStyle;
    short originX;
    public boolean removed;
    /**
     * Position for step to apply through moveTo on its next call. -1 in both means none is
     * pending.
     */
    private short pendingX;
    private short pendingY;
    private byte stateFlag;

    /**
     * Builds a one-tile actor at pixel (x, y). The tile comes from integer division, so pixel 35
     * lies in tile 2.
     */
    public Actor(final long id, final short spriteId, final short x, final short y, final boolean fixed) {
        this.speed = 4;
        this.followers = new Vector();
        this.direction = 2;
        this.animation = 0;
        this.state = 0;
        this.messages = new Vector();
        this.requests = new Vector();
        this.groups = new Vector();
        this.pendingKey = "";
        this.effects = new Vector();
        this.removed = false;
        this.pendingX = -1;
        this.pendingY = -1;
        this.stateFlag = 0;
        this.spriteId = spriteId;
        this.tileWidth = 1;
        this.tileHeight = 1;
        this.id = id;
        this.width = (short) (this.tileWidth << 4);
        this.height = (short) (this.tileHeight << 4);
        this.tile = new Point((short) (x / 16), (short) (y / 16));
        this.x = x;
        this.y = y;
        this.fixed = fixed;
        // 18 is 2 % 3 * 9 + 0, the idle animation for direction 2.
        this.animation = 18;
        this.direction = 2;
        this.state = 0;
    }
    
    /**
     * The label depends on the host: none, a PlayerData (name with hp/maxHp), or any other host,
     * which is cast to SceneEntity.
     */
    public final String toString() {
        if (this.host == null) {
            return new StringBuffer().append("【精灵_】").append(this.id).append(" / ").append(this.tile).toString();
        }
        if (this.host instanceof PlayerData) {
            return new StringBuffer().append("【").append(((PlayerData) this.host).name).append("】_").append(this.id).append(" (").append(((PlayerData) this.host).hp).append("/").append(((PlayerData) this.host).maxHp).append(")").append(" / ").append(this.tile).toString();
        }
        return new StringBuffer().append("【").append(((SceneEntity) this.host).name).append("】_").append(this.id).append(" / ").append(this.tile).toString();
    }
    
    public final void setOriginX(final short originX) {
        this.originX = originX;
    }
    
    /**
     * step consumes this pair on its next call. update calls it for followers with the request's
     * defense and priority.
     */
    public final void setPendingPosition(final short pendingX, final short pendingY) {
        this.pendingX = pendingX;
        this.pendingY = pendingY;
    }

    /**
     * The footprint is taken in tiles from the cooldown, so kind 2 and level 3 give 32 by 48
     * pixels. Flags 3 starts the actor at animation 0 facing 0, and any other value gives the same
     * idle pose as the id constructor.
     */
    public Actor(final Cooldown cooldown, final short x, final short y, final boolean fixed) {
        this.speed = 4;
        this.followers = new Vector();
        this.direction = 2;
        this.animation = 0;
        this.state = 0;
        this.messages = new Vector();
        this.requests = new Vector();
        this.groups = new Vector();
        this.pendingKey = "";
        this.effects = new Vector();
        this.removed = false;
        this.pendingX = -1;
        this.pendingY = -1;
        this.stateFlag = 0;
        this.spriteId = cooldown.targetId;
        this.tileWidth = cooldown.kind;
        this.tileHeight = cooldown.level;
        this.width = (short) (this.tileWidth << 4);
        this.height = (short) (this.tileHeight << 4);
        this.tile = new Point((short) (x / 16), (short) (y / 16));
        this.x = x;
        this.y = y;
        this.fixed = fixed;
        if (cooldown.flags == 3) {
            this.animation = 0;
            this.direction = 0;
            this.state = 0;
            return;
        }
        this.animation = 18;
        this.direction = 2;
        this.state = 0;
    }
    
    /**
     * The host must not be null, because it is called back at once through attachUnit.
     */
    public final void setHost(final UiComponent host) {
        this.host = host;
        this.host.attachUnit(this);
    }
    
    public final UiComponent getHost() {
        return this.host;
    }
    
    /**
     * Linear pixel index in row-major order. With pixelWidth 320, x 5 and y 2 it gives 2 * 320 + 5
     * = 645.
     */
    final int getIndex() {
        return this.y * SceneMap.getInstance().pixelWidth + this.x;
    }
    
    /**
     * A new two-element array on each call, so writing to it leaves the actor unchanged.
     */
    public final short[] getPosition() {
        final short[] array = new short[2];
        array[0] = this.x;
        array[1] = this.y;
        return array;
    }
    
    /**
     * Sets the pixel position and the tile. The grid footprint moves only for a non-fixed actor
     * that is found in the entities table and whose tile actually changed.
     */
    public final void moveTo(final short x, final short y) {
        final short x2 = this.tile.x;
        final short y2 = this.tile.y;
        this.x = x;
        this.y = y;
        this.tile.x = (short) (x / 16);
        this.tile.y = (short) (y / 16);
        // 0 means the actor is present in entities, 1 that it is absent.
        final int contains;
        if (SceneMap.getInstance().entities.contains(this)) {
            contains = 0;
        }
        else {
            contains = 1;
        }
        if (!this.fixed && contains == 0 && (x2 != this.tile.x || y2 != this.tile.y)) {
            // The index returned when clearing the old tiles is passed to stampSprite for the new
            // ones.
            final short index = SceneMap.getInstance().grid.clearFootprint(this, x2, y2);
            SceneMap.getInstance().grid.stampSprite(this, index, false);
        }
    }
    
    /**
     * Draws the appearance at (n, n2) with animation b, without adding the actor's own x and y.
     * The host's position array is passed only when a host is set.
     */
    public final void draw(final Graphics graphics, final int n, final int n2, final byte b) {
        final SpriteAnimation appearance;
        if ((appearance = this.getAppearance()) == null) {
            return;
        }
        if (this.host != null) {
            this.frame = appearance.drawFrame(graphics, b, this.frame, 1, n, n2, this.host.getPosition());
            return;
        }
        this.frame = appearance.drawFrame(graphics, b, this.frame, 1, n, n2, null);
    }
    
    /**
     * Anchors at the footprint's bottom centre. With n 0, x 32, width 16, y 48 and height 16 the
     * point is (40, 64). The host highlight is painted under the sprite and paintMain over it.
     */
    private void drawFrame(final Graphics graphics, final SpriteAnimation spriteAnimation, final int n, final int n2, final byte b) {
        this.host.paintHighlight(graphics, n + this.x + this.width / 2, n2 + this.y + this.height);
        this.frame = spriteAnimation.drawFrame(graphics, this.animation, this.frame, b, n + this.x + this.width / 2, n2 + this.y + this.height, this.host.getPosition());
        this.host.paintMain(graphics, n + this.x + this.width / 2, n2 + this.y + this.height);
    }
    
    /**
     * Kind 0 hosts read animations, kind 3 read frames and every other kind reads animationCache,
     * all keyed by spriteId. An entry with neither an image nor an imageKey other than -1 is
     * treated as missing, so the appearance field is returned, which may be null.
     */
    private SpriteAnimation getAppearance() {
        SpriteAnimation spriteAnimation;
        if (this.host.getKind() == 0) {
            spriteAnimation = (SpriteAnimation) SceneMap.getInstance().animations.get(new Short(this.spriteId));
        }
        else if (this.host.getKind() == 3) {
            spriteAnimation = (SpriteAnimation) SceneMap.getInstance().frames.get(new Short(this.spriteId));
        }
        else {
            spriteAnimation = (SpriteAnimation) SceneMap.getInstance().animationCache.get(new Short(this.spriteId));
        }
        if (spriteAnimation == null || (spriteAnimation.image == null && spriteAnimation.imageKey == -1)) {
            spriteAnimation = this.appearance;
        }
        return spriteAnimation;
    }
    
    /**
     * Paints nothing when the host is hidden or no appearance exists. Direction 3 is drawn with
     * flag 1 so it can reuse the row of direction 0.
     */
    final void paint(final Graphics graphics, final int n, final int n2) {
        if (!this.host.isVisible()) {
            return;
        }
        final SpriteAnimation appearance;
        if ((appearance = this.getAppearance()) == null) {
            return;
        }
        if (this.direction == 3) {
            this.drawFrame(graphics, appearance, n, n2, (byte) 1);
        }
        else {
            this.drawFrame(graphics, appearance, n, n2, (byte) 0);
        }
        // A frame of -1 fills the footprint with a solid colour and returns before any effects.
        if (this.frame == -1) {
            graphics.setColor(7667712);
            graphics.fillRect(this.x + n, this.y + n2, this.width, this.height);
            return;
        }
        if (this.effects != null) {
            // Any effect whose paint reports false is removed from the list.
            for (int i = 0; i < this.effects.size(); ++i) {
                final CharacterDef characterDef;
                if ((characterDef = (CharacterDef) this.effects.elementAt(i)) != null && !characterDef.paint(graphics, n + this.x + this.width / 2, n2 + this.y + this.height)) {
                    this.effects.removeElement(characterDef);
                }
            }
        }
        // The cast effect is drawn last, over the sprite and the other effects. It is not removed
        // here.
        if (this.effect != null) {
            this.effect.paint(graphics, n + this.x + this.width / 2, n2 + this.y + this.height);
        }
    }
    
    /**
     * Runs once per tick. First it may start one queued action, then it zeroes the frame of
     * off-screen actors. After that it moves state 2 to 3 when the cast time is up, and when the
     * frame is 0 it finishes states 3, 8 and 4 and returns any other non-idle state to 0.
     */
    public final void update() {
        if (this.state == 9) {
            return;
        }
        // A queued entry is taken only when the actor is not in 2, 3, 4, 8 or 9. All three queues
        // are popped together.
        if (this.requests.size() > 0 && this.state != 9 && this.state != 8 && this.state != 2 && this.state != 3 && this.state != 4) {
            final Cache request = (Cache) this.requests.elementAt(0);
            final String pendingKey = (String) this.messages.elementAt(0);
            final Actor[] array = (Actor[]) this.groups.elementAt(0);
            this.requests.removeElementAt(0);
            this.messages.removeElementAt(0);
            this.groups.removeElementAt(0);
            final Actor[] array2 = array;
            final Cache cache = request;
            final String s = pendingKey;
            // For the focus actor the entry is dropped without effect, because it has already left
            // the queues.
            if (this != SceneMap.getInstance().getFocus() && this.state != 9 && this.state != 8) {
                if (cache != null) {
                    this.request = cache;
                    // startCooldown runs only for a non-null request. The followers are replaced
                    // by the queued group, and a single target is faced before entering state 2.
                    this.request.startCooldown(this);
                }
                this.followers.removeAllElements();
                for (byte b = 0; b < array2.length; ++b) {
                    this.followers.addElement(array2[b]);
                }
                if (array2.length == 1) {
                    this.faceTarget(array2[0]);
                }
                this.pendingKey = s;
                this.setState((byte)2, this.direction);
            }
        }
        final Actor actor;
        // On screen means the pixel position minus the camera lies in 0..viewWidth and
        // 0..viewHeight. With cameraX 100 and viewWidth 176, x from 100 to 276 passes.
        final int n = ((actor = this).x - SceneMap.getInstance().cameraX >= 0 && actor.x - SceneMap.getInstance().cameraX <= SceneMap.getInstance().viewWidth) ? 1 : 0;
        boolean b2 = false;
        Label_1197: {
            if (n != 0) {
                if (actor.y - SceneMap.getInstance().cameraY >= 0 && actor.y - SceneMap.getInstance().cameraY <= SceneMap.getInstance().viewHeight) {
                    b2 = true;
                    break Label_1197;
                }
            }
            b2 = false;
        }
        if (!b2) {
            // Off-screen actors are not drawn, so frame is not updated by drawFrame. Forcing it to
            // 0 lets the finishing states below still go ahead.
            this.frame = 0;
        }
        if (this.state == 2) {
            // With a positive cast time, state 2 waits until more than getCastTime milliseconds
            // have passed since getLastCastTime. A last cast time of 0 keeps it waiting. Meanwhile
            // the effect from getDef(getDamage()) is shown.
            if (this.request != null && this.request.getCastTime() > 0L) {
                if (this.effect == null) {
                    final CharacterDef characterDef;
                    if ((characterDef = SceneMap.getInstance().getDef(this.request.getDamage())) != null) {
                        this.effect = characterDef.withState(this.request.getHitCount());
                    }
                }
                if (this.request.getLastCastTime(this) != 0L && System.currentTimeMillis() - this.request.getLastCastTime(this) > this.request.getCastTime()) {
                    this.setState((byte)3, this.direction);
                    this.effect = null;
                    // Kind 0 hosts also add an effect keyed by the host's height and facing the
                    // actor's direction.
                    if (this.host.getKind() == 0) {
                        this.addEffect(this.host.getHeight(), this.direction);
                    }
                }
            }
            else {
                // Without a request or a cast time, state 2 moves to 3 on the same tick.
                this.setState((byte)3, this.direction);
                if (this.host.getKind() == 0) {
                    this.addEffect(this.host.getHeight(), this.direction);
                }
            }
        }
        else if (this.frame == 0) {
            if (this.state == 3) {
                // A request with positive power adds one ChaseTask per follower to Filter,
                // starting from this actor's current pixel position. Otherwise each follower
                // receives the key and request through setText.
                if (this.request != null && this.request.getPower() > 0) {
                    for (short n2 = 0; n2 < this.followers.size(); ++n2) {
                        final Actor actor2;
                        Filter.getInstance().add(new ChaseTask(this, actor2 = (Actor) this.followers.elementAt(n2), this.request, this.x, this.y));
                    }
                }
                else {
                    for (short n3 = 0; n3 < this.followers.size(); ++n3) {
                        final Actor actor3 = (Actor) this.followers.elementAt(n3);
                        actor3.host.setText(this.pendingKey, this.request);
                        // A follower not already busy or finished goes to state 4. With a request
                        // it also gets a pending position that its own step applies.
                        if (actor3.state != 9 && actor3.state != 8 && actor3.state != 2 && actor3.state != 3 && actor3.state != 4) {
                            actor3.setState((byte)4, actor3.direction);
                            if (this.request != null) {
                                actor3.setPendingPosition(this.request.getDefense(), this.request.getPriority());
                            }
                        }
                    }
                }
                // The action ends here: the key, followers and request are cleared and the actor
                // returns to idle state 0.
                this.pendingKey = null;
                this.followers.removeAllElements();
                this.request = null;
                this.setState((byte)0, this.direction);
            }
            else if (this.state == 8) {
                // State 8 is set by kill. Removal waits for frame 0 so the state's animation can
                // play first.
                this.remove();
            }
            else if (this.state == 4) {
                // State 4 returns to walking if a path is still active, otherwise to idle.
                if (this.moving) {
                    this.setState((byte)1, this.direction);
                }
                else {
                    this.setState((byte)0, this.direction);
                }
            }
            else if (this.state != 0 && this.state != 1) {
                // Covers 5 and any other value outside 0 to 4, 8 and 9.
                this.setState((byte)0, this.direction);
            }
        }
    }
    
    /**
     * Hosts other than kind 2 go to state 9, and the focus actor stops targeting this one. The
     * actor then leaves the map: fixed actors move from visibleEntities to pendingEntities, and
     * others have their grid footprint cleared. Effects are dropped and the host is activated
     * last.
     */
    public final void remove() {
        if (this.host.getKind() != 2) {
            this.setState((byte)9, this.direction);
            if (SceneMap.getInstance().getFocus().targetId == this.id) {
                SceneMap.getInstance().getFocus().setTargetId(0L);
            }
        }
        if (this.fixed) {
            SceneMap.getInstance().pendingEntities.addElement(this);
            SceneMap.getInstance().visibleEntities.removeElement(this);
        }
        else {
            SceneMap.getInstance();
            final short short1;
            // Only a negative result from clearFootprint queues the actor as pending and removes
            // the entities entry stored under that key.
            if ((short1 = SceneMap.getInstance().grid.clearFootprint(this, this.tile.x, this.tile.y)) < 0) {
                SceneMap.getInstance().pendingEntities.addElement(this);
                SceneMap.getInstance().entities.remove(new Short(short1));
            }
        }
        this.effects.removeAllElements();
        this.host.activate();
    }
    
    /**
     * Adds the effect definition numbered n in direction b. Nothing is added when getDef returns
     * null.
     */
    public final void addEffect(final short n, final byte b) {
        final CharacterDef characterDef;
        if ((characterDef = SceneMap.getInstance().getDef(n)) != null) {
            this.effects.addElement(characterDef.withState(b));
        }
    }
    
    /**
     * Refused in states 8 and 9. Any old path is emptied, and a new one is requested from the
     * current tile to (n, n2). If it has nodes, the first is used at once so direction and walking
     * state are set before the next step. The result is whether movement started.
     */
    public final boolean planPath(final short n, final short n2) {
        if (this.state == 8 || this.state == 9) {
            return false;
        }
        this.targetX = n;
        this.targetY = n2;
        if (this.path != null) {
            this.path.removeAllElements();
            this.path = null;
        }
        this.path = SceneMap.getInstance().queryArea(this, this.tile.x, this.tile.y, n, n2);
        if (this.path != null && this.path.size() > 0) {
            this.moving = true;
            // The waypoint starts at the current tile, so consumeWaypoint can compare the first
            // node with it to choose a direction.
            this.pathX = this.tile.x;
            this.pathY = this.tile.y;
            this.consumeWaypoint(this.path.size() - 1);
            return true;
        }
        this.moving = false;
        return false;
    }
    
    public final byte getDirection() {
        return this.direction;
    }
    
    /**
     * Applies a pending position even when not moving. Otherwise it advances along the path only
     * in states 0 and 1.
     */
    final void step() {
        if (this.pendingX != -1 && this.pendingY != -1) {
            this.moveTo(this.pendingX, this.pendingY);
            this.pendingX = -1;
            this.pendingY = -1;
        }
        if (!this.moving) {
            return;
        }
        System.currentTimeMillis();
        if (this.moving && (this.state == 0 || this.state == 1)) {
            // true makes stepDirection stop at the current waypoint and report 3 on arrival.
            final byte step = this.stepDirection(this.direction, true);
            if (!this.moving) {
                return;
            }
            // An empty path ends movement before consumeWaypoint would read from it.
            if (this.path.size() == 0) {
                this.clearPath();
                return;
            }
            // Blocked (1) or arrived (3) both take the next node, which recomputes the direction.
            if (step == 1 || step == 3) {
                this.consumeWaypoint(this.path.size() - 1);
                return;
            }
            // Blocked by another actor (2): the waypoint is kept if the actor is still on its
            // column for a horizontal move or its row for a vertical one. Otherwise the path is
            // planned again to targetX, targetY.
            if (step == 2) {
                switch (this.direction) {
                    case 0:
                    case 3: {
                        if (this.tile.x == this.pathX) {
                            this.consumeWaypoint(this.path.size() - 1);
                            return;
                        }
                        this.planPath(this.targetX, this.targetY);
                        break;
                    }
                    case 1:
                    case 2: {
                        if (this.tile.y == this.pathY) {
                            this.consumeWaypoint(this.path.size() - 1);
                            return;
                        }
                        this.planPath(this.targetX, this.targetY);
                        break;
                    }
                }
            }
        }
    }
    
    // Path nodes hold the tile column in the low byte and the tile row in the high byte.
    private boolean advanceAlongPath(final byte b) {
        if (this.path == null || this.path.size() == 0) {
            return false;
        }
        final short value;
        // A node is taken early, without stopping, only if it keeps the line: the same row as the
        // current waypoint for horizontal moves, the same column for vertical ones. The value 773
        // (0x0305) is column 5, row 3.
        final short n = (short) ((value = Short.parseShort(this.path.elementAt(this.path.size() - 1).toString())) & 0xFF);
        final short n2 = (short) (value >> 8);
        switch (b) {
            case 0:
            case 3: {
                if (this.pathY == n2) {
                    this.path.removeElementAt(this.path.size() - 1);
                    this.pathX = n;
                    this.pathY = n2;
                    return true;
                }
                break;
            }
            case 1:
            case 2: {
                if (this.pathX == n) {
                    this.path.removeElementAt(this.path.size() - 1);
                    this.pathX = n;
                    this.pathY = n2;
                    return true;
                }
                break;
            }
        }
        return false;
    }
    
    private void consumeWaypoint(final int n) {
        final short value;
        // Every caller passes path.size() - 1, so the node read is the same one removed below.
        final short n2 = (short) ((value = Short.parseShort(this.path.elementAt(n).toString())) & 0xFF);
        final short n3 = (short) (value >> 8);
        this.path.removeElementAt(this.path.size() - 1);
        byte direction = this.direction;
        // The direction follows the node's offset from the current waypoint, with the column
        // checked first. From pathX 4, a node in column 6 gives direction 0, and one in column 2
        // gives 3.
        if (n2 < this.pathX) {
            direction = 3;
        }
        else if (n2 > this.pathX) {
            direction = 0;
        }
        else if (n3 < this.pathY) {
            direction = 1;
        }
        else if (n3 > this.pathY) {
            direction = 2;
        }
        else {
            // A node equal to the current waypoint takes its direction from how the following node
            // lines up with it. If there is none, the direction is unchanged.
            final int n4 = n - 1;
            if (n4 < this.path.size() && this.path.size() > 0) {
                final short value2;
                final short n5 = (short) ((value2 = Short.parseShort(this.path.elementAt(n4).toString())) & 0xFF);
                if ((short) (value2 >> 8) == n3) {
                    direction = 1;
                }
                else if (n5 == n2) {
                    direction = 3;
                }
            }
        }
        // Enters walking state with the new direction before the waypoint moves, so setState sees
        // the change and resets the animation.
        this.setState((byte)1, direction);
        this.pathX = n2;
        this.pathY = n3;
    }
    
    /**
     * Stops path movement and drops the list. The state stays as it is, so a walking actor still
     * shows its walk pose.
     */
    public final void clearPath() {
        this.moving = false;
        if (this.path != null) {
            this.path.removeAllElements();
        }
        this.path = null;
    }
    
    public final boolean isMoving() {
        return this.moving;
    }
    
    /**
     * Moves one step in the given direction for direct control. It returns true while a path is
     * active, without stepping. -1 stops the actor. State 0 starts walking and drops any path, and
     * states other than 0 and 1 are refused. The return value tells whether the command was taken.
     */
    public final boolean command(final byte direction) {
        if (this.state == 8) {
            return false;
        }
        if (this.moving) {
            return true;
        }
        if (direction == -1) {
            this.stop();
            return false;
        }
        if (this.state == 0) {
            this.setState((byte)1, direction);
            this.clearPath();
        }
        else if (this.state != 1) {
            return false;
        }
        if (this.direction != direction) {
            this.setState((byte)1, direction);
        }
        // Without a path, stepDirection can only return 0, 1 or 2.
        final byte step = this.stepDirection(direction, false);
        // If blocked while the target is the focus actor and the focus actor targets this one, a
        // path to the target's tile replaces the direct step.
        if (this.target != null && step == 1 && this.target == SceneMap.getInstance().getFocus() && this == SceneMap.getInstance().getFocus().target) {
            this.planPath(this.target.tile.x, this.target.tile.y);
            return true;
        }
        // After any blocked step, one extra step is tried at a right angle: 0 tries 1, 1 tries 3,
        // 2 tries 0, 3 tries 2. A fixed actor blocked by another actor skips it.
        final boolean canTurn = !(this.fixed && step == 2);
        if (step > 0 && canTurn) {
            switch (this.direction) {
                case 0: {
                    this.stepDirection((byte)1, false);
                    break;
                }
                case 1: {
                    this.stepDirection((byte)3, false);
                    break;
                }
                case 2: {
                    this.stepDirection((byte)0, false);
                    break;
                }
                case 3: {
                    this.stepDirection((byte)2, false);
                    break;
                }
            }
        }
        return true;
    }
    
    // Returns 0 after a free step, 1 when blocked, 2 when blocked by another actor, 3 when the waypoint was reached.
    private byte stepDirection(final byte b, final boolean b2) {
        // A positive sixth entry in the host's position array uses walk offset 7 instead of 1,
        // matching setState.
        if (this.host != null && this.animation != this.direction % 3 * 9 + 7 && this.host.getPosition()[5] > 0) {
            this.setAnimation((byte)(this.direction % 3 * 9 + 7));
        }
        byte b3 = 0;
        final short x = this.tile.x;
        final short y = this.tile.y;
        final short x2 = this.x;
        final short y2 = this.y;
        switch (b) {
            case 0: {
                // The scan covers the band the leading edge crosses. With x 32, width 16 and speed
                // 4, the columns run from (32 + 16 - 1) / 16 = 2 to (32 + 16 + 4 - 1) / 16 = 3.
                final int n = (this.x + this.width - 1) / 16;
                final int n2 = this.tile.y - 1;
                final int n3 = (this.x + this.width + this.speed - 1) / 16;
                final int n4 = (this.y + this.height - 1) / 16;
                final int[] scan = SceneMap.getInstance().grid.scanEdge(this, b, n, n2, n3, n4);
                // Right edge after the move, compared with scan[0], the first blocking pixel the
                // scan returns.
                final int n5 = x2 + (this.speed + this.width);
                switch (scan[1]) {
                    default: {
                        // Codes above 2 do not block. The host is told through select if the move
                        // would pass scan[0], and the path arrival check needs no advanceAlongPath
                        // here.
                        if (scan[1] > 0) {
                            if (n5 > scan[0] && this.host != null) {
                                this.host.select(scan[1]);
                            }
                            this.x += this.speed;
                            if (b2 && this.x >= this.pathX << 4) {
                                this.x = (short) (this.pathX << 4);
                                b3 = 3;
                            }
                            break;
                        }
                        // A negative code is the entities key of another actor. The host receives
                        // it as target and the actor stops flush against it with result 2. A fixed
                        // actor on a path passes through instead.
                        final short n6 = (short) scan[1];
                        final boolean b4 = !this.fixed || !b2;
                        final boolean b5 = b4 && n5 > scan[0];
                        if (b5) {
                            if (this.host != null) {
                                this.host.setTarget((Actor) SceneMap.getInstance().entities.get(new Short(n6)));
                            }
                            this.x = (short) (scan[0] - this.width);
                            b3 = 2;
                            break;
                        }
                        // Reaching pathX << 4 snaps to the waypoint and returns 3, unless
                        // advanceAlongPath takes the next node on the same row. From x 78 with
                        // speed 4 and pathX 5, 82 reaches 80 and snaps there.
                        if (b2 && this.x + this.speed >= this.pathX << 4 && !this.advanceAlongPath((byte)0)) {
                            this.x = (short) (this.pathX << 4);
                            b3 = 3;
                            break;
                        }
                        this.x += this.speed;
                        break;
                    }
                    case 0: {
                        if (!b2 || this.x + this.speed < this.pathX << 4) {
                            this.x += this.speed;
                            break;
                        }
                        if (!this.advanceAlongPath((byte)0)) {
                            this.x = (short) (this.pathX << 4);
                            b3 = 3;
                            break;
                        }
                        this.x += this.speed;
                        break;
                    }
                    case 1:
                    case 2: {
                        // Codes 1 and 2 block: the right edge is placed on scan[0] and the result
                        // is 1.
                        if (n5 > scan[0]) {
                            this.x = (short) (scan[0] - this.width);
                            b3 = 1;
                            break;
                        }
                        if (b2 && this.x + this.speed >= this.pathX << 4) {
                            this.x = (short) (this.pathX << 4);
                            b3 = 3;
                            break;
                        }
                        this.x += this.speed;
                        break;
                    }
                }
                // The tile follows the new pixel position, so the restamp check at the end can
                // compare it with the saved tile.
                this.tile.x = (short) (this.x / 16);
                break;
            }
            case 1: {
                final short y3 = y;
                final int n7 = x - 1;
                final int n8 = (this.y - this.speed) / 16 - 1;
                final int n9 = (this.x + this.width - 1) / 16;
                final int[] scan2 = SceneMap.getInstance().grid.scanEdge(this, b, n7, y3, n9, n8);
                // Top edge after the move. For upward and leftward moves, blocking means going
                // below scan[0], and the actor stops with its edge on it.
                final int n10 = y2 - this.speed;
                switch (scan2[1]) {
                    default: {
                        if (scan2[1] > 0) {
                            if (n10 < scan2[0] && this.host != null) {
                                this.host.select(scan2[1]);
                            }
                            this.y -= this.speed;
                            if (b2 && n10 <= this.pathY << 4) {
                                this.y = (short) (this.pathY << 4);
                                b3 = 3;
                            }
                            break;
                        }
                        final short n11 = (short) scan2[1];
                        final boolean b6 = !this.fixed || !b2;
                        final boolean b7 = b6 && n10 < scan2[0];
                        if (b7) {
                            if (this.host != null) {
                                this.host.setTarget((Actor) SceneMap.getInstance().entities.get(new Short(n11)));
                            }
                            this.y = (short) scan2[0];
                            b3 = 2;
                            break;
                        }
                        if (b2 && n10 <= this.pathY << 4 && !this.advanceAlongPath((byte)1)) {
                            this.y = (short) (this.pathY << 4);
                            b3 = 3;
                            break;
                        }
                        this.y -= this.speed;
                        break;
                    }
                    case 0: {
                        if (!b2 || n10 > this.pathY << 4) {
                            this.y -= this.speed;
                            break;
                        }
                        if (!this.advanceAlongPath((byte)1)) {
                            this.y = (short) (this.pathY << 4);
                            b3 = 3;
                            break;
                        }
                        this.y -= this.speed;
                        break;
                    }
                    case 1:
                    case 2: {
                        if (n10 < scan2[0]) {
                            this.y = (short) scan2[0];
                            b3 = 1;
                            break;
                        }
                        if (b2 && n10 <= this.pathY << 4) {
                            this.y = (short) (this.pathY << 4);
                            b3 = 3;
                            break;
                        }
                        this.y -= this.speed;
                        break;
                    }
                }
                this.tile.y = (short) (this.y / 16);
                break;
            }
            case 2: {
                final int n12 = (this.y + this.height - 1) / 16;
                final int n13 = x - 1;
                final int n14 = (this.y + this.height + this.speed - 1) / 16;
                final int n15 = (this.x + this.width - 1) / 16;
                final int[] scan3 = SceneMap.getInstance().grid.scanEdge(this, b, n13, n12, n15, n14);
                // Bottom edge after the move, compared like the rightward case but on y and
                // height.
                final int n16 = y2 + (this.speed + this.height);
                switch (scan3[1]) {
                    default: {
                        if (scan3[1] > 0) {
                            if (n16 > scan3[0] && this.host != null) {
                                this.host.select(scan3[1]);
                            }
                            this.y += this.speed;
                            if (b2 && this.y >= this.pathY << 4) {
                                this.y = (short) (this.pathY << 4);
                                b3 = 3;
                            }
                            break;
                        }
                        final short n17 = (short) scan3[1];
                        final boolean b8 = !this.fixed || !b2;
                        final boolean b9 = b8 && n16 > scan3[0];
                        if (b9) {
                            if (this.host != null) {
                                this.host.setTarget((Actor) SceneMap.getInstance().entities.get(new Short(n17)));
                            }
                            this.y = (short) (scan3[0] - this.height);
                            b3 = 2;
                            break;
                        }
                        if (b2 && this.y + this.speed >= this.pathY << 4 && !this.advanceAlongPath((byte)2)) {
                            this.y = (short) (this.pathY << 4);
                            b3 = 3;
                            break;
                        }
                        this.y += this.speed;
                        break;
                    }
                    case 0: {
                        if (!b2 || this.y + this.speed < this.pathY << 4) {
                            this.y += this.speed;
                            break;
                        }
                        if (!this.advanceAlongPath((byte)2)) {
                            this.y = (short) (this.pathY << 4);
                            b3 = 3;
                            break;
                        }
                        this.y += this.speed;
                        break;
                    }
                    case 1:
                    case 2: {
                        if (n16 > scan3[0]) {
                            this.y = (short) (scan3[0] - this.height);
                            b3 = 1;
                            break;
                        }
                        if (b2 && this.y + this.speed >= this.pathY << 4) {
                            this.y = (short) (this.pathY << 4);
                            b3 = 3;
                            break;
                        }
                        this.y += this.speed;
                        break;
                    }
                }
                this.tile.y = (short) (this.y / 16);
                break;
            }
            case 3: {
                final short x3 = x;
                final int n18 = y - 1;
                final int n19 = (this.x - this.speed) / 16 - 1;
                final int n20 = (this.y + this.height - 1) / 16;
                final int[] scan4 = SceneMap.getInstance().grid.scanEdge(this, b, x3, n18, n19, n20);
                // Left edge after the move, compared like the upward case but on x.
                final int n21 = x2 - this.speed;
                switch (scan4[1]) {
                    default: {
                        if (scan4[1] > 0) {
                            if (n21 < scan4[0] && this.host != null) {
                                this.host.select(scan4[1]);
                            }
                            this.x -= this.speed;
                            if (b2 && n21 <= this.pathX << 4) {
                                this.x = (short) (this.pathX << 4);
                                b3 = 3;
                            }
                            break;
                        }
                        final short n22 = (short) scan4[1];
                        final boolean b10 = !this.fixed || !b2;
                        final boolean b11 = b10 && n21 < scan4[0];
                        if (b11) {
                            if (this.host != null) {
                                this.host.setTarget((Actor) SceneMap.getInstance().entities.get(new Short(n22)));
                            }
                            this.x = (short) scan4[0];
                            b3 = 2;
                            break;
                        }
                        if (b2 && n21 <= this.pathX << 4 && !this.advanceAlongPath((byte)3)) {
                            this.x = (short) (this.pathX << 4);
                            b3 = 3;
                            break;
                        }
                        this.x -= this.speed;
                        break;
                    }
                    case 0: {
                        if (!b2 || n21 > this.pathX << 4) {
                            this.x -= this.speed;
                            break;
                        }
                        if (!this.advanceAlongPath((byte)3)) {
                            this.x = (short) (this.pathX << 4);
                            b3 = 3;
                            break;
                        }
                        this.x -= this.speed;
                        break;
                    }
                    case 1:
                    case 2: {
                        if (n21 < scan4[0]) {
                            this.x = (short) scan4[0];
                            b3 = 1;
                            break;
                        }
                        if (b2 && n21 <= this.pathX << 4) {
                            this.x = (short) (this.pathX << 4);
                            b3 = 3;
                            break;
                        }
                        this.x -= this.speed;
                        break;
                    }
                }
                this.tile.x = (short) (this.x / 16);
                break;
            }
        }
        // Unlike moveTo, this restamps without checking the entities table; only fixed actors are
        // skipped.
        if (!this.fixed && (x != this.tile.x || y != this.tile.y)) {
            final short index = SceneMap.getInstance().grid.clearFootprint(this, x, y);
            SceneMap.getInstance().grid.stampSprite(this, index, false);
        }
        return b3;
    }
    
    /**
     * An actor cannot target itself. The reference is resolved at once and may be null if no
     * entity has that id.
     */
    public final void setTargetId(final long targetId) {
        if (this.id == targetId) {
            return;
        }
        this.targetId = targetId;
        this.target = SceneMap.getInstance().findEntityAnywhere(targetId);
    }
    
    /**
     * Looks the target up again whenever the cached reference is null, for example after kill or
     * reset cleared it.
     */
    public final Actor getTarget() {
        if (this.target == null) {
            this.target = SceneMap.getInstance().findEntityAnywhere(this.targetId);
        }
        return this.target;
    }
    
    /**
     * Gives the direction toward pixel (n, n2), with the vertical axis checked first. With speed
     * 4, offsets (10, 6) give 2 and (10, 3) give 0. Within speed on both axes, the current
     * direction is kept.
     */
    public final byte directionTo(final short n, final short n2) {
        final int n3 = n - this.x;
        final int n4 = n2 - this.y;
        final int abs = Math.abs(n3);
        final int abs2 = Math.abs(n4);
        if (abs < this.speed && abs2 < this.speed) {
            return this.direction;
        }
        if (n4 > this.speed) {
            return 2;
        }
        if (n4 < -this.speed) {
            return 1;
        }
        if (n3 > this.speed) {
            return 0;
        }
        if (n3 < -this.speed) {
            return 3;
        }
        return this.direction;
    }
    
    /**
     * Faces the other actor using the integer quotient dy / dx. A quotient beyond ±1 means
     * vertical, so with dx 3, dy -7 gives -2 and faces 1, while dy -5 gives -1 and faces 0. Equal
     * positions face 1.
     */
    public final void faceTarget(final Actor actor) {
        if (actor == null) {
            return;
        }
        final int n = actor.x - this.x;
        final int n2 = actor.y - this.y;
        if (n == 0) {
            if (n2 > 0) {
                this.direction = 2;
                return;
            }
            this.direction = 1;
        }
        else if (n > 0) {
            if (n2 / n < -1) {
                this.direction = 1;
            }
            else if (n2 / n > 1) {
                this.direction = 2;
            }
            else {
                this.direction = 0;
            }
        }
        else if (n2 / n < -1) {
            // With dx negative the signs of the quotient flip, so dx -3, dy 7 gives -2 and faces
            // 2.
            this.direction = 2;
        }
        else if (n2 / n > 1) {
            this.direction = 1;
        }
        else {
            this.direction = 3;
        }
    }
    
    public final boolean isIdle() {
        return this.state == 0 || this.state == 1;
    }
    
    /**
     * Starts action n from an idle state. The focus actor reads tileCache, and kind 1 or 3 hosts
     * read spriteCache. castSpell fills followers and returns how to proceed. 0 or no followers
     * fail. 1 enters state 2 for update to time. 2 applies the result to each follower at once.
     */
    public final boolean requestAction(final int n, final boolean b) {
        if (this.state != 0 && this.state != 1) {
            return false;
        }
        IdObjectMap idObjectMap = null;
        if (this == SceneMap.getInstance().getFocus()) {
            idObjectMap = SceneMap.getInstance().tileCache;
        }
        else if (this.host.getKind() == 1 || this.host.getKind() == 3) {
            idObjectMap = SceneMap.getInstance().spriteCache;
        }
        if (idObjectMap.size() == 0) {
            return false;
        }
        final Cache value;
        if ((value = idObjectMap.get(n)) == null) {
            return false;
        }
        this.request = value;
        // Key unique per actor and millisecond, shared by every follower of this action.
        final String string = new StringBuffer().append(System.currentTimeMillis()).append("-").append(this.id).toString();
        final byte dispatch = value.castSpell(string, this, this.followers, b);
        if (this.followers.size() == 0) {
            return false;
        }
        if (dispatch == 0) {
            return false;
        }
        if (dispatch == 1) {
            value.startCooldown(this);
            this.pendingKey = string;
            if (this.followers.size() == 1) {
                this.faceTarget((Actor) this.followers.elementAt(0));
            }
            this.setState((byte)2, this.direction);
        }
        else if (dispatch == 2) {
            // An immediate action needs no state change, so the request is cleared as soon as
            // followers have it.
            value.startCooldown(this);
            for (short n2 = 0; n2 < this.followers.size(); ++n2) {
                final Actor actor;
                (actor = (Actor) this.followers.elementAt(n2)).host.setText(string, this.request);
            }
            this.request = null;
        }
        return true;
    }
    
    /**
     * Queues an action for update to start when this actor is no longer busy. The three parallel
     * queues must be appended together.
     */
    public final void queueAction(final String s, final Cache cache, final Actor[] array) {
        this.messages.addElement(s);
        this.requests.addElement(cache);
        this.groups.addElement(array);
    }
    
    /**
     * Sets state 0 directly, without setState's checks, so it also ends states 8 and 9, and picks
     * the idle animation.
     */
    public final void rest() {
        this.state = 0;
        if (this.direction < 0) {
            this.direction = 2;
        }
        if (this.host.getPosition()[5] > 0) {
            this.setAnimation((byte)(this.direction % 3 * 9 + 6));
            return;
        }
        this.setAnimation((byte)(this.direction % 3 * 9));
    }
    
    /**
     * Busy or finished actors are left alone. Otherwise the actor goes idle facing direction 2.
     */
    public final void pause(final byte b) {
        if (this.state == 9 || this.state == 8 || this.state == 2 || this.state == 3 || this.state == 4) {
            return;
        }
        this.setState((byte)0, (byte)2);
    }
    
    /**
     * Only a non-idle state outside 2, 3, 4, 8 and 9, such as walking or 5, returns to idle,
     * keeping its direction.
     */
    public final void stop() {
        if (this.state == 9 || this.state == 8 || this.state == 0 || this.state == 2 || this.state == 3 || this.state == 4) {
            return;
        }
        this.setState((byte)0, this.direction);
    }
    
    /**
     * Kind 2 hosts are simply moved. Other actors are moved only from state 9, which also returns
     * them to idle and clears all action data. In any other state nothing changes, and removed
     * stays set.
     */
    public final void reset(final short n, final short n2) {
        if (this.host.getKind() == 2) {
            SceneMap.getInstance().moveEntity(this.id, n, n2);
        }
        else if (this.state == 9) {
            SceneMap.getInstance().moveEntity(this.id, n, n2);
            this.setState((byte)0, this.direction);
            this.target = null;
            this.targetId = 0L;
            this.request = null;
            this.pendingKey = null;
            this.followers.removeAllElements();
            this.effects.removeAllElements();
            this.effect = null;
        }
        else {
            return;
        }
        this.removed = false;
    }
    
    public final boolean isFinished() {
        return this.state == 9 || this.state == 8;
    }
    
    /**
     * Marks the actor removed and drops its target. State 8 then plays its animation, and update
     * calls remove when frame reaches 0. Without an appearance that can draw in the current mode,
     * remove runs at once.
     */
    public final void kill() {
        this.removed = true;
        this.target = null;
        this.targetId = 0L;
        if (this.state == 9) {
            return;
        }
        this.setState((byte)8, this.direction);
        if (this.getAppearance() == null || !this.getAppearance().canDraw(SceneMap.getInstance().mode)) {
            this.remove();
        }
    }
    
    /**
     * Kind 3 hosts look up frames by SceneMap.version, not spriteId. The index is stored even
     * without a table entry, but the frame resets to 0 only when one exists, and the return is -1
     * otherwise.
     */
    private int setAnimation(final byte animation) {
        SpriteAnimation spriteAnimation;
        if (this.host.getKind() == 0) {
            spriteAnimation = (SpriteAnimation) SceneMap.getInstance().animations.get(new Short(this.spriteId));
        }
        else if (this.host.getKind() == 3) {
            spriteAnimation = (SpriteAnimation) SceneMap.getInstance().frames.get(new Short(SceneMap.version));
        }
        else {
            spriteAnimation = (SpriteAnimation) SceneMap.getInstance().animationCache.get(new Short(this.spriteId));
        }
        this.animation = animation;
        if (spriteAnimation == null) {
            return -1;
        }
        this.frame = 0;
        return this.animation;
    }
    
    /**
     * Nothing happens when both state and direction are unchanged, so the frame is not restarted.
     * From state 8 only 9 can follow.
     */
    private void setState(final byte state, final byte direction) {
        if (this.state == state && this.direction == direction) {
            return;
        }
        if (state != 9 && this.state == 8) {
            return;
        }
        this.direction = direction;
        this.state = state;
        if (this.direction < 0) {
            this.direction = 2;
        }
        // Each state adds its offset to the direction's row. State 3 facing 1 gives 9 + 3 = 12.
        // Idle and state 9 use 0, and walking uses 1, or 6 and 7 when the host's sixth position
        // entry is positive.
        switch (this.state) {
            case 0:
            case 9: {
                if (this.host.getPosition()[5] > 0) {
                    this.setAnimation((byte)(this.direction % 3 * 9 + 6));
                    break;
                }
                this.setAnimation((byte)(this.direction % 3 * 9));
                break;
            }
            case 1: {
                if (this.host.getPosition()[5] > 0) {
                    this.setAnimation((byte)(this.direction % 3 * 9 + 7));
                    break;
                }
                this.setAnimation((byte)(this.direction % 3 * 9 + 1));
                break;
            }
            case 2: {
                this.setAnimation((byte)(this.direction % 3 * 9 + 2));
                break;
            }
            case 3: {
                this.setAnimation((byte)(this.direction % 3 * 9 + 3));
                break;
            }
            case 4: {
                this.setAnimation((byte)(this.direction % 3 * 9 + 4));
                break;
            }
            case 5: {
                this.setAnimation((byte)(this.direction % 3 * 9 + 5));
                break;
            }
            case 8: {
                this.setAnimation((byte)(this.direction % 3 * 9 + 8));
                break;
            }
        }
    }
}
