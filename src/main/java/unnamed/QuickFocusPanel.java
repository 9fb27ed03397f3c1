/*
 * A modal picker for choosing a focus target among nearby actors, drawn as a row of 16-pixel icons
 * inside a ScrollPanel that sits above the action bar. The constructor drops any current target
 * and selects the first entry. Keys -4 and -3 clear the old entry's pending moves, step the index
 * and send a selection packet for the new entry. Keys -6 and -5 act on the selection and close the
 * panel, and any other key closes it. onKey records the last key and its time so drawContent can
 * feed it back, and firstVisible follows selectedIndex so the selection stays within visibleCount
 * icons.
 */
package unnamed;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.ixrenia.mmorpg.wog.DialogManager;
import com.ixrenia.mmorpg.wog.GameState;

public final class QuickFocusPanel extends Panel2 implements Screen {
    private ScrollPanel window = new ScrollPanel();
    private Vector entries = new Vector();
    private Animation selected;
    private int selectedIndex;
    /**
     * Index of the first icon drawn, moved so that selectedIndex - firstVisible stays between 0
     * and visibleCount - 1.
     */
    private int firstVisible = 0;
    private byte visibleCount = 0;
    /**
     * lastKey and lastKeyTime drive the key repeat in drawContent; 32767 and 0 mean that no key is
     * recorded.
     */
    private int lastKey = 32767;
    private long lastKeyTime = 0;

    public QuickFocusPanel(Vector entries) {
        // An existing target is first announced through sendSelection with false, which sends
        // packet type 0x8011, and its id is then cleared locally.
        Actor selectionTarget = SceneMap.getInstance().getFocus().getTarget();
        if (selectionTarget != null) {
            sendSelection(((PlayerData) selectionTarget.getHost()), false);
            SceneMap.getInstance().getFocus().setTargetId(0);
        }

        AutoRouteState.getInstance().target = null;
        SceneMap.getInstance().getFocus().clearPath();
        this.entries = entries;
        int windowWidth = 220;
        int windowHeight = UiConstants.fontHeight + 2;
        int windowX = 23;
        int windowY = UiConstants.fontHeight + 2;
        this.window.setBounds(windowWidth, windowHeight, windowX, windowY);
        // Measures up from 320, leaving a 5-pixel gap above the action bar. For example, a slot
        // height of 40 and an outer height of 30 give y = 320 - 40 - 30 - 5 = 245.
        int windowPositionY = 320 - ActionBar.getSlotHeight() - this.window.getOuterHeight() - 5;
        this.window.setPosition(5, windowPositionY);
        this.window.setListener(this);
        // Twelve icons can be selected before firstVisible starts to move.
        this.visibleCount = 12;
        // Selects entry 0, since selectedIndex starts at 0, and sends packet 0x8010 for it unless
        // the list is empty or that entry has kind 2.
        this.selectCurrent();
    }

    public final void onSelect(int index) {
        // Zeroing lastKeyTime stops drawContent from replaying the last key.
        this.lastKeyTime = 0;
        this.lastKey = 32767;
    }

    public final void onHide() {
    }

