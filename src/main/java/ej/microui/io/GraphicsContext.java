package ej.microui.io;

import com.fenreren.microbsp.microui.natives.NSystemDisplay;
import com.fenreren.tools.ArrayTools;
import com.fenreren.tools.GeometryTools;

import ej.bon.Immortals;
import ej.error.Message;
import ej.microui.Immortal;
import ej.microui.ImmortalArrayAction;
import ej.microui.MicroUIException;
import ej.microui.err.MicroUIErrorMessages;

/**
 * Drawing surface state. Clip and system clip are kept in translated device coordinates, while
 * callers pass coordinates relative to the current translation. Every primitive adds
 * translateX/translateY before calling NSystemDisplay.
 */
public class GraphicsContext {
	
	// static fields and methods
	public static final int HCENTER = 1;
	/**
	 * The anchor values are single bits, so one horizontal and one vertical anchor can be combined
	 * with OR. The computeXTopLeftCorner and computeYTopLeftCorner methods reject conflicting
	 * combinations.
	 */
	public static final int VCENTER = 2;
	public static final int LEFT = 4;
	public static final int RIGHT = 8;
	public static final int TOP = 16;
	public static final int BOTTOM = 32;
	public static final int BASELINE = 64;
	/**
	 * The native calls receive the stroke style shifted left by one. SOLID becomes 0 and DOTTED
	 * becomes 2, which leaves bit 0 free for FILL_MODE.
	 */
	public static final int SOLID = 0;
	public static final int DOTTED = 1;
	
	/*
	 * Filter constants
	 */
	/**
	 * Don't change filter.
	 */
	public final static int RESET_FILTER = 0x00;
	/**
	 * Add each value of each component.
	 */
	public final static int PLUS = 0x01;
	/**
	 * Subtract each value of each component.
	 */
	public final static int MINUS = 0x02;
	/**
	 * Compute bit to bit OR with color values.
	 */
	public final static int OR = 0x03;
	/**
	 * Compute bit to bit AND with color values.
	 */
	public final static int AND = 0x04;
	/**
	 * Compute bit to bit XOR with color values.
	 */
	public final static int XOR = 0x05;
	
	/**
	 * Inverts the color value.
	 */
	public final static int INV_COLOR = 0x10;
	/**
	 * Inverts the result value.
	 */
	public final static int INV_RESULT = 0x20;
	
	/**
	 * Used as both filter color and operation by setColor and reset to mean "leave the current
	 * native filter as it is".
	 */
	public static final int KEEP_FILTER = -1;
	
	/*
	 * Fill mode
	 */
	
	/**
	 * Fill given shape.
	 */
	public static final int FILL_MODE = 1;
	
	/**
	 * Display system pointer.
	 */
	public final int sd;
	/**
	 * Display of the GraphicsContext.
	 */
	public final Display display;
	/**
	 * Current graphics context color.
	 */
	int currentColor;
	/**
	 * Current stroke style.
	 */
	int currentStrokeStyle;
	/**
	 * Current graphics context clip rectangle X coordinate.
	 */
	int clipX;
	/**
	 * Current graphics context clip rectangle Y coordinate.
	 */
	int clipY;
	/**
	 * Current graphics context clip rectangle width.
	 */
	int clipWidth;
	/**
	 * Current graphics context clip rectangle height.
	 */
	int clipHeight;
	/**
	 * Current graphics context translation on the x-axis.
	 */
	int translateX;
	/**
	 * Current graphics context translation on the y-axis.
	 */
	int translateY;
	/**
	 * Text ellipsis value.
	 */
	boolean ellipsis;
	/**
	 * Current font in use.
	 */
	DisplayFont currentFont;
	/**
	 * Current system clip rectangle X coordinate.
	 */
	int systemClipX;
	/**
	 * Current system clip rectangle Y coordinate.
	 */
	int systemClipY;
	/**
	 * Current system clip rectangle width.
	 */
	int systemClipWidth;
	/**
	 * Current system clip rectangle height.
	 */
	int systemClipHeight;

	/**
	 * The native display is updated before the field, so the field only changes if the native call
	 * returns.
	 */
	public void setEllipsis(boolean ellipsis) {
		NSystemDisplay.setEllipsis(this.sd, ellipsis);
		this.ellipsis = ellipsis;
	}

	/**
	 * Return the display of the {@link GraphicsContext}.
	 * 
	 * @return the {@link Display}
	 */
	public Display getDisplay() {
		return display;
	}
	
	public boolean getEllipsis() {
		return this.ellipsis;
	}
	
	/**
	 * This constructor calls the five-argument one with initialize true, so it still runs reset()
	 * and sets an empty system clip and clip.
	 */
	GraphicsContext() {
		this(null, 0, 0, 0);
	}
	
	public GraphicsContext(Display display, int sd, int clipWidth, int clipHeight){
		this(display, sd, clipWidth, clipHeight, true);
	}
	
	/**
	 * With initialize false, nothing is pushed to the native side. Clip, system clip and font stay
	 * at their Java defaults until set explicitly.
	 */
	GraphicsContext(Display display, int sd, int clipWidth, int clipHeight, boolean initialize){
		this.sd = sd;
		this.display = display;
		if(initialize){
			// reset() runs before the clip is set; on a new object ellipsis is false, so no native
			// ellipsis call is made here.
			reset();
			setSystemClip(0, 0, clipWidth, clipHeight);
			this.clipX = 0;
			this.clipY = 0;
			this.clipWidth = clipWidth;
			this.clipHeight = clipHeight;
			NSystemDisplay.setClipRect(sd, 0, 0, clipWidth, clipHeight);
		}
	}
	
