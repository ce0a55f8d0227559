package com.fenreren.microbsp.microui.geg;

import ej.microui.Pump;
import ej.microui.io.Pointer;

/**
 * Pointer fed by the system driver.
 */
public class SystemPointer extends Pointer {
	
	/** Driver type shift. */
	public static final  int DRIVER_TYPE_SHIFT = 16;
	/** Driver type mask. */
	public static final int DRIVER_TYPE_MASK = 1 << DRIVER_TYPE_SHIFT;
	
	/** Driver command shift. */
	public static final  int DRIVER_CMD_SHIFT = 24;
	/** Driver command mask. */
	public static final int DRIVER_CMD_MASK = 0xF << DRIVER_CMD_SHIFT;
	
	/** Driver button shift. */
	public static final  int DRIVER_BUTTON_SHIFT = 16;
	/** Driver button mask. */
	public static final int DRIVER_BUTTON_MASK = 0xFF << DRIVER_BUTTON_SHIFT;
	
	/** Driver button data shift. */
	public static final  int DRIVER_DATA_SHIFT = 0;
	/** Driver button data mask. */
	public static final int DRIVER_DATA_MASK = (1 << DRIVER_BUTTON_SHIFT) - 1;
	
	/** Driver type: DRIVER_TYPE_ABS. */
	public static final int DRIVER_TYPE_ABS = 0;
	/** Driver type: DRIVER_TYPE_DELTA. */
	public static final int DRIVER_TYPE_DELTA = 1;
	
	/** Driver command: DRIVER_CMD_MOVE. */
	public static final int DRIVER_CMD_MOVE = 0;
	/** Driver command: DRIVER_CMD_PRESS. */
	public static final int DRIVER_CMD_PRESS = 1;
	/** Driver command: DRIVER_CMD_RELEASE. */
	public static final int DRIVER_CMD_RELEASE = 2;
	/** Driver command: DRIVER_CMD_LONG. */
	public static final int DRIVER_CMD_LONG = 3;
	/** Driver command: DRIVER_CMD_REPEAT. */
	public static final int DRIVER_CMD_REPEAT = 4;
	/** Driver command: DRIVER_CMD_CREATE (new pointer). */
	public static final int DRIVER_CMD_CREATE = 5;
	/** Driver command: DRIVER_CMD_DESTROY (remove pointer). */
	public static final int DRIVER_CMD_DESTROY = 6;
	/** Driver command: DRIVER_CMD_UPDATE. */
	public static final int DRIVER_CMD_UPDATE = 7;
	
	/**
	 * Instantiates a pointer.
	 * 
	 * @param nbOfButtons
	 *            the number of buttons.
	 * @param width
	 *            the width.
	 * @param height
	 *            the height.
	 */
	public SystemPointer(int nbOfButtons, int width, int height) {
		super(nbOfButtons, width, height);
	}
	
	/**
	 * Reads two words. The first holds x in bits 0-15 and the type in bit 16. The second holds y
	 * in bits 0-15, the button in bits 16-23 and the command in bits 24-27.
	 */
	public void convert(Pump pump, int event) {
		int x = (event & DRIVER_DATA_MASK) >>> DRIVER_DATA_SHIFT;
		boolean isAbsolute = ((event & DRIVER_TYPE_MASK) >>> DRIVER_TYPE_SHIFT) == 0;
		if (!isAbsolute) {
			// Delta values are signed 16-bit: 0xFFFE becomes -2, so x = lastAbsoluteX - 2.
			x = lastAbsoluteX + (short) x;
		}

		// The second word is consumed before the command is known, so the pump stays aligned even
		// for ignored commands.
		int eventData = pump.read();
		int y = (eventData & DRIVER_DATA_MASK) >>> DRIVER_DATA_SHIFT;
		if (!isAbsolute) {
			y = lastAbsoluteY + (short) y;
		}

		int command = (eventData & SystemPointer.DRIVER_CMD_MASK) >>> SystemPointer.DRIVER_CMD_SHIFT;
		int convertedCommand;
		switch (command) {
		case DRIVER_CMD_PRESS:
			convertedCommand = PRESSED;
			break;
		case DRIVER_CMD_MOVE:
			move(x, y);
			return;
		case DRIVER_CMD_RELEASE:
			convertedCommand = RELEASED;
			break;
		case DRIVER_CMD_REPEAT:
			convertedCommand = REPEATED;
			break;
		case DRIVER_CMD_LONG:
			convertedCommand = LONG;
			break;
		case DRIVER_CMD_UPDATE:
			// UPDATE reuses the two decoded values as the new pointer size.
			this.width = this.driverWidth  = x;
			this.height = this.driverHeight = y;
			return;
		default:
			return;
		}

		// Release keeps the last position; press, long and repeat first move the pointer to x, y.
		if (convertedCommand != RELEASED) {
			reset(x, y);
		}
		send(convertedCommand, ((eventData & DRIVER_BUTTON_MASK) >>> DRIVER_BUTTON_SHIFT));
	}
}
