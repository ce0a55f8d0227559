/*
 * Device stand-in for the board's LEDs natives: the real LEDs cannot be had. The board has 4 LEDs;
 * each keeps its intensity, and each change of intensity is printed on standard output as
 * "LED i = v". The stand-in does not repair its caller's arguments: an intensity is kept as given
 * and an unknown LED throws, so that a slip of the caller shows.
 */
package com.fenreren.microbsp.microui.natives;

/**
 * The device's LEDs.
 */
public class NSystemLedsImpl {

	private static final int[] INTENSITIES = new int[4];

	/**
	 * @return the number of LEDs
	 */
	public static int getNbLeds() {
		return INTENSITIES.length;
	}

	/**
	 * Sets the intensity of a LED, as given: the caller keeps the LED and the intensity in range.
	 * @param led the LED
	 * @param intensity the intensity, 0 (off) to 255
	 * @throws ArrayIndexOutOfBoundsException for an unknown LED
	 */
	public static synchronized void setLedIntensityNative(int led, int intensity) {
		if (INTENSITIES[led] != intensity) {
			INTENSITIES[led] = intensity;
			System.out.println("LED " + led + " = " + intensity);
		}
	}

	/**
	 * Gets the intensity of a LED.
	 * @param led the LED
	 * @return the intensity, 0 (off) to 255
	 * @throws ArrayIndexOutOfBoundsException for an unknown LED
	 */
	public static synchronized int getLedIntensityNative(int led) {
		return INTENSITIES[led];
	}
}
