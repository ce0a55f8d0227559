/*
 * Checks that generators made by the platform's newCustomEventGenerator receive the words the
 * input pump routes to their pool ID. Each test registers a generator on the display's event
 * handler and removes it from the pool in a finally block, so its ID takes no words after the
 * test. A header word carries the generator ID in its top byte and the count of following words in
 * its low bits. An unknown class name logs error 20 and yields an InvalidEventGenerator that still
 * consumes its declared words.
 */
package com.fenreren.microbsp.microui;

import static ej.microui.io.ScreenEvents.expect;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

import ej.error.Message;
import ej.microui.Event;
import ej.microui.EventGenerator;
import ej.microui.MicroUI;
import ej.microui.err.MicroUIErrorMessages;
import ej.microui.io.Display;
import ej.microui.io.TestScreen;

/**
 * Generators are made by the platform's <code>newCustomEventGenerator</code> and registered the way
 * its <code>init</code> registers the ones named in <code>com.fenreren.microui.generators</code>.
 */
class CustomGeneratorTest {

	/**
	 * A custom generator that keeps the words it receives.
	 */
	public static class Recording extends com.fenreren.microui.io.EventGenerator {

		/**
		 * A blocking queue, because the pump's thread adds to it while the test thread waits in
		 * poll with a timeout.
		 */
		final LinkedBlockingQueue<String> received = new LinkedBlockingQueue<>();

		@Override
		public int getEventType() {
			return 0;
		}

		@Override
		public void setProperty(String name, String value) {
		}

		@Override
		protected void eventReceived(int value) {
			received.add(Integer.toHexString(value));
		}

		@Override
		protected void eventsReceived(int[] values) {
			received.add(Arrays.toString(values));
		}
	}

	@Test
	void customGeneratorReceivesOneWordOrSeveral() throws Exception {
		Recording generator = (Recording) SystemMicroUI.getInstance().newCustomEventGenerator(Recording.class.getName());
		int id = register(generator);
		try {
			// Header count 1 with 0xCAFE goes to eventReceived; header count 3 with three words
			// goes to eventsReceived as one array, [1, 2, -1].
			TestScreen.post(id << 24 | 1, 0xCAFE, id << 24 | 3, 1, 2, -1);
			assertEquals("cafe", generator.received.poll(5, TimeUnit.SECONDS));
			assertEquals("[1, 2, -1]", generator.received.poll(5, TimeUnit.SECONDS));
		} finally {
			generator.removeFromSystemPool();
		}
	}

	@Test
	void unknownClassLogsMessage20AndStandsAsAGeneratorThatSkipsItsWords() throws Exception {
		TestScreen screen = new TestScreen(g -> {
		}).showNow();
		PrintStream out = System.out;
		// Error logging and System.out are saved here and restored in the finally block, so the
		// forced logging and the captured output stay within this test.
		boolean errorLog = MicroUI.MicroUI.errorLog();
		ByteArrayOutputStream log = new ByteArrayOutputStream();
		EventGenerator generator;
		MicroUI.errorLog(true);
		System.setOut(new PrintStream(log, true));
		try {
			generator = SystemMicroUI.getInstance().newCustomEventGenerator("no.such.Generator");
		} finally {
			System.setOut(out);
			MicroUI.errorLog(errorLog);
		}
		assertTrue(log.toString().contains(Message.at(new MicroUIErrorMessages(), 20) + "no.such.Generator"),
				log.toString());
		assertSame(InvalidEventGenerator.class, generator.getClass());

		int id = register(generator);
		try {
			// two words for it (button presses if misread), then a keyboard word
			TestScreen.post(id << 24 | 2, 0x01000003, 0x01000003, 0x05000061);
			// Cookie 0 and 'a' come from 0x05000061; this being the next event shows the invalid
			// generator consumed both words its header declared.
			expect(screen, Event.KEYBOARD, 5, 0, 'a');
		} finally {
			generator.removeFromSystemPool();
		}
	}

	/**
	 * Returns the pool ID that addToSystemPool assigns, which the tests shift into the top byte of
	 * header words.
	 */
	private static int register(EventGenerator generator) {
		generator.setListener(Display.getDefaultDisplay().getEventHandler());
		return generator.addToSystemPool();
	}
}
