package ej.microui.io;

/**
 * An {@link AudioOutException} is thrown by an {@link AudioPump} when 
 * the {@link AudioOut} thread is stopped by an other thread.
 */
public class AudioOutException extends RuntimeException
{
}
