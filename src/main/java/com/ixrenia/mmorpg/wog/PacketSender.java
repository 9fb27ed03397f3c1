/*
 * Builds and sends the client's outgoing game packets, with one static method per wire layout.
 * Each method creates an OutgoingPacket with a request code, which some methods take from the
 * caller. It then writes fields to the packet's stream in the order that forms the layout. Finally
 * it either calls packet.send() or hands packet.toBytes() to the client stored in
 * GameState.gameClient, and most methods then close the packet. Most methods start the
 * DialogManager timeout first. Exceptions caught here are swallowed or only printed and never
 * rethrown, so callers learn nothing about failures.
 */
package com.ixrenia.mmorpg.wog;

import java.io.IOException;
import java.util.Vector;

import unnamed.OutgoingPacket;
import unnamed.ScreenManager;
import unnamed.UnlimitedCopyScreen;

public final class PacketSender {
	
	/**
	 * Writes fifteen booleans from GameState.optionEnabled at indices 0, 6, 22, 23, 7 and 26
	 * through 35, in that order, which gives a 15-byte payload. The listed order is the wire
	 * order, so moving or inserting an index shifts every later flag into a different slot. It
	 * sends through packet.send(), and because only IOException is caught, the close below runs
	 * after such a failure.
	 */
	public static void sendFlagsPacket() {
		OutgoingPacket packet = new OutgoingPacket(36870);
		try {
			packet.stream().writeBoolean(GameState.getInstance().optionEnabled[0]);
			packet.stream().writeBoolean(GameState.getInstance().optionEnabled[6]);
			packet.stream().writeBoolean(GameState.getInstance().optionEnabled[22]);
			packet.stream().writeBoolean(GameState.getInstance().optionEnabled[23]);
			packet.stream().writeBoolean(GameState.getInstance().optionEnabled[7]);
			packet.stream().writeBoolean(GameState.getInstance().optionEnabled[26]);
			packet.stream().writeBoolean(GameState.getInstance().optionEnabled[27]);
			packet.stream().writeBoolean(GameState.getInstance().optionEnabled[28]);
			packet.stream().writeBoolean(GameState.getInstance().optionEnabled[29]);
			packet.stream().writeBoolean(GameState.getInstance().optionEnabled[30]);
			packet.stream().writeBoolean(GameState.getInstance().optionEnabled[31]);
			packet.stream().writeBoolean(GameState.getInstance().optionEnabled[32]);
			packet.stream().writeBoolean(GameState.getInstance().optionEnabled[33]);
			packet.stream().writeBoolean(GameState.getInstance().optionEnabled[34]);
			packet.stream().writeBoolean(GameState.getInstance().optionEnabled[35]);
			packet.send();
		} catch (IOException e) {
		}
		packet.close();
	}

	/**
	 * One type byte followed by the eight-byte id, 9 bytes in all. No timeout is started, and the
	 * bytes go straight to gameClient.send.
	 */
	public static void sendByteLongPacket(byte type, long id) {
		OutgoingPacket packet = new OutgoingPacket(32770);

		try {
			packet.stream().writeByte(type);
			packet.stream().writeLong(id);
			GameState.getInstance().gameClient.send(packet.toBytes());
		} catch (Exception e) {
		}
	}

	/**
	 * Starts the timeout and sends request 8552 through packet.send() with an empty payload.
	 */
	public static void sendIntBoolPacket(int value, boolean flag) {
		DialogManager.getInstance().startTimeout();
		OutgoingPacket packet;
		(packet = new OutgoingPacket(8552)).send();
	}

	/**
	 * The entity id follows the command byte only for command types 6 and 8. A type 6 call sends 1
	 * + 8 = 9 bytes, while a type 3 call sends the single command byte.
	 */
	public static void sendByteLongOptionalPacket(byte commandType, long entityId) {
		DialogManager.getInstance().startTimeout();
		OutgoingPacket packet = new OutgoingPacket(8233);
		try {
			packet.stream().writeByte(commandType);
			if (commandType == 6 || commandType == 8) {
				packet.stream().writeLong(entityId);
			}

			GameState.getInstance().gameClient.send(packet.toBytes());
		} catch (Exception ignored) {
		}

		packet.close();
	}