	/**
	 * Offsets accumulate rather than replace. translate(5, 0) twice gives translateX 10; reset()
	 * is the only place shown that zeroes them.
	 */
	public final void translate(int x, int y){
		this.translateX += x;
		this.translateY += y;
	}
	
	public final int getTranslateX(){
		return this.translateX;
	}
	
	public final int getTranslateY(){
		return this.translateY;
	}
	
	public final void reset() {
		// Runs before setColor, so the filter is reset against the previous color. setColor then
		// keeps this filter because it passes KEEP_FILTER for both filter arguments.
		setFilter(KEEP_FILTER, RESET_FILTER);
		setColor(0x000000);
		setFont(DisplayFont.getDefaultFont());
		currentStrokeStyle = SOLID;
		translateX = 0;
		translateY = 0;
		if (this.ellipsis)
			setEllipsis(false);
	}
	
	/**
	 * Only stores the bounds; the native clip is not changed until setClip or clipRect is called.
	 */
	public final void setSystemClip(int systemClipX, int systemClipY, int systemClipWidth, int systemClipHeight) {
		this.systemClipX = systemClipX;
		this.systemClipY = systemClipY;
		this.systemClipWidth = systemClipWidth;
		this.systemClipHeight = systemClipHeight;
	}

	/*
	 * Color
	 */

	/**
	 * Set current graphics context color, alpha is always 0xFF, and set the color
	 * on {@link NSystemDisplay}.
	 * 
	 * @param rgbColor
	 *            RGB color with no alpha channel
	 */
	public final void setColor(int rgbColor) {
		// The alpha byte is dropped, so getColor always returns a 24-bit value. The native side
		// always receives the color as fully opaque.
		this.currentColor = (rgbColor & 0xFFFFFF);
		int color = 0xFF000000 | this.currentColor;
		NSystemDisplay.setAvailableColor(sd, color, KEEP_FILTER, KEEP_FILTER);
	}
	
	/**
	 * Set the filter applied with the current color.
	 * 
	 * @param rgbColor
	 *            RGB filter color with no alpha channel
	 * @param operation
	 *            the filter operation
	 */
	public final void setFilter(int rgbColor, int operation) {
		// The stored color is re-sent with the filter, so a filter change never alters the current
		// color. Passing KEEP_FILTER (-1) as color gives filter color 0xFFFFFF.
		NSystemDisplay.setAvailableColor(sd, currentColor | (0xFF << 24), rgbColor & 0xFFFFFF, operation);
	}
	
	/**
	 * Compute the filtered color after applying a filter.
	 * 
	 * @param color the color to be filtered.
	 * @param alpha the color alpha.
	 * @return the filtered color whithout alpha.
	 */
	public final int getFilter(int color, int alpha) {
		// Only the low 8 bits of alpha count, and each channel is multiplied then saturated at
		// 255. Example: color 0x102030 with alpha 4 gives 0x4080C0. Alpha 0 gives 0x000000.
		alpha &= 0xFF;
		return Math.min(((color >>> 16) & 0xFF) * alpha, 255) << 16 & 0xFF0000 |
			Math.min(((color >>> 8) & 0xFF) * alpha, 255) << 8 & 0xFF00 |
			Math.min((color & 0xFF) * alpha, 255) & 0xFF;
	}

	/**
	 * Get current graphics context color.
	 * 
	 * @return graphics context current color
	 */
	public final int getColor() {
		return currentColor;
	}
	

	/**
	 * Return the color on the {@link GraphicsContext} corresponding to the color
	 * passed in parameter.
	 * 
	 * @param color
	 * 			the color passed in parameter.
	 * @return the {@link GraphicsContext} color.
	 */
	public final int getDisplayColor(int color) {
		// Alpha is stripped before the native lookup, so ARGB and RGB inputs give the same result.
		return NSystemDisplay.getDisplayColor(sd, color & 0x00FFFFFF);
	}
	
	/*
	 * Stroke style
	 */

	/**
	 * Change the current stroke style.
	 * 
	 * @param style graphics context new stroke style
	 * @throws IllegalArgumentException If style argument is not SOLID or DOTTED
	 *             constant.
	 */
	public final void setStrokeStyle(int style) {
		// Only 0 and 1 are accepted, so currentStrokeStyle << 1 is always 0 or 2.
		if (style != SOLID && style != DOTTED) {
			throw new IllegalArgumentException();
		}
		this.currentStrokeStyle = style;
	}

	/**
	 * Get the current stroke style
	 * 
	 * @return current stroke style
	 */
	public final int getStrokeStyle() {
		return this.currentStrokeStyle;
	}

	/*
	 * Font
	 */

	/**
	 * Set current drawing Font.
	 * 
	 * @param displayFont the drawing {@link DisplayFont}.
	 */
	public final void setFont(DisplayFont displayFont) {
		// A null font falls back to the default font, so currentFont is non-null after this call.
		this.currentFont = displayFont == null ? DisplayFont.getDefaultFont() : displayFont;
	}

	/**
	 * Get current {@link DisplayFont}.
	 * 
	 * @return current {@link DisplayFont}.
	 */
	public final DisplayFont getFont() {
		return currentFont;
	}

	/*
	 * Clipping
	 */

	/**
	 * Sets the clip area in the graphics context. The actual clip is the logical
	 * intersection of the given rectangle and the current clip.
	 * 
	 * @param x graphics context clip rectangle origin X coordinate
	 * @param y graphics context clip rectangle origin Y coordinate
	 * @param width graphics context clip rectangle width
	 * @param height graphics context clip rectangle height
	 */
	public final void clipRect(int x, int y, int width, int height) {
		// Intersects with the current clip; setClip intersects with the system clip instead, so
		// setClip can widen the clip again, never beyond the system clip.
		setClip(x, y, width, height, this.clipX, this.clipY, this.clipWidth, this.clipHeight);
	}

