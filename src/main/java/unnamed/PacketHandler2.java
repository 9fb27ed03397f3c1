/*
 * Parses server replies, choosing the layout by the inherited packetId, and writes the results
 * into shared singletons: GameState.friendList, EnhanceScreen, ReforgeScreen, PetLoyaltyPanel and
 * SceneMap. Each branch first calls DialogManager.readMessage and stops if it returns false.
 * Otherwise it reads fields in a fixed order that must match the sender byte for byte. Each branch
 * runs inside a single-pass while(true) whose finally clears the dialog timeout, so the timeout is
 * cleared after success, an early stop or an IOException. readInventory fills friendList, and
 * findEntry searches that list, so the branches that look entries up rely on an earlier inventory
 * reply.
 */
package unnamed;

import com.ixrenia.mmorpg.wog.DialogManager;
import com.ixrenia.mmorpg.wog.GameResources;
import com.ixrenia.mmorpg.wog.GameState;

import java.io.DataInputStream;
import java.io.IOException;

public final class PacketHandler2 extends PacketHandler
{
	public final void handle(final DataInputStream stream)
	{
		if(this.packetId == 2126081)
		{
			// The loop body runs once; the breaks only serve as early exits that still pass
			// through finally.
			while(true)
			{
				try
				{
					if(!DialogManager.readMessage(stream, null))
					{
						break;
					}
					final long logoutTimeLow = stream.readLong();
					// Java evaluates constructor arguments left to right, so the reads happen in
					// stream order: short, UTF, short.
					EnhanceScreen.getInstance().target = new GuildEntry2(logoutTimeLow, stream.readShort(), stream.readUTF(), stream.readShort());
					EnhanceScreen.getInstance().target.info.power = stream.readShort();
					EnhanceScreen.getInstance().target.rank = stream.readByte();
					EnhanceScreen.getInstance().target.tier = stream.readByte();
					readPlayerStatus(stream);
					ScreenManager.getInstance().pushScreen(EnhanceScreen.getInstance());
				}
				catch(IOException ex)
				{
					break;
				}
				finally
				{
					DialogManager.getInstance().clearTimeout();
				}
				break;
			}
		}
		else if(this.packetId == 2126337)
		{
			while(true)
			{
				try
				{
					if(!DialogManager.readMessage(stream, null))
					{
						break;
					}
					stream.readLong();
					EnhanceScreen.getInstance().target.info.name = stream.readUTF();
					final GuildEntry2 entry = EnhanceScreen.getInstance().target;
					final short readShort = stream.readShort();
					// The actor is built from the target's tile id and linked to the target's info
					// through setHost; it is not stored here.
					final Actor actor = new Actor(entry.info.tile.id, readShort, (short)0, (short)0, true);
					actor.setHost(entry.info);
					EnhanceScreen.getInstance().target.rank = stream.readByte();
					EnhanceScreen.getInstance().target.tier = stream.readByte();
					readEquipAttrs(stream, EnhanceScreen.getInstance().target);
					// The material block is present only while rank is below tier, e.g. rank 3
					// with tier 5 reads it and rank 5 with tier 5 does not.
					if(EnhanceScreen.getInstance().target.rank < EnhanceScreen.getInstance().target.tier)
					{
						readPlayerStatus(stream);
					}
					EnhanceScreen.getInstance().onShow();
					ScreenManager.getInstance().pushScreen(EnhanceScreen.getInstance());
				}
				catch(IOException ex2)
				{
					break;
				}
				finally
				{
					DialogManager.getInstance().clearTimeout();
				}
				break;
			}
		}
		else if(this.packetId == 2105857)
		{
			while(true)
			{
				try
				{
					if(!DialogManager.readMessage(stream, PetLoyaltyPanel.getInstance()))
					{
						break;
					}
					final long logoutTimeLow2 = stream.readLong();
					final GuildEntry2 findEntry;
					// An unknown id skips the state change and popup, but the rest of the record
					// is still read below.
					if((findEntry = findEntry(logoutTimeLow2)) != null)
					{
						findEntry.state = 1;
						if(findEntry.info != null)
						{
							DialogManager.getInstance().push(new PopupDialog("\u795e\u4f7f\u53ec\u5524", GameTextTranslator.getInstance().translate("\u60a8\u53ec\u5524\u51fa\u4e86<" + findEntry.info.name + ">")));
						}
					}
					if(PetLoyaltyPanel.isCreated())
					{
						PetLoyaltyPanel.getInstance().destroy();
					}
					// The focus position is taken before the stream reads continue, so it does not
					// affect stream alignment.
					final short[] position = SceneMap.getInstance().getFocus().getPosition();
					final short readShort2 = stream.readShort();
					final String utf = stream.readUTF();
					final short readShort3 = stream.readShort();
					// The new actor is placed 7 units to the right of the focused actor, on the
					// same row.
					final Actor actor = new Actor(logoutTimeLow2, readShort3, (short)(position[0] + 7), position[1], true);
					// The follower moves 2 slower than the focus, e.g. focus speed 6 gives 4.
					actor.speed = (byte)(SceneMap.getInstance().getFocus().speed - 2);
					final PlayerData playerData = new PlayerData();
					playerData.level = readShort2;
					playerData.type = 3;
					playerData.name = utf;
					playerData.sight = 20;
					playerData.power = stream.readShort();
					playerData.hp = stream.readInt();
					playerData.maxHp = stream.readInt();
					playerData.mp = stream.readInt();
					playerData.maxMp = stream.readInt();
					playerData.money = stream.readInt();
					playerData.mapId = stream.readInt();
					actor.setHost(playerData);
					final byte spellCount = stream.readByte();
					// Each spell gets a cooldown entry keyed by this actor's id and starting at 0;
					// only the first two effect ids go into spellIds.
					for(byte i = 0; i < spellCount; ++i)
					{
						final Spell spell = new Spell();
						StreamReader.readSpell(spell, stream);
						spell.cooldowns.put(new Long(logoutTimeLow2), new Long(0L));
						SceneMap.getInstance().spriteCache.put(spell);
						if(i < 2)
						{
							playerData.spellIds[i] = spell.effectId;
						}
					}
					actor.appearance = GameResources.monsterAnimation;
					// Attaches the new actor as the follower of the focused actor's PlayerData.
					PlayerData.setFollower((PlayerData)SceneMap.getInstance().getFocus().getHost(), actor);
				}
				catch(IOException ex3)
				{
					break;
				}
				finally
				{
					DialogManager.getInstance().clearTimeout();
				}
				break;
			}
		}
		else if(this.packetId == 2106113)
		{
			while(true)
			{
				try
				{
					if(!DialogManager.readMessage(stream, PetLoyaltyPanel.getInstance()))
					{
						break;
					}
					final long entryId = stream.readLong();
					// findEntry returns null for an unknown id; then no state is changed.
					final GuildEntry2 dismissed = findEntry(entryId);
					if(dismissed != null)
					{
						dismissed.state = 0;
					}
					// The follower tile is cleared even when the id was not found in the list.
					GameState.getInstance().selectedPlayer.followerTile = null;
					final Actor actor2 = SceneMap.getInstance().findEntityAnywhere(entryId);
					SceneMap.getInstance().removeEntity(actor2);
				}
				catch(IOException ex4)
				{
					break;
				}
				finally
				{
					DialogManager.getInstance().clearTimeout();
				}
				break;
			}
		}
		else if(this.packetId == 2105345)
		{
			this.readInventory(stream);

		}
		else if(this.packetId == 2124033)
		{
			while(true)
			{
				try
				{
					if(!DialogManager.readMessage(stream, null))
					{
						break;
					}
					final long logoutTimeLow3 = stream.readLong();
					ReforgeScreen.getInstance().equip = new GuildEntry2(logoutTimeLow3, stream.readShort(), stream.readUTF(), stream.readShort());
					ReforgeScreen.getInstance().equip.info.power = stream.readShort();
					ReforgeScreen.getInstance().equip.rank = stream.readByte();
					ReforgeScreen.getInstance().equip.tier = stream.readByte();
					// Same header layout as the first EnhanceScreen branch, but written into
					// ReforgeScreen.
					final DataInputStream dataInputStream;
					// The order from silver to haveCount must match the sender; it
					// mirrors the material part of readPlayerStatus.
					GameState.getInstance().silver = (dataInputStream = stream).readInt();
					ReforgeScreen.getInstance().hintId = dataInputStream.readInt();
					ReforgeScreen.getInstance().material = new Item2(dataInputStream.readByte(), dataInputStream.readInt(), dataInputStream.readInt());
					ReforgeScreen.getInstance().material.name = dataInputStream.readUTF();
					ReforgeScreen.getInstance().material.quality = dataInputStream.readByte();
					ReforgeScreen.getInstance().material.level = dataInputStream.readShort();
					ReforgeScreen.getInstance().material.price = dataInputStream.readInt();
					ReforgeScreen.getInstance().needCount = dataInputStream.readByte();
					ReforgeScreen.getInstance().haveCount = dataInputStream.readShort();
					// Lacking material resets the material selection, e.g. needCount 3 with
					// haveCount 2 sets showMaterial to 0.
					if(ReforgeScreen.getInstance().haveCount < ReforgeScreen.getInstance().needCount)
					{
						ReforgeScreen.getInstance().showMaterial = 0;
					}
					ScreenManager.getInstance().pushScreen(ReforgeScreen.getInstance());
				}
				catch(IOException ex5)
				{
					break;
				}
				finally
				{
					DialogManager.getInstance().clearTimeout();
				}
				break;
			}
		}
		else if(this.packetId == 2125825 || this.packetId == 2105601)
		{
			while(true)
			{
				try
				{
					if(!DialogManager.readMessage(stream, null))
					{
						break;
					}
					final GuildEntry2 findEntry2 = findEntry(stream.readLong());
					findEntry2.info.hp = stream.readInt();
					findEntry2.info.maxHp = stream.readInt();
					findEntry2.info.mp = stream.readInt();
					findEntry2.info.maxMp = stream.readInt();
					findEntry2.enabled = stream.readBoolean();
					findEntry2.total = stream.readInt();
					readSkillBuffs(stream, findEntry2);
					readEquipAttrs(stream, findEntry2);
				}
				catch(IOException ex6)
				{
					break;
				}
				finally
				{
					DialogManager.getInstance().clearTimeout();
				}
				break;
			}
		}
		else if(this.packetId == 2173185)
		{
			while(true)
			{
				try
				{
					if(!DialogManager.readMessage(stream, null))
					{
						break;
					}
					final GuildEntry2 findEntry3 = findEntry(stream.readLong());
					if(GameState.getInstance().mainPanel != null)
					{
						final ItemInfo mainPanel = GameState.getInstance().mainPanel;
						// Each reply of this kind takes one from the main panel's quantity, if a
						// main panel exists.
						--mainPanel.quantity;
					}
					// This int is read only to keep the stream aligned.
					stream.readInt();
					findEntry3.capacity = stream.readInt();
				}
				catch(IOException ex7)
				{
					break;
				}
				finally
				{
					DialogManager.getInstance().clearTimeout();
				}
				break;
			}
		}
	}
	
