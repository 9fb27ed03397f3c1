/*
 * Shared skill screen with one scrollable list per skill group under a focus cursor, and the
 * selected group's description wrapped below. skillGroups must be set before the first onShow,
 * which builds the lists once; later shows only refresh the selected list. destroy drops the
 * singleton, so the next getInstance rebuilds everything. Keys move the cursor, show hints, switch
 * groups or request upgrades, and drawContent sends a group request while the cursor reports
 * ready.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public final class SkillPanel extends Panel2 implements Screen {
    private ScrollableList[] skillLists;
    private ScrollPanel listView = new ScrollPanel();
    public MenuEntry2[] skillGroups;
    private Animation tipDialog;
    /**
     * Pixels reserved at the bottom of the content area for the description; it is recomputed
     * whenever the selected group may change.
     */
    private short labelHeight = 0;
    private static SkillPanel instance;
    private FocusGroup cursor = new FocusGroup();
    public static SkillPanel getInstance() {
        if (instance == null) {
            instance = new SkillPanel();
        }
        return instance;
    }

    private SkillPanel() {
        UiUtil.layoutPanel(listView, 230, -1, 500, -1, 0);
        listView.setListener(this);
        cursor.setCursorVisible(true);
    }

    public final void setListener(ScreenListener2 listener) {
    }
    
    public final void onShow() {
        if (skillLists != null) {
            skillLists[cursor.getSelectedIndex()].refresh();
        } else {
            // Lists are added to the cursor in group order, so the cursor's selected index also
            // indexes skillGroups and skillLists.
            skillLists = new ScrollableList[skillGroups.length];
            for (byte i = 0; i < skillLists.length; i++) {
                skillLists[i] = new ScrollableList(skillGroups[i].items);
                skillLists[i].setSeparator(skillGroups[i].label);
                cursor.addItem(skillLists[i]);
            }
            refreshHeight();
        }
    }
    
    public final void setActive(boolean active) {
    	
    }

    public final boolean isModal() {
        return false;
    }

    public final void onHide() {
    }
    
    public final ListItem getTarget() {
        return null;
    }

    public final void destroy() {
        super.destroy();
        instance = null;
    }

    public final int getMinWidth() {
        return 0;
    }

    public final int getMinHeight() {
        return 0;
    }

    private void refreshHeight() {
        // Wraps the selected group's description at the scroll view's width and stores the
        // resulting height.
        labelHeight = (short) ItemGridPanel.measureRichHeight(UiConstants.font, skillGroups[cursor.getSelectedIndex()].chars, listView.bw, UiConstants.lineHeight);
    }

    private void showDetailTip() {
        // Clears the tip while the cursor is scroll-ready. Otherwise a tip is built only when a
        // SkillNode is selected, so any other entry leaves the old tip in place.
        if (cursor.isScrollReady()) {
            tipDialog = null;
        } else {
            ListItem ListItem;
            if ((ListItem = cursor.getSelectedDetail()) instanceof SkillNode) {
                SkillNode skillNode = (SkillNode) ListItem;
                tipDialog = new Animation(skillNode.getHint() + "<br><- 按左右方向键关闭 ->");
                tipDialog.start();
            }
        }
    }

    public final void onSelect(int index) {
    }

    public final void onKey(int key) {
        switch (key) {
            case -1:
                this.cursor.handleKey((byte) 0);
                showDetailTip();
                break;
            case -2:
                this.cursor.handleKey((byte) 1);
                showDetailTip();
                break;
            // Group switch runs only when no tip is shown or the tip is unfinished. The cursor is
            // reset first, and if handleKey reports a change, that group's items are emptied. The
            // tip is always closed and the height refreshed, since the description may now differ.
            case -3:
                if (tipDialog == null || !tipDialog.isFinished()) {
                    this.cursor.reset(true);
                    if (this.cursor.handleKey((byte) 2)) {
                        skillGroups[this.cursor.getSelectedIndex()].items.removeAllElements();
                    }
                }
                tipDialog = null;
                refreshHeight();
                break;
            case -4:
                if (tipDialog == null || !tipDialog.isFinished()) {
                    this.cursor.reset(true);
                    if (this.cursor.handleKey((byte) 3)) {
                        skillGroups[this.cursor.getSelectedIndex()].items.removeAllElements();
                    }
                }
                tipDialog = null;
                refreshHeight();
                break;
            // Confirm: a result of 0 from checkRequirements sends packet 8242 with the skill's
            // tier under the dialog timeout, -1 and -2 each add a popup, and any other code does
            // nothing.
            case -5:
            case -6:
                tipDialog = null;
                if (this.cursor.getSelectedDetail() == null) {
                    break;
                }
                SkillNode selected = (SkillNode) this.cursor.getSelectedDetail();
                byte errorCode = selected.checkRequirements();
                 if (!(errorCode != 0)) {
                    byte tier = selected.tier;
                    com.ixrenia.mmorpg.wog.DialogManager.getInstance().startTimeout();
                    OutgoingPacket packet = new OutgoingPacket(8242);
                    try {
                        packet.stream().writeByte(tier);
                        com.ixrenia.mmorpg.wog.GameState.getInstance().gameClient.send(packet.toBytes());
                    } catch (IOException e) {
                    }
                    packet.close();
                } else if (errorCode == -1){
                    super.addChild(new PopupDialog("提示", "您尚未达到升级条件！"));
                } 
                if (errorCode == -2) {
                    super.addChild(new PopupDialog("提示", "该技能已经达到最大等级！"));
                }
                break;
            // Key -7 first closes an open tip; only when no tip is open does it destroy the
            // screen.
            case -7:
                if (this.tipDialog != null) {
                    this.tipDialog = null;
                    break;
                }
                this.destroy();
                break;
        }
    }

    /**
     * Searches only the selected group. The skill with that tier takes the new level and costs.
     * Other skills copy the level into each prerequisite with that tier. Example: tier 3 reaching
     * level 2 also sets level 2 on every tier-3 prerequisite entry.
     */
    public final void updateSkillLevel(byte tier, byte level, int pointCost, int coinCost) {
        MenuEntry2 skillGroup = skillGroups[this.cursor.getSelectedIndex()];
        for (byte j = 0; j < skillGroup.items.size(); ++j) {
            SkillNode skill = (SkillNode) skillGroup.items.elementAt(j);
            if (skill.tier == tier) {
                skill.level = level;
                skill.pointCost = pointCost;
                skill.coinCost = coinCost;
            } else if (skill.prerequisites != null) {
                for (byte i = 0; i < skill.prerequisites.length; i++) {
                    if (skill.prerequisites[i].tier == tier) {
                        skill.prerequisites[i].level = level;
                    }
                }
            }
        }
    }

    public final void onPointer(int x, int y) {
    }

    public final void paintTitle(Graphics g, short hudX, short hudY, short hudWidth) {
        UiDraw.drawWhiteShadowText(g, GameTextTranslator.getInstance().translate("科技研发"), hudX + hudWidth / 2, hudY, 17);
    }

    public final void paintBottomBar(Graphics g, short hudX, short hudY, short hudWidth, short hudHeight) {
        UiDraw.drawColorText(g, 0xFFFF00, GameTextTranslator.getInstance().translate("剩余科技点：") +com.ixrenia.mmorpg.wog.GameState.getInstance().screenWidth + "/" +com.ixrenia.mmorpg.wog.GameState.getInstance().screenHeight,
        hudX + hudWidth / 2, hudY + hudHeight - UiConstants.lineHeight, 17);
        // Left label: unmet requirements show only the close label, level 0 shows one action label
        // and any higher level shows another.
        if (cursor.getSelectedDetail() != null) {
            SkillNode skillNode = (SkillNode) cursor.getSelectedDetail();
            if (skillNode.checkRequirements() != 0) {
                UiDraw.drawLeftRightLabels(g, null, GameTextTranslator.getInstance().translate("CLOSE"), hudX, hudY, hudWidth, hudHeight);
            } else if (skillNode.level == 0) {
                UiDraw.drawLeftRightLabels(g, GameTextTranslator.getInstance().translate("激活"), GameTextTranslator.getInstance().translate("CLOSE"), hudX, hudY, hudWidth, hudHeight);
            } else {
                UiDraw.drawLeftRightLabels(g, GameTextTranslator.getInstance().translate("升级"), GameTextTranslator.getInstance().translate("CLOSE"), hudX, hudY, hudWidth, hudHeight);
            }
        } else {
            UiDraw.drawLeftRightLabels(g, null, GameTextTranslator.getInstance().translate("CLOSE"), hudX, hudY, hudWidth, hudHeight);
        }
    }

    public final void paintContent(Graphics g, short hudX, short hudY, short hudWidth, short hudHeight, int extra) {
        // The cursor gets the area minus the description strip, which fills the last labelHeight
        // pixels.
        cursor.setBounds(hudX, hudY, hudWidth, hudHeight - labelHeight);
        cursor.paint(g);
        ItemGridPanel.drawWrappedText(g, 11848669, skillGroups[cursor.getSelectedIndex()].chars, hudX, hudY + hudHeight - labelHeight, hudWidth, labelHeight, UiConstants.lineHeight, 0);
    }

    public final void drawContent(Graphics g) {
        this.listView.paint(g);
        // A false result from draw means the tip has ended, so it is released.
        if (this.tipDialog != null && !this.tipDialog.draw(g)) {
            this.tipDialog = null;
        }
        // Sends a request for the selected group's type on every frame in which the cursor is both
        // scroll-ready and active.
        if (cursor.isScrollReady() && this.cursor.isActive()) {
            sendLevelUp(skillGroups[this.cursor.getSelectedIndex()].type);
        }
    }

    /**
     * Writes the byte into packet 8241 under the dialog timeout. An IOException is ignored, and
     * the packet is closed after the attempt.
     */
    public static void sendLevelUp(byte tier) {
        com.ixrenia.mmorpg.wog.DialogManager.getInstance().startTimeout();
        OutgoingPacket packet = new OutgoingPacket(8241);
        try {
            packet.stream().writeByte(tier);
            com.ixrenia.mmorpg.wog.GameState.getInstance().gameClient.send(packet.toBytes());
        } catch (IOException e) {
        }
        packet.close();
    }

}
