package ej.microui;

/**
 * A <code>Watchdog</code> that does nothing.
 * 
 */
class NoWatchdog extends Watchdog {

	public NoWatchdog() {
	}

	public void pause() {
	}

	public void start() {
	}

	public void stop() {
	}

	/**
	 * Returns at once, so a thread running this watchdog ends immediately.
	 */
	public void run() {
	}

}
