package ej.microui.io;

import com.fenreren.microbsp.microui.natives.NSystemDisplay;

/**
 * Graphics context which screen flush is requested explicitly.
 *
 */
public class ExplicitFlush extends GraphicsContext {

	private ExplicitFlush() {
		super();
		// This always throws; instances come only from the public constructor.
		throw new RuntimeException();
	}
	
	public ExplicitFlush(Display d, int sd, int clipWidth, int clipHeight) {
		super(d, sd, clipWidth, clipHeight);
	}
	
	/**
	 * Force the engine to flush the screen.
	 */
	public void flush() {
		NSystemDisplay.flushScreen(sd);
	}
}
