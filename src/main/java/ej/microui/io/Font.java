package ej.microui.io;

import com.fenreren.tools.ArrayTools;

import ej.bon.Immortals;
import ej.microui.Immortal;
import ej.microui.ImmortalArrayAction;

/**
 * The Font class represents fonts, which are used to render text on a screen.
 * The Font class contains an identifier which specifies a family of characters
 * which represents text in a specific language or an alphabet.
 * 
 * <P>
 * Every font has a family character identifier, a style (plain, bold, italic,
 * underlined) determined by flags in the class and a descriptor which is used
 * to request fonts having certain properties.
 * <P>
 * 
 */
public abstract class Font {

	/**
	 * The plain style constant. No style flag is set.
	 */
	public static final int STYLE_PLAIN = 0;

	/** The bold style constant. This should be combined with other styles. */
	public static final int STYLE_BOLD = 1;

	/**
	 * The italicized style constant. This should be combined with other styles.
	 */
	public static final int STYLE_ITALIC = 2;

	/**
	 * The underlined style constant. This should be combined with other styles.
	 */
	public static final int STYLE_UNDERLINED = 4;

	/**
	 * Identifier of the Arabic font family used by Middle Eastern languages for
	 * writing Arabic, Persian, Urdu, Kurdish, Pashto, Sindhi and other
	 * languages.
	 */
	public static final int ARABIC = 1;

	/**
	 * Identifier of the Armenian font family used by the Armenian language.
	 */
	public static final int ARMENIAN = 2;

	/**
	 * Identifier of the Balinese font family used by the Balinese language.
	 */
	public static final int BALINESE = 3;

	/**
	 * Identifier of the Bengali font family used by the Bengali alphabet to
	 * write with languages such as Bengali itself, Assamese, Daphla, Garo,
	 * Hallamic, Khasi, Kokborok, Meitei (Manipuri), Mising, Mundari, Naga,
	 * Santali and Sylheti.
	 */
	public static final int BENGALI = 4;

	/**
	 * Identifier of the Bopomofo font family.
	 */
	public static final int BOPOMOFO = 5;

	/**
	 * Identifier of the Braille font family.
	 */
	public static final int BRAILLE = 6;

	/**
	 * Identifier of the Buginese font family used by the Buginese language.
	 */
	public static final int BUGINESE = 7;

	/**
	 * Identifier of the Buhid font family used by the Buhid language.
	 */
	public static final int BUHID = 8;

	/**
	 * Identifier of the Canadian Aboriginal, or
	 * Unified Canadian Aboriginal Syllabics font family used in Canada by Cree,
	 * Inuktitut and Ojibway languages.
	 */
	public static final int CANADIAN_ABORIGINAL = 9;

	/**
	 * Identifier of the Cherokee font family used by Cherokee language.
	 */
	public static final int CHEROKEE = 10;

	/**
	 * Identifier of the Coptic font family used by the Coptic language.
	 */
	public static final int COPTIC = 11;

	/**
	 * Identifier of the Cuneiform font family used by the Cuneiform language.
	 */
	public static final int CUNEIFORM = 12;

	/**
	 * Identifier of the Cypriot font family used by the Cypriot language.
	 */
	public static final int CYPRIOT = 13;

	/**
	 * Identifier of the Cyrillic font family used by Slavic languages such as
	 * Russian, Bulgarian, Serbian, Macedonian and other languages.
	 */
	public static final int CYRILLIC = 14;

	/**
	 * Identifier of the Deseret font family used by Deseret language.
	 */
	public static final int DESERET = 15;

	/**
	 * Identifier of the Devanagari font family used by languages such as Hindi,
	 * Nepali, Boro, Maithili, Konkani, Sanskrit, Santali, Sharmaic languages
	 * and other languages.
	 */
	public static final int DEVANAGARI = 16;

	/**
	 * Identifier of the Ethiopic font family used by Ethiopic, Tigrigna,
	 * Amharic, Cebuano and other languages.
	 */
	public static final int ETHIOPIC = 17;

	/**
	 * Identifier of the Georgian font family.
	 */
	public static final int GEORGIAN = 18;

	/**
	 * Identifier of the Glagolitic font family used by the Glagolitic language
	 */
	public static final int GLAGOLITIC = 19;

	/**
	 * Identifier of the Gothic font family.
	 */
	public static final int GOTHIC = 20;

	/**
	 * Identifier of the Greek font family used by Greek language.
	 */
	public static final int GREEK = 21;

	/**
	 * Identifier of the Gujarati font family used by languages such as Gujarati
	 * and Kutchi.
	 */
	public static final int GUJARATI = 22;

