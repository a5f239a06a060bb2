package com.lf.commons.db.oracle;

import java.util.Properties;

import com.lf.commons.db.AbstractDatabaseManager;
import com.lf.commons.db.DatabaseRef;
import com.lf.commons.db.DriverDescriptor;

/**
 * A database on an Oracle server, URL <tt>jdbc:oracle:thin:@host:port:SID</tt>,
 * <tt>jdbc:oracle:thin:@//host:port/service</tt> or <tt>jdbc:oracle:thin:@alias</tt> (port 1521 by default).
 * The JDBC driver (oracle.jdbc.OracleDriver) must be on the class path.
 */
public class OracleDb extends DatabaseRef {

	/** the property holding the service name */
	public static final String PARAM_DB_SERVICE = "PARAM_DB_SERVICE";
	/** the property holding the TNS alias */
	public static final String PARAM_DB_TNS_ALIAS = "PARAM_DB_TNS_ALIAS";
	/** the property holding the SID */
	public static final String PARAM_DB_SID = "PARAM_DB_SID";
	/** the property telling to address the service name ("true") rather than the SID */
	public static final String PARAM_DB_USE_SERVICE = "PARAM_DB_USE_SERVICE";
	/** the property holding further URL parameters */
	public static final String PARAM_DB_URL_PARAMS = "PARAM_DB_URL_PARAMS";
	/** the default port */
	public static final int DEFAULT_PORT = 1521;

	/**
	 * creates an Oracle connection
	 *
	 * @param properties the connection properties, see {@link OracleConnector#createProperties}
	 * @param manager the owning manager
	 */
	public OracleDb(Properties properties, AbstractDatabaseManager manager) {
		super(properties, manager);
	}

	/**
	 * returns the driver descriptor; Oracle connections name it by this class or by {@link OracleConnector}
	 */
	public static DriverDescriptor descriptor() {
		return new DriverDescriptor(OracleDb.class.getName(), "Oracle", new String[] {OracleConnector.class.getName()},
				OracleDb::new);
	}

	@Override
	public String getConnectionUrl() {
		final String alias = properties.getProperty(PARAM_DB_TNS_ALIAS, "").trim();
		final String service = properties.getProperty(PARAM_DB_SERVICE, "").trim();
		final String sid = properties.getProperty(PARAM_DB_SID, properties.getProperty("PARAM_DB_NAME", "")).trim();
		final String port = properties.getProperty("PARAM_DB_PORT", String.valueOf(DEFAULT_PORT)).trim();
		final String params = properties.getProperty(PARAM_DB_URL_PARAMS, "").trim();
		final String url;
		if (!alias.isEmpty()) {
			url = "jdbc:oracle:thin:@" + alias;
		} else if (Boolean.parseBoolean(properties.getProperty(PARAM_DB_USE_SERVICE)) || sid.isEmpty()) {
			if (service.isEmpty()) {
				throw new IllegalStateException("No SID or service name");
			}
			url = "jdbc:oracle:thin:@//" + getHostName() + ":" + port + "/" + service;
		} else {
			url = "jdbc:oracle:thin:@" + getHostName() + ":" + port + ":" + sid;
		}
		return params.isEmpty() ? url : url + "?" + params;
	}
}
