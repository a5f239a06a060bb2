package com.lf.commons.db.mariadb;

import java.util.Properties;

import com.lf.commons.db.AbstractDatabaseManager;
import com.lf.commons.db.DatabaseRef;
import com.lf.commons.db.DriverDescriptor;
import com.lf.commons.db.mariadb.MariaDbConnector;

/**
 * A database on a MariaDB server, URL <tt>jdbc:mariadb://host:port/database?params</tt>
 * (port 3306 by default). The JDBC driver (org.mariadb.jdbc.Driver) must be on the class path.
 */
public class MariaDb extends DatabaseRef {

	/** the property holding further URL parameters */
	public static final String PARAM_DB_URL_PARAMS = "PARAM_DB_URL_PARAMS";
	/** the default port */
	public static final int DEFAULT_PORT = 3306;

	/**
	 * creates a MariaDB connection
	 *
	 * @param properties the connection properties, see {@link MariaDbConnector#createProperties}
	 * @param manager the owning manager
	 */
	public MariaDb(Properties properties, AbstractDatabaseManager manager) {
		super(properties, manager);
	}

	/**
	 * returns the driver descriptor; MariaDB connections name it by this class or by {@link MariaDbConnector}
	 */
	public static DriverDescriptor descriptor() {
		return new DriverDescriptor(MariaDb.class.getName(), "MariaDB", new String[] {MariaDbConnector.class.getName()},
				MariaDb::new);
	}

	@Override
	public String getConnectionUrl() {
		final String name = properties.getProperty("PARAM_DB_NAME");
		if (name == null || name.isEmpty()) {
			throw new IllegalStateException("No database name");
		}
		final String port = properties.getProperty("PARAM_DB_PORT", String.valueOf(DEFAULT_PORT)).trim();
		final String params = properties.getProperty(PARAM_DB_URL_PARAMS, "").trim();
		return "jdbc:mariadb://" + getHostName() + ":" + port + "/" + name + (params.isEmpty() ? "" : "?" + params);
	}
}
