package com.lf.commons.db;

/**
 * The run state of a database server or engine that the application controls itself
 * (e.g. the embedded Derby engine): running, read-only, locked, migrating; start/shutdown and
 * authentication. Registered with {@link AbstractDatabaseManager#registerSetup(SessionStatus)}
 * under the name of the driver it serves. The defaults describe a server that is not
 * controlled by the application (always running, nothing to shut down).
 */
public class SessionStatus {

	private final String driverName;

	/**
	 * creates a status for the given driver
	 *
	 * @param driverName the class name of the DatabaseRef subclass this status serves
	 */
	public SessionStatus(String driverName) {
		this.driverName = driverName;
	}

	/** returns the driver name this status serves */
	public String getDriverName() {
		return driverName;
	}

	/** returns if the database is running */
	public boolean isRunning() {
		return true;
	}

	/** returns if the database is read-only */
	public boolean isReadOnly() {
		return false;
	}

	/** returns if the database is locked by another process */
	public boolean isLocked() {
		return false;
	}

	/** returns if the database is being migrated (upgraded) */
	public boolean isMigrating() {
		return false;
	}

	/**
	 * starts the database
	 *
	 * @return true if it is running afterwards
	 */
	public boolean start() {
		return isRunning();
	}

	/**
	 * shuts the database down
	 *
	 * @return true if it is shut down afterwards
	 */
	public boolean shutdown() {
		return false;
	}

	/**
	 * checks user and password against the database
	 *
	 * @return true if authenticated
	 */
	public boolean authenticate(String user, String password) {
		return false;
	}
}
