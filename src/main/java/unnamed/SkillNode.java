/*
 * Describes one tech node in a list, holding its level, its maximum level, point and coin costs,
 * and prerequisite nodes. getTitle shows the name with a not-activated suffix at level 0, and
 * otherwise shows the level out of maxLevel in green markup. checkRequirements returns -2 at max
 * level. It returns -1 when GameState.screenWidth is below pointCost, when silver is below
 * coinCost, or when a prerequisite's level is not above this node's. Otherwise it returns 0.
 * getHint builds markup text that checks the same conditions and adds a shortfall note to each one
 * that fails.
 */
package unnamed;

import com.ixrenia.mmorpg.wog.GameResources;
import com.ixrenia.mmorpg.wog.GameState;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SkillNode implements ListItem {
   public byte tier;
   private Image icon = GameResources.itemConsumableIcon;
   public String skillName = "未知科技";
   public String description = "研发等级越高,玩家将能研发更多的科技.";
   public byte level = 1;
   public byte maxLevel = 59;
   public int pointCost = 100;
   public int coinCost = 150;
   public SkillNode[] prerequisites;

   /**
    * Draws the icon offset by 2,2 with anchor TOP|LEFT and returns its size as bytes; with no icon
    * it returns {0, 0}.
    */
   public final byte[] renderIcon(Graphics g, int x, int y, int width) {
      if(this.icon == null) {
         return new byte[]{0, 0};
      } else {
         g.drawImage(this.icon, x + 2, y + 2, 20);
         return new byte[]{(byte)this.icon.getWidth(), (byte)this.icon.getHeight()};
      }
   }

   public final Object getData() {
      return this;
   }

   public final String getTitle() {
      // Level 0 gets the not-activated suffix; any other level shows, for example, "name 3/59级" in
      // green.
      return this.level == 0?new StringBuffer().append(this.skillName).append(" (未激获)").toString():new StringBuffer().append("<c=0x00FF00>").append(this.skillName).append(" ").append(this.level).append("/").append(this.maxLevel).append("级</c>").toString();
   }

   public final byte checkRequirements() {
      // The max-level test comes first, so a maxed node returns -2 even when it also lacks points
      // or silver.
      if(this.maxLevel == this.level) {
         return -2;
      } else if(GameState.getInstance().screenWidth < this.pointCost) {
         return -1;
      } else if(GameState.getInstance().silver < this.coinCost) {
         return -1;
      } else {
         if(this.prerequisites != null) {
            for(byte i = 0; i < this.prerequisites.length; ++i) {
               // A prerequisite passes only when its level is strictly higher: at level 3, a
               // prerequisite also at level 3 gives -1.
               if(this.prerequisites[i].level <= this.level) {
                  return -1;
               }
            }
         }

         return 0;
      }
   }

   public final String getHint() {
      String text = (new StringBuffer()).append("<s=0x000000>").append(this.getTitle()).append("</s>").toString();
      text = (new StringBuffer()).append(text).append("<br><c=0xffffff>").append(this.description).append("</c>").toString();
      // A maxed node shows only the max-level notice and skips the cost lines.
      if(this.level == this.maxLevel) {
         text = (new StringBuffer()).append(text).append("<br><c=2807969>已经达到最大等级</c>").toString();
      } else {
         if(this.level > 0) {
            text = (new StringBuffer()).append(text).append("<br><c=2807969>到下一等级所需：</c>").toString();
         } else {
            text = (new StringBuffer()).append(text).append("<br><c=2807969>激活该科技所需：</c>").toString();
         }

         text = (new StringBuffer()).append(text).append("<br><c=2807969>科技点：").append(this.pointCost).append("</c>").toString();
         // Uses the same comparisons as checkRequirements, so a cost that is short there is marked
         // here.
         if(GameState.getInstance().screenWidth < this.pointCost) {
            text = (new StringBuffer()).append(text).append(" - <c=16711680>不足</c>").toString();
         }

         text = (new StringBuffer()).append(text).append("<br><c=2807969>银币：").append(this.coinCost).append("</c>").toString();
         if(GameState.getInstance().silver < this.coinCost) {
            text = (new StringBuffer()).append(text).append(" - <c=16711680>不足</c>").toString();
         }

         if(this.prerequisites != null) {
            text = (new StringBuffer()).append(text).append("<br><c=2807969>您需要先学习").toString();

            for(byte i = 0; i < this.prerequisites.length; ++i) {
               if(i != 0) {
                  text = (new StringBuffer()).append(text).append(",").toString();
               }

               if(this.prerequisites[i].level <= this.level) {
                  // An unmet prerequisite shows the level this node needs next, which is level +
                  // 1; a met one shows its own current level.
                  text = (new StringBuffer()).append(text).append("<c=16711680>").append(this.prerequisites[i].skillName).append(" ").append(this.level + 1).append("级").toString();
               } else {
                  text = (new StringBuffer()).append(text).append("<c=65280>").append(this.prerequisites[i].skillName).append(" ").append(this.prerequisites[i].level).append("级").toString();
               }
            }

            text = (new StringBuffer()).append(text).append("</c>").toString();
         }

         // The final line shows GameState.gridSize as the current cap for the tech level.
         text = (new StringBuffer()).append(text).append("<br><c=11848669>该科技目前最高可达").append(GameState.getInstance().gridSize).append("级</c>").toString();
      }

      return text;
   }
}
