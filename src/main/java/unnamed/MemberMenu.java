/*
 * Builds and handles the interaction menu for another player in one of two modes: a BuffEntry
 * target from a list, or the sender of a ChatMessage. buildMenu creates the item tree with this
 * object as listener, and onAction matches the chosen item's translated label to send a request,
 * open the trade menu or start a private chat. Channel chat and private chat both end in onChoice,
 * which picks a channel number and writes the chat packet in sendMessage. The no-argument form has
 * neither target nor player; ChatScreen uses it as the callback for channel selection, and its
 * buildMenu returns null.
 */
package unnamed;

import com.ixrenia.mmorpg.wog.GameState;
import com.ixrenia.mmorpg.wog.PacketSender;

public final class MemberMenu implements ScreenListener, ActionListener {
    /**
     * Checked before player in both onAction and buildMenu.
     */
    private BuffEntry target;
    private ChatMessage player;
    /**
     * Panel whose overlay is cleared at the start of each action.
     */
    private Panel2 owner;


    public MemberMenu() {
    }

    /**
     * Message mode: actions apply to the ChatMessage sender.
     */
    public MemberMenu(Panel2 owner, ChatMessage player) {
        this.owner = owner;
        this.player = player;
    }

    /**
     * List mode: actions apply to the BuffEntry, and buildMenu reads its online flag.
     */
    public MemberMenu(Panel2 owner, BuffEntry target) {
        this.owner = owner;
        this.target = target;
    }

    /**
     * Clears the owner's overlay first, then compares the label with each translated string in
     * turn; an unmatched label does nothing more. In target mode the entry comes from the item's
     * data, which buildMenu sets to target.
     */
    public final void onAction(MenuItem menuItem) {
        owner.clearOverlay();
        if (this.target != null) {
            BuffEntry buff = (BuffEntry) menuItem.getData();
            if (GameTextTranslator.getInstance().translate("私聊").equals(menuItem.getLabel())) {
                // Passes this object as the listener, whose onChoice sends on channel 3 when it is
                // given a BuffEntry.
                GameState.showPrivateChat(buff, buff.name, this);
            } else if (GameTextTranslator.getInstance().translate("写信").equals(menuItem.getLabel())) {
                // Opens the shared TradeMenu in mode 0 and fills in the recipient before pushing
                // it; the 交易 branch does the same with mode 1.
                TradeMenu.getInstance().showMenu((byte) 0);
                TradeMenu.getInstance().setSlotData(buff.playerId, buff.name, null);
                TradeMenu tempTradeMenu = TradeMenu.getInstance();
                ScreenManager.getInstance().pushScreen(tempTradeMenu);
            } else if (GameTextTranslator.getInstance().translate("交易").equals(menuItem.getLabel())) {
                TradeMenu.getInstance().showMenu((byte) 1);
                TradeMenu.getInstance().setSlotData(buff.playerId, buff.name, null);
                TradeMenu tempMenu = TradeMenu.getInstance();
                ScreenManager.getInstance().pushScreen(tempMenu);
            } else if (GameTextTranslator.getInstance().translate("组队").equals(menuItem.getLabel())) {
                PacketSender.sendIntValue(buff.playerId);
            } else if (GameTextTranslator.getInstance().translate("邀请加入公会").equals(menuItem.getLabel())) {
                PacketSender.sendIntPacketWithTrace(buff.playerId);
            } else if (GameTextTranslator.getInstance().translate("加为好友").equals(menuItem.getLabel())) {
                // Relation type 0 or 1 tells the two list requests apart. Only target mode also
                // removes the entry from friends.
                PacketSender.sendByteIntStringPacket((byte) 0, buff.playerId, buff.name);
            } else if (GameTextTranslator.getInstance().translate("移至黑名单").equals(menuItem.getLabel())) {
                PacketSender.sendByteIntStringPacket((byte) 1, buff.playerId, buff.name);
                GameState.getInstance().friends.removeElement(buff);
            } else if (GameTextTranslator.getInstance().translate("传送").equals(menuItem.getLabel())) {
                PacketSender.sendPositionPacket(5, buff.playerId, 0, 0);
            }
        } else if (this.player != null) {
            // Player mode uses the stored message rather than the item's data, because the
            // blacklist item is built with null data.
            if (GameTextTranslator.getInstance().translate("私聊").equals(menuItem.getLabel())) {
                GameState.showPrivateChat(this.player, this.player.playerName, this);
            } else if (GameTextTranslator.getInstance().translate("写信").equals(menuItem.getLabel())) {
                TradeMenu.getInstance().showMenu((byte) 0);
                // The message's player id is narrowed to int for the trade menu.
                TradeMenu.getInstance().setSlotData((int) this.player.playerId, this.player.playerName, null);
                TradeMenu tempTradeMenu = TradeMenu.getInstance();
                ScreenManager.getInstance().pushScreen(tempTradeMenu);
            } else if (GameTextTranslator.getInstance().translate("交易").equals(menuItem.getLabel())) {
                TradeMenu.getInstance().showMenu((byte) 1);
                TradeMenu.getInstance().setSlotData((int) this.player.playerId, this.player.playerName, null);
                TradeMenu tempTradeMenu = TradeMenu.getInstance();
                ScreenManager.getInstance().pushScreen(tempTradeMenu);
            } else if (GameTextTranslator.getInstance().translate("组队").equals(menuItem.getLabel())) {
                PacketSender.sendIntValue((int) this.player.playerId);
            } else if (GameTextTranslator.getInstance().translate("邀请加入公会").equals(menuItem.getLabel())) {
                PacketSender.sendIntPacketWithTrace((int) this.player.playerId);
            } else if (GameTextTranslator.getInstance().translate("加为好友").equals(menuItem.getLabel())) {
                PacketSender.sendByteIntStringPacket((byte) 0, (int) this.player.playerId, this.player.playerName);
            } else if (GameTextTranslator.getInstance().translate("加入黑名单").equals(menuItem.getLabel())) {
                PacketSender.sendByteIntStringPacket((byte) 1, (int) this.player.playerId, this.player.playerName);
            } else if (GameTextTranslator.getInstance().translate("传送").equals(menuItem.getLabel())) {
                PacketSender.sendPositionPacket(5, this.player.playerId, 0, 0);
            }
        }
    }

