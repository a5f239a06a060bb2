package com.lf.commons.db;

import java.util.Date;

/**
 * The state of a filter field of a table filter view, as the SQL builders of {@link DbUtil}
 * read it: whether it takes part, its selected values and its date range.
 */
public interface FilterCriterion {

	/**
	 * returns if the filter takes part in the query (e.g. it is switched on and has a selection)
	 */
	boolean isFilterActive();

	/**
	 * returns the selected values (combo keys or texts); a null element stands for "no value" (SQL NULL).
	 * Empty if nothing is selected.
	 */
	Object[] getFilterValues();

	/**
	 * returns the date range of a date filter: {first day, last day}, both included; either may be
	 * null for an open end. Null for filters that are not date filters.
	 */
	default Date[] getDateRange() {
		return null;
	}
}
