/*
 * Checks the system pool of event generators: slot assignment and reuse, lookup by ID and by
 * class, and the pool's size limit. Every generator goes through register, which records it so
 * that the AfterEach method removes it, leaving the pool as the platform left it. Assertions
 * compare with a snapshot or count of the pool as found rather than with fixed IDs.
 */
package ej.microui;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import ej.error.Message;
import ej.microui.err.MicroUIErrorMessages;

/**
 * The pool may already hold generators (the platform's): expectations are relative to the pool found, and every
 * generator added is removed afterwards.
 */
class EventGeneratorTest {

	static class Gen extends EventGenerator {
		@Override
		public int getEventType() {
			return Event.STATE;
		}
	}

	/**
	 * A subclass, so that lookup by Gen.class can be shown to match it too.
	 */
	static class SubGen extends Gen {
	}

	/**
	 * Never registered: lookups by this class must find nothing.
	 */
	static class Unused extends Gen {
	}

	private final List<EventGenerator> added = new ArrayList<>();

	/**
	 * Recorded before addToSystemPool so that a generator whose registration throws is still in
	 * the list.
	 */
	private int register(EventGenerator g) {
		added.add(g);
		return g.addToSystemPool();
	}

	@AfterEach
	void leavePoolAsFound() {
		added.forEach(EventGenerator::removeFromSystemPool);
	}

	@Test
	void registrationTakesAFreeSlotOnceAndAFreedIdIsReused() {
		EventGenerator[] pool = EventGenerator.SystemPool;
		// Snapshot of the slots before registering, to check that a taken slot was not handed out
		// again.
		EventGenerator[] before = pool == null ? null : pool.clone();
		Gen a = new Gen(), b = new Gen(), c = new Gen();
		int idA = register(a), idB = register(b);
		assertTrue(before == null || idA >= before.length || before[idA] == null);
		assertNotEquals(idA, idB);
		assertSame(a, EventGenerator.get(idA));
		// Registering again returns the same ID and does not take a second slot.
		assertEquals(idA, a.addToSystemPool());
		assertEquals(1, Arrays.stream(EventGenerator.SystemPool).filter(g -> g == a).count());

		a.removeFromSystemPool();
		assertNull(EventGenerator.get(idA));
		assertEquals(idA, register(c));
		a.removeFromSystemPool(); // removed already: must not evict the slot's new owner
		assertSame(c, EventGenerator.get(idA));
		assertSame(b, EventGenerator.get(idB));
	}

	@Test
	void lookupByClassMatchesSubclassesFromTheGivenIdAndByIdStopsAtThePoolEnd() {
		Gen g = new Gen();
		SubGen s = new SubGen();
		int idG = register(g), idS = register(s);
		// Lookup by class returns every registered instance, subclasses included.
		assertEquals(Set.of(g, s), Set.of(EventGenerator.get(Gen.class)));
		assertArrayEquals(new EventGenerator[] { s }, EventGenerator.get(SubGen.class));
		assertEquals(0, EventGenerator.get(Unused.class).length);

		assertSame(idG < idS ? g : s, EventGenerator.get(Gen.class, 0));
		// The search starts at the given ID: one past the lower ID finds only the other generator.
		assertSame(idG < idS ? s : g, EventGenerator.get(Gen.class, Math.min(idG, idS) + 1));
		assertNull(EventGenerator.get(Gen.class, Math.max(idG, idS) + 1));
		assertNull(EventGenerator.get(Unused.class, 0));

		// The pool array has exactly its length in slots, so that index is out of bounds rather
		// than an empty slot.
		assertThrows(IndexOutOfBoundsException.class, () -> EventGenerator.get(EventGenerator.SystemPool.length));
	}

	@Test
	void poolHolds254GeneratorsAndRefusesTheNext() {
		EventGenerator[] pool = EventGenerator.SystemPool;
		long taken = pool == null ? 0 : Arrays.stream(pool).filter(Objects::nonNull).count();
		RuntimeException refused = null;
		// 300 is more than the limit, so the loop ends on the first refusal.
		for (int i = 0; i < 300 && refused == null; i++) {
			try {
				register(new Gen());
			} catch (RuntimeException e) {
				refused = e;
			}
		}
		assertNotNull(refused);
		assertEquals(Message.at(new MicroUIErrorMessages(), 8), refused.getMessage());
		// The refused generator is in added too, hence the minus one; with 10 generators already
		// in the pool, 244 would be accepted.
		assertEquals(254 - taken, added.size() - 1);
		assertEquals(254, EventGenerator.SystemPool.length);
	}
}
