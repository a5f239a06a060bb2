package com.lf.commons.db.derby;

import java.net.InetAddress;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Properties;

import org.apache.derby.drda.NetworkServerControl;

import com.lf.commons.db.AbstractDatabaseManager;
import com.lf.commons.db.DatabaseRef;
import com.lf.commons.db.DriverDescriptor;

/**
 * A Derby database served by the Derby network server, URL
 * <tt>jdbc:derby://&lt;PARAM_DB_HOST&gt;:&lt;PARAM_DB_PORT&gt;/&lt;PARAM_DB_NAME&gt;</tt> (port 1527 by default).
 * For a database on this machine (localhost / 127.0.0.1) the network server is started inside the
 * application if none answers, bound to 127.0.0.1 only; it serves the databases below the Derby system
 * home. Connecting needs the Derby client driver (derbyclient) on the class path.
 */
public class DerbyNetworkDb extends DatabaseRef {

	/** the default port of the Derby network server */
	public static final int DEFAULT_PORT = 1527;

	/**
	 * creates a network server connection
	 *
	 * @param properties the connection properties (PARAM_DB_HOST, PARAM_DB_PORT, PARAM_DB_NAME, user, password)
	 * @param manager the owning manager
	 */
	public DerbyNetworkDb(Properties properties, AbstractDatabaseManager manager) {
		super(properties, manager);
	}

	/**
	 * returns the driver descriptor
	 */
	public static DriverDescriptor descriptor() {
		return new DriverDescriptor(DerbyNetworkDb.class.getName(), "Java DB Network Server (Apache Derby)",
				new String[0], DerbyNetworkDb::new);
	}

	@Override
	public String getConnectionUrl() {
		final String name = properties.getProperty("PARAM_DB_NAME");
		if (name == null || name.isEmpty()) {
			throw new IllegalStateException("No database name");
		}
		return "jdbc:derby://" + getHostName() + ":" + getPort() + "/" + name;
	}

	private int getPort() {
		try {
			return Integer.parseInt(properties.getProperty("PARAM_DB_PORT", String.valueOf(DEFAULT_PORT)).trim());
		} catch (NumberFormatException e) {
			return DEFAULT_PORT;
		}
	}

	/**
	 * starts the local network server if needed, then connects
	 */
	@Override
	protected Connection createConnection(String url) throws SQLException {
		final String host = getHostName();
		if ("localhost".equalsIgnoreCase(host) || "127.0.0.1".equals(host)) {
			ensureServer(getPort());
		}
		return super.createConnection(url);
	}

	/**
	 * starts the network server on 127.0.0.1 and the given port unless one answers there
	 */
	private static synchronized void ensureServer(int port) throws SQLException {
		try {
			final NetworkServerControl control = new NetworkServerControl(InetAddress.getByName("127.0.0.1"), port);
			try {
				control.ping();
				return;
			} catch (Exception notRunning) {
				// start it
			}
			control.start(null);
			for (int i = 0; i < 50; i++) {
				try {
					control.ping();
					return;
				} catch (Exception e) {
					Thread.sleep(200);
				}
			}
			throw new SQLException("Derby network server did not start on 127.0.0.1:" + port, "08001");
		} catch (SQLException e) {
			throw e;
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			throw new SQLException("Interrupted while starting the Derby network server", "08001", e);
		} catch (Exception e) {
			throw new SQLException("Derby network server not started: " + e.getMessage(), "08001", e);
		}
	}
}
