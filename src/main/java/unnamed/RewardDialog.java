/*
 * Shows a scrollable list of rewards that the player can close or claim by key. One constructor
 * lists attribute and item rewards for an index byte; these are claimed with a one-byte packet,
 * and only when mode is 1. The other lists a quest's rewards. It first shows the quest name and
 * hint text (stage 0) and moves to the list on the first confirm key (stage 1). The list mixes
 * heading strings with MenuEntry objects whose state marks their kind. The panel calls back here
 * for title, content and bottom-bar painting, which change with quest, stage and mode.
 */
package unnamed;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import com.ixrenia.mmorpg.wog.DialogManager;
import com.ixrenia.mmorpg.wog.GameResources;
import com.ixrenia.mmorpg.wog.GameState;

public final class RewardDialog extends Panel2 implements Screen {

    /**
     * Set only by the quest constructor; in quest mode, onKey needs it non-null to claim anything.
     */
    private PlayerData mission;
    private Quest quest;
    private ScrollableList rewardList;
    private ScrollPanel panel = new ScrollPanel();
    /**
     * 0 shows the quest text and 1 the reward list; onKey only ever moves it from 0 to 1.
     */
    private byte stage = 0;
    /**
     * Used only when quest is null: 1 enables the claim key and its label, 0 leaves closing as the
     * only action.
     */
    private byte mode = 0;
    private byte index = 0;

    /**
     * attributeIds and arr are parallel, so arr must be at least as long as attributeIds, and each
     * id indexes GameState.attributeNames. Item entries keep the item as content and its
     * instanceId as id. The item heading is added only when reward has entries.
     */
    public RewardDialog(byte mode, byte index, byte[] attributeIds, int[] arr, Item2[] reward) {
        this.mode = mode;
        this.index = index;
        UiUtil.layoutPanel(panel, 230, -1, 160, -1, 0);
        panel.setListener(this);
        Vector entries = new Vector();
        // Headings go in as markup strings rather than MenuEntry objects, so they sit in the list
        // between the entries.
        entries.addElement("<c=0x00FF00><s=0x000000>" + GameTextTranslator.getInstance().translate("属性奖励:") + "</s></c>");

        for(int i = 0; i < attributeIds.length; ++i) {
            MenuEntry entry = new MenuEntry(this);
            entry.state = 1;
            entry.name = GameState.attributeNames[attributeIds[i]] + "：+" + arr[i];
            entries.addElement(entry);
        }

        if (reward != null && reward.length > 0) {
            entries.addElement("<c=0x00FF00><s=0x000000>" + GameTextTranslator.getInstance().translate("物品奖励:") + "</s></c>");

            for(int i = 0; i < reward.length; ++i) {
                MenuEntry entry = new MenuEntry(this);
                entry.state = 2;
                entry.content = reward[i];
                entry.id = reward[i].instanceId;
                entries.addElement(entry);
            }
        }

        rewardList = new ScrollableList(entries);
        rewardList.setFocused(true);
    }

