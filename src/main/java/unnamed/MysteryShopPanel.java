/*
 * Shows a shop as one `ItemGridPanel` tab per entry of `GameState.playerNames`, each backed by the
 * `queueLists` entry at the same index, all held in a `FocusGroup`. Painting lays out the list,
 * and whenever the list reports it is ready and active, a request for the selected page is sent.
 * Keys move within the list; when the list cannot handle an up or down key, control passes to the
 * listener. `sendBuy` writes a purchase request for the current tab and page.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;

import com.ixrenia.mmorpg.wog.DialogManager;
import com.ixrenia.mmorpg.wog.GameState;

/**
 * <p> 神秘商店 </p>
 */
public final class MysteryShopPanel
		implements Screen
{

	private FocusGroup listView;
	private ItemGridPanel[] shopItems;
	private boolean focused = false;
	/**
	 * <p> 打开界面的选项卡。 </p>
	 */
	private byte shopType = 0;

	public MysteryShopPanel(byte tabIndex, byte pageNumber)
	{
		shopType = tabIndex;
		listView = new FocusGroup();
		// `queueLists` must have at least as many entries as `playerNames`.
		shopItems = new ItemGridPanel[GameState.getInstance().playerNames.length];
		for (byte i = 0; i < shopItems.length; i++)
		{
			shopItems[i] = new ItemGridPanel((short) 40, GameState.getInstance().queueLists[i], 16);
			shopItems[i].setTitle(GameState.getInstance().playerNames[i]);
			listView.addItem(shopItems[i]);
		}
		// The page to show first; the same index is later sent as the page number.
		listView.setSelectedIndex(pageNumber);
	}

	private ScreenListener2 listener;

	public final void setListener(ScreenListener2 screenL)
	{
		this.listener = screenL;
	}

	public final void paintBottomBar(Graphics g, short x, short y, short w, short h)
	{
	}

	public final void paintTitle(Graphics g, short x, short y, short w)
	{
		UiDraw.drawWhiteShadowText(g, "神秘商店", (short) (x + 2) + w / 2, (short) (y + 1), Graphics.TOP
				| Graphics.HCENTER);
	}

	public final void paintContent(Graphics g, short x, short y, short w, short h, int scrollY)
	{
		listView.setBounds(x + 5, y + 2, w - 10, h - 4);
		listView.paint(g);
		// The open request is tied to painting, so it is sent on each paint during which the list
		// reports ready and active.
		if (listView.isScrollReady() && listView.isActive())
		{
			sendOpen(shopType, listView.getSelectedIndex());
		}
	}

	/**
	 * Static so it can be called without a panel. It starts the dialog timeout, writes tab then
	 * page, swallows I/O errors, and closes the packet afterwards.
	 */
	public static void sendOpen(byte tabIndex, byte pageNumber)
	{
		DialogManager.getInstance().startTimeout();
		OutgoingPacket pk = new OutgoingPacket(8487);
		try
		{
			pk.stream().writeByte(tabIndex);
			pk.stream().writeByte(pageNumber);
			GameState.getInstance().gameClient.send(pk.toBytes());
		}
		catch (IOException e)
		{
		}
		pk.close();
	}

	public final void setActive(boolean active)
	{
		focused = active;
		listView.setCursorVisible(focused);
	}

	public final boolean isModal()
	{
		// The panel holds input only while focused.
		return focused;
	}

	public final void onKey(int keyCode)
	{
		if (keyCode == -1)
		{
			// A false return means the list could not move, so the listener takes over the key.
			if (!listView.handleKey((byte) 0) && listener != null)
			{
				listener.onScreen(this);
			}
		}
		else if (keyCode == -2)
		{
			if (!listView.handleKey((byte) 1) && listener != null)
			{
				listener.onScreen(this);
			}
		}
		else if (keyCode == -3)
		{
			listView.handleKey((byte) 2);
		}
		else if (keyCode == -4)
		{
			listView.handleKey((byte) 3);
		}
		else if (keyCode == -5)
		{
			// The result is not used here.
			listView.getSelectedDetail();
		}
	}

	public final void sendBuy(byte mode, int id, byte count)
	{
		DialogManager.getInstance().startTimeout();
		OutgoingPacket pk = new OutgoingPacket(8488);
		try
		{
			// Payload: -1 marker, tab, selected page, item id (int), count (byte), sent through
			// the packet itself.
			pk.stream().writeByte(-1);
			pk.stream().writeByte(this.shopType);
			pk.stream().writeByte(listView.getSelectedIndex());
			pk.stream().writeInt(id);
			pk.stream().writeByte(count);
			pk.send();
		}
		catch (Exception e)
		{
		}
		finally
		{
			pk.close();
		}
	}

	public final ListItem getTarget()
	{
		return listView.getSelectedDetail();
	}

	public final int getMinWidth()
	{
		// Minimum size comes from the coordinates of the selected page's item.
		return listView.getItem(listView.getSelectedIndex()).getCoords()[0];
	}

	public final int getMinHeight()
	{
		return listView.getItem(listView.getSelectedIndex()).getCoords()[1];
	}
}
