package ej.microui;

import ej.bon.Immortals;
import ej.bon.Util;
import ej.error.Message;
import ej.microui.err.MicroUIErrorMessages;
import ej.microui.io.OffscreenWeakRefPool;

/**
 * This class manages the MicroUI package life time. <br>
 * It is responsible of the initialization, starting, stopping, beeping and error logging of the system.
 * <p>
 */
public class MicroUI {

	/**
	 * The duration to wait when stopping the MicroUI system.<br>
	 * If after <code>ETERNITY</code> milliseconds the pumps are not all stopped, the system is considered stopped
	 * anyway.
	 */
	private static final int ETERNITY = 5000;

	/**
	 * Package name used to test if properties are linked to MicroUI package.
	 */
	public static String EjDotMicroUIDot;

	/**
	 * Package name used to test if properties are linked to MicroUI platform dependence.
	 */
	public static String ComIs2tMicroUI;

	/**
	 * Tells if system is initialized of not.
	 */
	public static boolean isInitialized;

	/**
	 * The MicroUI.
	 */
	public static MicroUI MicroUI;

	/**
	 * Whether detailed logs are shown.
	 */
	public static boolean showLog;

	/**
	 * Whether error logs are sent.
	 */
	public boolean errorLog;

	/**
	 * Set when the stopping sequence is done.
	 */
	public volatile boolean allDone;

	/**
	 * Whether the MicroUI system is running.
	 */
	public boolean isRunning;

	static {
		clinit();
	}

	/**
	 * Prevent instance creation.
	 */
	private MicroUI() {
		// nothing to do
	}

	/**
	 * Starts the MicroUI system.
	 */
	public static void start() {
		// isRunning is set only after basicStart returns, and cleared only at the end of
		// secondPartStop.
		if (!MicroUI.isRunning) {
			MicroUI.basicStart();
			MicroUI.isRunning = true;
		}
	}

	/**
	 * Stops the MicroUI system.
	 */
	public static void stop() {
		if (MicroUI.isRunning) {
			MicroUI.firstPartStop();
			// The rest of the stop runs on a separate thread, so stop() returns without waiting
			// for the pumps.
			new Thread(new StopEventPump()).start();
		}
	}

	/**
	 * Sets the error log mode.
	 * 
	 * @param mode
	 *            if <code>true</code> exceptions are sent down the native log stack.
	 */
	public static final void errorLog(boolean mode) {
		MicroUI.errorLog = mode;
	}

	/**
	 * Gets the error log mode.
	 * 
	 * @return <code>true</code> if exceptions are sent down the native log stack.
	 */
	public boolean errorLog() {
		return errorLog;
	}

	/**
	 * Asks to the system to make a sound.
	 * <p>
	 * Note that the call will have effects depending on the current implementation.
	 */
	public static void beep() {
		MicroUI.systemBeep();
	}

	/**
	 * System specific initialization.
	 * <p>
	 * Will be called once during the initialization of the MicroUI system.
	 */
	public void init() {
	}

	/**
	 * System specific method called when starting the MicroUI system.
	 */
	public void systemStart() {
	}

	/**
	 * Low level, system specific method called when stopping the MicroUI system.
	 */
	public void systemStop() {
	}

	/**
	 * Low level, system specific method called after <code>stop</code>.
	 */
	public void systemClose() {
	}

	/**
	 * System specific method that produces a beep sound.
	 */
	public void systemBeep() {
	}

	/**
	 * Sends an error log thru cable.
	 * 
	 * @param str
	 *            the logging error.
	 * @param offset
	 *            the index of the first byte to send.
	 * @param nb
	 *            the number of elements (byte) to send.
	 */
	public void errorLog(byte[] str, int offset, int nb) {
	}

	/**
	 * Tells whether memory can be allocated for a new image.
	 * 
	 * @return <code>true</code> if the system can allocate an image.
	 */
	public boolean canAllocateMemoryForImage() {
		return false;
	}

	/**
	 * Tells whether the system can decode images of a format.
	 * 
	 * @param format
	 *            the image format.
	 * @return <code>true</code> if the system decodes this format.
	 */
	public boolean canDecodeImage(int format) {
		return false;
	}

	/**
	 * Creates a custom event generator.
	 * 
	 * @param classLabel
	 *            the name of the generator's class.
	 * @return the new generator, or <code>null</code> if none can be created.
	 */
	protected EventGenerator newCustomEventGenerator(String classLabel) {
		return null;
	}

	/**
	 * Static initialization of the MicroUI system.<br>
	 * The configuration is read from the system properties:
	 * <ul>
	 * <li><code>com.fenreren.microui.log</code> set to <code>true</code> to show detailed error logs,</li>
	 * <li><code>ej.microui.autostart</code> set to anything but <code>true</code> to prevent the call to
	 * <code>start()</code> (started by default).</li>
	 * </ul>
	 */
	public static void clinit() {
		// Repeated and re-entrant calls return at once.
		if (isInitialized) {
			return;
		}
		Immortal.clinit();
		// The flag is set before the steps below. Class initializers reached from here call clinit
		// again and return immediately instead of recursing.
		isInitialized = true;
		EjDotMicroUIDot = "ej.microui.";
		ComIs2tMicroUI = "com.fenreren.microui.";
		OffscreenWeakRefPool.clinit();
		// Pumps are initialized before the MicroUI implementation is created and its init() runs.
		Pump.clinit();

		// create a MicroUI
		getMicroUIImpl().init();

		// read the configuration
		String log = MicroUIProperties.getProperty(ComIs2tMicroUI + "log");
		// Only the exact string "true" turns on detailed logs.
		if (log != null && log.equals("true")) {
			showLog = true;
		}
		String autostart = MicroUIProperties.getProperty(EjDotMicroUIDot + "autostart");
		// A missing property means start. Any value other than "true" prevents the automatic
		// start.
		if (autostart == null || autostart.equals("true")) {
			start();
		}

	}

