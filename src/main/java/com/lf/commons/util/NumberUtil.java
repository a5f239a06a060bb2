package com.lf.commons.util;

/**
 * Static number parsing helpers.
 */
public final class NumberUtil {

	private NumberUtil() {
	}

	/**
	 * Parses a decimal integer (surrounding blanks ignored).
	 *
	 * @param text the text
	 * @param defaultValue returned when the text is no integer
	 * @return the value or the default value
	 */
	public static int parseInt(String text, int defaultValue) {
		if (text == null) {
			return defaultValue;
		}
		try {
			return Integer.parseInt(text.trim());
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}
}
