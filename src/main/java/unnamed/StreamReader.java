/*
 * Static decoders that read game records from a DataInputStream in a fixed field order and fill
 * Item2, Quest, Spell, BagItem, ItemInfo and RosterEntry objects. Each method consumes exactly the
 * bytes its record takes, so callers can chain them on one stream. The field order must match the
 * sender byte for byte, because reading one field out of turn shifts every field after it. Lists
 * are prefixed with a count, usually one signed byte. Integers packed as decimal digits are turned
 * into boolean flag arrays.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class StreamReader {
    public static byte[] readByteArray(DataInputStream dataInputStream) throws IOException {
        // The length is an int prefix read just before the payload; readBytes rejects negative
        // values.
        return readBytes(dataInputStream, dataInputStream.readInt());
    }

    // Reads exactly length bytes, growing the buffer only as data arrives.
    private static byte[] readBytes(DataInputStream dataInputStream, int length) throws IOException {
        if (length < 0) {
            throw new IOException("negative length: " + length);
        }
        final byte[] chunk = new byte[Math.min(length, 8192)];
        // The output buffer starts at the chunk size and grows as bytes are written.
        final ByteArrayOutputStream out = new ByteArrayOutputStream(chunk.length);
        int remaining = length;
        while (remaining > 0) {
            // With a length above zero, read blocks for at least one byte or returns -1, so n is
            // never 0 here and each pass makes progress.
            final int n = dataInputStream.read(chunk, 0, Math.min(chunk.length, remaining));
            if (n < 0) {
                throw new EOFException();
            }
            out.write(chunk, 0, n);
            remaining -= n;
        }
        return out.toByteArray();
    }

    /**
     * Reads a list of additions and then a list of removals by id. With a null playerData the
     * bytes are still consumed so the stream stays aligned. A negative count byte skips its loop.
     */
    public static void readObjectList(DataInputStream dataInputStream, PlayerData playerData) throws IOException {
        int count = dataInputStream.readByte();
        for (byte b = 0; b < count; ++b) {
            final long id = dataInputStream.readLong();
            final int value = dataInputStream.readInt();
            final BagItem entry = new BagItem();
            entry.itemId = id;
            entry.setIconId(value);
            if (playerData != null) {
                playerData.pendingMoves.addElement(entry);
            }
        }
        for (int removeCount = dataInputStream.readByte(), j = 0; j < removeCount; ++j) {
            final long removedId = dataInputStream.readLong();
            if (playerData != null) {
                for (int i = 0; i < playerData.pendingMoves.size(); ++i) {
                    final BagItem entry = (BagItem) playerData.pendingMoves.elementAt(i);
                    if (entry.itemId == removedId) {
                        // Decrementing i after a removal revisits the element that shifted into
                        // its place, so every entry with that id is removed, not just the first.
                        playerData.pendingMoves.removeElementAt(i--);
                    }
                }
            }
        }
    }

    /**
     * Common fields come first for every kind. Then kind 0 reads the long extended block, kind 1
     * reads four use fields, and kind 2 reads a scroll power and one effect. Any other kind stops
     * after the common fields.
     */
    public static Item2 readGameObject(DataInputStream inputStream) throws IOException {
        final int id = inputStream.readInt();
        final byte kind = inputStream.readByte();
        final int templateId = inputStream.readInt();
        final Item2 gameObject = new Item2(kind, id, templateId);
        // readUTF reads a two-byte length and then modified UTF-8, so each string is
        // self-delimiting.
        gameObject.name = inputStream.readUTF();
        gameObject.subtitle = inputStream.readUTF();
        gameObject.detail = inputStream.readUTF();
        gameObject.bound = inputStream.readBoolean();
        gameObject.bindType = inputStream.readByte();
        gameObject.tradeMode = inputStream.readByte();
        gameObject.level = inputStream.readShort();
        gameObject.requiredLevel = inputStream.readShort();
        gameObject.maxRequiredLevel = inputStream.readShort();
        gameObject.quality = inputStream.readByte();
        gameObject.count = inputStream.readShort();
        // Each decimal digit is a 1-based class index.
        final int classDigits = inputStream.readInt();
        // Example: 312 sets suitableClasses[2], [0] and [1]. Zero or a negative value sets no
        // class flags.
        if (classDigits > 0) {
            final char[] charArray = String.valueOf(classDigits).toCharArray();
            for (int i = 0; i < charArray.length; ++i) {
                gameObject.suitableClasses[Integer.parseInt(String.valueOf(charArray[i])) - 1] = true;
            }
        }
        gameObject.bonusValue = inputStream.readInt();
        gameObject.unlocked = inputStream.readBoolean();
        gameObject.currencyType = inputStream.readByte();
        gameObject.price = inputStream.readInt();
        gameObject.discount = inputStream.readShort();
        gameObject.autoUse = inputStream.readBoolean();
        if (kind == 0) {
            gameObject.rank = inputStream.readByte();
            gameObject.rankValue = inputStream.readShort();
            gameObject.isLocked = inputStream.readBoolean();
            gameObject.wearCount = inputStream.readByte();
            gameObject.reforgeLevel = inputStream.readByte();
            gameObject.currentDurability = inputStream.readShort();
            gameObject.maxDurability = inputStream.readShort();
            gameObject.enhanceBonus = inputStream.readByte();
            gameObject.sockets = inputStream.readByte();
            gameObject.filledSlots = inputStream.readByte();
            gameObject.slotCount = inputStream.readByte();
            gameObject.moveTier = inputStream.readByte();
            gameObject.stackLimit = inputStream.readShort();
            gameObject.stackCount = inputStream.readShort();
            // The count byte sizes the sub-item array. Each sub-item is its own short record,
            // wrapped in an EffectEntry with the fixed key 10001.
            gameObject.subItems = new EffectEntry[inputStream.readByte()];
            for (int n = 0; n < gameObject.subItems.length; ++n) {
                // Sub-item wire order is kind byte, id, template id, name, one effect read as
                // byte, int and byte, wear level, and finally the merge flag.
                gameObject.subItems[n] = new EffectEntry(10001L, new Item2(inputStream.readByte(), inputStream.readInt(), inputStream.readInt()));
                gameObject.subItems[n].item.name = inputStream.readUTF();
                gameObject.subItems[n].item.allocateEffects((short) 1);
                gameObject.subItems[n].item.addEffect(inputStream.readByte(), inputStream.readInt(), inputStream.readByte());
                gameObject.subItems[n].item.wearLevel = inputStream.readShort();
                // Each sub-item flagged mergeable adds one to the parent's tradeCount.
                if ((gameObject.subItems[n].item.canMerge = inputStream.readBoolean())) {
                    final Item2 item2 = gameObject;
                    ++item2.tradeCount;
                }
            }
            final Vector<Byte> slotKindList = new Vector<>();
            final Vector<Integer> slotValueList = new Vector<>();
            // Every slot record is read to keep the stream aligned, but only those whose trailing
            // boolean is true are kept, in parallel kind and value lists.
            for (int slotTotal = inputStream.readByte(), j = 0; j < slotTotal; ++j) {
                final byte slotKind = inputStream.readByte();
                final int slotValue = inputStream.readInt();
                if (inputStream.readBoolean()) {
                    slotKindList.addElement(new Byte(slotKind));
                    slotValueList.addElement(new Integer(slotValue));
                }
            }
            // When none are kept, slotKinds and slotValues keep whatever Item2 gave them.
            // Otherwise both arrays have the same length, and index k pairs a kind with its value.
            if (slotKindList.size() > 0) {
                gameObject.slotKinds = new byte[slotKindList.size()];
                gameObject.slotValues = new int[gameObject.slotKinds.length];
                for (int k = 0; k < slotKindList.size(); ++k) {
                    gameObject.slotKinds[k] = (byte) slotKindList.elementAt(k);
                    gameObject.slotValues[k] = (int) slotValueList.elementAt(k);
                }
            }
        } else if (kind == 1) {
            gameObject.equipType = inputStream.readByte();
            gameObject.maxUses = inputStream.readInt();
            gameObject.usesLeft = inputStream.readInt();
            gameObject.cooldownMillis = inputStream.readInt();
        } else if (kind == 2) {
            gameObject.scrollPower = inputStream.readShort();
            // Scrolls carry a single effect, read as a byte, an int and a byte, with room
            // allocated before it is added.
            gameObject.allocateEffects((short) 1);
            gameObject.addEffect(inputStream.readByte(), inputStream.readInt(), inputStream.readByte());
        }
        return gameObject;
    }

    /**
     * Each record builds a Quest and adds it to the bag's active list. A null playerData still
     * reads every field, and a negative count byte reads none.
     */
    public static void readRecords(final DataInputStream dataInputStream, final PlayerData playerData) throws IOException {
        final int count = dataInputStream.readByte();
        for (int i = 0; i < count; ++i) {
            final Quest quest = new Quest();
            quest.index = dataInputStream.readInt();
            quest.name = dataInputStream.readUTF();
            quest.displayType = dataInputStream.readByte();
            quest.category = dataInputStream.readByte();
            quest.level = dataInputStream.readShort();
            quest.requiredLevel = dataInputStream.readShort();
            quest.guildLevel = dataInputStream.readByte();
            quest.reputationType = dataInputStream.readByte();
            quest.reputationNeeded = dataInputStream.readByte();
            quest.completedTimes = dataInputStream.readByte();
            quest.maxTimes = dataInputStream.readByte();
            quest.marriageCondition = dataInputStream.readByte();
            quest.requiresMarried = dataInputStream.readBoolean();
            quest.needsTeam = dataInputStream.readBoolean();
            quest.teamSize = dataInputStream.readByte();
            quest.teamGender = dataInputStream.readByte();
            if (playerData != null) {
                playerData.bag.addActive(quest);
            }
        }
    }

    /**
     * Six count-prefixed sections follow in a fixed order: item id/count pairs, stat id/value
     * pairs, reward items, optional items, activity id/value pairs and activity items. A negative
     * count byte makes the array allocation throw NegativeArraySizeException.
     */
    public static void readRecordArrays(final Quest quest, final DataInputStream dataInputStream) throws IOException {
        final int itemIdCount = dataInputStream.readByte();
        quest.rewardItemIds = new byte[itemIdCount];
        quest.rewardItemCounts = new int[itemIdCount];
        // Byte loop counters suffice because a count from readByte never exceeds 127.
        for (byte b = 0; b < itemIdCount; ++b) {
            quest.rewardItemIds[b] = dataInputStream.readByte();
            quest.rewardItemCounts[b] = dataInputStream.readInt();
        }
        final int statCount = dataInputStream.readByte();
        quest.rewardStatIds = new byte[statCount];
        quest.rewardStatValues = new int[statCount];
        for (byte b2 = 0; b2 < statCount; ++b2) {
            quest.rewardStatIds[b2] = dataInputStream.readByte();
            quest.rewardStatValues[b2] = dataInputStream.readInt();
        }
        final int rewardItemCount = dataInputStream.readByte();
        quest.rewardItems = new Item2[rewardItemCount];
        quest.rewardItemAmounts = new short[rewardItemCount];
        for (byte b3 = 0; b3 < rewardItemCount; ++b3) {
            // Wire order is id, kind, template id, name, amount, quality. The amount sits between
            // name and quality and goes into the parallel amounts array rather than onto the item.
            final int id = dataInputStream.readInt();
            final byte kind = dataInputStream.readByte();
            final int templateId = dataInputStream.readInt();
            final Item2 item = new Item2(kind, id, templateId);
            item.name = dataInputStream.readUTF();
            final short amount = dataInputStream.readShort();
            item.quality = dataInputStream.readByte();
            quest.rewardItems[b3] = item;
            quest.rewardItemAmounts[b3] = amount;
        }
        // Optional items use the same record layout as reward items.
        final int optionalCount = dataInputStream.readByte();
        quest.optionalItems = new Item2[optionalCount];
        quest.optionalItemAmounts = new short[optionalCount];
        for (byte b4 = 0; b4 < optionalCount; ++b4) {
            final int id = dataInputStream.readInt();
            final byte kind = dataInputStream.readByte();
            final int templateId = dataInputStream.readInt();
            final Item2 item = new Item2(kind, id, templateId);
            item.name = dataInputStream.readUTF();
            final short amount = dataInputStream.readShort();
            item.quality = dataInputStream.readByte();
            quest.optionalItems[b4] = item;
            quest.optionalItemAmounts[b4] = amount;
        }
        final int activityCount = dataInputStream.readByte();
        quest.activityRewardIds = new byte[activityCount];
        quest.activityRewardValues = new int[activityCount];
        for (byte b5 = 0; b5 < activityCount; ++b5) {
            quest.activityRewardIds[b5] = dataInputStream.readByte();
            quest.activityRewardValues[b5] = dataInputStream.readInt();
        }
        final int activityItemCount = dataInputStream.readByte();
        quest.activityRewardItems = new Item2[activityItemCount];
        quest.activityRewardAmounts = new short[activityItemCount];
        // Activity items repeat that same layout.
        for (byte b6 = 0; b6 < activityItemCount; ++b6) {
            final int id = dataInputStream.readInt();
            final byte kind = dataInputStream.readByte();
            final int templateId = dataInputStream.readInt();
            final Item2 item = new Item2(kind, id, templateId);
            item.name = dataInputStream.readUTF();
            final short amount = dataInputStream.readShort();
            item.quality = dataInputStream.readByte();
            quest.activityRewardItems[b6] = item;
            quest.activityRewardAmounts[b6] = amount;
        }
    }

    /**
     * Java evaluates arguments left to right, so the reads inside each setter call consume fields
     * in parameter order. Reordering the arguments would change the wire format.
     */
    public static void readRecordDetails(final Quest quest, final DataInputStream dataInputStream) throws IOException {
        quest.visible = dataInputStream.readBoolean();
        quest.requiredChoice = dataInputStream.readShort();
        // The extra text is on the wire only when requiredChoice is non-zero.
        if (quest.requiredChoice != 0) {
            quest.extraText = dataInputStream.readUTF();
        }
        final byte monsterCount = dataInputStream.readByte();
        // Each init call gets the count before the setters index into it, from 0 up to count minus
        // one.
        quest.initMonsters(monsterCount);
        for (byte b = 0; b < monsterCount; ++b) {
            quest.setMonster(b, dataInputStream.readShort(), dataInputStream.readUTF(), dataInputStream.readShort(), dataInputStream.readShort());
        }
        final byte itemCount = dataInputStream.readByte();
        quest.initItems(itemCount);
        for (byte b2 = 0; b2 < itemCount; ++b2) {
            quest.setItem(b2, dataInputStream.readInt(), dataInputStream.readUTF(), dataInputStream.readByte(), dataInputStream.readShort(), dataInputStream.readShort());
            final short choice;
            // A positive choice is followed by its text; zero or a negative value means no text
            // follows.
            if ((choice = dataInputStream.readShort()) > 0) {
                quest.setChoice(b2, choice, dataInputStream.readUTF());
            }
        }
        final byte npcCount = dataInputStream.readByte();
        quest.initNpcs(npcCount);
        for (byte b3 = 0; b3 < npcCount; ++b3) {
            quest.setNpc(b3, dataInputStream.readShort(), dataInputStream.readUTF(), dataInputStream.readBoolean());
        }
    }

    /**
     * An id of 0 means no spell follows, so nothing else is read and the Spell is left untouched.
     */
    public static void readSpell(final Spell spell, final DataInputStream dataInputStream) throws IOException {
        final int id;
        if ((id = dataInputStream.readInt()) != 0) {
            spell.effectId = dataInputStream.readInt();
            spell.level = dataInputStream.readByte();
            spell.setIconId(dataInputStream.readInt());
            ((Combatant) spell).level = id;
            spell.name = dataInputStream.readUTF();
            spell.manaCost = dataInputStream.readShort();
            spell.range = dataInputStream.readShort();
            final int filterDigits;
            if ((filterDigits = dataInputStream.readInt()) > 0) {
                // Each decimal digit is a 0-based filter index.
                final char[] charArray = String.valueOf(filterDigits).toCharArray();
                for (int i = 0; i < charArray.length; ++i) {
                    // Example: 20 sets targetFilters[2] and targetFilters[0].
                    spell.targetFilters[Integer.parseInt(String.valueOf(charArray[i]))] = true;
                }
            }
            // Cast time arrives in whole seconds and is kept in milliseconds, so 3 becomes 3000.
            spell.castTime = dataInputStream.readByte() * 1000;
            // Only the byte value 1 means auto-target; any other value gives false.
            spell.autoTarget = (dataInputStream.readByte() == 1);
            spell.damage = dataInputStream.readShort();
            spell.hitCount = dataInputStream.readByte();
            spell.power = dataInputStream.readShort();
            spell.element = dataInputStream.readByte();
            spell.defense2 = dataInputStream.readShort();
            spell.priority = dataInputStream.readByte();
            // Cooldown is sent in whole seconds and scaled to milliseconds before it is passed on.
            spell.setCooldown((long) (dataInputStream.readShort() * 1000));
            // The server sends the remaining cooldown; store the moment it started.
            final long elapsed = spell.cooldown - dataInputStream.readShort() * 1000;
            // Example: a 10 s cooldown with 4 s left gives an elapsed value of 6000, so the stored
            // start is now minus 6000 and 4000 ms remain. The entry is keyed by the id of
            // SceneMap's current focus, so a focus must exist before this runs.
            spell.cooldowns.put(new Long(SceneMap.getInstance().getFocus().id), new Long(System.currentTimeMillis() - elapsed));
        }
    }

    /**
     * Returns null when the leading id is 0, reading nothing more. Otherwise it builds a kind-1
     * item whose template id follows next on the wire.
     */
    public static Item2 readOptionalGameObject(final DataInputStream dataInputStream) throws IOException {
        final int id;
        if ((id = dataInputStream.readInt()) != 0) {
            final Item2 item = new Item2((byte) 1, id, dataInputStream.readInt());
            item.name = dataInputStream.readUTF();
            final int maskDigits;
            if ((maskDigits = dataInputStream.readInt()) > 0) {
                final char[] charArray = String.valueOf(maskDigits).toCharArray();
                for (int i = 0; i < charArray.length; ++i) {
                    // Digits here are 0-based indices, as with the spell filters, unlike the
                    // 1-based class digits in readGameObject.
                    item.targetMask[Integer.parseInt(String.valueOf(charArray[i]))] = true;
                }
            }
            item.actionKind = dataInputStream.readByte();
            item.actionSubtype = dataInputStream.readByte();
            item.usesLeft = dataInputStream.readInt();
            // The value is subtracted unscaled from the current time to reconstruct the last use.
            // cooldownMillis, by contrast, arrives in seconds and is multiplied by 1000.
            item.lastUseTime = System.currentTimeMillis() - dataInputStream.readInt();
            item.cooldownMillis = dataInputStream.readInt() * 1000;
            return item;
        }
        return null;
    }

    public static ItemInfo readItemInfo(final DataInputStream dataInputStream) throws IOException {
        final ItemInfo itemInfo = new ItemInfo();
        itemInfo.itemId = dataInputStream.readInt();
        itemInfo.itemName = dataInputStream.readUTF();
        itemInfo.stackLimit = dataInputStream.readInt();
        itemInfo.quantity = dataInputStream.readInt();
        itemInfo.slotIndex = dataInputStream.readInt();
        return itemInfo;
    }

    /**
     * Reads the long key first, then a short item record.
     */
    public final EffectEntry readEffectEntry(final DataInputStream dataInputStream) throws IOException {
        return new EffectEntry(dataInputStream.readLong(), readSimpleGameObject(dataInputStream));
    }

    public static Item2 readSimpleGameObject(final DataInputStream dataInputStream) throws IOException {
        // Wire order here is kind byte, id, template id, unlike readGameObject, which reads the id
        // before the kind. Arguments are evaluated left to right, so the reads follow the
        // constructor's parameter order.
        final Item2 item = new Item2(dataInputStream.readByte(), dataInputStream.readInt(), dataInputStream.readInt());
        item.name = dataInputStream.readUTF();
        item.quality = dataInputStream.readByte();
        item.level = dataInputStream.readShort();
        return item;
    }

    /**
     * The image is passed out through array[0], which must have at least one slot, and the leading
     * id is returned. A zero-length payload stores null instead of decoding an image.
     */
    public final int readImage(final DataInputStream dataInputStream, final Image[] array) {
        try {
            final int id = dataInputStream.readInt();
            final byte[] data = readBytes(dataInputStream, dataInputStream.readInt());
            array[0] = ((data.length > 0) ? Image.createImage(data, 0, data.length) : null);
            return id;
        } catch (Throwable thrown) {
            // Any failure, including an IOException or an image decode error, escapes unchanged
            // even though this method declares no checked exception. Writing it as a throw tells
            // the compiler that the method ends here.
            throw rethrow(thrown);
        }
    }

    /**
     * Returns one RosterEntry per group. Each group's subItems list holds every section followed
     * directly by that section's members, in wire order. Group fields are owner id, name and
     * description.
     */
    public static Vector readRosterList(final DataInputStream dataInputStream) throws IOException {
        final Vector<RosterEntry> entries = new Vector<>();
        final byte groupCount = dataInputStream.readByte();
        for (byte b = 0; b < groupCount; ++b) {
            final RosterEntry group = new RosterEntry();
            group.ownerId = dataInputStream.readInt();
            group.name = dataInputStream.readUTF();
            group.description = dataInputStream.readUTF();
            group.state = 0;
            final byte sectionCount = dataInputStream.readByte();
            for (byte b2 = 0; b2 < sectionCount; ++b2) {
                final RosterEntry section = new RosterEntry();
                // The section's int field is read but not kept.
                dataInputStream.readInt();
                section.name = dataInputStream.readUTF();
                section.description = dataInputStream.readUTF();
                section.recommended = dataInputStream.readBoolean();
                section.state = 1;
                group.subItems.addElement(section);
                final byte memberCount = dataInputStream.readByte();
                for (byte b3 = 0; b3 < memberCount; ++b3) {
                    final RosterEntry member = new RosterEntry();
                    member.targetId = dataInputStream.readInt();
                    member.name = dataInputStream.readUTF();
                    member.description = dataInputStream.readUTF();
                    member.hint = dataInputStream.readUTF();
                    member.rank = dataInputStream.readInt();
                    member.status = dataInputStream.readByte();
                    member.state = 2;
                    // Sections and members share the group's flat list; state marks the depth.
                    group.subItems.addElement(member);
                }
            }
            entries.addElement(group);
        }
        return entries;
    }

    // Rethrows any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
