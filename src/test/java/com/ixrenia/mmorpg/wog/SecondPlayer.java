package com.ixrenia.mmorpg.wog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;

/**
 * A second, real player beside the MIDlet (one MicroEmulator runs per JVM): registers on the
 * stand-in's account server, creates a character and enters the world over TCP, and sends and reads
 * the packets that the client sends and reads.
 */
final class SecondPlayer {

    final int id;
    private final Socket socket;
    private final DataInputStream in;
    private final DataOutputStream out;

    SecondPlayer(String account, String character) throws Exception {
        // The account is registered over HTTP before the game socket is opened.
        HttpURLConnection http = (HttpURLConnection) new URL("http://127.0.0.1:" + GameDriver.server.httpPort()
                + "/wogsrv/wogserver").openConnection();
        http.setDoOutput(true);
        DataOutputStream register = new DataOutputStream(http.getOutputStream());
        register.writeInt(4097);
        register.writeUTF("");
        register.writeLong(0);
        for (String s : new String[] {"", account, "secret1", "", "", ""}) {
            register.writeUTF(s);
        }
        DataInputStream reply = new DataInputStream(http.getInputStream());
        // The fields before the user id are read and dropped; only the id is used.
        reply.readInt();
        reply.readByte();
        reply.readUTF();
        reply.readLong();
        int userId = reply.readInt();
        socket = new Socket("127.0.0.1", GameDriver.server.gamePort());
        // A 10 s read timeout, so await throws a SocketTimeoutException instead of hanging when
        // the packet never comes.
        socket.setSoTimeout(10000);
        in = new DataInputStream(socket.getInputStream());
        out = new DataOutputStream(socket.getOutputStream());
        // id is still 0 until the creation reply is read, so this request and the enter request
        // carry character id 0.
        send(0x1006, userId, 0, character, (byte) 1, (byte) 0, (byte) 1, (byte) 0);
        DataInputStream created = await(0x100601);
        created.readByte();
        created.readUTF();
        id = created.readInt();
        send(0x1008, (byte) 0, 0L, false, 0, id);
        await(0x100901);
    }

    /** Sends a request as the client frames it: length, opcode, sequence, character id, then the values. */
    void send(int opcode, Object... values) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream o = new DataOutputStream(bytes);
        // The sequence number is always 0.
        o.writeInt(opcode);
        o.writeInt(0);
        o.writeInt(id);
        // Integer writes 4 bytes, Long 8, Byte and Boolean 1 each; anything else is cast to
        // String, so any other type throws a ClassCastException.
        for (Object v : values) {
            if (v instanceof Integer) {
                o.writeInt((Integer) v);
            } else if (v instanceof Long) {
                o.writeLong((Long) v);
            } else if (v instanceof Byte) {
                o.writeByte((Byte) v);
            } else if (v instanceof Boolean) {
                o.writeBoolean((Boolean) v);
            } else {
                o.writeUTF((String) v);
            }
        }
        // The length counts the body only, not its own 4 bytes.
        out.writeInt(bytes.size());
        out.write(bytes.toByteArray());
        out.flush();
    }

    /** Reads what the server sends until a packet with that opcode comes, and returns its body. */
    DataInputStream await(int opcode) throws Exception {
        while (true) {
            // Every other packet is read and dropped; only the socket timeout ends a wait for an
            // opcode that never comes.
            byte[] frame = new byte[in.readInt()];
            in.readFully(frame);
            DataInputStream p = new DataInputStream(new ByteArrayInputStream(frame));
            p.readByte();
            int op = p.readInt();
            p.readInt();
            if (op == opcode) {
                return p;
            }
        }
    }

    /** Reads until a system line in the chat (0x203601 channel 6) with that text comes. */
    void awaitTip(String text) throws Exception {
        awaitLine(6, text);
    }

    /** Reads until a line in the chat (0x203601) on that channel with that text comes. */
    void awaitLine(int channel, String text) throws Exception {
        while (true) {
            DataInputStream p = await(0x203601);
            // The fields before the channel byte, and those between it and the text, are skipped
            // unread.
            p.readByte();
            p.readShort();
            byte on = p.readByte();
            p.readInt();
            p.readUTF();
            if (on == channel && p.readUTF().contains(text)) {
                return;
            }
        }
    }

    /** Leaves the game: the connection ends. */
    void close() throws Exception {
        socket.close();
    }
}