	/**
	 * Set the current clip to the given rectangle defined by points (<code>x</code>,
	 * <code>y</code>), <code>width</code> and <code>height</code>.
	 * <p>
	 * The given rectangle is intersected with the system clip.
	 * 
	 * @param x
	 *            graphics context clip rectangle origin X coordinate
	 * @param y
	 *            graphics context clip rectangle origin Y coordinate
	 * @param width
	 *            graphics context clip rectangle width
	 * @param height
	 *            graphics context clip rectangle height
	 */
	public final void setClip(int x, int y, int width, int height) {
		setClip(x, y, width, height, this.systemClipX, this.systemClipY, this.systemClipWidth, this.systemClipHeight);
	}
	
	/**
	 * Intersects the translated rectangle with the given bounds. Example: bounds (0,0,100,100),
	 * translateX 10, translateY 10, request (-20,5,50,200) gives clip (0,15,40,85). A rectangle
	 * fully outside gets width or height 0, never negative.
	 */
	private void setClip(int x, int y, int newWidth, int newHeight, int clipX, int clipY, int clipWidth, int clipHeight) {
		int x2 = x + this.translateX;
		int y2 = y + this.translateY;
		if (x2 < clipX) {
			newWidth = newWidth - (clipX - x2);
			x2 = clipX;
		}
		if (y2 < clipY) {
			newHeight = newHeight - (clipY - y2);
			y2 = clipY;
		}
		newWidth = Math.max(0, Math.min(newWidth, clipX - x2 + clipWidth));
		newHeight = Math.max(0, Math.min(newHeight, clipY - y2 + clipHeight));
		this.clipX = x2;
		this.clipY = y2;
		this.clipWidth = newWidth;
		this.clipHeight = newHeight;
		x2 = this.clipX;
		y2 = this.clipY;
		newWidth = this.clipWidth;
		newHeight = this.clipHeight;
		NSystemDisplay.setClipRect(sd, x2, y2, newWidth, newHeight);
	}

	/**
	 * Overrides the current clip and adds the given offset to the translation.
	 */
	public final void setUserClipAndTranslate(int clipX, int clipY, int clipWidth, int clipHeight, int dX, int dY) {
		this.clipX = clipX;
		this.clipY = clipY;
		this.clipWidth = clipWidth;
		this.clipHeight = clipHeight;
		clipX = this.clipX;
		clipY = this.clipY;
		clipWidth = this.clipWidth;
		clipHeight = this.clipHeight;
		NSystemDisplay.setClipRect(sd, clipX, clipY, clipWidth, clipHeight);
		this.translateX += dX;
		this.translateY += dY;
	}
	
	/**
	 * The resulting clip becomes the new system clip, so later setClip calls stay inside it.
	 */
	public final void setClipAndUpdateSystemClip(int clipX, int clipY, int clipWidth, int clipHeight) {
		setClip(clipX, clipY, clipWidth, clipHeight, this.systemClipX, this.systemClipY, this.systemClipWidth, this.systemClipHeight);
		this.systemClipX = this.clipX;
		this.systemClipY = this.clipY;
		this.systemClipWidth = this.clipWidth;
		this.systemClipHeight = this.clipHeight;
	}
	
	/**
	 * Get the current clip rectangle X coordinate
	 * 
	 * @return the current clip rectangle X coordinate
	 */
	public final int getClipX() {
		// The clip is stored translated, so the translation is removed to answer in caller
		// coordinates. Width and height need no correction.
		return this.clipX - this.translateX;
	}

	/**
	 * Get the current clip rectangle Y coordinate
	 * 
	 * @return the current clip rectangle Y coordinate
	 */
	public final int getClipY() {
		return this.clipY - this.translateY;
	}

	/**
	 * Get the current clip rectangle width
	 * 
	 * @return the current clip rectangle width
	 */
	public final int getClipWidth() {
		return this.clipWidth;
	}

	/**
	 * Get the current clip rectangle height
	 * 
	 * @return the current clip rectangle height
	 */
	public final int getClipHeight() {
		return this.clipHeight;
	}

	/*
	 * Pixel
	 */

	/**
	 * Draw a single pixel with current graphics context color on the graphics
	 * context.
	 * 
	 * @param x
	 *            X coordinate of the pixel
	 * @param y
	 *            Y coordinate of the pixel
	 */
	public final void drawPixel(int x, int y) {
		x += this.translateX;
		y += this.translateY;
		NSystemDisplay.drawPixel(sd, x, y, true);
	}
	
	public final int readPixel(int x, int y) {
		x += this.translateX;
		y += this.translateY;
		return NSystemDisplay.readPixel(sd, x, y);
	}

	/*
	 * Horizontal line
	 */

	/**
	 * Draw a single pixel horizontal line with the graphics context current color.
	 * 
	 * @param x The x coordinate of the line left end.
	 * @param y The y coordinate of the line left end.
	 * @param width The line width. If negative then nothing is drawn.
	 */
	public final void drawHorizontalLine(int x, int y, int width) {
		// Width 0 still draws, because x2 equals x; only negative widths are skipped.
		if (width < 0) {
			return;
		}
		x += this.translateX;
		y += this.translateY;
		int x2 = x + width;
		NSystemDisplay.drawHLine(sd, x, x2, y, currentStrokeStyle << 1, true);
	}

	/*
	 * Vertical line
	 */