	/**
	 * Reads the shared enhancement block: silver, rates, the required material and its counts,
	 * then an optional protection stone.
	 */
	private static void readPlayerStatus(final DataInputStream dataInputStream) throws IOException
	{
		GameState.getInstance().silver = dataInputStream.readInt();
		EnhanceScreen.getInstance().baseRate = dataInputStream.readShort();
		EnhanceScreen.getInstance().pendingAmount = dataInputStream.readInt();
		EnhanceScreen.getInstance().material = new Item2(dataInputStream.readByte(), dataInputStream.readInt(), dataInputStream.readInt());
		EnhanceScreen.getInstance().material.name = dataInputStream.readUTF();
		EnhanceScreen.getInstance().material.quality = dataInputStream.readByte();
		EnhanceScreen.getInstance().material.level = dataInputStream.readShort();
		EnhanceScreen.getInstance().material.price = dataInputStream.readInt();
		EnhanceScreen.getInstance().requiredCount = dataInputStream.readByte();
		EnhanceScreen.getInstance().ownedCount = dataInputStream.readShort();
		// Too few materials clears the placed flag, e.g. requiredCount 2 with ownedCount 1.
		if(EnhanceScreen.getInstance().ownedCount < EnhanceScreen.getInstance().requiredCount)
		{
			EnhanceScreen.getInstance().materialPlaced = 0;
		}
		final int int1;
		// A stone id above 0 means a stone record follows; otherwise nothing more is read, stone
		// keeps its old value, and onShow is not called here.
		if((int1 = dataInputStream.readInt()) > 0)
		{
			EnhanceScreen.getInstance().stone = new Item2(dataInputStream.readByte(), int1, dataInputStream.readInt());
			EnhanceScreen.getInstance().stone.name = dataInputStream.readUTF();
			EnhanceScreen.getInstance().stone.quality = dataInputStream.readByte();
			EnhanceScreen.getInstance().stone.level = dataInputStream.readShort();
			EnhanceScreen.getInstance().stone.price = dataInputStream.readInt();
			EnhanceScreen.getInstance();
			// Skipped to keep alignment between the stone price and its required count.
			dataInputStream.readShort();
			EnhanceScreen.getInstance().stoneRequired = dataInputStream.readByte();
			EnhanceScreen.getInstance().ownedStones = dataInputStream.readShort();
			if(EnhanceScreen.getInstance().ownedStones < EnhanceScreen.getInstance().stoneRequired)
			{
				EnhanceScreen.getInstance().protectToggle = 0;
			}
			EnhanceScreen.getInstance().onShow();
		}
	}
	
