/*
 * Device stand-in for the board's LEDs natives: the real LEDs cannot be had. The board has 4 LEDs;
 * each keeps its intensity, and each change of intensity is printed on standard output as
 * "LED i = v".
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
	 * Sets the intensity of a LED. An unknown LED is ignored; the intensity is kept within 0 to 255.
	 * @param led the LED
	 * @param intensity the intensity, 0 (off) to 255
	 */
	public static synchronized void setLedIntensityNative(int led, int intensity) {
		if (led < 0 || led >= INTENSITIES.length) {
			return;
		}
		intensity = Math.max(0, Math.min(255, intensity));
		if (INTENSITIES[led] != intensity) {
			INTENSITIES[led] = intensity;
			System.out.println("LED " + led + " = " + intensity);
		}
	}

	/**
	 * Gets the intensity of a LED.
	 * @param led the LED
	 * @return the intensity, 0 (off) to 255; 0 for an unknown LED
	 */
	public static synchronized int getLedIntensityNative(int led) {
		return led >= 0 && led < INTENSITIES.length ? INTENSITIES[led] : 0;
	}
}
