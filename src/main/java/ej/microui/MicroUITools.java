package ej.microui;

/**
 * MicroUI tools.
 */
public class MicroUITools {
	
	/**
	 * JVM specific method.<br>
	 * Prints a thread stack usage.
	 *
	 * @param thread the thread to get its stack usage.
	 */
	public static void printStackUsage(Thread thread) {
		// nothing
	}

}
