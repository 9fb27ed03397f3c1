package unnamed;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.ixrenia.mmorpg.wog.GameResources;
import com.ixrenia.mmorpg.wog.GameState;

/**
 * A spell entry: its data, per-actor cooldowns, casting and drawing of its icon.
 */
public final class Spell extends Combatant implements Measurable, Cache {
    public int iconId;
    
    private Image icon = GameResources.spellIcon;

    /** Description shown in the detail text. */
    public String description = "";

    /** Spell name. */
    public String name = "";

    public boolean passive = false;

    /** Skill id sent with the cast and selected on the action bar. */
    public int effectId;

    /** Current level of the spell; 0 or less means not yet learned. */
    public byte level = 0;

    public String tag = "";

    /** Level requirement checked on {@link #nextLevel}. */
    public short requiredLevel;

    /** Strength requirement checked on {@link #nextLevel}. */
    public int requiredStrength;

    /** Spirit requirement checked on {@link #nextLevel}. */
    public byte requiredSpirit;

    public short manaCost = 0;

    public int castTime = 0;

    /** Cooldown duration in milliseconds. */
    public long cooldown = 30000;

    /**
     * Target rules:
     * [1] attackable targets, [2] the caster itself, [3] listed channel members,
     * [4] same map key, [6] the caster's summon
     */
    public boolean[] targetFilters = { false, false, false, false, false, false, false };

    /** {@code true} when the spell hits every valid target in range. */
    public boolean autoTarget = false;

    /** Maximum casting range. */
    public short range = 0;

    public short power = 0;

    public byte element = 0;

    public short damage = 0;

    public byte hitCount = 0;

    public short defense2 = 0;

    public byte priority = 0;

    /** Data of the next level of this spell, or null at maximum level. */
    public Spell nextLevel;

    private byte castDirection = -1;

    /** Per-actor cooldown tracking: key=Actor ID (Long), value=last-cast timestamp (Long). */
    public Hashtable cooldowns = new Hashtable<>();

    private long baseCooldown = 0;

    private boolean cooling = false;

    // =========================================================================
    // Icon management
    // =========================================================================

    /**
     * Sets the icon ID for this spell and pins the icon in the IconManager cache.
     */
    public final void setIconId(int iconId) {
        this.iconId = iconId;
        ImageCache.getInstance().acquire(this.iconId);
    }

    // =========================================================================
    // Target resolution
    // =========================================================================

    /**
     * Returns {@code true} if the {@code target} character satisfies the {@code requirements}
     * filter array relative to the {@code caster}.
     *
     * @param requirements boolean[7] filter flags described in {@link #targetFilters}
     */
    public static boolean canTarget(PlayerData caster, PlayerData target, boolean[] requirements) {
        // Non-aggressive characters of kind 0 can never be targeted, whatever the filters say.
        if (target.getKind() == 0 && !target.aggressive) return false;

        // A target whose tile has finished is never a valid target.
        if (target.tile.isFinished()) return false;

        boolean matched = false;

        // [1] Enemy targeting
        if (requirements[1]) {
            // Attack rights are judged between owners: an actor with a parent tile is checked
            // through that tile's host on both sides.
            PlayerData casterSrc = caster;
            if (caster.parentTile != null) casterSrc = (PlayerData) caster.parentTile.getHost();
            PlayerData targetSrc = target;
            if (target.parentTile != null) targetSrc = (PlayerData) target.parentTile.getHost();

            if (PlayerData.canAttack(casterSrc, targetSrc)) {
                matched = true;
            }
            else if (GameState.getInstance().nameCache.get(new Long(target.tile.id)) != null) {
                return true;
            }
        }

        // [3] Party / channel membership targeting
        if (requirements[3]) {
            // A byte index is used here, so only the first 127 channel members are compared.
            for (byte j = 0; j < GameState.getInstance().teamMembers.size(); j++) {
                if (((BuffEntry) GameState.getInstance().teamMembers.elementAt(j)).playerId == target.tile.id) {
                    matched = true;
                }
            }
        }

        // [4] Same map key targeting
        if (requirements[4] && caster.mapKey > 0 && caster.mapKey == target.mapKey) {
            matched = true;
        }

        // [6] Summoned actor targeting
        if (requirements[6] && target.type == 3 && target.parentTile == caster.tile) {
            matched = true;
        }

        // Filters are OR-ed: any one matching rule makes the target valid; filter [2] (self) is
        // not checked here but by the callers.
        return matched;
    }

