/*
 * Checks that the default and bold fonts are found by identifier, height and style. Text drawn
 * with HCENTER|BASELINE stays inside the box given by stringWidth, getHeight and
 * getBaselinePosition. A font path list skips an entry that yields no font.
 */
package ej.microui.io;

import static org.junit.jupiter.api.Assertions.*;

import java.lang.reflect.Method;

import org.junit.jupiter.api.Test;

/**
 * The platform's fonts: lookup, measure, text drawing and the font paths that name nothing.
 */
class FontTest {

	@Test
	void fontsAreFoundByStyle() {
		DisplayFont plain = DisplayFont.getDefaultFont();
		assertTrue(plain.isPlain());
		assertTrue(plain.isIdentifierSupported(Font.LATIN));
		DisplayFont bold = DisplayFont.getFont(Font.LATIN, plain.getHeight(), Font.STYLE_BOLD);
		assertTrue(bold.isBold());
		assertSame(plain, DisplayFont.getFont(Font.LATIN, plain.getHeight(), Font.STYLE_PLAIN));
		// The platform holds exactly two fonts, plain and bold.
		assertEquals(2, DisplayFont.getAllFonts().length);
	}

	@Test
	void textIsDrawnInsideTheBoxItMeasures() {
		DisplayFont font = DisplayFont.getDefaultFont();
		int width = font.stringWidth("Hello");
		// "Hello" is five times as wide as 'H', so its five characters share one width in this
		// font.
		assertEquals(5 * font.charWidth('H'), width);
		int height = font.getHeight();
		int baseline = font.getBaselinePosition();
		assertTrue(0 < baseline && baseline < height);

		GraphicsContext g = GraphicsContextTest.canvas(120, 60);
		g.setColor(0x000000);
		g.drawString("Hello", 60, 40, GraphicsContext.HCENTER | GraphicsContext.BASELINE);
		// With HCENTER|BASELINE at 60,40, the box starts width/2 left of 60 and baseline pixels
		// above 40.
		int left = 60 - width / 2;
		int top = 40 - baseline;
		int inside = 0;
		for (int y = 0; y < 60; y++) {
			for (int x = 0; x < 120; x++) {
				if (GraphicsContextTest.rgb(g, x, y) != GraphicsContextTest.WHITE) {
					assertTrue(x >= left && x < left + width && y >= top && y < top + height, x + "," + y);
					inside++;
				}
			}
		}
		// Requires more than 20 inked pixels, so drawing nothing cannot pass as drawing inside the
		// box.
		assertTrue(inside > 20);
	}

	@Test
	void fontPathThatNamesNothingIsSkipped() throws Exception {
		// addMicroUIFonts is private, so it is called through reflection with a colon-separated
		// path list and an empty starting array.
		Method add = DisplayFont.class.getDeclaredMethod("addMicroUIFonts", String.class, DisplayFont[].class);
		add.setAccessible(true);
		DisplayFont[] fonts = (DisplayFont[]) add.invoke(null, "/fonts/none.fnt:/fonts/bold.fnt", new DisplayFont[0]);
		assertEquals(1, fonts.length);
		assertTrue(fonts[0].isBold());
	}
}
