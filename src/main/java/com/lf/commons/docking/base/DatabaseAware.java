package com.lf.commons.docking.base;

import com.lf.commons.db.DatabaseRef;

/**
 * A unit working on a database.
 */
public interface DatabaseAware {

	/**
	 * Returns the database the unit works on.
	 */
	DatabaseRef getDatabaseRef();
}
