package ej.microui;

/**
 * Exception thrown by the watchdog.
 */
public class WatchdogException extends RuntimeException {

}
