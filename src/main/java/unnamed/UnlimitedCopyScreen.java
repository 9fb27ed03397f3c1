/*
 * A single shared screen that lists difficulty levels in a scroll panel so the player can choose
 * one to enter. open supplies the levels and a source id. Keys move the selection, close the
 * screen, or confirm. Confirming a visible level asks for confirmation in a dialog, and any other
 * level goes through a shop purchase prompt. An accepted dialog reaches onResult, which sends a
 * position packet while selectedLevelId briefly holds the chosen level's type.
 */
package unnamed;

import com.ixrenia.mmorpg.wog.DialogManager;
import com.ixrenia.mmorpg.wog.GameResources;
import com.ixrenia.mmorpg.wog.GameState;
import com.ixrenia.mmorpg.wog.PacketSender;
import javax.microedition.lcdui.Graphics;

public final class UnlimitedCopyScreen extends Panel2 implements Screen, ResultCallback
{
	
	private ScrollPanel panel = new ScrollPanel()
		;
	
	/**
	 * Set to null by onHide. Drawing and key code index it without a null check, so open must run
	 * first.
	 */
	private Notice[] levels
		;
	
	private int selectedIndex, sourceId;
	
	private static UnlimitedCopyScreen instance
		;
	/**
	 * Holds a level type only during the send in onResult. It is -1 at all other times.
	 */
	public static byte selectedLevelId = -1;
	
	private UnlimitedCopyScreen()
	{
		
		
		// The initial height is eight lines. open lays the panel out again for the real level
		// count.
		UiUtil.layoutPanel(panel, 230, -1, UiConstants.lineHeight<<3, -1, 0);
		panel.setListener(this);
		
		
		
	}
	/**
	 * Created lazily on first use, with no locking.
	 */
	public static UnlimitedCopyScreen getInstance()
	{
		if(instance == null)
		{
			instance = new UnlimitedCopyScreen();
		}
		return instance;
	}
	
	/**
	 * Only a level that is not visible tracks an owned quantity, so copies are added only in that
	 * case.
	 */
	public final void addCopies(int baseCount)
	{
		if(!levels[selectedIndex].visible)
			levels[selectedIndex].target.quantity += baseCount;
	}
	
	public final void open(int id, Notice[] items)
	{
		sourceId = id;
		selectedLevelId = -1;
		if(levels != null)
			levels = null;
		levels = items;
		selectedIndex = 0;
		// The panel height is the number of levels plus five lines: three levels give eight lines.
		UiUtil.layoutPanel(panel, 230, -1, UiConstants.lineHeight * (levels.length + 5), -1, 0);
		panel.setListener(this);
	}
	
	public final void drawContent(Graphics g)
	{
		panel.paint(g);
	}
	
	public void onKey(int key)
	{
		switch(key)
		{
		// close
		case -7 :
			destroy();
			break;
		// confirm
		case -6 :
		case -5 :
			if(levels[selectedIndex].visible)
				super.addChild(new Dialog("无限副本", "无限副本", "确认进入无限副本吗?", this));
			else
			{
				ShopPurchase shopBuy = new ShopPurchase((byte) 14, this, "无限副本", "无限副本", "确认进入无限副本吗?", this);
				shopBuy.showBuyPrompt(levels[selectedIndex].target);	
			}
			break;
		// up
		case -1 :
			// Unlike ItemMenu, the selection stops at either end and does not wrap.
			if(selectedIndex > 0)
				selectedIndex --;
			break;
		// down
		case -2 :
			if(selectedIndex < levels.length - 1)
				selectedIndex ++;
			break;
		}
		
	}
	
	public void onPointer(int x, int y)
	{
		
	}

	public void onSelect(int selectedIndex)
	{
		// The scroll state is reset whatever index is reported.
		panel.setScrollState((byte) 0);
	}

	public void onHide()
	{
		if(levels != null)
			levels = null;
	}
	
	public final void paintBottomBar(Graphics g, short x, short y, short width, short height)
	{
		UiDraw.drawLeftRightLabels(g, GameTextTranslator.getInstance().translate("OK"), GameTextTranslator.getInstance().translate("CLOSE"), x, y, width, height);
	}
	
	public final void paintTitle(Graphics g, short x, short y, short width)
	{
		UiDraw.drawWhiteShadowText(g, GameTextTranslator.getInstance().translate("== 无限副本 =="), x + width / 2, y, Graphics.TOP | Graphics.HCENTER);
	}
	
