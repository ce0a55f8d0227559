package ej.microui.io;

import ej.microui.Event;
import ej.microui.EventGenerator;
import ej.microui.Listener;
import ej.microui.Pump;

/**
 * Keyboard event generator: sends the characters typed and the keys pressed and released.
 */
public class Keyboard extends EventGenerator {

	/**
	 * Driver data mask for the cookie.
	 */
	private static final int DRIVER_COOKIE_MASK = 0x00FF0000;

	/**
	 * Driver data shift for the cookie.
	 */
	private static final int DRIVER_COOKIE_SHIFT = 16;

	/**
	 * Driver data mask for the character.
	 */
	private static final int DRIVER_CHAR_MASK = 0x000000FF;

	/**
	 * Creates a keyboard.
	 * 
	 * @param type
	 *            the keyboard's type.
	 */
	public Keyboard(int type) {
		super();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public int getEventType() {
		return Event.KEYBOARD;
	}

	/**
	 * Sends a key to the listener, if any.
	 * 
	 * @param cookie
	 *            0 for a typed character, 1 for a key down, 2 for a key up, {@link Keypad#KEY_VALIDATED} for a
	 *            validated character.
	 * @param key
	 *            the character.
	 */
	public void send(int cookie, char key) {
		Listener listener = this.listener;
		if (listener != null) {
			listener.performAction(Event.buildEvent(getEventType(), this, (cookie << 8) | (key & 0xFF)));
		}
	}

	/**
	 * Converts a driver word <code>generator&lt;&lt;24 | cookie&lt;&lt;16 | character</code>.
	 */
	@Override
	public void convert(Pump pump, int data) {
		send((data & DRIVER_COOKIE_MASK) >>> DRIVER_COOKIE_SHIFT, (char) (data & DRIVER_CHAR_MASK));
	}
}
