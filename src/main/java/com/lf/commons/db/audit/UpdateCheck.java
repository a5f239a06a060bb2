package com.lf.commons.db.audit;

import com.lf.commons.db.DatabaseRef;
import com.lf.commons.db.DbRecord;

/**
 * Audits an updated row: writes its change-log entry (e.g. a database manager's checkUpdate).
 */
@FunctionalInterface
public interface UpdateCheck {

	/**
	 * audits an updated row
	 *
	 * @param ref the database
	 * @param table the table name (unqualified)
	 * @param oldRecord the row before the update
	 * @param newRecord the row after the update
	 * @param key the row key (id), may be null
	 * @return true if the change is accepted and logged
	 */
	boolean check(DatabaseRef ref, String table, DbRecord oldRecord, DbRecord newRecord, Integer key);
}
