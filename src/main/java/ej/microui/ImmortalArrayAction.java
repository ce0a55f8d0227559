/*
 * Callback that Immortal.useArray calls once per copied chunk; each default returns the state
 * unchanged, so a subclass overrides only the element type it handles.
 */
package ej.microui;

public abstract class ImmortalArrayAction {
	
	public int action(byte[] l,int canReadLenght,int offset,int remainingLenght,int state) {
		return state;
	}

	public int action(char[] l,int canReadLenght,int offset,int remainingLenght,int state) {
		return state;
	}
	
	public int action(int[] l,int canReadLenght,int offset,int remainingLenght,int state) {
		return state;
	}
	
}
