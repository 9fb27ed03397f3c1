/*
 * Screen that shows an ItemGridPanel built from a SlotContainer's slots and passes arrow-style
 * keys to it. Focus given through setActive is forwarded to the grid and is also what isModal
 * reports. The grid's size feeds getMinWidth and getMinHeight. The title and bottom bar are
 * painted separately with translated labels.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class OptionMenu implements Screen {
    private ItemGridPanel menu;
    private boolean focused = false;
    private ScreenListener2 listener;

    public OptionMenu(SlotContainer container) {
        this.menu = new ItemGridPanel(container.slotCount, container.slots, 16);
    }

    public final void setListener(ScreenListener2 listener) {
        this.listener = listener;
    }

    public final void paintBottomBar(Graphics g, short x, short y, short width, short height) {
        UiDraw.drawLeftRightLabels(g, GameTextTranslator.getInstance().translate("OPTIONS"), GameTextTranslator.getInstance().translate("CLOSE"), x, y, width, height);
    }

    public final void paintTitle(Graphics g, short x, short y, short width) {
        // Anchor 17 centres the title on the middle of the width, shifted two pixels right and one
        // pixel below y.
        UiDraw.drawWhiteShadowText(g, "摆摊", (short) (x + 2) + width / 2, (short) (y + 1), 17);
    }

    public final void paintContent(Graphics g, short x, short y, short width, short height, int tick) {
        // Bounds are reapplied on every paint, so the grid always matches the area the host passes
        // in.
        this.menu.setBounds(x, y, width, height);
        this.menu.paint(g);
    }

    public final void setActive(boolean active) {
        this.focused = active;
        this.menu.setFocused(this.focused);
    }

    public final boolean isModal() {
        return this.focused;
    }

    /**
     * Keys -1 and -2 become grid moves 0 and 1, and when the grid does not consume them the
     * listener is notified instead; keys -3 and -4 become moves 2 and 3 and never reach the
     * listener.
     */
    public final void onKey(int key) {
        if (key == -1) {
            if (!this.menu.handleKey((byte) 0) && this.listener != null) {
                this.listener.onScreen(this);
                return;
            }
        } else if (key == -2) {
            if (!this.menu.handleKey((byte) 1) && this.listener != null) {
                this.listener.onScreen(this);
                return;
            }
        } else if (key == -3) {
            this.menu.handleKey((byte) 2);
            return;
        }

        if (key == -4) {
            this.menu.handleKey((byte) 3);
        }
    }

    public final ListItem getTarget() {
        return this.menu.getTarget();
    }

    public final int getMinWidth() {
        return this.menu.getCoords()[0];
    }

    public final int getMinHeight() {
        return this.menu.getCoords()[1];
    }
}
