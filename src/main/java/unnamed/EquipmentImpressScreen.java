/*
 * Runs a three-step impress flow on one shared screen: choose a material, choose an equipment
 * item, then send the impress request. step records which titled box is highlighted; the up and
 * down keys move it, and the confirm keys act on the current step. Depending on the step, confirm
 * sends a request, opens an EquipOperationScreen over extraMaterials, or sends packet 28681 with
 * both items' timestamps. setMaterial and setEquipment store an item and rerun onShow, so the
 * scroll panel's height keeps up with the rows paintContent draws. destroy resets every held item
 * and drops the singleton, so the next getInstance starts empty.
 */
package unnamed;

import com.ixrenia.mmorpg.wog.DialogManager;
import com.ixrenia.mmorpg.wog.GameState;
import com.ixrenia.mmorpg.wog.PacketSender;

import javax.microedition.lcdui.Graphics;

// 装备铭刻界面：先放入材料，再选择装备，最后开始铭刻。
public final class EquipmentImpressScreen extends Panel2 implements Screen {
	// 单例实例。
	private static EquipmentImpressScreen instance;
	/**
	 * Sized in onShow and painted in drawContent. onShow registers this screen as its listener.
	 */
	private ScrollPanel panel = new ScrollPanel();

	// 当前选中的装备。
	private EffectEntry equipment = null;
	// 描述文本 ID。
	public int descriptionId;
	// 当前选中的材料。
	private EffectEntry material;
	// 可选的铭刻材料列表。
	public EffectEntry[] extraMaterials;
	// 当前步骤：0=选材料，1=选装备，2=开始铭刻。
	public byte step = 0;
	// 获取单例实例。
	public static EquipmentImpressScreen getInstance() {
		// After destroy clears instance, the next call builds a new screen with no items and step
		// 0.
		if (instance == null) {
			instance = new EquipmentImpressScreen();
		}
		return instance;
	}

	// 私有构造函数，初始化布局。
	private EquipmentImpressScreen() {
		onShow();
	}

	public final void onShow() {
		panel.resetScroll();
		// Height is counted in text lines. For example, with a 16 px line, equipment with 2 slot
		// kinds and a material with 3 effect kinds, the height is 112 + 64 + 64 = 240 px.
		int height = 7 * UiConstants.lineHeight;
		if (equipment != null && equipment.item.slotKinds != null) {
			height += UiConstants.lineHeight * (equipment.item.slotKinds.length + 2);
		}
		if (material != null && material.item.effectKinds != null) {
			height += UiConstants.lineHeight * (material.item.effectKinds.length + 1);
			// Whenever onShow runs while a material with effect kinds is held, step is set to 1.
			// This includes the call made by setEquipment.
			step = 1;
		}
		UiUtil.layoutPanel(panel, 230, -1, height, -1, height);
		panel.setListener(this);
	}

	// 设置要操作的装备。
	public final void setEquipment(EffectEntry equipment) {
		this.equipment = equipment;
		onShow();
	}

	// 设置要使用的材料。
	public final void setMaterial(EffectEntry material) {
		this.material = material;
		onShow();
	}

	// 重置面板滚动状态。
	public final void onSelect(int index) {
		// The index is ignored; only the panel's scroll state is reset to 0.
		panel.setScrollState((byte) 0);
	}

	public final void onHide() {
	}

