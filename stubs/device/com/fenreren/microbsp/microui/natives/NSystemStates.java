/*
 * Device stand-in for the board's state switches natives: the real switches cannot be had. Every
 * switch starts in its first position, 0, unless the system property device.states.ID.INDEX gives
 * another one.
 */
package com.fenreren.microbsp.microui.natives;

/**
 * The device's state switches.
 */
public class NSystemStates {

	public static int getInitialStateValue(int id, int stateIndex) {
		return Integer.getInteger("device.states." + id + '.' + stateIndex, 0);
	}
}
