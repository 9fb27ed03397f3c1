/*
 * Draws a loading view over a cover image with two progress bars and a wait message. The dialog
 * manager's timeout lasts as long as this screen: the constructor starts it and onHide clears it.
 * Each paint reads progress from static counters in the packet reader and the resource loaders.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.ixrenia.mmorpg.wog.DialogManager;

public final class LoadingScreen extends Panel2 {
    private Image cover;
    public String waitMessage = "等待服务器响应";

    public LoadingScreen() {
        try {
            // If the image can't be read, cover stays null and drawContent skips it.
            cover = Image.createImage("/images/240_320/cover.png");
        } catch (IOException e) {
        }
        DialogManager.getInstance().startTimeout();
    }

    public void onSelect(int item) {
    }

    public void onHide() {
        cover = null;
        DialogManager.getInstance().clearTimeout();
    }

    public void onKey(int key) {
    }

    public void drawContent(Graphics g) {
        UiDraw.fillColorRect(g, 1312515, 0, 0, 240, 320);
        if (cover != null) {
            g.drawImage(cover, 0, 0, 0);
        }

        DialogManager.getInstance().drawTimeoutIndicator(g);
        int barWidth;
        if (PacketReaderTask.lastPacketLength > 0) {
            // Scales the bytes read to a 220-pixel bar, e.g. 50 of 200 bytes gives 55 pixels; the
            // guard above avoids dividing by zero.
            barWidth = PacketReaderTask.bytesRead * 220 / PacketReaderTask.lastPacketLength;
            UiDraw.fillColorRect(g, 16776960, 10, 280, barWidth, 5);
            UiDraw.drawColorRect(g, 16711680, 10, 280, 220, 5);
        }

        // ResourceLoader counts take priority over ResourceManager counts, so at most one bar is
        // drawn on row 285.
        if (ResourceLoader.total > 0) {
            barWidth = ResourceLoader.current * 220 / ResourceLoader.total;
            UiDraw.fillColorRect(g, '\uff00', 10, 285, barWidth, 5);
            UiDraw.drawColorRect(g, 16711680, 10, 285, 220, 5);
        } else if (ResourceManager.totalLoads > 0) {
            barWidth = ResourceManager.loadedCount * 220 / ResourceManager.totalLoads;
            UiDraw.fillColorRect(g, '\uff00', 10, 285, barWidth, 5);
            UiDraw.drawColorRect(g, 16711680, 10, 285, 220, 5);
        }

        UiDraw.drawOutlinedText(g, 16711680, 16776960, waitMessage, 120, 293, 17);
    }

    public void onPointer(int x, int y) {
    }
}
