/*
 * Shows the player's mounts one at a time and acts on the selected one. A single instance lives
 * until onHide clears it, and mounts must be filled in before the screen is painted or keyed.
 * Field mode tracks focus: 0 on the mount slot, 1 on the ride button, 2 on the upgrade button.
 * onKey moves focus and sends ride or upgrade packets, while paintContent draws the slot, arrows,
 * buttons and text for the current mode.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import com.ixrenia.mmorpg.wog.GameResources;
import com.ixrenia.mmorpg.wog.PacketSender;

/**
 * 
 * 我的坐骑
 *
 */
public final class MountScreen extends Panel2 implements Screen {

	private ScrollPanel canvas = new ScrollPanel();
	/**
	 * 坐骑列表
	 */
	public ItemInfo2[] mounts;
	/**
	 * 坐骑槽宽度
	 */
	private static byte slotWidth = 127;
	/**
	 * 坐骑槽高度
	 */
	public static byte slotHeight = 70;
	/**
	 * 当前状态
	 */
	private int mode = 0;
	/**
	 * Cleared in onHide, so the next getInstance builds a fresh screen with no mounts and
	 * selection 0.
	 */
	private static MountScreen instance;

	/**
	 * 选中的坐骑
	 */
	private byte selectedIndex;

	public static MountScreen getInstance() {
		if (instance == null) {
			instance = new MountScreen();
		}
		return instance;
	}

	public static boolean hasInstance() {
		if (instance != null) {
			return true;
		}
		return false;
	}
	
	/**
	 * Linear search by uid; returns null when the list is unset or no mount matches.
	 */
	public final ItemInfo2 findMount(long id){
		if(mounts==null){
			return null;
		}
		for (int j = 0; j < mounts.length; j++) {
			if(mounts[j].uid==id ){
				return mounts[j];
			}
		}
		return null;
	}

	/**
	 * 获取选中的坐骑
	 */
	public final ItemInfo2 getSelectedMount() {
		// Callers must ensure mounts is set and holds selectedIndex.
		return mounts[selectedIndex];
	}

	private MountScreen() {
		new UiUtil();//排版
		UiUtil.layoutPanel(canvas, 230, -1, UiConstants.lineHeight * 10,
				-1, UiConstants.lineHeight * 10);
		canvas.setListener(this);
	}

	public void onSelect(int index) {

	}

	public void onHide() {
		instance = null;
	}

	public void onKey(int key) {
		// Key -3 moves focus from upgrade back to ride; on the slot it steps to the previous
		// mount, stopping at the first.
		if (key == -3) {
			if (mode == 2) {
				mode = 1;
			} else if (mode == 0) {
				if (selectedIndex > 0) {
					selectedIndex--;
				}
			}
			return;
		} else if (key == -4) {
			// Right in mode 1 moves to mode 2 only while the mount can still be upgraded.
			if (mode == 0) {
				// On the slot, right steps to the next mount, stopping at the last.
				if (selectedIndex < mounts.length - 1) {
					selectedIndex++;
				}
				return;
			} else if (mode == 1 && mounts[selectedIndex].rank < mounts[selectedIndex].quality) {
				mode = 2;
			}
			return;
		} else if (key == -1) {
			if (mode != 0) {
				mode = 0;
			}
			return;
		} else if (key == -2) {
			// Key -2 drops focus from the slot to the ride button; in modes 1 and 2 it does
			// nothing.
			if (mode == 0) {
				mode = 1;
				return;
			}
		} else if (key == -6 || key == -5) {
			if (mode == 1) {
				// The first packet byte follows beastType: 0 is sent when the button reads ride, 1
				// when it reads cancel ride; the other arguments are the same.
				if (mounts[selectedIndex].beastType == 0) {
					PacketSender.sendComplexPacket((byte) 0, (byte) 1,
							(short) -1, mounts[selectedIndex].uid,
							(byte) -1, true);
				} else {
					PacketSender.sendComplexPacket((byte) 1, (byte) 1,
							(short) -1, mounts[selectedIndex].uid,
							(byte) -1, true);
				}
				return;
			} else if (mode == 2) {
				// The upgrade request goes out only while rank is below quality; otherwise the key
				// is ignored.
				if (mounts[selectedIndex].rank < mounts[selectedIndex].quality) {
					PacketSender.sendOpcodeLongPacket(
							8309,
							mounts[selectedIndex].uid);
				}
				return;
			}
		} else if (key == -7) {
			// Key -7 closes the screen from any mode.
			destroy();
			return;
		}
	}

