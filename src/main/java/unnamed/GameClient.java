/*
 * Owns a socket connection to a game server and the worker pieces around it. Callers construct it
 * with host and port, set a listener, call connect to open the socket and its streams, and then
 * call startThreads. startThreads schedules a StreamWriterTask on a timer and starts a
 * PacketReaderTask thread on the input stream. send only queues bytes in writeBuffer; nothing in
 * this class writes them to the socket directly. disconnect tears everything down and is also
 * reached through onError.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Timer;

import javax.microedition.io.Connector;
import javax.microedition.io.SocketConnection;

public final class GameClient {
    private InputStream input;
    private OutputStream output;
    private String host = "203.0.113.10";
    private int port = 120;
    private SocketConnection socket;
    private ErrorListener listener;

    /**
     * Starts true, but the constructor sets it to false; disconnect sets it true again, which
     * silences onError's listener call.
     */
    boolean closed = true;
    private Timer heartbeatTimer;
    private PacketReaderTask reader;
    /**
     * Reset to 0 on connect; this class never updates it otherwise.
     */
    public long lastActivity;
    ByteQueue writeBuffer;

    public GameClient(String host, int port) {
        this.lastActivity = 0L;
        this.writeBuffer = new ByteQueue();
        this.host = host;
        this.port = port;
        this.closed = false;
    }

    public final void setListener(ErrorListener listener) {
        this.listener = listener;
    }

    public final void send(byte[] data) {
        this.writeBuffer.add(data);
    }

    /**
     * On failure the IOException goes to listener.onFatal, so setListener must be called before
     * connect.
     */
    public final boolean connect() {
        this.lastActivity = 0L;
        System.currentTimeMillis();

        try {
            this.socket = (SocketConnection)Connector.open("socket://" + this.host + ":" + this.port);
            this.socket.setSocketOption((byte)0, 0);
            this.input = this.socket.openInputStream();
            this.output = this.socket.openOutputStream();
            return true;
        } catch (IOException e) {
            this.listener.onFatal(e);
            return false;
        }
    }

    /**
     * Reports the error to the listener only while the connection is open, then always
     * disconnects; once closed, later errors from the reader or writer are not reported.
     */
    final void onError(Exception e) {
        if (this.listener != null) {
            if (!this.closed) {
                this.listener.onError(e);
            }
        }
        this.disconnect();
    }

    public static void closeOutput(OutputStream outputStream) {
        try {
            if (outputStream != null) {
                outputStream.close();
            }
        }
        catch (IOException e) {
            new StringBuffer().append("failse to close outputStream:").append(e).toString();
        }
    }

    public static void closeInput(InputStream inputStream) {
        try {
            if (inputStream != null) {
                inputStream.close();
            }
        }
        catch (IOException e) {
            new StringBuffer().append("failse to close inputStream:").append(e).toString();
        }
    }

    /**
     * Sets closed first so errors raised while the workers stop are not reported. It then drops
     * queued sends, stops the message queue, cancels the timer and signals the reader through its
     * running flag before closing the streams and socket. Each reference is nulled afterwards.
     */
    public final void disconnect() {
        this.closed = true;
        this.writeBuffer.clear();
        unnamed.MessageQueue2.getInstance().stop();
        if (this.heartbeatTimer != null) {
            this.heartbeatTimer.cancel();
        }

        this.closed = true;
        if (this.reader != null) {
            this.reader.running = false;
        }

        this.heartbeatTimer = null;
        this.reader = null;
        closeInput(this.input);
        this.input = null;
        closeOutput(this.output);
        this.output = null;
        SocketConnection connection = this.socket;

        try {
            if (connection != null) {
                connection.close();
            }
        } catch (IOException e) {
            new StringBuffer().append("failse to close socket:").append(e).toString();
        }

        this.socket = null;
    }

    /**
     * Requires a successful connect first, because both tasks capture the current input and output
     * streams. The writer first runs after 150 ms and then every 200 ms.
     */
    public final void startThreads() {
        this.heartbeatTimer = new Timer();
        this.heartbeatTimer.schedule(new StreamWriterTask(this, this.output), 150L, 200L);
        this.reader = new PacketReaderTask(this, this.input);
        (new Thread(this.reader)).start();
        unnamed.MessageQueue2.getInstance().start();
    }


}
