/*
 * Holds one item's data and its image, builds markup tooltip and class strings from it, and draws
 * the item's icon, price and slots. The constructor acquires an ImageCache entry that reset
 * releases, recursing into embedded items. For kind 1, convert runs the use flow: checkCooldown,
 * then prepareTarget fills targetIds and targetTypes, then the item adds an effect, counts down
 * usesLeft and stamps lastUseTime. copy builds a new item through the constructor, so the copy
 * holds its own image acquisition.
 */
package unnamed;

import com.ixrenia.mmorpg.wog.GameResources;
import com.ixrenia.mmorpg.wog.GameState;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Item2 implements Measurable {
	public byte kind;

	public int instanceId;

	/**
	 * ImageCache key; the constructor acquires it and reset releases it.
	 */
	private int imageKey;

	/**
	 * Fallback image used when ImageCache has no image for imageKey; its size also sets the size
	 * of the cooldown overlay in measure.
	 */
	private Image icon;

	public String name;

	public String subtitle;

	public String detail;

	public String note;

	public boolean bound;

	/** 0：不绑定；1：拾取绑定；2：装备绑定 */
	public byte bindType;

	/**
	 * In the tooltip, values 0, 1 and 2 add a trade-restriction line; any other value adds none.
	 */
	public byte tradeMode;

	public short level;

	public short requiredLevel;

	/**
	 * A value of -1 means there is no upper bound; the bound is shown only when it is greater than
	 * requiredLevel.
	 */
	public short maxRequiredLevel;

	/**
	 * Values 1 to 4 pick a colour and a tooltip label; any other value falls back to white.
	 */
	public byte quality;

	/**
	 * 打折率，当折扣率<10000时才打折。<br/>
	 * 比如当打9折时，为9000；
	 */
	public short discount;

	public short count;

	public short maxCount;

	/**
	 * Indexed by class; any false entry makes the item restricted, and getSuitableClassText
	 * indexes it with the player's rank.
	 */
	public boolean[] suitableClasses = new boolean[6];

	public int bonusValue;

	public boolean unlocked;

	// 0:银币， 1：绑定金币， 2：金币 , 3:荣誉 ,4:工会贡献度,6:血腥币
	public byte currencyType;

	public int price;

	public byte ownerType = 1;

	public boolean selected = false;

	/**
	 * Parallel effect arrays sized by allocateEffects, where -1 in effectKinds marks an empty
	 * slot.
	 */
	public byte[] effectKinds;

	public int[] effectValues;

	public byte[] effectFlags;

	public short[] effectDurations;

	public short[] effectTicks;

	public short[] effectStacks;

	public byte[] rawData;

	public int[] rawValues;

	public byte[] slotFlags;

	public byte[] bonusKinds;

	public int[] bonusAmounts;

	public byte[] tagFlags;

	public byte[] tagData;

	public int[] tagValues;

	public byte[] extraFlags;

	public byte[] extraKinds;

	public int[] extraValues;

	public byte[] stateData;

	public boolean[] stateFlags;

	public byte[] counterData;

	public byte[] timerData;

	public String[] labels;

	public byte[] slotKinds;

	public int[] slotValues;

	/** 是否显示PVP属性 */
	private boolean pvpEnabled;

	public byte reforgeLevel;

	public short currentDurability;

	/**
	 * A value of -1 hides durability in the tooltip; the icon bar is drawn only when
	 * currentDurability is below this value.
	 */
	public short maxDurability = -1;

	public byte enhanceBonus;

	public byte sockets = -1;

	public byte filledSlots;

	public byte slotCount;

	/**
	 * Embedded items drawn by drawSlots; reset also releases their images.
	 */
	public EffectEntry[] subItems;

	public boolean marked;

	public byte tradeCount;

	public short stackLimit;

	public short stackCount;

	public byte moveTier;

	public String tagline;

	public Item2[] components;

	public byte[] pendingTargets;

	public byte shopTab;

	public byte shopIndex;

	/**
	 * Cooldown length in milliseconds, used for kind 1. lastUseTime starts at 0, so a new item
	 * starts ready.
	 */
	public long cooldownMillis = 30000L;

	public long lastUseTime;

	public int usesLeft;

	public int maxUses;

	public byte equipType;

	/**
	 * Index 2 allows use on the player's own actor, index 6 allows use on the follower, and the
	 * whole mask goes to Spell.canTarget.
	 */
	public boolean[] targetMask = { false, false, false, false, false, false, false };

	public byte actionKind;

	public byte actionSubtype;

	public boolean autoUse;

	public short wearLevel;

	public boolean canMerge;

	public short scrollPower;

	public short[] ratings;

	public byte pendingAction = -1;

	public byte rank;

	public short rankValue;

	public boolean isLocked;

	public byte wearCount;

	public short sortKey;

	/**
	 * prepareTarget replaces these with one-element arrays on every call.
	 */
	public long[] targetIds;

	public byte[] targetTypes;

	/**
	 * The discount is set to 10000, which means no discount, and count starts at 1. kind picks the
	 * fallback icon, with values outside 0 to 2 using the generic one.
	 */
	public Item2(byte kind, int instanceIdInt, int imageKey) {
		this.name = "名";
		this.subtitle = "";
		this.bound = false;
		this.bindType = 1;
		this.tradeMode = 0;
		this.requiredLevel = -1;
		this.maxRequiredLevel = -1;
		this.quality = 0;
		this.discount = (short) 10000;
		this.count = (short) 1;
		this.maxCount = (short) -1;

		this.kind = kind;
		this.instanceId = instanceIdInt;
		this.imageKey = imageKey;
		ImageCache.getInstance().acquire(this.imageKey);

		if (this.kind == 0) {
			this.icon = GameResources.itemEquipmentIcon;
		} else if (this.kind == 1) {
			this.icon = GameResources.itemConsumableIcon;
		} else if (this.kind == 2) {
			this.icon = GameResources.itemMaterialIcon;
		} else {
			this.icon = GameResources.itemIcon;
		}
	}

	public final byte[] drawIcon(Graphics g, int x, int y) {
		Image image = ImageCache.getInstance().getImage(this.imageKey);
		if (image == null) {
			// Anchor 20 is Graphics.TOP | Graphics.LEFT. The image is inset by 2 pixels from (x,
			// y).
			g.drawImage(this.icon, x + 2, y + 2, 20);
		} else {
			g.drawImage(image, x + 2, y + 2, 20);
		}
		if (this.bound)
			g.drawImage(GameResources.itemLockIcon, x + 2, y + 2,
					Graphics.TOP | Graphics.LEFT);

		// The red line rises from y+16 by the lost share of 14 pixels; for example, with a maximum
		// of 100 and a current value of 40, it rises 60*14/100 = 8 pixels.
		if (this.currentDurability < this.maxDurability) {
			g.setColor(0xff0000);
			g.drawLine(x + 2, y + 2 + 14, x + 2,
					y + 2 + 14
							- (this.maxDurability - this.currentDurability)
							* 14 / this.maxDurability);
		}
		UiDraw.drawColorRect(g, qualityRgb(this.quality), x + 1, y + 1, 14,
				14);

		return new byte[] { 14, 14 };
	}

	/**
	 * Every kind slot starts at -1, so the next addEffect fills them all.
	 */
	public final void allocateEffects(short size) {
		effectKinds = new byte[size];
		effectValues = new int[size];
		effectFlags = new byte[size];
		effectDurations = new short[size];
		effectTicks = new short[size];
		effectStacks = new short[size];

		for (short i = 0; i < this.effectKinds.length; i++) {
			this.effectKinds[i] = -1;
		}
	}

	/**
	 * 把效果写入所有空位以及同类效果所在的位置。
	 */
	public final void addEffect(byte effectKind, int value, byte effectFlag) {
		// The effect is written into every empty slot and every slot of the same kind, not just
		// the first match; on a freshly allocated array of size 3, one call fills all three.
		for (short i = 0; i < this.effectKinds.length; i++) {
			if (this.effectKinds[i] == -1
					|| this.effectKinds[i] == effectKind) {
				this.effectKinds[i] = effectKind;
				this.effectValues[i] = value;
				this.effectFlags[i] = effectFlag;
			}
		}
	}

	/**
	 * The colour is concatenated as a decimal int; for example, quality 1 gives "<c=65280>".
	 * Quality 2 here uses 0x0000ff, while qualityRgb uses 0x00aaff.
	 */
	public final String getDisplayName() {
		int color = 0xffffff;
		if (quality == 1) {
			color = 0x00ff00;
		} else if (quality == 2) {
			color = 0x0000ff;
		} else if (quality == 3) {
			color = 0xe340fb;
		} else if (quality == 4) {
			color = 0xffff00;
		}
		return "<c=" + color + "><s=0x040300>" + name + "</s></c>";
	}

	/**
	 * This is the string form of qualityRgb, for markup that expects hex text.
	 */
	public static String qualityColor(byte quality) {
		String color = "0xFFFFFF";
		if (quality == 1) {
			color = "0x00FF00";// 绿色品质
		} else if (quality == 2) {
			color = "0x00AAFF";// 蓝色品质
		} else if (quality == 3) {
			color = "0xE340FB";// 紫色品质
		} else if (quality == 4) {
			color = "0xFFFF00";// 橙色品质
		}

		return color;
	}

	public static int qualityRgb(byte quality) {
		int rgb = 0xffffff;
		if (quality == 1) {
			rgb = 0x00ff00;// 绿色品质
		} else if (quality == 2) {
			rgb = 0x00aaff;// 蓝色品质
		} else if (quality == 3) {
			rgb = 0xe340fb;// 紫色品质
		} else if (quality == 4) {
			rgb = 0xffff00;// 橙色品质
		}
		return rgb;
	}

	/**
	 * Builds one markup string with <c=...> colour, <s=...> and <br> line-break tags. Sections are
	 * appended in a fixed order: name, enhancement, identification, detail, quality, level,
	 * tagline, binding, PVP, durability, classes, trade and price.
	 */
	public final String buildTooltip() {
		int rgb = qualityRgb(quality);
		String label = "<c=" + rgb + "><s=0x040300>" + name + "</s></c>";
		// 强化等级
		if (enhanceBonus > 0) {
			label += "<c=0xFF0000>+" + enhanceBonus + "</c>";
		}
		// equipType values 0 to 2 add nothing; only 3 appends the unidentified marker.
		if (equipType == 0 || equipType == 1 || equipType == 2) {

		} else if (equipType == 3) {
			label += "<c=0xFF0000>未鉴定</c>";
		}

		if (detail != null && detail.trim().length() > 0) {
			label += "<br>" + detail;
		}

		if (quality == 0) {
			label += "<br><c=" + rgb + ">品质：普通</c>";
		} else if (quality == 1) {
			label += "<br><c=" + rgb + ">品质：优秀</c>";
		} else if (quality == 2) {
			label += "<br><c=" + rgb + ">品质：精良</c>";
		} else if (quality == 3) {
			label += "<br><c=" + rgb + ">品质：极品</c>";
		} else if (quality == 4) {
			label += "<br><c=" + rgb + ">品质：神圣</c>";
		}

		// 基本说明
		label += "<br><c=0xffffff>" + subtitle + "  " + level + "级";
		if (requiredLevel > 0) {
			label += "<br>需求等级：" + requiredLevel;
			if (maxRequiredLevel != -1
					&& maxRequiredLevel > requiredLevel) {
				label += " - " + maxRequiredLevel;
			}
			label += "级</c>";
		}

		// 标语
		if (tagline != null && tagline.trim().length() > 0) {
			label += "<br><c=0xFFD200><s=0x040300>" + tagline + "</s></c>";
		}

		// 绑定
		if (this.bindType != 0) {
			if (bound == false) {
				label += "<br><c=0x66FF00>未绑定";
			} else {
				label += "<br><c=0xFF0000>已绑定";
			}
			if (bindType == 1) {
				label += "(拾取绑定)";
			} else if (bindType == 2) {
				label += "(装备绑定)";
			}
			label += "</c>";
		}

		if (pvpEnabled) {
			// PVP state is read from the focused actor's host: any kind other than 0 counts as
			// enabled.
			PlayerData presence = (PlayerData) SceneMap.getInstance()
					.getFocus().getHost();
			if (presence.kind != 0) {
				label += "<br><c=0x66FF00>PVP属性 -已开启</c>";
			} else {
				label += "<br><c=0xFF0000>PVP属性 -未开启</c>";
			}
		}

		// 耐久
		if (maxDurability >= 0) {
			label += "<br><c=0xffffff>耐久度:" + currentDurability + "/"
					+ maxDurability + "</c>";
		}

		// 适合
		boolean isRestricted = false;
		for (int i = 0; i < suitableClasses.length; i++) {
			if (suitableClasses[i] == false) {
				isRestricted = true;
			}
		}
		if (isRestricted) {
			label += "<br><c=0xffffff>适合职业:";
			for (int i = 0; i < suitableClasses.length; i++) {
				if (suitableClasses[i]) {
					label += GameState.classNames[i] + ";";
				}
			}
			label += "</c>";
		}

		// 限制交易标语
		if (tradeMode == 0) {
			label += "<br><c=0xFF0000>不允许交易</c>";
		} else if (tradeMode == 1) {
			label += "<br><c=0xFF0000>只允许出售给NPC</c>";
		} else if (tradeMode == 2) {
			label += "<br><c=0xFF0000>只允许出售给玩家</c>";
		}

		// 标价
		label += "<br><c=0xF3FAE8>售价:" + price;
		// currencyType 5 or any unknown value leaves the price without a currency name. The
		// closing </c> below ends the price colour.
		if (currencyType == 0) {
			label += "银币";
		} else if (currencyType == 1) {
			label += "绑定金币";
		} else if (currencyType == 2) {
			label += "金币";
		} else if (currencyType == 3) {
			label += "荣誉";
		} else if (currencyType == 4) {
			label += "工会贡献度";
		} else if (currencyType == 6) {
			label += "血腥币";
		}
		// 颜色复位
		label += "</c>";
		return label;// 提示信息
	}

	/**
	 * Returns the drawn label's width so that the caller can place the number right after it.
	 */
	private static int drawLabel(Graphics g, String labelPresence, int x, int y) {
		UiDraw.drawColorText(g, 0xffffff, labelPresence, x, y, 20);
		return ItemGridPanel.stringWidth(g.getFont(), labelPresence);
	}

	/**
	 * With discount 9000 and price 200, the first row shows 200 with a 50-pixel strike line. A
	 * second row, one line height lower, shows 200*9000/10000 = 180.
	 */
	private static void drawPrice(Graphics g, Image moneyIcon,
			String labelPresence, int price, short discount, int x, int y) {
		// 第一行文字
		int numStartX = x + drawLabel(g, labelPresence, x, y);
		// 第一行数字
		int numStartY = y + UiConstants.lineHeight - 7;
		UiDraw.drawImageWithNumber(g, moneyIcon, price, numStartX, numStartY);
		// 打折后价格
		if (discount < 10000) {
			// 横线
			int strikeY = y + UiConstants.lineHeight - 11;
			UiDraw.fillColorRect(g, 0xffff00, numStartX, strikeY, 50, 1);
			// 第二行文字
			int labelY = y + UiConstants.lineHeight;
			int numStartX2 = x + drawLabel(g, "打折：", x, labelY);
			// 第二行数字
			int numStartY2 = y + UiConstants.lineHeight - 7 + UiConstants.lineHeight;
			UiDraw.drawImageWithNumber(g, moneyIcon, price * discount / 10000,
					numStartX2, numStartY2);
		}
	}

	/**
	 * Only currencyType 2 passes the item's discount; the other currencies pass 10000, so they
	 * never draw a discount row. Types 3 and 4 draw text one line lower, and other values draw
	 * nothing.
	 */
	public static void drawCurrencyPrice(Graphics g, Item2 item, int x, int y) {
		if (item.currencyType == 0) {
			drawPrice(g, GameResources.moneyGameIcon, "银币：", item.price,
					(short) 10000, x, y);
		} else if (item.currencyType == 1) {
			drawPrice(g, GameResources.moneySalaryIcon, "绑定金币：", item.price,
					(short) 10000, x, y);
		} else if (item.currencyType == 2) {
			drawPrice(g, GameResources.moneyRealIcon, "金币：", item.price,
					item.discount, x, y);
		} else if (item.currencyType == 3) {
			UiDraw.drawShadowText(g, 0xffff00, "需用荣誉置换：" + item.price + "点",
					x, y + UiConstants.lineHeight, 20);
		} else if (item.currencyType == 4) {
			UiDraw.drawShadowText(g, 0xffff00, "需公会贡献度置换：" + item.price
					+ "点", x, y + UiConstants.lineHeight, 20);
		} else if (item.currencyType == 6) {
			drawPrice(g, GameResources.moneyGloryIcon, "血腥币：", item.price,
					(short) 10000, x, y);
		}
	}

	public final String getSuitableClassText() {
		String text = "";
		boolean isSuitable = true;
		// The focused actor's host rank indexes suitableClasses directly, so the rank must be
		// below its length of 6.
		PlayerData presence = ((PlayerData) SceneMap.getInstance().getFocus()
				.getHost());
		isSuitable = suitableClasses[presence.rank];
		// 判断是不是应该写全职业
		boolean isRestricted = false;
		for (int i = 0; i < suitableClasses.length; i++) {
			if (suitableClasses[i] == false) {
				isRestricted = true;
			}
		}
		if (isRestricted == false) {
			text += "所有职业";
		} else {
			for (int j = 0; j < suitableClasses.length; j++) {
				if (suitableClasses[j])
					text += GameState.classNames[j] + ";";
			}
			// The unsuitable warning appears only for restricted items; an unrestricted item just
			// reads as all classes.
			if (isSuitable == false)
				text += "<br><c=0xFF0000>此装备不适合您</c>";
		}
		return text;
	}

	/**
	 * 装备的宝石槽绘制
	 * 
	 * @return 两个元素的数组，分别是宝石槽区域的宽和高
	 */
	public final short[] drawSlots(Graphics g, int screenX, int screenY) {
		// Each slot is 18 pixels wide. Embedded items fill the first slots; the remaining slots
		// below filledSlots are drawn empty with true, and those at or above it with false.
		for (byte i = 0; i < slotCount; i++) {
			if (subItems != null && i < subItems.length) {
				UiDraw.drawCharacterSlot(g, screenX + i * 18, screenY,
						subItems[i].item, true);
			} else if (i >= filledSlots) {
				UiDraw.drawCharacterSlot(g, screenX + i * 18, screenY, null,
						false);
			} else {
				UiDraw.drawCharacterSlot(g, screenX + i * 18, screenY, null,
						true);
			}

		}

		// The width is slotCount*18, so 3 slots give 54, and the height is always 16.
		return new short[] { (short) (slotCount * 18), 16 };
	}

	public final byte[] measure(Graphics g, int x, int y) {
		byte[] sizes = drawIcon(g, x, y);
		// For ready kind-1 items, a red frame is drawn. While cooling, a fill covers a share of
		// the icon height equal to the remaining time; for example, with a 30000 ms cooldown,
		// 10000 ms elapsed and a 24-pixel icon, the fill is 20000*24/30000 = 16 pixels.
		if (this.kind == 1
				&& this.cooldownMillis > 0) {
			if (System.currentTimeMillis() - this.lastUseTime < this.cooldownMillis) {
				int cd = (int) (this.cooldownMillis - (System
						.currentTimeMillis() - this.lastUseTime));
				int height = (int) (cd * icon.getHeight() / this.cooldownMillis);
				UiDraw.fillColorRect(g, 0, x, y, icon.getWidth(), height);
			} else {
				UiDraw.drawColorRect(g, 0xff0000, x, y, icon.getWidth(), icon.getHeight());
			}
		}
		return sizes;
	}

	/**
	 * Returns true while the item is still cooling down; the translated message is shown only when
	 * warning is true.
	 */
	public final boolean checkCooldown(boolean warning) {
		if (System.currentTimeMillis() - this.lastUseTime < this.cooldownMillis) {
			if (warning) {
				FloatingTextManager.getInstance().addMessage(
						(GameTextTranslator.getInstance()).translate("In cooling time"), 0x78, 0xc8, 0xff0000, 33);
			}
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Returns 0 for items other than kind 1, -1 when cooling down or when no target is found, and
	 * 1 after a use. The cooldown check runs before targeting, so a cooling item never shows
	 * target messages. lastUseTime is stamped only on success.
	 */
	public final byte convert(byte presence) {
		this.pendingAction = presence;

		if (this.kind != 1) {
			return 0;
		}

		// 检查冷却
		if (checkCooldown(true)) {
			return -1;
		}

		if (prepareTarget() == false) {
			return -1;
		}

		// 在自己身上添加特效
		GameState.getInstance().selectedPlayer.tile.addEffect(
				(short) 14605, (byte) 1);

		// usesLeft never goes below 0; at 0 the use still succeeds.
		if (this.usesLeft > 0) {
			this.usesLeft--;
		}

		this.lastUseTime = System.currentTimeMillis();
		return 1;
	}

	private static void showMessage(String warning) {
		FloatingTextManager.getInstance().addMessage(
				(GameTextTranslator.getInstance()).translate(warning), 0x78, 0xc8, 0xff0000, 33);
	}

	/**
	 * 确定物品的使用目标，结果写入targetIds和targetTypes
	 */
	public final boolean prepareTarget() {
		// 自己
		PlayerData sceneMap = (PlayerData) SceneMap
				.getInstance().getFocus().getHost();
		Actor presence = SceneMap.getInstance().getFocus()
				.getTarget();
		this.targetIds = new long[1];
		this.targetTypes = new byte[1];

		// 可以对自己使用
		if (this.targetMask[2] == true) {
			this.targetIds[0] = SceneMap.getInstance().getFocus().id;
			this.targetTypes[0] = 1;
		} else {
			// Without the follower flag, the current target is required, and a missing target
			// makes the method return false through the check after this block.
			if (this.targetMask[6] == false) {
				// 其他
				if (presence == null) {
					showMessage("Require target");
				} else {
					// 检查免疫状态
					PlayerData avatar = (PlayerData) presence.getHost();
					if (avatar.immune) {
						showMessage("对方处于免疫状态");
						return false;
					}
					// 检查目标类型
					if (Spell.canTarget(sceneMap, avatar, this.targetMask) == false) {
						if (this.targetMask[2] == false) {
							showMessage("物品不可以使用");
							return false;
						}
						this.targetIds[0] = SceneMap.getInstance().getFocus().id;
						this.targetTypes[0] = 1;
					} else {
						// Host kinds 0, 1, 3 and 4 map to target types 1, 0, 2 and 3; any other
						// kind leaves the array's default of 0.
						this.targetIds[0] = presence.id;
						if (presence.getHost().getKind() == 0) {
							this.targetTypes[0] = 1;
						} else if (presence.getHost().getKind() == 1) {
							this.targetTypes[0] = 0;
						} else if (presence.getHost().getKind() == 3) {
							this.targetTypes[0] = 2;
						} else if (presence.getHost().getKind() == 4) {
							this.targetTypes[0] = 3;
						}
					}
				}
				return presence != null;
			}
			// 对自己的神使使用
			if (((GameState.getInstance()).selectedPlayer).followerTile == null) {
				showMessage(this.name + "：需先召神使");
				return false;
			} else {
				this.targetIds[0] = ((GameState.getInstance()).selectedPlayer).followerTile.id;
				this.targetTypes[0] = 2;
			}
		}

		return true;
	}

	public final String getLabel() {
		return buildTooltip();
	}

	public final boolean isClickable() {
		if (kind == 1 && equipType == 0) {
			return true;
		}
		return false;
	}

	/**
	 * Returns instanceId, not kind.
	 */
	public final int getKind() {
		return instanceId;
	}

	/**
	 * 释放物品的图片资源，以及镶嵌物品的资源
	 */
	public final void reset() {
		ImageCache.getInstance().release(this.imageKey);
		if (subItems != null) {
			for (byte i = 0; i < subItems.length; i++) {
				subItems[i].item.reset();
			}
		}
	}

	/**
	 * The constructor acquires the image again, so both the source and the copy need their own
	 * reset. Fields not assigned here, such as discount and detail, keep their constructor
	 * defaults.
	 */
	public static Item2 copy(Item2 other) {
		Item2 presence = new Item2(other.kind, other.instanceId, other.imageKey);
		presence.name = other.name;

		presence.subtitle = other.subtitle;
		presence.bound = other.bound;
		presence.bindType = other.bindType;
		presence.tradeMode = other.tradeMode;
		presence.level = other.level;
		presence.requiredLevel = other.requiredLevel;
		presence.maxRequiredLevel = other.maxRequiredLevel;
		presence.quality = other.quality;
		presence.count = other.count;
		for(byte i=0;i<other.suitableClasses.length;i++){
			presence.suitableClasses[i] = other.suitableClasses[i];
		}
		presence.bonusValue = other.bonusValue;
		presence.unlocked = other.unlocked;
		presence.currencyType = other.currencyType;
		presence.price = other.price;

		if (other.kind == 0) {
			presence.rank = other.rank;
			presence.rankValue = other.rankValue;
			presence.isLocked = other.isLocked;
			presence.wearCount = other.wearCount;
			presence.tagline = other.tagline;
			presence.pvpEnabled = other.pvpEnabled;
			presence.reforgeLevel = other.reforgeLevel;
			presence.currentDurability = other.currentDurability;
			presence.maxDurability = other.maxDurability;
			presence.enhanceBonus = other.enhanceBonus;
			presence.sockets = other.sockets;
			presence.filledSlots = other.filledSlots;
			presence.slotCount = other.slotCount;
			// 拷贝子物品信息
			if (other.subItems != null) {
				presence.subItems = new EffectEntry[other.subItems.length];
				for (byte i = 0; i < presence.subItems.length; i++) {
					// 拷贝子物品的名字、效果等信息
					presence.subItems[i] = new EffectEntry(
							10001L,
							new Item2(other.subItems[i].item.kind,
									other.subItems[i].item.instanceId,
									other.subItems[i].item.imageKey));
					presence.subItems[i].item.name = other.subItems[i].item.name;
					presence.subItems[i].item.allocateEffects((short) 1);
					presence.subItems[i].item.addEffect(
							other.subItems[i].item.effectKinds[0],
							other.subItems[i].item.effectValues[0],
							other.subItems[i].item.effectFlags[0]);
					presence.subItems[i].item.wearLevel = other.subItems[i].item.wearLevel;
					presence.subItems[i].item.canMerge = other.subItems[i].item.canMerge;
				}
			}
			// 拷贝槽信息
			if (other.slotKinds != null) {
				presence.slotKinds = new byte[other.slotKinds.length];
				presence.slotValues = new int[presence.slotKinds.length];
				for (byte i = 0; i < other.slotKinds.length; i++) {
					presence.slotKinds[i] = other.slotKinds[i];
					presence.slotValues[i] = other.slotValues[i];
				}
			}
		} else if (other.kind == 1) {
			presence.equipType = other.equipType;
			presence.usesLeft = other.usesLeft;
			presence.cooldownMillis = other.cooldownMillis;
		} else if (other.kind == 2) {
			presence.scrollPower = other.scrollPower;
			// The source item must already have at least one allocated effect slot.
			presence.allocateEffects((short) 1);
			presence.addEffect(other.effectKinds[0], other.effectValues[0],
					other.effectFlags[0]);
			presence.autoUse = other.autoUse;
		}
		return presence;
	}
}
