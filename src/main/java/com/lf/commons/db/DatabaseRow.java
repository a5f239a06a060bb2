package com.lf.commons.db;

/**
 * A snapshot of a database row for the change log (see ChangelogUtil.readRow).
 */
public class DatabaseRow extends DbRecord {

	/**
	 * creates an empty row
	 */
	public DatabaseRow() {
	}
}
