package com.fenreren.microbsp.microui.geg.multitouch;

/**
 * Thrown when a touch is enabled while every pointer is alive.
 */
public class TooManyAlivePointersException extends RuntimeException {

	private static final long serialVersionUID = 1L;
}
