/*
 * Handles three server replies about the player's characters, chosen by packetId. 1049857 rebuilds
 * GameState.characters from a list of character records and opens the character selection popup.
 * 1050113 reports the result of creating a character, and 1050369 removes a deleted character.
 * Each branch clears the DialogManager timeout in a finally block, so the timeout ends even after
 * an early return or a swallowed error.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import com.ixrenia.mmorpg.wog.DialogManager;
import com.ixrenia.mmorpg.wog.GameState;
import com.ixrenia.mmorpg.wog.MainMenuScreen;
import com.ixrenia.mmorpg.wog.PacketSender;

public final class ItemDataHandler extends PacketHandler {
    public final void handle(final DataInputStream dataInputStream) {
        if (this.packetId == 1049857) {
            try {
                // When readMessage returns false, the game is reset and nothing more is read; the
                // finally block still clears the timeout.
                if (!DialogManager.readMessage(dataInputStream, MainMenuScreen.getInstance())) {
                    MainMenuScreen.getInstance().resetGame();

                    return;
                }
                final byte count = dataInputStream.readByte();
                byte capacity = count;
                // The old entries are nulled one by one before the array reference is dropped and
                // replaced.
                for (byte i = 0; i < GameState.getInstance().characters.length; ++i) {
                    GameState.getInstance().characters[i] = null;
                }
                GameState.getInstance().characters = null;
                // always keep at least three character slots
                if (count < 3) {
                    capacity = 3;
                }
                // For example, a count of 1 gives an array of length 3 with slots 1 and 2 left
                // null, while a count of 5 gives length 5.
                GameState.getInstance().characters = new PlayerData[capacity];
                for (int i = 0; i < count; ++i) {
                    final int actorId = dataInputStream.readInt();
                    final String name = dataInputStream.readUTF();
                    final byte faction = dataInputStream.readByte();
                    final byte rank = dataInputStream.readByte();
                    final byte typeIndex = dataInputStream.readByte();
                    // Each record holds an int id, a UTF name, three bytes, one ignored byte, a
                    // short, a byte, an int and a UTF guild name, and they must be read in exactly
                    // this order.
                    dataInputStream.readByte();
                    final short power = dataInputStream.readShort();
                    final byte trait = dataInputStream.readByte();
                    final int gold = dataInputStream.readInt();
                    final String guildName = dataInputStream.readUTF();
                    // The type index is shifted up by one before the lookup, and the actor is
                    // created at position 0, 0.
                    final Actor actor = new Actor(SceneMap.getInstance().getTypeInfo((byte)(typeIndex + 1)), (short)0, (short)0, true);
                    actor.id = actorId;
                    final PlayerData host = new PlayerData();
                    host.type = 0;
                    host.name = name;
                    host.faction = faction;
                    // The rank from the stream is stored one lower, so a received 1 becomes 0.
                    host.rank = (byte)(rank - 1);
                    host.power = power;
                    host.trait = trait;
                    host.gold = gold;
                    host.guildName = guildName;
                    actor.setHost(host);
                    GameState.getInstance().characters[i] = host;
                }
                // Saved data is applied only after the array is filled, and only then is the
                // selection popup shown.
                new SaveManager().loadCharacters(GameState.getInstance().characters);
                MainMenuScreen.getInstance().addChild((PopupDialog) new CharacterSelect());
            }
            catch (Exception e) {}
            finally {
                DialogManager.getInstance().clearTimeout();
            }
        }
        else if (this.packetId == 1050113) {
            try {
                final byte result = dataInputStream.readByte();
                final String message = dataInputStream.readUTF();
                if (result == 1) {
                    // On success the first int becomes lastCharacterId, a short and a UTF string
                    // are skipped, and the second int is passed to sendPositionPacket.
                    GameState.getInstance().lastCharacterId = dataInputStream.readInt();
                    dataInputStream.readShort();
                    final int characterId = dataInputStream.readInt();
                    dataInputStream.readUTF();
                    PacketSender.sendPositionPacket(0, 0L, 0, characterId);
                }
                else {
                    MainMenuScreen.getInstance().addChild(new PopupDialog(GameTextTranslator.getInstance().translate("CREATE CHARACTER"), message));
                }
            }
            catch (Exception e) {
                // A read failure is shown to the player with the exception text appended.
                MainMenuScreen.getInstance().addChild(new PopupDialog(GameTextTranslator.getInstance().translate("CREATE CHARACTER"), "创建角色失败:" + e.toString()));
            }
            finally {
                DialogManager.getInstance().clearTimeout();
            }
        }
        else if (this.packetId == 1050369) {
            try {
                if (DialogManager.readMessage(dataInputStream, null)) {
                    final int characterId = dataInputStream.readInt();
                    new SaveManager().deleteCharacter(characterId);
                    for (byte i = 0; i < GameState.getInstance().characters.length; ++i) {
                        // Entries are matched by tile.id, and null slots are skipped. Only the
                        // first match is cleared before the method returns.
                        if (GameState.getInstance().characters[i] != null && GameState.getInstance().characters[i].tile.id == characterId) {
                            GameState.getInstance().characters[i] = null;

                            return;
                        }
                    }
                }

                return;
            }
            catch (IOException e) {}
            finally {
                DialogManager.getInstance().clearTimeout();
            }
        }
    }
}
