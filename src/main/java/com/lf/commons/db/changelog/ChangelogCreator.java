package com.lf.commons.db.changelog;

import com.lf.commons.db.DatabaseRef;
import com.lf.commons.db.DbRecord;

/**
 * Writes the change-log entry of an updated row (e.g. a database manager's checkUpdate).
 */
@FunctionalInterface
public interface ChangelogCreator extends ChangeLogWriter {

	/**
	 * writes the change-log entry of an updated row
	 *
	 * @param ref the database
	 * @param table the table name (unqualified)
	 * @param oldRecord the row before the update
	 * @param newRecord the row after the update
	 * @param key the row key (id), may be null
	 * @return true if written (or not required)
	 */
	boolean createUPDATEChangelog(DatabaseRef ref, String table, DbRecord oldRecord, DbRecord newRecord, Integer key);
}
