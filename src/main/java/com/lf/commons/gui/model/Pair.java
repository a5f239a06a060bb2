package com.lf.commons.gui.model;

/**
 * Two values that belong together, e.g. the id and the database of a chosen record.
 */
public interface Pair {

	/**
	 * Returns the first value.
	 *
	 * @return the first value
	 */
	Object getFirst();

	/**
	 * Returns the second value.
	 *
	 * @return the second value
	 */
	Object getSecond();
}
