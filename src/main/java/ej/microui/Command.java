package ej.microui;

/**
 * A command event generator.
 * <p>
 * A simple command. The event's type is <code>Event.COMMAND</code>.<br>
 * The data field is one of the constants in this class.
 */
public class Command extends EventGenerator {

	/**
	 * Commands.
	 */
	public static final int

	ESC = 0,
	BACK = 1,
	UP = 2,
	DOWN = 3,
	LEFT = 4,
	RIGHT = 5,
	SELECT = 6,
	CANCEL = 7,
	HELP = 8,
	MENU = 9,
	EXIT = 10,
	START = 11,
	STOP = 12,
	PAUSE = 13,
	RESUME = 14,
	COPY = 15,
	CUT = 16,
	PASTE = 17,
	CLOCKWISE = 18,
	ANTICLOCKWISE = 19,
	PREVIOUS = 20,
	NEXT = 21,
	DISPLAY = 22;

	/**
	 * Returns the command event generator type.
	 * 
	 * @return the event generator type.
	 */
	@Override
	public int getEventType() {
		// Every event sent by this generator carries type COMMAND (0) in its top byte.
		return Event.COMMAND;
	}

	/**
	 * Sends a command with the given data value. Same as {@link #done(int)}.
	 */
	public void send(int data) {
		done(data);
	}

	/**
	 * Sends a command with the given data value if the listener is not <code>null</code>. If the listener is
	 * <code>null</code> nothing happens.
	 * 
	 * @param data
	 *            the data to be associated to the command event.
	 */
	public void done(int data) {
		// The field is read once so a concurrent setListener(null) cannot slip in between the null
		// check and the call.
		Listener l = listener;
		if (l != null) {
			// buildEvent keeps only the low 16 bits of data, so 0x10006 reaches the listener as 6
			// (SELECT).
			l.performAction(Event.buildEvent(getEventType(), this, data));
		}
	}
}
