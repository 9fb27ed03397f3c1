/*
 * Builds a pathfinding picker from the current scene: three tabbed lists of NPCs, monsters and
 * exits, filled once in the constructor. Choosing an entry opens an overlay with a path option and
 * a cancel option. onAction then starts a PathMoveTask toward the record's coordinates, unless the
 * focus player is flagged marked, and closes the screen.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import com.ixrenia.mmorpg.wog.GameState;
import com.ixrenia.mmorpg.wog.GameResources;

public final class PathfindScreen extends Panel2 implements Screen, ActionListener {

	private ScrollPanel canvas = new ScrollPanel();
	private FocusGroup tabs = new FocusGroup();
	/**
	 * NPC、怪物和出入口列表
	 */
	private ScrollableList npcList, monsterList,exitList;

	public void onShow() {
		ScrollableList td = (ScrollableList) tabs.getItem(tabs.getSelectedIndex());
		td.refresh();
	}
	
	public PathfindScreen() {
		UiUtil.layoutPanel(canvas, 230, -1 , 500, -1 ,0);
		canvas.setListener(this);
		Vector items = SceneMap.getInstance().listEntities(false, true);
		Vector npcs = new Vector();
		Vector monsters = new Vector();
		Vector exits = new Vector();
		SceneEntity trigger;
		Actor e;
		// Only hosts of kind 2 and kind 1 are used; all other kinds are skipped.
		for (short i = 0; i < items.size(); ++i) {
			e = (Actor) items.elementAt(i);
			if (e.getHost().getKind() == 2) {
				trigger = (SceneEntity) e.getHost();
				// Kind 2 scene entities reach the exit list only when hideCount is positive, and
				// carry just a name and a position.
				if (trigger.hideCount>0) {
					AttackRecord m = new AttackRecord(AttackRecord.TYPE);
					m.name = trigger.name;
					m.x = trigger.owner.getPosition()[0];
					m.y = trigger.owner.getPosition()[1];
					exits.addElement(m);
				}
				continue;
			}
			if (e.getHost().getKind() != 1) {
				continue;
			}
			PlayerData p = (PlayerData) e.getHost();
			AttackRecord m = new AttackRecord(AttackRecord.TYPE);
			m.key = p.level;
			m.name = p.name;
			m.title = p.title;
			m.power = p.power;

			m.x = p.tile.getPosition()[0];
			m.y = p.tile.getPosition()[1];
			m.state = p.state;
			// Treated as an NPC when the tile is removed or the entity is not hostile to the focus
			// player's faction; all others count as monsters.
			if (p.tile.removed || !p.hostileFactions[((PlayerData) SceneMap.getInstance().getFocus().getHost()).faction]) {
    			// its a npc
				m.icon = GameResources.headIcon;
				// Duplicates are judged by the key alone through containsRecord. The key is
				// PlayerData.level, which holds the entity's type id, so each kind is listed once.
				if (!containsRecord(npcs, m)) {
					// States 1 to 3 are inserted at the front, so those NPCs list first, with
					// later ones ahead of earlier ones.
					if (m.state == 1||m.state == 2||m.state == 3) {
						npcs.insertElementAt(m, 0);
					} else {
						npcs.addElement(m);
					}
				}
				// NPCs with a positive teamId also appear in the exit list, sharing the same
				// record.
				if (p.teamId>0) {
					exits.addElement(m);
				}

			} else {
				if (!containsRecord(monsters, m)) {
					// Targets outside 0 to 3 leave tier unset.
					if (p.target == 0) {
						m.tier = "普通";
					} else if (p.target == 1) {
						m.tier = "精英";
					} else if (p.target == 2) {
						m.tier = "头目";
					} else if (p.target == 3) {
						m.tier = "首领";
					}
					m.icon = GameResources.headMonsterIcon;

					monsters.addElement(m);
				}
			}

		}
		int[][] hitboxes = SceneMap.getInstance().buildHitboxes();
		if (hitboxes != null) {
			for (byte i = 0; i < hitboxes.length; ++i) {
				AttackRecord m = new AttackRecord(AttackRecord.TYPE);
				// Each row holds a key, then x and y; the shift multiplies the coordinates by 16,
				// e.g. 5 becomes 80, and the key also looks up the destination name in itemCache.
				int key = hitboxes[i][0];
				m.key = key;
				m.name = "出入口:通往<"+(String) GameState.getInstance().itemCache.get(new Integer(key))+">";
				m.x = (short) (hitboxes[i][1] << 4);
				m.y = (short) (hitboxes[i][2] << 4);
				exits.addElement(m);
			}
		}
		
		npcList = new ScrollableList(npcs);
		npcList.setSeparator("NPC");
		tabs.addItem(npcList);
		monsterList = new ScrollableList(monsters);
		monsterList.setSeparator("怪物");
		tabs.addItem(monsterList);
		exitList = new ScrollableList(exits);
		exitList.setSeparator("出入口");
		tabs.addItem(exitList);
	}

	/**
	 * Serves both the NPC and the monster list; records with equal keys count as duplicates even
	 * when their names differ.
	 */
	private static boolean containsRecord(Vector v, AttackRecord m) {
		for (short i = 0; i < v.size(); ++i) {
			AttackRecord li = (AttackRecord) v.elementAt(i);
			if (li.key == m.key) {
				return true;
			}
		}
		return false;
	}

	public final void drawContent(Graphics canvas) {
		this.canvas.paint(canvas);
	}
	
	public void onKey(int key) {
		switch (key) {
		case -7:
			super.destroy();
			break;
		case -1:
			tabs.handleKey((byte) 0);
			break;
		case -2:
			tabs.handleKey((byte) 1);
			break;
		case -3:
			// Left and right call reset(true) on the tabs before switching.
			tabs.reset(true);
			tabs.handleKey((byte) 2);
			break;
		case -4:
			tabs.reset(true);
			tabs.handleKey((byte) 3);
			break;
		case -6:
		case -5:
			// Both menu entries carry the same selected record; onAction tells them apart only by
			// label.
			ListItem ai = tabs.getSelectedDetail();
			if(ai==null){
				return;
			}
			super.clearOverlay();
			super.addMessage((byte) 1,
					GameTextTranslator.getInstance().translate("寻径"), this, ai);
			super.addMessage((byte) 1, GameTextTranslator.getInstance()
					.translate("CANCEL"), this, ai);
			super.setOverlayVisible(true);
			break;
		}
	}
	
	public void onSelect(int index) {

	}
	public void onPointer(int x, int y) {
	
	}

	public void onHide() {

	}
	
	public void paintBottomBar(Graphics canvas, short x, short y, short w,
			short h) {
		String txt = GameTextTranslator.getInstance().translate("OPTIONS"), txt2 = GameTextTranslator.getInstance().translate("CLOSE");
		UiDraw.drawLeftRightLabels(canvas, txt, txt2, x, y, w,h);
	}
	
	public void paintTitle(Graphics canvas, short x, short y, short w) {
		String title = GameTextTranslator.getInstance().translate("周围精灵"); 
		UiDraw.drawWhiteShadowText(canvas, title, x + w / 2, y, Graphics.TOP
				| Graphics.HCENTER);
	}
	
	public void paintContent(Graphics canvas, short x, short y, short w, short h, int lineHeight) {
		tabs.setBounds(x, y, w, h);
		tabs.paint(canvas);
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

	public void onAction(MenuItem ai) {
		super.clearOverlay();
		PlayerData p = (PlayerData) SceneMap.getInstance().getFocus()
				.getHost();
		// A marked player gets a warning popup, and the screen stays open.
		if (p.marked) {
			super.addChild(new PopupDialog("警告", "您正在摆摊中，不能寻径！"));
			return;
		}
		AttackRecord m = (AttackRecord) ai.getData();
		if (GameTextTranslator.getInstance().translate("寻径")
				.equals(ai.getLabel())) {
			new Thread(new PathMoveTask(m.x, m.y)).start();
		}
		// Both choices close the screen; only the path option starts the move thread.
		destroy();
	}
}
