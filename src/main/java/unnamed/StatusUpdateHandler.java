/*
 * Reads a status packet. It skips a leading byte, stores the focused player's hp, mp and their
 * maxima, then reads an optional target block: uid, power, stats, floating effect texts and an
 * object list. Any exception ends handling without a report.
 */
package unnamed;

import java.io.DataInputStream;

public final class StatusUpdateHandler extends PacketHandler {

	public final void handle(DataInputStream dis) {
		try {
			dis.readByte();
			PlayerData self = (PlayerData) SceneMap.getInstance().getFocus().getHost();
			self.hp = dis.readInt();
			self.mp = dis.readInt();
			self.maxHp = dis.readInt();
			self.maxMp = dis.readInt();
			boolean hasTarget = dis.readBoolean();
			// Without a target, the rest of the packet is left unread.
			if (!hasTarget) {
				return;
			}

			dis.readByte();
			long entityUid = dis.readLong();
			short power = dis.readShort();
			int hp = dis.readInt();
			int mp = dis.readInt();
			int maxHp = dis.readInt();
			int maxMp = dis.readInt();
			// The target's fields are read before the lookup, so the stream stays aligned even
			// when the target is not found and nothing is updated.
			Actor target = SceneMap.getInstance().findEntityAnywhere(entityUid);
			PlayerData targetData = null;
			if (target != null) {
				targetData = (PlayerData) target.getHost();
			}

			if (targetData != null) {
				targetData.power = power;
				targetData.hp = hp;
				targetData.mp = mp;
				targetData.maxHp = maxHp;
				targetData.maxMp = maxMp;
			}

			byte effectCount = dis.readByte();

			// Each effect is a type, a value and an offset. Type 0 shows "HP " + value, so value
			// 120 shows "HP 120"; type 1 shows MP; other types are read but not shown.
			for (byte i = 0; i < effectCount; ++i) {
				byte type = dis.readByte();
				int val = dis.readInt();
				int offset = dis.readInt();
				if (type == 0) {
					ObjectUpdateReader.showFloatText(null, target,
							"HP " + val, offset);
				} else if (type == 1) {
					ObjectUpdateReader.showFloatText(null, target,
							"MP " + val, offset);
				}
			}

			// targetData is null here when the uid matched no actor.
			StreamReader.readObjectList(dis, targetData);
		} catch (Exception e) {
		}

	}
}
