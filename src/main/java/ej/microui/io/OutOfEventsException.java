package ej.microui.io;

/**
 * Exeption to return when there is no more event in the internal buffer.
 * 
 * 
 */
class OutOfEventsException extends RuntimeException {

}
