package com.lf.commons.net;

import java.util.Map;
import java.util.WeakHashMap;

import com.lf.commons.config.Config;
import com.lf.commons.unit.ConfigurableUnit;
import com.lf.commons.util.ValueMap;

/**
 * The saved network connections (name and URL, e.g. "Backup server" and
 * "sftp://host/path") of a virtual file system manager. Stored in the user
 * settings when registered as unit.
 */
public class NetworkConnections implements ConfigurableUnit {

	private static final Map<Object, NetworkConnections> BY_MANAGER = new WeakHashMap<>();

	private final Object manager;
	private final ValueMap<String, String> connections = new ValueMap<>();

	/**
	 * Creates the connection list of a file system manager.
	 *
	 * @param manager the file system manager the connections are opened with
	 */
	public NetworkConnections(Object manager) {
		this.manager = manager;
		synchronized (BY_MANAGER) {
			BY_MANAGER.put(manager, this);
		}
	}

	/**
	 * Returns the connection list of a file system manager, creating an empty one if there is none.
	 *
	 * @param manager the file system manager
	 * @return the connection list
	 */
	public static NetworkConnections of(Object manager) {
		synchronized (BY_MANAGER) {
			NetworkConnections nc = BY_MANAGER.get(manager);
			return nc != null ? nc : new NetworkConnections(manager);
		}
	}

	/**
	 * Returns the file system manager.
	 *
	 * @return the manager
	 */
	public Object getManager() {
		return manager;
	}

	/**
	 * Returns the connections in the order they were added.
	 *
	 * @return a copy: name to URL
	 */
	public synchronized ValueMap<String, String> getConnections() {
		ValueMap<String, String> copy = new ValueMap<>();
		copy.putAll(connections);
		return copy;
	}

	/**
	 * Adds or replaces a connection.
	 *
	 * @param name the name shown
	 * @param url the URL
	 */
	public synchronized void addConnection(String name, String url) {
		connections.put(name, url);
	}

	/**
	 * Reads the connections from the settings (key "&lt;unit&gt;:connections", lines "name=url").
	 */
	@Override
	public synchronized void configureUnit(String unitName, Config config) {
		String text = config.getString(unitName + ":connections");
		if (text == null) {
			return;
		}
		connections.clear();
		for (String line : text.split("\n")) {
			int eq = line.indexOf('=');
			if (eq > 0) {
				connections.put(line.substring(0, eq), line.substring(eq + 1));
			}
		}
	}

	/**
	 * Writes the connections to the settings.
	 */
	@Override
	public synchronized void storeUnit(String unitName, Config config) {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> e : connections.entrySet()) {
			sb.append(e.getKey().replace('=', '-').replace('\n', ' ')).append('=').append(e.getValue()).append('\n');
		}
		config.setString(unitName + ":connections", sb.toString());
	}
}