	// 处理按键。
	public final void onKey(int key) {
		switch (key) {
			case -7: // 右软键，退出铭刻界面。
				destroy();
				break;
			case -6: // 左软键
			case -5: // 确定键
				if (step == 0) { // 第一步，发送取材料请求。
					// Step 0 sends kind byte 7 with a zero id and then closes this screen.
					PacketSender.sendByteLongOptionalPacket((byte) 7, 0L);
					destroy();
				} else if (step == 1) {
					if (material == null) {
						super.addChild(new PopupDialog("提示", "请先选择铭刻的材料"));
					} else if (extraMaterials == null) { // 尚无材料列表，发送请求。
						PacketSender.sendByteLongOptionalPacket((byte) 6, material.timestamp);
					} else { // 显示材料列表。
						ScreenManager.getInstance().pushScreen(new EquipOperationScreen(extraMaterials, (byte) 6));
					}
				} else if (step == 2) {
					// Step 2 sends only when both an equipment item and a material are held;
					// otherwise the key does nothing.
					if (equipment != null && material != null) {
						// 构造并发送装备铭刻协议包。
						DialogManager.getInstance().startTimeout();
						OutgoingPacket packet = new OutgoingPacket(28681);
						try {
							packet.stream().writeLong(equipment.timestamp);
							packet.stream().writeLong(material.timestamp);
							GameState.getInstance().gameClient.send(packet.toBytes());
						} catch (Exception e) {
						}
						// A failed write or send is swallowed, and the packet is closed in either
						// case.
						packet.close();
					}
				} else if (step == 3) {
					destroy();
				}
				break;
			case -4: // 左右键不处理。
				break;
			case -3:
				break;
			case -2: // 下方向键：滚动面板并进入下一步。
				// Down advances step to at most 2, and up moves it back to at least 0, so these
				// keys keep step within 0 to 2.
				panel.setScrollState((byte) 2);
				if (step == 0) {
					step = 1;
				} else if (step == 1) {
					step = 2;
				}

				break;
			case -1: // 上方向键：滚动面板并返回上一步。
				panel.setScrollState((byte) 1);
				if (step == 1) {
					step = 0;
				} else if (step == 2) {
					step = 1;
				}
				break;
			default:
				break;
		}
	}

	// 释放物品引用并清空单例。
	public final void destroy() {
		// Every entry of extraMaterials must be non-null here, because each one is dereferenced to
		// reset its item.
		super.destroy();
		if (equipment != null) {
			equipment.item.reset();
		}
		if (material != null) {
			material.item.reset();
		}
		if (extraMaterials != null) {
			for (short i = 0; i < extraMaterials.length; i++) {
				extraMaterials[i].item.reset();
			}
		}
		instance = null;
	}

	// 绘制面板内容。
	public final void drawContent(Graphics g) {
		panel.paint(g);
	}

	// 处理指针输入。
	public final void onPointer(int x, int y) {
	}

	// 显示「确定」和「关闭」操作栏。
	public final void paintBottomBar(Graphics g, short x, short y, short width, short height) {
		UiDraw.drawLeftRightLabels(g, GameTextTranslator.getInstance().translate("OK"), GameTextTranslator.getInstance().translate("CLOSE"), x, y, width, height);
	}

	// 显示「装备铭刻」标题。
	public final void paintTitle(Graphics g, short x, short y, short width) {
		UiDraw.drawWhiteShadowText(g, GameTextTranslator.getInstance().translate("EQUIPMENT IMPRESS"), x + width / 2, y, 17);
	}

