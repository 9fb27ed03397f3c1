/*
 * Keeps quests in an active list and a pending list. takeActive moves a quest from active to
 * pending, and restorePending moves it back. Lookups match by index and skip non-Quest elements.
 * In mode 0, quests of category 0 or 4 never move, so they stay active.
 */
package unnamed;

import java.util.Vector;

public final class SlotList {
    public Vector activeItems = new Vector();
    private Vector pendingItems = new Vector();
    private byte mode = 0;

    public SlotList(byte by2) {
        this.mode = by2;
    }

    /**
     * Each quest's rewards are cleared before both vectors are emptied.
     */
    public final void clearAll() {
        short n2 = 0;
        while (n2 < this.activeItems.size()) {
            Object object;
            if ((object = this.activeItems.elementAt(n2)) instanceof Quest) {
                ((Quest)object).clearRewards();
            }
            n2 = (short)(n2 + 1);
        }
        this.activeItems.removeAllElements();
        short n3 = 0;
        while (n3 < this.pendingItems.size()) {
            Object object;
            if ((object = this.pendingItems.elementAt(n3)) instanceof Quest) {
                ((Quest)object).clearRewards();
            }
            ++n3;
        }
        this.pendingItems.removeAllElements();
    }

    /**
     * A quest whose index is already active is ignored.
     */
    public final void addActive(Quest quest) {
        byte n2 = 0;
        while (n2 < this.activeItems.size()) {
            Object object;
            if ((object = this.activeItems.elementAt(n2)) instanceof Quest && ((Quest)object).index == quest.index) {
                return;
            }
            ++n2;
        }
        this.activeItems.addElement(quest);
    }

    /**
     * No duplicate check here, unlike addActive.
     */
    public final void addPending(Quest quest) {
        this.pendingItems.addElement(quest);
    }

    public final Quest findActive(int n2) {
        for (int i2 = 0; i2 < this.activeItems.size(); ++i2) {
            Object object;
            if (!((object = this.activeItems.elementAt(i2)) instanceof Quest) || ((Quest)object).index != n2) continue;
            return (Quest)object;
        }
        return null;
    }

    public final Quest takeActive(int n2) {
        for (int i2 = 0; i2 < this.activeItems.size(); ++i2) {
            Object e;
            if (!((e = this.activeItems.elementAt(i2)) instanceof Quest)) continue;
            Quest o;
            if ((o = (Quest)e).index != n2) continue;
            // Moves the quest to pending unless mode is 0 and its category is 0 or 4. It is
            // returned either way. For example, in mode 0 a category 4 quest stays active but is
            // still returned.
            if (this.mode != 0 || o.category != 0 && o.category != 4) {
                this.activeItems.removeElementAt(i2);
                this.pendingItems.addElement(o);
            }
            return o;
        }
        return null;
    }

    /**
     * Removes and returns the first pending quest with that index, or returns null.
     */
    public final Quest takePending(int n2) {
        for (int i2 = 0; i2 < this.pendingItems.size(); ++i2) {
            Object element;
            if (!((element = this.pendingItems.elementAt(i2)) instanceof Quest)) continue;
            Quest o;
            if ((o = (Quest)element).index != n2) continue;
            this.pendingItems.removeElementAt(i2);
            return o;
        }
        return null;
    }

    public final Quest restorePending(int n2) {
        for (int i2 = 0; i2 < this.pendingItems.size(); ++i2) {
            Object e;
            if (!((e = this.pendingItems.elementAt(i2)) instanceof Quest)) continue;
            Quest o;
            if ((o = (Quest)e).index != n2) continue;
            // Pinned quests are skipped and the search continues, so the method returns null when
            // only those match.
            if (this.mode == 0 && (o.category == 0 || o.category == 4)) continue;
            this.pendingItems.removeElementAt(i2);
            this.activeItems.addElement(o);
            return o;
        }
        return null;
    }
}
