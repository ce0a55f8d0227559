package com.fenreren.microbsp.microui.natives;

/**
 * Interface with native side for the input pump.
 */
public abstract class NSystemInputPump {

	/**
	 * Initializes the native input pump.
	 * @return true if the pump can deliver events
	 */
	public static native boolean initialize();

	/**
	 * Waits for the next input word.
	 * @return the word: the generator ID in the top 8 bits, then the generator's data
	 */
	public static native int getEvent();

	/**
	 * Releases a thread waiting in getEvent.
	 */
	public static native void interrupt();
}
