// Part of the stand-in for the game's server (not the real server): the guild requests (create, find,
// apply, ally, the guild hall and its tabs, member roles, applications, notice, quit and dissolve,
// technology, the guild warehouse). It keeps the guilds, their members, applications, events,
// alliances, technology and warehouse in memory. Two guilds led by stand-in players exist from the
// start and accept applications and alliances at once (their leaders are not real players); every
// new guild gets join applications from two stand-in players, so that its leader has some to answer.
package standin;

import static standin.ItemModule.free;
import static standin.ItemModule.ids;
import static standin.ItemModule.move;
import static standin.ItemModule.readIds;
import static standin.StandInServer.refuse;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class GuildModule implements StandInServer.Module {

    /** Role bytes as the client reads them: 0 leader, 1 vice leader, 2 member. */
    public static final byte LEADER = 0, VICE = 1, MEMBER = 2;
    /** Silver and level that creating a guild needs. */
    public static final int CREATE_PRICE = 500, CREATE_LEVEL = 1;
    /** Rows per page of the member, application and event lists (the client asks for 15). */
    static final int PAGE = 15;

    public static final class Member {
        public final int id;
        public final String name;
        public byte role;
        public final int level;
        /** Where the member is (the online row shows it). */
        public String location = "新手村";

        Member(int id, String name, byte role, int level) {
            this.id = id;
            this.name = name;
            this.role = role;
            this.level = level;
        }
    }

    /** A request waiting in a guild: 0 a player who wants to join, 1 a guild that wants an alliance. */
    public static final class Application {
        public final int id;
        public final byte kind;
        public final String name;
        public final String detail;

        Application(int id, int kind, String name, String detail) {
            this.id = id;
            this.kind = (byte) kind;
            this.name = name;
            this.detail = detail;
        }
    }

    /** A technology: list 0 foundation, 1 research; a prerequisite of 0 needs none. */
    public static final class Tech {
        public final int id;
        public final byte list;
        public final String name;
        public final String description;
        public final byte maxLevel;
        public final int prerequisite;
        public final byte prerequisiteLevel;
        public byte level;

        Tech(int id, int list, String name, String description, int maxLevel, int prerequisite, int prerequisiteLevel) {
            this.id = id;
            this.list = (byte) list;
            this.name = name;
            this.description = description;
            this.maxLevel = (byte) maxLevel;
            this.prerequisite = prerequisite;
            this.prerequisiteLevel = (byte) prerequisiteLevel;
        }

        /** Guild fund and prosperity the next level costs. */
        int fundCost() {
            return 100 * (level + 1);
        }

        int prosperityCost() {
            return 50 * (level + 1);
        }
    }

    public static final class Guild {
        public final int id;
        public final String name;
        public byte level = 1;
        public String notice = "欢迎加入本公会";
        public int fund = 150;
        public int prosperity = 100;
        public int leaderId;
        public String leaderName;
        /** Whether the leader is a stand-in player, who accepts applications and alliances at once. */
        final boolean standIn;
        public final List<Member> members = new ArrayList<Member>();
        public final List<Application> applications = new ArrayList<Application>();
        public final List<String[]> events = new ArrayList<String[]>();
        public final List<Integer> allies = new ArrayList<Integer>();
        public final List<Tech> techs = new ArrayList<Tech>();
        public final ItemModule.Stack[] warehouse = new ItemModule.Stack[32];

        Guild(int id, String name, boolean standIn) {
            this.id = id;
            this.name = name;
            this.standIn = standIn;
            techs.add(new Tech(101, 0, "公会扩建", "每级增加5个成员名额", 5, 0, 0));
            techs.add(new Tech(102, 0, "公会仓库", "每级增加8格公会仓库", 3, 0, 0));
            techs.add(new Tech(201, 1, "攻击强化", "每级提高公会成员2%攻击", 5, 101, 1));
            techs.add(new Tech(202, 1, "防御强化", "每级提高公会成员2%防御", 5, 101, 2));
        }

        int maxMembers() {
            return 15 + 5 * tech(101).level;
        }

        Tech tech(int id) {
            for (Tech t : techs) {
                if (t.id == id) {
                    return t;
                }
            }
            return null;
        }

        Member member(int id) {
            for (Member m : members) {
                if (m.id == id) {
                    return m;
                }
            }
            return null;
        }

        void event(String text) {
            events.add(0, new String[] {text, new SimpleDateFormat("MM-dd HH:mm").format(new Date())});
        }
    }

    public final Map<Integer, Guild> guilds = new HashMap<Integer, Guild>();
    /** Character id -> guild id. */
    public final Map<Integer, Integer> memberOf = new HashMap<Integer, Integer>();
    private int nextGuildId = 10;
    private long nextItemId = 900001;

    public GuildModule() {
        Guild dragons = seed(1, "龙骑士团", 90001, "雷霆", 3);
        dragons.members.add(new Member(90002, "暗影", VICE, 35));
        dragons.members.add(new Member(90003, "疾风", MEMBER, 28));
        dragons.notice = "龙骑士团招募勇士，申请即可加入";
        seed(2, "星辰之光", 90011, "星语", 2);
    }

    private Guild seed(int id, String name, int leaderId, String leaderName, int level) {
        Guild g = new Guild(id, name, true);
        g.level = (byte) level;
        g.leaderId = leaderId;
        g.leaderName = leaderName;
        g.members.add(new Member(leaderId, leaderName, LEADER, 40));
        g.members.get(0).location = "王城";
        g.fund = 3000;
        g.prosperity = 2000;
        g.event(leaderName + "创建了公会");
        guilds.put(id, g);
        return g;
    }

    /** The guild the character belongs to, or null. */
    public synchronized Guild guildOf(StandInServer.Character c) {
        Integer id = memberOf.get(c.id);
        return id == null ? null : guilds.get(id);
    }

    /** The name of the guild a character (by id) belongs to, or "" when none. */
    synchronized String guildName(int characterId) {
        Integer id = memberOf.get(characterId);
        return id == null ? "" : guilds.get(id).name;
    }

    /** The club part of 0x100901: guild id, and when positive its name and the character's role. */
    synchronized void writeClub(DataOutputStream o, StandInServer.Character c) throws IOException {
        Guild g = guildOf(c);
        if (g == null) {
            o.writeInt(0);
            return;
        }
        o.writeInt(g.id);
        o.writeUTF(g.name);
        o.writeByte(g.member(c.id).role);
    }

    @Override
    public synchronized boolean answer(StandInServer server, StandInServer.Session session, int opcode, int characterId,
            DataInputStream in) throws IOException {
        StandInServer.Character c = session.character;
        if (c == null) {
            return false;
        }
        switch (opcode) {
            case 8259:
                createForm(session, c);
                return true;
            case 8260:
                create(session, c, in.readUTF());
                return true;
            case 8261:
                info(session, in.readInt());
                return true;
            case 8262:
                notice(c, in.readInt(), in.readUTF());
                return true;
            case 8263:
                members(session, in.readInt(), in.readByte());
                return true;
            case 8264:
                techs(session, in.readInt(), in.readByte());
                return true;
            case 8265:
                upgrade(session, c, in.readInt(), in.readInt(), in.readByte());
                return true;
            case 8275:
                apply(session, c, in.readInt());
                return true;
            case 8276:
                applications(session, in.readInt(), in.readByte());
                return true;
            case 8277: {
                byte accept = in.readByte();
                answerApplication(session, c, in.readInt(), accept == 1);
                return true;
            }
            case 8278:
                events(session, in.readInt(), in.readByte());
                return true;
            case 8279:
                search(session, in.readUTF());
                return true;
            case 8280:
                warehouse(session, c);
                return true;
            case 8281:
                deposit(server, session, c, in);
                return true;
            case 8288:
                withdraw(server, session, c, in);
                return true;
            case 8290:
                leave(session, c);
                return true;
            case 8291: {
                byte action = in.readByte();
                role(session, c, action, in.readInt());
                return true;
            }
            case 8294: {
                byte type = in.readByte();
                ally(session, c, type, in.readInt());
                return true;
            }
            case 8295:
                alliances(session, c);
                return true;
            case 8553:
                transfer(session, c, in.readInt(), in.readInt());
                return true;
            default:
                return false;
        }
    }

    private static StandInServer.Packet message(int result, String text) throws IOException {
        StandInServer.Packet p = new StandInServer.Packet();
        p.out.writeByte(result);
        p.out.writeUTF(text);
        return p;
    }

    // ---------------------------------------------------------------- create

    /** 8259 -> 0x204301: the create form with the player's silver, the level and the price. */
    private void createForm(StandInServer.Session session, StandInServer.Character c) throws IOException {
        StandInServer.Packet p = new StandInServer.Packet();
        p.out.writeByte(1);
        p.out.writeInt(c.money);
        p.out.writeByte(CREATE_LEVEL);
        p.out.writeInt(CREATE_PRICE);
        session.send(0x204301, p);
    }

    /** 8260 (name) -> 0x204401: the new guild's id, name and the leader role. */
    private void create(StandInServer.Session session, StandInServer.Character c, String name) throws IOException {
        name = name.trim();
        if (guildOf(c) != null) {
            refuse(session, 0x204401, "您已经是公会成员，不能再创建公会");
            return;
        }
        for (Guild g : guilds.values()) {
            if (g.name.equals(name)) {
                refuse(session, 0x204401, "公会名称【" + name + "】已被使用");
                return;
            }
        }
        if (c.level < CREATE_LEVEL) {
            refuse(session, 0x204401, "角色等级达到" + CREATE_LEVEL + "级才能创建公会");
            return;
        }
        if (c.money < CREATE_PRICE) {
            refuse(session, 0x204401, "银币不足，创建公会需要" + CREATE_PRICE + "银币");
            return;
        }
        c.money -= CREATE_PRICE;
        Guild g = new Guild(nextGuildId++, name, false);
        g.leaderId = c.id;
        g.leaderName = c.name;
        g.members.add(new Member(c.id, c.name, LEADER, c.level));
        g.applications.add(new Application(90101, 0, "流浪剑客", "12级"));
        g.applications.add(new Application(90102, 0, "风之旅人", "8级"));
        g.warehouse[0] = stack(new ItemModule.Item(3201, 3, "公会建设令"), 2);
        g.warehouse[0].item.pile = 20;
        g.event(c.name + "创建了公会");
        guilds.put(g.id, g);
        memberOf.put(c.id, g.id);
        StandInServer.Packet p = message(1, "公会【" + name + "】创建成功");
        p.out.writeInt(g.id);
        p.out.writeUTF(g.name);
        p.out.writeByte(LEADER);
        session.send(0x204401, p);
    }

    private ItemModule.Stack stack(ItemModule.Item item, int n) {
        ItemModule.Stack s = new ItemModule.Stack(item);
        for (int i = 0; i < n; i++) {
            s.ids.add(nextItemId++);
        }
        return s;
    }

    // ---------------------------------------------------------------- guild hall

    /** 8261 (guild id) -> 0x204501: the guild's details. */
    private void info(StandInServer.Session session, int id) throws IOException {
        Guild g = guilds.get(id);
        if (g == null) {
            refuse(session, 0x204501, "该公会不存在");
            return;
        }
        StandInServer.Packet p = message(1, "");
        DataOutputStream o = p.out;
        o.writeInt(g.id);
        o.writeByte(0); // not short of upkeep
        o.writeUTF(g.name);
        o.writeByte(g.level);
        o.writeUTF(g.notice);
        o.writeInt(g.fund);
        o.writeInt(g.prosperity);
        o.writeInt(0);
        o.writeInt(0);
        o.writeShort(g.members.size());
        o.writeShort(g.maxMembers());
        o.writeShort(0);
        o.writeShort(0);
        o.writeInt(g.leaderId);
        o.writeUTF(g.leaderName);
        session.send(0x204501, p);
    }

    /** 8262 (guild id, text): the new notice, no reply. */
    private void notice(StandInServer.Character c, int id, String text) {
        Guild g = guilds.get(id);
        if (g != null && g == guildOf(c) && g.member(c.id).role != MEMBER) {
            g.notice = text;
            g.event(c.name + "修改了公会公告");
        }
    }

    /** The header of one page: page, page count, rows on it; returns the first row's index. */
    private static int page(DataOutputStream o, int page, int total) throws IOException {
        int pages = Math.max(1, (total + PAGE - 1) / PAGE);
        page = Math.max(1, Math.min(page, pages));
        o.writeByte(page);
        o.writeByte(pages);
        int from = (page - 1) * PAGE;
        o.writeByte(Math.min(PAGE, total - from));
        return from;
    }

    /** 8263 (guild id, page, size) -> 0x204701: one page of members. */
    private void members(StandInServer.Session session, int id, int page) throws IOException {
        Guild g = guilds.get(id);
        if (g == null) {
            refuse(session, 0x204701, "该公会不存在");
            return;
        }
        StandInServer.Packet p = message(1, "");
        int from = page(p.out, page, g.members.size());
        for (int i = from; i < g.members.size() && i < from + PAGE; i++) {
            Member m = g.members.get(i);
            p.out.writeInt(m.id);
            p.out.writeUTF(m.name);
            p.out.writeByte(m.role);
            p.out.writeByte(m.level);
            p.out.writeShort(0);
            p.out.writeByte(m.level);
            p.out.writeBoolean(SocialModule.isOnline(m.id));
            if (SocialModule.isOnline(m.id)) {
                p.out.writeUTF(m.location);
            }
        }
        session.send(0x204701, p);
    }

    /** 8276 (guild id, page, size) -> 0x205401: one page of applications. */
    private void applications(StandInServer.Session session, int id, int page) throws IOException {
        Guild g = guilds.get(id);
        if (g == null) {
            refuse(session, 0x205401, "该公会不存在");
            return;
        }
        StandInServer.Packet p = message(1, "");
        int from = page(p.out, page, g.applications.size());
        for (int i = from; i < g.applications.size() && i < from + PAGE; i++) {
            Application a = g.applications.get(i);
            p.out.writeInt(a.id);
            p.out.writeByte(a.kind);
            p.out.writeInt(0);
            p.out.writeUTF(a.name);
            p.out.writeUTF(a.detail);
        }
        session.send(0x205401, p);
    }

    /** 8278 (guild id, page, size) -> 0x205601: one page of events, newest first. */
    private void events(StandInServer.Session session, int id, int page) throws IOException {
        Guild g = guilds.get(id);
        if (g == null) {
            refuse(session, 0x205601, "该公会不存在");
            return;
        }
        StandInServer.Packet p = message(1, "");
        int from = page(p.out, page, g.events.size());
        for (int i = from; i < g.events.size() && i < from + PAGE; i++) {
            p.out.writeUTF(g.events.get(i)[0]);
            p.out.writeUTF(g.events.get(i)[1]);
        }
        session.send(0x205601, p);
    }

    /** 8295 -> 0x206701: the alliances of the player's guild. */
    private void alliances(StandInServer.Session session, StandInServer.Character c) throws IOException {
        Guild g = guildOf(c);
        if (g == null) {
            refuse(session, 0x206701, "您还没有加入公会");
            return;
        }
        StandInServer.Packet p = message(1, "");
        p.out.writeByte(g.allies.size());
        for (int id : g.allies) {
            Guild a = guilds.get(id);
            p.out.writeInt(a.id);
            p.out.writeUTF(a.name);
            p.out.writeByte(a.level);
        }
        session.send(0x206701, p);
    }

    // ---------------------------------------------------------------- technology

    /** One technology as the tech list and the upgrade reply carry it, from its level on. */
    private static void techState(DataOutputStream o, Guild g, Tech t) throws IOException {
        o.writeByte(t.level);
        o.writeUTF(t.description);
        o.writeByte(t.maxLevel);
        if (t.level < t.maxLevel) {
            // a technology without prerequisite names itself, which carries the costs
            Tech pre = t.prerequisite > 0 ? g.tech(t.prerequisite) : t;
            o.writeInt(pre.id);
            o.writeUTF(pre.name);
            o.writeByte(pre.level);
            o.writeByte(t.prerequisite > 0 ? t.prerequisiteLevel : 0);
            o.writeInt(t.fundCost());
            o.writeInt(t.prosperityCost());
        }
    }

    /** 8264 (guild id, list) -> 0x204801: prosperity, fund and the list's technologies. */
    private void techs(StandInServer.Session session, int id, byte list) throws IOException {
        Guild g = guilds.get(id);
        if (g == null) {
            refuse(session, 0x204801, "该公会不存在");
            return;
        }
        StandInServer.Packet p = message(1, "");
        DataOutputStream o = p.out;
        o.writeByte(list);
        o.writeInt(g.prosperity);
        o.writeInt(g.fund);
        List<Tech> rows = new ArrayList<Tech>();
        for (Tech t : g.techs) {
            if (t.list == list) {
                rows.add(t);
            }
        }
        o.writeByte(rows.size());
        for (Tech t : rows) {
            o.writeInt(t.id);
            o.writeUTF(t.name);
            o.writeInt(0);
            techState(o, g, t);
        }
        session.send(0x204801, p);
    }

    /** 8265 (guild id, tech id, list) -> 0x204901: the technology one level up, or why not. */
    private void upgrade(StandInServer.Session session, StandInServer.Character c, int id, int techId, byte list) throws IOException {
        Guild g = guilds.get(id);
        Tech t = g == null ? null : g.tech(techId);
        if (t == null) {
            refuse(session, 0x204901, "该科技不存在");
            return;
        }
        if (g != guildOf(c) || g.member(c.id).role == MEMBER) {
            refuse(session, 0x204901, "只有会长和副会长可以研发科技");
            return;
        }
        if (t.level >= t.maxLevel) {
            refuse(session, 0x204901, t.name + "已经达到最大等级");
            return;
        }
        if (t.prerequisite > 0 && g.tech(t.prerequisite).level < t.prerequisiteLevel) {
            refuse(session, 0x204901, "需要先将" + g.tech(t.prerequisite).name + "升到" + t.prerequisiteLevel + "级");
            return;
        }
        if (g.fund < t.fundCost()) {
            refuse(session, 0x204901, "公会基金不足，需要" + t.fundCost());
            return;
        }
        if (g.prosperity < t.prosperityCost()) {
            refuse(session, 0x204901, "繁荣度不足，需要" + t.prosperityCost());
            return;
        }
        g.fund -= t.fundCost();
        g.prosperity -= t.prosperityCost();
        t.level++;
        g.event(c.name + "将" + t.name + "升到" + t.level + "级");
        StandInServer.Packet p = message(1, t.name + "升到了" + t.level + "级");
        p.out.writeInt(t.id);
        p.out.writeByte(list);
        p.out.writeInt(g.prosperity);
        p.out.writeInt(g.fund);
        techState(p.out, g, t);
        session.send(0x204901, p);
    }

    // ---------------------------------------------------------------- find, apply, ally

    /** 8279 (name; empty = all) -> 0x205701: the guilds whose name contains it. */
    private void search(StandInServer.Session session, String name) throws IOException {
        List<Guild> found = new ArrayList<Guild>();
        for (Guild g : guilds.values()) {
            if (g.name.contains(name.trim())) {
                found.add(g);
            }
        }
        found.sort((a, b) -> a.id - b.id);
        StandInServer.Packet p = new StandInServer.Packet();
        p.out.writeByte(1);
        p.out.writeShort(found.size());
        for (Guild g : found) {
            p.out.writeInt(g.id);
            p.out.writeUTF(g.name);
            p.out.writeByte(g.level);
        }
        session.send(0x205701, p);
    }

    /**
     * 8275 (guild id): the client has no reply case, so a system tip answers it. The application waits
     * in the guild; a stand-in leader accepts it at once, and the player hears of it by 0x801601
     * (type 1: guild id, name, role).
     */
    private void apply(StandInServer.Session session, StandInServer.Character c, int id) throws IOException {
        Guild g = guilds.get(id);
        if (g == null || guildOf(c) != null) {
            SocialModule.tip(session, g == null ? "该公会不存在" : "您已经是公会成员，不能再加入其他公会");
            return;
        }
        for (Application a : g.applications) {
            if (a.id == c.id) {
                SocialModule.tip(session, "您已经申请过加入公会【" + g.name + "】");
                return;
            }
        }
        if (!g.standIn) {
            g.applications.add(new Application(c.id, 0, c.name, c.level + "级"));
            SocialModule.tip(session, "已申请加入公会【" + g.name + "】，请等待批准");
            return;
        }
        enter(session, c, g.id);
        SocialModule.tip(session, "您已加入公会【" + g.name + "】");
    }

    /** Makes the character a member of the guild and tells the client (0x801601 type 1: id, name, role). */
    public synchronized void enter(StandInServer.Session session, StandInServer.Character c, int guildId) throws IOException {
        Guild g = guilds.get(guildId);
        if (g == null || guildOf(c) != null) {
            return;
        }
        join(g, c.id, c.name, c.level);
        StandInServer.Packet p = new StandInServer.Packet();
        p.out.writeByte(0);
        p.out.writeByte(1);
        p.out.writeInt(g.id);
        p.out.writeUTF(g.name);
        p.out.writeByte(MEMBER);
        SocialModule.push(session, 0x801601, p); // it may be another player's session (an accepted applicant)
    }

    private void join(Guild g, int id, String name, int level) {
        g.members.add(new Member(id, name, MEMBER, level));
        memberOf.put(id, g.id);
        g.event(name + "加入了公会");
    }

    /** 8277 (accept, applicant id) -> 0x205501: the answered application leaves the list. */
    private void answerApplication(StandInServer.Session session, StandInServer.Character c, int applicantId, boolean accept)
            throws IOException {
        Guild g = guildOf(c);
        if (g == null || g.member(c.id).role == MEMBER) {
            refuse(session, 0x205501, "只有会长和副会长可以处理申请");
            return;
        }
        Application a = null;
        for (Application x : g.applications) {
            if (x.id == applicantId) {
                a = x;
            }
        }
        if (a == null) {
            refuse(session, 0x205501, "该申请已不存在");
            return;
        }
        String text;
        if (!accept) {
            text = "已拒绝" + a.name + "的申请";
        } else if (a.kind == 1) {
            allyBoth(g, guilds.get(a.id));
            text = "已与" + a.name + "结盟";
        } else if (g.members.size() >= g.maxMembers()) {
            refuse(session, 0x205501, "公会成员已满");
            return;
        } else if (memberOf.containsKey(a.id)) {
            g.applications.remove(a);
            answered(session, a.id, a.name + "已经加入了其他公会");
            return;
        } else {
            StandInServer.Session s = SocialModule.SESSIONS.get(a.id);
            if (s != null && s.character != null) { // online: he is told as an invited player is
                enter(s, s.character, g.id);
                SocialModule.tip(s, "您已加入公会【" + g.name + "】");
            } else {
                join(g, a.id, a.name, Integer.parseInt(a.detail.replace("级", "")));
            }
            text = a.name + "加入了公会";
        }
        g.applications.remove(a);
        answered(session, a.id, text);
    }

    private static void answered(StandInServer.Session session, int id, String text) throws IOException {
        StandInServer.Packet p = message(1, text);
        p.out.writeInt(id);
        p.out.writeBoolean(true);
        session.send(0x205501, p);
    }

    /**
     * 8294 (1 ally / 0 end the alliance, guild id): the client has no reply case, so a system tip
     * answers it. A stand-in leader accepts an alliance at once; a guild led by a player gets it as an
     * application (kind 1).
     */
    private void ally(StandInServer.Session session, StandInServer.Character c, byte type, int id) throws IOException {
        Guild g = guildOf(c);
        Guild other = guilds.get(id);
        if (g == null || other == null || other == g || g.member(c.id).role != LEADER) {
            SocialModule.tip(session, g == null || g.member(c.id).role != LEADER ? "只有公会会长才能结盟" : "不能与该公会结盟");
            return;
        }
        if (type == 0) {
            g.allies.remove(Integer.valueOf(other.id));
            other.allies.remove(Integer.valueOf(g.id));
            g.event(c.name + "解除了与" + other.name + "的联盟");
            SocialModule.tip(session, "已解除与公会【" + other.name + "】的联盟");
        } else if (g.allies.contains(other.id)) {
            SocialModule.tip(session, "已经与公会【" + other.name + "】结盟");
        } else if (other.standIn) {
            allyBoth(g, other);
            SocialModule.tip(session, "已与公会【" + other.name + "】结为联盟");
        } else {
            other.applications.add(new Application(g.id, 1, g.name, g.leaderName));
            SocialModule.tip(session, "已向公会【" + other.name + "】发出结盟申请");
        }
    }

    private static void allyBoth(Guild a, Guild b) {
        if (b == null || a.allies.contains(b.id)) {
            return;
        }
        a.allies.add(b.id);
        b.allies.add(a.id);
        a.event("与" + b.name + "结为联盟");
        b.event("与" + a.name + "结为联盟");
    }

    // ---------------------------------------------------------------- manage

    /** 8291 (action: 0 kick, 2 make vice leader, 1 make member; member id) -> 0x206301 the same action and id. */
    private void role(StandInServer.Session session, StandInServer.Character c, byte action, int memberId) throws IOException {
        Guild g = guildOf(c);
        Member me = g == null ? null : g.member(c.id);
        Member m = g == null ? null : g.member(memberId);
        if (m == null) {
            refuse(session, 0x206301, "该成员不在公会中");
            return;
        }
        if (m == me) {
            refuse(session, 0x206301, action == 0 ? "不能将自己踢出公会" : "不能改变自己的职位");
            return;
        }
        if (action == 0 ? me.role >= m.role : me.role != LEADER) {
            refuse(session, 0x206301, "您没有权限这样做");
            return;
        }
        String text;
        if (action == 0) {
            g.members.remove(m);
            memberOf.remove(m.id);
            text = m.name + "被踢出了公会";
        } else {
            m.role = action == 2 ? VICE : MEMBER;
            text = m.name + (action == 2 ? "升为副会长" : "降为会员");
        }
        g.event(text);
        StandInServer.Packet p = message(1, text);
        p.out.writeByte(action);
        p.out.writeInt(m.id);
        session.send(0x206301, p);
    }

    /** 8553 (guild id, member id) -> 0x216901: type 1 = the player is now a plain member. */
    private void transfer(StandInServer.Session session, StandInServer.Character c, int id, int memberId) throws IOException {
        Guild g = guildOf(c);
        Member m = g == null ? null : g.member(memberId);
        if (g == null || g.id != id || g.member(c.id).role != LEADER) {
            session.send(0x216901, message(0, "只有会长可以转让会长职位"));
            return;
        }
        if (m == null || m.id == c.id) {
            session.send(0x216901, message(0, "请选择其他公会成员"));
            return;
        }
        g.member(c.id).role = MEMBER;
        m.role = LEADER;
        g.leaderId = m.id;
        g.leaderName = m.name;
        g.event(c.name + "将会长职位转让给" + m.name);
        session.send(0x216901, message(1, "会长职位已转让给" + m.name));
    }

    /** 8290 -> 0x206201: the leader dissolves the guild, anyone else leaves it (type 1 = no guild now). */
    private void leave(StandInServer.Session session, StandInServer.Character c) throws IOException {
        Guild g = guildOf(c);
        if (g == null) {
            session.send(0x206201, message(0, "您还没有加入公会"));
            return;
        }
        if (g.member(c.id).role == LEADER) {
            for (Member m : g.members) {
                memberOf.remove(m.id);
            }
            for (int ally : g.allies) {
                guilds.get(ally).allies.remove(Integer.valueOf(g.id));
            }
            guilds.remove(g.id);
            session.send(0x206201, message(1, "公会【" + g.name + "】已解散"));
        } else {
            g.members.remove(g.member(c.id));
            memberOf.remove(c.id);
            g.event(c.name + "退出了公会");
            session.send(0x206201, message(1, "您已退出公会【" + g.name + "】"));
        }
    }

    // ---------------------------------------------------------------- warehouse

    private static ItemModule items(StandInServer server) {
        return server.module(ItemModule.class);
    }


    /** 8280 (1, -1) -> 0x205801: the guild warehouse's size and contents. */
    private void warehouse(StandInServer.Session session, StandInServer.Character c) throws IOException {
        Guild g = guildOf(c);
        if (g == null) {
            refuse(session, 0x205801, "您还没有加入公会，不能使用公会仓库");
            return;
        }
        StandInServer.Packet p = message(1, "");
        DataOutputStream o = p.out;
        o.writeShort(g.warehouse.length);
        int n = 0;
        for (ItemModule.Stack s : g.warehouse) {
            n += s == null ? 0 : 1;
        }
        o.writeByte(n);
        for (int i = 0; i < g.warehouse.length; i++) {
            ItemModule.Stack s = g.warehouse[i];
            if (s != null) {
                o.writeShort(i);
                s.item.write(o);
                ids(o, s.ids);
            }
        }
        session.send(0x205801, p);
    }

    /** 8281 (bag slot, ids) -> 0x205901: the pieces moved from the bag into a free warehouse slot. */
    private void deposit(StandInServer server, StandInServer.Session session, StandInServer.Character c, DataInputStream in)
            throws IOException {
        short slot = in.readShort();
        List<Long> ids = readIds(in);
        Guild g = guildOf(c);
        ItemModule.Belongings b = items(server).of(c);
        ItemModule.Stack s = slot >= 0 && slot < b.bag.length ? b.bag[slot] : null;
        if (g == null) {
            refuse(session, 0x205901, "您还没有加入公会，不能使用公会仓库");
            return;
        }
        if (s == null || !s.ids.containsAll(ids)) {
            refuse(session, 0x205901, "该物品已不存在");
            return;
        }
        if (s.item.bound || s.item.kind == 4) {
            refuse(session, 0x205901, "绑定物品不能放入公会仓库");
            return;
        }
        int target = free(g.warehouse, g.warehouse.length);
        if (target < 0) {
            refuse(session, 0x205901, "公会仓库已满");
            return;
        }
        ItemModule.Stack moved = move(b.bag, slot, ids, g.warehouse, target);
        g.event(c.name + "存入了" + moved.item.name + "x" + ids.size());
        StandInServer.Packet p = message(1, "");
        p.out.writeShort(slot);
        p.out.writeShort(ids.size());
        moved.item.write(p.out);
        p.out.writeByte(1);
        p.out.writeShort(target);
        ids(p.out, moved.ids);
        session.send(0x205901, p);
    }

    /** 8288 (0, warehouse slot, ids) -> 0x206001: the pieces moved into a free bag slot. */
    private void withdraw(StandInServer server, StandInServer.Session session, StandInServer.Character c, DataInputStream in)
            throws IOException {
        in.readByte();
        short slot = in.readShort();
        List<Long> ids = readIds(in);
        Guild g = guildOf(c);
        if (g == null) {
            refuse(session, 0x206001, "您还没有加入公会，不能使用公会仓库");
            return;
        }
        ItemModule.Stack s = slot >= 0 && slot < g.warehouse.length ? g.warehouse[slot] : null;
        if (s == null || !s.ids.containsAll(ids)) {
            refuse(session, 0x206001, "该物品已不存在");
            return;
        }
        ItemModule.Belongings b = items(server).of(c);
        int target = free(b.bag, c.bagOpen);
        if (target < 0) {
            refuse(session, 0x206001, "背包已满");
            return;
        }
        ItemModule.Stack moved = move(g.warehouse, slot, ids, b.bag, target);
        g.event(c.name + "取出了" + moved.item.name + "x" + ids.size());
        StandInServer.Packet p = message(1, "");
        p.out.writeByte(0);
        p.out.writeShort(slot);
        ids(p.out, ids);
        moved.item.write(p.out);
        p.out.writeByte(1);
        p.out.writeShort(target);
        ids(p.out, moved.ids);
        session.send(0x206001, p);
    }
}
