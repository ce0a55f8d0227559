package ej.microui;

/**
 * An event type is an 32 bits integer.<br>
 * In the 32 bits integer, the first 8 bits, [24...31], are the event type.<br>
 * The following 8 bits correspond to the event generator ID, the generator ID, in the previous event type is on first
 * byte [16...23].<br>
 * To find the event generator ID, you should <code>and</code> <code>GENERATOR_MASK</code> with the event and execute a
 * <code>>>></code> shift of <code>GENERATOR_SHIFT</code>. If you need some information about an event generator, you
 * can call <code>Event.getGenerator(e)</code> to get the associated event generator. <br>
 * <b>Warning:</b> because there is only 8 bits to encode the ID, the number of event generators in a MicroUI
 * system is limited.<br>
 * Finally, data are on the last 16 bits, [0...15]. To access to the data, you have to do a <code>and</code> with the
 * <code>DATA_MASK</code> and a <code>>>></code> shift of <code>DATA_SHIFT</code>. <br>
 * Typically, a keyboard event is build this way : <code>Event.buildEvent(Event.KEYBOARD, channel, 'a');</code>.
 * 
 */
public class Event {

	/**
	 * No instances of this class are allowed.
	 */
	private Event() {
		// no implementation
	}

	/**
	 * Event type for <code>Command</code>. EventType = COMMAND.
	 */
	public static final int COMMAND = 0;

	/**
	 * Event type for <code>ButtonEventGenerator</code>. EventType = BUTTON.
	 */
	public static final int BUTTON = 1;

	/**
	 * Event type for <code>KeyboardEventGenerator</code>. EventType = KEYBOARD.
	 */
	public static final int KEYBOARD = 2;

	/**
	 * Event type for <code>PointerEventGenerator</code>. EventType = POINTER.
	 */
	public static final int POINTER = 3;

	/**
	 * Event type for <code>KeyPadEventGenerator</code>. EventType = KEYPAD.
	 */
	public static final int KEYPAD = 4;

	/**
	 * Event type for <code>StateEventGenerator</code>.
	 */
	public static final int STATE = 5;

	/**
	 * Event type for pointer button events.
	 */
	public static final int POINTER_BUTTON = 6;

	/**
	 * Event type for <code>DisplayEventGenerator</code>.
	 */
	public static final int DISPLAY = 15;

	/**
	 * Event type mask. Used to get event class from an event.
	 */
	public static final int TYPE_MASK = 0xff000000;

	/**
	 * Generator mask. Used to get generator ID from an event.
	 */
	public static final int GENERATOR_MASK = 0x00ff0000;

	/**
	 * Data mask. Used to get data ID from an event.
	 */
	public static final int DATA_MASK = 0x0000ffff;

	/**
	 * Type shift. Used to get event class ID from an event.
	 */
	public static final int TYPE_SHIFT = 24;

	/**
	 * Generator shift. Used to get generator ID from an event.
	 */
	public static final int GENERATOR_SHIFT = 16;

	/**
	 * Data shift. Used to get data ID from an event.
	 */
	public static final int DATA_SHIFT = 0;

	/**
	 * Builds an event from an event generator and some data.<br>
	 * The <code>data</code> parameter must be contained in <code>DATA_MASK</code> else it can be corrupted.<br>
	 * The <code>eventGeneratorID</code> is an <code>int</code> having a value between 0 and 255.
	 * 
	 * @param type
	 *            the event type, 0..255
	 * @param generator
	 *            The event generator.
	 * @param data
	 *            the data.
	 * 
	 * @return the event. An event is an integer described as : [type][Generator][data]<br>
	 *         where [type] are 8 bits from the 24th bit (bit numbered from 0), [Generator] are 8 bits from the 16th
	 *         bit.<br>
	 *         and [data] are the 16 least significant bits.
	 * 
	 */
	public static int buildEvent(int type, EventGenerator generator, int data) {
		// A generator that is not in the system pool reports NO_ID (0xFF), so its events carry
		// generator ID 255.
		// Each field is masked, so excess bits are dropped instead of spilling into the next
		// field. Example: type KEYBOARD 2, generator 3, data 'a' 0x61 gives 0x02030061. Data
		// 0x12345 keeps only 0x2345.
		return ((type << TYPE_SHIFT) & TYPE_MASK) | ((generator.getID() << GENERATOR_SHIFT) & GENERATOR_MASK)
				| ((data << DATA_SHIFT) & DATA_MASK);
	}

	/**
	 * Returns the type corresponding to an event.
	 * 
	 * @param event
	 *            the event.
	 * 
	 * @return event's type.
	 */
	public static int getType(int event) {
		// The unsigned shift keeps types 128 to 255 positive; for example, 0xFF000000 gives 255,
		// not -1.
		return (event & TYPE_MASK) >>> TYPE_SHIFT;
	}

	/**
	 * Returns data corresponding to this event.
	 * 
	 * @param event
	 *            the event.
	 * 
	 * @return event's data.
	 */
	public static int getData(int event) {
		// DATA_SHIFT is 0, so only the mask has any effect.
		return (event & DATA_MASK) >>> DATA_SHIFT;
	}

	/**
	 * Gets the ID of the generator corresponding to an event.
	 * 
	 * @param event
	 *            the event.
	 * 
	 * @return event's generator ID.
	 */
	public static int getGeneratorID(int event) {
		return (event & GENERATOR_MASK) >>> GENERATOR_SHIFT;
	}

	/**
	 * Gets the generator corresponding to an event.
	 * 
	 * @param event
	 *            the event.
	 * 
	 * @return event's generator.
	 */
	public static EventGenerator getGenerator(int event) {
		try {
			// A null pool and an ID past the end of the pool both end in the NullPointerException
			// below. An emptied slot returns null without throwing.
			return EventGenerator.SystemPool[getGeneratorID(event)];
		} catch (NullPointerException e) {
		} catch (ArrayIndexOutOfBoundsException e) {
		}
		throw new NullPointerException();

	}

}
