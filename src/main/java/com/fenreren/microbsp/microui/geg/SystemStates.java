package com.fenreren.microbsp.microui.geg;

import com.fenreren.microbsp.microui.natives.NSystemStates;

import ej.microui.Pump;
import ej.microui.io.States;

/**
 * States fed by the system driver.
 */
public class SystemStates extends States {

	/** Driver state value mask. */
	public static final int DRIVER_VALUE_MASK = 0x0000FF00;
	/** Driver state value shift. */
	public static final int DRIVER_VALUE_SHIFT = 8;
	/** Driver state mask. */
	public static final int DRIVER_STATE_MASK = 0x000000FF;
	/** Driver state shift. */
	public static final int DRIVER_STATE_SHIFT = 0;

    /**
     * Set only by the one-argument constructor; its values are then fetched from the native side
     * at registration.
     */
    private boolean haveToInitialiaze;
	
	/**
	 * Instantiates a bi-dimensional states with specified number of values for
	 * each state; their values are read from the native side when the states
	 * are added to the system pool.
	 * 
	 * @param nbValues
	 *            An array containing the number of values for each state of the
	 *            bi-dimensional input. For example, for a 5-ways switch, the
	 *            array could be { 2, 2, 2, 2, 2 }.
	 */
	public SystemStates(int[] nbValues) {
		// The zeros are placeholders until addToSystemPool sends the native initial values.
		this(nbValues, new int[nbValues.length]);
		haveToInitialiaze = true;
	}
	
	/**
	 * Instantiates a bi-dimensional states with specified number of values for
	 * each state and with their values initialized.
	 * 
	 * @param nbValues
	 *            An array containing the number of values for each state of the
	 *            bi-dimensional input. For example, for a 5-ways switch, the
	 *            array could be { 2, 2, 2, 2, 2 }.
	 * @param values
	 *            An array of values initialized.
	 */
	public SystemStates(int[] nbValues, int[] values) {
		super(nbValues, values);
	}
	
	@Override
    public int addToSystemPool() {
        int id = super.addToSystemPool();
        if(haveToInitialiaze){
            // Runs after super.addToSystemPool so the native side gets a valid id. States are sent
            // last to first.
            for (int state = nbValues.length; --state >= 0; ) {
                send(state, NSystemStates.getInitialStateValue(id, state));
            }
        }
        return id;
    }
	
	public void convert(Pump pump, int event) {
		// Layout: bits 0-7 state index, bits 8-15 value. Example: 0x0301 sets state 1 to value 3.
		int state = (event & DRIVER_STATE_MASK) >>> DRIVER_STATE_SHIFT;
		int value = (event & DRIVER_VALUE_MASK) >>> DRIVER_VALUE_SHIFT;
		send(state, value);
	}
}
