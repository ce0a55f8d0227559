package ej.microui;

import com.fenreren.debug.Assert;
import com.fenreren.tools.ArrayTools;

import ej.error.Message;
import ej.microui.err.MicroUIErrorMessages;

/**
 * The event generator system.
 * <p>
 * An event generator generates events that can be picked up by event pumps for further processing.
 * <p>
 * The ID is used by the {@link ej.microui.Event} classes to find the correct event generator to send data.<br>
 * <b>Important:</b> The event ID is unique in the system. Thus, two event generators can't have the same ID.
 */
public abstract class EventGenerator {

	/**
	 * No ID assigned value.
	 */
	final int NO_ID = 0xFF;

	/**
	 * The listener notified of the generated events.
	 */
	public Listener listener;

	/**
	 * The event generator ID.
	 */
	private int id = NO_ID;

	/**
	 * The SystemPool that contains all the event generators connected to the MicroUI system. You can browse this array
	 * to know wich event generators are in the system.
	 */
	public static EventGenerator[] SystemPool;

	static {
		// Loading this class runs MicroUI initialization first. That initialization may start the
		// system when autostart is not disabled.
		MicroUI.clinit();
	}

	/**
	 * Add the current EventGenerator to the SystemPool.<br>
	 * If the current EventGenerator is not referenced by the SystemPool it is added in a free room.<br>
	 * This method does nothing if this event generator has already been added to system pool.
	 * 
	 * @return the ID assigned to this EventGenerator.
	 */
	public int addToSystemPool() {
		// An already registered generator keeps its ID and never takes a second slot.
		if (id != NO_ID) {
			return id;
		}

		EventGenerator[] SystemPool_ = SystemPool;
		// check if the SystemPool is empty...
		if (SystemPool_ == null) {
			// The first registration creates a one-slot pool and takes ID 0.
			SystemPool_ = new EventGenerator[1];
			SystemPool_[0] = this;
			id = 0;
			SystemPool = SystemPool_;
			return 0;
		}

		int lastIndex = SystemPool_.length;
		int index = -1;
		// search a free room...
		for (int i = lastIndex; --i >= 0;) {
			// The scan runs from the top down, so the highest free slot is reused first.
			if (SystemPool_[i] == null) {
				index = i;
				break;
			}
		}

		// check if SystemPool is full
		if (index == -1) {
			// The pool holds at most NO_ID - 1 = 254 entries (IDs 0 to 253). This keeps 0xFF free
			// to mean "no ID" and makes every ID fit the 8-bit generator field of an event.
			if (lastIndex >= NO_ID - 1) {
				throw new RuntimeException(Message.at(new MicroUIErrorMessages(), MicroUIErrorMessages.TooManyGenerators));
			}
			// enlarge SystemPool
			EventGenerator[] SPool = new EventGenerator[lastIndex + 1];
			// The pool grows by one slot per registration, and the new generator takes the last
			// index.
			System.arraycopy(SystemPool_, 0, SPool, 0, lastIndex);
			SystemPool_ = SPool;
			index = lastIndex;
		}

		// store the new generator
		SystemPool_[index] = this;
		id = index;
		SystemPool = SystemPool_;

		return index;
	}

	/**
	 * Removes the current EventGenerator from the SystemPool.<BR>
	 * Its room in the SystemPool is freed. The method does nothing if the event generator has not been added to the
	 * system pool.
	 */
	public void removeFromSystemPool() {
		if (id == NO_ID) {
			return;
		}
		int index = id;
		// The slot is cleared but the array never shrinks. The freed ID can be handed to the next
		// generator registered.
		id = NO_ID;
		SystemPool[index] = null;
	}

	/**
	 * Sets the Listener.
	 * 
	 * @param pListener
	 *            listener to set.
	 */
	public void setListener(Listener pListener) {
		listener = pListener;
	}

	/**
	 * Gets an event generator of the SystemPool.
	 * 
	 * @param id
	 *            the ID of the EventGenerator to get.
	 * @return the event generator corresponding to the ID.
	 */
	public static EventGenerator get(int id) {
		try {
			// An empty slot returns null. A null pool becomes IndexOutOfBoundsException, the same
			// family as an ID past the end.
			return SystemPool[id];
		} catch (NullPointerException e) {
			throw new IndexOutOfBoundsException();
		}
	}