	/**
	 * Building a <code>MicroUI</code> instance.
	 * <p>
	 * <code>MicroUI</code> object must only be created by the MicroUI system itself. The created instance becomes the
	 * system's <code>MicroUI</code>.
	 * 
	 * @param makeItOneMustThinkShouldHaveBeenAPrivateConstructor
	 *            unused.
	 */
	protected MicroUI(boolean makeItOneMustThinkShouldHaveBeenAPrivateConstructor) {
		// Instances created by getMicroUIImpl through reflection register here as the system
		// MicroUI used by the static methods.
		MicroUI = this;
		// protect this object
		Immortals.setImmortal(MicroUI);
	}

	/**
	 * Sends the error log thru cable.
	 * 
	 * @param t
	 *            the error to log cable.
	 */
	public void errorLog(Throwable t) {
		// The message always goes through errorLog(String). The stack trace is printed only when
		// error logging is on.
		errorLog(t.getMessage());
		if (errorLog) {
			t.printStackTrace();
		}
	}

	/**
	 * Sends the error log thru the cable.
	 * 
	 * @param msg
	 *            the error to log onto the cable.
	 */
	public final void errorLog(String msg) {
		// The beep happens even when error logging is off.
		systemBeep();
		if (errorLog && msg != null) {
			byte[] bytes = msg.getBytes();
			errorLog(bytes, 0, bytes.length);
		}
	}

	/**
	 * Factory of <code>MicroUI</code> instance.
	 * 
	 * @return a <code>MicroUI</code> instance.
	 */
	private static MicroUI getMicroUIImpl() {
		MicroUI ui;
		try {
			// The class named by com.fenreren.microui.SystemMicroUI must be a MicroUI with a public
			// no-argument constructor. Any failure, including an unset property, leads to the
			// fallback below.
			Class cl = Class.forName(MicroUIProperties.getProperty(ComIs2tMicroUI + "SystemMicroUI"));
			ui = (MicroUI) cl.newInstance();
		} catch (Throwable t) {
			// no MicroUI found: creates a fake one
			System.out.println(Message.at(new MicroUIErrorMessages(), MicroUIErrorMessages.MicroUINoImplementation));
			ui = new MicroUI(false);
			// print stack trace
			t.printStackTrace();

		}
		return ui;
	}

	/**
	 * Launches the <code>start</code> method of the <code>Pump</code>'s field.
	 * <p>
	 * The behaviour start is done as following:
	 * <ul>
	 * <li>{@link Pump#startAll()}.</li>
	 * <li>{@link MicroUI#systemStart()}.</li>
	 * </ul>
	 */
	protected synchronized void basicStart() {
		// firstly starts pumps
		Pump.startAll();
		// then starts drivers
		nextState("ej.microui.io.ReflectionANDisplay");
		// finally starts this
		systemStart();
	}

	/**
	 * First part of stopping sequence.
	 * <p>
	 * The first part of shutting down is done as following:
	 * <ul>
	 * <li>{@link Pump#stopAll()}.</li>
	 * <li>{@link MicroUI#systemStop()}.</li>
	 * </ul>
	 */
	protected synchronized void firstPartStop() {
		// firstly stops pumps
		Pump.stopAll();
		// then stops drivers
		nextState("ej.microui.io.ReflectionANDisplay");
		systemStop();
	}

	/**
	 * Second part of stopping sequence.
	 * <p>
	 * This method waits for all pumps to stop, then closes the system.
	 * 
	 * @see #stop()
	 */
	public void secondPartStop() {
		// Waiting is bounded: after ETERNITY (5000 ms) the system is treated as stopped, whatever
		// the pumps' state.
		final long startTime = Util.platformTimeMillis();
		do {
			// Yielding gives the pump threads a chance to finish between checks.
			Thread.yield();
			// when all pumps stop, the system is left
			allDone = Pump.areAllPumpsStopped();
			nextState("ej.microui.io.ReflectionANDisplay");

			// If microUI stops more than ETERNITY, stop waiting.
			if (Util.platformTimeMillis() - startTime >= ETERNITY) {
				allDone = true;
			}
		} while (!allDone);

		synchronized (MicroUI) {
			// no more pump, so stop...
			systemClose();
			// isRunning is cleared only after systemClose, so start() does nothing until the whole
			// stop sequence is over.
			isRunning = false;
		}

		// Requests a garbage collection once the system is closed.
		System.gc();
	}

	/**
	 * Changes state of system.
	 * 
	 * @param className
	 *            the name of driver to instantiate
	 */
	private void nextState(String className) {
		// instantiates the class if available
		try {
			// Creating an instance is the whole effect. A missing class or any failure is ignored,
			// and the instance is discarded.
			Class cl = Class.forName(className);
			cl.newInstance();
		} catch (Throwable t) {
			// class not available: ignored
		}
	}
}
