/*
 * Runs the in-game HUD as one shared panel. drawContent paints the scene, action bar, own and
 * target status cards, minimap, status lines, team list, notifications, cast progress, a talk
 * bubble and loading bars on each frame, reading the player from GameState and the focus from
 * SceneMap. onKey turns key presses into movement directions, actions, slot use or a popup menu
 * built on the Panel2 overlay. onAction then dispatches the chosen item by comparing its label
 * with translated text, and onResult handles the confirmation dialogs. Directional keys share the
 * static actionType with onSelect, which resets it on release, and an active auto-route must be
 * cancelled through a dialog before a direction takes effect.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import com.ixrenia.mmorpg.wog.DialogManager;
import com.ixrenia.mmorpg.wog.GameResources;
import com.ixrenia.mmorpg.wog.GameState;
import com.ixrenia.mmorpg.wog.MainMenuScreen;
import com.ixrenia.mmorpg.wog.PacketSender;

/**
 * GameScreen - Main Game HUD Screen
 * 
 * Purpose: The main HUD (Heads-Up Display) screen shown during active gameplay.
 * 
 * Class Type: GameScreen extends Panel2, implements ResultCallback, ActionListener
 * - Panel2 (UI container - overlay for menus)
 * - ResultCallback (for dialogs)
 * - ActionListener (for menu actions)
 * - Singleton pattern
 * 
 * Key Behaviors:
 * 1. Handles keyboard input (directions, action, menus, slot keys)
 * 2. Draws the action bar, floating messages, minimap and notifications
 * 3. Shows own + target status cards (HP/MP bars, icons)
 * 4. Auto-routing status and stop dialog
 * 5. Team member display
 */
public final class GameScreen extends Panel2 implements ResultCallback, ActionListener {
    // ============================================================================
    // Singleton Pattern
    // ============================================================================
    
    private static GameScreen instance = new GameScreen();
    
    /**
     * Get singleton instance
     */
    public static GameScreen getInstance() {
        // The instance is created eagerly when the class loads, so the constructor's viewport
        // setup runs the first time GameScreen is referenced, before any call to getInstance
        // returns.
        return instance;
    }
    
    /**
     * Direction set by the last directional key, -1 when none
     */
    public static byte actionType = -1;

    /**
     * Timestamp of last directional key release
     */
    public static long lastActionTime = 0;
    
    // ============================================================================
    // Instance Fields
    // ============================================================================
    
    /** Timestamp of last FPS measurement */
    private long lastFpsTime;
    
    /** Frame counter for FPS calculation */
    private short frameCount;
    
    /** Unused flag */
    private boolean hintShown;
    
    /** Unused flag */
    private boolean dirty;
    
    /** Last time the card indicator blinked */
    private long lastBlinkTime;
    
    /** Current blink state of the card indicator */
    private byte blinkState;
    
    // ============================================================================
    // Constructor
    // ============================================================================
    
    /**
     * Private constructor (singleton)
     */
    private GameScreen() {
        // Starting lastFpsTime at 0 means the first drawContent call sees more than 10000 ms
        // elapsed and takes the FPS branch at once, instead of waiting ten seconds.
        this.lastFpsTime = 0;
        this.frameCount = 0;
        this.hintShown = false;
        this.dirty = false;
        // With lastBlinkTime at 0, the first card drawn while nameCache is non-empty toggles
        // blinkState straight away.
        this.lastBlinkTime = 0;
        this.blinkState = 0;
        
        // Initialize viewport to full screen
        SceneMap.getInstance().initView((short)240, (short)320);
    }
    
    // ============================================================================
    // Core Render Method
    // ============================================================================
    
