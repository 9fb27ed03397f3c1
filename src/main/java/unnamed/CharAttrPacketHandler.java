/*
 * Parses a character-attributes packet in a fixed field order, builds an Actor model and a
 * PlayerData record from it, and publishes both plus several counters into the GameState
 * singleton. Every read must stay in wire order, because later fields have no markers of their
 * own. Club name and position appear only for a positive club id, and the effect list and mount
 * block follow the fixed fields. An IOException ends parsing without a message, so GameState
 * changes made before the failing read stay in place.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import com.ixrenia.mmorpg.wog.GameState;

public final class CharAttrPacketHandler extends PacketHandler {

	/**
	 * @param dis
	 *            java.io.DataInputStream
	 */
	public final void handle(DataInputStream dis) {
		try {
			ScreenManager.getInstance().setTitle("读取角色战斗属性");
			// The leading byte and long are read only to advance the stream past them.
			dis.readByte();
			dis.readLong();
			int charTid = dis.readInt();// charTid
			String charName = dis.readUTF();// charName
			byte camp = dis.readByte();// camp
			byte rank = dis.readByte();// rank
			byte sex = dis.readByte();// sex
			// Another unused byte sits between sex and power on the wire.
			dis.readByte();
			short power = dis.readShort();// power
			byte xfl = dis.readByte();// xfl
			int gameCoin = dis.readInt();// gameCoin
			String family = dis.readUTF();// family
			int life = dis.readInt();// life
			int lifeMax = dis.readInt();// lifeMax
			int magic = dis.readInt();// magic
			int magicMax = dis.readInt();// magicMax
			int money = dis.readInt();// money
			int cId = dis.readInt();// cId
			int mt = dis.readInt();// mt
			int cd = dis.readInt();// cd
			int ct = dis.readInt();// ct
			short posX = dis.readShort();// posX
			short posY = dis.readShort();// posY
			byte roleAttr = dis.readByte();// roleAttr
			byte cMiwuId = dis.readByte();// cMiwuId
			boolean[] pk = OutgoingPacket.readFlags(dis);// pk
			String mt_line_addr = dis.readUTF();// mt_line_addr
			int i_clubTid = dis.readInt();// i_clubTid
			String s_clubName = null; // String s_clubName
			byte i_clubPos = 0;// i_clubPos
			// Club name and position are sent only when the club id is positive; otherwise they
			// stay null and 0 and nothing extra is read.
			if (i_clubTid > 0) {
				s_clubName = dis.readUTF();// s_clubName
				i_clubPos = dis.readByte();// i_clubPos
			}

			// 角色模型
			Actor player3d = new Actor(SceneMap.getInstance().getTypeInfo(
					(byte) (sex + 1)), (short) 0, (short) 0, true);
			player3d.id = charTid;
			// The current and last character id are both set to the same tid.
			GameState.getInstance().lastCharacterId = GameState.getInstance().characterId = charTid;
			player3d.speed = roleAttr;

			// Role对象
			PlayerData role = new PlayerData();
			role.effectActive = dis.readBoolean();
			// The count is a signed byte, so a value above 127 reads as negative and no effects
			// are added; each entry is an id byte followed by a duration short.
			int effectCount = dis.readByte();
			for (int i = 0; i < effectCount; i++) {
				byte bid = dis.readByte();
				short tim = dis.readShort();
				role.setValue(bid, tim);
			}

			role.title = mt_line_addr;

			// The argument on the next call is evaluated after this read, so activeSeq takes the
			// first long and readNewQuest receives the second.
			GameState.getInstance().activeSeq = dis.readLong();
			PlayerData mount = QuestUpdateReader.readNewQuest(dis,
					player3d, dis.readLong());
			// A returned mount is forced to type 4, and its tile is copied onto the role.
			if (mount != null) {
				mount.type = 4;
				role.mountTile = mount.tile;
			}
			role.marked = dis.readBoolean();
			if (role.marked) {
				player3d.pause((byte) 2);
			}

			// 玩家对象
			role.type = 0;
			role.variant = sex;
			role.faction = camp;
			role.name = charName;
			// The wire rank is stored one lower, e.g. 3 becomes 2.
			role.rank = (byte) (rank - 1);
			role.power = power;
			role.gold = gameCoin;
			role.guildName = family;
			role.trait = xfl;
			role.hp = life;
			role.maxHp = lifeMax;
			role.mp = magic;
			role.maxMp = magicMax;
			role.money = money;
			role.mapId = cId;
			role.kind = cMiwuId;
			role.hostileFactions = pk;
			role.mapKey = i_clubTid;
			role.guildTitle = s_clubName;
			role.guildRole = i_clubPos;
			// The arguments go in Y-then-X order.
			GameState.getInstance().channelManager.resize(posY,
					posX);

			// 绑定数据
			player3d.setHost(role);
			GameState.getInstance().selectedPlayer = role;
			GameState.getInstance().silver = mt;
			GameState.getInstance().retryCount = cd;
			GameState.getInstance().currentStage = ct;
		} catch (IOException e) {
		}
	}
}