	/**
	 * Two-byte payload. Unlike most siblings, a failure is printed with its stack trace, and the
	 * packet is still closed after a caught exception.
	 */
	public static void sendShortPacket(short value) {
		DialogManager.getInstance().startTimeout();
		OutgoingPacket packet = new OutgoingPacket(8452);

		try {
			packet.stream().writeShort(value);
			GameState.getInstance().gameClient.send(packet.toBytes());
		} catch (Exception e) {
			e.printStackTrace();
		}

		packet.close();
	}
	
	

	/**
	 * Four-byte int under 8247 without starting the timeout; failures are printed.
	 */
	public static void sendIntValue(int value) {
		OutgoingPacket packet = new OutgoingPacket(8247);
		
		try {
			packet.stream().writeInt(value);
			GameState.getInstance().gameClient.send(packet.toBytes());
		} catch (Exception e) {
			e.printStackTrace();
		}

		packet.close();
	}
	
	/**
	 * close sits in a finally block, so the early return in the catch still closes the packet. The
	 * failure itself is silent.
	 */
	public static void sendLongPacket(long value) {
		DialogManager.getInstance().startTimeout();
		
		OutgoingPacket packet = new OutgoingPacket(8449);

		try {
			packet.stream().writeLong(value);
			GameState.getInstance().gameClient.send(packet.toBytes());
		} catch (Exception e) {
			return;
		} finally {
			packet.close();
		}
	}

	/**
	 * Calls ScreenManager.openHome() before building. It then writes type narrowed to one byte,
	 * the id and the sceneReady flag. The minWidth and minHeight shorts follow only when that flag
	 * is set. Next come both ints, a constant zero byte, and, for type 8 only,
	 * UnlimitedCopyScreen.selectedLevelId. ConnectTask's call (0, 0L, 0, characterId) with
	 * sceneReady false gives 1 + 8 + 1 + 4 + 4 + 1 = 19 bytes. With sceneReady true it gives 23
	 * bytes, and type 8 adds one more.
	 */
	public static void sendPositionPacket(int type, long id, int firstValue, int secondValue) {
		ScreenManager.getInstance().openHome();
		OutgoingPacket packet = new OutgoingPacket(4104);

		try {
			packet.stream().writeByte((byte) type);
			packet.stream().writeLong(id);
			packet.stream().writeBoolean(GameState.getInstance().sceneReady);
			if (GameState.getInstance().sceneReady) {
				packet.stream().writeShort(GameState.getInstance().minWidth);
				packet.stream().writeShort(GameState.getInstance().minHeight);
			}

			packet.stream().writeInt(firstValue);
			packet.stream().writeInt(secondValue);
			packet.stream().writeByte(0);
			if (type == 8) {
				packet.stream().writeByte(UnlimitedCopyScreen.selectedLevelId);
			}

			packet.send();
			// Cleared only after send succeeds. If writing or sending throws, sceneReady stays
			// true and the next call writes the two size shorts again.
			GameState.getInstance().sceneReady = false;
		} catch (Exception e) {
			e.printStackTrace();
			return;
		} finally {
			packet.close();
		}
	}

	/**
	 * Long then int, 12 bytes. Failures are swallowed and the packet is still closed.
	 */
	public static void sendLongIntPacket(long id, int value) {
		DialogManager.getInstance().startTimeout();
		OutgoingPacket packet = new OutgoingPacket(8345);

		try {
			packet.stream().writeLong(id);
			packet.stream().writeInt(value);
			GameState.getInstance().gameClient.send(packet.toBytes());
		} catch (Exception e) {
		}

		packet.close();
	}

