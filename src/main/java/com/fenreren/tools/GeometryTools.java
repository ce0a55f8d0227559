package com.fenreren.tools;

/**
 * Geometry helpers.
 */
public class GeometryTools {

	/**
	 * Checks that a block of pixels lies in an array: the pixel (i, j) of the block is at index
	 * <code>offset + j * scanlength + i</code>.
	 * 
	 * @param length
	 *            the length of the array.
	 * @param offset
	 *            the index of the block's first pixel.
	 * @param scanlength
	 *            the distance between two rows of the block, may be negative.
	 * @param width
	 *            the width of the block.
	 * @param height
	 *            the height of the block.
	 * @throws ArrayIndexOutOfBoundsException
	 *             if a pixel of the block lies outside the array.
	 */
	public static void checkScanBounds(int length, int offset, int scanlength, int width, int height) {
		if (width <= 0 || height <= 0) {
			return;
		}
		long lastRow = (long) (height - 1) * scanlength;
		long first = offset + Math.min(0, lastRow);
		long last = offset + Math.max(0, lastRow) + width - 1;
		if (first < 0 || last >= length) {
			throw new ArrayIndexOutOfBoundsException();
		}
	}
}
