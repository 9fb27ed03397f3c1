/*
 * Decodes several server packets, chosen by the inherited packetId, and writes the results into
 * shared singletons such as GameState, SceneMap, ScreenManager, MessageQueue and DialogManager.
 * The largest branch switches maps: it reads player and scene settings, holds five byte blobs,
 * resets the scene, then rebuilds tiles, animations, object infos, units and a layer from those
 * blobs before pushing the game screen. readSceneData loads players and other entities section by
 * section and registers their ids per section, so that a later packet can release a group by that
 * section id. Other branches update timing and camera fields, or open a reward screen or a list
 * screen. Most read failures are caught and dropped, so a branch keeps whatever state it had
 * reached when the read failed.
 */
package unnamed;

import com.ixrenia.mmorpg.wog.DialogManager;
import com.ixrenia.mmorpg.wog.GameResources;
import com.ixrenia.mmorpg.wog.GameState;
import com.ixrenia.mmorpg.wog.PacketSender;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * Has no fields of its own; every branch reads its own layout from the stream and stores results
 * in singletons.
 */
public final class ServerPacketHandler extends PacketHandler {

    /**
     * An unmatched packetId reads nothing and changes nothing.
     */
    public final void handle(DataInputStream input) {
        if (packetId == 1050625) {
            try {
                // The title is set before the long rebuild, and the finally block closes the
                // current screen on every path, including after a swallowed error.
                ScreenManager.getInstance().setTitle("读取游戏世界配置");

                // Captured once and used after the branch to store mapId, whichever branch ran.
                GameState state = GameState.getInstance();
                int mapId;
                // The rest of the map data is read only when readMessage returns true; on false
                // nothing more is consumed from input.
                if (!DialogManager.readMessage(input, null)) {
                    // keep the current map when the server refused the switch
                    mapId = GameState.getInstance().selectedPlayer.gold;
                } else {
                    // Path and target are cleared before the switch, so movement begun on the
                    // previous map is not continued.
                    GameState.getInstance().selectedPlayer.tile.clearPath();
                    GameState.getInstance().selectedPlayer.tile.setTargetId(0L);
                    GameState.getInstance().menuOpen = false;
                    // A long that is read and discarded to keep the stream aligned.
                    input.readLong();
                    // Kept local until decoding succeeds and copied into mapId near the end of the
                    // branch.
                    int newMapId = input.readInt();
                    String mapName = input.readUTF();
                    // These GameState fields must be read in exactly this order. musicEnabled,
                    // soundEnabled, vibrateEnabled and isDirty each drive a notice or a
                    // restriction further down.
                    GameState.getInstance().score = input.readInt();
                    GameState.getInstance().combatMode = input.readByte();
                    GameState.getInstance().isDirty = input.readBoolean();
                    GameState.getInstance().soundEnabled = input.readBoolean();
                    GameState.getInstance().musicEnabled = input.readBoolean();
                    GameState.getInstance().autoFight = input.readBoolean();
                    GameState.getInstance().vibrateEnabled = input.readBoolean();

                    // Speed and the two status flags are applied to the focus actor and its
                    // PlayerData once that actor is known.
                    byte flowSpeed = input.readByte();
                    boolean stunned = input.readBoolean();
                    boolean slowed = input.readBoolean();

                    // Direction and tile position are applied to the focus actor with moveTo,
                    // before the scene is cleared.
                    byte dir = input.readByte();
                    short posX = input.readShort();
                    short posY = input.readShort();

                    // The instance is discarded and readByteArray is called statically, so
                    // creating it has no effect on the reads.
                    // Five length-prefixed blobs follow in this fixed order. They are decoded
                    // later, in a different order, once the scene has been reset.
                    byte[] unitData = StreamReader.readByteArray(input);
                    byte[] layoutData = StreamReader.readByteArray(input);
                    byte[] dropData = StreamReader.readByteArray(input);
                    byte[] objectData = StreamReader.readByteArray(input);
                    byte[] triggerData = StreamReader.readByteArray(input);
                    // Cleared first so entries from the previous map do not remain. The count is a
                    // signed byte, so a value above 127 reads as negative and the loop reads no
                    // entries.
                    GameState.getInstance().itemCache.clear();
                    byte transitionCount = input.readByte();

                    for (byte i = 0; i < transitionCount; ++i) {
                        // Each entry is an int key followed by a UTF string.
                        GameState.getInstance().itemCache.put(new Integer(input.readInt()), input.readUTF());
                    }

                    Actor actor;
                    // With no focus yet, the selected player's tile becomes the actor, a flags
                    // packet is sent and the view mode is picked. optionEnabled[20] wins over
                    // [15], so if both are false the mode is 1. An existing focus keeps its mode.
                    if ((actor = SceneMap.getInstance().getFocus()) == null) {
                        actor = GameState.getInstance().selectedPlayer.tile;
                        PacketSender.sendFlagsPacket();

                        if (GameState.getInstance().optionEnabled[20]) {
                            SceneMap.getInstance().mode = 2;
                        } else if (GameState.getInstance().optionEnabled[15]) {
                            SceneMap.getInstance().mode = 0;
                        } else {
                            SceneMap.getInstance().mode = 1;
                        }
                    }

                    // Position, direction and speed are set before stop so the actor stops at the
                    // new spot.
                    actor.moveTo(posX, posY);
                    actor.direction = dir;
                    actor.speed = flowSpeed;
                    // Assumes that the focus host is a PlayerData. The new map id, map name and
                    // flags are stored there.
                    PlayerData data = (PlayerData) actor.getHost();
                    data.mapId = newMapId;
                    data.mapName = mapName;
                    data.stunned = stunned;
                    data.slowed = slowed;
                    actor.stop();
                    SceneMap.getInstance().clear();
                    ResourceManager.getInstance().clearQueues();
                    // Blobs are decoded in the order layout, drops, object infos, units, triggers.
                    // Each is wrapped in its own stream and closed after use.
                    DataInputStream layoutStream = new DataInputStream(new ByteArrayInputStream(layoutData));
                    SceneMap.getInstance().loadTiles(layoutStream);
                    layoutStream.close();
                    // Besides the map's references, loadDrops also loads one fixed animation.
                    loadDrops(dropData);
                    loadObjects(objectData);
                    DataInputStream unitStream = new DataInputStream(new ByteArrayInputStream(unitData));
                    SceneMap.getInstance().loadObjects(unitStream);
                    unitStream.close();
                    DataInputStream triggerStream = new DataInputStream(new ByteArrayInputStream(triggerData));
                    SceneMap.getInstance().loadLayer(triggerStream);
                    triggerStream.close();
                    // Cleared here; readSceneData fills it again with units whose owner is the
                    // focus actor.
                    GameState.getInstance().iconCache.clear();
                    // clearAll empties the screen stack, so GameScreen is pushed onto an empty
                    // stack.
                    ScreenManager.getInstance().clearAll();
                    ScreenManager.getInstance().pushScreen(GameScreen.getInstance());
                    SceneMap.getInstance().setFocus(actor);
                    actor.rest();

                    // The follower is restored only when this map sets musicEnabled. Otherwise
                    // followerTile is cleared, so the follower does not come back on a later map
                    // either.
                    if (GameState.getInstance().musicEnabled && data.followerTile != null) {
                        PlayerData.setFollower(data, data.followerTile);
                    } else {
                        data.followerTile = null;
                    }

                    // The mount is restored whatever the flags say. If soundEnabled is false, the
                    // step further down calls setValue with (6, 0) and rests the actor again.
                    if (data.mountTile != null) {
                        PlayerData.setMount(data, data.mountTile);
                    }

                    // Emptied first so that only this map's notices show. Each combatMode from 0
                    // to 9 adds two lines, some of them with the map name in angle brackets (for
                    // example mode 3). Any other value adds nothing.
                    MessageQueue.getInstance().topMessages.removeAllElements();
                    if (GameState.getInstance().combatMode == 0) {
                        MessageQueue.getInstance().topMessages.addElement("您进入了安全区");
                        MessageQueue.getInstance().topMessages.addElement("强制开启和平模式");
                    } else if (GameState.getInstance().combatMode == 1) {
                        MessageQueue.getInstance().topMessages.addElement("您进入了<" + mapName + ">");
                        MessageQueue.getInstance().topMessages.addElement("强制开启善恶模式");
                    } else if (GameState.getInstance().combatMode == 2) {
                        MessageQueue.getInstance().topMessages.addElement("您进入了挣夺中的领地");
                        MessageQueue.getInstance().topMessages.addElement("强制开启英雄模式");
                    } else if (GameState.getInstance().combatMode == 3) {
                        MessageQueue.getInstance().topMessages.addElement("您进入了<" + mapName + ">");
                        MessageQueue.getInstance().topMessages.addElement("强制开启组队模式");
                    } else if (GameState.getInstance().combatMode == 4) {
                        MessageQueue.getInstance().topMessages.addElement("您进入了<" + mapName + ">");
                        MessageQueue.getInstance().topMessages.addElement("强制开启公会模式");
                    } else if (GameState.getInstance().combatMode == 5) {
                        MessageQueue.getInstance().topMessages.addElement("您进入了<" + mapName + ">");
                        MessageQueue.getInstance().topMessages.addElement("强制开启结盟模式");
                    } else if (GameState.getInstance().combatMode == 6) {
                        MessageQueue.getInstance().topMessages.addElement("您进入了<" + mapName + ">");
                        MessageQueue.getInstance().topMessages.addElement("强制开启自由模式");
                    } else if (GameState.getInstance().combatMode == 7) {
                        MessageQueue.getInstance().topMessages.addElement("您进入了混战区域");
                        MessageQueue.getInstance().topMessages.addElement("强制开启混乱模式");
                    } else if (GameState.getInstance().combatMode == 8) {
                        MessageQueue.getInstance().topMessages.addElement("您进入了<" + mapName + ">");
                        MessageQueue.getInstance().topMessages.addElement("强制开启灰名模式");
                    } else if (GameState.getInstance().combatMode == 9) {
                        MessageQueue.getInstance().topMessages.addElement("您进入了<" + mapName + ">");
                        MessageQueue.getInstance().topMessages.addElement("强制开启红名模式");
                    }

                    // An extra line is added when isDirty is set.
                    if (GameState.getInstance().isDirty) {
                        MessageQueue.getInstance().topMessages.addElement("您进入了副本地图");
                    }

                    // Each disallowed feature adds its own notice line after the mode lines.
                    if (!GameState.getInstance().musicEnabled) {
                        MessageQueue.getInstance().topMessages.addElement("当前场景不允许召唤神使");
                    }

                    if (!GameState.getInstance().soundEnabled) {
                        data.setValue((byte) 6, (short) 0);
                        MessageQueue.getInstance().topMessages.addElement("当前场景不允许使用坐骑");
                        actor.rest();
                    }

                    if (!GameState.getInstance().vibrateEnabled) {
                        MessageQueue.getInstance().topMessages.addElement("不允许在当前场景内复活");
                    }

                    // mapId changes only on this path. On the refused path it already holds the
                    // current value.
                    mapId = newMapId;
                }
                // Written on both paths. On the refused path it writes back the value just read
                // from the same field.
                state.selectedPlayer.gold = mapId;

                (new SaveManager()).savePlayer();
                // npcCache maps a map id to a short[] target whose x and y are at [0] and [1].
                // With no entry for the current map, the cache is cleared, the focus stops and
                // blocked is false. If isBlocked returns true for the target, blocked becomes true
                // and only that entry is removed. Otherwise blocked is false, the cache is cleared
                // and a popup is shown.
                if (GameState.getInstance().npcCache.size() > 0) {
                    short[] target;
                    if ((target = (short[]) GameState.getInstance().npcCache.get(new Integer(GameState.getInstance().selectedPlayer.gold))) == null) {
                        GameState.getInstance().npcCache.clear();
                        SceneMap.getInstance().getFocus().stop();
                        ((PlayerData) SceneMap.getInstance().getFocus().getHost()).blocked = false;
                    } else if (SceneMap.getInstance().isBlocked((int) target[0], (int) target[1])) {
                        ((PlayerData) SceneMap.getInstance().getFocus().getHost()).blocked = true;
                        GameState.getInstance().npcCache.remove(new Integer(GameState.getInstance().selectedPlayer.gold));
                    } else {
                        ((PlayerData) SceneMap.getInstance().getFocus().getHost()).blocked = false;
                        GameState.getInstance().npcCache.clear();
                        GameState.getInstance().npcCache.remove(new Integer(GameState.getInstance().selectedPlayer.gold));
                        DialogManager.getInstance().push(new PopupDialog("提示", "寻径失败，找不到目的地或者不可到达。"));
                    }
                }

                // Every slot is nulled on both the success and the refused path.
                for (byte i = 0; i < GameState.getInstance().characters.length; ++i) {
                    GameState.getInstance().characters[i] = null;
                }
            } catch (Error e) {
            } catch (Exception e) {
            } finally {
                // Runs even after an Error or Exception is swallowed. If the focus host's hp is
                // zero or below, a ReviveMenu is pushed before closeCurrent runs.
                Actor focus;
                PlayerData focusData;
                if ((focus = SceneMap.getInstance().getFocus()) != null && (focusData = (PlayerData) focus.getHost()).hp <= 0) {
                    ReviveMenu menu = ReviveMenu.getInstance();
                    ScreenManager.getInstance().pushScreen(menu);
                }

                ScreenManager.getInstance().closeCurrent();
            }

        } else if (packetId == 1052673) {
            // Sections of players and entities; see readSceneData.
            readSceneData(input);
        } else if (packetId == 2177025) {
            try {
                // A status byte of 1 is followed by the group id that readSceneData passed to
                // registerGroup. Only IOException is caught here.
                if (input.readByte() == 1) {
                    SceneMap.getInstance().releaseGroup(input.readInt());
                }
            } catch (IOException e) {
            }
        } else if (packetId == 2177281) {
            try {
                byte result = input.readByte();
                if (result == 1) {
                    // lastSyncTime records the local clock when the packet was read, so later code
                    // can measure elapsed time from it.
                    GameState.getInstance().weatherType = input.readShort();
                    GameState.getInstance().lastSyncTime = System.currentTimeMillis();
                    GameState.getInstance().cameraX = input.readInt();
                    GameState.getInstance().cameraY = input.readInt();
                    // Seconds are multiplied by 1000 in int arithmetic, so 30 becomes 30000.
                    // Values above 2147483 overflow.
                    GameState.getInstance().lastLoadTime = input.readInt() * 1000;
                    GameState.getInstance().mapWidth = input.readInt();
                    GameState.getInstance().mapHeight = input.readInt();
                    GameState.getInstance().scale = input.readByte();
                    GameState.getInstance().zoomLevel = input.readInt();
                    GameState.getInstance().offsetX = input.readInt();
                }
            } catch (Exception e) {
            }
        } else if (packetId == 2179073) {
            try {
                // On false the method returns early, but the finally block still clears the dialog
                // timeout. On true the camera fields are reset to 0.
                if (!DialogManager.readMessage(input, null)) {
                    return;
                }

                GameState.getInstance().cameraX = 0;
                GameState.getInstance().cameraY = 0;
            } catch (Exception e) {
            } finally {
                DialogManager.getInstance().clearTimeout();
            }

        } else if (packetId == 2179329) {
            try {
                byte result = input.readByte();
                if (result == 1) {
                    // A short that is read and discarded.
                    input.readShort();
                    GameState.getInstance().levelCap = input.readInt();
                    // The value is converted from seconds to milliseconds in int arithmetic, as
                    // with lastLoadTime.
                    GameState.getInstance().serverTime = input.readInt() * 1000;
                    GameState.getInstance().portraitId = input.readInt();
                    // The screen is pushed only when the status byte is 1.
                    OfflineRewardScreen screen = new OfflineRewardScreen((byte) 2);
                    ScreenManager.getInstance().pushScreen(screen);
                }
            } catch (Exception e) {
            }
        } else if (packetId == 2179585) {
            try {
                if (DialogManager.readMessage(input, null)) {
                    // levelCap is reset to 0 only when readMessage returns true.
                    GameState.getInstance().levelCap = 0;
                }
            } catch (Exception e) {
            }

        } else if (packetId == 2189313) {
            readItemList(input);
        }
    }

