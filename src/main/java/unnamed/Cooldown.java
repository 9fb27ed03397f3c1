/*
 * Holds a target id with kind, level and flags bytes, plus a short timer that tick advances by one
 * per call.
 */
package unnamed;

public final class Cooldown {
    short targetId;
    byte kind;
    byte level;
    byte flags;
    short timer;

    Cooldown(short id, byte flags, byte kind, byte level) {
        this.targetId = id;
        this.flags = flags;
        this.kind = kind;
        this.level = level;
    }

    public final void tick() {
        this.timer = (short)(this.timer + 1);
    }
}
