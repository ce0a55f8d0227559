package com.fenreren.microbsp.microui.natives;

/**
 * Interface with native side for a display
 */
public abstract class NSystemDisplay {

	/**
	 * Note that the implementation is free to optimize the display operations inside
	 * the native methods.
	 * For example, it can use a direct flush of the image when the method is called or
	 * it can copy the image piece into an internal buffer and flush it only when
	 * flushScreen method is called.
	 */

	public static native int initAndGetNextGraphicsContextId(int displayId);


	//
	// methods to initialize the display
	//

	/**
	 * Method to retrieve the height of the display.
	 */

	public static native int getHeight(int drawingId);

	/**
	 * Method to retrieve the width of the display.
	 */
	public static native int getWidth(int drawingId);

	/**
	 * Method to retrieve maximum number of bits per pixel encoding any color.
	 *
	 */
	public static native int getNbBitsPerPixel(int graphicsId);

	/**
	 * Method to retrieve if the display supports colors.
	 * @see #getNbBitsPerPixel(int)
	 */
	public static native boolean isColor(int graphicsId);

	/**
	 * Method to retrieve the number
	 * of colors supported by the screen.
	 */
	public static native int getNumberOfColors(int drawingId);

	/**
	 * Method to retrieve the number of alpha levels.
	 */
	public static native int getNumberOfAlphaLevels(int drawingId);

	/**
	 * Method to retrieve if the display is double buffered or not.
	 */
	public static native boolean isDoubleBuffered(int drawingId);

	/**
	 * Method to retrieve if the display has a backlight.
	 */
	public static native boolean hasBacklight(int drawingId);

	/**
	 * Method to set the Contrast.
	 * @param drawingId the id of the display to change the contrast
	 * @param level the new level of contrast. 0 is the minimum contrast - 0xFF is the maximum contrast
	 */
	public static native void setContrast(int drawingId, int level);

	/**
	 * Method to get the Contrast.
	 * @param drawingId the id of the display to change the contrast
	 * @return The current level of contrast. 0 is the minimum contrast - 0xFF is the maximum contrast
	 */
	public static native int getContrast(int drawingId);

	/**
	 * Method to set the backlight intensity.
	 * @param drawingId the id of the display to change the backlight
	 * @param level the new level of backlight. 0 is the darkest backlight - 0xFF is the brightest backlight
	 */
	public static native void setBacklight(int drawingId, int level);

	/**
	 * Method to get the backlight level.
	 * @param drawingId the id of the display to change the backlight
	 * @return the current level of backlight. 0 is the darkest backlight - 0xFF is the brightest backlight
	 */
	public static native int getBacklight(int drawingId);

	/**
	 * Method to set the backlight state.
	 * @param drawingId the id of the display to change the backlight
	 * @param on backlight is on if true, off otherwise
	 */
	public static native void backlightOn(int drawingId, boolean on);

	/**
	 * Create an off screen drawing sink.
	 * <br>A newly created offscreen has the same depth and number of levels than this screen.
	 * <br>There is no priority given on which display gets updated first. It's up to the implementation
	 * to update first the old or the new graphics display.
	 * @param drawingId the id of the main Display
	 * @param use false if the offscreen drawing sink returned by this method must not
	 * be linked with the main display.
	 * @return 0 if the offscreen have not been created, else an id for the offscreen.
	 */
	public static native int linkOffscreen(int drawingId, boolean use);

	/**
	 * Creates an offscreen buffer for the display corresponding to the given id. 
	 * Drawings made in the offscreen buffer will not be visible on the display.
	 * However, image using this offscreen buffer will be displayed on the display.
	 * 
	 * @param displayId
	 * 			id for the display for which offscreen will be opened
	 * @param numberOfLevels
	 * 			number of  level of pixel for the offscreen
	 * @param numberOfBitPerPixel
	 * 			number of bits a pixel occupies
	 * @param encodesColors
	 * 			whether the pixels encode color
	 * 
	 * @return 0 if no offscreen can be created, positive integer otherwise.
	 */
	public static native int openOffScreen(int displayId, int numberOfLevels, int numberOfBitPerPixel, boolean encodesColors);

