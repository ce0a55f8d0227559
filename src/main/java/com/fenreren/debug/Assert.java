/*
 * Debug switch plus check helpers; the unlabeled check forwards to the labeled one with a null
 * label.
 */
package com.fenreren.debug;

/**
 * Debugging facilities.
 */
public class Assert {
	public static final boolean DEBUG = false;
	
	public static void check(String label, boolean value) {
		throw new RuntimeException();
	}
	
	public static void check(boolean value) {
		check(null, value);
	}

}
