/*
 * Decodes several player-info replies, chosen by the inherited `packetId`. Code 2134785 is a
 * profile query that can build a preview actor, then fills one of three `ActionMenu` pages and
 * pushes that menu. Codes 2135297 and 2135809 carry vitals and stat lists for the menu; 2135297
 * also writes the vitals onto the focus player. Code 2135553 only reads a message, and 2167041
 * updates the focus player's kind and hostile factions. Each branch that reads a message clears
 * the dialog timeout in `finally`, and read errors are swallowed.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import com.ixrenia.mmorpg.wog.DialogManager;
import com.ixrenia.mmorpg.wog.GameState;

/** 玩家属性查询结果。 */
public final class PlayerProfileHandler extends PacketHandler {
	public final void handle(DataInputStream dataInputStream) {
		if (packetId == 2134785) {
			try {
				// The body is read only when `readMessage` returns true; otherwise nothing past
				// the message is consumed.
				if (DialogManager.readMessage(dataInputStream, null)) {
					int playerId = dataInputStream.readInt();
					byte page = dataInputStream.readByte();
					// The flag marks an optional appearance block of four bytes and a short. Only
					// the third byte (`variant`) and the short (`power`) are kept; the others are
					// read to stay aligned.
					if (dataInputStream.readBoolean()) {
						dataInputStream.readByte();
						dataInputStream.readByte();
						byte variant = dataInputStream.readByte();
						dataInputStream.readByte();
						short power = dataInputStream.readShort();
						Actor actor;
						(actor = new Actor(SceneMap.getInstance().getTypeInfo((byte) (variant + 1)), (short) 0, (short) 0, true)).id = playerId;
						PlayerData playerData;
						(playerData = new PlayerData()).type = 0;
						playerData.variant = variant;
						playerData.power = power;
						actor.setHost(playerData);
						byte slotCount = dataInputStream.readByte();
						EffectSlots slots = new EffectSlots();
						for (byte i = 0; i < slotCount; ++i) {
							// The slot index arrives as a short but is narrowed to a byte, so 300
							// becomes 44 (300 − 256).
							byte slot = (byte) dataInputStream.readShort();
							slots.setSlot(slot,
									new EffectEntry(10001L, StreamReader.readGameObject(dataInputStream)));
						}
						boolean effectActive = dataInputStream.readBoolean();
						playerData.effectActive = effectActive;
						byte valueCount = dataInputStream.readByte();
						// Each value is a byte key followed by a short, stored on the preview
						// `PlayerData`.
						for (byte i = 0; i < valueCount; ++i) {
							playerData.setValue(dataInputStream.readByte(), dataInputStream.readShort());
						}
						// The actor and slots are bound before any page content is read, so they
						// are in place whatever page follows.
						ActionMenu.getInstance().bind(actor, slots);
					}
					// The reads on this page are strictly ordered: each field must be consumed in
					// stream order even where it is shown later.
					if (page == 0) {
						DataInputStream input = dataInputStream;
						Vector lines = new Vector();
						// The first entry is an `OptionItem` built from a byte, not a text line.
						lines.addElement(new OptionItem(input.readByte()));
						lines.addElement(new StringBuffer()
								.append(GameTextTranslator.getInstance().translate("阵营：")).append(GameState.campNames[input.readByte()])
								.toString());
						lines.addElement(new StringBuffer()
								.append(GameTextTranslator.getInstance().translate("职业：")).append(GameState.classNames[input.readByte() - 1])
								.toString());
						lines.addElement(new StringBuffer()
								.append(GameTextTranslator.getInstance().translate("性别：")).append(GameState.genderNames[input.readByte()])
								.toString());
						lines.addElement(new StringBuffer()
								.append(GameTextTranslator.getInstance().translate("星座：")).append(GameState.zodiacNames[input.readByte()])
								.toString());
						lines.addElement(new StringBuffer()
								.append(GameTextTranslator.getInstance().translate("等级：")).append(input.readShort()).toString());
						// Grace and idle values are read here but shown after the kill and honor
						// lines, because the stream sends them first.
						int grace = input.readInt();
						int maxGrace = input.readInt();
						// Both values are multiplied by 60000 before formatting, so 3 becomes
						// 180000; a product beyond int range wraps.
						int idleTime = input.readInt() * 60000;
						int maxIdleTime = input.readInt() * 60000;
						lines.addElement(new StringBuffer().append(GameTextTranslator.getInstance().translate("杀戮值："))
								.append(input.readInt()).toString());
						lines.addElement(new StringBuffer().append(GameTextTranslator.getInstance().translate("荣誉点："))
								.append(input.readInt()).toString());
						lines.addElement(new StringBuffer().append(GameTextTranslator.getInstance().translate("当前神恩："))
								.append(grace).append(" / ").append(maxGrace).toString());
						lines.addElement(new StringBuffer().append(GameTextTranslator.getInstance().translate("神恩挂机："))
								.append(GameScreen.formatTime(idleTime)).append(" / ").append(GameScreen.formatTime(maxIdleTime)).toString());
						int refId;
						// A positive id means a UTF name follows; otherwise no string is read and
						// no line is added.
						if ((refId = input.readInt()) > 0) {
							lines.addElement(new StringBuffer().append(GameTextTranslator.getInstance().translate("当前称号："))
									.append(input.readUTF()).toString());
						}

						if ((refId = input.readInt()) > 0) {
							lines.addElement(new StringBuffer().append(GameTextTranslator.getInstance().translate("配偶："))
									.append(input.readUTF()).toString());
						} else {
							// The spouse line is always shown, falling back to the unmarried text
							// when the id is not positive.
							lines.addElement(GameTextTranslator.getInstance().translate("未婚"));
						}

						byte code;
						// The count line appears only for a positive count. The loop below still
						// consumes one int and one UTF per entry, and a negative byte skips both.
						if ((code = input.readByte()) > 0) {
							lines.addElement(new StringBuffer().append(GameTextTranslator.getInstance().translate("结拜人数："))
									.append(code).toString());
						}

						for (byte i = 0; i < code; ++i) {
							input.readInt();
							input.readUTF();
						}

						// A positive mentor id is followed by a UTF name and a boolean, and the
						// boolean is read only in that case.
						if ((refId = input.readInt()) > 0) {
							lines.addElement(new StringBuffer().append(GameTextTranslator.getInstance().translate("师从："))
									.append(input.readUTF()).toString());
							input.readBoolean();
						}

						if ((refId = input.readInt()) > 0) {
							lines.addElement(new StringBuffer().append(GameTextTranslator.getInstance().translate("所在公会："))
									.append(input.readUTF()).toString());
							// Role 0 shows the leader line and 1 the deputy line; other roles add
							// nothing, but the contribution int is always read.
							if ((code = input.readByte()) == 0) {
								lines.addElement(GameTextTranslator.getInstance().translate("公会职务：会长"));
							} else if (code == 1) {
								lines.addElement(GameTextTranslator.getInstance().translate("公会职务：副会长"));
							}
							lines.addElement(new StringBuffer().append(GameTextTranslator.getInstance().translate("贡献度："))
									.append(input.readInt()).toString());
						}

						ActionMenu.getInstance().updateBuffList(lines);
						ActionMenu.getInstance().setTab((byte) 0);
					} else if (page == 1) {
						// `playerId` is passed so the slot page reads the self-only fields only
						// when the queried player is the focus actor.
						handleSlotUpdate(dataInputStream, playerId);
						ActionMenu.getInstance().setTab((byte) 1);
					} else if (page == 2) {
						handleRecordList(dataInputStream);
						ActionMenu.getInstance().setTab((byte) 2);
					}
					// The menu is pushed for any page value, including values outside 0 to 2,
					// where only the preview binding above applies.
					ActionMenu menu = ActionMenu.getInstance();
					ScreenManager.getInstance().pushScreen(menu);
				}
			} catch (Exception ex) {
			} finally {
				DialogManager.getInstance().clearTimeout();
			}
		} else {
			if (packetId == 2135297) {
				handleStatsSync(dataInputStream);
				return;
			}

			if (packetId == 2135553) {
				// 仅读取提示消息
				try {
					// Unlike the other branches, `ActionMenu` is passed as the second argument to
					// `readMessage`.
					DialogManager.readMessage(dataInputStream, ActionMenu.getInstance());
				} catch (IOException ex) {
				} finally {
					DialogManager.getInstance().clearTimeout();
				}
				return;
			}

			if (packetId == 2135809) { // 部分信息更新（仅更新属性）
				handleStatsUpdate(dataInputStream);
				return;
			}

			if (packetId == 2167041) { // 主角属性变量更新
				try {
					// If `readMessage` returns false, nothing more is read, and `finally` still
					// clears the timeout.
					if (DialogManager.readMessage(dataInputStream, null)) {
						PlayerData player = (PlayerData) SceneMap.getInstance().getFocus().getHost();
						player.kind = dataInputStream.readByte();
						// A boolean is skipped to reach the faction flags read by
						// `OutgoingPacket.readFlags`.
						dataInputStream.readBoolean();
						player.hostileFactions = OutgoingPacket.readFlags(dataInputStream);
						return;
					}
				} catch (IOException ex) {
				} finally {
					DialogManager.getInstance().clearTimeout();
				}
			}
		}
	}