    /**
     * Render game HUD
     * 
     * Called every frame. Draws:
     * 1. Game scene
     * 2. Action bar
     * 3. Floating messages
     * 4. Own card and target card (if targeting)
     * 5. Minimap, coordinates and guild name
     * 6. Auto-routing / auto-fight status and message queue
     * 7. Team members and notifications
     * 8. Progress bar of the focus entity's request
     * 9. Talk bubble of the target
     * 10. Loading bars
     * 11. FPS measurement
     * 
     * @param g Graphics context
     */
    public final void drawContent(Graphics g) {
        // Taken before anything is drawn, so renderTime at the end measures the whole cost of this
        // frame's HUD, scene included.
        long startTime = System.currentTimeMillis();
        
        // Draw game scene
        ResourceManager.getInstance();
        // The scene is drawn first so that every HUD element painted after it lies on top.
        SceneMap.getInstance().render(g);
        
        // Get selected player and target
        PlayerData selectedPlayer = GameState.getInstance().selectedPlayer;
        // Stays null when nothing is targeted, which suppresses both the target card and the talk
        // bubble further down.
        PlayerData targetPlayer = null;
        
        // Get current target
        Actor focus = selectedPlayer.tile.getTarget();
        if (focus != null) {
            // The host of the focused actor is cast straight to PlayerData, so a target whose host
            // is another type would throw here.
            targetPlayer = (PlayerData) focus.getHost();
        }
        
        // Clear auto-route flag when movement completes
        if (selectedPlayer.blocked && !selectedPlayer.tile.isMoving()) {
            // Clearing blocked once the tile stops moving hides the auto-route line below and lets
            // directional keys act again without the stop dialog.
            selectedPlayer.blocked = false;
        }
        
        // ---- Draw Action Bar ----
        int barX = (240 - ActionBar.getInstance().getBarWidth()) / 2;
        // The bar sits flush with the 320-pixel bottom edge, and barX centres it horizontally: a
        // 200-pixel-wide bar gives (240 - 200) / 2 = 20.
        int barY = 320 - ActionBar.getSlotHeight();
        ActionBar.getInstance().draw(g, barX, barY, false);
        
        // ---- Draw Floating Messages ----
        FloatingTextManager.getInstance().paintMessages(g, (short)0, (short)0);
        
        // ---- Draw Own Player Card ----
        int x = 20;
        // Cards start 20 pixels from the left; drawPlayerCard uses this y only through its own
        // fixed offsets.
        int y = 3;
        // The returned width places the target card to the right with a 2-pixel gap: a width of 81
        // puts it at x = 20 + 81 + 2 = 103.
        int cardWidth = this.drawPlayerCard(g, selectedPlayer, x, y);
        
        // ---- Draw Target Player Card (if targeting) ----
        if (targetPlayer != null) {
            this.drawPlayerCard(g, targetPlayer, x + cardWidth + 2, y);
        }
        
        // ---- Draw Mini-map (if optionEnabled[4] enabled) ----
        if (GameState.getInstance().optionEnabled[4]) {
            // The minimap fills a 60 by 60 square at the top-right corner (177 + 60 = 237), so the
            // coordinates and guild name below it start at y 65 and 72.
            SceneMap.getInstance().drawMinimap(g, 177, 3, 60, 60, 8, (byte)0);
            
            // Draw coordinates
            UiDraw.drawNumber(g, GameResources.smallNumbersIcon, GameState.getInstance().selectedPlayer.tile.getPosition()[1], 215, 65, 8);
            // Index 1 of the position is drawn at x 215 and index 0 at x 238, both on the row just
            // under the map.
            UiDraw.drawNumber(g, GameResources.smallNumbersIcon, GameState.getInstance().selectedPlayer.tile.getPosition()[0], 238, 65, 8);
            
            // Draw guild name
            UiDraw.drawOutlinedText(g, 0, 10609663, selectedPlayer.guildName, 238, 72, 24);
        } else {
            // Minimap hidden
            SceneMap.getInstance().updateViewport(177, 3, 60, 60, 8, (byte)0);
            // With the map hidden, updateViewport still gets the same rectangle and the guild name
            // moves up to the top edge at x 240.
            UiDraw.drawOutlinedText(g, 0, 10609663, selectedPlayer.guildName, 240, 3, 24);
        }
        
        // ---- Draw Message Queue Icon ----
        MessageQueue.getInstance().drawFlashIcon(g, 238, 3 + UiConstants.lineHeight + 60 + 3);
        
        // ---- Draw Auto-Routing Status ----
        int statusY = 29;
        
        // Show auto-routing message
        if (selectedPlayer.blocked) {
            // statusY starts at 29, below the cards, and each status line that is shown pushes the
            // following ones down by one lineHeight, so the queued messages always follow the last
            // line drawn.
            UiDraw.drawOutlinedText(g, 16711680, 16776960, "自动寻径中，按方向键取消", 120, statusY, 17);
            statusY += UiConstants.lineHeight;
        }
        
        // Show auto-battle timer
        if (GameState.getInstance().connected) {
            // While the connected flag is set, the auto-fight line shows loadingCount through
            // formatTime; a negative count prints the no-limit text.
            UiDraw.drawOutlinedText(g, 16711680, 16776960, 
                "自动打怪" + formatTime(GameState.getInstance().loadingCount), 120, statusY, 17);
            statusY += UiConstants.lineHeight;
        }
        
        // ---- Draw Message Queue ----
        MessageQueue.getInstance().drawMessages(g, 120, statusY, 17);
        
        // ---- Draw Team Members ----
        drawTeamMembers(g, 29 + UiConstants.lineHeight);
        
        // ---- Draw Notification Stack ----
        int notificationY = 320 - ActionBar.getSlotHeight();
        // Notifications grow up from the top edge of the action bar; drawRecentMessages reports
        // the height it used so the highlighted overlay can sit one line above the stack.
        int stackHeight = 0;
        
        if (!GameState.getInstance().optionEnabled[11]) {
            // When option 11 is on, the recent stack is skipped, stackHeight stays 0 and the
            // overlay lands one lineHeight above the bar.
            stackHeight = Notifier.getInstance().drawRecentMessages(g, notificationY);
        }
        
        // Draw highlighted notification
        Notifier.getInstance().drawOverlay(g, notificationY - stackHeight - UiConstants.lineHeight);
        
        // ---- Draw Request Progress ----
        int progressY = 80;
        // Both the null check and the zero cast time are required before the bar is drawn, so
        // actions with no cast time never show a progress bar.
        if (SceneMap.getInstance().getFocus().request != null &&
            SceneMap.getInstance().getFocus().request.getCastTime() != 0) {
            
            int duration = (int)SceneMap.getInstance().getFocus().request.getCastTime();
            // Elapsed time is measured from the request's last cast time; with a 3000 ms cast
            // started 1200 ms ago, the bar gets 1200 of 3000, and it disappears once elapsed
            // reaches the duration.
            int elapsed = (int)(System.currentTimeMillis() - 
                SceneMap.getInstance().getFocus().request.getLastCastTime(SceneMap.getInstance().getFocus()));
            
            if (elapsed < duration) {
                UiDraw.drawProgressBar(g, 4465152, 16777215, 16711680, 80, 240, progressY, 0, elapsed, duration);
            }
        }
        
        // ---- Draw Talk Bubble of the target ----
        if (targetPlayer != null && !DialogManager.getInstance().isTimeoutShown() && 
            (ScreenManager.getInstance().getScreenCount() <= 1 && 
             GameState.getInstance().optionEnabled[25])) {
            
            // The bubble appears only with a target, no timeout dialog showing, at most one screen
            // on the stack and option 25 on, so it never draws over another pushed screen.
            char[] talkText = null;
            
            // Quest hint text by state
            if (targetPlayer.state == 1) {
                // State 1 and state 3 override any text the target carries with fixed quest texts;
                // only otherwise does a visible target show its pendingText.
                talkText = "我这里有一些任务需要你完成！<br><c=0x00FF00>如果你愿意，请点击我！</c>".toCharArray();
            } else if (targetPlayer.state == 3) {
                talkText = "勇士，你有任务已经完成！<br><c=0xFFFF00>请点击我交还任务！</c>".toCharArray();
            } else if (targetPlayer.visible) {
                talkText = targetPlayer.pendingText;
            }
            
            // A null or zero-length text skips the whole bubble, so a visible target with no
            // pending text draws nothing.
            if (talkText != null && talkText.length != 0) {
                // The bubble is four lines tall plus 10 pixels of padding: with lineHeight 16 that
                // is 64 + 10 = 74.
                int textHeight = (UiConstants.lineHeight << 2) + 10;
                
                // Draw talk bubble
                g.setColor(16756224);
                // The outer rectangle is 4 pixels larger in both directions than the inner one
                // drawn over it (204 by textHeight + 4 at 18,1 against 200 by textHeight at 20,3),
                // leaving a 2-pixel rim.
                g.fillRoundRect(18, 1, 204, textHeight + 4, 5, 5);
                g.setColor(3484189);
                g.fillRoundRect(20, 3, 200, textHeight, 5, 5);
                
                // The target's sprite and state icon fill the left part of the bubble, and the
                // text is wrapped from x 70 into a 150-pixel column of the same height.
                targetPlayer.tile.draw(g, 40, textHeight + 3 - 3, (byte)0);
                targetPlayer.drawStateIcon(g, 38, 18);
                
                ItemGridPanel.drawWrappedText(g, 16777215, talkText, 70, 4, 150, textHeight, UiConstants.lineHeight, 0);
            }
        }
        
        // ---- Draw Loading Bars ----
        if (PacketReaderTask.lastPacketLength > 0) {
            // The fill width is the packet's read fraction of the 240-pixel width: 512 of 2048
            // bytes gives 512 * 240 / 2048 = 60 pixels.
            UiDraw.fillColorRect(g, 16764006, 0, 0, PacketReaderTask.bytesRead * 240 / PacketReaderTask.lastPacketLength, 2);
            UiDraw.drawColorRect(g, 16711680, 0, 0, 240, 2);
        }
        
        // During resource loading, the packet row at y 0 is painted full and outlined, and a
        // second 2-pixel row at y 2 shows loader progress: 3 of 4 gives 180 pixels.
        if (ResourceLoader.total > 0) {
            UiDraw.fillColorRect(g, 16764006, 0, 0, 240, 2);
            UiDraw.drawColorRect(g, 16711680, 0, 0, 240, 2);
            UiDraw.fillColorRect(g, 3997440, 0, 2, ResourceLoader.current * 240 / ResourceLoader.total, 2);
            UiDraw.drawColorRect(g, 16711680, 0, 2, 240, 2);
        }
        
        // ---- Draw HUD overlay ----
        ResourceManager.getInstance().update(selectedPlayer);
        
        // ---- Draw Effects ----
        QuestEffects.renderEffects(g);
        
        // ---- FPS Counter ----
        long renderTime = System.currentTimeMillis() - startTime;
        // About every ten seconds the rate is sampled from this single frame's render time, not
        // from the number of frames counted since the last sample.
        if (System.currentTimeMillis() - this.lastFpsTime >= 10000L) {
            if (renderTime > 0L) {
                // A 25 ms frame gives 1000 / 25 = 40; a frame that took 0 ms leaves the previous
                // value in place and avoids dividing by zero.
                UiConstants.scrollOffset = (int)(1000L / renderTime);
            }
            lastFpsTime = System.currentTimeMillis();
            // frameCount restarts at each sample and otherwise rises by one per frame.
            this.frameCount = 0;
        } else {
            this.frameCount++;
        }
    }
    
