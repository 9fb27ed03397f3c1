/*
 * Shows a crafting menu: one scrollable list per formula group, a hint popup for recipes not yet
 * ready, a request to the server when a recipe is picked, and a three-line detail block for the
 * selected recipe. The screen is a single shared instance; the `formulas` array must be filled
 * before the first `onShow`, which builds one list per group. Key handling moves focus through the
 * `FocusGroup` and frees a group's frame data when focus leaves it. Each draw can send a packet
 * through `sendCraft`.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;

import com.ixrenia.mmorpg.wog.DialogManager;
import com.ixrenia.mmorpg.wog.GameState;

public final class CraftScreen extends Panel2 implements Screen {
    /**
     * Shared screen instance; `destroy` sets it back to null, so the next `getInstance` builds a
     * new screen with empty lists.
     */
    private static CraftScreen instance;
    private FocusGroup menu = new FocusGroup();
    private ScrollPanel layout = new ScrollPanel();
    private Animation popup;
    /**
     * One list per entry in `formulas`, at the same index; null until the first `onShow`, and its
     * non-null value is what makes later shows skip the rebuild.
     */
    private ScrollableList[] menuItems;
    public FrameGroup[] formulas;
    /**
     * Parallel to `formulaValues`: `formulaIds[i]` is the key for `formulaValues[i]`, so both
     * arrays need the same length.
     */
    public int[] formulaIds;
    public short[] formulaValues;
    public byte slotIndex;
    public byte listIndex;
    /**
     * Height kept under the menu for the three-line recipe detail drawn by `paintContent`.
     */
    private short rowHeight = (short) (UiConstants.lineHeight * 3);

    public static CraftScreen getInstance() {
        if (instance == null) {
            instance = new CraftScreen();
        }

        return instance;
    }

    private CraftScreen() {
        UiUtil.layoutPanel(this.layout, 230, -1, 500, -1, 0);
        this.layout.setListener(this);
        this.menu.setCursorVisible(true);
    }

    /**
     * On the first show this builds the lists from `formulas`. On later shows it only restarts the
     * marquee of the list under the group cursor, so the lists and their selection are kept.
     */
    public final void onShow() {
        ScrollableList listMenu;
        if (this.menuItems != null) {
            (listMenu = this.menuItems[this.menu.getSelectedIndex()]).refreshMarquee();
            return;
        }

        // If `formulas` is still null here, this throws, because the lists are built from it.
        this.menuItems = new ScrollableList[this.formulas.length];

        for (byte i = 0; i < this.menuItems.length; ++i) {
            this.menuItems[i] = new ScrollableList(this.formulas[i].frames);
            // The formula's name becomes the list's header, and each list is registered with the
            // focus group in formula order. That order is what `getSelectedIndex` counts in.
            this.menuItems[i].setSeparator(this.formulas[i].name);
            this.menu.addItem(this.menuItems[i]);
        }

    }

    /**
     * Frees every formula's frames, then drops the singleton so no later `getInstance` returns the
     * torn-down screen.
     */
    public final void destroy() {
        super.destroy();

        for (byte i = 0; i < this.formulas.length; ++i) {
            this.formulas[i].releaseFrames();
        }

        instance = null;
    }

    /**
     * Linear search of the parallel arrays; the first matching id wins. An unknown id gives 0, the
     * same result as an id whose stored value is 0.
     */
    public final short getValueById(int id) {
        for (byte i = 0; i < this.formulaIds.length; ++i) {
            if (this.formulaIds[i] == id) {
                return this.formulaValues[i];
            }
        }

        return 0;
    }

    public final void onSelect(int pointerType) {
    }

    public final void onHide() {
    }

    /**
     * Soft-key and direction codes: -7 closes, -6 opens the recipe panel, -4 and -3 move between
     * groups, -2 and -1 move inside the focused list and then act on the new selection.
     */
    public final void onKey(int key) {
        switch (key) {
            case -7:
                // Back closes an open popup first; the screen itself is destroyed only when no
                // popup is showing.
                if (this.popup != null) {
                    this.popup = null;
                } else {
                    this.destroy();
                }
                break;
            case -6:
                this.popup = null;
                if (this.menu.getSelectedDetail() == null) {
                    return;
                }

                // Only the null check guards this cast, so the selected detail must be a
                // `RecipeItem`. After the push, control falls through into the empty `-5`/default
                // branch.
                RecipeItem recipe = (RecipeItem) this.menu.getSelectedDetail();
                RecipePanel recipePanel = new RecipePanel(this.menu.getSelectedIndex(), recipe);
                ScreenManager.getInstance().pushScreen(recipePanel);
            case -5:
            default:
                break;
            case -4:
                // Group switching is ignored while a hint popup is still animating.
                if (this.popup == null || !this.popup.isRunning()) {
                    this.menu.reset(true);
                    // The index is read before `handleKey` moves focus, so a successful move frees
                    // the frames of the group being left, not the one entered.
                    byte index = this.menu.getSelectedIndex();
                    if (this.menu.handleKey((byte) 3)) {
                        this.formulas[index].releaseFrames();
                    }
                }

                this.popup = null;
                break;
            case -3:
                if (this.popup == null || !this.popup.isRunning()) {
                    this.menu.reset(true);
                    byte index = this.menu.getSelectedIndex();
                    if (this.menu.handleKey((byte) 2)) {
                        this.formulas[index].releaseFrames();
                    }
                }

                this.popup = null;
                break;
            // After the cursor moves, `openSelected` reacts right away to whatever is now
            // selected.
            case -2:
                this.menu.handleKey((byte) 1);
                this.openSelected();
                break;
            case -1:
                this.menu.handleKey((byte) 0);
                this.openSelected();
        }

    }

    /**
     * While the group level is active this only clears the popup. Otherwise a recipe with `stage`
     * > 0 sends a craft request at that stage, for example stage 2 of group 1 sends `sendCraft(1,
     * 2)`. A recipe with `stage` 0 or less shows its hint for 1000 instead.
     */
    private void openSelected() {
        if (this.menu.isActive()) {
            this.popup = null;
        } else {
            ListItem selected;
            if (!((selected = this.menu.getSelectedDetail()) instanceof RecipeItem)) {
                return;
            }

            RecipeItem recipe;
            if ((recipe = (RecipeItem) selected).stage > 0) {
                this.popup = null;
                sendCraft(this.menu.getSelectedIndex(), recipe.stage);
            } else {
                this.popup = new Animation(recipe.getHint() + "<br><- 按左右方向键关闭 ->");
                this.popup.duration = 1000;
                this.popup.start();
            }
        }
    }

    public final void drawContent(Graphics g) {
        this.layout.paint(g);
        // `drawFrame` returns false once the animation has finished, and the popup is then
        // dropped, so it closes by itself.
        if (this.popup != null && !this.popup.drawFrame(g)) {
            this.popup = null;
        }

        // On any draw where the group level is active and its scroll has settled, this requests
        // the selected group with action 1.
        if (this.menu.isActive() && this.menu.isScrollReady()) {
            sendCraft(this.menu.getSelectedIndex(), (byte) 1);
        }

    }

    public final void onPointer(int x, int y) {
    }

    /**
     * Draws the yellow `0xFFFF00` centred line and the soft-key labels. The left "make" label
     * appears only when a list entry is selected, so `onKey(-6)` has something to act on.
     */
    public final void paintBottomBar(Graphics g, short x, short y, short width, short height) {
        UiDraw.drawColorText(g, 16776960, GameTextTranslator.getInstance().translate("剩余科技点：") + GameState.getInstance().screenWidth, x + width / 2, y + height - UiConstants.lineHeight, 17);
        if (this.menu.getSelectedDetail() != null) {
            this.menu.getSelectedDetail();
            UiDraw.drawLeftRightLabels(g, GameTextTranslator.getInstance().translate("制造"), GameTextTranslator.getInstance().translate("CLOSE"), x, y, width, height);
        } else {
            UiDraw.drawLeftRightLabels(g, null, GameTextTranslator.getInstance().translate("CLOSE"), x, y, width, height);
        }
    }

    public final void paintTitle(Graphics g, short x, short y, short width) {
        UiDraw.drawWhiteShadowText(g, GameTextTranslator.getInstance().translate("制造配方"), x + width / 2, y, 17);
    }

    public final void paintContent(Graphics g, short x, short y, short width, short height, int arg5) {
        // The menu's height is reduced by `rowHeight` so the detail lines below do not overlap the
        // list.
        this.menu.setBounds(x, y, width, height - this.rowHeight);
        this.menu.paint(g);
        if (!this.menu.isActive() && this.menu.getSelectedDetail() != null) {
            int textY = y + height - this.rowHeight;
            RecipeItem recipe;
            // Recipes with `stage` > 0 have nothing drawn in the detail block.
            if ((recipe = (RecipeItem) this.menu.getSelectedDetail()).stage > 0) {
                return;
            }

            // Three rows, each `lineHeight` tall, fill exactly the space kept by `rowHeight`: the
            // required skill and level, then a caption, then the product's icon and name.
            ItemGridPanel.drawRichText(g, 16777215, ("需科技：<c=0x00ff00>" + recipe.itemType.skillName + "" + recipe.itemType.level + "级</c>").toCharArray(), x, textY, width, 0);
            textY += UiConstants.lineHeight;
            UiDraw.drawColorText(g, 16777215, "此配方可制造出：", x, textY, 20);
            textY += UiConstants.lineHeight;
            paintItemName(g, recipe.icon, x, textY);
        }
    }

    /**
     * The label is the name, then the level, then the grade suffix, plus an extra tag when
     * `marked` is set. The label is drawn in green (`0x00FF00`), 3 pixels right of the icon's
     * width, which `drawIcon` returns in `iconSize[0]`.
     */
    public static void paintItemName(Graphics g, Item2 item, int x, int y) {
        byte[] iconSize = item.drawIcon(g, x, y);
        String label = item.name + item.level + "级";
        if (item.marked) {
            label = label + "(未鉴定)";
        }

        UiDraw.drawColorText(g, 65280, label, x + iconSize[0] + 3, y, 20);
    }

    /**
     * Starts the dialog timeout before sending packet 8243 with the group index, the action and a
     * fixed byte 10. A write failure is swallowed, but the packet is still closed afterwards.
     */
    public static void sendCraft(byte type, byte action) {
        DialogManager.getInstance().startTimeout();
        OutgoingPacket pkt = new OutgoingPacket(8243);

        try {
            pkt.stream().writeByte(type);
            pkt.stream().writeByte(action);
            pkt.stream().writeByte(10);
            GameState.getInstance().gameClient.send(pkt.toBytes());
        } catch (IOException ignored) {
        }

        pkt.close();
    }

    /**
     * The `Screen` methods from here on are empty or return fixed defaults: not modal, no target,
     * zero minimum size.
     */
    public final void setListener(ScreenListener2 screenListener2) {
    }

    public final void setActive(boolean active) {
    }

    public final boolean isModal() {
        return false;
    }

    public final ListItem getTarget() {
        return null;
    }

    public final int getMinWidth() {
        return 0;
    }

    public final int getMinHeight() {
        return 0;
    }
}
