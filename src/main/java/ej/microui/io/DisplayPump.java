package ej.microui.io;

import ej.microui.Event;
import ej.microui.FIFOPump;
import ej.microui.MicroUI;
import ej.microui.Watchdog;
import ej.microui.WatchdogException;

/**
 * This class implements a queue appropriated for user event listening. The queue
 * has a maximum capacity. If the maximum is reach an OutOfEventsException is thrown.
 *
 */
public class DisplayPump  extends FIFOPump{
	
	/* Reference Object to Display Pump */
	public final Display display;

	/* Monitors the execution time of each event */
	public final Watchdog watchdog;
	
	/* Event queue can only hold a certain number of elements */
	public final int maxSize;
	
	/* Events are queued or not on queue fulfillment */
	public final boolean dropOnFull;

	/*
	 * ===================================================================================================================================================
	 * Section for the Displayable Events which can have more data
	 * ===================================================================================================================================================
	 */

	/** The Event Data monitor. */
	private Object eventsDataMonitor;

	/** The Events data array. */
	private Object[] eventsData;

	/** The next Events data free index. */
	private int nextEventsDataIndex;
	
	/* Set when a writer waits for free space in the queue */
	public boolean full;

	/**
	 * Builds an instance of <code>DisplayPump</code>.
	 * @param maxSize Maximum number of events.
	 * @param maxTime Maximum time to process each events.
	 * @param display Display Pump owner.
	 * @param dropOnFull Events are queued or not on queue fulfillment.
	 */
	public DisplayPump(Display display, int maxSize, long maxTime, boolean dropOnFull) {
		// The watchdog is bound to this.thread, provided by the superclass, with maxTime as the
		// limit for each event.
		super();
		this.watchdog = Watchdog.getWatchdog(this.thread, maxTime);
		this.display=display;
		this.maxSize=maxSize;
		this.dropOnFull = dropOnFull;
		// Event data starts with two slots; storeEventData doubles the array only when no slot is
		// free.
		this.eventsData = new Object[2];
		this.eventsDataMonitor =  new Object();
	}

	/**
	 * Reads the next event and wakes up a waiting writer once the queue
	 * is below three quarters of its maximum size.
	 */
	@Override
	public int read() {
		// The event is taken first, so the size check below already counts its removal.
		int event = super.read();
		// This unlocked check keeps the common path lock-free; it is repeated under writeMonitor
		// before full is cleared.
		if (this.full) {
			synchronized (writeMonitor) {
				if (this.full) {
					this.full = false;
					int maxSize = getMaxSize();
					// This is the number of queued events in the ring buffer, including the
					// wrapped case where ptrEnd is behind ptrBegin.
					int size = ptrBegin <= ptrEnd ? (ptrEnd - ptrBegin) : (ptrEnd + eventQueueLength - ptrBegin);
					// Writers are woken only below three quarters of maxSize, e.g. maxSize 100
					// gives 100 - 25 = 75.
					if (size < maxSize - (maxSize >> 2)) {
						writeMonitor.notify();
					}
				}
			}
		}
		return event;
	}
	
	@Override
	public int getMaxSize() {
		return maxSize;
	}
	
	@Override
	public boolean dropOnFull() {
		return dropOnFull;
	}

	@Override
	public void run() {
		try {
			// The watchdog is stopped however the pump loop ends.
			super.run();
		} finally {
			watchdog.stop();
		}
	}
		
	// ===========================================================================

