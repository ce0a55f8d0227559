package com.fenreren.microbsp.microui.natives;

/**
 * Interface with native side for the LEDs.
 */
public abstract class NSystemLedsImpl {

	/**
	 * @return the number of LEDs
	 */
	public static native int getNbLeds();

	/**
	 * Sets the intensity of a LED.
	 * @param led the LED
	 * @param intensity the intensity, 0 (off) to 255
	 */
	public static native void setLedIntensityNative(int led, int intensity);

	/**
	 * Gets the intensity of a LED.
	 * @param led the LED
	 * @return the intensity, 0 (off) to 255
	 */
	public static native int getLedIntensityNative(int led);
}
