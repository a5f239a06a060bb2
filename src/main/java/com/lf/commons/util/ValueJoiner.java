package com.lf.commons.util;

/**
 * A delimited list of values; the same as {@link StringJoiner}.
 */
public class ValueJoiner extends StringJoiner {

	/**
	 * Creates an empty list.
	 *
	 * @param delimiter the text between two values
	 */
	public ValueJoiner(String delimiter) {
		super(delimiter);
	}
}
