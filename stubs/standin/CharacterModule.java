// Part of the stand-in for the game's server (not the real server): the character requests
// (attributes, PK mode and stat points, spells, technology, crafting, titles, chronicle, envoy,
// mount, online and offline rewards), answered in the layouts that the client's handlers read.
package standin;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

final class CharacterModule implements StandInServer.Module {

    /** What the stand-in remembers of one character's attributes. */
    static final class Sheet {
        byte pkMode = 0;
        int freePoints = 5;
        final byte[] attrIds = {8, 9, 10, 11, 12};
        final int[] attrValues = {10, 10, 10, 10, 10};
        int spent = 0;
    }

    private final Map<Integer, Sheet> sheets = new HashMap<Integer, Sheet>();

    private Sheet sheet(int characterId) {
        Sheet s = sheets.get(characterId);
        if (s == null) {
            s = new Sheet();
            sheets.put(characterId, s);
        }
        return s;
    }

    public boolean answer(StandInServer server, StandInServer.Session session, int opcode, int characterId, DataInputStream in) throws IOException {
        switch (opcode) {
            case 8339:
                profile(session, characterId, in.readInt(), in.readByte(), in.readBoolean());
                return true;
            case 8341: { // save stat points: count, then attribute id and added points
                Sheet s = sheet(characterId);
                int n = in.readByte();
                int total = 0;
                int[] add = new int[s.attrIds.length];
                for (int i = 0; i < n; i++) {
                    byte id = in.readByte();
                    int v = in.readInt();
                    for (int k = 0; k < s.attrIds.length; k++) {
                        if (s.attrIds[k] == id && v > 0) {
                            add[k] = v;
                            total += v;
                        }
                    }
                }
                if (total == 0 || total > s.freePoints) {
                    stats(session, 8341, s, total == 0 ? "您还没有分配潜力点" : "潜力点不足");
                } else {
                    for (int k = 0; k < add.length; k++) {
                        s.attrValues[k] += add[k];
                    }
                    s.freePoints -= total;
                    s.spent += total;
                    stats(session, 8341, s, "");
                }
                return true;
            }
            case 8343: { // reset stat points
                Sheet s = sheet(characterId);
                for (int k = 0; k < s.attrValues.length; k++) {
                    s.attrValues[k] = 10;
                }
                s.freePoints += s.spent;
                s.spent = 0;
                stats(session, 8343, s, "潜力点已重置");
                return true;
            }
            case 8465: { // PK mode
                Sheet s = sheet(characterId);
                s.pkMode = in.readByte();
                StandInServer.Packet p = new StandInServer.Packet();
                p.out.writeByte(1);
                p.out.writeUTF("");
                p.out.writeByte(s.pkMode);
                p.out.writeBoolean(false);
                for (int i = 0; i < 9; i++) {
                    p.out.writeBoolean(false);
                }
                session.send(8465 * 256 + 1, p);
                return true;
            }
            default:
                return false;
        }
    }

    private void profile(StandInServer.Session session, int characterId, int playerId, byte page, boolean withLook) throws IOException {
        StandInServer.Character c = session.character;
        Sheet s = sheet(characterId);
        StandInServer.Packet p = new StandInServer.Packet();
        DataOutputStream o = p.out;
        o.writeByte(1);
        o.writeUTF("");
        o.writeInt(playerId);
        o.writeByte(page);
        o.writeBoolean(withLook);
        if (withLook) {
            o.writeByte(0);
            o.writeByte(0);
            o.writeByte(c.job - 1);
            o.writeByte(0);
            o.writeShort(c.level);
            o.writeByte(0); // no equipment
            o.writeBoolean(false);
            o.writeByte(0);
        }
        if (page == 0) {
            o.writeByte(s.pkMode);
            o.writeByte(c.camp);
            o.writeByte(c.job);
            o.writeByte(c.gender);
            o.writeByte(c.zodiac);
            o.writeShort(c.level);
            o.writeInt(10);
            o.writeInt(100);
            o.writeInt(5);
            o.writeInt(60);
            o.writeInt(0);
            o.writeInt(0);
            o.writeInt(0); // no title
            o.writeInt(0); // unmarried
            o.writeByte(0);
            o.writeInt(0); // no master
            o.writeInt(0); // no guild
        } else if (page == 1) {
            o.writeInt(100);
            o.writeInt(100);
            o.writeInt(50);
            o.writeInt(50);
            attributes(o, s);
            o.writeInt(c.money);
            o.writeInt(1);
            o.writeBoolean(false);
            o.writeInt(s.freePoints);
        } else {
            o.writeByte(0);
        }
        session.send(8339 * 256 + 1, p);
    }

    /** The attribute rows and the derived attack values (the stat panel's layout). */
    private static void attributes(DataOutputStream o, Sheet s) throws IOException {
        o.writeByte(s.attrIds.length);
        for (int i = 0; i < s.attrIds.length; i++) {
            o.writeByte(s.attrIds[i]);
            o.writeInt(s.attrValues[i]);
        }
        // derived values: attack and magic from strength and intellect, the rest fixed
        int[] derived = {s.attrValues[0] * 2, s.attrValues[2] * 2, 50, 20, 10, 5, 5, 5, 30, 30, 10, 10};
        o.writeByte(derived.length);
        for (int i = 0; i < derived.length; i++) {
            o.writeByte(13 + i);
            o.writeInt(derived[i]);
            o.writeByte(0);
        }
    }

    /** The stat panel after a save or reset: message, vitals, free points and attributes. */
    private static void stats(StandInServer.Session session, int request, Sheet s, String refusal) throws IOException {
        StandInServer.Packet p = new StandInServer.Packet();
        DataOutputStream o = p.out;
        boolean ok = refusal.length() == 0 || request == 8343;
        o.writeByte(ok ? 1 : 2);
        o.writeUTF(refusal);
        if (ok) {
            o.writeInt(100);
            o.writeInt(100);
            o.writeInt(50);
            o.writeInt(50);
            o.writeBoolean(false);
            o.writeInt(s.freePoints);
            attributes(o, s);
        }
        session.send(request == 8341 ? 2135297 : 2135809, p);
    }
}
