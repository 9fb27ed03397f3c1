/*
 * Holds one item template's display and price fields and maps quality levels to fixed display
 * colours.
 */
package unnamed;

// 物品模板，定义物品的基本属性，与 Item 区分。
public final class ItemTemplate {
	// 物品名称。
	public String title;
	// 物品描述文本。
	public String description;
	// 物品品质等级。
	public byte quality = 0;
	// 物品购买价格。
	public int price;
	// 图标索引。
	public short iconIndex;
	// 最大耐久度。
	public short durability;
	// 根据品质等级返回对应颜色值，未知等级返回 0。
	public static int getQualityColor(byte level) {
		// Levels 0 to 6 each return a fixed RGB integer. Negative or larger levels fall through to
		// 0.
		if (level == 0) {
			return 3458304;
		}
		if (level == 1) {
			return 12657408;
		}
		if (level == 2) {
			return 22272;
		}
		if (level == 3) {
			return 11688004;
		}
		if (level == 4) {
			return 15204607;
		}
		if (level == 5) {
			return 16776960;
		}
		if (level == 6) {
			return 16711680;
		}
		return 0;
	}
}
