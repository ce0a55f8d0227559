package ej.microui;

/**
 * A int streaming model.<br>
 * An IntHolder is a generic interface that can propagate newly pushed values to all its listeners. It receives new
 * values through its <code>set(int value)</code> method and sends them to all its listeners.
 * <p>
 * The IntHolder does nothing when the received value is the last one it pushed.
 */
public class IntHolder extends Model {

	/**
	 * Generic int holder.
	 */

	private int generic;

	/**
	 * Generic holder (default).
	 */
	public IntHolder() {
	}

	/**
	 * Generic holder initialized to a value.
	 * 
	 * @param value
	 *            value to initialize the <code>IntHolder</code> with.
	 */
	public IntHolder(int value) {
		generic = value;
	}

	/**
	 * Returns the value of this.
	 * 
	 * @return this <code>IntHolder</code>'s value.
	 */
	public int get() {
		return generic;
	}

	/**
	 * Sets this' value to given.
	 * <p>
	 * This method calls all listeners if the given value is not the current value.
	 * 
	 * @param i
	 *            new value to set to this <code>IntHolder</code>.
	 */
	public void set(int i) {
		// Setting the current value notifies nobody, so listeners see only real changes.
		if (generic == i) {
			return;
		}
		generic = i;
		// The value is stored before listeners run, so get() called inside a listener returns the
		// new value.
		changed(i);
	}

}
