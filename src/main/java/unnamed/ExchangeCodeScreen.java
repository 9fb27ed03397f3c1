/*
 * Shows an item's icon, description and red hint above a code field and two buttons, so the player
 * can type a redemption code and submit it. A focus value moves among the field, the submit button
 * and the close button. The fire key then opens a text form, sends the code or closes the screen.
 * The form returns through onChoice, which stores the text in codeText for painting and sending.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.ixrenia.mmorpg.wog.DialogManager;
import com.ixrenia.mmorpg.wog.GameCanvas;

public final class ExchangeCodeScreen extends Panel2 implements ScreenListener, Screen {
    public int itemId;
    public Image icon;
    public String title = "";
    public char[] description = "".toCharArray();
    public char[] hint = "".toCharArray();
    private ScrollPanel panel = new ScrollPanel();
    // 0 表输入框，1 表兑换按钮，2 表关闭按钮
    private byte state = 0;
    /**
     * Cached pixel height of the wrapped description; 0 means not measured yet, so paintContent
     * measures it on a paint that has a font.
     */
    private int height;
    private int hintHeight = 0;
    /**
     * Last text accepted from the input form; it starts empty, so submitting before typing shows
     * the prompt instead of sending.
     */
    private String codeText = "";

    public ExchangeCodeScreen() {
    	UiUtil.layoutPanel(this.panel, 240, -1, 320, 0, UiConstants.lineHeight*13);
        this.panel.setListener(this);
    }

    public void onSelect(int index) {
        panel.setScrollState((byte) 0);
    }

    public void onHide() {
    }

    /**
     * Focus only moves between neighbours: -2 goes from the field to submit, -4 from submit to
     * close, -3 from close back to submit, and -1 from either button back to the field; -1 and -2
     * also set the panel's scroll state.
     */
    public void onKey(int key) {
        if (key == -1) {
            panel.setScrollState((byte) 1);
            if (this.state != 0) {
                this.state = 0;
            }
        } else if (key == -2) {
            panel.setScrollState((byte) 2);
            if (this.state == 0) {
                this.state = 1;
            }
        } else if (key == -3) {
            if (this.state == 2) {
                this.state = 1;
            }
        } else if (key == -4) {
            if (this.state == 1) {
                this.state = 2;
            }
        } else if (key == -5) {
        	//点击按钮
        	if(this.state==0){
        		//弹出输入框
                String[] labels = new String[]{GameTextTranslator.getInstance().translate("兑换码")};
                // Prefills the form with the current code so reopening it keeps earlier input;
                // entry is limited to 30 characters.
                String[] defaults = new String[]{ this.codeText};
                int[] maxLengths = new int[]{30};
                int[] types = new int[]{0};
                String[] hints = new String[]{ItemGridPanel.stripMarkup(this.hint)};
                InputForm dialog = new InputForm(this.title, labels, defaults, hints, maxLengths, types, false, this);
                // Replaces the current displayable with the form; the result arrives later through
                // onChoice, so nothing else happens here.
                Display.getDisplay(GameCanvas.getInstance().midlet).setCurrent(dialog);
            	return;
        	}else if(this.state==1){
            	//兑换
        		if(this.codeText.trim().length()==0){
        			super.addChild(new PopupDialog(this.title, "请先输入兑换码"));
        			return;
        		}
        		
                try {
                    // The timeout starts before the packet goes out, and the screen is destroyed
                    // right after sending without waiting for a reply.
                    DialogManager.getInstance().startTimeout();
                    OutgoingPacket packet = new OutgoingPacket(8547);
                    packet.stream().writeUTF(this.codeText);
                    packet.send();
                } catch (IOException e) {
                }
                
            	destroy();
            	
            	return;
        	}else if(this.state==2){
        	    //关闭
        	    destroy();
        	    return;
        	}
        	
        	
        } else if (key == 42 && this.itemId > 0) {// 42 为 * 键
        	//发送物品编号
            try {
                DialogManager.getInstance().startTimeout();
                // Sends itemId as a four-byte int and leaves the focus state unchanged.
                OutgoingPacket packet = new OutgoingPacket(36873);
                packet.stream().writeInt(this.itemId);
                packet.send();
            } catch (IOException e) {
            }
        } 
    }

    public void drawContent(Graphics g) {
        panel.paint(g);
    }

    public void onPointer(int x, int y) {
    }

    public void paintBottomBar(Graphics g, short x, short y, short width, short height) {
        String backTxt = GameTextTranslator.getInstance().translate("CLOSE");
        UiDraw.drawLeftRightLabels(g, "", backTxt, x, y, width, height);
    }

    public void paintTitle(Graphics g, short x, short y, short width) {
        UiDraw.drawWhiteShadowText(g, this.title, x + width / 2, y, Graphics.TOP | Graphics.HCENTER);
    }

    public void paintContent(Graphics g, short x, short y, short width, short rowHeight, int scrollOffset) {
        // Measured at width-10 to match the description's drawing width below; the hint uses
        // width-30 for the same reason.
        if (height == 0) {
            height = ItemGridPanel.measureRichHeight(g.getFont(), this.description, width-10, UiConstants.lineHeight);
        }
        if (hint!=null && hintHeight == 0) {
        	hintHeight = ItemGridPanel.measureRichHeight(g.getFont(), this.hint, width-30, UiConstants.lineHeight);
        }
        
        int top = y + 5 + scrollOffset;
        if (this.icon != null) {
            g.drawImage(this.icon, x + width / 2, top+1, Graphics.TOP | Graphics.HCENTER);
            top += this.icon.getHeight() + 5;
        }
        ItemGridPanel.drawWrappedText(g, 0xFFFFFF, this.description, x + 5, top, width - 10, rowHeight, UiConstants.lineHeight, 0);
        top += this.height;
        if(hint!=null){
            ItemGridPanel.drawWrappedText(g, 0xff0000, this.hint, x + 15, top, width - 30, rowHeight, UiConstants.lineHeight, 0);
            top += this.hintHeight;
        	
        }
        
        // The code row is highlighted at focus 0 and each 50-pixel button when focus matches it:
        // with width 240 the centre is x+120, so submit spans x+60..x+110 and close x+130..x+180.
        InputForm.drawToggleRow(g, "", this.codeText, x+10, top, width-20, this.state==0);
        top += UiConstants.lineHeight+10;
        UiDraw.drawTitledBox(g, this.state==1, "兑换", x + width / 2 - 60, top, 50);
        UiDraw.drawTitledBox(g, this.state==2, "关闭", x + width / 2 + 10, top, 50);
    }

    public void onChoice(String[] inputValues, String buttonLabel, Object target) {
        // Only the first value is used because the form is built with one field; the button label
        // and target are ignored.
        this.codeText = inputValues[0];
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