	/**
	 * Identifier of the Gurmukhi font family used by Punjabi language.
	 */
	public static final int GURMUKHI = 23;

	/**
	 * Identifier of the Han font family used as Chinese characters in Chinese
	 * and Japanese languages.
	 */
	public static final int HAN = 24;

	/**
	 * Identifier of the Hangul font family used by the Korean writing system.
	 */
	public static final int HANGUL = 25;

	/**
	 * Identifier of the Hanunoo font family used by the Hanunoo language.
	 */
	public static final int HANUNOO = 26;

	/**
	 * Identifier of the Hebrew font family used in Hebrew and Yiddish.
	 */
	public static final int HEBREW = 27;

	/**
	 * Identifier of the Hiragana font family used inside the Japanese writing
	 * system.
	 */
	public static final int HIRAGANA = 28;

	/**
	 * Identifier of the Kannada font family used by the Kannada language.
	 */
	public static final int KANNADA = 29;

	/**
	 * Identifier of the Katakana font family used inside the Japanese writing
	 * system.
	 */
	public static final int KATAKANA = 30;

	/**
	 * Identifier of the Kharoshthi font family.
	 */
	public static final int KHAROSHTHI = 31;

	/**
	 * Identifier of the Khmer font family used by the Cambodian language.
	 */
	public static final int KHMER = 32;

	/**
	 * Identifier of the Lao font family used by the Lao language.
	 */
	public static final int LAO = 33;

	/**
	 * Identifier of the Latin font family. This is the most used font family.
	 * According to Unicode character database, it includes Latin, Armenian,
	 * Coptic, Cyrillic, Georgian, Glagolitic and Runic alphabets. Azerbaijani,
	 * Bashkir, Cebuano, Chichewa, Filipino and other languages symbols fit
	 * there.
	 */
	public static final int LATIN = 34;

	/**
	 * Identifier of the Limbu font family used by the Limbu language.
	 */
	public static final int LIMBU = 35;

	/**
	 * Identifier of the Malayalam font family used by the Malayalam language.
	 */
	public static final int MALAYALAM = 36;

	/**
	 * Identifier of the Mongolian font family used by the Mongolian language.
	 */
	public static final int MONGOLIAN = 37;

	/**
	 * Identifier of the Myanmar, or Burmese font family used by the Myanmar,
	 * and Karen languages.
	 */
	public static final int MYANMAR = 38;

	/**
	 * Identifier of the New Tai Lue font family used by the New Tai Lue or
	 * Xishuangbanna Dai language.
	 */
	public static final int NEW_TAI_LUE = 39;

	/**
	 * Identifier of the Nko font family used by the Nko language.
	 */
	public static final int NKO = 40;

	/**
	 * Identifier of the Ogham font family used by the Ogham language and
	 * alphabet.
	 */
	public static final int OGHAM = 41;

	/**
	 * Identifier of the Oriya communication font family used by Oriya, Khond
	 * and Santali languages.
	 */
	public static final int ORIYA = 42;

	/**
	 * Identifier of the Osmanya font family used by the Osmanya language.
	 */
	public static final int OSMANYA = 43;

	/**
	 * Identifier of the Phags-pa font family used by the Phags-pa language.
	 */
	public static final int PHAGS_PA = 44;

	/**
	 * Identifier of the Phoenician font family.
	 */
	public static final int PHOENICIAN = 45;

	/**
	 * Identifier of the Runic font family used by the Runic alphabet.
	 */
	public static final int RUNIC = 46;

	/**
	 * Identifier of the Shavian font family.
	 */
	public static final int SHAVIAN = 47;

	/**
	 * Identifier of the Sinhala font family used by the Sinhala language.
	 */
	public static final int SINHALA = 48;

	/**
	 * Identifier of the Syloti Nagri font family used by the Sylhetti language.
	 */
	public static final int SYLOTI_NAGRI = 49;

	/**
	 * Identifier of the Syriac font family used by the Syriac language.
	 */
	public static final int SYRIAC = 50;

	/**
	 * Identifier of the Tagalog font family used by the Tagalog language.
	 */
	public static final int TAGALOG = 51;

	/**
	 * Identifier of the Tagbanwa font family used by the Tagbanwa language.
	 */
	public static final int TAGBANWA = 52;

	/**
	 * Identifier of the Tai Le font family used by the Tai Le language.
	 */
	public static final int TAI_LE = 53;

	/**
	 * Identifier of the Tamil font family used by the Tamil language.
	 */
	public static final int TAMIL = 54;

	/**
	 * Identifier of the Telugu font family used by the Telugu language.
	 */
	public static final int TELUGU = 55;