	/**
	 * Int, byte and boolean in that order, 4 + 1 + 1 = 6 bytes.
	 */
	public static void sendIntByteBoolPacket(int value, byte type, boolean flag) {
		DialogManager.getInstance().startTimeout();
		OutgoingPacket packet = new OutgoingPacket(8339);

		try {
			packet.stream().writeInt(value);
			packet.stream().writeByte(type);
			packet.stream().writeBoolean(flag);
			GameState.getInstance().gameClient.send(packet.toBytes());
		} catch (Exception e) {
		}

		packet.close();
	}

	/**
	 * Same four-byte int layout as sendIntValue and sendIntOnly. What separates them is the
	 * request code, whether the timeout is started, and whether failures are printed.
	 */
	public static void sendIntRequest(int value) {
		DialogManager.getInstance().startTimeout();
		OutgoingPacket packet = new OutgoingPacket(8336);

		try {
			packet.stream().writeInt(value);
			GameState.getInstance().gameClient.send(packet.toBytes());
		} catch (Exception e) {
		}

		packet.close();
	}

	/**
	 * No timeout for 8328, and errors are swallowed.
	 */
	public static void sendIntOnly(int value) {
		OutgoingPacket packet = new OutgoingPacket(8328);

		try {
			packet.stream().writeInt(value);
			GameState.getInstance().gameClient.send(packet.toBytes());
		} catch (Exception e) {
		}

		packet.close();
	}

	/**
	 * Int, long, byte, boolean: 4 + 8 + 1 + 1 = 14 bytes.
	 */
	public static void sendIntLongByteBoolPacket(int value, long id, byte type, boolean flag) {
		DialogManager.getInstance().startTimeout();
		OutgoingPacket packet = new OutgoingPacket(8200);

		try {
			packet.stream().writeInt(value);
			packet.stream().writeLong(id);
			packet.stream().writeByte(type);
			packet.stream().writeBoolean(flag);
			GameState.getInstance().gameClient.send(packet.toBytes());
		} catch (Exception e) {
		}

		packet.close();
	}

	/**
	 * Byte before int, 5 bytes, with no timeout. sendByteIntNoTimeout and sendByteIntPacketCompact
	 * write the same layout under 8294 and 8249.
	 */
	public static void sendByteIntPacket(byte type, int value) {
		OutgoingPacket packet = new OutgoingPacket(8320);

		try {
			packet.stream().writeByte(type);
			packet.stream().writeInt(value);
			GameState.getInstance().gameClient.send(packet.toBytes());
		} catch (Exception e) {
		}

		packet.close();
	}

	/**
	 * writeUTF prefixes the text with a two-byte length, so "ab" adds 4 bytes after the 5-byte
	 * head. A null text, or one whose encoding exceeds 65535 bytes, throws inside the try, and
	 * nothing is sent.
	 */
	public static void sendByteIntStringPacket(byte type, int value, String text) {
		OutgoingPacket packet = new OutgoingPacket(8313);

		try {
			packet.stream().writeByte(type);
			packet.stream().writeInt(value);
			packet.stream().writeUTF(text);
			GameState.getInstance().gameClient.send(packet.toBytes());
		} catch (Exception e) {
		}

		packet.close();
	}

	/**
	 * sendIntCommand, sendIntQuery and sendIntAction share this body and differ only in request
	 * code: 8326, 8325 and 8324.
	 */
	public static void sendIntCommand(int value) {
		DialogManager.getInstance().startTimeout();
		OutgoingPacket packet = new OutgoingPacket(8326);

		try {
			packet.stream().writeInt(value);
			GameState.getInstance().gameClient.send(packet.toBytes());
		} catch (Exception e) {
		}

		packet.close();
	}

	public static void sendIntQuery(int value) {
		DialogManager.getInstance().startTimeout();
		OutgoingPacket packet = new OutgoingPacket(8325);

		try {
			packet.stream().writeInt(value);

			GameState.getInstance().gameClient.send(packet.toBytes());
		} catch (Exception e) {
		}

		packet.close();
		
	}