	// 绘制材料、装备、已有铭刻属性和开始铭刻选项。
	public final void paintContent(Graphics g, short x, short y, short width, short height, int offset) {
		// Rows are drawn top-down from y plus the panel offset, each adding one line height to
		// lineY. The row count must agree with onShow's height so the scroll range covers every
		// row.
		short lineY = (short) (y + offset);
		UiDraw.drawTitledBox(g, step == 0, GameTextTranslator.getInstance().translate("放入本次铭刻需要的材料"), x, lineY, 0); // 标题
		lineY += UiConstants.lineHeight;
		if (material != null) { // 当前材料
			byte[] pos = UiDraw.drawItemSlot(g, x, lineY, material.item, 0, true, false, false);

			UiDraw.drawColorText(g, Item2.qualityRgb(material.item.quality), material.item.name, x + pos[0] + 4, lineY, 20);
			lineY += UiConstants.lineHeight; // 换行
			if (material.item.effectKinds != null) {
				UiDraw.drawColorText(g, 0xB4CBDD, GameTextTranslator.getInstance().translate("该材料可增强装备属性:"), x, lineY, 20);

				lineY += UiConstants.lineHeight; // 换行
				for (byte i = 0; i < material.item.effectKinds.length; i++) {
					// With flag 0 the raw value is shown. Otherwise the value is scaled by 100 /
					// 10000, so 1500 shows +15%, and 1550 also shows +15% because of integer
					// division.
					if (material.item.effectFlags[i] == 0) {
						UiDraw.drawColorText(g, 0xFF00FF, GameState.attributeNames[material.item.effectKinds[i]] + ":+" + material.item.effectValues[i], x, lineY, 20);
					} else {
						UiDraw.drawColorText(g, 0xFF00FF, GameState.attributeNames[material.item.effectKinds[i]] + ":+" + material.item.effectValues[i] * 100 / 10000 + "%", x, lineY, 20);
					}
					lineY += UiConstants.lineHeight;
				}
			}
		} else {
			byte[] pos = UiDraw.drawItemSlot(g, x, lineY, null, 0, true, false, false);
			UiDraw.drawColorText(g, 0xFF0000, GameTextTranslator.getInstance().translate("请先放入铭刻材料"), x + pos[0] + 4, lineY, 20);
			lineY += UiConstants.lineHeight;
		}

		UiDraw.drawTitledBox(g, step == 1, GameTextTranslator.getInstance().translate("Select equipment for overprint"), x, lineY, 0); // 标题
		lineY += UiConstants.lineHeight;
		byte[] equipSlot = new byte[] { 0, 0 };
		if (equipment != null) {
			equipSlot = UiDraw.drawItemSlot(g, x, lineY, equipment.item, 1, true, false, false);
			ItemGridPanel.drawRichText(g, Item2.qualityRgb(equipment.item.quality), (equipment.item.name + " " + equipment.item.level + "级" ).toCharArray(), x + equipSlot[0] + 4, lineY, width - (equipSlot[0] + 3), 0);
		} else {
			byte[] pos = UiDraw.drawItemSlot(g, x, lineY, null, 1, true, false, false);
			UiDraw.drawColorText(g, 0xFF0000, "尚未放入装备", x + pos[0] + 4, lineY, 20);
		}
		lineY += UiConstants.lineHeight;
		if (equipment != null && equipment.item.slotKinds != null) {
			UiDraw.drawColorText(g, 0xB4CBDD, GameTextTranslator.getInstance().translate("Following are impressed:"), x, lineY, 20);

			lineY += UiConstants.lineHeight;
			for (byte i = 0; i < equipment.item.slotKinds.length; i++) {
				UiDraw.drawColorText(g, 0xFF00FF, GameState.attributeNames[equipment.item.slotKinds[i]] + ":+" + equipment.item.slotValues[i], x, lineY, 20);
				lineY += UiConstants.lineHeight;
			}
		}
		// The cost text for descriptionId is always drawn. The overwrite warning appears only
		// while equipment is set.
		ItemGridPanel.drawRichText(g, 0xFFFFFF, UiUtil.costText(descriptionId).toCharArray(), x, lineY, width, 0);
		lineY += UiConstants.lineHeight;
		if (equipment != null) {
			ItemGridPanel.drawRichText(g, 0xFFFFFF, "<c=0xFF0000><s=0x000000>铭刻后装备原有铭刻属性将被覆盖</s></c>".toCharArray(), x, lineY, width, 0);
			lineY += UiConstants.lineHeight;
		}
		UiDraw.drawTitledBox(g, step == 2, GameTextTranslator.getInstance().translate("START IMPRESS"), x, lineY, 0); // 标题
	}

	// 设置动态面板监听器。
	public final void setListener(ScreenListener2 listener) {
	}

	// 设置活跃状态。
	public final void setActive(boolean active) {
	}

	// 判断是否为模态屏幕。
	public final boolean isModal() {
		return false;
	}

	// 返回面板目标实体。
	public final ListItem getTarget() {
		return null;
	}

	// 最小宽度为 0。
	public final int getMinWidth() {
		return 0;
	}

	// 最小高度为 0。
	public final int getMinHeight() {
		return 0;
	}
}
