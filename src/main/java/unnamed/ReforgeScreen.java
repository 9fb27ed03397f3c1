/*
 * Confirms resetting an equipment entry's potential points. It shows the entry, the required
 * material with owned and needed counts, and one button whose action depends on whether enough
 * material is owned. A single instance is kept through getInstance and callers fill its public
 * fields. onHide resets the material and drops the instance, so the next getInstance starts from
 * the defaults.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import com.ixrenia.mmorpg.wog.GameResources;
import com.ixrenia.mmorpg.wog.PacketSender;

public final class ReforgeScreen extends Panel2 implements Screen {
	private ScrollPanel panel = new ScrollPanel();
    private static ReforgeScreen instance;
    private byte state = 0;
    /**
     * equip and material are read without null checks, so both must be set before the screen
     * paints or the fire key is pressed.
     */
    public GuildEntry2 equip = null;
    /**
     * Shown through UiUtil.costText only when greater than 0.
     */
    public int hintId = 10;
    public Item2 material = null;
    public int needCount = 1;
    public int haveCount = 2;
    // 大于 0 时绘制材料图标
    public int showMaterial = 1;
    
	public static ReforgeScreen getInstance() {
		if (instance == null) {
			instance = new ReforgeScreen();
		}
		return instance;
	}
	
    /**
     * Private so only getInstance creates it; onShow lays out the panel and makes this screen its
     * listener.
     */
    private ReforgeScreen() {
        this.onShow();
    }
    
    public void onShow() {
    	UiUtil.layoutPanel(this.panel, 230, -1, 
    			UiConstants.lineHeight*5+55, -1, UiConstants.lineHeight*6+55);
    	this.panel.setListener(this);
	}
    
    public void onSelect(int index) {
    }
    
    public void onHide() {
    	if(this.material!=null){
    		this.material.reset();
    	}
        instance = null;
    }
    
    public void onKey(int key) {
        // paintContent uses the same haveCount >= needCount test to pick the button label, so the
        // label matches this action. With enough material the reset request carries the equipment
        // tile id and the screen closes; otherwise a buy dialog for the material opens and the
        // screen stays.
        if (key == -6 || key==-5) {
            //点击按钮
            if(this.haveCount >= this.needCount) {
                PacketSender.sendOpcodeLongPacket(8304, this.equip.info.tile.id);//发送洗点请求
                destroy();
            } else {
            	ShopPurchase purchase = new ShopPurchase((byte) 1);
                purchase.openBuyDialog(new ItemInfo(material));
            }
        } else if (key == -7) {
        	//关闭按钮
            destroy();
        } 
    }
    
    public void drawContent(Graphics g) {
    	panel.paint(g);
    }
    
    public void onPointer(int x, int y) {
    }
    
    public void paintBottomBar(Graphics g, short x, short y, short width, short height) {
        String backTxt = GameTextTranslator.getInstance().translate("OK");
        String closeTxt = GameTextTranslator.getInstance().translate("CLOSE");
        UiDraw.drawLeftRightLabels(g, backTxt, closeTxt, x, y, width, height);
    }
    
    public void paintTitle(Graphics g, short x, short y, short width) {
        String title = GameTextTranslator.getInstance().translate("重置潜力点");
        UiDraw.drawWhiteShadowText(g, title, x+width/2, y+1, Graphics.TOP|Graphics.HCENTER);
    }
    
    public void paintContent(Graphics g, short x, short y, short width, short rowHeight, int scrollOffset) {
    	int top = y + scrollOffset;
    	//标题
        UiDraw.drawColorText(g, 0xB4CBDD, this.equip.info.title, x, top, Graphics.LEFT|Graphics.TOP);
        top += UiConstants.lineHeight;
        //装备icon
        final int iconSize = 50;
        UiDraw.fillColorRect(g, 0x2C3848, x, top, iconSize, iconSize+5);
        UiDraw.drawColorRect(g, 0x9C9279, x, top, iconSize, iconSize+5);
        // The tile is stopped before drawing and anchored at the bottom centre of the 50x55 box.
        this.equip.info.tile.stop();
        this.equip.info.tile.draw(g, x+iconSize/2, top+iconSize, (byte) 0);
        //描述
        UiDraw.drawColorText(g, 0xB4CBDD, GameTextTranslator.getInstance().translate("忠诚度:")+this.equip.capacity, x+iconSize+2, top, Graphics.LEFT|Graphics.TOP);
        UiDraw.drawColorText(g, 0xB4CBDD, GameTextTranslator.getInstance().translate("强化:")+"+"+this.equip.rank, x+iconSize+2, top+UiConstants.lineHeight, Graphics.LEFT|Graphics.TOP);
        
        top += iconSize+5;
        //提示信息
        if(this.hintId > 0) {
        	// The hint line takes one lineHeight only when hintId is positive; otherwise the
        	// material heading moves up.
        	ItemGridPanel.drawRichText(g, 0xFFFFFF, UiUtil.costText(hintId).toCharArray(), x, top, width, 0);
            top += UiConstants.lineHeight;
        }
        
        //所需原料
        UiDraw.drawShadowText(g, 0xB4CBDD, GameTextTranslator.getInstance().translate("使用如下材料进行洗点:"), x, top, Graphics.LEFT|Graphics.TOP);
        top += UiConstants.lineHeight;
        
        //原料图标
        int materialX = x;
        int materialY = top;
        short materialSize = 16;
        UiDraw.drawFramedRect(g, materialX, materialY, materialSize, materialSize);
        
        if (this.showMaterial > 0) {
           	this.material.drawIcon(g, materialX, materialY);
        }
        
        // A count badge at the frame's bottom right is drawn only when more than one is needed;
        // the text beside the icon always shows owned/needed, for example (0/1).
        if(this.needCount>1){
        	UiDraw.drawNumber(g, GameResources.smallNumbersIcon, this.needCount, materialX+materialSize,materialY+materialSize-GameResources.smallNumbersIcon.getHeight(), 8);
        }
        
        //原料名称、数量 - 图标右边
        UiDraw.drawColorText(g, 0xFFFF00, material.name+"("+this.haveCount+"/"+this.needCount+")", materialX+materialSize+4, materialY, Graphics.LEFT|Graphics.TOP);
        top += UiConstants.lineHeight;
        
        //按钮
        if(this.haveCount < this.needCount) {
        	//不够材料，立即购买
        	UiDraw.drawTitledBox(g, true, GameTextTranslator.getInstance().translate("立刻购买"), x, top, 0);
 
        } else {
        	UiDraw.drawTitledBox(g, true, GameTextTranslator.getInstance().translate("开始重置潜力点"), x, top, 0);
        }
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
