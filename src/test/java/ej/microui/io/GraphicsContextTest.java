/*
 * Draws on new white images made by canvas and reads pixels back through rgb. The tests cover
 * shapes, stroke style, an OR filter, clip and translation, ARGB block copies and a deformed
 * image. canvas, rgb and the colour constants are also used by FontTest.
 */
package ej.microui.io;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

/**
 * Drawing on the mutable images of the default display, read back by pixel.
 */
class GraphicsContextTest {

	static final int WHITE = 0xFFFFFF;
	static final int RED = 0xFF0000;
	static final int BLUE = 0x0000FF;

	/**
	 * @return the graphics context of a new white image
	 */
	static GraphicsContext canvas(int width, int height) {
		return Image.createImage(width, height).getGraphicsContext();
	}

	static int rgb(GraphicsContext g, int x, int y) {
		// Masks off the alpha byte so results compare as 0xRRGGBB.
		return g.readPixel(x, y) & 0xFFFFFF;
	}

	@Test
	void shapesAreDrawnWhereTheirCoordinatesPlaceThem() {
		GraphicsContext g = canvas(100, 100);
		g.setColor(RED);
		g.fillCircle(20, 20, 10);
		g.drawCircle(60, 20, 10);
		assertEquals(RED, rgb(g, 20, 20));
		// fillCircle(20, 20, 10) reaches x 11 but not 9, and stops short of y 31. drawCircle(60,
		// 20, 10) paints its top at 60,10 and leaves its centre white.
		assertEquals(RED, rgb(g, 11, 20));
		assertEquals(WHITE, rgb(g, 9, 20));
		assertEquals(WHITE, rgb(g, 20, 31));
		assertEquals(RED, rgb(g, 60, 10));
		assertEquals(WHITE, rgb(g, 60, 20));

		g.drawRect(10, 40, 10, 5);
		// drawRect(10, 40, 10, 5) paints its far corner at 20,45 and leaves the inside white at
		// 15,42.
		assertEquals(RED, rgb(g, 20, 45));
		assertEquals(WHITE, rgb(g, 15, 42));
		g.fillArc(40, 40, 20, 20, 0, 90);
		// The 0 to 90 degree arc fills the upper-right quarter of the 20x20 box at 40,40: 55,45 is
		// inside and 45,45 in the upper left is not.
		assertEquals(RED, rgb(g, 55, 45));
		assertEquals(WHITE, rgb(g, 45, 45));
		g.fillPolygon(new int[] { 70, 40, 90, 40, 70, 60 });
		// The triangle (70,40), (90,40), (70,60) is filled near its right angle at 72,42 but not
		// past the long edge at 88,58.
		assertEquals(RED, rgb(g, 72, 42));
		assertEquals(WHITE, rgb(g, 88, 58));

		g.setStrokeStyle(GraphicsContext.DOTTED);
		g.drawHorizontalLine(10, 70, 4);
		// The DOTTED line paints 10 and 14 but leaves 11 white.
		assertEquals(RED, rgb(g, 10, 70));
		assertEquals(WHITE, rgb(g, 11, 70));
		assertEquals(RED, rgb(g, 14, 70));

		g.setFilter(BLUE, GraphicsContext.OR);
		g.setColor(RED);
		g.fillRect(10, 80, 5, 5);
		// The OR filter combines the red fill with blue, giving 0xFF00FF.
		assertEquals(RED | BLUE, rgb(g, 12, 82));
	}

	@Test
	void clipAndTranslationBoundDrawing() {
		GraphicsContext g = canvas(40, 40);
		// After translating by 10,10, clipRect(0, 0, 10, 10) covers image pixels 10..19. The 40x40
		// fill is cut to that area, so 9,9 and 20,20 stay white.
		g.translate(10, 10);
		g.clipRect(0, 0, 10, 10);
		g.setColor(RED);
		g.fillRect(-10, -10, 40, 40);
		g.translate(-10, -10);
		assertEquals(RED, rgb(g, 10, 10));
		assertEquals(RED, rgb(g, 19, 19));
		assertEquals(WHITE, rgb(g, 9, 9));
		assertEquals(WHITE, rgb(g, 20, 20));

		// A clip beyond the 40x40 image is cut to the image, so getClipWidth reads 40 and the fill
		// at 30,30 ends at 39.
		g.setClip(-5, -5, 100, 100);
		g.fillRect(30, 30, 20, 20);
		assertEquals(RED, rgb(g, 39, 39));
		assertEquals(40, g.getClipWidth());
	}

	@Test
	void argbBlocksAreClippedWhenDrawnAndBoundedWhenRead() {
		GraphicsContext g = canvas(10, 10);
		int[] block = { 0xFF000001, 0xFF000002, 0xFF000003, 0xFF000004, 0xFF000005, 0xFF000006, 0xFF000007,
				0xFF000008, 0xFF000009 };
		// The 3x3 block drawn at -1,-1 loses its first row and column, so pixels 0,0..1,1 get
		// block entries 4, 5, 7 and 8.
		g.drawARGB(block, 0, 3, -1, -1, 3, 3, 0);
		int[] read = new int[4];
		g.getARGB(read, 0, 2, 0, 0, 2, 2);
		assertArrayEquals(new int[] { block[4], block[5], block[7], block[8] }, read);

		int[] whole = new int[100];
		g.getARGB(whole, 0, 10, 0, 0, 10, 10);
		// The last pixel was never drawn and reads opaque white, 0xFFFFFFFF.
		assertEquals(0xFFFFFFFF, whole[99]);
		// 10x10 reads from 1,0 or 0,1 leave the image and are refused. A 2x3 read overflows the
		// 4-entry array.
		assertThrows(IllegalArgumentException.class, () -> g.getARGB(whole, 0, 10, 1, 0, 10, 10));
		assertThrows(IllegalArgumentException.class, () -> g.getARGB(whole, 0, 10, 0, 1, 10, 10));
		assertThrows(ArrayIndexOutOfBoundsException.class, () -> g.getARGB(read, 0, 2, 0, 0, 2, 3));

		g.translate(1, 1);
		// After translate(1, 1) the read starts at image pixel 1,1. Only block[8] was drawn there,
		// and the other three pixels are white.
		g.getARGB(read, 0, 2, 0, 0, 2, 2);
		assertArrayEquals(new int[] { block[8], 0xFFFFFFFF, 0xFFFFFFFF, 0xFFFFFFFF }, read);
	}

	@Test
	void deformedImageIsAnchoredOnTheExtentOfItsCorners() {
		GraphicsContext red = canvas(10, 10);
		red.setColor(RED);
		red.fillRect(0, 0, 10, 10);
		GraphicsContext g = canvas(40, 40);
		// corners top-left, top-right, bottom-right, bottom-left: the y values read from the end
		// only decrease
		g.drawDeformedImage(((ImageGraphicsContext) red).image, 30, 30, new int[] { 0, 0, 9, 2, 9, 7, 0, 9 },
				GraphicsContext.RIGHT | GraphicsContext.BOTTOM);
		// The corners span x 0..9 and y 0..9. Anchored RIGHT|BOTTOM at 30,30, the drawn area
		// covers 20..29 on both axes, and the checks probe just inside and just outside its edges.
		assertEquals(RED, rgb(g, 20, 20));
		assertEquals(RED, rgb(g, 25, 25));
		assertEquals(RED, rgb(g, 20, 29));
		assertEquals(WHITE, rgb(g, 19, 25));
		assertEquals(WHITE, rgb(g, 30, 25));
		assertEquals(WHITE, rgb(g, 25, 30));
	}
}
