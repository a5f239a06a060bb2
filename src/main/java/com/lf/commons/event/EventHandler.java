package com.lf.commons.event;

import com.lf.commons.db.DatabaseRef;

/**
 * Handles the connection events of a connection selector: connecting to and disconnecting from a database.
 */
public interface EventHandler {

	/**
	 * Connects to a database.<br><br>
	 * @param ref the database
	 * @param updateOnConnect true to update the database schema on connecting
	 * @param showDialog TRUE to show the connection dialog, FALSE not to, null to decide by the settings
	 * @param showOnTest true to show the dialog when only testing the connection
	 * @return true if connected
	 */
	boolean connect(DatabaseRef ref,boolean updateOnConnect,Boolean showDialog,boolean showOnTest);

	/**
	 * Disconnects from a database.<br><br>
	 * @param ref the database
	 * @return true if disconnected
	 */
	boolean disconnect(DatabaseRef ref);
}
