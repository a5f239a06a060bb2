package com.lf.commons.db.record;

import com.lf.commons.db.DatabaseRef;
import com.lf.commons.db.DbRecord;

/**
 * Is informed of a row inserted into a table (e.g. to audit it, see the database manager's checkInsert).
 */
@FunctionalInterface
public interface DeviceListener {

	/**
	 * a row has been inserted
	 *
	 * @param ref the database
	 * @param table the table name (unqualified)
	 * @param record the row inserted
	 * @param key the row key (id), may be null
	 * @return true if handled
	 */
	boolean recordInserted(DatabaseRef ref, String table, DbRecord record, Integer key);
}