    public final void onKey(int key) {
        this.lastKeyTime = System.currentTimeMillis();
        this.lastKey = key;
        this.selected = null;
        Vector container = this.entries;
        Actor actor;

        switch(key) {
        case 49: // '1'
        case 50: // '2'
        case 51: // '3'
        case 52: // '4'
        case 53: // '5'
        case 54: // '6'
        case 55: // '7'
        case 56: // '8'
        case 57: // '9'
            // The raw key code, 49 to 57, is passed to useSlot. The case then falls into default,
            // so the panel closes after the slot is used, as it does for every key not listed
            // below.
            ActionBar.getInstance().useSlot((byte)key);
        default:
            super.destroy();
        	break;

        case -6: // '\uFFFA'
        case -5: // '\uFFFB'
            // With an empty list there is nothing to act on, and the panel stays open.
            if (container.size() <= 0) {
                return;
            }
            
            actor = (Actor)container.elementAt(this.selectedIndex);
            // A kind 1 actor is sent through sendRecordId only when the local player's
            // hostileFactions entry for its faction is false. A kind 0 actor opens the player
            // menu, and any other kind just closes the panel.
            if (actor.getHost().getKind() == 1) {
                PlayerData host = (PlayerData)SceneMap.getInstance().getFocus().getHost();
                if(!host.hostileFactions[((PlayerData)actor.getHost()).faction]) {
                	sendRecordId(actor.id);
                }
            } else if(actor.getHost().getKind() == 0) {
                GameScreen.getInstance().showPlayerMenu(actor);
            }
            
            super.destroy();
        	break;

        case -4: // '\uFFFC'
            // clearTargets runs before the index moves because it reads selectedIndex, so it
            // empties the pending moves of the entry being left.
            if (this.selectedIndex < container.size() - 1) {
                this.clearTargets();
                ++this.selectedIndex;
                this.selectCurrent();
            }
        	break;

        case -3: // '\uFFFD'
            // This is the same order as the step right: clear the old entry, then move, then
            // select and announce the new one.
            if (this.selectedIndex > 0) {
                this.clearTargets();
                --this.selectedIndex;
                this.selectCurrent();
            }
        	break;
        }

        // One step of scrolling is enough because the index moves by at most one per key. For
        // example, with visibleCount 12 and firstVisible 0, moving from 11 to 12 gives 12 - 0 >=
        // 12, so firstVisible becomes 1.
        if (this.selectedIndex - this.firstVisible >= this.visibleCount) {
            ++this.firstVisible;
        }
        if (this.selectedIndex < this.firstVisible) {
            --this.firstVisible;
        }

    }

    public static void sendRecordId(long id) {
        // Starts the dialog timeout, then sends packet 0x1011 with the 8-byte id after the header;
        // the packet is closed even when the write throws.
        DialogManager.getInstance().startTimeout();
        OutgoingPacket packet = new OutgoingPacket(0x1011);

        try {
            packet.stream().writeLong(id);
            GameState.getInstance().gameClient.send(packet.toBytes());
			
        } catch (IOException ex) {
        	ex.printStackTrace();
        }
		
		packet.close();
    }

    private void clearTargets() {
        // Entries are cast to Actor with a PlayerData host; only the entry at the current index
        // has its pending moves emptied.
        Actor entry = (Actor)this.entries.elementAt(this.selectedIndex);
        if (entry != null) {
		    PlayerData host = (PlayerData)entry.getHost();
            host.pendingMoves.removeAllElements();
        }
    }

    private void selectCurrent() {
        Vector vector = this.entries;
        if (vector.size() <= 0) {
            return;
        }
        Actor entry = (Actor)vector.elementAt(this.selectedIndex);
        if (entry == null) {
            return;
        }
        // Kind 2 entries are never targeted: the focus id stays unchanged and no packet is sent.
        if (entry.getHost().getKind() != 2) {
		    SceneMap.getInstance().getFocus().setTargetId(entry.id);
		    PlayerData host = (PlayerData)entry.getHost();
		    sendSelection(host, true);
        }
    }

    public static void sendSelection(PlayerData player, boolean startMoving) {
        // startMoving picks packet type 0x8010 when true and 0x8011 when false. The body is one
        // byte for the kind followed by the tile id as a long.
        if (player.getKind() == 2) {
            return;
        }
        OutgoingPacket packet;
        if (startMoving) {
            packet = new OutgoingPacket(0x8010);
        } else {
            packet = new OutgoingPacket(0x8011);
        }
        try {
            // Kinds map to bytes as 3 to 2, 0 to 1, 1 to 0 and 4 to 3. For kind 1, a failed
            // canAttack check against the local player returns before anything is sent.
            if (player.getKind() == 3) {
                packet.stream().writeByte((byte)2);
            } else if (player.getKind() == 0) {
                packet.stream().writeByte((byte)1);
            } else if (player.getKind() == 1) {
                if (!PlayerData.canAttack((PlayerData) SceneMap.getInstance().getFocus().getHost(), player)) {
                    return;
                }
                packet.stream().writeByte((byte)0);
            } else if (player.getKind() == 4) {
                packet.stream().writeByte((byte)3);
            }
            packet.stream().writeLong(player.tile.id);
            // Any exception from writing or sending is swallowed, and the packet is closed
            // afterwards.
            GameState.getInstance().gameClient.send(packet.toBytes());
        } catch (Exception ex) {}
        packet.close();
    }

