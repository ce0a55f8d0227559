/*
 * Exercises images of the default display. A mutable image is drawn into and shown on the panel.
 * Images are loaded from a path, a byte slice or an ARGB array, then cut and copied. Path-loaded
 * images are shared, including after one is collected. Bad input is refused, many short-lived
 * images can be made, and collisions are found by box and by pixel. argb reads a whole image back
 * as ARGB values so it can be compared with QUAD.
 */
package ej.microui.io;

import static org.junit.jupiter.api.Assertions.*;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;

import org.junit.jupiter.api.Test;

import ej.microui.MicroUIException;

/**
 * Images of the default display: made, loaded, cut, copied, drawn and tested for collision.
 */
class ImageTest {

	/** The pixels of /images/quad.png, 2x2: red, green, blue, transparent. */
	static final int[] QUAD = { 0xFFFF0000, 0xFF00FF00, 0xFF0000FF, 0x00000000 };

	static int[] argb(Image image) {
		// One int per pixel, row by row, with the scan length equal to the width.
		int[] pixels = new int[image.getWidth() * image.getHeight()];
		image.getARGB(pixels, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
		return pixels;
	}

	@Test
	void mutableImageIsDrawnIntoThenOnThePanel() throws Exception {
		Image image = Image.createImage(20, 10);
		GraphicsContext g = image.getGraphicsContext();
		g.setColor(GraphicsContextTest.BLUE);
		g.fillRect(10, 0, 5, 10);
		// Index 10 is row 0, column 10, the first column of the blue fill.
		assertEquals(0xFF0000FF, argb(image)[10]);
		// The second fill takes blue to column 19, so columns 0..9 stay white and 10..19 are blue.
		g.fillRect(15, 0, 5, 10);
		new TestScreen(p -> {
			p.setColor(0x000000);
			p.fillRect(0, 0, 320, 240);
			// Centred at 160,120, the 20x10 image covers 150..169 and 115..124. The checks read
			// white and blue at its corners and black just past them.
			p.drawImage(image, 160, 120, GraphicsContext.HCENTER | GraphicsContext.VCENTER);
		}).showNow();
		assertEquals(0xFFFFFF, TestScreen.panelPixel(150, 115, 0xFFFFFF));
		assertEquals(0x0000FF, TestScreen.panelPixel(169, 124, 0x0000FF));
		assertEquals(0x000000, TestScreen.panelPixel(170, 125, 0x000000));
		assertEquals(0x000000, TestScreen.panelPixel(149, 114, 0x000000));
	}

	@Test
	void imagesComeFromAPathBytesOrPixelsAndAreCutAndCopied() throws IOException {
		Image loaded = Image.createImage("/images/quad.png", Image.PNG);
		// A leading space still names the same resource and returns the instance loaded first.
		assertSame(loaded, Image.createImage(" /images/quad.png", Image.PNG));
		assertArrayEquals(QUAD, argb(loaded));

		byte[] file;
		try (InputStream in = getClass().getResourceAsStream("/images/quad.png")) {
			file = in.readAllBytes();
		}
		// The file is copied at offset 3 of a larger buffer, so createImage must honour both
		// offset and length.
		byte[] buffer = new byte[file.length + 5];
		System.arraycopy(file, 0, buffer, 3, file.length);
		assertArrayEquals(QUAD, argb(Image.createImage(buffer, 3, file.length, Image.PNG)));

		// Made from QUAD with offset 0, scan length 2, size 2x2 and alpha kept, so the last pixel
		// stays transparent.
		Image pixels = Image.createImage(QUAD, 0, 2, 2, 2, true);
		assertArrayEquals(QUAD, argb(pixels));
		// The region at x 1, one pixel wide and two high, is the right column: QUAD[1] and
		// QUAD[3].
		assertArrayEquals(new int[] { QUAD[1], QUAD[3] }, argb(Image.createImage(pixels, 1, 0, 1, 2)));

		Image mutable = Image.createImage(2, 2);
		// The copy is immutable and keeps its white. Filling the original in the default black
		// does not reach it.
		Image copy = Image.createImage(mutable);
		mutable.getGraphicsContext().fillRect(0, 0, 2, 2);
		assertFalse(copy.isMutable());
		assertEquals(0xFFFFFFFF, argb(copy)[3]);
		assertEquals(0xFF000000, argb(mutable)[3]);
	}

	@Test
	void pathImageLoadedAgainAfterItsCollectionStaysSharedOnceTheCollectedOneIsFreed() throws Exception {
		WeakReference<Image> collected = new WeakReference<>(Image.createImage("/images/quad.png", Image.PNG));
		// Up to 100 gc rounds, until the weakly held image is collected.
		for (int i = 0; i < 100 && collected.get() != null; i++) {
			System.gc();
			Thread.sleep(10);
		}
		assertNull(collected.get());
		Image loadedAgain = Image.createImage("/images/quad.png", Image.PNG);
		// Freeing the collected images after the reload must not drop the new one from sharing, so
		// the third load returns it.
		OffscreenWeakRefPool.removeOffscreens(); // as a full image table does
		assertSame(loadedAgain, Image.createImage("/images/quad.png", Image.PNG));
	}

	@Test
	void missingPathUndecodableBytesUnknownTypeAndHugeSizeAreRefused() {
		assertThrows(IOException.class, () -> Image.createImage("/images/none.png", Image.PNG));
		byte[] garbage = { 1, 2, 3, 4, 5, 6, 7, 8 };
		assertThrows(IllegalArgumentException.class, () -> Image.createImage(garbage, 0, 8, Image.PNG));
		// The same bytes given as SVG throw MicroUIException, whereas as PNG they throw
		// IllegalArgumentException.
		assertThrows(MicroUIException.class, () -> Image.createImage(garbage, 0, 8, Image.SVG));
		// A 5000x5000 image throws OutOfMemoryError.
		assertThrows(OutOfMemoryError.class, () -> Image.createImage(5000, 5000));
	}

	@Test
	void imageLimitIsPassedByFreeingTheCollectedImages() {
		try {
			// 1200 unreferenced 1x1 images. The test fails if any creation throws
			// OutOfMemoryError.
			for (int i = 0; i < 1200; i++) {
				Image.createImage(1, 1);
			}
		} catch (OutOfMemoryError e) {
			fail(e.getMessage());
		}
	}

	@Test
	void collisionsAreFoundByBoxesOrByPixels() {
		// The foreground pixels are opaque red, two transparent pixels, and red with alpha 0x80 at
		// 1,1.
		Image fore = Image.createImage(new int[] { 0xFFFF0000, 0x00000000, 0x00000000, 0x80FF0000 }, 0, 2, 2, 2, true);
		Image back = Image.createImage(2, 2);
		// At 2,0 the boxes do not meet. At 1,0 with a 2x1 box they meet, but pixel by pixel the
		// overlap is the transparent 1,0.
		assertFalse(fore.collidesWith(0, 0, 2, 2, back, 2, 0, 2, 2, 0, 0, false));
		assertTrue(fore.collidesWith(0, 0, 2, 2, back, 1, 0, 2, 1, 0, 0, false));
		assertFalse(fore.collidesWith(0, 0, 2, 2, back, 1, 0, 2, 1, 0, 0, true));
		// At 1,1 the overlap is the 0x80 pixel. It collides with threshold 0x7F but not with 0x80.
		assertTrue(fore.collidesWith(0, 0, 2, 2, back, 1, 1, 2, 2, 0, 0, true));
		assertTrue(fore.collidesWith(0, 0, 2, 2, back, 1, 1, 2, 2, 0, 0, 0x7F));
		assertFalse(fore.collidesWith(0, 0, 2, 2, back, 1, 1, 2, 2, 0, 0, 0x80));
	}
}