    // =========================================================================
    // Cooldown system
    // =========================================================================

    /**
     * Returns {@code true} if the actor cannot cast yet: the cooldown is still running
     * or the spell has no entry for this actor. Shows a message if {@code checkFlag} is set.
     */
    public final boolean checkCooldown(Actor currentActor, boolean checkFlag) {
        Long lastCast;
        // A missing entry means the actor never loaded this spell, which also blocks the cast,
        // unlike a finished cooldown.
        if ((lastCast = (Long) cooldowns.get(new Long(currentActor.id))) != null) {
            // A cooldown of 0 or less disables the wait, so an actor with an entry can always
            // cast. Example: cast at 10 000 ms with a cooldown of 30 000, still blocked at 39 999,
            // free at 40 000.
            if (cooldown > 0 && System.currentTimeMillis() - lastCast < cooldown) {
                if (checkFlag) showMessage(currentActor, "In cooling time");
                return true;
            }
            return false;
        }
        else {
            if (checkFlag) showMessage(currentActor, "法术没有被当前玩家所加载");
            return true;
        }
    }

    // =========================================================================
    // Magic cost check
    // =========================================================================

    /** Returns {@code true} if the actor lacks enough MP to cast this spell. */
    public final boolean checkMagic(Actor currentActor, boolean checkFlag) {
        // Free spells pass without looking up the caster's host.
        if (manaCost == 0) return false;
        if (manaCost > ((PlayerData) currentActor.getHost()).mp) {
            if (checkFlag) showMessage(currentActor, "Require more magic");
            return true;
        }
        return false;
    }

    // =========================================================================
    // Cast execution
    // =========================================================================

