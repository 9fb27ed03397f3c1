/*
 * Lets the player type a guild name and then either search for it or browse without one. A byte
 * mode tracks which of three rows is highlighted: 0 is the name field, 1 the search button and 2
 * the browse button. Direction keys change the mode, and the confirm keys act on the current one.
 * Mode 0 opens a one-field InputForm whose result comes back through onChoice, while modes 1 and 2
 * send a string packet and close the screen. paintContent reads the same mode to highlight the
 * matching row.
 */
package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

import com.ixrenia.mmorpg.wog.GameCanvas;
import com.ixrenia.mmorpg.wog.PacketSender;

public final class GuildSearchScreen extends Panel2 implements ScreenListener, Screen {
    private ScrollPanel container;
    private String guildName;
    private byte mode;

    public GuildSearchScreen() {
        this.container = new ScrollPanel();
        this.guildName = "";
        // The screen starts on the name field, so the first confirm opens the input form.
        this.mode = 0;
        final int lineHeight = UiConstants.lineHeight;
        // Three text lines plus 5 pixels hold the label row, the input row and the button row.
        UiUtil.layoutPanel(this.container, 230, -1, 3 * lineHeight + 5, -1, 0);
        this.container.setListener(this);
    }

    @Override
    public final void onSelect(final int index) {
    }

    @Override
    public final void onHide() {
    }

    @Override
    public final void onKey(final int keyCode) {
        switch (keyCode) {
            case -7: {
                super.destroy();
                return;
            }
            case -6:
            case -5: {
                if (this.mode == 0) {
                    final String[] labels = {GameTextTranslator.getInstance().translate("请输入公会名称:") };
                    final String[] values = {this.guildName };
                    // The form allows at most 10 characters and is prefilled with the current
                    // name, so reopening it edits the earlier entry.
                    final int[] maxLengths = {10 };
                    final int[] inputModes = {0 };
                    final InputForm inputForm = new InputForm(GameTextTranslator.getInstance().translate("搜索公会"), labels, values, null, maxLengths, inputModes, false, this);
                    // The form replaces the current Displayable. The typed text comes back later
                    // through onChoice, because this screen passes itself as the form's listener.
                    Display.getDisplay(GameCanvas.getInstance().midlet).setCurrent(inputForm);
                    return;
                }
                if (this.mode == 1) {
                    // A name made only of spaces counts as empty, but an accepted name is sent
                    // untrimmed.
                    if (this.guildName.trim().length() <= 0) {
                        super.addChild(new PopupDialog("提示", GameTextTranslator.getInstance().translate("请输入公会名称")));
                        return;
                    }
                    PacketSender.sendStringPacket(this.guildName);
                    this.destroy();
                    return;
                }
                if (this.mode == 2) {
                    // Browse mode sends an empty string in place of a name.
                    PacketSender.sendStringPacket("");
                    this.destroy();
                }
                break;
            }
            case -4: {
                // Key -4 selects browse, keys -2 and -3 select the search button, and key -1
                // selects the name field. These keys only set the mode and do not repaint anything
                // themselves.
                this.mode = 2;
                return;
            }
            case -3:
            case -2: {
                this.mode = 1;
                return;
            }
            case -1: {
                this.mode = 0;
                return;
            }
            default: {
                break;
            }
        }
    }

    @Override
    public final void drawContent(final Graphics graphics) {
        this.container.paint(graphics);
    }

    @Override
    public final void onPointer(final int x, final int y) {
    }

    @Override
    public final void paintBottomBar(final Graphics graphics, final short x, final short y, final short width, final short height) {
        UiDraw.drawLeftRightLabels(graphics, GameTextTranslator.getInstance().translate("OK"), GameTextTranslator.getInstance().translate("CLOSE"), x, y, width, height);
    }

    @Override
    public final void paintTitle(final Graphics graphics, final short x, final short y, final short width) {
        UiDraw.drawWhiteShadowText(graphics, GameTextTranslator.getInstance().translate("搜索公会"), x + width / 2, y, 17);
    }

    @Override
    public final void paintContent(final Graphics graphics, final short x, final short y, final short width, final short height, final int offset) {
        // Anchor 20 is Graphics.TOP | Graphics.LEFT. Each later row is placed below the one before
        // it.
        UiDraw.drawShadowText(graphics, 11848669, GameTextTranslator.getInstance().translate("请输入公会名称："), x, y, 20);
        final short inputY = (short)(y + UiConstants.lineHeight);
        UiDraw.drawSelectableItemDefault(graphics, this.mode == 0, this.guildName, x, inputY, width - 20);
        // The buttons sit lineHeight plus 4 pixels under the input row. With lineHeight 16 and y
        // 0, the input row is at 16 and the buttons are at 36.
        final short buttonY = (short)(inputY + (UiConstants.lineHeight + 4));
        // The first element of drawTitledBox's returned array is used as the first button's width,
        // and 4 more pixels separate it from the second button.
        final int buttonOffset = UiDraw.drawTitledBox(graphics, this.mode == 1, GameTextTranslator.getInstance().translate("按条件搜索"), x, buttonY, 0)[0] + 4;
        UiDraw.drawTitledBox(graphics, this.mode == 2, GameTextTranslator.getInstance().translate("快速浏览"), x + buttonOffset, buttonY, 0);
    }

    @Override
    public final void setListener(final ScreenListener2 listener) {
    }

    @Override
    public final void setActive(final boolean active) {
    }

    @Override
    public final boolean isModal() {
        return false;
    }

    @Override
    public final ListItem getTarget() {
        return null;
    }

    @Override
    public final int getMinWidth() {
        return 0;
    }

    @Override
    public final int getMinHeight() {
        return 0;
    }

    @Override
    public final void onChoice(final String[] values, final String title, final Object source) {
        // Only the first value is read, matching the single field built in onKey. The stored name
        // is then shown by paintContent and sent in mode 1.
        this.guildName = values[0];
    }
}
