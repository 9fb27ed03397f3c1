// Replacement for the Nokia UI API class of this name, which no registry serves:
// hands out a DirectGraphics that draws on a MIDP 2 Graphics.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;

/**
 * Only getDirectGraphics is offered; Nokia's DirectUtils also creates images.
 */
public final class DirectUtils {

    private DirectUtils() {
    }

    public static DirectGraphics getDirectGraphics(Graphics g) {
        return new DirectGraphics(g);
    }
}
