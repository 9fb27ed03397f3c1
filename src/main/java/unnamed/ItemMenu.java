/*
 * A pop-up list of MenuItem rows drawn in a bordered box, with a number-pad shortcut key handed to
 * each item as it is added. setVisible sizes the box's width from the item texts. paint places the
 * box on screen and draws a window of at most maxVisible rows starting at scrollOffset, with
 * scroll arrows when the list overflows. handleKey moves the selection, keeps it inside that
 * window, and passes other keys to the selected item or to its open submenu.
 */
package unnamed;

import java.util.Vector;

import com.ixrenia.mmorpg.wog.GameResources;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

public final class ItemMenu
{
	private Vector items
		;

	/**
	 * Absolute index into items, not relative to scrollOffset.
	 */
	private byte selectedIndex
		;

	private short width
		, height
		, x, y
		;

	private boolean positioned
		, visible
		;
	
	private byte padding
		;

	/**
	 * scrollOffset is the index of the first painted row, and nextKeyIndex is the next unused slot
	 * in keyCodes.
	 */
	private byte scrollOffset
		, maxVisible
		, nextKeyIndex
		;

	// shortcut keys handed out to the items in the order they are added
	private byte[] keyCodes
		;

	/**
	 * Parallel to keyCodes, so the same index gives a key code and its printed label.
	 */
	private String[] keyLabels
		;

	public ItemMenu()
	{
		items = new Vector();
		visible=false;
		padding = 1;
		width = 60;
		height = 16;
		scrollOffset = 0;
		maxVisible = 12;
		selectedIndex=0;
		nextKeyIndex = 0;
		keyCodes = new byte[] {49,50,51,52,53,54,55,56,57,48,42,35};
		keyLabels = new String[] {"1","2","3","4","5","6","7","8","9","0","*","#"};
	}

	/**
	 * Resets the selection but not scrollOffset. Width is recomputed only when showing: the widest
	 * of label plus shortcut text plus arrow, then 2*padding+20 is added. With padding 1, a widest
	 * row of 40 gives 62.
	 */
	public final void setVisible(boolean visible)
	{
		this.visible = visible;
		selectedIndex = 0;
		if (visible)
		{
			width = 0;
			for (int i = 0; i < items.size(); i++)
			{
				MenuItem mi = (MenuItem)items.elementAt(i);

				int w = ItemGridPanel.stringWidth(UiConstants.font, mi.getLabel());
				if(mi.getText()!=null)
					w += ItemGridPanel.stringWidth(UiConstants.font, mi.getText()+" ");
				if (mi.hasSubMenu())
					w += GameResources.arrow1Icon.getWidth() + 2;
				if (w > width)
					width = (short)w;
			}
			width += (2*padding) + 20;
		}
	}


	public final boolean isVisible()
	{
		return visible;
	}

	public final void setPosition(short x, short y)
	{
		this.x = x;
		this.y = y;
		positioned = true;
	}

	/**
	 * Only the first 12 items get a shortcut value and text, and later items get none. Height
	 * starts at 16 and grows one row of fontHeight+2 per item. Past maxVisible it is fixed at
	 * maxVisible rows plus 30 for the scroll arrows.
	 */
	public final void addItem(MenuItem item)
	{
		if (nextKeyIndex < keyCodes.length)
		{
			item.setValue(keyCodes[nextKeyIndex]);
			
			item.setText(keyLabels[nextKeyIndex++]);
		}
		items.addElement(item);
		item.setPanel(this);
		height = (short)(height + UiConstants.fontHeight+2);
		if (items.size() > maxVisible)
		{
			height = (short)(maxVisible*(UiConstants.fontHeight+2)+30);
		}
		
	}