	/**
	 * Draw a single pixel vertical line with the graphics context current color.
	 * 
	 * @param x The x coordinate of the line top end.
	 * @param y The y coordinate of the line top end.
	 * @param height The line height. If negative then nothing is drawn.
	 */
	public final void drawVerticalLine(int x, int y, int height) {
		if (height < 0) {
			return;
		}
		x += translateX;
		y += translateY;
		int y2 = y + height;
		NSystemDisplay.drawVLine(sd, x, y, y2, currentStrokeStyle << 1, true);
	}

	/*
	 * Line
	 */

	/**
	 * Draw a line segment with the graphics context current color
	 * 
	 * @param x1
	 *            X coordinate of the segment first point
	 * @param y1
	 *            Y coordinate of the segment first point
	 * @param x2
	 *            X coordinate of the segment second point
	 * @param y2
	 *            Y coordinate of the segment second point
	 */
	public final void drawLine(int x1, int y1, int x2, int y2) {
		x1 += this.translateX;
		y1 += this.translateY;
		x2 += this.translateX;
		y2 += this.translateY;
		NSystemDisplay.drawLine(sd, x1, y1, x2, y2, currentStrokeStyle << 1, true);
	}

	/*
	 * Rectangle
	 */

	/**
	 * Draw a rectangle with current graphics context color with one pixel border
	 * width and not filled.
	 * 
	 * @param x The X coordinate of the rectangle left top corner
	 * @param y The Y coordinate of the rectangle left top corner
	 * @param width The rectangle width
	 * @param height The rectangle height
	 */
	public final void drawRect(int x, int y, int width, int height) {
		// Zero sizes are passed to the native call; only negative ones are skipped. fillRect below
		// also skips zero.
		if ((width < 0) || (height < 0)) { 
			return;
		}
		x += this.translateX;
		y += this.translateY;
		NSystemDisplay.drawRect(sd, x, y, width, height, currentStrokeStyle << 1, true);
	}

	/**
	 * Fill a rectangle with the current graphics context color.
	 * 
	 * @param x The X coordinate of the rectangle left top corner
	 * @param y The Y coordinate of the rectangle left top corner
	 * @param width The rectangle width
	 * @param height The rectangle height
	 */
	public final void fillRect(int x, int y, int width, int height) {
		if ((width <= 0) || (height <= 0)) {
			return;
		}
		x += this.translateX;
		y += this.translateY;
		NSystemDisplay.drawRect(sd, x, y, width, height, FILL_MODE, true);
	}

	/*
	 * Rounded rectangle
	 */