    /**
     * Executes the cast for the given actor. Handles target resolution, auto-targeting
     * and range checks.
     *
     * @param label   label passed on with the skill-use request
     * @param source  the Actor casting the spell
     * @param nearby  receives the actors the spell is cast on
     * @return        0 = failed, 1 = cast sent, 2 = cast sent including the caster itself
     */
    public final byte castSpell(String label, Actor source, Vector nearby, boolean mute) {
        PlayerData playerData2;
        byte resultCode;
        long[] targetIds2;
        byte[] targetKinds2;
        // The loop runs a second time only after a nearest target has been picked, so the checks
        // below are redone for that target.
        while (true) {
            // --- Pre-cast gate checks ---
            if (checkCooldown(source, mute ? false : true)) {
                return 0;
            }
            // The mana message is always shown, even when mute suppresses the cooldown message.
            if (checkMagic(source, true)) {
                return 0;
            }

            playerData2 = (PlayerData) source.getHost();
            resultCode = 1;

            // --- Auto-target mode: gather nearby valid targets ---
            if (autoTarget) {
                Vector entities = SceneMap.getInstance().collectNeighbors(source, range, true);

                // Filter out immune targets and the caster's follower
                for (short idx = 0; idx < entities.size(); idx++) {
                    Actor targetActor;
                    if ((targetActor = (Actor) entities.elementAt(idx)).getHost().getKind() == 2) {
                        // Kind 2 hosts are never targets; the index steps back so that the element
                        // shifted into this slot is still checked.
                        entities.removeElementAt(idx--);
                    }
                    else {
                        boolean valid = false;
                        PlayerData targetPlayer;
                        if (!(targetPlayer = (PlayerData) ((Actor) entities.elementAt(idx)).getHost()).immune &&
                            targetPlayer.tile != playerData2.followerTile) {
                            valid = canTarget(playerData2, targetPlayer, targetFilters);
                        }
                        if (!valid) entities.removeElementAt(idx--);
                    }
                }

                // Self-cast fallback
                if (targetFilters[2]) {
                    // The caster is added after filtering, so a self-capable spell never fails for
                    // lack of targets and reports code 2.
                    entities.addElement(source);
                    resultCode = 2;
                }

                if (entities.size() == 0) {
                    showMessage(source, "Require target");
                    return 0;
                }

                // Collect target IDs and kinds for the skill-use request
                byte[] targetKinds = new byte[entities.size()];
                long[] targetIds = new long[entities.size()];
                Actor[] actorCache = new Actor[entities.size()];
                // A byte index limits the request to the first 127 targets; later entries would
                // overflow the index.
                for (byte j = 0; j < entities.size(); j++) {
                    Actor targetActor = (Actor) entities.elementAt(j);
                    nearby.addElement(targetActor);
                    targetIds[j] = targetActor.id;
                    actorCache[j] = SceneMap.getInstance().findEntityAnywhere(targetActor.id);
                    // Kind codes are swapped for the request: host kind 0 is sent as 1, 1 as 0, 3
                    // as 2, 4 as 3; other kinds stay 0.
                    if (targetActor.getHost().getKind() == 0) targetKinds[j] = 1;
                    else if (targetActor.getHost().getKind() == 1) targetKinds[j] = 0;
                    else if (targetActor.getHost().getKind() == 3) targetKinds[j] = 2;
                    else if (targetActor.getHost().getKind() == 4) targetKinds[j] = 3;
                }

                if (source == SceneMap.getInstance().getFocus()) {
                    // Casting clears a positive slot 5 of the focus position; unlike the directed
                    // path, speed is not reset here.
                    if (playerData2.getPosition()[5] > 0) {
                        playerData2.getPosition()[5] = 0;
                    }
                }
                if (playerData2.tile.id == SceneMap.getInstance().getFocus().id) {
                    if (effectId != ActionBar.getInstance().selected) {
                        CombatEvent.showFloatText(playerData2.tile, name, 16776960);
                    }
                    ActionBar.getInstance().setSelectedSlot(effectId);
                    GameScreen.stopPathfinding();
                }
                // Only casters of kind 0, 1 or 3 send a request; any other kind still returns a
                // success code without sending.
                if (source.getHost().getKind() == 0) {
                    PlayerData.sendSkillUse(label, castDirection, (byte) 1, playerData2, (byte) 0, effectId, targetKinds, targetIds);
                }
                else if (source.getHost().getKind() == 1) {
                    PlayerData.sendSkillUse(label, castDirection, (byte) 0, playerData2, (byte) 0, effectId, targetKinds, targetIds);
                }
                else if (source.getHost().getKind() == 3) {
                    PlayerData.sendSkillUse(label, castDirection, (byte) 2, playerData2, (byte) 0, effectId, targetKinds, targetIds);
                }
                return resultCode;
            }

            // --- Directed-cast mode: resolve specific target ---
            Actor targetActor2 = source.getTarget();
            targetIds2 = new long[1];
            targetKinds2 = new byte[1];

            if (targetActor2 != null) {
                PlayerData targetPlayer2;
                if ((targetPlayer2 = (PlayerData) targetActor2.getHost()).immune) {
                    showMessage(source, "对方处于免疫状态");
                    return 0;
                }

                if (!canTarget(playerData2, targetPlayer2, targetFilters)) {
                    // When the selected target fails the filters, a self-capable spell falls back
                    // to the caster and ignores the target.
                    if (!targetFilters[2]) {
                        showMessage(source, "该法术对目标不适用");
                        return 0;
                    }
                    // Self-cast fallback
                    targetIds2[0] = playerData2.tile.id;
                    targetKinds2[0] = 1;
                    nearby.addElement(source);
                    resultCode = 2;
                }
                else {
                    if (!GameState.isWithinRange(targetActor2.getPosition(), source.getPosition(), range)) {
                        showMessage(source, "Out of range");
                        // For the visible focus, the spell and target are stored so that
                        // auto-routing can walk into range.
                        if (source.id == SceneMap.getInstance().getFocus().id && GameState.getInstance().visible) {
                            AutoRouteState.getInstance().target = this;
                            AutoRouteState.getInstance().pending = targetPlayer2;
                        }
                        return 0;
                    }
                    targetIds2[0] = targetActor2.id;
                    if (targetActor2.getHost().getKind() == 0) targetKinds2[0] = 1;
                    else if (targetActor2.getHost().getKind() == 1) targetKinds2[0] = 0;
                    else if (targetActor2.getHost().getKind() == 3) targetKinds2[0] = 2;
                    else if (targetActor2.getHost().getKind() == 4) targetKinds2[0] = 3;
                    nearby.addElement(targetActor2);
                }
            }
            else if (targetFilters[2]) {
                // Self-cast fallback when no target is selected
                targetIds2[0] = SceneMap.getInstance().getFocus().id;
                targetKinds2[0] = 1;
                nearby.addElement(source);
                resultCode = 2;
            }
            else {
                // No target selected: pick an attackable one nearby and try again
                PlayerData nearest;
                // Searches within a fixed 120 units, whatever this spell's range is.
                if ((nearest = findTarget(playerData2, (short) 120)) != null) {
                    source.setTargetId(nearest.tile.id);
                    if (source.id == SceneMap.getInstance().getFocus().id) {
                        QuickFocusPanel.sendSelection(nearest, true);
                    }
                    // Repeats the whole check with the new target, including the immunity, filter
                    // and range checks.
                    continue;
                }
                else {
                    showMessage(source, "Require target");
                    return 0;
                }
            }
            break;
        }

        if (playerData2.tile.id == SceneMap.getInstance().getFocus().id) {
            if (effectId != ActionBar.getInstance().selected) {
                CombatEvent.showFloatText(playerData2.tile, name, 16776960);
            }
            ActionBar.getInstance().setSelectedSlot(effectId);
            GameScreen.stopPathfinding();
        }
        if (source == SceneMap.getInstance().getFocus()) {
            if (playerData2.getPosition()[5] > 0) {
                playerData2.getPosition()[5] = 0;
                // Resets the movement speed as well as position slot 5 after clearing it.
                source.speed = 5;
            }
        }
        if (source.getHost().getKind() == 0) {
            PlayerData.sendSkillUse(label, castDirection, (byte) 1, playerData2, (byte) 0, effectId, targetKinds2, targetIds2);
        }
        else if (source.getHost().getKind() == 1) {
            PlayerData.sendSkillUse(label, castDirection, (byte) 0, playerData2, (byte) 0, effectId, targetKinds2, targetIds2);
        }
        else if (source.getHost().getKind() == 3) {
            PlayerData.sendSkillUse(label, castDirection, (byte) 2, playerData2, (byte) 0, effectId, targetKinds2, targetIds2);
        }
        return resultCode;
    }

