/*
 * Replacement for the embedded runtime's ej.error.Message, which cannot be had here.
 */
package ej.error;

/**
 * Builds readable error lines.
 */
public class Message {

	/**
	 * Builds the line of an error code.
	 *
	 * @param messages the category of the code.
	 * @param code the code.
	 * @return the category, the code and its message, the message last.
	 */
	public static String at(ErrorMessages messages, int code) {
		return messages.category() + ":E=" + code + " " + messages.messageAt(code);
	}
}