	/**
	 * Draw a rounded rectangle with current graphics context color with one pixel
	 * border width and not filled.
	 * 
	 * @param x The X coordinate of the rectangle left top corner
	 * @param y The Y coordinate of the rectangle left top corner
	 * @param width The rectangle width
	 * @param height The rectangle height
	 * @param arcWidth The horizontal diameter of the arc at the four corners.
	 * @param arcHeight The vertical diameter of the arc at four the corners.
	 */
	public final void drawRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight) {
		if ((width < 0) || (height < 0)) {
			return;
		}
		x += this.translateX;
		y += this.translateY;
		NSystemDisplay.drawRoundRect(sd, x, y, width, height, arcWidth, arcHeight, currentStrokeStyle << 1, true);
	}

	/**
	 * Fill a rounded rectangle with current graphics context color.
	 * 
	 * @param x The X coordinate of the rectangle left top corner
	 * @param y The Y coordinate of the rectangle left top corner
	 * @param width The rectangle width
	 * @param height The rectangle height
	 * @param arcWidth The horizontal diameter of the arc at the four corners.
	 * @param arcHeight The vertical diameter of the arc at four the corners.
	 */
	public final void fillRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight) {
		// Unlike drawRoundRect, a zero width or height draws nothing.
		if ((width > 0) && (height > 0)) {
			x += this.translateX;
			y += this.translateY;
			NSystemDisplay.drawRoundRect(sd, x, y, width, height, arcWidth, arcHeight, FILL_MODE, true);
		}
	}

	/*
	 * Polygon
	 */

	/**
	 * Draw a polygon with the current context color with one pixel border width.
	 * The polygon interior is not filled. The polygon shape is defined by the 2
	 * point arrays.
	 * 
	 * @param points array of size > 4 and even array which contains the coordinates
	 *            (x,y) of the polygon vertex.
	 * @throws MicroUIException If there are more than 16 points.
	 */
	public final void drawPolygon(int[] points) {
		drawPolygon(points, 0, points.length);
	}

	/**
	 * Draw a polygon with the current context color with one pixel border width.
	 * The polygon interior is not filled. The polygon shape is defined by the 2
	 * point arrays.
	 * 
	 * @param points
	 *            array of size > 4 and even array which contains the coordinates
	 *            (x,y) of the polygon vertex.
	 * @param offset offset in points
	 * @param length array length
	 * @throws MicroUIException
	 *             If there are more than 16 points.
	 */
	public final void drawPolygon(int[] points, int offset, int length) {
		// The shared Immortal.Ints buffer is locked across both the copy and the native call, so
		// another thread cannot overwrite the translated points in between. The length passed is
		// the count of ints, not of points.
		if (checkPolygon(points, offset, length)) {
			synchronized (Immortal.Ints) {
				copyToImmortalAndTranslate(points, offset, length);
				NSystemDisplay.drawPolygon(this.sd, Immortal.Ints, length, this.currentStrokeStyle << 1, true);
			}
		}
	}


	/**
	 * Fill a polygon with current color. The polygon shape is defined by the 2 point
	 * arrays.
	 * 
	 * @param points array of size > 4 and even array which contains the coordinates
	 * 				(x,y) of the polygon vertex.
	 * @throws MicroUIException If there are more than 16 points.
	 */
	public final void fillPolygon(int[] points) {
		fillPolygon(points, 0, points.length);
	}

	/**
	 * Fill a polygon with current color. The polygon shape is defined by the 2 point
	 * arrays.
	 * 
	 * @param points array of size > 4 and even array which contains the coordinates
	 * 				(x,y) of the polygon vertex.
	 * @param offset offset in points
	 * @param length array length
	 * @throws MicroUIException If there are more than 16 points.
	 */
	public final void fillPolygon(int[] points, int offset, int length) {
		if (checkPolygon(points, offset, length)) {
			synchronized (Immortal.Ints) {
				copyToImmortalAndTranslate(points, offset, length);
				NSystemDisplay.drawPolygon(this.sd, Immortal.Ints, length, FILL_MODE, true);
			}
		}
	}

	/*
	 * Arc
	 */

	/**
	 * Draw the line segment of the arc of an oval fit in the rectangle (X, Y,
	 * WIDTH, HEIGHT). Its currently selected color is used for drawing : stroke
	 * style and line color.
	 * 
	 * @param x X coordinate of the drawn shape origin
	 * @param y Y coordinate of the drawn shape origin
	 * @param width drawn shape width
	 * @param height drawn shape height
	 * @param startAngle starting angle, in degree, of the arc
	 * @param arcAngle arc width in degree, could be positive or negative. If positive, 
	 * 		  arc drawing is counter clockwise, else clockwise.
	 */
	public final void drawArc(int x, int y, int width, int height, int startAngle, int arcAngle) {
		// A zero arcAngle draws nothing. A full turn of a square box goes through the circle
		// routine instead of the arc routine.
		if (width >= 0 && height >= 0 && arcAngle != 0) {
			if (width == height && Math.abs(arcAngle) >= 360) {
				NSystemDisplay.drawCircle(this.sd, this.translateX + x, this.translateY + y, width,
						this.currentStrokeStyle << 1, true);
			} else {
				NSystemDisplay.drawArc(this.sd, this.translateX + x, this.translateY + y, width, height, startAngle,
						arcAngle, this.currentStrokeStyle << 1, true);
			}
		}
	}

	/**
	 * Draw a filled area between the lines that connect the ends of an arc fit in a
	 * rectangle (X, Y, WIDTH, HEIGHT). Its currently selected color is used for
	 * drawing. The area between two lines is limited by the arc of an oval fit in
	 * the rectangle.
	 * 
	 * @param x X coordinate of the drawn shape origin
	 * @param y Y coordinate of the drawn shape origin
	 * @param width drawn shape width
	 * @param height drawn shape height
	 * @param startAngle starting angle, in degree, of the arc
	 * @param arcAngle arc width in degree, could be positive or negative
	 */
	public final void fillArc(int x, int y, int width, int height, int startAngle, int arcAngle) {
		if (width >= 0 && height >= 0 && arcAngle != 0) {
			if (width == height && Math.abs(arcAngle) >= 360) {
				NSystemDisplay.drawCircle(this.sd, this.translateX + x, this.translateY + y, width,
						FILL_MODE, true);
			} else {
				NSystemDisplay.drawArc(this.sd, this.translateX + x, this.translateY + y, width, height, startAngle,
						arcAngle, FILL_MODE, true);
			}
		}
	}

	/*
	 * Circle
	 */

	/**
	 * Draw a circle with the current graphics context color. Only one pixel border
	 * thick.
	 * 
	 * @param x X coordinate of the circle center
	 * @param y Y coordinate of the circle center
	 * @param radius circle radius
	 */
	public final void drawCircle(int x, int y, int radius) {
		if (radius < 0) {
			return;
		}
		x += translateX;
		y += translateY;
		NSystemDisplay.drawCircle(sd, x - radius, y - radius, 2 * radius, currentStrokeStyle << 1, true);
	}

	/**
	 * Fill a circle with the current graphics context color.
	 * 
	 * @param x X coordinate of the circle center
	 * @param y Y coordinate of the circle center
	 * @param radius circle radius
	 */
	public final void fillCircle(int x, int y, int radius) {
		if (radius < 0) {
			return;
		}
		NSystemDisplay.drawCircle(sd, translateX + x - radius, translateY + y - radius, 2 * radius, FILL_MODE, true);
	}

	/*
	 * Ellipse
	 */

	/**
	 * Draw an ellipse with the current graphics context color. Only one pixel
	 * border thick.
	 * 
	 * @param x X coordinate of the top left corner of the rectangle that contains
	 *            the ellipse.
	 * @param y Y coordinate of the top left corner of the rectangle that contains
	 *            the ellipse.
	 * @param width ellipse width
	 * @param height ellipse height
	 */
	public final void drawEllipse(int x, int y, int width, int height) {
		if ((width < 0) || (height < 0)) {
			return;
		}
		// Equal sides go through the native circle routine instead of the ellipse routine.
		if (width == height) {
			NSystemDisplay.drawCircle(sd, translateX + x, translateY + y, width,
					currentStrokeStyle << 1, true);
		} else {
			NSystemDisplay.drawEllipse(sd, translateX + x, translateY + y, width, height,
					currentStrokeStyle << 1, true);
		}
	}

	/**
	 * Fill an ellipse with the current graphics context color.
	 * 
	 * @param x X coordinate of the top left corner of the rectangle that contains
	 *            the ellipse.
	 * @param y Y coordinate of the top left corner of the rectangle that contains
	 *            the ellipse.
	 * @param width ellipse width
	 * @param height ellipse height
	 */
	public final void fillEllipse(int x, int y, int width, int height) {
		if ((width < 0) || (height < 0)) {
			return;
		}
		if (width == height) {
			NSystemDisplay.drawCircle(sd, translateX + x, translateY + y, width,
					FILL_MODE, true);
		} else {
			NSystemDisplay.drawEllipse(sd, translateX + x, translateY + y, width, height,
					FILL_MODE, true);
		}
	}

	/*
	 * Image
	 */

	/**
	 * Draw image with current graphics context.
	 * 
	 * @param image image to draw
	 * @param x X coordinate of the left corner of the region
	 * @param y Y coordinate of the top corner of the region
	 * @param anchor code for image position on the graphics context. Could be one
	 *            of this constants : {@link GraphicsContext#HCENTER
	 *            GraphicsContext.HCENTER}, {@link GraphicsContext#VCENTER
	 *            GraphicsContext.VCENTER}, {@link GraphicsContext#LEFT
	 *            GraphicsContext.LEFT}, {@link GraphicsContext#RIGHT
	 *            GraphicsContext.RIGHT}, {@link GraphicsContext#TOP
	 *            GraphicsContext.TOP}, {@link GraphicsContext#BOTTOM
	 *            GraphicsContext.BOTTOM}
	 */
	public final void drawImage(Image image, int x, int y, int anchor) {
		drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), x, y, anchor);
	}

	/**
	 * xy holds four x,y corner pairs. The extremes of the eight values give the width and height
	 * used only for anchor placement. Example: x values 10 to 29 give width 20.
	 */
	public final void drawDeformedImage(Image image, int x, int y, int[] xy, int anchor) {
		if (image.display != this.display) {
			throw new IllegalArgumentException();
		}
		/*
		 * The baseline anchor is not supported.
		 */
		if ((anchor & BASELINE) == BASELINE) {
			throw new IllegalArgumentException();

		}
		int i = xy.length;
		if (i != 8) {
			throw new IllegalArgumentException();
		}
		int minX = Integer.MAX_VALUE;
		int maxX = Integer.MIN_VALUE;
		int minY = Integer.MAX_VALUE;
		int maxY = Integer.MIN_VALUE;
		// Walks pairs from the end: y is read first, then the x before it.
		while (--i >= 0) {
			int y_i = xy[i];
			int x_i = xy[--i];

			if (x_i < minX) {
				minX = x_i;
			}
			if (x_i > maxX) {
				maxX = x_i;
			}
			if (y_i < minY) {
				minY = y_i;
			}
			if (y_i > maxY) {
				maxY = y_i;
			}
		}
		int width = maxX - minX + 1;
		int height = maxY - minY + 1;

		x = this.translateX + computeXTopLeftCorner(x, width, anchor);
		y = this.translateY + computeYTopLeftCorner(y, height, anchor);

		// Writes the anchored and translated corners into the shared buffer under its lock,
		// keeping the same x,y order as xy.
		synchronized (Immortal.Ints) {
			i = xy.length;
			while (--i >= 0) {
				Immortal.Ints[i] = xy[i] + y;
				--i;
				Immortal.Ints[i] = xy[i] + x;
			}
			NSystemDisplay.drawDeformedImage(image.sd, this.sd, Immortal.Ints, true);
		}
	}

	/**
	 * Draw an image region on a graphics context.
	 * 
	 * @param image image to draw
	 * @param regionX origin X coordinate of the region to draw
	 * @param regionY origin Y coordinate of the region to draw
	 * @param regionWidth region width
	 * @param regionHeight region height
	 * @param x destination X origin image
	 * @param y destination Y origin image
	 * @param anchor TOP | LEFT or similar anchor
	 */
	public final void drawRegion(Image image, int regionX, int regionY, int regionWidth, int regionHeight, int x, int y,
			int anchor) {
		if ((anchor & BASELINE) == BASELINE || image.display != display) {
			throw new IllegalArgumentException();
		}

		if (image.display != this.display) {
			throw new IllegalArgumentException();
		}
		int imageSd = image.sd;
		int sourceWidth = NSystemDisplay.getWidth(imageSd);
		int sourceHeight= NSystemDisplay.getHeight(imageSd);
		int width = NSystemDisplay.getWidth(this.sd);
		int height = NSystemDisplay.getHeight(this.sd);
		// The anchor is resolved against the requested region size, before any clipping shrinks
		// it.
		x = this.translateX + computeXTopLeftCorner(x, regionWidth, anchor);
		y = this.translateY + computeYTopLeftCorner(y, regionHeight, anchor);
		// First the region is clamped to the source image, moving the destination by the same
		// amount. Example: regionX -5, regionWidth 20, x 100 gives regionX 0, regionWidth 15, x
		// 105.
		if (regionX < 0) { // from left
			int oldxSrc = regionX;
			regionWidth += regionX;
			regionX = 0;
			x -= oldxSrc;
		}
		if (regionY < 0) { // from top
			int oldySrc = regionY;
			regionHeight += regionY;
			regionY = 0;
			y -= oldySrc;
		}
		if (regionX + regionWidth > sourceWidth) {
			regionWidth = sourceWidth - regionX;
		}
		if (regionY + regionHeight > sourceHeight) {
			regionHeight = sourceHeight - regionY;
		}
		// Then the destination is clamped to the target surface size, moving the source origin in
		// step. The native clip is applied separately.
		if (x < 0) { // from left
			int oldx = x;
			regionWidth += x;
			x = 0;
			regionX -= oldx;
		}
		if (y < 0) { // from top
			int oldy = y;
			regionHeight += y;
			y = 0;
			regionY -= oldy;
		}
		if (x + regionWidth > width) {
			regionWidth = width - x;
		}
		if (y + regionHeight > height) {
			regionHeight = height - y;
		}

		// A region fully outside either surface ends here with no native call.
		if (regionWidth <= 0 || regionHeight <= 0)
			return;
		NSystemDisplay.drawRegion(imageSd, regionX, regionY, regionWidth, regionHeight, 0,
				this.sd, x, y, false, true);
	}

	/**
	 * Copies within this surface. Main display graphics are refused. The source must lie fully
	 * inside the surface after translation, otherwise IllegalArgumentException is thrown; only the
	 * destination is clipped.
	 */
	public final void copyArea(int xSrc, int ySrc, int width, int height, int x, int y, int anchor) {
		if (Display.isAMainGraphics(this.sd)) {
			throw new IllegalArgumentException();
		}
		xSrc += this.translateX;
		ySrc += this.translateY;
		int sourceWidth = NSystemDisplay.getWidth(sd);
		int sourceHeight = NSystemDisplay.getHeight(sd);
		if ((anchor & BASELINE) == BASELINE) {
			throw new IllegalArgumentException();
		}
		if (xSrc < 0 || ySrc < 0 || xSrc + width > sourceWidth || ySrc + height > sourceHeight) {
			throw new IllegalArgumentException();
		}
		
		x = this.translateX + computeXTopLeftCorner(x, width, anchor);
		y = this.translateY + computeYTopLeftCorner(y, height, anchor);
	
		// clip the destination rectangle
		if (x < 0) { // from left
			width += x;
			xSrc -= x;
			x = 0;
		}
		if (y < 0) { // from top
			height += y;
			ySrc -= y;
			y = 0;
		}
		if (x + width > sourceWidth) {
			width = sourceWidth - x;
		}
		if (y + height > sourceHeight) {
			height = sourceHeight - y;
		}
		NSystemDisplay.copyAreaNative(sd, xSrc, ySrc, width, height, sd, x, y, true);
	}
	
	public final void getARGB(int[] argb, int offset, int scanlength, int x, int y, int width, int height) {
		// Array bounds are checked before any pixel coordinates are looked at.
		GeometryTools.checkScanBounds(argb.length, offset, scanlength, width, height);
		x += this.translateX;
		y += this.translateY;
		if (x>=0 && y>=0 &&
			x+width <= NSystemDisplay.getWidth(this.sd) &&
			y+height <= NSystemDisplay.getHeight(this.sd)) {
			NSystemDisplay.getARGB(sd, argb, offset, scanlength, x, y, width, height);
		} else {
			throw new IllegalArgumentException();
		}
	}
	
	public void drawARGB(int[] argb, int offset, int scanlength, int x, int y, int width, int height, int anchor) {
		GeometryTools.checkScanBounds(argb.length, offset, scanlength, width, height);
		int sourceWidth = NSystemDisplay.getWidth(this.sd);
		int sourceHeight = NSystemDisplay.getHeight(this.sd);
		x = this.translateX + computeXTopLeftCorner(x, width, anchor);
		y = this.translateY + computeYTopLeftCorner(y, height, anchor);
		// clip the source rectangle
		if (x < 0) { // from left
			offset -= x;
			width += x;
			x = 0;
		}
		if (y < 0) { // from top
			offset -= scanlength * y;
			height += y;
			y = 0;
		}
		if (x + width > sourceWidth) {
			width = sourceWidth - x;
		}
		if (y + height > sourceHeight) {
			height = sourceHeight - y;
		}
		// A rectangle fully outside the surface returns without a native call.
		if (width <= 0 || height <= 0) {
			return;
		}
		NSystemDisplay.drawARGB(sd, argb, offset, scanlength, x, y, width, height, true);
	}

	/*
	 * String and chars
	 */

	public final void drawString(String str, int x, int y, int anchor) {
		int length = str.length();
		// drawChars receives the character storage and start index obtained from the Immortal
		// helpers instead of a copy made here.
		drawChars(Immortal.getStringChars(str, 0, length), Immortal.getStringOffset(str), length, x, y, anchor);
	}

	public final void drawSubstring(String str, int offset, int length, int x, int y, int anchor) {
		// The substring offset is added to the string's own start index inside that storage.
		drawChars(Immortal.getStringChars(str, offset, length), Immortal.getStringOffset(str) + offset, length, x, y,
				anchor);
	}

	public final void drawChar(char character, int x, int y, int anchor) {
		drawChars(new char[] { character }, 0, 1, x, y, anchor);
	}

	public final void drawChars(char[] data, int offset, int length, int x, int y, int anchor) {
		// A null font falls back to the default font here as well, so text drawing never uses a
		// null font.
		if (this.currentFont == null) {
			this.currentFont = DisplayFont.getDefaultFont();
		}
		
		// Bounds are checked before the empty-input return, so an invalid offset throws even when
		// length is 0.
		ArrayTools.checkBounds(data.length, offset, length);
		if (data.length == 0 || length == 0)
			return;
		
		final DisplayFont f = this.currentFont;
		final int fontAttributes = f.getFontSystemAttributes();
		
		final int width = f.charsWidth(data, offset, length);
		x = this.translateX + computeXTopLeftCorner(x, width, anchor);
		// With BASELINE, the baseline position is passed as the height, so y minus that value is
		// the top of the text.
		final int topY = this.translateY + computeYTopLeftCorner(y,
				(anchor & BASELINE) == BASELINE ? f.getBaselinePosition() : f.getHeight(), anchor);

		// The native call is given immortal arrays directly. Other arrays are copied in chunks by
		// Immortal.useArray and each chunk is drawn in turn.
		if (!Immortals.isImmortal(data)) {
			// copy the characters into an immortal array, chunk by chunk
			Immortal.useArray(data, offset, length, x, new ImmortalArrayAction() {

				@Override
				public int action(char[] destArray, int nbElements, int nextOffset, int remainingLength, int currentX) {
					// Every chunk receives the full text width, not the chunk width.
					NSystemDisplay.drawChars(GraphicsContext.this.sd, fontAttributes, currentX, topY, destArray, 0, nbElements, width,
							true);
					// The returned x is the start for the next chunk; it only advances by this
					// chunk's width when remainingLength is positive.
					if (remainingLength > 0) {
						currentX += f.charsWidth(destArray, 0, nbElements);
					}
					return currentX;
				}

			});
		} else {
			NSystemDisplay.drawChars(sd, fontAttributes, x, topY, data, offset, length, width, true);
		}
	}

	/**
	 * Compute the x absolute position for the top left corner. The user can use a
	 * combination of the following possibilities: 
	 * {@code LEFT | RIGHT | HCENTER } 
	 * <p>
	 * If HCENTER is set, don't set LEFT or RIGHT.
	 * If RIGHT is set, don't set LEFT.
	 * 
	 * @param x X origin, relative to coordinate system origin.
	 * @param width the width of the drawn shape
	 * @param anchor TOP | LEFT or similar anchor
	 * @return the x position for the top left corner, relative to coordinate system origin.
	 * @throws IllegalArgumentException if LEFT or RIGHT are set with HCENTER or if RIGHT is set with LEFT.
	 */
	public static final int computeXTopLeftCorner(int x, int width, int anchor) {
		// The flag records that a horizontal anchor was already applied, so RIGHT after HCENTER,
		// or LEFT after either, throws. Example: x 100, width 21, HCENTER gives 90. With no
		// horizontal bit, x is returned unchanged, the same as LEFT.
		boolean hCenter = false;
		if ((anchor & HCENTER) == HCENTER) {
			x -= width >> 1;
			hCenter = true;
		}
		if ((anchor & RIGHT) == RIGHT) {
			if (hCenter) {
				throw new IllegalArgumentException();
			}
			x -= width;
			hCenter = true;
		}
		if ((anchor & LEFT) == LEFT && hCenter) {
			throw new IllegalArgumentException();
		}
		return x;
	}

	/**
	 * Compute the y absolute position for the top left corner. The user can use a
	 * combination of the following possibilities:
	 * {@code TOP | VCENTER | BOTTOM | BASELINE }
	 * <p>
	 * Only one of TOP, VCENTER, BOTTOM and BASELINE may be set.
	 * 
	 * @param y Y origin, relative to coordinate system origin.
	 * @param height the height of the drawn shape
	 * @param anchor TOP | LEFT or similar anchor
	 * @return the y position for the top left corner, relative to coordinate system
	 *         origin.
	 * @throws IllegalArgumentException if more than one vertical anchor is set.
	 */
	public static final int computeYTopLeftCorner(int y, int height, int anchor) {
		// The flag records that a vertical anchor was already applied. TOP is only rejected
		// together with another one. BASELINE subtracts the full height, so callers pass the
		// baseline position as the height.
		boolean vCenter = false;
		if ((anchor & BASELINE) == BASELINE) {
			y -= height;
			vCenter = true;
		}
		if ((anchor & VCENTER) == VCENTER) {
			if (vCenter) {
				throw new IllegalArgumentException();
			}
			y -= height >> 1;
			vCenter = true;
		}
		if ((anchor & BOTTOM) == BOTTOM) {
			if (vCenter) {
				throw new IllegalArgumentException();
			}
			y -= height;
			vCenter = true;
		}
		if ((anchor & TOP) == TOP && vCenter) {
			throw new IllegalArgumentException();
		}
		return y;
	}

	/**
	 * Copy the given points into the immortal array, applying the current
	 * translation.
	 */
	private void copyToImmortalAndTranslate(int[] points, int offset, int length) {
		// Fills Immortal.Ints from the end, so points[offset..offset+length) land at indices
		// 0..length-1. The caller holds the Immortal.Ints lock, and length is even after
		// checkPolygon.
		int end = offset + length;
		int i = length;
		int translateX = this.translateX;
		int translateY = this.translateY;
		while (--i >= 0) {
			Immortal.Ints[i] = points[--end] + translateY;
			Immortal.Ints[--i] = points[--end] + translateX;
		}
	}
	
	/**
	 * Make some basic checks on passed arrays that define a polygon.
	 * 
	 * @param points   points map that define the polygon
	 * @param offset   offset in points
	 * @param pointLen the length
	 * 
	 * @return <code>true</code> if there are at least 3 points and the polygon
	 *         can be drawn, <code>false</code> otherwise.
	 */
	private boolean checkPolygon(int[] points, int offset, int pointLen) {
		// Range check first, then parity, so an odd length throws even if it is small.
		ArrayTools.checkArrayBounds(points.length, offset, pointLen);
		
		// Length must always be even
		if ((pointLen & 1) != 0) {
			throw new IllegalArgumentException();
		}
		// Nothing to draw without points
		if (pointLen == 0) {
			return false;
		}
		// Draw a single pixel if only one point is given
		if (pointLen == 2) {
			// One or two points are drawn directly and false is returned, so the caller skips the
			// polygon path and never takes the shared buffer lock.
			drawPixel(points[offset], points[offset + 1]);
			return false;
		}
		// Draw a line if only two point are given
		if (pointLen == 4) {
			drawLine(points[offset], points[offset + 1], points[offset + 2], points[offset + 3]);
			return false;
		}
		// More ints than Immortal.Ints holds (more than 16 points) throws MicroUIException instead
		// of IllegalArgumentException.
		if(pointLen > Immortal.INTS_LENGTH) {
			throw new MicroUIException(Message.at(new MicroUIErrorMessages(), MicroUIErrorMessages.MaxPolygonSides));
		}
		return true;
	}

}
