/*
 * Hotkey entry for a fixed set of quick actions, keyed by actionType: type 0 is a walking
 * direction chosen by subType, and types 1 to 6 each trigger one command. convert performs the
 * action when the hotkey fires, measure draws the icon and reports its size, getLabel supplies
 * tooltip markup and getKind a numeric code. All four branch on the same actionType values, so
 * adding a type needs a branch in each of them.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ActionItem implements Measurable {

    private byte actionType;
    /**
     * Stays -1 with the single-argument constructor; only type 0 reads it, as a direction index
     * from 0 to 3.
     */
    private byte subType = -1;

    // Walking hotkey; the first argument is not used.
    public ActionItem(byte actionType, byte subType) {
        this.actionType = 0;
        this.subType = subType;
    }

    public ActionItem(byte actionType) {
        this.actionType = actionType;
    }

    /**
     * Returns 1 only for a walking hotkey, after copying subType into the shared
     * GameScreen.actionType. Every other type performs its side effect and returns 0, and so does
     * an unknown type, which does nothing. The actionId argument is not read.
     */
    public final byte convert(byte actionId) {
        if (actionType == 0) {
            GameScreen.actionType = subType;
            return (byte) 1;
        } else {
            if (actionType == 1) {
                // Type 1 sends first argument 0 while the connected flag is set and 1 otherwise,
                // so the same key switches between two states.
                if (com.ixrenia.mmorpg.wog.GameState.getInstance().connected) {
                    com.ixrenia.mmorpg.wog.PacketSender.sendTwoIntsPacket(0, 0);
                } else {
                    com.ixrenia.mmorpg.wog.PacketSender.sendTwoIntsPacket(1, 0);
                }
                return 0;
            } else if (actionType == 2) {
                // First byte is 0 only when activeSeq > 0 and slot 5 of the focused host's
                // position array is 0; otherwise it is 1. activeSeq is passed in both cases.
                if (com.ixrenia.mmorpg.wog.GameState.getInstance().activeSeq > 0 && SceneMap.getInstance().getFocus().getHost().getPosition()[5] == 0) {
                    com.ixrenia.mmorpg.wog.PacketSender.sendComplexPacket((byte) 0, (byte) 1, (short) -1, com.ixrenia.mmorpg.wog.GameState.getInstance().activeSeq, (byte) -1, false);
                } else {
                    com.ixrenia.mmorpg.wog.PacketSender.sendComplexPacket((byte) 1, (byte) 1, (short) -1, com.ixrenia.mmorpg.wog.GameState.getInstance().activeSeq, (byte) -1, false);
                }
            } else if (actionType == 3) {
                QuestPanel questPanel = new QuestPanel();
                ScreenManager.getInstance().pushScreen(questPanel);
            } else if (actionType == 4) {
                // Starts the dialog timeout, then sends packet 8499 with nothing written to its
                // body.
                com.ixrenia.mmorpg.wog.DialogManager.getInstance().startTimeout();
                OutgoingPacket packet;
                (packet = new OutgoingPacket(8499)).send();
            } else if (actionType == 5) {
                // The shared item menu is set to mode 0 before it is pushed, so it opens in that
                // mode even if it was last left in another.
                ItemMenuScreen.getInstance().setMode((byte) 0);
                ItemMenuScreen itemMenuScreen = ItemMenuScreen.getInstance();
                ScreenManager.getInstance().pushScreen(itemMenuScreen);
            } else if (actionType == 6) {
            	PathfindScreen pathfindScreen = new PathfindScreen();
                ScreenManager.getInstance().pushScreen(pathfindScreen);
            }
            return 0;
        }
    }

    /**
     * Draws with the icon's top-left at the point (anchor 20 is TOP|LEFT) and returns {width,
     * height}. Type 0 returns the arrow image's own size cast to bytes, so a dimension above 127
     * would wrap. Types 1 to 6 return a fixed 14x14, and an unknown type draws nothing and returns
     * null.
     */
    public final byte[] measure(Graphics g, int x, int y) {
        if (actionType == 0) {
            byte[] size;
            int x1 = x + 2;
            int y1 = y + 2;
            size = new byte[]{(byte) com.ixrenia.mmorpg.wog.GameResources.hotkeyUpIcon.getWidth(), (byte) com.ixrenia.mmorpg.wog.GameResources.hotkeyUpIcon.getHeight()};
            // One up-arrow image, inset by 2 pixels, serves all four directions through Sprite
            // transforms: subType 0 uses 5 (rotate 90), 1 draws it unrotated, 2 uses 3 (rotate
            // 180) and 3 uses 6 (rotate 270). Any other subType draws nothing but still returns
            // the size.
            switch (this.subType) {
                case 0:
                    g.drawRegion(com.ixrenia.mmorpg.wog.GameResources.hotkeyUpIcon, 0, 0, com.ixrenia.mmorpg.wog.GameResources.hotkeyUpIcon.getWidth(), com.ixrenia.mmorpg.wog.GameResources.hotkeyUpIcon.getHeight(), 5, x1, y1, 20);
                    break;
                case 1:
                    g.drawImage(com.ixrenia.mmorpg.wog.GameResources.hotkeyUpIcon, x1, y1, 20);
                    break;
                case 2:
                    g.drawRegion(com.ixrenia.mmorpg.wog.GameResources.hotkeyUpIcon, 0, 0, com.ixrenia.mmorpg.wog.GameResources.hotkeyUpIcon.getWidth(), com.ixrenia.mmorpg.wog.GameResources.hotkeyUpIcon.getHeight(), 3, x1, y1, 20);
                    break;
                case 3:
                    g.drawRegion(com.ixrenia.mmorpg.wog.GameResources.hotkeyUpIcon, 0, 0, com.ixrenia.mmorpg.wog.GameResources.hotkeyUpIcon.getWidth(), com.ixrenia.mmorpg.wog.GameResources.hotkeyUpIcon.getHeight(), 6, x1, y1, 20);
            }
            return size;
        } else {
            if (actionType == 1) {
                g.drawImage(com.ixrenia.mmorpg.wog.GameResources.hotkeyAutoFightIcon, x, y, 20);
                return new byte[]{14, 14};
            } else if (actionType == 2) {
                g.drawImage(com.ixrenia.mmorpg.wog.GameResources.hotkeyHorseIcon, x, y, 20);
                return new byte[]{14, 14};
            } else if (actionType == 3) {
                g.drawImage(com.ixrenia.mmorpg.wog.GameResources.missionIcons[0], x, y, 20);
                return new byte[]{14, 14};
            } else if (actionType == 4) {
                g.drawImage(com.ixrenia.mmorpg.wog.GameResources.missionIcons[4], x, y, 20);
                return new byte[]{14, 14};
            } else if (actionType == 5) {
                g.drawImage(com.ixrenia.mmorpg.wog.GameResources.missionIcons[2], x, y, 20);
                return new byte[]{14, 14};
            } else if (actionType == 6) {
            	g.drawImage(com.ixrenia.mmorpg.wog.GameResources.missionIcons[3], x, y, 20);
            	return new byte[]{14, 14};
            } else {
                return null;
            }
        }
    }

    /**
     * Builds markup from a translated title inside a colour tag and an s tag, then a br, then the
     * translated description in a second colour. An unknown subType gives "" and an unknown
     * actionType gives null.
     */
    public final String getLabel() {
        if (actionType == 0) {
            switch (this.subType) {
                case 0:
                    return "<c=0x00FF00><s=0x040300>" + GameTextTranslator.getInstance().translate("WALKING TO EAST") + "</s></c><br><c=0xCAD2DF>" + GameTextTranslator.getInstance().translate("Let your charactor walking to east.")+ "</c>";
                case 1:
                    return "<c=0x00FF00><s=0x040300>" + GameTextTranslator.getInstance().translate("WALKING TO NORTH") + "</s></c><br><c=0xCAD2DF>" + GameTextTranslator.getInstance().translate("Let your charactor walking to north.")+ "</c>";
                case 2:
                    return "<c=0x00FF00><s=0x040300>" + GameTextTranslator.getInstance().translate("WALKING TO SOUTH") + "</s></c><br><c=0xCAD2DF>" + GameTextTranslator.getInstance().translate("Let your charactor walking to south.")+ "</c>";
                case 3:
                    return "<c=0x00FF00><s=0x040300>" + GameTextTranslator.getInstance().translate("WALKING TO WEST") + "</s></c><br><c=0xCAD2DF>" + GameTextTranslator.getInstance().translate("Let your charactor walking to west.")+ "</c>";
                default:
                    return "";
            }
        } else {
            if (actionType == 1) {
                return "允许您通过热键启动、关闭自动杀怪功能；该功能允许您在一定范围自动寻找怪物并进行攻击。";
            }
            if (actionType == 2) {
                return "允许您快速使用骑乘兽。";
            }
            if (actionType == 3) {
                return "快速打开您的任务面板。";
            }
            if (actionType == 4) {
                return "飞行旗：允许您自定义传送点。";
            }
            if (actionType == 5) {
                return "快速打开您的背包及装备。";
            }
            if (actionType == 6) {
            	return "快速打开寻径面板.";
            }
            return null;
        }
    }

    /**
     * Each action maps to a distinct code. For type 0, subType 3 and any value outside 0 to 2
     * share the last code; an unknown actionType yields 0.
     */
    public final int getKind() {
        if (actionType == 0) {
            if (subType == 0) {
                return 909090003;
            } else if (subType == 1) {
                return 909090004;
            } else if (subType == 2) {
                return 909090005;
            } else {
                return 909090002;
            }
        } else {
            if (actionType == 1) {
                return 909090006;
            } else if (actionType == 2) {
                return 909090007;
            } else if (actionType == 3) {
                return 909090008;
            } else if (actionType == 4) {
                return 909090009;
            } else if (actionType == 5) {
                return 909090010;
            } else if (actionType == 6) {
            	return 909090011;
            }
            return 0;
        }
    }

    public final void reset() {
    }

    public final boolean isClickable() {
        return true;
    }

}
