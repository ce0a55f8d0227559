/*
 * Checks that errorLog with a byte range prints just that range and a line separator, and that a
 * range outside the array throws before anything is printed.
 */
package com.fenreren.microbsp.microui;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;

import ej.microui.MicroUI;

class SystemMicroUITest {

	/**
	 * @return what the action printed on the standard output, also when it threw
	 */
	private static String capture(Runnable action, Class<? extends Throwable> thrown) {
		PrintStream out = System.out;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		System.setOut(new PrintStream(bytes, true));
		try {
			action.run();
			// Reached only when the action returned, so an expected exception fails here; an
			// exception of another class fails the check in the catch.
			assertNull(thrown);
		} catch (RuntimeException e) {
			assertSame(thrown, e.getClass());
		} finally {
			System.setOut(out);
		}
		return bytes.toString();
	}

	@Test
	void errorLogSendsOnlyTheGivenRangeAndRefusesOneOutsideTheArrayBeforeSendingAnything() {
		byte[] text = "[disk full]".getBytes();
		String nl = System.lineSeparator();
		assertEquals("disk full" + nl, capture(() -> MicroUI.MicroUI.errorLog(text, 1, 9), null));
		assertEquals(nl, capture(() -> MicroUI.MicroUI.errorLog(text, 11, 0), null));
		// Negative offset, negative count, a range ending at 12 past the 11 bytes, and an offset
		// plus count that overflows int.
		int[][] outside = { { -1, 1 }, { 0, -1 }, { 3, 9 }, { Integer.MAX_VALUE, Integer.MAX_VALUE } };
		for (int[] range : outside) {
			assertEquals("", capture(() -> MicroUI.MicroUI.errorLog(text, range[0], range[1]),
					IndexOutOfBoundsException.class), range[0] + ", " + range[1]);
		}
	}
}
