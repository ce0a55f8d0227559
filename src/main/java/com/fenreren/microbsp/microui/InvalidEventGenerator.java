package com.fenreren.microbsp.microui;

import com.fenreren.microui.io.EventGenerator;

/**
 * Stands for a custom event generator that could not be created: it reads the words declared for it
 * and does nothing with them.
 */
public class InvalidEventGenerator extends EventGenerator {

	@Override
	public int getEventType() {
		return 0;
	}

	@Override
	public void setProperty(String name, String value) {
	}

	@Override
	protected void eventReceived(int value) {
	}

	@Override
	protected void eventsReceived(int[] values) {
	}
}
