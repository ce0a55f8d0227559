/*
 * Device stand-in for the board's character display natives: the real character display cannot be
 * had. The board has one character display, platform id 0, of 16 columns and 2 rows of cells, with 2
 * scrolls. drawChars and clear write the cells; flushDisplay shows them and prints the shown rows on
 * standard output, one line a row: "ANDISPLAY |" the 16 characters "|". A moving scroll shows its
 * block itself and prints the shown rows the same way whenever a step changes them.
 */
package com.fenreren.microbsp.microui.natives;

import java.util.Arrays;

/**
 * The device's character display.
 * <p>
 * Cells: each cell keeps a character and the colour (0xRRGGBB) it was written in; cell
 * <code>index</code> is the one at column <code>index % 16</code> of row <code>index / 16</code>.
 * Cursor, contrast (-128 to 127, 0 at start) and backlight (0 to 100, on at 100 at start) are kept.
 * Only init checks the platform id: the callers reach the other natives through a display whose
 * init succeeded.
 * <p>
 * Scrolls: a scroll runs its text, at most 64 characters, through a block of cells, one step each
 * time moveScrolls is called: from its home the text moves in the scroll's direction until it has
 * left the block, the block stays blank for one step, and the text comes back in from the other side
 * up to its home. The first step after a new text shows the home, and each time the text is back
 * home it waits there for the scroll's wait, counted in steps of 100 ms (the caller moves the scrolls
 * every 100 ms). The directions (AlphaNumericDisplay.SCROLL_*):
 * <ul>
 * <li>up (1), down (2): the text is cut into lines of the block's width, one under the other, and
 * they move a row a step;</li>
 * <li>left (3), right (4): the text is cut into as many equal lines as the block has rows, one under
 * the other, and they move a column a step;</li>
 * <li>first direction, then second (5 to 12): the characters move a cell a step along the rows (5 to
 * 8) or the columns (9 to 12) in the first direction, and a character leaving a row or column goes on
 * at the start of the next one in the second direction.</li>
 * </ul>
 * At home, the text starts at the block's top left cell (1 to 5, 8, 9, 12), bottom left cell (6, 7)
 * or top right cell (10, 11) and goes on from there row by row, each read left to right (1 to 8), or
 * column by column, each read top to bottom (9 to 12).
 */
public class NSystemAlphaNumericDisplay {

	private static final int WIDTH = 16;
	private static final int HEIGHT = 2;
	private static final int NB_SCROLLS = 2;

	/**
	 * Characters a scroll holds.
	 */
	private static final int SCROLL_CAPACITY = 64;

	/**
	 * Time between two scroll steps, in milliseconds.
	 */
	private static final int STEP_TIME = 100;

	private static final int SCROLL_UP = 1;
	private static final int SCROLL_DOWN = 2;
	private static final int SCROLL_LEFT = 3;
	private static final int SCROLL_RIGHT = 4;
	private static final int SCROLL_LEFT_UP = 5;
	private static final int SCROLL_LEFT_DOWN = 6;
	private static final int SCROLL_RIGHT_UP = 7;
	private static final int SCROLL_RIGHT_DOWN = 8;
	private static final int SCROLL_UP_LEFT = 9;
	private static final int SCROLL_UP_RIGHT = 10;
	private static final int SCROLL_DOWN_LEFT = 11;
	private static final int SCROLL_DOWN_RIGHT = 12;

	private static final int CURSOR_HIDDEN = 0;
	private static final int CURSOR_SHOWN = 1;
	private static final int CURSOR_BLINKING = 2;

	/**
	 * The cells written by drawChars and clear.
	 */
	private static final char[] CELLS = new char[WIDTH * HEIGHT];

	/**
	 * The colour of each cell.
	 */
	private static final int[] COLORS = new int[WIDTH * HEIGHT];

	/**
	 * The cells shown.
	 */
	private static final char[] SHOWN = new char[WIDTH * HEIGHT];

	private static int Color;
	private static int Contrast;
	private static int Backlight;
	private static boolean BacklightOn;
	private static int Cursor;
	private static int CursorX;
	private static int CursorY;
	private static Scroll[] Scrolls;

	static {
		reset(0);
	}

	/**
	 * Initializes the display: blank cells, black colour, hidden cursor at 0,0, contrast 0, backlight
	 * on at 100, no scroll.
	 * @param platformId the display, 0
	 * @param nbScrolls the number of scrolls to use, 0 to 2
	 * @return false if there is no such display or not as many scrolls
	 */
	public static synchronized boolean init(int platformId, int nbScrolls) {
		if (platformId != 0 || nbScrolls < 0 || nbScrolls > NB_SCROLLS) {
			return false;
		}
		reset(nbScrolls);
		return true;
	}

