package com.fenreren.microbsp.microui.geg.multitouch;

import static ej.microui.io.Buttons.CLICKED;
import static ej.microui.io.Buttons.PRESSED;
import static ej.microui.io.Buttons.RELEASED;
import static ej.microui.io.Pointer.DRAGGED;
import static ej.microui.io.ScreenEvents.expect;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

import ej.microui.Event;
import ej.microui.EventGenerator;
import ej.microui.io.Pointer;
import ej.microui.io.TestScreen;

/**
 * Multitouch (generator 7, two touches) words. Each enabled touch is a pointer of its own.
 */
class MultitouchTest {

	@Test
	void touchesAreEnabledPressedMovedReleasedAndDisabled() throws Exception {
		TestScreen screen = new TestScreen(g -> {
		}).showNow();
		Multitouch multitouch = (Multitouch) EventGenerator.get(7);
		try {
			// enable touch 9, press it at (100, 50)
			TestScreen.post(0x07000000, 0x05090000, 0x07000064, 0x01090032);
			Pointer first = pressed(screen);
			assertPosition(first, 100, 50);

			// touch 9 moves by (-2, -3) twice
			TestScreen.post(0x0701FFFE, 0x0009FFFD, 0x0701FFFE, 0x0009FFFD);
			expect(screen, Event.POINTER, first.getID(), DRAGGED, 0);
			expect(screen, Event.POINTER, first.getID(), DRAGGED, 0);
			assertPosition(first, 96, 44);

			// enable touch 4, press it at (200, 100)
			TestScreen.post(0x07000000, 0x05040000, 0x070000C8, 0x01040064);
			Pointer second = pressed(screen);
			assertNotSame(first, second);

			// a third touch is one too many: its press is dropped; release touch 9 at (90, 40)
			TestScreen.post(0x07000000, 0x05050000, 0x07000000, 0x01050000, 0x0700005A, 0x02090028);
			expect(screen, Event.POINTER, first.getID(), RELEASED, 0);
			assertPosition(first, 90, 40);
			assertThrows(TooManyAlivePointersException.class, () -> multitouch.enablePointer(5));

			// disable touch 9, which no longer moves; touch 4 still does, to (210, 110)
			TestScreen.post(0x07000000, 0x06090000, 0x07000000, 0x00090000, 0x070000D2, 0x0004006E);
			expect(screen, Event.POINTER, second.getID(), DRAGGED, 0);
			assertPosition(second, 210, 110);
		} finally {
			TestScreen.post(0x07000000, 0x06090000, 0x07000000, 0x06040000);
		}
	}

	/**
	 * @return the pointer of the press that the screen receives next
	 */
	private static Pointer pressed(TestScreen screen) throws InterruptedException {
		int event = screen.nextEvent();
		Pointer pointer = (Pointer) Event.getGenerator(event);
		assertEquals(Integer.toHexString(Event.POINTER << 24 | pointer.getID() << 16 | PRESSED << 8),
				Integer.toHexString(event));
		expect(screen, Event.POINTER, pointer.getID(), CLICKED, 0);
		return pointer;
	}

	private static void assertPosition(Pointer pointer, int x, int y) {
		assertEquals(x + "," + y, pointer.getX() + "," + pointer.getY());
	}
}
