/*
 * Handles two packet ids and ignores all others. The first parses a scene payload into GameState
 * after DialogManager.readMessage accepts it: an optional background image, two ints, a scene name
 * and a list of LabelItems appended to eventQueue. It then pushes RechargeScreen. The second
 * closes that screen. For both ids, clearTimeout runs on every exit: after success, after a
 * swallowed IOException, and before any other throwable is rethrown.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

import com.ixrenia.mmorpg.wog.DialogManager;
import com.ixrenia.mmorpg.wog.GameState;

public final class SceneDataReader extends PacketHandler {
    public final void handle(DataInputStream stream) {
        if (this.packetId == 2184449) {
            DataInputStream input = stream;
            try {
                if (DialogManager.readMessage(input, null)) {
                    // The image arrives length-prefixed. A zero length skips createImage and keeps
                    // the earlier backgroundImage.
                    byte[] cbuffer = readBytes(input, input.readInt());
                    if (cbuffer.length > 0) {
                        GameState.getInstance().backgroundImage = Image.createImage(cbuffer, 0, cbuffer.length);
                    }
                    GameState.getInstance().pendingEvents = input.readInt();
                    GameState.getInstance().selectedSlot = input.readInt();
                    GameState.getInstance().sceneName = input.readUTF();
                    // The entry count is a byte, so a negative value adds no entries.
                    byte elapsed = input.readByte();
                    for (byte b = 0; b < elapsed; b = (byte) (b + 1)) {
                        LabelItem command = new LabelItem();
                        command.index = input.readInt();
                        command.label = input.readUTF();
                        command.description = input.readUTF();
                        byte countLength = input.readByte();
                        // A negative count is turned into an IOException, so it takes the same
                        // path as a short read instead of failing in the array allocation.
                        if (countLength < 0) {
                            throw new IOException();
                        }
                        command.counts = new int[countLength];
                        for (byte b2 = 0; b2 < command.counts.length; b2 = (byte) (b2 + 1)) {
                            command.counts[b2] = input.readInt();
                        }
                        // This handler only appends to eventQueue and never clears it.
                        GameState.getInstance().eventQueue.addElement(command);
                    }
                    // The screen is pushed only after the whole payload has parsed. An IOException
                    // partway skips it, though fields already set keep their new values.
                    ScreenManager.getInstance().pushScreen(RechargeScreen.getInstance());
                }
            } catch (IOException e) {
                DialogManager.getInstance().clearTimeout();
                return;
            } catch (Throwable th) {
                DialogManager.getInstance().clearTimeout();
                throw th;
            }
            DialogManager.getInstance().clearTimeout();
        } else if (this.packetId == 2184705) {
            DataInputStream input = stream;
            try {
                if (DialogManager.readMessage(input, null)) {
                    RechargeScreen.getInstance().destroy();
                }
            } catch (IOException e2) {
                DialogManager.getInstance().clearTimeout();
                return;
            } catch (Throwable th2) {
                DialogManager.getInstance().clearTimeout();
                throw th2;
            }
            DialogManager.getInstance().clearTimeout();
        }
    }

    /**
     * Reads exactly length bytes in chunks of at most 4096, so a large declared length does not
     * allocate one big buffer up front. For example, 10000 reads as 4096, 4096 and 1808. A length
     * of 0 returns an empty array, a negative length throws, and readFully throws if the stream
     * ends early.
     */
    private static byte[] readBytes(DataInputStream input, int length) throws IOException {
        if (length < 0) {
            throw new IOException();
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream(Math.min(length, 4096));
        byte[] chunk = new byte[Math.min(length, 4096)];
        int remaining = length;
        while (remaining > 0) {
            int n = Math.min(remaining, chunk.length);
            input.readFully(chunk, 0, n);
            out.write(chunk, 0, n);
            remaining -= n;
        }
        return out.toByteArray();
    }
}
