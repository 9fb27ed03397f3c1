/*
 * Spin screen with twenty item cells placed clockwise around a square frame. enter loads the
 * cells, cost and coin count, and pushes the screen once. In state 0, onKey moves a cursor over
 * the cells, sends a spin (packet 8583) or an item request, or closes the screen. A spin moves to
 * state 1, where each paintContent call advances the cursor. setResult moves to state 2, where the
 * cursor slows and stops on a cell whose maxCount equals the target level; a result popup then
 * appears and the screen returns to state 0. States 1 and 2 ignore keys. Network sends go through
 * the wog-package GameState's gameClient.
 */
package unnamed;

import com.ixrenia.mmorpg.wog.DialogManager;
import com.ixrenia.mmorpg.wog.GameResources;
import javax.microedition.lcdui.Graphics;

public final class GameState extends Panel2 implements Screen, ResultCallback, ActionListener {
    private ScrollPanel panel = new ScrollPanel();
    private static unnamed.GameState instance;
    /**
     * Replaced wholesale by enter. Painting positions only indexes 0 to 19, five per side, and the
     * cell under the cursor must be non-null because its name and maxCount are read.
     */
    private unnamed.Item2[] cells = new unnamed.Item2[20];
    private byte targetLevel;
    /**
     * Index into cells. Key handling keeps it within 0..19, and paintContent wraps it to 0 when it
     * reaches cells.length.
     */
    private byte cursor;
    /**
     * 0 = menu, 1 = spinning after a request, 2 = slowing toward the server's result; only state 0
     * reacts to keys.
     */
    public byte state;
    /**
     * In state 2 the cursor steps once every spinSpeed ticks; the value climbs from 1 toward 4 as
     * ticks pass.
     */
    private byte spinSpeed;
    private byte tick;
    public int coins;
    private int costPerSpin;
    /**
     * Stops enter from pushing the screen a second time while it is shown; onHide clears it.
     */
    private boolean loaded;
    public byte type;
    public String title;
    public String message;
    public boolean canSpin;
    public String resultText;
    /**
     * Coin total from setResult. It is copied into coins only when the spin stops, so the display
     * keeps the old total during the animation.
     */
    private int pendingCoins;

    public static unnamed.GameState getInstance() {
        if(instance == null) instance = new unnamed.GameState();
        return instance;
    }

    public GameState() {
        this.loaded = false;
        this.canSpin = true;
    }

    /**
     * Sizes the scroll panel to 168 plus one text line, resets to state 0 and pushes the screen
     * only when it is not already loaded. Calling enter again while the screen is shown just
     * refreshes the data.
     */
    public final void enter(unnamed.Item2[] cells, int costPerSpin, int coins) {
        UiUtil.layoutPanel(this.panel, 230, -1, 168 + unnamed.UiConstants.lineHeight, -1, 168 + unnamed.UiConstants.lineHeight);
        this.panel.setListener(this);
        this.state = 0;
        this.cells = cells;
        this.costPerSpin = costPerSpin;
        this.coins = coins;
        if (!this.loaded) {
            unnamed.ScreenManager.getInstance().pushScreen(this);
        }
        this.loaded = true;
    }

    public final void drawContent(Graphics g) {
        this.panel.paint(g);
    }

    /**
     * Leaves tick and spinSpeed untouched, relying on the 0 and 1 set when the spin request was
     * sent.
     */
    public final void setResult(int coins, byte level) {
        this.pendingCoins = coins;
        this.targetLevel = level;
        this.state = 2;
    }

