/*
 * Tests the default alphanumeric display by drawing through its API and reading back what the
 * native side shows, row by row, through NSystemAlphaNumericDisplay.shownRow. Before each test,
 * blank() clears the screen to black with implicit flush on. After each test, flushImplicitly()
 * turns implicit flush back on, so a test that turns it off does not affect the next one. The
 * tests cover anchoring and clipping of strings and numbers, deferred flushing, per-cell colour,
 * font lookup by style, cursor bounds, contrast and backlight, and scroll blocks with their
 * refused data.
 */
package ej.microui.io;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.fenreren.microbsp.microui.io.DefaultSystemAlphaNumericDisplayFont;
import com.fenreren.microbsp.microui.io.SystemAlphaNumericDisplay;
import com.fenreren.microbsp.microui.natives.NSystemAlphaNumericDisplay;

import ej.error.Message;
import ej.microui.MicroUIException;
import ej.microui.err.MicroUIErrorMessages;

/**
 * The platform's 16x2 character display, with 2 scrolls.
 */
class AlphaNumericDisplayTest {

	/**
	 * A whole empty row: 16 spaces, the width of the display.
	 */
	private static final String BLANK = " ".repeat(16);

	private final AlphaNumericDisplay display = AlphaNumericDisplay.getDefaultDisplay();

	@BeforeEach
	void blank() {
		// Set before clear() so that the clear reaches the shown rows at once.
		display.setImplicitFlush(true);
		display.setColor(0x000000);
		display.clear();
	}

	@AfterEach
	void flushImplicitly() {
		display.setImplicitFlush(true);
	}

	@Test
	void stringsAreAnchoredAndClippedToTheDisplay() {
		display.drawString("left", 0, 0, AlphaNumericDisplay.ANCHOR_LEFT);
		// "right" anchored right at 15 fills columns 11..15. "cent" centred at 8 starts at 8 - 4/2
		// = 6.
		display.drawString("right", 15, 0, AlphaNumericDisplay.ANCHOR_RIGHT);
		display.drawString("cent", 8, 1, AlphaNumericDisplay.ANCHOR_CENTER);
		// "ABCDE" at -2 loses AB and shows CDE in columns 0..2. "XYZ" at 14 keeps XY and drops Z.
		// Row 2 lies below the display and shows nowhere. The empty string changes nothing.
		display.drawString("ABCDE", -2, 1, AlphaNumericDisplay.ANCHOR_LEFT);
		display.drawString("XYZ", 14, 1, AlphaNumericDisplay.ANCHOR_LEFT);
		display.drawString("under", 0, 2, AlphaNumericDisplay.ANCHOR_LEFT);
		display.drawString("", 0, 0, AlphaNumericDisplay.ANCHOR_LEFT);
		assertEquals("left       right", row(0));
		assertEquals("CDE   cent    XY", row(1));
		// An anchor of 3 is refused with IllegalArgumentException.
		assertThrows(IllegalArgumentException.class, () -> display.drawString("bad", 0, 0, 3));
	}

	@Test
	void numbersArePaddedOrCutToTheirLength() {
		// -7 with length 4 is padded on the left to "  -7". 42 with no length takes its own 2
		// digits at 6..7.
		display.drawInt(-7, 0, 0, 4, AlphaNumericDisplay.ANCHOR_LEFT);
		display.drawInt(42, 6, 0, AlphaNumericDisplay.ANCHOR_LEFT);
		// 12345 with length 3, anchored right at 15, keeps its last 3 digits, "345", in columns
		// 13..15.
		display.drawInt(12345, 15, 0, 3, AlphaNumericDisplay.ANCHOR_RIGHT);
		assertEquals("  -7  42     345", row(0));
	}

