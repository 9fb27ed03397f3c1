/*
 * Holds a list row built around a PlayerData of type 3 plus a fixed five-slot table of ids and
 * costs with remaining-amount bookkeeping. The ListItem methods draw and label the row from the
 * PlayerData reached through info.tile's host, not from info itself.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class GuildEntry2 implements ListItem {
	public PlayerData info = new PlayerData();
	public byte state = 0;
	public boolean enabled = true;
	public int capacity = 100;
	public byte rank = 1;
	public byte tier = 5;
	public int total = 0;
	public byte[] ids;
	public int[] costs;
	public int[] usedAmounts;
	public byte[] extras;
	public int[] bonuses;
	public short[] rewards;
	public short[] flags;

	/**
	 * ids, costs and usedAmounts are parallel arrays of length 5, where slot i pairs id 8+i with
	 * its cost (slot 2 is id 10 costing 1358); the other arrays start empty.
	 */
	public GuildEntry2(long creatureId, short level, String name, short animationId) {
		this.info.type = 3;
		this.info.level = level;
		this.info.name = name;
		Actor actor = new Actor(creatureId, animationId, (short) 0, (short) 0, true);
		actor.setHost(this.info);
		this.ids = new byte[5];
		this.costs = new int[5];
		this.usedAmounts = new int[5];
		this.ids[0] = (byte) 8;
		this.costs[0] = 1500;
		this.ids[1] = (byte) 9;
		this.costs[1] = 1002;
		this.ids[2] = (byte) 10;
		this.costs[2] = 1358;
		this.ids[3] = (byte) 11;
		this.costs[3] = 2056;
		this.ids[4] = (byte) 12;
		this.costs[4] = 9056;
		this.extras = new byte[0];
		this.bonuses = new int[0];
		this.rewards = new short[0];
		this.flags = new short[0];
	}

	/**
	 * Subtracts the sum of usedAmounts from total: total 5000 with usedAmounts {1500,0,0,0,0}
	 * gives 3500, and the result goes negative when the amounts exceed total.
	 */
	public final int getRemaining() {
		int total = 0;
		for (int i = 0; i < this.usedAmounts.length; ++i) {
			total += this.usedAmounts[i];
		}
		return this.total - total;
	}

	@Override
	public final byte[] renderIcon(Graphics g, int x, int y, int width) {
		x += 2;
		y += 2;
		UiDraw.drawIconButton(g, ((PlayerData) this.info.tile.getHost()).getImage(), "", (short) x, (short) y);
		UiDraw.drawVerticalImageBar(g, x, y, 14, ((PlayerData) this.info.tile.getHost()).power);
		return new byte[]{14, 14};
	}

	@Override
	public final String getTitle() {
		return ((PlayerData) this.info.tile.getHost()).name;
	}

	@Override
	public final String getHint() {
		return ((PlayerData) this.info.tile.getHost()).name;
	}

	@Override
	public final Object getData() {
		return this;
	}
}
