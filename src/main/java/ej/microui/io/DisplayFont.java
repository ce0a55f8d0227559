package ej.microui.io;

import com.fenreren.microbsp.microui.natives.NSystemDisplay;

import ej.bon.Immortals;
import ej.error.Message;
import ej.microui.Immortal;
import ej.microui.MicroUI;
import ej.microui.MicroUIException;
import ej.microui.MicroUIProperties;
import ej.microui.err.MicroUIErrorMessages;

import java.io.IOException;

/**
 * A display font.
 * <p>A font is :
 * <ul>
 * <li>A height.</li>
 * <li>A style.</li>
 * <li>A set of identifiers.</li>
 * <li>A descriptor.</li>
 * </ul>
 * The fonts are declared using the system and user fonts properties.
 */

public final class DisplayFont extends Font {

	/** Property name to declare new fonts (optional). */
	public static final String MICROUI_USERFONTS = "ej.microui.user.fonts";

	/**
	 * Separator between fonts paths in the "ej.microui.user.fonts".
	 */
	public static final char USER_FONT_SEPARATOR = ':';

	/**
	 * Font array type identifier.
	 */
	private static final int ARRAY_IDENTIFIER = 0;

	/**
	 * Font array type descriptor.
	 */
	private static final int ARRAY_DESCRIPTOR = 1;

	/** Stores is the font is Monospaced or not. */
	private final boolean isMonospaced;

	/**
	 * Stores system information on the font.
	 * This integer is structured as follow:
	 * <ul>
	 * <li>the 8 MSBs : stores the font identifier,</li>
	 * <li>the 3 LSBs : stores the style combined with the pixel filter.</li>
	 * </ul>
	 *
	 */
	private final int systemFontAttributes;

	/** head's Font. */
	private static int defaultFontIndex;

	/**
	 *
	 * Fonts which are a part of Platform. If size is 0 there is no font.
	 */
	private static DisplayFont[] Fonts;
	
	private DisplayFont() {
		this(0,0,0,false);
	}

	/**
	 * Get the identifiers available in the font.
	 *
	 * @return an array containing the identifiers.
	 */
	public int[] getIdentifiers() {
		// A size of zero or less means the font has no identifier list, and a one-element default
		// list is returned.
		final int size = NSystemDisplay.getArraySize(systemFontAttributes, ARRAY_IDENTIFIER);
		if (size > 0) {
			final int[] result = new int[size];
			NSystemDisplay.getFontIdentifiers(systemFontAttributes, result);
			return result;
		} else {
			// default identifier
			return new int[] { LATIN };
		}
	}

	/**
	 * Returns a description of the font.
	 *
	 * @return the descriptor of the font
	 */
	public String getDescriptor() {
		final int size = NSystemDisplay.getArraySize(systemFontAttributes, ARRAY_DESCRIPTOR);
		if (size > 0) {
			final byte[] result = new byte[size];
			NSystemDisplay.getFontDescriptor(systemFontAttributes, result);
			// Bytes are decoded with the platform default charset.
			return new String(result);
		} else {
			return ""; //$NON-NLS-1$
		}
	}


	/**
	 * Tells if the font is monospaced or not.
	 * <p>
	 * A monospaced font is a font which have a same width for all glyphs.
	 *
	 * @return true for monospaced font, false otherwise
	 */
	public boolean isMonospaced() {
		return isMonospaced;
	}

	/**
	 * Gets the default font.
	 *
	 * @return the default <code>DisplayFont</code>, possibly <code>null</code>
	 * if font list is empty
	 *
	 * @see #getAllFonts()
	 */
	public static DisplayFont getDefaultFont() {
		final DisplayFont[] fonts = getFonts();
		// The font array is empty when no display existed at the first load.
		if (fonts == null || fonts.length == 0) {
			return null;
		}
		return fonts[defaultFontIndex];
	}

	/**
	 * Gets all fonts available on the application.
	 * <p>
	 * This method will return a new array on each call.
	 *
	 * @return the fonts
	 *
	 * @see #setDefaultFont(DisplayFont)
	 * @see Display#getAllDisplays()
	 */
	public static DisplayFont[] getAllFonts() {
		final DisplayFont[] fonts = getFonts();
		// The copy keeps callers from changing the cached array.
		final int resultLength = fonts.length;
		final DisplayFont[] result = new DisplayFont[resultLength];
		System.arraycopy(fonts,0,result,0,resultLength);
		return result;
	}