	/**
	 * @return the width in characters
	 */
	public static int getWidth(int platformId) {
		return WIDTH;
	}

	/**
	 * @return the height in characters
	 */
	public static int getHeight(int platformId) {
		return HEIGHT;
	}

	/**
	 * @return true: each cell has its colour
	 */
	public static boolean isColor(int platformId) {
		return true;
	}

	/**
	 * @return the number of colours, 2^24
	 */
	public static int getNumberOfColors(int platformId) {
		return 1 << 24;
	}

	/**
	 * @param contrast the contrast, kept within -128 to 127
	 */
	public static synchronized void setContrast(int platformId, int contrast) {
		Contrast = Math.max(-128, Math.min(127, contrast));
	}

	public static synchronized int getContrast(int platformId) {
		return Contrast;
	}

	public static boolean hasBacklight(int platformId) {
		return true;
	}

	public static synchronized void backlightOn(int platformId, boolean on) {
		BacklightOn = on;
	}

	/**
	 * @param backlight the backlight, kept within 0 to 100
	 */
	public static synchronized void setBacklight(int platformId, int backlight) {
		Backlight = Math.max(0, Math.min(100, backlight));
	}

	/**
	 * @return the backlight, 0 when it is switched off
	 */
	public static synchronized int getBacklight(int platformId) {
		return BacklightOn ? Backlight : 0;
	}

	public static synchronized void showCursor(int platformId) {
		Cursor = CURSOR_SHOWN;
	}

	public static synchronized void hideCursor(int platformId) {
		Cursor = CURSOR_HIDDEN;
	}

	public static synchronized void blinkCursor(int platformId) {
		Cursor = CURSOR_BLINKING;
	}

	/**
	 * Moves the cursor; a position outside the display is ignored.
	 */
	public static synchronized void setCursorPosition(int platformId, int x, int y) {
		if (x >= 0 && x < WIDTH && y >= 0 && y < HEIGHT) {
			CursorX = x;
			CursorY = y;
		}
	}

	public static synchronized int getCursorPositionX(int platformId) {
		return CursorX;
	}

	public static synchronized int getCursorPositionY(int platformId) {
		return CursorY;
	}

	/**
	 * Creates a stopped scroll, without text, over a block of characters.
	 * @param fromX the block's first column
	 * @param fromY the block's first row
	 * @param toX the block's last column, not before fromX
	 * @param toY the block's last row, not before fromY
	 * @param scrollType the direction, 1 to 12 (AlphaNumericDisplay.SCROLL_*)
	 * @param scrollWait the wait at the text's home, in milliseconds
	 * @return the scroll ID, or -1 if no scroll can be created
	 */
	public static synchronized int createScroll(int platformId, int fromX, int fromY, int toX, int toY, int scrollType, int scrollWait) {
		if (scrollType < SCROLL_UP || scrollType > SCROLL_DOWN_RIGHT || fromX < 0 || fromX > toX || toX >= WIDTH || fromY < 0 || fromY > toY || toY >= HEIGHT) {
			return -1;
		}
		for (int id = 0; id < Scrolls.length; id++) {
			if (Scrolls[id] == null) {
				Scrolls[id] = new Scroll(fromX, fromY, toX - fromX + 1, toY - fromY + 1, scrollType, scrollWait);
				return id;
			}
		}
		return -1;
	}

	/**
	 * Sets the wait of a scroll at its text's home, in milliseconds. An unknown scroll is ignored.
	 */
	public static synchronized void updateScrollWait(int platformId, int scrollID, int scrollWait) {
		Scroll scroll = getScroll(scrollID);
		if (scroll != null) {
			scroll.setWait(scrollWait);
		}
	}

	/**
	 * Updates the state of a scroll. A stopped scroll keeps its place in its text, and a removed
	 * scroll leaves its block as it is.
	 * @param operation 0: start, 1: stop, 2: remove
	 * @return false if the operation cannot be done: no such scroll or operation, or a start while
	 * the last text given was too long
	 */
	public static synchronized boolean updateScroll(int platformId, int scrollID, int operation) {
		Scroll scroll = getScroll(scrollID);
		if (scroll == null) {
			return false;
		}
		switch (operation) {
		case 0:
			if (scroll.tooLong) {
				return false;
			}
			scroll.started = true;
			return true;
		case 1:
			scroll.started = false;
			return true;
		case 2:
			Scrolls[scrollID] = null;
			return true;
		default:
			return false;
		}
	}

