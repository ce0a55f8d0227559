package ej.microui;

import ej.error.Message;
import ej.microui.err.MicroUIErrorMessages;

/**
 * This class can be used to receive {@link ej.microui.Pump} events.<br>
 * Events added to this pump are stored in a FIFO order, and you can read them
 * using <code>read()</code> method.
 * 
 */
public abstract class FIFOPump extends Pump implements Listener {
	/**
	 * Monitor in read.
	 */
	public final Object readMonitor;
	/**
	 * Monitor in write.
	 */
	public final Object writeMonitor;
	/**
	 * Next event to read.
	 */
	public int ptrBegin;
	/**
	 * Next free element to fill.
	 */
	public int ptrEnd;
	/**
	 * Events queue.
	 */
	public int[] eventsQueue;
	/**
	 * Length of events queue: capacity + 1, one slot stays empty to tell a
	 * full queue from an empty one.
	 */
	public int eventQueueLength;

	/**
	 * Creates a new instance of <code>FifoPump</code> with a default init size
	 * of five.
	 */
	public FIFOPump() {
		// The default capacity is five events, stored in an array of six.
		this(5);
	}

	/**
	 * Creates a new instance of <code>FifoPump</code> with an arbitrary init
	 * size.
	 * 
	 * @param eventsQueueInitSize
	 *            the initial size of queue.
	 */
	public FIFOPump(int eventsQueueInitSize) {

		this.readMonitor = new Object();
		this.writeMonitor = new Object();
		/*
		 * A non null size is needed.
		 */
		if (eventsQueueInitSize <= 0) {
			// A capacity of zero or less is rejected.
			throw new IllegalArgumentException(Message.at(new MicroUIErrorMessages(), MicroUIErrorMessages.NegativeFIFOSize));
		}
		/*
		 * One uses this position to know whether queue is full or not.
		 */
		eventQueueLength = eventsQueueInitSize + 1;
		eventsQueue = new int[eventQueueLength];
	}

	/**
	 * Returns the max size.<br>
	 * A size of -1 means that the size is unlimited.<br>
	 * Default implementation returns -1.
	 * 
	 * @return the maximum size that this FIFO can contain.
	 */
	public int getMaxSize() {
		return -1;
	}

	/**
	 * What to do on new event on full buffer. Default policy is to drop the
	 * older event.
	 * 
	 * @return <code>true</code> to drop the new event on full buffer, and
	 *         <code>false</code> to drop the older event on full buffer.
	 */
	public boolean dropOnFull() {
		return false;
	}

	/**
	 * Reads the next event.
	 * <p>
	 * If there is an event to read, this method returns it immediately.
	 * Otherwise, it will block until the write of a new event.
	 * 
	 * @return the read event, or -1 if interrupted while waiting.
	 */
	public int read() {

		synchronized (readMonitor) {
			// Equal pointers mean the queue is empty. The condition is tested again after every
			// wake-up.
			while (ptrBegin == ptrEnd) {
				/*
				 * Wait until a new event to read or an interruption. It
				 * protects the couple operations:
				 * 
				 * read the content of ptrBegin and increase it
				 */
				try {
					// wait releases readMonitor, so addNewEvent can take it, store an event and
					// notify.
					readMonitor.wait();
				} catch (InterruptedException e) {
					/*
					 * When interrupted, ptrBegin is not incremented.
					 */
					return -1;
				}
			}// while()
			int value = getNextEventToRead();
			// The index wraps around; with length 6, ptrBegin 5 becomes 0.
			ptrBegin = (ptrBegin + 1) % eventQueueLength;
			return value;
		}// synchronized
	}

	/**
	 * Computes and prints the free length before buffer is full.
	 * 
	 */
	protected void getFreeLength() {
		int i;

		// The result is printed, not returned.
		if (ptrBegin <= ptrEnd) {
			i = getMaxSize() - (ptrEnd - ptrBegin);
		} else {
			i = getMaxSize() - (ptrEnd + eventQueueLength - ptrBegin);
		}
		System.out.println(i);

	}

	/**
	 * Writes a new event.<br>
	 * When the queue is full, it grows up to the maximum size. When the
	 * maximum size is reached, <code>full(data)</code> is called instead.
	 * 
	 * @param data
	 *            the data to be written.
	 */
	public void performAction(int data) {

		synchronized (writeMonitor) {
			// The queue is full when advancing ptrEnd would land on ptrBegin, for example length 6
			// with ptrBegin 0 and ptrEnd 5.
			if ((ptrEnd + 1) % eventQueueLength == ptrBegin) {
				// Queue is full...queue resize is expected...
				int maxSize = getMaxSize();
				// Growth doubles the length, capped at max size + 1. With getMaxSize() 10 the cap
				// is 11: length 6 goes to 11 (12 would exceed it), and the next full queue calls
				// full().
				if (maxSize != -1) {
					// The +1 turns an event count into an array length that includes the spare
					// slot.
					maxSize++;
					// A limit below the current length never shrinks the queue; it counts as
					// already reached.
					if (maxSize < eventQueueLength) {
						maxSize = eventQueueLength;
					}
					if (eventQueueLength == maxSize) {
						// Size limit reached...
						full(data);
						// full() runs while writeMonitor is still held.
						return;
					} else if ((eventQueueLength << 1) > maxSize) {
						// Next size is too big : force upper bound
						eventQueueLength = maxSize;
					} else {
						// Just increase size
						eventQueueLength <<= 1;
					}
				} else {
					// No limit...just increase size
					eventQueueLength <<= 1;
				}
				// This must follow the update of eventQueueLength, because the new array is sized
				// from that field.
				increaseEventsQueueSize();
			}
			// addNewEvent takes readMonitor inside writeMonitor. read() takes only readMonitor, so
			// locks are always taken in the order writeMonitor, then readMonitor.
			addNewEvent(data);
		}
	}

