package ej.microui.io;

import com.fenreren.microbsp.microui.natives.NSystemAlphaNumericDisplay;
import com.fenreren.tools.ArrayTools;

import ej.bon.Immortals;
import ej.error.Message;
import ej.microui.Immortal;
import ej.microui.ImmortalArrayAction;
import ej.microui.Listener;
import ej.microui.MicroUI;
import ej.microui.MicroUIException;
import ej.microui.err.MicroUIErrorMessages;

/**
 * An AlphaNumericDisplay displays some characters without necessarily being able to display the corresponding Unicode symbols.
 * <h3><a name="alphanum">Alpha Numeric Display</a></h3>
 * An {@link AlphaNumericDisplay} is a screen displaying only text in the same size, for instance LCD segmented.
 * Its display context is the rectangle <i>drawables area</i> on which drawing operations can be applied: drawing chars or number and drawing colors.
 * The display context size is represented by its <i>display size</i> in pixels.
 * The display context top left hand corner is at position (0,0) and the bottom right hand corner is at position (<i>display width</i> -1,<i>display height</i> -1).
 * Display size <i>display width</i> and <i>display height</i> are read only constants shared by all instances of one display.
 * <p>
 * When your system uses several different {@link AlphaNumericDisplay}, it is reliable to always know the state of a display
 * without taking into account the state of the others.
 * The state of a {@link AlphaNumericDisplay} is the current drawing color (see {@link #setColor(int)}), the position of the cursor
 * (see {@link #setCursorPosition(int,int)}) and its scrolling contents 
 * (see {@link #setScrollString(int,String)}).
 * <p>
 * <h3><a name="cursor">Display Cursor</a></h3>
 * An {@link AlphaNumericDisplay} may display a kind of drawing pointer at a given location which can blink.
 * The characters to be drawn will be displayed at this location whose coordinates is the point at the left anchor point
 * (see {@link #ANCHOR_LEFT}).
 * <p>
 * <h3><a name="backlight">Display Backlight</a></h3>
 * A {@link AlphaNumericDisplay} may have a backlight.
 * Have a look to see if any backlight exists with {@link #hasBacklight()}.
 * If this is the case you can tune its intensity with {@link #setBacklight(int)}
 * and swich on or off with {@link #switchBacklight(boolean)}.
 * <p>
 * <h3><a name="scroll">Display Scrolling</a></h3>
 * An {@link AlphaNumericDisplay} may be able to scroll a part of its display area without touching the rest of the drawing area.
 */
public class AlphaNumericDisplay extends Screen {

	/** Scroll direction to the upper rectangle */
	public static final int SCROLL_UP = 1;
	/** Scroll direction to the lower rectangle */
	public static final int SCROLL_DOWN = 2;
	/** Scroll direction to the left rectangle */
	public static final int SCROLL_LEFT = 3;
	/** Scroll direction to the right rectangle */
	public static final int SCROLL_RIGHT = 4;
	/** Scroll direction to the upper left rectangle first */
	public static final int SCROLL_LEFT_UP = 5;
	/** Scroll direction to the lower left rectangle first */
	public static final int SCROLL_LEFT_DOWN = 6;
	/** Scroll direction to the upper right rectangle first */
	public static final int SCROLL_RIGHT_UP = 7;
	/** Scroll direction to the lower right rectangle first */
	public static final int SCROLL_RIGHT_DOWN = 8;
	/** Scroll direction to the left rectangle first */
	public static final int SCROLL_UP_LEFT = 9;
	/** Scroll direction to the right rectangle first */
	public static final int SCROLL_UP_RIGHT = 10;
	/** Scroll direction to the left rectangle first */
	public static final int SCROLL_DOWN_LEFT = 11;
	/** Scroll direction to the right rectangle first */
	public static final int SCROLL_DOWN_RIGHT = 12;
	
	/** Anchor point coordinates is the left of the string */
	public static final int ANCHOR_LEFT = 0;
	/** Anchor point coordinates is the right of the string */
	public static final int ANCHOR_RIGHT = 1;
	/** Anchor point coordinates is the center of the string */
	public static final int ANCHOR_CENTER = 2;
	
	public static AlphaNumericDisplay[] Displays ;
	/**
	 * Defaults to 0, the first display added.
	 */
	public static int DefaultDisplayId;

	/**
	 * MicroUI platform dependent display identifier.
	 */
	public final int platformId;
	
	/** the display width */
	public final int width;
	
	/** the display height */
	public final int height;
	
	/** Maximum number of scrolling block */
	public final int nbScrolls;
	
	/** index of the display in the display array */
	public final int arrayIndex;
	
	/**
	 * The thread that handles the scrolling of scroll blocks in every scroll of this AlphaDisplay
	 */
	public final AlphaScrollThread scrollThread;
	
	/**
	 * All the {@link AlphaNumericDisplayFont}s which can be used by the display.
	 */
	public AlphaNumericDisplayFont[] fonts;
	
	/**
	 * @see #getDefaultFont()
	 */
	public int defaultFontIndex;
	
	/**
	 * @see #setFont(AlphaNumericDisplayFont)
	 * @see #getFont(int, int)
	 */
	public int currentFontIndex;
	
	/**
	 * whether an implicit flush is requested at each drawing operation
	 */
	public boolean flush;

	static {
		// The registry is set up before MicroUI is initialized.
		clinit();
		MicroUI.clinit();
	}
	
	/**
	 * Creates a dummy {@link AlphaNumericDisplay} with no native counterpart.
	 */
	private AlphaNumericDisplay() {
		this(false);
	}
	
