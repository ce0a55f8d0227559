package com.fenreren.microbsp.microui.natives;

/**
 * Interface with native side for a touch screen pointer.
 */
public abstract class NTouchScreenPointer {

	/**
	 * Performs an action on the touch screen.
	 * @param id the pointer generator ID
	 * @param action 0: must calibrate at registration?, 1: calibrated?, 2: recalibration forced?,
	 * 3: save the calibration, 4: restore the calibration
	 * @return the answer, or whether the action succeeded
	 */
	public static native boolean performAction(int id, byte action);

	/**
	 * Calibrates on the point shown at the given position.
	 * @param id the pointer generator ID
	 * @param index the index of the calibration point
	 * @param x the x of the point
	 * @param y the y of the point
	 */
	public static native void calibratePoint(int id, int index, int x, int y);
}
