/*
 * Runs as a TimerTask every 30 ms after start, doing work at most once per second while a player
 * is selected. Each run builds packet 36865 with the player's position, the scene clip origin,
 * optional follower and mount positions, iconCache entries and a flag. It then drains the image
 * and sprite queues that onListLoaded and onListUpdated fill: items that load locally are applied
 * at once, and ids that need the server are appended as two short lists. The packet is sent only
 * when something changed or sending has been idle for over a second. Separately, update drives
 * focus stepping, loadingCount decay, auto-targeting and out-of-range reports to the server.
 */
package unnamed;

import com.ixrenia.mmorpg.wog.GameState;
import com.ixrenia.mmorpg.wog.PacketSender;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class ResourceManager extends TimerTask implements ListListener
{

    /**
     * Filled by onListUpdated and drained through loadSprite in run; imageQueue is filled by
     * onListLoaded and drained through loadImage.
     */
    private Vector spriteQueue = new Vector();
    private Vector imageQueue = new Vector();
    private static ResourceManager instance;
    private Timer timer;
    /**
     * Set at the end of each run that gets past the guards; run returns early within 1000 ms of
     * it.
     */
    private long lastRunTime = 0L;
    /**
     * Progress counters: totalLoads is set to both queue sizes at the start of the drain,
     * loadedCount rises per item, and both return to 0 after the packet.
     */
    public static int totalLoads = 0;
    public static int loadedCount = 0;
    /**
     * Last position sent; any change forces the next packet to be sent.
     */
    private short lastX;
    private short lastY;

    public static ResourceManager getInstance()
    {
        if(instance == null)
            instance = new ResourceManager();
        return instance;
    }

    private ResourceManager()
    {
    }

    public final void clearQueues()
    {
        spriteQueue.removeAllElements();
        imageQueue.removeAllElements();
    }

    public final void start()
    {
        // A TimerTask can be scheduled only once, which is why stop also clears the singleton so a
        // later start uses a new instance.
        timer = new Timer();
        timer.schedule(this, 0L, 30L);
    }

    public final void stop()
    {
        if(timer != null)
            timer.cancel();
        timer = null;
        instance = null;
    }

    private static boolean loadSprite(SpriteAnimation animation, Vector targetList)
    {
        // Returns false without queueing anything when the animation cannot draw in the current
        // scene mode.
        if(!animation.canDraw(SceneMap.getInstance().mode))
            return false;
        if(animation.drawMode == 0)
            try
            {
                animation.setImage(Image.createImage(animation.getLabel()));
            }
            catch(IOException e)
            {
                // After a failed resource load, drawMode 2 sends later attempts down the
                // record-cache path.
                animation.drawMode = 2;
            }
        else
        {
            byte resourceData[][] = RecordCache.getInstance().getResource(animation.groupId);
            if(resourceData != null)
            {
                animation.setImage(Image.createImage(resourceData[0], 0, resourceData[0].length));
                animation.loadData(new DataInputStream(new ByteArrayInputStream(resourceData[1])));
            } else
            {
                // not cached locally: request it from the server
                targetList.addElement(new Short(animation.groupId));
            }
        }
        return true;
    }

    private static boolean loadImage(ItemSlot2 slot, Vector resourceIds, Hashtable images)
    {
        // stackLimit picks the source: 0 loads from the name as a resource, 1 uses
        // ShopPurchase.loadNameImage, and 2 queues the id for the server; any other value does
        // nothing but still returns true.
        if(!slot.canUse(SceneMap.getInstance().mode))
            return false;
        if(slot.stackLimit == 0)
            try
            {
                images.put(new Short(slot.id), Image.createImage(slot.getName()));
            }
            catch(IOException e)
            {
                // A failed load switches the slot to 2, but its id is not queued on this pass.
                slot.stackLimit = 2;
            }
        else
        if(slot.stackLimit == 1)
        {
            try
            {
                images.put(new Short(slot.id), ShopPurchase.loadNameImage(slot.id));
            }
            catch(Exception e)
            {
                SceneMap.getInstance().clearSafeIds();
            }
        } else
        if(slot.stackLimit == 2)
            resourceIds.addElement(new Short(slot.id));
        return true;
    }

    public final void onListCleared()
    {
        ScreenManager.getInstance().closeCurrent();
    }

    private static void sendImages(Hashtable imageMap)
    {
        if(imageMap.size() == 0)
            return;
        Enumeration keys = imageMap.keys();
        // The parallel arrays share one index, so ids[i] always belongs with images[i].
        short ids[] = new short[imageMap.size()];
        Image images[] = new Image[imageMap.size()];
        for(int index = 0; keys.hasMoreElements(); index++)
        {
            Short key = (Short)keys.nextElement();
            ids[index] = key;
            images[index] = (Image)imageMap.get(key);
        }

        try
        {
            SceneMap.getInstance().setTileImages(ids, images);
        }
        catch(Exception e) { }
    }

    private static void writeShortList(DataOutputStream out, Vector list)
        throws IOException
    {
        // The count takes one byte, so only its low 8 bits go out; for example, 300 entries write
        // 44 and then all 300 shorts.
        out.writeByte((byte)list.size());
        for(int index = 0; index < list.size(); index++)
            out.writeShort(((Short)list.elementAt(index)).shortValue());

    }

    public final void onListLoaded(Vector vector)
    {
        for(int i = 0; i < vector.size(); i++)
            imageQueue.addElement(vector.elementAt(i));

    }

    public final void onListUpdated(Vector vector)
    {
        for(int i = 0; i < vector.size(); i++)
            spriteQueue.addElement(vector.elementAt(i));

    }

    public final void run()
    {
        long currentTime = System.currentTimeMillis();
        PlayerData player;
        player = GameState.getInstance().selectedPlayer;
        if(player == null)
            return;
        // Both guards use the time taken at entry, so an early return leaves lastRunTime
        // untouched.
        if(currentTime - lastRunTime < 1000L)
            return;
        try
        {
            // the packet is only sent when something changed or the last send is over a second old
            boolean hasPendingResources = false;
            short x = player.tile.getPosition()[0];
            short y = player.tile.getPosition()[1];
            // OutgoingPacket.lastSendTime is shared across packets, so any send within the last
            // second suppresses this keep-alive reason.
            if(System.currentTimeMillis() - OutgoingPacket.lastSendTime > 1000L)
                hasPendingResources = true;
            if(lastX != x || lastY != y)
                hasPendingResources = true;
            lastX = x;
            lastY = y;
            // Layout: player x and y, clip left and top, a flag plus x and y for the follower,
            // then the same for the mount.
            OutgoingPacket packet = new OutgoingPacket(36865);
            DataOutputStream out = packet.stream();
            out.writeShort(player.tile.getPosition()[0]);
            out.writeShort(player.tile.getPosition()[1]);
            out.writeShort(SceneMap.getInstance().clipLeft);
            out.writeShort(SceneMap.getInstance().clipTop);
            if(player.followerTile == null)
            {
                out.writeBoolean(false);
            } else
            {
                out.writeBoolean(true);
                out.writeShort(player.followerTile.getPosition()[0]);
                out.writeShort(player.followerTile.getPosition()[1]);
            }
            if(player.mountTile == null)
            {
                out.writeBoolean(false);
            } else
            {
                out.writeBoolean(true);
                out.writeShort(player.mountTile.getPosition()[0]);
                out.writeShort(player.mountTile.getPosition()[1]);
            }
            int groupSize = GameState.getInstance().iconCache.size();
            // Each iconCache entry adds a long tile id and two shorts, and any entry at all forces
            // a send.
            out.writeByte((byte)groupSize);
            if(groupSize > 0)
            {
                hasPendingResources = true;
                Enumeration keys = GameState.getInstance().iconCache.keys();
                while(keys.hasMoreElements())
                {
                    PlayerData p = (PlayerData)GameState.getInstance().iconCache.get(keys.nextElement());
                    out.writeLong(p.tile.id);
                    out.writeShort(p.tile.getPosition()[0]);
                    out.writeShort(p.tile.getPosition()[1]);
                }

            }
            out.writeBoolean(GameState.getInstance().optionEnabled[13]);
            Vector iconIds = new Vector();
            Hashtable imageMap = new Hashtable();
            ScreenManager.getInstance().setTitle("\u6B63\u5728\u89E3\u6790\u6E38\u620F\u4E16\u754C\u8D44\u6E90");
            totalLoads = imageQueue.size() + spriteQueue.size();
            // The head is removed even when loadImage returns false, so items that cannot load in
            // the current mode are dropped.
            do
            {
                if(0 >= imageQueue.size())
                    break;
                ItemSlot2 item = (ItemSlot2)imageQueue.elementAt(0);
                loadImage(item, iconIds, imageMap);
                imageQueue.removeElementAt(0);
                loadedCount++;
            } while(true);
            // Locally loaded images reach SceneMap before the id list is written.
            sendImages(imageMap);
            writeShortList(out, iconIds);
            // The count is saved before the vector is cleared for reuse by the sprite pass.
            int iconCount = iconIds.size();
            iconIds.removeAllElements();
            do
            {
                if(0 >= spriteQueue.size())
                    break;
                SpriteAnimation sprite = (SpriteAnimation)spriteQueue.elementAt(0);
                loadSprite(sprite, iconIds);
                spriteQueue.removeElementAt(0);
                loadedCount++;
            } while(true);
            writeShortList(out, iconIds);
            int spriteIconCount;
            spriteIconCount = iconIds.size();
            // A non-empty list of either kind means the server must supply resources, so the
            // packet goes out.
            if(spriteIconCount != 0 || iconCount != 0)
                hasPendingResources = true;
            if(hasPendingResources)
                packet.send();
            packet.close();
            loadedCount = 0;
            totalLoads = 0;
        }
        catch(Exception exception) { }
        // The image cache is serviced on every run past the guards, even if building the packet
        // threw.
        ImageCache.getInstance().loadPending();
        lastRunTime = currentTime;
    }

    private static PlayerData findTarget(PlayerData player)
    {
        // Neighbours come from collectNeighbors with the arguments 140 and true.
        Vector neighbors = SceneMap.getInstance().collectNeighbors(player.tile, (short)140, true);
        for(short index = 0; index < neighbors.size(); index++)
        {
            Actor actor = (Actor)neighbors.elementAt(index);
            if(actor.getHost().getKind() == 0)
            {
                PlayerData entity = (PlayerData)actor.getHost();
                if(!entity.aggressive)
                {
                    // Decrementing index keeps the loop on the element that slid into the removed
                    // slot.
                    neighbors.removeElementAt(index--);
                    continue;
                }
            }
        }

        // Only the first remaining candidate is considered; kind 2 is never returned, and a
        // non-invisible candidate yields null.
        if(neighbors.size() > 0)
        {
            Actor actor = (Actor)neighbors.elementAt(0);
            if(actor.getHost().getKind() != 2)
            {
                PlayerData entity = (PlayerData)actor.getHost();
                if(entity.invisible)
                    if(entity.teamId > 0)
                    {
                        short[] body1 = player.tile.getPosition();
                        short[] body2 = entity.tile.getPosition();
                        // With a team, the candidate must be within 20 on both axes: a player at
                        // (100,100) and an entity at (115,90) differ by 15 and 10, so it is
                        // returned.
                        if(Math.abs(body1[1] - body2[1]) < 20 && Math.abs(body1[0] - body2[0]) < 20)
                            return entity;
                    } else
                    {
                        if(!GameState.getInstance().connected)
                            return entity;
                        if(actor.getHost().getKind() == 1)
                            return entity;
                    }
            }
        }
        return null;
    }

    public final void update(PlayerData player)
    {
        GameState.lastUpdateTime = System.currentTimeMillis();
        // Focus stepping and scene updates run only when more than 60 ms have passed since
        // lastSyncTimeA.
        if(GameState.lastUpdateTime - GameState.lastSyncTimeA > 60L)
        {
            if(!player.stunned && !((PlayerData)SceneMap.getInstance().getFocus().getHost()).marked)
            {
                SceneMap.getInstance().stepFocus(GameScreen.actionType);
                AutoRouteState.getInstance().update();
            }
            SceneMap.getInstance().update();
            Filter.getInstance().removeExpired();
            GameState.lastSyncTimeA = System.currentTimeMillis();
        }
        if(GameState.getInstance().connected && System.currentTimeMillis() - GameState.getInstance().lastSaveTime >= 1000L)
        {
            GameState.getInstance().lastSaveTime = System.currentTimeMillis();
            // Once per second while connected, loadingCount drops by 1000 and is clamped at 0:
            // 2500 becomes 1500, then 500, then 0.
            if(GameState.getInstance().loadingCount > 0)
                GameState.getInstance().loadingCount -= 1000;
            if(GameState.getInstance().loadingCount < 0)
                GameState.getInstance().loadingCount = 0;
        }
        // Action type -1 skips all targeting and range reports.
        if(GameScreen.actionType == -1)
            return;
        PlayerData target = null;
        if(player.tile.getTarget() != null)
            target = (PlayerData)player.tile.getTarget().getHost();
        // Auto-targeting is skipped while AutoRouteState is active; with no target, findTarget
        // picks one and announces it.
        if(!AutoRouteState.getInstance().isActive())
            if(target == null)
            {
                PlayerData found = findTarget(player);
                if(found != null)
                {
                    player.tile.setTargetId(found.tile.id);
                    player.setTarget(player.tile.getTarget());
                    QuickFocusPanel.sendSelection(found, true);
                }
            } else
            if(GameState.getInstance().nameCache.get(new Long(target.tile.id)) == null)
            {
                PlayerData found = findTarget(player);
                if(found != null && found != target)
                {
                    QuickFocusPanel.sendSelection(target, false);
                    target.pendingMoves.removeAllElements();
                    SceneMap.getInstance().getFocus().setTargetId(0L);
                    player.tile.setTargetId(found.tile.id);
                    player.setTarget(player.tile.getTarget());
                    QuickFocusPanel.sendSelection(found, true);
                    target = found;
                } else
                {
                    short[] focusPos = SceneMap.getInstance().getFocus().getPosition();
                    short[] targetPos = target.tile.getPosition();
                    if(Math.abs(focusPos[1] - targetPos[1]) > 140 || Math.abs(focusPos[0] - targetPos[0]) > 140)
                    {
                        QuickFocusPanel.sendSelection(target, false);
                        target.pendingMoves.removeAllElements();
                        SceneMap.getInstance().getFocus().setTargetId(0L);
                    }
                }
            } else
            {
                // A target present in nameCache is kept until it is more than 200 away on either
                // axis.
                short[] focusPos = SceneMap.getInstance().getFocus().getPosition();
                short[] targetPos = target.tile.getPosition();
                if(Math.abs(focusPos[1] - targetPos[1]) > 200 || Math.abs(focusPos[0] - targetPos[0]) > 200)
                {
                    QuickFocusPanel.sendSelection(target, false);
                    target.pendingMoves.removeAllElements();
                    SceneMap.getInstance().getFocus().setTargetId(0L);
                }
            }
        // Dropping a target clears the focus's target id but not this local, so the reports below
        // still run.
        if(target == null)
            return;
        short focusPos[] = SceneMap.getInstance().getFocus().getPosition();
        short pos[] = target.tile.getPosition();
        // Out-of-range kinds map to report bytes: 3 to 2, 4 to 3 and 0 to 1; kind 1 is reported
        // only once, guarded by followingTarget.
        Enumeration players = GameState.getInstance().nameCache.elements();
        do
        {
            if(!players.hasMoreElements())
                break;
            PlayerData p = (PlayerData)players.nextElement();
            pos = p.tile.getPosition();
            // entities out of range are reported to the server
            if(Math.abs(focusPos[1] - pos[1]) > 140 || Math.abs(focusPos[0] - pos[0]) > 140)
                if(p.getKind() == 3)
                    PacketSender.sendByteLongPacket((byte)2, p.tile.id);
                else
                if(p.getKind() == 4)
                    PacketSender.sendByteLongPacket((byte)3, p.tile.id);
                else
                if(p.getKind() == 0)
                    PacketSender.sendByteLongPacket((byte)1, p.tile.id);
                else
                if(p.getKind() == 1 && !p.followingTarget)
                {
                    p.followingTarget = true;
                    PacketSender.sendByteLongPacket((byte)0, p.tile.id);
                }
        } while(true);
    }
}
