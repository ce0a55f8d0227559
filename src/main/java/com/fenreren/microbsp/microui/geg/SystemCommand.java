package com.fenreren.microbsp.microui.geg;

import ej.microui.Command;
import ej.microui.Pump;

/**
 * Command fed by the system driver.
 */
public class SystemCommand extends Command {
	
	/**
	 * Instantiates a command.
	 */
	public SystemCommand() {
		super();
	}

	@Override
	public void convert(Pump pump, int event) {
		// The whole event word is passed on unchanged as the command value.
		done(event);
	}
}
