/*
 * Moves a drawn object toward a target actor in repeated steps and, once it is within 15 units of
 * the target on both axes, passes the owner's key and the stored Cache to the target's host
 * through setText. Callers call moveTowardTarget each update until it returns false, and call draw
 * with the camera offset.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

// 朝目标移动、到达后通知目标的飞行物
public final class ChaseTask {
	private short posX;

	private short posY;

	private Actor target;

	private Cache destination;

	public String ownerName;

	private CharacterDef sprite;

	public ChaseTask(Actor ownerPlayer, Actor chaseTarget,
			Cache moveRequest, short x, short y) {
		this.ownerName = ownerPlayer.pendingKey;
		this.target = chaseTarget;
		this.destination = moveRequest;
		this.posX = x;
		this.posY = y;
		CharacterDef monsterDef;
		// The sprite is looked up once, from the Cache's power and element; if no definition
		// exists, draw paints nothing.
		if ((monsterDef = SceneMap.getInstance().getDef(
				destination.getPower())) != null) {
			sprite = monsterDef.withState(destination.getElement());
		}
	}

	/**
	 * 更新移动状态，返回true如果还在移动，返回false如果目标消失或者已经移动到目标地点。
	 */
	public final boolean moveTowardTarget() {
		if (target == null) {
			return false;
		}
		// A target in state 8 ends the chase without delivering the Cache.
		if (target.state == 8)
			return false;
		short[] destCoord = target.getPosition();

		long[] dposition = FixedGeoMath.displaceCoordinates(new long[] { posX,
				posY },
				new long[] { destCoord[0], destCoord[1] }, 15L);
		posX = (short) dposition[0];
		posY = (short) dposition[1];
		// Arrival uses a 15-unit box rather than an exact match; for example, a position of (100,
		// 100) with the target at (110, 95) counts as arrived.
		if (Math.abs(destCoord[0] - posX) <= 15
				&& Math.abs(destCoord[1] - posY) <= 15) {
			target.getHost().setText(ownerName, destination);
			return false;
		} else {
			return true;
		}
	}

	public final void draw(Graphics g, short camX, short camY) {
		if (sprite != null) {
			sprite.paint(g, posX + camX, posY + camY);
		}
	}
}
