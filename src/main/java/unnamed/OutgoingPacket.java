package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import com.ixrenia.mmorpg.wog.GameState;

/**
 * Outgoing packet.
 */
public final class OutgoingPacket {
    
	/** The stream. */
	private ByteArrayOutputStream buffer = new ByteArrayOutputStream();
	
	/** The stream. */
	private DataOutputStream writer = new DataOutputStream(this.buffer);
	
	/** Sequence number of the next packet. */
	private static int sequence = 1;
	
	/**
	 * Always reads exactly nine booleans, one byte each.
	 */
	public static boolean[] readFlags(DataInputStream inputStream) throws IOException {
        boolean[] flags = new boolean[]{inputStream.readBoolean(), inputStream.readBoolean(), inputStream.readBoolean(), inputStream.readBoolean(), inputStream.readBoolean(), inputStream.readBoolean(), inputStream.readBoolean(), inputStream.readBoolean(), inputStream.readBoolean()};
    	return flags;
    }
	
	/** The last send time. This is shared between all outgoing packets. */
	public static long lastSendTime = 0;

	/**
	 * Instantiates a new outgoing packet.
	 * 
	 * @param packetType the packet type
	 */
	public OutgoingPacket(int packetType) {
		try {
			// Header is 12 bytes: type, sequence, then the low 32 bits of lastCharacterId.
			this.writer.writeInt(packetType);
			this.writer.writeInt(OutgoingPacket.sequence++);
			// An int is never above Integer.MAX_VALUE, so this never fires; the increment wraps to
			// a negative value instead.
			if(sequence > Integer.MAX_VALUE) {
			    sequence = 1;
			}
			this.writer.writeInt((int)GameState.getInstance().lastCharacterId);
        } catch (IOException ex) {
        }
    }
	
	/**
	 * Gets the stream.
	 * 
	 * @return the stream
	 */
	public final DataOutputStream stream() {
		return writer;
	}
	
    public final void send() {
        GameState.getInstance().gameClient.send(this.toBytes());
    }
	
	/**
	 * To bytes.
	 * 
	 * @return the byte[]
	 */
	public final byte[] toBytes() {
	    // Every call to toBytes counts as a send for lastSendTime, even if the bytes are never
	    // sent.
	    lastSendTime = System.currentTimeMillis();
		return this.buffer.toByteArray();
	}
	
	/**
	 * Close.
	 */
	public final void close() {
		try {
			this.writer.close();
		} catch (IOException ex) {
		}
		// The fields are nulled, so stream() returns null afterwards and toBytes throws.
		this.writer = null;
		try {
			this.buffer.close();
		} catch (IOException ex) {
		}
		this.buffer = null;
	}
}
