package com.lf.commons.db;

/**
 * Knows the live database connections and their stored descriptions (the database manager).
 */
public interface DatabaseRegistry {

	/**
	 * returns the live connections
	 */
	DatabaseRef[] getDatabases();

	/**
	 * returns the stored connection descriptions
	 */
	DatabaseInfo[] getDatabaseInfos();
}