    /**
     * Writes one chat packet in this order: channel byte, sequence number, the text, then for
     * channel 3 the receiver id and name, then the pending command block. The receiver id is
     * narrowed to int.
     */
    private static void sendMessage(int channel, String name, long id, String message) {
        {
            final OutgoingPacket packet = new OutgoingPacket(8245);
            try {
                // Wraps the sequence back to 0 before it can pass Integer.MAX_VALUE.
                if (Notifier.chatScroll >= Integer.MAX_VALUE) {
                    Notifier.chatScroll = 0;
                }
                packet.stream().writeByte(channel);
                packet.stream().writeInt(Notifier.chatScroll);
                packet.stream().writeUTF(name);
                // private messages also carry the receiver
                if (channel == 3) {
                    packet.stream().writeInt((int) id);
                    packet.stream().writeUTF(message);
                }
                // The command time is written in every case; the command text and combat mode
                // follow only when it is positive, so the reader must test it the same way.
                packet.stream().writeLong(GameState.getInstance().lastCommandTime);
                if (GameState.getInstance().lastCommandTime > 0L) {
                    packet.stream().writeUTF(GameState.getInstance().pendingCommand);
                    packet.stream().writeByte(GameState.getInstance().combatMode);
                }
                GameState.getInstance().gameClient.send(packet.toBytes());
                // Records the text under its sequence number and then advances it, e.g. a send
                // with sequence 7 stores key 7 and leaves 8 for the next message. If the send
                // throws, no record is stored.
                Notifier.getInstance().pendingMessages.put(new Integer(Notifier.chatScroll++), name);
            } catch (Exception e) {
            }
            // Clears the pending command after each attempt, successful or not, so it goes out at
            // most once.
            GameState.getInstance().lastCommandTime = 0L;
            GameState.getInstance().pendingCommand = null;
            GameState.getInstance().combatMode = 0;
            // The packet is closed after the cleanup whether or not the try block threw.
            packet.close();
        }
    }

