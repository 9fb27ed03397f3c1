// Titled message screen for server notices (MessageQueue, MailBox) and prompts: type 7 paths to a quest, 25 offers a teleport.
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import com.ixrenia.mmorpg.wog.GameState;
import com.ixrenia.mmorpg.wog.PacketSender;

/**
 * A notice pushed as a screen, titled with sender. Type 7 asks whether to path to the quest in
 * task and, on confirm, opens the quest's target menu. Type 25 suggests a world teleport to the
 * route's destination map (GameState.tempCounter); refusing walks on along the route. Every other
 * type is a plain notice closed with OK or back; the public argument fields keep the extra values
 * the server sent with it.
 */
public final class PopupDialog2 extends Panel2 implements Screen, ActionListener, ResultCallback {
    public Quest task;
    public String sender;
    public String content;
    public byte byteArg;
    public short shortParam;
    public short targetId;
    public long targetKey;
    public byte optionByte;
    public boolean optionFlag;
    public int itemUid;
    public int amount;
    public boolean gain;
    /**
     * With a positive duration the notice closes itself duration ms after createdAt.
     */
    public long createdAt;
    public int duration;
    public int intArg;
    public short shortArg;
    private byte type;
    /**
     * 220 px by default. Only the (title, content, wide) constructor narrows it, to 160.
     */
    private int width = 220;
    private char[] text;
    private ScrollPanel listView = new ScrollPanel();

    /**
     * sender and content are set by the caller before the notice is first painted.
     */
    public PopupDialog2(byte type) {
        this.type = type;
    }

    public PopupDialog2(byte type, String title, String content) {
        this.type = type;
        this.sender = title;
        this.content = content;
    }

    /**
     * The notice shown over the server list after login: wide uses the full 220 px form, otherwise
     * the narrow 160 px one.
     */
    public PopupDialog2(String title, String content, boolean wide) {
        // This constructor leaves type at 0, so the result is a plain notice closed with OK or
        // back.
        this.sender = title;
        this.content = content;
        if (!wide) {
            this.width = 160;
        }
    }

    /**
     * Each row of the list is shown as one more line under the content.
     */
    public PopupDialog2(String title, String content, Vector list) {
        // List notices are type 1, a plain notice.
        this.type = 1;
        this.sender = title;
        // content must not be null here, since StringBuffer(String) throws on null.
        StringBuffer sb = new StringBuffer(content);
        for (int i = 0; i < list.size(); i++) {
            sb.append("<br>").append(((ListItem) list.elementAt(i)).getTitle());
        }
        this.content = sb.toString();
    }

    /**
     * Layout waits for the first paint, so fields set after construction are used; content must be
     * non-null by then. The measured height plus 1 is passed as both height arguments.
     */
    private void layout() {
        this.text = this.content.toCharArray();
        int height = 1 + ItemGridPanel.measureRichHeight(UiConstants.font, this.text, this.width, UiConstants.lineHeight);
        UiUtil.layoutPanel(this.listView, this.width, -1, height, -1, height);
        this.listView.setListener(this);
    }

    public final void onKey(int key) {
        switch (key) {
            case -1:
                this.listView.setScrollState((byte) 1);
                return;
            case -2:
                this.listView.setScrollState((byte) 2);
                return;
            case -5:
            case -6:
                // A type 7 notice with no task falls through to a plain close.
                if (this.type == 7 && this.task != null) {
                    // A marked player gets a warning and the notice stays open.
                    if (((PlayerData) SceneMap.getInstance().getFocus().getHost()).marked) {
                        super.addChild(new PopupDialog("\u8B66\u544A", "\u60A8\u6B63\u5728\u6446\u644A\u4E2D\uFF0C\u4E0D\u80FD\u5BFB\u5F84\uFF01"));
                        return;
                    }
                    // This screen is passed as both listener arguments, and the chosen target
                    // comes back through onAction.
                    QuestPanel.addQuestCommands(this.task, this, this);
                    return;
                }
                if (this.type == 25) {
                    // onResult matches dialog.tag against 世界传送, the same text given here, so the
                    // two must change together. The notice stays open until the answer arrives.
                    new ShopPurchase((byte) 2, this, "世界传送", "世界传送", "确认传送到目的地图吗?", this).showBuyPrompt(GameState.getInstance().chatPanel);
                    return;
                }
                this.destroy();
                return;
            case -7:
                // Refusing the teleport keeps walking along the cached route.
                if (this.type == 25) {
                    UiUtil.continueMove();
                }
                this.destroy();
                return;
        }
    }