	public static void sendIntAction(int value) {
		DialogManager.getInstance().startTimeout();
		OutgoingPacket packet = new OutgoingPacket(8324);

		try {
			packet.stream().writeInt(value);
			GameState.getInstance().gameClient.send(packet.toBytes());
		} catch (Exception e) {
		
		}

		packet.close();
	}

	/**
	 * Writes the type byte followed by a constant 15, 2 bytes in all.
	 */
	public static void sendByteBytePacket(byte type, byte extra) {
		DialogManager.getInstance().startTimeout();
		OutgoingPacket packet = new OutgoingPacket(8323);

		try {
			packet.stream().writeByte(type);
			packet.stream().writeByte(15);
			GameState.getInstance().gameClient.send(packet.toBytes());
		} catch (Exception e) {
		}

		packet.close();
	}

	/**
	 * Layout: majorCategory byte, minorCategory int, three writeUTF strings, intParam, and then a
	 * group count equal to vector1.size(). vector2 and vector3 must hold at least that many
	 * elements, each a Vector of Long ids and a Short respectively. Otherwise an exception is
	 * thrown inside the try and nothing is sent. Each count goes through writeByte, which keeps
	 * only the low eight bits.
	 */
	public static void sendMultiVectorPacket(byte majorCategory, int minorCategory, String stringParam1, String stringParam2, String stringParam3, int intParam, Vector vector1, Vector vector2, Vector vector3) {
		DialogManager.getInstance().startTimeout();
		OutgoingPacket packet = new OutgoingPacket(8322);

		try {
			packet.stream().writeByte(majorCategory);
			packet.stream().writeInt(minorCategory);
			packet.stream().writeUTF(stringParam1);
			packet.stream().writeUTF(stringParam2);
			packet.stream().writeUTF(stringParam3);
			packet.stream().writeInt(intParam);
			packet.stream().writeByte(vector1.size());

			for (byte index = 0; index < vector1.size(); ++index) {
				vector1.elementAt(index);
				Vector ids = (Vector) vector2.elementAt(index);
				short shortValue = ((Short) vector3.elementAt(index));
				// Every id in a group is preceded by that group's short. A group [10, 11] with
				// short 5 becomes count byte 2 followed by the pairs 5,10 and 5,11, which is 1 + 2
				// × (2 + 8) = 21 bytes.
				packet.stream().writeByte(ids.size());

				for (short idIndex = 0; idIndex < ids.size(); ++idIndex) {
					long id = ((Long) ids.elementAt(idIndex)).longValue();
					packet.stream().writeShort(shortValue);
					packet.stream().writeLong(id);
				}
			}

			GameState.getInstance().gameClient.send(packet.toBytes());
		} catch (Exception e) {
		}

		packet.close();
	}

	/**
	 * The caller supplies the request code, and the payload is just the eight-byte value.
	 * sendOpcodeLongOptionalPacket and sendOpcodeLongNoTimeout have the same body, timeout
	 * included.
	 */
	public static void sendOpcodeLongPacket(int opcode, long value) {
		DialogManager.getInstance().startTimeout();
		OutgoingPacket packet = new OutgoingPacket(opcode);

		try {
			packet.stream().writeLong(value);
			GameState.getInstance().gameClient.send(packet.toBytes());
		} catch (Exception e) {
		}

		packet.close();
		
	}

	public static void sendOpcodeLongOptionalPacket(int opcode, long value) {
		DialogManager.getInstance().startTimeout();
		OutgoingPacket packet = new OutgoingPacket(opcode);

		try {
			packet.stream().writeLong(value);
			GameState.getInstance().gameClient.send(packet.toBytes());
		} catch (Exception e) {
		}

		packet.close();
	}

