/*
 * Replacement for the embedded runtime's ej.bon.Util, which cannot be had here. Raising a throwable
 * in another thread uses the JVM's private Thread.stop0, reached by reflection: the JVM must run with
 * --add-opens java.base/java.lang=ALL-UNNAMED.
 */
package ej.bon;

import java.lang.reflect.Method;

/**
 * Platform utilities.
 */
public class Util {

	/**
	 * Gets the platform time.
	 *
	 * @return the time in milliseconds.
	 */
	public static long platformTimeMillis() {
		return System.currentTimeMillis();
	}

	/**
	 * Raises a throwable asynchronously in a thread.
	 *
	 * @param t the throwable to raise.
	 * @param thread the thread that receives it.
	 */
	public static void throwExceptionInThread(Throwable t, Thread thread) {
		try {
			Method stop = Thread.class.getDeclaredMethod("stop0", Object.class);
			stop.setAccessible(true);
			stop.invoke(thread, t);
		} catch (ReflectiveOperationException | RuntimeException e) {
			throw new IllegalStateException(e);
		}
	}
}
