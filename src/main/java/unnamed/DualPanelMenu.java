/*
 * Holds two `Screen`s, each inside its own `ScrollPanel`, with one of them holding key focus at a
 * time. Keys go to the focused screen, and subclasses supply three hooks: `onItemSelected` for a
 * selection, `showDetail` for a highlight and `onShow2` for closing. `layoutMode` picks the
 * arrangement: both panels stacked (0), only the top one (1) or only the bottom one (2), each
 * centred on a 240-pixel width. `setBounds` must come before `setPanels` or any call that lays out
 * or draws, because the layout reads the stored arrays.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class DualPanelMenu extends Panel2 implements ScreenListener2, ActionListener {

    private ScrollPanel topPanel = new ScrollPanel();
    private ScrollPanel bottomPanel = new ScrollPanel();
    private Screen secondPanel;
    private Screen firstPanel;
    private Screen activePanel = null;
    private Animation popup;
    /**
     * Per-panel bounds: index 0 is the top panel, index 1 the bottom one. These are the caller's
     * own arrays, which `setBounds` changes in place.
     */
    private int[] xs;
    private int[] ys;
    private int[] widths;
    private int[] heights;
    public byte layoutMode = 0;

    /**
     * All four arrays need at least two entries. The caller's `xs[1]` is capped at 220 and
     * `widths[1]` is overwritten, so any width passed for the bottom panel is ignored.
     */
    public final void setBounds(int[] xs, int[] ys, int[] widths, int[] heights) {
        this.xs = xs;
        this.ys = ys;
        this.widths = widths;
        this.heights = heights;
        this.topPanel.setBounds(xs[0], ys[0], widths[0], heights[0]);
        if (xs[1] > 220) {
            xs[1] = 220;
        }

        // For example, a top outer height of 40, `ys[1]` of 20 and `heights[1]` of 20 give 310 -
        // 40 - 20 - 20 - 20 = 210.
        this.widths[1] = 310 - this.topPanel.getOuterHeight() - 20 - ys[1] - heights[1];
        this.layoutPanels(this.layoutMode);
    }

    /**
     * `panels[0]` goes in the top panel and `panels[1]` in the bottom one. Each screen reports
     * back to this menu through `onScreen`, and `activeIndex` picks which panel starts focused.
     */
    public final void setPanels(Screen[] panels, int activeIndex) {
        this.firstPanel = panels[0];
        this.firstPanel.setListener(this);
        this.topPanel.setListener(this.firstPanel);
        this.secondPanel = panels[1];
        this.secondPanel.setListener(this);
        this.bottomPanel.setListener(this.secondPanel);
        if (activeIndex == 0) {
            this.topPanel.setActive(true);
            this.bottomPanel.setActive(false);
        } else {
            this.topPanel.setActive(false);
            this.bottomPanel.setActive(true);
        }

        this.activePanel = panels[activeIndex];
    }

    public final void onSelect(int identifier) {
    }

    public final void onHide() {
    }

    public final Screen getActivePanel() {
        return activePanel;
    }

    /**
     * -7 calls the subclass's close hook. -6 and -5 confirm the focused screen's target when it
     * has one, and otherwise go to that screen as a plain key. Any other key moves the focused
     * screen and then shows the detail of its new target.
     */
    @Override
    public final void onKey(int key) {
        if (key == -7) {
            this.onShow2();
            this.popup = null;
            return;
        }

        if (key != -6 && key != -5) {
            this.popup = null;
            this.activePanel.onKey(key);
            ListItem target = this.activePanel.getTarget();
            this.showDetail(target);
            if (target == null) {
                return;
            }
        } else {
            this.popup = null;
            ListItem target;
            if ((target = this.activePanel.getTarget()) != null) {
                // The overlay is cleared before the subclass runs, so that any command menu
                // `onItemSelected` builds starts empty.
                super.clearOverlay();
                this.onItemSelected(target);
                return;
            }

            this.activePanel.onKey(key);
        }

    }

    public final void setPopup(Animation popup) {
        this.popup = popup;
    }

    public abstract void onItemSelected(ListItem entry);

    public abstract void showDetail(ListItem entry);

    public abstract void onShow2();

    public final void dispatchCommand(byte type, String label, Object data) {
        super.addMessage(type, label, this, data);
    }

    public final void handleCommandEvent(MenuItem item) {
        super.addEvent(item);
    }

    public final void setBusy(boolean busy) {
        super.setOverlayVisible(busy);
    }

    /**
     * Centring uses the 240-pixel width: an outer width of 200 gives x = 20. In mode 0 the bottom
     * panel starts 5 pixels below the top panel, which sits at y 10. Mode 1 widens the top panel
     * by the bottom width plus 5 plus `ys[1]`, and mode 2 moves the bottom panel up to y 10.
     */
    public final void layoutPanels(byte mode) {
        this.layoutMode = mode;
        if (this.layoutMode == 0) {
            // Mode 0 passes a height of 0 for the top panel, while mode 1 uses `heights[0]`.
            this.topPanel.setBounds(this.xs[0], this.ys[0], this.widths[0], 0);
            int topX = (240 - this.topPanel.getOuterWidth()) / 2;
            this.topPanel.setPosition(topX, 10);
            this.bottomPanel.setBounds(this.xs[1], this.ys[1], this.widths[1], this.heights[1]);
            int bottomX = (240 - this.bottomPanel.getOuterWidth()) / 2;
            int bottomY = 10 + this.topPanel.getOuterHeight() + 5;
            this.bottomPanel.setPosition(bottomX, bottomY);
        } else if (this.layoutMode == 1) {
            this.topPanel.setBounds(this.xs[0], this.ys[0], this.widths[0] + this.widths[1] + 5 + this.ys[1], this.heights[0]);
            int topX = (240 - this.topPanel.getOuterWidth()) / 2;
            this.topPanel.setPosition(topX, 10);
        } else if (this.layoutMode == 2) {
            this.bottomPanel.setBounds(this.xs[1], this.ys[1], this.widths[1], this.heights[1]);
            int bottomX = (240 - this.bottomPanel.getOuterWidth()) / 2;
            this.bottomPanel.setPosition(bottomX, 10);
        }
    }

    @Override
    public final void drawContent(Graphics g) {
        if (this.layoutMode == 0 || this.layoutMode == 1) {
            this.topPanel.paint(g);
        }

        if (this.layoutMode == 0 || this.layoutMode == 2) {
            this.bottomPanel.paint(g);
        }

        // The popup is drawn after the panels, so it sits on top, and it is dropped once its
        // animation ends.
        if (this.popup != null && !this.popup.drawFrame(g)) {
            this.popup = null;
        }

    }

    public final void onPointer(int x, int y) {
    }

    /**
     * A panel calls this when it gives up focus. A report from the second panel moves focus to the
     * first, and any other report moves it to the second, but only in the modes where the panel
     * taking focus is shown.
     */
    @Override
    public final void onScreen(Screen panel) {
        if (panel == this.secondPanel) {
            if (this.layoutMode == 0 || this.layoutMode == 1) {
                this.secondPanel.setActive(false);
                this.firstPanel.setActive(true);
                this.activePanel = this.firstPanel;
            }
        } else if (this.layoutMode == 0 || this.layoutMode == 2) {
            this.secondPanel.setActive(true);
            this.firstPanel.setActive(false);
            this.activePanel = this.secondPanel;
        }

    }

    public final ListItem getSelectedItem() {
        return this.activePanel.getTarget();
    }
}
