/*
 * Replacement for the embedded runtime's ej.bon.Immortals, which cannot be had here. On the JVM no
 * object is moved by the garbage collector, so making an object immortal only remembers it.
 */
package ej.bon;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

/**
 * Remembers the objects made immortal.
 */
public class Immortals {

	private static final Set<Object> IMMORTALS = Collections.synchronizedSet(Collections.newSetFromMap(new IdentityHashMap<>()));

	/**
	 * Makes an object immortal.
	 *
	 * @param o the object.
	 * @return the same object.
	 */
	public static Object setImmortal(Object o) {
		IMMORTALS.add(o);
		return o;
	}

	/**
	 * Tells whether an object was made immortal.
	 *
	 * @param o the object.
	 * @return <code>true</code> if {@link #setImmortal(Object)} was called with this very object.
	 */
	public static boolean isImmortal(Object o) {
		return IMMORTALS.contains(o);
	}
}
