package ej.microui.io;

import com.fenreren.microbsp.microui.natives.NSystemDisplay;

/**
 * VM-side counterpart for the model counterpart of the model-view component architecture.
 * Holds the API to be used for applications to change the model of the architecture.
 */
public abstract class Displayable  {

	/** the display where to show this displayable. */
	public final Display display;

	/** the pump on the display where to add the displayable updates. */
	public final DisplayPump pump;

	/**
	 * Constructor.
	 * 
	 * @param d
	 *            the parent display
	 */
	public Displayable(Display d) {
		// The pump is taken from the display once; show, hide and repaint post to it.
		pump = d.pump;
		display = d;
	}

	
	/**
	 * return the native display of this object.
	 * 
	 * @return display
	 */
	public Display getDisplay() {
		return display;
	}
	
	/**
	 * Indicates if this displayable is shown.
	 */
	public boolean isShown() {
		return display.isShown(this);
	}

	/**
	 * Show this displayable.
	 */
	public void show() {
		// Show is DISPLAYABLE_MASK with action DISP_SHOW_EVENT_MASK; the pump drops it if the same
		// show of this displayable is already last in the queue.
		if (!display.isShown(this)) {
			pump.addDisplayableEvent(this, DisplayEventData.DISPLAYABLE_MASK, DisplayEventData.DISP_SHOW_EVENT_MASK);
		}
	}

	/**
	 * hide this displayable.
	 */
	public void hide() {
		if (display.isShown(this)) {
			// Hide uses the same system id with action DISP_HIDE_EVENT_MASK.
			pump.addDisplayableEvent(this, DisplayEventData.DISPLAYABLE_MASK, DisplayEventData.DISP_HIDE_EVENT_MASK);
		}
	}

	/**
	 * tells the displayable that a showNotify event occurs. This function is designed to be overridden
	 */
	protected void showNotify() {
	}

	/**
	 * tells the displayable that a hideNotify event occurs. This function is designed to be overridden
	 */
	protected void hideNotify() {
	}

	/**
	 * send an event to this displayable to be painted by the engine. Note that if the displayable is hidden, this function has no effect. Note that the repaint process is done by the Pump Thread. So if this object is next to be hidden
	 * and this displayable is not used then it won't be painted.
	 */
	public void repaint() {
		if (display.isShown(this)) {
			// Nothing is queued while this displayable is hidden.
			pump.addDisplayableEvent(this, DisplayEventData.REPAINT_MASK, DisplayEventData.PAINTDISPLAYABLE_EVENT_MASK);
		}
	}

	/**
	 * This is invoked when the engine needs to redraw this displayable. this must perform the drawing of the displayable by calling the drawing functions from the graphics parameter. This method is invoked only when the
	 * displayable is shown.
	 * 
	 * @param g
	 *            the graphics to draw on the screen
	 */
	public abstract void paint(GraphicsContext g);
	
	
	/**
	 * Treats an user event invoked by the pump thread.
	 * 
	 * @param event
	 *            event type. A 4-bytes integer containing the 28-LSB bits and
	 *            the event type in the 4 MSB.
	 */
	public abstract void performAction(int event);

	/**
	 * Indicates if the displayable object is shown or not.
	 * 
	 * @param o
	 * @return true if the object is shown else false.
	 */
	static boolean isShown(Displayable o) {
		// This is the null-safe form of isShown.
		return o != null && o.isShown();
	}

	/**
	 * The process of paint an object when becomes current.
	 */
	public void becomeCurrent() {
		// The repaint is queued before showNotify runs.
		repaint();
		showNotify();
	}
	
	/**
	 * The process which occurs when a Displayable object is not active.
	 */
	public void becomeHidden() {
		// The display's current displayable is cleared before hideNotify runs.
		display.currentDisplayable=null;
		this.hideNotify();
	}
	
	/**
	 * Paint the displayable object in the graphic system.
	 * @param g the GraphicsContext
	 */
	public void paintDisplayable(GraphicsContext g) {
		// Paint requests that arrive after the displayable was hidden are ignored.
		if (!isShown()) {
			return;
		}
		try {
			final int width = this.display.getWidth();
			final int height = this.display.getHeight();
			g.reset();
			g.setSystemClip(0,0,width, height);
			g.setUserClipAndTranslate(0, 0, width, height, /* minX */0, /* minY */0);
			// Background mode is on only around paint and is switched off in the finally block
			// even if paint throws.
			NSystemDisplay.changeBackground(g.sd, true);
			this.paint(g);	
		}
		finally {
			NSystemDisplay.changeBackground(g.sd, false);
		}
	}
}
