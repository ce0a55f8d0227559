package ej.microui;

/**
 * Watchdog is provided to know if MicroUI is running or not.
 * <ul>
 * <li>If there is an injected watchdog, it knows if MicroUI is still alive. This
 * allows to take actions in case of a MicroUI crash (e.g. reset).
 * <li>With no watchdog, nothing is done.
 * </ul>
 * <p>
 * Each watchdog implementation must extend this class in order to be retrieved
 * by {@link MicroUI}.
 */
public abstract class Watchdog implements Runnable {

	/**
	 * Starts or resumes this watchdog. Set to ready state.
	 */
	public abstract void start();

	/**
	 * Stops (till MicroUI restarts) the watchdog if started and put this
	 * watchdog to sleep.
	 */
	public abstract void stop();

	/**
	 * Pauses the watchdog if started or does nothing. Switches to ready state.
	 */
	public abstract void pause();

	/**
	 * Returns a watchdog for the given thread, or one doing nothing when
	 * <code>wcet</code> is not positive.
	 * @param eventThread the watched thread
	 * @param wcet the watchdog time
	 * @return the watchdog
	 */
	public static Watchdog getWatchdog(Thread eventThread, long wcet) {
		// A zero or negative wcet disables watching. A NoWatchdog is returned instead of null, so
		// callers can use the result unconditionally. Any positive value, e.g. 1, gets a
		// BasicWatchdog on eventThread.
		if (wcet <= 0)
			return new NoWatchdog();
		else
			return new BasicWatchdog(eventThread, wcet);
	}
}
