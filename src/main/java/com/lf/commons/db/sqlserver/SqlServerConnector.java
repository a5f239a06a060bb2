package com.lf.commons.db.sqlserver;

import java.util.Properties;

import com.lf.commons.db.mssql.SqlServerDb;

/**
 * Connection presets of Microsoft SQL Server servers. Its class name is the connector type
 * (<tt>VAR_CONNECTOR_TYPE</tt>) of Microsoft SQL Server connections; the driver is {@link SqlServerDb}.
 */
public final class SqlServerConnector {

	private SqlServerConnector() {
	}

	/**
	 * returns the connection properties of a Microsoft SQL Server database
	 *
	 * @param host the server host
	 * @param port the server port
	 * @param database the database name
	 * @param urlParams further URL parameters (name=value pairs separated by ;), may be empty
	 * @param user the user
	 * @param password the password
	 */
	public static Properties createProperties(String host, int port, String database, String urlParams, String user,
			String password) {
		final Properties p = new Properties();
		put(p, "PARAM_DB_HOST", host);
		p.setProperty("PARAM_DB_PORT", String.valueOf(port));
		put(p, "PARAM_DB_NAME", database);
		put(p, SqlServerDb.PARAM_DB_URL_PARAMS, urlParams);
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