	/**
	 * Send event to the pump.
	 * @throws OutOfEventsException on queue fulfillment.
	 */
	@Override
	public void performAction(int event) {
		
		// The event is produced by the DisplayPump thread. It is not a generated event but can come from a displayable.
		if(display.pump.thread==Thread.currentThread()) {
			// Events produced on the pump thread itself are queued without waiting, because
			// blocking here would stall the only thread that empties the queue.
			super.performAction(event);
			return;
		}
		
		// The queue is not fulfilled then add the event.
		if(eventQueueLength<maxSize) {
			// When eventQueueLength is below maxSize, the event goes straight to the superclass
			// without the waiting logic.
			super.performAction(event);
			return;
		}
		
		/* Check Queue Full. If not add the element to the queue */		
		int attempts=0;
		// This is a snapshot of the read pointer; the wait loop ends as soon as the reader moves
		// ptrBegin past it.
		int ptrB = this.ptrBegin;
		while(true) {
			
			synchronized (writeMonitor) {
				// This is the queued count measured from the snapshot, wrapping around the ring
				// when ptrEnd is behind it.
				int size = ptrEnd>=ptrB ? (ptrEnd - ptrB) : (eventQueueLength - (ptrB-ptrEnd));
				// Within 10 slots of eventQueueLength the writer waits instead of adding.
				if(size+10 > eventQueueLength ) {
					// synchronized send mode: wait for the pump to consume events
					while(ptrB == this.ptrBegin) {
						
						// This tells read() that a writer is waiting, so it notifies writeMonitor
						// once the queue drains.
						this.full=true;
						try {
							// Each round waits at most 100 ms; since ++attempts > 10 ends the loop, a
							// writer gives up after eleven rounds, about 1.1 seconds.
							writeMonitor.wait(100);
						} catch(InterruptedException e){
							// This restores the interrupt flag so callers can still see it; the
							// wait continues.
							Thread.currentThread().interrupt();
						}
						
						if(++attempts>10) {
							throw new OutOfEventsException();
						}				
					}
				}
			}
			
			try {
				// The superclass may still reject the event; retries share attempts with the waits
				// above, so both together are limited.
				super.performAction(event);
				return;
			}
			catch(OutOfEventsException e) {
				if(++attempts>10) {
					throw new OutOfEventsException();
				}
			}
		}
	}

	/**
	 * Called when the queue is full.
	 * @param event
	 * @throws OutOfEventsException always.
	 */
	public void full(int event) {
		// This always throws, whatever dropOnFull says.
		throw new OutOfEventsException();
	}

	// ===========================================================================

	protected void addDisplayableEvent(Displayable displayable, int system, int action) {		
		// The last-event check and the send share writeMonitor, so no other writer can append
		// between them and defeat the merge.
		synchronized(this.writeMonitor) {			
			// Check the state in the EventQueue and compare with the event to send.
			final int eventFinalId = createEvent(system, action);
			if (needToAddNewEvent(displayable, system, action)) {
				sendDisplayEventWithEventData(eventFinalId, displayable);
			}
			else {
				displayDropEvent(eventFinalId);
			}
		}
	}

	/**
	 * Add a PaintPart event.
	 *
	 * @param v
	 * @param x
	 * @param y
	 * @param width
	 * @param height
	 */
	public void addViewPaintPartEvent(ComponentView v, int x, int y, int width, int height) {
		synchronized(this.writeMonitor) {
			// 0x220000 is the paint-part id that needToAddViewPaintPartEvent recognises as subtype
			// 0x20000 when it is the last queued event.
			final int eventFinalId = createViewPaintPartEvent();
			if (needToAddViewPaintPartEvent(v, x, y, width, height)) {
				sendDisplayEventWithEventData(eventFinalId, new RepaintView(v, x, y, width,  height));
			}
			else {
				displayDropEvent(eventFinalId);
			}
		}
	}

	/**
	 * Add a Paint All event to the EventQueue of view.
	 *
	 * @param v the view.
	 */
	public void addViewPaintAllEvent(ComponentView v) {
		synchronized(this.writeMonitor) {
			// 0x210000 is the paint-all id, seen as subtype 0x10000 by the merge checks.
			int eventFinalId = createPaintAllViewEvent();
			// Check the state in the EventQueue and compare with the event to send.
			if (needToAddPaintAllEvent(v)) {
				sendDisplayEventWithEventData(eventFinalId, v);
			}
			else {
				displayDropEvent(eventFinalId);
			}
		}
	}

