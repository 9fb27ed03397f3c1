/*
 * A list row whose only rendering is a markup title string built from its public fields, with kind
 * choosing the format: 1 shows a mode name looked up by index, 0 shows an option name with its
 * on/off label, and 2 shows free text coloured by state. No constructor sets kind 2, so callers
 * assign the field directly.
 */
package unnamed;

import com.ixrenia.mmorpg.wog.GameState;
import javax.microedition.lcdui.Graphics;

public final class OptionItem
implements ListItem
{
    public OptionItem() {
        this.kind = 0;
        this.index = -1;
    }

    public OptionItem(byte setting_index) {
        this.kind = 1;
        this.index = setting_index;
    }

    public OptionItem(byte option_type, boolean option_enabled) {
        this.index = -1;
        this.kind = 0;
        this.type = option_type;
        this.enabled = option_enabled;
    }

    public final byte[] renderIcon(Graphics graphics, int previewX, int previewY, int maxWidth) {
        return null;
    }

    public final String getHint() {
        return null;
    }

    /**
     * Returns the row itself, so whoever handles a selection gets back this object with its
     * current field values.
     */
    public final Object getData() {
        return this;
    }

    public final String getTitle() {
        if (this.kind == 1) {
            return "<c=0x00FF00><s=0x000000>" + GameTextTranslator.getInstance().translate("\u6218\u6597\u6a21\u5f0f\uff1a") + "<" + GameState.modeNames[this.index] + ">" + "</s></c>";
        }
        if (this.kind == 0) {
            // Types 11 and 13 carry their own pair of labels; any other type uses the generic
            // pair, coloured 0x00FF00 when enabled and 0xFF0000 when not.
            if (this.type == 11) {
                return GameState.optionTable[this.type][0] + "\uff1a<" + (this.enabled ? "<c=0x00FF00>\u59cb\u7ec8\u5728\u6700\u4e0a\u9762" : "<c=0x00FF00>\u4f4d\u4e8e\u5728\u6700\u4e0b\u9762") + "</c>>";
            }
            if (this.type == 13) {
                return GameState.optionTable[this.type][0] + "\uff1a<" + (this.enabled ? "<c=0x00FF00>\u9ad8\u753b\u8d28" : "<c=0x00FF00>\u4f4e\u753b\u8d28") + "</c>>";
            }
            return GameState.optionTable[this.type][0] + "\uff1a<" + (this.enabled ? "<c=0x00FF00>\u5f00" : "<c=0xFF0000>\u5173") + "</c>>";
        }
        if (this.kind == 2) {
            if (this.state == 0) {
                return "<c=0x605C57>" + this.text + "</c>";
            }
            if (this.state == 1) {
                return "<c=0xFFFF00>" + this.text + "</c>";
            }
            if (this.state == 2) {
                return "<c=0xFFFF00>" + this.text + "</c>" + "<c=0x00FF00>(\u663e\u793a)</c>";
            }
        }
        // Any kind other than 0, 1 or 2, or kind 2 with a state outside 0 to 2, yields null.
        return null;
    }

    public String text;
    public String label;
    public int value;
    public byte type;
    public boolean enabled;
    public byte state;
    public byte kind;
    public byte index;
}