	/**
	 * Reads the same layout as `handleStatsSync`, but the vitals stay local and go only to the
	 * menu; the focus player is not changed.
	 */
	private static void handleStatsUpdate(DataInputStream dataInputStream) {
		try {
			if (!DialogManager.readMessage(dataInputStream, ActionMenu.getInstance()))
				return;

			int hp = dataInputStream.readInt();
			int maxHp = dataInputStream.readInt();
			int mp = dataInputStream.readInt();
			int maxMp = dataInputStream.readInt();

			int[] vitals = { hp, maxHp, mp, maxMp };

			dataInputStream.readBoolean();

			int menuId = dataInputStream.readInt();

			// Counts are signed bytes, so a list holds at most 127 entries, and the byte loop
			// counter below cannot wrap.
			int statCount = dataInputStream.readByte();
			byte[] statIds = new byte[statCount];
			int[] statValues = new int[statIds.length];

			byte i;
			for (i = 0; i < statIds.length; i++) {
				statIds[i] = dataInputStream.readByte();
				statValues[i] = dataInputStream.readInt();
			}

			int rightCount = dataInputStream.readByte();
			byte[] bonusIds = new byte[rightCount];
			int[] bonusValues = new int[bonusIds.length];
			byte[] bonusTypes = new byte[bonusIds.length];

			// Each bonus is read as three fields in order: a byte id, an int value and a byte
			// type.
			for (i = 0; i < bonusIds.length; i++) {
				bonusIds[i] = dataInputStream.readByte();
				bonusValues[i] = dataInputStream.readInt();
				bonusTypes[i] = dataInputStream.readByte();
			}

			ActionMenu.getInstance().updateRecords(menuId, vitals, statIds, statValues, bonusIds, bonusValues,
					bonusTypes);

			return;
		} catch (IOException ex) {
			return;
		} finally {
			DialogManager.getInstance().clearTimeout();
		}
	}