	/**
	 * Gets the platform default {@link AlphaNumericDisplay}.
	 * 
	 * @return the default {@link AlphaNumericDisplay}, or <code>null</code> if 
	 * 		   no default display is set.
	 */
	public static AlphaNumericDisplay getDefaultDisplay() {
		int id = DefaultDisplayId ;
		AlphaNumericDisplay[] displays = Displays;
		// Null while no display has been added at that index, e.g. DefaultDisplayId 0 with an
		// empty registry.
		if (displays != null && id < displays.length)
			return displays[id] ;
		else 
			return null ;
	}

	/**
	 * Gets all the platform AlphaNumericDisplays.
	 * 
	 * @return all AlphaNumericDisplays.
	 */
	public static AlphaNumericDisplay[] getAllDisplays() {
		return (AlphaNumericDisplay[]) ArrayTools
				.copy(Displays);
	}

	/**
	 * Gets the display width in pixels.
	 * 
	 * @return the Width of the display area (in pixels).
	 */
	public int getWidth() {
		return width;
	}

	/**
	 * Gets the display height in pixels.
	 * 
	 * @return the Height of the display area (in pixels).
	 */
	public int getHeight() {
		return height;
	}

	/*
	 * (non-Javadoc)
	 * @see ej.microui.io.Screen#isColor()
	 */
	public boolean isColor() {
		return NSystemAlphaNumericDisplay.isColor(platformId);
	}

	/*
	 * (non-Javadoc)
	 * @see ej.microui.io.Screen#getNumberOfColors()
	 */
	public int getNumberOfColors() {
		return NSystemAlphaNumericDisplay.getNumberOfColors(platformId);
	}

	/*
	 * (non-Javadoc)
	 * @see ej.microui.io.Screen#setContrast(int)
	 */
	public void setContrast(int newContrast) {
		NSystemAlphaNumericDisplay.setContrast(platformId, newContrast);
	}

	/*
	 * (non-Javadoc)
	 * @see ej.microui.io.Screen#getContrast()
	 */
	public int getContrast() {
		return NSystemAlphaNumericDisplay.getContrast(platformId);
	}

	/*
	 * (non-Javadoc)
	 * @see ej.microui.io.Screen#hasBacklight()
	 */
	public boolean hasBacklight() {
		return NSystemAlphaNumericDisplay.hasBacklight(platformId);
	}

	/*
	 * (non-Javadoc)
	 * @see ej.microui.io.Screen#switchBacklight(boolean)
	 */
	public void switchBacklight(boolean on) {
		NSystemAlphaNumericDisplay.backlightOn(platformId, on);
	}

	/*
	 * (non-Javadoc)
	 * @see ej.microui.io.Screen#setBacklight(int)
	 */
	public void setBacklight(int newBacklight) {
		NSystemAlphaNumericDisplay.setBacklight(platformId, newBacklight);
	}
	/*
	 * (non-Javadoc)
	 * @see ej.microui.io.Screen#getBacklight()
	 */
	public int getBacklight() {
		return NSystemAlphaNumericDisplay.getBacklight(platformId);
	}

	/*
	 * (non-Javadoc)
	 * @see ej.microui.io.Screen#setBacklightColor(int)
	 * this has no effect on this display
	 */
	public void setBacklightColor(int argb) {
	}

	/*
	 * (non-Javadoc)
	 * @see ej.microui.io.Screen#getBacklightColor()
	 * this returns the Screen default value
	 */
	public int getBacklightColor() {
		return super.getBacklightColor();
	}

	/**
	 * Shows the cursor on the display.
	 * @see #setCursorPosition(int, int)
	 * @see #getCursorPositionX()
	 * @see #getCursorPositionY()
	 * @see <a href="#cursor">Alpha Display Cursor</a>
	 */
	public void showCursor() {
		NSystemAlphaNumericDisplay.showCursor(platformId);
	}

	/**
	 * Hides the cursor on the display.
	 * @see <a href="#cursor">Alpha Display Cursor</a>
	 */
	public void hideCursor() {
		NSystemAlphaNumericDisplay.hideCursor(platformId);
	}

	/**
	 * Let the cursor blink.
	 * @see <a href="#cursor">Alpha Display Cursor</a>
	 */
	public void blinkCursor() {
		NSystemAlphaNumericDisplay.blinkCursor(platformId);
	}

	/**
	 * Sets the position of the cursor on the AlphaNumeric display.
	 * @param x
	 *            The abscissa of the position.
	 * @param y
	 *            The ordinate of the position.
	 * @see #showCursor()
	 * @throws IllegalArgumentException if <code>x</code> or <code>y</code> is out of bounds.
	 * @see <a href="#cursor">Alpha Display Cursor</a>
	 */
	public void setCursorPosition(int x, int y) {
		// Valid cursor cells are 0..width-1 and 0..height-1, e.g. 0..15 across on a 16-column
		// display.
		if (x < 0 || x >= width)
			throw new IllegalArgumentException();
		if (y < 0 || y >= height)
			throw new IllegalArgumentException();
		NSystemAlphaNumericDisplay.setCursorPosition(platformId, x, y);
	}

	/**
	 * Gets the current coordinate on the abscissa axis of the position of the cursor.
	 * @return The abscissa of the cursor position.
	 * @see #getCursorPositionY()
	 * @see <a href="#cursor">Alpha Display Cursor</a>
	 * @see #showCursor()
	 */
	public int getCursorPositionX() {
		return NSystemAlphaNumericDisplay.getCursorPositionX(platformId);
	}

