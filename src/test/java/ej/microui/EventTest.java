/*
 * Checks how Event packs and unpacks event words (type in the top byte, generator ID in the next,
 * 16 bits of data) and how a Command sends one to its listener. A fresh Command is registered
 * before each test and removed after, so id is its current pool slot.
 */
package ej.microui;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class EventTest {

	private final Command gen = new Command();
	private int id;

	@BeforeEach
	void register() {
		id = gen.addToSystemPool();
	}

	@AfterEach
	void unregister() {
		gen.removeFromSystemPool();
	}

	@Test
	void builtEventDecodesToItsTypeGeneratorAndData() {
		int e = Event.buildEvent(Event.KEYBOARD, gen, 'a');
		// 'a' is 0x61, KEYBOARD sits in the top byte and the generator ID in bits 16 to 23.
		assertEquals(0x02000061 | id << 16, e);
		assertEquals(Event.KEYBOARD, Event.getType(e));
		assertEquals(id, Event.getGeneratorID(e));
		assertEquals('a', Event.getData(e));
		assertSame(gen, Event.getGenerator(e));
	}

	@Test
	void excessBitsAreDroppedWithoutSpillingAndTypeStaysUnsigned() {
		// 0x1FF keeps only its low byte, 0xFF, which getType returns as 255 rather than -1; the
		// data keeps 0x2345 without touching the ID byte.
		int e = Event.buildEvent(0x1FF, gen, 0xFFFF2345);
		assertEquals(255, Event.getType(e));
		assertEquals(id, Event.getGeneratorID(e));
		assertEquals(0x2345, Event.getData(e));
	}

	@Test
	void generatorOfAnEmptiedSlotIsNullAndOfAnUnregisteredOneThrows() {
		int e = Event.buildEvent(Event.COMMAND, gen, 0);
		gen.removeFromSystemPool();
		// The event still names the old slot, which is now empty.
		assertNull(Event.getGenerator(e));
		int unregistered = Event.buildEvent(Event.COMMAND, gen, 0);
		// A generator outside the pool is encoded with ID 0xFF.
		assertEquals(0xFF, Event.getGeneratorID(unregistered));
		assertThrows(NullPointerException.class, () -> Event.getGenerator(unregistered));
	}

	@Test
	void commandReachesItsListenerWithDataCutTo16Bits() {
		List<String> log = new ArrayList<>();
		gen.setListener(new Recorder(log, "r"));
		gen.send(0x12345);
		// 0x12345 loses its top bits and arrives as 0x2345.
		assertEquals(List.of("r(" + (Event.COMMAND << 24 | id << 16 | 0x2345) + ")"), log);
		gen.setListener(null);
		gen.send(Command.SELECT); // no listener: nothing happens, nothing thrown
	}
}
