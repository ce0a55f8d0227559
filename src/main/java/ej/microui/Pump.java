package ej.microui;

import com.fenreren.tools.ArrayTools;

/**
 * A Pump allows to create threads within a microui context. Pump threads
 * are linked to MicroUI initialization and clean-up.
 * <p>
 * The pump interface is used by the internal implementation of event generators
 * in charge of collecting, formatting and diffusing the micro UI system
 * application events and user events.
 */
abstract public class Pump implements Runnable {

	/**
	 * Default pump priority.
	 */
	static public final int DEFAULT_PRIORITY = 5;

	/**
	 * Whether the pump allows to get the event execution time or not.
	 */
	static public final boolean GET_EVENT_MAX_TIME = false;

	/**
	 * The pump's thread.
	 */
	public Thread thread;

	/**
	 * Set when the pump thread has left its loop.
	 */
	protected volatile boolean isDone;

	/**
	 * Whether the pump is running or not.
	 */
	public volatile boolean isRunning;

	/**
	 * Stored MicroUI pumps.
	 */
	static private Pump[] Pumps;

	static {
		clinit();
		MicroUI.clinit();
	}

	/**
	 * The per-thread method is provided to call the Pump.read and Pump.execute
	 * method. The pump methods are called in a loop until the pump is stopped.
	 */
	public void run() {
		// isRunning is tested once per pass, so stop() takes effect only after the current pump()
		// returns. Every Throwable goes to crash(), which by default calls stop(), so one failure
		// ends the loop unless crash is overridden.
		while (isRunning)
			try {
				pump();
			} catch (Throwable err) {
				crash(err);
			}
		// Set only after the loop exits; areAllPumpsStopped() reads this flag.
		isDone = true;
	}

	/**
	 * Creates a new pump.
	 */
	public Pump() {
		isRunning = true;
		isDone = false;
		// getName() is called during construction, so an override cannot rely on subclass fields,
		// which are not yet assigned.
		thread = new Thread(this, this.getName());
	}

	/**
	 * Add a pump to the pump pool. The pump is (re-)started if MicroUI is
	 * running.
	 */
	public void addToSystemPool() {
		Pumps = (Pump[]) ArrayTools.add(Pumps, this);
		// When MicroUI is not running yet, the pump is left for startAll() to start.
		if (MicroUI.MicroUI.isRunning)
			start();
	}

	/**
	 * Remove a pump from the pump pool.
	 */
	public void removeFromSystemPool() {
		Pumps = (Pump[]) ArrayTools.remove(Pumps, this);
	}

	/**
	 * Sets the pump priority.
	 * 
	 * @param priority
	 *            the new priority.
	 */
	public void setPriority(int priority) {
		thread.setPriority(priority);
	}

	/**
	 * Returns the pump priority.
	 * 
	 * @return the pump priority.
	 */
	public int getPriority() {
		return thread.getPriority();
	}

	/**
	 * Starts the pump.
	 */
	public void start() {
		// A stopped pump cannot be restarted: isRunning stays false, so start() throws. A second
		// start on a started thread raises IllegalThreadStateException, which is swallowed, so
		// repeated start() calls are harmless.
		if (!isRunning)
			throw new IllegalArgumentException();
		else
			try {
				thread.start();
			} catch (IllegalThreadStateException e) {
			}
	}

	/**
	 * Asynchronously stops the pump, meaning the current invocation of
	 * {@link #read()} and {@link #execute(int)} must be processed but when this
	 * is done the pump thread must quickly exit the loop and exit.
	 * This lead to {@link #isDone()} getting "true".
	 */
	public void stop() {
		// Stopping a thread that was never started does nothing, so the pump remains startable.
		if (thread.isAlive())
			isRunning = false;
	}

	/**
	 * Returns <code>true</code> if the pump is stopping, i.e. if {@link #stop()}
	 * has been invoked.
	 * 
	 * @return <code>true</code> if the pump is stopping, <code>false</code>
	 *         otherwise.
	 */
	public boolean isStopping() {
		return !isRunning;
	}

	/**
	 * Reads the next code. This method may block.
	 * 
	 * @return the code read.
	 */
	abstract public int read();

	/**
	 * Executes the given code.
	 * 
	 * @param code
	 *            the code read by the pump.
	 */
	abstract public void execute(int code);

	/**
	 * This method is called when an exception is thrown. By default, the pump
	 * stops and logs the error through MicroUI.
	 * 
	 * @param error
	 *            the uncaught exception leading to a crash.
	 */
	protected void crash(Throwable error) {
		stop();
		MicroUI.MicroUI.errorLog(error);
	}

	/**
	 * Initializes the Pump.
	 */
	public static void clinit() {
		if (Pumps == null)
			Pumps = new Pump[0];
	}

	/**
	 * Pumps some code and execute it.
	 */
	public void pump() {
		int code = read();
		// read() may block. Checking isRunning again drops a code that arrives after stop() was
		// called instead of executing it.
		if (isRunning)
			execute(code);
	}

	static public void printAllStackUsages() {
	}

	public void printStackUsage() {
	}

	/**
	 * Returns <code> true </code> when the pump thread has left its loop.
	 * 
	 * @return <code>true</code>when the pump is done, false otherwise.
	 */
	public boolean isDone() {
		return isDone;
	}

	/**
	 * Starts all the system pump.
	 */
	public static void startAll() {
		Pump[] pumps = Pumps;
		// Reads the pool once, so the loop runs over one array even if Pumps is reassigned
		// meanwhile.
		for (int i = pumps.length; --i >= 0;)
			pumps[i].start();
	}

	/**
	 * Stops every system pump.
	 */
	public static void stopAll() {
		Pump[] pumps = Pumps;
		for (int i = pumps.length; --i >= 0;)
			pumps[i].stop();
	}

	/**
	 * Returns <code>true</code> when all the system pumps are done, false
	 * otherwise.
	 * 
	 * @return <code>true</code> when all the system pumps are done, false
	 *         otherwise
	 */
	public static boolean areAllPumpsStopped() {
		Pump[] pumps = Pumps;
		// An empty pool counts as all stopped.
		for (int i = pumps.length; --i >= 0;)
			if (!pumps[i].isDone())
				return false;

		return true;
	}

	/**
	 * Gets the Pump name (used to identify the Pump in thread profiling).
	 * 
	 * @return the pump name.
	 */
	public String getName() {
		return "Pump";
	}
}
