package com.lf.commons.docking.session;

import com.lf.commons.db.DatabaseInfo;
import com.lf.commons.db.DatabaseRef;

/**
 * Creates the view of a database session.
 */
@FunctionalInterface
public interface SessionCreator {

	/**
	 * Creates the session view.
	 *
	 * @param manager the database manager
	 * @param info the database
	 * @param ref the connection
	 * @param key the key of the session
	 * @param title the title of the session
	 * @param selected true if the session is to be selected
	 * @return the session view
	 */
	Object create(Object manager, DatabaseInfo info, DatabaseRef ref, String key, String title, boolean selected);
}
