package com.fenreren.microbsp.microui.geg.touch;

import com.fenreren.microbsp.microui.natives.NTouchScreenPointer;

/**
 * Implementation of the pointer calibration saver when the touch screen pointer can store
 * its calibration.
 * The methods call native functions in order to perform this operation.
 */
public class NativeCalibrationSaver implements CalibrationSaver {

	@Override
	public boolean restore(int pointerId) {
		// Restore is sent as action 4 and save as action 3. The native boolean result is returned
		// unchanged.
		return NTouchScreenPointer.performAction(pointerId, (byte) 4);
	}

	@Override
	public boolean save(int pointerId) {
		return NTouchScreenPointer.performAction(pointerId, (byte) 3);
	}
}
