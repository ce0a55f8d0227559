package com.fenreren.microbsp.microui.natives;

/**
 * Interface with native side for a character display.
 */
public abstract class NSystemAlphaNumericDisplay {

	public static native boolean init(int platformId, int nbScrolls);

	/**
	 * @return the width in characters
	 */
	public static native int getWidth(int platformId);

	/**
	 * @return the height in characters
	 */
	public static native int getHeight(int platformId);

	public static native boolean isColor(int platformId);

	public static native int getNumberOfColors(int platformId);

	public static native void setContrast(int platformId, int contrast);

	public static native int getContrast(int platformId);

	public static native boolean hasBacklight(int platformId);

	public static native void backlightOn(int platformId, boolean on);

	public static native void setBacklight(int platformId, int backlight);

	public static native int getBacklight(int platformId);

	public static native void showCursor(int platformId);

	public static native void hideCursor(int platformId);

	public static native void blinkCursor(int platformId);

	public static native void setCursorPosition(int platformId, int x, int y);

	public static native int getCursorPositionX(int platformId);

	public static native int getCursorPositionY(int platformId);

	/**
	 * Creates a scroll over a block of characters.
	 * @return the scroll ID, or -1 if no scroll can be created
	 */
	public static native int createScroll(int platformId, int fromX, int fromY, int toX, int toY, int scrollType, int scrollWait);

	public static native void updateScrollWait(int platformId, int scrollID, int scrollWait);

	/**
	 * Updates the state of a scroll.
	 * @param operation 0: start, 1: stop, 2: remove
	 * @return false if the operation cannot be done
	 */
	public static native boolean updateScroll(int platformId, int scrollID, int operation);

	/**
	 * Sets, chunk by chunk, the characters of a scroll.
	 * @param first true for the first chunk
	 * @param last true for the last chunk
	 * @return false if the characters are too long for the scroll
	 */
	public static native boolean setData(int platformId, int scrollID, char[] chars, int offset, int length, boolean first, boolean last);

	/**
	 * Moves every started scroll one step.
	 */
	public static native void moveScrolls(int platformId);

	public static native void clear(int platformId, boolean flush);

	public static native void setColor(int platformId, int argb);

	public static native int getColor(int platformId, int index);

	public static native void flushDisplay(int platformId);

	public static native void drawChars(int platformId, int x, int y, char[] chars, int offset, int length, boolean flush);
}
