package com.lf.commons.util;

import java.util.Vector;

/**
 * Text search helpers; the same operations as {@link StringMatcher}.
 */
public final class TextUtil {

	private TextUtil() {
	}

	/**
	 * Returns the first part of a text that matches a regular expression.
	 *
	 * @param text the text
	 * @param regex the regular expression
	 * @return the matching part or null
	 */
	public static String find(String text, String regex) {
		return StringMatcher.find(text, regex);
	}

	/**
	 * Returns all parts of a text that match a regular expression.
	 *
	 * @param text the text
	 * @param regex the regular expression
	 * @param flags the pattern flags
	 * @return the matching parts
	 */
	public static Vector<String> findAll(String text, String regex, int flags) {
		return StringMatcher.findAll(text, regex, flags);
	}

	/**
	 * Joins the string forms of the values with a separator.
	 *
	 * @param values the values
	 * @param separator the separator
	 * @return the joined text
	 */
	public static String join(Object[] values, String separator) {
		return StringMatcher.join(values, separator);
	}

	/**
	 * Replaces every match of a regular expression by a literal text.
	 *
	 * @param text the text
	 * @param regex the regular expression
	 * @param replacement the literal replacement
	 * @return the new text
	 */
	public static String replace(String text, String regex, String replacement) {
		return StringMatcher.replace(text, regex, replacement);
	}
}