    // ============================================================================
    // Helper Methods
    // ============================================================================
    
    /**
     * Format time in milliseconds to readable string
     */
    public static String formatTime(int milliseconds) {
        // Any negative value means no time limit and returns the fixed no-limit text instead of a
        // duration.
        if (milliseconds < 0) {
            return "无时限";
        }
        
        // Whole minutes come first, then the leftover seconds: 125000 ms gives 2 minutes, 5000 ms
        // remaining and 5 seconds, so "2分5秒"; 60000 ms gives "1分" with no seconds part.
        String result = "";
        
        int minutes = milliseconds / 60000;
        if (minutes > 0) {
            result = result + minutes + "分";
        }
        
        // Leftover milliseconds below one second are dropped, so anything under 1000 ms returns an
        // empty string.
        int remaining = milliseconds - minutes * 60000;
        int seconds = remaining / 1000;
        if (seconds > 0) {
            result = result + seconds + "秒";
        }
        
        return result;
    }
    
    /**
     * Draw team members list
     */
    private static void drawTeamMembers(Graphics g, int startY) {
        // With no team list or an empty one, nothing is drawn and the y position is left alone.
        if (GameState.getInstance().teamMembers == null || 
            GameState.getInstance().teamMembers.size() == 0) {
            return;
        }
        
        for (byte i = 0; i < GameState.getInstance().teamMembers.size(); ++i) {
            BuffEntry member = (BuffEntry)GameState.getInstance().teamMembers.elementAt(i);
            
            // Don't show self
            if (member.playerId != SceneMap.getInstance().getFocus().id) {
                // Members whose id equals the focus id are skipped; each member drawn moves the
                // next one down by its icon's height plus 5 pixels.
                startY += member.renderIcon(g, 2, startY, -1)[1] + 5;
            }
        }
    }
    
    /**
     * Draw player status card with stat bars
     */
    private int drawPlayerCard(Graphics g, PlayerData player, int x, int y) {
        // A null player draws nothing and reports zero width.
        if (player == null) {
            return 0;
        }
        
        // Draw background
        int imgWidth = GameResources.toolbar1Icon.getWidth();
        int imgHeight = GameResources.toolbar1Icon.getHeight();
        // Three bars share the icon height minus 4 pixels of rules: a 40-pixel icon gives (40 - 4)
        // / 3 = 12 pixels per bar.
        int barHeight = (imgHeight - 4) / 3;
        
        g.drawImage(GameResources.toolbar1Icon, x, 3, 0);
        
        // Alternate indicator color when the entity id matches activeChannel
        int borderColor = 65280;
        // The 14-pixel indicator square uses the second colour when this player's tile id equals
        // activeChannel.
        if (player.tile.id == GameState.getInstance().activeChannel) {
            borderColor = 16776960;
        }
        
        // Blink the indicator while nameCache has entries
        if (GameState.getInstance().nameCache.size() > 0) {
            // blinkState flips at most once every 300 ms while nameCache has entries; because the
            // field is shared, drawing the target card in the same frame finds the time just
            // updated and does not flip it again, so both cards blink together.
            if (System.currentTimeMillis() - this.lastBlinkTime > 300L) {
                this.lastBlinkTime = System.currentTimeMillis();
                if (this.blinkState == 0) {
                    this.blinkState = 1;
                } else {
                    this.blinkState = 0;
                }
            }
            
            if (this.blinkState != 0) {
                // The blink alternates the square between a fixed colour and the normal indicator
                // colour; with nameCache empty only the normal colour is used.
                UiDraw.fillColorRect(g, 16711680, x + 3, 6, 14, 14);
            } else {
                UiDraw.fillColorRect(g, borderColor, x + 3, 6, 14, 14);
            }
        } else {
            UiDraw.fillColorRect(g, borderColor, x + 3, 6, 14, 14);
        }
        
        // Draw player avatar
        g.drawImage(player.getImage(), x + GameResources.toolbar1Icon.getWidth() / 2, 3 + GameResources.toolbar1Icon.getHeight() / 2, 3);
        
        // Draw stat bars
        UiDraw.fillColorRect(g, 13107, x + imgWidth, 3, 40, barHeight * 3 + 4);
        
        // Rules run every barHeight + 1 pixels from y 3: with barHeight 12 they fall at 3, 16, 29
        // and 42, and a vertical line closes the 40-pixel column on the right.
        g.setColor(9009239);
        g.drawLine(x + imgWidth, 3, x + imgWidth + 40, 3);
        g.drawLine(x + imgWidth, 3 + (barHeight + 1), x + imgWidth + 40, 3 + (barHeight + 1));
        g.drawLine(x + imgWidth, 3 + ((barHeight + 1) << 1), x + imgWidth + 40, 3 + ((barHeight + 1) << 1));
        g.drawLine(x + imgWidth, 3 + (barHeight + 1) * 3, x + imgWidth + 40, 3 + (barHeight + 1) * 3);
        g.drawLine(x + imgWidth + 40, 3, x + imgWidth + 40, 3 + (barHeight + 1) * 3);
        
        // HP bar (red)
        UiDraw.drawProgressBar(g, 0, 0, 16711680, x + imgWidth, 5, 40, barHeight - 2, player.hp, player.maxHp);
        
        // MP bar
        UiDraw.drawProgressBar(g, 0, 0, 8816361, x + imgWidth, 3 + (barHeight + 1) + 2, 40, barHeight - 2, player.mp, player.maxMp);
        
        // Third bar (green)
        UiDraw.drawProgressBar(g, 0, 0, 65280, x + imgWidth, 3 + ((barHeight + 1) << 1) + 2, 40, barHeight - 2, player.money, player.mapId);
        
        // Draw power value
        player.getImage().getWidth();
        // The power value sits below the three bars, one pixel under the last rule.
        UiDraw.drawVerticalImageBar(g, x + 1, 3 + (barHeight + 1) * 3 + 1, 0, player.power);
        
        // Draw icons of pending entries
        for (int i = 0; i < player.pendingMoves.size(); i++) {
            // Icons run along the same row as the power value, starting 2 pixels right of the
            // avatar image, each offset by the width of that entry's own icon.
            BagItem buff = (BagItem)player.pendingMoves.elementAt(i);
            int buffX = x + imgWidth + 2 + i * buff.icon.getWidth();
            int buffY = 3 + (barHeight + 1) * 3 + 1;
            
            // A small square is filled first and the shared buff image drawn over it, one pair per
            // pending entry.
            UiDraw.fillColorRect(g, 255, buffX + 1, buffY + 1, 6, 6);
            g.drawImage(GameResources.buffIcon, buffX, buffY, 0);
            
            // The check runs after drawing, so indices 0 to 7 are drawn and at most eight icons
            // appear whatever the list size.
            if (i > 6) {
                break;
            }
        }
        
        // Width of the avatar image, a 1-pixel gap and the 40-pixel bar column: a 40-pixel image
        // gives 81.
        return (imgWidth + 1) + 40;
    }
    
