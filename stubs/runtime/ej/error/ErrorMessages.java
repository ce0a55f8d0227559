/*
 * Replacement for the embedded runtime's ej.error.ErrorMessages, which cannot be had here.
 */
package ej.error;

/**
 * A category of error messages indexed by code.
 */
public interface ErrorMessages {

	/**
	 * @return the category of the messages.
	 */
	String category();

	/**
	 * @param index the code.
	 * @return the message of this code.
	 */
	String messageAt(int index);
}
