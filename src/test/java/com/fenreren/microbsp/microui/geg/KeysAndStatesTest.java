/*
 * Drives the shared keypad, states and keyboard generators by posting raw event words through
 * TestScreen, then checks the events the shown screen receives, in order, with
 * ScreenEvents.expect. Each test that changes shared state (keypad mode, state values, pool slots,
 * system properties) puts it back in a finally block, since later tests find the same generators
 * in the pool. nextFreeId predicts the ID the next registered generator gets, so that per-ID
 * device properties can be set before registration.
 */
package com.fenreren.microbsp.microui.geg;

import static ej.microui.io.ScreenEvents.expect;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

import ej.microui.Event;
import ej.microui.EventGenerator;
import ej.microui.io.Display;
import ej.microui.io.Keypad;
import ej.microui.io.States;
import ej.microui.io.TestScreen;

/**
 * Keypad (generator 3), states (generator 4) and keyboard (generator 5) words.
 */
class KeysAndStatesTest {

	private static final int KEYPAD = 3;

	private static final int STATES = 4;

	private static final int KEYBOARD = 5;

	private static final int DOWN = 1;

	private static final int UP = 2;

	/**
	 * TEXT is the action the screen sees for a text character; in the posted words the text
	 * request is action byte 03 and its validation 02.
	 */
	private static final int TEXT = 0;

	@Test
	void keypadWordsGiveKeysAndTextInTheCurrentMode() throws Exception {
		TestScreen screen = new TestScreen(g -> {
		}).showNow();
		Keypad keypad = (Keypad) EventGenerator.get(KEYPAD);
		try {
			// key 12 down and up, then text 'b' of key 2 and its validation
			TestScreen.post(0x0301000C, 0x0300000C, 0x03030102, 0x03020102);
			expect(screen, Event.KEYPAD, KEYPAD, DOWN, '#');
			expect(screen, Event.KEYPAD, KEYPAD, UP, '#');
			expect(screen, Event.KEYPAD, KEYPAD, TEXT, 'b');
			expect(screen, Event.KEYPAD, KEYPAD, Keypad.KEY_VALIDATED, 'b');

			// The same word now gives the key's digit, '2', instead of its second letter.
			keypad.setMode(Keypad.NUM);
			TestScreen.post(0x03030102);
			expect(screen, Event.KEYPAD, KEYPAD, TEXT, '2');

			keypad.setMode(Keypad.CAP);
			// CAP stays upper case after validation: key 3, index 0 gives 'D' both before and
			// after the 02 word.
			TestScreen.post(0x03030003, 0x03020003, 0x03030003);
			expect(screen, Event.KEYPAD, KEYPAD, TEXT, 'D');
			expect(screen, Event.KEYPAD, KEYPAD, Keypad.KEY_VALIDATED, 'D');
			expect(screen, Event.KEYPAD, KEYPAD, TEXT, 'D');

			// CAP1: upper case until a character is validated, then ALPHA
			keypad.setMode(Keypad.CAP1);
			// The first two words give 'A' and 'B' (upper case), the validation of 'B' ends CAP1,
			// and 0x03030202 (index 2 of key 2) then gives lower-case 'c'.
			TestScreen.post(0x03030002, 0x03030102, 0x03020102, 0x03030202);
			expect(screen, Event.KEYPAD, KEYPAD, TEXT, 'A');
			expect(screen, Event.KEYPAD, KEYPAD, TEXT, 'B');
			expect(screen, Event.KEYPAD, KEYPAD, Keypad.KEY_VALIDATED, 'B');
			expect(screen, Event.KEYPAD, KEYPAD, TEXT, 'c');
		} finally {
			// The first posts of this test rely on ALPHA, so the pool's keypad is left in that
			// mode for the other tests.
			keypad.setMode(Keypad.ALPHA);
		}
	}