    /**
     * Show stop pathfinding dialog
     */
    private boolean showStopRouteDialog(PlayerData player) {
        // Returns false while no route is running, which tells onKey to apply the direction
        // itself.
        if (!player.blocked) {
            return false;
        }
        
        // Create dialog
        Dialog dialog = new Dialog(
            GameTextTranslator.getInstance().translate("终止寻路"),
            "终止寻径?",
            "您在寻径时触碰了方向键，是否确认终止寻径？",
            this
        );
        
        // The dialog gets this screen as its callback, so the player's answer arrives in onResult,
        // which stops the route only on a confirmed result.
        addChild(dialog);
        return true;
    }
    
    /**
     * Handle keyboard input
     * 
     * Keys:
     *   -1 to -4: Directional keys
     *   -5: Action
     *   -6: Menu
     *   -7: Quick menu screen
     *   35: Message queue
     *   42: Action bar toggle
     *   48: Member menu
     *   49-57: Action slots
     * 
     * @param keyCode Key code
     */
    public final void onKey(int keyCode) {
        // The focused actor's host is used for the stop-route check and the stun check, while the
        // action key's blocked and player-kind checks read GameState.selectedPlayer.
        PlayerData player = (PlayerData) SceneMap.getInstance().getFocus().getHost();
        
        switch (keyCode) {
            case -7:
                // The soft key on -7 opens the chat screen in a new pushed screen on every press.
                ScreenManager.getInstance().pushScreen(new ChatScreen());
                break;
            
            case -1: // Direction key
                if (!this.showStopRouteDialog(player)) {
                    // Direction codes -1, -2 and -3 map to 1, 2 and 3 and -4 maps to 0; each also
                    // resets AutoRouteState so any pending route target is dropped.
                    actionType = 1;
                    AutoRouteState.getInstance().reset();
                }
                break;
            
            case -2: // Direction key
                if (!this.showStopRouteDialog(player)) {
                    actionType = 2;
                    AutoRouteState.getInstance().reset();
                }
                break;
            
            case -3: // Direction key
                if (!this.showStopRouteDialog(player)) {
                    actionType = 3;
                    AutoRouteState.getInstance().reset();
                }
                break;
            
            case -4: // Direction key
                if (!this.showStopRouteDialog(player)) {
                    actionType = 0;
                    AutoRouteState.getInstance().reset();
                }
                break;
            
            case -5: // Action
                // The action key does nothing while an auto-route is running.
                if (!GameState.getInstance().selectedPlayer.blocked) {
                    Actor target = SceneMap.getInstance().getFocus().getTarget();
                    
                    if (target == null) {
                        // With no target, slot 5 of the action bar is converted with -1 instead of
                        // acting on anything.
                        ActionBar.getInstance().items[5].convert((byte)-1);
                    } else {
                        PlayerData host = (PlayerData) target.getHost();
                        
                        // Kind 0 is handled as another player: an attackable one receives the
                        // selected action, any other opens the player context menu.
                        if (host.getKind() == 0) {
                            // Player target
                            if (PlayerData.canAttack(GameState.getInstance().selectedPlayer, host)) {
                                player.tile.requestAction(ActionBar.getInstance().selected, false);
                            } else {
                                this.showPlayerMenu(target);
                            }
                        } else if (host.getKind() == 1) {
                            // NPC target
                            if (!PlayerData.canAttack(player, host)) {
                                // A non-attackable kind-1 target is only used when isNotAttackable
                                // also holds, and it must be within 60 units on both axes: dx 45
                                // and dy 70 fails the second test and shows the too-far message.
                                if (PlayerData.isNotAttackable(player, host)) {
                                    short[] playerPos = player.tile.getPosition();
                                    short[] targetPos = host.tile.getPosition();
                                    
                                    if (Math.abs(playerPos[0] - targetPos[0]) >= 60 || 
                                        Math.abs(playerPos[1] - targetPos[1]) >= 60) {
                                        
                                        String msg = GameTextTranslator.getInstance().translate("目标距离太远");
                                        
                                        if (player.tile == SceneMap.getInstance().getFocus()) {
                                            // The floating message is shown only when the player's
                                            // tile is the current focus.
                                            FloatingTextManager.getInstance().addMessage(msg, 120, 200, 16711680, 33);
                                        }
                                    } else {
                                        // Within range, the target's id is sent through
                                        // QuickFocusPanel.
                                        QuickFocusPanel.sendRecordId(target.id);
                                    }
                                }
                            } else {
                                // An attackable kind-1 target receives the action currently
                                // selected on the action bar.
                                player.tile.requestAction(ActionBar.getInstance().selected, false);
                            }
                        }
                    }
                }
                break;
            
            case -6: // Menu button
                // Any previous overlay entries are cleared first so the menu does not keep items
                // from a prior opening.
                this.clearOverlay();
                
                super.addMenuItem((short)5, (short)31);
                
                // Character submenu
                MenuItem charMenu = new MenuItem((byte)1, GameTextTranslator.getInstance().translate("CHARACTER"), this);
                charMenu.addChild(new MenuItem((byte)103, GameTextTranslator.getInstance().translate("ATTRIBUTES"), this));
                charMenu.addChild(new MenuItem((byte)101, GameTextTranslator.getInstance().translate("BAG & EQUIP"), this));
                
                // Quests submenu
                MenuItem questMenu = new MenuItem((byte)104, GameTextTranslator.getInstance().translate("MY QUESTS"), this);
                questMenu.addChild(new MenuItem((byte)105, GameTextTranslator.getInstance().translate("已接任务"), this));
                questMenu.addChild(new MenuItem((byte)105, GameTextTranslator.getInstance().translate("可接任务"), this));
                // The quest and skill submenus are nested inside the character menu, which is
                // added to the overlay only after all its children are attached.
                charMenu.addChild(questMenu);
                
                charMenu.addChild(new MenuItem((byte)102, GameTextTranslator.getInstance().translate("MY SPELLS"), this));
                
                // Skills submenu
                MenuItem skillMenu = new MenuItem((byte)105, GameTextTranslator.getInstance().translate("MY SKILLS"), this);
                skillMenu.addChild(new MenuItem((byte)105, GameTextTranslator.getInstance().translate("LEARN SKILLS"), this));
                skillMenu.addChild(new MenuItem((byte)105, GameTextTranslator.getInstance().translate("MAKING FORMULAS"), this));
                charMenu.addChild(skillMenu);
                
                charMenu.addChild(new MenuItem((byte)104, GameTextTranslator.getInstance().translate("编年史"), this));
                charMenu.addChild(new MenuItem((byte)104, GameTextTranslator.getInstance().translate("称号"), this));
                super.addEvent(charMenu);
                
                // Activities
                super.addEvent(new MenuItem((byte)1, GameTextTranslator.getInstance().translate("热点活动"), this));
                
                // Ride/Pets
                MenuItem rideMenu = new MenuItem((byte)2, GameTextTranslator.getInstance().translate("神使骑乘"), this);
                rideMenu.addChild(new MenuItem(GameTextTranslator.getInstance().translate("神使"), this));
                rideMenu.addChild(new MenuItem(GameTextTranslator.getInstance().translate("骑乘兽"), this));
                super.addEvent(rideMenu);
                
                // Mail
                MenuItem mailMenu = new MenuItem((byte)2, GameTextTranslator.getInstance().translate("MY MAILS"), this);
                mailMenu.addChild(new MenuItem(GameTextTranslator.getInstance().translate("收件箱"), this));
                mailMenu.addChild(new MenuItem(GameTextTranslator.getInstance().translate("邮件交易"), this));
                super.addEvent(mailMenu);
                
                // Stall
                super.addEvent(new MenuItem((byte)2, GameTextTranslator.getInstance().translate("摆摊"), this));
                
                // Friends and Guild
                super.addMessage((byte)2, GameTextTranslator.getInstance().translate("MY FRIENDS"), this, null);
                
                MenuItem guildMenu = new MenuItem((byte)2, GameTextTranslator.getInstance().translate("MY GUILD"), this);
                // The guild hall entry is offered only while the focus host's mapKey is positive;
                // onAction checks the same value again before sending.
                if (((PlayerData)SceneMap.getInstance().getFocus().getHost()).mapKey > 0) {
                    guildMenu.addChild(new MenuItem(GameTextTranslator.getInstance().translate("公会大厅"), this));
                }
                guildMenu.addChild(new MenuItem(GameTextTranslator.getInstance().translate("查找公会"), this));
                super.addEvent(guildMenu);
                
                // Map/Pathfinding
                MenuItem pathfindMenu = new MenuItem((byte)2, GameTextTranslator.getInstance().translate("寻径地图"), this);
                pathfindMenu.addChild(new MenuItem(GameTextTranslator.getInstance().translate("自动寻径"), this));
                pathfindMenu.addChild(new MenuItem(GameTextTranslator.getInstance().translate("时空之门"), this));
                pathfindMenu.addChild(new MenuItem(GameTextTranslator.getInstance().translate("附近玩家"), this));
                pathfindMenu.addChild(new MenuItem(GameTextTranslator.getInstance().translate("世界地图"), this));
                super.addEvent(pathfindMenu);
                
                // Settings
                super.addMessage((byte)2, GameTextTranslator.getInstance().translate("HOTKEY SETTING"), this, null);
                
                // Ranking submenu
                MenuItem rankMenu = new MenuItem((byte)7, GameTextTranslator.getInstance().translate("排行榜"), this);
                rankMenu.addChild(new MenuItem((byte)-67, GameTextTranslator.getInstance().translate("个人排行榜"), this));
                rankMenu.addChild(new MenuItem((byte)-66, GameTextTranslator.getInstance().translate("个人竞技排行榜"), this));
                rankMenu.addChild(new MenuItem((byte)-65, GameTextTranslator.getInstance().translate("公会竞技排行榜"), this));
                rankMenu.addChild(new MenuItem((byte)-65, GameTextTranslator.getInstance().translate("冥狱试炼排行榜"), this));
                rankMenu.addChild(new MenuItem((byte)-65, GameTextTranslator.getInstance().translate("活动排行榜"), this));
                super.addEvent(rankMenu);
                
                // Shops
                MenuItem shopMenu = new MenuItem((byte)1, GameTextTranslator.getInstance().translate("神秘商店"), this);
                shopMenu.addChild(new MenuItem((byte)102, GameTextTranslator.getInstance().translate("在线充值"), this));
                shopMenu.addChild(new MenuItem((byte)103, GameTextTranslator.getInstance().translate("金币商店"), this));
                shopMenu.addChild(new MenuItem((byte)101, GameTextTranslator.getInstance().translate("工资商店"), this));
                super.addEvent(shopMenu);
                
                // Rewards submenu
                MenuItem rewardMenu = new MenuItem((byte)7, GameTextTranslator.getInstance().translate("奖品奖励"), this);
                rewardMenu.addChild(new MenuItem((byte)-67, GameTextTranslator.getInstance().translate("在线奖励"), this));
                rewardMenu.addChild(new MenuItem((byte)-66, GameTextTranslator.getInstance().translate("奖品兑换"), this));
                super.addEvent(rewardMenu);
                
                // System submenu
                MenuItem systemMenu = new MenuItem((byte)7, GameTextTranslator.getInstance().translate("游戏系统"), this);
                systemMenu.addChild(new MenuItem((byte)-68, GameTextTranslator.getInstance().translate("游戏公告"), this));
                systemMenu.addChild(new MenuItem((byte)-67, GameTextTranslator.getInstance().translate("游戏设置"), this));
                systemMenu.addChild(new MenuItem((byte)-66, GameTextTranslator.getInstance().translate("呼叫GM"), this));
                systemMenu.addChild(new MenuItem((byte)-65, GameTextTranslator.getInstance().translate("卡图复位"), this));
                systemMenu.addChild(new MenuItem((byte)-64, GameTextTranslator.getInstance().translate("LEAVE GAME"), this));
                
                super.addEvent(systemMenu);
                // The overlay is made visible only after every entry is added.
                super.setOverlayVisible(true);
                break;
            
            case 35: // Message queue
                // Each press dispatches one queued message; an empty queue makes the key do
                // nothing.
                if (MessageQueue.getInstance().queueSize() > 0) {
                    MessageQueue.getInstance().dispatchNext();
                }
                break;
            
            case 42: // Toggle action bar
                ActionBar.getInstance().togglePage();
                break;
            
            case 48: // Member menu
                // Key 48 opens channel selection with a new MemberMenu each time.
                GameState.showChannelSelect(new MemberMenu(), 0);
                break;
            
            case 49: case 50: case 51: case 52: case 53:
            case 54: case 55: case 56: case 57: // Action slots 1-9
                // A stunned player gets a floating warning instead; otherwise the key code 49 to
                // 57 is passed unchanged as a byte to pick the slot.
                if (player.stunned) {
                    FloatingTextManager.getInstance().addMessage("眩晕中，无法使用", 120, 200, 16711680, 33);
                } else {
                    ActionBar.getInstance().useSlot((byte)keyCode);
                }
                break;
        }
    }
    