	/**
	 * Gets the current coordinate on the ordinate axis of the position of the cursor.
	 * @return The ordinate of the cursor position.
	 * @see #getCursorPositionX()
	 * @see <a href="#cursor">Alpha Display Cursor</a>
	 * @see #showCursor()
	 */
	public int getCursorPositionY() {
		return NSystemAlphaNumericDisplay.getCursorPositionY(platformId);
	}

	/**
	 * Gets the Number of scrolling block available on the AlphaNumericDisplay.
	 * @return Number of scrolling block
	 * @see <a href="#scroll">Alpha Display Scroll</a>
	 */
	public int getMaximumNumberOfScrolls() {
		return nbScrolls;
	}

	/**
	 * Creates a scroll block.
	 * <p>
	 * The scroll type is the direction in which the string of the given rectangle will be displayed.
     * <ul>
     * <li><code>x</code> and <code>y</code> are on the same rectangle.
	 * <li>The value <code>scrollType</code> can be one of
	 *            <ul>
	 *            <li>{@link #SCROLL_UP} for scroll to the upper rectangle,</li>
	 *            <li>{@link #SCROLL_DOWN} for scroll to the lower rectangle,</li>
	 *            <li>{@link #SCROLL_LEFT} for scroll to the left rectangle,</li>
	 *            <li>{@link #SCROLL_RIGHT} for scroll to the right rectangle,</li>
	 *            <li>{@link #SCROLL_LEFT_UP} for scroll to the upper left rectangle first,</li>
	 *            <li>{@link #SCROLL_LEFT_DOWN} for scroll to the lower left rectangle first,</li>
	 *            <li>{@link #SCROLL_RIGHT_UP} for scroll to the upper right rectangle first,</li>
	 *            <li>{@link #SCROLL_RIGHT_DOWN} for scroll to the lower right rectangle first,</li>
	 *            <li>{@link #SCROLL_UP_LEFT} for scroll to the left rectangle first,</li>
	 *            <li>{@link #SCROLL_UP_RIGHT} for scroll to the right rectangle first,</li>
	 *            <li>{@link #SCROLL_DOWN_LEFT} for scroll to the left rectangle first,</li>
	 *            <li>{@link #SCROLL_DOWN_RIGHT} for scroll to the right rectangle first.</li>
	 *            </ul>
	 *            Any other value is not supported and returns -1.
	 * </ul>
	 * @param fromX
	 *            Abscissa of the upper left coordinates of the scrolling rectangle.
	 * @param fromY
	 *            Ordinate of the upper left coordinates of the scrolling rectangle.
	 * @param toX
	 *            Abscissa of the lower right coordinates of the scrolling rectangle.
	 * @param toY
	 *            Ordinate of the lower left coordinates of the scrolling rectangle.
	 * @param scrollType
	 *            The direction in which the string of the given rectangle will be scrolling.
	 * @param scrollWait
	 *            Time awaiting value to scroll the string of the given rectangle.
	 * @return -1 if there are no scroll blocks on the AlphaNumericDisplay
	 *         or has illegal parameters for the scroll block. The id otherwise.
	 * @see <a href="#scroll">Alpha Display Scroll</a>
	 */
	public int newScroll(int fromX, int fromY, int toX, int toY,
			int scrollType, int scrollWait) {
		// Valid types are SCROLL_UP to SCROLL_DOWN_RIGHT. Invalid types and coordinates
		// return -1 instead of throwing.
		if (scrollType < SCROLL_UP || scrollType > SCROLL_DOWN_RIGHT)
			return -1;
		// Each corner is checked on its own; nothing here requires fromX <= toX or fromY <= toY.
		if (fromX < 0 || fromY < 0 || toX < 0 || toY < 0)
			return -1;
		int width = getWidth();
		int height = getHeight();
		// E.g. on a 16x2 display, both abscissas must be 0..15 and both ordinates 0..1.
		if (fromX >= width || toX >= width || fromY >= height || toY >= height)
			return -1;
		// The id comes from the native layer and is not checked against nbScrolls here.
		return NSystemAlphaNumericDisplay.createScroll(platformId, fromX, fromY, toX, toY, scrollType, scrollWait);
	}

	/**
	 * Removes an existing scroll block.
	 * @param scrollID
	 *            The scroll block ID to remove.
	 * @see #stopScroll(int)
	 * @see #newScroll(int, int, int, int, int, int)
	 * @throws IllegalArgumentException
	 *             if <code>scrollID</code> is not a valid scroll ID (out of bounds).
	 * @see <a href="#scroll">Alpha Display Scroll</a>
	 */
	public void removeScroll(int scrollID) {
		basicRemoveScroll(scrollID);
	}

	/**
	 * Sets this AlphaNumericDisplay priority.
	 * @param priority
	 *            New priority.
	 * @see <a href="#scroll">Alpha Display Scroll</a>
	 */
	public void setPriority(int priority) {
		if (scrollThread != null)
			scrollThread.thread.setPriority(priority);
		// when scrollThread is null there is no scroll on that display
		// so we can silently ignore this call
	}

	/**
	 * Clears all the AlphaNumericDisplay display characters.
	 * @see <a href="#scroll">Alpha Display Scroll</a>
	 */
	public void clear() {
		// The clear is flushed immediately only when implicit flush is on.
		NSystemAlphaNumericDisplay.clear(platformId, flush);
	}

