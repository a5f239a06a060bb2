package com.lf.commons.unit.session;

import com.lf.commons.db.DatabaseRef;
import com.lf.commons.unit.ConfigurableUnit;
import com.lf.commons.unit.event.ListenableUnit;

import javax.swing.JComponent;

/**
 * A database session shown in a session view: a connection with a key and a title.
 */
public abstract class Session extends ListenableUnit implements ConfigurableUnit {

	private final DatabaseRef connector;
	private final String key;
	private final String title;

	/**
	 * creates a session
	 *
	 * @param connector the database connection
	 * @param key the key of the session (unique in its view)
	 * @param title the title shown
	 */
	protected Session(DatabaseRef connector, String key, String title) {
		this.connector = connector;
		this.key = key;
		this.title = title;
	}

	/** returns the database connection */
	public DatabaseRef getConnector() {
		return connector;
	}

	/** returns the key of the session */
	public String getKey() {
		return key;
	}

	/** returns the title of the session */
	public String getTitle() {
		return title;
	}

	/**
	 * returns the component showing the session
	 */
	public abstract JComponent getComponent();

	@Override
	public String toString() {
		return title != null ? title : key;
	}
}
