/*
 * Abstract list item holding a combatant's level, experience, combat stats and current and maximum
 * hit points.
 */
package unnamed;

public abstract class Combatant implements ListItem {
    public int level;
    public int experience;
    public int attack;
    public short defense;
    public short speed;
    public int hitRate;
    public int evasion;
    public int maxHp;
    public int hp;
}
