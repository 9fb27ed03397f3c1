/*
 * Shows the defeat screen with one to three revive buttons and sends the chosen revive code to the
 * server. The buttons depend on two GameState flags, autoFight and vibrateEnabled, which onKey and
 * paintContent read on every call, so one selected index maps to different codes in different
 * modes. The last button is present in every mode and always sends 2. onHide clears the singleton,
 * so the next menu starts with the selection at 0.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public final class ReviveMenu extends Panel2 implements Screen {

    private ScrollPanel view = new ScrollPanel();
    private static ReviveMenu instance = null;
    /**
     * Index of the highlighted button, from 0 up to one less than the number of buttons in the
     * current mode.
     */
    private byte selected = 0;
    /**
     * Height of the wrapped message at the painted width. 0 means not yet measured, and the first
     * paint fills it in.
     */
    private int messageHeight = 0;
    private char[] message = "复活后的状态因复活地点不同而有所差异.".toCharArray();

    public static ReviveMenu getInstance() {
        if (instance == null) {
            instance = new ReviveMenu();
        }
        return instance;
    }

    private ReviveMenu() {
        // Two fixed lines, plus the message measured at 230 pixels, plus half a line of padding.
        int fixedHeight = UiConstants.lineHeight << 1;
        int textHeight = ItemGridPanel.measureRichHeight(UiConstants.font, this.message, 230, UiConstants.lineHeight) + UiConstants.lineHeight / 2;
        UiUtil.layoutPanel(this.view, 230, -1, fixedHeight + textHeight, 0, 0);
        this.view.setListener(this);
    }

    public final void onSelect(int index) {
        this.view.setScrollState((byte) 0);
    }

    public final void onHide() {
        instance = null;
    }

    public final void onKey(int key) {
        switch (key) {
            default:
                break;
            case -6:
            case -5:
                // Maps the selection to a revive code. With both flags the index is sent as it is
                // (0, 1 or 2). autoFight alone sends 0 or 2, vibrateEnabled alone sends 1 or 2,
                // and with neither flag the only button sends 2. In every case the menu closes
                // afterwards.
                if (com.ixrenia.mmorpg.wog.GameState.getInstance().autoFight) {
                    if (com.ixrenia.mmorpg.wog.GameState.getInstance().vibrateEnabled) {
                        sendChoice(this.selected);
                    } else if (this.selected == 0) {
                        sendChoice((byte) 0);
                    } else if (this.selected == 1) {
                        sendChoice((byte) 2);
                    }
                } else if (com.ixrenia.mmorpg.wog.GameState.getInstance().vibrateEnabled) {
                    if (this.selected == 0) {
                        sendChoice((byte) 1);
                    } else if (this.selected == 1) {
                        sendChoice((byte) 2);
                    }
                } else if (this.selected == 0) {
                    sendChoice((byte) 2);
                }
                destroy();
                break;
            case -4:
                // Moves right and clamps to the last button: index 0 with neither flag, 1 with one
                // flag, 2 with both.
                this.selected = (byte) (this.selected + 1);
                if (!com.ixrenia.mmorpg.wog.GameState.getInstance().autoFight) {
                    if (!com.ixrenia.mmorpg.wog.GameState.getInstance().vibrateEnabled) {
                        if (this.selected > 0) {
                            this.selected = 0;
                            break;
                        }
                    } else if (this.selected > 1) {
                        this.selected = 1;
                        break;
                    }
                } else if (!com.ixrenia.mmorpg.wog.GameState.getInstance().vibrateEnabled) {
                    if (this.selected > 1) {
                        this.selected = 1;
                        break;
                    }
                } else if (this.selected > 2) {
                    this.selected = 2;
                    break;
                }
                break;
            case -3:
                // Moves left and never goes below 0.
                this.selected = (byte) (this.selected - 1);
                if (this.selected < 0) {
                    this.selected = 0;
                    break;
                }
                break;
            // Vertical keys do nothing, since all buttons share one row.
            case -2:
            case -1:
                break;
        }
    }

    /**
     * Opens the home screen first, then sends request 8456 holding the single choice byte; a write
     * or send failure is ignored.
     */
    private static void sendChoice(byte choice) {
        ScreenManager.getInstance().openHome();
        OutgoingPacket out = new OutgoingPacket(8456);
        try {
            out.stream().writeByte(choice);
            com.ixrenia.mmorpg.wog.GameState.getInstance().gameClient.send(out.toBytes());
        } catch (IOException e) {
        }
    }

    public final void drawContent(Graphics g) {
        this.view.paint(g);
    }

    public final void onPointer(int x, int y) {
    }

    public final void paintBottomBar(Graphics g, short x, short y, short w, short h) {
    }

    public final void paintTitle(Graphics g, short x, short y, short w) {
        UiDraw.drawWhiteShadowText(g, GameTextTranslator.getInstance().translate("很遗憾,您战败了"), x + w / 2, y, 17);
    }

    public final void paintContent(Graphics g, short x, short y, short width, short height, int scrollOffset) {
        short yPos = (short) (y + scrollOffset);

        // Draw instruction
        UiDraw.drawShadowText(g, 11848669, GameTextTranslator.getInstance().translate("请选择复活的地点："), x, yPos, 20);
        yPos = (short) (yPos + UiConstants.lineHeight);

        // Draw message text
        if (this.messageHeight == 0) {
            // Measured once at the actual content width, which can differ from the 230 pixels used
            // to size the panel.
            this.messageHeight = ItemGridPanel.measureRichHeight(UiConstants.font, this.message, width, UiConstants.lineHeight);
        }
        ItemGridPanel.drawWrappedText(g, 16777215, this.message, x, yPos, width, height, UiConstants.lineHeight, scrollOffset);
        yPos = (short) (yPos + this.messageHeight);

        // Draw revive options based on mode
        if (com.ixrenia.mmorpg.wog.GameState.getInstance().autoFight) {
            if (com.ixrenia.mmorpg.wog.GameState.getInstance().vibrateEnabled) {
                // Auto-fight + Vibrate enabled: 3 options
                byte[] buttonSize1 = UiDraw.drawTitledBox(g, this.selected == 0, GameTextTranslator.getInstance().translate("回主城"), x, yPos, 0);
                byte[] buttonSize2 = UiDraw.drawTitledBox(g, this.selected == 1, GameTextTranslator.getInstance().translate("去复活点"), x + (buttonSize1[0] + 2), yPos, 0);
                UiDraw.drawTitledBox(g, this.selected == 2, GameTextTranslator.getInstance().translate("原地复活"), x + (buttonSize1[0] + 2) + (buttonSize2[0] + 2), yPos, 0);
            } else {
                // Auto-fight only: 2 options
                byte[] buttonSize1 = UiDraw.drawTitledBox(g, this.selected == 0, GameTextTranslator.getInstance().translate("回主城"), x, yPos, 0);
                UiDraw.drawTitledBox(g, this.selected == 1, GameTextTranslator.getInstance().translate("原地复活"), x + (buttonSize1[0] + 2), yPos, 0);
            }
        } else {
            if (com.ixrenia.mmorpg.wog.GameState.getInstance().vibrateEnabled) {
                // Vibrate enabled: 2 options
                byte[] buttonSize1 = UiDraw.drawTitledBox(g, this.selected == 0, GameTextTranslator.getInstance().translate("去复活点"), x, yPos, 0);
                UiDraw.drawTitledBox(g, this.selected == 1, GameTextTranslator.getInstance().translate("原地复活"), x + (buttonSize1[0] + 2), yPos, 0);
            } else {
                // Default: 1 option
                UiDraw.drawTitledBox(g, this.selected == 0, GameTextTranslator.getInstance().translate("原地复活"), x, yPos, 0);
            }
        }
    }

    public final void setListener(ScreenListener2 listener) {
    }

    public final void setActive(boolean active) {
    }

    public final boolean isModal() {
        return false;
    }

    public final ListItem getTarget() {
        return null;
    }

    public final int getMinWidth() {
        return 0;
    }

    public final int getMinHeight() {
        return 0;
    }
}
