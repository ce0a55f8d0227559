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
	 * @param explicitFlush true for specialized flush.
	 * @return 0 if the offscreen have not been created, else an id for the offscreen.
	 */
	public static native int linkOffscreen(int drawingId, boolean explicitFlush);

	/**
	 * Creates an offscreen buffer for the display corresponding to the given id. 
	 * Drawings made in the offscreen buffer will not be visible on the display.
	 * However, image using this offscreen buffer will be displayed on the display.
	 * 
	 * @param displayId
	 * 			id for the display for which offscreen will be opened
	 * @param width
	 * 			width of the offscreen in pixels
	 * @param height
	 * 			height of the offscreen in pixels
	 * @param transparent
	 * 			whether the offscreen pixels can be transparent
	 * 
	 * @return 0 if no offscreen can be created, positive integer otherwise.
	 */
	public static native int openOffScreen(int displayId, int width, int height, boolean transparent);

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
	 * in the current color, from a startPt (x1,y) to a endPt (x2, y).
	 * Clipping is already processed before this method is called.
	 * @param contextId graphics context to draw the hline
	 * @param x1 x coordinate of the start point
	 * @param x2 x coordinate of the end point
	 * @param y y coordinate of the line
	 * @param mode the drawing mode (FILL_MODE, or the stroke style shifted left by one)
	 * @param flush if True, the drawing must be displayed immediately by the display
	 */
	public static native void drawHLine(int contextId, int x1, int x2, int y, int mode, boolean flush);

	/**
	 * Draw a vertical line in the connected display,
	 * in the current color, from a startPt (x,y1) to a endPt (x, y2).
	 * Clipping is already processed before this method is called.
	 * @param contextId graphics context to draw the vline
	 * @param x x coordinate of the line
	 * @param y1 y coordinate of the start point
	 * @param y2 y coordinate of the end point
	 * @param mode the drawing mode (FILL_MODE, or the stroke style shifted left by one)
	 * @param flush if True, the drawing must be displayed immediately by the display
	 */
	public static native void drawVLine(int contextId, int x, int y1, int y2, int mode, boolean flush);

	/**
	 * Draw a line in the connected display,
	 * in the current color, from a startPt (x,y) to a endPt (x1, y1).
	 * Clipping is already processed before this method is called.
	 * @param contextId graphics context to draw the line
	 * @param x x coordinate of the start point
	 * @param y y coordinate of the start point
	 * @param x1 x coordinate of the end point
	 * @param y1 y coordinate of the end point
	 * @param mode the drawing mode (FILL_MODE, or the stroke style shifted left by one)
	 * @param flush if True, the drawing must be displayed immediately by the display
	 */
	public static native void drawLine(int contextId, int x, int y, int x1, int y1, int mode, boolean flush);

	/**
	 * Draw a rectangle region in the current color on the graphics display.
	 * <p>
	 * Clipping is already processed before this method is called.
	 * @param contextId graphics context to draw the rectangle
	 * @param x x coordinate of the start point
	 * @param y y coordinate of the start point
	 * @param width rectangle width
	 * @param height height of the rectangle
	 * @param mode the drawing mode (FILL_MODE, or the stroke style shifted left by one)
	 * @param flush if True, the drawing must be displayed immediately by the display
	 */
	public static native void drawRect(int contextId, int x, int y, int width, int height, int mode, boolean flush);

	/**
	 * Draw an arc in the current color on the graphics display.
	 * <p>
	 * Clipping is already processed before this method is called.
	 * @param contextId graphics context to draw the arc
	 * @param x x coordinate of the start point
	 * @param y y coordinate of the start point
	 * @param width rectangle width
	 * @param height height of the rectangle
	 * @param startAngle starting angle of the arc
	 * @param arcAngle angular extent of the arc
	 * @param mode the drawing mode (FILL_MODE, or the stroke style shifted left by one)
	 * @param flush if True, the drawing must be displayed immediately by the display
	 */
	public static native void drawArc(int contextId, int x, int y, int width, int height,
			int startAngle, int arcAngle, int mode, boolean flush);

	/**
	 * Draw an ellipse in the current color on the graphics display.
	 * <p>
	 * Clipping is already processed before this method is called.
	 * @param contextId graphics context to draw the ellipse
	 * @param x x coordinate of the start point
	 * @param y y coordinate of the start point
	 * @param width rectangle width
	 * @param height height of the rectangle
	 * @param mode the drawing mode (FILL_MODE, or the stroke style shifted left by one)
	 * @param flush if True, the drawing must be displayed immediately by the display
	 */
	public static native void drawEllipse(int contextId, int x, int y, int width, int height,
			int mode, boolean flush);

	/**
	 * Draw a circle in the current color on the graphics display.
	 * <p>
	 * Clipping is already processed before this method is called.
	 * @param contextId graphics context to draw the circle
	 * @param x x coordinate of the start point
	 * @param y y coordinate of the start point
	 * @param diameter diameter of the circle
	 * @param mode the drawing mode (FILL_MODE, or the stroke style shifted left by one)
	 * @param flush if True, the drawing must be displayed immediately by the display
	 */
	public static native void drawCircle(int contextId, int x, int y, int diameter,
			int mode, boolean flush);

	/**
	 * Draw or fill a round rect in the current color on the graphics display.
	 * <p>
	 * Clipping is already processed before this method is called.
	 * @param contextId graphics context to draw the rectangle
	 * @param x x coordinate of the start point
	 * @param y y coordinate of the start point
	 * @param width rectangle width
	 * @param height height of the rectangle
	 * @param arcWidth horizontal diameter of the corner arcs
	 * @param arcHeight vertical diameter of the corner arcs
	 * @param mode the drawing mode (FILL_MODE, or the stroke style shifted left by one)
	 * @param flush if True, the drawing must be displayed immediately by the display
	 */
	public static native void drawRoundRect(int contextId, int x, int y, int width, int height,
			int arcWidth, int arcHeight, int mode, boolean flush);

	/**
	 * Draw characters on the display.
	 * <p>
	 * Clipping is already processed before this method is called.
	 * @param contextId graphics context to draw the chars
	 * @param fontAttributes attributes of the font to draw with
	 * @param x x coordinate of the start point
	 * @param yTop y coordinate of the top of the text
	 * @param data characters to draw
	 * @param offset offset of the first character in data
	 * @param length number of characters to draw
	 * @param totalWidth width of the whole text in pixels
	 * @param flush if True, the drawing must be displayed immediately by the display
	 */
	public static native void drawChars(int contextId, int fontAttributes, int x, int yTop, 
			char[] data, int offset, int length,
			int totalWidth, boolean flush);


	/**
	 * Draws the specified region from the specified source image to the specified location in the
	 * display. If <code>transform</code> is specified, the image is transformed with the 
	 * specified transform before being rendered.
	 * @param srcId id of the source graphics context
	 * @param xSrc x offset of the region to be copied in the source.
	 * @param ySrc y offset of the region to be copied in the source.
	 * @param width width of the region to be copied from the source.
	 * @param height height of the region to be copied from the source.
	 * @param transform a constant specifying how the source area should be transformed, if at all.
	 * @param destId id of the destination graphics context
	 * @param xDest x coordinate of the upper-left corner to be copied in the destination. 
	 * @param yDest y coordinate of the upper-left corner to be copied in the destination.
	 * @param copy true to replace the destination pixels, false to blend them
	 * @param flush if True, the drawing must be displayed immediately by the display
	 */
	public static native void drawRegion(int srcId, int xSrc, int ySrc, 
			int width, int height, 
			int transform, int destId,
			int xDest, int yDest, 
			boolean copy,
			boolean flush);

	/**
	 * Copy an area of the display to another location.
	 * @param destId graphics context to copy in
	 * @param xSrc x coordinate of the source area
	 * @param ySrc y coordinate of the source area
	 * @param width width of the area
	 * @param height height of the area
	 * @param srcId graphics context to copy from
	 * @param xDest x coordinate of the destination
	 * @param yDest y coordinate of the destination
	 * @param flush if True, the drawing must be displayed immediately by the display
	 */
	public static native void copyAreaNative(int destId,
			int xSrc, int ySrc,
			int width, int height,
			int srcId, int xDest,
			int yDest,
			boolean flush);

	/**
	 * Draw a polygon on the graphics display.
	 */
	public static native void drawPolygon(int contextId,int[] points, int nInts, int mode,
			boolean flush);


	/**
	 * 
	 * @param srcId the image to draw
	 * @param destId graphics context to draw
	 * @param points the destination points
	 * @param flush if True, the drawing must be displayed immediately by the display
	 */
	public static native void drawDeformedImage(int srcId, int destId,
			int[] points,
			boolean flush);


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
	 * Checks for collision between the specified fore and back images.
	 * @param foreId graphics context of the fore image
	 * @param x1 x coordinate of the fore image
	 * @param y1 y coordinate of the fore image
	 * @param width1 width of the fore image
	 * @param height1 height of the fore image
	 * @param backId graphics context of the back image
	 * @param x2 x coordinate of the back image
	 * @param y2 y coordinate of the back image
	 * @param width2 width of the back image
	 * @param height2 height of the back image
	 * @param foreAnchor the anchor point to use to locate the fore image.
	 * @param backAnchor the anchor point to use to locate the back image.
	 * @param attr 0 for a box test, else the per-pixel or alpha threshold test flags
	 * @return true if collision occurred.
	 */
	public static native boolean collidesWith(int foreId, int x1,int y1, int width1, int height1, 
			int backId, int x2, int y2, int width2, 
			int height2, int foreAnchor, int backAnchor, int attr);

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
	 * Set the color and the filter for display corresponding to the given id.
	 * 
	 * @param drawingId
	 * 		id of the display
	 * @param argb
	 * 		ARGB color to draw with
	 * @param filterRgb
	 * 		filter color, or -1 to keep the current one
	 * @param filterOp
	 * 		filter operation, or -1 to keep the current one
	 */
	public static native void setAvailableColor(int drawingId, int argb, int filterRgb, int filterOp);


	/**
	 * Load an image in the platform.
	 * @param contextId graphics context for the current drawing thread
	 * @param path bytes of the image path
	 * @param offset offset of the path in the array
	 * @param length length of the path in bytes
	 * @param type type of the image, or -1 for the raw form
	 * @return the id of the new loaded image or 0 if the image cannot be loaded.
	 */
	public static native int loadImageStream(int contextId, byte[] path, int offset, int length, int type);

	/**
	 * Load an image in the platform.
	 * @param contextId graphics context for the current drawing thread
	 * @param data input image as stored in the application
	 * @param offset offset in the input array
	 * @param length length of the input array
	 * @param type type of the encoded image
	 * @return the id of the new loaded image or 0 if the image cannot be loaded.
	 */
	public static native int loadImage(int contextId, byte[] data, int offset, int length, int type);

	/**
	 * Add an internal font to the platform.
	 * @param path bytes of the font path
	 * @param offset offset in the input array
	 * @param length length of the input array
	 */
	public static native int addInternalFont(byte[] path, int offset, int length);

	/**
	 * Open a flying image showing the given image.
	 * @param skinId the image shown by the flying image
	 * @param backId the back buffer image of the flying image
	 * @param mainId graphics context of the display
	 * @return the id of the flying image or 0 if the flying image cannot be opened.
	 */
	public static native int openFlyingImage(int skinId, int backId, int mainId);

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
	 * @param contextId graphics context where the background is changed
	 * @param on true to switch the background mode on, false to switch it off
	 */
	public static native void changeBackground(int contextId, boolean on);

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
	 * @param fontAttributes
	 * @return the height of a char for this font
	 */
	public static native int getFontHeight(int fontAttributes);

	/**
	 * @param fontAttributes
	 * @return the baseline
	 */
	public static native int getFontBaseline(int fontAttributes);

	/**
	 * Get the size of the array to allocate
	 * @param fontAttributes
	 * @param type : 
	 * 0 : character descriptor array
	 * 1 : identifier array
	 * 2 : descriptor array
	 * 3 : data array
	 * @return the length of the array
	 */
	public static native int getArraySize(int fontAttributes, int type);

	/**
	 * Retrieve the set of descriptor
	 * @param fontAttributes
	 * @param descriptor
	 */
	public static native void getFontDescriptor(int fontAttributes, byte[] descriptor);

	/**
	 * Retrieve the set of character identifiers used in the font
	 * @param fontAttributes
	 * @param charsId
	 */
	public static native void getFontIdentifiers(int fontAttributes, int[] charsId);

	/**
	 * Return the width of the chars
	 * @param fontAttributes attributes of the font of the chars
	 * @param chars table of chars
	 * @param charsOffset starting offset in the table
	 * @param charsLength number of chars
	 * @return the width of the chars
	 */
	public static native int charsWidth(int fontAttributes, char[] chars, int charsOffset, int charsLength);

}
