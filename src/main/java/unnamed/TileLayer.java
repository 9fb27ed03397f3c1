/*
 * A TileLayer draws a list of tile and animation commands at offsets from a given point, taking
 * images and animations from the SceneMap caches.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

final class TileLayer {
    short tileId;
    short offsetX;
    short offsetY;
    short[] commands;

    TileLayer(final short tileId) {
        this.tileId = tileId;
    }

    // commands: triples of (ref, dx, dy); low bit of ref selects image tile (0) or animation (1)
    final void draw(final Graphics g, final int cx, final int cy, final boolean left) {
        // commands must be non-null; each pass consumes one triple, so its length is expected to
        // be a multiple of three.
        for (int i = 0; i < this.commands.length; i += 3) {
            final short ref = this.commands[i];
            final short dx = this.commands[i + 1];
            final short dy = this.commands[i + 2];
            final boolean isImage = (ref & 0x1) == 0x0;
            // For images the low three bits of key give the transform and the rest the tile id;
            // e.g. ref 82 is an image, key 41, transform 1, tile 5.
            final short key = (short) (ref >> 1);
            if (isImage) {
                final int transform = key & 0x7;
                final ItemSlot2 tileCell;
                // A tile or animation missing from its cache, or a tile without an icon, is
                // silently skipped.
                if ((tileCell = (ItemSlot2) SceneMap.getInstance().tiles.get(new Short((short) (key >> 3)))) != null) {
                    if (tileCell.icon != null) {
                        g.drawRegion(tileCell.icon, 0, 0, tileCell.icon.getWidth(), tileCell.icon.getHeight(), SceneMap.flipDirection(transform), cx + dx, cy + dy, 0);
                    }
                }
            } else {
                final SpriteAnimation spriteAnimation;
                if ((spriteAnimation = (SpriteAnimation) SceneMap.getInstance().animationCache.get(new Short(key))) != null) {
                    spriteAnimation.drawSequence(g, cx + dx, cy + dy, left);
                }
            }
        }
    }
}
