package com.fenreren.microbsp.microui.geg;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.Timeout.ThreadMode;

import com.fenreren.microbsp.microui.geg.touch.CalibrationSaver;
import com.fenreren.microbsp.microui.geg.touch.NativeCalibrationSaver;
import com.fenreren.microbsp.microui.natives.NTouchScreenPointer;

import ej.microui.io.Display;

class TouchScreenPointerTest {

	/**
	 * The device's saver, logging what it is asked and answers.
	 */
	private static class LoggingSaver implements CalibrationSaver {

		private final CalibrationSaver saver = new NativeCalibrationSaver();

		private final List<String> log = new ArrayList<>();

		@Override
		public boolean restore(int pointerId) {
			boolean restored = saver.restore(pointerId);
			log.add("restore " + restored);
			return restored;
		}

		@Override
		public boolean save(int pointerId) {
			boolean saved = saver.save(pointerId);
			log.add("save " + saved);
			return saved;
		}
	}

	// a calibration that shows the targets wrongly never ends: the time limit makes it fail
	@Test
	@Timeout(value = 30, threadMode = ThreadMode.SEPARATE_THREAD)
	void calibrationIsMadeAtRegistrationKeptRestoredAndForced() {
		LoggingSaver saver = new LoggingSaver();
		TouchScreenPointer touch = new TouchScreenPointer(Display.getDefaultDisplay(), saver);
		System.setProperty("device.touch.calibrateAtStart", "true");
		try {
			// nothing saved yet: the three targets are shown, then the calibration saved
			touch.addToSystemPool();
			assertTrue(touch.isCalibrated());
			assertEquals(List.of("restore false", "save true"), saver.log);

			assertTrue(touch.calibrate());
			assertEquals(2, saver.log.size());

			// a calibration begun and left: the panel is no longer calibrated
			NTouchScreenPointer.calibratePoint(touch.getID(), 0, 0, 0);
			assertFalse(touch.isCalibrated());
			assertTrue(touch.calibrate());
			assertTrue(touch.isCalibrated());
			assertEquals(List.of("restore false", "save true", "restore true"), saver.log);

			System.setProperty("device.touch.forceCalibration", "true");
			assertTrue(touch.calibrate());
			assertEquals(List.of("restore false", "save true", "restore true", "save true"), saver.log);
		} finally {
			System.clearProperty("device.touch.calibrateAtStart");
			System.clearProperty("device.touch.forceCalibration");
			touch.removeFromSystemPool();
		}
	}
}
