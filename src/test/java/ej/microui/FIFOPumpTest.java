/*
 * Checks FIFOPump's circular queue directly: performAction writes an event, read takes the oldest.
 * The pumps are built with a chosen initial and maximum size and drop policy, and are never
 * started, so execute does nothing.
 */
package ej.microui;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import ej.error.Message;
import ej.microui.err.MicroUIErrorMessages;

/**
 * The pumps made here are never started: the test thread writes and reads their queues.
 */
class FIFOPumpTest {

	private static FIFOPump pump(int initSize, int maxSize, boolean dropOnFull) {
		return new FIFOPump(initSize) {
			@Override
			public int getMaxSize() {
				return maxSize;
			}

			@Override
			public boolean dropOnFull() {
				return dropOnFull;
			}

			@Override
			public void execute(int code) {
			}
		};
	}

	@Test
	void queueGrowsUpToItsMaximumSizeThenDropsTheOldestOrTheNewEvent() {
		for (boolean dropOnFull : new boolean[] { false, true }) {
			FIFOPump p = pump(2, 5, dropOnFull);
			p.performAction(1);
			p.performAction(2);
			// Reading 1 frees a slot, so event 3 can wrap into it before the queue needs to grow.
			assertEquals(1, p.read()); // the queue wraps before it grows
			for (int event = 3; event <= 7; event++) {
				p.performAction(event);
			}
			// With dropOnFull the new event 7 is refused; without it the oldest, 2, is dropped to
			// make room.
			int[] expected = dropOnFull ? new int[] { 2, 3, 4, 5, 6 } : new int[] { 3, 4, 5, 6, 7 };
			for (int event : expected) {
				assertEquals(event, p.read(), "dropOnFull " + dropOnFull);
			}
			assertEquals(p.ptrBegin, p.ptrEnd); // empty
			// Equal pointers mean empty, so a queue of 5 events needs one unused slot.
			assertEquals(6, p.eventQueueLength); // 5 events and the spare slot
		}
	}

	@Test
	void sizeOfZeroOrLessIsRefused() {
		for (int size : new int[] { 0, -1 }) {
			// The constructor refuses the size first, so the -1 maximum is never consulted.
			IllegalArgumentException e = assertThrows(IllegalArgumentException.class, () -> pump(size, -1, false));
			assertEquals(Message.at(new MicroUIErrorMessages(), 15), e.getMessage());
		}
	}
}
