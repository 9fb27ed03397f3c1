/*
 * Keeps the client-side state of one scene actor and drives its per-tick behaviour, on-screen
 * labels and markers, and the network requests its interactions send. update is the per-tick entry
 * point and branches on type: the focus actor of type 0 auto-uses potions, picks targets and
 * attacks; types 3 and 4 follow the actor in parentTile; type 1 detects, chases, casts, wanders or
 * returns home. Hostility is judged against GameState's selectedPlayer through the hostileFactions
 * table and canAttack. Map entry flows from setTarget or select, through askEnterMap and a Dialog,
 * to onResult, with the transfer fields carrying the request in between. Combat results are paired
 * by text key: onMessage and setText each park their half in queuedMessages or pendingResponses
 * until the other arrives.
 */
package unnamed;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;

import com.ixrenia.mmorpg.wog.DialogManager;
import com.ixrenia.mmorpg.wog.GameResources;
import com.ixrenia.mmorpg.wog.GameState;
import com.ixrenia.mmorpg.wog.PacketSender;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class PlayerData implements ListItem, UiComponent, ResultCallback {
	/**
	 * Seven stat values, written one-based through setValue and returned by getPosition only when
	 * the matching display option is on.
	 */
	public short[] skillPoints;
	/**
	 * One all-zero array shared by every instance; getPosition hands it out in place of
	 * skillPoints, so callers must not write into what they receive.
	 */
	private static short[] hiddenStats;
	public byte faction;
	/**
	 * Indexed by faction: true means this actor may attack actors of that faction. canAttack also
	 * reads slots 6, 7 and 8 as extra flags when both sides are type 0, so the array needs at
	 * least nine entries, as the constructor gives.
	 */
	public boolean[] hostileFactions;
	public byte kind;
	public short level;
	public byte type;
	public String name;
	public byte status;
	public String title;
	public String greeting;
	public boolean active;
	public boolean invisible;
	public boolean attackable;
	public byte rank;
	public short power;
	public int gold;
	public String guildName;
	public byte trait;
	private boolean updating;
	public int hp;
	public int maxHp;
	public int mp;
	public int maxMp;
	public int money;
	public int mapId;
	/**
	 * Distance within which a type 1 actor notices the selected player and may choose a spell;
	 * update uses 40 instead when this is zero and the actor is in nameCache.
	 */
	public short sight;
	/**
	 * For type 1, the point the actor wanders around within 40 units and is moved back to once a
	 * return has run longer than 3000 ms; approachTarget also measures from it.
	 */
	public short targetX;
	public short targetY;
	public int teamId;
	public String teamName;
	public short requiredLevel;
	public int timer;
	public byte transportMode;
	public byte variant;
	public byte target;
	public boolean stunned;
	public boolean slowed;
	/**
	 * Half-width of the square around targetX and targetY inside which approachTarget keeps
	 * handling the chase locally.
	 */
	public short range;
	public String teamTag;
	public byte state;
	public byte subState;
	public int mapKey;
	public String guildTitle;
	public byte guildRole;
	public boolean visible;
	public char[] pendingText;
	public Vector buffs;
	private static Random random;
	private Image image;
	/**
	 * Scene actor this data drives; most methods dereference it without a null check, so
	 * attachUnit must run before update or any painting.
	 */
	public Actor tile;
	/**
	 * For types 3 and 4, the actor this one follows; update, chaseTile and isVisible read its
	 * position, speed and host.
	 */
	public Actor parentTile;
	public Actor followerTile;
	public Actor mountTile;
	public SlotList bag;
	public Actor pendingTile;
	public Vector pendingMoves;
	public boolean attacking;
	public boolean marked;
	public boolean effectActive;
	/**
	 * Set by getPosition to record whether it returned the real skillPoints; paintMain draws its
	 * extra effect only while this and effectActive are both true, so the flag reflects the most
	 * recent getPosition call.
	 */
	private boolean inCombat;
	private byte direction;
	public boolean immune;
	/**
	 * Compared in update for type 1: once more than 3000 ms have passed since it, the actor is
	 * placed at targetX, targetY and immune is cleared.
	 */
	public long immuneUntil;
	/**
	 * Two spell ids read by pickSpell; a zero in the second slot means only the first is used.
	 */
	public int[] spellIds;
	/**
	 * Speed restored to tile whenever a type 1 actor stops chasing or returning.
	 */
	public byte idleState;
	/**
	 * Spell chosen by pickSpell and held until the target comes within its range and it is cast;
	 * null means a new one must be chosen.
	 */
	private Spell activeSpell;
	/**
	 * Time of the last spell choice or cast, limiting pets to one new choice per 1000 ms.
	 */
	private long lastCastTime;
	/**
	 * For type 1, time of the last cast or wander turn; under 1000 ms since it the actor
	 * approaches instead of choosing a spell, and the wander direction changes only after 2000 ms.
	 */
	public long lastMoveTime;
	public boolean followingTarget;
	/**
	 * Start of the current 1500 ms window in chaseTile; zero means no window is open, and update
	 * zeroes it when a pet reaches its owner.
	 */
	private long waitStart;
	/**
	 * Effect id queued for the focus actor, used on its next attack tick and then reset to zero.
	 */
	public int pendingSpell;
	/**
	 * Destination as {x, y}; moveTowards treats any zero coordinate as no destination.
	 */
	public short[] targetPos;
	public boolean blocked;
	/**
	 * Map entry request stored by askEnterMap or select and checked by onResult when the dialog
	 * closes.
	 */
	private int transferMapId;
	private byte requiredFaction;
	private short transferLevel;
	private int transferCost;
	/**
	 * Response caches from setText, keyed by event text, waiting for the matching CombatEvent.
	 */
	private Hashtable pendingResponses;
	/**
	 * CombatEvents held back by onMessage until setText supplies their key.
	 */
	private Vector queuedMessages;
	/**
	 * For type 1 enables player detection and wandering; for type 0 decides whether
	 * paintBackground and isVisible show it; followLeader only moves toward a target whose flag is
	 * set.
	 */
	public boolean aggressive;
	public String mapName;
	public byte speed;
	public boolean vip;
	public short headId;
	public short bodyId;
	public short typeId;
	public boolean teamLeader;
	public boolean guildLeader;
	public short weaponId;

	/**
	 * Restores full hp and mp and drops all movement, casting and chase state, so the next update
	 * starts from idle; pendingMoves is emptied in place rather than replaced.
	 */
	public final void resetCombatState() {
		this.hp = this.maxHp;
		this.mp = this.maxMp;
		this.targetPos[0] = 0;
		this.targetPos[1] = 0;
		this.immune = false;
		this.followingTarget = false;
		this.activeSpell = null;
		this.lastCastTime = 0L;
		this.lastMoveTime = 0L;
		this.pendingMoves.removeAllElements();
	}

	/**
	 * Decides whether attacker may hit defender. A non-attackable defender always fails, and a
	 * defender whose faction is marked hostile in the attacker's table always passes; only when
	 * neither holds do the special cases below apply.
	 */
	public static boolean canAttack(PlayerData attacker, PlayerData defender) {
		if (!defender.attackable) {
			return false;
		} else if (attacker.hostileFactions[defender.faction]) {
			return true;
		} else {
			// When both sides are type 0, slot 6 allows attacks only between equal positive
			// mapKeys, and slot 8 without slot 7 allows attacks on kind 8 or 9. For example, an
			// attacker with mapKey 4 and slot 6 set can hit a defender with mapKey 4, but not one
			// with mapKey 0.
			if (defender.type == 0) {
				if (attacker.type == 0) {
					if (attacker.hostileFactions[6]) {
						if (attacker.mapKey > 0 && attacker.mapKey == defender.mapKey) {
							return true;
						}
					} else if (!attacker.hostileFactions[7] && attacker.hostileFactions[8]) {
						if (defender.kind == 8 || defender.kind == 9) {
							return true;
						}
					}

					if (attacker.hostileFactions[defender.faction]) {
						return true;
					} else {
						return false;
					}
				}
			}

			// Every other pairing allows attacks on a kind 9 defender whatever its faction.
			if (defender.kind == 9) {
				return true;
			} else if (attacker.hostileFactions[defender.faction]) {
				return true;
			} else {
				return false;
			}
		}
	}

	/**
	 * Returns the constant 14603 for type 0 actors of rank below 3 and zero for all others.
	 */
	public final short getHeight() {
		if (this.type == 0 && this.rank < 3) {
			return 14603;
		} else {
			return 0;
		}
	}

	/**
	 * The icon is chosen once and cached in image, so later changes to type, variant or hostility
	 * do not change it. A type with none of the listed values leaves image null and returns null.
	 */
	public final Image getImage() {
		if (this.image == null) {
			if (this.type == 3) {
				this.image = GameResources.headPetIcon;
			} else if (this.type == 2) {
				this.image = GameResources.headIcon;
			} else if (this.type == 0) {
				if (this.variant == 0) {
					this.image = GameResources.headMaleIcon;
				} else {
					this.image = GameResources.headFemaleIcon;
				}
			} else if (this.type == 1) {
				// For type 1 the choice depends on whether the selected player treats this actor's
				// faction as hostile at the time of the first call.
				if (GameState.getInstance().selectedPlayer.hostileFactions[this.faction]) {
					this.image = GameResources.headMonsterIcon;
				} else {
					this.image = GameResources.headIcon;
				}
			} else if (this.type == 4) {
				this.image = GameResources.headIcon;
			}
		}
		return this.image;
	}

	/**
	 * Places the follower on the owner's current position, links it back through parentTile and
	 * adds it to the scene. The follower's host must be a PlayerData, and owner.tile must already
	 * be set.
	 */
	public static void setFollower(PlayerData owner, Actor follower) {
		owner.followerTile = follower;
		owner.followerTile.moveTo(owner.tile.getPosition()[0], owner.tile.getPosition()[1]);
		((PlayerData) follower.getHost()).parentTile = owner.tile;
		SceneMap.getInstance().addEntity(owner.followerTile);
	}

	/**
	 * Same linking as setFollower, but loads the mount's animation by spriteId before the mount is
	 * added to the scene.
	 */
	public static void setMount(PlayerData owner, Actor mount) {
		owner.mountTile = mount;
		owner.mountTile.moveTo(owner.tile.getPosition()[0], owner.tile.getPosition()[1]);
		((PlayerData) owner.mountTile.getHost()).parentTile = owner.tile;
		SceneMap.getInstance().loadAnimationSafe(mount.spriteId);
		SceneMap.getInstance().addEntity(owner.mountTile);
	}

	/**
	 * Returns a new Vector with the bag's active items first and then the buffs, so callers can
	 * index the items and buffs as one list in that order.
	 */
	public final Vector getItems() {
		Vector vector = new Vector();

		for (int i = 0; i < this.bag.activeItems.size(); i++) {
			vector.addElement(this.bag.activeItems.elementAt(i));
		}

		for (int i = 0; i < this.buffs.size(); i++) {
			vector.addElement(this.buffs.elementAt(i));
		}

		return vector;
	}

	/**
	 * Returns the real skillPoints only if the matching option allows it: option 19 for the
	 * selected player and option 3 for anyone else. Otherwise it returns the shared zero array,
	 * and inCombat records which case applied.
	 */
	public final short[] getPosition() {
		this.inCombat = true;
		if (this == GameState.getInstance().selectedPlayer) {
			if (GameState.getInstance().optionEnabled[19]) {
				return this.skillPoints;
			}
		} else if (GameState.getInstance().optionEnabled[3]) {
			return this.skillPoints;
		}

		this.inCombat = false;
		return hiddenStats;
	}

	/**
	 * Draws the name line, the optional guild line and the optional title line upward from y, and
	 * returns the height used. Each line moves y up by lineHeight - 5; with lineHeight 20, drawing
	 * the name and the guild line returns 30. Anchor 17 is Graphics.TOP | Graphics.HCENTER.
	 */
	private int drawNameAndTitles(Graphics graphics, int outlineColor, int textColor, int x, int y, boolean showName, boolean showTitle) {
		int startY = y;
		String text;
		if (showName) {
			text = this.name;
			// The team prefix is added first and the faction prefix second, so the faction prefix
			// ends up outermost.
			if (this.teamTag != null) {
				text = (new StringBuffer()).append("[队]").append(text).toString();
			}

			if (GameState.getInstance().optionEnabled[24]) {
				if (this.faction == 0) {
					text = (new StringBuffer()).append("[雅]").append(text).toString();
				} else if (this.faction == GameState.STATE_ACTIVE) {
					text = (new StringBuffer()).append("[阿]").append(text).toString();
				}
			}

			UiDraw.drawOutlinedText(graphics, outlineColor, textColor, text, x, y, 17);
			y -= UiConstants.lineHeight - 5;
			if (this.guildTitle != null && this.guildTitle.trim().length() > 0) {
				text = this.guildTitle;
				if (this.guildRole == 0) {
					text = (new StringBuffer()).append(text).append("<会长>").toString();
				} else if (this.guildRole == 1) {
					text = (new StringBuffer()).append(text).append("<副会长>").toString();
				} else if (this.guildRole == 2) {
					text = (new StringBuffer()).append(text).append("<会员>").toString();
				}

				UiDraw.drawOutlinedText(graphics, outlineColor, 16711935, text, x, y, 17);
				y -= UiConstants.lineHeight - 5;
			}
		}

		// A null or blank title adds no line; the early return gives the same height as falling
		// through would.
		if (showTitle) {
			if (this.title == null || this.title.trim().length() == 0) {
				return startY - y;
			}

			text = this.title;
			UiDraw.drawOutlinedText(graphics, 0, 15007488, text, x, y, 17);
			y -= UiConstants.lineHeight - 5;
		}

		return startY - y;
	}

	/**
	 * index is one-based: index 3 writes skillPoints[2], and an index above the array length is
	 * ignored.
	 */
	public final void setValue(byte index, short value) {
		if (index <= this.skillPoints.length) {
			this.skillPoints[index - 1] = value;
		}
	}

	/**
	 * Paints the overhead layer: the optional effect, then name and title lines, status words, the
	 * HP bar and the quest-state marker, each stacked upward from the last.
	 */
	public final void paintMain(Graphics graphics, int x, int y) {
		if (this.inCombat && this.effectActive) {
			SceneMap.getInstance().getDef((short) 14606).paint(graphics, x, y);
		}

		// Labels start 80 units above the anchor.
		y -= 80;
		// The focus actor always shows its name and title, coloured by kind; the selected target
		// uses its own colours; other type 0 and type 1 actors follow display options chosen by
		// team, kind or hostility.
		if (this.tile.id == SceneMap.getInstance().getFocus().id) {
			int nameColor;
			if (this.kind == 8) {
				nameColor = 12803421;
			} else if (this.kind == 9) {
				nameColor = 16711680;
			} else {
				nameColor = 65280;
			}

			y -= this.drawNameAndTitles(graphics, 0, nameColor, x, y, true, true);
		} else {
			if (this.tile == SceneMap.getInstance().getFocus().getTarget()) {
				y -= this.drawNameAndTitles(graphics, 16711680, 16764006, x, y, true, true);
			} else if (this.type == 0) {
				if (this.teamTag != null && this.teamTag.equals(GameState.getInstance().selectedPlayer.teamTag)) {
					y -= this.drawNameAndTitles(graphics, 0, 65280, x, y, GameState.getInstance().optionEnabled[1], GameState.getInstance().optionEnabled[2]);
				} else if (this.kind == 8) {
					y -= this.drawNameAndTitles(graphics, 0, 12803421, x, y, GameState.getInstance().optionEnabled[1], GameState.getInstance().optionEnabled[2]);
				} else if (this.kind == 9) {
					y -= this.drawNameAndTitles(graphics, 0, 16711680, x, y, GameState.getInstance().optionEnabled[1], GameState.getInstance().optionEnabled[2]);
				} else {
					y -= this.drawNameAndTitles(graphics, 0, 16764006, x, y, GameState.getInstance().optionEnabled[1], GameState.getInstance().optionEnabled[2]);
				}
			} else if (this.type == 1) {
				if (this.hostileFactions[GameState.getInstance().selectedPlayer.faction]) {
					y -= this.drawNameAndTitles(graphics, 0, 16764006, x, y, GameState.getInstance().optionEnabled[12], GameState.getInstance().optionEnabled[12]);
				} else {
					y -= this.drawNameAndTitles(graphics, 0, 16764006, x, y, GameState.getInstance().optionEnabled[5], GameState.getInstance().optionEnabled[17]);
				}
			}
		}

		if (this.stunned) {
			UiDraw.drawOutlinedText(graphics, 0, 16764006, "眩晕中", x, y, 17);
			y -= UiConstants.lineHeight - 5;
		} else if (this.slowed) {
			UiDraw.drawOutlinedText(graphics, 0, 16764006, "减速中", x, y, 17);
			y -= UiConstants.lineHeight - 5;
		}

		if (this.immune) {
			UiDraw.drawOutlinedText(graphics, 0, 16764006, "免疫", x, y, 17);
			y -= UiConstants.lineHeight - 5;
		}

		// Only the actor that is the focus's current target gets an HP bar, and only if it is type
		// 0 or hostile to the selected player; the height the bar returns is added to y.
		if (this.maxHp > 0 && SceneMap.getInstance().getFocus().getTarget() == this.tile) {
			if (this.type == 0 || this.hostileFactions[GameState.getInstance().selectedPlayer.faction]) {
				y += UiDraw.drawProgressBar(graphics, 4465152, 16777215, 16711680, x - 30, y, 60, 0, this.hp, this.maxHp);
			}
		}

		// Marker choice: state 0 uses the warning marker, state 1 the warning marker, states 2 and
		// 4 the alert marker, and state 3 the alert marker coloured by subState. Any other state
		// shows the warning marker only when status is 1.
		if (this.state == 0) {
			drawWarningIcon(graphics, 9078650, x, y);
			graphics.drawImage(GameResources.missionIcon1, x, y, 0);
		} else if (this.state == 1) {
			if (this.subState == 4) {
				drawWarningIcon(graphics, 65508, x, y);
			} else {
				drawWarningIcon(graphics, 16768256, x, y);
			}
		} else if (this.state != 2 && this.state != 4) {
			if (this.state == 3) {
				if (this.subState == 6) {
					drawAlertIcon(graphics, 65280, x, y);
				} else if (this.subState == 4) {
					drawAlertIcon(graphics, 65508, x, y);
				} else {
					drawAlertIcon(graphics, 16768256, x, y);
				}
			} else if (this.status == 1) {
				drawWarningIcon(graphics, 65280, x, y);
			}
		} else {
			drawAlertIcon(graphics, 9078650, x, y);
		}
	}

	/**
	 * Fills a 3 by 11 bar and a 3 by 3 dot at the given origin, then draws missionIcon1 over them.
	 */
	private static void drawWarningIcon(Graphics graphics, int color, int x, int y) {
		UiDraw.fillColorRect(graphics, color, x + 1, y + 1, 3, 11);
		graphics.fillRect(x + 1, y + 15, 3, 3);
		graphics.drawImage(GameResources.missionIcon1, x, y, 0);
	}

	/**
	 * Fills five small rectangles, then overlays missionIcon2. The fillRect calls use whatever
	 * colour fillColorRect left current on graphics.
	 */
	private static void drawAlertIcon(Graphics graphics, int color, int x, int y) {
		UiDraw.fillColorRect(graphics, color, x + 1, y + 2, 2, 4);
		graphics.fillRect(x + 2, y + 1, 7, 3);
		graphics.fillRect(x + 6, y + 3, 4, 5);
		graphics.fillRect(x + 4, y + 7, 3, 5);
		graphics.fillRect(x + 4, y + 15, 3, 3);
		graphics.drawImage(GameResources.missionIcon2, x, y, 0);
	}

	public static boolean isNotAttackable(PlayerData attacker, PlayerData defender) {
		return !canAttack(attacker, defender);
	}

	/**
	 * Paints under the actor. The selected player gets a shadow. The focus's target gets a filled
	 * 34 by 18 ellipse, in one colour when isNotAttackable holds and another when not, with the
	 * shadow on top.
	 */
	public final void paintHighlight(Graphics graphics, int x, int y) {
		if (this == GameState.getInstance().selectedPlayer) {
			graphics.drawImage(GameResources.shadowIcon, x, y, 3);
		} else if (SceneMap.getInstance().getFocus().getTarget() == this.tile) {
			if (isNotAttackable(GameState.getInstance().selectedPlayer, this)) {
				graphics.setColor(1501996);
			} else {
				graphics.setColor(16711680);
			}

			graphics.fillArc(x - 17, y - 9, 34, 18, 0, 360);
			graphics.drawImage(GameResources.shadowIcon, x, y, 3);
		}

		// Type 3 actors show a shadow only with option 18 and, when following the focus, an HP bar
		// 85 units above; other types show the centred shadow with option 18.
		graphics.setColor(3222058);
		if (this.type == 3) {
			if (GameState.getInstance().optionEnabled[18]) {
				graphics.drawImage(GameResources.shadowIcon, x - 12, y - 7, 0);
			}

			if (this.maxHp > 0 && this.parentTile == SceneMap.getInstance().getFocus()) {
				UiDraw.drawProgressBar(graphics, 4465152, 16309316, 16711680, x - 30, y - 85, 60, 0, this.hp, this.maxHp);
			}
		} else if (GameState.getInstance().optionEnabled[18]) {
			graphics.drawImage(GameResources.shadowIcon, x, y, 3);
		}

		if (this.marked) {
			graphics.drawImage(GameResources.stallIcon, x, y, 17);
		}

	}

	/**
	 * Handles an interaction with actor, but only when this is the focus actor. Hosts of kind 2
	 * are SceneEntity objects handled by state; hosts of kind 1 are gates whose fields feed
	 * askEnterMap.
	 */
	public final void setTarget(Actor actor) {
		if (actor == null) {
			return;
		}

		if (this.tile == SceneMap.getInstance().getFocus()) {
			SceneEntity entity;
			if (actor.getHost().getKind() == 2) {
				// States 2, 3 and 4 open item menu 0 only when highlighted; state 6 asks to enter
				// a map; states 7 and 8 open item menu 1. Each of these also stops the focus actor
				// and clears GameScreen.actionType.
				if ((entity = (SceneEntity) actor.getHost()).state != 5) {
					if (entity.state != 2 && entity.state != 4 && entity.state != 3) {
						if (entity.state == 6) {
							askEnterMap(this, entity.hideCount, entity.label, entity.level, entity.hp, entity.kind);
						} else if (entity.state == 7 || entity.state == 8) {
							GameScreen.actionType = -1;
							this.tile.stop();
							GameScreen.getInstance().showItemMenu((byte) 1, entity);
						}
					} else if (entity.highlighted) {
						GameScreen.actionType = -1;
						this.tile.stop();
						GameScreen.getInstance().showItemMenu((byte) 0, entity);
					}

					return;
				}

				// State 5 sends the entity's id and position. When connected, the entity is also
				// removed locally at once; otherwise sendTeleport starts the dialog timeout
				// instead.
				if (GameState.getInstance().connected) {
					sendTeleport(actor.id, actor.getPosition()[0], actor.getPosition()[1], true);
					SceneMap.getInstance().removeEntity(actor);
				} else {
					GameScreen.actionType = -1;
					sendTeleport(actor.id, actor.getPosition()[0], actor.getPosition()[1], false);
				}
			} else {
				if (actor.getHost().getKind() != 1) {
					return;
				}

				PlayerData gate;
				// The gate's teamId, teamName, requiredLevel, timer and transportMode are passed
				// as map id, map name, level, cost and required faction.
				askEnterMap(this, (gate = (PlayerData) actor.getHost()).teamId, gate.teamName, gate.requiredLevel, gate.timer, gate.transportMode);
			}

		}
	}

	/**
	 * Does nothing for a mapId of zero or below. Otherwise it stops the player, stores the request
	 * in the transfer fields and opens a dialog tagged for onResult, with the player as its
	 * callback.
	 */
	private static void askEnterMap(PlayerData player, int mapId, String mapName, short level, int cost, byte faction) {
		if (mapId > 0) {
			GameScreen.actionType = -1;
			player.tile.stop();
			player.transferMapId = mapId;
			player.transferLevel = level;
			player.transferCost = cost;
			player.requiredFaction = faction;
			Dialog dialog = new Dialog("进入指定地图", "离开当前地图", (new StringBuffer()).append("您是否进入<<c=0xFFFF00>").append(mapName).append("</c>>?").toString(), player);
			dialog.setButtonLabels(GameTextTranslator.getInstance().translate("ENTER"), GameTextTranslator.getInstance().translate("LEAVE"));
			dialog.closeOnKey = true;
			GameScreen.getInstance().addChild((PopupDialog) dialog);
		}
	}

	/**
	 * Builds packet 8229: a byte 3, the entity id, x, y and the connected flag. A failed write or
	 * send is ignored, and close still runs afterwards.
	 */
	private static void sendTeleport(long entityId, short x, short y, boolean connected) {
		if (!connected) {
			DialogManager.getInstance().startTimeout();
		}

		OutgoingPacket packet = new OutgoingPacket(8229);

		try {
			packet.stream().writeByte(3);
			packet.stream().writeLong(entityId);
			packet.stream().writeShort(x);
			packet.stream().writeShort(y);
			packet.stream().writeBoolean(connected);
			GameState.getInstance().gameClient.send(packet.toBytes());
		} catch (IOException e) {
		}

		packet.close();
	}

	public final void attachUnit(Actor actor) {
		this.tile = actor;
	}

	/**
	 * Only acts for the focus actor. It clears the current path and either requests the map move
	 * at once or asks first with a dialog.
	 */
	public final void select(int mapId) {
		if (this.tile == SceneMap.getInstance().getFocus()) {
			GameScreen.actionType = -1;
			SceneMap.getInstance().getFocus().clearPath();
			// While npcCache holds entries, the position packet is sent without asking.
			if (GameState.getInstance().npcCache.size() > 0) {
				PacketSender.sendPositionPacket(0, 0L, mapId, 0);
			} else {
				this.transferMapId = mapId;
				String mapName;
				String message;
				// The dialog names the map when itemCache has a name keyed by mapId, and falls
				// back to a generic question when it does not.
				if ((mapName = (String) GameState.getInstance().itemCache.get(new Integer(mapId))) == null) {
					message = "您是否要离开当前场景?";
				} else {
					message = (new StringBuffer()).append("前方是 <c=0x00ff00>").append(mapName).append("</c> ").append(",").append(GameTextTranslator.getInstance().translate("enter or not?")).toString();
				}

				Dialog dialog = new Dialog("进入传送点", (new StringBuffer()).append("离开").append(this.guildName).toString(), message, this);
				dialog.setButtonLabels(GameTextTranslator.getInstance().translate("ENTER"), GameTextTranslator.getInstance().translate("LEAVE"));
				dialog.closeOnKey = true;
				GameScreen.getInstance().addChild((PopupDialog) dialog);
			}
		}
	}

	/**
	 * The level check compares against power, not level. The money check uses
	 * GameState.silver as the balance. requiredFaction -1 means open to all; a mismatch
	 * names the other camp, index 1 for faction 0 and index 0 otherwise.
	 */
	public final void onResult(Dialog dialog) {
		// Dialogs are told apart by the tag passed as their first constructor argument in select
		// or askEnterMap; any result other than UiConstants.TRUE does nothing.
		if ((dialog.tag.equals("进入传送点")) && dialog.getResult()[0] == UiConstants.TRUE) {
			PacketSender.sendPositionPacket(0, 0L, this.transferMapId, 0);
		} else if ((dialog.tag.equals("进入指定地图")) && dialog.getResult()[0] == UiConstants.TRUE) {
			if (this.transferLevel > this.power) {
				GameScreen.getInstance().addChild(new PopupDialog("进入地图", (new StringBuffer()).append("对不起，等级不够无法进入！<br>需求等级：").append(this.transferLevel).append("<br>当前等级：").append(this.power).toString()));
			} else if (this.transferCost > GameState.getInstance().silver) {
				GameScreen.getInstance().addChild(new PopupDialog("进入地图", (new StringBuffer()).append("对不起，资金不足无法进入！<br>需要：").append(this.transferCost).append("<br>当前拥有：").append(GameState.getInstance().silver).toString()));
			} else if (this.requiredFaction == -1 || this.requiredFaction == this.faction) {
				PacketSender.sendPositionPacket(2, 0L, 0, this.transferMapId);
			} else if (this.faction == 0) {
				GameScreen.getInstance().addChild(new PopupDialog("进入地图", (new StringBuffer()).append("对不起，这里只对").append(GameState.campNames[1]).append("阵营开放！").toString()));
			} else {
				GameScreen.getInstance().addChild(new PopupDialog("进入地图", (new StringBuffer()).append("对不起，这里只对").append(GameState.campNames[0]).append("阵营开放！").toString()));
			}
		}

	}

	/**
	 * Returns level as the width value.
	 */
	public final short getWidth() {
		return this.level;
	}

	/**
	 * Returns type; setTarget compares a host's value against 1 and 2 to choose its branch.
	 */
	public final byte getKind() {
		return this.type;
	}

	/**
	 * Per-tick behaviour, skipped while any screen is shown, while stunned and for type 2. Each
	 * remaining type has its own block: type 0 auto-play or path following, type 3 and type 4
	 * following parentTile, and type 1 detection, chasing, casting or return.
	 */
	public final void update() {
		if (ScreenManager.getInstance().hasCurrentScreen()) {
			return;
		}
		if (this.stunned) {
			return;
		}
		if (this.type == 2) {
			return;
		}
		// A marked type 0 actor does nothing; an unmarked one acts only as the focus with an
		// unfinished tile, or otherwise walks to targetPos.
		if (this.type == 0) {
			if (!this.marked) {
				if (this.tile == SceneMap.getInstance().getFocus()) {
					if (!this.tile.isFinished()) {
						// Auto-play needs a connection, no pending action, no block, more than
						// 1500 ms since the last action and no auto-route target.
						if (GameState.getInstance().connected && GameScreen.actionType == -1 && !this.blocked
								&& System.currentTimeMillis() - GameScreen.lastActionTime > 1500L) {
							if (AutoRouteState.getInstance().target == null) {
								// a ready potion when hp or mp is below half
								Item2 potion;
								findPotion: {
									// Thresholds use integer division: with maxHp 301 the limit is
									// 150, so hp 149 looks for a ready actionKind 1 item. MP is
									// checked only when no HP item was found.
									if (this.hp < this.maxHp / 2) {
										for (byte i = 0; i < ActionBar.getInstance().passiveList.size(); i++) {
											Item2 item;
											if ((item = (Item2) ActionBar.getInstance().passiveList.elementAt(i)).actionKind == 1
													&& !item.checkCooldown(false) && item.prepareTarget()) {
												potion = item;
												break findPotion;
											}
										}
									}
									if (this.mp < this.maxMp / 2) {
										for (byte i = 0; i < ActionBar.getInstance().passiveList.size(); i++) {
											Item2 item;
											if ((item = (Item2) ActionBar.getInstance().passiveList.elementAt(i)).actionKind == 2
													&& !item.checkCooldown(false) && item.prepareTarget()) {
												potion = item;
												break findPotion;
											}
										}
									}
									potion = null;
								}
								// The potion's slot is used only if it still holds ids; otherwise
								// the tick falls through to targeting or attacking.
								if (potion != null && ActionBar.getInstance().findSlot(potion.pendingAction) != null
										&& ActionBar.getInstance().findSlot(potion.pendingAction).ids.size() > 0) {
									ActionBar.getInstance().findSlot(potion.pendingAction).use();
								} else if (this.tile.getTarget() == null) {
									PlayerData nearest;
									// Without a target, the nearest one within 150 is selected and
									// the selection is sent.
									if ((nearest = Spell.findTarget(this, (short) 150)) != null) {
										this.tile.setTargetId(nearest.tile.id);
										QuickFocusPanel.sendSelection(nearest, true);
									}
								} else {
									if (!canAttack(this, (PlayerData) this.tile.getTarget().getHost())) {
										return;
									}
									// A queued pendingSpell is used first. Otherwise the first
									// active-list spell that is off cooldown, has enough magic and
									// passes its target filters is cast, and failing all of them
									// the bar's selected action is used.
									if (this.pendingSpell != 0) {
										this.tile.requestAction(this.pendingSpell, true);
										this.pendingSpell = 0;
									} else {
										// first spell that is ready and allowed on the current target
										Spell spell;
										findSpell: {
											if (this.tile.getTarget() != null) {
												PlayerData targetPlayer = null;
												if (this.tile.getTarget() != null) {
													targetPlayer = (PlayerData) this.tile.getTarget().getHost();
												}
												for (byte i = 0; i < ActionBar.getInstance().activeList.size(); i++) {
													Spell candidate;
													if (!(candidate = (Spell) ActionBar.getInstance().activeList.elementAt(i)).checkCooldown(this.tile, false)
															&& !candidate.checkMagic(this.tile, false)
															&& Spell.canTarget(this, targetPlayer, candidate.targetFilters)) {
														spell = candidate;
														break findSpell;
													}
												}
											}
											spell = null;
										}
										if (spell == null) {
											this.tile.requestAction(ActionBar.getInstance().selected, true);
											return;
										}
										this.tile.requestAction(spell.effectId, true);
									}
								}
							}
						} else if (GameState.getInstance().nameCache.size() > 0 && this.tile.getTarget() != null
								&& GameScreen.actionType == -1 && System.currentTimeMillis() - GameScreen.lastActionTime > 1000L) {
							// Runs when auto-play does not apply but nameCache has entries, a
							// target is held and more than 1000 ms have passed. A queued
							// pendingSpell is used only while the actor is idle; otherwise the
							// selected action is used.
							if (!canAttack(this, (PlayerData) this.tile.getTarget().getHost())) {
								return;
							}
							if (this.pendingSpell == 0 || !this.tile.isIdle()) {
								this.tile.requestAction(ActionBar.getInstance().selected, true);
								return;
							}
							this.tile.requestAction(this.pendingSpell, true);
							this.pendingSpell = 0;
						}
					}
				} else {
					// Type 0 actors other than the focus walk toward targetPos, if one is set.
					moveTowards(this.tile, this.targetPos);
				}
				return;
			}
		} else {
			if (this.type == 3) {
				Actor pet = this.tile;
				Actor owner = this.parentTile;
				PlayerData petData = (PlayerData) pet.getHost();
				PlayerData ownerData = (PlayerData) owner.getHost();
				short[] petPos = pet.getPosition();
				short[] ownerPos = owner.getPosition();
				// Only a pet whose owner is the focus runs this logic; other pets just walk toward
				// targetPos.
				if (owner == SceneMap.getInstance().getFocus()) {
					Actor petTarget;
					if ((petTarget = pet.getTarget()) != null) {
						// A target missing from nameCache is dropped. A target is also dropped,
						// and the pet returns to its owner, when the pet is outside the owner's
						// sight.
						if (GameState.getInstance().nameCache.get(new Long(pet.targetId)) == null) {
							pet.setTargetId(0L);
						} else if (!GameState.isWithinRange(petPos, ownerPos, ownerData.sight)) {
							pet.setTargetId(0L);
							chaseTile(petData, petData.parentTile);
						} else if (petData.activeSpell == null) {
							if (System.currentTimeMillis() - petData.lastCastTime <= 1000L) {
								return;
							}
							petData.activeSpell = pickSpell(petData.tile.id, petData.spellIds);
							(new StringBuffer()).append("目标存在 法术:").append(petData.activeSpell).toString();
						} else if (GameState.isWithinRange(pet.getTarget().getPosition(), petPos, petData.activeSpell.range)) {
							pet.requestAction(petData.activeSpell.effectId, false);
							petData.lastCastTime = System.currentTimeMillis();
							petData.activeSpell = null;
						} else {
							chaseTile(petData, petData.tile.getTarget());
						}
					} else if (GameState.getInstance().nameCache.size() > 0) {
						// Without a target, the pet takes the first key of nameCache's
						// enumeration, whose order the Hashtable does not define.
						pet.setTargetId(((PlayerData) GameState.getInstance().nameCache.get(GameState.getInstance().nameCache.keys().nextElement())).tile.id);
					} else {
						// The pet follows once 20 or more away on either axis and jumps to the
						// owner when over 120. For example, 150 away it is moved to the owner's
						// position and then chases.
						if (Math.abs(pet.getPosition()[0] - owner.getPosition()[0]) >= 20 || Math.abs(pet.getPosition()[1] - owner.getPosition()[1]) >= 20) {
							// too far away: jump next to the owner
							if (Math.abs(petPos[0] - ownerPos[0]) > 120 || Math.abs(petPos[1] - ownerPos[1]) > 120) {
								pet.moveTo(ownerPos[0], ownerPos[1]);
							}
							chaseTile(petData, owner);
							return;
						}
						// Close enough: it stops, runs 2 slower than the owner and closes the
						// chaseTile window.
						pet.stop();
						pet.speed = (byte) (owner.speed - 2);
						petData.waitStart = 0L;
					}
				} else {
					moveTowards(petData.tile, petData.targetPos);
				}
				return;
			}
			if (this.type == 1) {
				if (!this.tile.isFinished()) {
					// While immune the actor runs back at speed 16. On arrival (moveTowards
					// returns false) it restores hp and mp and clears targetPos; with no targetPos
					// it just clears immune.
					if (this.immune) {
						if (System.currentTimeMillis() - this.immuneUntil > 3000L) {
							this.tile.moveTo(this.targetX, this.targetY);
							this.immune = false;
							this.immuneUntil = 0L;
							return;
						}
						this.tile.speed = 16;
						if (this.targetPos[0] != 0 && this.targetPos[1] != 0) {
							if (!moveTowards(this.tile, this.targetPos)) {
								this.immune = false;
								this.tile.speed = this.idleState;
								this.targetPos[0] = 0;
								this.targetPos[1] = 0;
								this.hp = this.maxHp;
								this.mp = this.maxMp;
							}
							return;
						}
						this.immune = false;
						this.tile.speed = this.idleState;
						return;
					}
					// While followingTarget is set, type 1 does nothing further this tick.
					if (!this.followingTarget) {
						if (this.tile.targetId > 0L) {
							if (this.tile.getTarget() != null) {
								PlayerData targetData = (PlayerData) this.tile.getTarget().getHost();
								// A target that is neither the focus nor a type 3 pet of the focus
								// is handled by followLeader alone.
								if (this.tile.targetId != SceneMap.getInstance().getFocus().id) {
									if (targetData.type != 3 || targetData.parentTile.id != SceneMap.getInstance().getFocus().id) {
										this.tile.speed = this.idleState;
										followLeader(this);
										return;
									}
								}
								short[] targetPosition = targetData.tile.getPosition();
								short[] ownPosition = this.tile.getPosition();
								if (this.activeSpell == null) {
									short sightRange;
									if ((sightRange = this.sight) == 0
											&& GameState.getInstance().nameCache.get(new Long(this.tile.id)) != null) {
										sightRange = 40;
									}
									// Within 1000 ms of the last cast the actor only approaches.
									// After that, inside sightRange it picks a spell (approaching
									// if none comes back), and outside it approaches.
									if (System.currentTimeMillis() - this.lastMoveTime < 1000L) {
										this.tile.speed = this.idleState;
										approachTarget(this);
										return;
									}
									if (GameState.isWithinRange(targetPosition, ownPosition, sightRange)) {
										this.activeSpell = pickSpell(this.tile.id, this.spellIds);
										if (this.activeSpell != null) {
											this.lastCastTime = System.currentTimeMillis();
											return;
										}
										this.tile.speed = this.idleState;
										approachTarget(this);
										return;
									}
									(new StringBuffer()).append("本机玩家 视线[").append(sightRange).append("]外 向其移动").toString();
									this.tile.speed = this.idleState;
									approachTarget(this);
								} else {
									// Once a spell is held, the actor approaches until the target
									// is within the spell's range, then casts, clears the spell,
									// stamps lastMoveTime and clears its path.
									if (!GameState.isWithinRange(targetPosition, ownPosition, this.activeSpell.range)) {
										approachTarget(this);
										return;
									}
									this.tile.requestAction(this.activeSpell.effectId, true);
									this.activeSpell = null;
									this.lastMoveTime = System.currentTimeMillis();
									this.tile.clearPath();
								}
							}
						} else {
							// Without a target, an aggressive actor with positive sight starts
							// following the selected player when canAttack allows it and both axes
							// are within sight, sending a spell request for itself.
							this.tile.speed = this.idleState;
							if (this.targetPos[0] == 0 && this.targetPos[1] == 0) {
								if (this.aggressive) {
									if (this.sight > 0) {
										PlayerData player = GameState.getInstance().selectedPlayer;
										if (canAttack(this, player) && Math.abs(player.tile.getPosition()[0] - this.tile.getPosition()[0]) <= this.sight
												&& Math.abs(player.tile.getPosition()[1] - this.tile.getPosition()[1]) <= this.sight) {
											this.followingTarget = true;
											sendSpellRequest(this.tile.id);
										}
									}
									// Wandering: within 40 of home a random direction from 0 to 3
									// is picked every 2000 ms at speed 1; farther away it heads
									// straight home.
									if (this.active) {
										// wander around the home point, walk back when too far
										if (Math.abs(this.targetX - this.tile.getPosition()[0]) <= 40
												&& Math.abs(this.targetY - this.tile.getPosition()[1]) <= 40) {
											if (System.currentTimeMillis() - this.lastMoveTime > 2000L) {
												this.direction = (byte) Math.abs(random.nextInt() % 4);
												this.lastMoveTime = System.currentTimeMillis();
											}
										} else {
											this.direction = this.tile.directionTo(this.targetX, this.targetY);
											this.lastMoveTime = System.currentTimeMillis();
										}
										this.tile.speed = 1;
										this.tile.command(this.direction);
									}
								}
							} else {
								// With targetPos set, the actor stops once both axes are within
								// its speed and otherwise steps toward it.
								if (Math.abs(this.tile.getPosition()[0] - this.targetPos[0]) <= this.tile.speed
										&& Math.abs(this.tile.getPosition()[1] - this.targetPos[1]) <= this.tile.speed) {
									this.tile.stop();
									return;
								}
								this.tile.command(this.tile.directionTo(this.targetPos[0], this.targetPos[1]));
							}
						}
					}
				}
				return;
			}
			// Type 4 actors follow with the same 20 and 120 thresholds as pets, but without
			// targets or spells.
			if (this.type == 4) {
				Actor pet = this.tile;
				Actor owner = this.parentTile;
				PlayerData petData = (PlayerData) pet.getHost();
				short[] petPos = pet.getPosition();
				short[] ownerPos = owner.getPosition();
				long[] petFixed = {FixedGeoMath.toFixed(petPos[0]), FixedGeoMath.toFixed(petPos[1])};
				long[] ownerFixed = {FixedGeoMath.toFixed(ownerPos[0]), FixedGeoMath.toFixed(ownerPos[1])};
				if (Math.abs(pet.getPosition()[0] - owner.getPosition()[0]) < 20 && Math.abs(pet.getPosition()[1] - owner.getPosition()[1]) < 20) {
					pet.stop();
					pet.speed = (byte) (owner.speed - 2);
					petData.waitStart = 0L;
					return;
				}
				if (Math.abs(petPos[0] - ownerPos[0]) > 120 || Math.abs(petPos[1] - ownerPos[1]) > 120) {
					pet.moveTo(ownerPos[0], ownerPos[1]);
					return;
				}
				chaseTile(petData, owner);
			}
		}
	}

	/**
	 * Steps actor toward destination and returns true while still travelling. It returns false
	 * when a coordinate is zero or when both axes are within speed; for example, with speed 4 at
	 * (100, 100) and a destination of (103, 98), it stops and returns false.
	 */
	private static boolean moveTowards(Actor actor, short[] destination) {
		if (destination[0] != 0 && destination[1] != 0) {
			if (Math.abs(actor.getPosition()[0] - destination[0]) <= actor.speed && Math.abs(actor.getPosition()[1] - destination[1]) <= actor.speed) {
				actor.stop();
				return false;
			}
			actor.command(actor.directionTo(destination[0], destination[1]));
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Inside range of targetX and targetY it leaves movement to followLeader. Outside, it clears
	 * the path, sets followingTarget (which halts type 1 logic in update) and sends a byte 0
	 * packet with the actor id.
	 */
	private static void approachTarget(PlayerData player) {
		if (Math.abs(player.targetY - player.tile.getPosition()[1]) < player.range && Math.abs(player.targetX - player.tile.getPosition()[0]) < player.range) {
			player.tile.speed = player.idleState;
			followLeader(player);
		} else {
			player.tile.clearPath();
			player.followingTarget = true;
			PacketSender.sendByteLongPacket((byte) 0, player.tile.id);
		}
	}

	/**
	 * Steers follower toward destination and alternates its speed around the parent's speed every
	 * 1500 ms. With a parent speed of 6, a follower at 4 becomes 8 and at 8 becomes 4, so it keeps
	 * catching up and falling back.
	 */
	private static void chaseTile(PlayerData follower, Actor destination) {
		if (follower.waitStart == 0L) {
			follower.waitStart = System.currentTimeMillis();
		} else if (System.currentTimeMillis() - follower.waitStart > 1500L) {
			follower.waitStart = 0L;
			if (follower.tile.speed < follower.parentTile.speed) {
				follower.tile.speed = (byte) (follower.parentTile.speed + 2);
			} else {
				follower.tile.speed = (byte) (follower.parentTile.speed - 2);
			}
		}

		follower.tile.faceTarget(destination);
		follower.tile.command(follower.tile.getDirection());
	}

	/**
	 * Moves only when the tile is not already moving and its target is aggressive: it stops within
	 * 40 on both axes and otherwise steps toward the target.
	 */
	private static void followLeader(PlayerData player) {
		if (player.tile.getTarget() == null) {
			return;
		} else if (player.tile.isMoving()) {
			return;
		} else if (!((PlayerData) player.tile.getTarget().getHost()).aggressive) {
			return;
		} else if (Math.abs(player.tile.getPosition()[0] - player.tile.getTarget().getPosition()[0]) <= 40 && Math.abs(player.tile.getPosition()[1] - player.tile.getTarget().getPosition()[1]) <= 40) {
			player.tile.stop();
		} else {
			short[] leaderPos = player.tile.getTarget().getPosition();
			player.tile.command(player.tile.directionTo(leaderPos[0], leaderPos[1]));
		}
	}

	/**
	 * Returns spellIds[0] alone when the second slot is zero. Otherwise the longer-cooldown spell
	 * is returned only once its cooldown has passed for entityId: with cooldowns of 5000 and 2000
	 * and the longer one cast 3000 ms ago, the shorter is returned; with no recorded cast, the
	 * shorter is returned too.
	 */
	private static Spell pickSpell(long entityId, int[] spellIds) {
		Spell first = (Spell) SceneMap.getInstance().spriteCache.get(spellIds[0]);
		if (spellIds[1] == 0) {
			return first;
		} else {
			Spell second = (Spell) SceneMap.getInstance().spriteCache.get(spellIds[1]);
			Long castTime;
			if (first.cooldown > second.cooldown) {
				if ((castTime = (Long) first.cooldowns.get(new Long(entityId))) == null) {
					return second;
				} else if (System.currentTimeMillis() - castTime < first.cooldown) {
					return second;
				} else {
					return first;
				}
			} else if ((castTime = (Long) second.cooldowns.get(new Long(entityId))) == null) {
				return first;
			} else if (System.currentTimeMillis() - castTime < second.cooldown) {
				return first;
			} else {
				return second;
			}
		}
	}

	/**
	 * Fills a 6 by 9 block in color and overlays mapMissionIcon1.
	 */
	public static void drawTargetIcon(Graphics graphics, int color, int x, int y) {
		UiDraw.fillColorRect(graphics, color, x + 1, y + 2, 6, 9);
		graphics.drawImage(GameResources.mapMissionIcon1, x, y, 0);
	}

	/**
	 * Fills a 2 by 9 bar in color and overlays mapMissionIcon2.
	 */
	public static void drawAllyIcon(Graphics graphics, int color, int x, int y) {
		UiDraw.fillColorRect(graphics, color, x + 2, y + 2, 2, 9);
		graphics.drawImage(GameResources.mapMissionIcon2, x, y, 0);
	}

	/**
	 * Draws a small mark at the given point: a radius 4 dot for the focus, a 2 by 2 square for an
	 * aggressive type 0, and for a non-attackable type 1 its state icon or, when it has none, a
	 * square.
	 */
	public final void paintBackground(Graphics graphics, int x, int y) {
		if (this.tile == SceneMap.getInstance().getFocus()) {
			UiDraw.drawDot(graphics, 65280, x, y, 4);
		} else {
			if (this.type == 0) {
				if (!this.aggressive) {
					return;
				}

				UiDraw.fillColorRect(graphics, 16777215, x, y, 2, 2);
			} else if (!canAttack(GameState.getInstance().selectedPlayer, this)) {
				if (this.type == 1 && !this.drawStateIcon(graphics, x, y)) {
					UiDraw.fillColorRect(graphics, 65535, x, y, 2, 2);
				}
			}
		}
	}

	/**
	 * Checks state 1, 2 and 3 first, then status 1, and returns whether anything was drawn. Each
	 * icon is raised by half the font height.
	 */
	public final boolean drawStateIcon(Graphics graphics, int x, int y) {
		if (this.state == 1) {
			drawAllyIcon(graphics, 16776960, x, y - UiConstants.fontHeight / 2);
			return true;
		} else if (this.state == 2) {
			drawTargetIcon(graphics, 9803157, x, y - UiConstants.fontHeight / 2);
			return true;
		} else if (this.state == 3) {
			drawTargetIcon(graphics, 16776960, x, y - UiConstants.fontHeight / 2);
			return true;
		} else if (this.status == 1) {
			drawAllyIcon(graphics, 65280, x, y - UiConstants.fontHeight / 2);
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Sends packet 32769 carrying only the entity id; write failures are ignored.
	 */
	private static void sendSpellRequest(long entityId) {
		OutgoingPacket packet = new OutgoingPacket(32769);

		try {
			packet.stream().writeLong(entityId);
			GameState.getInstance().gameClient.send(packet.toBytes());
		} catch (IOException e) {
		}

		packet.close();
	}

	/**
	 * Packet 32776 layout: name, category, caster id, mode, action, target id, then a count byte
	 * followed by one code and id pair per entry. Note that action is written after mode, not in
	 * parameter order.
	 */
	public static void sendSkillUse(String name, byte action, byte category, PlayerData caster, byte mode, long targetId, byte[] codes, long[] ids) {
		OutgoingPacket packet = new OutgoingPacket(32776);

		try {
			packet.stream().writeUTF(name);
			packet.stream().writeByte(category);
			packet.stream().writeLong(caster.tile.id);
			packet.stream().writeByte(mode);
			packet.stream().writeByte(action);
			packet.stream().writeLong(targetId);
			// The count is written as one byte, and ids must have at least as many entries as
			// codes.
			packet.stream().writeByte(codes.length);

			for (byte i = 0; i < codes.length; ++i) {
				packet.stream().writeByte(codes[i]);
				packet.stream().writeLong(ids[i]);
			}

			GameState.getInstance().gameClient.send(packet.toBytes());
		} catch (IOException e) {
		}

		packet.close();
	}

	/**
	 * Walks up parentTile links through type 3 and type 4 actors to the first actor of another
	 * type. Any non-type-0 actor ends the walk visible, while a type 0 actor is visible only if it
	 * is the focus or aggressive.
	 */
	public final boolean isVisible() {
		PlayerData current = this;

		while (true) {
			if (current.type == 0) {
				if (current.tile.id == SceneMap.getInstance().getFocus().id) {
					return true;
				}

				if (current.aggressive) {
					return true;
				}

				return false;
			}

			if (current.type != 4 && current.type != 3) {
				return true;
			}

			current = (PlayerData) current.parentTile.getHost();
		}
	}

	/**
	 * Places any pending tile where this actor stands and adds it to the scene, clears both
	 * message-pairing stores, and unlinks this actor from its owner's follower or mount slot. When
	 * this is the focus, the revive menu is pushed.
	 */
	public final void activate() {
		if (this.pendingTile != null) {
			this.pendingTile.moveTo(this.tile.getPosition()[0], this.tile.getPosition()[1]);
			((SceneEntity) this.pendingTile.getHost()).lastTimestamp = System.currentTimeMillis();
			// Fixed tiles go through addEntity; the rest go through placeEntity.
			if (this.pendingTile.fixed) {
				SceneMap.getInstance().addEntity(this.pendingTile);
			} else {
				SceneMap.getInstance().placeEntity(this.pendingTile);
			}

			this.pendingTile = null;
		}

		this.queuedMessages.removeAllElements();
		this.pendingResponses.clear();
		if (this.parentTile != null) {
			PlayerData owner;
			if ((owner = (PlayerData) this.parentTile.getHost()).followerTile == this.tile) {
				owner.followerTile = null;
			} else if (owner.mountTile == this.tile) {
				owner.mountTile = null;
			}
		}

		if (this.tile.id == SceneMap.getInstance().getFocus().id) {
			ReviveMenu reviveMenu;
			reviveMenu = ReviveMenu.getInstance();
			ScreenManager.getInstance().pushScreen(reviveMenu);
		}

	}

	/**
	 * Applies event at once if setText already stored its key. Otherwise the event waits in
	 * queuedMessages while its source still lists the text, holds it as pendingKey, or the Filter
	 * contains it; if none holds, or the source cannot be found, it is applied immediately.
	 */
	public final void onMessage(CombatEvent event) {
		Cache pending;
		if ((pending = (Cache) this.pendingResponses.get(event.text)) == null) {
			Actor source;
			// The source actor is looked up by the event's expireTime value.
			if ((source = SceneMap.getInstance().findEntityAnywhere(event.expireTime)) != null) {
				if (source.messages.contains(event.text)) {
					this.queuedMessages.addElement(event);
					return;
				}

				if (event.text.equals(source.pendingKey)) {
					this.queuedMessages.addElement(event);
					return;
				}

				if (Filter.getInstance().contains(event.text)) {
					this.queuedMessages.addElement(event);
					return;
				}
			}

			CombatEvent.applyBattleResult(this, event);
		} else {
			this.pendingResponses.remove(event.text);
			CombatEvent.applyBattleResult(this, event);
		}
	}

	/**
	 * Counterpart of onMessage: applies and removes the first queued event whose text equals key,
	 * or stores cache under key for a later event. The pending position is set from cache in
	 * either case.
	 */
	public final void setText(String key, Cache cache) {
		if (this.tile == SceneMap.getInstance().getFocus()) {
			GatherScreen.getInstance().destroy();
		}

		boolean handled = false;

		CombatEvent event;
		for (short i = 0; i < this.queuedMessages.size(); ++i) {
			if ((event = (CombatEvent) this.queuedMessages.elementAt(i)).text.equals(key)) {
				this.queuedMessages.removeElementAt(i);
				CombatEvent.applyBattleResult(this, event);
				handled = true;
				break;
			}
		}

		if (!handled) {
			this.pendingResponses.put(key, cache);
		}

		this.tile.setPendingPosition(cache.getDefense(), cache.getPriority());
	}

	/**
	 * Draws the portrait slot, HP and MP bars and a power bar, and returns {width, height};
	 * without an image it returns {0, 0}. The width of 31 is the 16-unit slot plus the 15-unit
	 * bars.
	 */
	public final byte[] renderIcon(Graphics graphics, int x, int y, int width) {
		byte[] size = new byte[2];
		if (this.getImage() == null) {
			return size;
		} else {
			if (this.tile.id == GameState.getInstance().activeChannel) {
				UiDraw.drawIconSlot(graphics, this.image, 65280, (String) null, (short) x, (short) y);
			} else {
				UiDraw.drawIconSlot(graphics, this.image, 4465152, (String) null, (short) x, (short) y);
			}

			y += UiDraw.drawProgressBar(graphics, 4465152, 16777215, 16711680, x + 16 + 1, y, 15, 0, this.hp, this.maxHp);
			y += UiDraw.drawProgressBar(graphics, 4465152, 16777215, 255, x + 16 + 1, y, 15, 0, this.mp, this.maxMp);
			this.image.getWidth();
			UiDraw.drawVerticalImageBar(graphics, x + 16, y, 7, this.power);
			size[0] = 31;
			size[1] = (byte) this.image.getHeight();
			return size;
		}
	}

	/**
	 * Formats the entry as name followed by guildName in parentheses.
	 */
	public final String getTitle() {
		return (new StringBuffer()).append(this.name).append("(").append(this.guildName).append(")").toString();
	}

	public final String getHint() {
		return "";
	}

	public final Object getData() {
		return this;
	}

	/**
	 * Returns -1 for any type other than 1; for type 1, 1 when hostile to the selected player's
	 * faction and 0 when not.
	 */
	public final byte getStatus() {
		if (this.type != 1) {
			return -1;
		} else {
			return (byte) (this.hostileFactions[GameState.getInstance().selectedPlayer.faction] ? 1 : 0);
		}
	}

	/**
	 * Type 1 entries are shown according to option 10 when hostile and option 16 otherwise; every
	 * other type is always shown.
	 */
	public final boolean isActive() {
		if (this.type == 1) {
			return this.hostileFactions[GameState.getInstance().selectedPlayer.faction] ? GameState.getInstance().optionEnabled[10] : GameState.getInstance().optionEnabled[16];
		} else {
			return true;
		}
	}

	public PlayerData() {
		this.skillPoints = new short[7];
		this.faction = 0;
		// Nine entries, all true, so a new instance treats every faction, and every flag slot
		// canAttack reads, as set until the table is replaced.
		this.hostileFactions = new boolean[]{true, true, true, true, true, true, true, true, true};
		this.kind = 0;
		this.name = "赫尔墨斯";
		this.status = 0;
		this.title = "";
		this.greeting = GameTextTranslator.getInstance().translate("Hello,what can I do for you?");
		this.invisible = false;
		this.attackable = true;
		this.rank = 1;
		this.power = 1;
		this.guildName = "";
		this.trait = 0;
		this.updating = false;
		this.hp = 0;
		this.maxHp = 0;
		this.mp = 0;
		this.maxMp = 0;
		this.money = 0;
		this.mapId = 1;
		this.sight = 150;
		this.targetX = 0;
		this.targetY = 0;
		this.teamId = 0;
		this.requiredLevel = 0;
		this.timer = 0;
		this.transportMode = 0;
		this.target = -1;
		this.stunned = false;
		this.slowed = false;
		this.state = -1;
		this.subState = 0;
		this.guildRole = 2;
		this.visible = true;
		this.pendingText = null;
		this.buffs = new Vector();
		this.bag = new SlotList((byte) 1);
		this.pendingMoves = new Vector();
		this.attacking = false;
		this.marked = false;
		this.effectActive = false;
		this.inCombat = false;
		this.direction = 1;
		this.immune = false;
		this.immuneUntil = 0L;
		this.spellIds = new int[2];
		this.lastCastTime = 0L;
		this.lastMoveTime = 0L;
		this.followingTarget = false;
		this.waitStart = 0L;
		this.pendingSpell = 0;
		// Starts with no destination, since moveTowards treats zero coordinates as none.
		this.targetPos = new short[]{0, 0};
		this.blocked = false;
		this.pendingResponses = new Hashtable();
		this.queuedMessages = new Vector();
		this.aggressive = true;
	}

	static {
		// The shared zero array must match skillPoints' length of seven, so indexes valid for one
		// are valid for the other.
		hiddenStats = new short[7];
		random = new Random();
	}
}