	/**
	 * A mode byte of 0 means two item records follow: the first becomes mainPanel and the second
	 * is read and dropped. friendList is then rebuilt from scratch, so entries missing from this
	 * reply disappear. Finally the panel is shown in the received mode.
	 */
	private void readInventory(final DataInputStream stream)
	{
		while(true)
		{
			try
			{
				if(!DialogManager.readMessage(stream, null))
				{
					break;
				}
				final byte byte1;
				if((byte1 = stream.readByte()) == 0)
				{
					final GameState gameState = GameState.getInstance();
					gameState.mainPanel = StreamReader.readItemInfo(stream);
					StreamReader.readItemInfo(stream);
				}
				final byte byte2 = stream.readByte();
				GameState.getInstance().friendList.removeAllElements();
				// The count is a signed byte, so a value above 127 arrives negative and the loop
				// does not run.
				for(int i = 0; i < byte2; ++i)
				{
					final GuildEntry2 entry = new GuildEntry2(stream.readLong(), stream.readShort(), stream.readUTF(), stream.readShort());
					// Both discarded ints (here and below) must still be read to keep the fields
					// that follow aligned.
					stream.readInt();
					entry.state = stream.readByte();
					entry.info.power = stream.readShort();
					entry.rank = stream.readByte();
					entry.tier = stream.readByte();
					entry.capacity = stream.readInt();
					stream.readInt();
					entry.info.hp = stream.readInt();
					entry.info.maxHp = stream.readInt();
					entry.info.mp = stream.readInt();
					entry.info.maxMp = stream.readInt();
					entry.info.money = stream.readInt();
					entry.info.mapId = stream.readInt();
					entry.enabled = stream.readBoolean();
					entry.total = stream.readInt();
					readSkillBuffs(stream, entry);
					readEquipAttrs(stream, entry);
					GameState.getInstance().friendList.addElement(entry);
				}
				PetLoyaltyPanel.getInstance().mode = byte1;
				PetLoyaltyPanel.getInstance().onShow();
				ScreenManager.getInstance().pushScreen(PetLoyaltyPanel.getInstance());
			}
			catch(IOException ex)
			{
				break;
			}
			finally
			{
				DialogManager.getInstance().clearTimeout();
			}
			break;
		}
	}
	
