package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.OutputStream;
import java.util.TimerTask;

/**
 * Sends outgoing packets by simply framing the message (as a length prefixed
 * byte array packet) and then sending that packet.
 *
 */
public final class StreamWriterTask extends TimerTask {
	private GameClient owner;
	private OutputStream output;

	public StreamWriterTask(GameClient owner, OutputStream output) {
		this.owner = owner;
		this.output = output;
	}

	/**
	 * Method overridden from <code>TimerTask</code> to execute
	 * the process.
	 */

	public final void run() {
		// Nothing is dequeued once the client is closed, so packets left in the send queue stay
		// there.
		if (owner.closed)
			return;

		byte[] data = owner.writeBuffer.poll();

		if (data == null)
			return;

		try {
			// Frame the message with its length.
			ByteArrayOutputStream buffer = new ByteArrayOutputStream();
			DataOutputStream frameStream = new DataOutputStream(buffer);
			// Frame layout is a 4-byte big-endian length followed by the payload, so a 10-byte
			// message goes out as 14 bytes.
			frameStream.writeInt(data.length);
			frameStream.write(data, 0, data.length);
			byte[] frame = buffer.toByteArray();
			frameStream.close();
			buffer.close();

			// The whole frame is written in one call so the length and the payload cannot be split
			// by another writer on this stream.
			this.output.write(frame, 0, frame.length);
			this.output.flush();

			// Reads the first two ints of the message that was sent.
			DataInputStream sentStream = new DataInputStream(new ByteArrayInputStream(data));
			// Throws if the payload is shorter than 8 bytes; that lands in the catch below after
			// the frame has already been sent.
			sentStream.readInt();
			sentStream.readInt();
		}
		catch (Exception ex) {
			// Errors raised while closing are dropped so a shutdown does not report its own stream
			// failures.
			if (!owner.closed) {
				owner.onError(ex);
			}
		}
		catch (Error err) {
			if (!owner.closed) {
				// Errors are wrapped so handleError only ever receives an exception.
				owner.onError(new RuntimeException(err.toString()));
			}
		}
	}
}
