// Replacement for the Nokia UI API type of this name, which no registry serves:
// drawImage with a flip or rotation, done through MIDP 2's Graphics.drawRegion.
// Manipulation flags: 8192 flips horizontally, 16384 flips vertically (applied first),
// 90, 180 and 270 rotate counter-clockwise by that many degrees.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Only drawImage is offered, in a final class; Nokia's DirectGraphics is an interface that also
 * declares pixel, triangle and polygon methods.
 */
public final class DirectGraphics {

    private static final int FLIP_HORIZONTAL = 8192;
    private static final int FLIP_VERTICAL = 16384;

    private final Graphics graphics;

    DirectGraphics(Graphics graphics) {
        this.graphics = graphics;
    }

    public void drawImage(Image image, int x, int y, int anchor, int manipulation) {
        boolean flipH = (manipulation & FLIP_HORIZONTAL) != 0;
        boolean flipV = (manipulation & FLIP_VERTICAL) != 0;
        int counterClockwise = (manipulation & ~(FLIP_HORIZONTAL | FLIP_VERTICAL)) % 360;
        // A vertical flip is a horizontal flip turned by 180 degrees.
        boolean mirror = flipH != flipV;
        int clockwise = ((flipV ? 180 : 0) + 360 - counterClockwise) % 360;
        int transform;
        switch (clockwise) {
            case 90:
                transform = mirror ? Sprite.TRANS_MIRROR_ROT90 : Sprite.TRANS_ROT90;
                break;
            case 180:
                transform = mirror ? Sprite.TRANS_MIRROR_ROT180 : Sprite.TRANS_ROT180;
                break;
            case 270:
                transform = mirror ? Sprite.TRANS_MIRROR_ROT270 : Sprite.TRANS_ROT270;
                break;
            default:
                transform = mirror ? Sprite.TRANS_MIRROR : Sprite.TRANS_NONE;
        }
        graphics.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), transform, x, y,
                anchor == 0 ? Graphics.TOP | Graphics.LEFT : anchor);
    }
}
