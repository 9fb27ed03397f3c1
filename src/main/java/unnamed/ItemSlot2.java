/*
 * Slot record that reference-counts its uses and holds a cached icon image, which can be dropped
 * when the count falls to zero.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class ItemSlot2 {
    public short id;
    String name;
    byte level;
    byte quality;
    private short useCount;
    public Image icon;
    public byte stackLimit = 2;

    public ItemSlot2(short id, String name, byte level, byte quality) {
        this.id = id;
        // The name argument is ignored; SceneMap.loadTiles sets name directly when a tile has one.
        this.name = null;
        this.level = level;
        this.quality = quality;
        this.useCount = 0;
    }

    public final String getName() {
        return name;
    }

    /**
     * Id 2 always passes. A nonzero id passes while an icon is loaded. Otherwise the slot passes
     * only with a positive use count.
     */
    public final boolean canUse(byte id) {
        if (id == 2) {
            return true;
        } else if (id != 0 && icon != null) {
            return true;
        } else if (this.useCount <= 0) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Starting from 0 the count becomes 1; the clamp also lifts any lower value straight to 1.
     */
    final void acquire() {
        useCount++;
        if (useCount <= 1) {
            useCount = 1;
        }
    }

    /**
     * The count never stays below 0. At zero the icon is cleared only when id is 0.
     */
    final void release(byte id) {
        this.useCount--;
        if (this.useCount <= 0) {
            if (id == 0) {
                this.icon = null;
            }
            this.useCount = 0;
        }
    }

}
