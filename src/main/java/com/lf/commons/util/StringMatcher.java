package com.lf.commons.util;

import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Static helpers for regular expression search and replacement, joining and
 * splitting of texts.
 */
public final class StringMatcher {

	private StringMatcher() {
	}

	/**
	 * Returns the first part of a text that matches a regular expression.
	 *
	 * @param text the text (null gives null)
	 * @param regex the regular expression
	 * @return the matching part or null
	 */
	public static String find(String text, String regex) {
		if (text == null) {
			return null;
		}
		Matcher m = Pattern.compile(regex).matcher(text);
		return m.find() ? m.group() : null;
	}

	/**
	 * Same as {@link #find(String, String)}.
	 *
	 * @param text the text
	 * @param regex the regular expression
	 * @return the matching part or null
	 */
	public static String findFirst(String text, String regex) {
		return find(text, regex);
	}

	/**
	 * Returns all non-overlapping parts of a text that match a regular expression.
	 *
	 * @param text the text (null gives an empty vector)
	 * @param regex the regular expression
	 * @param flags the pattern flags, e.g. {@link Pattern#DOTALL}
	 * @return the matching parts in order
	 */
	public static Vector<String> findAll(String text, String regex, int flags) {
		Vector<String> result = new Vector<>();
		if (text != null) {
			Matcher m = Pattern.compile(regex, flags).matcher(text);
			while (m.find()) {
				result.add(m.group());
			}
		}
		return result;
	}

	/**
	 * Tells whether a regular expression matches the whole text.
	 *
	 * @param text the text (null gives false)
	 * @param regex the regular expression (null gives false)
	 * @return true on a match
	 */
	public static boolean matches(String text, String regex) {
		return text != null && regex != null && Pattern.compile(regex, Pattern.DOTALL).matcher(text).matches();
	}

	/**
	 * Replaces every match of a regular expression by a literal text.
	 *
	 * @param text the text (null gives null)
	 * @param regex the regular expression, e.g. "(%name%)"
	 * @param replacement the literal replacement (null gives "")
	 * @return the new text
	 */
	public static String replace(String text, String regex, String replacement) {
		if (text == null) {
			return null;
		}
		return Pattern.compile(regex).matcher(text).replaceAll(Matcher.quoteReplacement(replacement == null ? "" : replacement));
	}

	/**
	 * Replaces the matches of each regular expression by the literal text of the same index.
	 *
	 * @param text the text
	 * @param regexes the regular expressions
	 * @param replacements the literal replacements
	 * @return the new text
	 */
	public static String replace(String text, String[] regexes, String[] replacements) {
		String result = text;
		for (int i = 0; i < regexes.length && i < replacements.length; i++) {
			result = replace(result, regexes[i], replacements[i]);
		}
		return result;
	}

	/**
	 * Joins the string forms of the values with a separator; a null value adds no text.
	 *
	 * @param values the values (null gives "")
	 * @param separator the separator
	 * @return the joined text
	 */
	public static String join(Object[] values, String separator) {
		if (values == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < values.length; i++) {
			if (i > 0) {
				sb.append(separator);
			}
			if (values[i] != null) {
				sb.append(values[i]);
			}
		}
		return sb.toString();
	}

	/**
	 * Returns the first value that is not null.
	 *
	 * @param values the candidates
	 * @return the first non-null value or null
	 */
	public static String firstNonNull(String[] values) {
		if (values != null) {
			for (String value : values) {
				if (value != null) {
					return value;
				}
			}
		}
		return null;
	}

	/**
	 * Removes from a text the characters the given charset cannot encode, or, with an
	 * empty charset name, all white space and control characters.
	 *
	 * @param text the text (null gives "")
	 * @param charsetName the charset name or ""
	 * @return the cleaned text
	 */
	public static String normalize(String text, String charsetName) {
		if (text == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder(text.length());
		if (charsetName == null || charsetName.isEmpty()) {
			for (int i = 0; i < text.length(); i++) {
				char c = text.charAt(i);
				if (!Character.isWhitespace(c) && !Character.isISOControl(c)) {
					sb.append(c);
				}
			}
		} else {
			CharsetEncoder encoder = Charset.forName(charsetName).newEncoder();
			for (int i = 0; i < text.length(); i++) {
				char c = text.charAt(i);
				if (encoder.canEncode(c)) {
					sb.append(c);
				}
			}
		}
		return sb.toString();
	}

	/**
	 * Splits a text into lines (line ends \n, \r\n or \r).
	 *
	 * @param text the text (null gives no lines)
	 * @param charsetName the charset the text came from (kept for the callers; the text is already decoded)
	 * @return the lines
	 */
	public static String[] splitLines(String text, String charsetName) {
		if (text == null || text.isEmpty()) {
			return new String[0];
		}
		return text.split("\\r\\n|\\n|\\r");
	}

	/**
	 * Same as {@link #splitLines(String, String)}.
	 *
	 * @param text the text
	 * @param charsetName the charset the text came from
	 * @return the lines
	 */
	public static String[] toLines(String text, String charsetName) {
		return splitLines(text, charsetName);
	}

	/**
	 * Formats rows as a plain text table with aligned columns, for use inside an
	 * HTML &lt;pre&gt; element (the cell texts are HTML escaped).
	 *
	 * @param rows the rows of cells (null cells are empty)
	 * @param gap the number of spaces between two columns
	 * @return the table text, one line per row
	 */
	public static String formatTable(String[][] rows, int gap) {
		int columns = 0;
		for (String[] row : rows) {
			columns = Math.max(columns, row.length);
		}
		int[] widths = new int[columns];
		for (String[] row : rows) {
			for (int c = 0; c < row.length; c++) {
				widths[c] = Math.max(widths[c], row[c] == null ? 0 : row[c].length());
			}
		}
		StringBuilder sb = new StringBuilder();
		for (int r = 0; r < rows.length; r++) {
			if (r > 0) {
				sb.append('\n');
			}
			StringBuilder line = new StringBuilder();
			for (int c = 0; c < rows[r].length; c++) {
				String cell = rows[r][c] == null ? "" : rows[r][c];
				line.append(escapeHtml(cell));
				if (c < rows[r].length - 1) {
					line.append(" ".repeat(widths[c] - cell.length() + gap));
				}
			}
			sb.append(line.toString().stripTrailing());
		}
		return sb.toString();
	}

	private static String escapeHtml(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