    /**
     * A status byte of 1 is followed by a short count and that many records, which become Quest
     * objects with status 0. They are shown in a PathFindScreen. A count of zero or below still
     * pushes the screen with an empty list. The timeout is cleared on every path, including a
     * non-1 status or a read failure.
     */
    private static void readItemList(DataInputStream input) {
        try {
            if (input.readByte() == 1) {
                Vector quests = new Vector();
                short count = input.readShort();

                for (short i = 0; i < count; ++i) {
                    Quest quest;
                    (quest = new Quest()).status = 0;
                    quest.id = input.readInt();
                    quest.displayType = input.readByte();
                    quest.name = input.readUTF();
                    quest.level = input.readByte();
                    quest.flags = input.readShort();
                    quest.description = input.readUTF();
                    quests.addElement(quest);
                }

                PathFindScreen screen = new PathFindScreen(quests);
                ScreenManager.getInstance().pushScreen(screen);
            }
        } catch (Exception e) {
        } finally {
            DialogManager.getInstance().clearTimeout();
        }

    }

    /**
     * After a status byte of 1, each section carries two blobs, spells, players and entities, and
     * its ids are registered at the end of the section. A failure part-way leaves the earlier
     * sections registered and the current section's actors placed but not registered.
     */
    private static void readSceneData(DataInputStream input) {
        try {
            if (input.readByte() != 1) {
                return;
            }
            byte sectionCount = input.readByte();

            for (byte section = 0; section < sectionCount; ++section) {
                int sectionId = input.readInt();
                byte[] dropData = StreamReader.readByteArray(input);
                byte[] objectData = StreamReader.readByteArray(input);
                // Empty blobs are skipped here, while the map switch always loads its blobs.
                if (dropData.length > 0) {
                    loadDrops(dropData);
                }

                if (objectData.length > 0) {
                    loadObjects(objectData);
                }

                // The spell count is a signed byte, so values above 127 read as negative and no
                // spells are read.
                byte spellCount = input.readByte();
                for (short i = 0; i < spellCount; ++i) {
                    Spell spell;
                    StreamReader.readSpell(spell = new Spell(), input);
                    // Spells are cached before players are read, so the buff lookups further down
                    // can find them in spriteCache.
                    SceneMap.getInstance().spriteCache.put(spell);
                }

                short playerCount = input.readShort();
                // Collects the ids of both players and entities, so that one group covers both
                // lists.
                Vector actorIds = new Vector();

                for (short i = 0; i < playerCount; ++i) {
                    long id = input.readLong();
                    actorIds.addElement(new Long(id));
                    short typeId = input.readShort();
                    String guildName = input.readUTF();
                    String name = input.readUTF();
                    String title = input.readUTF();
                    byte gender = input.readByte();
                    byte overlayFlag = input.readByte();
                    boolean teamLeader = input.readBoolean();
                    boolean vip = input.readBoolean();
                    boolean guildLeader = input.readBoolean();
                    short rank = input.readShort();
                    byte job = input.readByte();
                    byte pkState = input.readByte();
                    byte actionState = input.readByte();
                    // An unused byte that is read to keep alignment.
                    input.readByte();
                    long ownerId = input.readLong();
                    short level = input.readShort();
                    short weaponId = input.readShort();
                    byte speed = input.readByte();
                    boolean stunned = input.readBoolean();
                    boolean slowed = input.readBoolean();
                    short headId = input.readShort();
                    short bodyId = input.readShort();
                    short x = input.readShort();
                    short y = input.readShort();
                    int hp = input.readInt();
                    int maxHp = input.readInt();
                    int mp = input.readInt();
                    int maxMp = input.readInt();
                    // Indexed later by the selected player's faction to choose the name style.
                    boolean[] factionFlags = OutgoingPacket.readFlags(input);
                    // The length is a signed byte. A negative value makes the array allocation
                    // throw, which the outer catch swallows, ending the whole parse.
                    int[] buffIds = new int[input.readByte()];

                    for (byte j = 0; j < buffIds.length; ++j) {
                        buffIds[j] = input.readInt();
                    }

                    int companionId = input.readInt();
                    String companionName = null;
                    int companionLevel = 0;
                    byte companionRank = 0;
                    short companionSkin = 0;
                    // The four companion fields are present only when companionId is positive.
                    // Zero or negative leaves the defaults and reads nothing more.
                    if (companionId > 0) {
                        companionName = input.readUTF();
                        companionLevel = input.readInt();
                        companionRank = input.readByte();
                        companionSkin = input.readShort();
                    }

                    // waypoints are consumed from the stream but not used
                    byte waypointCount;
                    // Stored as x,y pairs at even and odd indices, so 3 waypoints take 6 shorts.
                    short[] waypoints = new short[(waypointCount = input.readByte()) << 1];
                    for (int j = 0; j < waypointCount; ++j) {
                        waypoints[j << 1] = input.readShort();
                        waypoints[(j << 1) + 1] = input.readShort();
                    }

                    // The object info is looked up by the negated typeId, which is also passed to
                    // setOriginX. For example, typeId 12 gives -12.
                    Cooldown sprite;
                    (sprite = SceneMap.getInstance().getObjectInfo((short) (-typeId))).tick();
                    Actor actor;
                    (actor = new Actor(sprite, x, y, overlayFlag == 1)).setOriginX((short) (-typeId));
                    actor.id = id;
                    actor.speed = speed;
                    PlayerData data;
                    (data = new PlayerData()).type = 1;
                    data.speed = actor.speed;
                    data.level = level;
                    data.vip = vip;
                    data.invisible = true;
                    data.title = title;
                    data.headId = headId;
                    data.bodyId = bodyId;
                    data.typeId = typeId;
                    data.name = name;
                    // Fields are copied under other names: gender goes to variant, job to rank,
                    // rank to power and pkState to kind.
                    data.variant = gender;
                    data.rank = job;
                    data.guildName = guildName;
                    data.teamLeader = teamLeader;
                    data.guildLeader = guildLeader;
                    data.power = rank;
                    data.kind = pkState;
                    data.hp = hp;
                    data.maxHp = maxHp;
                    data.mp = mp;
                    data.maxMp = maxMp;
                    data.weaponId = weaponId;
                    data.stunned = stunned;
                    data.slowed = slowed;
                    data.hostileFactions = factionFlags;

                    // Assumes spellIds holds at least as many slots as buffIds. Each buff's cached
                    // Spell records the current time under this actor's id.
                    for (byte j = 0; j < buffIds.length; ++j) {
                        data.spellIds[j] = buffIds[j];
                        ((Spell) SceneMap.getInstance().spriteCache.get(data.spellIds[j])).cooldowns.put(
                                new Long(id), new Long(System.currentTimeMillis()));
                    }

                    // The companion values are stored in the teamId, teamName, timer,
                    // transportMode and requiredLevel fields.
                    data.teamId = companionId;
                    data.teamName = companionName;
                    data.timer = companionLevel;
                    data.transportMode = companionRank;
                    data.requiredLevel = companionSkin;
                    // ownerId becomes the actor's target id. Units owned by the focus actor are
                    // also indexed in iconCache by their own id.
                    actor.setTargetId(ownerId);
                    if (ownerId == SceneMap.getInstance().getFocus().id) {
                        GameState.getInstance().iconCache.put(new Long(id), data);
                    }

                    actor.setHost(data);
                    // enemyStyle is used only when a selected player exists and its faction's flag
                    // is false. Otherwise allyStyle is used.
                    if (GameState.getInstance().selectedPlayer != null && !data.hostileFactions[GameState.getInstance().selectedPlayer.faction]) {
                        actor.nameStyle = GameResources.enemyStyle;
                    } else {
                        actor.nameStyle = GameResources.allyStyle;
                    }

                    // Actors marked fixed go through addEntity, all others through placeEntity.
                    if (!actor.fixed) {
                        SceneMap.getInstance().placeEntity(actor);
                    } else {
                        SceneMap.getInstance().addEntity(actor);
                    }

                    actor.rest();
                    // rest is called first, then states 2 and 4 mark the player as dead.
                    if (actionState == 2 || actionState == 4) {
                        actor.kill();
                    }
                }

                // A simpler record for non-player entities, which get a SceneEntity host instead
                // of PlayerData.
                short entityCount = input.readShort();
                for (short i = 0; i < entityCount; ++i) {
                    long id = input.readLong();
                    actorIds.addElement(new Long(id));
                    short typeId = input.readShort();
                    String name = input.readUTF();
                    byte overlayFlag = input.readByte();
                    byte level = input.readByte();
                    // Two unused bytes that are read to keep alignment.
                    input.readByte();
                    input.readByte();
                    byte actionState = input.readByte();
                    boolean hostile = input.readBoolean();
                    short x = input.readShort();
                    short y = input.readShort();
                    int companionId = input.readInt();
                    String companionName = null;
                    int companionLevel = 0;
                    byte companionRank = 0;
                    short companionSkin = 0;
                    if (companionId > 0) {
                        companionName = input.readUTF();
                        companionLevel = input.readInt();
                        companionRank = input.readByte();
                        companionSkin = input.readShort();
                    }

                    Cooldown sprite;
                    (sprite = SceneMap.getInstance().getObjectInfo((short) (-typeId))).tick();
                    Actor actor;
                    (actor = new Actor(sprite, x, y, overlayFlag == 1)).setOriginX((short) (-typeId));
                    actor.id = id;
                    SceneEntity entity;
                    (entity = new SceneEntity()).typeId = typeId;
                    entity.hostile = hostile;
                    entity.name = name;
                    entity.level = level;
                    entity.state = actionState;
                    // The companion values go to hideCount, label, hp and kind.
                    entity.hideCount = companionId;
                    entity.label = companionName;
                    entity.hp = companionLevel;
                    entity.kind = companionRank;
                    entity.level = companionSkin;
                    actor.setHost(entity);
                    if (!actor.fixed) {
                        SceneMap.getInstance().placeEntity(actor);
                    } else {
                        SceneMap.getInstance().addEntity(actor);
                    }

                    // For these entities only state 2 calls kill; state 4 does not, unlike
                    // players.
                    if (entity.state == 2) {
                        actor.kill();
                    }
                }

                // The Vector holds Long objects, which are converted to a primitive array through
                // their string form.
                long[] ids = new long[actorIds.size()];
                for (int i = 0; i < actorIds.size(); ++i) {
                    ids[i] = Long.parseLong(actorIds.elementAt(i).toString());
                }

                // The section id becomes the group key that the release branch of handle later
                // passes to releaseGroup.
                SceneMap.getInstance().registerGroup(sectionId, ids);
            }
        } catch (Exception e) {
        }

    }

    /**
     * Every call reloads the same animation under id 32767 (Short.MAX_VALUE) after the blob's
     * references, so both map loads and section loads get it.
     */
    private static void loadDrops(byte[] data) throws IOException {
        DataInputStream stream = new DataInputStream(new ByteArrayInputStream(data));
        SceneMap.getInstance().loadAnimationRefs(stream);
        stream.close();
        SceneMap.getInstance().loadAnimationFromPath((short) 32767, "/animations/map/fixities/xiangzi");
    }

    /**
     * Hands the blob to SceneMap.loadObjectInfos and closes the stream afterwards; read errors
     * propagate to the caller.
     */
    private static void loadObjects(byte[] data) throws IOException {
        DataInputStream stream = new DataInputStream(new ByteArrayInputStream(data));
        SceneMap.getInstance().loadObjectInfos(stream);
        stream.close();
    }
}
