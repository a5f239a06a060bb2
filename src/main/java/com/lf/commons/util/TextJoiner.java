package com.lf.commons.util;

/**
 * A delimited list of values; the same as {@link StringJoiner}.
 */
public class TextJoiner extends StringJoiner {

	/**
	 * Creates an empty list.
	 *
	 * @param delimiter the text between two values
	 */
	public TextJoiner(String delimiter) {
		super(delimiter);
	}
}
