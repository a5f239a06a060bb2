package com.lf.commons.util;

/**
 * Static helpers for string arrays.
 */
public final class StringLists {

	private StringLists() {
	}

	/**
	 * Tells whether an array holds a string.
	 *
	 * @param value the string (may be null)
	 * @param values the array (may be null)
	 * @return true if an element equals the value
	 */
	public static boolean contains(String value, String[] values) {
		return ArrayUtils.contains(value, values);
	}
}