	/**
	 * Fixed one-byte payload of 1 under 8308.
	 */
	public static void sendCollectPacket() {
		DialogManager.getInstance().startTimeout();
		OutgoingPacket packet = new OutgoingPacket(8308);

		try {
			packet.stream().writeByte(1);
			GameState.getInstance().gameClient.send(packet.toBytes());
		} catch (Exception e) {
		}

		packet.close();
	}

	public static void sendOpcodeLongNoTimeout(int opcode, long value) {
		DialogManager.getInstance().startTimeout();
		OutgoingPacket packet = new OutgoingPacket(opcode);

		try {
			packet.stream().writeLong(value);
			GameState.getInstance().gameClient.send(packet.toBytes());
		} catch (Exception e) {
		}

		packet.close();
	}

	/**
	 * Long then boolean, 9 bytes.
	 */
	public static void sendLongBoolPacket(long id, boolean flag) {
		DialogManager.getInstance().startTimeout();
		OutgoingPacket packet = new OutgoingPacket(8306);

		try {
			packet.stream().writeLong(id);
			packet.stream().writeBoolean(flag);
			GameState.getInstance().gameClient.send(packet.toBytes());
		} catch (Exception e) {
		}

		packet.close();
	}

	/**
	 * Single byte under 8224.
	 */
	public static void sendBytePacket(byte value) {
		DialogManager.getInstance().startTimeout();
		OutgoingPacket packet = new OutgoingPacket(8224);

		try {
			packet.stream().writeByte(value);
			GameState.getInstance().gameClient.send(packet.toBytes());
		} catch (Exception e) {
		}

		packet.close();
	}

	/**
	 * Short before long, 10 bytes, under the caller's request code.
	 */
	public static void sendOpcodeShortLongPacket(int opcode, short shortValue, long longValue) {
		DialogManager.getInstance().startTimeout();
		OutgoingPacket packet = new OutgoingPacket(opcode);

		try {
			packet.stream().writeShort(shortValue);
			packet.stream().writeLong(longValue);
			GameState.getInstance().gameClient.send(packet.toBytes());
		} catch (Exception e) {
		}

		packet.close();
	}

	/**
	 * Only this method makes the timeout optional: passing false for withTimeout skips
	 * startTimeout. Payload is byte, byte, short, long, byte, which is 1 + 1 + 2 + 8 + 1 = 13
	 * bytes.
	 */
	public static void sendComplexPacket(byte first, byte second, short shortValue, long id, byte last, boolean withTimeout) {
		if(withTimeout) {
		DialogManager.getInstance().startTimeout();
		}
		OutgoingPacket packet = new OutgoingPacket(8296);

		try {
			packet.stream().writeByte(first);
			packet.stream().writeByte(second);
			packet.stream().writeShort(shortValue);
			packet.stream().writeLong(id);
			packet.stream().writeByte(last);
			GameState.getInstance().gameClient.send(packet.toBytes());
		} catch (Exception e) {
		}

		packet.close();
	}

	/**
	 * The array length goes out as a short before the elements, so three longs give 2 + 2 + 3 × 8
	 * = 28 bytes. A null array throws inside the try; the exception is printed and nothing is
	 * sent.
	 */
	public static void sendOpcodeShortLongsPacket(final int opcode, final short value, final long[] longs) {
		DialogManager.getInstance().startTimeout();
		OutgoingPacket packet = new OutgoingPacket(opcode);
		try {
			packet.stream().writeShort(value);
			packet.stream().writeShort(longs.length);
			for (short i = 0; i < longs.length; ++i) {
				packet.stream().writeLong(longs[i]);
			}
			GameState.getInstance().gameClient.send(packet.toBytes());
		} catch (Exception e) {
			e.printStackTrace();
		}
		packet.close();
	}

	/**
	 * Byte then int under 8294 with no timeout; failures are printed.
	 */
	public static void sendByteIntNoTimeout(final byte param, final int value) {
		OutgoingPacket packet = new OutgoingPacket(8294);
		try {
			packet.stream().writeByte(param);
			packet.stream().writeInt(value);
			GameState.getInstance().gameClient.send(packet.toBytes());
		} catch (Exception e) {
			e.printStackTrace();
		}
		packet.close();
	}

