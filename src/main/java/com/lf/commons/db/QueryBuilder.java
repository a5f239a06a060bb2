package com.lf.commons.db;

/**
 * Builds an SQL statement on demand, e.g. the count or data query of a paged table.
 */
@FunctionalInterface
public interface QueryBuilder {

	/**
	 * returns the SQL statement to execute
	 */
	String build();
}
