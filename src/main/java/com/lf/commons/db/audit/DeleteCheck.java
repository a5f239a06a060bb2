package com.lf.commons.db.audit;

import com.lf.commons.db.DatabaseRef;
import com.lf.commons.db.DbRecord;

/**
 * Audits a deleted row: writes its change-log entry (e.g. a database manager's check method).
 */
@FunctionalInterface
public interface DeleteCheck {

	/**
	 * audits a deleted row
	 *
	 * @param ref the database
	 * @param table the table name (unqualified)
	 * @param record the row
	 * @param key the row key (id), may be null
	 * @return true if the change is accepted and logged
	 */
	boolean check(DatabaseRef ref, String table, DbRecord record, Integer key);
}
