/*
 * Device stand-in for the board's touch screen natives: the real touch panel cannot be had. The
 * panel is calibrated once the three targets of a calibration are touched (each target is taken as
 * touched when calibratePoint shows it); a saved calibration is kept in memory and restored from it.
 * The system properties device.touch.calibrateAtStart and device.touch.forceCalibration answer
 * actions 0 and 2.
 */
package com.fenreren.microbsp.microui.natives;

import java.util.HashMap;
import java.util.Map;

/**
 * The device's touch panel calibration.
 */
public class NTouchScreenPointer {

	private static final int CALIBRATION_POINTS = 3;

	/** Targets of the calibration in progress or done, per pointer: x, y of each point. */
	private static final Map<Integer, int[]> CALIBRATIONS = new HashMap<>();

	/** Number of targets touched, per pointer. */
	private static final Map<Integer, Integer> TOUCHED = new HashMap<>();

	/** Saved calibrations, per pointer. */
	private static final Map<Integer, int[]> SAVED = new HashMap<>();

	public static synchronized boolean performAction(int id, byte action) {
		switch (action) {
		case 0:
			return Boolean.getBoolean("device.touch.calibrateAtStart");
		case 1:
			return TOUCHED.getOrDefault(id, 0) == CALIBRATION_POINTS;
		case 2:
			return Boolean.getBoolean("device.touch.forceCalibration");
		case 3:
			if (TOUCHED.getOrDefault(id, 0) != CALIBRATION_POINTS) {
				return false;
			}
			SAVED.put(id, CALIBRATIONS.get(id).clone());
			return true;
		case 4:
			int[] saved = SAVED.get(id);
			if (saved == null) {
				return false;
			}
			CALIBRATIONS.put(id, saved.clone());
			TOUCHED.put(id, CALIBRATION_POINTS);
			return true;
		default:
			return false;
		}
	}

	public static synchronized void calibratePoint(int id, int index, int x, int y) {
		int[] points = CALIBRATIONS.get(id);
		if (index == 0 || points == null) {
			points = new int[CALIBRATION_POINTS * 2];
			CALIBRATIONS.put(id, points);
			TOUCHED.put(id, 0);
		}
		if (index == TOUCHED.get(id)) {
			points[index * 2] = x;
			points[index * 2 + 1] = y;
			TOUCHED.put(id, index + 1);
		}
	}
}