	/**
	 * Add Paint All From event to the EventQueue.
	 *
	 * @param v the view.
	 * @param x
	 * @param y
	 * @param width
	 * @param height
	 */
	public void addPaintAllFromEvent(ComponentView v, int x, int y, int width, int height) {
		synchronized(this.writeMonitor) {
			// This uses 0x240000 and skips the merge check, so every call queues its own event.
			int eventFinalId = 0x240000;
			sendDisplayEventWithEventData(eventFinalId, new RepaintView(v, x, y, width, height));
		}
	}

	// ===========================================================================
	// ===========================================================================
	// Events Data Section.
	// ===========================================================================
	// ===========================================================================
	/**
	 * The Event Data is used to send data with the Display Event.
	 * @param index The event data index.
	 * @param remove true to clear the stored data.
	 * @return the event data associated when the index.
	 */
	public Object getEventData(int index, boolean remove) {
		Object data;
		synchronized(this.eventsDataMonitor) {
			// The index is the low 16 bits of the display event that carried the data.
			data=this.eventsData[index];
			if (remove) {
				this.eventsData[index]=null;
			}
		}
		return data;
	}

	// ===========================================================================

	/**
	 * Send a Display Event with the specific event data..
	 *
	 * @param eventFinalId
	 * @param data
	 */
	protected void sendDisplayEventWithEventData(int eventFinalId, Object data) {
		// Data is stored before the event is queued, so the slot is filled by the time the pump
		// reads the event.
		int itemPosition = storeEventData(data);
		// Send the Display Event.
		int event = buildFullEvent(eventFinalId, itemPosition);
		performAction(event);
	}

	/**
	 * Store the event data in the default event data queue.
	 *
	 * @param data the Event Data to be stored.
	 * @return the position in the queue.
	 */
	private int storeEventData(Object data) {
		int itemPosition;
		synchronized (this.eventsDataMonitor) {
			// First of all check if the queue is full. If it is, then expand it.
			if (this.eventsData[this.nextEventsDataIndex] != null) {
				// No more space, then we need to modify it.
				Object[] oldContainer = this.eventsData;
				int oldQueueSize = oldContainer.length;
				for (int i = -1, n = oldQueueSize; ++i < n;) {
					if (oldContainer[i] == null) {
						this.nextEventsDataIndex = i;
						break;
					}
				}
				if (this.eventsData[this.nextEventsDataIndex] != null) {
					// Here we need to create a new Object[].
					this.eventsData = new Object[(oldQueueSize << 1)];
					System.arraycopy(oldContainer, 0, this.eventsData, 0, oldQueueSize);
					this.nextEventsDataIndex = oldQueueSize;
				}
			}
			// Here we have space and the next position to write is free.
			itemPosition = this.nextEventsDataIndex;
			// write the data in the next free position.
			this.eventsData[itemPosition] = data;
			// now, point the next free position.
			this.nextEventsDataIndex = (this.nextEventsDataIndex + 1) % this.eventsData.length;
		}
		return itemPosition;
	}

