/*
 * Displays and edits one GuildEntry2 from the shared GameState.friendList inside a ScrollPanel: a
 * portrait header, summon/recall and loyalty-restore buttons, HP/MP/EXP bars, per-attribute
 * plus/minus controls, save/reset buttons and bonus lines. The ScrollPanel calls back into
 * paintContent, paintTitle and paintBottomBar, and onShow sizes its content to roughly match what
 * paintContent draws. onKey moves one integer cursor over those controls and, on confirm, sends
 * opcode packets through the game client; loyalty restore goes through a ShopPurchase prompt whose
 * answer arrives in onResult. The list must hold at least one entry before onKey or paintContent
 * runs, and onHide clears both the list and the singleton.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;

import com.ixrenia.mmorpg.wog.DialogManager;
import com.ixrenia.mmorpg.wog.GameState;
import com.ixrenia.mmorpg.wog.PacketSender;

public final class PetLoyaltyPanel extends Panel2 implements Screen, ResultCallback {

    /**
     * Scroll container that owns layout and scrolling; it is wired back to this object as
     * listener, so its painting ends up in paintContent.
     */
    private ScrollPanel panel = new ScrollPanel();
    /**
     * 0 shows the full management view (bars, attribute editing, save/reset); any other value
     * shows only the header and one summon-or-recall button, and onKey then limits the cursor to 0
     * and 1.
     */
    public byte mode = 0;
    private static PetLoyaltyPanel instance;
    /**
     * Index into GameState.friendList of the entry being shown; left/right on cursor 0 changes it,
     * clamped to the list bounds.
     */
    private int selectedIndex = 0;

    /**
     * Focus index: 0 is the portrait selector, 1 summon/recall, 2 restore loyalty, 3+2i and 4+2i
     * the plus and minus buttons of attribute row i, then 3+2n is save (or reset when there is no
     * save) and 4+2n is reset, with n the number of rows.
     */
    private int cursor = 0;

    /**
     * Lazily creates the single shared panel; after onHide sets it to null, the next call builds a
     * fresh one with cursor and selectedIndex back at 0.
     */
    public static PetLoyaltyPanel getInstance() {
        if (instance == null) {
            instance = new PetLoyaltyPanel();
        }
        return instance;
    }

    public static boolean isCreated() {
        if (instance != null) {
            return true;
        }
        return false;
    }

    /**
     * Private so instances only come from getInstance; the initial content length is a placeholder
     * until onShow measures the real entry.
     */
    private PetLoyaltyPanel() {
        int port = UiConstants.lineHeight * 10;
        UiUtil.layoutPanel(this.panel, 230, -1, 500, -1, port);

        this.panel.setListener(this);
        this.panel.setContentLength(port + 2, false);
    }

    /**
     * Sums the same vertical steps paintContent uses, so the scroll range fits the shown entry.
     * Example with lineHeight 20, mode 0, 3 cost rows, total > 0 and 2 extras: 65 + 18 + 100 + 75
     * + 25 + 40 = 323. An empty list gives length 0.
     */
    public void onShow() {
        int height = 0;

        if (GameState.getInstance().friendList.size() == 0) {
            height = 0;
        } else {
            GuildEntry2 result = (GuildEntry2) GameState.getInstance().friendList.elementAt(this.selectedIndex);

            height += UiConstants.lineHeight * 3 + 5;
            height += 18;

            if (this.mode == 0) {
                height += UiConstants.lineHeight * 5;

                height += result.costs.length * UiConstants.lineHeight + 10 + 5;

                // Save and reset share one button row, so one line is added if either button will
                // be drawn.
                if (result.enabled || result.total > 0) {
                    height += UiConstants.lineHeight + 5;
                }
            }

            height += result.extras.length * UiConstants.lineHeight;

        }
        this.panel.setContentLength(height, false);
    }

    /**
     * Any selection from the scroll panel just resets its scroll state; the cursor is left
     * unchanged.
     */
    public void onSelect(int index) {
        this.panel.setScrollState((byte) 0);
    }

    /**
     * Tears down shared state: the friend list is emptied and mainPanel cleared, so the next
     * showing depends on the list being filled again.
     */
    public void onHide() {
        instance = null;
        GameState.getInstance().friendList.removeAllElements();
        GameState.getInstance().mainPanel = null;
    }

    /**
     * Key -2 moves the cursor forward, -1 back, -3 and -4 sideways, -5/-6 confirm and -7 closes.
     * Rows are counted by costs.length for up/down and ids.length for left/right, so both arrays
     * are expected to describe the same rows.
     */
    public void onKey(int keyCode) {
        GuildEntry2 result = (GuildEntry2) GameState.getInstance().friendList.elementAt(this.selectedIndex);
        if (keyCode == -2) {
            this.panel.setScrollState((byte) 2);
            if (this.mode != 0) {
                this.cursor = 1;
                return;
            }
            if (this.cursor == 0) {
                this.cursor = 1;
                return;
            }
            if (this.cursor == 1 || this.cursor == 2) {
                this.cursor = 3;
                return;
            }
            // Shift binds looser than minus, so the bound is 3 + ((n-2) << 1) + 1, meaning every
            // row except the last. With n = 3, cursors 3..6 step to 5..8 and keep their plus/minus
            // column.
            if (this.cursor >= 3 && this.cursor <= 3 + (result.costs.length - 1 - 1 << 1) + 1) {
                this.cursor += 2;
                return;
            }

            // From the last attribute row, moves to the first save/reset button only if one is
            // drawn; otherwise the cursor stays where it is.
            if (result.total > 0 || result.enabled) {
                this.cursor = 3 + (result.costs.length << 1);
            }
        } else if (keyCode == -1) {
            this.panel.setScrollState((byte) 1);
            if (this.mode != 0) {
                this.cursor = 0;
                return;
            }
            if (this.cursor == 1 || this.cursor == 2) {
                this.cursor = 0;
                return;
            }
            // Here the bound is 3 + ((n-1) << 1) + 1, so rows below the first step up by 2; with n
            // = 3, cursor 7 becomes 5 and 8 becomes 6.
            if (this.cursor >= 5 && this.cursor <= 3 + (result.costs.length - 1 << 1) + 1) {
                this.cursor -= 2;
                return;
            }
            if (this.cursor == 3 || this.cursor == 4) {
                this.cursor = 1;
                return;
            }
            // From the save/reset row, returns to the plus button of the last attribute row, 3 +
            // 2(n-1).
            if (this.cursor >= 3 + (result.costs.length << 1)) {
                this.cursor = 3 + (result.costs.length - 1 << 1);
            }
        } else if (keyCode == -3) {
            // Only the portrait slot changes entries; the index is clamped at 0 and not wrapped.
            if (this.cursor == 0) {
                this.selectedIndex--;
                if (this.selectedIndex < 0) {
                    this.selectedIndex = 0;
                }
            }

            if (this.mode == 0) {
                if (this.cursor == 2) {
                    this.cursor = 1;
                    return;
                }
                if (this.cursor >= 3 && this.cursor <= 3 + (result.ids.length - 1 << 1) + 1) {
                    // Even cursors in the attribute block are minus buttons (4+2i), so left moves
                    // from minus to plus of the same row.
                    if (this.cursor % 2 == 0) {
                        this.cursor--;
                    }

                } else if (this.cursor == 3 + (result.ids.length << 1) + 1) {
                    this.cursor = (byte) (3 + (result.ids.length << 1));

                }
            }
        } else if (keyCode == -4) {
            if (this.cursor == 0) {
                this.selectedIndex++;
                if (this.selectedIndex >= GameState.getInstance().friendList.size()) {
                    this.selectedIndex = GameState.getInstance().friendList.size() - 1;
                }
            }

            if (this.mode == 0) {
                if (this.cursor == 1) {
                    this.cursor = 2;
                    return;
                }
                // Odd cursors are plus buttons (3+2i); right moves to the minus button of the same
                // row.
                if (this.cursor >= 3 && this.cursor <= 3 + (result.ids.length - 1 << 1) + 1) {
                    if (this.cursor % 2 == 1) {
                        this.cursor++;
                    }

                } else if (this.cursor == 3 + (result.ids.length << 1) && result.total > 0 && result.enabled) {
                    this.cursor = (byte) (3 + (result.ids.length << 1) + 1);
                }
            }

        } else if (keyCode == -6 || keyCode == -5) {
            // In the reduced view the single button recalls when state is 1. Otherwise it sends
            // opcode 8305 with the tile id and closes the panel. The send error is ignored, but
            // the packet is still closed.
            if (this.mode != 0) {
                if (result.state == 1) {
                    PacketSender.sendOpcodeLongPacket(8227, result.info.tile.id);
                    return;
                }
                long id = result.info.tile.id;
                DialogManager.getInstance().startTimeout();
                OutgoingPacket result2 = new OutgoingPacket(8305);
                try {
                    result2.stream().writeLong(id);
                    GameState.getInstance().gameClient.send(result2.toBytes());
                } catch (Exception ex) {
                }
                result2.close();
                destroy();
                return;
            }

            if (this.cursor == 1) {
                if (result.state == 0) {
                    // A capacity of 0 blocks summoning with a popup instead of sending opcode
                    // 8226.
                    if (result.capacity == 0) {
                        super.addChild(new PopupDialog("宠物召唤", "宠物忠诚度已经降到0了，无法进行召唤！"));
                        return;
                    } else {
                        PacketSender.sendOpcodeLongPacket(8226, result.info.tile.id);
                    }
                    return;
                }
                if (result.state == 1) {
                    PacketSender.sendOpcodeLongPacket(8227, result.info.tile.id);
                    return;
                }
            } else {
                if (this.cursor == 2) {
                    // Opens a confirmation prompt with this panel as callback; the actual request
                    // is sent from onResult only if the user confirms.
                    ShopPurchase purchase = new ShopPurchase((byte) 0, this, "恢复忠诚度", "恢复忠诚度", "确认恢复神使的忠诚度?", this);
                    purchase.showBuyPrompt(GameState.getInstance().mainPanel);
                    return;
                }
                if (this.cursor >= 3 && this.cursor <= 3 + (result.ids.length - 1 << 1) + 1) {
                    // Decodes the cursor into a row and column; for example, cursor 6 gives index
                    // 1 with odd offset 3, which is the minus of row 1. Plus only adds while
                    // getRemaining() is positive, and minus never takes an amount below 0.
                    int index = (this.cursor - 3) / 2;
                    if ((this.cursor - 3) % 2 == 0) {
                        if (result.getRemaining() > 0) {
                            result.usedAmounts[index]++;
                        }

                    } else if (result.usedAmounts[index] > 0) {
                        result.usedAmounts[index]--;
                    }

                } else if (this.cursor == 3 + (result.costs.length << 1)) {
                    // Save sends opcode 8225 as the tile id, a count byte, then each attribute id
                    // byte followed by its allocated int amount. When there is nothing to save,
                    // the same cursor slot is the reset button, which sends 8297.
                    if (result.total > 0) {
                        long spriteId = result.info.tile.id;
                        byte[] atts = result.ids;
                        int[] usedAmounts = result.usedAmounts;

                        byte[] ids = atts;
                        long id = spriteId;

                        DialogManager.getInstance().startTimeout();
                        OutgoingPacket result2 = new OutgoingPacket(8225);
                        try {

                            result2.stream().writeLong(id);
                            result2.stream().writeByte(ids.length);
                            for (byte i = 0; i < ids.length; i++) {
                                result2.stream().writeByte(ids[i]);
                                result2.stream().writeInt(usedAmounts[i]);
                            }
                            GameState.getInstance().gameClient.send(result2.toBytes());
                        } catch (Exception ex) {
                        }
                        result2.close();
                        return;
                    } else if (result.enabled) {
                        PacketSender.sendOpcodeLongOptionalPacket(8297, result.info.tile.id);
                        return;
                    }
                } else if (this.cursor == 3 + (result.costs.length << 1) + 1) {
                    PacketSender.sendOpcodeLongOptionalPacket(8297, result.info.tile.id);
                    return;
                }
            }
        } else if (keyCode == -7) {
            destroy();
        }

    }

    public void drawContent(Graphics g) {
        this.panel.paint(g);
    }

    public void onPointer(int buttonScreenId, int screenId) {
    }

    /**
     * Bottom bar labels line up with the confirm (-5/-6) and close (-7) keys handled in onKey.
     */
    public void paintBottomBar(Graphics g, short x, short y, short w, short h) {
        UiDraw.drawLeftRightLabels(g, GameTextTranslator.getInstance().translate("OK"), GameTextTranslator.getInstance().translate("CLOSE"), x, y, w, h);
    }

    public void paintTitle(Graphics g, short x, short y, short width) {
        // Anchor 17 is HCENTER|TOP in MIDP Graphics, so the title is centred on the given width.
        UiDraw.drawWhiteShadowText(g, GameTextTranslator.getInstance().translate("神使"), x + width / 2, y + 1, 17);
    }

    /**
     * contentHeight is added to the starting y, so every row below scrolls with it. Each later
     * block moves y down by the same amounts onShow adds up.
     */
    public void paintContent(Graphics g, short clipX, short clipY, short width, short clipHeight, int contentHeight) {
        int x = clipX + 1;
        int y = clipY + 2 + contentHeight;
        GuildEntry2 result = (GuildEntry2) GameState.getInstance().friendList.elementAt(this.selectedIndex);
        int space = UiConstants.lineHeight << 1;
        int cellHeight = UiConstants.lineHeight * 3;
        int numHeight = cellHeight + 10;
        int minWidth = width - 20;

        UiDraw.drawBevelBox(g, 1917538, x + 1, y + 1, minWidth - 2, numHeight - 2);
        UiDraw.drawColorRect(g, 10788797, x, y, minWidth, numHeight);
        // Two stacked portrait frames hint at more entries. On the first entry the rear frame is
        // drawn only if a second entry exists, and the front one gets focus. On later entries the
        // offset frame is drawn last and takes the selection frame, and the sprite shifts 7 pixels
        // to match.
        if (this.selectedIndex == 0) {
            if (GameState.getInstance().friendList.size() > 1) {
                UiDraw.fillColorRect(g, 2897992, x + 10, y + 7, space, cellHeight);
                UiDraw.drawColorRect(g, 10261113, x + 10, y + 7, space, cellHeight);
            }

            UiDraw.fillColorRect(g, 2897992, x + 5, y + 2, space, cellHeight);
            UiDraw.drawColorRect(g, 10261113, x + 5, y + 2, space, cellHeight);
            if (this.cursor == 0) {
                UiDraw.drawSelectionFrame(g, x + 5, y + 2, space, cellHeight);
            }
            // The sprite's animation is stopped before each draw, so it is painted as a still
            // frame.
            result.info.tile.stop();
            result.info.tile.draw(g, x + space / 2, y + 2 + cellHeight, (byte) 0);

        } else {
            UiDraw.fillColorRect(g, 2897992, x + 5, y + 2, space, cellHeight);
            UiDraw.drawColorRect(g, 10261113, x + 5, y + 2, space, cellHeight);

            UiDraw.fillColorRect(g, 2897992, x + 10, y + 7, space, cellHeight);
            UiDraw.drawColorRect(g, 10261113, x + 10, y + 7, space, cellHeight);

            if (this.cursor == 0) {
                UiDraw.drawSelectionFrame(g, x + 10, y + 7, space, cellHeight);
            }
            result.info.tile.stop();
            result.info.tile.draw(g, x + space / 2 + 7, y + 2 + cellHeight + 7, (byte) 0);
        }

        // Clip is restored to the visible area after the portrait drawing, before the text lines.
        g.setClip(clipX, clipY, width, clipHeight);
        UiDraw.drawColorText(g, 11848669, result.info.name + "[" + result.info.level + "级]", x + 2 + space + 10, y + 2, 20);
        UiDraw.drawColorText(g, 11848669, GameTextTranslator.getInstance().translate("忠诚度:") + result.capacity, x + 2 + space + 10, y + 2 + UiConstants.lineHeight, 20);
        ItemGridPanel.drawRichText(g, 11848669, (GameTextTranslator.getInstance().translate("强化:") + "<c=0x00ff00>+" + result.rank + "</c>").toCharArray(), x + 2 + space + 10, y + 2 + 2 * UiConstants.lineHeight, width, 0);
        // Skips the header box (3 lines + 10) plus a 5-pixel gap, putting the button row just
        // below it.
        y = y + (numHeight + 5);
        if (this.mode == 0) {
            String visible = GameTextTranslator.getInstance().translate("召唤");
            if (result.state == 1) {
                visible = GameTextTranslator.getInstance().translate("唤回");
            }
            // The first box returns its size, and results[0] is used as its width so the loyalty
            // button sits 4 pixels to its right.
            byte[] results = UiDraw.drawTitledBox(g, this.cursor == 1, visible, x + 2, y, 0);
            UiDraw.drawTitledBox(g, this.cursor == 2, GameTextTranslator.getInstance().translate("恢复忠诚度"), x + 2 + results[0] + 4, y, 0);
        } else if (result.state == 0) {
            UiDraw.drawTitledBox(g, this.cursor == 1, "强化", x + 2, y, 0);
        } else {
            UiDraw.drawTitledBox(g, this.cursor == 1, "唤回", x + 2, y, 0);
        }
        y = y + UiConstants.lineHeight;
        if (this.mode == 0) {
            paintBar(g, 16711680, "HP:", x, y, width, result.info.hp, result.info.maxHp);
            y = y + UiConstants.lineHeight;
            paintBar(g, 255, "MP:", x, y, width, result.info.mp, result.info.maxMp);
            y = y + UiConstants.lineHeight;
            // info.money and info.mapId are drawn as current and maximum of the EXP bar.
            paintBar(g, 65280, "EXP:", x, y, width, result.info.money, result.info.mapId);
            y = y + UiConstants.lineHeight;
            ItemGridPanel.drawRichText(g, 11848669, ("<s=0x000000>" + GameTextTranslator.getInstance().translate("可分配点数：") + "<c=0xff0000>" + result.getRemaining() + "</c></s>").toCharArray(), x, y, width, 0);
            y = y + UiConstants.lineHeight;
            int numHeight1 = result.costs.length * UiConstants.lineHeight + 10;
            UiDraw.drawBevelBox(g, 1917538, x + 1, y + 1, minWidth - 2, numHeight1 - 2);
            UiDraw.drawColorRect(g, 10788797, x, y, minWidth, numHeight1);
            int orgY = y + 4;
            // Attribute rows run over costs.length and index ids and usedAmounts by the same i, so
            // those arrays must be at least as long as costs. Pending allocations show as
            // "cost+amount".
            for (byte i = 0; i < result.costs.length; i = (byte) (i + 1)) {
                UiDraw.drawShadowText(g, 11848669, GameState.attributeNames[result.ids[i]], x + 2, orgY, 20);
                int textWidth = ItemGridPanel.stringWidth(g.getFont(), GameState.attributeNames[result.ids[i]]) + 2;
                if (result.usedAmounts[i] <= 0 || this.mode != 0) {
                    UiDraw.drawSelectableItemDefault(g, false, result.costs[i] + "", x + 2 + textWidth, orgY, 80);
                } else {
                    UiDraw.drawSelectableItemDefault(g, false, result.costs[i] + "+" + result.usedAmounts[i], x + 2 + textWidth, orgY, 80);
                }

                if (this.mode == 0) {
                    // Button focus uses the same 3+2i and 4+2i numbering that onKey navigates.
                    byte[] results = UiDraw.drawTitledBox(g, this.cursor == 3 + (i << 1), GameTextTranslator.getInstance().translate("+"), x + 2 + textWidth + 80 + 2, orgY, 30);
                    UiDraw.drawTitledBox(g, this.cursor == 3 + (i << 1) + 1, GameTextTranslator.getInstance().translate("-"), x + 2 + textWidth + 80 + 2 + results[0] + 4, orgY, 30);
                }
                orgY = orgY + UiConstants.lineHeight;
            }
            y = y + (numHeight1 + 5);
            int numHeight2 = 0;
            int buttonOffset = 0;
            if (result.total > 0) {
                // The reset button's cursor slot and x offset depend on whether save was drawn
                // first, matching the two cases onKey handles.
                buttonOffset = UiDraw.drawTitledBox(g, this.cursor == 3 + (result.costs.length << 1), GameTextTranslator.getInstance().translate("保存潜力点"), x, y, 0)[0] + 4;
                numHeight2 = 1;
            }
            if (result.enabled) {
                if (result.total > 0) {
                    UiDraw.drawTitledBox(g, this.cursor == 3 + (result.costs.length << 1) + 1, GameTextTranslator.getInstance().translate("重置潜力点"), x + buttonOffset, y, 0);
                } else {
                    UiDraw.drawTitledBox(g, this.cursor == 3 + (result.costs.length << 1), GameTextTranslator.getInstance().translate("重置潜力点"), x + buttonOffset, y, 0);
                }
                numHeight2 = 1;
            }
            if (numHeight2 != 0) {
                y = y + (UiConstants.lineHeight + 5);
            }
        }
        for (byte i = 0; i < result.extras.length; i = (byte)(i + 1)) {
            String numStr = GameState.attributeNames[result.extras[i]] + ":" + result.bonuses[i];
            if (result.rewards[i] > 0) {
                // Reward values are divided as integers by 100, so 250 shows as "(+2%)" and values
                // under 100 are never shown, because the condition also checks that the value is
                // positive.
                numStr = numStr + " <c=0x00FF00>(+" + result.rewards[i] / 100 + "%)</c>";
            }
            ItemGridPanel.drawRichText(g, 11848669, numStr.toCharArray(), x, y, width, 0);
            y = y + UiConstants.lineHeight;
        }
    }

    /**
     * Label space is always sized from the translated "EXP:", so the HP, MP and EXP bars start at
     * the same x whatever their own label is. The remaining width is shortened by that space plus
     * 15, and the "cur/max" text is centred on the bar.
     */
    private static void paintBar(Graphics g, int fill, String name, int x, int y, int width, int cur, int max) {
        int textWidth = ItemGridPanel.stringWidth(g.getFont(), GameTextTranslator.getInstance().translate("EXP:")) + 4;
        UiDraw.drawShadowText(g, 11848669, GameTextTranslator.getInstance().translate(name), x, y, 20);
        width -= textWidth + 15;
        UiDraw.drawProgressBar(g, 4465152, 16777215, fill, x + textWidth, y + 3, width, UiConstants.fontHeight - 5, cur, max);
        String valueStr = cur + "/" + max;
        ItemGridPanel.stringWidth(g.getFont(), valueStr);
        UiDraw.drawColorText(g, 0, valueStr, x + textWidth + width / 2, y + 2, 17);
    }

    /**
     * Sends opcode 8489 with the shown entry's tile id only when the dialog tag matches the
     * translated prompt title and the first result is TRUE; other dialogs are ignored.
     */
    public void onResult(Dialog dialog) {
        if (GameTextTranslator.getInstance().translate("恢复忠诚度").equals(dialog.tag) && dialog.getResult()[0] == UiConstants.TRUE) {
            GuildEntry2 result = (GuildEntry2) GameState.getInstance().friendList.elementAt(this.selectedIndex);
            OutgoingPacket result2 = new OutgoingPacket(8489);
            try {
                result2.stream().writeLong(result.info.tile.id);
                result2.send();
                DialogManager.getInstance().startTimeout();
            } catch (IOException ex) {
            }
            result2.close();
        }
    }

    /**
     * The remaining Screen methods are fixed defaults: no listener or activation handling,
     * non-modal, no target, and zero minimum size.
     */
    public void setListener(ScreenListener2 listener) {
    }

    public void setActive(boolean active) {
    }

    public boolean isModal() {
        return false;
    }

    public ListItem getTarget() {
        return null;
    }

    public int getMinWidth() {
        return 0;
    }

    public int getMinHeight() {
        return 0;
    }
}