	@Test
	void keypadAcceptsItsOnlyLanguageAndGivesTheCharactersOfAKey() {
		Keypad keypad = (Keypad) EventGenerator.get(KEYPAD);
		keypad.setLanguage("en");
		// Only "en" is accepted; any other language throws instead of being ignored.
		assertThrows(IllegalArgumentException.class, () -> keypad.setLanguage("fr"));
		assertArrayEquals("jkl5".toCharArray(), keypad.getAssignment('5'));
		// A character no key carries gives an empty array, not null.
		assertEquals(0, keypad.getAssignment('x').length);
	}

	@Test
	void keyboardWordGivesItsCookieAndCharacter() throws Exception {
		TestScreen screen = new TestScreen(g -> {
		}).showNow();
		// The screen gets the character 'A' (0x41) as a validated key event from generator 5.
		TestScreen.post(0x05080041);
		expect(screen, Event.KEYBOARD, KEYBOARD, Keypad.KEY_VALIDATED, 'A');
	}

	@Test
	void keyboardDriverCharacterIsTheWordsLowByte() {
		StringBuilder sent = new StringBuilder();
		new SystemKeyboard(KEYBOARD) {
			@Override
			public void send(int cookie, char key) {
				// Records the cookie and the character code instead of dispatching, so the
				// conversion can be checked without a screen.
				sent.append(cookie).append(',').append((int) key);
			}
		}.convert(null, 0x050020AC);
		// From 0x050020AC only the low byte 0xAC (172) becomes the character; the 0x20 byte is
		// dropped and the cookie is 0.
		assertEquals("0,172", sent.toString());
	}

	@Test
	void stateWordsChangeValuesWithinTheirRange() throws Exception {
		TestScreen screen = new TestScreen(g -> {
		}).showNow();
		States states = (States) EventGenerator.get(STATES);
		try {
			// state 1 to 2; state 0 to 3, past its two values (dropped); state 0 to 1
			TestScreen.post(0x04000201, 0x04000300, 0x04000100);
			expect(screen, Event.STATE, STATES, 2, 1);
			expect(screen, Event.STATE, STATES, 1, 0);
			// State 0 ends at 1 because the out-of-range 3 was dropped, not clamped.
			assertEquals("1,2", states.getCurrentValue(0) + "," + states.getCurrentValue(1));
		} finally {
			// Resetting both states posts two events; reading them here keeps them from reaching
			// the next test's screen.
			states.send(0, 0);
			states.send(1, 0);
			screen.nextEvent();
			screen.nextEvent();
		}
	}

	@Test
	void statesStartFromTheDeviceValuesLastStateFirst() throws Exception {
		TestScreen screen = new TestScreen(g -> {
		}).showNow();
		// The properties are keyed by the ID, so it must be known before addToSystemPool reads
		// them.
		int id = nextFreeId();
		System.setProperty("device.states." + id + ".0", "1");
		System.setProperty("device.states." + id + ".1", "2");
		SystemStates states = new SystemStates(new int[] { 2, 3 });
		states.setListener(Display.getDefaultDisplay().getEventHandler());
		try {
			assertEquals(id, states.addToSystemPool());
			// The initial values arrive as state events, state 1 first (value 2), then state 0
			// (value 1).
			expect(screen, Event.STATE, id, 2, 1);
			expect(screen, Event.STATE, id, 1, 0);
		} finally {
			states.removeFromSystemPool();
			System.clearProperty("device.states." + id + ".0");
			System.clearProperty("device.states." + id + ".1");
		}
	}

	/**
	 * @return the ID the pool gives to the next generator: its highest free slot, else a new one
	 */
	private static int nextFreeId() {
		// Scans from the end, so the highest null slot wins; with no free slot the pool would grow
		// and the new ID equals its old length.
		EventGenerator[] pool = EventGenerator.SystemPool;
		for (int i = pool.length; --i >= 0;) {
			if (pool[i] == null) {
				return i;
			}
		}
		return pool.length;
	}
}