	/**
	 * Check the previous event, if there is a PaintAll event of the same view then
	 * this event is dropped, and if there is a paint part of the same view, then the
	 * event data is updated with the new min-max bounds.
	 *
	 * @param v
	 * @param x
	 * @param y
	 * @param width
	 * @param height
	 * @return if the list state allows to add the event in the queue.
	 */
	private boolean needToAddViewPaintPartEvent(ComponentView v, int x, int y, int width, int height) { 	
		int i=0;
		int e=0;
		// Only the last queued event is inspected, under readMonitor, and its data may be widened
		// in place instead of queuing a new event.
		synchronized (this.readMonitor) {
			if (this.ptrEnd != this.ptrBegin) {
				i = this.ptrEnd-1;			
				if (i < 0) {
					i = this.eventQueueLength - 1;
				}
				e = this.eventsQueue[i];
			}
			// CHECK IF THERE IS A PREVIOUS READY EVENT IN THE QUEUE.
			if (this.ptrEnd != this.ptrBegin) {
				// A display event with action REPAINT_MASK is a view paint; subtype
				// PAINTPARTVIEW_EVENT_MASK carries a RepaintView, PAINTALLVIEW_EVENT_MASK the view itself.
				int eventType = Event.getType(e);
				if (eventType == Event.DISPLAY) {
					int displayActionId = e & DisplayEventData.EVENT_MASK;
					if (displayActionId == DisplayEventData.REPAINT_MASK) {
						int subs = e & DisplayEventData.SUB_MASK;
						final int eventDataIndex = e & DisplayEventData.DATA_MASK;
						if (subs == DisplayEventData.PAINTPARTVIEW_EVENT_MASK) {
							RepaintView rp = (RepaintView) getEventData(eventDataIndex, false);
							if (v == rp.view) {
								// This takes the union of both rectangles with inclusive max
								// corners, e.g. (0,0,10,10) and (5,5,10,10) give maxima 9 and 14,
								// so the result is (0,0,15,15).
								int _minX = rp.x;
								int _minY = rp.y;
								int _maxX = _minX + rp.width  - 1;
								int _maxY = _minY + rp.height - 1;
								int _minX_n = x;
								int _minY_n = y;
								int _maxX_n = _minX_n + width  - 1;
								int _maxY_n = _minY_n + height - 1;
								_minX = _minX < _minX_n ? _minX : _minX_n;
								_minY = _minY < _minY_n ? _minY : _minY_n;
								_maxX = _maxX > _maxX_n ? _maxX : _maxX_n;
								_maxY = _maxY > _maxY_n ? _maxY : _maxY_n;
								rp.x = _minX;
								rp.y = _minY;
								rp.width  = _maxX - _minX + 1;
								rp.height = _maxY - _minY + 1;
								// The queued event now covers both areas, so the caller drops the
								// new one.
								return false;
							}
						} else if (subs == DisplayEventData.PAINTALLVIEW_EVENT_MASK) {
							// A pending paint all of the same view already covers any part of it.
							ComponentView data = (ComponentView) getEventData(eventDataIndex, false);
							if (v == data) {
								// ComponentView v is already in the queue, do nothing!
								return false;
							}
						}
					}
				}
			}
		}
		return true;
	}



	/**
	 * Check the previous event, if there is a PaintPart event of the same view then
	 * its bounds are extended to the whole view and this event is dropped.
	 *
	 * @param v
	 * @return if the list state allows to add the event in the queue.
	 */
	private boolean needToAddPaintAllEvent(ComponentView v) {
		synchronized (this.readMonitor) {
			int i=0;
			int e=0;		
			if (this.ptrEnd != this.ptrBegin) {
				i = this.ptrEnd-1;			
				if (i < 0) {
					i = this.eventQueueLength - 1;
				}
				e = this.eventsQueue[i];
			}
			if (this.ptrEnd != this.ptrBegin) {
				final int eventType = Event.getType(e);
				if (eventType == Event.DISPLAY) {
					final int displayActionId = e & DisplayEventData.EVENT_MASK;
					if (displayActionId == DisplayEventData.REPAINT_MASK) {
						final int subs = e & DisplayEventData.SUB_MASK;
						final int eventDataIndex = e & DisplayEventData.DATA_MASK;
						if (subs == DisplayEventData.PAINTPARTVIEW_EVENT_MASK) {
							// A pending paint part of the same view is widened to the whole view,
							// which makes it cover the new paint all.
							RepaintView rp = (RepaintView) getEventData(eventDataIndex, false);
							if (v == rp.view) {
								rp.x = 0;
								rp.y = 0;
								rp.width = v.getWidth();
								rp.height = v.getHeight();
								return false;
							}
						} else if (subs == DisplayEventData.PAINTALLVIEW_EVENT_MASK) {
							ComponentView data = (ComponentView) getEventData(eventDataIndex, false);
							if (v == data) {
								// ComponentView v is already in the queue, do nothing!
								return false;
							}
						}
					}
				}
			}
			return true;
		}
	}