    public final void drawContent(Graphics g) {
        this.window.paint(g);
        // On each frame drawn more than 200 ms after the last recorded key, that key is passed to
        // handleKeyInput. This goes on until onSelect zeroes lastKeyTime.
        if(this.lastKeyTime > 0 && System.currentTimeMillis() - this.lastKeyTime > 200) {
            this.handleKeyInput(this.lastKey);
        }
    }

    public final void onPointer(int x, int y) {
    }

    public final void paintBottomBar(Graphics g, short windowX, short windowY, short windowWidth, short windowHeight) {
        String leftText = null;

        // The left label is the selected player's name followed by its power in parentheses with a
        // level suffix, for example name(30级). With no entries, only the close label is drawn.
        if (this.entries != null && this.entries.size() > 0) {
            Actor selectedActor = (Actor)this.entries.elementAt(this.selectedIndex);
            PlayerData player = (PlayerData)selectedActor.getHost();
            leftText = player.name + "(" + player.power + "级)";
        }
        UiDraw.drawLeftRightLabels(g, leftText, GameTextTranslator.getInstance().translate("CLOSE"), windowX, windowY, windowWidth, windowHeight);
    }

    public final void paintTitle(Graphics g, short windowX, short windowY, short windowWidth) {
        // Anchor 17 is Graphics.HCENTER | Graphics.TOP, so the title is centred horizontally on
        // the window.
        UiDraw.drawWhiteShadowText(g, "快速聚焦", windowX + windowWidth / 2, windowY, 17);
    }

    public final void paintContent(Graphics g, short windowX, short windowY, short windowWidth, short windowHeight, int offset)
	{
        // An empty list draws nothing in the content area.
        if(this.entries.size() <= 0)
		{
			return;
		}

		Vector entries = this.entries;
		short contentWidth = windowWidth;
		int offsetY = windowY + 2;
        short offsetX = windowX;

        Vector entriesVector = entries;
        Graphics graphics = g;
		QuickFocusPanel panel = this;

		if(entriesVector.size() <= 0)
		{
            UiDraw.drawWhiteShadowText(graphics, new StringBuffer().append(GameTextTranslator.getInstance().translate("NONE BESIDE YOU")).append(GameTextTranslator.getInstance().translate("NPC")).toString(), offsetX + contentWidth / 2, offsetY, 17);
            return;
		}

        // Icons run left to right from firstVisible, each in a 16 by 16 cell with a 2-pixel gap,
        // so entry i sits at windowX + 18 * (i - firstVisible). For firstVisible 3, entry 5 is at
        // windowX + 36.
        for(int i=panel.firstVisible; i<entriesVector.size(); i++) {
            UiDraw.fillColorRect(graphics, 1846591, offsetX, offsetY, 16, 16);
            UiDraw.drawColorRect(graphics, 10788797, offsetX, offsetY, 16, 16);
            Image image = ((PlayerData) ((Actor)entriesVector.elementAt(i)).getHost()).getImage();
            // Anchor 3 is HCENTER | VCENTER, which centres the image on the middle of the cell, 8
            // pixels in from each edge.
            graphics.drawImage(image, 8 + offsetX, 8 + offsetY, 3);
            if (panel.selectedIndex == i) {
                UiDraw.drawSelectionFrame(graphics, offsetX, offsetY, 16, 16);
            }
            offsetX += 16 + 2;
        }

    }

    public final void setActive(boolean active) {
    }

    public final void setListener(ScreenListener2 listener) {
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

    /**
     * The panel reports itself as modal; the other Screen methods here are empty or return null or
     * zero.
     */
    public final boolean isModal() {
        return true;
    }
}
