/*
 * Keeps byte-array packets first in, first out: add appends, poll removes the oldest or returns
 * null when empty, clear empties everything.
 */
package unnamed;

import java.util.Vector;

public class ByteQueue {
	private Vector queue = new Vector();
	public void clear()
	{
		synchronized(this.queue)
		{
		this.queue.removeAllElements();
		this.queue.notify();
		}
	}
	public void add(byte[] packet)
	{
		
		this.queue.addElement(packet);
	}

	public byte[] poll()
	{
		if(this.queue.size()==0)
		{
			return null;
		}
		byte[] packet=(byte[])this.queue.firstElement();
		this.queue.removeElementAt(0);
		return packet;
	}
}
