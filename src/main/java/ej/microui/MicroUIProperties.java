package ej.microui;

public class MicroUIProperties {

	/**
	 * Gets the property associated with a key.<br>
	 * If the key is not found <code>null</code> is returned.
	 * 
	 * @param key
	 *            the key to look for.
	 * 
	 * @return the property associated with the key.
	 */
	public static final String getProperty(String key) {
		// Reads the system properties; null when the key is not set.
		return System.getProperty(key);
	}

}
