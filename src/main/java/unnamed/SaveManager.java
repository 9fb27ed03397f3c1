/*
 * Persists client data in MIDP record stores and reads it back into GameState and PlayerData.
 * WOG_CHARACTERS holds records that start with an int id, then a byte count and that many shorts
 * of skill points. WOG_PLAYER, WOG_SETTING and WOG_INSTALLER each hold one record: it is added
 * while the store is empty and overwritten at record id 1 afterwards. Each save and load method
 * opens its store with create set, prints and swallows exceptions, and in a finally block hands
 * streams and store to closeInputs or closeOutputs. Each loader reads fields in exactly the order
 * its saver writes them, so both sides must change together.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

import com.ixrenia.mmorpg.wog.GameState;

public final class SaveManager  {
    
    
    /**
     * Closes the data stream, then its byte buffer, then the record store, each in its own try so
     * one failure does not stop the rest. Null arguments are skipped, which lets callers pass
     * whatever they opened before an exception.
     */
    private static void closeOutputs(RecordStore recordStore, DataOutputStream outputStream, ByteArrayOutputStream byteArrayOutputStream) {
    	try {
			if (outputStream != null) {
				outputStream.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			if (byteArrayOutputStream != null) {
				byteArrayOutputStream.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			if (recordStore != null) {
				recordStore.closeRecordStore();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
    
	/**
	 * Input-side twin of closeOutputs with the same order and per-step error handling. It is used
	 * by every loader and by the two methods that scan WOG_CHARACTERS.
	 */
	private static void closeInputs(RecordStore recordStore, DataInputStream inputStream, ByteArrayInputStream byteArrayInputStream) {
		try {
			if (inputStream != null) {
				inputStream.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			if (byteArrayInputStream != null) {
				byteArrayInputStream.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			if (recordStore != null) {
				recordStore.closeRecordStore();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

    /**
     * Delete all record stores.
     *
     * @return always true
     */
    public final boolean deleteAllStores() {
        // Deletes the character, player and settings stores but leaves WOG_INSTALLER, so the saved
        // last message id survives. deleteStore ignores a missing store, so this returns true in
        // every case.
        deleteStore("WOG_CHARACTERS");
        deleteStore("WOG_PLAYER");
        deleteStore("WOG_SETTING");
        return true;
    }

    /**
     * Delete store.
     *
     * @param name the name
     */
    private static void deleteStore(String name) {
        try {
            // A store that does not exist raises RecordStoreException, which is dropped without
            // printing.
            RecordStore.deleteRecordStore(name);
        } catch (RecordStoreException ex) {
        }
    }

    /**
     * Delete character.
     *
     * @param id the id
     */
    public final void deleteCharacter(int id) {
        RecordStore recordStore = null;
        ByteArrayInputStream byteArrayInputStream = null;
        DataInputStream inputStream = null;
        try {
            // Opening with create set means a fresh device gets an empty store, and the loop then
            // finds nothing to delete.
            recordStore = RecordStore.openRecordStore("WOG_CHARACTERS", true);
            RecordEnumeration re = recordStore.enumerateRecords(null, null, false);
            while (re.hasNextElement()) {
                int recordId = re.nextRecordId();
                byte[] data = recordStore.getRecord(recordId);
                byteArrayInputStream = new ByteArrayInputStream(data);
                inputStream = new DataInputStream(byteArrayInputStream);
                // Only the leading int of each record is read for matching. Every record with that
                // id is deleted, so duplicates are removed as well.
                int rid = inputStream.readInt();
                if (rid == id) {
                    recordStore.deleteRecord(recordId);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
        	closeInputs(recordStore, inputStream, byteArrayInputStream);
        }
    }

    /**
     * Load characters.
     *
     * @param characterArray the character array
     */
    public final void loadCharacters(PlayerData[] characterArray) {
        RecordStore recordStore = null;
        ByteArrayInputStream byteArrayInputStream = null;
        DataInputStream inputStream = null;
        try {
            // Records are matched against characters already in the array; a record with no
            // matching character is read and dropped.
            recordStore = RecordStore.openRecordStore("WOG_CHARACTERS", true);
            RecordEnumeration re = recordStore.enumerateRecords(null, null, false);
            while (re.hasNextElement()) {
                byte[] data = re.nextRecord();
                byteArrayInputStream = new ByteArrayInputStream(data);
                inputStream = new DataInputStream(byteArrayInputStream);
                // The stored id is the low 32 bits that saveCharacter wrote, compared with the
                // full long tile id. A match needs a tile id that fits in an int, for example tile
                // id 5 stored as 5.
                int id = inputStream.readInt();
                PlayerData character = null;
                // Null slots are skipped, and the first character with a matching id is used.
                for (byte i = 0; i < characterArray.length; i++) {
                    if (characterArray[i] != null) {
                        if (id == characterArray[i].tile.id) {
                            character = characterArray[i];
                            break;
                        }
                    }
                }
                // The count is a signed byte, so a saved length must stay below 128 to round-trip.
                // A count larger than the character's skillPoints array makes the assignment
                // throw; the outer catch prints it, and later records are not loaded.
                byte skillCount = inputStream.readByte();
                for (byte i = 0; i < skillCount; i++) {
                    if (character != null) {
                        character.skillPoints[i] = inputStream.readShort();
                    } else {
                        inputStream.readShort();
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
        	closeInputs(recordStore, inputStream, byteArrayInputStream);
        }
    }

    /**
     * Save character.
     *
     * @param player the player
     */
    public final void saveCharacter(PlayerData player)
    {
        // Replaces one character's stored skill points by deleting every record with its id and
        // then appending a fresh one, leaving a single record for that id when the call succeeds.
        RecordStore recordStore = null;
        ByteArrayInputStream byteArrayInputStream = null;
        DataInputStream inputStream = null;
        ByteArrayOutputStream byteArrayOutputStream = null;
        DataOutputStream outputStream = null;
        try {
            recordStore = RecordStore.openRecordStore("WOG_CHARACTERS", true);
            RecordEnumeration re = recordStore.enumerateRecords(null, null, false);
            while (re.hasNextElement()) {
                int recordId = re.nextRecordId();
                byte[] data = recordStore.getRecord(recordId);
                byteArrayInputStream = new ByteArrayInputStream(data);
                inputStream = new DataInputStream(byteArrayInputStream);
                int id = inputStream.readInt();
                // This is the same comparison as in loadCharacters: the record's int against the
                // long tile id.
                if (id == player.tile.id) {
                    recordStore.deleteRecord(recordId);
                }
            }
            byteArrayOutputStream = new ByteArrayOutputStream();
            outputStream = new DataOutputStream(byteArrayOutputStream);
            // Layout is int id, byte count, then one short per skill point. For example, skill
            // points 4, 0 and 2 give 4 + 1 + 3 * 2 = 11 bytes.
            outputStream.writeInt((int) player.tile.id);
            outputStream.writeByte(player.skillPoints.length);
            for (byte i = 0; i < player.skillPoints.length; i++) {
                outputStream.writeShort(player.skillPoints[i]);
            }
            byte[] byteData = byteArrayOutputStream.toByteArray();
            // addRecord assigns a new record id, so a character's record id changes on every save;
            // lookups here always go by the stored id instead.
            recordStore.addRecord(byteData, 0, byteData.length);
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
        	// Both helpers run because this method used input streams for the scan and output
        	// streams for the new record.
        	closeInputs(recordStore, inputStream, byteArrayInputStream);
        	closeOutputs(recordStore, outputStream, byteArrayOutputStream);
        }
    }

    /**
     * Save player.
     */
    public final void savePlayer()
    {
        // Writes int userId, UTF account, UTF password, int serverId, int sessionId, long
        // lastCharacterId and int characterId, the order loadPlayer reads.
        ByteArrayOutputStream settingsByteArrayOutputStream = new ByteArrayOutputStream();
        DataOutputStream settingsOutputStream = new DataOutputStream(settingsByteArrayOutputStream);
        RecordStore recordStore = null;
        try
        {
            // writeUTF throws on a null string. The catch then prints it, and since the store is
            // opened only after all writes, nothing is stored.
            settingsOutputStream.writeInt(GameState.getInstance().userId);
            settingsOutputStream.writeUTF(GameState.getInstance().account);
            settingsOutputStream.writeUTF(GameState.getInstance().password);
            settingsOutputStream.writeInt(GameState.getInstance().serverId);
            settingsOutputStream.writeInt(GameState.getInstance().sessionId);
            settingsOutputStream.writeLong(GameState.getInstance().lastCharacterId);
            settingsOutputStream.writeInt(GameState.getInstance().characterId);
            byte[] settingsBytes = settingsByteArrayOutputStream.toByteArray();
            recordStore = RecordStore.openRecordStore("WOG_PLAYER", true);
            // In a new store the first added record gets id 1, which is why later saves and every
            // load address record 1 directly.
            if (recordStore.getNumRecords() == 0) {
                recordStore.addRecord(settingsBytes, 0, settingsBytes.length);
            } else {
                recordStore.setRecord(1, settingsBytes, 0, settingsBytes.length);
            }
        } catch(Exception ex) {
            ex.printStackTrace();
        } finally {
        	closeOutputs(recordStore, settingsOutputStream, settingsByteArrayOutputStream);
        }
    }
    
    /**
     * Save settings.
     */
    public final void saveSettings()
    {
        // Writes the option flags as a byte count followed by one boolean per optionEnabled entry.
        ByteArrayOutputStream settingsByteArrayOutputStream = new ByteArrayOutputStream();
        DataOutputStream settingsOutputStream = new DataOutputStream(settingsByteArrayOutputStream);
        RecordStore recordStore = null;
        try
        {
            // The count is a single byte, so an array of 128 or more flags would not be read back
            // correctly by loadSettings.
            settingsOutputStream.writeByte(GameState.getInstance().optionEnabled.length);
            for (byte i = 0; i < GameState.getInstance().optionEnabled.length; i++) {
                settingsOutputStream.writeBoolean(GameState.getInstance().optionEnabled[i]);
            }
            byte[] settingsBytes = settingsByteArrayOutputStream.toByteArray();
            recordStore = RecordStore.openRecordStore("WOG_SETTING", true);
            if (recordStore.getNumRecords() == 0) {
                recordStore.addRecord(settingsBytes, 0, settingsBytes.length);
            } else {
                recordStore.setRecord(1, settingsBytes, 0, settingsBytes.length);
            }
        } catch(Exception ex) {
            ex.printStackTrace();
        } finally {
        	closeOutputs(recordStore, settingsOutputStream, settingsByteArrayOutputStream);
        }
    }

    /**
     * Load player.
     */
    public final void loadPlayer()
    {
        // Restores the fields savePlayer wrote; with an empty store, GameState keeps its current
        // values.
        RecordStore recordStore = null;
        ByteArrayInputStream byteArrayInputStream = null;
        DataInputStream dataInputStream = null;
        try
        {
            recordStore = RecordStore.openRecordStore("WOG_PLAYER", true);
            int numRecords = recordStore.getNumRecords();
            if ((recordStore != null) && (numRecords > 0)) {
                byte[] data = recordStore.getRecord(1);
                byteArrayInputStream = new ByteArrayInputStream(data);
                dataInputStream = new DataInputStream(byteArrayInputStream);
                // A record shorter than this sequence throws EOFException; the catch prints it,
                // and the fields read before the failure stay assigned.
                GameState.getInstance().userId = dataInputStream.readInt();
                GameState.getInstance().account = dataInputStream.readUTF();
                GameState.getInstance().password = dataInputStream.readUTF();
                GameState.getInstance().serverId = dataInputStream.readInt();
                GameState.getInstance().sessionId = dataInputStream.readInt();
                GameState.getInstance().lastCharacterId = dataInputStream.readLong();
                GameState.getInstance().characterId = dataInputStream.readInt();
                // The restored account and password are also copied into the first two chat
                // buffers.
                GameState.getInstance().chatBuffers[0] = GameState.getInstance().account;
                GameState.getInstance().chatBuffers[1] = GameState.getInstance().password;
            }
        } catch(Exception ex) {
            ex.printStackTrace();
        } finally {
        	closeInputs(recordStore, dataInputStream, byteArrayInputStream);
        }
    }

    /**
     * Load settings.
     */
    public final void loadSettings()
    {
        RecordStore recordStore = null;
        ByteArrayInputStream byteArrayInputStream = null;
        DataInputStream dataInputStream = null;
        try
        {
            // Restores option flags from WOG_SETTING; with no record, optionEnabled stays as it
            // is.
            recordStore = RecordStore.openRecordStore("WOG_SETTING", true);
            int numRecords = recordStore.getNumRecords();
            if ((recordStore != null) && (numRecords > 0))
            {
                byte[] data = recordStore.getRecord(1);
                byteArrayInputStream = new ByteArrayInputStream(data);
                dataInputStream = new DataInputStream(byteArrayInputStream);
                // The loop follows the stored count, not the array length. A larger count throws
                // after the earlier flags are set, and a smaller one leaves the remaining flags
                // unchanged.
                byte optionCount = dataInputStream.readByte();
                for (byte i = 0; i < optionCount; i++)
                {
                    GameState.getInstance().optionEnabled[i] = dataInputStream.readBoolean();
                }
            }
        } catch(Exception ex) {
            ex.printStackTrace();
        } finally {
        	closeInputs(recordStore, dataInputStream, byteArrayInputStream);
        }
    }

    /**
     * Save installer.
     */
    public final void saveInstaller()
    {
        // Writes the platform string, the client version string and the last message id, in that
        // order.
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
        RecordStore recordStore = null;
        try
        {
            dataOutputStream.writeUTF(GameState.getInstance().platform);
            dataOutputStream.writeUTF(GameState.getInstance().clientVersion);
            dataOutputStream.writeLong(GameState.getInstance().lastMessageId);
            byte[] byteData = byteArrayOutputStream.toByteArray();
            recordStore = RecordStore.openRecordStore("WOG_INSTALLER", true);
            if (recordStore.getNumRecords() == 0) {
                recordStore.addRecord(byteData, 0, byteData.length);
            } else {
                recordStore.setRecord(1, byteData, 0, byteData.length);
            }
        } catch(Exception ex) {
            ex.printStackTrace();
        } finally {
        	closeOutputs(recordStore, dataOutputStream, byteArrayOutputStream);
        }
    }

    /**
     * Load installer.
     */
    public final void loadInstaller()
    {
        // Restores only lastMessageId from WOG_INSTALLER; an empty store leaves it unchanged.
        RecordStore recordStore = null;
        ByteArrayInputStream byteArrayInputStream = null;
        DataInputStream dataInputStream = null;
        try
        {
            recordStore = RecordStore.openRecordStore("WOG_INSTALLER", true);
            int numRecords = recordStore.getNumRecords();
            if ((recordStore != null) && (numRecords > 0))
            {
                 byte[] data = recordStore.getRecord(1);
                 byteArrayInputStream = new ByteArrayInputStream(data);
                 dataInputStream = new DataInputStream(byteArrayInputStream);
                 // the stored platform and client version are skipped
                 dataInputStream.readUTF();
                 dataInputStream.readUTF();
                 // The long comes after the two UTF strings, so both must be read before it can be
                 // reached.
                 GameState.getInstance().lastMessageId = dataInputStream.readLong();
            }
        } catch(Exception ex) {
            ex.printStackTrace();
        } finally {
        	closeInputs(recordStore, dataInputStream, byteArrayInputStream);
        }
    }
}
