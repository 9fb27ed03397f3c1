/*
 * Holds three FIFO vectors of PacketDecoder objects behind one eagerly built shared instance.
 * start schedules a QueueRunnerTask on a Timer. Callers add packets to a numbered queue, and poll
 * removes the oldest packet from one queue. stop cancels the timer and discards everything
 * pending.
 */
package unnamed;

import java.util.Timer;
import java.util.Vector;

public final class MessageQueue2 {
	private Vector[] queues;  
	private Timer timer;   
	private static MessageQueue2 instance;

	public static MessageQueue2 getInstance() {
		return instance;
	}

	static {
		instance = new MessageQueue2();
	}

	private MessageQueue2() {
		this.queues = new Vector[3];
		this.queues[0] = new Vector();
		this.queues[1] = new Vector();
		this.queues[2] = new Vector();
	}
	
	public final void start() {
        this.timer = new Timer();
        // Fixed-delay schedule with no initial delay and a 1 ms period.
        this.timer.schedule(new QueueRunnerTask(this), 0L, 1L);
	}

	public final void stop() {
		if (this.timer != null) {
			this.timer.cancel();
		}
		// A cancelled Timer cannot be rescheduled, so start always creates a new one.
		this.timer = null;
		this.queues[0].removeAllElements();
		this.queues[1].removeAllElements();
		this.queues[2].removeAllElements();
	}

	public final void enqueue(int i, PacketDecoder packet) {
		// i must be 0, 1 or 2; any other value throws ArrayIndexOutOfBoundsException.
		this.queues[i].addElement(packet);
	}

	static Vector[] getQueues(MessageQueue2 messageQueue2) {
		return messageQueue2.queues;
	}

	static PacketDecoder poll(MessageQueue2 messageQueue2, int i) {
        if (messageQueue2.queues[i].size() > 0) {
            PacketDecoder packet = (PacketDecoder)messageQueue2.queues[i].firstElement();
            // removeElement drops the first equal element, which is the one just read.
            messageQueue2.queues[i].removeElement(packet);
            return packet;
        }
        // An empty queue yields null rather than blocking.
        return null;
	}
}
