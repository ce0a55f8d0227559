package ej.microui.io;

import ej.microui.Event;

/**
 * Event generated with either pointer motion or buttons press/release.
 * <p>
 * User can ackquire the state of associated input peripherals:
 * <ul>
 * <li>{@link #getPointer()}: to get the position when using touch screen or an
 * external pointer (mouse);
 * </ul>
 * 
 * 
 * 
 */
public class PointerButtons extends Buttons {

    /** pointer */
    private Pointer pointer;

    /**
     * Creates new event
     * 
     * @param pointer
     *            The pointer that generated the event.
     */
    public PointerButtons(Pointer pointer) {
        // Uses the default Buttons constructor. pointer is not checked, so a null pointer is
        // returned as is by getPointer.
        this.pointer = pointer;
    }

    /**
     * Creates new event associated with a given pointer/buttons pairs
     * (composite device).
     * 
     * @param nbOfButtons
     * @param pointer
     */
    public PointerButtons(int nbOfButtons, Pointer pointer) {
        super(nbOfButtons);
        this.pointer = pointer;
    }

    /**
     * Return the pointer associated with this event.
     * 
     * @return the pointer
     */
    public Pointer getPointer() {
        return pointer;
    }

    /**
     * {@inheritDoc}
     * <P>
     * The event type value is 6.
     * 
     * @see ej.microui.Event#getType()
     */
    public int getEventType() {
        // POINTER_BUTTON keeps these events apart from plain Pointer events, which use POINTER.
        return Event.POINTER_BUTTON;
    }

}
