/*
 * Device stand-in for the board's state switches natives: the real switches cannot be had. The
 * board has two switches, of 2 and 3 positions. Every switch starts in its first position, 0,
 * unless the system property device.states.ID.INDEX gives another one, kept within the switch's
 * positions.
 */
package com.fenreren.microbsp.microui.natives;

/**
 * The device's state switches.
 */
public class NSystemStates {

	private static final int[] POSITIONS = { 2, 3 };

	public static int getInitialStateValue(int id, int stateIndex) {
		int value = Integer.getInteger("device.states." + id + '.' + stateIndex, 0);
		int last = stateIndex < POSITIONS.length ? POSITIONS[stateIndex] - 1 : 0;
		return Math.max(0, Math.min(last, value));
	}
}
