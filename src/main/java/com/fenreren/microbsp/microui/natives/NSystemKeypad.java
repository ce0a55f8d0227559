package com.fenreren.microbsp.microui.natives;

/**
 * Interface with native side for a 12-key keypad.
 */
public abstract class NSystemKeypad {

	/**
	 * Sets the delay after which a pressed key validates its character.
	 * @param id the keypad generator ID
	 * @param delay the delay in milliseconds
	 */
	public static native void setKeypadDelay(int id, int delay);

	/**
	 * Sets the number of characters of each key.
	 * @param id the keypad generator ID
	 * @param sizes the number of characters of the twelve keys, key 1 first
	 */
	public static native void setKeypadDatasSize(int id, int[] sizes);
}