	/**
	 * When an Event is sent and the state of the existing events in the Display Pump will be checked
	 * and determine if it needs to be queued or not, unifying in only one event.
	 *
	 * @param displayable
	 * @param systemEventID
	 * @param commandActionId
	 * @return if the list state allows to add the event in the queue.
	 */
	private final boolean needToAddNewEvent(Displayable displayable, int systemEventID, int commandActionId) {
		synchronized(this.readMonitor){

			if (this.ptrEnd != this.ptrBegin) {
				int i = this.ptrEnd-1;			
				if (i < 0) {
					i = this.eventQueueLength - 1;
				}
				int e = this.eventsQueue[i];
				int eventType = Event.getType(e);
				if (eventType == Event.DISPLAY) {
					// Both the action and subtype must match the new event.
					int infoId = e & DisplayEventData.SUB_MASK;
					int displayActionId = e & DisplayEventData.EVENT_MASK;
					if (displayActionId == systemEventID
							&& infoId == commandActionId) {
						int eventDataIndex = e & DisplayEventData.DATA_MASK;
						// The same displayable with the same action already last in the queue
						// means the new event would only repeat it.
						Displayable queuedDisplayable = (Displayable) this.eventsData[eventDataIndex];
						if (displayable == queuedDisplayable) {
							return false;
						}
					}
				}
			}
			return true;
		}
	}

	/**
	 * This method is invoked when an event is not queued because it is merged with the previous one.
	 * @param e
	 */
	public void displayDropEvent(int e) {
	}
	
	// ===========================================================================
	// ===========================================================================
	// Section for the Events available Section.
	// ===========================================================================
	// ===========================================================================
	/**
	 * Get the full event for paint all operation.
	 *
	 * @return the full event for paint all view.
	 */
	public int createPaintAllViewEvent() {
		return 0x210000;
	}

	/**
	 * Create the full event.
	 *
	 * @param eventType
	 * @param action
	 * @return the full event.
	 */	
	public int createEvent(int eventType, int action) {
		return eventType | action;
	}

	/**
	 * Create the Event for displayable paint.
	 *
	 * @return the displayable paint event.
	 */
	public int createDisplayablePaintEvent() {
		return DisplayEventData.REPAINT_MASK;
	}

	/**
	 *
	 * @return the paint part event.
	 */
	public int createViewPaintPartEvent() {
		return 0x220000;
	}

	@Override
	protected void handleWatchDog(WatchdogException e, int event) {
		MicroUI.MicroUI.errorLog(e);
		this.displayWatchdogKill(event);
		
	}
	
	/**
	 * Method invoked when the watchdog stops the processing of a display event.
	 *
	 * @param event the event being processed
	 */
	public void displayWatchdogKill(int event) {
	}
	
	/**
	 * Returns an integer (4 bytes) containing a System.Display event from an event and an additional integer.
	 *
	 * @param e an event (only its lower 24 bits are kept).
	 * @param subInfo another integer (the event data index)
	 * @return the event built from the event type and the additional information.
	 */
	public int buildFullEvent(int e, int subInfo) {
		// This keeps 24 bits of e, sets 0xF000000 above them and ORs subInfo unmasked, e.g.
		// 0x220000 with index 3 gives 0xF220003.
		return 0xF000000 | (e & 0xFFFFFF) |  subInfo;
	}
	
	public void execute(int event) {
		try {
			// Display work runs between start and pause so the watchdog measures each event;
			// other errors from display.execute are logged here so pause still runs, and the
			// WatchdogException that the watchdog raises in this thread reaches handleWatchDog.
			watchdog.start();
			try {
				this.display.execute(event);
			} catch (WatchdogException e) {
				throw e;
			} catch (Throwable e) {
				MicroUI.MicroUI.errorLog(e);
			}
			watchdog.pause();
		} catch (WatchdogException e) {
			this.handleWatchDog(e, event);
		}
	}

	public void printStackUsage() {
	}
	

	@Override
	public void performAction() {}

	@Override
	public String getName() {
		return "DISPLpmp";
	}
	
	@Override
	public void crash(Throwable e) {
		MicroUI.MicroUI.errorLog(e);
	}
}
