package ej.microui.io;

/**
 * Data of a request to repaint a part of a view.
 */
public class RepaintView {

	public ComponentView view;

	public int x;

	public int y;

	public int width;

	public int height;

	/**
	 * Creates a repaint request.
	 * 
	 * @param view
	 *            the view to repaint.
	 * @param x
	 *            the x of the area.
	 * @param y
	 *            the y of the area.
	 * @param width
	 *            the width of the area.
	 * @param height
	 *            the height of the area.
	 */
	public RepaintView(ComponentView view, int x, int y, int width, int height) {
		this.view = view;
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}
}
