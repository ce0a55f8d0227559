/*
 * Checks the board's LEDs through the static Leds methods: that intensities are clamped to 0..255,
 * that switching on and off gives full and zero intensity, and that only indices 0 to 3 reach the
 * device. LEDs keep their intensity between tests, so an after-each hook switches every LED off.
 */
package ej.microui.io;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class LedsTest {

	@AfterEach
	void switchAllOff() {
		// Counts down from getNumberOfLeds() - 1 to 0, and does nothing when there are no LEDs.
		for (int led = Leds.getNumberOfLeds(); --led >= 0;) {
			Leds.setLedIntensity(led, Leds.MIN_INTENSITY);
		}
	}

	@Test
	void intensityIsClampedTo0To255() {
		// 300 and -5 lie outside 0..255, so each must read back as the nearest bound.
		Leds.setLedIntensity(1, 300);
		assertEquals(255, Leds.getLedIntensity(1));
		Leds.setLedIntensity(1, -5);
		assertEquals(0, Leds.getLedIntensity(1));
		Leds.setLedIntensity(1, 128);
		assertEquals(128, Leds.getLedIntensity(1));
	}

	@Test
	void ledsAreSwitchedOnAtFullIntensityAndOff() {
		Leds.ledOn(0);
		Leds.setLedOn(2);
		assertEquals(255, Leds.getLedIntensity(0));
		// LED 1 was not touched, so switching LEDs 0 and 2 on must leave it at 0.
		assertEquals(0, Leds.getLedIntensity(1));
		assertEquals(255, Leds.getLedIntensity(2));
		Leds.ledOff(0);
		Leds.setLedOff(2);
		assertEquals(0, Leds.getLedIntensity(0));
		assertEquals(0, Leds.getLedIntensity(2));
	}

	@Test
	void theBoardsFourLedsAreReachedAndOthersLeftAlone() {
		assertEquals(4, Leds.getNumberOfLeds());
		Leds.setLedIntensity(3, 7);
		assertEquals(7, Leds.getLedIntensity(3));
		// the device fails for an unknown LED: these must not reach it
		Leds.setLedIntensity(4, 9);
		Leds.setLedIntensity(-1, 9);
		// Reading an unknown index must give 0, not the 9 written to it.
		assertEquals(0, Leds.getLedIntensity(4));
		assertEquals(0, Leds.getLedIntensity(-1));
	}
}
