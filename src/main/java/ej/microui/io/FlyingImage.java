package ej.microui.io;

import com.fenreren.microbsp.microui.natives.NSystemDisplay;

import ej.error.Message;
import ej.microui.err.MicroUIErrorMessages;

/**
 * A class that represents an image that can be moved around easily. 
 * It is created with an original image. The getImage function returns this image.
 * A flyingImage is said to be in a hiding state when:
 *      - it was not shown since its creation.
 *      - it was hidden since show was last called.
 * @see Image
 *
 */

public class FlyingImage {
	/**
	 * SHOW is true and is what show passes, giving event 0x400000; HIDE is false, and hide gives
	 * 0x410000.
	 */
	static final boolean SHOW = true;
	static final boolean HIDE = false;
	public int skinX;
	public int skinY;
	
	// reference to the skin
	public final Image skin;
	// temporary storage of skin (for draw skin then paste back before paint)
	public final Image back;

	/** Pump where to send the events .*/
	private final DisplayPump pump;

	/**
	 * Constructor.
	 * 
	 * @param img
	 *            the image associated with the flyingimage
	 */
	public FlyingImage(Image img) {
		int w = img.getWidth();
		int h = img.getHeight();
		final Display d = img.display;
		
		Image backImage;
		try {
			// The back buffer has the same size as the skin.
			backImage = Image.createImage(d, w, h);
		} catch (OutOfMemoryError er) {
			// An allocation failure is rethrown with the FlyingImageLimits message of the MicroUI
			// error messages.
			throw new OutOfMemoryError(Message.at(new MicroUIErrorMessages(), MicroUIErrorMessages.FlyingImageLimits));
		}
		final int backId = backImage.sd;
		
		
		new ImageOutOfMemoryVisitor() {
			@Override
			public int run() {
				// The native open links the skin, the back buffer and the display graphics.
				return NSystemDisplay.openFlyingImage(img.sd, backId, d.graphics.sd);	
			}
		}.callRun(MicroUIErrorMessages.FlyingImageLimits);
		
		skin = img;
		back = backImage;

		this.pump=img.display.pump;

		// The image starts at relative position (0, 0) until setLocation moves it.
		NSystemDisplay.setFlyingImagePosition(backId, 0, 0); // (0, 0) as relative position

		// Add this flyingImage with its name (backId) to the clean list.
		OffscreenWeakRefPool.addFlyingImage(this, backId);
	}

	/**
	 * Show this flyingimage.
	 */
	public void show() {
		this.addFlyImageShowHideEvent(SHOW);
	}

	/**
	 * Hide this flyingimage.
	 */
	public void hide() {
		this.addFlyImageShowHideEvent(HIDE);
	}

	/**
	 * Checks whether this flyingimage is currently being shown.
	 * 
	 * @return true if the flying image is visible, else false.
	 */
	public boolean isShown() {
		return NSystemDisplay.isShownFlyingImage(back.sd);
	}

	/**
	 * Repaint the entire image with a paint all event.
	 */
	public void repaint() {
		// Each call queues its own 0x230000 event with this image as data; no merge check is made.
		pump.sendDisplayEventWithEventData(createRepaintEvent(), this);
	}

	/**
	 * Return the image associated with this flyingimage.
	 * 
	 * @return the original skin of the flyingimage
	 */
	public Image getImage() {
		return skin;
	}

	/**
	 * Set the location of this flyingImage.
	 * 
	 * @param x
	 *            the new x coordinate for this flying image
	 * @param y
	 *            the new y coordinate for this flying image
	 */
	public void setLocation(int x, int y) {
		skinX = x;
		skinY = y;
		int sd = back.sd;
		// Coordinates are stored even when sd is -1, but the native position and repaint are then
		// skipped.
		if (sd != -1) {
			NSystemDisplay.setFlyingImagePosition(sd, x, y);
			repaint();
		}
	}

	/**
	 * Get the x coordinate of this image.
	 * 
	 * @return the x coordinate this flying image
	 */
	public int getX() {
		return skinX;
	}

	/**
	 * Get the y coordinate of this image.
	 * 
	 * @return the y coordinate this flying image
	 */
	public int getY() {
		return skinY;
	}


	/**
	 * gets the display where this image resides.
	 * 
	 * @return the display
	 */
	public Display getDisplay() {
		return skin.display;
	}


	// ==================================================================================================
	// CONSTANTES
	// ==================================================================================================

	/**
	 * Create a repaint event.
	 * 
	 * @return a repaint event
	 */
	public int createRepaintEvent() {		
		return 0x230000;
	}

	/**
	 * Create a Show/Hide event.
	 * 
	 * @param show
	 * @return the show or hide event
	 */
	public int createShowHideEvent(boolean show) {		
		// Show true gives FLYING_MASK, and false adds FLYI_HIDE_EVENT_MASK.
		return DisplayEventData.FLYING_MASK |  
			(show ? DisplayEventData.FLYI_SHOW_EVENT_MASK : DisplayEventData.FLYI_HIDE_EVENT_MASK);
	}
	
	/**
	 * modifies the shown state of this flying image into the specified state.
	 * 
	 * @param contextId
	 *            the graphics context where the background is changed
	 * @param newState
	 *            the new shown state of this flying image (true:displayed,
	 *            false:hidden)
	 */
	public void setShown(int contextId, boolean newState) {
		// showFlyingImage runs with background mode on for contextId, which is switched off right
		// after.
		NSystemDisplay.changeBackground(contextId, true);
		NSystemDisplay.showFlyingImage(back.sd, newState);
		NSystemDisplay.changeBackground(contextId, false);
	}

	// ===========================================================================
	// ===========================================================================
	// .EventData Section.
	// ===========================================================================
	// ===========================================================================
	/**
	 * Send a Show/Hide event with this flying image as event data.
	 * 
	 * @param shown
	 */
	private void addFlyImageShowHideEvent(boolean shown) {
		pump.sendDisplayEventWithEventData(createShowHideEvent(shown), this);
	}	
	
}
