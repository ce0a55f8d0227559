package com.fenreren.microbsp.microui.geg.multitouch;

import ej.microui.io.FlyingImage;
import ej.microui.io.Pointer;

public class TouchPointer extends Pointer {

	/**
	 * The pointer index in multitouch
	 */
	private int index;
	
	/**
	 * This starts false, so a new pointer keeps its image hidden until Multitouch enables it.
	 */
	private boolean enabled;
	
	/**
	 * @param width
	 *		The pointer width in pixels.
	 * @param height
	 * 		The pointer height in pixels.
	 * @param index
	 * 		The pointer index in multitouch.
	 */
	public TouchPointer(int width, int height, int index) {
		super(1, width, height);
		this.index = index;
	}

	/*
	 * (non-Javadoc)
	 * @see ej.microui.io.Pointer#setFlyingImage(ej.microui.io.FlyingImage, int, int)
	 */
	@Override
	public void setFlyingImage(FlyingImage image, int anchorX, int anchorY) {
		super.setFlyingImage(image, anchorX, anchorY);
		// disabled pointer image must not be displayed
		if(image != null && !this.enabled) {
			image.hide();
		}
	}
	
	/**
	 * Get pointer index
	 */
	public int getIndex() {
		return this.index;
	}
	
	
	/**
	 * Enable pointer
	 */
	protected void enable() {
		this.enabled = true;
		// Display the image
		if(this.image != null) {
			this.image.show();
		}
	}
	
	protected void disable() {
		this.enabled = false;
		// Hide the image
		if(this.image != null) {
			this.image.hide();
		}
	}
}