	public final void paint(Graphics g)
	{
		if (!visible)
			return;


		// A zero coordinate counts as unset and is centred in a 240 by 320 area. A box placed by
		// setPosition that would pass 315 is re-centred vertically.
		if (x == 0)
			x = (short)((240-width)/2);
		if (y == 0)
			y = (short)((320-height)/2);

		else if(positioned){
			if (y+height > 315)
				y = (short)((320-height)/2);
		}
		
		if (x+width > 235)
		{
			x=(short)((240-width-5));
		}

		// The outline offset by one pixel sits under the fill, so only its right and bottom edges
		// show as a shadow.
		UiDraw.drawColorRect(g, 0X0F0B00, x+1, y+1, width, height);
		UiDraw.fillColorRect(g, 0X1D2225, x, y, width, height);
		UiDraw.drawColorRect(g, 0XBBAD93, x, y, width, height);


		MenuItem selectedItem = null;
		
		int tx = x + 1 + 10;
		int ty = y + 1;
		
		// The 10 pixels for the up arrow are reserved whenever the list overflows, even when the
		// arrow is hidden, so rows do not jump.
		if (items.size() > maxVisible)
		{
			if (scrollOffset > 0)
			{
				g.drawImage(GameResources.menuArrowIcon, tx + (width - GameResources.menuArrowIcon.getWidth()) / 2 - 10, ty + 2, 0);
			}
			ty += 10;
		}

		ty = ty + 4;
		for (int i=scrollOffset; i < scrollOffset+maxVisible && i<items.size(); i++)
		{
			MenuItem mi = (MenuItem)items.elementAt(i);

			int color = 0XA7BCCF;
			if (selectedIndex == i)
			{
				selectedItem = mi;

				color=0xD8EAEE;
				
				UiDraw.fillColorRect(g, 0X667D83, tx - 4, ty, width - 22 + 8, UiConstants.fontHeight + 2);
				
				// The position is used by drawMenu when the item draws its own menu next to this
				// one.
				mi.setPosition((short)(x+(width/2)-1-4), (short)ty);
			}

			String label = mi.getLabel();
			if (mi.getText() != null)
				label = mi.getText()+" " + label;
			// The dark copy one pixel to the right acts as a shadow under the coloured text.
			UiDraw.drawColorText(g, 0x0210, label, tx + 1, ty + 1, 20);
			UiDraw.drawColorText(g, color, label, tx, ty + 1, 20);
			
			if (mi.hasSubMenu())
			{
				g.drawImage(GameResources.arrow1Icon, tx + UiConstants.font.stringWidth(label) + 2, ty + 1 + UiConstants.fontHeight / 2, Graphics.VCENTER | Graphics.LEFT);
			}

			ty = ty + UiConstants.fontHeight+2;
		}

		if (items.size() > maxVisible)
		{
			if (scrollOffset+maxVisible < items.size())
			{
				ty += 5;
				g.drawRegion(GameResources.menuArrowIcon, 0, 0, GameResources.menuArrowIcon.getWidth(), GameResources.menuArrowIcon.getHeight(), Sprite.TRANS_ROT180, tx + (width - GameResources.menuArrowIcon.getWidth()) / 2 - 10, ty, 0);
			}
		}

		// The selected item's menu is drawn last so it lies over this box.
		if (selectedItem != null)
			selectedItem.drawMenu(g);
	}

	/**
	 * The items list must not be empty, because the selected item is fetched before the key is
	 * checked.
	 */
	public final void handleKey(int keyCode)
	{
		int i;
		MenuItem mi = (MenuItem)items.elementAt(selectedIndex);

		switch (keyCode)
		{
			// up
			case -1:
				if (mi.getSubMenu() != null)
				{
					ItemMenu subMenu = mi.getSubMenu();
					if (subMenu.visible)
					{
						mi.handleKey(keyCode);
						return;
					}
				}
				if (selectedIndex > 0)
					selectedIndex--;
				else
					selectedIndex = (byte)(items.size()-1);
				
				if (maxVisible >= items.size())
				{
					break;
				}
				
				if(selectedIndex == items.size()-1)
				{
					// Wrapping to the bottom shows the last page: with 20 items and maxVisible 12,
					// the offset becomes 8.
					scrollOffset = (byte)(selectedIndex-maxVisible+1);
				} else if(selectedIndex<scrollOffset)
				{
					scrollOffset = selectedIndex;
				}
				break;
			// down
			case -2:
					
				if (mi.getSubMenu() != null)
				{
					ItemMenu subMenu = mi.getSubMenu();
					if (subMenu.visible)
					{
						mi.handleKey(keyCode);
						return;
					}
				}
				if (selectedIndex < items.size()-1)
					selectedIndex++;
				else
					selectedIndex = 0;
				
				if (maxVisible >= items.size())
				{
					break;
				}
				
				// Wrapping to the top resets the scroll. Moving below the window scrolls so the
				// selection becomes the last row: index 12 with offset 0 gives an offset of 1.
				if(selectedIndex==0)
				{
					scrollOffset = 0;
					break;
				} else if(scrollOffset+maxVisible <= selectedIndex)
				{
					scrollOffset = (byte)(selectedIndex-maxVisible+1);
					break;
				}
				
				break;
			// left, right, fire and soft keys go to the selected item
			case -3:
			case -4:
			case -5:
			case -6:
			case -7:
				mi.handleKey(keyCode);
				break;

			default:
				// An open submenu gets the key directly. Otherwise the first item whose value
				// matches is selected and sent -6, as if fired, and the window only scrolls down
				// to reach it.
				if (mi.getSubMenu() != null)
				{
					ItemMenu subMenu = mi.getSubMenu();
					if (subMenu.visible)
					{
						mi.getSubMenu().handleKey(keyCode);
						return;
					}
				}
				// a shortcut key selects and fires the matching item
				for (i=0; i<items.size(); i++)
				{
					mi = (MenuItem)items.elementAt(i);
					if (mi.getValue() == keyCode)
					{
						selectedIndex = (byte)i;
						mi.handleKey(-6);
						if(selectedIndex>=scrollOffset+maxVisible)
							scrollOffset = (byte)(selectedIndex-maxVisible+1);

						break;
					}
				}
				break;
		}
	}
	
	public final int getItemCount()
	{
		if(items==null||items.isEmpty())
		{
			return 0;
		}
		return items.size();
	}
}
