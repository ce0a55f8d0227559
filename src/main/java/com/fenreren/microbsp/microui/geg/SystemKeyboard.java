package com.fenreren.microbsp.microui.geg;

import ej.microui.io.Keyboard;

/**
 * A system keyboard.
 */
public class SystemKeyboard extends Keyboard {
	
	/**
	 * Instantiates a SystemKeyboard.
	 * 
	 * @param id
	 *            an ID.
	 */
	public SystemKeyboard(int id) {
		// Only forwards the ID; this class defines no driver conversion.
		super(id);
	}
}
