package com.fenreren.microbsp.microui.natives;

/**
 * Interface with native side for state switches.
 */
public abstract class NSystemStates {

	/**
	 * Gets the value of a state when the system starts.
	 * @param id the states generator ID
	 * @param stateIndex the index of the state
	 * @return the initial value
	 */
	public static native int getInitialStateValue(int id, int stateIndex);
}
