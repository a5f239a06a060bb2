package com.lf.commons.model.data;

import com.lf.commons.db.DatabaseRef;

/**
 * A variable naming the database that data are imported into.
 */
public class DbVariable {

	private final DatabaseRef database;

	/**
	 * creates the variable
	 *
	 * @param database the database
	 */
	public DbVariable(DatabaseRef database) {
		this.database = database;
	}

	/** returns the database */
	public DatabaseRef getDatabase() {
		return database;
	}
}
