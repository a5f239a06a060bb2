package com.lf.commons.db.derby;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;

import com.lf.commons.db.SessionStatus;

/**
 * Starts and shuts down the embedded Derby database of an {@link EmbeddedDerbyDb}: starting boots
 * (and, with <tt>PARAM_DB_CREATE</tt>, creates) the database, shutting down closes its connections
 * and stops it. Registered with the database manager under the driver name {@link EmbeddedDerbyDb}.
 */
public class EmbeddedSetup extends SessionStatus {

	private volatile EmbeddedDerbyDb database;
	private volatile boolean running;

	/**
	 * creates the setup; give it its database with {@link #setDatabase(EmbeddedDerbyDb)}
	 */
	public EmbeddedSetup() {
		super(EmbeddedDerbyDb.class.getName());
	}

	/**
	 * sets the database to start and shut down
	 */
	public void setDatabase(EmbeddedDerbyDb database) {
		this.database = database;
	}

	/**
	 * returns if the database has been started and not shut down since
	 */
	@Override
	public boolean isRunning() {
		return running;
	}

	/**
	 * boots the database with the connection properties of the database (creating it if asked to)
	 *
	 * @return true if it is running
	 */
	@Override
	public synchronized boolean start() {
		final EmbeddedDerbyDb db = database;
		if (db == null) {
			return false;
		}
		try (Connection c = DriverManager.getConnection(db.getConnectionUrl(), db.getConnectionProperties())) {
			running = true;
		} catch (SQLException | RuntimeException e) {
			System.err.println("Embedded database not started: " + e.getMessage());
		}
		return running;
	}

	/**
	 * closes the connections of the database and shuts it down
	 *
	 * @return true if it is shut down
	 */
	@Override
	public synchronized boolean shutdown() {
		final EmbeddedDerbyDb db = database;
		if (db == null) {
			return !running;
		}
		db.disconnect();
		try {
			DriverManager.getConnection(db.getShutdownUrl(), credentials(db, null, null)).close();
		} catch (SQLException e) {
			// 08006: database shut down; XJ004: database not booted / not found
			final String state = e.getSQLState();
			if ("08006".equals(state) || "XJ004".equals(state) || "XJ015".equals(state)) {
				running = false;
			} else {
				System.err.println("Embedded database not shut down: " + e.getMessage());
			}
		} catch (RuntimeException e) {
			System.err.println("Embedded database not shut down: " + e.getMessage());
		}
		return !running;
	}

	/**
	 * checks user name and password by opening a connection to the database
	 */
	@Override
	public boolean authenticate(String user, String password) {
		final EmbeddedDerbyDb db = database;
		if (db == null) {
			return false;
		}
		try (Connection c = DriverManager.getConnection(db.getConnectionUrl(), credentials(db, user, password))) {
			running = true;
			return true;
		} catch (SQLException | RuntimeException e) {
			return false;
		}
	}

	/** user, password (those of the database if null) and boot password, without creation attributes */
	private static Properties credentials(EmbeddedDerbyDb db, String user, String password) {
		final Properties all = db.getConnectionProperties();
		final Properties p = new Properties();
		final String u = user != null ? user : all.getProperty("user");
		final String pwd = password != null ? password : all.getProperty("password");
		if (u != null) {
			p.setProperty("user", u);
		}
		if (pwd != null) {
			p.setProperty("password", pwd);
		}
		if (all.getProperty("bootPassword") != null) {
			p.setProperty("bootPassword", all.getProperty("bootPassword"));
		}
		return p;
	}
}
