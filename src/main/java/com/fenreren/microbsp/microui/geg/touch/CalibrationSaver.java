package com.fenreren.microbsp.microui.geg.touch;

/**
 * Saves and restores the calibration of a touch screen pointer.
 */
public interface CalibrationSaver {

	/**
	 * Restores the calibration of a pointer.
	 * 
	 * @param pointerId
	 *            the pointer's generator ID.
	 * @return <code>true</code> if a calibration was restored.
	 */
	boolean restore(int pointerId);

	/**
	 * Saves the calibration of a pointer.
	 * 
	 * @param pointerId
	 *            the pointer's generator ID.
	 * @return <code>true</code> if the calibration was saved.
	 */
	boolean save(int pointerId);
}
