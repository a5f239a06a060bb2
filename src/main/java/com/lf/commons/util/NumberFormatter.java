package com.lf.commons.util;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParsePosition;
import java.util.Locale;

/**
 * Static helpers to format and parse numbers with a locale and a
 * {@link DecimalFormat} pattern, falling back to a given value on bad input.
 */
public final class NumberFormatter {

	private NumberFormatter() {
	}

	/**
	 * Formats a number.
	 *
	 * @param value a Number or a text holding a number (null gives the fallback)
	 * @param locale the locale of the separators (null: default locale)
	 * @param pattern the DecimalFormat pattern, e.g. "#,###,###,###"
	 * @param fallback returned when the value is no number
	 * @return the formatted number or the fallback
	 */
	public static String format(Object value, Locale locale, String pattern, String fallback) {
		Number number = toNumber(value);
		if (number == null) {
			return fallback;
		}
		return createFormat(locale, pattern).format(number);
	}

	/**
	 * Parses a whole text as number of the given format.
	 *
	 * @param text the text
	 * @param locale the locale of the separators (null: default locale)
	 * @param pattern the DecimalFormat pattern
	 * @param defaultValue returned when the text is no number
	 * @return the number or the default value
	 */
	public static double parse(String text, Locale locale, String pattern, double defaultValue) {
		Number number = parseNumber(text, locale, pattern);
		return number == null ? defaultValue : number.doubleValue();
	}

	/**
	 * Parses a whole text as integer of the given format.
	 *
	 * @param text the text
	 * @param locale the locale of the separators (null: default locale)
	 * @param pattern the DecimalFormat pattern
	 * @param defaultValue returned when the text is no number
	 * @return the number (fraction cut off) or the default value
	 */
	public static int parse(String text, Locale locale, String pattern, int defaultValue) {
		Number number = parseNumber(text, locale, pattern);
		return number == null ? defaultValue : number.intValue();
	}

	/**
	 * Parses a text as double (Java syntax, surrounding blanks ignored).
	 *
	 * @param text the text
	 * @param defaultValue returned when the text is no number
	 * @return the number or the default value
	 */
	public static double parseDouble(String text, double defaultValue) {
		if (text == null) {
			return defaultValue;
		}
		try {
			return Double.parseDouble(text.trim());
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}

	/**
	 * Converts a value to int: a Number is cut to int, a text is parsed.
	 *
	 * @param value a Number or a text
	 * @param defaultValue returned when the value is no number
	 * @return the int value or the default value
	 */
	public static int toInt(Object value, int defaultValue) {
		Number number = toNumber(value);
		return number == null ? defaultValue : number.intValue();
	}

	private static Number toNumber(Object value) {
		if (value instanceof Number) {
			return (Number) value;
		}
		if (value == null) {
			return null;
		}
		try {
			return new BigDecimal(String.valueOf(value).trim());
		} catch (NumberFormatException e) {
			return null;
		}
	}

	private static Number parseNumber(String text, Locale locale, String pattern) {
		if (text == null || text.trim().isEmpty()) {
			return null;
		}
		String trimmed = text.trim();
		DecimalFormat format = createFormat(locale, pattern);
		ParsePosition pos = new ParsePosition(0);
		Number number = format.parse(trimmed, pos);
		if (number == null || pos.getIndex() != trimmed.length()) {
			return null;
		}
		return number;
	}

	private static DecimalFormat createFormat(Locale locale, String pattern) {
		Locale loc = locale == null ? Locale.getDefault() : locale;
		return new DecimalFormat(pattern, DecimalFormatSymbols.getInstance(loc));
	}
}
