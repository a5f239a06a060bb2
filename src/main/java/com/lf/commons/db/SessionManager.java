package com.lf.commons.db;

/**
 * Connects and disconnects database sessions (the database manager).
 */
public interface SessionManager {

	/**
	 * prepares a (re)connect: copies the stored connection parameters into the DatabaseRef
	 */
	void prepareConnect(DatabaseRef ref);

	/**
	 * connects a DatabaseRef
	 *
	 * @param ref the connection
	 * @param updateOnConnect if the schema may be updated
	 * @param showDialog if the connection dialog is shown (null: when required)
	 * @param showOnTest if the dialog is shown in test mode
	 * @return true if connected
	 */
	boolean connect(DatabaseRef ref, boolean updateOnConnect, Boolean showDialog, boolean showOnTest);

	/**
	 * disconnects a DatabaseRef
	 *
	 * @return true if it was connected
	 */
	boolean disconnect(DatabaseRef ref);
}
