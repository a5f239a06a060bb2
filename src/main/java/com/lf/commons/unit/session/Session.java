package com.lf.commons.unit.session;

import com.lf.commons.db.DatabaseRef;
import com.lf.commons.unit.ConfigurableUnit;
import com.lf.commons.unit.event.ListenableUnit;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * A database session shown in a session view: a connection with a key and a title. The sessions
 * of each view (the parent) are kept, see {@link #sessionsOf(Object)}.
 */
public abstract class Session extends ListenableUnit implements ConfigurableUnit {

	private static final Map<Object, List<Session>> SESSIONS = new WeakHashMap<>();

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
	 * sets the view the session belongs to and registers it there
	 */
	@Override
	public void setParent(Object parent) {
		synchronized (SESSIONS) {
			final Object old = getParent();
			if (old != null && SESSIONS.containsKey(old)) {
				SESSIONS.get(old).remove(this);
			}
			if (parent != null) {
				final List<Session> l = SESSIONS.computeIfAbsent(parent, p -> new ArrayList<>());
				if (!l.contains(this)) {
					l.add(this);
				}
			}
		}
		super.setParent(parent);
	}

	/**
	 * ends the session: it is removed from its view
	 */
	public void close() {
		setParent(null);
	}

	/**
	 * returns the sessions of a view, in the order they were added
	 */
	public static Session[] sessionsOf(Object parent) {
		synchronized (SESSIONS) {
			final List<Session> l = SESSIONS.get(parent);
			return l == null ? new Session[0] : l.toArray(new Session[0]);
		}
	}

	/**
	 * returns the session of a view working on the given connection, null if none
	 */
	public static Session findSession(Object parent, DatabaseRef ref) {
		for (Session s : sessionsOf(parent)) {
			if (s.getConnector() == ref) {
				return s;
			}
		}
		return null;
	}

	@Override
	public String toString() {
		return title != null ? title : key;
	}
}
