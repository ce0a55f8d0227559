package com.fenreren.microbsp.microui.geg;

import ej.microui.Pump;
import ej.microui.io.Buttons;

/**
 * Buttons fed by the system driver.
 */
public class SystemButtons extends Buttons {
	
	/** Driver type mask for action. */
	public static final int DRIVER_ACTION_MASK = 0x00FF0000;
	/** Driver type shift for action. */
	public static final int DRIVER_ACTION_SHIFT = 16;
	/** Driver event: PRESS. */
	public static final int DRIVER_PRESS = 0;
	/** Driver event: RELEASE. */
	public static final int DRIVER_RELEASE = 1;
	/** Driver event: LONG. */
	public static final int DRIVER_LONG = 2;
	/** Driver event: REPEAT. */
	public static final int DRIVER_REPEAT = 3;
	
	/** Driver type mask for button. */
	public static final int DRIVER_BUTTON_MASK = 0x000000FF;
	/** Driver type shift for button. */
	public static final int DRIVER_BUTTON_SHIFT = 0;
	
	/**
	 * Instantiates a buttons.
	 * 
	 * @param nbOfButtons
	 *            the number of buttons.
	 */
	public SystemButtons(int nbOfButtons) {
		super(nbOfButtons);
	}
	
	/**
	 * Instantiates a buttons.
	 */
	public SystemButtons() {
		this(0);
	}
	
	/**
	 * Event layout: bits 16-23 hold the action, bits 0-7 the button. Example: 0x00010005 is a
	 * release of button 5.
	 */
	public void convert(Pump pump, int event) {
		int eventAction = (event & DRIVER_ACTION_MASK) >>> DRIVER_ACTION_SHIFT;
		int convertedAction;
		switch (eventAction) {
		// Converted codes equal the driver codes today, yet any action above 3 is dropped
		// silently.
		case DRIVER_PRESS  :     convertedAction = PRESSED;          break;
		case DRIVER_RELEASE:     convertedAction = RELEASED;         break;
		case DRIVER_REPEAT :     convertedAction = REPEATED;         break;
		case DRIVER_LONG   :     convertedAction = LONG;             break;
		default            :     return;
		}
		int eventButton = (event & DRIVER_BUTTON_MASK) >>> DRIVER_BUTTON_SHIFT;
		send(convertedAction, eventButton);
	}
}