	@Test
	void withoutImplicitFlushTheCellsAreShownOnlyByFlush() {
		// With implicit flush on, the text reaches the shown row at once.
		display.drawString("shown", 0, 0, AlphaNumericDisplay.ANCHOR_LEFT);
		assertEquals("shown           ", row(0));
		display.setImplicitFlush(false);
		display.clear();
		// With implicit flush off, clear() and this draw change only what the display holds. Row 0
		// still shows "shown" and row 1 stays blank until flush() sends both changes.
		display.drawString("later", 0, 1, AlphaNumericDisplay.ANCHOR_LEFT);
		assertEquals("shown           ", row(0));
		assertEquals(BLANK, row(1));
		display.flush();
		assertEquals(BLANK, row(0));
		assertEquals("later           ", row(1));
	}

	@Test
	void eachCellKeepsTheColourItWasWrittenIn() {
		display.setColor(0xFF0000);
		display.drawString("red", 0, 0, AlphaNumericDisplay.ANCHOR_LEFT);
		display.setColor(0x00FF00);
		display.drawString("green", 11, 1, AlphaNumericDisplay.ANCHOR_LEFT);
		// Cells are counted row by row, 16 to a row. Cell 2 is the 'd' of "red". Cell 3 still has
		// the black set in blank(). Cell 16 + 11 is the 'g' of "green" at column 11 of row 1.
		assertEquals(0xFF0000, display.getColor(2));
		assertEquals(0x000000, display.getColor(3));
		assertEquals(0x00FF00, display.getColor(16 + 11));
	}

	@Test
	void fontIsFoundByEveryRequestedStyle() {
		// Saves the font table and both indices so the finally block can restore them for the
		// other tests that share the default display.
		AlphaNumericDisplayFont[] original = display.fonts;
		int defaultFont = display.defaultFontIndex;
		int currentFont = display.currentFontIndex;
		AlphaNumericDisplayFont plain = new DefaultSystemAlphaNumericDisplayFont(display, Font.STYLE_PLAIN);
		AlphaNumericDisplayFont italic = new DefaultSystemAlphaNumericDisplayFont(display, Font.STYLE_ITALIC);
		AlphaNumericDisplayFont bold = new DefaultSystemAlphaNumericDisplayFont(display, Font.STYLE_BOLD);
		AlphaNumericDisplayFont underlined = new DefaultSystemAlphaNumericDisplayFont(display, Font.STYLE_UNDERLINED);
		AlphaNumericDisplayFont boldUnderlined = new DefaultSystemAlphaNumericDisplayFont(display,
				Font.STYLE_BOLD | Font.STYLE_UNDERLINED);
		((SystemAlphaNumericDisplay) display)
				.setFonts(new AlphaNumericDisplayFont[] { plain, italic, bold, underlined, boldUnderlined });
		try {
			assertSame(plain, display.getFont(Font.LATIN, Font.STYLE_PLAIN));
			assertSame(italic, display.getFont(Font.LATIN, Font.STYLE_ITALIC));
			assertSame(bold, display.getFont(Font.LATIN, Font.STYLE_BOLD));
			assertSame(underlined, display.getFont(Font.LATIN, Font.STYLE_UNDERLINED));
			// The combined bold|underlined request returns the one font with exactly that style,
			// not the bold or the underlined one.
			assertSame(boldUnderlined, display.getFont(Font.LATIN, Font.STYLE_BOLD | Font.STYLE_UNDERLINED));
		} finally {
			((SystemAlphaNumericDisplay) display).setFonts(original);
			display.defaultFontIndex = defaultFont;
			display.currentFontIndex = currentFont;
		}
	}

	@Test
	void cursorMovesWithinTheDisplayOnly() {
		display.setCursorPosition(15, 1);
		assertEquals(15, display.getCursorPositionX());
		assertEquals(1, display.getCursorPositionY());
		// Each out-of-range position is refused and leaves the cursor where it was, as the two
		// checks after show.
		assertThrows(IllegalArgumentException.class, () -> display.setCursorPosition(16, 0));
		assertThrows(IllegalArgumentException.class, () -> display.setCursorPosition(-1, 0));
		assertThrows(IllegalArgumentException.class, () -> display.setCursorPosition(0, 2));
		assertThrows(IllegalArgumentException.class, () -> display.setCursorPosition(0, -1));
		assertEquals(15, display.getCursorPositionX());
		assertEquals(1, display.getCursorPositionY());
		// Puts the cursor back at the origin for later tests.
		display.setCursorPosition(0, 0);
	}

