/*
 * A purchase-confirmation panel for one BagSlot that lets the player pick a quantity and then
 * sends a buy request. The constructor sets the quantity to the number of item ids in the slot.
 * paintContent shows the item name in its quality color, the unit price, the total (price times
 * quantity) and the current quantity. Key -5 opens an InputForm whose result comes back through
 * onChoice and replaces the quantity. Key -6 checks the quantity and either sends packet 8564 and
 * closes, or shows a warning popup; key -7 closes without sending.
 */
package unnamed;

import com.ixrenia.mmorpg.wog.DialogManager;
import com.ixrenia.mmorpg.wog.GameCanvas;
import com.ixrenia.mmorpg.wog.GameState;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

public final class BuyItemScreen extends Panel2 implements ScreenListener, Screen
{
	
	/**
	 * Sent as the first int of the purchase packet, ahead of the slot's own slotIndex.
	 */
	private int slot;
	private BagSlot purchase;
	/**
	 * Quantity to buy; only onChoice changes it after construction, and paintContent multiplies
	 * the price by it.
	 */
	private byte count;
	private ScrollPanel container;
	private byte mode;
	
	public BuyItemScreen(final BagSlot mi, final int slot)
	{
		this.container = new ScrollPanel();
		this.mode = 0;
		this.slot = slot;
		this.purchase = mi;
		// Defaults to buying every item id the slot holds, e.g. a slot with 5 ids starts at 5.
		this.count = (byte)this.purchase.itemIds.size();
		// Content height is eight text lines plus 5 pixels, e.g. a lineHeight of 14 gives 117.
		UiUtil.layoutPanel(this.container, 230, -1, (UiConstants.lineHeight << 3) + 5, -1, 0);
		this.container.setListener(this);
	}
	
	
	@Override
	public void setActive(final boolean b)
	{
	}
	
	@Override
	public void onKey(final int n)
	{
		switch(n)
		{
			case -7:
			{
				super.destroy();
				break;
			}
			case -6:
			{
				// Accepts 1 up to the slot's size only; with 5 ids, 0 (also what a failed parse
				// leaves) and 6 both fall through to the warning popup.
				if(this.count > 0 && this.count <= this.purchase.itemIds.size())
				{
					final int slot = this.slot;
					final short slotIndex = this.purchase.slotIndex;
					final byte count = this.count;
					short n2 = slotIndex;
					int n3 = slot;
					// The dialog timeout is armed before the request goes out.
					DialogManager.getInstance().startTimeout();
					final OutgoingPacket outgoingPacket = new OutgoingPacket(8564);
					try
					{
						// Field order and widths (int slot, short slotIndex, byte count) make up
						// the wire format and must stay in this order.
						outgoingPacket.stream().writeInt(n3);
						outgoingPacket.stream().writeShort(n2);
						outgoingPacket.stream().writeByte(count);
						// A send failure is only printed; the packet is still closed and the
						// screen still destroyed.
						GameState.getInstance().gameClient.send(outgoingPacket.toBytes());
					}
					catch(Exception ex)
					{
						ex.printStackTrace();
					}
					outgoingPacket.close();
					this.destroy();
					break;
				}
				// The screen stays open with the popup as a child so the player can enter a new
				// quantity.
				super.addChild(new PopupDialog("\u8b66\u544a", "\u8bf7\u8f93\u5165\u6b63\u786e\u7684\u8d2d\u4e70\u6570\u91cf\uff01"));
				break;
			}
			case -5:
			{
				// The prompt shows the slot's total item count so the player knows the upper
				// limit.
				final StringBuffer append = new StringBuffer("\u8bf7\u8f93\u5165\u8d2d\u4e70\u6570\u91cf(\u603b\u5171\u6709");
				final BagSlot purchase = this.purchase;
				final String[] array = {GameTextTranslator.getInstance().translate(append.append(purchase.itemIds.size()).append("\u4e2a)\uff1a").toString())};
				final String[] array2 = {new StringBuffer().append(this.count).append("").toString()};
				final int[] array3 = {12};
				final int[] array4 = {2};
				// One input field, prefilled with the current quantity; passing this as listener
				// routes the entered text to onChoice.
				final InputForm constForm = new InputForm(GameTextTranslator.getInstance().translate("\u8d2d\u4e70"), array, array2, null, array3, array4, false, this);
				// Replaces the game canvas on the display with the native form until the form
				// hands control back.
				Display.getDisplay(GameCanvas.getInstance().midlet).setCurrent(constForm);
				break;
			}
		}
	}
	
	@Override
	public void setListener(final ScreenListener2 screenListener2)
	{
	}
	
	@Override
	public boolean isModal()
	{
		return false;
	}
	
	@Override
	public ListItem getTarget()
	{
		return null;
	}
	
	@Override
	public void onSelect(final int n)
	{
	}
	
	@Override
	public void onHide()
	{
	}
	
	@Override
	public void drawContent(final Graphics graphics)
	{
		this.container.paint(graphics);
	}
	
	@Override
	public int getMinWidth()
	{
		return 0;
	}
	
