package com.lf.commons.db.changelog;

import com.lf.commons.db.DatabaseRef;
import com.lf.commons.db.DbRecord;

/**
 * Writes the change-log entry of a deleted row (e.g. a database manager's checkDelete).
 */
@FunctionalInterface
public interface DeleteLogCreator extends DeleteLogWriter {

	/**
	 * writes the change-log entry of a deleted row
	 *
	 * @param ref the database
	 * @param table the table name (unqualified)
	 * @param record the row before it was deleted
	 * @param key the row key (id), may be null
	 * @return true if written (or not required)
	 */
	boolean createDELETEChangelog(DatabaseRef ref, String table, DbRecord record, Integer key);
}