	public final void paintContent(Graphics g, short x, short y, short width, short height, int scrollOffset)
	{
		// drawWrappedText returns the height it used, so y advances past each block. Every title
		// is indented by the checkmark width plus 2, so titles line up whether or not they are
		// selected.
		y+=scrollOffset;
        y +=ItemGridPanel.drawWrappedText(g, 0xFFCC66, "请选择无限副本的难度".toCharArray(), x, y, width                    	, height, UiConstants.lineHeight, 0);
        for(int i = 0;i < levels.length;i ++)
        {
        	if(i == selectedIndex)
        	{
        		g.setColor(0XB6B6B6);
        		g.fillRect(x, y, width, UiConstants.lineHeight);
        		g.drawImage(GameResources.checkmarkIcon
            			, x, y + (UiConstants.lineHeight - GameResources.checkmarkIcon.getHeight())/2
            			, 0);
        		y +=ItemGridPanel.drawWrappedText(g, 0X7C0000, levels[i].title.toCharArray(), x + GameResources.checkmarkIcon.getWidth() + 2, y, width
                    	, height, UiConstants.lineHeight, 0);
        	} else
        	{
        		y += ItemGridPanel.drawWrappedText(g, 0XFFCC66, levels[i].title.toCharArray(), x + GameResources.checkmarkIcon.getWidth() + 2, y, width
                    	, height, UiConstants.lineHeight, 0);
        	}
        }
		// The cost lines show the target's slotIndex as the amount consumed, its itemName, and the
		// quantity owned, and they appear only for a level that is not visible.
		if(!levels[selectedIndex].visible)
		{
	        StringBuffer tempBuf = new StringBuffer();
	        tempBuf.append("该难度的无限副本将消耗<c=0xff0000>");
	        tempBuf.append(levels[selectedIndex].target.slotIndex);
	        tempBuf.append("</c> ");
	        tempBuf.append("<c=0x00ff00>");
	        tempBuf.append(levels[selectedIndex].target.itemName);
	        tempBuf.append("</c>");
	        y +=ItemGridPanel.drawWrappedText(g, 0XFFCC66, tempBuf.toString().toCharArray(), x, y, width                    	, height, UiConstants.lineHeight, 0);
	        tempBuf = new StringBuffer();
	        tempBuf.append("您当前拥有数量：");
	        tempBuf.append("<c=0x00ff00>");
	        tempBuf.append(levels[selectedIndex].target.quantity);
	        tempBuf.append("</c>");
	        y +=ItemGridPanel.drawWrappedText(g, 0XFFCC66, tempBuf.toString().toCharArray(), x, y, width                    	, height, UiConstants.lineHeight, 0);
		}
	}
	
	
	public void setListener(ScreenListener2 l)
	{
		
	}
	
	public void setActive(boolean isActive) {}
	
	public boolean isModal() { return false; }
	
	public ListItem getTarget() { return null; }
	
	public int getMinWidth() { return 0; }
	
	public int getMinHeight() { return 0; }
	
	/**
	 * Starts the dialog timeout and sends an empty packet of type 8581. Send failures are printed
	 * and swallowed, and the packet is closed either way.
	 */
	public static void requestEnterUnlimited()
	{
		DialogManager.getInstance().startTimeout();
		OutgoingPacket dailyPacket = new OutgoingPacket(8581);
		try
		{
			GameState.getInstance().gameClient.send(dailyPacket.toBytes());
		}
		catch(Exception e)
		{
			e.printStackTrace();					
		}
		dailyPacket.close();
	}
	
	/**
	 * Same pattern as requestEnterUnlimited, with packet type 8584.
	 */
	public static void requestResetUnlimited()
	{
		DialogManager.getInstance().startTimeout();
		OutgoingPacket dailyPacket = new OutgoingPacket(8584);
		try
		{
			GameState.getInstance().gameClient.send(dailyPacket.toBytes());
		}
		catch(Exception e)
		{
			e.printStackTrace();					
		}
		dailyPacket.close();
	}

	public void onResult(Dialog result)
	{
		// Acts only when the dialog's tag matches the translated name and its first result equals
		// UiConstants.TRUE.
		if(GameTextTranslator.getInstance().translate("无限副本").equals(result.tag) && result.getResult()[0] == UiConstants.TRUE)
		{
			selectedLevelId = levels[selectedIndex].type;
			PacketSender.sendPositionPacket(8, 0L, 0, sourceId);
			selectedLevelId = -1;
		}
	}
	
}
