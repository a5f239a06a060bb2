package com.lf.commons.db.oracle;

import java.util.Properties;

/**
 * Connection presets of Oracle servers. Its class name is the connector type
 * (<tt>VAR_CONNECTOR_TYPE</tt>) of Oracle connections; the driver is {@link OracleDb}.
 */
public final class OracleConnector {

	private OracleConnector() {
	}

	/**
	 * returns the connection properties of an Oracle database. The database is addressed by
	 * TNS alias if one is given, else by service name or SID.
	 *
	 * @param host the server host
	 * @param port the listener port
	 * @param serviceName the service name, may be empty
	 * @param tnsAlias the TNS alias, may be empty
	 * @param sid the SID, may be empty
	 * @param user the user
	 * @param password the password
	 * @param urlParams further URL parameters (name=value pairs separated by &amp;), may be empty
	 * @param useServiceName true to address the service name rather than the SID
	 */
	public static Properties createProperties(String host, int port, String serviceName, String tnsAlias, String sid,
			String user, String password, String urlParams, boolean useServiceName) {
		final Properties p = new Properties();
		put(p, "PARAM_DB_HOST", host);
		p.setProperty("PARAM_DB_PORT", String.valueOf(port));
		put(p, OracleDb.PARAM_DB_SERVICE, serviceName);
		put(p, OracleDb.PARAM_DB_TNS_ALIAS, tnsAlias);
		put(p, OracleDb.PARAM_DB_SID, sid);
		p.setProperty(OracleDb.PARAM_DB_USE_SERVICE, String.valueOf(useServiceName));
		final String name = useServiceName || isEmpty(sid) ? serviceName : sid;
		put(p, "PARAM_DB_NAME", isEmpty(name) ? tnsAlias : name);
		put(p, OracleDb.PARAM_DB_URL_PARAMS, urlParams);
		put(p, "PARAM_DB_USER", user);
		put(p, "PARAM_DB_USER_PWD", password);
		return p;
	}

	private static boolean isEmpty(String s) {
		return s == null || s.isEmpty();
	}

	private static void put(Properties p, String key, String value) {
		if (value != null) {
			p.setProperty(key, value);
		}
	}
}
