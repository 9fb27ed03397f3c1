/*
 * Draws a scrollable world map of points and line segments, lets the player step the selection
 * between aligned points, and starts a teleport to the selected point after confirmation. The
 * constructor finds the player's point by matching each point's price against the player's gold or
 * the game score. The first paint measures the scroll extent and centres the view on the
 * selection, and moveSelection keeps recentring it. The fire keys open an overlay menu handled in
 * onAction, and the confirmation dialog reports back through onResult, which sends the position
 * packet.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.ixrenia.mmorpg.wog.GameResources;
import com.ixrenia.mmorpg.wog.GameState;
import com.ixrenia.mmorpg.wog.PacketSender;

public final class MapScreen extends Panel2 implements Screen, ResultCallback, ActionListener {
    private Image arrowImage;
    private Image pointImage;
    private ScrollPanel panel = new ScrollPanel();
    /**
     * ItemTemplate entries; iconIndex is used as a point's x and durability as its y in map
     * coordinates.
     */
    private Vector points;
    /**
     * short[4] segments holding x1, y1, x2, y2 in map coordinates, drawn before the points so they
     * sit beneath them.
     */
    private Vector lines;
    /**
     * Scroll offsets, clamped to 0..mapWidth and 0..mapHeight every time they are set.
     */
    private int offsetX = 0;
    private int offsetY = 0;
    /**
     * Largest scroll offsets rather than map size; paintContent measures them while mapWidth is 0.
     */
    private int mapWidth = 0;
    private int mapHeight = 0;
    private ItemTemplate currentPoint;
    private ItemTemplate playerPoint;
    private int arrowFrame;
    private boolean showInfo = false;
    private Animation infoPanelAnim;
    /**
     * Viewport size captured by the measuring paint, used by moveSelection to recentre the view.
     */
    private int viewHeight = 0;
    private int viewWidth = 0;


    public MapScreen(Vector points, Vector lines) {
        this.points = points;
        this.lines = lines;
        PlayerData player = (PlayerData) SceneMap.getInstance().getFocus().getHost();
        int playerPrice = player.gold;
        // When GameState is dirty its score replaces the player's gold as the value matched
        // against each point's price.
        if (GameState.getInstance().isDirty) {
            playerPrice = GameState.getInstance().score;
        }

        // The last point matching the id wins; if none matches, playerPoint stays null and the
        // first point is selected.
        for (short i = 0; i < this.points.size(); i++) {
            ItemTemplate point = (ItemTemplate) points.elementAt(i);
            if (point.price == playerPrice) {
                this.playerPoint = point;
                this.currentPoint = point;
            }
        }
        if (this.currentPoint == null && this.points.size() > 0) {
            this.currentPoint = (ItemTemplate) this.points.elementAt(0);
        }
        UiUtil.layoutPanel(this.panel, 230, -1, 500, -1, 0);
        this.panel.setListener(this);
        this.pointImage = GameResources.loadImage("/images/ui/map_point.png");
        this.arrowImage = GameResources.loadImage("/images/ui/map_arrow.png");
    }

    public void paintContent(Graphics g, short x, short y, short width, short height, int scrollOffset) {
        if (this.mapWidth == 0) {
            this.viewHeight = height;
            this.viewWidth = width;
            int maxX = 0;
            if (MapScreen.this.points != null && !MapScreen.this.points.isEmpty()) {
                for (int i = 0; i < MapScreen.this.points.size(); i++) {
                    ItemTemplate point = (ItemTemplate) MapScreen.this.points.elementAt(i);
                    // A point's right edge is its x plus half its title width, because titles are
                    // drawn centred on the marker.
                    int x2 = point.iconIndex + ItemGridPanel.stringWidth(UiConstants.font, point.title) / 2;
                    if (maxX < x2) {
                        maxX = x2;
                    }
                }
            }
            int contentRight = maxX;
            // Adds scroll room past the rightmost title: with maxX 600, width 220 and charWidth 6,
            // mapWidth is 600-220+18 = 398; a map narrower than the view goes negative and is
            // clamped to 0.
            this.mapWidth = contentRight - width + UiConstants.charWidth * 3;
            if (this.mapWidth < 0) {
                this.mapWidth = 0;
            }
            int maxY = 0;
            if (MapScreen.this.points != null && !MapScreen.this.points.isEmpty()) {
                for (int i = 0; i < MapScreen.this.points.size(); i++) {
                    ItemTemplate point = (ItemTemplate) MapScreen.this.points.elementAt(i);
                    // The bottom edge leaves room below the point for the marker image and two
                    // text rows of fontHeight+2 each.
                    if (maxY < point.durability + MapScreen.this.pointImage.getHeight() + (UiConstants.fontHeight + 2) * 2) {
                        maxY = point.durability + MapScreen.this.pointImage.getHeight() + (UiConstants.fontHeight + 2) * 2;
                    }
                }
            }
            int contentBottom = maxY;
            this.mapHeight = contentBottom - height;
            if (this.mapHeight < 0) {
                this.mapHeight = 0;
            }
            // Centres the selection, then clamps: a point at x 100 in a 220-wide view gives
            // 100-110 = -10, so offsetX becomes 0.
            this.offsetX = this.currentPoint.iconIndex - width / 2;
            if (this.offsetX < 0) {
                this.offsetX = 0;
            } else if (this.offsetX > this.mapWidth) {
                this.offsetX = this.mapWidth;
            }
            this.offsetY = this.currentPoint.durability - height / 2;
            if (this.offsetY < 0) {
                this.offsetY = 0;
            } else if (this.offsetY > this.mapHeight) {
                this.offsetY = this.mapHeight;
            }
        }
        // Adding this origin to map coordinates gives screen coordinates; lines are drawn without
        // any visibility test.
        int originX = x - this.offsetX;
        int originY = y - this.offsetY;

        g.setColor(0xFDD2A1);
        for (int i = 0; i < this.lines.size(); i++) {
            short[] seg = (short[]) this.lines.elementAt(i);
            g.drawLine(seg[0] + originX, seg[1] + originY, seg[2] + originX, seg[3] + originY);
        }

        for (int i = 0; i < this.points.size(); i++) {
            ItemTemplate point = (ItemTemplate) this.points.elementAt(i);
            int markerX = originX + point.iconIndex;
            int markerY = originY + point.durability;
            // Only a vertical visibility test is made; a 10x11 rectangle in the quality colour is
            // filled first, behind the marker image.
            if (markerY - this.pointImage.getHeight() >= y && markerY <= y + height) {
                UiDraw.fillColorRect(g, ItemTemplate.getQualityColor(point.quality), markerX - this.pointImage.getWidth() / 2 + 3, markerY - this.pointImage.getHeight() / 2 + 2, 10, 11);
                g.drawImage(this.pointImage, markerX, markerY, Graphics.VCENTER | Graphics.HCENTER);
            }

            // Positions are compared by coordinates, not identity. The player's point gets a still
            // arrow and takes precedence, so the arrow does not bob while the selection sits on
            // the player's point.
            if (this.playerPoint != null && point.iconIndex == this.playerPoint.iconIndex && point.durability == this.playerPoint.durability && markerY - this.arrowImage.getHeight() >= y && markerY <= y + height) {
                g.drawImage(this.arrowImage, markerX - this.arrowImage.getWidth() / 2, markerY - this.arrowImage.getHeight(), 0);
            } else if (point.iconIndex == this.currentPoint.iconIndex && point.durability == this.currentPoint.durability && markerY - this.arrowImage.getHeight() >= y && markerY <= y + height) {
                // (arrowFrame / 5) << 1 lifts the arrow 0 pixels for frames 0..4 and 2 pixels for
                // frames 5..9; the frame advances once per paint that draws this arrow, giving a
                // 10-paint cycle.
                g.drawImage(this.arrowImage, markerX - this.arrowImage.getWidth() / 2, markerY - this.arrowImage.getHeight() - ((this.arrowFrame / 5) << 1), 0);
                this.arrowFrame = (this.arrowFrame + 1) % 10;
            }

            if (markerY + 2 >= y && markerY + 2 <= y + height) {
                UiDraw.drawOutlinedText(g, 0x000000, 0xffffff, point.title, markerX, markerY + this.pointImage.getHeight() / 2, Graphics.HCENTER | Graphics.TOP);
            }
        }
    }
    
    public void onKey(int key) {
        // Any key dismisses the info panel first; the movement keys then rebuild it through
        // updateInfo while showInfo is on.
        if (this.infoPanelAnim != null) {
            this.infoPanelAnim = null;
        }
        
        if (key == -3) {
            moveSelection((byte) 3);
        } else if (key != -4) {
            if (key == -1) {
                moveSelection((byte) 1);
            } else if (key == -2) {
                moveSelection((byte) 2);
            } else if (key == -6 || key == -5) {
                super.clearOverlay();
                super.addMessage((byte) 0, "传送", this, this.currentPoint);
                super.addMessage((byte) 2, MemberMenu.getToggleLabel(this.showInfo), this, null);
                super.setOverlayVisible(true);
            } else if (key == -7) {
                destroy();
            }
        } else {
            this.moveSelection((byte) 4);
        }
    }
    
    /**
     * Looks only at points in the same column (directions 1 and 2) or the same row (3 and 4) and
     * picks the nearest one strictly on that side. For example, from (100,200) with points at
     * (100,50), (100,150) and (130,150), direction 1 picks (100,150), the largest y below 200. If
     * nothing qualifies, the selection stays put but updateInfo still runs.
     */
    private void moveSelection(byte direction) {
        if (this.points == null || this.points.isEmpty()) {
            return;
        }
        int selectedIndex = -1;
        short bestDist = -1;
        switch (direction) {
            case 1: {
                for (int i = 0; i < this.points.size(); i++) {
                    ItemTemplate other = (ItemTemplate) this.points.elementAt(i);
                    if (this.currentPoint.iconIndex != other.iconIndex) {
                        continue;
                    }
                    if (this.currentPoint.durability <= other.durability) {
                        continue;
                    }
                    if (bestDist == -1 || other.durability > bestDist) {
                        selectedIndex = i;
                        bestDist = other.durability;
                    }
                }
                break;
            }
            case 3: {
                for (int i = 0; i < this.points.size(); i++) {
                    ItemTemplate other = (ItemTemplate) this.points.elementAt(i);
                    if (this.currentPoint.durability != other.durability) {
                        continue;
                    }
                    if (this.currentPoint.iconIndex <= other.iconIndex) {
                        continue;
                    }
                    if (bestDist == -1 || other.iconIndex > bestDist) {
                        selectedIndex = i;
                        bestDist = other.iconIndex;
                    }
                }
                break;
            }
            case 2: {
                for (int i = 0; i < this.points.size(); i++) {
                    ItemTemplate other = (ItemTemplate) this.points.elementAt(i);
                    if (this.currentPoint.iconIndex != other.iconIndex) {
                        continue;
                    }
                    if (this.currentPoint.durability >= other.durability) {
                        continue;
                    }
                    if (bestDist == -1 || other.durability < bestDist) {
                        selectedIndex = i;
                        bestDist = other.durability;
                    }
                }
                break;
            }
            case 4: {
                for (int i = 0; i < this.points.size(); i++) {
                    ItemTemplate other = (ItemTemplate) this.points.elementAt(i);
                    if (this.currentPoint.durability != other.durability) {
                        continue;
                    }
                    if (this.currentPoint.iconIndex >= other.iconIndex) {
                        continue;
                    }
                    if (bestDist == -1 || other.iconIndex < bestDist) {
                        selectedIndex = i;
                        bestDist = other.iconIndex;
                    }
                }
                break;
            }
        }

        if (selectedIndex >= 0 && selectedIndex < this.points.size()) {
            this.currentPoint = (ItemTemplate) this.points.elementAt(selectedIndex);
            // Recentres on the new selection with the viewport saved by the first paint, using the
            // same clamping as paintContent.
            this.offsetX = this.currentPoint.iconIndex - this.viewWidth / 2;
            if (this.offsetX < 0) {
                this.offsetX = 0;
            } else if (this.offsetX > this.mapWidth) {
                this.offsetX = this.mapWidth;
            }
            this.offsetY = this.currentPoint.durability - this.viewHeight / 2;
            if (this.offsetY < 0) {
                this.offsetY = 0;
            } else if (this.offsetY > this.mapHeight) {
                this.offsetY = this.mapHeight;
            }
        }
        this.updateInfo();
    }
    
    public void drawContent(Graphics g) {
        this.panel.paint(g);
        // When Animation.draw returns false the panel has ended, so it is dropped and no longer
        // drawn.
        if (this.infoPanelAnim != null && !this.infoPanelAnim.draw(g)) {
            this.infoPanelAnim = null;
        }
    }
    
    public void onSelect(int index) {
    }
    
    public void onPointer(int x, int y) {
    }
    
    public void onHide() {
        // Releases both images and clears the GameState chatPanel, which onAction passes to the
        // teleport prompt.
        this.arrowImage = null;
        this.pointImage = null;
        GameState.getInstance().chatPanel = null;
    }
    
    public void paintBottomBar(Graphics g, short x, short y, short width, short height) {
        UiDraw.drawLeftRightLabels(g, GameTextTranslator.getInstance().translate("选项"), GameTextTranslator.getInstance().translate("CLOSE"), x, y, width, height);
    }
    
    public void paintTitle(Graphics g, short x, short y, short width) {
        UiDraw.drawWhiteShadowText(g, GameTextTranslator.getInstance().translate("世界地图"), x + width / 2, y, Graphics.TOP | Graphics.HCENTER);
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
    
    public void onAction(MenuItem selectedItem) {
        super.clearOverlay();
        if ("传送".equals(selectedItem.getLabel())) {
            // Teleport is refused with its own popup while the host is marked, when the selected
            // point has the player's point's coordinates, or while the selected player has a
            // mountTile; otherwise a confirmation prompt is shown.
            PlayerData sceneHost = (PlayerData) SceneMap.getInstance().getFocus().getHost();
            if (sceneHost.marked) {
                super.addChild(new PopupDialog("提示", "您正在摆摊中，不能传送。"));
                return;
            }
            if (this.playerPoint != null && this.currentPoint.iconIndex == this.playerPoint.iconIndex && this.currentPoint.durability == this.playerPoint.durability) {
                super.addChild(new PopupDialog("提示", new StringBuffer().append("您已经在").append("<c=0x18FF00>").append(this.currentPoint.title).append("</c>").append("之中，不需要传送。").toString()));
                return;
            }
            if (GameState.getInstance().selectedPlayer.mountTile != null) {
                super.addChild(new PopupDialog("提示", "您已经正在进行护送任务，不允许使用传送。"));
                return;
            }
            // onResult compares the prompt's tag with the translated label, so the packet is only
            // sent after the player confirms.
            ShopPurchase purchase = new ShopPurchase((byte) 2, this, "世界传送", "世界传送",
                    new StringBuffer().append("确认传送到[").append(this.currentPoint.title).append("]吗?").toString(),
                    this);
            purchase.showBuyPrompt(GameState.getInstance().chatPanel);
            return;
        }
        if (MemberMenu.isInfoWindowLabel(selectedItem.getLabel())) {
            // Turning the info window off only clears the flag; turning it on builds the panel at
            // once for the current point.
            if (this.showInfo) {
                this.showInfo = false;
            } else {
                this.showInfo = true;
                this.updateInfo();
            }
        }
    }
    
    /**
     * Builds rich-text markup from the title in yellow with a black shadow, the region name in the
     * point's quality colour and the point's description, then starts it as an animated panel;
     * nothing happens without a selection or while showInfo is off.
     */
    private void updateInfo() {
        if (this.currentPoint == null) {
            return;
        }
        if (!this.showInfo) {
            return;
        }
        StringBuffer sb = new StringBuffer();
        String title = new StringBuffer().append("<c=0xFFFF00><s=0x000000>").append(this.currentPoint.title).append("</s></c>").toString();
        sb.append(title);
        // OR-ing in 0x1000000 forces seven hex digits so substring(1) keeps exactly six: colour
        // 0x00FF00 becomes 0x100FF00, then "100ff00", then "00ff00".
        sb.append(new StringBuffer().append("<br><c=0x").append(Integer.toHexString(0x1000000 | ItemTemplate.getQualityColor(this.currentPoint.quality)).substring(1)).append(">").append(getQualityName(this.currentPoint.quality)).append("</c>").toString());
        String description = new StringBuffer().append(sb.toString()).append("<br>").append(this.currentPoint.description).toString();
        this.infoPanelAnim = new Animation(description);
        this.infoPanelAnim.start();
    }

    /**
     * Maps quality codes 0 to 6 to region names; any other code yields an empty string.
     */
    private static String getQualityName(byte quality) {
        if (quality == 0) {
            return "雅典主城";
        }
        if (quality == 1) {
            return "斯巴达主城";
        }
        if (quality == 2) {
            return "雅典领地";
        }
        if (quality == 3) {
            return "斯巴达领地";
        }
        if (quality == 4) {
            return "中立地区";
        }
        if (quality == 5) {
            return "争夺中的领地";
        }
        if (quality == 6) {
            return "混乱地区";
        }
        return "";
    }
    
    public void onResult(Dialog dialog) {
        // Acts only for the teleport prompt when its first result is UiConstants.TRUE, and passes
        // the selected point's price as the last argument.
        if (GameTextTranslator.getInstance().translate("世界传送").equals(dialog.tag) && dialog.getResult()[0] == UiConstants.TRUE) {
            PacketSender.sendPositionPacket(3, 0L, 0, this.currentPoint.price);
        }
    }
}
