/*
 * Two-button agree/refuse prompt whose mode decides both the title and the request each answer
 * sends. The constructors and openWithText store the mode, ids and message and call onShow to size
 * the scroll view to the wrapped text. onKey moves the selection between the buttons and, on
 * confirm, sends the answer for the current mode and destroys the dialog.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public final class MessageDialog extends Panel2 implements Screen {
    private String agreeText = "同意";
    private String refuseText = "拒绝";
    /**
     * Read only in mode 2, where it is sent ahead of targetId.
     */
    private int extraId;
    private byte mode;
    private String message;
    private int targetId;
    /**
     * 0 means the agree button and 1 the refuse button; both paintBottomBar and the confirm branch
     * of onKey read it.
     */
    private byte selected = 0;
    private ScrollPanel listView = new ScrollPanel();

    public MessageDialog(int parentId, int childId, String message) {
        this.mode = 2;
        this.targetId = childId;
        this.extraId = parentId;
        this.message = message;
        this.onShow();
    }

    public MessageDialog(int childId, String message) {
        this.mode = 1;
        this.targetId = childId;
        this.message = message;
        this.onShow();
    }
    
    public MessageDialog(String message) {
        this.mode = 5;
        this.message = message;
        this.onShow();
    }
    
    /**
     * Leaves message null, so onShow or painting must wait until a message is set, for example
     * through openWithText.
     */
    public MessageDialog(){
    
    }

    public final void setListener(ScreenListener2 listener) {
    }
    
    public final void openWithText(int childId, String message) {
    	this.mode = 4;
        this.targetId = childId;
        this.message = message;
        this.onShow();
    }
    
    public final void setActive(boolean active) {
    	
    }

    public final boolean isModal() {
        return false;
    }

    public final void onHide() {
    }
    
    public final ListItem getTarget() {
        return null;
    }
    
    public final int getMinWidth() {
        return 0;
    }

    public final int getMinHeight() {
        return 0;
    }

    public final void onShow() {
        // Height is the message's wrapped height at 220 pixels plus one pixel.
        int height = 1 + ItemGridPanel.measureRichHeight(UiConstants.font, message.toCharArray(), 220, UiConstants.lineHeight);
		UiUtil.layoutPanel(listView, 220, -1, height, -1, 0);
        listView.showTail = false;
        listView.setListener(this);
    }

    public final void onSelect(int index) {
        listView.setScrollState((byte) 0);
    }

    public final void onKey(int key) {
        // Key -3 selects agree and -4 selects refuse; each does nothing if that side is already
        // selected.
        switch (key) {
            case -3:
                if (selected == 1) {
                    selected = 0;
                    break;
                }
                break;
            case -4:
                if (selected == 0) {
                    selected = 1;
                    break;
                }
                break;
            // Keys -5 and -6 both confirm. For modes 1, 2 and 5, agree sends 1 and refuse sends 0,
            // while modes 3 and 4 use their own requests. The dialog is destroyed after every
            // confirm, even if the mode matches no branch.
            case -5:
            case -6:
                if (selected == 0) {
                    if (mode == 1) {
                        com.ixrenia.mmorpg.wog.PacketSender.sendByteIntPacketCompact((byte) 1, targetId);
                    } else if (mode == 2) {
                        com.ixrenia.mmorpg.wog.PacketSender.sendByteTwoIntsPacket((byte) 1, extraId, targetId);
                    } else if (mode == 3) {
                    	FriendsScreen.sendDivorceAction((byte) 3, true);
                    } else if (mode == 4){
                    	com.ixrenia.mmorpg.wog.PacketSender.sendPositionPacket(4, targetId, 0, 0);//发送同意邀请组队消息
                    } else if (mode == 5){
                    	sendChoice((byte) 1);
                    }
                } else if (selected == 1) {
                    if (mode == 1) {
                        com.ixrenia.mmorpg.wog.PacketSender.sendByteIntPacketCompact((byte) 0, targetId);
                    } else if (mode == 2) {
                        com.ixrenia.mmorpg.wog.PacketSender.sendByteTwoIntsPacket((byte) 0, extraId, targetId);
                    } else if (mode == 3) {
                    	FriendsScreen.sendDivorceAction((byte) 4, true);
                    } else if (mode == 4) {
						// Refusing in mode 4 writes targetId into packet 8503; if the write fails,
						// nothing is sent.
						OutgoingPacket inviteRefuse = new OutgoingPacket(8503);
						try {
							inviteRefuse.stream().writeInt(targetId);
							inviteRefuse.send();
						} catch (IOException e1) {
						}
					} else if (mode == 5){
                    	sendChoice((byte) 0);
                    }
                }
                destroy();
                break;
                
            // Key -7 returns without answering or closing.
            case -7:
               	return;
        }
    }
    
    /**
     * Writes the chosen button into packet 8520 and sends its bytes through the game client. Any
     * exception is ignored, and the packet is closed after the attempt.
     */
    private static void sendChoice(byte button) {
   		OutgoingPacket packet = new OutgoingPacket(8520);
   		try {
    		packet.stream().writeByte(button);
    		com.ixrenia.mmorpg.wog.GameState.getInstance().gameClient.send(packet.toBytes());
   		} catch (Exception ioexception) {
		}
       	packet.close();
    }

    public final void drawContent(Graphics g) {
        listView.paint(g);
    }

    public final void paintTitle(Graphics g, short hudX, short hudY, short hudWidth) {
        if (mode == 1 || mode == 4) {
            UiDraw.drawWhiteShadowText(g, GameTextTranslator.getInstance().translate("组队提示"), hudX + hudWidth / 2, hudY, 17);
        } else if (mode == 2) {
            UiDraw.drawWhiteShadowText(g, GameTextTranslator.getInstance().translate("公会提示"), hudX + hudWidth / 2, hudY, 17);
        } else if (mode == 5){
        	UiDraw.drawWhiteShadowText(g, GameTextTranslator.getInstance().translate("战场提示"), hudX + hudWidth / 2, hudY, 17);
        }
    }

    public final void onPointer(int x, int y) {
    }
    

	/**
	 * The agree box ends 20 pixels left of centre and the refuse box starts 20 pixels right of it.
	 * Example: mailX 10, popupWidth 200 and an agreeText 24 pixels wide put agree at 66 and refuse
	 * at 130. The width is measured on the untranslated text.
	 */
	public final void paintBottomBar(Graphics g, short mailX, short mailY, short popupWidth, short hudHeight) {
		UiDraw.drawTitledBox(g, selected == 0, GameTextTranslator.getInstance().translate(agreeText),
				mailX + popupWidth / 2 - 20 - ItemGridPanel.stringWidth(g.getFont(), agreeText), mailY, 0);
		UiDraw.drawTitledBox(g, selected == 1, GameTextTranslator.getInstance().translate(refuseText),
				mailX + popupWidth / 2 + 20, mailY, 0);
	}

    public final void paintContent(Graphics g, short hudX, short hudY, short hudWidth, short hudHeight, int extra) {
        ItemGridPanel.drawWrappedText(g, 16777215, message.toCharArray(), hudX, hudY, hudWidth, hudHeight, UiConstants.lineHeight, 0);
    }

}