    /**
     * Builds up to five sections, each added only when its arrays are non-null and non-empty: ids
     * named from attributeNames, ids named from raceNames, fixed items, optional items to choose
     * from, and activity rewards. Each count or value array is read with the same index as its id
     * array, so it must be at least as long.
     */
    public RewardDialog(PlayerData mission, Quest quest) {
        this.mission = mission;
        this.quest = quest;
        UiUtil.layoutPanel(panel, 230, -1, 160, -1, 0);
        panel.setListener(this);
        Vector entries = new Vector();
        int i;
        if (quest.rewardItemIds != null && quest.rewardItemIds.length > 0) {
            entries.addElement("<c=0x00FF00><s=0x000000>" + GameTextTranslator.getInstance().translate("BASE REWARDS:") + "</s></c>");

            for(i = 0; i < quest.rewardItemIds.length; ++i) {
                MenuEntry entry = new MenuEntry(this);
                entry.state = 0;
                entry.name = GameState.attributeNames[quest.rewardItemIds[i]] + "：+" + quest.rewardItemCounts[i];
                entries.addElement(entry);
            }
        }

        if (quest.rewardStatIds != null && quest.rewardStatIds.length > 0) {
            entries.addElement("<c=0x00FF00><s=0x000000>" + GameTextTranslator.getInstance().translate("HORNOR REWARDS:") + "</s></c>");

            for(i = 0; i < quest.rewardStatIds.length; ++i) {
                MenuEntry entry = new MenuEntry(this);
                entry.state = 1;
                entry.name = GameState.raceNames[quest.rewardStatIds[i]] + "：+" + quest.rewardStatValues[i];
                entries.addElement(entry);
            }
        }

        if (quest.rewardItems != null && quest.rewardItems.length > 0) {
            entries.addElement("<c=0x00FF00><s=0x000000>" + GameTextTranslator.getInstance().translate("STUFF REWARDS:") + "</s></c>");

            for(i = 0; i < quest.rewardItems.length; ++i) {
                MenuEntry entry = new MenuEntry(this);
                entry.state = 2;
                entry.content = quest.rewardItems[i];
                entry.id = quest.rewardItems[i].instanceId;
                entries.addElement(entry);
            }
        }

        if (quest.optionalItems != null && quest.optionalItems.length > 0) {
            entries.addElement("<c=0x00FF00><s=0x000000>" + GameTextTranslator.getInstance().translate("CHOICE ONE FROM FOLLOWING LIST:") + "</s></c>");

            for(i = 0; i < quest.optionalItems.length; ++i) {
                MenuEntry entry = new MenuEntry(this);
                // State 3 marks a choosable item; onKey later matches the selected entry's id
                // against optionalItems.
                entry.state = 3;
                entry.content = quest.optionalItems[i];
                entry.id = quest.optionalItems[i].instanceId;
                entries.addElement(entry);
            }
        }

        // One heading covers both activity arrays, so it appears if either of them has entries.
        if (quest.activityRewardIds != null && quest.activityRewardIds.length > 0 || quest.activityRewardItems != null && quest.activityRewardItems.length > 0) {
            entries.addElement("<c=0xFFFF00><s=0x000000>" + GameTextTranslator.getInstance().translate("活动完成后您将获得:") + "</s></c>");
            if (quest.activityRewardIds != null && quest.activityRewardIds.length > 0) {
                for(i = 0; i < quest.activityRewardIds.length; ++i) {
                    MenuEntry entry = new MenuEntry(this);
                    entry.state = 0;
                    entry.name = GameState.attributeNames[quest.activityRewardIds[i]] + "：+" + quest.activityRewardValues[i];
                    entries.addElement(entry);
                }
            }

            if (quest.activityRewardItems != null && quest.activityRewardItems.length > 0) {
                for(i = 0; i < quest.activityRewardItems.length; ++i) {
                    MenuEntry entry = new MenuEntry(this);
                    entry.state = 2;
                    entry.content = quest.activityRewardItems[i];
                    entry.id = quest.activityRewardItems[i].instanceId;
                    entries.addElement(entry);
                }
            }
        }

        rewardList = new ScrollableList(entries);
        rewardList.setFocused(true);
    }

    public void onSelect(int item) {
    }

    public void onHide() {
    }

    /**
     * Handling splits on whether a quest was given; keys not listed here do nothing.
     */
    public void onKey(int key) {
        if (quest != null) {
            switch(key) {
                case -7:
                    destroy();
                    break;
                case -6:
                case -5:
                    // Without a mission the confirm keys do nothing in quest mode.
                    if (mission != null) {
                        // The first confirm only moves from the quest text to the reward list;
                        // claiming needs a second press.
                        if (stage == 0) {
                            stage = 1;
                            return;
                        }

                        // With no optional items, the claim is sent with choice id 0. First the
                        // quest is removed from the bag's active entries. Unless its category is
                        // 0, 4 or 6, it is also removed from that category's queue. Then the
                        // dialog closes.
                        if (quest.optionalItems == null || quest.optionalItems.length <= 0) {
                            mission.bag.takeActive(quest.index);
                            if (quest.category != 0 && quest.category != 4 && quest.category != 6) {
                                GameState.getInstance().getQueue(quest.category).takeActive(quest.index);
                            }

                            QuestDialog2.menuInitPending = true;
                            sendClaim(0);
                            destroy();
                            break;
                        }

                        ListItem selected;
                        // If nothing is selected the key press is ignored and the dialog stays
                        // open.
                        if ((selected = rewardList.getTarget()) != null) {
                            MenuEntry entry = (MenuEntry)selected.getData();

                            // the selected entry must be one of the optional rewards
                            for(byte i = 0; i < quest.optionalItems.length; ++i) {
                                // On a match, the same bag and queue removal runs as above, and
                                // the selected entry's id is sent as the choice.
                                if (entry.id == quest.optionalItems[i].instanceId) {
                                    mission.bag.takeActive(quest.index);
                                    if (quest.category != 0 && quest.category != 4 && quest.category != 6) {
                                        GameState.getInstance().getQueue(quest.category).takeActive(quest.index);
                                    }

                                    QuestDialog2.menuInitPending = true;
                                    sendClaim(entry.id);
                                    destroy();
                                    return;
                                }
                            }

                            // A selection that matches no optional item shows a popup and keeps
                            // the dialog open for another choice.
                            DialogManager.getInstance().push(new PopupDialog("", GameTextTranslator.getInstance().translate("You must choice one from the choice-list!")));
                            break;
                        }

                        return;
                    }
                    break;
                // Keys -2 and -1 are forwarded to the list as bytes 1 and 0.
                case -2:
                    rewardList.handleKey((byte)1);
                    return;
                case -1:
                    rewardList.handleKey((byte)0);
                    return;
            }
        } else {
            switch(key) {
                case -7:
                    destroy();
                    break;
                case -6:
                case -5:
                    // In mode 1 the packet carries only the index byte. An IOException skips the
                    // send, but the dialog still closes.
                    if (mode == 1) {
                        OutgoingPacket pkt = new OutgoingPacket(8517);
                        try {
                            pkt.stream().writeByte(index);
                            pkt.send();
                        } catch (IOException e) {
                        }
                        destroy();
                        break;
                    }
                // When mode isn't 1, the confirm keys fall through to this break and do nothing.
                case -4:
                case -3:
                    break;
                case -2:
                    rewardList.handleKey((byte)1);
                    return;
                case -1:
                    rewardList.handleKey((byte)0);
                    return;
            }
        }

    }

