/*
 * Shows an activity screen made of four ScrollableLists grouped in a FocusGroup and fed from
 * GameState lists, and exchanges packets with the server about the selected entry. Construction
 * sends a request for the selected group unless told to skip, and drawContent repeats it whenever
 * the group reports being active and ready to scroll. Keys -6 and -5 open an overlay menu whose
 * choices return through onAction, which asks for details or starts travel to the activity. Hiding
 * clears the icon and selected index that GameState holds for paintContent and key 42.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;

import com.ixrenia.mmorpg.wog.DialogManager;
import com.ixrenia.mmorpg.wog.GameState;
import com.ixrenia.mmorpg.wog.PacketSender;

public final class ActivityScreen extends Panel2 implements Screen, ActionListener {
    private ScrollPanel panel = new ScrollPanel();
    private ScrollableList activityItem;
    private ScrollableList dailyItem;
    private ScrollableList hourlyItem;
    private ScrollableList weeklyItem;
    private FocusGroup list = new FocusGroup();

    /**
     * When skipRequest is true no packet goes out here, and the first request waits for the check
     * in drawContent.
     */
    public ActivityScreen(boolean skipRequest) {
        UiUtil.layoutPanel(panel, 230, -1, 500, -1, 0);
        panel.setListener(this);
        this.activityItem = new ScrollableList(GameState.getInstance().npcList);
        this.activityItem.setSeparator("正在进行的活动");
        this.list.addItem(this.activityItem);
        this.dailyItem = new ScrollableList(GameState.getInstance().monsterList);
        this.dailyItem.setSeparator("每日日常");
        this.list.addItem(this.dailyItem);
        this.hourlyItem = new ScrollableList(GameState.getInstance().itemList);
        this.hourlyItem.setSeparator("每日小时");
        this.list.addItem(this.hourlyItem);
        this.weeklyItem = new ScrollableList(GameState.getInstance().skillList);
        this.weeklyItem.setSeparator("每周");
        this.list.addItem(this.weeklyItem);
        if (!skipRequest) {
            requestReward();
        }
    }

    public final void onSelect(int paramInt) {
    }

    public final void onHide() {
        GameState.getInstance().iconImage = null;
        GameState.getInstance().selectedIndex = 0;
    }

    public final void onKey(int paramInt) {
        // Codes -4 and -3 reset the group before passing directions 3 and 2; whether or not
        // handleKey consumes them, nothing further happens.
        if (paramInt == -4) {
            this.list.reset(true);
            if (this.list.handleKey((byte)3)) {
                return;
            }
        } else if (paramInt == -3) {
            this.list.reset(true);
            if (this.list.handleKey((byte)2)) {
                return;
            }
        } else if (paramInt == -1) {
            this.list.handleKey((byte)0);
        } else if (paramInt == -2) {
            this.list.handleKey((byte)1);
        } else if (paramInt == -7) {
            destroy();
        } else if (paramInt == -6 || paramInt == -5) {
            ListItem listItem;
            // The menu opens only when the focused detail is an ActivityEntry; other details leave
            // the key unused.
            if ((listItem = this.list.getSelectedDetail()) instanceof ActivityEntry) {
                ActivityEntry activityEntry = (ActivityEntry)listItem;
                super.clearOverlay();
                super.addMessage((byte)0, GameTextTranslator.getInstance().translate("详情"), this, activityEntry);
                // The go-to entry carries a KeyedValue built from requiredLevel with the entry in
                // its data; onAction reads the KeyedValue's code as the actor type to travel to
                // and the entry for its status checks.
                KeyedValue keyedValue = new KeyedValue(activityEntry.requiredLevel, "");
                keyedValue.data = activityEntry;
                super.addMessage((byte)0, GameTextTranslator.getInstance().translate("前往"), this, keyedValue);
                // Cancel carries null data and matches no label in onAction, so choosing it only
                // clears the overlay.
                super.addMessage((byte)0, GameTextTranslator.getInstance().translate("CANCEL"), this, null);
                super.setOverlayVisible(true);
            }
        } else if (paramInt == 42 && GameState.getInstance().selectedIndex > 0) {
            try {
                DialogManager.getInstance().startTimeout();
                OutgoingPacket outgoingPacket = new OutgoingPacket(36873);
                outgoingPacket.stream().writeInt(GameState.getInstance().selectedIndex);
                outgoingPacket.send();
                return;
            } catch (IOException iOException) {
                return;
            }
        }
    }

    public final void drawContent(Graphics paramGraphics) {
        this.panel.paint(paramGraphics);
        // This check runs on every frame, so a request goes out in each frame where both
        // conditions hold.
        if (this.list.isActive() && this.list.isScrollReady())
            requestReward();
    }

    private void requestReward() {
        DialogManager.getInstance().startTimeout();
        OutgoingPacket outgoingPacket = new OutgoingPacket(8482);
        try {
            // The selected index is shifted down by one and narrowed to a byte: index 3 sends 2,
            // index 0 sends -1.
            outgoingPacket.stream().writeByte((byte)(this.list.getSelectedIndex() - 1));
            outgoingPacket.send();
        } catch (IOException iOException) {}
        // close runs after both success and failure, because the catch swallows the exception.
        outgoingPacket.close();
    }

    public final void onPointer(int paramInt1, int paramInt2) {
    }

    public final void paintBottomBar(Graphics paramGraphics, short paramShort1, short paramShort2, short paramShort3, short paramShort4) {
        // The options label is shown only when something is selected; otherwise only the close
        // label appears.
        if (this.list.getSelectedDetail() == null) {
            UiDraw.drawLeftRightLabels(paramGraphics, "",
                    GameTextTranslator.getInstance().translate("CLOSE"),
                    paramShort1, paramShort2, paramShort3, paramShort4);
        } else {
            UiDraw.drawLeftRightLabels(paramGraphics,
                    GameTextTranslator.getInstance().translate("OPTIONS"),
                    GameTextTranslator.getInstance().translate("CLOSE"),
                    paramShort1, paramShort2, paramShort3, paramShort4);
        }
    }

    public final void paintTitle(Graphics paramGraphics, short paramShort1, short paramShort2, short paramShort3) {
        UiDraw.drawWhiteShadowText(paramGraphics,
                GameTextTranslator.getInstance().translate("== 活 动 =="),
                paramShort1 + paramShort3 / 2, paramShort2, 17);
    }

    public final void paintContent(Graphics paramGraphics, short paramShort1, short paramShort2, short paramShort3, short paramShort4, int paramInt) {
        // The list is shortened by three text lines plus 5 pixels to leave room for the time and
        // count lines drawn beneath it.
        this.list.setBounds(paramShort1, paramShort2, paramShort3, paramShort4 - UiConstants.lineHeight * 3 - 5);
        this.list.paint(paramGraphics);
        ActivityEntry activityEntry;
        if ((activityEntry = (ActivityEntry)this.list.getSelectedDetail()) != null) {
            // text colour depends on the activity status: 2 = ended, 1 = running
            int color = 13088512;
            if (activityEntry.status == 2) {
                color = 9539985;
            } else if (activityEntry.status == 1) {
                color = 65280;
            }
            // The time line starts two lines plus 3 pixels above the bottom: with lineHeight 16
            // and height 200 it sits at 165, the count line at 181.
            int i = paramShort4 - (UiConstants.lineHeight << 1) - 3;
            UiDraw.drawColorText(paramGraphics, color, (new StringBuffer()).append(GameTextTranslator.getInstance().translate("时间:")).append(activityEntry.startTime).append("-").append(activityEntry.endTime).toString(), paramShort1 + 2, paramShort2 + i, 20);
            i += UiConstants.lineHeight;
            StringBuffer stringBuffer1 = new StringBuffer();
            stringBuffer1.append(activityEntry.usedCount).append("/").append(activityEntry.limitCount);
            // A limit of zero or less replaces the used/limit pair with the unlimited text.
            if (activityEntry.limitCount <= 0)
                stringBuffer1 = new StringBuffer("无限制");
            UiDraw.drawColorText(paramGraphics, color, (new StringBuffer()).append(GameTextTranslator.getInstance().translate("次数:")).append(stringBuffer1).toString(), paramShort1 + 2, paramShort2 + i, 20);
        }
        if (GameState.getInstance().iconImage != null)
            paramGraphics.drawImage(GameState.getInstance().iconImage, paramShort1 + paramShort3, paramShort2 + paramShort4 - UiConstants.lineHeight * 3 / 2, 10);
    }

    public final void setListener(ScreenListener2 paramScreenListener2) {
    }

    public final void setActive(boolean paramBoolean) {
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

    public final void onAction(MenuItem paramMenuItem) {
        // Clearing first means every path, including the early returns after a popup, leaves no
        // menu behind.
        super.clearOverlay();
        // Choices are told apart by their translated labels, so these strings must match the ones
        // onKey put into the menu.
        if (GameTextTranslator.getInstance().translate("详情").equals(paramMenuItem.getLabel())) {
            ActivityEntry activityEntry = (ActivityEntry)paramMenuItem.getData();
            DialogManager.getInstance().startTimeout();
            OutgoingPacket outgoingPacket = new OutgoingPacket(8483);
            try {
                outgoingPacket.stream().writeInt(activityEntry.activityId);
                outgoingPacket.send();
            } catch (IOException iOException) {}
            outgoingPacket.close();
        } else if (GameTextTranslator.getInstance().translate("前往").equals(paramMenuItem.getLabel())) {
            KeyedValue keyedValue;
            // Travel is refused with its own popup when the code is missing or not positive, when
            // the player is marked, and when the status is 0 or 2; any other status goes ahead.
            if ((keyedValue = (KeyedValue)paramMenuItem.getData()) == null || keyedValue.code <= 0) {
                super.addChild(new PopupDialog("活动", "对不起，该活动不允许通过自动寻径方式前往！"));
                return;
            }
            if (((PlayerData)SceneMap.getInstance().getFocus().getHost()).marked) {
                super.addChild(new PopupDialog("警告", "您正在摆摊中，不能寻径！"));
                return;
            }
            ActivityEntry activityEntry;
            if ((activityEntry = (ActivityEntry)keyedValue.data).status == 0) {
                super.addChild(new PopupDialog("活动", "对不起，该活动暂未开始，不能前往！"));
                return;
            }
            if (activityEntry.status == 2) {
                super.addChild(new PopupDialog("活动", "对不起，该活动已结束，不能前往！"));
                return;
            }
            Actor actor;
            // A matching actor in the scene is reached by a PathMoveTask on a new thread, with x
            // moved 16 pixels when its host kind is 2; without one, the code is sent to the server
            // instead.
            if ((actor = SceneMap.getInstance().nearestOfType(keyedValue.code)) != null) {
                short s1 = actor.getPosition()[0];
                short s2 = actor.getPosition()[1];
                if (actor.getHost().getKind() == 2)
                    s1 += 16;
                (new Thread(new PathMoveTask(s1, s2))).start();
            } else {
                PacketSender.sendIntPacket(keyedValue.code);
            }
            // The screen closes after any travel attempt that passed the checks.
            destroy();
        }
        super.clearOverlay();
    }
}