	/**
	 * Closes an offscreen buffer linked to the display corresponding to the given id.
	 * 
	 * @param contextId 
	 * 			id of the graphics context to close
	 */
	public static native void closeOffScreen(int contextId);



	//
	// methods to display something
	//

	/**
	 * Flush an offscreen to the screen.
	 * @param contextId graphics context to flush
	 */
	public static native void flushScreen(int contextId);

	/**
	 * Call by Graphics drawPixel methods, draw a pixel in the connected display.
	 * Clipping is already processed before this method is called.
	 * @param contextId graphics context to draw the pixel
	 * @param x x coordinate of the pixel 
	 * @param y y coordinate of the pixel 
	 * @param flush if True, the drawing must be displayed immediately by the display
	 */
	public static native void drawPixel(int contextId, int x, int y, boolean flush);

	/**
	 * Draw an horizontal line in the connected display,
	 * in the given color, from a startPt (x,y) to a endPt (x+length, y).
	 * Clipping is already processed before this method is called.
	 * @param contextId graphics context to draw the hline
	 * @param x x coordinate of the start point
	 * @param y y coordinate of the start point
	 * @param length length of the line in pixels
	 * @param argb 0xAARRGGBB representing the color of the horizontal line
	 * @param flush if True, the drawing must be displayed immediately by the display
	 */
	public static native void drawHLine(int contextId, int x, int y, int length, int argb, boolean flush);

	/**
	 * Draw a vertical line in the connected display,
	 * in the given color, from a startPt (x,y) to a endPt (x, y+length).
	 * Clipping is already processed before this method is called.
	 * @param contextId graphics context to draw the vline
	 * @param x x coordinate of the start point
	 * @param y y coordinate of the start point
	 * @param length length of the line in pixels
	 * @param argb 0xAARRGGBB representing the color of the vertical line
	 * @param flush if True, the drawing must be displayed immediately by the display
	 */
	public static native void drawVLine(int contextId, int x, int y, int length, int argb, boolean flush);

	/**
	 * Draw a line in the connected display,
	 * in the given color, from a startPt (x,y) to a endPt (x1, y1).
	 * Clipping is already processed before this method is called.
	 * @param contextId graphics context to draw the line
	 * @param x x coordinate of the start point
	 * @param y y coordinate of the start point
	 * @param x1 x coordinate of the end point
	 * @param y1 y coordinate of the end point
	 * @param argb 0xAARRGGBB representing the color of the line
	 * @param flush if True, the drawing must be displayed immediately by the display
	 */
	public static native void drawLine(int contextId, int x, int y, int x1, int y1, int argb, boolean flush);

	/**
	 * Draw a rectangle region in the given color on the graphics display.
	 * <p>
	 * Clipping is already processed before this method is called.
	 * @param contextId graphics context to draw the rectangle
	 * @param x x coordinate of the start point
	 * @param y y coordinate of the start point
	 * @param width rectangle width
	 * @param height height of the rectangle
	 * @param argb 0xAARRGGBB representing the color of the rectangle
	 * @param flush if True, the drawing must be displayed immediately by the display
	 */
	public static native void drawRect(int contextId, int x, int y, int width, int height, int argb, boolean flush);

	/**
	 * Draw an arc in the given color on the graphics display.
	 * <p>
	 * Clipping is already processed before this method is called.
	 * @param contextId graphics context to draw the arc
	 * @param x x coordinate of the start point
	 * @param y y coordinate of the start point
	 * @param width rectangle width
	 * @param height height of the rectangle
	 * @param startAngle starting angle of the arc
	 * @param arcAngle angular extent of the arc
	 * @param argb 0xAARRGGBB representing the color of the arc
	 * @param flush if True, the drawing must be displayed immediately by the display
	 */
	public static native void drawArc(int contextId, int x, int y, int width, int height,
			int startAngle, int arcAngle, int argb, boolean flush);

	/**
	 * Draw an ellipse in the given color on the graphics display.
	 * <p>
	 * Clipping is already processed before this method is called.
	 * @param contextId graphics context to draw the ellipse
	 * @param x x coordinate of the start point
	 * @param y y coordinate of the start point
	 * @param width rectangle width
	 * @param height height of the rectangle
	 * @param argb 0xAARRGGBB representing the color of the ellipse
	 * @param flush if True, the drawing must be displayed immediately by the display
	 */
	public static native void drawEllipse(int contextId, int x, int y, int width, int height,
			int argb, boolean flush);

