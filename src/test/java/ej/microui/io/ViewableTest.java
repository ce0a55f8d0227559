/*
 * Shows a Viewable on the default display: a root composite view holds a composite panel, and the
 * panel holds a solid Box. The pixels are read back through TestScreen.panelPixel, which polls the
 * PNG written at each flush. A child's position is relative to its parent, so its place on the
 * screen is the sum of its parents' offsets.
 */
package ej.microui.io;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import ej.microui.Command;

/**
 * A viewable of composite views on the default display.
 */
class ViewableTest {

	/**
	 * A view that fills itself with its colour.
	 */
	static class Box extends ComponentView {
		/**
		 * Volatile, so that a colour set by the test thread is seen by the thread that paints.
		 */
		volatile int color;

		Box(int x, int y, int width, int height, int color) {
			super(x, y, width, height);
			this.color = color;
		}

		@Override
		public void paint(GraphicsContext g) {
			g.setColor(color);
			g.fillRect(0, 0, getWidth(), getHeight());
		}
	}

	@Test
	void compositeViewsArePaintedRepaintedInPartAndResizedByTheDisplayCommand() throws Exception {
		Display display = Display.getDefaultDisplay();
		Viewable viewable = new Viewable(display);
		CompositeView root = viewable.newCompositeView();
		root.fillBackground(true);
		CompositeView panel = new CompositeView(50, 40, 200, 150);
		root.add(panel);
		Box box = new Box(50, 10, 40, 30, 0x0000FF);
		panel.add(box);
		viewable.show();
		display.waitForEvent();
		// The box at 50,10 in the panel at 50,40 covers 100..139 by 50..79. These checks probe its
		// corners and the white pixels just beyond them.
		assertEquals(0x0000FF, TestScreen.panelPixel(100, 50, 0x0000FF));
		assertEquals(0x0000FF, TestScreen.panelPixel(139, 79, 0x0000FF));
		assertEquals(0xFFFFFF, TestScreen.panelPixel(140, 80, 0xFFFFFF));
		assertEquals(0xFFFFFF, TestScreen.panelPixel(99, 49, 0xFFFFFF));

		box.color = 0xFF0000;
		// Repainting 10,10,5,5 of the box covers 110..114 by 60..64: 114,64 turns red, while
		// 115,65 and 109,59, just outside, stay blue.
		box.repaint(10, 10, 5, 5);
		assertEquals(0xFF0000, TestScreen.panelPixel(114, 64, 0xFF0000));
		assertEquals(0x0000FF, TestScreen.panelPixel(115, 65, 0x0000FF));
		assertEquals(0x0000FF, TestScreen.panelPixel(109, 59, 0x0000FF));

		// The root is shrunk, and then a DISPLAY command is posted; the loop waits up to 5 s for
		// the root to be back at 320 wide.
		root.updateSize(10, 10);
		TestScreen.post(Command.DISPLAY);
		for (int i = 0; i < 100 && root.getWidth() != 320; i++) {
			Thread.sleep(50);
		}
		assertEquals(240, root.getHeight());
		assertEquals(0xFF0000, TestScreen.panelPixel(139, 79, 0xFF0000));
	}

	@Test
	void compositeViewAddedWithItsChildToAShownTreePlacesAndPaintsTheChild() throws Exception {
		Display display = Display.getDefaultDisplay();
		Viewable viewable = new Viewable(display);
		CompositeView root = viewable.newCompositeView();
		root.fillBackground(true);
		viewable.show();
		display.waitForEvent();
		// Panel 40,125 plus box 10,10 puts the box's corner at 50,135; 49,134 must stay white.
		CompositeView panel = new CompositeView(40, 125, 100, 100);
		Box box = new Box(10, 10, 20, 20, 0x00FF00);
		panel.add(box);
		root.add(panel);
		box.repaint();
		assertEquals(0x00FF00, TestScreen.panelPixel(50, 135, 0x00FF00));
		assertEquals(0xFFFFFF, TestScreen.panelPixel(49, 134, 0xFFFFFF));
	}
}
