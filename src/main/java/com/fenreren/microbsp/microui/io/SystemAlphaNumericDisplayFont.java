/*
 * Abstract font for an alphanumeric display; subclasses return a char array for size characters of
 * chars, starting at offset.
 */
package com.fenreren.microbsp.microui.io;

import ej.microui.io.AlphaNumericDisplay;
import ej.microui.io.AlphaNumericDisplayFont;

public abstract class SystemAlphaNumericDisplayFont extends AlphaNumericDisplayFont {

	public SystemAlphaNumericDisplayFont(AlphaNumericDisplay display,
			int style) {
		super(display, style);
	}
	
	public abstract char[] getCharsRepresentation(char[] chars, int offset, int size);

}
