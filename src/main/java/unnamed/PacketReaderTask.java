/*
 * A timer task that loops reading framed packets until stopped. Each frame has a 5-byte header (a
 * 4-byte big-endian length, then a type byte) followed by length minus 1 body bytes. The body and
 * type are queued to MessageQueue2 for decoding elsewhere. The static counters expose the progress
 * of the current read. Errors are reported to the connection unless it is closed, and end of
 * stream also stops the loop.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.InputStream;
import java.util.TimerTask;

public final class PacketReaderTask extends TimerTask {
    private InputStream input;
    private GameClient connection;
    /**
     * Length of the frame currently being read; reset to 0 once its body is complete.
     */
    public static int lastPacketLength = 0;
    public static int bytesRead = 0;
    public boolean running = true;

    PacketReaderTask(GameClient gameClient, InputStream inputStream) {
        this.connection = gameClient;
        this.input = inputStream;
        System.currentTimeMillis();
    }

    public final void run() {
        while (this.running) {
            try {
                // Returns when the connection is closed, which ends the task as well as the loop.
                if (this.connection.closed) return;
                PacketReaderTask packetReaderTask = this;
                GameClient gameClient;
                int n2;
                // header: 4-byte big-endian length followed by a 1-byte packet type
                byte[] arrby = new byte[5];
                // A single read may return fewer than 5 bytes, so reading repeats until the
                // header is complete.
                int off = 0;
                while (off < arrby.length) {
                    int got = packetReaderTask.input.read(arrby, off, arrby.length - off);
                    if (got < 0) {
                        this.running = false;
                        throw new EOFException();
                    }
                    off += got;
                }
                byte[] arrby2 = new byte[4];
                arrby2[0] = arrby[0];
                arrby2[1] = arrby[1];
                arrby2[2] = arrby[2];
                arrby2[3] = arrby[3];
                byte by2 = arrby[4];
                int n3 = 0;
                byte[] arrby3 = arrby2;
                if (arrby2 == null) {
                    throw new IllegalArgumentException("byte array is null!");
                }
                if (arrby3.length > 4) {
                    throw new IllegalArgumentException("byte array size > 4 !");
                }
                int n4 = 0;
                // Shifts each unsigned byte in. For example, bytes 00 00 01 02 give 258.
                for (n2 = 0; n2 < arrby3.length; ++n2) {
                    n4 <<= 8;
                    int n5 = arrby3[n2] & 255;
                    n4 |= n5;
                }
                n2 = n4;
                // A set top bit makes the length negative. It is reported, and the loop goes
                // straight on to read another header.
                if (n4 < 0) {
                    gameClient = packetReaderTask.connection;
                    gameClient.onError(new RuntimeException(new StringBuffer().append("\u7f51\u7edc\u4f20\u8f93\u4e2d\u51fa\u73b0\u975e\u6cd5\u6570\u636e: ").append(n2).toString()));
                    continue;
                }
                lastPacketLength = n2;
                gameClient = packetReaderTask.connection;
                // Adds length + 4, the full frame size. For example, length 10 gives 14: four
                // length bytes, one type byte and nine body bytes.
                gameClient.lastActivity = (long)(n2 + 4) + gameClient.lastActivity;
                // The length already counts the type byte, so the body is one shorter. A length of
                // 0 or 1 gives an empty body.
                --n2;
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                // Reads one byte at a time and updates bytesRead, so a partial frame's progress is
                // visible to other code.
                for (int i2 = 0; i2 < n2; ++i2) {
                    int b = packetReaderTask.input.read();
                    if (b < 0) {
                        this.running = false;
                        throw new EOFException();
                    }
                    stream.write(b);
                    bytesRead = i2 + 1;
                }
                byte[] body = stream.toByteArray();
                stream.close();
                lastPacketLength = 0;
                bytesRead = 0;
                MessageQueue2.getInstance().enqueue(by2, new PacketDecoder(body));
            }
            catch (Error error) {
                if (this.connection.closed) continue;
                this.connection.onError(new RuntimeException(error.toString()));
            }
            catch (Exception exception) {
                if (!this.connection.closed) {
                    this.connection.onError(exception);
                }
            }
        }
    }
}