	/**
	 * Draw a circle in the given color on the graphics display.
	 * <p>
	 * Clipping is already processed before this method is called.
	 * @param contextId graphics context to draw the circle
	 * @param x x coordinate of the start point
	 * @param y y coordinate of the start point
	 * @param diameter diameter of the circle
	 * @param argb 0xAARRGGBB representing the color of the circle
	 * @param flush if True, the drawing must be displayed immediately by the display
	 */
	public static native void drawCircle(int contextId, int x, int y, int diameter,
			int argb, boolean flush);

	/**
	 * Draw or fill a round rect in the given color on the graphics display.
	 * <p>
	 * Clipping is already processed before this method is called.
	 * @param contextId graphics context to draw the rectangle
	 * @param x x coordinate of the start point
	 * @param y y coordinate of the start point
	 * @param width rectangle width
	 * @param height height of the rectangle
	 * @param arcWidth horizontal diameter of the corner arcs
	 * @param arcHeight vertical diameter of the corner arcs
	 * @param argb 0xAARRGGBB representing the color of the rectangle
	 * @param flush if True, the drawing must be displayed immediately by the display
	 */
	public static native void drawRoundRect(int contextId, int x, int y, int width, int height,
			int arcWidth, int arcHeight, int argb, boolean flush);

	/**
	 * Draw characters on the display.
	 * <p>
	 * Clipping is already processed before this method is called.
	 * @param contextId graphics context to draw the chars
	 * @param x x coordinate of the start point
	 * @param y y coordinate of the start point
	 * @param anchor anchor where x, y refer to.
	 * @param data characters to draw
	 * @param offset offset of the first character in data
	 * @param length number of characters to draw
	 * @param argb 0xAARRGGBB representing the color of the characters
	 * @param flush if True, the drawing must be displayed immediately by the display
	 */
	public static native void drawChars(int contextId, int x, int y, int anchor, 
			char[] data, int offset, int length,
			int argb, boolean flush);


	/**
	 * Draws the specified region from the specified source image to the specified location in the
	 * display. If <code>transform</code> is specified, the image is transformed with the 
	 * specified transform before being rendered.
	 * @param contextId id of the destination graphics context
	 * @param x_src x offset of the region to be copied in the source.
	 * @param y_src y offset of the region to be copied in the source.
	 * @param width width of the region to be copied from the source.
	 * @param height height of the region to be copied from the source.
	 * @param x_dest x coordinate of the upper-left corner to be copied in the destination. 
	 * @param y_dest y coordinate of the upper-left corner to be copied in the destination.
	 * @param transform a constant specifying how the source area should be transformed, if at all.
	 * @param anchor specifies the location of the image being drawn relative to the specified point. 
	 * @param isMutable true if the source image is mutable
	 * @param flush if True, the drawing must be displayed immediately by the display
	 */
	public static native void drawRegion(int contextId, int x_src, int y_src, 
			int width, int height, 
			int x_dest, int y_dest,
			int transform, int anchor, 
			boolean isMutable,
			boolean flush);

	/**
	 * Copy an area of the display to another location.
	 * @param contextId graphics context to copy in
	 * @param x_src x coordinate of the source area
	 * @param y_src y coordinate of the source area
	 * @param width width of the area
	 * @param height height of the area
	 * @param x_dest x coordinate of the destination
	 * @param y_dest y coordinate of the destination
	 * @param anchor anchor of the destination point
	 * @param flush if True, the drawing must be displayed immediately by the display
	 */
	public static native void copyAreaNative(int contextId,
			int x_src, int y_src,
			int width, int height,
			int x_dest, int y_dest,
			int anchor,
			boolean flush);

	/**
	 * Draw a polygon on the graphics display.
	 */
	public static native void drawPolygon(int contextId,int[] points, int pointsOffset, int pointSupport,
			boolean flush);


	/**
	 * 
	 * @param contextId graphics context to draw
	 * @param image the image to draw
	 * @param points the destination points
	 * @param transparent if true, the image is transparent
	 */
	public static native void drawDeformedImage(int contextId, int image,
			int[] points,
			boolean transparent);


