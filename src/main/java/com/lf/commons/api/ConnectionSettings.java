package com.lf.commons.api;

import com.lf.commons.db.DatabaseInfo;

/**
 * Stores the connection descriptions edited in the connection dialog (the database manager).
 */
public interface ConnectionSettings {

	/**
	 * replaces the stored connection descriptions by the given ones
	 */
	void updateDatabaseInfos(DatabaseInfo[] infos);
}