	/**
	 * 绘制坐骑
	 * 
	 * @return 返回高度
	 */
	public final static int drawMountSlot(final Graphics canvas,
			final ItemInfo2 mount, final int x, final int y) {
		UiDraw.drawFramedRect(canvas, x, y, slotWidth, slotHeight);
		if (mount.beastType == 0) {
			// 绘制坐骑动画后恢复裁剪区
			if (mount.sprite != null) {
				int clipX = canvas.getClipX();
				int clipY = canvas.getClipY();
				int clipWidth = canvas.getClipWidth();
				int clipHeight = canvas.getClipHeight();
				// Anchored at the slot's bottom centre, e.g. x + 63 and y + 70 for the 127 by 70
				// slot.
				mount.sprite.draw(canvas, 19, 1, x + slotWidth / 2, y + slotHeight);
				canvas.setClip(clipX, clipY, clipWidth, clipHeight);
			}
		} else {
			// For any beastType other than 0, the scene's focus actor is drawn in the slot instead
			// of a sprite.
			SceneMap.getInstance().getFocus().draw(canvas, x + slotWidth / 2, y + slotHeight, (byte) 7 );
		}
		UiDraw.drawColorText(canvas, 0xB4CBDD,
				mount.beastName, x + 3, y, Graphics.TOP | Graphics.LEFT);

		int led = y + slotHeight + 5;
		String starText = GameTextTranslator.getInstance().translate("强化等级:");
		short[] ur = UiDraw.drawStarRating(canvas, starText, x, led,
				mount.rank, mount.quality);
		// Height used is slot plus a 5 px gap plus the star row; with a 12 px star row that is 70
		// + 5 + 12 = 87.
		return slotHeight + 5 + ur[1];
	}

	public final void drawContent(Graphics canvas) {
		this.canvas.paint(canvas);
	}

	public void onPointer(int x, int y) {

	}

	public void paintBottomBar(Graphics canvas, short x, short y, short w,
			short h) {

		String leftText = GameTextTranslator.getInstance().translate("OK");
		String rightText = GameTextTranslator.getInstance()
				.translate("CLOSE");

		UiDraw.drawLeftRightLabels(canvas, leftText, rightText, x, y, w,
				h);
	}

	public void paintTitle(Graphics canvas, short x, short y, short w) {
		String title = GameTextTranslator.getInstance()
				.translate("我的骑乘兽");
		UiDraw.drawWhiteShadowText(canvas, title, x + w / 2, y + 1,
				Graphics.TOP | Graphics.HCENTER);
	}

	public void paintContent(Graphics canvas, short x, short y, short w,
			short h, int lineHeight) {
		x += 3;

		y = (short) (y + lineHeight + 2);
		if (mounts.length > 1) {
			if (selectedIndex > 0) {
				UiDraw.drawImageDirect(canvas, GameResources.menuArrowIcon, x, y
						+ (slotHeight - GameResources.menuArrowIcon.getWidth())
						/ 2, 0, 90);
			}
			// The arrow is rotated 90 degrees, so its height is the width it takes; the slot
			// shifts by that plus 5 even when the left arrow is hidden, so the slot stays put
			// while browsing.
			x += (GameResources.menuArrowIcon.getHeight() + 5);
		}

		final int py = y;
		y += drawMountSlot(canvas, mounts[selectedIndex], x, y);
		if (mode == 0) {
			UiDraw.drawSelectionFrame(canvas, x, py, slotWidth, slotHeight);
		}
		if (mounts.length > 1 && selectedIndex < mounts.length - 1) {
			UiDraw.drawImageDirect(canvas, GameResources.menuArrowIcon,
					x + 5 + slotWidth, py
							+ (slotHeight - GameResources.menuArrowIcon.getWidth())
							/ 2, 0, 270);
		}

		{
			// 骑乘
			String title = GameTextTranslator.getInstance().translate("骑乘");
			if(mounts[selectedIndex].beastType==1){
				title = GameTextTranslator.getInstance().translate("取消骑乘");
			}
			// The ride box's returned width re[0] places the upgrade box 4 px to its right.
			byte[] re = UiDraw.drawTitledBox(canvas, mode == 1,
					title, x, y, 0);
			// 强化

			if (mounts[selectedIndex].rank < mounts[selectedIndex].quality) {
				UiDraw.drawTitledBox(
						canvas,
						mode == 2,
						GameTextTranslator.getInstance()
								.translate("等级强化"), x + re[0] + 4, y,
						0);
			}
		}
		y += UiConstants.lineHeight;
		y += ItemGridPanel.drawWrappedText(canvas, 0xFFFFFF, mounts[selectedIndex].description
				.toCharArray(), x, y, w, h, UiConstants.lineHeight,
				0);
		// maxCount is divided by 100 with integer division, e.g. 1550 shows as 15%.
		y += ItemGridPanel.drawWrappedText(
						canvas,
						0xFF00FF,
						(GameTextTranslator.getInstance().translate("提升玩家移动速度:") + mounts[selectedIndex].maxCount / 100
										+"%")
										.toCharArray(), x, y, w, h, UiConstants.lineHeight,
						0);
		
		y += ItemGridPanel.drawWrappedText(canvas, 0xFF00FF,
				mounts[selectedIndex].effectText.toCharArray(), x, y, w, h,
				UiConstants.lineHeight, 0);

	}

	public void setListener(ScreenListener2 listener) {

	}

	public void setActive(boolean active) {

	}

	public boolean isModal() {
		return false;
	}

	public ListItem getTarget() {
		return null;
	}

	public int getMinWidth() {
		return 0;
	}

	public int getMinHeight() {
		return 0;
	}

}
