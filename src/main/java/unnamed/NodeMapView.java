/*
 * Draws a scrollable map of linked nodes, and lets keys 0 to 3 walk between them. Each Combatant
 * in the vector serves as a node. Its level is the id, defense and speed are the x and y offsets,
 * experience and attack are ids it draws lines to, and hitRate, evasion, maxHp and hp are the ids
 * reached by keys 0 to 3. selectedId and scrollOffset are shared by paint, handleKey and
 * getTarget. paint centres nodes with contentWidth, which refresh computes and setBounds triggers.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class NodeMapView implements Panel {
    private Vector nodes;
    private short viewX = 0;
    private short viewY = 0;
    private short viewWidth = 176;
    private short viewHeight = 40;
    private boolean highlightEnabled = false;
    private short contentWidth;
    private short contentHeight;
    private int selectedId = 0;
    private short focusX;
    private short focusY;
    private int scrollOffset = 0;
    private int pendingOffset = 0;
    private String title = "";

    public NodeMapView(Vector nodes) {
        this.nodes = nodes;
        // An empty vector leaves selectedId at 0, so handleKey and getTarget find no node.
        if (nodes.size() > 0) {
            selectedId = ((Combatant)this.nodes.firstElement()).level;
        }
    }

    public final void setTitle(String title) { this.title = title; }
    public final String getTitle() { return title; }

    public final void setBounds(int x, int y, int width, int height) {
        viewX = (short)x;
        viewY = (short)y;
        viewWidth = (short)width;
        viewHeight = (short)height;
        refresh();
    }

    public final void paint(Graphics graphics) {
        int clipX = graphics.getClipX();
        int clipY = graphics.getClipY();
        int clipWidth = graphics.getClipWidth();
        int clipHeight = graphics.getClipHeight();
        // Drawing is clipped to the view rectangle. The caller's clip is restored before the
        // scroll bar is drawn.
        graphics.setClip(viewX, viewY, viewWidth, viewHeight);
        // All links are drawn in a first pass, so the node boxes of the second pass cover the line
        // ends.
        for (byte idx = 0; idx < nodes.size(); idx++) {
            Combatant node = (Combatant)nodes.elementAt(idx);
            drawLink(graphics, node, node.experience);
            drawLink(graphics, node, node.attack);
        }
        for (byte idx = 0; idx < nodes.size(); idx++) {
            Combatant node = (Combatant)nodes.elementAt(idx);
            // Boxes are 16 pixels, offset by half the content width. For example, defense 20,
            // viewX 0 and contentWidth 116 give x = 20 + 58 - 8 = 70.
            int x = node.defense + viewX + contentWidth / 2 - 8;
            int y = node.speed + viewY + 2 + scrollOffset;
            UiDraw.fillColorRect(graphics, 0x1C2D3F, x, y, 16, 16);
            UiDraw.drawColorRect(graphics, 0xA49FBD, x, y, 16, 16);
            node.renderIcon(graphics, x + 1, y + 1, -1);
            if (highlightEnabled && node.level == selectedId) {
                UiDraw.drawSelectionFrame(graphics, x, y, 16, 16);
            }
        }
        graphics.setClip(clipX, clipY, clipWidth, clipHeight);
        UiDraw.drawScrollBar(graphics, viewX + viewWidth - 6, viewY + 1, contentHeight, viewHeight - 2, -scrollOffset);
    }

    private void drawLink(Graphics graphics, Combatant node, int id) {
        Combatant target;
        // An id of 0 or less means no link, and an id with no matching node is skipped. Lines join
        // the box centres.
        if (id > 0 && (target = findNode(id)) != null) {
            int x1 = node.defense + viewX + contentWidth / 2;
            int y1 = node.speed + viewY + 8 + scrollOffset;
            int x2 = target.defense + viewX + contentWidth / 2;
            int y2 = target.speed + viewY + 8 + scrollOffset;
            graphics.setColor(0xA49FBD);
            graphics.drawLine(x1, y1, x2, y2);
        }
    }

    private Combatant findNode(int id) {
        for (byte idx = 0; idx < nodes.size(); idx++) {
            Combatant node;
            if ((node = (Combatant)nodes.elementAt(idx)).level == id) {
                return node;
            }
        }
        return null;
    }

    public final void refresh() {
        short maxWidth = 0;
        short maxHeight = 0;
        for (byte idx = 0; idx < nodes.size(); idx++) {
            Combatant node = (Combatant)nodes.elementAt(idx);
            // The content size is the largest offset plus one 16-pixel box.
            if (maxWidth < node.defense) {
                maxWidth = node.defense;
            }
            if (maxHeight < node.speed) {
                maxHeight = node.speed;
            }
        }
        contentWidth = (short) (maxWidth + 16);
        contentHeight = (short) (maxHeight + 16);
    }

    public final boolean handleKey(byte key) {
        Combatant node;
        if ((node = findNode(selectedId)) == null) {
            return false;
        }
        // Returns false when there is no neighbour in that direction or the key is outside 0 to 3,
        // so the caller can handle the key itself.
        switch (key) {
        case 0: {
            return moveTo(node.hitRate, key);
        }

        case 1: {
            return moveTo(node.evasion, key);
        }

        case 2: {
            return moveTo(node.maxHp, key);
        }

        case 3: {
            return moveTo(node.hp, key);
        }

        default: {
            return false;
        }
        }
    }

    private boolean moveTo(int id, byte direction) {
        if (id <= 0) {
            return false;
        }
        Combatant node;
        if ((node = findNode(id)) == null) {
            return false;
        }
        selectedId = node.level;
        Combatant target = findNode(selectedId);
        // The focus point is the node's offsets inset by 2, with the current scroll applied, and
        // getCoords returns it.
        focusX = (short)(target.defense + viewX + 2);
        focusY = (short)(target.speed + viewY + 2 + scrollOffset);
        int y = node.speed + viewY + 2;
        // scroll by one row when the selected node leaves the visible area
        if (direction == 1) {
            if (y + 16 + scrollOffset > viewY + viewHeight) {
                scrollOffset -= 27;
            }
        } else if (direction == 0 && y + scrollOffset < viewY) {
            scrollOffset += 27;
        }
        return true;
    }

    /**
     * Gaining focus turns the highlight on and resets the selection to the first node.
     */
    public final void setFocused(boolean focused) {
        highlightEnabled = focused;
        if (nodes != null && nodes.size() > 0 && focused) {
            selectedId = ((Combatant)nodes.elementAt(0)).level;
        }
    }

    public final boolean isHighlightEnabled() {
        return highlightEnabled;
    }

    public final ListItem getTarget() {
        return findNode(selectedId);
    }

    /**
     * The focus coordinates stay 0 until the first successful move.
     */
    public final short[] getCoords() {
        short[] coords;
        return coords = new short[] {focusX, focusY};
    }

}
