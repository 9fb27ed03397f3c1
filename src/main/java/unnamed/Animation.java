// Transient hint popup: a framed box of rich text (or an item's tooltip) that owners draw each frame and drop once its draw returns false.
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Every opening method recomputes layout and clears closed and startTime, so a closed popup can be
 * opened again with the same text.
 */
public final class Animation {
    private static final int SCREEN_WIDTH = 240;
    private static final int SCREEN_HEIGHT = 320;
    private static final int MAX_WIDTH = 220;
    private static final int PADDING = 4;
    private static final int ICON_SIZE = 18;

    /** Milliseconds the popup stays after its first drawn frame once started; 0 keeps it open. */
    public int duration = 0;
    /** Vertical placement used when opened without coordinates: 0 top, 1 centre, 2 bottom. */
    public int align = 1;
    /** Item whose icon is drawn at the top left of the box, if any. */
    public Item2 target;

    private final char[] text;
    private int x;
    private int y;
    private int width;
    private int height;
    private boolean started;
    private boolean closed;
    private long startTime = -1;

    public Animation(String richText) {
        this.text = (richText == null ? "" : richText).toCharArray();
    }

    public Animation(Item2 item) {
        this(item.buildTooltip());
        this.target = item;
    }

    private int textX() {
        return this.target == null ? PADDING : PADDING + ICON_SIZE;
    }

    /**
     * The text is capped so the box never passes MAX_WIDTH. With an icon, textX is 22, so the text
     * gets at most 220 - 4 - 22 = 194 px and the box is 220 wide. The height is at least 22 so the
     * icon fits, and at most the screen height.
     */
    private void layout() {
        int textWidth = ItemGridPanel.measureRichWidth(UiConstants.font, this.text);
        int maxText = MAX_WIDTH - PADDING - this.textX();
        if (textWidth > maxText) {
            textWidth = maxText;
        }
        this.width = textWidth + PADDING + this.textX();
        this.height = ItemGridPanel.measureRichHeight(UiConstants.font, this.text, textWidth, UiConstants.lineHeight) + PADDING;
        if (this.height < ICON_SIZE + PADDING) {
            this.height = ICON_SIZE + PADDING;
        }
        if (this.height > SCREEN_HEIGHT) {
            this.height = SCREEN_HEIGHT;
        }
    }

    public final void setPosition(int x, int y) {
        this.setPosition(x, y, SCREEN_HEIGHT);
    }

    /** Places the box at (x, y), moving it up when it would pass bottom and keeping it on screen. */
    public final void setPosition(int x, int y, int bottom) {
        this.layout();
        // Width is at most 220, so moving left to fit the 240-pixel screen keeps x at 0 or more.
        // The final clamps only cover negative input.
        if (x + this.width > SCREEN_WIDTH) {
            x = SCREEN_WIDTH - this.width;
        }
        if (y + this.height > bottom) {
            y = bottom - this.height;
        }
        this.x = x < 0 ? 0 : x;
        this.y = y < 0 ? 0 : y;
    }

    /** Opens the popup centred horizontally, placed vertically by align. */
    public final void start() {
        this.layout();
        // Any align other than 0 or 2 centres the box, so a box 100 pixels high gets top (320 -
        // 100) / 2 = 110.
        int top = this.align == 0 ? 0 : this.align == 2 ? SCREEN_HEIGHT - this.height : (SCREEN_HEIGHT - this.height) / 2;
        this.start((SCREEN_WIDTH - this.width) / 2, top);
    }

    public final void start(int x, int y) {
        this.setPosition(x, y);
        this.started = true;
        this.closed = false;
        // A negative startTime lets the next draw stamp the start, so duration counts from the
        // first drawn frame rather than from this call.
        this.startTime = -1;
    }

    public final void show() {
        this.start();
    }

    public final void show(int x, int y, int bottom) {
        this.setPosition(x, y, bottom);
        this.started = true;
        this.closed = false;
        this.startTime = -1;
    }

    public final void play() {
        this.start();
    }

    public final void prepare() {
        this.start();
    }

    /** True while a started popup is still open. */
    public final boolean isRunning() {
        return this.started && !this.closed;
    }

    /** True once the popup has closed itself. */
    public final boolean isFinished() {
        return this.closed;
    }

    /** Draws one frame; returns false once the popup has closed. */
    public final boolean draw(Graphics g) {
        // A duration of 0 or less never closes the popup by itself.
        if (this.started && this.duration > 0) {
            long now = System.currentTimeMillis();
            if (this.startTime < 0) {
                this.startTime = now;
            } else if (now - this.startTime >= this.duration) {
                // This is reached only on a later frame, so even a very short duration shows the
                // first frame.
                this.closed = true;
            }
        }
        if (this.closed) {
            return false;
        }
        // The clip is widened to the whole screen so the box is not cut by a clip left over from
        // earlier drawing.
        g.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
        g.setFont(UiConstants.font);
        UiDraw.drawFramedRect(g, this.x, this.y, this.width, this.height);
        if (this.target != null) {
            this.target.drawIcon(g, this.x + 1, this.y + 1);
        }
        int tx = this.textX();
        // The text starts 2 px below the box top and wraps within the width left after the icon
        // column and the right padding.
        ItemGridPanel.drawWrappedText(g, 0xFFFFFF, this.text, this.x + tx, this.y + PADDING / 2, this.width - tx - PADDING,
                this.height, UiConstants.lineHeight, 0);
        return true;
    }

    public final boolean drawFrame(Graphics g) {
        return this.draw(g);
    }

    public final boolean update(Graphics g) {
        return this.draw(g);
    }
}