	/**
	 * Sets the given String as the data of the scroll ID.
	 *
	 * @see #setScrollChars(int, char[], int, int)
	 * @see #newScroll(int, int, int, int, int, int)
	 * @see <a href="#scroll">Alpha Display Scroll</a>
	 * @throws IllegalArgumentException
	 *             if <code>scrollID</code> is not a valid scroll ID (out of bounds).
	 * @throws MicroUIException
	 * 			   if the <code>string</code> length is too long for the size of the scroll
	 * 			   block (the length depends on the scroll block size and the font).
	 * @param scrollID
	 *            Scroll ID
	 * @param string
	 *            which length will be set to the scroll ID
	 */
	public void setScrollString(int scrollID, String string) {
		int stringLength = string.length();
		// Characters are addressed as the array from getStringChars, indexed from getStringOffset.
		// Every String overload in this class uses this pairing.
		char[] characters = Immortal.getStringChars(string, 0, stringLength);
		int off = Immortal.getStringOffset(string);
		basicSetScrollChars(scrollID, characters, off, stringLength);
	}

	/**
	 * Sets the given part of a String as the data of the scroll ID.
	 *
	 * @see #setScrollChars(int, char[], int, int)
	 * @see #newScroll(int, int, int, int, int, int)
	 * @see <a href="#scroll">Alpha Display Scroll</a>
	 * @throws IllegalArgumentException
	 *             if <code>scrollID</code> is not a valid scroll ID (out of bounds).
	 * @throws MicroUIException
	 * 			   if the <code>string</code> length is too long for the size of the scroll
	 * 			   block (the length depends on the scroll block size and the font).
	 * @param scrollID
	 *            Scroll ID
	 * @param string
	 *            Source string to scroll to the scroll ID
	 * @param offset
	 *            offset of the string from where characters to scroll will be taken
	 * @param length
	 *            of the string which has to be scrolled
	 */
	public void setScrollSubString(int scrollID, String string, int offset, int length) {
		// Bounds are checked against the string first. offset is then shifted by getStringOffset
		// to index into the returned array.
		ArrayTools.checkStringBounds(string.length(), offset, length);
		char[] characters = Immortal.getStringChars(string, offset, length);
		int off = Immortal.getStringOffset(string) + offset;
		basicSetScrollChars(scrollID, characters, off, length);
	}

	/**
	 * Sets the given characters as the data of the scroll ID.
	 *
	 * @see #setScrollString(int, String)
	 * @see #newScroll(int, int, int, int, int, int)
	 * @see <a href="#scroll">Alpha Display Scroll</a>
	 * @throws NullPointerException if <code>characters</code> is null.
	 * @throws IllegalArgumentException
	 *             if <code>scrollID</code> is not a valid scroll ID (out of bounds).
	 * @throws MicroUIException
	 * 			   if the <code>string</code> length is too long for the size of the scroll
	 * 			   block (the length depends on the scroll block size and the font).
	 * @param scrollID
	 *            Scroll ID
	 * @param characters
	 *            Table of character which length will be set to the scroll ID
	 * @param offset
	 *            offset in the table characters[] from which characters to be scrolled are taken
	 * @param length
	 *            The number of characters to scroll, starting from the offset position. 
	 */
	public void setScrollChars(int scrollID, char[] characters, int offset, int length) {
		// A null array throws NullPointerException here. Array bounds are checked before the
		// scroll id.
		ArrayTools.checkArrayBounds(characters.length, offset, length);
		basicSetScrollChars(scrollID, characters, offset, length);
	}

	/**
	 * Sets the waiting time for the given scroll block.
	 * @param scrollID
	 *            ID for the scroll you want to set waiting time
	 * @param newScrollWait
	 *            Time awaiting value to scroll the string of the given rectangle.
	 * @throws IllegalArgumentException
	 *             if <code>scrollID</code> is not a valid scroll ID (out of bounds).
	 * @see <a href="#scroll">Alpha Display Scroll</a>
	  */
	public void setScrollWait(int scrollID, int newScrollWait) {
		checkScrollId(scrollID);
		NSystemAlphaNumericDisplay.updateScrollWait(platformId, scrollID, newScrollWait);
	}

	
	/**
	 * Stops the scrolling of the given scroll block.
	 * @param scrollID
	 *            The scroll ID to stop.
	 * @throws IllegalArgumentException
	 *             if <code>scrollID</code> is not a valid scroll ID (out of bounds).
	 * @see #startScroll(int)
	 * @see #removeScroll(int)
	 * @see <a href="#scroll">Alpha Display Scroll</a>
	 */
	public void stopScroll(int scrollID) {
		checkScrollId(scrollID);
		// Operation 1 stops; startScroll passes 0 and removeScroll passes 2. The result is ignored
		// here, unlike in basicStartScroll.
		NSystemAlphaNumericDisplay.updateScroll(platformId, scrollID, 1);
	}

	/**
	 * Starts or restarts the scroll {@link #stopScroll(int) previously stopped}.
	 * @param scrollID
	 *            The scroll ID to (re)start.
	 * @throws IllegalArgumentException
	 *             if <code>scrollID</code> is not a valid scroll ID (out of bounds).
	 * @throws MicroUIException
	 * 			   if the scroll cannot be started.
	 * @see #stopScroll(int)
	 * @see <a href="#scroll">Alpha Display Scroll</a>
	 */
	public void startScroll(int scrollID) {
		basicStartScroll(scrollID);
	}

