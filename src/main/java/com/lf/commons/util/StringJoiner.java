package com.lf.commons.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Builds a delimited list of values, e.g. the comma separated ids or the quoted
 * literals of an SQL "in (...)" clause. A null value is written as {@code null}
 * without prefix and suffix.
 */
public class StringJoiner {

	private final String delimiter;
	private final List<String> parts = new ArrayList<>();

	/**
	 * Creates an empty joiner.
	 *
	 * @param delimiter the text between two values
	 */
	public StringJoiner(String delimiter) {
		this.delimiter = delimiter;
	}

	/**
	 * Creates a joiner holding the given values.
	 *
	 * @param delimiter the text between two values
	 * @param values the first values (may be null)
	 */
	public StringJoiner(String delimiter, Object[] values) {
		this(delimiter, values, "", "");
	}

	/**
	 * Creates a joiner holding the given values, each one put between prefix and suffix.
	 *
	 * @param delimiter the text between two values
	 * @param values the first values (may be null)
	 * @param prefix the text before each value, e.g. a quote
	 * @param suffix the text after each value
	 */
	public StringJoiner(String delimiter, Object[] values, String prefix, String suffix) {
		this.delimiter = delimiter;
		if (values != null) {
			for (Object value : values) {
				addWrapped(value, prefix, suffix);
			}
		}
	}

	/**
	 * Adds a value.
	 *
	 * @param value the value
	 * @return this joiner
	 */
	public StringJoiner add(String value) {
		parts.add(String.valueOf(value));
		return this;
	}

	/**
	 * Adds all values of a collection, each one put between prefix and suffix.
	 *
	 * @param values the values (may be null)
	 * @param skipNull whether null values are left out
	 * @param prefix the text before each value
	 * @param suffix the text after each value
	 * @return this joiner
	 */
	public StringJoiner addAll(Collection<?> values, boolean skipNull, String prefix, String suffix) {
		if (values != null) {
			for (Object value : values) {
				if (value != null || !skipNull) {
					addWrapped(value, prefix, suffix);
				}
			}
		}
		return this;
	}

	private void addWrapped(Object value, String prefix, String suffix) {
		parts.add(value == null ? "null" : prefix + value + suffix);
	}

	/**
	 * Returns the values joined by the delimiter.
	 *
	 * @return the joined text ("" when empty)
	 */
	@Override
	public String toString() {
		return String.join(delimiter, parts);
	}
}
