package ej.microui.io;

import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * Checks the events that a {@link TestScreen} receives.
 */
public class ScreenEvents {

	/**
	 * Waits for the next event of a screen and checks it, event data as <code>high &lt;&lt; 8 | low</code>
	 * (action and button, cookie and character, value and state).
	 *
	 * @param screen
	 *            the screen.
	 * @param type
	 *            the expected event type.
	 * @param generatorId
	 *            the expected generator ID.
	 * @param high
	 *            the expected high byte of the data.
	 * @param low
	 *            the expected low byte of the data.
	 */
	public static void expect(TestScreen screen, int type, int generatorId, int high, int low)
			throws InterruptedException {
		int expected = type << 24 | generatorId << 16 | high << 8 | low;
		assertEquals(Integer.toHexString(expected), Integer.toHexString(screen.nextEvent()));
	}
}