    /**
     * Show item context menu
     */
    public final void showItemMenu(byte mode, SceneEntity item) {
        this.clearOverlay();
        
        // Both context menus open at the same position; the main menu uses (5, 31) instead.
        super.addMenuItem((short)80, (short)(160 - UiConstants.lineHeight));
        
        // Mode 0 labels the entry COLLECT and any other mode labels it as open; onAction sends
        // both to GatherScreen with the item attached as data.
        if (mode == 0) {
            super.addMessage((byte)1, GameTextTranslator.getInstance().translate("COLLECT"), this, item);
        } else {
            super.addMessage((byte)1, GameTextTranslator.getInstance().translate("打开"), this, item);
        }
        
        // No branch in onAction matches CANCEL, so choosing it only clears the overlay.
        super.addMessage((byte)1, GameTextTranslator.getInstance().translate("CANCEL"), this, null);
        super.setOverlayVisible(true);
    }
    
    /**
     * Show player context menu (target player)
     */
    public final void showPlayerMenu(Actor target) {
        // The menu opens only when isNotAttackable holds for this pair; otherwise the key press
        // has no visible effect.
        if (!PlayerData.isNotAttackable(GameState.getInstance().selectedPlayer, (PlayerData)target.getHost())) {
            return;
        }
        
        this.clearOverlay();
        
        super.addMenuItem((short)80, (short)(160 - UiConstants.lineHeight));
        
        super.addMessage((byte)118, GameTextTranslator.getInstance().translate("查看"), this, target);
        super.addMessage((byte)118, GameTextTranslator.getInstance().translate("私聊"), this, target);
        super.addMessage((byte)118, GameTextTranslator.getInstance().translate("写信"), this, target);
        
        // The buy entry appears only for a target whose marked flag is set.
        if (((PlayerData)target.getHost()).marked) {
            super.addMessage((byte)118, GameTextTranslator.getInstance().translate("购买"), this, target);
        }
        
        super.addMessage((byte)118, GameTextTranslator.getInstance().translate("交易"), this, target);
        super.addMessage((byte)118, GameTextTranslator.getInstance().translate("组队"), this, target);
        
        // Social submenu
        MenuItem socialMenu = new MenuItem((byte)118, "社交", this);
        // The guild invite is left out of the social submenu when the focus host's guildRole is 2.
        socialMenu.addChild(new MenuItem((byte)118, "加为好友", this, target));
        
        PlayerData player = (PlayerData)SceneMap.getInstance().getFocus().getHost();
        if (player.guildRole != 2) {
            socialMenu.addChild(new MenuItem((byte)118, "邀请加入公会", this, target));
        }
        
        socialMenu.addChild(new MenuItem((byte)118, "加入黑名单", this, target));
        super.addEvent(socialMenu);
        
        // Every entry of this menu, Cancel included, carries the target actor so onAction can read
        // it back through getData.
        super.addMessage((byte)118, GameTextTranslator.getInstance().translate("CANCEL"), this, target);
        super.setOverlayVisible(true);
    }
    
