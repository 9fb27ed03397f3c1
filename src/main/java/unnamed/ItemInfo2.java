/*
 * Holds an item record with a uid, display strings, rank, quality and count; the constructor sets
 * the uid and name and resolves the sprite by id.
 */
package unnamed;

public final class ItemInfo2 {
   public long uid;
   public String beastName = "烈火迅猛兽";
   public byte beastType = (byte)0;
   public byte rank = (byte)0;
   public byte quality = (byte)5;
   public String description = "自远古以来，岁月的流逝使迅猛兽一代比一代更适应身边的环境。";
   public String effectText = "取消骑乘后，5分种内可提升的是玩家耐力属性20%";
   public short maxCount = 0;
   SpriteData sprite;

   public ItemInfo2(long uid, String beastName, short spriteId) {
      this.uid = uid;
      this.beastName = beastName;
      this.setSprite(spriteId);
   }

   /**
    * The sprite is looked up in the current SceneMap, so the result depends on what that map
    * holds.
    */
   public final void setSprite(short spriteId) {
      this.sprite = SceneMap.getInstance().getSprite(spriteId);
   }
}
