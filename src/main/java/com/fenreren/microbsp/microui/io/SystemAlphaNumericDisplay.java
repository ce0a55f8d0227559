/*
 * Lets platform code set protected state of the display: the static hook stores a display's array
 * index as the default display id, and setFonts installs a font array and points both the default
 * and the current font index at its first entry.
 */
package com.fenreren.microbsp.microui.io;

import ej.microui.io.AlphaNumericDisplay;
import ej.microui.io.AlphaNumericDisplayFont;

public class SystemAlphaNumericDisplay extends AlphaNumericDisplay {

	public static final int START_SCROLL =  0;
	public static final int STOP_SCROLL = 1;
	public static final int DELETE_SCROLL = 2;
	public static final String MICROUI_SYSTEMFONTS = "ej.microui.system.fonts";

	public SystemAlphaNumericDisplay(int platformId, int nbScrolls) {
		super(platformId, nbScrolls);
	}
	
	/**
	 * Static method called at default display initialization to give the display to
	 * the core.
	 */
	public static void setDefaultDisplay(AlphaNumericDisplay display) {
		DefaultDisplayId = display.arrayIndex;
	}
	
	/**
	 * Both indices are reset to 0 so that neither can still refer to a slot of the previous font
	 * array.
	 */
	public void setFonts(AlphaNumericDisplayFont[] font) {
		fonts = font;
        defaultFontIndex = 0;
        currentFontIndex = 0;
	}
	
	public void setDefaultFont(AlphaNumericDisplayFont font) {
		super.setDefaultFont(font);
	}

}
