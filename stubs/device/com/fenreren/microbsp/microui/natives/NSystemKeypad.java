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
}
