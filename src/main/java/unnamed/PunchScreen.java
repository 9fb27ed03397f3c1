/*
 * A singleton screen that adds a slot to an equipment item. It paints the item, its slot state,
 * the cost and one material row. Keys move a focus index (step), toggle between two material sets,
 * open a shop purchase or send the punch request. The number of focus stops is set by mode, 3 or
 * 4. drawMaterialRow rewrites mode, and may clamp step, while painting, so key handling follows
 * whatever the last paint chose. Callers fill the public fields (target, materials, counts,
 * buying) before the screen is shown.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;

import com.ixrenia.mmorpg.wog.DialogManager;
import com.ixrenia.mmorpg.wog.GameState;
import com.ixrenia.mmorpg.wog.GameResources;
import com.ixrenia.mmorpg.wog.PacketSender;

public final class PunchScreen extends Panel2 implements Screen {
	public static PunchScreen getInstance() {
		if (instance == null) instance = new PunchScreen();
		return instance;
	}

	private static PunchScreen instance;
	private ScrollPanel panel;
	public EffectEntry target;
	public int cost;
	/**
	 * When true, the alternative material is shown and used, a buy box replaces the swap box, and
	 * painting forces mode 3.
	 */
	public boolean buying;
	public Item2 material;
	public short materialRequired;
	public short materialOwned;
	public short materialPlaced;
	public Item2 altMaterial;
	public short altRequired;
	public short altOwned;
	public short altPlaced;
	/**
	 * Selects the alternative material set when buying is false; flipped by confirming on step 1
	 * and sent as true in the punch request.
	 */
	private boolean altMode;
	/**
	 * Focused row: 0 is the change-equipment box and the higher values are the material and punch
	 * boxes; the punch box is focused when step equals mode - 1.
	 */
	private byte step;
	/**
	 * Number of focus stops, 3 or 4; drawMaterialRow sets it on each paint.
	 */
	private byte mode;

	private PunchScreen() {
		this.panel = new ScrollPanel();
		this.target = null;
		// These are defaults until a caller assigns the public fields; mode 3 holds until a paint
		// with the alternative material switches it to 4.
		this.cost = 6000;
		this.buying = false;
		this.materialRequired = 20;
		this.materialOwned = 0;
		this.materialPlaced = 0;
		this.altRequired = 0;
		this.altOwned = 0;
		this.altPlaced = 0;
		this.altMode = false;
		this.step = 0;
		this.mode = 3;
		// The panel is sized to 12 text lines and calls back into this screen as its listener.
		UiUtil.layoutPanel(this.panel, 230,
				-1, UiConstants.lineHeight * 12,
				-1, UiConstants.lineHeight * 12);
		this.panel.setListener(this);
	}

	public void setListener(final ScreenListener2 listener) {}

	public void setActive(final boolean active) {
	}

	public void onSelect(final int index) {
		// Resets the panel's scroll state to 0; keys -1 and -2 set it to 1 and 2.
		this.panel.setScrollState((byte) 0);
	}

	public void onKey(final int key) {
		switch (key) {
		case -1: {
			this.panel.setScrollState((byte) 1);
			// Mode 3 walks step 2 to 1 to 0; at 0 nothing changes.
			if (this.mode == 3) {
				if (this.step == 2) {
					this.step = 1;
					break;
				}
				if (this.step == 1) {
					this.step = 0;
					break;
				}
				break;
			} else {
				if (this.mode == 4) {
					// In mode 4, up from either step 3 or step 2 lands on step 1.
					if (this.step == 3 || this.step == 2) {
						this.step = 1;
						break;
					}
					if (this.step == 1) {
						this.step = 0;
						break;
					}
					break;
				}
				break;
			}
		}
		// Key -2 walks the other way: mode 3 goes 0, 1, 2; mode 4 goes 0 to 1, then from 1 or 2
		// straight to 3, so step 2 in mode 4 is reached only sideways with key -4.
		case -2: {
			this.panel.setScrollState((byte) 2);
			if (this.mode == 3) {
				if (this.step == 0) {
					this.step = 1;
					break;
				}
				if (this.step == 1) {
					this.step = 2;
					break;
				}
				break;
			} else {
				if (this.mode == 4) {
					if (this.step == 0) {
						this.step = 1;
						break;
					}
					if (this.step == 1) {
						this.step = 3;
						break;
					}
					if (this.step == 2) {
						this.step = 3;
						break;
					}
					break;
				}
				break;
			}
		}
		case -5: {
			// On step 0 this sends a byte-and-long packet (3, 0) and closes the screen. On any
			// other step it acts only while the item still has free slots, which matches
			// paintBottomBar dropping the OK label once slots are full.
			if (this.step == 0) {
				PacketSender.sendByteLongOptionalPacket((byte) 3, 0L);
				this.destroy();
				return;
			}
			if (this.target.item.filledSlots < this.target.item.slotCount) {
				// Mode 3: step 1 opens the shop for the alternative material when buying,
				// otherwise flips altMode; step 2 is the punch box.
				if (this.mode == 3) {
					if (this.step == 1) {
						if (this.buying) {
							final ShopPurchase shop = new ShopPurchase((byte) 4);
							shop.openBuyDialog(new ItemInfo(this.altMaterial));
						} else if (this.altMode) {
							this.altMode = false;
						} else {
							this.altMode = true;
						}
						return;
					}
					if (this.step == 2) {
						// Checks the placed count of the material set currently shown, e.g. with
						// materialRequired 20 and materialPlaced 12 a popup appears and nothing is
						// sent; at 20 or more sendPunch runs.
						if (this.buying || this.altMode) {
							if (this.altPlaced < this.altRequired) {
								this.addChild(new PopupDialog(GameTextTranslator.getInstance().translate(
										"EQUIPMENT PUNCHING"), GameTextTranslator.getInstance().translate(
										"请放入指定数量的材料")));
								return;
							}
							this.sendPunch();
							return;
						} else {
							if (this.materialPlaced < this.materialRequired) {
								this.addChild(new PopupDialog(GameTextTranslator.getInstance().translate(
										"EQUIPMENT PUNCHING"), GameTextTranslator.getInstance().translate(
										"请放入指定数量的材料")));
								return;
							}
							this.sendPunch();
							return;
						}
					}
				} else if (this.mode == 4) {
					// Mode 4: step 1 flips altMode, step 2 opens the shop for the alternative
					// material, and step 3 is the punch box with the same count check as mode 3.
					if (this.step == 1) {
						if (this.altMode) {
							this.altMode = false;
						} else {
							this.altMode = true;
						}
						return;
					}
					if (this.step == 2) {
						final ShopPurchase shop = new ShopPurchase((byte) 4);
						shop.openBuyDialog(new ItemInfo(this.altMaterial));
						return;
					}
					if (this.step == 3) {
						if (this.buying || this.altMode) {
							if (this.altPlaced < this.altRequired) {
								this.addChild(new PopupDialog(GameTextTranslator.getInstance().translate(
										"EQUIPMENT PUNCHING"), GameTextTranslator.getInstance().translate(
										"请放入指定数量的材料")));
								return;
							}
							this.sendPunch();
							return;
						} else {
							if (this.materialPlaced < this.materialRequired) {
								this.addChild(new PopupDialog(GameTextTranslator.getInstance().translate(
										"EQUIPMENT PUNCHING"), GameTextTranslator.getInstance().translate(
										"请放入指定数量的材料")));
								return;
							}
							this.sendPunch();
							return;
						}
					}
				}
			}
			break;
		}
		case -6: {
			// Mirrors key -5 exactly; a change to one branch needs the same change in the other.
			if (this.step == 0) {
				PacketSender.sendByteLongOptionalPacket((byte) 3, 0L);
				this.destroy();
				return;
			}
			if (this.target.item.filledSlots < this.target.item.slotCount) {
				if (this.mode == 3) {
					if (this.step == 1) {
						if (this.buying) {
							final ShopPurchase shop = new ShopPurchase((byte) 4);
							shop.openBuyDialog(new ItemInfo(this.altMaterial));
						} else if (this.altMode) {
							this.altMode = false;
						} else {
							this.altMode = true;
						}
						return;
					}
					if (this.step == 2) {
						if (this.buying || this.altMode) {
							if (this.altPlaced < this.altRequired) {
								this.addChild(new PopupDialog(GameTextTranslator.getInstance().translate(
										"EQUIPMENT PUNCHING"), GameTextTranslator.getInstance().translate(
										"请放入指定数量的材料")));
								return;
							}
							this.sendPunch();
							return;
						} else {
							if (this.materialPlaced < this.materialRequired) {
								this.addChild(new PopupDialog(GameTextTranslator.getInstance().translate(
										"EQUIPMENT PUNCHING"), GameTextTranslator.getInstance().translate(
										"请放入指定数量的材料")));
								return;
							}
							this.sendPunch();
							return;
						}
					}
				} else if (this.mode == 4) {
					if (this.step == 1) {
						if (this.altMode) {
							this.altMode = false;
						} else {
							this.altMode = true;
						}
						return;
					}
					if (this.step == 2) {
						final ShopPurchase shop = new ShopPurchase((byte) 4);
						shop.openBuyDialog(new ItemInfo(this.altMaterial));
						return;
					}
					if (this.step == 3) {
						if (this.buying || this.altMode) {
							if (this.altPlaced < this.altRequired) {
								this.addChild(new PopupDialog(GameTextTranslator.getInstance().translate(
										"EQUIPMENT PUNCHING"), GameTextTranslator.getInstance().translate(
										"请放入指定数量的材料")));
								return;
							}
							this.sendPunch();
							return;
						} else {
							if (this.materialPlaced < this.materialRequired) {
								this.addChild(new PopupDialog(GameTextTranslator.getInstance().translate(
										"EQUIPMENT PUNCHING"), GameTextTranslator.getInstance().translate(
										"请放入指定数量的材料")));
								return;
							}
							this.sendPunch();
							return;
						}
					}
				}
			}
			break;
		}
		case -3: {
			// Keys -3 and -4 move sideways between step 1 and step 2, only in mode 4, where
			// drawMaterialRow puts both boxes on one row.
			if (this.mode != 4) {
				return;
			}
			if (this.step == 2) {
				this.step = 1;
				return;
			}
			break;
		}
		case -4: {
			if (this.mode != 4) {
				return;
			}
			if (this.step == 1) {
				this.step = 2;
				return;
			}
			break;
		}
		case -7: {
			// Closes the screen without sending anything.
			this.destroy();
			break;
		}
		}
	}

	private void sendPunch() {
		// Starts the dialog timeout before sending, then writes the target's timestamp and a flag
		// that is true when the alternative material is in use (buying or altMode). An IOException
		// skips the send, but the packet is still closed.
		DialogManager.getInstance().startTimeout();
		final OutgoingPacket packet = new OutgoingPacket(28676);
		try {
			packet.stream().writeLong(this.target.timestamp);
			if (this.buying) {
				packet.stream().writeBoolean(true);
			} else if (this.altMode) {
				packet.stream().writeBoolean(true);
			} else {
				packet.stream().writeBoolean(false);
			}
			GameState.getInstance().gameClient.send(packet.toBytes());
		} catch (IOException ex) {
		}
		packet.close();
	}

	public void drawContent(final Graphics g) {
		this.panel.paint(g);
	}

	public void onPointer(final int x, final int y) {
	}

	public void onHide() {
		// Each reset is skipped when its field was never assigned. Clearing instance makes the
		// next getInstance call build a screen with the constructor defaults.
		if (this.material != null) this.material.reset();
		if (this.altMaterial != null) this.altMaterial.reset();
		if (this.target != null) this.target.item.reset();
		PunchScreen.instance = null;
	}

	public void paintTitle(final Graphics g, final short x, final short y, final short w) {
		// Anchor 17 is Graphics.TOP | Graphics.HCENTER, matching the centre x of x + w / 2.
		UiDraw.drawWhiteShadowText(g, GameTextTranslator.getInstance().translate("EQUIPMENT PUNCHING"), x + w / 2,
				(int) y, 17);
	}

	public void paintBottomBar(final Graphics g, final short x, final short y, final short w, final short h) {
		// With every slot filled only CLOSE is offered, except on step 0, where confirm still
		// sends the packet and closes.
		if (this.target.item.filledSlots >= this.target.item.slotCount && this.step != 0) {
			UiDraw.drawLeftRightLabels(g, null, GameTextTranslator.getInstance().translate("CLOSE"), x, y, w, h);
		} else {
			UiDraw.drawLeftRightLabels(g, GameTextTranslator.getInstance().translate("OK"), GameTextTranslator
					.getInstance().translate("CLOSE"), x, y, w, h);
		}
	}

	public final int getMinWidth() {
		return 0;
	}

	public final int getMinHeight() {
		return 0;
	}

	public final boolean isModal() {
		return false;
	}

	public ListItem getTarget() {
		return null;
	}

	public void paintContent(final Graphics g, final short x, final short y, final short w, final short h,
			final int scrollPos) {
		// Each row advances itemY by one line height; scrollPos shifts the whole column.
		short itemY = (short) (y + scrollPos);
		// Element 0 of the returned array is used as the horizontal offset that places the item
		// name just right of its slot.
		final short itemOffset = (short) UiDraw.drawItemSlot(g, (int) x, (int) itemY, this.target.item, 1, true,
				false, false)[0];
		ItemGridPanel.drawRichText(g, 16777215, this.target.item.getDisplayName().toCharArray(), x + itemOffset + 4,
				(int) itemY, w - (itemOffset + 3), 0);
		itemY += UiConstants.lineHeight;
		UiDraw.drawTitledBox(g, this.step == 0, GameTextTranslator.getInstance().translate("CHANGE EQUIPMENT"),
				(int) x, (int) itemY, 0);
		itemY += UiConstants.lineHeight;
		UiDraw.drawShadowText(g, 11848669, GameTextTranslator.getInstance().translate("Punching status:"),
				(int) x, (int) itemY, 20);
		itemY += UiConstants.lineHeight;
		this.target.item.drawSlots(g, (int) x, (int) itemY);
		itemY += UiConstants.lineHeight;
		// Full items stop here, so no cost, material row or punch box is painted.
		if (this.target.item.filledSlots >= this.target.item.slotCount) {
			UiDraw.drawColorText(g, 11848669, GameTextTranslator.getInstance().translate("该装备以达最大开孔数"),
					(int) x, (int) itemY, 20);
			return;
		}
		ItemGridPanel.drawRichText(g, 16777215, UiUtil.costText(this.cost).toCharArray(),
				(int) x, (int) itemY, (int) w, 0);
		itemY += UiConstants.lineHeight;
		UiDraw.drawShadowText(g, 11848669, GameTextTranslator.getInstance().translate("materials for punching:"),
				(int) x, (int) itemY, 20);
		itemY += UiConstants.lineHeight;
		// Buying and altMode both show the alternative material with alt true; only the default
		// path passes alt false, which leaves mode as it was in drawMaterialRow.
		if (this.buying) {
			itemY += this.drawMaterialRow(g, this.altMaterial, this.altOwned, this.altRequired, this.altPlaced,
					true, (short) x, itemY, w);
		} else if (this.altMode) {
			itemY += this.drawMaterialRow(g, this.altMaterial, this.altOwned, this.altRequired, this.altPlaced,
					true, (short) x, itemY, w);
		} else {
			itemY += this.drawMaterialRow(g, this.material, this.materialOwned, this.materialRequired,
					this.materialPlaced, false, (short) x, itemY, w);
		}
		ItemGridPanel.drawRichText(g, 16777215, "<c=0xff0000><s=0x000000>如果打孔失败材料将消失</s></c>".toCharArray(),
				(int) x, (int) itemY, (int) w, 0);
		itemY += UiConstants.lineHeight;
		// The punch box is highlighted when step equals mode - 1 (2 in mode 3, 3 in mode 4); its
		// label counts the next slot, so filledSlots 2 gives 3.
		UiDraw.drawTitledBox(g, this.step == this.mode - 1,
				GameTextTranslator.getInstance().translate(
						"开第" + (this.target.item.filledSlots + 1) + "个孔"),
				(int) x, (int) itemY, 0);
	}

	private int drawMaterialRow(final Graphics g, final Item2 item, final int owned, final int required,
			final int placed, final boolean alt, final short x, final short y, final short w) {
		// Painting sets mode: buying forces 3 and pulls a leftover step 3 back to 2 so focus stays
		// on a drawn box; the alternative material without buying sets 4; the default material
		// leaves mode unchanged.
		if (this.buying) {
			this.mode = 3;
			if (this.step >= 3) this.step = 2;
		} else if (alt) {
			this.mode = 4;
		}
		UiDraw.drawFramedRect(g, (int) x, (int) y, 16, 16);
		// The icon appears only once at least one unit is placed. Required counts above 1 are
		// drawn right-aligned at the frame's lower-right corner.
		if (placed > 0 && item != null) {
			item.drawIcon(g, (int) x, (int) y);
		}
		if (required > 1) {
			UiDraw.drawNumber(g, GameResources.smallNumbersIcon, required, (int) (x + 16),
					(int) (y + 16 - GameResources.smallNumbersIcon.getHeight()), 8);
		}
		if (item != null) {
			UiDraw.drawColorText(g, 16776960, String.valueOf(String.valueOf(item.name)) + "("
					+ String.valueOf(String.valueOf(owned)) + "/" + String.valueOf(String.valueOf(required)) + ")",
					(int) (x + 16 + 4), (int) y, 20);
		}
		short itemY = (short) (y + UiConstants.lineHeight);
		// Owning fewer than required shows a warning instead of the success rate.
		if (owned < required) {
			UiDraw.drawColorText(g, 16711680, GameTextTranslator.getInstance().translate("not enough!"), (int) x,
					(int) itemY, 20);
		} else {
			// The rate is scrollPower divided by 100 with integer truncation, e.g. 7550 becomes
			// 75; with nothing placed it shows 0.
			short succRate = 0;
			if (placed > 0 && item != null) {
				succRate = item.scrollPower;
			}
			succRate /= 100;
			ItemGridPanel.drawRichText(
					g,
					16777215,
					(String.valueOf("<c=0xB4CBDD>") + GameTextTranslator.getInstance().translate("Success Rate:")
							+ "</c><c=0xFFFFFF>" + succRate + "%</c>").toCharArray(), (int) x, (int) itemY, (int) w,
					0);
		}
		itemY += UiConstants.lineHeight;
		// Buying shows a single buy box on step 1. Otherwise step 1 is the swap box, and the
		// alternative material adds a buy box on step 2, placed to its right at size[0] plus 4.
		if (this.buying) {
			if (item != null) {
				UiDraw.drawTitledBox(g, this.step == 1, GameTextTranslator.getInstance().translate(
						"购买\"" + item.name + "\""), (int) (x + 4), (int) itemY, 0);
			}
		} else {
			final byte[] size = UiDraw.drawTitledBox(g, this.step == 1, GameTextTranslator.getInstance().translate(
					"换用材料"), (int) x, (int) itemY, 0);
			if (alt && item != null) {
				UiDraw.drawTitledBox(g, this.step == 2, GameTextTranslator.getInstance().translate(
						"购买\"" + item.name + "\""), x + size[0] + 4, (int) itemY, 0);
			}
		}
		// The row is always three lines (name, rate or warning, box row), and paintContent adds
		// this height to itemY.
		return UiConstants.lineHeight * 3;
	}
}
