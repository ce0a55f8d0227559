package ej.microui;

/**
 * An Object streaming model.
 * <p>
 * An ObjectHolder is a generic interface that can propagate newly pushed <code>Object</code>s to all its listeners. It
 * receives new <code>Object</code>s through its <code>set(Object value)</code> method and sends them to all its
 * listeners. An ObjectHolder sends <code>changed()</code> calls only when the given Object's handle is different from
 * the previous one stored.
 */
public class ObjectHolder extends Model {

	/**
	 * Generic object holder.
	 */
	private Object generic;

	/**
	 * Generic holder (default).
	 */
	public ObjectHolder() {
	}

	/**
	 * Generic holder intialized to a value.
	 * 
	 * @param o
	 *            object to initialize this with.
	 */
	public ObjectHolder(Object o) {
		generic = o;
	}

	/**
	 * Returns this' Object.
	 * 
	 * @return this' Object.
	 */
	public Object get() {
		return generic;
	}

	/**
	 * Sets this' Object value.
	 * <p>
	 * If <code>o</code> is the current Object, this method does nothing. Otherwise, it notifies all its listeners.
	 * 
	 * @param o
	 *            new Object to set to this.
	 */
	public void set(Object o) {
		// Comparison is by reference. A distinct but equal object still notifies; the same
		// reference, including null then null, does not.
		if (generic == o) {
			return;
		}
		generic = o;
		// Listeners receive data 0, with the new object as the source.
		changed(0, o);
	}

}
