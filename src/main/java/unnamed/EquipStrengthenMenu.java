/*
 * Runs the equipment strengthening screen: the player puts material instance ids into a fixed row
 * of slots, can toggle protection or buy the use item, and then sends a strengthen request. onKey
 * and paintContent share one byte cursor over a linear layout. For n materials, 0 is the
 * change-equipment button, 1+2i and 2+2i are the add and remove boxes of material i, and 2n+1,
 * 2n+2 and 2n+3 are the use-item box, the start button and the closing button. Callers fill equip,
 * materials, requiredCounts, slots and useItem before onShow.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class EquipStrengthenMenu extends Panel2 implements Screen {

    /**
     * onShow sizes this scroll container and registers the menu as its listener.
     */
    private ScrollPanel view = new ScrollPanel();
    private static EquipStrengthenMenu instance = null;
    private byte mode = 0;
    /**
     * The equipment being strengthened: its timestamp identifies it in the start request, and its
     * item supplies the top slot and the title bonus.
     */
    public EffectEntry equip = null;
    public String hint = "";
    /**
     * Indexed in parallel with requiredCounts; material i's instance id is the value its add box
     * writes into a slot.
     */
    public Item2[] materials;
    /**
     * A per-material cap on copies in slots at once. The add box refuses when the cap minus the
     * copies already placed is not positive. The row shows that difference as its quantity and
     * greys the name when the cap is zero or below.
     */
    public short[] requiredCounts;
    public Item2 useItem;
    /**
     * When positive, the use-item box toggles protectEnabled; at zero or below the box becomes a
     * buy button that opens a shop purchase dialog.
     */
    public short cost = 5;
    /**
     * Sent as the final boolean of the strengthen request.
     */
    public boolean protectEnabled = false;
    /**
     * Shown as the cost line, and compared with the player's silver before a request is sent.
     */
    public int silverCost = 0;
    /**
     * Fixed-length strip of material instance ids, with 0 marking an empty slot. Its length is
     * both the slot count written into the request and the range of ratings indexes read when
     * painting.
     */
    public int[] slots;
    private byte cursor = 0;

    /**
     * Created lazily; destroy nulls it, so the next call after closing builds a new menu with the
     * cursor back at 0.
     */
    public static EquipStrengthenMenu getInstance() {
        if (instance == null) {
            instance = new EquipStrengthenMenu();
        }
        return instance;
    }

    public final void onShow() {
        // Leaves room for fifteen fixed lines plus one per material row; because it reads
        // materials.length, materials must be assigned before this runs.
        int minHeight = UiConstants.lineHeight * (15 + this.materials.length);
        UiUtil.layoutPanel(this.view, 230, -1, minHeight, 0, minHeight);
        this.view.setListener(this);
    }

    private EquipStrengthenMenu() {
    }

    public final void onSelect(int index) {
        // Resets the scroll state that the down and up keys set to 2 and 1.
        this.view.setScrollState((byte) 0);
    }

    public final void onHide() {
    }

    public final void onKey(int key) {
        switch (key) {
            // -7 closes the menu without sending anything.
            case -7:
                destroy();
                return;
            // -6 and -5 both act on whatever the cursor points at.
            case -6:
            case -5:
                if (this.cursor == 0) {
                    // The change-equipment button sends a byte-and-long packet with both arguments
                    // zero, then closes the menu.
                    com.ixrenia.mmorpg.wog.PacketSender.sendByteLongOptionalPacket((byte) 0, 0L);
                    destroy();
                    return;
                } else if (this.cursor <= 0 || this.cursor > this.materials.length << 1) {
                    // Cursors past the material boxes are the bottom controls. On the use-item box
                    // a positive cost makes it a protect checkbox toggle; otherwise it opens a
                    // shop purchase of type 6 for useItem.
                    if (this.cursor == 1 + (this.materials.length << 1)) {
                        if (this.cost > 0) {
                            if (this.protectEnabled) {
                                this.protectEnabled = false;
                                return;
                            } else {
                                this.protectEnabled = true;
                                return;
                            }
                        }
                        ShopPurchase shop;
                        (shop = new ShopPurchase((byte) 6)).openBuyDialog(new ItemInfo(this.useItem));
                        return;
                    } else if (this.cursor == 2 + (this.materials.length << 1)) {
                        // silver is compared against silverCost as the available balance.
                        // If it is short, nothing is sent.
                        int silverCount = com.ixrenia.mmorpg.wog.GameState.getInstance().silver;
                        if (silverCount < this.silverCost) {
                            addChild(new PopupDialog("\u63d0\u793a", "\u94f6\u5e01\u4e0d\u8db3,\u65e0\u6cd5\u5f3a\u5316!"));
                            return;
                        }
                        // Scans every slot, and a request is built only if at least one slot is
                        // non-zero; otherwise a popup is shown and nothing is sent.
                        boolean hasMaterial = false;
                        byte i = 0;
                        while (true) {
                            if (i >= this.slots.length) {
                                if (hasMaterial) {
                                    com.ixrenia.mmorpg.wog.DialogManager.getInstance().startTimeout();
                                    // Request 28674 carries, in this order: the equipment
                                    // timestamp as a long, the slot count as one byte, every slot
                                    // id as an int (empty zeros included) and the protect flag.
                                    OutgoingPacket out = new OutgoingPacket(28674);
                                    try {
                                        out.stream().writeLong(this.equip.timestamp);
                                        out.stream().writeByte(this.slots.length);
                                        for (int i2 = 0; i2 < this.slots.length; i2++) {
                                            out.stream().writeInt(this.slots[i2]);
                                        }
                                        out.stream().writeBoolean(this.protectEnabled);
                                        com.ixrenia.mmorpg.wog.GameState.getInstance().gameClient.send(out.toBytes());
                                    } catch (Exception e) {
                                    }
                                    // close runs after the try block, so it also runs when writing
                                    // or sending throws; those exceptions are dropped silently.
                                    out.close();
                                    return;
                                }
                                addChild(new PopupDialog("\u63d0\u793a", "\u8bf7\u81f3\u5c11\u653e\u5165\u4e00\u4e2a\u5f3a\u5316\u6750\u6599\u0021"));
                                return;
                            } else if (this.slots[i] != 0) {
                                hasMaterial = true;
                                i = (byte) (i + 1);
                            } else {
                                i = (byte) (i + 1);
                            }
                        }
                    } else if (this.cursor == 3 + (this.materials.length << 1)) {
                        // The last button closes the menu without a request.
                        destroy();
                        return;
                    } else {
                        return;
                    }
                } else {
                    int dialogResult;
                    // Odd cursors are add boxes and even cursors are remove boxes. (cursor - 1) /
                    // 2 maps either to its material index, so cursor 3 and cursor 4 both give
                    // material 1.
                    if ((this.cursor - 1) % 2 == 0) {
                        int materialId = this.materials[(this.cursor - 1) / 2].instanceId;
                        int remaining = -1;
                        byte j = 0;
                        // Finds the first material entry with the same instance id, so materials
                        // that share an id also share the first entry's cap.
                        while (true) {
                            if (j >= this.materials.length) {
                                break;
                            } else if (this.materials[j].instanceId == materialId) {
                                // For example, a cap of 3 with two copies already in slots leaves
                                // 1, so one more copy may be placed.
                                remaining = this.requiredCounts[j] - countSlots(materialId);
                                break;
                            } else {
                                j = (byte) (j + 1);
                            }
                        }
                        // Writes the id into the first empty slot. A result of 1 means placed, -1
                        // means no slot is empty, and 0 means the cap is already used up.
                        if (remaining > 0) {
                            byte k = 0;
                            while (true) {
                                if (k >= this.slots.length) {
                                    dialogResult = -1;
                                    break;
                                }
                                if (this.slots[k] == 0) {
                                    this.slots[k] = materialId;
                                    dialogResult = 1;
                                    break;
                                }
                                k = (byte) (k + 1);
                            }
                        } else {
                            dialogResult = 0;
                        }
                        if (dialogResult == 0) {
                            super.addChild(new PopupDialog("\u63d0\u793a", "\u5f53\u524d\u7269\u54c1\u6570\u91cf\u4e3a0\uff0c\u4e0d\u80fd\u5206\u914d\uff01"));
                            return;
                        }
                        if (dialogResult == -1) {
                            super.addChild(new PopupDialog("\u63d0\u793a", "\u6750\u6599\u5206\u914d\u7a7a\u95f4\u5df2\u6ee1\uff0c\u65e0\u6cd5\u653e\u7f6e\u66f4\u591a\u6750\u6599\uff01"));
                            return;
                        }
                        return;
                    }
                    // Removes the last slot that holds this material, then shifts the later slots
                    // down by one and zeroes the tail, so occupied slots stay together at the
                    // front. Removing 5 from [5, 7, 5, 0] clears index 2 and gives [5, 7, 0, 0];
                    // removing 7 from [5, 7, 9, 0] gives [5, 9, 0, 0].
                    int removeId = this.materials[(this.cursor - 1) / 2].instanceId;
                    int idx = -1;
                    for (int j = this.slots.length - 1; j >= 0; j--) {
                        if (this.slots[j] == removeId) {
                            this.slots[j] = 0;
                            idx = j;
                            break;
                        }
                    }
                    // When no slot holds the material, the slots are left unchanged.
                    if (idx != -1) {
                        for (int j = idx + 1; j < this.slots.length; j++) {
                            this.slots[j - 1] = this.slots[j];
                        }
                        this.slots[this.slots.length - 1] = 0;
                        return;
                    }
                    return;
                }
            case -4:
                // -4 moves right only from an add box to its remove box, or from the start button
                // to the closing button; anywhere else it does nothing.
                if ((this.cursor > 0 && this.cursor <= (this.materials.length << 1) - 1 && this.cursor % 2 != 0) || this.cursor == (byte) ((this.materials.length << 1) + 2)) {
                    this.cursor = (byte) (this.cursor + 1);
                    return;
                }
                return;
            case -3:
                // -3 mirrors -4: it moves left from a remove box to its add box, or from the
                // closing button back to start.
                if ((this.cursor > 0 && this.cursor <= this.materials.length << 1 && this.cursor % 2 == 0) || this.cursor == (byte) ((this.materials.length << 1) + 3)) {
                    this.cursor = (byte) (this.cursor - 1);
                    return;
                }
                return;
            // -2 moves down and sets scroll state 2. From 0 it goes to the first add box, and
            // boxes in earlier rows add 2 to keep their column. Both boxes of the last row land on
            // the use-item box: with two materials, cursor 3 and cursor 4 both go to 5. The start
            // and closing buttons do not move.
            case -2:
                this.view.setScrollState((byte) 2);
                if (this.cursor == 0) {
                    this.cursor = 1;
                    return;
                } else if (this.cursor > 0 && this.cursor <= (this.materials.length << 1) - 1) {
                    this.cursor = (byte) (this.cursor + 2);
                    return;
                } else if (this.cursor == this.materials.length << 1) {
                    this.cursor = (byte) ((this.materials.length << 1) + 1);
                    return;
                } else if (this.cursor == (this.materials.length << 1) + 1) {
                    this.cursor = (byte) (this.cursor + 1);
                    return;
                } else {
                    return;
                }
            case -1:
                // -1 moves up and sets scroll state 1. The closing button goes to start, start
                // goes to the use-item box, and the use-item box jumps to the last row's add box
                // at 2n-1. Boxes below the first row go up by 2, and the first row's boxes return
                // to 0.
                this.view.setScrollState((byte) 1);
                if (this.cursor >= (this.materials.length << 1) + 2 || this.cursor >= (this.materials.length << 1) + 3) {
                    this.cursor = (byte) (this.cursor - 1);
                    return;
                } else if (this.cursor >= (this.materials.length << 1) + 1) {
                    this.cursor = (byte) (this.cursor - 2);
                    return;
                } else if (this.cursor > 2) {
                    this.cursor = (byte) (this.cursor - 2);
                    return;
                } else {
                    this.cursor = 0;
                    return;
                }
            default:
                return;
        }
    }

    public final void drawContent(Graphics g) {
        this.view.paint(g);
    }

    public final void onPointer(int x, int y) {
    }

    public final void paintBottomBar(Graphics g, short x, short y, short w, short h) {
    }

    /**
     * Draws the translated title centered on the width, then the equipment's enhance bonus as +N
     * to its right: first in black, one pixel right as a shadow, then in red on top.
     */
    public final void paintTitle(Graphics g, short x, short y, short w) {
        UiDraw.drawWhiteShadowText(g, GameTextTranslator.getInstance().translate("EQUIPMENT STRENGTHEN"), x + w / 2, y, 17);
        int sumWidth = ItemGridPanel.stringWidth(g.getFont(), GameTextTranslator.getInstance().translate("EQUIPMENT STRENGTHEN"));
        UiDraw.drawColorText(g, 0, new StringBuffer().append("+").append(this.equip.item.enhanceBonus).toString(), (short) (x + (w / 2) + sumWidth + 5) + 1, y + 1, 24);
        UiDraw.drawColorText(g, 16711680, new StringBuffer().append("+").append(this.equip.item.enhanceBonus).toString(), (short) (x + (w / 2) + sumWidth + 5), y + 1, 24);
    }

    public final void setListener(ScreenListener2 listener) {
    }

    public final void setActive(boolean a) {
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

    /**
     * Tears down the panel and then resets the equipment item, every material and the use item.
     * Clearing instance makes getInstance build a new menu next time.
     */
    public final void destroy() {
        super.destroy();
        if (this.equip != null) {
            this.equip.item.reset();
        }
        if (this.materials != null) {
            for (byte i = 0; i < this.materials.length; i++) {
                this.materials[i].reset();
            }
        }
        if (this.useItem != null) {
            this.useItem.reset();
        }
        instance = null;
    }

    /**
     * Counts the slots holding this id; called with 0, it counts empty slots.
     */
    private int countSlots(int itemId) {
        int count = 0;
        for (byte i = 0; i < this.slots.length; i++) {
            if (this.slots[i] == itemId) {
                count++;
            }
        }
        return count;
    }

    /**
     * Returns the first material with this instance id, or null. Empty slots hold 0, so they
     * resolve to null unless some material's id is 0.
     */
    private Item2 findMaterial(int itemId) {
        for (byte i = 0; i < this.materials.length; i++) {
            if (this.materials[i].instanceId == itemId) {
                return this.materials[i];
            }
        }
        return null;
    }

    /**
     * Paints the rows from top to bottom, starting at y plus the scroll offset and advancing yPos
     * one line height per row. Highlights follow the same cursor numbering that onKey uses.
     */
    public final void paintContent(Graphics g, short x, short y, short width, short height, int scrollOffset) {
        short yPos = (short) (y + scrollOffset);

        // Draw equipment slot
        byte[] slotSize = UiDraw.drawItemSlot(g, x, yPos, this.equip.item, 1, true, false, false);

        // Draw equipment name
        ItemGridPanel.drawRichText(g, 16777215, this.equip.item.getDisplayName().toCharArray(),
                x + slotSize[0] + 4, yPos, width - (slotSize[0] + 3), 0);
        yPos = (short) (yPos + UiConstants.lineHeight);

        // Draw "CHANGE EQUIPMENT" button
        String changeText = GameTextTranslator.getInstance().translate("CHANGE EQUIPMENT");
        UiDraw.drawTitledBox(g, this.cursor == 0, changeText, x, yPos,
                ItemGridPanel.stringWidth(g.getFont(), changeText));
        yPos = (short) (yPos + UiConstants.lineHeight);

        // Draw cost
        ItemGridPanel.drawRichText(g, 16777215, UiUtil.costText(this.silverCost).toCharArray(), x, yPos, width, 0);
        yPos = (short) (yPos + UiConstants.lineHeight);

        // Draw "Put the materials for strengthen" hint
        UiDraw.drawShadowText(g, 11848669, GameTextTranslator.getInstance().translate("Put the materials for strengthen"), x, yPos, 20);
        yPos = (short) (yPos + UiConstants.lineHeight);

        // Draw material entries
        for (byte i = 0; i < this.materials.length; i++) {
            // Each material row has the add box at x, the item at x+32 with its remaining
            // allowance as quantity, the remove box at x+51 and the name at x+85.
            UiDraw.drawTitledBox(g, this.cursor == 1 + (i << 1), "+", x, yPos, 30);
            int currentCount = countSlots(this.materials[i].instanceId);
            UiDraw.drawItemSlot(g, x + 30 + 2, yPos, this.materials[i],
                    this.requiredCounts[i] - currentCount, true, true, true);
            UiDraw.drawTitledBox(g, this.cursor == 2 + (i << 1), "-",
                    x + 30 + 2 + 16 + 3, yPos, 30);

            // The name is grey when the cap is zero or below and green otherwise.
            if (this.requiredCounts[i] <= 0) {
                UiDraw.drawColorText(g, 0xADA6A6, this.materials[i].name,
                        x + 30 + 2 + 16 + 3 + 30 + 4, yPos, 20);
            } else {
                UiDraw.drawColorText(g, 0x00FF00, this.materials[i].name,
                        x + 30 + 2 + 16 + 3 + 30 + 4, yPos, 20);
            }

            yPos = (short) (yPos + UiConstants.lineHeight);
        }

        // Draw material slots
        for (byte i = 0; i < this.slots.length; i++) {
            // Slots are drawn 18 pixels apart, and empty slots pass null to drawItemSlot.
            UiDraw.drawItemSlot(g, x + i * 18, yPos,
                    findMaterial(this.slots[i]), 0, true, false, false);
        }

        // Calculate and draw success rate
        yPos = (short) (yPos + UiConstants.lineHeight);
        int totalRate = 0;

        // Each occupied slot adds its material's rating for that slot position, so the same
        // material can count differently depending on where it sits; ratings must cover every slot
        // index.
        for (byte j = 0; j < this.slots.length; j++) {
            Item2 material = findMaterial(this.slots[j]);
            if (material != null) {
                totalRate += material.ratings[j];
            }
        }

        // The sum is divided by 100 and capped at 100 percent. Ratings 2500 and 3000 in two slots
        // give 5500 / 100 = 55, while a sum of 12000 shows 100.
        totalRate = totalRate / 100;
        if (totalRate > 100) {
            totalRate = 100;
        }

        // The label and the number go in separate <c=...> color segments.
        String rateText = new StringBuffer()
                .append("<c=0xB4CBDD>")
                .append(GameTextTranslator.getInstance().translate("Success Rate:"))
                .append("</c><c=0xFFFFFF>")
                .append(totalRate)
                .append("%</c>")
                .toString();
        ItemGridPanel.drawRichText(g, 16777215, rateText.toCharArray(), x, yPos, width, 0);
        yPos = (short) (yPos + UiConstants.lineHeight);

        // Draw use item section
        String useText = new StringBuffer()
                .append(GameTextTranslator.getInstance().translate("Use"))
                .append(this.useItem.name)
                .toString();
        UiDraw.drawShadowText(g, 11848669, useText, x, yPos, 20);

        // The use-item box starts 4 pixels past the label and is a 16 by 16 frame with one-pixel
        // edge lines.
        int nameWidth = ItemGridPanel.stringWidth(g.getFont(), useText) + 4;

        // Draw item border
        UiDraw.drawFramedRect(g, x + nameWidth, yPos, 16, 16);
        UiDraw.fillColorRect(g, 9078142, x + nameWidth, yPos, 1, 15);
        UiDraw.fillColorRect(g, 12829117, x + nameWidth, yPos, 16, 1);
        UiDraw.fillColorRect(g, 856345, x + nameWidth + 16, yPos, 1, 16);
        UiDraw.fillColorRect(g, 856345, x + nameWidth, yPos + 16, 17, 1);

        // Matches onKey. With a positive cost the box is a protect checkbox: it fills white under
        // the cursor, and when protectEnabled is set it shows a checkmark at the box's center
        // (anchor 3 is HCENTER | VCENTER). Otherwise a buy button is drawn beside the box.
        if (this.cost > 0) {
            // Fill color if cursor is on this item
            if (this.cursor == (this.materials.length << 1) + 1) {
                UiDraw.fillColorRect(g, 16777215, x + nameWidth, yPos, 16, 16);
            }
            // Draw checkmark if protection is enabled
            if (this.protectEnabled) {
                g.drawImage(com.ixrenia.mmorpg.wog.GameResources.checkmarkIcon, x + nameWidth + 8, yPos + 8, 3);
            }
        } else {
            // Otherwise draw the buy button
            UiDraw.drawTitledBox(g, this.cursor == (this.materials.length << 1) + 1,
                    GameTextTranslator.getInstance().translate("购买"), x + 16 + nameWidth + 3, yPos, 0);
        }

        yPos = (short) (yPos + UiConstants.lineHeight);
        y = yPos;

        // Draw wrapped text hint
        short textHeight = (short) ItemGridPanel.drawWrappedText(g, 16777215, this.hint.toCharArray(),
                x, y, width, height, UiConstants.lineHeight, 0);
        // The hint's drawn height pushes the start and closing buttons below however many lines it
        // wraps to.
        yPos = (short) (y + textHeight);

        // Draw start/exit buttons
        byte[] buttonSize = UiDraw.drawTitledBox(g, this.cursor == (this.materials.length << 1) + 2,
                GameTextTranslator.getInstance().translate("START STRENGTHEN"), x, yPos, 0);
        // The closing button sits 2 pixels right of the start button; the start button's width
        // comes back in the first byte of drawTitledBox's result.
        UiDraw.drawTitledBox(g, this.cursor == (this.materials.length << 1) + 3,
                GameTextTranslator.getInstance().translate("放弃强化"), x + buttonSize[0] + 2, yPos, 0);
    }
}