	/**
	 * Returns a font based on a <code>charValue</code>, a size and a style.
	 * <p>
	 * The method returns a font with a style as close as possible to the style in parameter.
	 * <br>
	 * In case the char value is not available in any fonts, the
	 * method returns the default font. If there is no font, it returns <code>null</code>.
	 *
	 * @param charValue the character value
	 * @param height the font height
	 * @param style the font style
	 *
	 * @return the font.
	 *
	 * @see #getAllFonts()
	 */
	public static DisplayFont getFont(int charValue, int height, int style) {
		// Get all font declared on the board
		final DisplayFont[] fonts = getFonts();
		if (fonts == null || fonts.length == 0) {
			return null;
		}
		final int fontsCount = fonts.length;

		// Initialize useful variables
		final boolean[] availableFonts = new boolean[fontsCount];

		// Candidates are narrowed in three passes: character support, nearest height, then closest
		// style. availableFonts and availablesCount track the survivors.
		int availablesCount = fontsCount;
		int lastFoundIndex = -1;
		int i;

		// We suppose that all fonts are available
		for (i = fontsCount; --i >= 0;) {
			availableFonts[i] = true;
		}

		// Test each font in search of the charValue


		for (i = fontsCount; --i >= 0;) {
			if (!(fonts[i].isIdentifierSupported(charValue))) {
				availableFonts[i] = false;
				availablesCount--;
			} else {
				// The loop runs downward, so this ends as the lowest supporting index.
				lastFoundIndex = i;
			}
		}

		// there is no available fonts
		if (availablesCount == 0) {
			// no font supports the character
			return getDefaultFont();
		} else if (availablesCount == 1) {
			// only one font is available, select it
			return fonts[lastFoundIndex];
		}

		// Find the nearest height
		int heightDelta = Integer.MAX_VALUE;

		for (i = fontsCount; --i >= 0;) {
			if (availableFonts[i]) {
				// For example, a request of 14 with heights 12, 16 and 15 gives a delta of 1, and
				// only the 15 survives.
				heightDelta = Math.min(heightDelta, Math.abs(fonts[i].getHeight() - height));
			}
		}

		// there is fonts with the same height

		for (i = fontsCount; --i >= 0;) {
			if (availableFonts[i]) {
				// Ties survive this pass. Heights 12 and 16 for a request of 14 both have delta 2.
				if (Math.abs(fonts[i].getHeight() - height) == heightDelta) {
					lastFoundIndex = i;
				} else {
					availableFonts[i] = false;
					availablesCount--;
				}
			}
		}

		if (availablesCount == 0) {
			return getDefaultFont();
		} else if (availablesCount == 1) {
			return fonts[lastFoundIndex];
		}

		final boolean bold = (style & STYLE_BOLD) != 0;
		final boolean italic = (style & STYLE_ITALIC) != 0;
		final boolean underline = (style & STYLE_UNDERLINED) != 0;
		final boolean noStyle = !(bold | italic | underline);
		// select the fonts with the closest style
		int bestScore = -1;
		int styleFoundIndex = -1;
		for (i = fontsCount; --i >= 0;) {
			if (availableFonts[i]) {
				final int fontStyle = fonts[i].style;
				final boolean fontBold = (fontStyle & STYLE_BOLD) != 0;
				final boolean fontItalic = (fontStyle & STYLE_ITALIC) != 0;
				final boolean fontUnderline = (fontStyle & STYLE_UNDERLINED) != 0;
				final boolean fontNoStyle = !(fontBold | fontItalic | fontUnderline);
				int score = 0;
				// The score counts matching bold, italic and underline flags, 0 to 3; a plain
				// request and a plain font score 3. For example, request bold against font
				// bold+italic scores 2.
				if (noStyle==fontNoStyle && noStyle) {
					score = 3;

				} else {

					score += (italic == fontItalic) ? 1 : 0;
					score += (bold == fontBold) ? 1 : 0;
					score += (underline == fontUnderline) ? 1 : 0;
				}

				// A score of 0 means every flag differs, so the font is dropped.
				if (score <= 0) {
					availableFonts[i] = false;
					availablesCount--;
				} else {
					// A higher score drops the previous best. Equal scores keep both, and
					// styleFoundIndex stays at the first one met in the downward loop.
					if (styleFoundIndex != -1) {
						if (score > bestScore) {
							availableFonts[styleFoundIndex] = false;
							availablesCount--;
							bestScore = score;
							styleFoundIndex = i;
						} else if (score < bestScore) {
							availableFonts[i] = false;
							availablesCount--;
						}
					} else {
						bestScore = score;
						styleFoundIndex = i;
					}
				}
			}
		}

		if (availablesCount == 0) {
			// no style matches: keep the font found by height
			return fonts[lastFoundIndex];
		} else if (availablesCount == 1) {

			return fonts[styleFoundIndex];
		} else {
			// there is many fonts available taken the first one in the row
			return fonts[styleFoundIndex];
		}
	}

