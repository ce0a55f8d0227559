package com.fenreren.microbsp.microui.geg;

/**
 * The board's 12-key keypad: one language, "en", with the characters of a phone keypad.
 */
public class DefaultSystemKeypad extends SystemKeypad {

	/**
	 * The only language.
	 */
	private static final String LANGUAGE = "en";

	/**
	 * The characters of the twelve keys, key 1 first.
	 */
	private static final String[] ROWS = { ".,?!1", "abc2", "def3", "ghi4", "jkl5", "mno6", "pqrs7", "tuv8",
			"wxyz9", "*", " 0", "#" };

	/**
	 * Creates the keypad with its characters.
	 */
	public DefaultSystemKeypad() {
		char[][] data = new char[ROWS.length][];
		for (int i = ROWS.length; --i >= 0;) {
			data[i] = ROWS[i].toCharArray();
		}
		setData(data);
	}

	@Override
	public void setLanguage(String language) {
		if (!LANGUAGE.equals(language)) {
			throw new IllegalArgumentException();
		}
	}

	@Override
	public String getLanguage() {
		return LANGUAGE;
	}

	@Override
	public String[] getSupportedLanguages() {
		return new String[] { LANGUAGE };
	}

	@Override
	public char[] getAssignment(char key) {
		for (int i = ROWS.length; --i >= 0;) {
			String row = ROWS[i];
			if (row.charAt(row.length() - 1) == key) {
				return row.toCharArray();
			}
		}
		return new char[0];
	}
}
