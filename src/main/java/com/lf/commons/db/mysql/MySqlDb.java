package com.lf.commons.db.mysql;

import java.util.Properties;

import com.lf.commons.db.AbstractDatabaseManager;
import com.lf.commons.db.DatabaseRef;
import com.lf.commons.db.DriverDescriptor;
import com.lf.commons.db.mysql.MySqlConnector;

/**
 * A database on a MySQL server, URL <tt>jdbc:mysql://host:port/database?params</tt>
 * (port 3306 by default). The JDBC driver (com.mysql.cj.jdbc.Driver) must be on the class path.
 */
public class MySqlDb extends DatabaseRef {

	/** the property holding further URL parameters */
	public static final String PARAM_DB_URL_PARAMS = "PARAM_DB_URL_PARAMS";
	/** the default port */
	public static final int DEFAULT_PORT = 3306;

	/**
	 * creates a MySQL connection
	 *
	 * @param properties the connection properties, see {@link MySqlConnector#createProperties}
	 * @param manager the owning manager
	 */
	public MySqlDb(Properties properties, AbstractDatabaseManager manager) {
		super(properties, manager);
	}

	/**
	 * returns the driver descriptor; MySQL connections name it by this class or by {@link MySqlConnector}
	 */
	public static DriverDescriptor descriptor() {
		return new DriverDescriptor(MySqlDb.class.getName(), "MySQL", new String[] {MySqlConnector.class.getName()},
				MySqlDb::new);
	}

	@Override
	public String getConnectionUrl() {
		final String name = properties.getProperty("PARAM_DB_NAME");
		if (name == null || name.isEmpty()) {
			throw new IllegalStateException("No database name");
		}
		final String port = properties.getProperty("PARAM_DB_PORT", String.valueOf(DEFAULT_PORT)).trim();
		final String params = properties.getProperty(PARAM_DB_URL_PARAMS, "").trim();
		return "jdbc:mysql://" + getHostName() + ":" + port + "/" + name + (params.isEmpty() ? "" : "?" + params);
	}
}