	/**
	 * Layout: a constant zero byte, param2 as a short, the array length as a short, then each
	 * long. Two longs give 1 + 2 + 2 + 16 = 21 bytes.
	 */
	public static void sendOpcodeByteShortLongsPacket(final int opcode, final byte param1, final short param2, final long[] longs) {
		DialogManager.getInstance().startTimeout();
		OutgoingPacket packet = new OutgoingPacket(opcode);
		try {
			packet.stream().writeByte(0);
			packet.stream().writeShort(param2);
			packet.stream().writeShort(longs.length);
			for (short i = 0; i < longs.length; ++i) {
				packet.stream().writeLong(longs[i]);
			}
			GameState.getInstance().gameClient.send(packet.toBytes());
		} catch (Exception e) {
			e.printStackTrace();
		}
		packet.close();
	}

	/**
	 * The text carries writeUTF's two-byte length prefix; failures are printed.
	 */
	public static void sendStringPacket(String text) {
		DialogManager.getInstance().startTimeout();
		OutgoingPacket packet = new OutgoingPacket(8279);

		try {
			packet.stream().writeUTF(text);
			GameState.getInstance().gameClient.send(packet.toBytes());
		} catch (Exception e) {
			e.printStackTrace();
		}

		packet.close();
		
	}

	/**
	 * Int under 8275, with no timeout and silent on error.
	 */
	public static void sendIntPacket(int value) {
		OutgoingPacket packet = new OutgoingPacket(8275);

		try {
			packet.stream().writeInt(value);
			GameState.getInstance().gameClient.send(packet.toBytes());
		} catch (Exception e) {
		}

		packet.close();
	}

	public static void sendTargetedPacket(int kind, int targetId, byte type) {
		DialogManager.getInstance().startTimeout();
		OutgoingPacket packet = null;
		// the kind selects the opcode; the payload is the same for all of them
		if (kind == 0) {
			// Kinds 0, 1 and 2 map to 8263, 8276 and 8278. The payload is targetId, the type byte
			// and a constant 15, 6 bytes in all.
			packet = new OutgoingPacket(8263);
		} else if (kind == 1) {
			packet = new OutgoingPacket(8276);
		} else if (kind == 2) {
			packet = new OutgoingPacket(8278);
		}

		try {
			packet.stream().writeInt(targetId);
			packet.stream().writeByte(type);
			packet.stream().writeByte(15);
			GameState.getInstance().gameClient.send(packet.toBytes());
		} catch (Exception e) {
		}

		packet.close();
	}

	/**
	 * Int under 8261 with the timeout started; failures are printed.
	 */
	public static void sendIntPacketWithError(int value) {
		DialogManager.getInstance().startTimeout();
		OutgoingPacket packet = new OutgoingPacket(8261);

		try {
			packet.stream().writeInt(value);
			GameState.getInstance().gameClient.send(packet.toBytes());
		} catch (Exception e) {
			e.printStackTrace();
		}

		packet.close();
		
	}

	/**
	 * Int before byte, 5 bytes. This is the reverse of sendIntBytePacket's wire order, although
	 * the parameter order is the same.
	 */
	public static void sendIntBytePacketWithError(int value, byte type) {
		DialogManager.getInstance().startTimeout();
		OutgoingPacket packet = new OutgoingPacket(8264);

		try {
			packet.stream().writeInt(value);
			packet.stream().writeByte(type);
			GameState.getInstance().gameClient.send(packet.toBytes());
		} catch (Exception e) {
			e.printStackTrace();
		}

		packet.close();
	}

