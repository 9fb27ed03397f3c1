package unnamed;

import java.util.Vector;

/**
 * addItem reports its outcome as a byte; removeItem and findItem are keyed by Actor.
 */
public interface Cache {
    byte addItem(String actorType, Actor actor, Vector items, boolean isCorpse);

    int getSize();

    long getTotal();

    short getLevel();

    byte getFlag();

    short getCount();

    byte getKind();

    short getIndex();

    byte getStatus();

    void removeItem(Actor actor);

    long findItem(Actor actor);
}
