// Part of the stand-in for the game's server (not the real server): the chat, friends, team, mail,
// notice, GM and ranking requests. It echoes a chat message to its channel, keeps friends,
// blacklists, teams and mail in memory (so that what is sent shows in the next list), and knows one
// more player, PEER_NAME, who is always online, answers private messages, mail and trades, accepts
// team invitations and, in the player's team, summons him. Invitations between players go to the
// invited player's session, and the answer back to the inviter.
package standin;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class SocialModule implements StandInServer.Module {

    /** The other player the stand-in knows (always online) and one it knows who is offline. */
    public static final int PEER_ID = 5100, OFFLINE_ID = 5101;
    public static final String PEER_NAME = "莉莉", OFFLINE_NAME = "阿强";
    public static final short PEER_LEVEL = 20;
    /** The PEER's guild. */
    public static final int PEER_GUILD_ID = 77;
    public static final String PEER_GUILD = "星辰";

    /** The PEER keeps a stall (her row's marked flag): the player menu then offers 购买 (buy). */
    public static boolean PEER_STALL = true;

    /** Game notices: id, title, text. */
    public static final String[][] NOTICES = {
        {"1", "服务器维护公告", "本周四 6:00-8:00 停机维护，请提前下线。"},
        {"2", "新手活动开启", "新手村每日登录可领取银币奖励。"},
    };

    /** One mail in an inbox. */
    static final class Mail {
        final int id;
        final int senderId;
        final String sender;
        final byte type;
        final String title;
        final String body;
        int coins;
        /** A trade's goods or a mail's attached items, out of the sender's bag until the receiver takes them (or refuses the trade). */
        final ItemModule.Stack[] goods = new ItemModule.Stack[5];
        boolean read;

        Mail(int id, int senderId, String sender, byte type, String title, String body, int coins) {
            this.id = id;
            this.senderId = senderId;
            this.sender = sender;
            this.type = type;
            this.title = title;
            this.body = body;
            this.coins = coins;
        }
    }

    /** What the stand-in keeps for one player: relations, team and inbox. */
    static final class Social {
        /** Friends (kind 0) and blacklist (kind 1): id -> name, in the order added. */
        final Map<Integer, String> friends = new LinkedHashMap<Integer, String>();
        final Map<Integer, String> blacklist = new LinkedHashMap<Integer, String>();
        /** Team leader id (0 = no team) and the other members' ids. */
        int leader;
        final List<Integer> team = new ArrayList<Integer>();
        /** How often the PEER has joined the team: only the last time's summons goes out. */
        int peerJoins;
        final List<Mail> inbox = new ArrayList<Mail>();
    }

    private final Map<String, Social> socials = new HashMap<String, Social>();
    /** Connected sessions by character id, for messages to other players. */
    static final Map<Integer, StandInServer.Session> SESSIONS = new java.util.concurrent.ConcurrentHashMap<Integer, StandInServer.Session>();
    private int nextMailId = 1;
    private StandInServer server;

    Social social(String name) {
        Social s = socials.get(name);
        if (s == null) {
            s = new Social();
            socials.put(name, s);
            if (!name.equals(PEER_NAME)) {
                s.inbox.add(new Mail(nextMailId++, 0, "系统", (byte) 0, "欢迎来到新手村",
                        "勇士，欢迎你！附上100银币，祝旅途顺利。", 100));
            }
        }
        return s;
    }

    /** The id of a player by name: any account's character (online or not), or one of the two the stand-in knows; 0 = unknown. */
    private int idOf(String name) {
        if (PEER_NAME.equals(name)) {
            return PEER_ID;
        }
        if (OFFLINE_NAME.equals(name)) {
            return OFFLINE_ID;
        }
        StandInServer.Character c = server.named(name);
        return c == null ? 0 : c.id;
    }

    private String nameOf(int id) {
        if (id == PEER_ID) {
            return PEER_NAME;
        }
        if (id == OFFLINE_ID) {
            return OFFLINE_NAME;
        }
        StandInServer.Character c = server.findAnywhere(id); // online or not, among all accounts' characters
        return c == null ? null : c.name;
    }

    static boolean isOnline(int id) {
        return id == PEER_ID || (SESSIONS.get(id) != null && SESSIONS.get(id).character != null);
    }

    private short levelOf(int id) {
        StandInServer.Character c = server.findAnywhere(id);
        return c != null ? c.level : PEER_LEVEL;
    }

    /** Called by StandInServer when a connection has ended: the player is offline and leaves his team. */
    void leave(StandInServer.Session session) throws IOException {
        if (session == null || session.character == null || !SESSIONS.remove(session.character.id, session)) {
            return;
        }
        Social mine = social(session.character.name);
        dropFromTeam(members(mine, session.character.id), session.character.id, null, session.character.name + "离开了队伍");
        mine.leader = 0;
        mine.team.clear();
    }

    /** Called by StandInServer after entering the world or changing map: the PEER comes into view. */
    static void afterEntry(StandInServer server, StandInServer.Session session, StandInServer.Character c) throws IOException {
        SESSIONS.put(c.id, session);
        sendPeer(session, c);
    }

    /** Where the PEER stands, per character id (she stays where she first came into view). */
    static final Map<Integer, short[]> peerAt = new HashMap<Integer, short[]>();

    /**
     * Called by StandInServer on 0x1008 before it answers: a teleport to a friend (type 5, or type 4
     * after agreeing to a team summon) lands the character beside that player; one to a player who is
     * not online is refused (0x100801 status 2), and then this returns true and nothing else is sent.
     */
    static synchronized boolean refuseTeleport(StandInServer.Session session, StandInServer.Character c, byte type, long target)
            throws IOException {
        if (type != 5 && type != 4) { // 5 teleport to a friend, 4 answer a team summon
            return false;
        }
        if (target == PEER_ID && peerAt.get(c.id) != null) {
            c.x = (short) (peerAt.get(c.id)[0] - 32);
            c.y = peerAt.get(c.id)[1];
            return false;
        }
        StandInServer.Session s = SESSIONS.get((int) target);
        if (s != null && s.character != null && target != c.id) {
            c.x = s.character.x;
            c.y = s.character.y;
            return false;
        }
        StandInServer.Packet p = new StandInServer.Packet();
        p.out.writeByte(2);
        p.out.writeUTF(target == c.id ? "不能传送到自己身边" : "对方不在线，无法传送");
        session.send(0x100801, p);
        return true;
    }

    /** 0x800501 (players entering view, SceneObjectParser): the PEER, first 48 px right of and below the player. */
    static synchronized void sendPeer(StandInServer.Session session, StandInServer.Character c) throws IOException {
        if (peerAt.get(c.id) == null) {
            peerAt.put(c.id, new short[] {(short) (c.x + 48), (short) (c.y + 48)});
        }
        short[] at = peerAt.get(c.id);
        StandInServer.Packet p = new StandInServer.Packet();
        DataOutputStream o = p.out;
        o.writeByte(1);
        o.writeShort(1);
        o.writeInt(PEER_ID);
        o.writeUTF(PEER_NAME);
        o.writeByte(0); // faction
        o.writeByte(1); // job
        o.writeByte(1); // model: the female player (type 2 of players.spr)
        o.writeShort(PEER_LEVEL);
        o.writeInt(300);
        o.writeInt(300);
        o.writeInt(100);
        o.writeInt(100);
        o.writeShort(at[0]);
        o.writeShort(at[1]);
        o.writeByte(4); // speed
        o.writeBoolean(false);
        o.writeBoolean(false);
        o.writeBoolean(true); // focusable (quick focus lists her after the NPCs)
        o.writeByte(0); // pk state
        for (int i = 0; i < 9; i++) {
            o.writeBoolean(false);
        }
        o.writeUTF(""); // title
        o.writeInt(0); // no team tag
        o.writeInt(PEER_GUILD_ID);
        o.writeUTF(PEER_GUILD);
        o.writeByte(2); // guild member
        o.writeBoolean(false);
        o.writeByte(0); // no values
        o.writeBoolean(PEER_STALL);
        session.send(0x800501, p);
    }

    @Override
    public boolean answer(StandInServer server, StandInServer.Session session, int opcode, int characterId, DataInputStream in)
            throws IOException {
        StandInServer.Character me = session.character;
        if (me == null) {
            return false;
        }
        SESSIONS.put(me.id, session);
        this.server = server;
        switch (opcode) {
            case 8245:
                chat(session, me, in);
                return true;
            case 8321:
                relationList(session, me, in.readByte(), in.readByte());
                return true;
            case 8313:
                addRelation(session, me, in.readByte(), in.readInt(), in.readUTF());
                return true;
            case 8320:
                removeRelation(session, me, in.readByte(), in.readInt());
                return true;
            case 8466: // master and disciples: none
                master(session);
                return true;
            case 8471: // spouse: none
                spouse(session);
                return true;
            case 8247:
                inviteToTeam(server, session, me, in.readInt());
                return true;
            case 8249:
                answerTeamInvite(session, me, in.readByte() == 1, in.readInt());
                return true;
            case 8257:
                teamAction(session, me, in);
                return true;
            case 8272:
                inviteToGuild(server, session, me, in.readInt());
                return true;
            case 8274:
                answerGuildInvite(server, session, me, in.readByte() == 1, in.readInt(), in.readInt());
                return true;
            case 8503: // refuse a team summon
                in.readInt();
                return true;
            case 8322:
                sendMail(server, session, me, in);
                return true;
            case 8323:
                inbox(session, me, in.readByte());
                return true;
            case 8324:
                openMail(session, me, in.readInt());
                return true;
            case 8325:
                takeAttachment(server, session, me, in.readInt());
                return true;
            case 8326:
                deleteMail(server, session, me, in.readInt());
                return true;
            case 8472:
                callGm(session, in.readUTF());
                return true;
            case 36880:
                notices(session);
                return true;
            case 36881:
                notice(session, in.readInt());
                return true;
            case 8464:
                ranking(session, me, in.readByte(), in.readByte());
                return true;
            default:
                return false;
        }
    }

    // ---------------------------------------------------------------- chat

    /** 8245: byte channel, int seq, UTF text, [int receiver id, UTF receiver name], long item id, [UTF item name, byte quality]. */
    private void chat(StandInServer.Session session, StandInServer.Character me, DataInputStream in) throws IOException {
        byte channel = in.readByte();
        int seq = in.readInt();
        String text = in.readUTF();
        int receiverId = 0;
        String receiver = null;
        if (channel == 3) {
            receiverId = in.readInt();
            receiver = in.readUTF();
        }
        long itemId = in.readLong();
        String itemName = null;
        byte quality = 0;
        if (itemId > 0) {
            itemName = in.readUTF();
            quality = in.readByte();
        }
        Social mine = social(me.name);
        GuildModule guilds = server.module(GuildModule.class);
        String refusal = null;
        if (text.trim().length() == 0 && itemId <= 0) {
            refusal = "不能发送空消息";
        } else if (channel == 3 && receiverId == 0) {
            receiverId = idOf(receiver);
        }
        if (refusal == null && channel == 3 && !isOnline(receiverId)) {
            refusal = receiver + "不在线，消息未能送达";
        } else if (refusal == null && channel == 4 && mine.leader == 0) {
            refusal = "您还没有队伍";
        } else if (refusal == null && channel == 5 && guilds.guildOf(me) == null) {
            refusal = "您还没有加入公会";
        }
        StandInServer.Packet p = new StandInServer.Packet();
        DataOutputStream o = p.out;
        o.writeByte(refusal == null ? 1 : 2);
        o.writeUTF(refusal == null ? "" : refusal);
        o.writeByte(refusal != null && channel == 3 ? 6 : channel); // the client phrases a private line with a sender
        o.writeInt(seq);
        if (refusal != null) {
            session.send(0x203501, p);
            return;
        }
        o.writeUTF(text);
        if (channel == 3) {
            o.writeInt(receiverId);
            o.writeUTF(receiver);
        }
        writeItem(o, itemId, itemName, quality);
        session.send(0x203501, p);
        // the message goes on to the others on its channel
        if (channel == 3) {
            if (receiverId == PEER_ID) {
                message(session, (byte) 3, PEER_ID, PEER_NAME, "收到，" + me.name + "！你说的是“" + text + "”吧？");
            } else if (SESSIONS.get(receiverId) != null) {
                message(SESSIONS.get(receiverId), (byte) 3, me.id, me.name, text);
            }
        } else {
            for (StandInServer.Session other : SESSIONS.values()) {
                if (other != session && other.character != null
                        && (channel != 4 || mine.team.contains(other.character.id))
                        && (channel != 5 || guilds.guildOf(other.character) == guilds.guildOf(me))) {
                    message(other, channel, me.id, me.name, text);
                }
            }
        }
    }

    private static void writeItem(DataOutputStream o, long itemId, String itemName, byte quality) throws IOException {
        o.writeLong(itemId);
        if (itemId > 0) {
            o.writeInt(1);
            o.writeByte(0);
            o.writeUTF(itemName);
            o.writeByte(quality);
        }
    }

    /** 0x203601: one chat message from another player. */
    private static void message(StandInServer.Session to, byte channel, int fromId, String from, String text) throws IOException {
        StandInServer.Packet p = new StandInServer.Packet();
        DataOutputStream o = p.out;
        o.writeByte(1);
        o.writeShort(1);
        o.writeByte(channel);
        o.writeInt(fromId);
        o.writeUTF(from);
        o.writeUTF(text);
        writeItem(o, 0, null, (byte) 0);
        push(to, 0x203601, p);
    }

    /** Sends to a player's session; a failed write (his connection is ending) ends no other connection. */
    static void push(StandInServer.Session to, int opcode, StandInServer.Packet p) {
        try {
            to.send(opcode, p);
        } catch (IOException ignored) {
        }
    }

    /** A system line in the chat (0x203601 on channel 6): the stand-in's answer where the client's own reply shows none. */
    static void tip(StandInServer.Session session, String text) throws IOException {
        message(session, (byte) 6, 0, "系统", text);
    }

    // ---------------------------------------------------------------- friends and blacklist

    /** 8321 -> 0x208101: one page (all of it) of friends (kind 0) or the blacklist (kind 1). */
    private void relationList(StandInServer.Session session, StandInServer.Character me, byte kind, byte page) throws IOException {
        Map<Integer, String> list = kind == 0 ? social(me.name).friends : social(me.name).blacklist;
        StandInServer.Packet p = new StandInServer.Packet();
        DataOutputStream o = p.out;
        o.writeByte(1);
        o.writeByte(kind);
        o.writeByte(1);
        o.writeByte(1);
        o.writeByte(list.size());
        for (Map.Entry<Integer, String> e : list.entrySet()) {
            boolean on = isOnline(e.getKey());
            o.writeInt(e.getKey());
            o.writeUTF(e.getValue());
            o.writeByte(0);
            o.writeByte(0); // camp
            o.writeShort(levelOf(e.getKey()));
            o.writeBoolean(on);
            if (on) {
                o.writeUTF(e.getKey() == PEER_ID ? PEER_GUILD : server.module(GuildModule.class).guildName(e.getKey()));
            }
        }
        session.send(0x208101, p);
    }

    /** 8313 -> 0x207901 (the client drops it) and a tip: add a friend (kind 0) or blacklist (kind 1) by id or name. */
    private void addRelation(StandInServer.Session session, StandInServer.Character me, byte kind, int id, String name) throws IOException {
        if (id == 0) {
            id = idOf(name);
        } else if (nameOf(id) != null) {
            name = nameOf(id);
        }
        String text;
        boolean ok = false;
        Social mine = social(me.name);
        if (id == 0) {
            text = "角色" + name + "不存在";
        } else if (id == me.id) {
            text = "不能添加自己";
        } else if (kind == 0 && mine.friends.containsKey(id)) {
            text = name + "已经是您的好友";
        } else {
            ok = true;
            if (kind == 0) {
                mine.blacklist.remove(id);
                mine.friends.put(id, name);
                text = "已将" + name + "加为好友";
            } else {
                mine.friends.remove(id);
                mine.blacklist.put(id, name);
                text = "已将" + name + "加入黑名单";
            }
        }
        StandInServer.Packet p = new StandInServer.Packet();
        p.out.writeByte(ok ? 1 : 2);
        p.out.writeUTF(text);
        session.send(0x207901, p);
        tip(session, text);
    }

    /** 8320: remove a friend (kind 0) or take one off the blacklist (kind 1); the client updates its list itself. */
    private void removeRelation(StandInServer.Session session, StandInServer.Character me, byte kind, int id) {
        (kind == 0 ? social(me.name).friends : social(me.name).blacklist).remove(id);
    }

    /** 8466 -> 0x211201: no master (status 2 with the tab's hint text). */
    private static void master(StandInServer.Session session) throws IOException {
        StandInServer.Packet p = new StandInServer.Packet();
        p.out.writeByte(2);
        p.out.writeUTF("您还没有师徒关系");
        session.send(0x211201, p);
    }

    /** 8471 -> 0x211701: not married (status 2 with the tab's hint text). */
    private static void spouse(StandInServer.Session session) throws IOException {
        StandInServer.Packet p = new StandInServer.Packet();
        p.out.writeByte(2);
        p.out.writeUTF("您还没有结婚");
        session.send(0x211701, p);
    }

    // ---------------------------------------------------------------- team

    /** 8247: invite a player; PEER_NAME accepts at once and the team (me leading) goes out, another player gets the invitation. */
    private void inviteToTeam(StandInServer server, StandInServer.Session session, StandInServer.Character me, int id) throws IOException {
        Social mine = social(me.name);
        if (id == me.id || nameOf(id) == null) {
            tip(session, "该玩家不存在");
        } else if (!isOnline(id)) {
            tip(session, nameOf(id) + "不在线");
        } else if (mine.team.contains(id)) {
            tip(session, nameOf(id) + "已经在队伍中");
        } else if (id != PEER_ID) {
            tip(session, "已向" + nameOf(id) + "发出组队邀请");
            StandInServer.Packet p = new StandInServer.Packet(); // 0x203801, answered by 8249
            p.out.writeByte(1);
            p.out.writeInt(me.id);
            p.out.writeUTF(me.name + "邀请您加入队伍，是否同意？");
            push(SESSIONS.get(id), 0x203801, p);
        } else {
            joinTeam(session, mine, id);
            int join = ++mine.peerJoins;
            server.later(SUMMON_DELAY, () -> peerSummons(session, me, join));
        }
    }

    /** Milliseconds after the PEER joins the player's team until she summons him. */
    static final long SUMMON_DELAY = 5000;

    /** 0x900301 subtype 7: the PEER, still in the player's team, summons him to her side (agree: 4104 type 4, refuse: 8503). */
    private void peerSummons(StandInServer.Session session, StandInServer.Character me, int join) throws IOException {
        if (SESSIONS.get(me.id) != session || !social(me.name).team.contains(PEER_ID) || social(me.name).peerJoins != join) {
            return;
        }
        StandInServer.Packet p = new StandInServer.Packet();
        p.out.writeByte(1);
        p.out.writeUTF(PEER_NAME);
        p.out.writeUTF(PEER_NAME + "召唤您到她身边，是否前往？");
        p.out.writeByte(0);
        p.out.writeBoolean(true);
        p.out.writeByte(7);
        p.out.writeInt(PEER_ID);
        push(session, 0x900301, p);
    }

    /** 8249: agree (both get the team: the inviter's and me) or refuse; the inviter hears of it. */
    private void answerTeamInvite(StandInServer.Session session, StandInServer.Character me, boolean agree, int inviter) throws IOException {
        Social mine = social(me.name);
        StandInServer.Session from = SESSIONS.get(inviter);
        if (from == null || from.character == null) {
            tip(session, "对方已经不在线");
            return;
        }
        if (!agree) {
            tip(session, "您拒绝了" + nameOf(inviter) + "的组队邀请");
            tip(from, me.name + "拒绝了您的组队邀请");
            return;
        }
        if (mine.leader != 0) {
            tip(session, "您已经在队伍中");
            return;
        }
        joinTeam(from, social(from.character.name), me.id);
    }

    /** Puts a player into the inviter's team (a new one led by the inviter): each member who is online gets the whole team. */
    private void joinTeam(StandInServer.Session inviter, Social theirs, int id) throws IOException {
        if (theirs.leader == 0) {
            theirs.leader = inviter.character.id;
        }
        List<Integer> all = members(theirs, inviter.character.id);
        all.add(id);
        for (StandInServer.Session s : online(all)) {
            Social m = social(s.character.name);
            m.leader = theirs.leader;
            m.team.clear();
            m.team.addAll(all);
            m.team.remove(Integer.valueOf(s.character.id));
            sendTeam(s, s.character, m);
        }
    }

    /** The ids of a team's members: one member's mates and himself. */
    private static List<Integer> members(Social mine, int self) {
        List<Integer> all = new ArrayList<Integer>(mine.team);
        all.add(self);
        return all;
    }

    /** The sessions of those of the players who are online (the PEER has none). */
    private static List<StandInServer.Session> online(List<Integer> ids) {
        List<StandInServer.Session> sessions = new ArrayList<StandInServer.Session>();
        for (int id : ids) {
            StandInServer.Session s = SESSIONS.get(id);
            if (s != null && s.character != null) {
                sessions.add(s);
            }
        }
        return sessions;
    }

    /**
     * Takes a player out of a team (all: its members), each member who is online hears of it by 0x204101:
     * he himself with the own text (sub-command 1), the others with the text and his id (sub-command 0),
     * or, when no one else is left or he led the team, that the team is gone (sub-command 2).
     */
    private void dropFromTeam(List<Integer> all, int gone, String own, String text) throws IOException {
        for (StandInServer.Session s : online(all)) {
            Social theirs = social(s.character.name);
            theirs.team.remove(Integer.valueOf(gone));
            StandInServer.Packet p = new StandInServer.Packet();
            p.out.writeByte(1);
            if (s.character.id == gone) {
                theirs.leader = 0;
                theirs.team.clear();
                p.out.writeUTF(own);
                p.out.writeByte(1);
            } else if (theirs.team.isEmpty() || theirs.leader == gone) {
                theirs.leader = 0;
                theirs.team.clear();
                p.out.writeUTF(text + "，队伍已解散");
                p.out.writeByte(2);
            } else {
                p.out.writeUTF(text);
                p.out.writeByte(0);
                p.out.writeInt(gone);
            }
            push(s, 0x204101, p);
        }
    }

    /** 8272: invite a player into one's guild; the invitation (0x205101, answered by 8274) goes to his session. */
    private void inviteToGuild(StandInServer server, StandInServer.Session session, StandInServer.Character me, int id) throws IOException {
        GuildModule guilds = server.module(GuildModule.class);
        GuildModule.Guild g = guilds.guildOf(me);
        if (nameOf(id) == null) {
            tip(session, "该玩家不存在");
        } else if (g == null) {
            tip(session, "您还没有加入公会，不能邀请他人");
        } else if (!isOnline(id)) {
            tip(session, nameOf(id) + "不在线");
        } else if (id == PEER_ID || guilds.guildOf(SESSIONS.get(id).character) != null) {
            tip(session, nameOf(id) + "已经加入了公会");
        } else {
            tip(session, "已向" + nameOf(id) + "发出公会邀请");
            StandInServer.Packet p = new StandInServer.Packet();
            p.out.writeByte(1);
            p.out.writeInt(g.id);
            p.out.writeInt(me.id);
            p.out.writeUTF(me.name + "邀请您加入公会【" + g.name + "】，是否同意？");
            push(SESSIONS.get(id), 0x205101, p);
        }
    }

    /** 8274 (agree, guild id, inviter id): agree (I join the guild) or refuse; the inviter hears of it. */
    private void answerGuildInvite(StandInServer server, StandInServer.Session session, StandInServer.Character me, boolean agree,
            int guildId, int inviter) throws IOException {
        GuildModule guilds = server.module(GuildModule.class);
        GuildModule.Guild g = guilds.guilds.get(guildId);
        if (g == null) {
            tip(session, "该公会不存在");
            return;
        }
        if (agree && guilds.guildOf(me) != null) {
            tip(session, "您已经加入了公会");
            return;
        }
        if (agree) {
            guilds.enter(session, me, g.id);
        }
        tip(session, agree ? "您已加入公会【" + g.name + "】" : "您拒绝了公会【" + g.name + "】的邀请");
        if (SESSIONS.get(inviter) != null) {
            tip(SESSIONS.get(inviter), me.name + (agree ? "加入了公会【" + g.name + "】" : "拒绝了您的公会邀请"));
        }
    }

    /** 0x204201 sub 3 with the own id: the whole team (leader id, tag, the other members). */
    private void sendTeam(StandInServer.Session session, StandInServer.Character me, Social mine) throws IOException {
        StandInServer.Packet p = new StandInServer.Packet();
        DataOutputStream o = p.out;
        o.writeByte(1);
        o.writeByte(3);
        o.writeInt(me.id);
        o.writeInt(mine.leader);
        o.writeUTF(nameOf(mine.leader) + "的队伍");
        o.writeByte(mine.team.size());
        for (int id : mine.team) {
            o.writeInt(id);
            o.writeUTF(nameOf(id));
            o.writeByte(0);
            o.writeByte(0);
            o.writeShort(levelOf(id));
            o.writeInt(100);
            o.writeInt(100);
            o.writeInt(50);
            o.writeInt(50);
        }
        push(session, 0x204201, p);
    }

    /** 8257 -> 0x204101: byte action (0 kick id, 1 leave, 2 disband, 3 make leader id); every member who is online hears of it. */
    private void teamAction(StandInServer.Session session, StandInServer.Character me, DataInputStream in) throws IOException {
        byte action = in.readByte();
        int id = action == 0 || action == 3 ? in.readInt() : 0;
        Social mine = social(me.name);
        StandInServer.Packet p = new StandInServer.Packet();
        DataOutputStream o = p.out;
        if (mine.leader == 0) {
            o.writeByte(2);
            o.writeUTF("您还没有队伍");
        } else if ((action == 0 || action == 2 || action == 3) && mine.leader != me.id) {
            o.writeByte(2);
            o.writeUTF("只有队长才能这样做");
        } else if (action == 0) {
            dropFromTeam(members(mine, me.id), id, "您被请离了队伍", nameOf(id) + "被请离了队伍");
            return;
        } else if (action == 1) {
            dropFromTeam(members(mine, me.id), me.id, "您离开了队伍", me.name + "离开了队伍");
            return;
        } else {
            for (StandInServer.Session s : online(members(mine, me.id))) {
                Social theirs = social(s.character.name);
                StandInServer.Packet change = new StandInServer.Packet();
                change.out.writeByte(1);
                if (action == 3) {
                    theirs.leader = id;
                    change.out.writeUTF(nameOf(id) + "成为了队长");
                    change.out.writeByte(3);
                    change.out.writeInt(id);
                    change.out.writeUTF(nameOf(id) + "的队伍");
                } else {
                    theirs.leader = 0;
                    theirs.team.clear();
                    change.out.writeUTF("队伍已解散");
                    change.out.writeByte(2);
                }
                push(s, 0x204101, change);
            }
            return;
        }
        session.send(0x204101, p);
    }

    // ---------------------------------------------------------------- mail

    /**
     * 8322 -> 0x208201: byte mode (0 mail, 1 trade), int receiver id, UTF receiver, title, body, int coins
     * (a trade's price), attachments (per bag slot the ids).
     */
    private void sendMail(StandInServer server, StandInServer.Session session, StandInServer.Character me, DataInputStream in)
            throws IOException {
        byte mode = in.readByte();
        int receiverId = in.readInt();
        String receiver = in.readUTF();
        String title = in.readUTF();
        String body = in.readUTF();
        int coins = in.readInt();
        int groups = in.readByte();
        int items = 0;
        short[] slots = new short[groups];
        List<List<Long>> ids = new ArrayList<List<Long>>();
        ItemModule.Stack[] bag = server.module(ItemModule.class).of(me).bag;
        boolean held = true;
        for (int g = 0; g < groups; g++) {
            int n = in.readByte();
            ids.add(new ArrayList<Long>());
            for (int i = 0; i < n; i++) {
                slots[g] = in.readShort();
                ids.get(g).add(in.readLong());
                items++;
            }
            held &= slots[g] >= 0 && slots[g] < bag.length && bag[slots[g]] != null && bag[slots[g]].ids.containsAll(ids.get(g));
        }
        if (receiverId != 0 && nameOf(receiverId) != null) {
            receiver = nameOf(receiverId);
        }
        String refusal = null;
        if (receiver.trim().length() == 0) {
            refusal = "请填写收件人";
        } else if (idOf(receiver) == 0) { // mail reaches offline players too
            refusal = "收件人" + receiver + "不存在";
        } else if (mode == 0 && title.trim().length() == 0) {
            refusal = "请填写邮件标题";
        } else if (mode != 0 && items == 0) {
            refusal = "请放入要交易的物品";
        } else if (!held) {
            refusal = mode != 0 ? "交易的物品已不存在" : "附件的物品已不存在";
        } else if (coins < 0 || (mode == 0 && coins > me.money)) {
            refusal = "银币不足";
        }
        StandInServer.Packet p = new StandInServer.Packet();
        if (refusal != null) {
            p.out.writeByte(2);
            p.out.writeUTF(refusal);
            session.send(0x208201, p);
            return;
        }
        if (mode == 0) {
            me.money -= coins;
        }
        Mail mail = new Mail(nextMailId++, me.id, me.name, mode, title, body, coins);
        for (int g = 0; g < groups; g++) {
            ItemModule.move(bag, slots[g], ids.get(g), mail.goods, g);
        }
        social(receiver).inbox.add(0, mail);
        if (PEER_NAME.equals(receiver)) { // she keeps a trade's goods and pays its price by mail
            social(me.name).inbox.add(0, new Mail(nextMailId++, PEER_ID, PEER_NAME, (byte) 0, "答复：" + title, mode == 0
                    ? "信收到了，谢谢你，" + me.name + "！" : "交易的物品我收下了，附上" + coins + "银币，谢谢你，" + me.name + "！", mode == 0 ? 0 : coins));
        }
        p.out.writeByte(1);
        p.out.writeUTF(mode == 0 ? "邮件已发送给" + receiver : "交易已发送给" + receiver);
        session.send(0x208201, p);
    }

    /** 8323 -> 0x208301: the inbox, 15 mails a page. */
    private void inbox(StandInServer.Session session, StandInServer.Character me, byte page) throws IOException {
        List<Mail> inbox = social(me.name).inbox;
        int pages = Math.max(1, (inbox.size() + 14) / 15);
        if (page < 1 || page > pages) {
            page = 1;
        }
        int from = (page - 1) * 15;
        int to = Math.min(inbox.size(), from + 15);
        StandInServer.Packet p = new StandInServer.Packet();
        DataOutputStream o = p.out;
        o.writeByte(1);
        o.writeByte(page);
        o.writeByte(pages);
        o.writeByte(to - from);
        for (int i = from; i < to; i++) {
            Mail m = inbox.get(i);
            o.writeInt(m.id);
            o.writeInt(m.senderId);
            o.writeUTF(m.title);
            o.writeByte(m.type);
            o.writeUTF("12-12");
            o.writeBoolean(m.read);
            o.writeBoolean(m.coins > 0 || m.goods[0] != null);
            o.writeUTF(m.sender);
            o.writeByte(0);
        }
        session.send(0x208301, p);
    }

    private Mail mail(StandInServer.Character me, int id) {
        for (Mail m : social(me.name).inbox) {
            if (m.id == id) {
                return m;
            }
        }
        return null;
    }

    /** 8324 -> 0x208401: one mail in full. */
    private void openMail(StandInServer.Session session, StandInServer.Character me, int id) throws IOException {
        Mail m = mail(me, id);
        StandInServer.Packet p = new StandInServer.Packet();
        DataOutputStream o = p.out;
        if (m == null) {
            o.writeByte(2);
            o.writeUTF("邮件不存在");
            session.send(0x208401, p);
            return;
        }
        m.read = true;
        o.writeByte(1);
        o.writeUTF("");
        o.writeInt(m.id);
        o.writeInt(m.senderId);
        o.writeUTF(m.sender);
        o.writeByte(m.type);
        o.writeUTF(m.title);
        o.writeUTF(m.body);
        o.writeInt(m.coins);
        int n = count(m.goods);
        o.writeByte(n);
        for (int i = 0; i < n; i++) {
            m.goods[i].item.write(o);
            o.writeLong(m.goods[i].ids.get(0));
            o.writeByte(m.goods[i].ids.size());
        }
        session.send(0x208401, p);
    }

    /** 8325 -> 0x208501: take the coins and items of a mail, or accept a trade: the buyer pays its price to the sender and gets its goods. */
    private void takeAttachment(StandInServer server, StandInServer.Session session, StandInServer.Character me, int id) throws IOException {
        Mail m = mail(me, id);
        StandInServer.Packet p = new StandInServer.Packet();
        boolean trade = m != null && m.type != 0;
        boolean goods = m != null && m.goods[0] != null;
        if (m == null || (m.type == 0 && m.coins == 0 && !goods)) {
            p.out.writeByte(2);
            p.out.writeUTF("没有可领取的附件");
        } else if ((trade && m.coins > me.money) || !receive(server, me, m.goods)) {
            p.out.writeByte(2);
            p.out.writeUTF(trade && m.coins > me.money ? "银币不足，交易需要" + m.coins + "银币" : "背包空间不足");
        } else {
            me.money += trade ? -m.coins : m.coins;
            if (trade) {
                server.findAnywhere(m.senderId).money += m.coins;
            }
            p.out.writeByte(1);
            p.out.writeUTF(trade ? "交易完成，支付了" + m.coins + "银币"
                    : (goods ? "获得附件的物品" : "") + (m.coins > 0 ? (goods ? "和" : "获得") + m.coins + "银币" : ""));
            p.out.writeInt(id);
            m.coins = 0;
            if (m.type != 0) {
                social(me.name).inbox.remove(m);
            }
        }
        session.send(0x208501, p);
    }

    /** How many stacks a mail's goods hold (they fill its places from the first). */
    private static int count(ItemModule.Stack[] goods) {
        int n = 0;
        while (n < goods.length && goods[n] != null) {
            n++;
        }
        return n;
    }

    /** A mail's goods into the character's bag; false (nothing moved) when it has too few free slots. */
    private static boolean receive(StandInServer server, StandInServer.Character c, ItemModule.Stack[] goods) {
        ItemModule.Stack[] bag = server.module(ItemModule.class).of(c).bag;
        List<Integer> free = new ArrayList<Integer>();
        for (int i = 0; i < c.bagOpen && i < bag.length; i++) {
            if (bag[i] == null) {
                free.add(i);
            }
        }
        int n = count(goods);
        if (n > free.size()) {
            return false;
        }
        for (int g = 0; g < n; g++) {
            bag[free.get(g)] = goods[g];
            goods[g] = null;
        }
        return true;
    }

    /** 8326 -> 0x208601: delete a mail, or refuse a trade: its goods (and a plain mail's silver not taken) go back to the sender. */
    private void deleteMail(StandInServer server, StandInServer.Session session, StandInServer.Character me, int id) throws IOException {
        Mail m = mail(me, id);
        StandInServer.Character sender = m == null ? null : server.findAnywhere(m.senderId); // none for the system's and 莉莉's mail
        StandInServer.Packet p = new StandInServer.Packet();
        if (m == null) {
            p.out.writeByte(2);
            p.out.writeUTF("邮件不存在");
        } else if (sender != null && !receive(server, sender, m.goods)) {
            p.out.writeByte(2);
            p.out.writeUTF(m.sender + "的背包空间不足，无法退回交易的物品");
        } else {
            if (sender != null && m.type == 0) {
                sender.money += m.coins;
            }
            social(me.name).inbox.remove(m);
            p.out.writeByte(1);
            p.out.writeUTF(m.type != 0 ? "交易已拒绝，物品已退回给" + m.sender : "邮件已删除");
            p.out.writeInt(id);
        }
        session.send(0x208601, p);
    }

    // ---------------------------------------------------------------- GM, notices, rankings

    /** 8472 -> 0x211801. */
    private static void callGm(StandInServer.Session session, String text) throws IOException {
        StandInServer.Packet p = new StandInServer.Packet();
        if (text.trim().length() == 0) {
            p.out.writeByte(2);
            p.out.writeUTF("请先输入提交内容");
        } else {
            p.out.writeByte(1);
            p.out.writeUTF("您的问题已提交，GM会尽快处理");
        }
        session.send(0x211801, p);
    }

    /** 36880 -> 0x901001: the notice titles. */
    private static void notices(StandInServer.Session session) throws IOException {
        StandInServer.Packet p = new StandInServer.Packet();
        p.out.writeByte(1);
        p.out.writeByte(NOTICES.length);
        for (String[] n : NOTICES) {
            p.out.writeInt(Integer.parseInt(n[0]));
            p.out.writeUTF(n[1]);
        }
        session.send(0x901001, p);
    }

    /** 36881 -> 0x901101: one notice in full. */
    private static void notice(StandInServer.Session session, int id) throws IOException {
        StandInServer.Packet p = new StandInServer.Packet();
        for (String[] n : NOTICES) {
            if (Integer.parseInt(n[0]) == id) {
                p.out.writeByte(1);
                p.out.writeInt(id);
                p.out.writeUTF(n[1]);
                p.out.writeUTF(n[2]);
                session.send(0x901101, p);
                return;
            }
        }
        p.out.writeByte(2);
        session.send(0x901101, p);
    }

    /** The boards of each ranking (mode 0-4): tab id and name. */
    private static final String[][] BOARDS = {
        {"等级", "财富"}, {"胜场"}, {"公会"}, {"层数"}, {"积分"},
    };

    /** 8464 -> 0x211001: one board; tab -1 = the first, with the list of boards. */
    private void ranking(StandInServer.Session session, StandInServer.Character me, byte mode, byte tab) throws IOException {
        StandInServer.Packet p = new StandInServer.Packet();
        DataOutputStream o = p.out;
        if (mode < 0 || mode >= BOARDS.length) {
            o.writeByte(2);
            o.writeUTF("没有这个排行榜");
            session.send(0x211001, p);
            return;
        }
        o.writeByte(1);
        o.writeUTF("");
        o.writeByte(mode);
        o.writeByte(tab);
        if (tab == -1) {
            o.writeByte(BOARDS[mode].length);
            for (int i = 0; i < BOARDS[mode].length; i++) {
                o.writeByte(i);
                o.writeUTF(BOARDS[mode][i]);
            }
            tab = 0;
        }
        // the rows: the PEER and me, ordered by level (tab 0) or money (tab 1)
        boolean byMoney = mode == 0 && tab == 1;
        int mine = byMoney ? me.money : me.level;
        int peer = byMoney ? 5000 : PEER_LEVEL;
        boolean meFirst = mine > peer;
        o.writeShort(2);
        o.writeShort(meFirst ? 1 : 2);
        o.writeByte(1);
        o.writeUTF("");
        o.writeByte(2);
        for (int r = 0; r < 2; r++) {
            boolean isMe = (r == 0) == meFirst;
            o.writeInt(isMe ? me.id : PEER_ID);
            o.writeUTF(isMe ? me.name : PEER_NAME);
            o.writeInt(isMe ? mine : peer);
            o.writeUTF(""); // no tag: the row shows the amount
        }
        session.send(0x211001, p);
    }
}
