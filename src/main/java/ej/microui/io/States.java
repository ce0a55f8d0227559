package ej.microui.io;

import ej.microui.Event;
import ej.microui.EventGenerator;

/**
 * Event generator for state transition.
 * <p>
 * Event value encoding:
 * <ul>
 * <li>Bits 8 -> 15 : store the current state value.</li>
 * <li>Bits 0 -> 7 : store the id of one state of the state vector.</li>
 * </ul>
 * 
 * 
 */
public class States extends EventGenerator {

    /** This field in the event value correspond to unsigned state value */
    public static final int VALUE_MASK = 0xFF00;

    /** shift first */
    public static final int VALUE_SHIFT = 8;

    /** This field in the event value correspond to the state id. */
    public static final int STATEID_MASK = 0xFF;

    /** shift first */
    public static final int STATEID_SHIFT = 0;

    /**
     * Utility method to get the state ID from a given event.
     * <P>
     * It relies on the event bit distribution as:
     * <ul>
     * <li>XXXXXXXX XXXXXXXX VVVVVVVV IIIIIIII
     * </ul>
     * where <code>I</code> is the state ID and <code>V</code> the value of the
     * selected state.
     * 
     * @param value
     *            the 32 bits value for an event.
     * @return the state identifier.
     */
    public static int stateID(int value) {
        // Example: event data 0x0312 gives state id 0x12 (18). A zero shift leaves the masked byte
        // unchanged.
        return ((value & STATEID_MASK) >>> STATEID_SHIFT);
    }

    /**
     * Gets the state ID from a given encoded value.
     * <P>
     * It relies on the event bit distribution as:
     * <ul>
     * <li>XXXXXXXX XXXXXXXX VVVVVVVV IIIIIIII
     * </ul>
     * where <code>I</code> is the state ID and <code>V</code> the value of the
     * selected state.
     * 
     * @param value
     *            the 32 bits value to get the state from.
     * @return the state identifier.
     */
    public static int getStateID(int value) {
        return ((value & STATEID_MASK) >>> STATEID_SHIFT);
    }

    /**
     * Utility method to get the value of the state for a given event.
     * <P>
     * It relies on the event bit distribution as:
     * <ul>
     * <li>XXXXXXXX XXXXXXXX VVVVVVVV IIIIIIII
     * </ul>
     * where <code>I</code> is the state identifier and <code>V</code> the value
     * of the selected state.
     * 
     * @param value
     *            the event.
     * @return the value of the state related to the event.
     */
    public static int stateValue(int value) {
        // Example: event data 0x0312 gives state value 3. Masking first keeps the result in
        // 0..255.
        return ((value & VALUE_MASK) >>> VALUE_SHIFT);
    }

    /**
     * Get the value of the state from a given encoded 32 bits value.
     * <P>
     * It relies on the event bit distribution as:
     * <ul>
     * <li>XXXXXXXX XXXXXXXX VVVVVVVV IIIIIIII
     * </ul>
     * where <code>I</code> is the state identifier and <code>V</code> the value
     * of the selected state.
     * 
     * @param value
     *            the event.
     * @return the value of the state related to the event.
     */
    public static int getStateValue(int value) {
        return ((value & VALUE_MASK) >>> VALUE_SHIFT);
    }

    // values of the state vector
    protected byte[] states;

    // number of values for this state
    protected byte[] nbValues;