	@Override
	public int getMinHeight()
	{
		return 0;
	}
	
	@Override
	public void onPointer(final int n, final int n2)
	{
	}
	
	@Override
	public void paintBottomBar(final Graphics graphics, final short n, final short n2, final short n3, final short n4)
	{
		// Labels the three soft-key areas OK, INPUT and CLOSE, matching the three keys handled in
		// onKey.
		UiDraw.drawThreeLabels(graphics, GameTextTranslator.getInstance().translate("OK"), GameTextTranslator.getInstance().translate("INPUT"), GameTextTranslator.getInstance().translate("CLOSE"), n, n2, n3, n4);
	}
	
	@Override
	public void paintTitle(final Graphics graphics, final short n, final short n2, final short n3)
	{
		// Centered on the title bar: x is the left edge plus half the width, and anchor 17 is
		// Graphics.HCENTER|TOP.
		UiDraw.drawWhiteShadowText(graphics, GameTextTranslator.getInstance().translate("\u8d2d\u4e70"), n + n3 / 2, n2, 17);
	}
	
	@Override
	public void paintContent(final Graphics graphics, final short n, final short n2, final short n3, final short n4, final int n5)
	{
		// n5 is the scroll offset, so all content lines move together with it.
		final short n6 = (short)(n2 + n5);
		String s = new StringBuffer("\u60a8\u662f\u5426\u786e\u5b9a\u8d2d\u4e70<c=").append(Item2.qualityColor(this.purchase.itemType.quality)).append(">").append(this.purchase.itemType.name).append("</c>").toString();
		// drawWrappedText returns the height it used, so each line starts below the previous one
		// even when text wraps.
		final short n7 = (short)(n6 + ItemGridPanel.drawWrappedText(graphics, 16764006, s.toCharArray(), n, n6, n3, n4, UiConstants.lineHeight, 0));
		// Unit price; an unknown currency type leaves the previous line's text in place
		if(this.purchase.itemType.currencyType == 0)
		{
			s = new StringBuffer("\u5355\u4ef7\uff1a<c=0x00FF00>").append(this.purchase.itemType.price).append("\u94f6\u5e01</c>").toString();
		}
		else if(this.purchase.itemType.currencyType == 2)
		{
			s = new StringBuffer("\u5355\u4ef7\uff1a<c=0xFF0000>").append(this.purchase.itemType.price).append("\u91d1\u5e01</c>").toString();
		}
		else if(this.purchase.itemType.currencyType == 6)
		{
			s = new StringBuffer("\u5355\u4ef7\uff1a<c=0xFF0000>").append(this.purchase.itemType.price).append("\u8840\u8000\u5e01</c>").toString();
		}
		final short n8 = (short)(n7 + ItemGridPanel.drawWrappedText(graphics, 16764006, s.toCharArray(), n, n7, n3, n4, UiConstants.lineHeight, 0));
		if(this.purchase.itemType.currencyType == 0)
		{
			// Total is price times quantity, e.g. price 30 and quantity 4 shows 120.
			s = new StringBuffer("\u603b\u5171\u9700\u8981\uff1a<c=0x00FF00>").append(this.purchase.itemType.price * this.count).append("\u94f6\u5e01</c>").toString();
		}
		else if(this.purchase.itemType.currencyType == 2)
		{
			s = new StringBuffer("\u603b\u5171\u9700\u8981\uff1a<c=0xFF0000>").append(this.purchase.itemType.price * this.count).append("\u91d1\u5e01</c>").toString();
		}
		else if(this.purchase.itemType.currencyType == 6)
		{
			s = new StringBuffer("\u603b\u5171\u9700\u8981\uff1a<c=0xFF0000>").append(this.purchase.itemType.price * this.count).append("\u8840\u8000\u5e01</c>").toString();
		}
		final short n9 = (short)(n8 + ItemGridPanel.drawWrappedText(graphics, 16764006, s.toCharArray(), n, n8, n3, n4, UiConstants.lineHeight, 0));
		final BagSlot purchase = this.purchase;
		// Anchor 20 is Graphics.TOP|LEFT; the same prompt as the input form is drawn above the
		// quantity box.
		UiDraw.drawShadowText(graphics, 11848669, GameTextTranslator.getInstance().translate(new StringBuffer("\u8bf7\u8f93\u5165\u8d2d\u4e70\u6570\u91cf(\u603b\u5171\u6709").append(purchase.itemIds.size()).append("\u4e2a)\uff1a").toString()), n, n9, 20);
		final short n10 = (short)(n9 + UiConstants.lineHeight);
		// The quantity box is 20 pixels narrower than the content area.
		UiDraw.drawSelectableItemDefault(graphics, true, new StringBuffer().append("").append(this.count).toString(), n, n10, n3 - 20);
	}
	
	@Override
	public void onChoice(final String[] array, final String s, final Object o)
	{
		try
		{
			// Byte.parseByte accepts -128 to 127; text outside that range or not a number throws,
			// and the catch sets 0, which onKey then rejects.
			this.count = Byte.parseByte(array[0]);

		}
		catch(Exception ex)
		{

			this.count = 0;
		}
	}
}