    public final void onKey(int keyCode) {
        switch (this.state ) {
            case 0: { // menu state
                switch (keyCode) {
                    case -7: { // soft right
                        // With a non-empty message, asks for confirmation through a Dialog whose
                        // TRUE answer reaches onResult and destroys the screen; otherwise the
                        // screen closes at once.
                        if (this.message != null && this.message.trim().length() != 0) {
                            Dialog dialog = new Dialog(this.title, this.title, this.message, this);
                            dialog.setButtonLabels("是", "否");
                            super.addChild(dialog);
                            return;
                        }
                        this.destroy();
                        break;
                    }
                    case -6: { // soft left
                        // Sends the type and cost per spin, then locks input by switching to state
                        // 1 with tick 0 and speed 1. If writing throws, the state stays 0. The
                        // packet is closed in either case.
                        if (this.canSpin) {
                            DialogManager.getInstance().startTimeout();
                            unnamed.OutgoingPacket packet = new unnamed.OutgoingPacket(8583);
                            try {
                                packet.stream().writeByte(this.type);
                                packet.stream().writeInt(this.costPerSpin);
                                com.ixrenia.mmorpg.wog.GameState.getInstance().gameClient.send(packet.toBytes());
                                this.state = 1;
                                this.tick = 0;
                                this.spinSpeed = 1;
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            packet.close();
                            return;
                        }
                        break;
                    }
                    case -5: { // center key
                        if (this.canSpin) {
                            // Requests the item for the highlighted cell's instanceId; the cell at
                            // the cursor must be non-null.
                            unnamed.ItemMenuScreen.sendItemPacket((byte) 0, (byte) 2, 0, (short) 0, 0L, cells[this.cursor].instanceId, (byte) 0, (short) 0, (byte) 0);
                        }
                        break;
                    }
                    case -4: { // D-pad right
                        // Bottom-row indexes run right to left, so moving right decrements: 13
                        // (column 2) becomes 12 (column 3). On the top row, 4 steps onto corner 5.
                        if (this.cursor > 10 && this.cursor < 16) {
                            --this.cursor;
                            return;
                        }
                        if (this.cursor >= 0 && this.cursor < 5) {
                            ++this.cursor;
                            return;
                        }
                        break;
                    }
                    case -3: { // D-pad left
                        // Mirror of the right key: the top row decrements toward 0, and bottom-row
                        // indexes 10 to 14 increment, moving left, for example 10 to 11.
                        if (this.cursor > 0 && this.cursor < 6) {
                            --this.cursor;
                            return;
                        }
                        if (this.cursor > 9 && this.cursor < 15) {
                            ++this.cursor;
                            return;
                        }
                        break;
                    }
                    case -2: { // D-pad down
                        // Left-column indexes rise going up, so moving down decrements them, for
                        // example 19 at row 1 to 18 at row 2. Right-column indexes rise going
                        // down. From corner 0, down jumps to 19, the cell below it.
                        if (this.cursor > 15 && this.cursor < 20) {
                            --this.cursor;
                            return;
                        }
                        if (this.cursor >= 5 && this.cursor < 10) {
                            ++this.cursor;
                            return;
                        }
                        if (this.cursor == 0) {
                            this.cursor = 19;
                            return;
                        }
                        // Positions with no cell below fall through to scrolling the panel;
                        // onSelect resets the scroll state to 0.
                        this.panel.setScrollState((byte)2);
                        break;
                    }
                    case -1: { // D-pad up
                        // Moving up decrements the right column (6 becomes 5) and increments the
                        // left column (18 becomes 19); from 19, up returns to corner 0. Any other
                        // position scrolls the panel up.
                        if (this.cursor > 5 && this.cursor < 11) {
                            --this.cursor;
                            return;
                        }
                        if (this.cursor > 14 && this.cursor < 19) {
                            ++this.cursor;
                            return;
                        }
                        if (this.cursor == 19) {
                            this.cursor = 0;
                            return;
                        }
                        this.panel.setScrollState((byte)1);
                        break;
                    }
                    default: {
                        break;
                    }
                }
                break;
            }
            case 1: { // spinning state (input locked)
                break;
            }
            case 2: { // stopping state (input locked)
                break;
            }
        }
    }

    public final void onSelect(int index) {
        this.panel.setScrollState((byte)0);
    }

    public final void onPointer(int x, int y) {
    }

    /**
     * Resets each non-null cell and clears loaded, so the next enter pushes the screen again.
     */
    public final void onHide() {
        for (byte i = 0; i < this.cells.length; ++i) {
            if (this.cells[i] != null) {
                this.cells[i].reset();
            }
        }
        this.loaded = false;
    }

    /**
     * In state 0 this shows start, details and close labels, or only close when spinning is
     * disabled; any other state shows a single wait label.
     */
    public final void paintBottomBar(Graphics g, short x, short y, short width, short height) {
        switch (this.state ) {
            case 0: {
                if (this.canSpin) {
                    UiDraw.drawThreeLabels(g,
                            GameTextTranslator.getInstance().translate("开始"),
                            GameTextTranslator.getInstance().translate("详情"),
                            GameTextTranslator.getInstance().translate("CLOSE"), x, y, width, height);
                }
                else {
                    UiDraw.drawLeftRightLabels(g, null,
                            GameTextTranslator.getInstance().translate("CLOSE"), x, y, width, height);
                }
                break;
            }
            default: {
                UiDraw.drawThreeLabels(g, null,
                        GameTextTranslator.getInstance().translate("请等待..."), null, x, y, width, height);
                break;
            }
        }
    }

    public final void paintTitle(Graphics g, short x, short y, short width) {
        UiDraw.drawWhiteShadowText(g, this.title, x + width / 2, y, 17);
    }

    /**
     * Also the animation step: each paint advances the spin, so the spin speed follows the repaint
     * rate.
     */
    public final void paintContent(Graphics g, short x, short y, short width, short height, int offset) {
        if (this.state ==1) {
            ++this.cursor;
            if (this.cursor >= this.cells.length) {
                this.cursor = 0;
            }
        }
        else if (this.state ==2) {
            // While spinSpeed is below 4, the cursor steps every spinSpeed ticks, and spinSpeed
            // rises each time tick passes 20 and resets. For example, speed 1 steps every frame
            // and speed 3 every third frame, so reaching 4 takes 63 frames.
            if (this.spinSpeed <4) {
                if (this.tick % this.spinSpeed == 0) {
                    ++this.cursor;
                    if (this.cursor >= this.cells.length) {
                        this.cursor = 0;
                    }
                }
                ++this.tick;
                if (this.tick > 20) {
                    this.tick = 0;
                    ++this.spinSpeed;
                }
            }
            else if(this.cells[this.cursor].maxCount== this.targetLevel) {
                this.state = 0;
                this.coins = this.pendingCoins;
                // Built only when resultText is null; it is cleared after each popup so later
                // results get their own text.
                if(resultText == null) {
                    this.resultText = new StringBuffer().append("您获得")
                            .append(this.cells[this.cursor].getDisplayName())

                            .append("<br>您还剩余<c=0x00ff00>血耀币</c><c=0xff0000>")
                            .append(this.coins)
                            .append("</c>").toString();
                }

                addChild(new PopupDialog("结果", resultText));
                this.resultText = null;
            }
            else {
                ++this.tick;
                if (this.tick % this.spinSpeed == 0) {
                    ++this.cursor;
                    if (this.cursor >= this.cells.length) {
                        this.cursor = 0;
                    }
                }
            }
        }
        short top = (short)(y + offset);
        int left;
        // Centers the 144-pixel frame: left = x + (width - 144) / 2, so a width of 240 gives left
        // = x + 48.
        int xe = left = x + (width - 144) / 2;
        int ye = top;

        // Coin and cost lines appear only for paid spins, and each pushes the frame down by the
        // height drawWrappedText returns.
        if (this.costPerSpin >0) {
            String text1 = new StringBuffer().append("您当前拥有<c=0x00ff00>血耀币</c><c=0xff0000>")
                    .append(this.coins)
                    .append("</c>").toString();

            top += unnamed.ItemGridPanel.drawWrappedText(g, 16764006, text1.toCharArray(), x, top, width, height, unnamed.UiConstants.lineHeight, 0);
            String text2 = new StringBuffer().append("每次消耗<c=0x00ff00>血耀币</c><c=0xff0000>")
                    .append(this.costPerSpin)
                    .append("</c>").toString();

            top += unnamed.ItemGridPanel.drawWrappedText(g, 16764006, text2.toCharArray(), x, top, width, height, unnamed.UiConstants.lineHeight, 0);
        }

        // Draws the outer frame and the inner square, then places backgroundImage pieces in pairs
        // along each inner edge, the second of each pair offset by the image width.
        g.setColor(8287336);
        g.drawRect(left - 2, top - 2, 147, 147);
        g.drawRect(left + 24 + 1, top + 24 + 1, 93, 93);
        int imageX = left + 24 + 2;
        int imageY = top + 24 + 2;
        UiDraw.drawImageDirect(g, GameResources.backgroundImage, imageX, imageY, 0, 0);
        imageX += GameResources.backgroundImage.getWidth();
        UiDraw.drawImageDirect(g, GameResources.backgroundImage, imageX, imageY, 0, 8192);
        imageX = left + 24 + 2;
        imageY = top + 120 - 2;
        UiDraw.drawImageDirect(g, GameResources.backgroundImage, imageX, imageY, 36, 16384);
        imageX += GameResources.backgroundImage.getWidth();
        UiDraw.drawImageDirect(g, GameResources.backgroundImage, imageX, imageY, 36, 24576);
        imageX = left + 24 + 2;
        imageY = top + 24 + 2;
        UiDraw.drawImageDirect(g, GameResources.backgroundImage, imageX, imageY, 0, 16474);
        imageY += GameResources.backgroundImage.getWidth();
        UiDraw.drawImageDirect(g, GameResources.backgroundImage, imageX, imageY, 0, 90);
        imageX = left + 120 - 2;
        imageY = top + 24 + 2;
        UiDraw.drawImageDirect(g, GameResources.backgroundImage, imageX, imageY, 24, 270);
        imageY += GameResources.backgroundImage.getWidth();
        UiDraw.drawImageDirect(g, GameResources.backgroundImage, imageX, imageY, 24, 16654);

        // cells run clockwise around the frame: top row, right column, bottom row, left column
        for (int i = 0; i < this.cells.length; ++i) {
            // j selects the side and i % 5 the step along it, at 24 pixels per cell. For example,
            // i = 7 is side 1, step 2, drawn at column 5, row 2 of the ring.
            int j = i / 5;
            switch (j) {
                case 0: {
                    xe = left + 1 + (int)(i % 5) * 24;
                    ye = top + 1;
                    break;
                }
                case 1: {
                    xe = left + 1 + 5 * 24;
                    ye = top + 1 + (int)(i % 5) * 24;
                    break;
                }
                case 2: {
                    // Bottom and left sides count back from 5, so i = 10 and i = 15 land on the
                    // bottom-right and bottom-left corners, keeping the order clockwise.
                    xe = left + 1 + (5 - (int)(i % 5)) * 24;
                    ye = top + 1 + 5 * 24;
                    break;
                }
                case 3: {
                    xe = left + 1;
                    ye = top + 1 + (5 - (int)(i % 5)) * 24;
                    break;
                }
            }

            Item2 cell = this.cells[i];
            // While spinning or stopping, every cell except the cursor's is overlaid with
            // transparentPixels to dim it. In state 0 nothing is dimmed, and the selection frame
            // marks the cursor instead.
            boolean dimmed = i != cursor && this.state != 0;
            g.setColor(0);
            g.fillRect(xe, ye, 22, 22);
            g.setColor(9274998);
            g.drawRect(xe + 1, ye + 1, 19, 19);
            if (cell != null) {
                UiDraw.fillColorRect(g, Item2.qualityRgb(cell.quality), xe + 3, ye + 3, 16, 16);
                cell.drawIcon(g, xe + 3, ye + 3);
                if (dimmed) {
                    g.drawRGB(GameResources.transparentPixels, 0, 14, xe + 3, ye + 3, 14, 14, true);
                }

                UiDraw.drawNumber(
                        g, GameResources.smallNumbersIcon, cell.count,
                        xe + 14 + 6,
                        ye + 14 - GameResources.smallNumbersIcon.getHeight() + 3,
                        8);
            }

            if (this.state ==0 && i == this.cursor) {
                UiDraw.drawSelectionFrame(g, xe + 1, ye + 1, 19, 19);
            }
        }

        g.setColor(16777215);
        // Writes the highlighted cell's name inside the frame, which requires cells[cursor] to be
        // non-null.
        g.drawString(this.cells[this.cursor].name, left + 24 + 11, top + 48 + 12, 0);
    }

    /**
     * Screen methods with no behavior here: the screen is not modal, has no target, and reports a
     * zero minimum size.
     */
    public final void setListener(unnamed.ScreenListener2 screenListener) {
    }

    public final void setActive(boolean active) {
    }

    public final boolean isModal() {
        return false;
    }

    public final unnamed.ListItem getTarget() {
        return null;
    }

    public final int getMinWidth() {
        return 0;
    }

    public final int getMinHeight() {
        return 0;
    }

    /**
     * Static request that sends only the type byte under packet 8582. startTimeout pairs with the
     * clearTimeout calls the packet handlers make in finally, and the packet is closed even when
     * writing fails.
     */
    public static void sendSpin(byte type) {
        DialogManager.getInstance().startTimeout();
        unnamed.OutgoingPacket packet = new unnamed.OutgoingPacket(8582);

        try {
            packet.stream().writeByte(type);
            unnamed.GameClient client = com.ixrenia.mmorpg.wog.GameState.getInstance().gameClient;
            client.send(packet.toBytes());
        } catch (Exception e) {
            e.printStackTrace();
        }

        packet.close();
    }

    public final void onAction(unnamed.MenuItem menuItem) {
    }

    /**
     * Only a TRUE answer from the close-confirmation dialog destroys the screen; the test compares
     * by reference with the object Dialog stores.
     */
    public final void onResult(Dialog dialog) {
        if (dialog.getResult()[0] == unnamed.UiConstants.TRUE) {
            this.destroy();
        }
    }
}
