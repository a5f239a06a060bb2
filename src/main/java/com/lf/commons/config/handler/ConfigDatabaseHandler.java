package com.lf.commons.config.handler;

import com.lf.commons.db.AbstractDatabaseManager;

/**
 * A config handler giving the code that reads a config (e.g. record lines naming a database) the database manager.
 */
public class ConfigDatabaseHandler {

	private final AbstractDatabaseManager databaseManager;

	/**
	 * Creates the handler.<br><br>
	 * @param databaseManager the database manager
	 */
	public ConfigDatabaseHandler(AbstractDatabaseManager databaseManager) {
		this.databaseManager=databaseManager;
	}

	/**
	 * Returns the database manager.<br><br>
	 * @return the manager
	 */
	public AbstractDatabaseManager getDatabaseManager() {
		return databaseManager;
	}
}
