// Replacement for the Nokia UI API class of this name, which no registry serves:
// a MIDP 2 Canvas that shows in full-screen mode.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

/**
 * Lacks Nokia's soft-key constants, and addCommand works here, where Nokia's FullCanvas throws
 * IllegalStateException.
 */
public abstract class FullCanvas extends Canvas {

    protected FullCanvas() {
        setFullScreenMode(true);
    }
}
