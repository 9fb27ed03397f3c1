/*
 * A singleton panel that shows a progress bar until the task's cooldownMs has elapsed since start,
 * then sends one packet 8229. The packet carries the phase set in start and the task owner's id.
 * start must be called before drawing, since drawContent reads the task and the start time. Any
 * direction key cancels: it shows floating text and destroys the panel without sending anything.
 */
package unnamed;

import com.ixrenia.mmorpg.wog.DialogManager;
import com.ixrenia.mmorpg.wog.GameState;
import javax.microedition.lcdui.Graphics;

public final class GatherScreen
extends Panel2 {
    private SceneEntity task;
    private long startTime = 0;
    /**
     * Starts at 3 and is reset to 0 by start; this value is written as the packet's first byte.
     */
    private byte phase = 3;
    private static GatherScreen instance;

    public static GatherScreen getInstance() {
        if (instance == null) {
            instance = new GatherScreen();
        }
        return instance;
    }

    public final void start(SceneEntity sceneEntity, byte by2) {
        this.task = sceneEntity;
        this.phase = 0;
        this.startTime = System.currentTimeMillis();
    }

    /**
     * Clearing instance makes the next getInstance build a new panel.
     */
    public final void destroy() {
        super.destroy();
        instance = null;
    }

    public final void onSelect(int n2) {
    }

    public final void onHide() {
    }

    public final void onKey(int n2) {
        switch (n2) {
            // Key codes -1 to -4 all cancel.
            case -4:
            case -3:
            case -2:
            case -1: {
                CombatEvent.showFloatText(SceneMap.getInstance().getFocus(), "采集被中断", 16711680);
                this.destroy();
                break;
            }
        }
    }

    public final void drawContent(Graphics graphics) {
        int n2;
        // Elapsed time is narrowed to int. For example, 1500 ms after start with a cooldown of
        // 3000, the bar is drawn at half.
        if ((n2 = (int)(System.currentTimeMillis() - this.startTime)) < this.task.cooldownMs) {
            UiDraw.drawOutlinedText(graphics, 12058480, 255, GameTextTranslator.getInstance().translate("采集中"), 120, 240 - UiConstants.lineHeight, 17);
            UiDraw.drawProgressBar(graphics, 4465152, 12058480, 255, 80, 240, 80, 0, n2, (int)this.task.cooldownMs);
            return;
        }
        // Reached on the first frame at or past the cooldown. The panel is destroyed before the
        // packet is built.
        this.destroy();
        byte by2 = this.phase;
        long l2 = this.task.owner.id;
        int n3 = -1;
        int n4 = -1;
        long l3 = l2;
        byte by3 = by2;
        // Starts the dialog timeout before sending. The packet is the phase byte, the owner id,
        // two shorts of -1 and a false flag.
        DialogManager.getInstance().startTimeout();
        OutgoingPacket packetWriter = new OutgoingPacket(8229);
        try {
            packetWriter.stream().writeByte(by3);
            packetWriter.stream().writeLong(l3);
            packetWriter.stream().writeShort(n3);
            packetWriter.stream().writeShort(n4);
            packetWriter.stream().writeBoolean(false);
            GameState.getInstance().gameClient.send(packetWriter.toBytes());
        }
        catch (Exception exception) {
        }
        // Closed after the try, whether or not the send threw.
        packetWriter.close();
    }

    public final void onPointer(int n2, int n3) {
    }
}