    /**
     * options[0] is the text to send. Without infoObj, name is the translated channel label: 世界
     * gives 0, 阵营 1, 区域 2, 队伍 4 and 公会 5, and any other label sends nothing. With infoObj the text
     * goes as a private message on channel 3 to that player.
     */
    public final void onChoice(String[] options, String name, Object infoObj) {
        final String addr = options[0];
        if (infoObj == null) {
            {
                if (GameTextTranslator.getInstance().translate("世界").equals(name)) {
                    MemberMenu.sendMessage(0, addr, 0L, null);
                    return;
                }
                if (GameTextTranslator.getInstance().translate("阵营").equals(name)) {
                    MemberMenu.sendMessage(1, addr, 0L, null);
                    return;
                }
                if (GameTextTranslator.getInstance().translate("区域").equals(name)) {
                    MemberMenu.sendMessage(2, addr, 0L, null);
                    return;
                }
                if (GameTextTranslator.getInstance().translate("队伍").equals(name)) {
                    MemberMenu.sendMessage(4, addr, 0L, null);
                    return;
                }
                if (GameTextTranslator.getInstance().translate("公会").equals(name)) {
                    MemberMenu.sendMessage(5, addr, 0L, null);
                    return;
                }
            }

        } else {

            if (infoObj instanceof PlayerData) {
                final PlayerData playerData = (PlayerData) infoObj;
                // PlayerData supplies its id through tile, while the other kinds hold it directly;
                // an infoObj of any other type sends nothing.
                MemberMenu.sendMessage(3, addr, playerData.tile.id, playerData.name);
            } else if (infoObj instanceof BuffEntry) {
                final BuffEntry buff = (BuffEntry) infoObj;
                MemberMenu.sendMessage(3, addr, buff.playerId, buff.name);
            } else if (infoObj instanceof ChatMessage) {
                final ChatMessage chat = (ChatMessage) infoObj;
                MemberMenu.sendMessage(3, addr, chat.playerId, chat.playerName);
            }

        }

    }

    /**
     * Returns a 互动 parent whose children carry the target or the player as data.
     */
    public final MenuItem buildMenu() {
        if (this.target != null) {
            final MenuItem result = new MenuItem((byte) 118, GameTextTranslator.getInstance().translate("互动"), this);
            // 私聊 and 传送 are offered only to online targets; all other items appear regardless of
            // status.
            if (this.target.online)
                result.addChild(new MenuItem((byte) 118, GameTextTranslator.getInstance().translate("私聊"), this, this.target));
            result.addChild(new MenuItem((byte) 118, GameTextTranslator.getInstance().translate("写信"), this, this.target));
            result.addChild(new MenuItem((byte) 118, GameTextTranslator.getInstance().translate("交易"), this, this.target));
            result.addChild(new MenuItem((byte) 118, GameTextTranslator.getInstance().translate("组队"), this, this.target));
            if (this.target.online)
                result.addChild(new MenuItem((byte) 118, GameTextTranslator.getInstance().translate("传送"), this, this.target));
            result.addChild(new MenuItem((byte) 118, GameTextTranslator.getInstance().translate("加为好友"), this, this.target));
            result.addChild(new MenuItem((byte) 118, GameTextTranslator.getInstance().translate("邀请加入公会"), this, this.target));
            result.addChild(new MenuItem((byte) 118, GameTextTranslator.getInstance().translate("移至黑名单"), this, this.target));
            return result;
        }
        if (this.player != null) {
            final MenuItem menu = new MenuItem((byte) 118, GameTextTranslator.getInstance().translate("互动"), this);
            menu.addChild(new MenuItem((byte) 118, GameTextTranslator.getInstance().translate("私聊"), this, this.player));
            menu.addChild(new MenuItem((byte) 118, GameTextTranslator.getInstance().translate("写信"), this, this.player));
            menu.addChild(new MenuItem((byte) 118, GameTextTranslator.getInstance().translate("交易"), this, this.player));
            menu.addChild(new MenuItem((byte) 118, GameTextTranslator.getInstance().translate("组队"), this, this.player));
            // Message mode offers all eight items in every case.
            menu.addChild(new MenuItem((byte) 118, GameTextTranslator.getInstance().translate("传送"), this, this.player));
            menu.addChild(new MenuItem((byte) 118, GameTextTranslator.getInstance().translate("加为好友"), this, this.player));
            menu.addChild(new MenuItem((byte) 118, GameTextTranslator.getInstance().translate("邀请加入公会"), this, this.player));
            // This item carries null data; onAction reads this.player instead.
            menu.addChild(new MenuItem((byte) 118, GameTextTranslator.getInstance().translate("加入黑名单"), this, null));
            return menu;
        }
        return null;
    }

    /**
     * The label names the action: close while the window is showing, open otherwise.
     */
    public static String getToggleLabel(boolean showMenu) {
        return (showMenu) ? "关闭信息窗" : "开启信息窗";
    }

    /**
     * True for the translated form of either toggle label; ChatScreen uses it to spot the toggle
     * item before reading any item data.
     */
    public static boolean isInfoWindowLabel(String message) {
        if (GameTextTranslator.getInstance().translate("开启信息窗").equals(message) || GameTextTranslator.getInstance().translate("关闭信息窗").equals(message)) {
            return true;
        }
        return false;
    }
}
