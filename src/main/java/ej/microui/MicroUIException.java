package ej.microui;

/**
 * Exceptions thrown by the MicroUI package.
 */
public class MicroUIException extends RuntimeException {

	/**
	 * No parameters constructor.
	 */
	public MicroUIException() {
		// Unchecked, so callers are not forced to catch or declare it.
		super();
	}

	/**
	 * Constructor taking a detailed <code>message</code>.
	 * 
	 * @param message
	 *            detailed message.
	 */
	public MicroUIException(String message) {
		super(message);
	}

}
