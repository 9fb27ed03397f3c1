/*
 * Handles two server packets that fill and update the skill panel, chosen by packetId; other ids
 * are ignored. The first packet rebuilds one group's node list, optionally after replacing the
 * whole group table, then shows the panel and pushes it as a screen. The second applies a single
 * level change through SkillPanel.updateSkillLevel and adds a popup whose text depends on a
 * trailing type byte. Both copy four values into GameState, discard any exception without logging
 * and always clear the dialog timeout.
 */
package unnamed;

import com.ixrenia.mmorpg.wog.DialogManager;
import com.ixrenia.mmorpg.wog.GameState;
import java.io.DataInputStream;

public final class QuestDataHandler extends PacketHandler {
    public final void handle(DataInputStream in) {
        if (this.packetId == 2109697) {
            try {
                if (DialogManager.readMessage(in, null)) {
                    byte t = in.readByte();
                    int groupCount;
                    // A type of -1 means the full group table is sent first; t is then set to 0,
                    // so the lookup below selects the group of type 0.
                    if (t == -1) {
                        groupCount = in.readByte();
                        SkillPanel.getInstance().skillGroups = new MenuEntry2[groupCount];

                        for (int i = 0; i < groupCount; ++i) {
                            SkillPanel.getInstance().skillGroups[i] = new MenuEntry2();
                            SkillPanel.getInstance().skillGroups[i].type = in.readByte();
                            SkillPanel.getInstance().skillGroups[i].label = in.readUTF();
                            SkillPanel.getInstance().skillGroups[i].chars = in.readUTF().toCharArray();
                        }

                        t = 0;
                    }

                    MenuEntry2 group = null;

                    // If several groups share the type, the loop keeps the last one that matches.
                    for (groupCount = 0; groupCount < SkillPanel.getInstance().skillGroups.length; ++groupCount) {
                        if (SkillPanel.getInstance().skillGroups[groupCount].type == t) {
                            group = SkillPanel.getInstance().skillGroups[groupCount];
                        }
                    }

                    GameState.getInstance().gridSize = in.readByte();
                    GameState.getInstance().screenWidth = in.readInt();
                    GameState.getInstance().screenHeight = in.readInt();
                    GameState.getInstance().silver = in.readInt();
                    // The chosen group's items are replaced wholesale, so nodes from earlier
                    // packets do not survive.
                    group.items.removeAllElements();
                    groupCount = in.readByte();

                    for (int j = 0; j < groupCount; ++j) {
                        SkillNode skillNode = new SkillNode();
                        skillNode.tier = in.readByte();
                        // Two ints in each node record are read and discarded to keep the stream
                        // aligned.
                        in.readInt();
                        skillNode.skillName = in.readUTF();
                        skillNode.description = in.readUTF();
                        in.readInt();
                        skillNode.level = in.readByte();
                        skillNode.maxLevel = in.readByte();
                        // Costs and prerequisites are present only for nodes below their max
                        // level. A maxed node's record ends at maxLevel, and its prerequisites
                        // field is left unassigned.
                        if (skillNode.level < skillNode.maxLevel) {
                            skillNode.pointCost = in.readInt();
                            skillNode.coinCost = in.readInt();
                            int preqCount = in.readByte();
                            skillNode.prerequisites = new SkillNode[preqCount];

                            for (int k = 0; k < preqCount; ++k) {
                                // Prerequisites are bare SkillNode instances that hold only a name
                                // and a required level.
                                skillNode.prerequisites[k] = new SkillNode();
                                skillNode.prerequisites[k].skillName = in.readUTF();
                                skillNode.prerequisites[k].level = in.readByte();
                            }
                        }

                        group.items.addElement(skillNode);
                    }

                    // onShow is called before the panel is pushed as a screen.
                    SkillPanel.getInstance().onShow();
                    ScreenManager.getInstance().pushScreen(SkillPanel.getInstance());
                }
            } catch (Exception e) {
            } finally {
                DialogManager.getInstance().clearTimeout();
            }
        } else if (this.packetId == 2109953) {
            try {
                // SkillPanel is passed to readMessage here, whereas the first packet passes null.
                if (DialogManager.readMessage(in, SkillPanel.getInstance())) {
                    byte menuType = in.readByte();
                    GameState.getInstance().gridSize = in.readByte();
                    GameState.getInstance().screenWidth = in.readInt();
                    GameState.getInstance().screenHeight = in.readInt();
                    GameState.getInstance().silver = in.readInt();
                    byte msgType = in.readByte();
                    boolean hasSkillUpdate = in.readBoolean();
                    // Without an update, updateSkillLevel still runs, with skill id and level 0.
                    if (hasSkillUpdate) {
                        int skillId = in.readInt();
                        int newLevel = in.readInt();
                        SkillPanel.getInstance().updateSkillLevel(menuType, msgType, skillId, newLevel);
                    } else {
                        SkillPanel.getInstance().updateSkillLevel(menuType, msgType, 0, 0);
                    }

                    SkillPanel.getInstance().onShow();
                    // msgType is reused for the popup kind. 0 shows a text read from the stream, 1
                    // shows a list of names and 2 shows a count. Any other value adds no popup and
                    // reads nothing more.
                    msgType = in.readByte();
                    if (msgType == 0) {
                        SkillPanel.getInstance().addChild(new PopupDialog("\u79D1\u6280\u7814\u53D1", in.readUTF()));
                    } else {
                        String s;
                        byte count;
                        int i;
                        if (msgType == 1) {
                            s = "\u60A8\u73B0\u5728\u65B0\u589E\u53EF\u91C7\u96C6\u7269\u5982\u4E0B:<br><c=65280>";
                            count = in.readByte();

                            // Names are joined with commas, with none before the first; for three
                            // names A, B and C the body gets A,B,C. A count of 0 leaves only the
                            // fixed text and the closing tag.
                            for (i = 0; i < count; ++i) {
                                if (i == 0) {
                                    s = new StringBuffer().append(s).append(in.readUTF()).toString();
                                } else {
                                    s = new StringBuffer().append(s).append(",").append(in.readUTF()).toString();
                                }
                            }

                            s = new StringBuffer().append(s).append("</c>").toString();
                            SkillPanel.getInstance().addChild(new PopupDialog("\u79D1\u6280\u7814\u53D1", s));
                        } else if (msgType == 2) {
                            // The first byte is skipped; the second is the number inserted into
                            // the message.
                            in.readByte();
                            byte newRecipes = in.readByte();
                            SkillPanel.getInstance().addChild(new PopupDialog("\u79D1\u6280\u7814\u53D1", new StringBuffer().append("\u65B0\u589E\u4E86").append(newRecipes).append("\u4E2A\u53EF\u7528\u914D\u65B9").toString()));
                        }
                    }
                }
            } catch (Exception e) {
            } finally {
                DialogManager.getInstance().clearTimeout();
            }
        }

    }
}