	/**
	 * Draw an ARGB image in the display at given location, possibly alphable.
	 * Clipping will be already processed before this method is called.
	 * <p>
	 * <b>Notes:</b> Care must be taken that the length of rgbData 
	 * is enough for reading a width and height block of pixels. That is 
	 * <code>rgbData.length &gt;= offset + scanlength * height</code>.</p>
	 * @param contextId graphics context to draw the ARGB image
	 * @param argb the array of ARGB pixels (0xAARRGGBB)
	 * @param offset offset into the <code>rgbData</code> array. Must be nonnegative.
	 * @param scanlength scanlength must be nonnegative or <code>width</code>. 
	 * @param x x coordinate of the upper-left corner of the region to draw.
	 * @param y y coordinate of the upper-left corner of the region to draw.
	 * @param width the width of the region to draw.
	 * @param height the height of the region to draw.
	 * @param flush if True, the drawing must be displayed immediately by the display
	 */
	public static native void drawARGB(int contextId, int[] argb, int offset, int scanlength,
			int x, int y, int width, int height, boolean flush);

	/**
	 * Returns the ARGB color value of a pixel in the display.
	 * @param contextId graphics context to read the pixel
	 * @param x the x coordinate of the pixel to return
	 * @param y the y coordinate of the pixel to return
	 * @return color the pixel color at the given coordinate of the current display.
	 */
	public static native int readPixel(int contextId, int x, int y);

	/**
	 * Reads the ARGB data in the specified region of the display and stores 
	 * it in the <code>rgbData</code> array.
	 * @param contextId graphics context to get the ARGB for
	 * @param argb the destination array of ARGB pixels (non-premultiplied)
	 * @param offset offset into the <code>rgbData</code> array. Must be nonnegative.
	 * @param scanlength scanlength must be nonnegative or zero
	 * @param x x coordinate of the upper-left corner of the region from which pixels are obtained.
	 * @param y y coordinate of the upper-left corner of the region from which pixels are obtained.
	 * @param width width width of the region from which pixels are obtained. Must be positive,
	 * @param height height of the region from which pixels are obtained. Must be positive
	 */
	public static native void getARGB(int contextId, int[] argb, int offset, int scanlength,
			int x, int y, int width, int height);

	/**
	 * Checks for collision between the specified image and the display.
	 * @param contextId graphics context on which to test the collision
	 * @param x x coordinate of the graphics display
	 * @param y y coordinate of the graphics display
	 * @param width width of the graphics display
	 * @param height height of the graphics display
	 * @param x_src the x location of the source image.
	 * @param y_src the y location of the source image.
	 * @param width_src width of the source image
	 * @param height_src height of the source image
	 * @param transform a constant specifying how the source area should be transformed, if at 
	 * all, prior to testing
	 * @param anchor the anchor point to use to locate the image.
	 * @param mutable whether the source image is mutable
	 * @param contextId_src graphics context of the source image
	 * @return true if collision occurred.
	 */
	public static native boolean collidesWith(int contextId, int x,int y, int width, int height, 
			int x_src, int y_src, int width_src, int height_src, 
			int transform, int anchor, int mutable, int contextId_src);

	/**
	 * Returns the ARGB color value that will be used for drawing the given ARGB color.
	 * This value may differ due to blending and/or optimization of the ARGB color
	 * for the display.<br>
	 * @param contextId id of the displayed graphics context for which the converted color is needed
	 * @param argbColor The color to convert
	 */
	public static native int getDisplayColor(int contextId, int argbColor);

	/**
	 * Sets or unsets the ellipsis mode during text drawing.
	 * 
	 * @param drawingId context id to set ellipsis on
	 * @param state
	 *            true to set the ellipsis mode.
	 */
	public static native void setEllipsis(int drawingId, boolean state);


	/**
	 * Set the clip for graphics context of display corresponding to display id.
	 * All the drawings made with the corresponding graphics context are limited to the clip area.
	 * @param contextId graphics context to clip
	 * @param x x value of the clip
	 * @param y y value of the clip
	 * @param w width of the clip
	 * @param h height of the clip
	 */

	public static native void setClipRect(int contextId, int x, int y, int w, int h);