    /**
     * Construct a new state list where the maximum number of internal states is
     * 255. <BR>
     * Internal states are defined by <code>states</code> and
     * <code>nbStates</code> arrays. <BR>
     * Throws IndexOutOfBoundsException if size of states is superior to 255. <BR>
     * Throws IllegalArgumentException if size of states is different from
     * nbStates.
     * 
     * @param nbStates
     *            the number of value for each state. Value is an unsigned 8
     *            bits integer which means that states cannot have more than 255
     *            values.
     * @param states
     *            the list of initial states for each state declared in
     *            parameters.
     */
    public States(int[] nbStates, int[] states) {
        int n;
        // Both arrays must have the same length, one count per state; a null array throws when its
        // length is read.
        if ((n = states.length) != nbStates.length)
            throw new IllegalArgumentException();

        // At most 255 states, so every state id fits the 8-bit id field of the event.
        if (n > 255)
            throw new IndexOutOfBoundsException();

        this.states = new byte[n];
        this.nbValues = new byte[n];

        while (--n >= 0) {
            int value = nbStates[n];
            // Counts up to 255 are stored in a byte, where 255 becomes -1; every read masks with
            // 0xFF to get it back.
            if ((value < 0) || (value > 255))
                throw new IndexOutOfBoundsException();
            this.nbValues[n] = (byte) value;

            value = states[n];
            // The initial value must lie in [0, count - 1], so a state whose count is 0 is always
            // rejected.
            if ((value < 0) || (value >= (nbValues[n] & 0xFF)))
                throw new IndexOutOfBoundsException();
            this.states[n] = (byte) value;
        }
    }

    /**
     * {@inheritDoc}
     * <P>
     * The event type value is 5.
     * 
     * @see ej.microui.EventGenerator#getEventType()
     */
    public int getEventType() {
        return Event.STATE;
    }

    /**
     * Return the number of possible values for a given by its index.
     * 
     * @param id
     *            the state id which the user want to know the number of values.
     * 
     * @return the number of possible values for this state.
     * @throws <code>IndexOutOfBoundsException</code> if <code>id</code> is
     *         invalid.
     */
    public int nbValues(int id) {
        // An id outside [0, nbStates - 1] throws from the array access.
        return nbValues[id] & 0xFF;
    }

    /**
     * Return the number of possible values for a given state by its index.
     * 
     * @param id
     *            the state id which the user want to know the number of values.
     * 
     * @return the number of possible values for this state.
     * @throws <code>IndexOutOfBoundsException</code> if <code>id</code> is
     *         invalid.
     */
    public int getNumberOfValues(int id) {
        return nbValues[id] & 0xFF;
    }

    /**
     * Return the current value of the given state by its index.
     * 
     * @param id
     *            the state id which the user want to know the value.
     * @return the current value of the specified state.
     * @throws <code>IndexOutOfBoundsException</code> if <code>id</code> is
     *         invalid.
     */
    public int currentValue(int id) {
        // Values are stored as bytes; the mask restores the unsigned 0..255 range.
        return states[id] & 0xFF;
    }

    /**
     * Return the current value of the given state by its index.
     * 
     * @param id
     *            the state id which the user want to know the value.
     * @return the current value of the specified state.
     * @throws <code>IndexOutOfBoundsException</code> if <code>id</code> is
     *         invalid.
     */
    public int getCurrentValue(int id) {
        return states[id] & 0xFF;
    }

    /**
     * Gets the number of state contained by this States.
     * 
     * @return the number of states contained by this States.
     */
    public int nbStates() {
        // The same length as nbValues, as the constructor enforces.
        return states.length;
    }

    /**
     * Gets the number of state contained by this States.
     * 
     * @return the number of states contained by this States.
     */
    public int getNumberOfStates() {
        return states.length;
    }

    /**
     * This method is to support a virtual input peripheral and should not be
     * called directly. To manually send a state event for the VM, use the
     * method {@link EventGeneratorModel#send(int, int)} on the
     * corresponding {@link EventGeneratorModel} configured by the platform
     * designer.
     * 
     * Send a new value for a state of the state list.
     * 
     * @param id
     *            the identifier of the state whose value shall change.
     * @param value
     *            the new value of the specified state.
     */
    public void send(int id, int value) {
        // Same range rule as the constructor. An invalid id throws from nbValues before anything
        // is stored.
        if (value < 0 || value >= nbValues(id))
            throw new IndexOutOfBoundsException();

        // The state is stored before notifying, so a listener reading currentValue sees the new
        // value. Without a listener it still changes silently.
        states[id] = (byte) value;
        if (listener != null) {
            // Example: id 2, value 5 gives data 0x0502. Both are below 256, so the two fields
            // never overlap.
            listener.performAction(Event.buildEvent(getEventType(), this, id << STATEID_SHIFT
                    | value << VALUE_SHIFT));
        }
    }
}