	/**
	 * Sets, chunk by chunk, the characters of a scroll. The first chunk replaces the text, which takes
	 * the current colour; once the last chunk is in, the scroll starts again from the text's home. A
	 * scroll holds at most 64 characters: a chunk going past them empties the text and stops the
	 * scroll, which cannot start again before it is given a text that fits.
	 * @param first true for the first chunk
	 * @param last true for the last chunk
	 * @return false if the characters are too long for the scroll, or if there is no such scroll
	 */
	public static synchronized boolean setData(int platformId, int scrollID, char[] chars, int offset, int length, boolean first, boolean last) {
		Scroll scroll = getScroll(scrollID);
		if (scroll == null) {
			return false;
		}
		if (first) {
			scroll.length = 0;
			scroll.tooLong = false;
			scroll.color = Color;
		}
		if (scroll.tooLong || length > SCROLL_CAPACITY - scroll.length) {
			scroll.length = 0;
			scroll.tooLong = true;
			scroll.started = false;
			scroll.receiving = false;
			return false;
		}
		System.arraycopy(chars, offset, scroll.text, scroll.length, length);
		scroll.length += length;
		scroll.receiving = !last;
		if (last) {
			scroll.phase = -1;
			scroll.hold = 0;
		}
		return true;
	}

	/**
	 * Moves every started scroll one step and shows its block.
	 */
	public static synchronized void moveScrolls(int platformId) {
		boolean changed = false;
		for (Scroll scroll : Scrolls) {
			if (scroll != null && scroll.started && !scroll.receiving) {
				scroll.step();
				changed |= scroll.draw();
			}
		}
		if (changed) {
			print();
		}
	}

	/**
	 * Blanks every cell, in the current colour.
	 * @param flush true to show the cells
	 */
	public static synchronized void clear(int platformId, boolean flush) {
		Arrays.fill(CELLS, ' ');
		Arrays.fill(COLORS, Color);
		if (flush) {
			flushDisplay(platformId);
		}
	}

	/**
	 * Sets the colour of the next characters written.
	 * @param argb the colour; its alpha is dropped
	 */
	public static synchronized void setColor(int platformId, int argb) {
		Color = argb & 0xFFFFFF;
	}

	/**
	 * Gets the colour of a cell.
	 * @param index the cell, row * 16 + column
	 * @return the colour 0xRRGGBB the cell was written in, or -1 if there is no such cell
	 */
	public static synchronized int getColor(int platformId, int index) {
		return index >= 0 && index < COLORS.length ? COLORS[index] : -1;
	}

	/**
	 * Shows the cells and prints the rows.
	 */
	public static synchronized void flushDisplay(int platformId) {
		System.arraycopy(CELLS, 0, SHOWN, 0, CELLS.length);
		print();
	}

	/**
	 * Writes characters on a row, from a column, in the current colour. The caller keeps the
	 * characters inside the display; it is not repaired here, so that a slip of the caller shows.
	 * @param flush true to show the cells
	 * @throws IndexOutOfBoundsException if a character falls outside the display
	 */
	public static synchronized void drawChars(int platformId, int x, int y, char[] chars, int offset, int length, boolean flush) {
		if (length > 0 && (y < 0 || y >= HEIGHT || x < 0 || length > WIDTH - x)) {
			throw new IndexOutOfBoundsException("characters outside the display: x=" + x + " y=" + y + " length=" + length);
		}
		for (int i = 0; i < length; i++) {
			CELLS[y * WIDTH + x + i] = chars[offset + i];
			COLORS[y * WIDTH + x + i] = Color;
		}
		if (flush) {
			flushDisplay(platformId);
		}
	}

	/**
	 * Read-back for tests: a row as shown.
	 * @param y the row
	 * @return the characters shown on the row
	 */
	public static synchronized String shownRow(int y) {
		return new String(SHOWN, y * WIDTH, WIDTH);
	}

	private static void reset(int nbScrolls) {
		Arrays.fill(CELLS, ' ');
		Arrays.fill(COLORS, 0);
		Arrays.fill(SHOWN, ' ');
		Color = 0;
		Contrast = 0;
		Backlight = 100;
		BacklightOn = true;
		Cursor = CURSOR_HIDDEN;
		CursorX = 0;
		CursorY = 0;
		Scrolls = new Scroll[nbScrolls];
	}

	private static Scroll getScroll(int scrollID) {
		return scrollID >= 0 && scrollID < Scrolls.length ? Scrolls[scrollID] : null;
	}

	/**
	 * Prints the shown rows, control characters as '?'.
	 */
	private static void print() {
		StringBuilder rows = new StringBuilder();
		for (int y = 0; y < HEIGHT; y++) {
			rows.append(y == 0 ? "" : System.lineSeparator()).append("ANDISPLAY |");
			for (int x = 0; x < WIDTH; x++) {
				char c = SHOWN[y * WIDTH + x];
				rows.append(c < ' ' ? '?' : c);
			}
			rows.append('|');
		}
		System.out.println(rows);
	}

