package com.lf.commons.db.mssql;

import java.util.Properties;

import com.lf.commons.db.AbstractDatabaseManager;
import com.lf.commons.db.DatabaseRef;
import com.lf.commons.db.DriverDescriptor;
import com.lf.commons.db.sqlserver.SqlServerConnector;

/**
 * A database on a Microsoft SQL Server server, URL <tt>jdbc:sqlserver://host:port;databaseName=database;params</tt>
 * (port 1433 by default). The JDBC driver (com.microsoft.sqlserver.jdbc.SQLServerDriver) must be on the class path.
 */
public class SqlServerDb extends DatabaseRef {

	/** the property holding further URL parameters */
	public static final String PARAM_DB_URL_PARAMS = "PARAM_DB_URL_PARAMS";
	/** the default port */
	public static final int DEFAULT_PORT = 1433;

	/**
	 * creates a Microsoft SQL Server connection
	 *
	 * @param properties the connection properties, see {@link SqlServerConnector#createProperties}
	 * @param manager the owning manager
	 */
	public SqlServerDb(Properties properties, AbstractDatabaseManager manager) {
		super(properties, manager);
	}

	/**
	 * returns the driver descriptor; Microsoft SQL Server connections name it by this class or by {@link SqlServerConnector}
	 */
	public static DriverDescriptor descriptor() {
		return new DriverDescriptor(SqlServerDb.class.getName(), "Microsoft SQL Server", new String[] {SqlServerConnector.class.getName()},
				SqlServerDb::new);
	}

	@Override
	public String getConnectionUrl() {
		final String name = properties.getProperty("PARAM_DB_NAME");
		if (name == null || name.isEmpty()) {
			throw new IllegalStateException("No database name");
		}
		final String port = properties.getProperty("PARAM_DB_PORT", String.valueOf(DEFAULT_PORT)).trim();
		final String params = properties.getProperty(PARAM_DB_URL_PARAMS, "").trim();
		return "jdbc:sqlserver://" + getHostName() + ":" + port + ";databaseName=" + name + (params.isEmpty() ? "" : ";" + params);
	}
}
