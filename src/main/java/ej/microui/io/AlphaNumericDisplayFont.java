package ej.microui.io;

import com.fenreren.tools.ArrayTools;

import ej.microui.Immortal;

/**
 * The class AlphaNumericDisplayFont just adds some conversion features to the {@link Font} class.
 */
public abstract class AlphaNumericDisplayFont extends Font {

	public final AlphaNumericDisplay display;

	/**
	 * Builds a font with no display and style 0.
	 */
	private AlphaNumericDisplayFont() {
		this(null, 0);
	}
	
	/**
	 * Gets the {@link AlphaNumericDisplay} this font belongs to.
	 *
	 * @return The {@link AlphaNumericDisplay} owning the {@link AlphaNumericDisplayFont}.
	 */
	public AlphaNumericDisplay getAlphaNumericDisplay() {
		return display;
	}
	
	/**
	 * A font in a {@link AlphaNumericDisplay} is, by definition, a monospaced font.
	 *
	 * @return True.
	 */
	public boolean isMonospaced() {
		return true;
	}

	/**
	 * Converts the characters of a <code>String</code> into the characters
	 * associated with this font.
	 *
	 * @param text
	 *            The text to convert.
	 * 
	 * @return The converted characters.
	 */
	public char[] convertString(String text) {
		int stringLength = text.length();

		char[] cs = Immortal.getStringChars(text, 0, stringLength);
		int offset = Immortal.getStringOffset(text);

		return basicConvertChars(cs, offset, stringLength);
	}

	/**
	 * Converts the characters of a part of a <code>String</code> into the characters
	 * associated with this font.
	 *
	 * @param text
	 *            The text to convert.
	 * @param offset
	 *            The index of the first character to convert.
	 * @param length
	 *            The number of characters to convert.
	 * 
	 * @return The converted characters.
	 */
	public char[] convertSubstring(String text, int offset, int length) {
		// Bounds are checked against the string. offset is then shifted into the array from
		// getStringChars, and basicConvertChars checks again against that array.
		ArrayTools.checkStringBounds(text.length(), offset, length);

		char[] cs = Immortal.getStringChars(text, offset, length);
		offset = Immortal.getStringOffset(text) + offset;

		return basicConvertChars(cs, offset, length);
	}
	
	/**
	 * Converts the given characters into the characters
	 * associated with this font.
	 *
	 * @param charArray
	 *            The characters to convert.
	 * @param offset
	 *            The index of the first character to convert.
	 * @param charsCount
	 *            The number of characters to convert.
	 * 
	 * @return The converted characters.
	 */
	public char[] convertChars(char[] charArray, int offset, int charsCount) {
		// Same as basicConvertChars, bounds check included.
		return basicConvertChars(charArray, offset, charsCount);
	}
	
	/**
	 * Converts a character into the character
	 * associated with this font.
	 *
	 * @param character
	 *            The character to convert.
	 * 
	 * @return The converted character, or the given one if the conversion
	 *         gives nothing.
	 */
	public char convertChar(char character) {
		char[] characters = new char[] { character };
		char[] displayedChar = basicConvertChars(characters, 0, 1);

		// A null or empty conversion result returns the input character; a multi-character result
		// returns only its first character.
		return (displayedChar != null ? displayedChar.length > 0 ? displayedChar[0]
				: character
				: character);
	}
	
	/**
	 * Creates an <code>AlphaNumericDisplayFont</code> with the specified
	 * style for the specified display.
	 *
	 * @param compatibilityAlphaDisplay   the {@link AlphaNumericDisplay} compatible with this AlphaNumericDisplayFont.
	 * @param style   The style of the AlphaNumericDisplayFont.
	 */
	public AlphaNumericDisplayFont(AlphaNumericDisplay compatibilityAlphaDisplay, int style) {
		super(style);
		// The display is fixed for the font's lifetime; getFont in AlphaNumericDisplay reads the
		// style bits passed to super.
		this.display = compatibilityAlphaDisplay;
	}
	
	/**
	 * Checks the bounds and returns the display characters of the given characters.
	 * @param chars
	 *            Table of character.
	 * @param offset
	 *            The index of the first character to convert.
	 * @param charsCount
	 *            The number of characters to convert.
	 * @return 
	 * 			  The display character table.
	 */
	public char[] basicConvertChars(char[] chars, int offset, int charsCount) {
		// chars.length throws NullPointerException for a null array. The range is checked before
		// getCharsRepresentation, so implementations only receive valid ranges.
		ArrayTools.checkArrayBounds(chars.length, offset, charsCount);

		return getCharsRepresentation(chars, offset, charsCount);
	}

	/**
	 * The generic {@link Font#getCharsWidth(char[],int,int)} implementation,
	 * using the result of {@link #basicConvertChars(char[], int, int)} and
	 * computing its length.
	 */
	protected int basicCharsWidth(char[] characters, int offset, int length){
		// The width is the converted length, e.g. 3 characters converting to 4 give 4.
		return convertChars(characters, offset, length).length;
	}
	
	/**
	 * Gets the characters representation of the given characters.
	 *
	 * @param chars 
	 * 				The characters to represent with this font
	 * @param offset 
	 * 				offset of the beginning in the table chars[]
	 * @param length 
	 * 				The number of characters to represent
	 * 
	 * @return The corresponding characters to display.
	 */
	public abstract char[] getCharsRepresentation(char[] chars, int offset, int length);
}
