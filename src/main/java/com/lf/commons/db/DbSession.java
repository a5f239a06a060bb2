package com.lf.commons.db;

/**
 * Something that holds database sessions and closes them all when the application exits
 * (the database manager).
 */
public interface DbSession {

	/**
	 * disconnects all connections and shuts down the database engines started by the application
	 */
	void close();
}
