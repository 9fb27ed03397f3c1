/*
 * Holds one quest's data as parsed fields and per-goal arrays, and turns it into rich-text strings
 * and list icons for the quest screens. The arrays for NPCs, items and monsters are sized by the
 * matching init method and then filled slot by slot by the set methods. Later updates find an
 * entry by its id, and getProgressText reads the filled arrays back as colour-coded count/goal
 * lines. status, displayType and category together choose the icon, the title colour and prefix,
 * and the type tag, and getHint builds the acceptance conditions against the focused player and
 * the current team.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.ixrenia.mmorpg.wog.GameResources;
import com.ixrenia.mmorpg.wog.GameState;

public final class Quest implements ListItem {

   /**
    * Zero is the normal state; 1 or 2 makes renderIcon skip drawing and makes getTitle show only
    * the yellow name.
    */
   public byte status = 0;
   public int id;
   public int index;
   public String name;
   public short level;
   /**
    * Picks the icon and title style: 0 to 3 draw generic markers, 4 adds a red X, 5 is a talk
    * entry, 6 is a plain or level-prefixed entry, and -2 uses the checkmark.
    */
   public byte displayType = 0;
   /**
    * Quest type code; getTypeTag and getHint map 0 to 7 to labels, and renderIcon uses it as an
    * index into the mission icons.
    */
   public byte category = 0;
   public short requiredLevel;
   /**
    * Only shown in the hint when above zero, so the default -1 hides it.
    */
   public byte guildLevel = -1;
   /**
    * Index into GameState.raceNames, read only when reputationNeeded is above zero.
    */
   public byte reputationType = -1;
   public byte reputationNeeded = 0;
   public byte completedTimes = 0;
   public byte maxTimes = 0;
   /**
    * 0 checks requiresMarried, 1 and 2 add other relationship lines, and -1 adds nothing.
    */
   public byte marriageCondition = -1;
   public boolean requiresMarried = false;
   public boolean needsTeam = false;
   public byte teamSize = 0;
   public byte teamGender = -1;
   public String description = "";
   public String goalText = "";
   public String hintText = "";
   public byte[] rewardItemIds;
   public int[] rewardItemCounts;
   public byte[] rewardStatIds;
   public int[] rewardStatValues;
   public Item2[] rewardItems;
   public short[] rewardItemAmounts;
   public Item2[] optionalItems;
   public short[] optionalItemAmounts;
   public byte[] activityRewardIds;
   public int[] activityRewardValues;
   public Item2[] activityRewardItems;
   public short[] activityRewardAmounts;
   public boolean visible = true;
   public short requiredChoice = 0;
   public String extraText = "";
   public short[] monsterIds;
   public short flags = 0;
   public String failText = "";
   String[] monsterNames;
   public short[] monsterKillCounts;
   public short[] monsterKillGoals;
   public int[] itemIds;
   String[] itemNames;
   private byte[] itemQualities;
   public short[] itemCounts;
   public short[] itemGoals;
   public short[] itemChoices;
   private String[] choiceNames;
   public short[] npcIds;
   String[] npcNames;
   public boolean[] npcDone;
   public int sortOrder = 0;
   
   /**
    * Width of "?" measured once when the quest is created; drawMarker uses it as the width of a
    * drawn mark.
    */
   private byte placeholderWidth = (byte)UiConstants.font.substringWidth("?", 0, 1);

   /**
    * True if any monster or NPC id, any item choice, or requiredChoice is set and differs
    * from choice. Zero entries are ignored, except requiredChoice, which must equal choice. The
    * monster, NPC and item arrays must already be initialised, otherwise this throws.
    */
   public final boolean hasUnmetRequirement(int choice) {
      byte i;
      for(i = 0; i < this.monsterIds.length; ++i) {
         if(this.monsterIds[i] > 0 && this.monsterIds[i] != choice) {
            return true;
         }
      }

      for(i = 0; i < this.npcIds.length; ++i) {
         if(this.npcIds[i] > 0 && this.npcIds[i] != choice) {
            return true;
         }
      }

      for(i = 0; i < this.itemIds.length; ++i) {
         if(this.itemChoices[i] > 0 && this.itemChoices[i] != choice) {
            return true;
         }
      }

      if(this.requiredChoice != choice) {
         return true;
      } else {
         return false;
      }
   }

   /**
    * Calls reset on every reward and optional Item2; either array may be null, but their elements
    * must not be.
    */
   public final void clearRewards() {
      byte i;
      if(this.optionalItems != null) {
         for(i = 0; i < this.optionalItems.length; ++i) {
            this.optionalItems[i].reset();
         }
      }

      if(this.rewardItems != null) {
         for(i = 0; i < this.rewardItems.length; ++i) {
            this.rewardItems[i].reset();
         }
      }

   }

   /**
    * NPC lines come first, then items, then monsters, all after the goal header. An entry turns
    * green once its count reaches its goal.
    */
   public final String getProgressText() {
      // Sections are gathered here first and the goal header is put in front at the end, so the
      // header still comes first.
      String progress = "";
      byte i;
      String color;
      if(this.npcIds != null && this.npcIds.length > 0) {
         for(i = 0; i < this.npcIds.length; ++i) {
            progress = progress + "<c=0xffffff>与" + this.npcNames[i] + "对话 - </c>";
            if(this.npcDone[i]) {
               progress = progress + "<c=0x00ff00>完成</c><br>";
            } else {
               progress = progress + "<c=0xff0000>未完成</c><br>";
            }
         }
      }

      if(this.itemIds != null && this.itemIds.length > 0) {
         for(i = 0; i < this.itemIds.length; ++i) {
            // Red unless the count has reached the goal: with 3 of 5 items the line reads "3/5" in
            // red, and with 5 of 5 it turns green.
            color = "0xff0000";
            if(this.itemCounts[i] >= this.itemGoals[i]) {
               color = "0x00ff00";
            }

            progress = progress + this.itemNames[i] + ":<c=" + color + ">" + this.itemCounts[i] + "/" + this.itemGoals[i] + "</c><br>";
         }
      }

      if(this.monsterIds != null && this.monsterIds.length > 0) {
         for(i = 0; i < this.monsterIds.length; ++i) {
            color = "0xff0000";
            if(this.monsterKillCounts[i] >= this.monsterKillGoals[i]) {
               color = "0x00ff00";
            }

            progress = progress + this.monsterNames[i] + ":<c=" + color + ">" + this.monsterKillCounts[i] + "/" + this.monsterKillGoals[i] + "</c><br>";
         }
      }

      progress = "<c=0xffcc66><s=0x000000>任务目标</s></c><br>" + this.goalText + "<br>" + progress;
      return progress;
   }

   /**
    * Must run before setNpc or setNpcDone. It replaces the old arrays, so earlier NPC data is
    * dropped. The byte count caps the list at 127 entries.
    */
   public final void initNpcs(byte count) {
      this.npcIds = new short[count];
      this.npcNames = new String[count];
      this.npcDone = new boolean[count];
   }

   /**
    * Fills one slot; slot must be below the count given to initNpcs.
    */
   public final void setNpc(int slot, short npcId, String npcName, boolean done) {
      this.npcIds[slot] = npcId;
      this.npcNames[slot] = npcName;
      this.npcDone[slot] = done;
   }

   /**
    * Only the first slot with a matching id is changed; an unknown id leaves every slot as it is.
    */
   public final void setNpcDone(short npcId, boolean done) {
      for(byte i = 0; i < this.npcIds.length; ++i) {
         if(this.npcIds[i] == npcId) {
            this.npcDone[i] = done;
            return;
         }
      }

   }

   /**
    * Sizes all seven item arrays to the same length, so hasUnmetRequirement can walk itemChoices
    * by the length of itemIds. This must run before setItem or setChoice.
    */
   public final void initItems(byte count) {
      this.itemIds = new int[count];
      this.itemNames = new String[count];
      this.itemQualities = new byte[count];
      this.itemCounts = new short[count];
      this.itemGoals = new short[count];
      this.itemChoices = new short[count];
      this.choiceNames = new String[count];
   }

   public final void setItem(int slot, int itemId, String itemName, byte quality, short count, short goal) {
      this.itemIds[slot] = itemId;
      this.itemNames[slot] = itemName;
      this.itemQualities[slot] = quality;
      this.itemCounts[slot] = count;
      this.itemGoals[slot] = goal;
   }

   /**
    * Stores an optional item choice next to the item in the same slot; hasUnmetRequirement reads
    * these choices.
    */
   public final void setChoice(int slot, short choice, String choiceName) {
      this.itemChoices[slot] = choice;
      this.choiceNames[slot] = choiceName;
   }

   /**
    * Finds the first slot with a matching id, stores the new count and returns it as count/goal,
    * so a count of 3 against a goal of 5 gives "3/5". It returns an empty string when the id is
    * not listed.
    */
   public final String updateItemCount(int itemId, short count) {
      for(byte i = 0; i < this.itemIds.length; ++i) {
         if(this.itemIds[i] == itemId) {
            this.itemCounts[i] = count;
            return count + "/" + this.itemGoals[i];
         }
      }

      return "";
   }

   /**
    * Must run before setMonster; it replaces the four monster arrays, so all kill progress is
    * lost.
    */
   public final void initMonsters(byte count) {
      this.monsterIds = new short[count];
      this.monsterNames = new String[count];
      this.monsterKillCounts = new short[count];
      this.monsterKillGoals = new short[count];
   }

   public final void setMonster(int slot, short monsterId, String monsterName, short killCount, short killGoal) {
      this.monsterIds[slot] = monsterId;
      this.monsterNames[slot] = monsterName;
      this.monsterKillCounts[slot] = killCount;
      this.monsterKillGoals[slot] = killGoal;
   }

   public final String getRewardText() {
      String text = "";
      boolean hasRewards;
      byte i;
      // The header depends only on the four regular reward lists; activity rewards get their own
      // header below.
      if((this.rewardItemIds == null || this.rewardItemIds.length == 0) && (this.rewardStatIds == null || this.rewardStatIds.length == 0) && (this.rewardItems == null || this.rewardItems.length == 0) && (this.optionalItems == null || this.optionalItems.length == 0)) {
         hasRewards = false;
      } else {
         hasRewards = true;
      }

      if(hasRewards) {
         text = "<c=0xffcc66><s=0x000000>任务奖励：</s></c>";
      }

      if(this.rewardItemIds != null) {
         text = text + "<c=0x00ff00>";

         for(i = 0; i < this.rewardItemIds.length; ++i) {
            // rewardItemIds index GameState.attributeNames and rewardStatIds index
            // GameState.raceNames, so every id must lie inside its name table.
            text = text + "<br>" + GameState.attributeNames[this.rewardItemIds[i]] + ":" + this.rewardItemCounts[i];
         }

         text = text + "</c>";
      }

      if(this.rewardStatIds != null) {
         text = text + "<c=0x00ff00>";

         for(i = 0; i < this.rewardStatIds.length; ++i) {
            text = text + "<br>" + GameState.raceNames[this.rewardStatIds[i]] + ":" + this.rewardStatValues[i];
         }

         text = text + "</c>";
      }

      if(this.rewardItems != null) {
         text = text + "<c=0x00ff00>";

         for(i = 0; i < this.rewardItems.length; ++i) {
            text = text + "<br>" + this.rewardItems[i].name + " X " + this.rewardItemAmounts[i];
         }

         text = text + "</c>";
      }

      if(this.optionalItems != null) {
         text = text + "<c=0x00ff00>";

         for(i = 0; i < this.optionalItems.length; ++i) {
            // Optional items are marked with the translated CHOICEABLE label to set them apart
            // from fixed rewards.
            text = text + "<br>" + this.optionalItems[i].name + " X " + this.optionalItemAmounts[i] + "(" + GameTextTranslator.getInstance().translate("CHOICEABLE") + ")";
         }

         text = text + "</c>";
      }

      // Either activity list being non-empty opens this section, and both loops then read their
      // arrays, so both must be non-null here.
      if(this.activityRewardIds != null && this.activityRewardIds.length > 0 || this.activityRewardItems != null && this.activityRewardItems.length > 0) {
         // Adds a line break only when earlier sections wrote something, so this section does not
         // start with an empty line.
         if(text.trim().length() > 0) {
            text = text + "<br>";
         }

         text = text + "<c=0xFFFF00><s=0x000000>活动完成后您将获得：</s></c>";

         for(i = 0; i < this.activityRewardIds.length; ++i) {
            text = text + "<br>" + GameState.attributeNames[this.activityRewardIds[i]] + ":" + this.activityRewardValues[i];
         }

         for(i = 0; i < this.activityRewardItems.length; ++i) {
            text = text + "<br>" + this.activityRewardItems[i].name + " X " + this.activityRewardAmounts[i];
         }

         text = text + "</c>";
      }

      return text;
   }

   /**
    * Calls getHeight on icon, so icon must not be null. When mark is given, it is drawn in
    * 0xFF0000 at four one-pixel offsets and then in 0xFFFF00 in the middle, which gives an
    * outlined glyph. It returns {1 + placeholderWidth, fontHeight} as the used width and height;
    * with no mark the width is 0.
    */
   private byte[] drawMarker(Graphics g, Image icon, int color, int outlineColor, String mark, int x, int y) {
      icon.getHeight();
      if(mark != null) {
         UiDraw.drawColorText(g, 16711680, mark, x + 2, y, 0);
         UiDraw.drawColorText(g, 16711680, mark, x, y, 0);
         UiDraw.drawColorText(g, 16711680, mark, x + 1, y + 1, 0);
         UiDraw.drawColorText(g, 16711680, mark, x + 1, y - 1, 0);
         UiDraw.drawColorText(g, 16776960, mark, x + 1, y, 0);
         return new byte[]{(byte)(1 + this.placeholderWidth), UiConstants.fontHeight};
      } else {
         return new byte[]{0, UiConstants.fontHeight};
      }
   }

   /**
    * Returns the width and height the caller should reserve. Statuses 1 and 2, displayType 0 to 3
    * and any unmatched type all fall through to the fixed 14 by 14 size.
    */
   public final byte[] renderIcon(Graphics g, int x, int y, int width) {
      if(this.status != 1 && this.status != 2) {
         // Categories 5 and 6 borrow icons 2 and 0; every other category is used as its own index
         // into missionIcons.
         byte iconIndex = this.category;
         if(this.category == 5) {
            iconIndex = 2;
         } else if(this.category == 6) {
            iconIndex = 0;
         }

         if(this.displayType == 0) {
            PlayerData.drawAllyIcon(g, 9803157, x, y);
         } else if(this.displayType == 1) {
            PlayerData.drawAllyIcon(g, 16776960, x, y);
         } else if(this.displayType == 2) {
            PlayerData.drawTargetIcon(g, 9803157, x, y);
         } else if(this.displayType == 3) {
            PlayerData.drawTargetIcon(g, 16776960, x, y);
         } else {
            Image icon;
            if(this.displayType == 4) {
               icon = GameResources.missionIcons[iconIndex];
               return this.drawMarker(g, icon, 16776960, 16711680, "X", x, y);
            }

            if(this.displayType == 6) {
               icon = GameResources.missionIcons[iconIndex];
               return this.drawMarker(g, icon, 16776960, 16711680, (String)null, x, y);
            }

            if(this.displayType == -2) {
               icon = GameResources.checkmarkIcon;
               return this.drawMarker(g, icon, 16776960, 16711680, (String)null, x, y);
            }
         }
      }

      return new byte[]{14, 14};
   }

   /**
    * Category 7 gets its own tag, and any code outside 0 to 7 gets an empty tag.
    */
   private String getTypeTag() {
      if(this.category == 3) {
         return "[活动]";
      } else if(this.category == 5) {
         return "[缉杀令]";
      } else if(this.category == 1) {
         return "[场景]";
      } else if(this.category == 2) {
         return "[征讨令]";
      } else if(this.category == 0) {
         return "[编年史]";
      } else if(this.category == 4) {
         return "[环]";
      } else if(this.category == 6) {
         return "[献祭]";
      } else {
         return this.category == 7 ? "[缪斯之境]" : "";
      }
   }

   /**
    * Only status 0 gets the type tag; any other status returns just the name in yellow.
    */
   public final String getTitle() {
      if(this.status == 0) {
         String label = "<c=0x00FF00>" + this.getTypeTag() + " " + this.name + "</c>";
         // Categories 6 and 3 are yellow instead of the green the other categories use.
         if(this.category == 6 || this.category == 3) {
            label = "<c=0xFFFF00>" + this.getTypeTag() + " " + this.name + "</c>";
         }

         if(this.displayType == 0) {
            return label;
         } else if(this.displayType == 1) {
            return label;
         } else if(this.displayType == 2) {
            return label;
         } else if(this.displayType == 3) {
            return label;
         } else if(this.displayType == 4) {
            return label;
         } else if(this.displayType == 5) {
            return "[" + GameTextTranslator.getInstance().translate("TALK") + "] " + this.name;
         } else {
            // For displayType 6 in category 0 the title gets a level prefix, so requiredLevel 30
            // gives "30级:" followed by the name; category 4 returns a fixed string instead.
            if(this.displayType == 6) {
               if(this.category == 4) {
                  return "??????";
               }

               String levelPrefix = "";
               if(this.category == 0) {
                  levelPrefix = this.requiredLevel + "级:";
               }

               label = levelPrefix + this.name;
            } else if(this.displayType == -2) {
               label = "<c=0xFFFF00>" + this.name + "</c>";
            } else {
               label = this.name;
            }

            return label;
         }
      } else {
         String label = "<c=0xFFFF00>" + this.name + "</c>";
         return label;
      }
   }

   public final String getHint() {
      String text = "<c=0xFFFF00><s=0x000000>" + this.name + "</s></c>";
      text = text + "<br><c=0x4CAC26><s=0x000000>";
      if(this.category == 0) {
         text = text + "编年史任务";
      } else if(this.category == 1) {
         text = text + "场景任务 " + this.level + "级";
      } else if(this.category == 2) {
         text = text + "征讨令";
      } else if(this.category == 3) {
         text = text + "活动";
      } else if(this.category == 4) {
         text = text + "环任务";
      } else if(this.category == 5) {
         text = text + "缉杀令";
      } else if(this.category == 7) {
         text = text + "缪斯之境";
      }

      text = text + "</s></c>";
      if(this.displayType == 4) {
         text = text + "<br><c=0xFFD200><s=0xFF0000>任务失败，需放弃</s></c>";
      }

      text = text + "<br><c=11848669><s=0x000000>接受条件</s></c>";
      // The host of the scene's focus must be a PlayerData, or this cast throws. Its power is
      // compared with requiredLevel to choose red or grey.
      PlayerData host = (PlayerData)SceneMap.getInstance().getFocus().getHost();
      if(this.requiredLevel > host.power) {
         text = text + "<br><c=0xFF0000>需求等级:" + this.requiredLevel + "</c>";
      } else {
         text = text + "<br><c=11848669>需求等级:" + this.requiredLevel + "</c>";
      }

      if(this.needsTeam) {
         // Red when the current team has fewer members than teamSize. The gender line that follows
         // is added without colour.
         if(GameState.getInstance().teamMembers.size() < this.teamSize) {
            text = text + "<br><c=0xFF0000>需要队伍达到" + this.teamSize + "人</c>";
         } else {
            text = text + "<br><c=11848669>需要队伍达到" + this.teamSize + "人</c>";
         }

         if(this.teamGender == 0) {
            text = text + "<br>队伍中需要有男性";
         } else if(this.teamGender == 1) {
            text = text + "<br>队伍中需要有女性";
         } else if(this.teamGender == 2) {
            text = text + "<br>队伍需要男女组合";
         }
      }

      if(this.guildLevel > 0) {
         text = text + "<br>公会等级:" + this.guildLevel + "级";
      }

      if(this.reputationNeeded > 0) {
         text = text + "<br>需" + GameState.raceNames[this.reputationType] + "声望:" + this.reputationNeeded + "";
      }

      if(this.marriageCondition == 0) {
         if(this.requiresMarried) {
            text = text + "<br>需要已婚";
         } else {
            text = text + "<br>需要未婚";
         }
      } else if(this.marriageCondition == 1) {
         text = text + "<br>需结拜";
      } else if(this.marriageCondition == 2) {
         text = text + "<br>需收师徒";
      }

      // The completion count is shown only for quests that can be done more than once.
      if(this.maxTimes > 1) {
         text = text + "<br><c=0x4CAC26><s=0x000000>已完成次数:" + this.completedTimes + "/" + this.maxTimes + "</s></c>";
      }

      return text;
   }

   /**
    * As a ListItem, the quest returns itself as its own data.
    */
   public final Object getData() {
      return this;
   }
}
