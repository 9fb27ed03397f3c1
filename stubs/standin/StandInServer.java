// Stand-in for the game's account server (HTTP) and game server (TCP), on localhost.
// It is not the real server: it keeps accounts, characters and the player's world in memory and
// answers the client's requests in the layouts that the client's handlers read.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class StandInServer {

    /** One account: password, profile and characters. */
    public static final class Account {
        public final int userId;
        public String password;
        public String realName = "";
        public String idCard = "";
        public String mobile = "";
        public final List<Character> characters = new ArrayList<Character>();

        Account(int userId, String password) {
            this.userId = userId;
            this.password = password;
        }
    }

    /** One character of an account. */
    public static final class Character {
        public final int id;
        public final String name;
        final byte gender;
        final byte camp;
        final byte job;
        final byte zodiac;
        short level = 1;
        int gold = 100;
        int money = 1000;
        public short x = 160;
        public short y = 160;
        /** Bag slots the player has opened, and all bag slots (0x100901; the bag jobs open more). */
        public short bagOpen = 40;
        public final short bagSize = 64;

        Character(int id, String name, byte gender, byte camp, byte job, byte zodiac) {
            this.id = id;
            this.name = name;
            this.gender = gender;
            this.camp = camp;
            this.job = job;
            this.zodiac = zodiac;
        }
    }

    /** Answers one family of game requests; returns false for an opcode that isn't its own. */
    interface Module {
        boolean answer(StandInServer server, Session session, int opcode, int characterId, DataInputStream in) throws IOException;
    }

    /** The request families beyond entering the world, each in a file of its own. */
    private final Module[] modules = {
        new WorldModule(),
        new CharacterModule(),
        new ItemModule(),
        new TradeModule(),
        new SocialModule(),
        new GuildModule(),
        new QuestModule(),
    };

    /** The module of that class, for modules that share state (e.g. the bag that ItemModule keeps). */
    <T> T module(Class<T> type) {
        for (Module m : modules) {
            if (type.isInstance(m)) {
                return type.cast(m);
            }
        }
        return null;
    }

    private final Map<String, Account> accounts = new HashMap<String, Account>();
    private int nextUserId = 1;
    private int nextCharacterId = 1001;
    private HttpServer http;
    private ServerSocket game;
    private volatile boolean running;
    private final List<Socket> connections = new ArrayList<Socket>();

    public static void main(String[] args) throws IOException {
        int httpPort = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        int gamePort = args.length > 1 ? Integer.parseInt(args[1]) : 9120;
        StandInServer server = new StandInServer();
        server.start(httpPort, gamePort);
        System.out.println("account server http://127.0.0.1:" + server.httpPort() + "/wogsrv/wogserver, game server 127.0.0.1:" + server.gamePort());
    }

    /** Starts both servers on localhost; a port of 0 takes a free one. */
    public synchronized void start(int httpPort, int gamePort) throws IOException {
        InetAddress local = InetAddress.getByName("127.0.0.1");
        game = new ServerSocket(gamePort, 50, local);
        http = HttpServer.create(new InetSocketAddress(local, httpPort), 0);
        http.createContext("/", this::handleHttp);
        http.start();
        running = true;
        Thread acceptor = new Thread(this::acceptLoop, "stand-in game server");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    public synchronized void stop() {
        running = false;
        if (http != null) {
            http.stop(0);
        }
        try {
            if (game != null) {
                game.close();
            }
        } catch (IOException ignored) {
        }
    }

    /** Closes every game connection, as a server that goes away does. */
    public void dropConnections() {
        synchronized (connections) {
            for (Socket s : connections) {
                try {
                    s.close();
                } catch (IOException ignored) {
                }
            }
            connections.clear();
        }
    }

    public int httpPort() {
        return http.getAddress().getPort();
    }

    public int gamePort() {
        return game.getLocalPort();
    }

    public synchronized Account account(String name) {
        return accounts.get(name);
    }

    // ---------------------------------------------------------------- account server (HTTP)

    private void handleHttp(HttpExchange exchange) throws IOException {
        byte[] reply;
        try (InputStream in = exchange.getRequestBody()) {
            reply = answerAccount(new DataInputStream(in));
        }
        exchange.sendResponseHeaders(200, reply.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply);
        }
    }

    synchronized byte[] answerAccount(DataInputStream in) throws IOException {
        int code = in.readInt();
        switch (code) {
            case 4097: { // register
                in.readUTF();
                in.readLong();
                in.readUTF();
                String name = in.readUTF();
                String password = in.readUTF();
                String realName = in.readUTF();
                String idCard = in.readUTF();
                String mobile = in.readUTF();
                if (name.length() == 0 || password.length() == 0) {
                    return result(2, "帐号和密码不能为空");
                }
                if (accounts.containsKey(name)) {
                    return result(2, "帐号" + name + "已被注册");
                }
                Account account = new Account(nextUserId++, password);
                account.realName = realName;
                account.idCard = idCard;
                account.mobile = mobile;
                accounts.put(name, account);
                return serverList(account, "注册成功");
            }
            case 4098: { // login
                in.readUTF();
                in.readLong();
                in.readUTF();
                String name = in.readUTF();
                String password = in.readUTF();
                Account account = accounts.get(name);
                if (account == null) {
                    return result(2, "帐号" + name + "不存在");
                }
                if (!account.password.equals(password)) {
                    return result(2, "密码错误");
                }
                return serverList(account, "登录成功");
            }
            case 4099: { // change password: account, old password, new password
                String name = in.readUTF();
                String oldPassword = in.readUTF();
                String newPassword = in.readUTF();
                Account account = accounts.get(name);
                if (account == null || !account.password.equals(oldPassword)) {
                    return result(2, "帐号或原密码错误");
                }
                account.password = newPassword;
                return result(1, "密码已修改");
            }
            case 4100: { // complete the profile: account, password, real name, id card, mobile
                String name = in.readUTF();
                String password = in.readUTF();
                Account account = accounts.get(name);
                if (account == null || !account.password.equals(password)) {
                    return result(2, "帐号或密码错误");
                }
                account.realName = in.readUTF();
                account.idCard = in.readUTF();
                account.mobile = in.readUTF();
                return result(1, "资料已完善");
            }
            case 4115: { // fetch the password: account, mobile
                String name = in.readUTF();
                String mobile = in.readUTF();
                Account account = accounts.get(name);
                if (account == null || account.mobile.length() == 0 || !account.mobile.equals(mobile)) {
                    return result(2, "帐号与手机号不符");
                }
                return result(1, "密码已发送到手机" + mobile);
            }
            default:
                return result(0, "");
        }
    }

    private static byte[] result(int result, String tip) throws IOException {
        Packet p = new Packet();
        p.out.writeInt(0);
        p.out.writeByte(result);
        p.out.writeUTF(tip);
        return p.bytes();
    }

    private byte[] serverList(Account account, String tip) throws IOException {
        Packet p = new Packet();
        p.out.writeInt(0);
        p.out.writeByte(1);
        p.out.writeUTF(tip);
        p.out.writeLong(1L);
        p.out.writeInt(account.userId);
        p.out.writeByte(1); // one group
        p.out.writeInt(1);
        p.out.writeUTF("本地服务器");
        p.out.writeUTF("");
        p.out.writeByte(1); // one section
        p.out.writeInt(1);
        p.out.writeUTF("一区");
        p.out.writeUTF("");
        p.out.writeBoolean(true);
        p.out.writeByte(1); // one server
        p.out.writeInt(1);
        p.out.writeUTF("本地");
        p.out.writeUTF("127.0.0.1");
        p.out.writeUTF("127.0.0.1");
        p.out.writeInt(gamePort());
        p.out.writeByte(0);
        p.out.writeByte(0); // no notice popup
        return p.bytes();
    }

    // ---------------------------------------------------------------- game server (TCP)

    private void acceptLoop() {
        while (running) {
            try {
                Socket socket = game.accept();
                synchronized (connections) {
                    connections.add(socket);
                }
                Thread t = new Thread(() -> serve(socket), "stand-in game connection");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    /** What one connection knows: its account and the character in the world. */
    final class Session {
        final DataOutputStream out;
        Account account;
        Character character;

        Session(OutputStream out) {
            this.out = new DataOutputStream(out);
        }

        void send(int opcode, Packet body) throws IOException {
            byte[] payload = body.bytes();
            ByteArrayOutputStream frame = new ByteArrayOutputStream();
            DataOutputStream f = new DataOutputStream(frame);
            f.writeInt(1 + 8 + payload.length);
            f.writeByte(0);
            f.writeInt(opcode);
            f.writeInt(0);
            f.write(payload);
            synchronized (out) {
                out.write(frame.toByteArray());
                out.flush();
            }
        }
    }

    private void serve(Socket socket) {
        Session session = null;
        try (Socket s = socket) {
            s.setTcpNoDelay(true);
            DataInputStream in = new DataInputStream(s.getInputStream());
            session = new Session(s.getOutputStream());
            while (running) {
                int length = in.readInt();
                byte[] payload = new byte[length];
                in.readFully(payload);
                DataInputStream p = new DataInputStream(new ByteArrayInputStream(payload));
                int opcode = p.readInt();
                p.readInt();
                int characterId = p.readInt();
                synchronized (this) {
                    try {
                        answerGame(session, opcode, characterId, p);
                    } catch (EOFException e) {
                        // a request shorter than its reader: that one goes unanswered, the connection stays
                    }
                }
            }
        } catch (IOException ignored) {
        } finally {
            ended(session);
        }
    }

    /** After a connection has ended, in turn with the requests: its player is offline and has left the world. */
    private synchronized void ended(Session session) {
        try {
            module(SocialModule.class).leave(session);
        } catch (IOException ignored) {
        }
        if (session != null && session.character != null) {
            CharacterModule.left(this, session.character);
            WorldModule.left(session.character);
        }
    }

    private Account accountOf(int userId) {
        for (Account a : accounts.values()) {
            if (a.userId == userId) {
                return a;
            }
        }
        return null;
    }

    void answerGame(Session session, int opcode, int characterId, DataInputStream in) throws IOException {
        switch (opcode) {
            case 0x1005: { // character list
                session.account = accountOf(in.readInt());
                Packet p = new Packet();
                if (session.account == null) {
                    p.out.writeByte(2);
                    p.out.writeUTF("帐号未登录");
                } else {
                    p.out.writeByte(1);
                    p.out.writeUTF("");
                    p.out.writeByte(session.account.characters.size());
                    for (Character c : session.account.characters) {
                        p.out.writeInt(c.id);
                        p.out.writeUTF(c.name);
                        p.out.writeByte(c.camp);
                        p.out.writeByte(c.job);
                        p.out.writeByte(c.gender);
                        p.out.writeByte(0);
                        p.out.writeShort(c.level);
                        p.out.writeByte(0);
                        p.out.writeInt(WorldModule.mapId(c)); // the client keeps it as PlayerData.gold, its current map
                        p.out.writeUTF("");
                    }
                }
                session.send(0x100501, p);
                break;
            }
            case 0x1006: { // create a character
                Account account = accountOf(in.readInt());
                in.readInt();
                String name = in.readUTF();
                byte gender = in.readByte();
                byte camp = in.readByte();
                byte job = in.readByte();
                byte zodiac = in.readByte();
                Packet p = new Packet();
                String refusal = null;
                if (account == null) {
                    refusal = "帐号未登录";
                } else if (name.trim().length() == 0) {
                    refusal = "角色名不能为空";
                } else if (named(name) != null) {
                    refusal = "角色名" + name + "已存在";
                }
                if (refusal != null) {
                    p.out.writeByte(2);
                    p.out.writeUTF(refusal);
                } else {
                    session.account = account;
                    Character c = new Character(nextCharacterId++, name, gender, camp, job, zodiac);
                    account.characters.add(c);
                    p.out.writeByte(1);
                    p.out.writeUTF("");
                    p.out.writeInt(c.id);
                    p.out.writeShort(0);
                    p.out.writeInt(c.id);
                    p.out.writeUTF("");
                }
                session.send(0x100601, p);
                break;
            }
            case 0x1007: { // delete the character named in the header
                Packet p = new Packet();
                Character c = find(session.account, characterId);
                if (c == null) {
                    p.out.writeByte(2);
                    p.out.writeUTF("角色不存在");
                } else {
                    session.account.characters.remove(c);
                    p.out.writeByte(1);
                    p.out.writeUTF("");
                    p.out.writeInt(c.id);
                }
                session.send(0x100701, p);
                break;
            }
            case 0x1008: { // enter the world or change map
                byte type = in.readByte();
                long target = in.readLong();
                if (in.readBoolean()) {
                    in.readShort();
                    in.readShort();
                }
                int a = in.readInt();
                int id = in.readInt();
                Character c = type == 0 ? findAnywhere(id != 0 ? id : characterId) : session.character;
                if (c == null) {
                    c = findAnywhere(characterId);
                }
                if (c == null) {
                    Packet p = new Packet();
                    p.out.writeByte(2);
                    p.out.writeUTF("角色不存在");
                    session.send(0x100801, p);
                    break;
                }
                boolean entering = session.character == null; // the character comes only once a connection
                session.character = c;
                if (SocialModule.refuseTeleport(session, c, type, target)) {
                    break;
                }
                WorldModule.travel(c, type, target, a, id);
                if (entering) {
                    sendOwnCharacter(session, c);
                }
                sendMap(session, c);
                WorldModule.afterMap(this, session, c);
                CharacterModule.afterEntry(this, session, c, type);
                SocialModule.afterEntry(this, session, c);
                break;
            }
            default:
                for (Module m : modules) {
                    if (m.answer(this, session, opcode, characterId, in)) {
                        break;
                    }
                }
                break;
        }
    }

    /** The character of that name among all accounts', or null. */
    Character named(String name) {
        for (Account a : accounts.values()) {
            for (Character c : a.characters) {
                if (c.name.equals(name)) {
                    return c;
                }
            }
        }
        return null;
    }

    private static Character find(Account account, int id) {
        if (account != null) {
            for (Character c : account.characters) {
                if (c.id == id) {
                    return c;
                }
            }
        }
        return null;
    }

    Character findAnywhere(int id) {
        for (Account a : accounts.values()) {
            Character c = find(a, id);
            if (c != null) {
                return c;
            }
        }
        return null;
    }

    private void sendOwnCharacter(Session session, Character c) throws IOException {
        Packet p = new Packet();
        DataOutputStream o = p.out;
        o.writeByte(0);
        o.writeLong(0);
        o.writeInt(c.id);
        o.writeUTF(c.name);
        o.writeByte(c.camp);
        o.writeByte(c.job);
        o.writeByte(c.gender);
        o.writeByte(0);
        o.writeShort(c.level);
        o.writeByte(0);
        o.writeInt(WorldModule.mapId(c)); // PlayerData.gold: the client's current map id (UiUtil, MapScreen)
        o.writeUTF("");
        o.writeInt(100); // hp
        o.writeInt(100);
        o.writeInt(50); // mp
        o.writeInt(50);
        o.writeInt(c.money);
        o.writeInt(1); // map id
        o.writeInt(1000); // refresh interval
        o.writeInt(3);
        o.writeInt(0);
        o.writeShort(c.bagOpen); // bag slots open (the client's posX)
        o.writeShort(c.bagSize); // bag slots in all (the client's posY)
        o.writeByte(4); // speed
        o.writeByte(0);
        for (int i = 0; i < 9; i++) {
            o.writeBoolean(false);
        }
        o.writeUTF("");
        module(GuildModule.class).writeClub(o, c); // the club: guild id, name, role
        o.writeBoolean(false);
        o.writeByte(0);
        o.writeLong(0);
        o.writeLong(0); // no mount
        o.writeBoolean(false);
        session.send(0x100901, p);
    }

    /** The stand-in's map: MAP_SIZE x MAP_SIZE cells of 16 px, all ground tile MAP_TILE (1 x 1 cell). */
    public static final int MAP_SIZE = 30;
    public static final short MAP_TILE = 2;
    /** Its portal: top-left cell, PORTAL_SIZE x PORTAL_SIZE cells, near the top edge. */
    public static final int PORTAL_X = 14, PORTAL_Y = 3, PORTAL_SIZE = 2;

    /** The map the portal leads to: out of the village to the exit's map, from anywhere else back to the village. */
    static int portalMap(int mapId) {
        return mapId == 1 ? WorldModule.EXIT_MAP : 1;
    }

    /**
     * The five map sections of 0x100801, each in the layout of the reader that the client hands it to
     * (ServerPacketHandler: units -> SceneMap.loadObjects, layout -> loadTiles, drops ->
     * loadAnimationRefs, objects -> loadObjectInfos, triggers -> loadLayer).
     */
    private static byte[][] mapSections(int mapId) throws IOException {
        Packet units = new Packet(); // map objects, then the TileMap grid
        units.out.writeShort(0);
        units.out.writeShort(MAP_SIZE);
        units.out.writeShort(MAP_SIZE);
        units.out.writeShort(0); // background
        units.out.writeShort(MAP_SIZE * MAP_SIZE); // ground cells: [-tile:13][transform:3][x:8][y:8]
        for (int y = 0; y < MAP_SIZE; y++) {
            for (int x = 0; x < MAP_SIZE; x++) {
                units.out.writeInt((-MAP_TILE << 19) | (x << 8) | y);
            }
        }
        units.out.writeShort(0); // overlay cells
        units.out.writeShort(0); // object cells
        units.out.writeByte(1); // portals: cell x, y, width, height, the side a stuck reset puts the player on (1 below), the map
        units.out.writeShort(PORTAL_X);
        units.out.writeShort(PORTAL_Y);
        units.out.writeByte(PORTAL_SIZE);
        units.out.writeByte(PORTAL_SIZE);
        units.out.writeByte(1);
        units.out.writeInt(portalMap(mapId));
        Packet layout = new Packet(); // tile definitions: id, width, height in cells
        layout.out.writeShort(1);
        layout.out.writeShort(MAP_TILE);
        layout.out.writeByte(1);
        layout.out.writeByte(1);
        Packet drops = new Packet(); // the animations on the map: the two player models of /conf/players.spr
        drops.out.writeShort(2);
        drops.out.writeShort(1);
        drops.out.writeShort(2);
        Packet objects = new Packet(); // object infos
        objects.out.writeShort(0);
        Packet triggers = new Packet(); // path graph: node spacing, no nodes (the client walks by its grid search)
        triggers.out.writeByte(8);
        triggers.out.writeByte(8);
        triggers.out.writeShort(0);
        return new byte[][] {units.bytes(), layout.bytes(), drops.bytes(), objects.bytes(), triggers.bytes()};
    }

    private void sendMap(Session session, Character c) throws IOException {
        Packet p = new Packet();
        DataOutputStream o = p.out;
        o.writeByte(1);
        o.writeUTF("");
        o.writeLong(0);
        o.writeInt(WorldModule.mapId(c));
        o.writeUTF(WorldModule.mapName(c));
        o.writeInt(1);
        o.writeByte(0);
        o.writeBoolean(false);
        o.writeBoolean(true);
        o.writeBoolean(true);
        o.writeBoolean(false);
        o.writeBoolean(true);
        o.writeByte(4);
        o.writeBoolean(false);
        o.writeBoolean(false);
        o.writeByte(2);
        o.writeShort(c.x);
        o.writeShort(c.y);
        for (byte[] section : mapSections(WorldModule.mapId(c))) {
            o.writeInt(section.length);
            o.write(section);
        }
        o.writeByte(1); // the portal's map: id, name
        o.writeInt(portalMap(WorldModule.mapId(c)));
        o.writeUTF(WorldModule.MAP_NAMES[portalMap(WorldModule.mapId(c))]);
        session.send(0x100801, p);
    }

    /** Refuses a request: the failure status and the message the client shows. */
    static void refuse(Session session, int reply, String why) throws IOException {
        Packet p = new Packet();
        p.out.writeByte(2);
        p.out.writeUTF(why);
        session.send(reply, p);
    }

    /** What the server sends of its own accord (not as an answer), a while later. */
    interface Push {
        void run() throws IOException;
    }

    /** Runs a push after ms milliseconds, in turn with the requests; a failed write to its receiver is dropped. */
    void later(long ms, Push push) {
        Thread t = new Thread(() -> {
            try {
                Thread.sleep(ms);
                synchronized (this) {
                    push.run();
                }
            } catch (InterruptedException | IOException ignored) {
            }
        }, "stand-in push");
        t.setDaemon(true);
        t.start();
    }

    /** A reply body under construction. */
    static final class Packet {
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        final DataOutputStream out = new DataOutputStream(bytes);

        byte[] bytes() {
            return bytes.toByteArray();
        }
    }
}
