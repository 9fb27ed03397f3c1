/*
 * Shows one crafting recipe in a scrollable panel: the required skill and level, the silver and
 * skill-point costs, each material with owned versus required counts, and the produced item,
 * followed by start and cancel buttons. The constructor snapshots which materials the player holds
 * enough of, using counts that CraftScreen looks up by instance id. Painting uses that snapshot to
 * decide whether a material slot shows its icon, while the count text uses live values.
 * selectedStep drives both the button highlight and the confirm action; confirming on start closes
 * the panel and sends a craft request with the recipe index and the item id.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;

import com.ixrenia.mmorpg.wog.DialogManager;
import com.ixrenia.mmorpg.wog.GameState;

public final class RecipePanel extends Panel2 implements Screen {
    private ScrollPanel panel = new ScrollPanel();
    /**
     * Recipe position that is sent back in the craft request.
     */
    private byte recipeIndex;
    private RecipeItem recipe = null;
    private byte selectedStep;
    /**
     * Holds, per material, the required count when the player held enough at construction, and 0
     * otherwise; it is read only as a greater-than-zero flag while painting.
     */
    private byte[] materialCounts;

    public RecipePanel(byte index, RecipeItem recipe) {
        this.recipeIndex = index;
        this.recipe = recipe;
        this.materialCounts = new byte[recipe.materials.length];

        for(byte i = 0; i < this.materialCounts.length; ++i) {
            short count;
            // Example: owning 5 of a material that needs 3 stores 3, while owning 2 leaves 0.
            if ((count = CraftScreen.getInstance().getValueById(this.recipe.materials[i].instanceId)) >= (short)this.recipe.materialCounts[i]) {
                this.materialCounts[i] = this.recipe.materialCounts[i];
            }
        }

        (new UiUtil()).layoutPanel(this.panel, 215, -1, UiConstants.lineHeight * (this.recipe.materials.length + 6), 0, UiConstants.lineHeight * (this.recipe.materials.length + 6));
        this.panel.setListener(this);
    }

    public final void onSelect(int key) {
        // Any selection resets the panel's scroll state to 0.
        this.panel.setScrollState((byte)0);
    }

    public final void onPointer(int x, int y) {
    }

    public final void onHide() {
    }

    public final void paintBottomBar(Graphics g, short x, short y, short w, short h) {
    }

    public final void paintTitle(Graphics g, short x, short y, short w) {
        UiDraw.drawWhiteShadowText(g, (new StringBuffer()).append(GameTextTranslator.getInstance().translate("配方:")).append(this.recipe.itemName).toString(), x + w / 2, y, 17);
    }

    public final void drawContent(Graphics g) {
        this.panel.paint(g);
    }

    public final void paintContent(Graphics g, short x, short y, short w, short h, int scrollY) {
        short currentY = (short)(y + scrollY);
        // Lines are drawn top to bottom, each advancing currentY by one lineHeight.
        ItemGridPanel.drawRichText(g, 16777215, (new StringBuffer()).append("需科技：<c=0x00ff00>").append(this.recipe.itemType.skillName).append("").append(this.recipe.itemType.level).append("级</c>").toString().toCharArray(), x, currentY, w, 0);
        currentY = (short)(currentY + UiConstants.lineHeight);

        UiUtil util;
        ItemGridPanel.drawRichText(g, 16777215, (util = new UiUtil()).costText(this.recipe.silverCost).toCharArray(), x, currentY, w, 0);
        currentY = (short)(currentY + UiConstants.lineHeight);

        ItemGridPanel.drawRichText(g, 16777215, (new StringBuffer()).append("<c=0xB4CBDD>").append(GameTextTranslator.getInstance().translate("Require SkillPoint:")).append("</c><c=0xFFFF00>").append(this.recipe.techCost).append("</c>").toString().toCharArray(), x, currentY, w, 0);
        currentY = (short)(currentY + UiConstants.lineHeight);

        if (this.recipe.materials != null) {
            for(byte i = 0; i < this.recipe.materials.length; ++i) {
                int itemWidth = 0;
                // A material that was met at construction draws its icon; otherwise an empty slot
                // is drawn with the required count. The first element of the returned array, plus
                // a 4-pixel gap, is where the name starts.
                if (this.materialCounts[i] > 0) {
                    itemWidth = itemWidth + (UiDraw.drawItemSlot(g, x, currentY, this.recipe.materials[i], this.recipe.materialCounts[i], false, true, false)[0] + 4);
                } else {
                    itemWidth = itemWidth + (UiDraw.drawItemSlot(g, x, currentY, null, this.recipe.materialCounts[i], false, false, false)[0] + 4);
                }

                short materialCount;
                // The name is drawn red (0xFF0000) when the live owned count is below the required
                // count and green (0x00FF00) otherwise, so 1/3 shows red and 3/3 shows green.
                if ((materialCount = (short)CraftScreen.getInstance().getValueById(this.recipe.materials[i].instanceId)) < (short)this.recipe.materialCounts[i]) {
                    UiDraw.drawColorText(g, 16711680, (new StringBuffer()).append(this.recipe.materials[i].name).append("(").append(materialCount).append("/").append(this.recipe.materialCounts[i]).append(")").toString(), x + itemWidth, currentY, 20);
                } else {
                    UiDraw.drawColorText(g, 65280, (new StringBuffer()).append(this.recipe.materials[i].name).append("(").append(materialCount).append("/").append(this.recipe.materialCounts[i]).append(")").toString(), x + itemWidth, currentY, 20);
                }

                currentY =(short) (currentY + UiConstants.lineHeight);
            }
        }

        // The text is drawn twice, black one pixel to the right and then white, to form a shadow.
        UiDraw.drawColorText(g, 0, "此配方可制造出：", x + 1, currentY, 20);
        UiDraw.drawColorText(g, 16777215, "此配方可制造出：", x, currentY, 20);
        currentY = (short)(currentY + UiConstants.lineHeight);
        CraftScreen.paintItemName(g, this.recipe.icon, x, currentY);
        currentY = (short)(currentY + UiConstants.lineHeight);

        // selectedStep 0 highlights the start box and 1 highlights the cancel box; the cancel box
        // is offset by the first returned bound plus 2.
        byte[] labelBounds = UiDraw.drawTitledBox(g, this.selectedStep == 0, GameTextTranslator.getInstance().translate("开始制造"), x, currentY, 0);
        UiDraw.drawTitledBox(g, this.selectedStep == 1, GameTextTranslator.getInstance().translate("放弃制造"), x + labelBounds[0] + 2, currentY, 0);
    }

    public final void onKey(int key) {
        switch(key) {
            case -7:
                this.destroy();
                return;
            case -6:
            case -5:
                // Confirm acts only on steps 0 and 1; any other step does nothing.
                switch(this.selectedStep) {
                case 0:
                    this.destroy();
                    byte recipeIndex = this.recipeIndex;
                    int itemId = this.recipe.itemId;
                    byte idx = recipeIndex;
                    // Starts the dialog wait; write failures are swallowed and the packet is
                    // closed afterwards.
                    DialogManager.getInstance().startTimeout();
                    OutgoingPacket packet = new OutgoingPacket(8244);

                    try {
                        packet.stream().writeByte(idx);
                        packet.stream().writeInt(itemId);
                        GameState.getInstance().gameClient.send(packet.toBytes());
                    } catch (IOException ex) {
                    }

                    packet.close();
                    return;
                case 1:
                    this.destroy();
                // Case 1 falls through to default's return after closing.
                default:
                    return;
                }
            case -4:
                // Right moves the selection from start to cancel, and left moves it back.
                if (this.selectedStep == 0) {
                    ++this.selectedStep;
                }
                break;
            case -3:
                if (this.selectedStep == 1) {
                    --this.selectedStep;
                }
                break;
            case -2:
                this.panel.setScrollState((byte)2);
                // Down scrolls the panel and raises selectedStep up to materials.length, so with 3
                // materials the steps run 0 to 3; steps above 1 highlight neither button and make
                // confirm a no-op.
                if (this.selectedStep < this.recipe.materials.length) {
                    ++this.selectedStep;
                }
                break;
            case -1:
                this.panel.setScrollState((byte)1);
                if (this.selectedStep == this.recipe.materials.length + 1) {
                    this.selectedStep = (byte)(this.recipe.materials.length - 1);
                } else if (this.selectedStep > 0) {
                    --this.selectedStep;
                }
                break;
            default:
                break;
        }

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

    public final void setActive(boolean active) {
    }

    public final void setListener(ScreenListener2 listener) {
    }
}
