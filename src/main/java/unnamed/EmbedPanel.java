/*
 * Runs the equipment embedding screen as a singleton panel, in which a material is chosen for one
 * of a target item's slots and an embed request is sent with an optional catalyst. The byte
 * `state` moves focus through six rows: keys -1 and -2 step through it, and keys -3 and -4 switch
 * between the two buttons on the last row. The confirm keys then act on whichever row has focus.
 * `setMaterial` works out `slotIndex`, and `paintContent` uses it to pick entries from `levels`
 * and `successRates`. `onHide` resets every item the panel references and drops the singleton, so
 * the next `getInstance` call builds a fresh panel.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import com.ixrenia.mmorpg.wog.DialogManager;
import com.ixrenia.mmorpg.wog.GameResources;
import com.ixrenia.mmorpg.wog.GameState;
import com.ixrenia.mmorpg.wog.PacketSender;

public final class EmbedPanel
	extends Panel2
	implements Screen, ResultCallback
{
	/**
	 * List area whose scroll state is moved on up/down keys and reset to 0 by `onSelect`.
	 */
	private ScrollPanel menu = new ScrollPanel();
	/** 装备信息 */
	public EffectEntry target = null;
	/**
	 * Cost values indexed by `slotIndex`, so it needs an entry for every index `setMaterial` can
	 * produce.
	 */
	public int[] levels;
	/** 镶嵌宝石 */
	public Item2 material;
	/** 指定镶嵌孔 */
	public byte slotIndex = -1;
	/**
	 * Parallel to `slotValues` by index; `paintContent` finds the chosen material here by
	 * `instanceId` to show its value.
	 */
	public Item2[] slotMaterials;
	/** 前XX件镶嵌的升位情况 */
	public short[] slotValues;
	/** 提升珍宝 */
	public Item2 catalyst;
	/**
	 * Compared with `catalystCost` before the catalyst can be switched on.
	 */
	public short catalystCount;
	/** 打开额外道具需要量 */
	public byte catalystCost = 0;
	/**
	 * Non-zero means the catalyst is used; confirm on the catalyst row toggles it between 0 and
	 * `catalystCost`.
	 */
	public byte useCatalyst;
	/** 成功率 */
	public short[] successRates;
	// 镶嵌状态 = 0：选择装备；1：当前装备已镶嵌的宝石；2：选择镶嵌的宝石 ；
	// 3：选择提升珍宝 ； 4：镶嵌 ；5：放弃镶嵌
	private byte state = STATE_EQUIPMENT;
	/**
	 * Built when focus reaches the slot row, and dropped on any key or once `draw` returns false.
	 */
	private Animation tooltip;

	private static final byte STATE_EQUIPMENT = 0;
	private static final byte STATE_MATERIALS = 1;
	private static final byte STATE_STONES = 2;
	private static final byte STATE_CATALYST = 3;
	private static final byte STATE_STONE_ACTION = 4;
	private static final byte STATE_STONE_REMOVE = 5;

	private static EmbedPanel instance;

	public static EmbedPanel getInstance()
	{
		if (EmbedPanel.instance == null)
		{
			EmbedPanel.instance = new EmbedPanel();
		}
		return instance;
	}

	private EmbedPanel()
	{
		UiUtil.layoutPanel(menu, 230, -1, UiConstants.lineHeight * 12, 0, UiConstants.lineHeight * 12);
		menu.setListener(this);
	}

	public final void drawContent(Graphics g)
	{
		menu.paint(g);
		// A false return from `draw` marks the tooltip as finished, so it is released here.
		if (tooltip != null && !tooltip.draw(g))
		{
			tooltip = null;
		}
	}

	/**
	 * Adds one block for each effect kind of each embedded gem, so a gem with two effects is
	 * listed twice. The wear bonus is scaled with integer division, so a `wearLevel` of 250 shows
	 * as 250*100/10000 = "(+2%)".
	 */
	private void buildTooltip()
	{
		String tip;
		if (target.item.subItems == null)
		{
			tip = "<c=0xE4D97F><s=0x000000>尚未进行任何镶嵌</s></c>";
		}
		else
		{
			tip = "<c=0xE4D97F><s=0x000000>完美镶嵌数：+" + target.item.tradeCount + "</s></c>";
			for (byte iSubItem = 0; iSubItem < target.item.subItems.length; iSubItem++)
			{
				Item2 gem = target.item.subItems[iSubItem].item;
				for (byte i = 0; i < gem.effectKinds.length; i++)
				{
					tip += "<br>" + "<c=0xE4D97F><s=0x000000>" + (gem.name) + "(" + gem.level
							+ "级)：</s></c>";
					if (gem.canMerge)
					{
						tip += "<c=0x00ff00>完美</c>";
					}
					tip += "<br>" + "<c=0xE4D97F> " + GameState.attributeNames[gem.effectKinds[i]]
							+ ":+" + gem.effectValues[i];
					if (gem.wearLevel > 0)
					{
						tip += ("(+" + gem.wearLevel * 100 / 10000 + "%)");
					}
					tip += "</c>";
				}
			}
		}
		tooltip = new Animation(tip);
		// Places the tooltip two line heights below the bottom of the menu.
		tooltip.setPosition(5, menu.by + menu.actl_h + (UiConstants.lineHeight << 1), 320
				- UiConstants.lineHeight);
	}

	public final void onKey(int key)
	{
		// Any key press closes an open tooltip.
		tooltip = null;
		switch (key)
		{
			case -7:
				destroy();
				break;
			case -6:
			case -5:
			{
				if (state == STATE_EQUIPMENT)
				{
					// In the equipment row, confirm sends a code-4 packet with a zero argument and
					// then closes the panel.
					PacketSender.sendByteLongOptionalPacket((byte) 4, 0L);
					destroy();
				}
				else if (state == STATE_STONES)
				{
					// 打开镶嵌材料选择界面
					if (slotMaterials != null && slotValues != null
							&& slotMaterials.length == slotValues.length)
					{
						EquipOperationScreen op = new EquipOperationScreen(slotMaterials,
								slotValues, (byte) 8);
						ScreenManager.getInstance().pushScreen(op);
					}
					else
					{
						PacketSender.sendByteLongOptionalPacket((byte) 8, target.timestamp);
					}
				}
				else if (state == STATE_CATALYST)
				{
					// 选择提升珍宝使用
					if (catalyst == null)
					{
						return;
					}
					else if (useCatalyst > 0)
					{
						useCatalyst = 0;
					}
					else if (catalystCount >= catalystCost)
					{
						useCatalyst = catalystCost;
					}
					else
					{
						// Reached only when a catalyst exists but `catalystCount` is below
						// `catalystCost`.
						super.addChild(new PopupDialog("提示", "体验期间此功能暂不开放!"));
					}
				}
				else if (state == STATE_STONE_ACTION)
				{
					// 镶嵌操作
					if (material == null)
					{
						super.addChild(new PopupDialog("提示", "请放入一个镶嵌材料!"));
						return;
					}
					// A material counts as a duplicate when its first effect kind equals the first
					// effect kind of any embedded sub item. In that case a confirmation dialog
					// with this panel as callback replaces the direct send, and `onResult` sends
					// later.
					if (target.item.subItems != null)
					{
						boolean effectiveMaterial = true;
						for (byte i = 0; i < target.item.subItems.length; i++)
						{
							if (target.item.subItems[i].item.effectKinds[0] == material.effectKinds[0])
							{
								effectiveMaterial = false;
								break;
							}
						}
						if (!effectiveMaterial)
						{
							super.addChild(new Dialog("镶嵌材料", "镶嵌提示",
									"您已经镶嵌了一个相同属性的材料，继续镶嵌会将其压毁，是否继续？", this));
							break;
						}
					}
					sendEmbed();
				}
				else if (state == STATE_STONE_REMOVE)
				{
					destroy();
				}
				break;
			}
			case -4:
			{
				if (state == STATE_STONE_ACTION)
				{
					// Keys -3 and -4 only move between the two buttons on the action row, and they
					// return early so the menu scroll state is left alone.
					state = STATE_STONE_REMOVE;
					return;
				}
				break;
			}
			case -3:
			{
				if (state == STATE_STONE_REMOVE)
				{
					state = STATE_STONE_ACTION;
					return;
				}
				break;
			}
			case -2:
			case -1:
			{
				// Key -2 advances focus but never past the action row. Key -1 steps back from any
				// row below the remove button, and jumps from the remove button to the catalyst
				// row, skipping the action button that shares its line: 5 goes to 3.
				if (key == -2)
				{
					if (state < STATE_STONE_ACTION)
					{
						state++;
					}
				}
				else
				{
					if (state < STATE_STONE_REMOVE)
					{
						state--;
					}
					else if (state == STATE_STONE_REMOVE)
					{
						state = STATE_CATALYST;
					}
				}
				// Clamps a step back from row 0.
				if (state < 0)
					state = 0;
				if (state == STATE_MATERIALS)
					buildTooltip();
				menu.setScrollState(key == -2 ? (byte) 2 : (byte) 1);
				break;
			}
		}
	}

	/**
	 * Starts the dialog timeout before sending; `MaterialListReader`-style handlers clear it when
	 * a reply arrives. The payload is the target timestamp (long), the material instance id (int)
	 * and a catalyst flag. Send failures are swallowed, and the packet is closed afterwards either
	 * way.
	 */
	private void sendEmbed()
	{
		DialogManager.getInstance().startTimeout();
		OutgoingPacket pk = new OutgoingPacket(28678);
		try
		{
			pk.stream().writeLong(target.timestamp);
			pk.stream().writeInt(material.instanceId);
			pk.stream().writeBoolean(useCatalyst > 0);
			GameState.getInstance().gameClient.send(pk.toBytes());
		}
		catch (Exception e)
		{
		}
		pk.close();
	}

	public final void onSelect(int index)
	{
		menu.setScrollState((byte) 0);
	}

	public final void onPointer(int x, int y)
	{
	}

	public final void onHide()
	{
		// Each `slotMaterials` element must be non-null here.
		if (target != null)
			target.item.reset();
		if (material != null)
			material.reset();
		if (slotMaterials != null)
			for (byte i = 0; i < slotMaterials.length; i++)
				slotMaterials[i].reset();
		if (catalyst != null)
			catalyst.reset();
		// Clearing the singleton makes the next `getInstance` create a new panel with default
		// state.
		instance = null;
	}

	public final void paintBottomBar(Graphics g, short x, short y, short w, short h)
	{
	}

	public final void paintTitle(Graphics g, short x, short y, short w)
	{
		UiDraw.drawWhiteShadowText(g, GameTextTranslator.getInstance().translate(
				"EQUIPMENT EMBED"), x + w / 2, y, Graphics.TOP | Graphics.HCENTER);
	}

	/**
	 * Scans every effect kind of every embedded sub item for the material's first effect kind.
	 * There is no break, so the last matching sub item wins. With no match, the next empty index
	 * is used when `filledSlots` exceeds the number of sub items: for example, 3 against 2 gives
	 * 2. With `filledSlots` 0 or no sub items, the result stays -1.
	 */
	public final void setMaterial(Item2 item)
	{
		material = item;
		byte i = -1;
		if (material != null)
		{
			if (target.item.filledSlots > 0)
			{
				if (target.item.subItems != null)
				{
					for (byte j = 0; j < target.item.subItems.length; j++)
					{
						for (byte k = 0; k < target.item.subItems[j].item.effectKinds.length; k++)
						{
							if (target.item.subItems[j].item.effectKinds[k] == material.effectKinds[0])
							{
								i = j;
							}
						}
					}
					if (i == -1 && target.item.filledSlots > target.item.subItems.length)
					{
						i = (byte) target.item.subItems.length;
					}
				}
			}
		}
		slotIndex = i;
	}

	public final void paintContent(Graphics g, short x, short y, short w, short h, int scrollY)
	{
		// Draws rows top to bottom, each one `lineHeight` apart, offset by the scroll amount.
		y += scrollY;
		UiDraw.drawTitledBox(g, state == STATE_EQUIPMENT, GameTextTranslator.getInstance()
				.translate("更换需要镶嵌的装备"), x, y, 0);
		short y2 = (short) (y + UiConstants.lineHeight);
		byte[] suterBox = UiDraw.drawItemSlot(g, x, y2, target.item, 1, true, false, false);
		ItemGridPanel.drawRichText(g, 0xffffff, target.item.getDisplayName().toCharArray(), x
				+ suterBox[0] + 4, y2, w - (suterBox[0] + 3), 0);
		y2 += UiConstants.lineHeight;
		short[] slotBox = target.item.drawSlots(g, x, y2);
		if (state == STATE_MATERIALS)
			UiDraw.drawSelectionFrame(g, x, y2, slotBox[0], slotBox[1]);
		if (slotIndex >= 0)
		{
			// Slots are 18 pixels wide, so slot 2 is highlighted starting at x + 35.
			UiDraw.drawColorRect(g, 0xff00ff, x + slotIndex * 18 - 1, y2 - 1, 18, 18);
		}
		y2 += UiConstants.lineHeight;

		UiDraw.drawTitledBox(g, state == STATE_STONES, GameTextTranslator.getInstance().translate(
				"选择要使用的镶嵌材料"), x, y2, 0);
		y2 += UiConstants.lineHeight;
		if (material != null)
		{
			short slotValue = 0;
			int instanceId = material.instanceId;
			// Requires `slotMaterials` to be set whenever a material is chosen; if the material is
			// not found there, the value shown is 0.
			for (byte i = 0; i < slotMaterials.length; i++)
			{
				if (slotMaterials[i].instanceId == instanceId)
				{
					slotValue = slotValues[i];
					break;
				}
			}
			int strx = 0;
			byte[] wh = UiDraw.drawItemSlot(g, x, y2, material, 0, true, false, false);
			strx += (wh[0] + 4);
			UiDraw.drawColorText(g, Item2.qualityRgb(material.quality), material.name + " "
					+ material.level + "级" + "(" + slotValue + "/1)", x + strx, y2, Graphics.TOP | Graphics.LEFT);
		}
		else
		{
			int strx = 0;
			byte[] wh = UiDraw.drawItemSlot(g, x, y2, null, 0, true, false, false);
			strx += (wh[0] + 4);
			UiDraw.drawColorText(g, 0xff0000, "尚未放入镶嵌材料", x + strx, y2, Graphics.TOP | Graphics.LEFT);
		}
		y2 += UiConstants.lineHeight;

		String tip;
		if (slotIndex == -1)
		{
			if (material == null)
			{
				tip = "<c=0xB4CBDD>"
						+ GameTextTranslator.getInstance().translate("请先放入材料") + "</c>";
			}
			else
			{
				tip = "<c=0xFF0000>"
						+ GameTextTranslator.getInstance().translate("孔位已满，该材料无法嵌入")
						+ "</c>";
			}
		}
		else
		{
			tip = UiUtil.costText(levels[slotIndex]);
		}
		ItemGridPanel.drawRichText(g, 0xffffff, tip.toCharArray(), x, y2, w, 0);
		y2 += UiConstants.lineHeight;

		// STONE BOOSTERS
		if (catalyst != null)
		{
			String str = GameTextTranslator.getInstance().translate("Use") + catalyst.name;
			// The text is drawn in black one pixel to the right first, and then in colour on top,
			// giving a shadow.
			UiDraw.drawColorText(g, 0, str, x + 1, y2, Graphics.TOP | Graphics.LEFT);
			UiDraw.drawColorText(g, 0xB4CBDD, str, x, y2, Graphics.TOP | Graphics.LEFT);
			int boxX = x + ItemGridPanel.stringWidth(g.getFont(), str) + 4;
			// A 16x16 checkbox with light top/left edges and dark bottom/right edges.
			UiDraw.drawFramedRect(g, boxX, y2, 16, 16);
			// Draw frame
			UiDraw.fillColorRect(g, 0x8A857E, boxX, y2, 1, 15);
			UiDraw.fillColorRect(g, 0xC3C1BD, boxX, y2, 16, 1);
			UiDraw.fillColorRect(g, 0x0D1119, boxX + 16, y2, 1, 16);
			UiDraw.fillColorRect(g, 0x0D1119, boxX, y2 + 16, 17, 1);

			// With catalysts in stock the box acts as a toggle; with none, a purchase button is
			// drawn beside it instead.
			if (catalystCount > 0)
			{
				if (state == STATE_CATALYST)
					UiDraw.fillColorRect(g, 0xffffff, boxX, y2, 16, 16);
				if (useCatalyst > 0)
				{
					g.drawImage(GameResources.checkmarkIcon, boxX, y2, Graphics.TOP | Graphics.LEFT);
				}
			}
			else
			{
				UiDraw.drawTitledBox(g, state == STATE_CATALYST, GameTextTranslator.getInstance()
						.translate("购买镶嵌材料"), boxX + 16 + 3, y2, 0);
			}
			y2 += UiConstants.lineHeight;
		}

		// The rate is the slot's `successRates` entry plus the catalyst's `scrollPower` when used,
		// scaled by *100/10000 and capped at 100. For example, 6500 + 2000 gives 85%, and 9000 +
		// 2000 gives 110, shown as 100%.
		int succ = 0;
		if (slotIndex == -1)
		{
			succ = 0;
		}
		else
		{
			succ = successRates[slotIndex];
		}
		if (useCatalyst > 0)
		{
			succ += catalyst.scrollPower;
		}
		succ = succ * 100 / 10000;
		if (succ > 100)
			succ = 100;
		ItemGridPanel.drawRichText(g, 0xffffff, ("<c=0xB4CBDD>"
				+ GameTextTranslator.getInstance().translate("Success Rate:") + "</c>"
				+ "<c=0xFFFFFF>" + succ + "%</c>").toCharArray(), (short) (x), y2, w, 0);
		y2 += UiConstants.lineHeight;

		ItemGridPanel.drawRichText(g, 0xffffff,
				("<c=0xff0000><s=0x000000>如果镶嵌失败材料将消失</s></c>").toCharArray(), (short) (x),
				y2, w, 0);
		y2 += UiConstants.lineHeight;
		ItemGridPanel.drawRichText(g, 0xffffff,
				("<c=0xff0000><s=0x000000>对应镶嵌位原有材料也将消失</s></c>").toCharArray(), (short) (x),
				y2, w, 0);
		y2 += UiConstants.lineHeight;

		// The width returned for the first button places the second one 2 pixels after it.
		short w1 = UiDraw.drawTitledBox(g, state == STATE_STONE_ACTION,
				GameTextTranslator.getInstance().translate("开始镶嵌"), (short) (x), y2, 0)[0];
		UiDraw.drawTitledBox(g, state == STATE_STONE_REMOVE, GameTextTranslator.getInstance()
				.translate("放弃镶嵌"), x + w1 + 2, y2, 0);
	}

	public final void setListener(ScreenListener2 listener)
	{
	}

	public final void setActive(boolean active)
	{
	}

	public final boolean isModal()
	{
		return false;
	}

	public final ListItem getTarget()
	{
		return null;
	}

	public final int getMinWidth()
	{
		return 0;
	}

	public final int getMinHeight()
	{
		return 0;
	}

	public final void onResult(Dialog dialog)
	{
		// Sends the embed only when the dialog's tag equals the translated dialog title and its
		// first result is `UiConstants.TRUE`; any other answer leaves the panel as it is.
		if (GameTextTranslator.getInstance().translate("镶嵌材料").equals(dialog.tag)
				&& dialog.getResult()[0] == UiConstants.TRUE)
		{
			sendEmbed();
		}
	}
}
