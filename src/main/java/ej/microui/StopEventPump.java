package ej.microui;

/**
 * Runnable performing the second part of the MicroUI stop.
 */
public class StopEventPump implements Runnable {

	/**
	 * Runs the second part of the MicroUI stop.
	 */
	public void run() {
		// Holds no state; all the work is done by secondPartStop on MicroUI.MicroUI.
		MicroUI.MicroUI.secondPartStop();
	}

}