    /**
     * Handle key release
     */
    public final void onSelect(int keyCode) {
        switch (keyCode) {
            case -1: case -2: case -3: case -4:
                // Releasing a direction records the time and then falls through to reset
                // actionType to -1.
                lastActionTime = System.currentTimeMillis();
                break;
            
            case 49: case 50: case 51: case 52: case 53:
            case 54: case 55: case 56: case 57:
                // Releasing a slot key returns early and leaves actionType as it was.
                return;
        }
        
        // Any other released key also resets actionType to -1.
        actionType = -1;
    }
    
    /**
     * Handle pointer - not used
     */
    public final void onPointer(int x, int y) {
        // Not implemented
    }
    
    /**
     * Handle panel hide - not implemented
     */
    public final void onHide() {
        // Not implemented
    }
    
    /**
     * Handle menu selection
     */
    public final void onAction(MenuItem item) {
        // The overlay is cleared before dispatch, so the menu closes whichever entry was chosen,
        // including entries that match no branch.
        this.clearOverlay();
        
        // Kind 118 marks the player context menu; every branch compares the item's label with
        // translate output, so a label matches only if it equals that output.
        if (item.getKind() == 118) {
            // The item's data is the Actor attached when the player menu was built, and its host
            // is cast to PlayerData.
            PlayerData selectedHost = (PlayerData) ((Actor)item.getData()).getHost();
            
            if (GameTextTranslator.getInstance().translate("查看").equals(item.getLabel())) {
                // View player details
                PacketSender.sendIntByteBoolPacket((int)selectedHost.tile.id, (byte)0, true);
            } else if (GameTextTranslator.getInstance().translate("私聊").equals(item.getLabel())) {
                // Private chat
                GameState.showPrivateChat(selectedHost, selectedHost.name, new MemberMenu());
            } else if (GameTextTranslator.getInstance().translate("写信").equals(item.getLabel())) {
                // Send letter
                TradeMenu.getInstance().showMenu((byte)0);
                // Letters use mode 0 and trades mode 1; both fill the same slot with the target's
                // id and name before the shared TradeMenu is pushed.
                TradeMenu.getInstance().setSlotData((int)selectedHost.tile.id, selectedHost.name, null);
                
                TradeMenu menu = TradeMenu.getInstance();
                ScreenManager.getInstance().pushScreen(menu);
            } else if (GameTextTranslator.getInstance().translate("购买").equals(item.getLabel())) {
                // Buy from stall
                StallPanel.requestStall((int)((Actor)item.getData()).id);
            } else if (GameTextTranslator.getInstance().translate("交易").equals(item.getLabel())) {
                // Trade with player
                TradeMenu.getInstance().showMenu((byte)1);
                TradeMenu.getInstance().setSlotData((int)selectedHost.tile.id, selectedHost.name, null);
                
                TradeMenu menu = TradeMenu.getInstance();
                ScreenManager.getInstance().pushScreen(menu);
            } else if (GameTextTranslator.getInstance().translate("组队").equals(item.getLabel())) {
                // Invite to team
                PacketSender.sendIntValue((int)selectedHost.tile.id);
            } else if (GameTextTranslator.getInstance().translate("邀请加入公会").equals(item.getLabel())) {
                // Invite to guild
                PacketSender.sendIntPacketWithTrace((int)selectedHost.tile.id);
            } else if (GameTextTranslator.getInstance().translate("加为好友").equals(item.getLabel())) {
                // Add as friend
                PacketSender.sendByteIntStringPacket((byte)0, (int)selectedHost.tile.id, selectedHost.name);
            } else if (GameTextTranslator.getInstance().translate("加入黑名单").equals(item.getLabel())) {
                // Add to blacklist
                PacketSender.sendByteIntStringPacket((byte)1, (int)selectedHost.tile.id, selectedHost.name);
            }
        } else if (GameTextTranslator.getInstance().translate("BAG & EQUIP").equals(item.getLabel())) {
            // Open item menu screen
            ItemMenuScreen.getInstance().setMode((byte)0);
            
            // The mode is set on the shared ItemMenuScreen before it is pushed.
            ItemMenuScreen menu = ItemMenuScreen.getInstance();
            ScreenManager.getInstance().pushScreen(menu);
        } else if (GameTextTranslator.getInstance().translate("ATTRIBUTES").equals(item.getLabel())) {
            // View own attributes
            PacketSender.sendIntByteBoolPacket(
                (int)SceneMap.getInstance().getFocus().id, (byte)0, true);
        } else if (GameTextTranslator.getInstance().translate("HOTKEY SETTING").equals(item.getLabel())) {
            // Hotkey setting
            ScreenManager.getInstance().pushScreen(new HotkeyScreen((byte)1));
        } else if (GameTextTranslator.getInstance().translate("MY SPELLS").equals(item.getLabel())) {
            // Open HUD manager
            HudManager.getInstance().selectTab((byte)0);
            
            HudManager manager = HudManager.getInstance();
            ScreenManager.getInstance().pushScreen(manager);
        } else if (GameTextTranslator.getInstance().translate("LEARN SKILLS").equals(item.getLabel())) {
            // Learn skills
            SkillPanel.sendLevelUp((byte)-1);
        } else if (GameTextTranslator.getInstance().translate("MAKING FORMULAS").equals(item.getLabel())) {
            // Making formulas
            CraftScreen.sendCraft((byte)-1, (byte)1);
        } else if (GameTextTranslator.getInstance().translate("LEAVE GAME").equals(item.getLabel())) {
            // Exit game
            if (GameState.getInstance().weatherType > GameState.getInstance().selectedPlayer.power) {
                // Ask for confirmation
                Dialog dialog = new Dialog(
                    "离开游戏",
                    "离开游戏",
                    "您确认要离开游戏返回封面吗?",
                    this
                );
                // Confirmation is asked only when weatherType is greater than the player's power;
                // the dialog's tag must equal "离开游戏" for onResult to log out.
                super.addChild(dialog);
            } else {
                // Otherwise the reward screen opens with mode 1 instead of leaving directly.
                OfflineRewardScreen rewardScreen = new OfflineRewardScreen((byte)1);
                ScreenManager.getInstance().pushScreen(rewardScreen);
            }
        } else if (GameTextTranslator.getInstance().translate("已接任务").equals(item.getLabel())) {
            // View accepted quests
            ScreenManager.getInstance().pushScreen(new QuestPanel());
        } else if (GameTextTranslator.getInstance().translate("可接任务").equals(item.getLabel())) {
            // View available quests
            PacketSender.sendIntBoolPacket(8552, true);
        } else if (GameTextTranslator.getInstance().translate("编年史").equals(item.getLabel())) {
            // Chronicle
            DialogManager.getInstance().startTimeout();
            OutgoingPacket packet = new OutgoingPacket(8329);
            
            try {
                // A failed send is ignored here, and the packet is closed afterwards in either
                // case.
                GameState.getInstance().gameClient.send(packet.toBytes());
            } catch (Exception ex) {
                // Ignore
            }
            packet.close();
        } else if (GameTextTranslator.getInstance().translate("MY PETS").equals(item.getLabel())) {
            // Show pet menu
            PacketSender.sendBytePacket((byte)0);
        } else if (GameTextTranslator.getInstance().translate("COLLECT").equals(item.getLabel()) ||
                   GameTextTranslator.getInstance().translate("打开").equals(item.getLabel())) {
            // Collect item or open item
            GatherScreen.getInstance().start((SceneEntity)item.getData(), (byte)0);
            // The gather target is set before the screen is pushed so it opens on that entity.
            ScreenManager.getInstance().pushScreen(GatherScreen.getInstance());
        } else if (GameTextTranslator.getInstance().translate("收件箱").equals(item.getLabel())) {
            // View mailbox
            PacketSender.sendByteBytePacket((byte)1, (byte)15);
        } else if (GameTextTranslator.getInstance().translate("邮件交易").equals(item.getLabel())) {
            // Mail trade
            TradeMenu.getInstance().showMenu((byte)1);
            TradeMenu menu = TradeMenu.getInstance();
            ScreenManager.getInstance().pushScreen(menu);
        } else if (GameTextTranslator.getInstance().translate("摆摊").equals(item.getLabel())) {
            // Stall/selling
            if (((PlayerData)SceneMap.getInstance().getFocus().getHost()).marked) {
                // A focus host with marked set requests its own stall by the focus id; otherwise
                // stall state 1 is sent.
                StallPanel.requestStall((int)SceneMap.getInstance().getFocus().id);
            } else {
                StallPanel.sendStallState((byte)1);
            }
        } else if (GameTextTranslator.getInstance().translate("老虎机").equals(item.getLabel())) {
            // Slot machine
            unnamed.GameState.sendSpin((byte)0);
        } else if (GameTextTranslator.getInstance().translate("MY FRIENDS").equals(item.getLabel())) {
            // View friends list
            FriendsScreen friendsScreen = FriendsScreen.getInstance();
            ScreenManager.getInstance().pushScreen(friendsScreen);
        } else if (GameTextTranslator.getInstance().translate("公会大厅").equals(item.getLabel())) {
            // Guild hall
            PlayerData selectedPlayerHost = (PlayerData)SceneMap.getInstance().getFocus().getHost();
            // mapKey is read again at selection time; zero or less shows a not-in-guild popup
            // instead of sending.
            int guildId = selectedPlayerHost.mapKey;
            
            if (guildId > 0) {
                PacketSender.sendIntPacketWithError(guildId);
            } else {
                PopupDialog dialog = new PopupDialog(
                    "提示",
                    GameTextTranslator.getInstance().translate("您尚未加入任何公会")
                );
                super.addChild(dialog);
            }
        } else if (GameTextTranslator.getInstance().translate("查找公会").equals(item.getLabel())) {
            // Find guild
            GuildSearchScreen guildSearchScreen = new GuildSearchScreen();
            ScreenManager.getInstance().pushScreen(guildSearchScreen);
        } else if (GameTextTranslator.getInstance().translate("MY TEAM").equals(item.getLabel())) {
            // View team
            if (GameState.getInstance().teamMembers == null || GameState.getInstance().teamMembers.size() == 0) {
                // With no team members a popup is shown; with members nothing happens.
                PopupDialog dialog = new PopupDialog(
                    "提示",
                    GameTextTranslator.getInstance().translate("Assemble a team first!")
                );
                super.addChild(dialog);
            }
        } else if (GameTextTranslator.getInstance().translate("世界地图").equals(item.getLabel())) {
            // World map
            DialogManager.getInstance().startTimeout();
            OutgoingPacket packet = new OutgoingPacket(8453);
            // Unlike the chronicle and announcement branches, this send has no try block around
            // it.
            GameState.getInstance().gameClient.send(packet.toBytes());
            packet.close();
        } else if (GameTextTranslator.getInstance().translate("个人排行榜").equals(item.getLabel())) {
            // Personal ranking
            RankScreen.getInstance();
            // getInstance runs before the static request, and the five ranking entries pass types
            // 0 to 4.
            RankScreen.requestRank((byte)0, (byte)-1);
        } else if (GameTextTranslator.getInstance().translate("个人竞技排行榜").equals(item.getLabel())) {
            // Personal arena ranking
            RankScreen.getInstance();
            RankScreen.requestRank((byte)1, (byte)-1);
        } else if (GameTextTranslator.getInstance().translate("公会竞技排行榜").equals(item.getLabel())) {
            // Guild arena ranking
            RankScreen.getInstance();
            RankScreen.requestRank((byte)2, (byte)-1);
        } else if (GameTextTranslator.getInstance().translate("冥狱试炼排行榜").equals(item.getLabel())) {
            // Trial ranking
            RankScreen.getInstance();
            RankScreen.requestRank((byte)3, (byte)-1);
        } else if (GameTextTranslator.getInstance().translate("活动排行榜").equals(item.getLabel())) {
            // Activity ranking
            RankScreen.getInstance();
            RankScreen.requestRank((byte)4, (byte)-1);
        } else if (GameTextTranslator.getInstance().translate("游戏设置").equals(item.getLabel())) {
            // Game settings
            OptionsScreen optionsScreen = new OptionsScreen();
            ScreenManager.getInstance().pushScreen(optionsScreen);
        } else if (GameTextTranslator.getInstance().translate("卡图复位").equals(item.getLabel())) {
            // Stuck position reset
            if (((PlayerData)SceneMap.getInstance().getFocus().getHost()).marked) {
                // A reset is refused while the focus host's marked flag is set.
                PopupDialog dialog = new PopupDialog("警告", "您正在摆摊中，不能进行卡图复位！");
                super.addChild(dialog);
            } else {
                RestoreScreen restoreScreen = new RestoreScreen();
                ScreenManager.getInstance().pushScreen(restoreScreen);
            }
        } else if (GameTextTranslator.getInstance().translate("称号").equals(item.getLabel())) {
            // Titles
            TitleMenuScreen titleMenuScreen = TitleMenuScreen.getInstance();
            ScreenManager.getInstance().pushScreen(titleMenuScreen);
        } else if (GameTextTranslator.getInstance().translate("自动寻径").equals(item.getLabel())) {
            // Auto-pathfinding
            PathfindScreen pathfindScreen = new PathfindScreen();
            ScreenManager.getInstance().pushScreen(pathfindScreen);
        } else if (GameTextTranslator.getInstance().translate("骑乘兽").equals(item.getLabel())) {
            // Riding beast
            PacketSender.sendCollectPacket();
        } else if (GameTextTranslator.getInstance().translate("神使").equals(item.getLabel())) {
            // Divine envoy
            PacketSender.sendBytePacket((byte)0);
        } else if (GameTextTranslator.getInstance().translate("呼叫GM").equals(item.getLabel())) {
            // Call GM
            CustomerServiceScreen gmScreen = CustomerServiceScreen.getInstance();
            ScreenManager.getInstance().pushScreen(gmScreen);
        } else if (GameTextTranslator.getInstance().translate("热点活动").equals(item.getLabel())) {
            // Hot activities
            ActivityScreen eventScreen = new ActivityScreen(false);
            ScreenManager.getInstance().pushScreen(eventScreen);
        } else if (GameTextTranslator.getInstance().translate("金币商店").equals(item.getLabel())) {
            // Gold shop
            MysteryShopPanel.sendOpen((byte)0, (byte)-1);
        } else if (GameTextTranslator.getInstance().translate("工资商店").equals(item.getLabel())) {
            // Salary shop
            MysteryShopPanel.sendOpen((byte)1, (byte)-1);
        } else if (GameTextTranslator.getInstance().translate("在线奖励").equals(item.getLabel())) {
            // Online reward
            if (GameState.getInstance().selectedPlayer.power < GameState.getInstance().weatherType) {
                // Mirrors the leave-game check: with weatherType 30 and power 25 the popup names
                // level 30; at power 30 or more the reward screen opens with mode 0.
                PopupDialog dialog = new PopupDialog(
                    "在线奖励",
                    "等级达到" + GameState.getInstance().weatherType + "级后才能获得在线奖励！"
                );
                this.addChild(dialog);
            } else {
                OfflineRewardScreen rewardScreen = new OfflineRewardScreen((byte)0);
                ScreenManager.getInstance().pushScreen(rewardScreen);
            }
        } else if (GameTextTranslator.getInstance().translate("在线充值").equals(item.getLabel())) {
            // Online recharge
            DialogManager.getInstance().startTimeout();
            OutgoingPacket packet = new OutgoingPacket(8533);
            // DialogManager's timeout is started before the request goes out, as in the other
            // server requests here.
            packet.send();
        } else if (GameTextTranslator.getInstance().translate("时空之门").equals(item.getLabel())) {
            // Portal (time-space gate)
            DialogManager.getInstance().startTimeout();
            OutgoingPacket packet = new OutgoingPacket(8499);
            packet.send();
        } else if (GameTextTranslator.getInstance().translate("附近玩家").equals(item.getLabel())) {
            // Nearby players
            NearbyPlayerPanel.getInstance().onShow();
            
            // onShow is called on the shared panel before it is pushed, so its contents are
            // prepared first.
            NearbyPlayerPanel panel = NearbyPlayerPanel.getInstance();
            ScreenManager.getInstance().pushScreen(panel);
        } else if (GameTextTranslator.getInstance().translate("奖品兑换").equals(item.getLabel())) {
            // Prize exchange
            DialogManager.getInstance().startTimeout();
            OutgoingPacket packet = new OutgoingPacket(8546);
            packet.send();
        } else if (GameTextTranslator.getInstance().translate("DOTA比赛").equals(item.getLabel())) {
            // DOTA match: no action
        } else if (GameTextTranslator.getInstance().translate("游戏公告").equals(item.getLabel())) {
            // Game announcements
            DialogManager.getInstance().startTimeout();
            OutgoingPacket packet = new OutgoingPacket(36880);
            
            try {
                GameState.getInstance().gameClient.send(packet.toBytes());
            } catch (Exception ex) {
                // Here a failed send prints its stack trace before the packet is closed.
                ex.printStackTrace();
            }
            packet.close();
        }
    }
    