	/**
	 * @see #drawChars(char[], int, int, int, int, int)
	 */
	public final void drawString(String string, int x, int y, int flags) {
		// The whole string is used, so no bounds check is needed before conversion. flags is
		// passed on as the anchor.
		int length = string.length();
		char[] characters = Immortal.getStringChars(string, 0, length);
		int off = Immortal.getStringOffset(string);
		basicDrawChars(characters, off, length, x, y, flags);
	}

	/**
	 * @see #drawChars(char[], int, int, int, int, int)
	 */
	public void drawSubstring(String string, int offset, int length, int x, int y, int flags) {
		ArrayTools.checkStringBounds(string.length(), offset, length);
		char[] characters = Immortal.getStringChars(string, offset, length);
		int off = Immortal.getStringOffset(string) + offset;
		basicDrawChars(characters, off, length, x, y, flags);
	}

	/**
	 * Draws character into the display with respect to the state of the display
	 * and its current drawing color.
	 * @param characters
	 *            List of characters to display with the current state.
	 * @param offset
	 *            offset in the table characters[] from which characters are taken
	 * @param length
	 *            The number of characters to display, starting from the offset position. 
	 * @param x
	 *            Abscissa reference for the anchor point.
	 * @param y
	 *            Ordinate reference for the anchor point.
	 * @param anchor
	 *            The anchor point for positioning the text.
	 * @throws IllegalArgumentException
	 *             if the anchor argument are not valid
	 * @see #drawString(String, int, int, int)
	 * @see #drawChar(char, int, int, int)
	 * @see #setColor(int)
	 */
	public void drawChars(char[] characters, int offset, int length, int x, int y, int anchor) {
		// Checked here against the caller's array; basicConvertChars checks again during
		// conversion.
		ArrayTools.checkArrayBounds(characters.length, offset, length);
		basicDrawChars(characters, offset, length, x, y, anchor);
	}

	/**
	 * Draws character into the display with respect to the state of the display.
	 * <p>
	 * This is a shortcut for <code>drawChars(new char[]{character}, 0, 1, x, y, anchor);</code>
	 * @param character
	 *            Character to display with the current state.
	 * @param x
	 *            Abscissa reference for the anchor point.
	 * @param y
	 *            Ordinate reference for the anchor point.
	 * @param anchor
	 *            The anchor point for positioning the text.
	 * @see #drawString(String, int, int, int)
	 * @see #drawChars(char[], int, int, int, int, int)
	 * @see #setColor(int)
	 */
	public void drawChar(char character, int x, int y, int anchor) {
		char[] characters = new char[] { character };
		drawChars(characters, 0, 1, x, y, anchor);
	}

	/**
	 * Draws an integer number into the display.
	 * @param number
	 *            Number to display with the current state.
	 * @param x
	 *            Abscissa reference for the anchor point.
	 * @param y
	 *            Ordinate reference for the anchor point.
	 * @param anchor
	 *            The anchor point for positioning the text.
	 * @see #drawString(String, int, int, int)
	 * @see #setColor(int)
	 */
	public void drawInt(int number, int x, int y, int anchor) {
		// Let's convert the integer to a char array
		String itString = Integer.toString(number, 10);
		int length = itString.length();

		// to avoid copy...
		char[] characters = Immortal.getStringChars(itString, 0, length);
		// The sign is drawn too, e.g. -42 draws three characters.
		int off = Immortal.getStringOffset(itString);
		drawChars(characters, off, length, x, y, anchor);
	}

	/**
	 * Draws an integer number into the display on exactly
	 * <code>lengthInCharacters</code> characters: the number is left-padded
	 * with spaces when shorter, and only its last digits are kept when longer.
	 * @param number
	 *            Number to display with the current state.
	 * @param x
	 *            Abscissa reference for the anchor point.
	 * @param y
	 *            Ordinate reference for the anchor point.
	 * @param lengthInCharacters
	 *            Number of characters to draw.
	 * @param anchor
	 *            The anchor point for positioning the text.
	 * @see #drawString(String, int, int, int)
	 * @see #setColor(int)
	 */
	public void drawInt(int number, int x, int y,
			int lengthInCharacters, int anchor) {
		// Let's convert the integer to a char array
		String itString = Integer.toString(number, 10);
		int st_length = itString.length();
		char[] characters = null;
		int off;
		// Too long: only the last digits are kept, e.g. 12345 on 3 characters draws "345", and -5
		// on 1 character draws "5". A negative lengthInCharacters always lands here, and new
		// char[] then throws NegativeArraySizeException.
		if (st_length > lengthInCharacters) {
			characters = new char[lengthInCharacters] ;
			off = 0 ;
			System.arraycopy(Immortal.getStringChars(itString, 0, st_length), 
						   Immortal.getStringOffset(itString) + st_length - lengthInCharacters, 
					       characters, off, lengthInCharacters) ;
		} else if (st_length < lengthInCharacters) {
			// Too short: the number is left-padded with spaces, e.g. 42 on 5 characters gives diff
			// 3 and draws "   42".
			int diff = lengthInCharacters - st_length ;
			characters = new char[lengthInCharacters] ;
			for (int i = diff ; --i >= 0 ;)
				characters[i] = ' ' ;
			off = 0 ;
			System.arraycopy(Immortal.getStringChars(itString, 0, st_length), 
						   Immortal.getStringOffset(itString), characters, diff, st_length) ;
		} else {
			// Exact fit: the string's own characters are drawn from their offset; no new array is
			// built here.
			characters = Immortal.getStringChars(itString, 0, st_length);
			off = Immortal.getStringOffset(itString) ;
		}
		drawChars(characters, off, lengthInCharacters, x, y, anchor);
	}

