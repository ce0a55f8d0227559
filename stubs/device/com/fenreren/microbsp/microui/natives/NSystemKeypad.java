/*
 * Device stand-in for the board's keypad natives: the real keypad cannot be had. It keeps the delay
 * and the number of characters of each key that the keypad driver is given.
 */
package com.fenreren.microbsp.microui.natives;

import java.util.HashMap;
import java.util.Map;

/**
 * The device's keypad settings.
 */
public class NSystemKeypad {

	private static final Map<Integer, Integer> DELAYS = new HashMap<>();

	private static final Map<Integer, int[]> SIZES = new HashMap<>();

	public static synchronized void setKeypadDelay(int id, int delay) {
		DELAYS.put(id, delay);
	}

	public static synchronized void setKeypadDatasSize(int id, int[] sizes) {
		SIZES.put(id, sizes.clone());
	}

	/**
	 * @return the delay given to a keypad, -1 if none
	 */
	public static synchronized int getKeypadDelay(int id) {
		return DELAYS.getOrDefault(id, -1);
	}

	/**
	 * @return the number of characters of each key given to a keypad, null if none
	 */
	public static synchronized int[] getKeypadDatasSize(int id) {
		int[] sizes = SIZES.get(id);
		return sizes == null ? null : sizes.clone();
	}
}
