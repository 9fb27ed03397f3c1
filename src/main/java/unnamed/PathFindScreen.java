/*
 * A panel listing currently available quests. Up and down keys move through the list and -7 closes
 * it. The select keys open a FIND PATH or CANCEL overlay, but only for a quest with status 0 and
 * displayType 1. Choosing FIND PATH looks up the nearest actor whose type matches the quest's
 * flags. If one exists, a PathMoveTask thread walks to its position; otherwise the code is sent to
 * the server. The panel then closes.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import com.ixrenia.mmorpg.wog.PacketSender;

public final class PathFindScreen
extends Panel2
implements Screen, ActionListener {
    private ScrollableList menuList;
    private ScrollPanel mainPanel = new ScrollPanel();

    public PathFindScreen(Vector vector) {
        // The main panel reports its actions back to this screen, so its menu items arrive in
        // onAction.
        UiUtil.layoutPanel(this.mainPanel, 230, -1, 500, -1, 0);
        this.mainPanel.setListener(this);
        this.menuList = new ScrollableList(vector);
        this.menuList.setFocused(true);
    }

    public final void onSelect(int n2) {
    }

    public final void onHide() {
    }

    public final void onKey(int n2) {
        switch (n2) {
            case -7: {
                this.destroy();
                return;
            }
            case -4: {
                return;
            }
            // Key -2 maps to list key 1 and key -1 to list key 0.
            case -2: {
                this.menuList.handleKey((byte)1);
                return;
            }
            case -1: {
                this.menuList.handleKey((byte)0);
                return;
            }
            case -3: {
                return;
            }
            // Both select keys do nothing unless the target is a quest with status 0 and
            // displayType 1.
            case -6:
            case -5: {
                Quest quest;
                ListItem listItem = this.menuList.getTarget();
                if (listItem instanceof Quest && (quest = (Quest)listItem.getData()).status == 0 && quest.displayType == 1) {
                    super.clearOverlay();
                    // The quest's flags travel as the KeyedValue code, which onAction uses as the
                    // actor type.
                    super.addMessage((byte)1, GameTextTranslator.getInstance().translate("FIND PATH"), this, new KeyedValue(quest.flags, quest.failText));
                    super.addMessage((byte)1, GameTextTranslator.getInstance().translate("CANCEL"), this, null);
                    super.setOverlayVisible(true);
                }
            }
        }
    }

    public final void drawContent(Graphics graphics) {
        this.mainPanel.paint(graphics);
    }

    public final void onPointer(int n2, int n3) {
    }

    public final void paintBottomBar(Graphics graphics, short s2, short s3, short s4, short s5) {
        ListItem listItem;
        // Soft-key labels are drawn only while a quest is targeted.
        if ((listItem = this.menuList.getTarget()) instanceof Quest) {
            UiDraw.drawLeftRightLabels(graphics, GameTextTranslator.getInstance().translate("OPTIONS"), GameTextTranslator.getInstance().translate("CLOSE"), s2, s3, s4, s5);
        }
    }

    public final void paintTitle(Graphics graphics, short s2, short s3, short s4) {
        UiDraw.drawWhiteShadowText(graphics, GameTextTranslator.getInstance().translate("\u5f53\u524d\u53ef\u63a5\u53d7\u7684\u4efb\u52a1"), s2 + s4 / 2, s3, 17);
    }

    public final void paintContent(Graphics graphics, short n2, short n3, short n4, short n5, int n6) {
        // Bounds are reapplied on every paint, so the list follows whatever rectangle the caller
        // passes.
        this.menuList.setBounds(n2, n3, n4, n5);
        this.menuList.paint(graphics);
    }

    public final void setListener(ScreenListener2 listener) {
    }

    public final void setActive(boolean bl) {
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

    public final void onAction(MenuItem menuItem) {
        Actor actor;
        KeyedValue keyedValue;
        // The overlay is cleared for every action, CANCEL included. Only FIND PATH does anything
        // further.
        super.clearOverlay();
        if (GameTextTranslator.getInstance().translate("FIND PATH").equals(menuItem.getLabel())) {
            if ((keyedValue = (KeyedValue)menuItem.getData()) == null) {
                return;
            }
            if ((actor = SceneMap.getInstance().nearestOfType(keyedValue.code)) != null) {
                short s4 = actor.getPosition()[0];
                short s3 = actor.getPosition()[1];
                // For a host of kind 2 the target x is moved 16 to the right.
                if (actor.getHost().getKind() == 2) {
                    s4 = (short)(s4 + 16);
                }
                // Pathing runs on its own thread so this handler returns at once.
                new Thread(new PathMoveTask(s4, s3)).start();
            } else {
                // With no matching actor in the scene, the code is sent to the server instead.
                PacketSender.sendIntPacket(keyedValue.code);
            }
            this.destroy();
        }
    }
}
