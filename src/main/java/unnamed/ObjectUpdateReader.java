/*
 * Parses one update packet about an acting entity. The header names the actor; for kind 1 the
 * packet also carries the actor's hp and mp values and a list of per-target results. Each target
 * result becomes a CombatEvent that is handed to that target. Fields are read strictly in stream
 * order, so every read must match the wire layout. readEffects reads each target's effect block
 * and fills the event's parallel float-text and colour lists, showFloatText places floating text
 * in screen space, and any exception ends parsing silently.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class ObjectUpdateReader extends PacketHandler
{
	/**
	 * Converts the actor's map position to screen coordinates by subtracting the camera offset,
	 * then passes s and s_2 with n to addGroupedMessage; a null actor shows nothing.
	 */
	public static void showFloatText(final String s, final Actor actor, final String s_2, final int n) {
		if (actor == null) {
			return;
		}
		final short[] position = actor.getPosition();
		FloatingTextManager.getInstance().addGroupedMessage(s, s_2, (position[0] - SceneMap.getInstance().cameraX), (position[1] - SceneMap.getInstance().cameraY), n, 33);
	}

	public final void handle(final DataInputStream dataInputStream) {
		try {
			// Header order: kind, two strings, mode, one skipped byte and one skipped long, the
			// float flag, then the acting entity's id.
			final byte byte1 = dataInputStream.readByte();
			final String utf = dataInputStream.readUTF();
			final String utf2 = dataInputStream.readUTF();
			final byte byte2 = dataInputStream.readByte();
			dataInputStream.readByte();
			dataInputStream.readLong();
			final byte byte3 = dataInputStream.readByte();
			final long long1 = dataInputStream.readLong();
			final Actor findEntityAnywhere = SceneMap.getInstance().findEntityAnywhere(long1);
			final PlayerData playerData = (PlayerData)findEntityAnywhere.getHost();
			// Any kind other than 1 carries no body; at most it floats utf2 over the focused actor
			// when the flag is 1.
			if (byte1 != 1) {
				final CombatEvent combatEvent = new CombatEvent();
				combatEvent.expireTime = long1;
				combatEvent.text = utf2;
				if (byte3 == 1) {
					showFloatText(utf2, SceneMap.getInstance().getFocus(), utf, 16711680);
				}
				return;
			}
			// The acting entity's four stat ints are stored only when it resolved to a PlayerData.
			if (playerData != null) {
				playerData.hp = dataInputStream.readInt();
			}
			if (playerData != null) {
				playerData.mp = dataInputStream.readInt();
			}
			if (playerData != null) {
				playerData.maxHp = dataInputStream.readInt();
			}
			if (playerData != null) {
				playerData.maxMp = dataInputStream.readInt();
			}
			final byte byte4 = dataInputStream.readByte();
			// One entry per target: a skipped byte, the target id, four stat ints and an effect
			// type; expireTime receives the actor id long1.
			for (byte b = 0; b < byte4; ++b) {
				dataInputStream.readByte();
				final long long2 = dataInputStream.readLong();
				final CombatEvent combatEvent2 = new CombatEvent();
				combatEvent2.expireTime = long1;
				combatEvent2.text = utf2;
				combatEvent2.hp = dataInputStream.readInt();
				combatEvent2.mana = dataInputStream.readInt();
				combatEvent2.maxHp = dataInputStream.readInt();
				combatEvent2.maxMp = dataInputStream.readInt();
				combatEvent2.effectType = dataInputStream.readByte();
				// Types 3 and 4 stop here; types 0 and 1 read an effect block, and other types go
				// straight to delivery.
				if (combatEvent2.effectType != 3) {
					if (combatEvent2.effectType != 4) {
						PlayerData playerData2 = null;
						final Actor findEntityAnywhere2 = SceneMap.getInstance().findEntityAnywhere(long2);
						if (findEntityAnywhere2 != null) {
							playerData2 = (PlayerData)findEntityAnywhere2.getHost();
						}
						if (combatEvent2.effectType == 0) {
							readEffects(combatEvent2, dataInputStream, playerData2);
						}
						else if (combatEvent2.effectType == 1) {
							readEffects(combatEvent2, dataInputStream, playerData2);
						}
						// Mode 0 delivers the event to a resolved target's onMessage; any other
						// mode goes through CombatEvent.applyBattleResult, which receives the
						// target even when it is null.
						if (byte2 == 0) {
							if (playerData2 != null) {
								playerData2.onMessage(combatEvent2);
							}
						}
						else {
							CombatEvent.applyBattleResult(playerData2, combatEvent2);
						}
					}
				}
			}
		}
		catch (Exception ex) {}
	}
	/**
	 * Reads two flags when an event is given, then a counted list of (byte, value int, int)
	 * entries. Each non-zero value appends its text and exactly one colour, so floatTexts and
	 * floatColors stay the same length; a zero value appends neither. Positive and negative values
	 * get different colours, and negative values use yet another colour when the target is on the
	 * focused actor's tile or parent tile.
	 */
	public static void readEffects(final CombatEvent combatEvent, final DataInputStream dataInputStream, final PlayerData playerData) throws IOException {
		if (combatEvent != null) {
			combatEvent.stunned = dataInputStream.readBoolean();
			combatEvent.poisoned = dataInputStream.readBoolean();
		}
		final byte byte1 = dataInputStream.readByte();
		for (byte b = 0; b < byte1; ++b) {
			dataInputStream.readByte();
			final int int1 = dataInputStream.readInt();
			dataInputStream.readInt();
			if (combatEvent != null) {
				if (playerData != null && (playerData.tile.id == SceneMap.getInstance().getFocus().id || (playerData.parentTile != null && playerData.parentTile.id == SceneMap.getInstance().getFocus().id))) {
					if (int1 != 0) {
						combatEvent.floatTexts.addElement(String.valueOf(int1));
						if (int1 > 0) {
							combatEvent.floatColors.addElement(new Integer(65280));
						}
						else if (int1 < 0) {
							combatEvent.floatColors.addElement(new Integer(16711680));
						}
					}
				}
				else if (int1 != 0) {
					combatEvent.floatTexts.addElement(String.valueOf(int1));
					if (int1 > 0) {
						combatEvent.floatColors.addElement(new Integer(65280));
					}
					else if (int1 < 0) {
						combatEvent.floatColors.addElement(new Integer(16777215));
					}
				}
			}
		}
		// Both lists are read for every target; readObjectList applies them only to a known target.
		StreamReader.readObjectList(dataInputStream, playerData);
	}
}
