package ej.microui;

import com.fenreren.tools.ArrayTools;

/**
 * The root class that contains listeners and can notify changes to them.
 */
public abstract class Model {

	/**
	 * Listeners of the model.
	 */

	private Listener[] listeners;

	/**
	 * Adds a Listener.
	 * 
	 * @param l
	 *            listener to add to the list of listeners.
	 */
	public void addListener(Listener l) {
		if (l == null) {
			throw new IllegalArgumentException();
		}
		// A null listener is rejected before the array changes.
		listeners = (Listener[]) ArrayTools.add(listeners, l);
	}

	/**
	 * Adds several Listeners. This is an optimized version of
	 * <code>addListener()</code>.
	 * 
	 * @param listenersToAdd
	 *            listeners to add to this model.
	 * @see #addListener(Listener)
	 */
	public void addListeners(Listener[] listenersToAdd) {
		// All entries are checked before anything is added, so one null leaves the list unchanged.
		for (int i = listenersToAdd.length; --i >= 0;) {
			if (listenersToAdd[i] == null)
				throw new IllegalArgumentException();
		}
		Listener[] listeners_ = listeners;
		int listenersAddedLength = listenersToAdd.length;
		int length = listeners_.length;
		Listener[] oldListeners = listeners_;
		listeners_ = new Listener[length + listenersAddedLength];
		System.arraycopy(oldListeners, 0, listeners_, 0, length);
		// The added listeners follow the existing ones, in their given order.
		for (int i = listenersAddedLength; --i >= 0;)
			listeners_[length + i] = listenersToAdd[i];
		listeners = listeners_;
	}

	/**
	 * Removes a Listener.
	 * 
	 * @param l
	 *            listener to remove from the list of listeners.
	 */
	public void removeListener(Listener l) {
		listeners = (Listener[]) ArrayTools.remove(listeners, l);
	}

	/**
	 * Removes all Listeners.
	 */
	public void removeAllListeners() {
		listeners = new Listener[0];
	}

	/**
	 * Indicates whether this model has one or more listeners.
	 * 
	 * @return boolean true if at least one listener is set.
	 */
	public boolean hasListeners() {
		// listeners is never null, because the constructor sets an empty array.
		return listeners.length == 0 ? false : true;
	}

	/**
	 * Creates and returns an array containing this Model's listeners.
	 * 
	 * @return this Model listeners.
	 */
	public final Listener[] getAllListeners() {
		return (Listener[]) ArrayTools.copy(listeners);
	}

	/**
	 * Notifies all Listeners of an unmeaning change.
	 */
	public void changed() {
		Listener[] listeners_ = listeners;
		// Listeners run in array order. An exception from one ends the loop, and the rest are not
		// called.
		for (int i = 0, length = listeners_.length; i < length; i++) {
			listeners_[i].performAction();
		}
	}

	/**
	 * Notifies all Listeners of a <code>integer</code> data's change.
	 * 
	 * @param data
	 *            int data's new value.
	 */
	public void changed(int data) {
		Listener[] listeners_ = listeners;
		for (int i = 0, length = listeners_.length; i < length; i++) {
			listeners_[i].performAction(data);
		}
	}

	/**
	 * Notifies all Listeners of a <code>Object</code> data's change.
	 * 
	 * @param data
	 *            int data's new value.
	 * @param source
	 *            object passed to the listeners.
	 */
	public void changed(int data, Object source) {
		Listener[] listeners_ = listeners;
		for (int i = 0, length = listeners_.length; i < length; i++) {
			listeners_[i].performAction(data, source);
		}
	}

	/**
	 * Constructor.
	 */
	public Model() {
		// Starting empty guarantees that no method ever sees a null array.
		removeAllListeners();
	}

}
