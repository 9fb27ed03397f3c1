package com.ixrenia.mmorpg.wog;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

public class GameMidlet extends MIDlet {

    public void startApp() {
        // getCurrent is null only on the first start; on a resume the canvas already shown is
        // reused, so setMidlet and startGame run once.
        Displayable current = Display.getDisplay(this).getCurrent();

        if (current == null) {
            GameCanvas tmp = GameCanvas.getInstance();
            tmp.setMidlet(this);
            
            current = tmp;
            ((GameCanvas) current).startGame();
        }

        Display.getDisplay(this).setCurrent(current);
        
    }

    public void pauseApp() {
    }

    public void destroyApp(boolean unconditional) {
    }

    /**
     * Calls destroyApp itself because notifyDestroyed does not make the platform call it.
     */
    public void exitApp() {
        destroyApp(true);
        this.notifyDestroyed();
    }
}