	/**
	 * Reads a count byte, then records of byte, int, short and short (9 bytes each) into four
	 * parallel arrays; a count of 2 consumes 18 more bytes.
	 */
	private static void readEquipAttrs(final DataInputStream dataInputStream, final GuildEntry2 guildEntry2) throws IOException
	{
		final byte b = dataInputStream.readByte();
		guildEntry2.extras = new byte[b];
		guildEntry2.bonuses = new int[b];
		guildEntry2.rewards = new short[b];
		guildEntry2.flags = new short[b];
		for(int i = 0; i < b; ++i)
		{
			guildEntry2.extras[i] = dataInputStream.readByte();
			guildEntry2.bonuses[i] = dataInputStream.readInt();
			guildEntry2.rewards[i] = dataInputStream.readShort();
			guildEntry2.flags[i] = dataInputStream.readShort();
		}
	}
	
	/**
	 * Reads a count byte, then byte and int pairs (5 bytes each); usedAmounts gets the same length
	 * but stays all zeros here.
	 */
	private static void readSkillBuffs(final DataInputStream dataInputStream, final GuildEntry2 guildEntry2) throws IOException
	{
		final byte b = dataInputStream.readByte();
		guildEntry2.ids = new byte[b];
		guildEntry2.costs = new int[b];
		guildEntry2.usedAmounts = new int[b];
		for(int i = 0; i < b; ++i)
		{
			guildEntry2.ids[i] = dataInputStream.readByte();
			guildEntry2.costs[i] = dataInputStream.readInt();
		}
	}
	
	// Finds the list entry whose tile id matches, or null if there is none.
	private static GuildEntry2 findEntry(final long n)
	{
		// A linear scan in list order, so when ids are duplicated the first match wins.
		for(byte b = 0; b < GameState.getInstance().friendList.size(); ++b)
		{
			final GuildEntry2 entry;
			if((entry = (GuildEntry2)GameState.getInstance().friendList.elementAt(b)).info.tile.id == n)
			{
				return entry;
			}
		}
		return null;
	}
}
