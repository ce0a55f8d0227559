package com.fenreren.microbsp.microui.geg;

import com.fenreren.microbsp.microui.natives.NSystemKeypad;

import ej.microui.Pump;
import ej.microui.io.Keypad;

/**
 * Keypad fed by the system driver.
 */
public abstract class SystemKeypad extends Keypad {
	
	/** Driver data mask for ACTION. */
	public static final int DRIVER_ACTION_MASK = 0x00FF0000;
	/** Driver data shift for ACTION. */
	public static final int DRIVER_ACTION_SHIFT = 16;
	/** Driver ACTION event: UP. */
	public static final int DRIVER_UP = 0;
	/** Driver ACTION event: DOWN. */
	public static final int DRIVER_DOWN = 1;
	/** Driver ACTION event: TEXTINPUT. */
	public static final int DRIVER_TEXTINPUT = 3;
	/** Driver ACTION event: VALIDATE. */
	public static final int DRIVER_VALIDATE = 2;
	
	/** Driver data mask for DATA ID. */
	public static final int DRIVER_DATAID_MASK = 0x0000FF00;
	/** Driver data shift for DATA ID. */
	public static final int DRIVER_DATAID_SHIFT = 8;
	
	/** Driver data mask for NUMBER. */
	public static final int DRIVER_NUMBER_MASK = 0x000000FF;
	/** Driver data shift for NUMBER. */
	public static final int DRIVER_NUMBER_SHIFT = 0;
	
	/** Data set used in textinput. */
	protected char[] DATA[];
	
    private boolean addedToSystemPool;
	
	/**
	 * Instantiates a keypad.
	 * 
	 * @param id
	 *            an ID.
	 */
	public SystemKeypad(int id) {
		super(id);
	}
	
	/**
	 * Instantiates a keypad.
	 */
	public SystemKeypad() {
		this(1);
	}
	
	@Override
	public void convert(Pump pump, int driverData) {
		// Layout: bits 16-23 action, bits 8-15 character index, bits 0-7 key number. Example:
		// 0x00030205 is text input of character 2 from key 5.
		int action = (driverData & DRIVER_ACTION_MASK) >> DRIVER_ACTION_SHIFT;
		int value = (driverData & DRIVER_DATAID_MASK) >> DRIVER_DATAID_SHIFT;
		int idx = (driverData & DRIVER_NUMBER_MASK) >> DRIVER_NUMBER_SHIFT;
		// getNUM maps keys 1-9 to '1'-'9', 10 to '*', 11 to '0' and 12 to '#'.
		char c = getNUM(idx);
		if (action == DRIVER_DOWN) {
			send(1, c);
		} else if (action == DRIVER_UP) {
			send(2, c);
		} else if ((action == DRIVER_TEXTINPUT) || (action == DRIVER_VALIDATE)) {
			// Rows are indexed from key 1. A key outside 1-12, or an index past its row, throws
			// ArrayIndexOutOfBoundsException.
			c = DATA[idx - 1][value];
			// NUM sends the key digit, CAP, CAP1 and CAP1USED send upper case, and an unknown mode
			// sends NUL.
			switch (mode) {
			case ALPHA:
				break;
			case NUM:
				c = getNUM(idx);
				break;

			case CAP:
			case CAP1:
			case CAP1USED:
				c = Character.toUpperCase(c);
				break;
			default:
				c = 0x00;
			}
			if (action == DRIVER_TEXTINPUT) {
				send(0, c);
			} else {
				if (mode == CAP1USED) {
					// Leave this mode once a char has been validated.
					mode = ALPHA;
				}
				send(KEY_VALIDATED, c);
			}
		}
	}

	private char getNUM(int numEvent) {
		switch (numEvent) {
		case 10:
			return '*';
		case 11:
			return '0';
		case 12:
			return '#';
		default:
			break;
		}
		return (char) ('1' + numEvent - 1);
	}
	
	@Override
	public void setDelay(int delay) {
	    super.setDelay(delay);
        NSystemKeypad.setKeypadDelay(getID(), delay);
    }
	
	/**
     * Sets the keypad character set for text input with keypad. Each row holds
     * the characters of one of the twelve keys, starting with key 1.
     * 
     * @param data the character rows for the twelve keys.
     * 
     */
	public void setData(char[][] data) {
		this.DATA = data;
		// Row lengths reach the native side here only after registration; before that,
		// addToSystemPool sends them. At least 12 rows are required.
		if (addedToSystemPool) {
			int[] sizes = new int[12];
			for(int i = 12; --i >= 0;) {
				sizes[i] = data[i].length;
			}
			NSystemKeypad.setKeypadDatasSize(getID(), sizes);
		}
	}
	
	@Override
	public int addToSystemPool() {
		int id = super.addToSystemPool();
        NSystemKeypad.setKeypadDelay(id, delay);
		// DATA must be set before registration, or DATA[i] throws NullPointerException.
		int[] sizes = new int[12];
		for(int i = 12; --i >= 0;) {
			sizes[i] = DATA[i].length;
		}
		NSystemKeypad.setKeypadDatasSize(getID(), sizes);
		addedToSystemPool = true;
		return id;
	}
}