	/**
	 * Sets the Event Handler for this AlphaNumericDisplay.
	 * @param eventHandler
	 *            The Listener that will be called when an AlphaNumericDisplay Event occurs.
	 */
	public void setEventHandler(Listener eventHandler) {
		this.eventHandler = eventHandler;
	}
	
	/**
	 * Handles an AlphaNumericDisplayEvent.
	 *
	 * @param elementMask
	 *            bitmask of the processed events.
	 */
	public void handleEvent(int elementMask) {
		// The field is read once into a local, so a concurrent setEventHandler(null) between the
		// check and the call cannot cause a NullPointerException.
		Listener eventHandler = this.eventHandler;
		if (eventHandler != null) {
			eventHandler.performAction(elementMask);
		}
	}
	
	/*
	 * (non-Javadoc)
	 * @see ej.microui.io.Screen#setColor(int)
	 */
	public void setColor(int argb) {
		NSystemAlphaNumericDisplay.setColor(platformId, argb);
	}

	/*
	 * (non-Javadoc)
	 * @see ej.microui.io.Screen#getColor(int)
	 */
	public int getColor(int index) {
		return NSystemAlphaNumericDisplay.getColor(platformId, index);
	}
	
	/**
	 * Gets all the {@link AlphaNumericDisplayFont} the display can display using.
	 *
	 * @return All the fonts accessible by the display.
	 */
	public AlphaNumericDisplayFont[] getAllFonts() {
		return (AlphaNumericDisplayFont[]) ArrayTools
				.copy(fonts);
	}
	
