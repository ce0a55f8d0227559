package ej.microui;

import com.fenreren.tools.ArrayTools;

/**
 * The CompositeListener is a listener that can call several listeners.
 */
public class CompositeListener implements Listener {

	/**
	 * The listeners to call.
	 */
	protected Listener[] listeners;

	/**
	 * Create a composite listener.
	 */
	public CompositeListener() {
		// Starting from an empty array lets the dispatch loops run with no null check.
		listeners = new Listener[0];
	}

	/**
	 * Calls all <code>Listener</code>'s <code>performAction()</code> methods in this
	 * CompositeListener.
	 * 
	 * @see ej.microui.Listener#performAction()
	 */
	public void performAction() {
		// The field is read once, so the length and the elements come from the same array even if
		// add or remove assigns a new one during dispatch.
		Listener[] listeners = this.listeners;
		for (int i = 0, length = listeners.length; i < length; i++) {
			// Listeners run in array order. An exception from one ends the loop, and the remaining
			// listeners are not called.
			listeners[i].performAction();
		}
	}

	/**
	 * Calls all <code>Listener</code>'s <code>performAction(data)</code> methods in this
	 * CompositeListener.
	 * 
	 * @see ej.microui.Listener#performAction(int)
	 */
	public void performAction(int data) {
		Listener[] listeners = this.listeners;
		for (int i = 0, length = listeners.length; i < length; i++) {
			listeners[i].performAction(data);
		}
	}

	/**
	 * Calls all <code>Listener</code>'s <code>performAction(data, source)</code> methods in this
	 * CompositeListener.
	 * 
	 * @see ej.microui.Listener#performAction(int, Object)
	 */
	public void performAction(int data, Object source) {
		Listener[] listeners = this.listeners;
		for (int i = 0, length = listeners.length; i < length; i++) {
			listeners[i].performAction(data, source);
		}
	}

	/**
	 * Adds a listener.
	 * 
	 * @param l
	 *            listener to add to the list.
	 */
	public void add(Listener l) {
		// A null listener is rejected here with IllegalArgumentException, while remove() throws
		// NullPointerException for null.
		if (l == null) {
			throw new IllegalArgumentException();
		}
		listeners = (Listener[]) ArrayTools.add(listeners, l);
	}

	/**
	 * Removes a listener.
	 * 
	 * @param l
	 *            listener to remove from the list.
	 */
	public void remove(Listener l) {
		if (l == null) {
			throw new NullPointerException();
		}
		listeners = (Listener[]) ArrayTools.remove(listeners, l);
	}

}
