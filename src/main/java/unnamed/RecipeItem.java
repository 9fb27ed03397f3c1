/*
 * A crafting-recipe list entry whose title and hint are markup strings. A stage above 0 marks a
 * placeholder row with fixed title text and no hint. Otherwise the hint lists the description,
 * then each material with owned and required counts taken from CraftScreen, red when short, then
 * the tech and silver costs. renderIcon draws nothing and getData returns an empty string.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import com.ixrenia.mmorpg.wog.GameState;

public final class RecipeItem implements ListItem {
    public Item2 icon;
    public byte stage;
    public int itemId;
    public String itemName;
    public String itemDesc;
    public SkillNode itemType;
    public int silverCost;
    public int techCost;
    /**
     * Parallel to materialCounts: material i requires materialCounts[i] units.
     */
    public Item2[] materials;
    public byte[] materialCounts;

    public final byte[] renderIcon(Graphics g, int x,
                                    int y, int maxWidth) {
        // Draws nothing; the result is always two zeros.
        return new byte[]{0, 0};
    }

    public final String getTitle() {
        if (this.stage > 0) {
            return "<c=0xffffff>" + "读取后续数据" + "</c>";
        } else {
            String text = "<c=0xFFFF00><s=0x000000>" + this.itemName
                    + "</s></c>";
            return text;
        }
    }

    public final Object getData() {
        return "";
    }

    public final String getHint() {
        String text;
        if (this.stage > 0) {
            return null;
        } else {
            // The title already carries its own colour and shadow tags; the hint wraps it in one
            // more shadow tag.
            text = "<s=0x000000>" + this.getTitle() + "</s>";
            if (this.itemDesc != null && this.itemDesc.trim().length() > 0) {
                text = text + "<br><c=0xffffff>" + this.itemDesc + "</c>";
            }

            text = text + "<br><c=11848669>" + "该配方需要如下资源:" + "</c>";
            short owned;
            String line;
            if (this.materials != null) {
                for (int i = 0; i < this.materials.length; ++i) {
                    text = text + "<br><c=65280>"
                            + this.materials[i].name + ":";
                    // The owned count comes from CraftScreen.getValueById with the material's
                    // instanceId. Owning 3 of a required 5 shows red "3/5"; 5 of 5 shows green.
                    if ((owned = CraftScreen.getInstance()
                            .getValueById(
                                    this.materials[i].instanceId)) < this.materialCounts[i]) {
                        line = text + "<c=16711680>" + owned + "/"
                                + this.materialCounts[i] + "</c>";
                    } else {
                        line = text + "<c=65280>" + owned + "/"
                                + this.materialCounts[i] + "</c>";
                    }

                    // Closes the colour tag opened with the material's name.
                    text = line + "</c>";
                }
            }

            // A cost of 0 or less is left out of the hint entirely.
            if (this.techCost > 0) {
                text = text + "<br><c=2807969>" + "科技点：" + this.techCost
                        + "</c>";
                // The tech cost is checked against GameState.screenWidth and the silver cost
                // against silver. The "不足" mark is added when the held value is lower.
                if (GameState.getInstance().screenWidth < this.techCost) {
                    text = text + " - <c=16711680>不足</c>";
                }
            }

            if (this.silverCost > 0) {
                text = text + "<br><c=2807969>" + "银币：" + this.silverCost
                        + "</c>";
                if (GameState.getInstance().silver < this.silverCost) {
                    text = text + " - <c=16711680>不足</c>";
                }
            }

            return text;
        }
    }
}
