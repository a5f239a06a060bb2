package com.lf.commons.util;

/**
 * Static string helpers.
 */
public final class StringUtil {

	private StringUtil() {
	}

	/**
	 * Joins the string forms of the values with a separator; null values give empty parts.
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
}
