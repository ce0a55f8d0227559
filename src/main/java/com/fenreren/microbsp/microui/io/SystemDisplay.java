package com.fenreren.microbsp.microui.io;

import ej.microui.io.Display;

/**
 * The System class specialises Microui Display class
 */
public class SystemDisplay
extends Display {

	public static final String MICROUI_SYSTEMFONTS = "ej.microui.system.fonts";
	/**
	 * The value -1 marks unbounded events length, and -1L marks no timeout, when passed to the
	 * constructor.
	 */
	public static final int INFINITE_EVENTS_LENGTH = -1;
	public static final long NO_TIMEOUT = -1L;

	public SystemDisplay(int displayId, int eventsLength, long timeout,
			boolean dropOnFull) {
		super(displayId, eventsLength, timeout, dropOnFull);
	}

	/**
	 * Static method called at default display initialization to give the display to
	 * the core.
	 */
	public static void setDefaultDisplay(SystemDisplay display) {
		// Only the arrayIndex is recorded as the default display id.
		DefaultDisplayId = display.arrayIndex;
	}

}
