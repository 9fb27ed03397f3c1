/*
 * Holds one action-bar slot: a kind byte, an owning Measurable and a list of Long ids behind it.
 * attach binds an owner and copies its ids, addValue and removeId grow and shrink that list, and
 * use fires the owner's item action against the first id. When use or removeId empties the list,
 * the owner is reset and unbound and the ActionBar lists are rebuilt. renderIcon and getHint fall
 * back to blanks while no owner is bound.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import com.ixrenia.mmorpg.wog.GameResources;

public final class ActionSlot implements ListItem {
    public byte type;
    public Vector ids = new Vector();

    public Measurable owner;

    ActionSlot(byte b) {
        this.type = b;
    }

    /**
     * Detaches the owner and returns its ids as a primitive array, leaving the list empty; owner
     * must be non-null, since reset is called on it first.
     */
    public final long[] takeIds() {
        this.owner.reset();
        this.owner = null;
        long[] arrayOfLong = new long[this.ids.size()];
        for (int i = 0; i < arrayOfLong.length; i++) {
            arrayOfLong[i] = ((Long) this.ids.elementAt(i)).longValue();
        }
        this.ids.removeAllElements();
        return arrayOfLong;
    }

    public final void use() {
        byte b;
        if (this.owner == null)
            return;
        // convert maps this slot's type to a use mode: 2 consumes the first id and may empty the
        // slot, 1 uses the first id and keeps it, and any other result does nothing.
        if ((b = this.owner.convert(this.type)) == 2) {
            if (!(this.owner instanceof Item2))
                return;
            Item2 item2 = (Item2)this.owner;
            long l = ((Long)this.ids.elementAt(0)).longValue();
            PlayerData playerData = (PlayerData)SceneMap.getInstance().getFocus().getHost();
            CombatEvent.showFloatText(playerData.tile, item2.name, 16776960);
            PlayerData.sendSkillUse("Use Item", item2.pendingAction, (byte)1, playerData, (byte)1, l, item2.targetTypes, item2.targetIds);
            // The id just sent is dropped; with two ids the slot stays bound holding one, and with
            // one the slot is cleared below.
            this.ids.removeElementAt(0);
            if (this.ids.size() > 0)
                return;
            this.owner.reset();
            this.owner = null;
            ActionBar.getInstance().rebuildLists();
        } else if (b == 1 && this.owner instanceof Item2) {
            Item2 item2 = (Item2)this.owner;
            long l = ((Long)this.ids.elementAt(0)).longValue();
            PlayerData playerData = (PlayerData)SceneMap.getInstance().getFocus().getHost();
            PlayerData.sendSkillUse("Use Item", item2.pendingAction, (byte)1, playerData, (byte)1, l, item2.targetTypes, item2.targetIds);
        }
    }

    public final void attach(Measurable paramMeasurable, Vector paramVector) {
        // Rebinding first releases the previous owner through takeIds, which also empties ids; the
        // array it returns is not kept.
        if (this.owner != null)
            takeIds();
        this.owner = paramMeasurable;
        if (paramVector == null)
            return;
        this.ids.removeAllElements();
        for (int i = 0; i < paramVector.size(); i++)
            this.ids.addElement(paramVector.elementAt(i));
    }

    public final boolean removeId(long paramLong) {
        int b;
        int i;
        // Stops at the first match; addValue keeps duplicates out, so there is at most one.
        for (b = 0, i = this.ids.size(); b < i; ) {
            if (paramLong == ((Long)this.ids.elementAt(b)).longValue()) {
                this.ids.removeElementAt(b);
                if (this.ids.size() != 0)
                    return true;
                this.owner.reset();
                this.owner = null;
                ActionBar.getInstance().rebuildLists();
                return true;
            }
            b++;
        }
        return false;
    }

    public final void addValue(long paramLong) {
        Long id = new Long(paramLong);
        // contains compares by Long.equals, so an id already present by value is not added twice.
        if (!this.ids.contains(id))
            this.ids.addElement(id);
    }

    public final byte[] renderIcon(Graphics paramGraphics, int paramInt1, int paramInt2, int paramInt3) {
        byte[] arrayOfByte = new byte[2];
        if (this.owner == null)
            return arrayOfByte;
        // measure draws the owner's icon and returns its size; element 1 serves as the height, so
        // the count sits on the icon's bottom edge.
        arrayOfByte = this.owner.measure(paramGraphics, paramInt1, paramInt2);
        if (this.owner instanceof Item2) {
            Item2 item2;
            // A use count above one wins; otherwise any non-zero id count is drawn, 16 pixels
            // right of x.
            if ((item2 = (Item2)this.owner).usesLeft > 1) {
                UiDraw.drawNumber(
                        paramGraphics,
                        GameResources.smallNumbersIcon,
                        item2.usesLeft,
                        paramInt1 + 14 + 2,
                        paramInt2 + arrayOfByte[1] - GameResources.smallNumbersIcon.getHeight(),
                        2
                );
            } else if (this.ids.size() > 0) {
                UiDraw.drawNumber(
                        paramGraphics,
                        GameResources.smallNumbersIcon,
                        this.ids.size(),
                        paramInt1 + 14 + 2,
                        paramInt2 + arrayOfByte[1] - GameResources.smallNumbersIcon.getHeight(),
                        2
                );
            }
        }
        return arrayOfByte;
    }

    public final String getTitle() {
        return "";
    }

    public final String getHint() {
        if (this.owner == null)
            return "";
        return this.owner.getLabel();
    }

    public final Object getData() {
        return this.owner;
    }
}