    /**
     * Target menu built by QuestPanel.addQuestCommands: kind 110 walks to the nearest actor of the
     * chosen type, or asks the server for its position when none is on this map.
     */
    public final void onAction(MenuItem item) {
        super.clearOverlay();
        // Only kind 110 is acted on, but every choice closes the notice.
        if (item.getKind() == 110) {
            KeyedValue kv = (KeyedValue) item.getData();
            if (kv != null) {
                Actor actor = SceneMap.getInstance().nearestOfType(kv.code);
                if (actor != null) {
                    short targetX = actor.getPosition()[0];
                    short targetY = actor.getPosition()[1];
                    if (actor.getHost().getKind() == 2) {
                        // Kind 2 targets are approached 16 pixels, one cell, to the right of their
                        // position.
                        targetX = (short) (targetX + 16);
                    }
                    new Thread(new PathMoveTask(targetX, targetY)).start();
                } else {
                    // When no such actor is on this map, the code is sent to the server instead.
                    PacketSender.sendIntPacket(kv.code);
                }
            }
        }
        this.destroy();
    }

    public final void onResult(Dialog dialog) {
        if ("世界传送".equals(dialog.tag)) {
            // Only a TRUE answer sends the teleport; either answer closes the notice. Results with
            // any other tag leave it open.
            if (dialog.getResult()[0] == UiConstants.TRUE) {
                // The destination map is taken from GameState.tempCounter.
                PacketSender.sendPositionPacket(3, 0L, 0, GameState.getInstance().tempCounter);
            }
            this.destroy();
        }
    }

    public final void onSelect(int index) {
        // Any select code resets the scroll state to 0.
        this.listView.setScrollState((byte) 0);
    }

    public final void drawContent(Graphics g) {
        if (this.text == null) {
            this.layout();
        }
        this.listView.paint(g);
        // The timeout is checked after painting, so the last frame still draws. createdAt must be
        // set whenever duration is positive, or the notice closes on its first paint.
        if (this.duration > 0 && System.currentTimeMillis() - this.createdAt > this.duration) {
            this.destroy();
        }
    }

    public final void onPointer(int x, int y) {
    }

    public final void onHide() {
    }

    public final void paintTitle(Graphics g, short x, short y, short width) {
        // A null or blank sender draws no title.
        if (this.sender != null && this.sender.trim().length() > 0) {
            UiDraw.drawWhiteShadowText(g, this.sender, x + width / 2, y, 17);
        }
    }

    public final void paintContent(Graphics g, short x, short y, short width, short height, int scrollOffset) {
        ItemGridPanel.drawWrappedText(g, 0xffffff, this.text, x, y, width, height, UiConstants.lineHeight, scrollOffset);
    }

    public final void paintBottomBar(Graphics g, short x, short y, short width, short height) {
        if (this.type == 7) {
            UiDraw.drawLeftRightLabels(g, "寻径", GameTextTranslator.getInstance().translate("CANCEL"), x, y, width, height);
        } else if (this.type == 25) {
            UiDraw.drawLeftRightLabels(g, "传送", GameTextTranslator.getInstance().translate("CANCEL"), x, y, width, height);
        } else {
            // Plain notices label only OK. -7 still closes them even though the right label is
            // empty.
            UiDraw.drawLeftRightLabels(g, GameTextTranslator.getInstance().translate("OK"), "", x, y, width, height);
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