    public boolean isModal() {
        return false;
    }

    public void drawContent(Graphics g) {
        panel.paint(g);
    }

    public void onPointer(int x, int y) {
    }

    /**
     * In stage 0 of a quest, the title shows the mission's name beside the head icon; otherwise it
     * shows a translated caption centred on the width.
     */
    public void paintTitle(Graphics g, short x, short y, short width) {
        if (quest != null) {
            if (stage == 0) {
                UiDraw.drawCenteredIconButton(g, GameResources.headIcon, mission.name, (short)(x + 2 + width / 2), (short)(y + 1));
            } else {
                UiDraw.drawWhiteShadowText(g, GameTextTranslator.getInstance().translate("MISSION REWARDS"), x + width / 2, y, 17);
            }
        } else {
            UiDraw.drawWhiteShadowText(g, GameTextTranslator.getInstance().translate("声望奖励"), x + width / 2, y, 17);
        }
    }

    public ListItem getTarget() {
        return null;
    }

    /**
     * The left label follows what the confirm key does: continue in stage 0, complete in stage 1,
     * claim in mode 1, and none when confirm does nothing. The right label is always close.
     */
    public void paintBottomBar(Graphics g, short x, short y, short width, short height) {
        if (quest != null) {
            if (mission != null) {
                if (stage == 0) {
                    UiDraw.drawLeftRightLabels(g, GameTextTranslator.getInstance().translate("CONTINUE"), GameTextTranslator.getInstance().translate("CLOSE"), x, y, width, height);
                } else {
                    UiDraw.drawLeftRightLabels(g, GameTextTranslator.getInstance().translate("COMPLETE"), GameTextTranslator.getInstance().translate("CLOSE"), x, y, width, height);
                }
            } else {
                UiDraw.drawLeftRightLabels(g, null, GameTextTranslator.getInstance().translate("CLOSE"), x, y, width, height);
            }
        } else if (mode == 0) {
            UiDraw.drawLeftRightLabels(g, null, GameTextTranslator.getInstance().translate("CLOSE"), x, y, width, height);
        } else {
            UiDraw.drawLeftRightLabels(g, GameTextTranslator.getInstance().translate("领取"), GameTextTranslator.getInstance().translate("CLOSE"), x, y, width, height);
        }

    }

    /**
     * The list is given a one-pixel inset of the box on every paint, so it follows the panel's
     * area. In stage 0 the quest name and hint are wrapped into the box and scrolled by offset.
     */
    public void paintContent(Graphics g, short x, short y, short width, short height, int offset) {
        if (quest != null) {
            UiDraw.drawBevelBox(g, 3484189, x, y, width, height);
            if (stage != 0) {
                rewardList.setBounds(x + 1, y + 1, width - 2, height - 2);
                rewardList.paint(g);
            } else {
                String text = "<c=0xffcc66><s=0x000000><" + quest.name + "></s></c><br>" + quest.hintText;
                ItemGridPanel.drawWrappedText(g, 16777215, text.toCharArray(), x, y, width, height, UiConstants.lineHeight, offset);
            }
        } else {
            rewardList.setBounds(x + 1, y + 1, width - 2, height - 2);
            rewardList.paint(g);
        }

    }

    public void setListener(ScreenListener2 listener) {
    }

    public void setActive(boolean active) {
    }

    public int getMinWidth() {
        return 0;
    }

    public int getMinHeight() {
        return 0;
    }

    /**
     * Starts the dialog manager's timeout, then writes the mission tile id as a long and the quest
     * index and choice id as ints. An IOException skips the send silently; the packet is closed
     * either way.
     */
    private void sendClaim(int choiceId) {
        DialogManager.getInstance().startTimeout();
        OutgoingPacket pkt = new OutgoingPacket(8232);

        try {
            pkt.stream().writeLong(mission.tile.id);
            pkt.stream().writeInt(quest.index);
            pkt.stream().writeInt(choiceId);
            GameState.getInstance().gameClient.send(pkt.toBytes());
        } catch (IOException e) {
        }

        pkt.close();
    }
}