	/**
	 * Returns the height in pixels.
	 *
	 * @return the height in pixels
	 */
	public int getHeight() {
		return NSystemDisplay.getFontHeight(systemFontAttributes);
	}

	/**
	 * Returns the baseline position.
	 *
	 * @return the baseline position of the font.
	 */
	public int getBaselinePosition() {
		return NSystemDisplay.getFontBaseline(systemFontAttributes);
	}

	/**
	 * Gets the font attributes.
	 *
	 * @return the font system attributes.
	 */
	public int getFontSystemAttributes() {
		return this.systemFontAttributes;
	}

	/**
	 * Set a new default font.
	 *
	 * @param font the default font to set, must not be null
	 *
	 * @throws NullPointerException if the font is <code>null</code>
	 * @throws IllegalArgumentException if the font is not in the available fonts
	 *
	 * @see #getAllFonts()
	 */
	public static void setDefaultFont(DisplayFont font) {
		final DisplayFont[] fonts = getFonts();
		if (font == null) {
			throw new NullPointerException();
		}
		// get font index and check if available
		int i = fonts.length;
		// Identity comparison, so only an instance from this font list is accepted.
		while (--i >= 0) {
			if (fonts[i] == font) {
				defaultFontIndex = i;
				return;
			}
		}
		throw new IllegalArgumentException();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected int basicCharsWidth(char[] ch, int offset, int length) {
		return NSystemDisplay.charsWidth(systemFontAttributes, ch, offset, length);
	}

	/**
	 * Get the fonts of the platform, loading them on first call.
	 *
	 * @return the fonts
	 */
	private static synchronized DisplayFont[] getFonts() {
		// Loaded lazily once under the class lock. setImmortal returns the array that is then
		// kept.
		if (Fonts == null) {
			Fonts = intializeAllFonts();
			Fonts = (DisplayFont[]) Immortals.setImmortal(Fonts);
		}
		return Fonts;
	}

	/**
	 * Font constructor
	 *
	 */
	private DisplayFont(int fontId, int style, int pixelFiltering, boolean isMonospaced) {
		super(style);
		// The font id goes in the top 8 bits, so id 3 gives 0x03000000; ids above 255 lose their
		// upper bits.
		this.systemFontAttributes = (fontId << FONT_ID_SHIFT & FONT_ID_MASK) |
			(style & pixelFiltering & FONT_STYLE_MASK);
		this.isMonospaced = isMonospaced;
	}

	/**
	 * @return the fonts
	 */
	private static DisplayFont[] intializeAllFonts() {

		DisplayFont[] result = new DisplayFont[0];

		// Fonts are read only if a display already exists; an empty result is cached by getFonts
		// like any other.
		final Display[] displays = Display.getAllDisplays();
		// first add embedded fonts as MicroUI way
		if (displays.length > 0) {
			// System fonts are added first, so default index 0 is the first system font when there
			// is one.
			result = addMicroUIFonts(MicroUIProperties.getProperty("ej.microui.system.fonts"), result);
			result = addMicroUIFonts(MicroUIProperties.getProperty(MICROUI_USERFONTS), result);
			defaultFontIndex = 0;
		}
		return result;
	}

	/**
	 * Add the font declared for MicroUI.
	 *
	 * @param filenames the file to load.
	 * @param fontsHeaders the fonts array
	 * @return the updated array of fonts
	 */
	private static DisplayFont[] addMicroUIFonts(String filenames, DisplayFont[] fontsHeaders) {
		DisplayFont[] result = fontsHeaders;
		if (filenames != null) {
			filenames = filenames.trim();
			final int length = filenames.length();
			// A trailing separator lets the loop below find the last entry. "/a:/b" becomes
			// "/a:/b:", which gives two names.
			if (filenames.length() > 0 && filenames.charAt(length - 1) != USER_FONT_SEPARATOR) {
				filenames += USER_FONT_SEPARATOR;
			}
			int start = 0;
			int end;
			while ((end = filenames.indexOf(USER_FONT_SEPARATOR, start)) != -1) {
				final String filename = filenames.substring(start, end);
				result = addMicroUIFonts(result, filename);
				start = end + 1;
			}
		}
		return result;
	}

	/**
	 * Add the font declared for MicroUI.
	 *
	 * @param filename the file to load.
	 * @param oldFonts the fonts array
	 * @return the added fonts
	 */
	private static DisplayFont[] addMicroUIFonts(DisplayFont[] oldFonts, String filename) {
		DisplayFont[] result = oldFonts;
		filename = filename.trim();
		// Empty entries, as from "::", are skipped.
		if (filename.length() == 0) {
			return oldFonts;
		}
		// Font paths must start with '/'; any other path is logged and skipped.
		if (filename.charAt(0) != '/') {
			MicroUI.MicroUI.errorLog(new IOException(Message.at(new MicroUIErrorMessages(), MicroUIErrorMessages.FontNotAbsolutePath)));
			return oldFonts;
		}

		final int fontId;
		// The shared buffer stays locked across the copy and the native read, so another thread
		// cannot overwrite the path in between.
		synchronized (Immortal.Bytes) {
			final int pathLength = Immortal.copyPath(filename);
			if (pathLength == -1) {
				fontId = -2;
			} else {
				fontId = NSystemDisplay.addInternalFont(Immortal.Bytes, 0, pathLength);
			}
		}

		// Negative results log an error and leave the array unchanged.
		if (fontId == -2) {
			MicroUI.MicroUI.errorLog(new MicroUIException(Message.at(new MicroUIErrorMessages(), MicroUIErrorMessages.FontPathTooLong)));

		} else if (fontId == -1) {
			MicroUI.MicroUI.errorLog(new IOException(Message.at(new MicroUIErrorMessages(), MicroUIErrorMessages.FontInvalidPath)));
		} else if (fontId == -3) {
			MicroUI.MicroUI.errorLog(new IOException(Message.at(new MicroUIErrorMessages(), MicroUIErrorMessages.FontOutOfMemory)));
		} else {

			final int attributes = NSystemDisplay.getFontStylesAndFilters(fontId);

			// Layout: bits 0-3 are filters, bits 4-7 styles, and bit 8 monospaced. For example,
			// 0x135 gives monospaced, styles 3 and filters 5.
			final int styles = (attributes >>> 4) & 0xF;
			final int filters = attributes & 0xF;
			final boolean isMonospaced = ((attributes >> 8) & 0x1) == 1;

			// compatible styles for the font
			final boolean plain = (styles & 8) != 0;
			final boolean underlined = (styles & STYLE_UNDERLINED) != 0;
			final boolean italic = (styles & STYLE_ITALIC) != 0;
			final boolean bold = (styles & STYLE_BOLD) != 0;
			// count the styles set in the font
			final int lastLength = result.length;
			final int styleFlags = styles & FONT_STYLE_MASK;
			int styleNumbers = 0;
			{
				// Counts the set bits among the low three style flags.
				int i = styleFlags;
				while (i != 0) {
					styleNumbers += i & 1;
					i = i >>> 1;
				}
			}
			// number of style combinations to create
			final int combinationCount;
			// Two flags give 3 non-empty combinations, three give 7, and one or zero give
			// themselves. The plain flag adds style 0, so styles 0xB produce 4 fonts.
			if (styleNumbers == 2) {
				combinationCount = 3;
			} else if (styleNumbers == 3) {
				combinationCount = 7;
			} else {
				combinationCount = styleNumbers;
			}
			final int plainCount = plain ? 1 : 0;
			result = new DisplayFont[lastLength + combinationCount + plainCount];
			// Earlier fonts keep their indices, so defaultFontIndex and their order are unchanged.
			System.arraycopy(oldFonts, 0, result, 0, lastLength);
			int index = lastLength;
			if (plain) {

				result[index++] = new DisplayFont(fontId, 0, filters, isMonospaced);
			}
			// With all three flags, the order is styles 1, 3, 7, 5, 2, 6, 4, which fills exactly
			// the 7 slots counted above.
			if (bold) {
				// add it in order
				result[index++] = new DisplayFont(fontId, 1, filters, isMonospaced);
				if (italic) {
					result[index++] = new DisplayFont(fontId, 3, filters, isMonospaced);
					if (underlined) {
						result[index++] = new DisplayFont(fontId, 7, filters, isMonospaced);
					}
				}
				if (underlined) {
					result[index++] = new DisplayFont(fontId, 5, filters, isMonospaced);
				}
			}
			if (italic) {
				result[index++] = new DisplayFont(fontId, 2, filters, isMonospaced);
				if (underlined) {
					result[index++] = new DisplayFont(fontId, 6, filters, isMonospaced);
				}
			}
			if (underlined) {
				result[index++] = new DisplayFont(fontId, 4, filters, isMonospaced);
			}
		}
		return result;
	}

}