	/**
	 * Writes the four vitals straight onto the focus player, then passes the same stat and bonus
	 * layout as `handleStatsUpdate` to the menu.
	 */
	private static void handleStatsSync(DataInputStream dataInputStream) {
		try {
			if (!DialogManager.readMessage(dataInputStream, ActionMenu.getInstance()))
				return;
			PlayerData player = (PlayerData) SceneMap.getInstance().getFocus().getHost();

			player.hp = dataInputStream.readInt();
			player.maxHp = dataInputStream.readInt();
			player.mp = dataInputStream.readInt();
			player.maxMp = dataInputStream.readInt();

			dataInputStream.readBoolean();

			int menuId = dataInputStream.readInt();

			int count = (byte) dataInputStream.readByte();
			byte[] statIds = new byte[count];
			int[] statValues = new int[statIds.length];

			byte i;
			for (i = 0; i < statIds.length; ++i) {
				statIds[i] = (byte) dataInputStream.readByte();
				statValues[i] = dataInputStream.readInt();
			}

			count = (byte) dataInputStream.readByte();
			byte[] bonusIds = new byte[count];
			int[] bonusValues = new int[bonusIds.length];
			byte[] bonusTypes = new byte[bonusIds.length];

			for (i = 0; i < bonusIds.length; ++i) {
				bonusIds[i] = (byte) dataInputStream.readByte();
				bonusValues[i] = dataInputStream.readInt();
				bonusTypes[i] = (byte) dataInputStream.readByte();
			}

			// Built from the player fields just assigned, so the menu gets the same numbers that
			// were read.
			int[] vitals = new int[] { player.hp, player.maxHp, player.mp, player.maxMp };

			ActionMenu.getInstance().updateRecords(menuId, vitals, statIds, statValues, bonusIds, bonusValues, bonusTypes);
		} catch (IOException e) {
		} finally {
			DialogManager.getInstance().clearTimeout();
		}
	}