	@Test
	void contrastAndBacklightAreSetAndTheBacklightSwitched() {
		try {
			display.setContrast(-40);
			// Contrast keeps the negative value -40 as given. Switching the backlight off reads 0,
			// and switching it on again gives back the 30 set before.
			assertEquals(-40, display.getContrast());
			display.setBacklight(30);
			assertEquals(30, display.getBacklight());
			display.switchBacklight(false);
			assertEquals(0, display.getBacklight());
			display.switchBacklight(true);
			assertEquals(30, display.getBacklight());
		} finally {
			// Restores the contrast and backlight values the other tests start from.
			display.setContrast(0);
			display.setBacklight(100);
			display.switchBacklight(true);
		}
	}

	@Test
	void scrollMovesItsTextUntilStoppedAndFreesItsPlaceWhenRemoved() throws InterruptedException {
		// The block covers row 1 across all 16 columns, the width each awaited row compares.
		int id = display.newScroll(0, 1, 15, 1, AlphaNumericDisplay.SCROLL_UP, 0);
		try {
			// 40 characters reach the device in two chunks; the block shows 16 of them a step
			display.setScrollString(id, "0123456789abcdefghijklmnopqrstuvwxyzABCD");
			display.startScroll(id);
			// awaitRow polls, so each page is caught whatever the scroll timing. The last page is
			// padded with spaces after "ABCD".
			awaitRow(1, "0123456789abcdef");
			awaitRow(1, "ghijklmnopqrstuv");
			awaitRow(1, "wxyzABCD        ");
			display.stopScroll(id);
			String stopped = row(1);
			// Four sleeps of half a scroll period span two scroll steps. The row not changing
			// shows that stopScroll halted it.
			for (int step = 0; step < 4; step++) {
				Thread.sleep(AlphaScrollThread.SCROLL_SLEEP / 2);
				assertEquals(stopped, row(1));
			}
		} finally {
			// Removed in finally so the scroll's place is freed even when an assertion fails.
			display.removeScroll(id);
		}
		// After removal, two new blocks must each get an id other than -1. This is how the test
		// checks that removeScroll freed the places.
		int first = display.newScroll(0, 0, 3, 0, AlphaNumericDisplay.SCROLL_LEFT, 0);
		int second = display.newScroll(4, 0, 7, 0, AlphaNumericDisplay.SCROLL_LEFT, 0);
		display.removeScroll(first);
		display.removeScroll(second);
		assertNotEquals(-1, first);
		assertNotEquals(-1, second);
	}

	@Test
	void scrollRefusesDataTooLongAndThenCannotStart() {
		int id = display.newScroll(0, 0, 15, 0, AlphaNumericDisplay.SCROLL_LEFT, 0);
		try {
			// 65 characters are refused. The message is compared with the ScrollDataTooLong line
			// built through Message.at.
			MicroUIException e = assertThrows(MicroUIException.class, () -> display.setScrollString(id, "x".repeat(65)));
			assertEquals(Message.at(new MicroUIErrorMessages(), MicroUIErrorMessages.ScrollDataTooLong), e.getMessage());
			// After the refused data, starting the scroll throws as well.
			assertThrows(MicroUIException.class, () -> display.startScroll(id));
		} finally {
			display.removeScroll(id);
		}
	}

	private static String row(int y) {
		// Reads what the native display shows, so writes that were not flushed do not appear here.
		return NSystemAlphaNumericDisplay.shownRow(y);
	}

	/**
	 * Waits at most 3 s for a row to show the given characters.
	 */
	private static void awaitRow(int y, String expected) throws InterruptedException {
		// 300 tries of 10 ms make the 3 s limit. The loop stops early once the row matches, and on
		// timeout the final assert reports the last row seen.
		for (int i = 0; i < 300 && !expected.equals(row(y)); i++) {
			Thread.sleep(10);
		}
		assertEquals(expected, row(y));
	}
}