	/**
	 * What to do on a new event when the FIFO is full.<br>
	 * Default implementation drops the oldest event and stores the new one,
	 * or drops the new event if <code>dropOnFull()</code> returns
	 * <code>true</code>.
	 * 
	 * @param event
	 *            the new event.
	 */
	public void full(int event) {
		// Dropping the oldest event first frees the slot the new event then fills.
		if (!dropOnFull()) {
			fifoDropOldestEvent();
			addNewEvent(event);
		} else {
			fifoDropNewEvent();
		}
	}

	/**
	 * Drops the oldest event of the queue.
	 */
	public void fifoDropOldestEvent() {
		// Assumes a non-empty queue. On an empty queue ptrBegin would move past ptrEnd.
		ptrBegin = (ptrBegin + 1) % eventQueueLength;
	}

	/**
	 * Called when the new event is dropped. Default implementation does
	 * nothing.
	 */
	public void fifoDropNewEvent() {

	}

	/**
	 * Called when the watchdog stopped the processing of an event. Default implementation logs the
	 * exception.
	 * 
	 * @param e
	 *            the exception raised by the watchdog.
	 * @param event
	 *            the event being processed.
	 */
	protected void handleWatchDog(WatchdogException e, int event) {
		MicroUI.MicroUI.errorLog(e);
	}

	/**
	 * Adds a new event by using the action performed on a {@link Pump}
	 * listener.
	 * 
	 * @param event
	 *            the event to add.
	 * @param source
	 *            ignored.
	 */

	public void performAction(int event, Object source) {
		// The object argument is discarded; only the int is queued.
		performAction(event);
	}

	/**
	 * Default implementation of this method does nothing.
	 */

	public void performAction() {

	}

	/**
	 * @see ej.microui.Pump#stop()
	 */

	public void stop() {
		super.stop();
		// If thread is blocked in read(), the interrupt ends the wait and read() returns -1.
		thread.interrupt();
	}

	/**
	 * Gets next event to give when calling <code>read()</code>.
	 * 
	 * @return the next event to read.
	 */
	public int getNextEventToRead() {
		return eventsQueue[ptrBegin];
	}

	/**
	 * Fills the first empty slot of the queue available with the given event.
	 * 
	 * @param event
	 *            the event to store.
	 */
	protected void addNewEvent(int event) {

		synchronized (readMonitor) {
			// The caller must already have ensured a free slot at ptrEnd.
			eventsQueue[ptrEnd] = event;
			ptrEnd = (ptrEnd + 1) % eventQueueLength;
			// One event was added, so waking one reader is enough.
			readMonitor.notify();
		}
	}

	/**
	 * Resizes the event queue to <code>eventQueueLength</code> and reinits the
	 * pointers.
	 */
	protected void increaseEventsQueueSize() {

		synchronized (readMonitor) {
			int[] oldEventsQueue = eventsQueue;
			eventsQueue = new int[eventQueueLength];
			// Equal pointers (an empty queue) copy nothing, and both pointers stay valid indexes
			// in the larger array.
			if (ptrBegin < ptrEnd) {
				// Valid events are stored continuously between
				// ptrBegin and ptrEnd:
				// just copy them
				int length = ptrEnd - ptrBegin;
				System.arraycopy(oldEventsQueue, ptrBegin, eventsQueue, 0, length);
				ptrBegin = 0;
				ptrEnd = length;
			} else if (ptrBegin > ptrEnd) {
				// Valid events are stored continuously between
				// ptrBegin and the end of old array
				// Valid events are stored continuously between
				// the begin of old array and ptrEnd
				int beforeEndLength = oldEventsQueue.length - ptrBegin;
				// copy events between ptrBegin and end of old array
				System.arraycopy(oldEventsQueue, ptrBegin, eventsQueue, 0, beforeEndLength);
				// copy events between start of old array and ptrEnd
				System.arraycopy(oldEventsQueue, 0, eventsQueue, beforeEndLength, ptrEnd);
				ptrBegin = 0;
				// Example: old length 6, ptrBegin 4, ptrEnd 3. Events 4 and 5 move to positions 0
				// and 1, events 0 to 2 move to positions 2 to 4, and ptrEnd becomes 5.
				ptrEnd += beforeEndLength;
			}
		}
	}

	/**
	 * Returns the FIFO Pump name.
	 * <p>
	 * This name is "FIFOpmp".
	 * 
	 * @return "FIFOpmp".
	 */
	public String getName() {
		return "FIFOpmp";
	}

}