	/**
	 * Each record is read as an int id, an int icon id, a UTF title, a UTF description and an int
	 * duration. The whole list then replaces the menu's list. Read errors go up to `handle`, where
	 * they are swallowed.
	 */
	private static void handleRecordList(DataInputStream dataInputStream) throws IOException {
		Vector buffList = new Vector();

		byte buffCount = dataInputStream.readByte();
		for (byte i = 0; i < buffCount; i++) {
			BagItem buffInfo = new BagItem();
			buffInfo.itemId = dataInputStream.readInt();
			buffInfo.setIconId(dataInputStream.readInt());
			buffInfo.title = dataInputStream.readUTF();
			buffInfo.description = dataInputStream.readUTF();
			buffInfo.durationSeconds = dataInputStream.readInt();
			buffList.addElement(buffInfo);
		}

		ActionMenu.getInstance().setBuffList(buffList);
	}

	/**
	 * Reads vitals, stats and bonuses in the same order as the stats handlers, followed by a tail
	 * that is present only for the focus player.
	 */
	private static void handleSlotUpdate(DataInputStream dataInputStream, int focusId) throws IOException {
		int hp = dataInputStream.readInt();
		int maxHp = dataInputStream.readInt();
		int mp = dataInputStream.readInt();
		int maxMp = dataInputStream.readInt();
		int[] vitals = { hp, maxHp, mp, maxMp };

		int statCount = (byte) dataInputStream.readByte();
		byte[] statIds = new byte[statCount];
		int[] statValues = new int[statIds.length];

		byte i;
		for (i = 0; i < statIds.length; ++i) {
			statIds[i] = (byte) dataInputStream.readByte();
			statValues[i] = dataInputStream.readInt();
		}

		int bonusCount = (byte) dataInputStream.readByte();
		byte[] bonusIds = new byte[bonusCount];
		int[] bonusValues = new int[bonusIds.length];
		byte[] bonusTypes = new byte[bonusIds.length];

		for (i = 0; i < bonusIds.length; ++i) {
			bonusIds[i] = (byte) dataInputStream.readByte();
			bonusValues[i] = dataInputStream.readInt();
			bonusTypes[i] = (byte) dataInputStream.readByte();
		}

		// Stays 0 when another player is queried, because the menu id is only sent in the
		// self-only tail.
		int menuId = 0;

		// 仅当查询的是主角自己时才包含以下字段
		if (focusId == SceneMap.getInstance().getFocus().id) {
			int money = dataInputStream.readInt();
			int mapId = dataInputStream.readInt();
			dataInputStream.readBoolean();
			menuId = dataInputStream.readInt();
			PlayerData player = (PlayerData) SceneMap.getInstance().getFocus().getHost();
			player.money = money;
			player.mapId = mapId;
			player.hp = hp;
			player.maxHp = maxHp;
			player.mp = mp;
			player.maxMp = maxMp;
		}

		ActionMenu.getInstance().updateRecords(menuId, vitals, statIds, statValues, bonusIds, bonusValues, bonusTypes);
	}
}