    /**
     * Handle dialog result
     */
    public final void onResult(Dialog dialog) {
        // Logout runs only for the leave-game dialog when its first result equals
        // UiConstants.TRUE; any other answer leaves the game running.
        if (dialog.tag.equals("离开游戏") && dialog.getResult()[0] == UiConstants.TRUE) {
            // Logout: return to main menu
            MainMenuScreen.getInstance();
            // The game is reset, the screen stack cleared, then the action bar, game state and
            // notifier channels reset, and the main menu pushed last so it becomes the only
            // screen.
            MainMenuScreen.resetGame();
            
            ScreenManager.getInstance().clearAll();
            ActionBar.getInstance().reset();
            GameState.getInstance().resetAll();
            Notifier.getInstance().clearChannels();
            
            ScreenManager.getInstance().pushScreen(MainMenuScreen.getInstance());
        } else if (dialog.tag.equals("终止寻路") && dialog.getResult()[0] == UiConstants.TRUE) {
            // Stop pathfinding
            stopPathfinding();
        } else if (dialog.tag.equals("性能提示")) {
            // The performance-hint dialog is simply closed whatever its result.
            dialog.close();
        }
    }
    
    /**
     * Helper to stop pathfinding
     */
    public static void stopPathfinding() {
        PlayerData player = GameState.getInstance().selectedPlayer;
        
        // Path and npcCache are cleared only while a route is running, but the blocked flag is
        // cleared in every case, so a repeated call does no further work.
        if (player.blocked) {
            player.tile.clearPath();
            GameState.getInstance().npcCache.clear();
        }
        
        player.blocked = false;
    }
}
