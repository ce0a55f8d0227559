package ej.microui;

import ej.bon.Util;

/**
 * Default Watchdog implementation.
 */
class BasicWatchdog extends Watchdog {

	private final long timeOut;

	private final Thread watchedThread;

	private final Thread thisThread;

	private final Object watchMonitor;

	/**
	 * Read and written only while holding watchMonitor.
	 */
	private boolean watch;

	/**
	 * Set before the watchdog thread starts and cleared by stop(), which also wakes run() waiting for
	 * start(). run() leaves its loop the next time it tests this flag.
	 */
	private boolean isRunning;

	/**
	 * Creates a watchdog that throws a <code>WatchdogException</code> in the watched thread when the time out
	 * elapses while watching.
	 * 
	 * @param watchedThread
	 *            the thread to watch.
	 * @param timeout
	 *            the time out in milliseconds.
	 */
	public BasicWatchdog(Thread watchedThread, long timeout) {

		super();
		if(watchedThread == null || timeout <= 0) {
			throw new IllegalArgumentException();
		}

		this.watchedThread = watchedThread;
		timeOut = timeout;
		watchMonitor = new Object();
		//from now isRunning will be set to false by stop()
		isRunning = true;
		// The watchdog thread starts at once and blocks in run() until start() sets watch or stop()
		// clears isRunning.
		thisThread = new Thread(this);
		thisThread.start();
	}


	/**
	 * @see ej.microui.Watchdog#start()
	 */
	public void start() {
		synchronized (watchMonitor) {
			if (!watch) {
				watch = true;
				// Wakes run(), which waits on watchMonitor for as long as watch is false.
				watchMonitor.notify();
			}
		}
	}

	/**
	 * @see ej.microui.Watchdog#pause()
	 */
	public void pause() {
		synchronized (watchMonitor) {
			if (watch) {
				watch = false;
				// Interrupting the watchdog thread cuts its sleep short, so the timeout is not
				// reached for this round and no exception is thrown.
				thisThread.interrupt();
			}
		}
	}

	/**
	 * @see ej.microui.Watchdog#stop()
	 */
	public void stop() {
		// Set under watchMonitor and notified, so that run() waiting for start() sees it and ends.
		synchronized (watchMonitor) {
			isRunning = false;
			watchMonitor.notify();
		}
		//performs the interruption
		pause();
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see ej.microui.Watchdog#run()
	 */
	public void run() {
		final long t = timeOut;
		final Thread wThread = watchedThread;
		while (isRunning) {
			// waits to be awaken
			synchronized (watchMonitor) {
				// This is a loop rather than a single wait because interrupts during the wait are
				// swallowed and watch must be tested again.
				while (watch == false) {
					if (!isRunning)
						return;
					try {
						/*
						 * waits until watch is set to true or stop() is called.
						 */
						watchMonitor.wait();
					} catch (InterruptedException e) {
						/* do nothing */
					}
				}
			}// synchronized(watchMonitor)

			// If the sleep completes without pause() or stop(), watch is cleared and a
			// WatchdogException is thrown into the watched thread. The outer loop then waits for
			// the next start().
			try {
				/*
				 * waits until the time out occurs.
				 */
				Thread.sleep(t);
				/*
				 * If we reach this line it means that the sleep method did not
				 * throw an InterruptedException that would clear watch.
				 */
				synchronized (watchMonitor) {
					/*
					 * Synchronized because the time out can occur during a
					 * call to pause() or stop().
					 */
					watch = false;
				}

				/*
				 * sends an exception in the thread to stop.
				 */
				Util.throwExceptionInThread(new WatchdogException(), wThread);

			} catch (InterruptedException e) {
				/*
				 * do nothing: the watch was paused or stopped.
				 */
			}

		}
	}

}