	/**
	 * Gets the default font of this AlphaNumericDisplay.
	 *
	 * @return The default font, or <code>null</code> if there is none.
	 */
	public AlphaNumericDisplayFont getDefaultFont() {
		// Returns null instead of throwing when fonts is null or defaultFontIndex falls outside
		// it.
		try {
			return fonts[defaultFontIndex];
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Gets a font supporting the requested identifier and matching the
	 * requested style.
	 * @param fontIdentifier the identifier the font must support
	 * @param wantedStyle the requested style
	 *
	 * @return The font which matches the requested style and identifiers, the
	 *         default font if no font supports the identifier, or
	 *         <code>null</code> if the display has no font.
	 */
	public AlphaNumericDisplayFont getFont(int fontIdentifier, int wantedStyle) {
		// we search a valid subset of style inside the actual MicroUI font
		AlphaNumericDisplayFont currentfont;

		// if we have no font at all, we return null...
		if (fonts == null || fonts.length == 0) {
			return null;
		}
		// One flag per font, true while that font is still a candidate; currentNbElem is the count
		// of true flags.
		boolean[] candidates = new boolean[fonts.length];
		int currentNbElem = fonts.length;
		// 1) initializing all flags at "true"
		for (int i = fonts.length; --i >= 0;) {
			candidates[i] = true;
		}
		// 2) Filtering on wantedIdentifier
		int candidate = -1;
		// Scanning downward leaves candidate on the lowest index that supports the identifier.
		// Unsupported fonts are flagged out.
		for (int i = fonts.length; --i >= 0;) {
			currentfont = fonts[i];
			if (currentfont.isIdentifierSupported(fontIdentifier)) {
				// That is one font supporting the requested
				// Identifier
				candidate = i;
			} else {
				candidates[i] = false;
				currentNbElem--;
			}
		}
		// If no font supports the identifier, this falls back to the default font, which may
		// itself be null. If exactly one does, it is returned without looking at style.
		if (currentNbElem == 0) {
			return getDefaultFont();
		} else if (currentNbElem == 1) {
			return fonts[candidate];
		}
		// 3) Filtering on requested style bits
		boolean requestBold = (wantedStyle & Font.STYLE_BOLD) != 0;
		boolean requestItalic = (wantedStyle & Font.STYLE_ITALIC) != 0;
		boolean requestUnderlined = (wantedStyle & Font.STYLE_UNDERLINED) != 0;
		boolean requestNoStyle = !requestBold && !requestItalic && !requestUnderlined;
		// Scanned downward again, so each style match overwrites candidate and the lowest matching
		// index wins.
		for (int i = fonts.length; --i >= 0;) {
			if (!candidates[i]) {
				continue;
			}
			boolean elemNoStyle;
			boolean elemMatch;
			// analysing the element font's type
			currentfont = fonts[i];
			// evaluating the flags in the element type
			boolean elemBold = (currentfont.style & Font.STYLE_BOLD) != 0;
			boolean elemItalic = (currentfont.style & Font.STYLE_ITALIC) != 0;
			boolean elemUnderlined = (currentfont.style & Font.STYLE_UNDERLINED) != 0;
			// is there a style supported
			elemNoStyle = !elemBold && !elemItalic && !elemUnderlined;
			elemMatch = false;
			// Particular condition when no style on both sides
			if (requestNoStyle == true) {
				if (elemNoStyle) {
					elemMatch = true;
				}
			} else {
				elemMatch = (!requestItalic || elemItalic) && (!requestBold || elemBold) && (!requestUnderlined || elemUnderlined);
			}
			// here is the verification...
			if (elemMatch == false) {
				candidates[i] = false;
				currentNbElem--;
				continue;
			} else {
				candidate = i;
			}
		}

		// If every font is rejected by style, candidate still holds the font chosen by the
		// identifier pass, so a font is returned rather than null.
		if (currentNbElem == 0 || currentNbElem == 1)
			return fonts[candidate];
		return fonts[candidate];
	}

	/**
	 * Sets the current font of the display.
	 * @param font   The new font to set.
	 * @return true if the font has been correctly set.
	 * @throws NullPointerException if font is null.
	 * @throws IllegalArgumentException if the font is not known by this display.
	 * @see #getAllFonts()
	 */
	public boolean setFont(AlphaNumericDisplayFont font) {
		if (font == null) {
			throw new NullPointerException();
		}
		AlphaNumericDisplayFont[] theFonts = fonts ;
		for (int i = 0, length = theFonts.length ; i < length ; i++) {
			// Matched by identity, not equals(); searching upward makes the lowest index win if a
			// font appears twice.
			if (theFonts[i] == font) {
				currentFontIndex = i ;
				return true;
			}
		}
		// setDefaultFont throws the same exception type without a message.
		throw new IllegalArgumentException(Message.at(new MicroUIErrorMessages(), MicroUIErrorMessages.InvalidANFont));
	}
	
	
	/*
	 * (non-Javadoc)
	 * @see ej.microui.io.Screen#flush()
	 */
	public void flush() {
		NSystemAlphaNumericDisplay.flushDisplay(platformId);
	}
	
	/**
	 * 
	 * @see ej.microui.io.Screen#setImplicitFlush(boolean)
	 */
	public void setImplicitFlush(boolean on) {
		// Read by each clear and drawing call made after this.
		flush = on ;
	}
	
	public static void clinit() {
		// Keeps an existing registry, so repeated calls from the static block and from
		// constructors do not drop displays.
		if (Displays == null) {
			Displays = new AlphaNumericDisplay[0];
		}
	}
	
	/**
	 * Creates an AlphaNumericDisplay according to the specified identifier and the
	 * number of scroll blocks
	 * @param platformId the platform specific id
	 * @param nbScrolls the number of scroll blocks to use in this display.
	 */
	public AlphaNumericDisplay(int platformId, int nbScrolls) {
		// clinit keeps an existing array, so this only guarantees that Displays is non-null for
		// addDisplay.
		clinit();

		// On a failed native init, nothing is registered and no field is set. The caller gets a
		// bare RuntimeException.
		if (!NSystemAlphaNumericDisplay.init(platformId, nbScrolls)) {
			throw new RuntimeException();
		}
		this.platformId = platformId;

		// force the native calls here (the fields are final) :
		this.width = NSystemAlphaNumericDisplay.getWidth(platformId);
		this.height = NSystemAlphaNumericDisplay.getHeight(platformId);
		this.nbScrolls = nbScrolls;
		// From here the instance is reachable through Displays, while scrollThread and flush are
		// still unassigned.
		this.arrayIndex = addDisplay(this);

		// Without scroll blocks, no scroll thread is created, and setPriority then does nothing.
		if (nbScrolls == 0) {
			this.scrollThread = null;
		} else {
			this.scrollThread = new AlphaScrollThread(platformId);
		}

		// Implicit flush stays on until setImplicitFlush(false) is called.
		this.flush = true; // default
		
		ReflectionANDisplay.createReflectionANDisplay();
	}

	/**
	 * Sets the default font of the display.
	 * @param font The font to set as default font.
	 * @throws NullPointerException if <code>font</code> is null.
	 * @throws IllegalArgumentException if <code>font</code> is unknown.
	 * @see #getAllFonts()
	 */
	public void setDefaultFont(AlphaNumericDisplayFont font) {
		if (font == null) {
			throw new NullPointerException() ;
		}
		AlphaNumericDisplayFont[] theFonts = fonts ;
		// Matched by identity. Searching downward makes the highest index win if a font appears
		// twice, unlike setFont.
		for (int i = theFonts.length ; --i >= 0 ;) {
			if (theFonts[i] == font) {
				defaultFontIndex = i ;
				return;
			}
		}
		throw new IllegalArgumentException();
	}

	/*
	 * PRIVATE SECTION
	 */

	/**
	 * Add an Display to the system Displays array.
	 * @param display   The display to be added.
	 * @return  the position the display has been set.
	 */
	private static int addDisplay(AlphaNumericDisplay display) {
		// The new display is always last, so its index is length - 1, e.g. 2 for the third display
		// added.
		Displays = (AlphaNumericDisplay[]) ArrayTools.add(Displays, display);
		return Displays.length - 1;
	}
	
	/**
	 * @see #drawChars(char[], int, int, int, int, int)
	 */
	private void basicDrawChars(char[] characters, int offset, int length, int x, int y, int anchor) {
		// Uses the current font. fonts must be set and currentFontIndex must be inside it,
		// otherwise this throws. currentFontIndex starts at 0.
		AlphaNumericDisplayFont font = fonts[currentFontIndex];
		char[] displayedChars = font.basicConvertChars(characters, offset, length);
		// From here length counts the converted characters, which may differ from the number
		// requested.
		length = displayedChars.length;
	
		int firstX;
		offset = 0;
		// Worked example for a converted length of 5 and x = 10: ANCHOR_RIGHT gives firstX 6, so
		// the last character sits on column 10. ANCHOR_CENTER gives 10 - 2 = 8 and ANCHOR_LEFT
		// gives 10. Any other anchor throws, but only after the characters have been converted.
		switch (anchor) {
		case ANCHOR_RIGHT:
			firstX = x - length + 1;
			break;
		case ANCHOR_CENTER:
			firstX = x - (length >> 1);
			break;
		case ANCHOR_LEFT:
			firstX = x;
			break;
		default:
			throw new IllegalArgumentException();
		}
	
		// check y argument
		if (y < 0 || y >= getHeight())
			return;
	
		// Make sure our characters' arrangement respects displays' limits :
		if (firstX < 0) {
			// Left clipping: firstX -2 with length 5 drops the first two characters, giving offset
			// 2, length 3 and firstX 0. Text lying entirely left of column 0 draws nothing.
			length += firstX;
			if (length <= 0)
				return;
			offset -= firstX;
			firstX = 0;
		}
	
		int last = firstX + length - 1;
	
		// Right clipping: on a 16-column display, firstX 14 with length 5 gives last 18, cut to
		// 15, so length becomes 2.
		// last is -1 for an empty text at column 0, and below -1 only when firstX + length overflows.
		if (last >= getWidth() || last < -1) {
			last = getWidth() - 1;
		}
		length = last - firstX + 1;

		// A text starting right of the last column gives a negative length and draws nothing.
		if (length > 0) {
			final int displayId = platformId;
			final boolean flush = this.flush ;
			final int elementY = y;
			// Arrays outside immortal memory reach the native call through Immortal.useArray. The
			// callback draws at screenX and returns the column just after the drawn characters.
			// Immortal arrays go straight to the native call with their offset.
			if (!Immortals.isImmortal(displayedChars)) {
				Immortal.useArray(displayedChars, offset, length, firstX, new ImmortalArrayAction() {
					public int action(char[] array, int length, int offset, int remainingLength, int screenX) {
						NSystemAlphaNumericDisplay.drawChars(displayId, screenX, elementY, array, 0, length, flush);
						return screenX + length;
					}
				});
			} else {
				NSystemAlphaNumericDisplay.drawChars(displayId, firstX, elementY, displayedChars, offset, length, flush);
			}
		}
	}
	
	/**
	 * @see #startScroll(int)
	 */
	private synchronized void basicStartScroll(int scrollID) {
		// Synchronized on this display, so start, remove and data updates of its scrolls do not
		// interleave.
		checkScrollId(scrollID);
		// A refused start is reported with the ScrollDataTooLong message.
		if (!NSystemAlphaNumericDisplay.updateScroll(platformId, scrollID, 0)) {
			throw new MicroUIException(Message.at(new MicroUIErrorMessages(), MicroUIErrorMessages.ScrollDataTooLong));
		}
	}
	
	/**
	 * @see #removeScroll(int)
	 * @param scrollID
	 *            scroll ID to remove
	 */
	private synchronized void basicRemoveScroll(int scrollID) {
		checkScrollId(scrollID);
		NSystemAlphaNumericDisplay.updateScroll(platformId, scrollID, 2);
	}
	
	/**
	 * Converts the given characters with the current font and sets them as the data of the scroll ID.
	 * @throws NullPointerException if <code>characters</code> is null.
	 * @throws MicroUIException
	 * 			   if the <code>string</code> length is too long for the size of the scroll
	 * 			   block (the length depends on the scroll block size and the font).
	 * @param scrollID
	 *            scroll ID to set the new data
	 * @param characters
	 *            Table of character to set as new data of the scroll
	 * @param off
	 *            offset of the beginning in the table characters[]
	 * @param length
	 *            The number of characters to display, starting from the offset position        
	 */
	private synchronized void basicSetScrollChars(final int scrollID, char[] characters, int off, int length) {
		checkScrollId(scrollID);
		final int platformId = this.platformId;
		// Characters are converted with the font current at this call. A later setFont does not
		// reconvert existing scroll data.
		AlphaNumericDisplayFont font = fonts[currentFontIndex];
		char[] cs = font.basicConvertChars(characters, off, length);
		length = cs.length;
		off = 0;
		if (!Immortals.isImmortal(cs)) {
			// The callback's int arguments become setData's two boolean flags as firstChunk == 1
			// and remainingLength == 0. The immortal path below always passes true for both.
			Immortal.useArray(cs, off, length, 1, new ImmortalArrayAction() {
				public int action(char[] array, int length, int offset, int remainingLength, int firstChunk) {
					if (!NSystemAlphaNumericDisplay.setData(platformId, scrollID, array, 0, length, firstChunk == 1, remainingLength == 0)) {
						throw new MicroUIException(Message.at(new MicroUIErrorMessages(), MicroUIErrorMessages.ScrollDataTooLong));
					}
					return 0;
				}
			});
		} else {
			if (!NSystemAlphaNumericDisplay.setData(platformId, scrollID, cs, off, length, true, true)) {
				throw new MicroUIException(Message
						.at(new MicroUIErrorMessages(), MicroUIErrorMessages.ScrollDataTooLong));
			}
		}
	}
	
	/**
	 * Checks if the scrollId is a valid scroll ID of this display.
	 * @param scrollID
	 *            scrollID to check
	 * @throws IllegalArgumentException
	 *             if <code>scrollID</code> is not a valid scroll ID (out of bounds).
	 */
	private void checkScrollId(int scrollID) {
		// Valid ids are 0..nbScrolls-1, e.g. 0, 1 and 2 when nbScrolls is 3. With nbScrolls 0,
		// every id is rejected.
		if (scrollID >= nbScrolls || scrollID < 0) {
			throw new IllegalArgumentException();
		}
	}

	/**
	 * Creates an empty display without native initialization.
	 * @param dummy unused
	 */
	public AlphaNumericDisplay(boolean dummy) {
		// Not registered in Displays and not natively initialized. fonts stays null, so drawing
		// through this instance throws.
		platformId = 0;
		width = 0;
		height = 0;
		nbScrolls = 0;
		arrayIndex = 0;
		scrollThread = null;
	}
}
