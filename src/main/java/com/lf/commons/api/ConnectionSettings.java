package com.lf.commons.api;

import com.lf.commons.db.DatabaseInfo;

/**
 * Stores the connection descriptions edited in the connection dialog (the database manager).
 */
public interface ConnectionSettings {

	/**
	 * stores the given connection descriptions (new ones are added, those with the same id replaced)
	 */
	void updateDatabaseInfos(DatabaseInfo[] infos);
}