	/**
	 * Identifier of the Thaana font family used by the Thaana language.
	 */
	public static final int THAANA = 56;

	/**
	 * Identifier of the Thai font family used by the Thai language.
	 */
	public static final int THAI = 57;

	/**
	 * Identifier of the Tibetan font family used by the Tibetan language.
	 */
	public static final int TIBETAN = 58;

	/**
	 * Identifier of the Tifinagh font family used by the Tuareg languages.
	 */
	public static final int TIFINAGH = 59;

	/**
	 * Identifier of the Ugaritic font family used by the Ugaritic language.
	 */
	public static final int UGARITIC = 60;

	/**
	 * Identifier of the Yi font family used by the Yi language.
	 */
	public static final int YI = 61;

	/**
	 * Identifier of text which is considered common (e.g. punctuation,
	 * spaces...) and does not has a specific family.
	 */
	public static final int COMMON = 62;

	/**
	 * Identifier of the text which elements take some properties of
	 * surrounding text
	 */
	public static final int INHERITED = 63;

	/**
	 * Identifier of the Sundanese font family.
	 */
	public static final int SUNDANESE = 64;

	/**
	 * Identifier of the Lepcha font family.
	 */
	public static final int LEPCHA = 65;

	/**
	 * Identifier of the Ol Chiki font family.
	 */
	public static final int OL_CHIKI = 66;

	/**
	 * Identifier of the Vai font family.
	 */
	public static final int VAI = 67;

	/**
	 * Identifier of the Saurashtra font family.
	 */
	public static final int SAURASHTRA = 68;

	/**
	 * Identifier of the Kayah Li font family.
	 */
	public static final int KAYAH_LI = 69;

	/**
	 * Identifier of the Rejang font family.
	 */
	public static final int REJANG = 70;

	/**
	 * Identifier of the Cham font family.
	 */
	public static final int CHAM = 71;

	/**
	 * Identifier of the Tai Tham font family.
	 */
	public static final int TAI_THAM = 72;

	/**
	 * Identifier of the Tai Viet font family.
	 */
	public static final int TAI_VIET = 73;

	/**
	 * Identifier of the Samaritan font family.
	 */
	public static final int SAMARITAN = 74;

	/**
	 * Identifier of the Lisu font family.
	 */
	public static final int LISU = 75;

	/**
	 * Identifier of the Bamum font family.
	 */
	public static final int BAMUM = 76;

	/**
	 * Identifier of the Javanese font family.
	 */
	public static final int JAVANESE = 77;

	/**
	 * Identifier of the Meetei Mayek font family.
	 */
	public static final int MEETEI_MAYEK = 78;

	/**
	 * Identifier of the Batak font family.
	 */
	public static final int BATAK = 79;

	/**
	 * Identifier of the Mandaic font family.
	 */
	public static final int MANDAIC = 80;
	
	/** Font Identifier mask. */
	public static final int FONT_ID_MASK  = 0xFF000000;

	/** Font Identifier position. */
	public static final int FONT_ID_SHIFT = 24; // 32 - 8

	/** Font Style Mask. */
	public static final int FONT_STYLE_MASK  = 0x07;
	
	/** Font Style position. */
	public static final int FONT_STYLE_SHIFT = 0;
	
	// style flags of this font
	public final int style;

	/**
	 * Contructs a Font object. (Only useful for the subclasses)
	 */
	Font() {
		this(STYLE_PLAIN);
	}

	/**
	 * Gets the set of identifiers supported by an font.
	 * @return the set of identifiers (arabic, cyrillic, latin, etc.)
	 */
	public abstract int[] getIdentifiers();

	/**
	 * Tests if an identifer is supported by this font.
	 * @param identifier The family identifer (for instance: {@link #ARABIC
	 *            Arabic}, {@link #LATIN Latin}, ...),
	 * @return {@code true} if the identifiers is in the set {@code false}
	 *         otherwise.
	 */
	public boolean supportIdentifiers(int identifier) {
		return isIdentifierSupported(identifier);
	}

	/**
	 * Tests if an identifer is supported by this font.
	 * @param identifier The family identifer (for instance: {@link #ARABIC
	 *            Arabic}, {@link #LATIN Latin}, ...),
	 * @return {@code true} if the identifiers is in the set {@code false}
	 *         otherwise.
	 */
	public boolean isIdentifierSupported(int identifier) {
		// getIdentifiers is called on every test; an empty set returns false.
		int[] ids = getIdentifiers();
		int len = ids.length;
		while (--len >= 0) {
			if (ids[len] == identifier) {
				return true;
			}
		}
		return false;
	}

