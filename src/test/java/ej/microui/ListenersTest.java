/*
 * Checks that CompositeListener and Model forward each performAction or changed variant to their
 * listeners in the order they were added. Every Recorder writes to the one shared log, so the log
 * shows call order across listeners.
 */
package ej.microui;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class ListenersTest {

	private final List<String> log = new ArrayList<>();

	private Recorder rec(String name) {
		return new Recorder(log, name);
	}

	@Test
	void compositeListenerCallsItsListenersInOrderAndRefusesNull() {
		CompositeListener c = new CompositeListener();
		Recorder b = rec("b");
		c.add(rec("a"));
		c.add(b);
		c.add(rec("c"));
		// b is removed before any call, so only a and c appear in the log.
		c.remove(b);
		assertThrows(IllegalArgumentException.class, () -> c.add(null));
		assertThrows(NullPointerException.class, () -> c.remove(null));
		c.performAction();
		c.performAction(5);
		c.performAction(6, "s");
		assertEquals(List.of("a()", "c()", "a(5)", "c(5)", "a(6,s)", "c(6,s)"), log);
	}

	@Test
	void modelCallsItsListenersInOrderAndRefusesNullWithoutChange() {
		Model m = new Model() {
		};
		m.addListener(rec("a"));
		m.addListeners(new Listener[] { rec("b"), rec("c") });
		assertThrows(IllegalArgumentException.class, () -> m.addListener(null));
		// An array holding null is refused as a whole: d is not added even though it comes before
		// the null.
		assertThrows(IllegalArgumentException.class, () -> m.addListeners(new Listener[] { rec("d"), null }));
		m.changed();
		m.changed(5);
		m.changed(6, "s");
		assertEquals(List.of("a()", "b()", "c()", "a(5)", "b(5)", "c(5)", "a(6,s)", "b(6,s)", "c(6,s)"), log);
	}
}