	/**
	 * Two ints then a byte, 9 bytes.
	 */
	public static void sendIntIntBytePacket(int first, int second, byte type) {
		DialogManager.getInstance().startTimeout();
		OutgoingPacket packet = new OutgoingPacket(8265);

		try {
			packet.stream().writeInt(first);
			packet.stream().writeInt(second);
			packet.stream().writeByte(type);
			GameState.getInstance().gameClient.send(packet.toBytes());
		} catch (Exception e) {
		}

		packet.close();
	}

	/**
	 * Writes the type byte first and then the value, even though value is the first parameter.
	 * sendIntByteOrdered uses the same wire order under 8291.
	 */
	public static void sendIntBytePacket(int value, byte type) {
		DialogManager.getInstance().startTimeout();
		OutgoingPacket packet = new OutgoingPacket(8277);

		try {
			packet.stream().writeByte(type);
			packet.stream().writeInt(value);
			GameState.getInstance().gameClient.send(packet.toBytes());
		} catch (Exception e) {
		}

		packet.close();

	}

	
	
	public static void sendIntByteOrdered(int value, byte type) {
		DialogManager.getInstance().startTimeout();
		OutgoingPacket packet = new OutgoingPacket(8291);

		try {
			packet.stream().writeByte(type);
			packet.stream().writeInt(value);
			GameState.getInstance().gameClient.send(packet.toBytes());
		} catch (Exception e) {
		}

		packet.close();
	}

	/**
	 * No payload and no try block, so an exception from toBytes or send propagates to the caller.
	 */
	public static void sendEmptyPacket() {
		DialogManager.getInstance().startTimeout();
		OutgoingPacket packet = new OutgoingPacket(8290);
		GameState.getInstance().gameClient.send(packet.toBytes());

		packet.close();
	}

	/**
	 * Int under 8272 without the timeout; failures are printed.
	 */
	public static void sendIntPacketWithTrace(int value) {
		OutgoingPacket packet = new OutgoingPacket(8272);

		try {
			packet.stream().writeInt(value);
			GameState.getInstance().gameClient.send(packet.toBytes());
		} catch (Exception e) {
			e.printStackTrace();
		}

		packet.close();
		
	}

	/**
	 * Byte and two ints, 9 bytes, with no timeout.
	 */
	public static void sendByteTwoIntsPacket(byte param1, int param2, int param3) {
		OutgoingPacket client = new OutgoingPacket(8274);

		try {
			client.stream().writeByte(param1);
			client.stream().writeInt(param2);
			client.stream().writeInt(param3);
			GameState.getInstance().gameClient.send(client.toBytes());
		} catch (Exception e) {
		}

		client.close();
	}

	public static void sendByteIntPacketCompact(byte param1, int param2) {
		OutgoingPacket client = new OutgoingPacket(8249);

		try {
			client.stream().writeByte(param1);
			client.stream().writeInt(param2);
			GameState.getInstance().gameClient.send(client.toBytes());
		} catch (Exception exception) {
		}

		client.close();
	}

	/**
	 * Calls GameState's channelManager.updateAll() before building, then sends the three bytes in
	 * argument order.
	 */
	public static void sendThreeBytesPacket(byte param_3B1, byte param_3B2, byte param_3B) {
		DialogManager.getInstance().startTimeout();
		GameState.getInstance().channelManager.updateAll();
		OutgoingPacket client = new OutgoingPacket(8193);

		try {
			client.stream().writeByte(param_3B1);
			client.stream().writeByte(param_3B2);
			client.stream().writeByte(param_3B);
			GameState.getInstance().gameClient.send(client.toBytes());
		} catch (Exception exception) {
		}

		client.close();
	}

	/**
	 * Narrows param1 to one byte and follows it with a zero byte. It sends through packet.send(),
	 * and only IOException is caught.
	 */
	public static void sendTwoIntsPacket(final int param1, final int param2) {
		try {
			DialogManager.getInstance().startTimeout();
			OutgoingPacket packet;
			(packet = new OutgoingPacket(8545)).stream().writeByte((byte) param1);
			packet.stream().writeByte(0);
			packet.send();
		} catch (IOException ex) {
		}
	}
}