	/**
	 * Associate a color to the given id for display corresponding to the given id.
	 * 
	 * @param drawingId
	 * 		id of the display
	 * @param colorId
	 * 		id of the color
	 * @param rgb888
	 * 		color to set associated with the colorId
	 * @param alpha
	 * 		alpha of the color
	 */
	public static native void setAvailableColor(int drawingId, int colorId, int rgb888, int alpha);


	/**
	 * Load an image in the platform.
	 * @param contextId graphics context for the current drawing thread
	 * @param imageStream stream containing image information
	 * @param imageStreamOffset offset in the stream array
	 * @param imageStreamLength length of the stream data
	 * @param streamType type of the stream
	 * @return the id of the new loaded image or 0 if the image cannot be loaded.
	 */
	public static native int loadImageStream(int contextId, byte[] imageStream, int imageStreamOffset, int imageStreamLength, int streamType);

	/**
	 * Load an image in the platform.
	 * @param contextId graphics context for the current drawing thread
	 * @param imageData input image as stored in the application
	 * @param offset offset in the input array
	 * @param length length of the input array
	 * @param runtimeSystemImageProcessorState state of the image processor
	 * @return the id of the new loaded image or 0 if the image cannot be loaded.
	 */
	public static native int loadImage(int contextId, byte[] imageData, int offset, int length, int runtimeSystemImageProcessorState);

	/**
	 * Add an internal font to the platform.
	 * @param imageData font data as stored in the application
	 * @param offset offset in the input array
	 * @param length length of the input array
	 */
	public static native int addInternalFont(byte[] imageData, int offset, int length);

	/**
	 * Open a flying image that has width and height.
	 * @param contextId graphics context
	 * @return the id of the flying image or 0 if the flying image cannot be opened.
	 */
	public static native int openFlyingImage(int contextId, int width, int height);

	/**
	 * Close a flying image and its drawings.
	 * @param id the flying image id
	 */
	public static native void closeFlyingImage(int id);

	/**
	 * Set to true/false the visibility of the flying image
	 * @param flyingImageId the flying image id
	 * @param val true to show the flying image
	 */
	public static native void showFlyingImage(int flyingImageId, boolean val);

	/**
	 * 
	 * @param regionid id of the region
	 * @param flush if True, the drawing must be displayed immediately by the display
	 */
	public static native void changeBackground(int regionid, boolean flush);

	/**
	 * Set the new flying image position
	 * @param flyingImageId the flying image id
	 * @param x new x coordinate
	 * @param y new y coordinate
	 */
	public static native void setFlyingImagePosition(int flyingImageId, int x, int y);

	/**
	 * Get the visibility of the flying image
	 * @param flyingImageId the flying image id
	 * @return true if the flyingImage is visible
	 */
	public static native boolean isShownFlyingImage(int flyingImageId);

	/**
	 * Get the descriptor of a font (style of char)
	 * @param fontId
	 * @return the descriptor
	 */
	public static native int getFontStylesAndFilters(int fontId);

	/**
	 * @param fontId
	 * @return the height of a char for this font
	 */
	public static native int getFontHeight(int fontId);

	/**
	 * @param fontId
	 * @return the baseline
	 */
	public static native int getFontBaseline(int fontId);

	/**
	 * Get the size of the array to allocate
	 * @param fontId
	 * @param type : 
	 * 0 : character descriptor array
	 * 1 : identifier array
	 * 2 : descriptor array
	 * 3 : data array
	 * @return the length of the array
	 */
	public static native int getArraySize(int fontId, int type);

	/**
	 * Retrieve the set of descriptor
	 * @param fontId
	 * @param descriptor
	 */
	public static native void getFontDescriptor(int fontId, byte[] descriptor);

	/**
	 * Retrieve the set of character identifiers used in the font
	 * @param fontId
	 * @param charsId
	 */
	public static native void getFontIdentifiers(int fontId, int[] charsId);

	/**
	 * Return the width of the chars
	 * @param fontId font of the chars
	 * @param chars table of chars
	 * @param charsOffset starting offset in the table
	 * @param charsLength number of chars
	 * @return the width of the chars
	 */
	public static native int charsWidth(int fontId, char[] chars, int charsOffset, int charsLength);

}
