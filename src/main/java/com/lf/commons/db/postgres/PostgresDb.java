package com.lf.commons.db.postgres;

import java.util.Properties;

import com.lf.commons.db.AbstractDatabaseManager;
import com.lf.commons.db.DatabaseRef;
import com.lf.commons.db.DriverDescriptor;
import com.lf.commons.db.postgresql.PostgreSqlConnector;

/**
 * A database on a PostgreSQL server, URL <tt>jdbc:postgresql://host:port/database?params</tt>
 * (port 5432 by default). The JDBC driver (org.postgresql.Driver) must be on the class path.
 */
public class PostgresDb extends DatabaseRef {

	/** the property holding further URL parameters */
	public static final String PARAM_DB_URL_PARAMS = "PARAM_DB_URL_PARAMS";
	/** the default port */
	public static final int DEFAULT_PORT = 5432;

	/**
	 * creates a PostgreSQL connection
	 *
	 * @param properties the connection properties, see {@link PostgreSqlConnector#createProperties}
	 * @param manager the owning manager
	 */
	public PostgresDb(Properties properties, AbstractDatabaseManager manager) {
		super(properties, manager);
	}

	/**
	 * returns the driver descriptor; PostgreSQL connections name it by this class or by {@link PostgreSqlConnector}
	 */
	public static DriverDescriptor descriptor() {
		return new DriverDescriptor(PostgresDb.class.getName(), "PostgreSQL", new String[] {PostgreSqlConnector.class.getName()},
				PostgresDb::new);
	}

	@Override
	public String getConnectionUrl() {
		final String name = properties.getProperty("PARAM_DB_NAME");
		if (name == null || name.isEmpty()) {
			throw new IllegalStateException("No database name");
		}
		final String port = properties.getProperty("PARAM_DB_PORT", String.valueOf(DEFAULT_PORT)).trim();
		final String params = properties.getProperty(PARAM_DB_URL_PARAMS, "").trim();
		return "jdbc:postgresql://" + getHostName() + ":" + port + "/" + name + (params.isEmpty() ? "" : "?" + params);
	}
}
