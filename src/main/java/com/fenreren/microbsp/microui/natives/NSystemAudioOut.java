package com.fenreren.microbsp.microui.natives;

/**
 * Interface with native side for the tone generator.
 */
public abstract class NSystemAudioOut {

	/**
	 * Initializes the tone generator.
	 */
	public static native void init();

	/**
	 * Starts a tone and returns at once.
	 * @param pitch the pitch
	 * @param duration the duration in milliseconds, 0 to play until the next call
	 * @param volume the volume, 0 to 100
	 */
	public static native void playTone(byte pitch, int duration, byte volume);

	/**
	 * Stops the current tone.
	 */
	public static native void stopTone();
}
