/*
 * Guild creation panel with two selectable rows, the name field and the create button, tracked by
 * step and highlighted in paintContent. Keys -1 and -2 move between the rows. The confirm keys
 * either open an InputForm, whose onChoice callback stores the typed name, or send the name to the
 * server in packet 8260 after a blank-name check. requirement and minLevel are public and are used
 * here only to draw the conditions text.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

import com.ixrenia.mmorpg.wog.DialogManager;
import com.ixrenia.mmorpg.wog.GameCanvas;
import com.ixrenia.mmorpg.wog.GameState;

public final class GuildCreatePanel extends Panel2 implements ScreenListener, Screen {
    /**
     * Scroll container sized in the constructor, painted by drawContent, with this panel
     * registered as its listener.
     */
    private ScrollPanel panel = new ScrollPanel();
    /**
     * Starts empty, so confirming on the create row before a name is entered shows the blank-name
     * popup instead of sending.
     */
    private String guildName = "";
    public int requirement = 0;
    public short minLevel = 1;
    /**
     * 0 selects the name row and 1 the create row. Keys -1 and -2 set it, and paintContent
     * highlights the matching row.
     */
    private byte step = 0;

    public final void onSelect(int index) {
    }

    public GuildCreatePanel() {
        (new UiUtil()).layoutPanel(this.panel, 230, -1, UiConstants.lineHeight * 6, -1, 0);
        this.panel.setListener(this);
    }

    public final void onHide() {
    }

    public final void onKey(int key) {
        switch (key) {
            case -7:
                // Closes the panel without sending anything.
                super.destroy();
                return;
            case -6:
            case -5:
                // On the name row, shows a native input form prefilled with the current name. This
                // panel is passed as its listener, so onChoice receives the result.
                if (this.step == 0) {
                    String prompt = GameTextTranslator.getInstance().translate("请输入公会名称:");
                    InputForm form = new InputForm(GameTextTranslator.getInstance().translate("创建公会"), new String[]{prompt}, new String[]{this.guildName}, null, new int[]{10}, new int[]{0}, false, this);
                    Display.getDisplay(GameCanvas.getInstance().midlet).setCurrent(form);
                } else if (this.step == 1) {
                    // Trimming means a name of only spaces, such as "   ", is refused with a popup
                    // and nothing is sent.
                    if (this.guildName.trim().length() <= 0) {
                        super.addChild(new PopupDialog("提示", GameTextTranslator.getInstance().translate("请输入公会名称")));
                        return;
                    }

                    String name = this.guildName;
                    DialogManager.getInstance().startTimeout();
                    OutgoingPacket packet = new OutgoingPacket(8260);

                    try {
                        packet.stream().writeUTF(name);
                        GameState.getInstance().gameClient.send(packet.toBytes());
                    } catch (IOException e) {
                    }

                    // Placed after the try, so the packet is closed even when writing or sending
                    // threw an IOException.
                    packet.close();
                    return;
                }
            // A step other than 0 or 1 falls through from the confirm case to here and does
            // nothing.
            case -4:
                return;
            case -3:
                return;
            case -2:
                this.step = 1;
                return;
            case -1:
                this.step = 0;
                return;
            default:
        }
    }

    public final void drawContent(Graphics g) {
        this.panel.paint(g);
    }

    public final void onPointer(int x, int y) {
    }

    public final void paintBottomBar(Graphics g, short x, short y, short width, short height) {
        UiDraw.drawLeftRightLabels(g, GameTextTranslator.getInstance().translate("OK"), GameTextTranslator.getInstance().translate("CLOSE"), x, y, width, height);
    }

    public final void paintTitle(Graphics g, short x, short y, short width) {
        UiDraw.drawWhiteShadowText(g, GameTextTranslator.getInstance().translate("创建工会"), x + width / 2, y, 17);
    }

    public final void paintContent(Graphics g, short x, short y, short width, short height, int offset) {
        UiDraw.drawShadowText(g, 11848669, GameTextTranslator.getInstance().translate("请输入公会名称："), x, y, 20);
        // Each row moves y down by one line height, narrowed back to short because the parameter
        // is a short.
        y = (short) (y + UiConstants.lineHeight);
        // Highlighted while step is 0, drawn 20 pixels narrower than the content width.
        UiDraw.drawSelectableItemDefault(g, this.step == 0, this.guildName, x, y, width - 20);
        y = (short) (y + UiConstants.lineHeight);
        UiDraw.drawShadowText(g, 11848669, GameTextTranslator.getInstance().translate("创建公会需要以下条件："), x, y, 20);
        y = (short) (y + UiConstants.lineHeight);
        // Cost text built from requirement by UiUtil and drawn in white as rich text.
        String cost = (new UiUtil()).costText(this.requirement);
        ItemGridPanel.drawRichText(g, 16777215, cost.toCharArray(), x, y, width, 0);
        String levelText = new StringBuffer().append("角色等级达到").append(this.minLevel).append("级以上").toString();
        y = (short) (y + UiConstants.lineHeight);
        ItemGridPanel.drawRichText(g, 11848669, levelText.toCharArray(), x, y, width, 0);
        y = (short) (y + UiConstants.lineHeight);
        // The create button, highlighted while step is 1.
        UiDraw.drawTitledBox(g, this.step == 1, GameTextTranslator.getInstance().translate("开始创建公会"), x, y, 0);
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

    public final int getMinHeight() {
        return 0;
    }

    public final int getMinWidth() {
        return 0;
    }

    /**
     * Receives the result of the InputForm opened in onKey. Only the first value is used because
     * the form has one prompt.
     */
    public final void onChoice(String[] values, String command, Object source) {
        this.guildName = values[0];
    }
}
