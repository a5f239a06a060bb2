package com.lf.commons.unit.session;

import com.lf.commons.db.DatabaseRef;
import com.lf.commons.table.TableState;

/**
 * A unit working on one database connection, with a view of table states (the tabs of a session).
 */
public interface ConnectorUnit {

	/** the table states of a unit's view */
	interface View {

		/**
		 * returns the states of the tables shown, to reload them
		 */
		TableState[] getTableStates();
	}

	/**
	 * returns the database connection of the unit
	 */
	DatabaseRef getConnector();

	/**
	 * returns the view of the unit
	 */
	View getView();
}
