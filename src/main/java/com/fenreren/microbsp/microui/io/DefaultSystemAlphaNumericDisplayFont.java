package com.fenreren.microbsp.microui.io;

import ej.microui.io.AlphaNumericDisplay;
import ej.microui.io.Font;

/**
 * The character display's font: the display shows each character as it is.
 */
public class DefaultSystemAlphaNumericDisplayFont extends SystemAlphaNumericDisplayFont {

	/**
	 * Creates the font of a display.
	 * 
	 * @param display
	 *            the display.
	 * @param style
	 *            the style of the font.
	 */
	public DefaultSystemAlphaNumericDisplayFont(AlphaNumericDisplay display, int style) {
		super(display, style);
	}

	@Override
	public char[] getCharsRepresentation(char[] chars, int offset, int size) {
		char[] result = new char[size];
		System.arraycopy(chars, offset, result, 0, size);
		return result;
	}

	@Override
	public int[] getIdentifiers() {
		return new int[] { Font.LATIN };
	}

	@Override
	public String getDescriptor() {
		return "";
	}
}