    /** Returns the first character near the caster that it can attack, or null. */
    public static PlayerData findTarget(PlayerData actor, short maxDist) {
        Vector neighbors = SceneMap.getInstance().collectNeighbors(actor.tile, maxDist, false);
        Actor neighborActor;
        // A byte index means only the first 127 neighbours are scanned; the first attackable one
        // in list order wins, not the closest.
        for (byte j = 0; j < neighbors.size(); j++) {
            if (neighbors.elementAt(j) instanceof Actor &&
                (neighborActor = (Actor) neighbors.elementAt(j)).getHost().getKind() != 2) {
                PlayerData neighborData = (PlayerData) neighborActor.getHost();
                if (PlayerData.canAttack(actor, neighborData)) return neighborData;
            }
        }
        return null;
    }

    // =========================================================================
    // Field accessors
    // =========================================================================

    public final int getEffectId() { return this.effectId; }
    public final long getCastTime() { return (long) castTime; }
    public final short getPower() { return power; }
    public final byte getElement() { return element; }
    public final short getDamage() { return damage; }
    public final byte getHitCount() { return hitCount; }
    public final short getDefense() { return defense2; }
    public final byte getPriority() { return priority; }

    /**
     * Only acts when the actor may cast now; it sets a 1-second cooldown and marks the spell as
     * cooling so that updateCooldown restores the base value.
     */
    public final void startCooldown(Actor currentActor) {
        if (!checkCooldown(currentActor, false)) {
            this.cooldown = 1000;
            this.cooling = true;
            recordCast(currentActor);
        }
    }

