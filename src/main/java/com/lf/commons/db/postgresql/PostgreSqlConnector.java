package com.lf.commons.db.postgresql;

import java.util.Properties;

import com.lf.commons.db.postgres.PostgresDb;

/**
 * Connection presets of PostgreSQL servers. Its class name is the connector type
 * (<tt>VAR_CONNECTOR_TYPE</tt>) of PostgreSQL connections; the driver is {@link PostgresDb}.
 */
public final class PostgreSqlConnector {

	private PostgreSqlConnector() {
	}

	/**
	 * returns the connection properties of a PostgreSQL database
	 *
	 * @param host the server host
	 * @param port the server port
	 * @param database the database name
	 * @param urlParams further URL parameters (name=value pairs separated by &amp;), may be empty
	 * @param user the user
	 * @param password the password
	 */
	public static Properties createProperties(String host, int port, String database, String urlParams, String user,
			String password) {
		final Properties p = new Properties();
		put(p, "PARAM_DB_HOST", host);
		p.setProperty("PARAM_DB_PORT", String.valueOf(port));
		put(p, "PARAM_DB_NAME", database);
		put(p, PostgresDb.PARAM_DB_URL_PARAMS, urlParams);
		put(p, "PARAM_DB_USER", user);
		put(p, "PARAM_DB_USER_PWD", password);
		return p;
	}

	private static void put(Properties p, String key, String value) {
		if (value != null) {
			p.setProperty(key, value);
		}
	}
}