	/**
	 * Gets an event generator from the SystemPool.
	 * <p>
	 * Note that if <i>c</i> can be retrieved from a MicroUI factory it is recommended to use that factory instead.<br>
	 * This method should mainly be used to gain access to drivers or proprietary event generators.<br>
	 * <i>Implementation Note:</i> All ID's lower than idx will be skipped.
	 * 
	 * @param eventGeneratorClass
	 *            The class of the event generator to retrieve.
	 * @param idx
	 *            lowest ID accepted for the generator.
	 * @return the first event generator from idx in the SystemPool that is an instance of the given class, or
	 *         <code>null</code> if none.
	 */
	public static EventGenerator get(Class eventGeneratorClass, int idx) {
		try {
			EventGenerator[] SPool = SystemPool;
			// The loop ends only by returning a match or by an exception. Running past the pool
			// end, a null pool, a negative idx or a null class all return null.
			for (;;) {
				EventGenerator eventGenerator = SPool[idx++];
				if (eventGenerator == null) {
					continue;
				}
				// isAssignableFrom also matches subclasses and implementers, not only the exact
				// class.
				if (eventGeneratorClass.isAssignableFrom(eventGenerator.getClass())) {
					return eventGenerator;
				}
			}
		} catch (Throwable e) {
			return null;
		}
	}

	/**
	 * Gets all event generators from the SystemPool whose type is c or one of the interfaces c implements.
	 * 
	 * @param eventGeneratorClass
	 *            Class of the eventGenerators
	 * @return List of eventGenerators.
	 */
	public static EventGenerator[] get(Class eventGeneratorClass) {
		EventGenerator[] SPool = SystemPool;
		if (SPool == null) {
			// With no pool yet, an empty array is returned, never null.
			return new EventGenerator[0];
		}
		EventGenerator[] eventGenerators = new EventGenerator[0];
		int genIdx = -1;
		// Slots are visited from the highest ID down. genIdx is the index of the last match, and
		// stays -1 when nothing matches.
		for (int i = SPool.length; --i >= 0;) {
			EventGenerator eg = SPool[i];
			if (eg != null && eventGeneratorClass.isAssignableFrom(eg.getClass())) {
				eventGenerators = (EventGenerator[]) ArrayTools.add(eventGenerators, eg, ++genIdx);
			}
		}
		return (EventGenerator[]) ArrayTools.copy(eventGenerators, genIdx);
	}

	/**
	 * Gets the ID.
	 * 
	 * @return the event generator ID.
	 */
	public int getID() {
		// Returns NO_ID (0xFF) while the generator is not in the system pool.
		return id;
	}

	/**
	 * Gets the listener.
	 * 
	 * @return the current listener.
	 */
	public Listener getListener() {
		return listener;
	}

	/**
	 * Gets the event type provided by this EventGenerator.
	 * 
	 * @return get the eventType.
	 */
	public int eventType() {
		return getEventType();
	}

	/**
	 * Converts data stored in the pump in event(s) for the java world.
	 * 
	 * @param pump
	 *            to read from.
	 * @param data
	 *            to analyze.
	 */
	public void convert(Pump pump, int data) {
	}

	/**
	 * Sets a property of the EventGenerator.<br>
	 * Default implementation does nothing.
	 * 
	 * @param property
	 *            The name of the property.
	 * @param value
	 *            The value of the property.
	 */
	public void setProperty(String property, String value) {
	}

	/**
	 * Allows you to associate an event generator type with an instance of <code>EventGenerator</code>.
	 * 
	 * @return the event type of this event generator.
	 */
	public abstract int getEventType();

	/**
	 * Checks that the SystemPool entry for the given ID refers to this event generator.
	 */
	private void sanityCheck(int id) {
		String error = "SystemPool sanity failure";
		int code = 0;
		try {
			if (Event.getGenerator(id) != this) {
				// Code 1 means the lookup found another generator or an empty slot. Code 2 means
				// the lookup threw. The assertion fails for any code other than 0.
				code = 1;
			}
		} catch (NullPointerException e) {
			code = 2;
		}
		Assert.check(error, code == 0);
	}
}
