/*
 * Checks that the message line built for an error code ends with its text and has the category and
 * the code before it, both for a code with its own text and for one without.
 */
package ej.microui.err;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import ej.error.Message;

class MicroUIErrorMessagesTest {

	@Test
	void messageLineCarriesCategoryCodeAndTextOfAKnownAndAnUnknownCode() {
		assertLine(8, "Maximum of EventGenerators in system pool reached (max 254).");
		assertLine(21, "Unknown error (21)");
	}

	private static void assertLine(int code, String text) {
		String line = Message.at(new MicroUIErrorMessages(), code);
		assertTrue(line.endsWith(text), line);
		// Only the tail is compared exactly. The head is only checked for the category and the
		// code, so its layout and separators can change without breaking the test.
		String head = line.substring(0, line.length() - text.length());
		assertTrue(head.contains("MicroUI-1.4") && head.contains(Integer.toString(code)), line);
	}
}
