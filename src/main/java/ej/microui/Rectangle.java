package ej.microui;

/**
 * Bounds of a view: its translation and its clip.
 */
public class Rectangle {

	public int transX;

	public int transY;

	public int x;

	public int y;

	public int width;

	public int height;

	/**
	 * Creates a rectangle.
	 * 
	 * @param transX
	 *            the translation along x.
	 * @param transY
	 *            the translation along y.
	 * @param x
	 *            the clip's x.
	 * @param y
	 *            the clip's y.
	 * @param width
	 *            the clip's width.
	 * @param height
	 *            the clip's height.
	 */
	public Rectangle(int transX, int transY, int x, int y, int width, int height) {
		this.transX = transX;
		this.transY = transY;
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}
}
