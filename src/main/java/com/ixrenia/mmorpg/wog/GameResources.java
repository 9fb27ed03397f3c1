/*
 * Holds the game's shared images, animations and two integer style values in static fields, filled
 * by one loadAll call. loadAll loads UI images from the jar, reads the config streams into the
 * SceneMap singleton, builds effect definitions and the monster and NPC animations, and sets
 * loaded at its end. Each config step has its own try block, so a failure in one is printed or
 * dropped and later steps still run. GameCanvas.startGame runs loadAll through ResourceLoadTask on
 * another thread while loaded is false.
 */
package com.ixrenia.mmorpg.wog;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;

import unnamed.CharacterDef;
import unnamed.SceneMap;
import unnamed.SpriteAnimation;

public final class GameResources {
    public static Image itemEquipmentIcon;
    public static Image itemConsumableIcon;
    public static Image itemMaterialIcon;
    public static Image itemIcon;
    public static Image toolbar1Icon;
    public static Image toolbar2Icon;
    public static Image hotkeyUpIcon;
    public static Image hotkeyAutoFightIcon;
    public static Image hotkeyHorseIcon;
    public static Image hotkeyLockedIcon;
    public static Image shadowIcon;
    public static Image smallNumbersIcon;
    public static Image menuArrowIcon;
    public static Image headIcon;
    public static Image headMonsterIcon;
    public static Image headPetIcon;
    public static Image headMaleIcon;
    public static Image headFemaleIcon;
    public static Image missionIcon1;
    public static Image missionIcon2;
    public static Image levelIcon;
    public static Image messageIcon;
    public static Image checkmarkIcon;
    public static Image guildIcon;
    public static Image starIcon;
    public static Image mailAttachIcon;
    public static Image mailUnreadIcon;
    public static Image mailReadIcon;
    public static Image mailTradeIcon;
    public static Image itemLockIcon;
    public static Image panel1Image;
    public static Image panel3Image;
    public static Image buffIcon;
    public static Image spellIcon;
    public static Image moneyGameIcon;
    public static Image moneyRealIcon;
    public static Image moneySalaryIcon;
    public static Image moneyGloryIcon;
    public static Image mapMissionIcon1;
    public static Image mapMissionIcon2;
    public static Image arrow1Icon;
    public static Image arrow2Icon;
    public static Image stallIcon;
    public static Image backgroundImage;
    public static int[] transparentPixels;
    public static Image[] missionIcons;
    public static int enemyStyle = 16711680;
    public static int allyStyle = 16764006;
    public static SpriteAnimation npcAnimation;
    public static SpriteAnimation monsterAnimation;
    /**
     * Becomes true only at the end of loadAll.
     */
    public static boolean loaded = false;

  
    public final void loadAll() {
        itemIcon = loadImage("/images/ui/item.png");
        itemEquipmentIcon = loadImage("/images/ui/itemequipment.png");
        itemConsumableIcon = loadImage("/images/ui/itemconsumables.png");
        itemMaterialIcon = loadImage("/images/ui/itemmaterial.png");
        toolbar1Icon = loadImage("/images/ui/toolbar1.png");
        toolbar2Icon = loadImage("/images/ui/toolbar2.png");
        hotkeyUpIcon = loadImage("/images/ui/hotkeyup.png");
        hotkeyAutoFightIcon = loadImage("/images/ui/hotkey_autofight.png");
        loadImage("/images/ui/hotkey_autocollect.png");
        hotkeyHorseIcon = loadImage("/images/ui/hotkey_horse.png");
        shadowIcon = loadImage("/images/ui/shadow.png");
        hotkeyLockedIcon = loadImage("/images/ui/hotkeylocked.png");
        smallNumbersIcon = loadImage("/images/ui/numbersmall.png");
        loadImage("/images/ui/numbersdivided.png");
        headIcon = loadImage("/images/ui/headicon.png");
        headMonsterIcon = loadImage("/images/ui/headmonstericon.png");
        headPetIcon = loadImage("/images/ui/headiconpet.png");
        headMaleIcon = loadImage("/images/ui/headiconmale.png");
        headFemaleIcon = loadImage("/images/ui/headiconfemale.png");
        missionIcon1 = loadImage("/images/ui/missionicon1.png");
        missionIcon2 = loadImage("/images/ui/missionicon2.png");
        levelIcon = loadImage("/images/ui/lv.png");
        messageIcon = loadImage("/images/ui/message.png");
        checkmarkIcon = loadImage("/images/ui/checkmark.png");
        menuArrowIcon = loadImage("/images/ui/menu_arrow.png");
        buffIcon = loadImage("/images/ui/bufficon.png");
        spellIcon = loadImage("/images/ui/spellicon.png");
        guildIcon = loadImage("/images/ui/guildicon.png");
        starIcon = loadImage("/images/ui/star.png");
        mailAttachIcon = loadImage("/images/ui/mail_attach.png");
        mailUnreadIcon = loadImage("/images/ui/mail_unread.png");
        mailReadIcon = loadImage("/images/ui/mail_read.png");
        mailTradeIcon = loadImage("/images/ui/mail_trade.png");
        // Five mission icons, indexed 0 to 4 in the order loaded below.
        missionIcons = new Image[5];
        missionIcons[0] = loadImage("/images/ui/mission_main.png");
        missionIcons[1] = loadImage("/images/ui/mission_secondary.png");
        missionIcons[2] = loadImage("/images/ui/mission_hit.png");
        missionIcons[3] = loadImage("/images/ui/mission_action.png");
        missionIcons[4] = loadImage("/images/ui/mission_link.png");
        panel1Image = loadImage("/images/ui/panel_01.png");
        panel3Image = loadImage("/images/ui/panel_03.png");
        itemLockIcon = loadImage("/images/ui/itemlock.png");
        moneyGameIcon = loadImage("/images/ui/money_game.png");
        moneyRealIcon = loadImage("/images/ui/money_real.png");
        moneySalaryIcon = loadImage("/images/ui/money_salary.png");
        moneyGloryIcon = loadImage("/images/ui/money_gloryr.png");
        mapMissionIcon1 = loadImage("/images/ui/map_missionicon1.png");
        mapMissionIcon2 = loadImage("/images/ui/map_missionicon2.png");
        arrow1Icon = loadImage("/images/ui/arrow_1.png");
        arrow2Icon = loadImage("/images/ui/arrow_2.png");
        stallIcon = loadImage("/images/ui/stall.png");
        backgroundImage = loadImage("/images/ui/bk.png");
        
        try {
            // Each config file is opened through the SceneMap class and read into the SceneMap
            // singleton by a different loader, in this fixed order.
            InputStream handsetStream = SceneMap.getInstance().getClass()
                    .getResourceAsStream("/conf/handset.res");
            
            DataInputStream handsetDataStream = new DataInputStream(handsetStream);
            SceneMap.getInstance().loadLabels(handsetDataStream);
            handsetDataStream.close();
            handsetStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        
        try {
            InputStream equipmentStream = SceneMap.getInstance().getClass()
                    .getResourceAsStream("/conf/equipments.anic");
            DataInputStream equipmentDataStream = new DataInputStream(equipmentStream);
            SceneMap.getInstance().loadSprites(equipmentDataStream);
            equipmentDataStream.close();
            equipmentStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        try {
            InputStream petStream = SceneMap.getInstance().getClass()
                    .getResourceAsStream("/conf/pets.anic");

            DataInputStream petDataStream = new DataInputStream(petStream);
            SceneMap.getInstance().loadBitmaps(petDataStream);
            petDataStream.close();
            petStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        // The players.spr and players.anic streams are opened outside their try blocks. Only
        // reading and closing are guarded, and their exceptions are dropped without printing.
        InputStream spriteStream = SceneMap.getInstance().getClass()
				.getResourceAsStream("/conf/players.spr");

		DataInputStream spriteDataStream = new DataInputStream(
				spriteStream);
	
        try {
            SceneMap.getInstance().loadTypeInfos(spriteDataStream);
            spriteDataStream.close();
            spriteStream.close();
        } catch (IOException e) {
        }
        
        InputStream animationStream = SceneMap.getInstance().getClass()
                .getResourceAsStream("/conf/players.anic");
        DataInputStream animationDataStream = new DataInputStream(animationStream);
        
        try {
            SceneMap.getInstance().loadAnimationTable(animationDataStream);
            animationDataStream.close();
            animationStream.close();
        } catch (Exception e) {
        }
        transparentPixels = new int[196];
        for (int i = 0; i < transparentPixels.length; i++) {
            transparentPixels[i] = 0x7F000000;
        }

        // An IOException from the effects file is dropped, and effects registered before it stay
        // in SceneMap.
        try {
            GameResources.loadEffects();
        } catch (IOException e) {
        }
        
        try {
            // If monster.ani fails, npc.ani is not tried, so both fields stay null.
            monsterAnimation = GameResources.loadAnimation("/animations/d/monster.ani");
            npcAnimation = GameResources.loadAnimation("/animations/d/npc.ani");
        } catch (IOException e) {
			e.printStackTrace();
		}
		loaded = true;
	}

	/**
	 * Reads effectives.ani as a byte count, then for each effect a short id and a UTF animation
	 * path. Each animation is loaded with loadAnimation, wrapped in a CharacterDef and registered
	 * in SceneMap under its id. The count comes from readByte, so a negative byte gives no passes
	 * and at most 127 effects load.
	 */
	private static void loadEffects() throws IOException {
		InputStream effectStream = SceneMap.getInstance().getClass()
				.getResourceAsStream("/conf/effectives.ani");

		DataInputStream effectDataStream = new DataInputStream(effectStream);
		Hashtable effectDefinitions = new Hashtable();
		short effectCount = (short) effectDataStream.readByte();

		for (int i = 0; i < effectCount; i++) {
		
			short effectId = effectDataStream.readShort();
			String animationPath = effectDataStream.readUTF();
			SpriteAnimation animation = GameResources.loadAnimation(animationPath);
			CharacterDef characterDef = new CharacterDef(animation);
			SceneMap.getInstance().putDef(effectId, characterDef);
		}

		effectDataStream.close();
		effectStream.close();
	}

	/**
	 * SpriteAnimation's constructor must read all it needs before returning, because the raw
	 * stream is closed in finally on success and on failure alike.
	 */
	public static SpriteAnimation loadAnimation(String animationPath)
			throws IOException {
		InputStream animationStream = SceneMap.getInstance().getClass()
				.getResourceAsStream(animationPath);
		try {
			DataInputStream animationDataStream = new DataInputStream(
					animationStream);
			return new SpriteAnimation(animationDataStream);
		} finally {
			animationStream.close();
		}
	}

	/**
	 * Any exception, such as a missing resource, is printed and becomes null, so callers must
	 * handle null images.
	 */
	public static Image loadImage(String imagePath) {
		try {
			return Image.createImage(imagePath);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
