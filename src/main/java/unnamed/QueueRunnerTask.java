/*
 * A TimerTask that, on each run, decodes at most one entry from its owner's three queues. It
 * checks index 0 first, then 1, then 2, so lower indexes take priority.
 */
package unnamed;

import java.util.TimerTask;

final class QueueRunnerTask
 extends TimerTask {
  private final MessageQueue2 owner;

  /**
   * The byte argument is ignored; the package-level constructor at the end delegates here.
   */
  private QueueRunnerTask(MessageQueue2 owner, byte dummy) {
    this.owner = owner;
  }

  // decodes one entry from the first non-empty queue
  public final void run() {
    if (MessageQueue2.getQueues(this.owner)[0].size() > 0) {
      PacketDecoder decoder = MessageQueue2.poll(this.owner, 0);
      decoder.decode();
      
    } else if (MessageQueue2.getQueues(this.owner)[1].size() > 0) {
      PacketDecoder decoder = MessageQueue2.poll(this.owner, 1);
      decoder.decode();
      
    } else if (MessageQueue2.getQueues(this.owner)[2].size() > 0) {
      PacketDecoder decoder = MessageQueue2.poll(this.owner, 2);
      decoder.decode();
    } 
  }

  QueueRunnerTask(MessageQueue2 owner) {
    this(owner, (byte) 0);
  }
}
