/*
 * Reads a drop notice made of a type byte, an owner id and a drop id, and acts only on type 1. It
 * creates a drop actor at the owner's position with an unnamed host entity in state 5. The drop is
 * added to the scene at once if the owner is finished; otherwise it is stored on the owner's
 * `PlayerData.pendingTile`. Every exception is swallowed.
 */
package unnamed;

import java.io.DataInputStream;

/** 怪物死亡掉落物处理。 */
public final class DropItemHandler extends PacketHandler {
	public final void handle(DataInputStream dataInputStream) {
		try {
			byte dropType = dataInputStream.readByte();
			long spawnerId = dataInputStream.readLong();
			long dropId = dataInputStream.readLong();

			// All three fields are read before this check, so the stream is fully consumed even
			// for ignored types.
			if (dropType != 1) {
				return;
			}
			Actor owner = SceneMap.getInstance().findEntityAnywhere(spawnerId);
			if (owner == null) {
				new StringBuffer().append("未能查找到掉落物所绑定的怪物实例:").append(spawnerId).toString();
				return;
			}
			// The owner's host is cast to `PlayerData`; any other host type throws, and the catch
			// below ends the method quietly.
			PlayerData ownerData = (PlayerData) owner.getHost();
			short x = owner.getPosition()[0];
			short y = owner.getPosition()[1];
			Actor drop = new Actor(dropId, (short) 32767, x, y, false);
			SceneEntity dropEntity;
			(dropEntity = new SceneEntity()).name = "";
			dropEntity.state = 5;
			drop.setHost(dropEntity);

			if (owner.isFinished()) {
				// `fixed` is set by the constructor's last argument (`false`), and chooses between
				// `addEntity` and `placeEntity`.
				if (drop.fixed) {
					SceneMap.getInstance().addEntity(drop);
				} else {
					SceneMap.getInstance().placeEntity(drop);
				}
			} else {
				// 怪物尚未结束时，掉落物先挂在怪物上
				dropEntity.lastTimestamp = System.currentTimeMillis();
				// The drop replaces any earlier value of `pendingTile`, so only the latest drop
				// waits on an unfinished owner.
				ownerData.pendingTile = drop;
			}
		} catch (Exception ex) {

		}
	}
}