    public final void setCooldown(long amount) {
        // The base value is kept so the full cooldown can be restored after the short
        // startCooldown period.
        this.cooldown = this.baseCooldown = amount;
    }

    /** Records the current time as this actor's most recent cast time (used for cooldown tracking). */
    public final void recordCast(Actor actor) {
        cooldowns.put(new Long(actor.id), new Long(System.currentTimeMillis()));
    }

    // =========================================================================
    // Measurable / Drawable
    // =========================================================================

    /** Draws the spell icon (or the default icon) and returns the default icon's size [width, height]. */
    public final byte[] measure(Graphics graphics, int screenX, int screenY) {
        byte[] size = new byte[2];
        Image actual;
        if ((actual = ImageCache.getInstance().getImage(iconId)) == null) {
            // Falls back to the default icon while the icon manager has no image for this id.
            graphics.drawImage(this.icon, screenX, screenY, 20);
        }
        else {
            graphics.drawImage(actual, screenX, screenY, 20);
        }

        try {
            // The size always comes from the default icon, even when a different icon image was
            // drawn.
            size[0] = (byte) this.icon.getWidth();
            size[1] = (byte) this.icon.getHeight();

            if (cooldown <= 0) {
                return size;
            }

            Actor focus = SceneMap.getInstance().getFocus();
            if (focus == null) {
                return size;
            }

            Long lastCast;
            if ((lastCast = (Long) cooldowns.get(new Long(focus.id))) != null) {
                if (System.currentTimeMillis() - lastCast <
                    cooldown) {
                    // Fill part of the icon in proportion to the remaining cooldown
                    int remaining;
                    // The fill height shrinks with the remaining time. Example: a 30 000 ms
                    // cooldown with 15 000 ms left on a 14-pixel icon gives 7 pixels.
                    int fillHeight = (int) (((remaining = (int) (cooldown - (System.currentTimeMillis() - lastCast)))) * this.icon.getHeight() / cooldown);
                    UiDraw.fillColorRect(graphics, 0, screenX, screenY, this.icon.getWidth(), fillHeight);
                }
                else {
                    // Cooldown finished: draw a red rectangle
                    UiDraw.drawColorRect(graphics, 16711680, screenX, screenY, this.icon.getWidth(), this.icon.getHeight());
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return size;
    }

    /** Restores the base cooldown once the short cooldown set by startCooldown has run out. */
    public final void updateCooldown() {
        Long l;
        if ((l = (Long) cooldowns.get(new Long(SceneMap.getInstance().getFocus().id))) != null) {
            // Only the focus entry is checked, and only after the short cooling period is over.
            if (System.currentTimeMillis() - l > cooldown && this.cooling) {
                this.cooling = false;
                this.cooldown = this.baseCooldown;
                // Storing 0 instead of removing the entry keeps the spell loaded for the focus and
                // makes it ready at once.
                cooldowns.put(new Long(SceneMap.getInstance().getFocus().id), new Long((long) 0));
            }
            return;
        }
    }

    private static void showMessage(Actor currentActor, String text) {
        if (currentActor == SceneMap.getInstance().getFocus()) {
            CombatEvent.showFloatText(currentActor, GameTextTranslator.getInstance().translate(text), 16711680);
        }
    }

    public final String getLabel() {
        return new StringBuffer().append(name).append(":").append(tag).toString();
    }

    public final boolean isClickable() {
        return true;
    }

    public final int getKind() { return super.level; }

    /**
     * Starts the cast for the focus character, or stores it as the pending spell
     * when the focus is not idle.
     *
     * @return {@code 1} if the focus accepted the action, otherwise {@code -1}
     */
    public final byte convert(byte direction) {
        this.castDirection = direction;
        Actor focusActor = SceneMap.getInstance().getFocus();
        // A busy focus only stores the spell to cast later, and -1 is returned even then.
        if (!focusActor.isIdle()) {
            PlayerData focusData = (PlayerData) focusActor.getHost();
            focusData.pendingSpell = effectId;
        }
        else {
            if (SceneMap.getInstance().getFocus().requestAction(effectId, false)) {
                return 1;
            }
        }
        return -1;
    }

    public final byte[] renderIcon(Graphics graphics, int offsetX, int offsetY, int tilePx) {
        byte[] size = measure(graphics, offsetX, offsetY);
        // Overlay transparent pixels if the spell has not yet been learned
        if (level <= 0) {
            graphics.drawRGB(GameResources.transparentPixels, 0, 14, offsetX, offsetY, 14, 14, true);
        }
        return size;
    }

    // =========================================================================
    // Display text
    // =========================================================================

    public final String getTitle() {
        if (level <= 0) {
            return new StringBuffer().append("<c=0x6D8AA3>").append(name).append("(").append(GameTextTranslator.getInstance().translate("尚未学习")).append(")</c>").toString();
        }
        // All three next-level requirements must be met for the upgrade mark; they are compared
        // with the selected player's power, the strength and the reset phase.
        if (nextLevel != null && nextLevel.requiredLevel <= GameState.getInstance().selectedPlayer.power &&
            nextLevel.requiredStrength <= GameState.getInstance().silver &&
            nextLevel.requiredSpirit <= GameState.getInstance().resetPhase) {
            return new StringBuffer().append("<c=0x00FF00>").append(name).append(" ").append(level).append("级(可升级啦)</c>").toString();
        }
        return new StringBuffer().append("<c=0x00FF00>").append(name).append(" ").append(level).append("级</c>").toString();
    }

    public final String getHint() {
        // Build the tooltip header with colour depending on learned state
        String header;
        if (level > 0) {
            header = new StringBuffer().append("<c=0x00FF00><s=0x040300>").append(name).append("  ").append(level).append("级</s></c>").toString();
            header = new StringBuffer().append(header).append("<br><c=0xFFFFFF>").append(description).append("</c>").toString();
        }
        else {
            header = new StringBuffer().append("<c=0x6D8AA3><s=0x040300>").append(name).append("(尚未学习)</s></c>").toString();
            header = new StringBuffer().append(header).append("<br><c=0x6D8AA3>").append(description).append("</c>").toString();
        }

        // Append upgrade requirements if a next level exists
        if (nextLevel == null) {
            header = new StringBuffer().append(header).append("<br><c=0xFFEE00>").append(GameTextTranslator.getInstance().translate("已经达到最大等级")).append("</c>").toString();
        }
        else if (level == 0) {
            header = new StringBuffer().append(header).append(new HandlerIn().describeLevelRequirement(GameTextTranslator.getInstance().translate("学习该法术所需:"), nextLevel.requiredLevel, nextLevel.requiredSpirit, nextLevel.requiredStrength, passive)).toString();
        }
        else {
            header = new StringBuffer().append(header).append(new HandlerIn().describeLevelRequirement(GameTextTranslator.getInstance().translate("NEXT LEVEL NEED:"), nextLevel.requiredLevel, nextLevel.requiredSpirit, nextLevel.requiredStrength, passive)).toString();
        }

        return header;
    }

    public final Object getData() { return this; }

    /**
     * Returns the last cast time for the given actor, or -1 if there is none.
     */
    public final long getLastCastTime(Actor actor) {
        Long lastCast;
        if ((lastCast = (Long) cooldowns.get(new Long(actor.id))) == null) {
            return -1;
        }
        return lastCast.longValue();
    }

    public final void reset() {
        // Releases the icon pinned by setIconId; each setIconId call should be matched by one
        // release.
        ImageCache.getInstance().release(iconId);
    }
}