	/**
	 * A scroll: its block, direction, wait, text and place in the text.
	 */
	private static class Scroll {

		final int x;
		final int y;
		final int width;
		final int height;
		final int type;
		final char[] text = new char[SCROLL_CAPACITY];
		int length;
		int color;
		int waitSteps;
		boolean started;
		boolean receiving;
		boolean tooLong;

		/**
		 * The step of the text's round, 0 at its home, -1 before its first step.
		 */
		int phase = -1;

		/**
		 * The steps still to wait at the text's home.
		 */
		int hold;

		Scroll(int x, int y, int width, int height, int type, int wait) {
			this.x = x;
			this.y = y;
			this.width = width;
			this.height = height;
			this.type = type;
			setWait(wait);
		}

		void setWait(int wait) {
			waitSteps = wait <= 0 ? 0 : (wait + STEP_TIME - 1) / STEP_TIME;
		}

		/**
		 * @return the number of steps of one round of the text
		 */
		int round() {
			switch (type) {
			case SCROLL_UP:
			case SCROLL_DOWN:
				return height + (length + width - 1) / width;
			case SCROLL_LEFT:
			case SCROLL_RIGHT:
				return width + (length + height - 1) / height;
			default:
				return width * height + length;
			}
		}

		void step() {
			if (hold > 0) {
				hold--;
			} else {
				phase = (phase + 1) % round();
				if (phase == 0) {
					hold = waitSteps;
				}
			}
		}

		/**
		 * Writes the visible part of the text into the block's cells and shows them.
		 * @return true if a shown cell has changed
		 */
		boolean draw() {
			boolean changed = false;
			for (int by = 0; by < height; by++) {
				for (int bx = 0; bx < width; bx++) {
					int cell = (y + by) * WIDTH + x + bx;
					char c = charAt(bx, by);
					CELLS[cell] = c;
					COLORS[cell] = color;
					changed |= SHOWN[cell] != c;
					SHOWN[cell] = c;
				}
			}
			return changed;
		}

		/**
		 * @return the character shown at a cell of the block
		 */
		char charAt(int bx, int by) {
			int round = round();
			int k;
			switch (type) {
			case SCROLL_UP:
			case SCROLL_DOWN: {
				// lines of the block's width; shift is the row of the first line in the block
				int lines = round - height;
				int shift = type == SCROLL_UP ? (phase <= lines ? -phase : round - phase) : (phase <= height ? phase : phase - round);
				int line = by - shift;
				k = line >= 0 && line < lines ? line * width + bx : -1;
				break;
			}
			case SCROLL_LEFT:
			case SCROLL_RIGHT: {
				// one line a row; shift is the column of the lines' first character in the block
				int columns = round - width;
				int shift = type == SCROLL_LEFT ? (phase <= columns ? -phase : round - phase) : (phase <= width ? phase : phase - round);
				int column = bx - shift;
				k = column >= 0 && column < columns ? by * columns + column : -1;
				break;
			}
			default: {
				// the characters follow a path through the block; the text goes in first character
				// first, or last character first when the first direction is right or down, so that
				// each row or column reads in order
				int path;
				switch (type) {
				case SCROLL_LEFT_UP:
					path = (height - 1 - by) * width + width - 1 - bx;
					break;
				case SCROLL_LEFT_DOWN:
					path = by * width + width - 1 - bx;
					break;
				case SCROLL_RIGHT_UP:
					path = (height - 1 - by) * width + bx;
					break;
				case SCROLL_RIGHT_DOWN:
					path = by * width + bx;
					break;
				case SCROLL_UP_LEFT:
					path = (width - 1 - bx) * height + height - 1 - by;
					break;
				case SCROLL_UP_RIGHT:
					path = bx * height + height - 1 - by;
					break;
				case SCROLL_DOWN_LEFT:
					path = (width - 1 - bx) * height + by;
					break;
				default:
					path = bx * height + by;
				}
				boolean reversed = type == SCROLL_RIGHT_UP || type == SCROLL_RIGHT_DOWN || type == SCROLL_DOWN_LEFT || type == SCROLL_DOWN_RIGHT;
				// head is the place on the path of the character that went in first
				int home = reversed ? length - 1 : width * height - 1;
				int head = (home + phase + 1) % round - 1;
				k = head - path;
				if (reversed && k >= 0 && k < length) {
					k = length - 1 - k;
				}
			}
			}
			return k >= 0 && k < length ? text[k] : ' ';
		}
	}
}
