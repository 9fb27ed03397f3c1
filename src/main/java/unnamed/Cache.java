/*
 * Declares a castable effect: casting it for an actor over a vector of items, reading its numeric
 * stats, and per-actor cooldown timing.
 */
package unnamed;

import java.util.Vector;

public interface Cache {
    byte castSpell(String actorType, Actor actor, Vector items, boolean isCorpse);

    int getEffectId();

    long getCastTime();

    short getPower();

    byte getElement();

    short getDamage();

    byte getHitCount();

    short getDefense();

    byte getPriority();

    void startCooldown(Actor actor);

    long getLastCastTime(Actor actor);
}