	/**
	 * @return Returns the style.
	 */
	public int getStyle() {
		// Only the three style bits survive, e.g. style 0x0D gives 0x05, bold and underlined.
		return (style & FONT_STYLE_MASK);
	}

	/**
	 * gets the font descriptor
	 * 
	 * @return the font descriptor
	 */
	public abstract String getDescriptor();

	/**
	 * tests whether the font is having a plain style
	 * 
	 * @return true if plain else false
	 */
	public boolean isPlain() {
		// Bits outside FONT_STYLE_MASK do not stop a font from being plain.
		return (style & FONT_STYLE_MASK) == STYLE_PLAIN;
	}

	/**
	 * tests whether the font is bold
	 * 
	 * @return true if bold else false
	 */
	public boolean isBold() {
		return (style & STYLE_BOLD) != 0;
	}

	/**
	 * tests whether the font is italic
	 * 
	 * @return true if italic else false
	 */
	public boolean isItalic() {
		return (style & STYLE_ITALIC) != 0;
	}

	/**
	 * tests whether the font is underlined
	 * 
	 * @return true if underlined else false
	 */
	public boolean isUnderlined() {
		return (style & STYLE_UNDERLINED) != 0;
	}

	/**
	 * tests the mono-spaced status of this font
	 * 
	 * @return true if the font should be treated as mono-spaced else false
	 */
	public abstract boolean isMonospaced();

	/**
	 * gets the number of pixels taken by a single character
	 * 
	 * @param ch
	 *            the character
	 * @return the number of pixels taken by a singel character
	 */
	public int charWidth(char ch) {
		// Immortal.Chars is shared, so it stays locked while slot 0 holds ch and is measured.
		char[] buf = Immortal.Chars;
		synchronized (buf) {
			buf[0] = ch;
			return basicCharsWidth(buf, 0, 1);
		}
	}
	
	/**
	 * The basic calculation of the width of a character buffer.
	 * @param ch a character buffer
	 * @param offset offset inside this buffer
	 * @param length number of characters to take in account
	 * @return the width of the character buffer
	 */
	protected abstract int basicCharsWidth(char[] ch, int offset, int length);

	/**
	 * gets the total number of pixels needed to write a char array
	 * 
	 * @param ch
	 *            the char array
	 * @param offset
	 *            the start offset of the string
	 * @param length
	 *            the length of the characters to calculate
	 * @return the total number of pixels taken by the char array
	 */
	public int charsWidth(char[] ch, int offset, int length) {
		// This null check comes before the bounds check, which needs ch.length.
		if (ch==null){
			throw new NullPointerException();
		}
		
		// Test Array bounds
		ArrayTools.checkArrayBounds(ch.length, offset, length);
	
		// Arrays outside immortal memory are measured through Immortal.useArray instead of being
		// passed straight to basicCharsWidth; the callback adds what it measures to the width it
		// receives.
		if (!Immortals.isImmortal(ch)) {
			return Immortal.useArray(ch, offset, length, 0, new ImmortalArrayAction() {
				@Override
				public int action(char[] chunk, int chunkLength, int nextOffset, int remainingLength, int width) {
					width += basicCharsWidth(chunk, 0, chunkLength);
					return width;
				}
			});
		} else if (length > 0) {
			// Immortal arrays are measured directly, and length 0 returns 0 without calling
			// basicCharsWidth.
			return basicCharsWidth(ch, offset, length);
		} else {
			return 0;
		}
	}

	
	/**
	 * gets the total number of pixels needed to write this string
	 * 
	 * @param s
	 *            the string to process
	 * @return the total number of pixels taken by the string
	 */
	public int stringWidth(String s) {
		// A null string throws NullPointerException here.
		int len = s.length();
		return charsWidth(Immortal.getStringChars(s, 0, len), Immortal.getStringOffset(s), len);
	}

	public int substringWidth(String str, int offset, int len) {
		try {
			// offset is relative to the string and is added to the string's storage offset.
			return charsWidth(Immortal.getStringChars(str, offset, len), Immortal.getStringOffset(str)+offset, len);
		} catch (ArrayIndexOutOfBoundsException e){
			// An out-of-range offset or len is reported as StringIndexOutOfBoundsException,
			// following the String convention.
			throw new StringIndexOutOfBoundsException();
		}
	}

	/**
	 * Constructs a font with the given style.
	 * 
	 * @param style
	 *            the style
	 */
	public Font(int style) {
		// The style is stored unmasked; getStyle and isPlain apply FONT_STYLE_MASK.
		this.style=style;
	}
}
